/*
 * Runs a Struts2 spreadsheet or database import in steps. First an import configuration is checked
 * and the file or database path is chosen. Next the uploaded sheet header is read so the user can
 * map source columns, and that mapping is saved. Finally every row is imported through the import
 * service while import history is recorded. Steps pass state to each other only through request
 * parameters that are echoed back as request attributes, plus the persisted column mappings and
 * history rows. Both execute paths refuse to start while a history for the configuration, or a
 * table history for one of its import tables, is in the "running" state.
 */
package com.garvatia.acrm.data2.dimport.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.IExcelService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.Data2ImportExpandHandler;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

/**
 * 导入执行的Action.
 * 
 */
public class ImportExecuteAction extends ActionSupport {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 7812530878013926439L;
    
    /**
     * Service beans injected through the setters below; the action never creates them itself, so
     * every action method depends on them being set first.
     */
    private IData2ImportService data2ImportService = null;
    /**
     * Supplies new sequence values for batch numbers and import history IDs.
     */
    private ISequenceService sequenceService = null;
    /**
     * Provides the FTP account that receives the backup copy of an imported file.
     */
    private IConfigService configService = null;
    /**
     * Reads uploaded spreadsheets and writes result columns back into them.
     */
    private IExcelService excelService = null;

    public IExcelService getExcelService() {
        return excelService;
    }

    public void setExcelService(IExcelService excelService) {
        this.excelService = excelService;
    }

    public IData2ImportService getData2ImportService() {
        return data2ImportService;
    }

