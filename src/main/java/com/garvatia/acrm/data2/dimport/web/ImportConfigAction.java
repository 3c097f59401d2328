/*
 * Struts action behind the admin screens for data import configurations: the config record, its
 * database source, the import tables linked to data-model tables, the columns mapped to model
 * fields, import history, and enabling or disabling. Each public method reads request parameters,
 * calls the import, data-model and sequence services, puts beans and dictionary lists into request
 * attributes, and returns a result name. The names are "success"; "input" after a validation
 * failure, with an errorList map; "view"; or "error", with PAGE_ERROR_MESSAGE set. The config,
 * source and table saves first load or create a bean, stamp audit fields from the session
 * AuthorToken, copy parameters and validate. Only then do they draw an ID and persist.
 */
package com.garvatia.acrm.data2.dimport.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.Data2DynamicDataSourceUtil;
import com.garvatia.acrm.data2.Data2DynamicTaskUtil;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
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
 * 导入配置
 */
public class ImportConfigAction extends ActionSupport {
    private static final long serialVersionUID = 4694257177101878030L;

    /**
     * Import service behind every config, source, table, column and history read or write in this
     * action. It is set through its setter, and no action method checks it for null.
     */
    private IData2ImportService data2ImportService = null;
	
	/**
	 * Data-model service used to look up tables and fields, the relation table between two table
	 * codes, and the direct and indirect child tables of a table code.
	 */
	private IDFL2DataService dfl2DataService = null;
	
	/**
	 * Issues new record IDs as strings from named sequences. Each call here asks for one value,
	 * and the string is parsed with Long.valueOf before it is assigned as a bean ID.
	 */
	private ISequenceService sequenceService = null;

	
    /**
     * @return data2ImportService
     */
    public IData2ImportService getData2ImportService() {
        return data2ImportService;
    }

    /**
     * @param data2ImportService data2ImportService
     */
    public void setData2ImportService(IData2ImportService data2ImportService) {
        this.data2ImportService = data2ImportService;
    }

    /**
     * @return dfl2DataService
     */
    public IDFL2DataService getDfl2DataService() {
        return dfl2DataService;
    }

    /**
     * @param dfl2DataService dfl2DataService
     */
    public void setDfl2DataService(IDFL2DataService dfl2DataService) {
        this.dfl2DataService = dfl2DataService;
    }

    /**
     * @return sequenceService
     */
    public ISequenceService getSequenceService() {
        return sequenceService;
    }

