/*
 * Struts 2 action behind the export-engine admin screens, handling export configurations and the
 * records hung under them: destination database settings, export tables, export columns, filter
 * columns and export history. It can also enable or disable a configuration. Each public action
 * reads servlet request parameters and works through the injected export, table-metadata and
 * sequence services. It stores its results as request attributes and returns a result name
 * ("success", "input", "view" or "error") that the Struts mapping turns into a page. Save actions
 * share one pattern: load the record or build a new one, stamp the audit fields from the session's
 * AuthorToken and copy in the form values. A private validator then returns a map of field name to
 * message. A non-empty map re-renders the form with result "input", and only valid new records get
 * a primary key from the sequence service. Most failures are caught and reported through the
 * PAGE_ERROR_MESSAGE attribute.
 */
package com.garvatia.acrm.data2.dexport.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.Data2Constants;
import com.garvatia.acrm.data2.Data2DynamicDataSourceUtil;
import com.garvatia.acrm.data2.Data2DynamicTaskUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 
 * <b>项目名称：</b>SmartCRM<br/>
 * <b>模块名称：</b>导出引擎<br/>
 * <b>类名称：</b>ExportConfigAction<br/>
 * <b>类描述：</b>导出配置管理 <br/>
 *
 */
public class ExportConfigAction extends ActionSupport {
	/**
	 * ActionSupport is Serializable, so the class declares a fixed serial version ID.
	 */
	private static final long serialVersionUID = 4694257177101878030L;
	