    public void setData2ImportService(IData2ImportService data2ImportService) {
        this.data2ImportService = data2ImportService;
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
     * 判断上传的文件名是否位于upload目录下。
     */
    private boolean isInUploadDir(HttpServletRequest request, String fileName) throws IOException {
        // Both the upload directory and the candidate path are made canonical, so "." and ".."
        // segments are collapsed before comparing. Appending the separator to the base stops a
        // sibling such as "upload2" from matching, and makes a name that resolves to the directory
        // itself return false. Example: "a.xls" gives ".../upload/a.xls", which starts with
        // ".../upload/" and returns true; "../a.xls" resolves beside the directory and returns
        // false.
        String uploadDir = request.getSession().getServletContext().getRealPath("/upload");
        File baseDir = new File(uploadDir).getCanonicalFile();
        File file = new File(uploadDir + System.getProperty("file.separator") + fileName).getCanonicalFile();
        return file.getPath().startsWith(baseDir.getPath() + File.separator);
    }

    /**
     * 取出系统批次号存储到request attribute中为异步返回结果。
     * @return string
     * @throws Exception
     */
    public String loadSysBatchNum() throws Exception {
        
        // Takes one fresh value from the TBL_BATCH_NUM sequence and hands it back as the "output"
        // attribute for the asynchronous caller; a sequence failure is reported with its exception
        // message and ERROR.
        HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
        
        try{
            String batchNum = this.sequenceService.getNewSeq("TBL_BATCH_NUM", 1);
            
            request.setAttribute("output", batchNum);
            return SUCCESS;
            
        } catch(Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }
   
    /**
     * 进入执行初始界面。
     * 
     * @return
     * @throws Exception
     */
    public String importInit() throws Exception {
        
        // The do-while(false) runs once and every path inside it returns, so it only groups the
        // checks.
        String configID = null;
        HttpServletRequest request = ServletActionContext.getRequest();
        
        do {
            configID = request.getParameter("configID");
            
            // A missing configID is reported through the shared paramNotNull message, with the
            // parameter name filled in.
            if( Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            }
            
            try {
                // 导入配置是否有效
                Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
                if( configBean == null ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                    return ERROR;
                }
                
                // 按当前地区取得配置的名称
                configBean.setConfigName(configBean.getConfigName(request.getLocale()));
                
                request.setAttribute("configBean", configBean);
                
                // 验证：有效的导入配置存在明细没有。如果没有明细，则不能只能导入。
                List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
                // A configuration with no import columns cannot be imported on either path, so
                // this check comes before the source type is looked at.
                if (importColumnList == null || importColumnList.size() ==0 ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importExecute.validateError.noColumn", new String[]{configBean.getConfigName()}));
                    return ERROR;
                }
                
                // The literal "success" is the same value as SUCCESS; database-sourced
                // configurations return "init" instead, so a different result page handles them.
                if( ! "database".equals(configBean.getSrcDataType())) {
                    return "success";
                } else {
                    // 如果数据库来源。跳到数据库来源处理页面
                    return "init";
                }
                
            } catch(Exception e) {
                request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
                return ERROR;
            }
            
        } while(false);
    }
    
    /**
     * 导入列映射内容取得。
     * 
     * @return String
     * @throws Exception
     */
    public String importColumnMappingLoad() throws Exception {
        
        String configID = null;
        String uploadFileName = null;
        HttpServletRequest request = ServletActionContext.getRequest();
        // The upload component has already parsed the multipart form, so fields come from this
        // attribute rather than from request parameters. A missing map is replaced by an empty one
        // so the blank checks below report the missing fields instead of throwing.
        Map<String, String> formFieldMap = (Map<String, String>) request.getAttribute("formFieldMap"); // 取得struts2文件上传组件中的表单信息
        
        if (formFieldMap == null){
            formFieldMap = new HashMap<String, String>();
        }
        
        configID = formFieldMap.get("configID");
        // uploadFile carries two names separated by a semicolon, e.g. "report.xls;1234.xls": the
        // first is the user's file name, the second the name stored under /upload.
        uploadFileName = formFieldMap.get("uploadFile");
              
        do {
            // 导入配置ID。
            if( Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            } else if (StringUtils.isBlank(uploadFileName)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("common.errorMsg.uploadFileName.notNull"));
                return ERROR;
            }
                
            try {
                // 导入配置是否有效
                Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
                if( configBean == null ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                    return ERROR;
                }
                
                // 按当前地区取得配置的名称
                configBean.setConfigName(configBean.getConfigName(request.getLocale()));
                
                request.setAttribute("configBean", configBean);
                
                // 有效的导入配置存在明细。如果没有明细，则不能只能导入。
                List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
                if (importColumnList == null || importColumnList.size() ==0 ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importExecute.validateError.noColumn", new String[]{configBean.getConfigName()}));
                    return ERROR;
                } else {
                    // 按列的顺序，重新排列。
                    Collections.sort(importColumnList);
                    // After the sort puts columns in their configured order, each column name is
                    // replaced by its locale-specific text for display on the mapping page.
                    for(int iColIdx=0; iColIdx<importColumnList.size(); iColIdx++) {
                        Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
                        
                        // 按当前地区取得配置的列名称
                        importColumn.setColumnName(importColumn.getColumnName(request.getLocale()));
                    }
                    request.setAttribute("importColumnList", importColumnList);
                }
                
                // 取得源文件格式文件的头部。创建，取得文件名上传的路径。
                // uploadFileName 格式为： 原文件名;上传的文件名
                String[] arrFiles = uploadFileName.split(";");
                String saveFileName;
                String message = null;
                // A value without a semicolon yields a single element, so reading arrFiles[1]
                // throws and the catch below reports it as ERROR; a blank second part is reported
                // with the missing-file message.
                if (arrFiles == null || !StringUtils.isNotBlank(arrFiles[1])){
                    message = this.getText("common.errorMsg.uploadFileName.notNull");
                    request.setAttribute("PAGE_ERROR_MESSAGE", message);
                    return ERROR;
                }
                
                // The path is built before the containment check but only used after it passes, so
                // a stored name that resolves outside /upload never reaches the Excel reader.
                saveFileName = request.getSession().getServletContext().getRealPath("/upload")
                        + System.getProperty("file.separator") + arrFiles[1];
                if (!isInUploadDir(request, arrFiles[1])) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.errorMsg.uploadFileName.notNull"));
                    return ERROR;
                }
                // Only the first sheet is read. Its header row becomes the list of source columns
                // offered for mapping, and its data row count is passed on as a string.
                SheetVO sheetVo = this.excelService.readFirstSheet(saveFileName);
                String[] titleStringArray = sheetVo.getHeaderTitle();
                int totalRowCount = sheetVo.getRowList().size();
                
                request.setAttribute("titleList", Arrays.asList(titleStringArray));
                request.setAttribute("totalRowCount", String.valueOf(totalRowCount));
                // The original form values are echoed back so the mapping page can resubmit them
                // to the save and execute steps.
                request.setAttribute("uploadFileName", uploadFileName);
                request.setAttribute("batchNum", formFieldMap.get("batchNum"));
                request.setAttribute("remark", formFieldMap.get("remark"));
                request.setAttribute("isUpdateFlag", formFieldMap.get("isUpdateFlag"));
                request.setAttribute("campaignID", formFieldMap.get("campaignID"));
                return SUCCESS;
                
            } catch(Exception ex) {
                request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
                return ERROR;
            } 
            
        } while(false);
    }
    