    /**
     * @param sequenceService sequenceService
     */
    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    /**
     * Returns a map from form field name to localized message, and an empty map means the bean is
     * valid. It also trims configName and remark in place, so the bean saved afterwards holds the
     * trimmed text. For example, "  Daily load  " is stored as "Daily load", and the 100-character
     * limit is checked after trimming.
     */
    private Map<String, String> validateImportConfigInput(Data2ImportConfigBean configBean){
		Map<String, String> errMessage = new HashMap<String, String>();
		if (Tools.isBlank(configBean.getConfigName())){
			errMessage.put("configName",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importConfig.name") }));
		} else {
			// Trim comes before the length check, so surrounding spaces never count toward the
			// 100-character limit.
			configBean.setConfigName(configBean.getConfigName().trim());
			if (configBean.getConfigName().length() > 100){
				errMessage.put("configName",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.importConfig.name"), "100" }));
			}
		}
		
		// configSave sets seqNum only when the parameter is non-blank. For an edit the stored
		// value carries over, and this error fires only when the bean has no number at all.
		if (configBean.getSeqNum() == null){
			errMessage.put("seqNum",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.common.seqNum") }));
		}
		if (Tools.isBlank(configBean.getSrcDataType())){
			errMessage.put("srcDataType",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importConfig.srcDataType") }));
		}
		if (Tools.isBlank(configBean.getLaunchMode())){
			errMessage.put("launchMode",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importConfig.launchMode") }));
		}
		// Remark is optional: a blank remark is left untouched, and only a non-blank one is
		// trimmed and limited to 200 characters.
		if (!Tools.isBlank(configBean.getRemark())){
			configBean.setRemark(configBean.getRemark().trim());
			if (configBean.getRemark().length() > 200){
				errMessage.put("remark",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.common.remark"), "200" }));
			}
		}
		return errMessage;
	}

	/**
	 * 导入配置列表
	 */
	public String configList() throws Exception{
		// Loads every import config, sorts it by the bean's natural order, and attaches it as
		// configList for the list page.
		HttpServletRequest request = ServletActionContext.getRequest();
		try {
			List<Data2ImportConfigBean> configList = this.data2ImportService.getImportConfigList();
			Collections.sort(configList);
			if (configList != null && configList.size() > 0){
				for (int iIdx = 0; iIdx < configList.size(); iIdx++ ){
					Data2ImportConfigBean configBean = configList.get(iIdx);
					// Replaces each stored name with the value returned for the request locale.
					// This changes only the in-memory beans handed to the page.
					configBean.setConfigName(configBean.getConfigName(request.getLocale()));
				}
			}
			
			request.setAttribute("configList", configList);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 导入配置加载
	 */
	public String configLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// operFlag "add" opens an empty form; any other value edits the config named by configID.
		String operFlag = request.getParameter("operFlag");
		String configID = request.getParameter("configID");
		try {
    		Data2ImportConfigBean configBean = null;
    		// A new config is proposed the seqNum of the last config after sorting, plus one. If
    		// the last sorted config has seqNum 7, the form shows 8; with no configs it shows 1.
    		if ("add".equals(operFlag)){
    			int seqNum = 1;
    			List<Data2ImportConfigBean> configList = this.data2ImportService.getImportConfigList();
    			if (configList != null && configList.size() > 0){
    				Collections.sort(configList);
    				seqNum = configList.get(configList.size() - 1).getSeqNum() + 1;
    			}
    			
    			configBean = new Data2ImportConfigBean();
    			configBean.setSeqNum(seqNum);
    		} else {
    			// Edit mode needs configID, and a blank one ends on the error page before any
    			// lookup.
    			if (Tools.isBlank(configID)){
    				request.setAttribute("PAGE_ERROR_MESSAGE",
    						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
    				return "error";
    			}
    			configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
    			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
    		}
    		
    		// 导入配置字典参数
    		@SuppressWarnings("unchecked")
            List<ParamBean> srcDataTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_SRC_DATA_TYPE);
    		@SuppressWarnings("unchecked")
            List<ParamBean> launchModeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_MODE);
    		@SuppressWarnings("unchecked")
            List<ParamBean> launchFreqList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_FREQ);
    		// These three dictionary lists feed the form's select boxes. configSave reloads the
    		// same three when it sends the user back with "input".
    		request.setAttribute("srcDataTypeList", srcDataTypeList);
    		request.setAttribute("launchModeList", launchModeList);
    		request.setAttribute("launchFreqList", launchFreqList);
    		request.setAttribute("configBean", configBean);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 导入配置保存
	 */
	public String configSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();

		// The logged-in user comes from the session attribute SESSION_AUTHOR_TOKEN, and its user
		// ID fills the createBy and updateBy audit fields.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		String configID = request.getParameter("configID");
		try {
    		Data2ImportConfigBean configBean = null;
    		// Creation stamps both create and update fields. The ID is assigned only after
    		// validation passes, so a rejected submission draws no sequence number.
    		if ("add".equals(operFlag)){
    			configBean = new Data2ImportConfigBean();
    			configBean.setCreateTime(new Date());
    			configBean.setCreateBy(authorToken.getUserID());
    			configBean.setUpdateTime(new Date());
    			configBean.setUpdateBy(authorToken.getUserID());
    		} else {
    			if (Tools.isBlank(configID)){
    				request.setAttribute("PAGE_ERROR_MESSAGE",
    						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
    				return "error";
    			}
    			configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
    			configBean.setUpdateTime(new Date());
    			configBean.setUpdateBy(authorToken.getUserID());
    		}

    		// seqNum is overwritten only when supplied. A non-numeric value throws
    		// NumberFormatException inside the try and ends on the error page.
    		String seqNum = request.getParameter("seqNum");
    		if (!Tools.isBlank(seqNum)){
    			configBean.setSeqNum(Integer.valueOf(seqNum));
    		}
    		
    		// Every save, add or edit, stores the enabled flag as "0". Only enableConfig sets it
    		// back to "1".
    		configBean.setIsEnabled("0");
    		configBean.setImportExpandClass(request.getParameter("importExpandClass"));
    		String rowElapsedTime = request.getParameter("rowElapsedTime");
    		if (!Tools.isBlank(rowElapsedTime)){
    			configBean.setRowElapsedTime(Integer.valueOf(rowElapsedTime));
    		}
    		configBean.setRemark(request.getParameter("remark"));
    		configBean.setConfigName(request.getParameter("configName"));
    		configBean.setSrcDataType(request.getParameter("srcDataType"));
    		configBean.setLaunchMode(request.getParameter("launchMode"));
    		configBean.setLaunchFreq(request.getParameter("launchFreq"));
    		configBean.setLaunchTime(request.getParameter("launchTime"));
    		
    		// Validation runs on the bean after every request value has been copied in. This lets
    		// it trim those values in place before the save.
    		Map<String, String> errMessage = validateImportConfigInput(configBean);
    		// On errors, the form is shown again with the user's input, the per-field errorList
    		// and freshly loaded dictionary lists.
    		if (errMessage != null && errMessage.size() > 0){
    			request.setAttribute("errorList", errMessage);
    			
    			// 导入配置字典参数
        		@SuppressWarnings("unchecked")
                List<ParamBean> srcDataTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_SRC_DATA_TYPE);
        		@SuppressWarnings("unchecked")
                List<ParamBean> launchModeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_MODE);
        		@SuppressWarnings("unchecked")
                List<ParamBean> launchFreqList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_LAUNCH_FREQ);
        		request.setAttribute("srcDataTypeList", srcDataTypeList);
        		request.setAttribute("launchModeList", launchModeList);
        		request.setAttribute("launchFreqList", launchFreqList);
    			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
    			request.setAttribute("configBean", configBean);
        		return "input";
        	}

    		// Only new configs draw an ID from the DATA2_DIMPORT_CONFIG sequence; edits keep the
    		// ID of the loaded bean.
    		if ("add".equals(operFlag)){
        		configID = sequenceService.getNewSeq("DATA2_DIMPORT_CONFIG", 1);
        		configBean.setId(Long.valueOf(configID));
        	}
    		this.data2ImportService.saveOrUpdateImportConfigBean(configBean);
    		configBean.setConfigName(configBean.getConfigName(), request.getLocale());
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 导入配置删除
	 */
	public String configDelete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		try {
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			// Deletes by ID through the service. What else is removed with the config is decided
			// there, not in this action.
			this.data2ImportService.deleteImportConfigBean(Long.valueOf(configID));
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * Reports every source connection field left blank. Unlike the config validator, it neither
	 * trims nor limits lengths, and the filter field is not checked.
	 */
	private Map<String, String> validateSourceDBInput(Data2ImportSourceDBBean sourceDBBean){
		Map<String, String> errMessage = new HashMap<String, String>();
		if (Tools.isBlank(sourceDBBean.getDbType())){
			errMessage.put("dbType",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbType") }));
		}
		if (Tools.isBlank(sourceDBBean.getDbIP())){
			errMessage.put("dbIP",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbIP") }));
		}
		if (Tools.isBlank(sourceDBBean.getDbPort())){
			errMessage.put("dbPort",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbPort") }));
		}
		if (Tools.isBlank(sourceDBBean.getDbName())){
			errMessage.put("dbName",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbName") }));
		}
		if (Tools.isBlank(sourceDBBean.getDbUser())){
			errMessage.put("dbUser",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbUser") }));
		}
		if (Tools.isBlank(sourceDBBean.getDbPass())){
			errMessage.put("dbPass",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.dbPass") }));
		}
		if (Tools.isBlank(sourceDBBean.getTableName())){
			errMessage.put("tableName",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importSourceDB.tableName") }));
		}
		return errMessage;
	}

	/**
	 * 数据源加载
	 */
	public String sourceDBLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		try {
			// configID is not checked for blank here. A missing value makes Long.valueOf throw
			// inside the try, which leads to the error page.
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
				return "error";
			}
			// Only configs whose srcDataType is exactly "database" have a source connection form,
			// and every other type is turned away.
			if (!"database".equals(configBean.getSrcDataType())){
				request.setAttribute("PAGE_ERROR_MESSAGE", "ID为" + configID + "的导入配置非数据库来源");
				return "error";
			}
			// The source record is fetched with the config's ID. When none exists yet, an empty
			// bean linked to the config is shown so the form can be filled in.
			Data2ImportSourceDBBean sourceDBBean = this.data2ImportService.getImportSourceDBBeanByID(Long.valueOf(configID));
			if (sourceDBBean == null){
				sourceDBBean = new Data2ImportSourceDBBean();
				sourceDBBean.setConfigBean(configBean);
			}
			
			// 导入数据源字典参数
			@SuppressWarnings("unchecked")
            List<ParamBean> dbTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_DB_TYPE);
			request.setAttribute("dbTypeList", dbTypeList);
			request.setAttribute("sourceDBBean", sourceDBBean);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 数据源保存
	 */
	public String sourceDBSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String configID = request.getParameter("configID");
		try {
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			
    		// The source is looked up by the config's ID. Whether it exists, not a request flag,
    		// decides between add and modify.
    		Data2ImportSourceDBBean sourceDBBean = this.data2ImportService.getImportSourceDBBeanByID(Long.valueOf(configID));
    		String operFlag = "add";
    		if (sourceDBBean == null){
    			sourceDBBean = new Data2ImportSourceDBBean();
    			sourceDBBean.setCreateTime(new Date());
    			sourceDBBean.setCreateBy(authorToken.getUserID());
    			sourceDBBean.setUpdateTime(new Date());
    			sourceDBBean.setUpdateBy(authorToken.getUserID());
    			// A new source is linked to the config loaded again by configID.
    			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
    			sourceDBBean.setConfigBean(configBean);
    		} else {
    			operFlag = "modify";
    			sourceDBBean.setUpdateTime(new Date());
    			sourceDBBean.setUpdateBy(authorToken.getUserID());
    		}
    		// Every connection field is overwritten from the request, so an omitted parameter
    		// becomes null and is then reported by the validator, except for filter.
    		sourceDBBean.setDbType(request.getParameter("dbType"));
    		sourceDBBean.setDbIP(request.getParameter("dbIP"));
    		sourceDBBean.setDbPort(request.getParameter("dbPort"));
    		sourceDBBean.setDbName(request.getParameter("dbName"));
    		sourceDBBean.setDbUser(request.getParameter("dbUser"));
    		sourceDBBean.setDbPass(request.getParameter("dbPass"));
    		sourceDBBean.setTableName(request.getParameter("tableName"));
    		sourceDBBean.setFilter(request.getParameter("filter"));
    		
    		Map<String, String> errMessage = validateSourceDBInput(sourceDBBean);
    		// On errors the form is rebuilt with the database type list, the messages and the
    		// unsaved bean.
    		if (errMessage != null && errMessage.size() > 0){
    			// 导入数据源字典参数
    			@SuppressWarnings("unchecked")
                List<ParamBean> dbTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_DB_TYPE);
    			request.setAttribute("dbTypeList", dbTypeList);
    			request.setAttribute("errorList", errMessage);
    			request.setAttribute("sourceDBBean", sourceDBBean);
        		return "input";
        	}

    		// A new source gets its ID from the DATA2_DIMPORT_SOURCE_DB sequence, which replaces
    		// the configID value from here on.
    		if ("add".equals(operFlag)){
        		configID = sequenceService.getNewSeq("DATA2_DIMPORT_SOURCE_DB", 1);
        		sourceDBBean.setId(Long.valueOf(configID));
        	}
    		this.data2ImportService.saveOrUpdateImportSourceDBBean(sourceDBBean);
		} catch (Exception ex){
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
    /**
     * Returns field-keyed errors for an import table and may change the bean. It sets or clears
     * the relation table depending on whether the data model links the chosen table to the
     * parent's table. pkImportTable is the config's primary import table, or null if none exists
     * yet.
     */
    private Map<String, String> validateImportTableBeanInput(Data2ImportTableBean importTableBean, Data2ImportTableBean pkImportTable)
            throws Exception {
        Map<String, String> errMessage = new HashMap<String, String>();
        if (importTableBean.getConfigBean() == null) {
            errMessage.put(
                    "configID",
                    this.getText("data2.common.validateError.notNull",
                            new String[] { this.getText("data2.importTable.config") }));
        }
        if (importTableBean.getTableBean() == null) {
            errMessage.put(
                    "tableID",
                    this.getText("data2.common.validateError.notNull",
                            new String[] { this.getText("data2.importTable.table") }));
        } else {
            // Rejects a data-model table that another import table of the same config already
            // uses. Matching the same ID means the bean is being edited, and that is allowed.
            Data2ImportTableBean importTable =
                    this.data2ImportService.getImportTableBeanByTabID(importTableBean.getConfigBean().getId(),
                            importTableBean.getTableBean().getId());
            if (importTable != null && !importTable.getId().equals(importTableBean.getId())) {
                errMessage.put("tableID", this.getText("data2.importTable.validateError.table.exist"));
            }
        }

        // Once a config has a primary import table, every other import table must name a parent.
        // Only the primary table itself, or the first table of a config, may leave it empty.
        if (pkImportTable != null && !pkImportTable.getId().equals(importTableBean.getId())
                && importTableBean.getParentTableBean() == null) {
            errMessage.put(
                    "parentTableID",
                    this.getText("data2.common.validateError.notNull",
                            new String[] { this.getText("data2.importTable.parentTable") }));
        }
        // The relation table is looked up from the two table codes, child first and parent second.
        // A miss clears any relation left from an earlier save, so tableSave then creates no
        // relation import table.
        if (importTableBean.getTableBean() != null && importTableBean.getParentTableBean() != null) {
            DFL2TableBean relaTable =
                    this.dfl2DataService.getRelationTableBean(importTableBean.getTableBean().getTableCode(),
                            importTableBean.getParentTableBean().getTableCode());
            if (relaTable != null) {
                importTableBean.setRelationTableID(relaTable.getId());
                importTableBean.setRelationTableBean(relaTable);
            } else {
                importTableBean.setRelationTableID(null);
                importTableBean.setRelationTableBean(null);
            }
        }
        // isPrimary is required, trimmed, and at most one character after trimming.
        if (Tools.isBlank(importTableBean.getIsPrimary())) {
            errMessage.put(
                    "isPrimary",
                    this.getText("data2.common.validateError.notNull",
                            new String[] { this.getText("data2.importTable.isPrimary") }));
        } else {
            importTableBean.setIsPrimary(importTableBean.getIsPrimary().trim());
            if (importTableBean.getIsPrimary().length() > 1) {
                errMessage.put("isPrimary",
                        this.getText("data2.common.validateError.maxLength",
                                new String[] { this.getText("data2.importConfig.isPrimary"), "1" }));
            }
        }
        // userUniqueRules is optional and is limited to 32 characters after trimming.
        if (!Tools.isBlank(importTableBean.getUserUniqueRules())) {
            importTableBean.setUserUniqueRules(importTableBean.getUserUniqueRules().trim());
            if (importTableBean.getUserUniqueRules().length() > 32) {
                errMessage.put(
                        "userUniqueRules",
                        this.getText("data2.common.validateError.maxLength",
                                new String[] { this.getText("data2.importConfig.userUniqueRules"), "32" }));
            }
        }
        return errMessage;
    }

	/**
	 * 关联表列表
	 */
	public String tableList() throws Exception{
		// Lists the import tables of one config and checks that the config exists first.
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		
		try {
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
				return "error";
			}
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			
			List<Data2ImportTableBean> importTableList = this.data2ImportService.getImportTableListByConfigID(configBean.getId());
			request.setAttribute("importTableList", importTableList);
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}

	/**
	 * 关联表加载
	 */
	public String tableLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		String operFlag = request.getParameter("operFlag");
		String importTableID = request.getParameter("importTableID");
		
		try {
			if (Tools.isBlank(configID)) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
				return "error";
			}
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);

			// Add mode proposes seqNum one above the last import table of this config after
			// sorting. For example, a last table at 3 gives 4, and a config with no tables gives
			// 1.
			Data2ImportTableBean importTableBean = null;
			if ("add".equals(operFlag)) {
				int seqNum = 1;
				List<Data2ImportTableBean> tableList = this.data2ImportService.getImportTableListByConfigID(configBean.getId());
				if (tableList != null && tableList.size() > 0) {
					Collections.sort(tableList);
					seqNum = tableList.get(tableList.size() - 1).getSeqNum() + 1;
				}

				importTableBean = new Data2ImportTableBean();
				importTableBean.setSeqNum(seqNum);
			} else {
				if (Tools.isBlank(importTableID)) {
					request.setAttribute(
					        "PAGE_ERROR_MESSAGE",
							this.getText("data2.common.validateError.paramNotNull", new String[] { "importTableID" }));
					return "error";
				}

				// Edit mode loads the import table by importTableID and attaches it as is.
				importTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(importTableID));
			}
			request.setAttribute("importTableBean", importTableBean);

			// The primary import table decides which picker the form shows.
			Data2ImportTableBean pkImportTable = this.data2ImportService.getPKImportTableByConfigID(configBean.getId());
			request.setAttribute("pkImportTable", pkImportTable);
			// When a primary table exists and is not the one being edited, the user picks a parent
			// from this config's import tables. Otherwise the user picks the data-model table
			// itself from the entity tables.
			if (pkImportTable != null && !pkImportTable.getId().equals(importTableBean.getId())) {
				// 源表
				List<Data2ImportTableBean> parentTableList =
				        this.data2ImportService.getImportTableListByConfigID(configBean.getId());
				Collections.sort(parentTableList);
				if (parentTableList != null && parentTableList.size() > 0) {
					for (int iTabIdx = 0; iTabIdx < parentTableList.size(); iTabIdx++) {
						Data2ImportTableBean currImportTabBean = parentTableList.get(iTabIdx);
						// Table names are localized only for tables whose type is not "relation".
						// Relation tables keep their stored name.
						if (!"relation".equals(currImportTabBean.getTableBean()
						        .getTableType())) {
							currImportTabBean.getTableBean().setTableName(
							        currImportTabBean.getTableBean().getTableName(request.getLocale()));
						}
					}
				}
				request.setAttribute("parentTableList", parentTableList);
			} else {
				// 关联表
				List<DFL2TableBean> childTableList =
				        this.dfl2DataService.getTableList(null, "entity", null, null, null);
				// The entity tables come from getTableList with only the type argument set to
				// "entity". They are sorted and their names are localized for the picker.
				Collections.sort(childTableList);
				if (childTableList != null && childTableList.size() > 0) {
					for (int iTabIdx = 0; iTabIdx < childTableList.size(); iTabIdx++) {
						DFL2TableBean tabBean = childTableList.get(iTabIdx);
						tabBean.setTableName(tabBean.getTableName(request.getLocale()));
					}
				}
				request.setAttribute("childTableList", childTableList);
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 关联表保存
	 */
	public String tableSave() throws Exception{
		// Creates or updates one import table of a config, then adds an import table for the
		// relation table between it and its parent when that one is missing.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String configID = request.getParameter("configID");
		String importTableID = request.getParameter("importTableID");
		String operFlag = request.getParameter("operFlag");
		try {
			if (Tools.isBlank(configID)) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
				return "error";
			}

    		Data2ImportTableBean importTableBean = null;
    		// A new import table is linked to the config from configID. An edited one keeps the
    		// config link it already has.
    		if ("add".equals(operFlag)){
    			importTableBean = new Data2ImportTableBean();
    			importTableBean.setCreateTime(new Date());
    			importTableBean.setCreateBy(authorToken.getUserID());
    			importTableBean.setUpdateTime(new Date());
    			importTableBean.setUpdateBy(authorToken.getUserID());
    			importTableBean.setConfigBean(configBean);
    		} else {
    			if (Tools.isBlank(importTableID)){
    				request.setAttribute("PAGE_ERROR_MESSAGE",
    						this.getText("data2.common.validateError.paramNotNull", new String[] { "importTableID" }));
    				return "error";
    			}
    			
    			importTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(importTableID));
    			importTableBean.setUpdateTime(new Date());
    			importTableBean.setUpdateBy(authorToken.getUserID());
    		}

    		// tableID and parentTableID replace the stored links only when supplied, so a blank
    		// value on edit keeps the current table or parent.
    		String tableID = request.getParameter("tableID");
    		if (!Tools.isBlank(tableID)){
    			DFL2TableBean tableBean = this.dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
    			importTableBean.setTableBean(tableBean);
    		}
    		String parentTableID = request.getParameter("parentTableID");
    		if (!Tools.isBlank(parentTableID)){
    			Data2ImportTableBean parentTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(parentTableID));
    			importTableBean.setParentTableBean(parentTableBean);
    		}
    		// isPrimary and userUniqueRules are always overwritten and may become null, which the
    		// validator reports for isPrimary.
    		importTableBean.setIsPrimary(request.getParameter("isPrimary"));
    		importTableBean.setUserUniqueRules(request.getParameter("userUniqueRules"));
    		String seqNum = request.getParameter("seqNum");
    		if (!Tools.isBlank(seqNum)){
    			importTableBean.setSeqNum(Integer.valueOf(seqNum));
    		}
    		
    		// The primary table is loaded before validation because the parent-required rule
    		// depends on it.
    		Data2ImportTableBean pkImportTable = this.data2ImportService.getPKImportTableByConfigID(configBean.getId());
    		Map<String, String> errorMessage = validateImportTableBeanInput(importTableBean, pkImportTable);
    		if (errorMessage != null && errorMessage.size() > 0){
    			request.setAttribute("errorList", errorMessage);
    			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
    			request.setAttribute("configBean", configBean);
    			request.setAttribute("importTableBean", importTableBean);
    			request.setAttribute("pkImportTable", pkImportTable);
    			// The same picker choice as in tableLoad is rebuilt, so the re-shown form offers
    			// the same options.
    			if (pkImportTable != null && !pkImportTable.getId().equals(importTableBean.getId())){
    				// 源表
    				List<Data2ImportTableBean> parentTableList = this.data2ImportService.getImportTableListByConfigID(configBean.getId());
    				Collections.sort(parentTableList);
    				if (parentTableList != null && parentTableList.size() > 0){
    					for (int iTabIdx = 0; iTabIdx < parentTableList.size(); iTabIdx++){
    						Data2ImportTableBean currImportTabBean = parentTableList.get(iTabIdx);
    						if (!"relation".equals(currImportTabBean.getTableBean().getTableType())){
    							currImportTabBean.getTableBean().setTableName(currImportTabBean.getTableBean().getTableName(request.getLocale()));
    						}
    					}
    				}
    				request.setAttribute("parentTableList", parentTableList);
    			} else {
    				// 关联表
    				List<DFL2TableBean> childTableList = this.dfl2DataService.getTableList(null, "entity", null, null, null);
    				Collections.sort(childTableList);
    				if (childTableList != null && childTableList.size() > 0){
    					for (int iTabIdx = 0; iTabIdx < childTableList.size(); iTabIdx++){
    						DFL2TableBean tabBean = childTableList.get(iTabIdx);
    						tabBean.setTableName(tabBean.getTableName(request.getLocale()));
    					}
    				}
    				request.setAttribute("childTableList", childTableList);
    			}
        		return "input";
        	}

    		// Only a new import table draws an ID from DATA2_DIMPORT_TABLE, and only after
    		// validation passes.
    		if ("add".equals(operFlag)){
        		importTableID = sequenceService.getNewSeq("DATA2_DIMPORT_TABLE", 1);
        		importTableBean.setId(Long.valueOf(importTableID));
        	}
    		this.data2ImportService.saveOrUpdateImportTableBean(importTableBean);
    		
    		// relationTableID is set during validation when the data model links this table to its
    		// parent's table. If this config has no import table for that relation table yet, one
    		// is created.
    		if (importTableBean.getRelationTableID() != null){
    			Data2ImportTableBean relaImportTable = this.data2ImportService.getImportTableBeanByTabID(importTableBean.getConfigBean().getId(), importTableBean.getRelationTableID());
    			if (relaImportTable == null){
    				relaImportTable = new Data2ImportTableBean();
    				String relaImportTableID = this.sequenceService.getNewSeq("DATA2_DIMPORT_TABLE", 1);
    				relaImportTable.setId(Long.valueOf(relaImportTableID));
    				relaImportTable.setCreateTime(new Date());
    				relaImportTable.setCreateBy(authorToken.getUserID());
    				relaImportTable.setUpdateTime(new Date());
    				relaImportTable.setUpdateBy(authorToken.getUserID());
    				// The relation import table sits right after its child table in order. A child
    				// at seqNum 3 gets a relation table at 4, and existing numbers are not
    				// shifted. It shares the child's parent and is never primary.
    				relaImportTable.setSeqNum(importTableBean.getSeqNum() + 1);
    				relaImportTable.setConfigBean(configBean);
    				relaImportTable.setTableBean(importTableBean.getRelationTableBean());
    				relaImportTable.setParentTableBean(importTableBean.getParentTableBean());
    				relaImportTable.setIsPrimary("0");
    				this.data2ImportService.saveOrUpdateImportTableBean(relaImportTable);
    			}
    		}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 关联表删除
	 */
	public String tableDelete() throws Exception{
		// Deletes an import table and everything under it through deleteImportTable. An unknown ID
		// loads null, and the deletion then does nothing.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String importTableID = request.getParameter("importTableID");
		try {
			if (Tools.isBlank(importTableID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "importTableID" }));
				return "error";
			}
			
			Data2ImportTableBean importTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(importTableID));
			// The whole tree is removed here, not just the one row.
			this.deleteImportTable(importTableBean);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 加载关联表内容
	 */
	public String loadContent() throws Exception{
		// Fills a form fragment. It returns the import table when importTableID is given and
		// candidate child tables when parentTableID is given. Either parameter may be absent.
		HttpServletRequest request = ServletActionContext.getRequest();
		String importTableID = request.getParameter("importTableID");
		String parentTableID = request.getParameter("parentTableID");
		try {
			if (!Tools.isBlank(importTableID)){
				Data2ImportTableBean importTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(importTableID));
				request.setAttribute("importTableBean", importTableBean);
			}
			if (!Tools.isBlank(parentTableID)){
				List<DFL2TableBean> childTableList = new ArrayList<DFL2TableBean>();
				Data2ImportTableBean parentTableBean = this.data2ImportService.getImportTableBeanByID(Long.valueOf(parentTableID));
				// Candidates are the direct and the indirect children of the parent's table code,
				// merged into one list. A null result from either call is skipped, and the merged
				// list is then sorted.
				List<DFL2TableBean> directChildTableList = this.dfl2DataService.getDirectChildTableList(parentTableBean.getTableCode(), null, null);
				if (directChildTableList != null){
					childTableList.addAll(directChildTableList);
				}
				List<DFL2TableBean> indirectChildTableList = this.dfl2DataService.getIndirectChildTableList(parentTableBean.getTableCode(), null);
				if (indirectChildTableList != null){
					childTableList.addAll(indirectChildTableList);
				}
				Collections.sort(childTableList);
				request.setAttribute("childTableList", childTableList);
			}
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * Removes an import table depth first. Each child import table goes first, with its own
	 * subtree. Then come this table's columns, matched by config ID and data-model table ID, and
	 * its history rows. The table row itself is deleted last. A null bean is ignored, which also
	 * ends the recursion on a missing row.
	 */
	private void deleteImportTable(Data2ImportTableBean importTableBean) throws Exception{
		if (importTableBean != null){
			// 删除子导入表
			List<Data2ImportTableBean> childImportTableList = this.data2ImportService.getChildImportTableList(importTableBean.getConfigBean().getId(), importTableBean.getId());
			// Each child is deleted through this same method, so grandchildren are deleted before
			// their parents.
			if (childImportTableList != null && childImportTableList.size() > 0){
				for (int iTabIdx = 0; iTabIdx < childImportTableList.size(); iTabIdx++){
					this.deleteImportTable(childImportTableList.get(iTabIdx));
				}
			}
			
			// 删除导入栏位
			List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByTableID(importTableBean.getConfigBean().getId(), importTableBean.getTableBean().getId());
			// Columns are found by config and data-model table, not by import table ID. So every
			// column of this config that maps a field of that table is removed.
			this.data2ImportService.deleteImportColumns(importColumnList);
			// 删除导入关联表历史数据
			List<Data2ImportTableHistoryBean> importTabHistoryList = this.data2ImportService.getImportTabHistoryList(importTableBean.getId(), null);
			// The null second argument asks for this table's history without a further filter, and
			// those rows are deleted before the table.
			this.data2ImportService.deleteImportTableHistoryList(importTabHistoryList);
	
			this.data2ImportService.deleteImportTableBean(importTableBean);
		}
	}
	
	/**
	 * Checks and trims column settings in place. columnName (max 300), srcValueType (max 10),
	 * updateMode (max 20), srcColumnType and isMandatory (max 1) are required. srcColumnName (max
	 * 100) and updateRuleExpr (max 200) are optional. Length limits apply after trimming.
	 */
	private Map<String, String> validateImportColumnInput(Data2ImportColumnBean importColumn){
		Map<String, String> errMessage = new HashMap<String, String>();
		if (Tools.isBlank(importColumn.getColumnName())){
			errMessage.put("columnName",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importColumn.columnName") }));
		} else {
			importColumn.setColumnName(importColumn.getColumnName().trim());
			if (importColumn.getColumnName().length() > 300){
				errMessage.put("columnName",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.importColumn.columnName"), "300" }));
			}
		}
		if (!Tools.isBlank(importColumn.getSrcColumnName())){
			importColumn.setSrcColumnName(importColumn.getSrcColumnName().trim());
			if (importColumn.getSrcColumnName().length() > 100){
				errMessage.put("srcColumnName",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.importColumn.srcColumnName"), "100" }));
			}
		}
		if (Tools.isBlank(importColumn.getSrcValueType())){
			errMessage.put("srcValueType",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importColumn.srcValueType") }));
		} else {
			importColumn.setSrcValueType(importColumn.getSrcValueType().trim());
			if (importColumn.getSrcValueType().length() > 10){
				errMessage.put("srcValueType",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.importColumn.srcValueType"), "10" }));
			}
		}
        if (Tools.isBlank(importColumn.getUpdateMode())){
            errMessage.put("updateMode", this.getText("data2.common.validateError.notNull", new String[] {
                    this.getText("data2.importColumn.updateMode") }));
        } else {
            importColumn.setUpdateMode(importColumn.getUpdateMode().trim());
            if (importColumn.getUpdateMode().length() > 20){
                errMessage.put("updateMode", this.getText("data2.common.validateError.maxLength", new String[] {
                        this.getText("data2.importColumn.updateMode"), "20" }));
            }
        }
        if (!Tools.isBlank(importColumn.getUpdateRuleExpr())) {
            importColumn.setUpdateRuleExpr(importColumn.getUpdateRuleExpr().trim());
            if (importColumn.getUpdateRuleExpr().length() > 200) {
                errMessage.put("updateRuleExpr", this.getText("data2.common.validateError.maxLength", new String[] {
                        this.getText("data2.importColumn.updateRuleExpr"), "200" }));
            }
        }
		// srcColumnType is only checked for blank; it is neither trimmed nor limited in length.
		if (Tools.isBlank(importColumn.getSrcColumnType())){
			errMessage.put("srcColumnType",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importColumn.srcColumnType") }));
		}
		
		if (Tools.isBlank(importColumn.getIsMandatory())){
			errMessage.put("isMandatory",
					this.getText("data2.common.validateError.notNull",
							new String[] { this.getText("data2.importColumn.isMandatory") }));
		} else {
			importColumn.setIsMandatory(importColumn.getIsMandatory().trim());
			if (importColumn.getIsMandatory().length() > 1){
				errMessage.put("isMandatory",
						this.getText("data2.common.validateError.maxLength",
								new String[] { this.getText("data2.importColumn.isMandatory"), "1" }));
			}
		}
		return errMessage;
	}
	
	/**
	 * 栏位配置表列表
	 */
	@SuppressWarnings("unchecked")
    public String columnConfig() throws Exception{
		// Builds the column setup page: every import table of the config, each with its data-model
		// fields attached and names localized.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String configID = request.getParameter("configID");
		try {
    		if (Tools.isBlank(configID)){
    			request.setAttribute("PAGE_ERROR_MESSAGE",
    					this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
    			return "error";
    		}
    
    		Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
    		configBean.setConfigName(configBean.getConfigName(request.getLocale()));
    		request.setAttribute("configBean", configBean);
    		
    		List<Data2ImportTableBean> importTableList = data2ImportService.getImportTableListByConfigID(configBean.getId());
    		Collections.sort(importTableList);
    		if (importTableList != null && importTableList.size() > 0){
    			for (int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++){
    				Data2ImportTableBean importTable = importTableList.get(iTabIdx);
    				importTable.getTableBean().setTableName(importTable.getTableBean().getTableName(request.getLocale()));
    				// Fields are fetched by table ID with the arguments "1" and null, then sorted
    				// and localized. The result replaces the table bean's field list for the page.
    				List<DFL2FieldBean> fieldList = this.dfl2DataService.getFieldList(importTable.getTableBean().getId(), "1", null);
    				Collections.sort(fieldList);
    				if (fieldList != null && fieldList.size() > 0){
    					for (int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx++){
    						DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
    						fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
    					}
    				}
    				importTable.getTableBean().setFieldList(fieldList);
    			}
    		}
    		request.setAttribute("importTableList", importTableList);
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 栏位列表
	 */
	@SuppressWarnings("unchecked")
    public String columnList() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		
		try {
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			// Lists all columns of the config with localized names. The config bean here keeps its
			// stored name, not a localized one.
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			request.setAttribute("configBean", configBean);
			
			List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
			Collections.sort(importColumnList);
			if (importColumnList != null && importColumnList.size() > 0){
				for (int iIdx = 0; iIdx < importColumnList.size(); iIdx++){
					Data2ImportColumnBean importColumn = importColumnList.get(iIdx);
					importColumn.setColumnName(importColumn.getColumnName(request.getLocale()));
				}
			}
			
			request.setAttribute("importColumnList", importColumnList);
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 拷贝栏位
	 */
	public String columnCopy() throws Exception{
		// Adds the one field in fieldID as an import column. If the config already has a column
		// for that field, nothing changes and the result is still "success".
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String configID = request.getParameter("configID");
		String fieldID = request.getParameter("fieldID");
		
		try {
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			if (Tools.isBlank(fieldID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "fieldID" }));
				return "error";
			}
			
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			Data2ImportColumnBean importColumn = this.data2ImportService.getImportColumnBeanByFieldID(configBean.getId(), fieldBean.getId());
			if (importColumn == null){
				importColumn = new Data2ImportColumnBean();
				String importColumnID = sequenceService.getNewSeq("DATA2_DIMPORT_COLUMN", 1);
				importColumn.setId(Long.valueOf(importColumnID));
				importColumn.setCreateTime(new Date());
				importColumn.setCreateBy(authorToken.getUserID());
				importColumn.setUpdateTime(new Date());
				importColumn.setUpdateBy(authorToken.getUserID());
				
				// The new column goes to the end, one above the highest seqNum after sorting. If
				// the last column sits at 12, the new one gets 13.
				int seqNum = 1;
				List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
				if (importColumnList != null && importColumnList.size() > 0){
					Collections.sort(importColumnList);
					seqNum = importColumnList.get(importColumnList.size() - 1).getSeqNum() + 1;
				}
				importColumn.setSeqNum(seqNum);
				importColumn.setConfigBean(configBean);
				importColumn.setFieldBean(fieldBean);
				importColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
				// Fields with the validate types provinceCN, cityCN or countyCN are imported by
				// code. All other fields are imported by name.
				if (fieldBean != null && ("provinceCN".equals(fieldBean.getValidateType()) || "cityCN".equals(fieldBean.getValidateType())
						|| "countyCN".equals(fieldBean.getValidateType()))){
					importColumn.setSrcValueType("code");
				} else {
					importColumn.setSrcValueType("name");
				}
				importColumn.setUpdateMode("leave");
				// The new column starts in update mode "leave" and copies the field's mandatory
				// flag.
				importColumn.setIsMandatory(fieldBean.getIsMandatory());
				this.data2ImportService.saveOrUpdateImportColumnBean(importColumn);
				importColumn.setColumnName(importColumn.getColumnName(), request.getLocale());
			}
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 栏位加载
	 */
	@SuppressWarnings("unchecked")
	public String columnLoad() throws Exception{
		// Loads one column for its edit form, or for a read-only page when operFlag is "view".
		// Both results carry the update-mode and source-column-type lists.
		HttpServletRequest request = ServletActionContext.getRequest();
		String importColumnID = request.getParameter("importColumnID");
		String operFlag = request.getParameter("operFlag");
		try {
			if (Tools.isBlank(importColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "importColumnID" }));
				return "error";
			}
			Data2ImportColumnBean importColumn = this.data2ImportService.getImportColumnBeanByID(Long.valueOf(importColumnID));
			importColumn.setColumnName(importColumn.getColumnName(request.getLocale()));
			request.setAttribute("importColumn", importColumn);
			
            List<ParamBean> updateModeList =
                    SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_UPDATE_MODE);
            List<ParamBean> srcColumnTypeList =
                    SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_SRC_COLUMN_TYPE);
			request.setAttribute("updateModeList", updateModeList);
			request.setAttribute("srcColumnTypeList", srcColumnTypeList);
			// Any operFlag other than "view", including none, opens the editable form.
			if (!"view".equals(operFlag)){
				return "success";
			} else {
				return "view";
			}
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 栏位保存
	 */
	@SuppressWarnings("unchecked")
	public String columnSave() throws Exception{
		// Updates an existing column only. This action never creates a column, since columns come
		// from columnCopy or columnsCopy.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String importColumnID = request.getParameter("importColumnID");
		try {
			if (Tools.isBlank(importColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "importColumnID" }));
				return "error";
			}
			
			// The column is loaded by importColumnID, and the form fields below overwrite its
			// settings. Every parameter except the two lengths is copied even when absent.
			Data2ImportColumnBean importColumn = this.data2ImportService.getImportColumnBeanByID(Long.valueOf(importColumnID));
			importColumn.setUpdateTime(new Date());
			importColumn.setUpdateBy(authorToken.getUserID());
			importColumn.setColumnName(request.getParameter("columnName"));
			importColumn.setSrcColumnName(request.getParameter("srcColumnName"));
			importColumn.setSrcValueType(request.getParameter("srcValueType"));
			importColumn.setUpdateMode(request.getParameter("updateMode"));
			importColumn.setUpdateRuleExpr(request.getParameter("updateRuleExpr"));
			importColumn.setSrcColumnType(request.getParameter("srcColumnType"));
			// A length left empty keeps the stored value. A non-numeric value throws
			// NumberFormatException. That lands on the error page with the exception message, not
			// on the input form.
			String srcColumnMaxLen = request.getParameter("srcColumnMaxLen");
			if (!Tools.isBlank(srcColumnMaxLen)) importColumn.setSrcColumnMaxLen(Integer.valueOf(srcColumnMaxLen));
			String srcColumnDecimalLen = request.getParameter("srcColumnDecimalLen");
			if (!Tools.isBlank(srcColumnDecimalLen)) importColumn.setSrcColumnDecimalLen(Integer.valueOf(srcColumnDecimalLen));
			importColumn.setIsMandatory(request.getParameter("isMandatory"));
			
            // The dictionary lists are attached before validation, so both the "input" and the
            // "success" page have them.
            List<ParamBean> updateModeList =
                    SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_UPDATE_MODE);
            List<ParamBean> srcColumnTypeList =
                    SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_DATA_SRC_COLUMN_TYPE);
			request.setAttribute("updateModeList", updateModeList);
			request.setAttribute("srcColumnTypeList", srcColumnTypeList);
			
			// On errors the unsaved bean is shown again with errorList; nothing is persisted.
			Map<String, String> errorMessage = validateImportColumnInput(importColumn);
    		if (errorMessage != null && errorMessage.size() > 0){
    			request.setAttribute("errorList", errorMessage);
    			request.setAttribute("importColumn", importColumn);
        		return "input";
        	}
    		this.data2ImportService.saveOrUpdateImportColumnBean(importColumn);
    		importColumn.setColumnName(importColumn.getColumnName(), request.getLocale());
    		request.setAttribute("importColumn", importColumn);
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 栏位删除
	 */
	public String columnDelete() throws Exception{
		// Deletes one column by ID and has no effect on other columns' seqNum.
		HttpServletRequest request = ServletActionContext.getRequest();
		String importColumnID = request.getParameter("importColumnID");
		try {
			if (Tools.isBlank(importColumnID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "importColumnID" }));
				return "error";
			}
			
			this.data2ImportService.deleteImportColumnBean(Long.valueOf(importColumnID));
			
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 调整栏位顺序
	 */
	public String columnsOrder() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The selected column IDs are passed as an array in request order, and the service sets
		// the new order from them. A missing or empty array changes nothing.
		String[] columnOrder = request.getParameterValues("columnOrder");
		try {
			if (columnOrder != null && columnOrder.length > 0){
				this.data2ImportService.orderImportColumns(columnOrder);
			}
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 拷贝栏位
	 */
	public String columnsCopy() throws Exception{
		// Makes the config's columns match the comma-separated fieldIDs. Missing fields get new
		// columns, selected fields that already have columns are kept, and columns whose field is
		// not listed are deleted.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String configID = request.getParameter("configID");
		String fieldIDs = request.getParameter("fieldIDs");
		
		try {
			// A blank fieldIDs returns before any lookup, so no column is created or deleted.
			if (Tools.isBlank(fieldIDs)){
				return "success";
			}
			if (Tools.isBlank(configID)){
				request.setAttribute("PAGE_ERROR_MESSAGE",
						this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
				return "error";
			}
			
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(configBean.getId());
			// Existing columns are keyed by their field's ID. Each one that stays listed is
			// removed from this map, and whatever remains at the end is deleted.
			Map<Long, Data2ImportColumnBean> importColumnMapByID = new HashMap<Long, Data2ImportColumnBean>();
			int seqNum = 1;
			if (importColumnList != null && importColumnList.size() > 0){
				Collections.sort(importColumnList);
				seqNum = importColumnList.get(importColumnList.size() - 1).getSeqNum() + 1;
				for (int iColIdx = 0; iColIdx < importColumnList.size(); iColIdx++){
					Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
					importColumnMapByID.put(importColumn.getFieldBean().getId(), importColumn);
				}
			}
			// split drops trailing empty strings, and the loop skips empty pieces. So "12,,15,"
			// yields the field IDs 12 and 15.
			String[] arrFieldID = fieldIDs.split(",");
			if (arrFieldID != null && arrFieldID.length > 0){
				for (int iStrIdx = 0; iStrIdx < arrFieldID.length; iStrIdx++){
					if (",".equals(arrFieldID[iStrIdx]) || arrFieldID[iStrIdx].length() == 0){
						continue;
					}
					
					// Example: existing columns for fields 12 and 20, the last at seqNum 4, with
					// fieldIDs "12,15". Field 12 is kept, field 15 gets a new column at 5, and
					// field 20's column is deleted.
					Data2ImportColumnBean importColumn = importColumnMapByID.get(Long.valueOf(arrFieldID[iStrIdx]));
					if (importColumn == null){
						DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iStrIdx]));
						String importColumnID = sequenceService.getNewSeq("DATA2_DIMPORT_COLUMN", 1);
						importColumn = new Data2ImportColumnBean();
						importColumn.setId(Long.valueOf(importColumnID));
						importColumn.setCreateTime(new Date());
						importColumn.setCreateBy(authorToken.getUserID());
						importColumn.setUpdateTime(new Date());
						importColumn.setUpdateBy(authorToken.getUserID());
						
						importColumn.setSeqNum(seqNum);
						importColumn.setConfigBean(configBean);
						importColumn.setFieldBean(fieldBean);
						importColumn.setColumnName(fieldBean.getFieldName(request.getLocale()));
						if (fieldBean != null && ("provinceCN".equals(fieldBean.getValidateType()) || "cityCN".equals(fieldBean.getValidateType())
								|| "countyCN".equals(fieldBean.getValidateType()))){
							importColumn.setSrcValueType("code");
						} else {
							importColumn.setSrcValueType("name");
						}
						importColumn.setUpdateMode("leave");
						importColumn.setIsMandatory(fieldBean.getIsMandatory());
						this.data2ImportService.saveOrUpdateImportColumnBean(importColumn);
						importColumn.setColumnName(importColumn.getColumnName(), request.getLocale());
						// seqNum advances only when a column is actually created, so new columns
						// get consecutive numbers after the existing ones.
						seqNum += 1;
					} else {
						importColumnMapByID.remove(Long.valueOf(arrFieldID[iStrIdx]));
					}
				}
			} else {
				return "success";
			}
			
			// 删除未选中的栏位
			if (importColumnMapByID.size() > 0){
				// The leftover map values are copied into a list for the service's bulk delete.
				this.data2ImportService.deleteImportColumns(new ArrayList<Data2ImportColumnBean>(importColumnMapByID.values()));
			}
		} catch (Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 显示导入配置的历史记录
	 */
	public String importHistoryList() throws Exception{
		// Shows the import history of one config, filtered by batch number, user, state and a day
		// range. With operFlag "init", only default dates are filled in.
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String configID = request.getParameter("configID");
		String batchNum = request.getParameter("batchNum");
		String userID = request.getParameter("userID");
		String importState = request.getParameter("importState");
		String strFromDay = request.getParameter("fromDay");
		String strToDay = request.getParameter("toDay");

		// The blank-ID check runs outside the try and uses a different message key than the other
		// actions.
		if (Tools.isBlank(configID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE",
			        this.getText("common.validate.error.paramNotNull", new String[] { "configID" }));
			return "error";
		}

		try {
			Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
				return "error";
			}
			request.setAttribute("configBean", configBean);
			// The first visit runs no query. It only pre-fills the range with the last seven days,
			// from today minus seven days to today, both as yyyy-MM-dd strings.
			if ("init".equals(operFlag)) {
				// The seven-day offset is computed on a GMT+8 calendar. The end day is formatted
				// from the current Date directly.
				TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
				Calendar curCalTime = Calendar.getInstance(timeZone);
				curCalTime.setTime(new Date());
				curCalTime.add(Calendar.DAY_OF_MONTH, -7);
				String fromDay = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
				String toDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				request.setAttribute("fromDay", fromDay);
				request.setAttribute("toDay", toDay);
				return "success";
			}

			// Blank bounds stay null and are passed through as null to the query.
			Date fromDay = null;
			if (!Tools.isBlank(strFromDay)) {
				fromDay = DateTimeUtil.convertStrToDate(strFromDay);
			}
			Date toDay = null;
			// The end day gets " 23:59:59" appended so that records from any time on that day fall
			// inside the range.
			if (!Tools.isBlank(strToDay)) {
				toDay =
				        DateTimeUtil.convertStrToDate(strToDay + " 23:59:59");
			}
			// Blank batchNum, userID and importState strings are passed through unchanged. The
			// trailing null is an unused extra argument of the query.
			List<Data2ImportHistoryBean> historyList =
			        this.data2ImportService.queryImportHistoryList(configBean.getId(), batchNum, userID,
			                importState, fromDay, toDay, null);
			request.setAttribute("historyList", historyList);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}

	/**
	 * 显示导入历史记录详情
	 */
	public String importHistoryDetail() throws Exception {
		// Shows one import run with its config and the per-table history rows, and marks the page
		// with operFlag "detail".
		HttpServletRequest request = ServletActionContext.getRequest();

		String historyID = request.getParameter("historyID");

		if (Tools.isBlank(historyID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE",
			        this.getText("common.validate.error.paramNotNull", new String[] { "historyID" }));
			return "error";
		}

		try {
			Data2ImportHistoryBean historyBean = this.data2ImportService.getImportHistoryBeanByID(Long.valueOf(historyID));
			if (historyBean == null) {
				request.setAttribute(
				        "PAGE_ERROR_MESSAGE",
						this.getText("data2.importHistory.validateError.historyID.notExist", new String[] { historyID }));
				return "error";
			}
			request.setAttribute("historyBean", historyBean);
			// The config is reached through the history record rather than loaded again, and its
			// name is localized for display.
			Data2ImportConfigBean configBean = historyBean.getConfigBean();
			configBean.setConfigName(configBean.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);

			List<Data2ImportTableHistoryBean> importTableHistList =
			        this.data2ImportService.getImportTabHistotyListByHistID(historyBean.getId());
			// Per-table rows are sorted, then the name of each row's data-model table is
			// localized.
			Collections.sort(importTableHistList);
			if (importTableHistList != null && importTableHistList.size() > 0) {
				for (int iIdx = 0; iIdx < importTableHistList.size(); iIdx++) {
					Data2ImportTableHistoryBean tabHistBean = importTableHistList.get(iIdx);
					tabHistBean.getImportTableBean()
					        .getTableBean()
					        .setTableName(
					                tabHistBean.getImportTableBean().getTableBean()
					                        .getTableName(request.getLocale()));
				}
			}
			request.setAttribute("importTableHistList", importTableHistList);
			request.setAttribute("operFlag", "detail");
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 启用导入配置
	 */
	public String enableConfig() throws Exception{
		// Unlike the other actions, the request is read from the ActionContext map. Only the
		// service call for the scheduled task is inside a try, so exceptions from the lookups and
		// from creating the origin table leave the method.
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
		String configID = request.getParameter("configID");
		if (Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE",
					this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
			return "error";
		}
		Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
		if (configBean == null){
			request.setAttribute("PAGE_ERROR_MESSAGE",
					this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
			return "error";
		}
		
		// Order of steps: for database sources, the origin import table is created from the
		// configured columns and the source data source is registered. Then the scheduled task is
		// created or updated. Last, the enabled flag is saved.
		configBean.setIsEnabled("1");
		
		// Only database sources need this setup: the source record and all configured columns go
		// to createOriginImportTable, then the source is registered.
		if ("database".equals(configBean.getSrcDataType())){
			Data2ImportSourceDBBean sourceDBBean = this.data2ImportService.getImportSourceDBBeanByID(Long.valueOf(configID));
			List<Data2ImportColumnBean> importColumnList = this.data2ImportService.getImportColumnListByConfigID(Long.valueOf(configID));
			this.data2ImportService.createOriginImportTable(sourceDBBean, importColumnList);
			Data2DynamicDataSourceUtil.regDynamicDynamicDataSourceBean(sourceDBBean);
		}
		
		// If the task call fails, the error page is shown and the enabled flag set above is never
		// saved.
		try {
			Data2DynamicTaskUtil.saveOrUpdateDynamicTask(configBean);
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		// The config is saved with the enabled flag only after its task was saved.
		this.data2ImportService.saveOrUpdateImportConfigBean(configBean);
		return "success";
	}
	
	/**
	 * 停用导入配置
	 */
	public String disableConfig() throws Exception{
		// Turns a config off in the opposite order to enableConfig. The "0" flag is saved first,
		// then the dynamic data source is removed for database sources, and the scheduled task is
		// removed last.
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(ServletActionContext.HTTP_REQUEST);
		String configID = request.getParameter("configID");
		if (Tools.isBlank(configID)){
			request.setAttribute("PAGE_ERROR_MESSAGE",
					this.getText("data2.common.validateError.paramNotNull", new String[] { "configID" }));
			return "error";
		}
		Data2ImportConfigBean configBean = this.data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
		if (configBean == null){
			request.setAttribute("PAGE_ERROR_MESSAGE",
					this.getText("data2.importConfig.validateError.configID.notExist", new String[] { configID }));
			return "error";
		}
		
		// The flag is persisted before the data source and task are removed, so a later failure
		// still leaves the config stored as disabled.
		configBean.setIsEnabled("0");
		this.data2ImportService.saveOrUpdateImportConfigBean(configBean);
		
		// Only database sources registered a dynamic data source, so only those unregister one.
		if ("database".equals(configBean.getSrcDataType())){
			Data2ImportSourceDBBean sourceDBBean = this.data2ImportService.getImportSourceDBBeanByID(Long.valueOf(configID));
			Data2DynamicDataSourceUtil.removeDynamicDataSourceBean(sourceDBBean);
		}
		
		// A failure to remove the task shows the error page, but the config stays saved as
		// disabled.
		try {
			Data2DynamicTaskUtil.removeDynamicTask(configBean);
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
}