	/**
	 * Export service used by nearly every action for loading, saving, deleting and listing
	 * configurations and their child records; it starts as null and is set through the setter
	 * below.
	 */
	private IData2ExportService data2ExportService = null;
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}

	/**
	 * Metadata service for business tables and fields (DFL2TableBean and DFL2FieldBean), used when
	 * the table and column screens need lists of tables and fields to choose from.
	 */
	private IDFL2DataService dfl2DataService = null;
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * Source of new primary keys: each add path calls getNewSeq with a sequence name and a count
	 * of 1, then parses the returned string with Long.valueOf.
	 */
	private ISequenceService sequenceService = null;
	public ISequenceService getSequenceService() {
		return sequenceService;
	}
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 检验导出配置输入参数
	 * @param configBean		导出配置Bean
	 * @return
	 */
	private Map<String, String> validateExportConfigInput(Data2ExportConfigBean configBean){
		// Collects messages keyed by form field name so the page can show each one next to its
		// field; an empty map means the bean passed. The bean is changed in place: the name and
		// remark are trimmed here, so the trimmed text is what configSave goes on to store.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(Tools.isBlank(configBean.getConfigName())){
			errMessage.put("configName", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportConfig.name")}));
		}else{
			// Trimming before the length check means surrounding blanks don't count: "  Orders  "
			// becomes "Orders" (6 characters) and is then compared with the 100-character limit.
			configBean.setConfigName(configBean.getConfigName().trim());
			if(configBean.getConfigName().length() > 100){
				errMessage.put("configName", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportConfig.name"),"100"}));
			}
		}
		
		// seqNum and filterRowCols are only set by configSave when their parameters are non-blank,
		// so on a new bean a blank field leaves them null and this check reports it; an edited
		// bean keeps its stored values.
		if(configBean.getSeqNum() == null){
			errMessage.put("seqNum", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.common.seqNum")}));
		}
		if(configBean.getFilterRowCols() == null){
			errMessage.put("filterRowCols", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportConfig.filterRowCols")}));
		}
		
		if(Tools.isBlank(configBean.getDestDataType())){
			errMessage.put("destDataType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportConfig.destDataType")}));
		}
		
		if(Tools.isBlank(configBean.getLaunchMode())){
			errMessage.put("launchMode", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportConfig.launchMode")}));
		}
				
		// The remark is optional and is only trimmed and limited to 200 characters when something
		// was entered.
		if(!Tools.isBlank(configBean.getRemark())){
			configBean.setRemark(configBean.getRemark().trim());
			if(configBean.getRemark().length() > 200){
				errMessage.put("remark", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.common.remark"),"200"}));
			}
		}
		
		return errMessage;
	}
	
	/**
	 * 查询导出配置列表方法
	 * @return
	 * @throws Exception
	 */
	public String configList() throws Exception{
		// Lists all export configurations in the beans' natural order and turns each name into its
		// form for the request locale before handing the list to the page as "configList".
		HttpServletRequest request = ServletActionContext.getRequest();
		try{
			// 查询导出配置列表
			List<Data2ExportConfigBean> configList = data2ExportService.getExportConfigList();
			Collections.sort(configList);
			if(configList != null && configList.size()>0){
				for(int iIdx=0;iIdx<configList.size();iIdx++){
					Data2ExportConfigBean configBean = configList.get(iIdx);
					// getConfigName(Locale) resolves the stored name for the request's locale; the
					// result is written back into the bean so the page can read the plain
					// configName property.
					configBean.setConfigName(configBean.getConfigName(request.getLocale()));
				}
			}
			request.setAttribute("configList", configList);
			// 导航到列表页面
			return "success";
		}catch(Exception ex){
			// The exception message is shown on the shared error page through PAGE_ERROR_MESSAGE,
			// and "error" selects that page in the Struts mapping.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载导出配置方法
	 * @return
	 * @throws Exception
	 */
	public String configLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// "add" opens a blank form; any other value, absent included, is treated as editing and
		// then needs configID.
		String operFlag = request.getParameter("operFlag");						// 操作标识
		String configID = request.getParameter("configID");						// 导出配置ID
		try{
			Data2ExportConfigBean configBean = null;
			if("add".equals(operFlag)){
				// 新增方式
				int seqNum = 1;
				// 根据导出配置列表计算顺序号
				List<Data2ExportConfigBean> configList = data2ExportService.getExportConfigList();
				if(configList != null && configList.size()>0){
					Collections.sort(configList);
					// A new configuration is placed after the existing ones: the list is sorted
					// and the last element's seqNum plus one is proposed. For example, if the last
					// sorted config has seqNum 5, the form opens with 6; with no configs the value
					// stays 1.
					seqNum = configList.get(configList.size()-1).getSeqNum()+1;
				}
				// 构造导出配置Bean
				configBean = new Data2ExportConfigBean();
				configBean.setSeqNum(seqNum);
				// A new configuration starts with the default number of filter columns per row
				// taken from Data2Constants.
				configBean.setFilterRowCols(Integer.valueOf(Data2Constants.DATA_EXPORT_FILTER_rowCols));
			}else{
				// 编辑方式
				if(Tools.isBlank(configID)){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
					return "error";
				}
				// 根据主键ID查询导出配置Bean
				configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
				configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			}

			// 获取导出目标数据库类型等参数
			List<ParamBean> destDataTypeList=SmartCRMAppContext.getAppContext().getParams("44");
			List<ParamBean> launchModeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_MODE);
			List<ParamBean> launchFreqList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_FREQ);
			
			request.setAttribute("destDataTypeList", destDataTypeList);
			request.setAttribute("launchModeList", launchModeList);
			request.setAttribute("launchFreqList", launchFreqList);
			
			// 导出配置Bean
			request.setAttribute("configBean", configBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存导出配置方法
	 * @return
	 * @throws Exception
	 */
	public String configSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The logged-in user's token is read from the session under "SESSION_AUTHOR_TOKEN"; its
		// user ID goes into the createBy and updateBy audit fields.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");						// 操作标识
		String configID = request.getParameter("configID");						// 导出配置ID
		try{
			Data2ExportConfigBean configBean = null;
			// A new bean gets both create and update stamps set to now. An edited bean is loaded
			// from the store and only its update stamps change, so the original creator and
			// creation time are kept.
			if("add".equals(operFlag)){
				// 新增方式
				configBean = new Data2ExportConfigBean();
				configBean.setCreateTime(new Date());
				configBean.setCreateBy(authorToken.getUserID());
				configBean.setUpdateTime(new Date());
				configBean.setUpdateBy(authorToken.getUserID());
			}else{
				// 修改方式
				if(Tools.isBlank(configID)){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
					return "error";
				}
				// 根据主键ID查询导出配置Bean
				configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
				configBean.setUpdateTime(new Date());
				configBean.setUpdateBy(authorToken.getUserID());
			}
			// 顺序号
			String seqNum = request.getParameter("seqNum");
			// Numeric fields are overwritten only when a value was posted; non-numeric text makes
			// Integer.valueOf throw, and the catch shows the error page.
			if(!Tools.isBlank(seqNum))				configBean.setSeqNum(Integer.valueOf(seqNum));
			// 过滤栏每行几列
			String filterRowCols = request.getParameter("filterRowCols");
			if(!Tools.isBlank(filterRowCols))		configBean.setFilterRowCols(Integer.valueOf(filterRowCols));
			
			
			// Every save sets the enabled flag to "0"; within this action only enableConfig sets
			// it back to "1", so an edited configuration has to be enabled again.
			configBean.setIsEnabled("0");							// 启用标识：非启用
			configBean.setExportExpandClass(request.getParameter("exportExpandClass"));	// 导出扩展类
			configBean.setRemark(request.getParameter("remark"));			// 备注
			// 名称
			configBean.setConfigName(request.getParameter("configName"));
			// 导出目标数据库类型
			configBean.setDestDataType(request.getParameter("destDataType"));
			// 启动方式
			configBean.setLaunchMode(request.getParameter("launchMode"));
			// 启动频率
			configBean.setLaunchFreq(request.getParameter("launchFreq"));
			// 启动时间
			configBean.setLaunchTime(request.getParameter("launchTime"));
			
			// 检验输入数据
			Map<String, String> errMessage = this.validateExportConfigInput(configBean);
			// On invalid input the form is re-rendered with result "input": the error map, the
			// dropdown lists and the bean holding the user's entries are all put back on the
			// request.
			if(errMessage != null && errMessage.size()>0){
				request.setAttribute("errorList", errMessage);
				
				List<ParamBean> destDataTypeList=SmartCRMAppContext.getAppContext().getParams("44");
				List<ParamBean> launchModeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_MODE);
				List<ParamBean> launchFreqList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_FREQ);
				
				request.setAttribute("destDataTypeList", destDataTypeList);
				request.setAttribute("launchModeList", launchModeList);
				request.setAttribute("launchFreqList", launchFreqList);
				
				configBean.setConfigName(configBean.getConfigName(request.getLocale()));
				request.setAttribute("configBean", configBean);
				return "input";
			}
			// The primary key is drawn only after validation has passed, so a rejected form uses
			// up no sequence value; edits keep the ID of the loaded bean.
			if("add".equals(operFlag)){
				// 生成主键值，该数据来源于序列表
				configID = sequenceService.getNewSeq("DATA2_DEXPORT_CONFIG", 1);
				configBean.setId(Long.valueOf(configID));
			}
			// 保存或更新导出配置Bean
			data2ExportService.saveOrUpdateExportConfigBean(configBean);
			configBean.setConfigName(configBean.getConfigName(), request.getLocale());
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除导出配置方法
	 * @return
	 * @throws Exception
	 */
	public String configDelete() throws Exception{
		// Deletes a configuration by its ID; how the service deals with an unknown ID or with
		// dependent records is left to deleteExportConfigBean.
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");								// 导出配置ID
		try{
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID删除导出配置Bean
			data2ExportService.deleteExportConfigBean(Long.valueOf(configID));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 检验导出数据库信息输入参数
	 * @param destDBBean		导出数据库配置Bean
	 * @return
	 */
	private Map<String, String> validateDestDBInput(Data2ExportDestDBBean destDBBean){
		// Every connection field (type, address, port, database name, user, password and table
		// name) must be non-blank; the filter is optional, and no length or format checks are made
		// here.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(Tools.isBlank(destDBBean.getDbType())){
			errMessage.put("dbType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbType")}));
		}
		if(Tools.isBlank(destDBBean.getDbIP())){
			errMessage.put("dbIP", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbIP")}));
		}
		if(Tools.isBlank(destDBBean.getDbPort())){
			errMessage.put("dbPort", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbPort")}));
		}

		if(Tools.isBlank(destDBBean.getDbType())){
			errMessage.put("dbType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbType")}));
		}
		if(Tools.isBlank(destDBBean.getDbName())){
			errMessage.put("dbName", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbName")}));
		}
		
		if(Tools.isBlank(destDBBean.getDbUser())){
			errMessage.put("dbUser", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbUser")}));
		}
		if(Tools.isBlank(destDBBean.getDbPass())){
			errMessage.put("dbPass", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.dbPass")}));
		}
		if(Tools.isBlank(destDBBean.getTableName())){
			errMessage.put("tableName", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportDestDB.tableName")}));
		}
		
		return errMessage;
	}
	
	/**
	 * 加载导出数据库信息方法
	 * @return
	 * @throws Exception
	 */
	public String destDBLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");									// 导出配置ID
		try{
			// configID is not checked for blank here; a blank or non-numeric value makes
			// Long.valueOf throw, and the catch turns that into the error page.
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
				return "error";
			}
			// Destination database settings only apply to configurations whose destination type is
			// "database"; any other type is turned away with a fixed message.
			if(!"database".equals(configBean.getDestDataType())){
				request.setAttribute("PAGE_ERROR_MESSAGE", "ID为"+configID+"的导出配置非数据库来源");
				return "error";
			}
			
			// 由主键ID加载导出数据库信息Bean
			Data2ExportDestDBBean destDBBean = data2ExportService.getExportDestDBBeanByID(Long.valueOf(configID));
			// When no record exists yet, a blank bean linked to the configuration is shown so the
			// form can display the configuration and post its ID back to destDBSave.
			if(destDBBean == null){
				destDBBean = new Data2ExportDestDBBean();
				destDBBean.setConfigBean(configBean);
			}
			// 获取数据库类型列表
			List<ParamBean> dbTypeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_DB_TYPE);
			request.setAttribute("dbTypeList", dbTypeList);
			// 导出数据库信息Bean
			request.setAttribute("destDBBean", destDBBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存导出数据库信息方法
	 * @return
	 * @throws Exception
	 */
	public String destDBSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token supplies the user ID for the audit stamps, as in configSave.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String configID = request.getParameter("configID");									// 导出配置ID
		try{
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 由主键ID查询导出数据库信息Bean
			Data2ExportDestDBBean destDBBean = data2ExportService.getExportDestDBBeanByID(Long.valueOf(configID));
			
			// Unlike configSave, add or modify is decided here by whether a stored record exists,
			// not by a request parameter.
			String operFlag = "add";
			if(destDBBean == null){
				destDBBean = new Data2ExportDestDBBean();
				destDBBean.setCreateTime(new Date());
				destDBBean.setCreateBy(authorToken.getUserID());
				destDBBean.setUpdateTime(new Date());
				destDBBean.setUpdateBy(authorToken.getUserID());
				
				// A new record is linked to the configuration loaded by the posted configID.
				Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
				destDBBean.setConfigBean(configBean);
			}else{
				operFlag ="modify";
				destDBBean.setUpdateTime(new Date());
				destDBBean.setUpdateBy(authorToken.getUserID());
			}
			// 数据库类型
			destDBBean.setDbType(request.getParameter("dbType"));
			// 数据库地址
			destDBBean.setDbIP(request.getParameter("dbIP"));
			// 数据库端口号
			destDBBean.setDbPort(request.getParameter("dbPort"));		
			// 数据库名称
			destDBBean.setDbName(request.getParameter("dbName"));
			// 数据库用户名
			destDBBean.setDbUser(request.getParameter("dbUser"));
			// 数据库口令
			destDBBean.setDbPass(request.getParameter("dbPass"));
			// 导出表名称
			destDBBean.setTableName(request.getParameter("tableName"));		
			// 过滤条件
			destDBBean.setFilter(request.getParameter("filter"));
			
			
			
			// 检验输入参数
			Map<String, String> errMessage = this.validateDestDBInput(destDBBean);
			// On invalid input the database-type list, the errors and the bean with the user's
			// entries go back to the form with result "input".
			if(errMessage != null && errMessage.size()>0){
				// 获取数据库类型列表
				List<ParamBean> dbTypeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_DB_TYPE);
				request.setAttribute("dbTypeList", dbTypeList);
				
				request.setAttribute("errorList", errMessage);
				request.setAttribute("destDBBean", destDBBean);
				
				return "input";
			}
			// A new record gets its own key from the DATA2_DEXPORT_DEST_DB sequence; the local
			// configID variable is reused to hold that key, so from here on it no longer contains
			// the configuration ID.
			if("add".equals(operFlag)){
				// 生成导出数据库主键值，来源于序列表
				configID = sequenceService.getNewSeq("DATA2_DEXPORT_DEST_DB", 1);
				destDBBean.setId(Long.valueOf(configID));
			}
			
			data2ExportService.saveOrUpdateExportDestDBBean(destDBBean);
			
			return "success";
		}catch(Exception ex){
			// Besides setting the page message, this action also writes the stack trace to
			// standard error.
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 检验导出表记录输入参数
	 * @param exportTableBean	导出表记录Bean
	 * @return
	 */
	private Map<String, String> validateExportTableBeanInput(Data2ExportTableBean exportTableBean, Data2ExportTableBean pkExportTable) throws Exception{
		// Checks an export-table record before saving. The configuration and business table must
		// be present, and a business table may appear only once per configuration. isPrimary is
		// required and at most 1 character. pkFieldCode is required and at most 30 characters.
		// refFieldCode is required only for non-primary tables, and orderFieldCode is optional;
		// both are limited to 30 characters. Text fields are trimmed in place.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(exportTableBean.getConfigBean() == null){
			errMessage.put("configID", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportTable.config")}));
		}
		if(exportTableBean.getTableBean() == null){
			errMessage.put("tableID", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportTable.table")}));
		}else{
			// Enforces one export-table record per business table within a configuration. If
			// another record for the same configuration and table exists, the input is rejected
			// unless that record is the one being edited. For a new bean the ID is null, so any
			// existing match counts as a conflict.
			Data2ExportTableBean exportTable = this.data2ExportService.getExportTableBeanByTabID(exportTableBean.getConfigBean().getId(), exportTableBean.getTableBean().getId());
			if(exportTable != null && !exportTable.getId().equals(exportTableBean.getId())){
				errMessage.put("tableID", this.getText("data2.exportTable.validateError.table.exist"));
			}
		}
		if(Tools.isBlank(exportTableBean.getIsPrimary())){
			errMessage.put("isPrimary", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportTable.isPrimary")}));
		}else{
			exportTableBean.setIsPrimary(exportTableBean.getIsPrimary().trim());
			if(exportTableBean.getIsPrimary().length() > 1){
				errMessage.put("isPrimary", this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportConfig.isPrimary"),"1"}));
			}
		}
		if(Tools.isBlank(exportTableBean.getPkFieldCode())){
			errMessage.put("pkFieldCode", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportTable.pkFieldCode")}));
		}else{
			exportTableBean.setPkFieldCode(exportTableBean.getPkFieldCode().trim());
			if(exportTableBean.getPkFieldCode().length() > 30){
				errMessage.put("pkFieldCode", this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportConfig.pkFieldCode"),"30"}));
			}
		}
		// A table marked "0" for isPrimary must name the field that links it to the primary table,
		// so refFieldCode is required only in that case.
		if("0".equals(exportTableBean.getIsPrimary())){
			if(Tools.isBlank(exportTableBean.getRefFieldCode())){
				errMessage.put("refFieldCode", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportTable.refFieldCode")}));
			}else{
				exportTableBean.setRefFieldCode(exportTableBean.getRefFieldCode().trim());
				if(exportTableBean.getRefFieldCode().length() > 30){
					errMessage.put("refFieldCode", this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportConfig.refFieldCode"),"30"}));
				}
			}
		}
		// The order field is optional and is only trimmed and length-checked when given.
		if(!Tools.isBlank(exportTableBean.getOrderFieldCode())){
			exportTableBean.setOrderFieldCode(exportTableBean.getOrderFieldCode().trim());
			if(exportTableBean.getOrderFieldCode().length() > 30){
				errMessage.put("orderFieldCode", this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportTable.orderFieldCode"),"30"}));
			}
			
		}
		
		return errMessage;
	}
	
	/**
	 * 查询导出表记录列表方法
	 * @return
	 * @throws Exception
	 */
	public String tableList() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出配置ID
		String configID = request.getParameter("configID");
		if(Tools.isBlank(configID)){
			configID = (String)request.getAttribute("configID");
		}
		try{
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
				return "error";
			}
			// 导出配置Bean
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			// 查询已配置的导出表记录列表
			List<Data2ExportTableBean> exportTableList = data2ExportService.getExportTableListByConfigID(configBean.getId());
			request.setAttribute("exportTableList", exportTableList);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载导出表记录方法
	 * @return
	 * @throws Exception
	 */
	public String tableLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出配置ID
		String configID = request.getParameter("configID");
		// 操作标识
		String operFlag = request.getParameter("operFlag");
		// 导出表记录ID
		String exportTableID = request.getParameter("exportTableID");		
		try{
			// 根据主键ID查询导出配置Bean
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			// 根据主键ID查询导出表记录Bean
			Data2ExportTableBean exportTableBean = null;
			// A new export table gets the next sequence number after the configuration's existing
			// export tables, worked out the same way as in configLoad: the last sorted seqNum plus
			// one, or 1 when there are none.
			if("add".equals(operFlag)){
				// 新增状态
				int seqNum = 1;
				// 计算顺序号
				List<Data2ExportTableBean> tableList = data2ExportService.getExportTableListByConfigID(configBean.getId());
				if(tableList != null && tableList.size()>0){
					Collections.sort(tableList);
					seqNum = tableList.get(tableList.size()-1).getSeqNum()+1;
				}
				// 构造导出表记录Bean
				exportTableBean = new Data2ExportTableBean();
				exportTableBean.setSeqNum(seqNum);
			}else{
				// 编辑状态
				if(Tools.isBlank(exportTableID)){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportTableID"}));
					return "error";
				}
				// Editing loads the existing record by exportTableID.
				exportTableBean = data2ExportService.getExportTableBeanByID(Long.valueOf(exportTableID));
			}
			// 导出表记录Bean
			request.setAttribute("exportTableBean", exportTableBean);
			
			// 查询主表记录Bean
			Data2ExportTableBean pkExportTable = this.data2ExportService.getPKExportTableByConfigID(configBean.getId());
			request.setAttribute("pkExportTable", pkExportTable);
			// Parent choices are built only when a primary table exists and the record being
			// edited is not that primary table. A new record has a null ID and always qualifies.
			// The IDs are compared through intValue().
			if(pkExportTable != null && 
				(exportTableBean.getId() == null || exportTableBean.getId().intValue() != pkExportTable.getId().intValue())){
				// 父表记录列表
				List<Data2ExportTableBean> parentTableList = data2ExportService.getExportTableListByConfigID(configBean.getId());
				if(parentTableList != null && parentTableList.size()>0){
					Collections.sort(parentTableList);
					// Each candidate parent gets its localized table name and the sorted,
					// localized field list of its business table, fetched with the "1" and "0"
					// arguments, so the page can offer their fields. The list contains every
					// export table of the configuration, the edited one included.
					for(int iTabIdx = 0;iTabIdx<parentTableList.size();iTabIdx++){
						Data2ExportTableBean currExportTabBean = parentTableList.get(iTabIdx);
						currExportTabBean.getTableBean().setTableName(currExportTabBean.getTableBean().getTableName(request.getLocale()));
						// 查询导出表对应的业务表字段列表
						List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(currExportTabBean.getTableBean().getId(), "1", "0");
						if(fieldList != null && fieldList.size()>0){
							Collections.sort(fieldList);
							for(int iFieldIdx = 0;iFieldIdx<fieldList.size();iFieldIdx++){
								DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
								fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
							}
						}
						currExportTabBean.getTableBean().setFieldList(fieldList);
						// The edited record's parent reference is replaced by the matching list
						// entry, matched by ID, so the page sees the same enriched object that is
						// in the dropdown.
						if(exportTableBean.getParentTableBean() != null && exportTableBean.getParentTableBean().getId().intValue() == currExportTabBean.getId().intValue()){
							exportTableBean.setParentTableBean(currExportTabBean);
						}
					}
				}
				request.setAttribute("parentTableList", parentTableList);
			}
			
			// All business tables, fetched with no filter arguments, are offered as choices, each
			// with its localized name and field list.
			List<DFL2TableBean> tableList = dfl2DataService.getTableList(null, null, null, null, null);
			if(tableList != null && tableList.size()>0){
				Collections.sort(tableList);
				for(int iTabIdx = 0;iTabIdx<tableList.size();iTabIdx++){
					DFL2TableBean tableBean = tableList.get(iTabIdx);
					tableBean.setTableName(tableBean.getTableName(request.getLocale()));
					// 查询导出表对应的业务表字段列表
					List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), "1", "0");
					if(fieldList != null && fieldList.size()>0){
						Collections.sort(fieldList);
						for(int iFieldIdx = 0;iFieldIdx<fieldList.size();iFieldIdx++){
							DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
							fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
						}
					}
					tableBean.setFieldList(fieldList);
					// The edited record's business table and the primary table's business table
					// are replaced by the enriched instances from this list, so their field lists
					// are available on the page.
					if(exportTableBean.getTableBean() != null && exportTableBean.getTableBean().getId().intValue() == tableBean.getId().intValue()){
						exportTableBean.setTableBean(tableBean);
					}
					if(pkExportTable != null && pkExportTable.getTableBean().getId().intValue() == tableBean.getId().intValue()){
						pkExportTable.setTableBean(tableBean);
					}
				}
			}			
			
			request.setAttribute("tableList", tableList);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存导出表记录方法
	 * @return
	 * @throws Exception
	 */
	public String tableSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出配置ID
		String configID = request.getParameter("configID");
		// 导出表记录ID
		String exportTableID = request.getParameter("exportTableID");		
		// 操作标识，add：新增，otherwise：修改
		String operFlag = request.getParameter("operFlag");
		
		try{
			// 根据主键ID查询导出配置Bean
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			Data2ExportTableBean exportTableBean = null;
			if("add".equals(operFlag)){
				// 新增方式
				exportTableBean = new Data2ExportTableBean();
				exportTableBean.setCreateTime(new Date());
				exportTableBean.setCreateBy(authorToken.getUserID());
				exportTableBean.setUpdateTime(new Date());
				exportTableBean.setUpdateBy(authorToken.getUserID());
				// Only a new record is linked to the configuration here; an edited record keeps
				// the configuration link it was stored with.
				exportTableBean.setConfigBean(configBean);
			}else{
				// 编辑方式
				if(Tools.isBlank(exportTableID)){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportTableID"}));
					return "error";
				}
				exportTableBean = data2ExportService.getExportTableBeanByID(Long.valueOf(exportTableID));
				exportTableBean.setUpdateTime(new Date());
				exportTableBean.setUpdateBy(authorToken.getUserID());
			}
			
			// 父表记录ID
			String parentTableID = request.getParameter("parentTableID");
			// The parent is taken from parentTableID when given and cleared when blank, so posting
			// without a parent removes an existing one.
			if(!Tools.isBlank(parentTableID)){
				Data2ExportTableBean parentTableBean = data2ExportService.getExportTableBeanByID(Long.valueOf(parentTableID));
				exportTableBean.setParentTableBean(parentTableBean);
			}else{
				exportTableBean.setParentTableBean(null);
			}
			
			// 设置导出表记录的业务表Bean
			String tableID = request.getParameter("tableID");
			// The business table is replaced only when tableID is posted; on add a blank tableID
			// leaves it null, which validation then reports under "tableID".
			if(!Tools.isBlank(tableID)){
				DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
				exportTableBean.setTableBean(tableBean);
			}
			// 是否为主表
			exportTableBean.setIsPrimary(request.getParameter("isPrimary"));
			// 业务表关联主表字段编码
			exportTableBean.setPkFieldCode(request.getParameter("pkFieldCode"));
			// 本表关联主表外建字段编码
			exportTableBean.setRefFieldCode(request.getParameter("refFieldCode"));
			// 排序字段编码
			exportTableBean.setOrderFieldCode(request.getParameter("orderFieldCode"));
			
			// 获取该次最大导出记录量
			String maxRecordCount = request.getParameter("maxRecordCount");
			// Unlike seqNum, a blank maximum record count is stored as null, which clears any
			// earlier limit.
			if(!Tools.isBlank(maxRecordCount)){
				exportTableBean.setMaxRecordCount(Integer.valueOf(maxRecordCount));
			}else{
				exportTableBean.setMaxRecordCount(null);
			}
			// 顺序号
			String seqNum = request.getParameter("seqNum");
			if(!Tools.isBlank(seqNum))				exportTableBean.setSeqNum(Integer.valueOf(seqNum));
			
			// The primary export table is loaded and its business table's primary-key field is
			// attached by ID. The input path below reads that field's code when it looks for
			// relation fields.
			Data2ExportTableBean pkExportTable = this.data2ExportService.getPKExportTableByConfigID(configBean.getId());
			if(pkExportTable != null){
				if(pkExportTable.getTableBean().getPkFieldID() != null){
					pkExportTable.getTableBean().setPKFieldBean(dfl2DataService.getFieldBeanByID(pkExportTable.getTableBean().getPkFieldID()));	
				}
			}
			// 检验输入参数
			Map<String, String> errorMessage = this.validateExportTableBeanInput(exportTableBean, pkExportTable);
			if(errorMessage != null && errorMessage.size()>0){
				request.setAttribute("errorList", errorMessage);
				
				configBean.setConfigName(configBean.getConfigName(request.getLocale()));
				request.setAttribute("configBean", configBean);
				request.setAttribute("exportTableBean", exportTableBean);
				request.setAttribute("pkExportTable", pkExportTable);

				List<DFL2TableBean> tableList = new ArrayList<DFL2TableBean>();
				
				Map<Long, List<DFL2FieldBean>> tableRefFieldListMap = new HashMap<Long, List<DFL2FieldBean>>();
				
				// The choices shown again after a failed validation differ from tableLoad's. When
				// a primary table exists and this record is not it, the choices are the business
				// tables directly below and directly above the primary table's code. Otherwise
				// they are all tables returned for type "entity". Parent candidates only get
				// localized names here, not field lists.
				if(pkExportTable != null && 
					(exportTableBean.getId() == null || exportTableBean.getId().intValue() != pkExportTable.getId().intValue())){
					// 父表记录列表
					List<Data2ExportTableBean> parentTableList = data2ExportService.getExportTableListByConfigID(configBean.getId());
					if(parentTableList != null && parentTableList.size()>0){
						Collections.sort(parentTableList);
						for(int iTabIdx = 0;iTabIdx<parentTableList.size();iTabIdx++){
							Data2ExportTableBean currExportTabBean = parentTableList.get(iTabIdx);
							currExportTabBean.getTableBean().setTableName(currExportTabBean.getTableBean().getTableName(request.getLocale()));
						}
					}
					request.setAttribute("parentTableList", parentTableList);
					
					// The direct-child and direct-parent lists are appended one after the other
					// into the same list; both lookups use the primary export table's table code.
					List<DFL2TableBean> directChildTableList = this.dfl2DataService.getDirectChildTableList(pkExportTable.getTableCode(), null, null);
					if(directChildTableList != null){
						tableList.addAll(directChildTableList);
					}

					List<DFL2TableBean> directParentTableList = this.dfl2DataService.getDirectParentTableList(pkExportTable.getTableCode(), null);
					if(directParentTableList != null){
						tableList.addAll(directParentTableList);
					}
				}else{
					tableList = dfl2DataService.getTableList(null, "entity", null, null, null);
				}
				if(tableList != null && tableList.size()>0){
					Collections.sort(tableList);
					
					for(int iTabIdx = 0;iTabIdx<tableList.size();iTabIdx++){
						DFL2TableBean tabBean = tableList.get(iTabIdx);
						tabBean.setTableName(tabBean.getTableName(request.getLocale()));
						
						// Each candidate table gets its primary-key field loaded by pkFieldID and
						// localized; the reverse relation lookup below needs that field's code.
						DFL2FieldBean pkFieldBean = this.dfl2DataService.getFieldBeanByID(tabBean.getPkFieldID());
						pkFieldBean.setFieldName(pkFieldBean.getFieldName(request.getLocale()));
						tabBean.setPKFieldBean(pkFieldBean);
						
						// 查询导出表对应的业务表字段列表
						List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tabBean.getId(), null, "0");
						if(fieldList != null && fieldList.size()>0){
							Collections.sort(fieldList);
							for(int iFieldIdx = 0;iFieldIdx<fieldList.size();iFieldIdx++){
								DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
								fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
							}
						}
						tabBean.setFieldList(fieldList);
						
						if(pkExportTable != null && 
								(exportTableBean.getId() == null || exportTableBean.getId().intValue() != pkExportTable.getId().intValue())){
						
							// Finds the fields that link a candidate table to the primary table,
							// trying both directions. First come the candidate's fields that refer
							// to the primary table's key field. If there are none, the primary
							// table's fields that refer to the candidate's key field are used
							// instead. The result is stored under the candidate's table ID in
							// tableRefFieldListMap for the page.
							List<DFL2FieldBean> relaFieldList = this.dfl2DataService.getTableRefFieldBean(tabBean.getId(), 
									pkExportTable.getTableCode(), 
									pkExportTable.getTableBean().getPKFieldBean().getFieldCode(), "0");
							if(relaFieldList == null || relaFieldList.size() == 0){
								relaFieldList = this.dfl2DataService.getTableRefFieldBean(pkExportTable.getTableBean().getId(), 
									tabBean.getTableCode(), 
									tabBean.getPKFieldBean().getFieldCode(), "0");
							}
							tableRefFieldListMap.put(tabBean.getId(), relaFieldList);
						}
						// When editing, the record's business table is swapped for the enriched
						// candidate with the same ID, so the form shows its field list.
						if(exportTableBean.getId() != null && exportTableBean.getTableBean().getId().intValue() == tabBean.getId().intValue()){
							exportTableBean.setTableBean(tabBean);
						}
					}
				}			
				
				request.setAttribute("tableList", tableList);
				request.setAttribute("tableRefFieldListMap", tableRefFieldListMap);
				return "input";
			}
			// The key is drawn from the DATA2_DEXPORT_TABLE sequence only after validation passes.
			if("add".equals(operFlag)){
				// 生成主键值，该数据来源于序列表
				exportTableID = sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
				exportTableBean.setId(Long.valueOf(exportTableID));
			}
			
			// 保存或更新导出表记录Bean
			data2ExportService.saveOrUpdateExportTableBean(exportTableBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除导出表记录方法
	 * @return
	 * @throws Exception
	 */
	public String tableDelete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出表记录ID
		String exportTableID = request.getParameter("exportTableID");
		try{
			if(Tools.isBlank(exportTableID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportTableID"}));
				return "error";
			}
			// The record is loaded first so the recursive delete can reach its configuration,
			// business table and child records; an unknown ID yields null, which deleteExportTable
			// ignores.
			Data2ExportTableBean exportTableBean = this.data2ExportService.getExportTableBeanByID(Long.valueOf(exportTableID));
			// 删除导出表记录Bean
			this.deleteExportTable(exportTableBean);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Deletes an export table with everything under it, depth first. Child export tables are
	 * deleted first by recursion, then this table's export columns and filter columns, and the
	 * table record last. A tree of three levels is therefore cleared from the leaves up. A null
	 * bean does nothing.
	 */
	private void deleteExportTable(Data2ExportTableBean exportTableBean) throws Exception{
		if(exportTableBean != null){
			// 查询子表记录列表
			List<Data2ExportTableBean> childExportTableList = this.data2ExportService.getChildExportTableList(exportTableBean.getConfigBean().getId(), exportTableBean.getId());
			if(childExportTableList != null && childExportTableList.size()>0){
				for(int iTabIdx = 0;iTabIdx<childExportTableList.size();iTabIdx++){
					Data2ExportTableBean childExportTableBean = childExportTableList.get(iTabIdx);
					// 递归删除子表
					this.deleteExportTable(childExportTableBean);
				}
			}
			// 查询导出字段列表
			List<Data2ExportColumnBean> exportColumnList = this.data2ExportService.getExportColumnListByTableID(exportTableBean.getConfigBean().getId(), exportTableBean.getTableBean().getId());
			// 删除导出字段列表
			this.data2ExportService.deleteExportColumns(exportColumnList);
			// 查询过滤字段列表
			List<Data2ExportFilterColumnBean> filterColumnList = this.data2ExportService.getExportFilterColumnListByTableID(exportTableBean.getConfigBean().getId(), exportTableBean.getTableBean().getId());
			// 删除过滤字段列表
			this.data2ExportService.deleteExportFilterColumns(filterColumnList);
			
			// 删除导出表记录Bean
			this.data2ExportService.deleteExportTableBean(exportTableBean);
		}
	}
	
	/**
	 * 检验导出字段记录输入参数
	 * @param exportColumn	导出字段记录
	 * @return
	 */
	private Map<String, String> validateExportColumnInput(Data2ExportColumnBean exportColumn){
		// Checks an export column before saving. The display name is required and at most 300
		// characters. The colors are optional and limited to 10 characters each. The target value
		// type and split column type are required and limited to 20 characters each. The
		// destination column type is required with no length limit. Width and the destination
		// lengths are not checked. Text fields are trimmed in place.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(Tools.isBlank(exportColumn.getColumnName())){
			errMessage.put("columnName", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.columnName")}));
		}else{
			exportColumn.setColumnName(exportColumn.getColumnName().trim());
			if(exportColumn.getColumnName().length() > 300){
				errMessage.put("columnName", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.columnName"),"300"}));
			}
		}
		
		if(!Tools.isBlank(exportColumn.getBkColor())){
			exportColumn.setBkColor(exportColumn.getBkColor().trim());
			if(exportColumn.getBkColor().length() > 10){
				errMessage.put("bkColor", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.bkColor"),"10"}));
			}
		}
		if(!Tools.isBlank(exportColumn.getFontColor())){
			exportColumn.setFontColor(exportColumn.getFontColor().trim());
			if(exportColumn.getFontColor().length() > 10){
				errMessage.put("fontColor", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.fontColor"),"10"}));
			}
		}
		if(Tools.isBlank(exportColumn.getTargetValueType())){
			errMessage.put("targetValueType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.targetValueType")}));
		}else{
			exportColumn.setTargetValueType(exportColumn.getTargetValueType().trim());
			if(exportColumn.getTargetValueType().length() > 20){
				errMessage.put("targetValueType", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.targetValueType"),"20"}));
			}
		}
		if(Tools.isBlank(exportColumn.getSplitColumnType())){
			errMessage.put("splitColumnType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.splitColumnType")}));
		}else{
			exportColumn.setSplitColumnType(exportColumn.getSplitColumnType().trim());
			if(exportColumn.getSplitColumnType().length() > 20){
				errMessage.put("splitColumnType", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.splitColumnType"),"20"}));
			}
		}
		if(Tools.isBlank(exportColumn.getDestColumnType())){
			errMessage.put("destColumnType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.destColumnType")}));
		}
		return errMessage;
	}
	
	/**
	 * 查询导出字段配置方法
	 * @return
	 * @throws Exception
	 */
	public String columnConfig() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出配置ID
		String configID = request.getParameter("configID");
		// The configuration ID falls back to a request attribute when the parameter is blank, as
		// in tableList.
		if(Tools.isBlank(configID)){
			configID = (String)request.getAttribute("configID");
		}
		try{
			// 根据主键ID查询导出配置Bean
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
				return "error";
			}
			// 导出配置Bean
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			// 查询导出数据表列表
			List<Data2ExportTableBean> exportTableList = data2ExportService.getExportTableListByConfigID(configBean.getId());
			// Column configuration needs at least one export table, since the columns are picked
			// from those tables' fields; without one the error page is shown.
			if(exportTableList == null || exportTableList.size() == 0){
				// 提示错误，无法进入下层
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportColumn.validateError.noTable"));
				return "error";
			}
			Collections.sort(exportTableList);
			// Each export table, in sorted order, gets its localized name and the sorted,
			// localized field list of its business table, fetched with "1" and "0", so the page
			// can offer fields for selection.
			for(int iTabIdx = 0;iTabIdx<exportTableList.size();iTabIdx++){
				Data2ExportTableBean exportTable = exportTableList.get(iTabIdx);
				exportTable.getTableBean().setTableName(exportTable.getTableBean().getTableName(request.getLocale()));
				// 获取导出数据表的字段列表，并排序
				List<DFL2FieldBean> fieldList = this.dfl2DataService.getFieldList(exportTable.getTableBean().getId(), "1", "0");
				Collections.sort(fieldList);
				if(fieldList != null && fieldList.size()>0){
					for(int iFieldIdx = 0;iFieldIdx<fieldList.size();iFieldIdx++){
						DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
						fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
					}
				}
				exportTable.getTableBean().setFieldList(fieldList);
			}
			request.setAttribute("exportTableList", exportTableList);

			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 查询导出字段列表方法
	 * @return
	 * @throws Exception
	 */
	public String columnList() throws Exception{
		// Lists the configuration's export columns in sorted order with names localized for the
		// request's locale.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出配置ID
		String configID = request.getParameter("configID");
		try{
			// 根据主键ID查询导出配置Bean
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			// 导出配置Bean
			request.setAttribute("configBean", configBean);
			// 导出字段记录列表
			List<Data2ExportColumnBean> exportColumnList = data2ExportService.getExportColumnListByConfigID(configBean.getId());
			Collections.sort(exportColumnList);
			if(exportColumnList != null && exportColumnList.size()>0){
				for(int iIdx=0;iIdx<exportColumnList.size();iIdx++){
					Data2ExportColumnBean exportColumn = exportColumnList.get(iIdx);
					exportColumn.setColumnName(exportColumn.getColumnName(request.getLocale()));
				}
			}
			request.setAttribute("exportColumnList", exportColumnList);
						
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 导出字段记录复制方法
	 * @return
	 * @throws Exception
	 */
	public String columnCopy() throws Exception{
		// Adds a single business field to the configuration as an export column. If a column for
		// that field already exists, nothing changes and the result is still "success".
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出配置ID
		String configID = request.getParameter("configID");
		// 导出字段ID
		String fieldID = request.getParameter("fieldID");
		try{
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			if(Tools.isBlank(fieldID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"fieldID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			// Existing columns are found by configuration ID and field ID, so each field appears
			// at most once through this action.
			Data2ExportColumnBean exportColumn = this.data2ExportService.getExportColumnBeanByFieldID(configBean.getId(), fieldBean.getId());
			if(exportColumn == null){
				// 构造导出字段记录Bean
				exportColumn = new Data2ExportColumnBean();			
				// 为导出字段记录Bean生成主键值
				String exportColumnID = sequenceService.getNewSeq("DATA2_DEXPORT_COLUMN", 1);
				// The new key comes from the DATA2_DEXPORT_COLUMN sequence.
				exportColumn.setId(Long.valueOf(exportColumnID));
		
				exportColumn.setCreateTime(new Date());
				exportColumn.setCreateBy(authorToken.getUserID());
				exportColumn.setUpdateTime(new Date());
				exportColumn.setUpdateBy(authorToken.getUserID());
		
				int seqNum = 1;
				// 设置顺序号，按照导出配置的最大顺序号加1计算
				List<Data2ExportColumnBean> exportColumnList = this.data2ExportService.getExportColumnListByConfigID(configBean.getId());
				if(exportColumnList != null && exportColumnList.size()>0){
					Collections.sort(exportColumnList);
					// The new column is appended after the existing ones: last sorted seqNum plus
					// one, or 1 for the first column.
					seqNum = exportColumnList.get(exportColumnList.size()-1).getSeqNum()+1;
				}
				exportColumn.setSeqNum(seqNum);
				
				// 导出配置Bean
				exportColumn.setConfigBean(configBean);
				// 导出字段Bean
				exportColumn.setFieldBean(fieldBean);
				// 导出字段名称
				exportColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
				// 宽度
				exportColumn.setWidth(20);
				// 目标值类型
				exportColumn.setTargetValueType("name");
				// 拆分字段类型
				exportColumn.setSplitColumnType("default");
				
				// 保存或更新导出字段记录Bean
				data2ExportService.saveOrUpdateExportColumnBean(exportColumn);
				exportColumn.setColumnName(exportColumn.getColumnName(), request.getLocale());
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载导出字段记录方法，以ExportColumnID为主键加载
	 * @return
	 * @throws Exception
	 */
	public String columnLoad() throws Exception{
		// Loads one export column for editing or viewing together with the update-mode and
		// destination-column-type option lists.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");					
		// 操作标识
		String operFlag = request.getParameter("operFlag");								
		
		try{
			// 根据主键ID加载对应的导出字段记录Bean
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			Data2ExportColumnBean exportColumn = data2ExportService.getExportColumnBeanByID(Long.valueOf(exportColumnID));
			exportColumn.setColumnName(exportColumn.getColumnName(request.getLocale()));
			// 导出字段记录Bean
			request.setAttribute("exportColumn", exportColumn);
			// 更新模式列表
			List<ParamBean> updateModeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_UPDATE_MODE);
			// 目标列类型参数
			List<ParamBean> destColumnTypeList=SmartCRMAppContext.getAppContext().getParams("43");
			// 更新模式列表
			request.setAttribute("updateModeList", updateModeList);
			// 目标列类型参数
			request.setAttribute("destColumnTypeList", destColumnTypeList);
			// 以查看方式导航
			if("view".equals(operFlag)){
				return "view";
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存导出字段记录Bean方法，以ExportColumnID为主键生效
	 * @return
	 * @throws Exception
	 */
	public String columnSave() throws Exception{
		// Edits an existing export column; there is no add path here, as columns are created by
		// columnCopy and columnsCopy.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");
		try{
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			Data2ExportColumnBean exportColumn = this.data2ExportService.getExportColumnBeanByID(Long.valueOf(exportColumnID));
			exportColumn.setUpdateTime(new Date());
			exportColumn.setUpdateBy(authorToken.getUserID());
			exportColumn.setColumnName(request.getParameter("columnName"));
			String width = request.getParameter("width");
			// Width and the two destination lengths keep their stored values when left blank,
			// while the text fields below are overwritten with whatever was posted, blank or
			// absent values included.
			if(!Tools.isBlank(width)){
				exportColumn.setWidth(Integer.valueOf(width));
			}
			exportColumn.setBkColor(request.getParameter("bkColor"));
			exportColumn.setFontColor(request.getParameter("fontColor"));
			exportColumn.setTargetValueType(request.getParameter("targetValueType"));
			exportColumn.setSplitColumnType(request.getParameter("splitColumnType"));
			exportColumn.setDestColumnType(request.getParameter("destColumnType"));
			
			String destColumnMaxLen = request.getParameter("destColumnMaxLen");
			if(!Tools.isBlank(destColumnMaxLen))		exportColumn.setDestColumnMaxLen(Integer.valueOf(destColumnMaxLen));
			String destColumnDecimalLen = request.getParameter("destColumnDecimalLen");
			if(!Tools.isBlank(destColumnDecimalLen))	exportColumn.setDestColumnDecimalLen(Integer.valueOf(destColumnDecimalLen));
			
			// The option lists are put on the request before validation so that both the "input"
			// form and the success page have them.
			List<ParamBean> updateModeList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_UPDATE_MODE);
			List<ParamBean> destColumnTypeList=SmartCRMAppContext.getAppContext().getParams("43");
			request.setAttribute("updateModeList", updateModeList);
			request.setAttribute("destColumnTypeList", destColumnTypeList);
			// 检验录入参数
			Map<String, String> errorMessage = this.validateExportColumnInput(exportColumn);
			if(errorMessage != null && errorMessage.size()>0){
				request.setAttribute("errorList", errorMessage);
				request.setAttribute("exportColumn", exportColumn);
				return "input";
			}
			// 保存或更新导出字段记录Bean
			data2ExportService.saveOrUpdateExportColumnBean(exportColumn);
			exportColumn.setColumnName(exportColumn.getColumnName(), request.getLocale());
			request.setAttribute("exportColumn", exportColumn);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除导出字段记录方法
	 * @return
	 * @throws Exception
	 */
	public String columnDelete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");
		try{
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			this.data2ExportService.deleteExportColumnBean(Long.valueOf(exportColumnID));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 导出字段排序方法
	 * @return
	 * @throws Exception
	 */
	public String columnsOrder() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// columnOrder carries the column IDs in their new display order as a multi-valued
		// parameter; how positions are assigned is up to orderExportColumns. With no values
		// nothing changes and the result is still "success".
		String[] columnOrder = request.getParameterValues("columnOrder");
		try{
			if(columnOrder != null && columnOrder.length>0){
				data2ExportService.orderExportColumns(columnOrder);
			}
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 导出字段批量复制方法
	 * @return
	 * @throws Exception
	 */
	public String columnsCopy() throws Exception{
		// Makes the comma-separated fieldIDs list the complete set of export columns for a
		// configuration. Fields not yet exported are added at the end, existing ones are kept, and
		// existing columns whose field is missing from the list are deleted.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出配置ID
		String configID = request.getParameter("configID");	
		// 选择的字段ID列表
		String fieldIDs = request.getParameter("fieldIDs");	
		try{
			// A blank selection returns before the sync starts, so existing columns are kept
			// rather than all deleted.
			if(Tools.isBlank(fieldIDs)){
				// 未选择字段信息，直接返回
				return "success";
			}
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			
			// 根据导出配置ID查询导出字段记录列表
			List<Data2ExportColumnBean> exportColumnList = this.data2ExportService.getExportColumnListByConfigID(configBean.getId());
			// 重新构造导出记录Map，用于快速索引
			Map<Long, Data2ExportColumnBean> exportColumnMapByID = new HashMap<Long, Data2ExportColumnBean>();
			// 初始化顺序号
			int seqNum = 1;
			if(exportColumnList != null && exportColumnList.size()>0){
				Collections.sort(exportColumnList);
				// 重新定位顺序号
				seqNum = exportColumnList.get(exportColumnList.size()-1).getSeqNum()+1;
				for(int iColIdx=0;iColIdx<exportColumnList.size();iColIdx++){
					Data2ExportColumnBean exportColumn = exportColumnList.get(iColIdx);
					// key为字段ID，value为导出字段记录
					exportColumnMapByID.put(exportColumn.getFieldBean().getId(), exportColumn);
				}
			}
			// 将选择的字段ID字符串根据","拆分成数组
			String[] arrFieldID = fieldIDs.split(",");
			if(arrFieldID != null && arrFieldID.length>0){
				for(int iStrIdx=0;iStrIdx<arrFieldID.length;iStrIdx++){
					// Empty pieces, as produced by "11,,13" or a leading comma, are skipped.
					if(",".equals(arrFieldID[iStrIdx]) || arrFieldID[iStrIdx].length() == 0){
						continue;
					}
					// 从Map中查询要复制的字段，如果已经存在，则跳过此字段
					Data2ExportColumnBean exportColumn = exportColumnMapByID.get(Long.valueOf(arrFieldID[iStrIdx]));
					if(exportColumn == null){
						// 构造导出字段
						DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iStrIdx]));
						
						// 为导出字段记录Bean生成主键值
						String exportColumnID = sequenceService.getNewSeq("DATA2_DEXPORT_COLUMN", 1);
						// 构造导出字段记录Bean
						exportColumn = new Data2ExportColumnBean();			
						exportColumn.setId(Long.valueOf(exportColumnID));
						// 创建时间和最新修改时间
						exportColumn.setCreateTime(new Date());
						// 创建人和最新修改人
						exportColumn.setCreateBy(authorToken.getUserID());
						exportColumn.setUpdateTime(new Date());
						exportColumn.setUpdateBy(authorToken.getUserID());
						// 顺序号
						exportColumn.setSeqNum(seqNum);
						exportColumn.setConfigBean(configBean);
						exportColumn.setFieldBean(fieldBean);
						// 导出字段名称
						exportColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
						// 宽度，默认为20
						exportColumn.setWidth(20);
						// 目标值类型，缺省为名称
						exportColumn.setTargetValueType("name");
						// 拆分字段类型
						exportColumn.setSplitColumnType("default");
						
						// 保存或更新导出字段记录Bean
						data2ExportService.saveOrUpdateExportColumnBean(exportColumn);
						exportColumn.setColumnName(exportColumn.getColumnName(), request.getLocale());
						
						// The sequence number advances only when a column is created, so new
						// columns get consecutive numbers in the order their IDs were posted.
						seqNum++;
					}else{
						// 从Map中清除，用于剩余Map中删除字段
						exportColumnMapByID.remove(Long.valueOf(arrFieldID[iStrIdx]));
					}
				}
				// Map中剩余的导出字段未被选择，予以删除
				if(exportColumnMapByID.size()>0){
					// All unselected columns are deleted in one service call.
					this.data2ExportService.deleteExportColumns(new ArrayList<Data2ExportColumnBean>(exportColumnMapByID.values()));
				}
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}	
	}
	
	/**
	 * 检验过滤字段记录输入参数
	 * @param filterColumn	过滤字段记录
	 * @return
	 */
	private Map<String, String> validateExportFilterColumnInput(Data2ExportFilterColumnBean filterColumn){
		// Checks a filter column before saving. The display name is required and at most 50
		// characters. Width, column span, row span and seqNum must be set. isMandatory is required
		// and at most 1 character, accessType at most 16, and filterOperators at most 30. Colors,
		// the default value and the validation-method fields are optional with their own length
		// limits. Text fields are trimmed in place.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(Tools.isBlank(filterColumn.getColumnName())){
			errMessage.put("columnName", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.columnName")}));
		}else{
			filterColumn.setColumnName(filterColumn.getColumnName().trim());
			if(filterColumn.getColumnName().length() > 50){
				errMessage.put("columnName", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.columnName"),"50"}));
			}
		}
		if(filterColumn.getWidth() == null){
			errMessage.put("width", this.getText("dfl2.common.validateError.notNull", new String[] {this.getText("data2.exportColumn.width")}));
		}
		if(filterColumn.getColSpan() == null){
			errMessage.put("colSpan", this.getText("dfl2.common.validateError.notNull", new String[] {this.getText("dfl2.formItem.colSpan")}));
		}
		
		if(filterColumn.getRowSpan() == null){
			errMessage.put("rowSpan", this.getText("dfl2.common.validateError.notNull", new String[] {this.getText("dfl2.formItem.rowSpan")}));
		}
		if(!Tools.isBlank(filterColumn.getBkColor())){
			filterColumn.setBkColor(filterColumn.getBkColor().trim());
			if(filterColumn.getBkColor().length() > 10){
				errMessage.put("bkColor", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.bkColor"),"10"}));
			}
		}
		if(!Tools.isBlank(filterColumn.getFontColor())){
			filterColumn.setFontColor(filterColumn.getFontColor().trim());
			if(filterColumn.getFontColor().length() > 10){
				errMessage.put("fontColor", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.exportColumn.fontColor"),"10"}));
			}
		}
		if(Tools.isBlank(filterColumn.getIsMandatory())){
			errMessage.put("isMandatory", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.filterColumn.isMandatory")}));
		}else{
			filterColumn.setIsMandatory(filterColumn.getIsMandatory().trim());
			if(filterColumn.getIsMandatory().length() > 1){
				errMessage.put("isMandatory", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.filterColumn.isMandatory"),"1"}));
			}
		}
		if(Tools.isBlank(filterColumn.getAccessType())){
			errMessage.put("accessType", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.filterColumn.accessType")}));
		}else{
			filterColumn.setAccessType(filterColumn.getAccessType().trim());
			if(filterColumn.getAccessType().length() > 16){
				errMessage.put("accessType", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.filterColumn.accessType"),"16"}));
			}
		}

		if(Tools.isBlank(filterColumn.getFilterOperators())){
			errMessage.put("filterOperators", this.getText("data2.common.validateError.notNull", new String[] {this.getText("data2.filterColumn.filterOperators")}));
		}else{
			filterColumn.setFilterOperators(filterColumn.getFilterOperators().trim());
			if(filterColumn.getFilterOperators().length() > 30){
				errMessage.put("filterOperators", 
					this.getText("data2.common.validateError.maxLength", new String[] {this.getText("data2.filterColumn.filterOperators"),"30"}));
			}
		}
		if(!Tools.isBlank(filterColumn.getFilterDefaultValue())){
			filterColumn.setFilterDefaultValue(filterColumn.getFilterDefaultValue().trim());
			if(filterColumn.getFilterDefaultValue().length() > 100){
				errMessage.put("filterDefaultValue", 
					this.getText("dfl2.common.validateError.maxLength", new String[] {this.getText("data2.filterColumn.filterDefaultValue"),"100"}));
			}
		}
		// 校验方法
		if(!Tools.isBlank(filterColumn.getValidateMethod())){
			filterColumn.setValidateMethod(filterColumn.getValidateMethod().trim());
			if(filterColumn.getValidateMethod().length() > 500){
				errMessage.put("validateMethod", 
					this.getText("dfl2.common.validateError.maxLength", new String[] {this.getText("dfl2.formItem.extMethod.funcName"),"500"}));
			}
		}
		// 校验方法显示名称
		if(!Tools.isBlank(filterColumn.getValidateMethodName())){
			filterColumn.setValidateMethodName(filterColumn.getValidateMethodName().trim());
			if(filterColumn.getValidateMethodName().length() > 50){
				errMessage.put("validateMethodName", 
					this.getText("dfl2.common.validateError.maxLength", new String[] {this.getText("dfl2.formItem.extMethod.dispName"),"50"}));
			}
		}
		
		// 校验方法显示位置
		if(!Tools.isBlank(filterColumn.getValidateMethodPos())){
			filterColumn.setValidateMethodPos(filterColumn.getValidateMethodPos().trim());
			if(filterColumn.getValidateMethodPos().length() > 10){
				errMessage.put("validateMethodPos", 
					this.getText("dfl2.common.validateError.maxLength", new String[] {this.getText("dfl2.formItem.extMethod.dispPos"),"10"}));
			}
		}else{
			// When a validation method or its display name is given without a position, the
			// position is set to "right".
			if(!Tools.isBlank(filterColumn.getValidateMethod()) || !Tools.isBlank(filterColumn.getValidateMethodName())){
				filterColumn.setValidateMethodPos("right");
			}
		}
		
		if(filterColumn.getSeqNum() == null){
			errMessage.put("seqNum", this.getText("dfl2.common.validateError.notNull", new String[] {this.getText("dfl2.common.seqNum")}));
		}
		return errMessage;
	}

	/**
	 * 查询导出过滤字段列表方法
	 * @return
	 * @throws Exception
	 */
	public String filterColumnList() throws Exception{
		// Lists the configuration's filter columns in sorted order with names localized for the
		// request's locale.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出配置ID
		String configID = request.getParameter("configID");
		try{
			// 根据主键ID查询导出配置Bean
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			// 导出配置Bean
			request.setAttribute("configBean", configBean);
			// 导出字段记录列表
			List<Data2ExportFilterColumnBean> filterColumnList = this.data2ExportService.getExportFilterColumnListByConfigID(configBean.getId());
			Collections.sort(filterColumnList);
			if(filterColumnList != null && filterColumnList.size()>0){
				for(int iIdx=0;iIdx<filterColumnList.size();iIdx++){
					Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iIdx);
					filterColumn.setColumnName(filterColumn.getColumnName(request.getLocale()));
				}
			}
			request.setAttribute("filterColumnList", filterColumnList);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 过滤字段记录复制方法
	 * @return
	 * @throws Exception
	 */
	public String filterColumnCopy() throws Exception{
		// Adds a single business field to the configuration as a filter column; an existing filter
		// column for the same field is left unchanged.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出配置ID
		String configID = request.getParameter("configID");
		// 导出字段ID
		String fieldID = request.getParameter("fieldID");
		try{
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			if(Tools.isBlank(fieldID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"fieldID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			Data2ExportFilterColumnBean filterColumn = this.data2ExportService.getExportFilterColumnBeanByFieldID(configBean.getId(), fieldBean.getId());
			if(filterColumn == null){
				// 构造导出字段记录Bean
				filterColumn = new Data2ExportFilterColumnBean();			
				// 为导出字段记录Bean生成主键值
				String filterColumnID = sequenceService.getNewSeq("DATA2_DEXPORT_FILTER_COLUMN", 1);
				filterColumn.setId(Long.valueOf(filterColumnID));
		
				filterColumn.setCreateTime(new Date());
				filterColumn.setCreateBy(authorToken.getUserID());
				filterColumn.setUpdateTime(new Date());
				filterColumn.setUpdateBy(authorToken.getUserID());
		
				int seqNum = 1;
				// 设置顺序号，按照导出配置的最大顺序号加1计算
				List<Data2ExportFilterColumnBean> filterColumnList = this.data2ExportService.getExportFilterColumnListByConfigID(configBean.getId());
				if(filterColumnList != null && filterColumnList.size()>0){
					Collections.sort(filterColumnList);
					// The new filter column goes after the existing ones: last sorted seqNum plus
					// one, or 1 when there are none.
					seqNum = filterColumnList.get(filterColumnList.size()-1).getSeqNum()+1;
				}
				filterColumn.setSeqNum(seqNum);
				
				// 导出配置Bean
				filterColumn.setConfigBean(configBean);
				// 导出字段Bean
				filterColumn.setFieldBean(fieldBean);
				// 导出字段名称
				filterColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
				// 宽度
				filterColumn.setWidth(200);
				// 列跨度
				filterColumn.setColSpan(1);
				// 行跨度
				filterColumn.setRowSpan(1);
				// 是否为必输选项
				filterColumn.setIsMandatory("0");
				// 访问类型默认为只写
				filterColumn.setAccessType("write");
				// 筛选算子默认为等于
				filterColumn.setFilterOperators("equal");
				
				// 保存或更新过滤字段记录Bean
				data2ExportService.saveOrUpdateExportFilterColumnBean(filterColumn);
				filterColumn.setColumnName(filterColumn.getColumnName(), request.getLocale());
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载过滤字段记录方法，以ExportColumnID为主键加载
	 * @return
	 * @throws Exception
	 */
	public String filterColumnLoad() throws Exception{
		// Loads one filter column for editing or viewing; the parameter is named exportColumnID
		// but holds a filter-column ID.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");					
		// 操作标识
		String operFlag = request.getParameter("operFlag");								
		
		try{
			// 根据主键ID加载对应的导出字段记录Bean
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			Data2ExportFilterColumnBean filterColumn = data2ExportService.getExportFilterColumnBeanByID(Long.valueOf(exportColumnID));
			filterColumn.setColumnName(filterColumn.getColumnName(request.getLocale()));
			// 导出字段记录Bean
			request.setAttribute("filterColumn", filterColumn);
			
			// 筛选算子列表
			List<ParamBean> operatorList=SmartCRMAppContext.getAppContext().getParams("03");
			request.setAttribute("operatorList", operatorList);
					
			// 以查看方式导航
			if("view".equals(operFlag)){
				return "view";
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存过滤字段记录Bean方法，以ExportColumnID为主键生效
	 * @return
	 * @throws Exception
	 */
	public String filterColumnSave() throws Exception{
		// Edits an existing filter column; new ones are created by filterColumnCopy and
		// filterColumnsCopy.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");
		try{
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			Data2ExportFilterColumnBean filterColumn = this.data2ExportService.getExportFilterColumnBeanByID(Long.valueOf(exportColumnID));
			filterColumn.setUpdateTime(new Date());
			filterColumn.setUpdateBy(authorToken.getUserID());
			filterColumn.setColumnName(request.getParameter("columnName"));
			String width = request.getParameter("width");
			// Width and the two spans keep their stored values when left blank, while every text
			// field is overwritten with whatever was posted.
			if(!Tools.isBlank(width)){
				filterColumn.setWidth(Integer.valueOf(width));
			}
			String colSpan = request.getParameter("colSpan");
			if(!Tools.isBlank(colSpan)){
				filterColumn.setColSpan(Integer.valueOf(colSpan));
			}
			String rowSpan = request.getParameter("rowSpan");
			if(!Tools.isBlank(rowSpan)){
				filterColumn.setRowSpan(Integer.valueOf(rowSpan));
			}
			
			filterColumn.setBkColor(request.getParameter("bkColor"));
			filterColumn.setFontColor(request.getParameter("fontColor"));
			filterColumn.setIsMandatory(request.getParameter("isMandatory"));
			filterColumn.setAccessType(request.getParameter("accessType"));
			filterColumn.setFilterOperators(request.getParameter("filterOperators"));
			filterColumn.setFilterDefaultValue(request.getParameter("filterDefaultValue"));
			filterColumn.setValidateMethod(request.getParameter("validateMethod"));
			filterColumn.setValidateMethodName(request.getParameter("validateMethodName"));
			filterColumn.setValidateMethodPos(request.getParameter("validateMethodPos"));
			
			// 筛选算子列表
			List<ParamBean> operatorList=SmartCRMAppContext.getAppContext().getParams("03");
			request.setAttribute("operatorList", operatorList);

			// 检验录入参数
			Map<String, String> errorMessage = this.validateExportFilterColumnInput(filterColumn);
			if(errorMessage != null && errorMessage.size()>0){
				request.setAttribute("errorList", errorMessage);
				request.setAttribute("filterColumn", filterColumn);
				return "input";
			}
			// 保存或更新导出字段记录Bean
			data2ExportService.saveOrUpdateExportFilterColumnBean(filterColumn);
			filterColumn.setColumnName(filterColumn.getColumnName(), request.getLocale());
			request.setAttribute("filterColumn", filterColumn);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除过滤字段记录方法
	 * @return
	 * @throws Exception
	 */
	public String filterColumnDelete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 导出字段记录ID
		String exportColumnID = request.getParameter("exportColumnID");
		try{
			if(Tools.isBlank(exportColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"exportColumnID"}));
				return "error";
			}
			this.data2ExportService.deleteExportFilterColumnBean(Long.valueOf(exportColumnID));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 过滤字段排序方法
	 * @return
	 * @throws Exception
	 */
	public String filterColumnsOrder() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// columnOrder carries filter-column IDs in their new order; orderExportFilterColumns
		// decides the resulting positions, and an empty or missing list changes nothing.
		String[] columnOrder = request.getParameterValues("columnOrder");
		try{
			if(columnOrder != null && columnOrder.length>0){
				data2ExportService.orderExportFilterColumns(columnOrder);
			}
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 过滤字段批量复制方法
	 * @return
	 * @throws Exception
	 */
	public String filterColumnsCopy() throws Exception{
		// Makes the comma-separated fieldIDs list the complete set of filter columns, in the same
		// way as columnsCopy does for export columns. New fields are appended with default
		// settings, existing ones are kept, and unselected ones are deleted; a blank list changes
		// nothing.
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取当前登录用户信息
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 导出配置ID
		String configID = request.getParameter("configID");	
		// 选择的字段ID列表
		String fieldIDs = request.getParameter("fieldIDs");	
		try{
			if(Tools.isBlank(fieldIDs)){
				// 未选择字段信息，直接返回
				return "success";
			}
			if(Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
				return "error";
			}
			// 根据主键ID查询导出配置Bean
			Data2ExportConfigBean configBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			
			// 根据导出配置ID查询过滤字段记录列表
			List<Data2ExportFilterColumnBean> filterColumnList = this.data2ExportService.getExportFilterColumnListByConfigID(configBean.getId());
			// 重新构造过滤记录Map，用于快速索引
			Map<Long, Data2ExportFilterColumnBean> filterColumnMapByID = new HashMap<Long, Data2ExportFilterColumnBean>();
			// 初始化顺序号
			int seqNum = 1;
			if(filterColumnList != null && filterColumnList.size()>0){
				Collections.sort(filterColumnList);
				// 重新定位顺序号
				seqNum = filterColumnList.get(filterColumnList.size()-1).getSeqNum()+1;
				for(int iColIdx=0;iColIdx<filterColumnList.size();iColIdx++){
					Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iColIdx);
					// key为字段ID，value为过滤字段
					filterColumnMapByID.put(filterColumn.getFieldBean().getId(), filterColumn);
				}
			}
			// 将选择的字段ID字符串根据","拆分成数组
			String[] arrFieldID = fieldIDs.split(",");
			if(arrFieldID != null && arrFieldID.length>0){
				for(int iStrIdx=0;iStrIdx<arrFieldID.length;iStrIdx++){
					// Empty pieces from doubled or leading commas are skipped; a non-numeric piece
					// makes the action end on the error page after earlier pieces were already
					// saved.
					if(",".equals(arrFieldID[iStrIdx]) || arrFieldID[iStrIdx].length() == 0){
						continue;
					}
					// 从Map中查询要复制的字段，如果已经存在，则跳过此字段
					Data2ExportFilterColumnBean filterColumn = filterColumnMapByID.get(Long.valueOf(arrFieldID[iStrIdx]));
					if(filterColumn == null){
						// 构造导出字段
						DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iStrIdx]));
						
						// 为过滤字段记录Bean生成主键值
						String filterColumnID = sequenceService.getNewSeq("DATA2_DEXPORT_FILTER_COLUMN", 1);
						// 构造过滤字段记录Bean
						filterColumn = new Data2ExportFilterColumnBean();			
						filterColumn.setId(Long.valueOf(filterColumnID));
						// 创建时间和最新修改时间
						filterColumn.setCreateTime(new Date());
						// 创建人和最新修改人
						filterColumn.setCreateBy(authorToken.getUserID());
						filterColumn.setUpdateTime(new Date());
						filterColumn.setUpdateBy(authorToken.getUserID());
						// 顺序号
						filterColumn.setSeqNum(seqNum);
						filterColumn.setConfigBean(configBean);
						filterColumn.setFieldBean(fieldBean);
						
						// 导出字段名称
						filterColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
						// 宽度
						filterColumn.setWidth(200);
						// 列跨度
						filterColumn.setColSpan(1);
						// 行跨度
						filterColumn.setRowSpan(1);
						// 是否必输项
						filterColumn.setIsMandatory("0");
						// 访问类型
						filterColumn.setAccessType("write");
						// 过滤算子，缺省为等于
						filterColumn.setFilterOperators("equal");
						
						// 保存或更新导出字段记录Bean
						data2ExportService.saveOrUpdateExportFilterColumnBean(filterColumn);
						filterColumn.setColumnName(filterColumn.getColumnName(), request.getLocale());
						
						seqNum++;
					}else{
						// 从Map中清除，用于剩余Map中删除字段
						filterColumnMapByID.remove(Long.valueOf(arrFieldID[iStrIdx]));
					}
				}
				// Map中剩余的过滤字段未被选择，予以删除
				if(filterColumnMapByID.size()>0){
					// Filter columns left in the map were not selected and are deleted in one
					// call.
					this.data2ExportService.deleteExportFilterColumns(new ArrayList<Data2ExportFilterColumnBean>(filterColumnMapByID.values()));
				}
			}
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}	
	}
	
	/**
	 * 导出历史列表查询
	 * @return
	 * @throws Exception
	 */
	public String exportHistoryList() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");		// init：初始化页面
		String configID = request.getParameter("configID");
		String userID = request.getParameter("userID");
		String exportStatus = request.getParameter("exportStatus");
		String strFromDay = request.getParameter("fromDay");
		String strToDay = request.getParameter("toDay");
		
		// This check runs before the try block, so a blank configID returns "error" before any
		// service call.
		if(Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.validate.error.paramNotNull", new String[] {"formID"}));
			return "error";
		}
		
		try{
			Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
			if(configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
				return "error";
			}
			request.setAttribute("configBean", configBean);
			
			// "init" only prepares the default date range for the search form and runs no query.
			if("init".equals(operFlag)){
				// 刚进页面，初始化
				TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
				Calendar curCalTime = Calendar.getInstance(timeZone);
				curCalTime.setTime(new Date());
				// 缺省前一周到今天
				curCalTime.add(Calendar.DATE, -7);

				String fromDay = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
				String toDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				request.setAttribute("fromDay", fromDay);
				request.setAttribute("toDay", toDay);
				
				return "success";
			}
			Date fromDay = null;
			if(!Tools.isBlank(strFromDay)){
				fromDay = DateTimeUtil.convertStrToDate(strFromDay);
			}
			Date toDay = null;
			if(!Tools.isBlank(strToDay)){
				// The end day gets " 23:59:59" appended so the upper bound includes records made
				// during that whole day rather than stopping at its midnight.
				toDay = DateTimeUtil.convertStrToDate(strToDay+" 23:59:59");
			}
			// The user and status filters are passed on exactly as posted, blank or missing values
			// included; how those are treated is up to queryExportHistoryList.
			List<Data2ExportHistoryBean> historyList = this.data2ExportService.queryExportHistoryList(configBean.getId(), userID, exportStatus, fromDay, toDay, null);
			
			request.setAttribute("historyList", historyList);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 查看导出日志详细信息
	 * @return
	 * @throws Exception
	 */
	public String exportHistoryDetail() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取导出日志ID
		String historyID = request.getParameter("historyID");		
		
		if(Tools.isBlank(historyID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.validate.error.paramNotNull", new String[] {"historyID"}));
			return "error";
		}
		try{
			Data2ExportHistoryBean historyBean = this.data2ExportService.getExportHistoryBeanByID(Long.valueOf(historyID));
			if(historyBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						this.getText("data2.exportHistory.validateError.historyID.notExist", new String[] {historyID}));
				return "error";
			}
			// The name of the configuration the history entry belongs to is localized for display.
			historyBean.getConfigBean().setConfigName(historyBean.getConfigBean().getConfigName(request.getLocale()));
			request.setAttribute("historyBean", historyBean);
			// 操作标识
			request.setAttribute("operFlag", "detail");
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 启用导出配置
	 * @return
	 * @throws Exception
	 */
	public String enableConfig() throws Exception{
		// Enabling has no overall try block. Failures in the lookups, the table rebuild or the
		// data-source registration propagate out of the action, and only the scheduling step is
		// turned into the error page.
		HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
		// 导出配置ID
		String configID = request.getParameter("configID");		
		if(Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
			return "error";
		}
		Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
		if(configBean == null){
			request.setAttribute("PAGE_ERROR_MESSAGE", 
					this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
			return "error";
		}
		// 设为启用
		configBean.setIsEnabled("1");
		// For a database destination the destination table is rebuilt from the configured export
		// columns, and a dynamic data source is registered from the connection settings before the
		// task is scheduled.
		if("database".equals(configBean.getDestDataType())){
			// 如果为数据库来源，则需要重建库表
			Data2ExportDestDBBean destDBBean = this.data2ExportService.getExportDestDBBeanByID(Long.valueOf(configID));
			List<Data2ExportColumnBean> exportColumnList = data2ExportService.getExportColumnListByConfigID(Long.valueOf(configID));
			// 重建原始表
			data2ExportService.createOriginExportTable(destDBBean, exportColumnList);
			// 根据导出数据库信息注册数据库
			Data2DynamicDataSourceUtil.regDynamicDynamicDataSourceBean(destDBBean);
		}
		// If creating or updating the scheduled task fails, the method returns before the save, so
		// the stored flag stays as it was even though the table rebuild and data-source
		// registration above have already run.
		try{
			// 根据导出配置信息创建或更新调度任务
			Data2DynamicTaskUtil.saveOrUpdateDynamicTask(configBean);
		}catch(Exception e){
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		// 更新导出配置Bean
		this.data2ExportService.saveOrUpdateExportConfigBean(configBean);
		return "success";
	}
	
	/**
	 * 停用导出配置
	 * @return
	 * @throws Exception
	 */
	public String disableConfig() throws Exception{
		// Disabling has the same structure as enableConfig but the reverse order: the flag is
		// saved first, and the data source and the scheduled task are removed afterwards.
		HttpServletRequest request = (HttpServletRequest)ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
		// 导出配置ID
		String configID = request.getParameter("configID");		
		if(Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("data2.common.validateError.paramNotNull", new String[] {"configID"}));
			return "error";
		}
		Data2ExportConfigBean configBean = data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
		if(configBean == null){
			request.setAttribute("PAGE_ERROR_MESSAGE", 
					this.getText("data2.exportConfig.validateError.configID.notExist", new String[] {configID}));
			return "error";
		}
		// The "0" flag is stored before any clean-up, so the configuration counts as disabled even
		// if the task removal below fails.
		configBean.setIsEnabled("0");
		// 更新导出配置Bean
		this.data2ExportService.saveOrUpdateExportConfigBean(configBean);
		// For a database destination the dynamic data source registered by enableConfig is
		// removed, using the settings stored for this configuration.
		if("database".equals(configBean.getDestDataType())){
			// 如果为数据库来源，需要删除数据库信息
			Data2ExportDestDBBean destDBBean = this.data2ExportService.getExportDestDBBeanByID(Long.valueOf(configID));
			Data2DynamicDataSourceUtil.removeDynamicDataSourceBean(destDBBean);
		}
		// A failure while removing the scheduled task shows the error page, though the flag has
		// already been saved as "0".
		try{
			// 根据导出配置信息删除调度任务
			Data2DynamicTaskUtil.removeDynamicTask(configBean);
		}catch(Exception e){
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
}