    /**
     * 保存导入列映射。
     * @return String
     */
    public String importColumnMappingSave() throws Exception {
        
        String configID = null;
        String uploadFileName = null;
        // Unlike the load step, this runs on a normal form post, so values come from request
        // parameters. The session author token supplies the user recorded as the updater of each
        // column.
        HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
        Map<String, String> errorMessage = null;
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        do {
            // 导入配置ID。
            configID = request.getParameter("configID");
            if( Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            }
                
            try {
                // 导入配置是否有效
                Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
                if( configBean == null ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                    return ERROR;
                }
                
                // 按当前地区取得配置的名称
                configBean.setConfigName(configBean.getConfigName(request.getLocale()));
                
                request.setAttribute("configBean", configBean);
                
                // 有效的导入配置存在明细。如果没有明细，则不能只能导入。
                List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
                Collections.sort(importColumnList);
                if (importColumnList == null || importColumnList.size() ==0 ) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importExecute.validateError.noColumn", new String[]{configBean.getConfigName()}));
                    return ERROR;    
                }

                // 校验画面数据：必须映射的列不能为空。
                errorMessage = new HashMap<String, String>();
                // Each column reads its source name from a parameter named srcColName_ plus the
                // column ID, e.g. srcColName_15 for column 15. A blank value is an error only when
                // IsMandatory is "1"; otherwise the blank value is stored, replacing any earlier
                // mapping.
                for(int iColIdx=0; iColIdx<importColumnList.size(); iColIdx++) {
                    Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
                    String keyName = "srcColName_" + importColumn.getId();
                    String srcColName = request.getParameter(keyName);
                    
                    if( Tools.isBlank(srcColName) && "1".equals(importColumn.getIsMandatory())) {
                        errorMessage.put(keyName, this.getText("data2.importExecute.validateError.mappColumn.empty"));
                    }
                    else {
                        // 源列的名称保存
                        importColumn.setSrcColumnName(srcColName);
                    }
                    
                    // Saving happens inside the loop, so on the first error the loop stops with
                    // earlier columns already persisted and later ones untouched; the error map
                    // therefore holds at most one entry.
                    if( errorMessage.size() > 0) {
                        break;
                    } else {
                        // 修改导入列映射信息
                        importColumn.setUpdateTime(new Date());
                        importColumn.setUpdateBy(authorToken.getUserID());
                        this.data2ImportService.saveOrUpdateImportColumnBean(importColumn);
                    }
                }
                
                // 还原原来的值
                if( errorMessage.size() > 0) {
                    // Returning INPUT redisplays the mapping page, so everything the load step
                    // provided is rebuilt here: localized column names, file header, row count and
                    // echoed form values.
                    request.setAttribute("errorMessage", errorMessage);
                    
                    // 按当前地区重新取配置的列名称
                    for(int iColIdx=0; iColIdx<importColumnList.size(); iColIdx++) {
                        Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
                        importColumn.setColumnName(importColumn.getColumnName(request.getLocale()));
                    }
                    request.setAttribute("importColumnList", importColumnList);
                    
                    // 取得源文件格式文件的头部。
                    // uploadFileName 格式为： 原文件名;上传的文件名
                    
                    uploadFileName = request.getParameter("uploadFileName");
                    // With no uploadFileName the header is not read, and the page is shown without
                    // titleList or totalRowCount.
                    if (!StringUtils.isBlank(uploadFileName)) {
                        String[] arrFiles = uploadFileName.split(";");
                        String saveFileName;
                        String message = null;
                        if (arrFiles == null || !StringUtils.isNotBlank(arrFiles[1])){
                            message = this.getText("common.errorMsg.uploadFileName.notNull");
                            request.setAttribute("PAGE_ERROR_MESSAGE", message);
                            return ERROR;
                        }
                        
                        // Uses the same stored-name parsing and /upload containment check as the
                        // load step before the sheet is read.
                        saveFileName = request.getSession().getServletContext().getRealPath("/upload")
                                + System.getProperty("file.separator") + arrFiles[1];
                        if (!isInUploadDir(request, arrFiles[1])) {
                            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.errorMsg.uploadFileName.notNull"));
                            return ERROR;
                        }
                        SheetVO sheetVo = this.excelService.readFirstSheet(saveFileName);
                        String[] titleStringArray = sheetVo.getHeaderTitle();
                        int totalRowCount = sheetVo.getRowList().size();
                        
                        request.setAttribute("titleList", Arrays.asList(titleStringArray));
                        request.setAttribute("totalRowCount", String.valueOf(totalRowCount));
                    }
                    request.setAttribute("uploadFileName", uploadFileName);
                    request.setAttribute("batchNum", request.getParameter("batchNum"));
                    request.setAttribute("remark", request.getParameter("remark"));
                    request.setAttribute("isUpdateFlag", request.getParameter("isUpdateFlag"));
                    request.setAttribute("campaignID", request.getParameter("campaignID"));
                    return INPUT;
                }
                else {
                    // When no errors were found, a non-blank executeUrl is trimmed and handed to
                    // the "forward" result through forwardPath; otherwise SUCCESS is returned.
                    String executeUrl = request.getParameter("executeUrl");
                    // forward的目标地址。
                    if( ! Tools.isBlank(executeUrl)) {
                        executeUrl = executeUrl.trim();
                        request.setAttribute("forwardPath", executeUrl);
                        return "forward";
                    }
                    return SUCCESS;
                }
            } catch(Exception ex) {
                request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
                return ERROR;
            }
        } while(false);
    }
    
    /**
     * 根据导入配置设置将文件进行导入。
     * 
     * @return String
     * @throws Exception
     */
    public String importExecute() throws Exception {
        
        // Runs the whole file import within this one request: validation, the running-state guard,
        // row-by-row import, result columns written into the file, history updates and an FTP
        // backup. Each step after the row loop catches its own exceptions, so a failure in one
        // does not skip the next.
        String configID = null;
        String uploadFileName = null;
        String batchNum = null;
        String remark = null;
        String isUpdateFlag = null;
        String campaignID = null;
        HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        do {
            configID = request.getParameter("configID");
            uploadFileName = request.getParameter("uploadFileName");
            batchNum = request.getParameter("batchNum");
            remark = request.getParameter("remark");
            isUpdateFlag = request.getParameter("isUpdateFlag");
            campaignID = request.getParameter("campaignID");
   
            // 导入配置ID。
            if( Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            }
            // 文件名称
            if( Tools.isBlank(uploadFileName)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                    this.getText("data2.common.validateError.paramNotNull", new String[]{"uploadFileName"}));
                return ERROR;
            }
            // The containment check only runs when a stored name is present; a value without a
            // semicolon passes here and throws later, when arrFiles[1] is read inside the import
            // block.
            String[] uploadFiles = uploadFileName.split(";");
            if (uploadFiles.length > 1 && !isInUploadDir(request, uploadFiles[1])) {
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.errorMsg.uploadFileName.notNull"));
                return ERROR;
            }
            
            // 验证配置是否存在，是否有效。
            Data2ImportConfigBean configBean = null; 
            List<Data2ImportTableBean> rootImportTableList = null;
                
            try {
                // 取得上导入配置信息，获取主表ID，取过模板表历史信息
                configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
                if (configBean == null) {
                    request.setAttribute("PAGE_ERROR_MESSAGE", 
                            this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                    return ERROR;
                }
                
                // 按地区设置配置名称。
                configBean.setConfigName(configBean.getConfigName(request.getLocale()));
                request.setAttribute("configBean", configBean);
                
                // 验证导入的配置，是否存在正在执行的记录。
                List<Data2ImportHistoryBean> importHistoryList = this.data2ImportService.queryImportHistoryList(
                        configBean.getId(), null, null, "running", null, null, null);
                // Any history for this configuration still in the "running" state blocks a new run
                // and shows the running page instead.
                if( importHistoryList != null && importHistoryList.size() > 0 ) {
                    request.setAttribute("importHistoryList", importHistoryList);
                    return "running";
                }
                
                // Also blocks when any import table of the configuration has a table history in
                // the "running" state. These histories are collected across all tables and sorted
                // before they are displayed.
                List<Data2ImportTableHistoryBean> importTableHistoryList = new ArrayList<Data2ImportTableHistoryBean>();
                List<Data2ImportTableBean> importTableList = this.data2ImportService.getImportTableListByConfigID(configBean.getId());
                // 检验导入子表对应的历史信息是否已经创建
                for(int iTabIdx=0; iTabIdx<importTableList.size(); iTabIdx++) {
                    Data2ImportTableBean importTable = importTableList.get(iTabIdx);
                    
                    List<Data2ImportTableHistoryBean> tableHistoryList = this.data2ImportService.getImportTabHistoryList(
                            importTable.getId(), "running");
                    if( tableHistoryList != null && tableHistoryList.size() > 0) {
                        importTableHistoryList.addAll(tableHistoryList);
                    }
                }
                if( importTableHistoryList.size() > 0 ) {
                    // 按表顺序排序 
                    Collections.sort(importTableHistoryList);
                    
                    // 有正在执行的任务。
                    request.setAttribute("importTableHistoryList", importTableHistoryList);
                    return "running";
                }
                
                // 将主表取出来。
                rootImportTableList = new ArrayList<Data2ImportTableBean>();
                // Only the primary-key import table is handed to the service as the root list for
                // every row.
                Data2ImportTableBean pkImportTable = this.data2ImportService.getPKImportTableByConfigID(configBean.getId());
                rootImportTableList.add(pkImportTable);
                
            } catch( Exception e) {
                // Failures while loading the configuration or checking the running state are
                // logged and rethrown, not turned into an error page.
                e.printStackTrace();
                throw e;
            }
            
            // 记录执行的状态信息。
            String exceptionMessage = ""; 
            // These values live outside the row loop because the result writing and history update
            // after it need them even when the loop ends early.
            String importFlag = "successed";
            int nTotalRowCount = 0;
            String[] arrTitle = null;
            String fullSavedFile = null;
            String savedFileName = null;
            Data2ImportHistoryBean importHistoryBean = new Data2ImportHistoryBean();
            Map<Long, Data2ImportTableHistoryBean> importTableHistoryMap = null; 
            // appendTitle holds the two result headers, and appendRow holds one two-cell entry per
            // processed row; both are written back into the uploaded file after the loop.
            List<String[]> appendRow = new ArrayList<String[]>();
            String[] appendTitle = new String[2];
            
            try {
                // uploadFileName 格式为：原文件名;上传的文件名
                String[] arrFiles = uploadFileName.split(";");
                
                String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
                // savedFileName is a relative path under a per-day folder, e.g.
                // "/<yyyy-MM-dd>/1234.xls". It is recorded in the history and used as the remote
                // FTP path. fullSavedFile is the local copy under /upload that is read, annotated
                // and deleted after a successful upload.
                savedFileName = "/" + createDay + "/" + arrFiles[1]; // 将上传文件名，保存为当天的文件名。
                fullSavedFile = request.getSession().getServletContext().getRealPath("/upload")
                    + System.getProperty("file.separator") + arrFiles[1];
                
                // 创建导入历史，用于后续处理需要的一些状态信息。
                String historyID = this.sequenceService.getNewSeq("DATA2_DIMPORT_HISTORY", 1);
                importHistoryBean.setId(Long.valueOf(historyID));
                importHistoryBean.setConfigBean(configBean);
                importHistoryBean.setBatchNum(batchNum);
                importHistoryBean.setUserID(authorToken.getUserID());
                importHistoryBean.setRemark(remark);
                importHistoryBean.setOrgFileName(arrFiles[0]);
                importHistoryBean.setSavedFileName(savedFileName);
                importHistoryBean.setStartTime(new Date());
                importHistoryBean.setImportState("running");
                this.data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
                
                // 读取文件所有内容。第一页
                ExcelVO excelVo = this.excelService.readFile(fullSavedFile);
                // Only the first sheet of the workbook is imported; an empty sheet list makes
                // get(0) throw, and the catch below records that as a failed import.
                SheetVO sheetVo = excelVo.getSheets().get(0);
                List<String[]> rowList = sheetVo.getRowList();
                
                // 文件列标题
                arrTitle = sheetVo.getHeaderTitle();
                
                nTotalRowCount = rowList.size(); // 总记录数
                // Maps each header title to its column index so a value can be found by its mapped
                // source column name. With duplicate titles the last column wins: titles Name,
                // Phone, Name give Name to 2 and Phone to 1.
                Map<String, Integer> mapSrcColumnName = new HashMap<String, Integer>();
                for(int iColIdx=0; iColIdx<arrTitle.length; iColIdx++) {
                    mapSrcColumnName.put(arrTitle[iColIdx], iColIdx);
                }
                
                // 记录错误信息。
                String recordErrorMessage = null;
                // These error lists and pkValueMap are reused for every row and cleared at the
                // start of each iteration; the service appends to them while it imports a row.
                List<String> fieldErrorList = new ArrayList<String>(); // 字段内容错误
                List<String> notEmptyErrorList = new ArrayList<String>(); // 非空错误
                List<String> uniqueErrorList = new ArrayList<String>(); // 唯一性重复错误
                List<String> customClassErrorList = new ArrayList<String>(); // 自定义特殊情况
                // The remaining maps persist across rows. Table histories are collected keyed by
                // table ID, and the table, column-type and handler maps are filled and reused by
                // the service from row to row.
                importTableHistoryMap = new HashMap<Long, Data2ImportTableHistoryBean>();
                Map<String, String> pkValueMap = new HashMap<String, String>(); // 主键值内容
                Map<Long, Data2ImportTableBean> importTableMapByID = new HashMap<Long, Data2ImportTableBean>();
                // 按字段ID, columnID-typeName
                Map<String, Map<String, String>> columnTypeMapAll = new HashMap<String, Map<String, String>>();
                // 缓存处理器
                Map<String, Data2ImportExpandHandler> importHandlerMap = new HashMap<String, Data2ImportExpandHandler>();
                
                // 相关编译处理参数内容
                Map<String, String> paramMap = new HashMap<String, String>();
                // paramMap travels to the service inside columnTypeMapAll under the key
                // "paramMap". Because the same map object is shared, updating rowNo in the loop is
                // visible to the service without passing it separately.
                paramMap.put("nTotalRowCount", String.valueOf(nTotalRowCount));
                columnTypeMapAll.put("paramMap", paramMap);
                
                // 添加结果数据的标题
                appendTitle[0] = this.getText("common.label.importResult");
                appendTitle[1] = this.getText("common.label.importDesc");
                String failureStr = this.getText("common.importResult.failure");
                String sucessStr = this.getText("common.importResult.success");
                // Each row gets its result entry before the import call, so entries stay aligned
                // with sheet rows. If an exception ends the loop, that row's entry keeps null
                // cells and later rows get no entry.
                for( int rowNo = 0; rowNo<rowList.size(); rowNo++ ) {
                    String[] appendValues = new String[2];
                    appendRow.add(appendValues);
                    String[] arrValues = rowList.get(rowNo);
                    
                    // 校验错误信息
                    recordErrorMessage = "";
                    exceptionMessage = "";
                    fieldErrorList.clear();
                    notEmptyErrorList.clear();
                    uniqueErrorList.clear();
                    customClassErrorList.clear();
                    pkValueMap.clear(); // 将PK内容清空
                    
                    try {
                        // rowNo is the zero-based index into rowList, the sheet's data rows as
                        // returned by the Excel service.
                        paramMap.put("rowNo", String.valueOf(rowNo)); // 行的编号
                        // 添加导入记录
                        this.data2ImportService.addImportRecord(importHistoryBean, batchNum,authorToken.getUserID(), 
                                campaignID, rootImportTableList, pkValueMap, mapSrcColumnName, arrValues, 
                                importTableHistoryMap, fieldErrorList,notEmptyErrorList, uniqueErrorList, customClassErrorList, importTableMapByID,
                                isUpdateFlag, request.getLocale(), importHandlerMap, columnTypeMapAll);
                    } catch(Exception ex) {
                        // A thrown exception, unlike collected field errors, stops the whole
                        // import: the flag becomes failed and the message is kept for the history.
                        exceptionMessage = ex.getMessage();
                        
                        importFlag = "failed"; // 常量： 失败
                        
                        // 中断循环
                        break;
                    } 
                    
                    // 字段内容错误
                    if( fieldErrorList.size() > 0 ) {
                        // Messages are joined with newlines in the order field, not-empty, custom.
                        // For example, ["bad date"] and ["name empty"] give "bad date\nname
                        // empty". A newline is added only once text exists, so there is no leading
                        // separator.
                        for(int idx=0; idx<fieldErrorList.size(); idx++) {
                            if( recordErrorMessage.length() > 0) {
                                recordErrorMessage += "\n";
                            }
                            recordErrorMessage += fieldErrorList.get(idx);
                        }
                    }
                    
                    // 非空错误
                    if( notEmptyErrorList.size() > 0) {
                        for(int idx=0; idx<notEmptyErrorList.size(); idx++) {
                            if( recordErrorMessage.length() > 0) {
                                recordErrorMessage += "\n";
                            }
                            recordErrorMessage += notEmptyErrorList.get(idx);
                        }
                    }
                    
                    // 自定义错误
                    if( customClassErrorList.size() > 0 ) {
                        for(int idx=0; idx<customClassErrorList.size(); idx++) {
                            if( recordErrorMessage.length() > 0) {
                                recordErrorMessage += "\n";
                            }
                            recordErrorMessage += customClassErrorList.get(idx);
                        }
                    }
                    
                    // A row with any collected message is marked with the failure label and the
                    // joined text; otherwise it gets the success label and the success message
                    // read from the history bean.
                    if( ! Tools.isBlank(recordErrorMessage) ) {
                        appendValues[0] = failureStr;
                        appendValues[1] = recordErrorMessage;
                    }
                    else{
                        appendValues[0] = sucessStr;
                        appendValues[1] = importHistoryBean.getSuccesssMessage();
                    }
                }
            } catch( Exception ex ) {
                // A failure outside the per-row call, such as creating the history or reading the
                // file, sets the page error but does not return; the result writing, history
                // update and FTP upload below still run.
                request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
                importFlag = "failed"; // 常量： 失败
                exceptionMessage = ex.getMessage();
                ex.printStackTrace();
            }
            
            // 保存导入结果到文件
            try {
                // Writes the result header and per-row cells back into the local file, passing the
                // source column count. If the file was never read, arrTitle is null and the
                // resulting exception is only logged.
                this.excelService.appendDataToFile(fullSavedFile, appendTitle, appendRow, arrTitle.length);
            }catch( Exception e) {
                e.printStackTrace();
            }
            
            try {
                
                // 更新历史执行信息
                importHistoryBean.setEndTime(new Date());
                // The total record count is the number of sheet rows, not the number processed,
                // even when the loop stopped early. exceptionMessage is empty unless a row or the
                // outer block threw.
                importHistoryBean.setImportState(importFlag);
                importHistoryBean.setTotalRecord(nTotalRowCount);
                importHistoryBean.setErrorMessage(exceptionMessage);
                this.data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
                
            }catch( Exception e) {
                e.printStackTrace();
            }
            
            // 子表的历史信息处理。
            try {
                // The table histories collected by the service are sorted and saved together with
                // the total row count; a failure here is only logged.
                if( importTableHistoryMap != null && importTableHistoryMap.size() > 0) {
                    List<Data2ImportTableHistoryBean> importTableHistList = new ArrayList<Data2ImportTableHistoryBean>(
                            importTableHistoryMap.values());
                    // 按ID排序
                    Collections.sort(importTableHistList);
                    // 保存 并进行统计
                    this.data2ImportService.saveImportTableHistory(importTableHistList, nTotalRowCount);
                    
                    request.setAttribute("importTableHistList", importTableHistList);
                }
                // configBean and the final history bean are set here so the result page receives
                // both, whatever happened above.
                request.setAttribute("configBean", configBean);
                request.setAttribute("historyBean", importHistoryBean);
            }
            catch (Exception e) {
                e.printStackTrace();
                // 如果异常发生，那么历史表中聚合处理将会有误差，TODO：重新计算历史表中的聚合计算。
            }
            
            // 保存上传文件，上传到FTP上。备份上传源文件作用。只能按FTP中需要的目录结构，和文件名进行保存。所谓就是保存源文件的一个相对路径。
            try {
                // The FTP account named "import" receives a backup copy at savedFileName. The
                // finally block disconnects even when the upload throws, and a failed connect
                // leaves the status at Initial_State, which is treated as a failed upload.
                FTPAccountBean ftpAccount = this.configService.getFTPAccount("import");
                FTPUtil ftpUtil = new FTPUtil();
                FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
                if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), 
                        ftpAccount.getUserName(), ftpAccount.getPassword())) {
                    try {
                        uploadStatus = ftpUtil.upload(fullSavedFile, savedFileName);
                    } finally {
                        ftpUtil.disconnect();
                    }
                }
    
                // 文件上传成功，删除临时文件
                if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus || FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus ) {
                    // The local file is deleted only when the remote copy exists or was just
                    // uploaded. Otherwise the action returns ERROR even though the rows were
                    // already imported and the history updated.
                    FileUtil.deleteFile(fullSavedFile);
                }
                else{
                    // 文件上传失败。
                    String message = this.getText("common.errorMsg.uploadFileError");
                    request.setAttribute("PAGE_ERROR_MESSAGE", message);
                    return ERROR;
                }
            }catch( Exception ex ) {
                request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
                return ERROR;
            }
        }
        while(false);
        
        return SUCCESS;
    }
    
    /**
     * 数据库导入执行
     * @return
     * @throws Exception
     */
    public String importExecuteSourceDB() throws Exception {
        
        // Database-sourced counterpart of importExecute: it performs the same configuration and
        // running-state checks, then hands the entire import to executeImportSourceDB and only
        // displays what comes back.
        String configID = null;
        String batchNum = null;
        String remark = null;
        String isUpdateFlag = null;
        HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        // 配置信息
        Data2ImportConfigBean configBean = null;
        Data2ImportSourceDBBean sourceDBBean = null;
        
        try {
            // 验证导入配置ID
            configID = request.getParameter("configID");
            batchNum = request.getParameter("batchNum");
            remark = request.getParameter("remark");
            isUpdateFlag = request.getParameter("isUpdateFlag");
            if( Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            }
            
            configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
            if (configBean == null) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                return ERROR;
            }
            
            // 按地区设置配置名称。
            configBean.setConfigName(configBean.getConfigName(request.getLocale()));
            request.setAttribute("configBean", configBean);

            // 如果配置不是数据库导入，那么调用这个导入会提示。
            if( ! "database".equals(configBean.getSrcDataType())) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        "ID为"+configID+"的导入配置非数据库来源");
                return ERROR;
            }
            
            // 是否存在导入数据库配置
            sourceDBBean = this.data2ImportService.getImportSourceDBBeanByID(Long.valueOf(configID));
            if( sourceDBBean == null ) {
                request.setAttribute("PAGE_ERROR_MESSAGE", String.format(
                        "ID为%s的导入配置没有设置导入来源库", configBean.getId().toString()));
                return ERROR;
            }
            
            // 验证导入的配置，是否存在正在执行的记录。
            List<Data2ImportHistoryBean> importHistoryList = this.data2ImportService.queryImportHistoryList(
                    configBean.getId(), null, null, "running", null, null, null);
            // Same guard as the file path: a running configuration history, or a running table
            // history for any of its import tables, returns "running".
            if( importHistoryList != null && importHistoryList.size() > 0 ) {
                request.setAttribute("importHistoryList", importHistoryList);
                return "running";
            }
            
            List<Data2ImportTableHistoryBean> importTableHistoryList = new ArrayList<Data2ImportTableHistoryBean>();
            // 获取导入配置对对应的子表
            List<Data2ImportTableBean> importTableList = this.data2ImportService.getImportTableListByConfigID(configBean.getId());
            // 检验导入子表对应的历史信息是否已经创建
            for(int iTabIdx=0; iTabIdx<importTableList.size(); iTabIdx++) {
                Data2ImportTableBean importTable = importTableList.get(iTabIdx);
                
                List<Data2ImportTableHistoryBean> tableHistoryList = this.data2ImportService.getImportTabHistoryList(
                        importTable.getId(), "running");
                if( tableHistoryList != null && tableHistoryList.size() > 0) {
                    importTableHistoryList.addAll(tableHistoryList);
                }
            }

            if( importTableHistoryList.size() > 0 ) {
                // 按表顺序排序 
                Collections.sort(importTableHistoryList);
                
                // 有正在执行的任务。
                request.setAttribute("importTableHistoryList", importTableHistoryList);
                return "running";
            }
        } catch( Exception ex ) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
        
        // The service returns a map whose "historyBean" and "importTableHistList" entries are
        // copied to the request for the result page; any exception from the import becomes ERROR.
        try {
            // 全部通过，开始导入数据
            Map<String, Object> resultMap = this.data2ImportService.executeImportSourceDB(sourceDBBean, authorToken.getUserID(), 
                    batchNum, remark, isUpdateFlag, request.getLocale()); 
            
            // 显示导入结果
            Data2ImportHistoryBean importHistoryBean = (Data2ImportHistoryBean)resultMap.get("historyBean");
            List<Data2ImportTableHistoryBean> importTableHistList = (List<Data2ImportTableHistoryBean>)resultMap.get("importTableHistList");
            
            request.setAttribute("historyBean", importHistoryBean);
            request.setAttribute("importTableHistList", importTableHistList);
            return SUCCESS;
        } catch( Exception ex ) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }
    
    /**
     * 读取导入的源数据。
     * 
     * @return String
     * @throws Exception
     */
    public String importOriginRecordList() throws Exception {
        // Shows one page of the origin records of a single import run, with one column per
        // configured import column in sorted order.
        HttpServletRequest request = ServletActionContext.getRequest();
        
        String configID = request.getParameter("configID");
        String historyID = request.getParameter("historyID");
        
        try {
            // The Pager is built from the request before any validation and is given to the query
            // together with the configuration ID, the history ID and the sorted columns.
            Pager pager = new Pager(request);
            if (Tools.isBlank(configID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"configID"}));
                return ERROR;
            }

            // 验证配置是否存在。
            Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
            
            if (configBean == null) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.importConfig.validateError.configID.notExist", new String[]{configID}));
                return ERROR;
            }
            
            // 按地区设置配置名称。
            configBean.setConfigName(configBean.getConfigName(request.getLocale()));
           
            // 验证历史ID是否正常。
            if (Tools.isBlank(historyID)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.common.validateError.paramNotNull", new String[]{"historyID"}));
                return ERROR;
            }
            
            // 验证导入的列是否存在
            List<Data2ImportColumnBean> importColumnList = 
                this.data2ImportService.getImportColumnListByConfigID(Long.valueOf(configID));
            Collections.sort(importColumnList);
            if (importColumnList == null || importColumnList.size() == 0) {
                request.setAttribute("PAGE_ERROR_MESSAGE", 
                        this.getText("data2.importExecute.validateError.noImportColumn"));
                return ERROR;
            }
            
            // 取得导入的原记录信息。
            List<Map<String, String>> originRecordList = 
                this.data2ImportService.queryImportOriginRecords(Long.valueOf(configID), historyID, importColumnList, pager);
            
            request.setAttribute("pager", pager);
            request.setAttribute("historyID", historyID);
            request.setAttribute("pager", pager);
            request.setAttribute("configBean", configBean);
            request.setAttribute("originRecordList", originRecordList);
            request.setAttribute("importColumnList", importColumnList);
            
            return SUCCESS;
        } catch (Exception e) {
            request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
            return ERROR;
        }
    }
}
