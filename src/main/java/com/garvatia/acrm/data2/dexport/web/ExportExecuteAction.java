/*
 * Struts action that runs configured data exports in several request steps. queryRecord loads an
 * export configuration with its sorted filter and export columns, then either prepares the filter
 * form, hands the lists on for an export, or lists one page of matching records. dataExport reads
 * those lists from the request, refuses to start while a history entry for the configuration is
 * "running", queries the records and parks them with the configuration and a new history bean in
 * the session. dataExportToFile takes them back out, writes an XLS, XLSX or CSV file, uploads it
 * to the "export" FTP account and records the outcome in the export history. dataExportToDestDB
 * hands a database-destination export to the service, and exportOriginRecordList pages through the
 * source records tied to one history entry.
 */
package com.garvatia.acrm.data2.dexport.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.service.Data2ExportExpandHandler;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 数据导出执行
 * 
 */
public class ExportExecuteAction extends ActionSupport{

	private static final long serialVersionUID = 7506705493118512377L;	
		
	/**
	 * Export service used for configurations, column lists, record queries and export history; it
	 * is supplied through its setter, like the two services below.
	 */
	private IData2ExportService data2ExportService = null;
	/**
	 * 序列号服务
	 */
	private ISequenceService sequenceService = null;
	/**
	 * 配置服务
	 */
	private IConfigService configService = null;
	
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}	
	
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}

	/**
	 * Loads the configuration named by configID and its filter and export columns; operFlag picks
	 * the result: "init" builds the filter form, "export" and "exportToDestDB" only store the
	 * lists, and any other value, including none, queries and lists one page of records.
	 */
	public String queryRecord() throws Exception{
		
		HttpServletRequest request = ServletActionContext.getRequest();

		String configID  = request.getParameter("configID");
		String operFlag = request.getParameter("operFlag");
		String fileType = request.getParameter("fileType");
		// Stored on the request so that dataExport can fall back to it when its own fileType
		// parameter is blank.
		request.setAttribute("fileType", fileType);
		
		if (Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
			return "error";
		}
		
		// The pager is built from the request, so paging parameters sent with the form choose the
		// page that queryRecords returns in the listing branch.
		Pager pager = new Pager(request);

		try{
			// 获取导出配置信息
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportConfig.validateError.configID.notExist", new String[]{configID}));
				return "error";
			}
			
			// Replaces the stored name with the locale-specific one, so later steps that read
			// getConfigName() without a locale get the translated name.
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			
			// 获取过滤字段列表
			List<Data2ExportFilterColumnBean> filterColumnList = data2ExportService.getExportFilterColumnListByConfigID(configBean.getId());	
			// 过滤字段排序
			Collections.sort(filterColumnList);
			
			// An export needs at least one filter column; with an empty list the user gets an
			// error instead of an unfiltered export.
			if (filterColumnList == null || filterColumnList.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noFilterColumn"));
				return "error";
			}
			
			// 填充过滤字段值
			filterColumnList = Data2ExportUtil.fillFilterColumnValue(filterColumnList, request);			

			// 获取导出字段列表
			List<Data2ExportColumnBean> exportColumnList = data2ExportService.getExportColumnListByConfigID(configBean.getId());
			Collections.sort(exportColumnList);
			
			if (exportColumnList == null || exportColumnList.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noExportColumn"));
				return "error";
			}			
			
			// The init branch localises each filter column's name and seeds blank start and end
			// values from the same default expression.
			if ("init".equals(operFlag)){ 
				//初始化页面：让用户输入过滤条件
				for (int iColIdx = 0; iColIdx < filterColumnList.size(); iColIdx++) {
					Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iColIdx);			
					filterColumn.setColumnName(filterColumn.getColumnName(request.getLocale()));
					String columnValue = filterColumn.getColumnValue();
					// A default only fills a value that is blank; for example, a blank start value
					// with a blank end value and one default expression gives both bounds the same
					// evaluated default, while a value already in the request is kept.
					if (Tools.isBlank(columnValue) && !Tools.isBlank(filterColumn.getFilterDefaultValue())){
						columnValue = Tools.formatStringOutput(DFL2Util.getDefaultValue(filterColumn.getFilterDefaultValue()));
					}
					String columnEndValue = filterColumn.getColumnEndValue();
					if (Tools.isBlank(columnEndValue) && !Tools.isBlank(filterColumn.getFilterDefaultValue())){
						columnEndValue = Tools.formatStringOutput(DFL2Util.getDefaultValue(filterColumn.getFilterDefaultValue()));
					}
					
					// The value is written to both the field bean and the column, so the form
					// widget and the column hold the same start and end values.
					filterColumn.getFieldBean().setValue(columnValue);
					filterColumn.getFieldBean().setEndValue(columnEndValue);
					filterColumn.setColumnValue(columnValue);
					filterColumn.setColumnEndValue(columnEndValue);
					
					// 填充过滤字段的选项值
					DFL2Util.fillFieldOptionList(filterColumn.getFieldBean(), null, request.getLocale());
				}
				request.setAttribute("filterColumnList", filterColumnList);
				request.setAttribute("pager", pager);
								
				return "search";
			}else if("export".equals(operFlag)){
				request.setAttribute("filterColumnList", filterColumnList);
				request.setAttribute("exportColumnList", exportColumnList);
				request.setAttribute("pager", pager);				
				return "export";
			}else if ("exportToDestDB".equals(operFlag)){
				request.setAttribute("filterColumnList", filterColumnList);
				request.setAttribute("exportColumnList", exportColumnList);
				request.setAttribute("pager", pager);
				return "exportToDestDB";
			}
			
			// 查询记录
			List<DFL2FormRecordBean> recordList = data2ExportService.queryRecords(configBean, null, exportColumnList, filterColumnList, pager);
			
			List<DFL2FieldBean> exportFieldList = new ArrayList<DFL2FieldBean>();
			for (int iColIdx = 0; iColIdx < exportColumnList.size(); iColIdx++) {
				Data2ExportColumnBean exportColumn = exportColumnList.get(iColIdx);			
				// Column names are localised on the column beans, and each field bean is cloned so
				// that filling display values for the records works on copies, not on the beans
				// held by the columns.
				exportColumn.setColumnName(exportColumn.getColumnName(request.getLocale()));		
				exportFieldList.add(exportColumn.getFieldBean().cloneMe());
			}
			// 填充导出列值显示
			if (recordList != null && recordList.size() > 0){
				for (int iRecord = 0; iRecord < recordList.size(); iRecord++){
					DFL2Util.fillFieldValueDesc(recordList.get(iRecord), exportFieldList, request.getLocale());
				}
			}
			

			request.setAttribute("exportColumnList", exportColumnList);
			request.setAttribute("recordList", recordList);
			
		}catch(Exception ex){
			// 输出错误消息
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// Any failure in loading, sorting or querying ends here with the exception message
			// shown on the error page.
			return "error";
		}
		return "success";		
	}
	
	/**
	 * 查询待导出记录，并将导出所需内容存入session，供dataExportToFile使用
	 * @return
	 * @throws Exception
	 */
	public String dataExport() throws Exception {
		
		// Reads the row range, file type and the lists stored by queryRecord's export branch;
		// anything missing is reloaded from configID, taken from the parameter or else a request
		// attribute.
		HttpServletRequest request = ServletActionContext.getRequest();

		String configID  = request.getParameter("configID");
		String startRow = request.getParameter("startRow");
		String endRow = request.getParameter("endRow");
		String fileType = request.getParameter("fileType");

		Data2ExportConfigBean configBean =  (Data2ExportConfigBean)request.getAttribute("configBean");
		List<Data2ExportFilterColumnBean> filterColumnList = (List<Data2ExportFilterColumnBean>) request.getAttribute("filterColumnList");
		List<Data2ExportColumnBean> exportColumnList = (List<Data2ExportColumnBean>) request.getAttribute("exportColumnList");

        Pager pager = new Pager();
		if(!Tools.isBlank(startRow)){
			// startRow is one-based and the pager start is zero-based: startRow=11 gives a pager
			// start of 10.
			pager.setStartRow(Integer.valueOf(startRow)-1);
		}
		if (!Tools.isBlank(endRow)){
            // endRow sets the page size on page 1, so startRow=11 with endRow=50 yields start 10
            // and page size 50; the page size is endRow itself, not endRow minus startRow.
            pager.setCurrentPage(1);
            pager.setPageSize(Integer.valueOf(endRow));
        }
		// 既没有定义开始行，也没有定义结束行
		if (Tools.isBlank(startRow) && Tools.isBlank(endRow)){
			// With neither bound given, queryRecords receives no pager, so this method puts no row
			// range on the query.
			pager = null;
		}
		
		if (Tools.isBlank(fileType) ){
			fileType = (String)request.getAttribute("fileType");
		}
		
		// Created before the try so the catch block can reach it; queryRecords receives this same
		// bean.
		Data2ExportHistoryBean exportHistoryBean = new Data2ExportHistoryBean();
		try{
			if(configBean==null){
				if (Tools.isBlank(configID)){
					configID  = (String)request.getAttribute("configID");
					
					if(Tools.isBlank(configID)){
						request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
						return "error";
					}
				}				
				configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
						
				if (configBean == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportConfig.validateError.configID.notExist", new String[]{configID}));
					return "error";
				}
				
				configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			}
			
			// Stored again even when it came in as an attribute, so the "running" and error views
			// can show the configuration.
			request.setAttribute("configBean", configBean);
			
			// 查看是否存在正在运行的导出作业
			List<Data2ExportHistoryBean> exportHistoryList = data2ExportService.queryExportHistoryList(configBean.getId(), null, "running", null, null, null);
			
			if (exportHistoryList != null && exportHistoryList.size() > 0){
				request.setAttribute("exportHistoryList", exportHistoryList);
				return "running";
			}
			// 检查过滤字段列表		
			if (filterColumnList == null || filterColumnList.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noFilterColumn"));
				return "error";
			}
			
			// 获取导出字段列表
			if (exportColumnList == null || exportColumnList.size() == 0){
				exportColumnList = data2ExportService.getExportColumnListByConfigID(configBean.getId());
				Collections.sort(exportColumnList);
				
				if (exportColumnList == null || exportColumnList.size() == 0){
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noExportColumn"));
					return "error";
				}
			}
			

			// 查询记录
			List<DFL2FormRecordBean> recordList = data2ExportService.queryRecords(configBean, exportHistoryBean, exportColumnList, filterColumnList, pager); 
			// An empty result stops with a prompt, not an error, and nothing is put into the
			// session.
			if (recordList == null || recordList.size() == 0){
				request.setAttribute("PAGE_PROMPT_MESSAGE", "没有导出数据");
				return "prompt";
			}
			
			request.setAttribute("recordList", recordList);
			// 存入session，供dataExportToFile获取
			request.getSession().setAttribute("configBean", configBean);
			request.getSession().setAttribute("exportHistoryBean", exportHistoryBean);
			request.getSession().setAttribute("exportColumnList", exportColumnList);
			request.getSession().setAttribute("recordList", recordList);
			request.getSession().setAttribute("fileType", fileType);			

		}catch(Exception ex){
			// 更新下载历史信息
			if (exportHistoryBean.getId() != null){
				exportHistoryBean.setEndTime(new Date());
				exportHistoryBean.setExportState("failed");
				exportHistoryBean.setErrorMessage(ex.getMessage());
				data2ExportService.saveOrUpdateExportHistory(exportHistoryBean);
			}	
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
			
		return "success";		
	}
	
	
	/**
	 * Second step after dataExport: consumes the session attributes, saves a running history
	 * entry, builds the file and uploads it, then records the final state; the download view
	 * receives the remote path through fullFileName.
	 */
	public String dataExportToFile() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String fileType = (String)request.getSession().getAttribute("fileType");
		Data2ExportConfigBean configBean =  (Data2ExportConfigBean)request.getSession().getAttribute("configBean");
		Data2ExportHistoryBean exportHistoryBean = (Data2ExportHistoryBean)request.getSession().getAttribute("exportHistoryBean");
		List<Data2ExportColumnBean> exportColumnList = (List<Data2ExportColumnBean>) request.getSession().getAttribute("exportColumnList");
		List<DFL2FormRecordBean> recordList = (List<DFL2FormRecordBean>) request.getSession().getAttribute("recordList");		
		
		// The attributes are removed at once, so each prepared export can be turned into a file
		// only once; a repeated call finds no configBean and returns the error.
		request.getSession().removeAttribute("configBean");
		request.getSession().removeAttribute("exportHistoryBean");
		request.getSession().removeAttribute("exportColumnList");
		request.getSession().removeAttribute("recordList");
		
		if(configBean==null){
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"configBean"}));
			return "error";
		}
		
		if(exportHistoryBean==null){
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"exportHistoryBean"}));
			return "error";
		}

		try{
			// 设置导出历史记录
			String historyID = sequenceService.getNewSeq("DATA2_DEXPORT_HISTORY", 1);
			exportHistoryBean.setId(Long.valueOf(historyID));
			exportHistoryBean.setConfigBean(configBean);	
			// Needs the author token from the session; if it is absent the resulting exception is
			// caught below and reported as an error.
			exportHistoryBean.setUserID(authorToken.getUserID());
			exportHistoryBean.setStartTime(new Date());
			exportHistoryBean.setExportState("running");
			
			data2ExportService.saveOrUpdateExportHistory(exportHistoryBean);

			// 导出字段列表
			List<DFL2FieldBean> exportFieldList = new ArrayList<DFL2FieldBean>();
			for (int iColIdx = 0; iColIdx < exportColumnList.size(); iColIdx++) {
				Data2ExportColumnBean exportColumn = exportColumnList.get(iColIdx);
				// The target value type is set on the column's own field bean before cloning, so
				// both the clone used for display values and the column list passed to the writer
				// carry it.
				exportColumn.getFieldBean().setValueType(exportColumn.getTargetValueType());				
				exportFieldList.add(exportColumn.getFieldBean().cloneMe());
			}

			for (int iRecord = 0; iRecord < recordList.size(); iRecord++){
				// 执行导出扩展处理逻辑
				
				if(!Tools.isBlank(configBean.getExportExpandClass())){
					// When an expand class is configured, it is loaded by name and a fresh
					// instance is created for every record. It must implement
					// Data2ExportExpandHandler and have a no-argument constructor; any failure
					// goes to the outer catch.
					Data2ExportExpandHandler exportHandler = (Data2ExportExpandHandler)Class.forName(configBean.getExportExpandClass()).newInstance();
					exportHandler.handler(recordList.get(iRecord));
				}	
								
				DFL2Util.fillFieldValueDesc(recordList.get(iRecord), exportFieldList, request.getLocale());
			}
			
			// 导出文件
			if (Tools.isBlank(fileType)
					|| !("XLS".equalsIgnoreCase(fileType) || "XLSX".equalsIgnoreCase(fileType) || "CSV".equalsIgnoreCase(fileType))){
				// Any blank or unsupported type falls back to XLS; for example "pdf" becomes
				// "XLS", while "csv" keeps its given case.
				fileType = "XLS";
			}
			
			// Name pattern is configName_timestamp_userID.fileType; config name Sales, user 42 and
			// type csv give Sales_ followed by the 14-digit timestamp, then _42.csv.
			String exportFileName = new StringBuilder(String.valueOf(configBean.getConfigName())).append("_")
					.append(DateTimeUtil.convertDateToStr(new Date(), "yyyyMMddHHmmss")).append("_").append(authorToken.getUserID())
					.append(".").append(fileType).toString();
			// 本地导出文件路径
			String downloadFileName = new StringBuilder(String.valueOf(request.getSession().getServletContext().getRealPath("/download")))
					.append(System.getProperty("file.separator")).append(exportFileName).toString();
			// Creates the parent download directory, so the writer can create the file even on
			// first use.
			FileUtil.createDir(new java.io.File(downloadFileName).getParent());
			// ftp文件服务器上的保存路径，记录在导出历史中
			String savedFileName =new StringBuilder("/").append(DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd"))
					.append("/").append(exportFileName).toString();
			
			// "successed" is the literal success state stored in the history and compared below.
			String exportState = "successed";
			String errorMessage = "";			
			// Write errors are caught locally, so the history entry is still closed with "failed"
			// and the message instead of ending in the outer catch.
			try {
				if ("XLS".equalsIgnoreCase(fileType) || "XLSX".equalsIgnoreCase(fileType)){		
					Data2ExportUtil.exportToExcel(fileType, configBean.getConfigName(), downloadFileName, exportColumnList, recordList, request.getLocale());
				}else if ("CSV".equalsIgnoreCase(fileType)){
					Data2ExportUtil.exportToCSV(configBean.getConfigName(), downloadFileName, exportColumnList, recordList, request.getLocale());
				}
			}catch(Exception ex){
				exportState = "failed";
				errorMessage = ex.getMessage();
			}

			
			if ("successed".equals(exportState)){
					try {
						//上传到ftp文件服务器				
						FTPAccountBean ftpAccount = configService.getFTPAccount("export");
						
						// 上传状态
						FTPUtil ftpUtil = new FTPUtil();
						// If the connection fails, the status stays Initial_State, and the check
						// below then counts it as an upload failure.
						FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
						if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword())){
							try {
								uploadStatus = ftpUtil.upload(downloadFileName, savedFileName);
							} finally {
								// 断开与服务器连接
								ftpUtil.disconnect();
							}
						}
						
						// Both a new upload and an already existing remote file count as success;
						// only then is the local copy deleted, so after a failed upload the file
						// stays in the download directory.
						if (FTPUtil.UploadStatus.Remote_File_Exist != uploadStatus && FTPUtil.UploadStatus.Upload_New_File_Success != uploadStatus){
							// 上传至文件服务器失败
							exportState = "failed";
							errorMessage = getText("dfl2.common.errorMsg.uploadFileError");
						}else{
							// 删除本地文件				
							FileUtil.deleteFile(downloadFileName);
						}
					
					
				}catch(Exception ex){
					// 上传异常
					exportState = "failed";
					// An exception during upload maps to the same generic upload error message as
					// a bad status.
					errorMessage = getText("dfl2.common.errorMsg.uploadFileError");
				}		
			}
			

			// 更新下载历史信息
			exportHistoryBean.setSavedFileName(savedFileName);
			exportHistoryBean.setEndTime(new Date());
			exportHistoryBean.setExportState(exportState);
			exportHistoryBean.setTotalRecord(recordList.size());
			exportHistoryBean.setErrorMessage(errorMessage);
			data2ExportService.saveOrUpdateExportHistory(exportHistoryBean);
		
			// The download view gets the remote path, a display name made of the config name and
			// file type, and the file class "export".
			request.setAttribute("fullFileName",exportHistoryBean.getSavedFileName());
			request.setAttribute("fileDesc", configBean.getConfigName()+"."+fileType);
			request.setAttribute("fileClass", "export");
					
			// The error is returned only after the history has been saved, so a failed export is
			// still logged.
			if ("failed".equals(exportHistoryBean.getExportState())){
				request.setAttribute("PAGE_ERROR_MESSAGE", errorMessage);
				return "error";
			}
		}catch(Exception ex){
			// 输出错误消息
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
	
		return "success";		
	}
	
	/**
	 * 导出到目的库
	 * @return
	 * @throws Exception
	 */
	public String dataExportToDestDB() throws Exception {
		
		// Database-destination export: resolves the configuration the same way as dataExport,
		// checks destination type, columns and destination settings, refuses while an export is
		// running, then lets the service perform the export.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String configID  = request.getParameter("configID");
		String startRow = request.getParameter("startRow");
		String endRow = request.getParameter("endRow");
		
		Data2ExportConfigBean configBean =  (Data2ExportConfigBean)request.getAttribute("configBean");
		List<Data2ExportFilterColumnBean> filterColumnList = (List<Data2ExportFilterColumnBean>) request.getAttribute("filterColumnList");
		List<Data2ExportColumnBean> exportColumnList = (List<Data2ExportColumnBean>) request.getAttribute("exportColumnList");
	
		try{
			if(configBean==null){
				if (Tools.isBlank(configID)){
					configID  = (String)request.getAttribute("configID");
					
					if(Tools.isBlank(configID)){
						request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
						return "error";
					}
				}				
				configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
						
				if (configBean == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportConfig.validateError.configID.notExist", new String[]{configID}));
					return "error";
				}
				
				configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			}
			// Only configurations whose destination data type is exactly "database" can use this
			// path; any other type returns an error naming the configuration id.
			if (!"database".equals(configBean.getDestDataType())){
				request.setAttribute("PAGE_ERROR_MESSAGE", String.format("ID为%s的导出配置非数据库类型", configBean.getId().toString()));
				return "error";
			}
					
			if (filterColumnList == null || filterColumnList.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noFilterColumn"));
				return "error";
			}	
			
			if (exportColumnList == null || exportColumnList.size() == 0){
				exportColumnList = data2ExportService.getExportColumnListByConfigID(configBean.getId());
				Collections.sort(exportColumnList);
				
				if (exportColumnList == null || exportColumnList.size() == 0){
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noExportColumn"));
					return "error";
				}
			}
			
			// The destination settings are looked up by the configuration id; a configuration
			// without them cannot run.
			Data2ExportDestDBBean destDBBean = data2ExportService.getExportDestDBBeanByID(configBean.getId());
			if (destDBBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", String.format("ID为%s的导出配置没有设置导出目的库", configBean.getId().toString()));
				return "error";
			}
			
			request.setAttribute("configBean", configBean);		
			// 查看是否存在正在运行的导出作业
			List<Data2ExportHistoryBean> exportHistoryList = data2ExportService.queryExportHistoryList(configBean.getId(), null, "running", null, null, null);
			
			if (exportHistoryList != null && exportHistoryList.size() > 0){
				request.setAttribute("exportHistoryList", exportHistoryList);
				return "running";
			}
			
			Data2ExportHistoryBean exportHistoryBean = new Data2ExportHistoryBean();
			
			// 执行导出
			String errorMessage = data2ExportService.executeExportToDestDB(destDBBean, exportHistoryBean, exportColumnList, filterColumnList, startRow, endRow, authorToken.getUserID(), request.getLocale());
						
			if (!Tools.isBlank(errorMessage)){	
				request.setAttribute("PAGE_ERROR_MESSAGE", errorMessage);
				return "error";
			}else{
				request.setAttribute("historyBean", exportHistoryBean);
			}
				
		}catch(Exception ex){
			// 输出错误消息
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
			
		return "success";		
	}

	/**
	 * Lists, one page at a time, the source records that an earlier export recorded under
	 * historyID, using the configuration's sorted export columns.
	 */
	public String exportOriginRecordList() throws Exception{
		
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String configID  = request.getParameter("configID");		
		String historyID = request.getParameter("historyID");
		try {
			Pager pager = new Pager(request);			
		
			// configID is checked and its configuration loaded before historyID is checked, so a
			// missing configuration is reported first.
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
				return "error";
			}
			
			// 获取导出配置信息
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));		
			
			if (configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportConfig.validateError.configID.notExist", new String[]{configID}));
				return "error";
			}
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			
			if (Tools.isBlank(historyID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.common.validateError.paramNotNull", new String[]{"historyID"}));
				return "error";
			}

			// 获取导出字段列表
			List<Data2ExportColumnBean> exportColumnList = data2ExportService.getExportColumnListByConfigID(Long.valueOf(configID));
			Collections.sort(exportColumnList);
			
			if (exportColumnList == null || exportColumnList.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("data2.exportExecute.validateError.noExportColumn"));
				return "error";
			}			
			
			// Both ids come straight from the request; the pager built above limits the page that
			// the service returns.
			List<Map<String, String>> originRecordList = data2ExportService.queryExportOriginRecords(Long.valueOf(configID), historyID, exportColumnList, pager);

			request.setAttribute("pager", pager);
			request.setAttribute("historyID", historyID);
			request.setAttribute("pager", pager);
			request.setAttribute("configBean", configBean);
			request.setAttribute("originRecordList", originRecordList);
			request.setAttribute("exportColumnList", exportColumnList);
			
			return "success";
		} catch(Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
	}
}
