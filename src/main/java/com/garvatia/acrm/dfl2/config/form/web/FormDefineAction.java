/*
 * Handles the web requests that list, load, save, delete, enable, disable and reorder DFL2 form
 * definitions. Each action reads servlet request parameters and passes its results to the view as
 * request attributes. Each returns a Struts result name: SUCCESS; ERROR with a PAGE_ERROR_MESSAGE
 * attribute; INPUT with an errorList map; or "order" from list. The four service fields must hold
 * service instances before any action runs, because the actions call them without null checks.
 * save runs validateInput before storing, and for a new form then calls the static addFormAction,
 * which builds default actions for the form's type using services it fetches from the Spring
 * context.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tags.ResourceUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 表单定义管理控制类.
 * @ClassName: FormDefineAction 
 */
public class FormDefineAction extends ActionSupport {
	private static final long serialVersionUID = 3766976077939577464L;

	/**
	 * Shared class-level logger. Every action's catch block logs the full exception here with an
	 * empty message, then turns it into an ERROR result whose page message is the exception's own
	 * message.
	 */
	private static Logger logger = Logger.getLogger(FormDefineAction.class);

	/**
	 * Service for form groups, forms, form items and form actions. Every public action uses it,
	 * and so does validateInput for its duplicate-name lookup. It starts null and is filled only
	 * through its setter.
	 */
	private IDFL2FormService dfl2FormService = null;
	/**
	 * Read only by save, which uses it to turn the tableID request parameter into a table bean.
	 */
	private IDFL2DataService dfl2DataService = null;
	/**
	 * Read only by save, which uses it to draw a new form's id from the DFL2_FORM sequence.
	 * addFormAction is static and fetches its own sequence service from the Spring context
	 * instead.
	 */
	private ISequenceService sequenceService = null;
	private IAccreditService accreditService = null;
	
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	/**
	 * 验证输入的值是否合法
	 * @param formBean
	 * @throws Exception 
	 */
	private Map<String, String> validateInput(DFL2FormBean formBean) throws Exception
	{
		// 错误消息列表,key为字段名,value为错误描述. {@link DFL2FormBean}
		Map<String, String> errMessage = new HashMap<String, String>();
		
		// Each check writes at most one message under its field key. The map keeps one value per
		// key, so a later check on the same key replaces an earlier one. The caller treats any
		// non-empty result as a failure.
		if (formBean.getFormGroupBean() == null) {
    		errMessage.put("formGroupID", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.formGroup")}));
		}
		
		if (formBean.getTableBean() == null) {
    		errMessage.put("tableID", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.form.tableCode")}));
		}
		
    	// The name must be non-blank. When present, it is trimmed on the bean itself, so the
    	// caller's bean carries the trimmed value whether or not validation passes.
    	if(Tools.isBlank(formBean.getFormName()))
    	{
    		errMessage.put("formName", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.form.formName")}));
    	}
    	else
    	{
    		formBean.setFormName(formBean.getFormName().trim());
    		// Length is measured after trimming, so "  abc  " counts as 3 characters. Anything
    		// over 50 fails, and "50" is passed into the message text.
    		if(formBean.getFormName().length() > 50)
    		{
    			errMessage.put("formName", getText("dfl2.common.validateError.maxLength", 
        				new String[]{getText("dfl2.form.formName"), "50"}));
    		}
    		else
    		{
            	// Looks for a stored form with the same name in the same form group. A match is a
            	// duplicate when the validated bean has no id yet, which is the case for every new
            	// form because save assigns the id only after validation. It is also a duplicate
            	// when the match has a different id. A match with the same id is the form itself
            	// and passes.
            	DFL2FormBean oldFormBean = dfl2FormService.getFormBeanByName(formBean.getFormGroupBean().getId(), formBean.getFormName());
            	if (oldFormBean != null && formBean.getId() == null) {
            		errMessage.put("formName", getText("dfl2.form.validateError.exist"));
            	}
            	else  if(oldFormBean != null && oldFormBean.getId().intValue() != formBean.getId().intValue()) {
            		errMessage.put("formName", getText("dfl2.form.validateError.exist"));
            	}
    		}
    	}
    	
    	// isEnabled only has to be non-blank here; its value is not checked against any set of
    	// codes.
    	if(Tools.isBlank(formBean.getIsEnabled()))
    	{
    		errMessage.put("isEnabled", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.common.isEnabled")}));
    	}
		
		if (formBean.getTableBean() == null) {
    		errMessage.put("tableID", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.form.tableCode")}));
		}
    	
		// formType is trimmed in place and limited to 32 characters before the type-specific
		// checks. A blank or overlong type therefore skips the rowCols and pageSize checks
		// altogether.
		if(Tools.isBlank(formBean.getFormType())) {
    		errMessage.put("formType", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.form.formType")}));
    	} else {
    		formBean.setFormType(formBean.getFormType().trim());
    		if(formBean.getFormType().length() > 32) {
    			errMessage.put("formType", getText("dfl2.common.validateError.maxLength", 
        				new String[]{getText("dfl2.form.formType"), "32"}));
    		} else {
    			// Any type other than "list" needs rowCols and has pageSize nulled; a "list" form
    			// needs pageSize and has rowCols nulled. Clearing happens on the bean itself, so a
    			// later save stores null for the unused field even when the request sent a value.
    			if (! "list".equals(formBean.getFormType())) {
    				if (formBean.getRowCols() == null) {
    		    		errMessage.put("rowCols", getText("dfl2.common.validateError.notNull", 
    		    				new String[]{getText("dfl2.form.rowCols")}));
    				}
    				formBean.setPageSize(null);
    			} else {
    				formBean.setRowCols(null);
    				if (formBean.getPageSize() == null) {
	    				errMessage.put("pageSize", getText("dfl2.common.validateError.notNull",
	    						new String[]{getText("dfl2.form.pageSize")}));
    				}
    			}
    		}
    	}
    	
		// save sets seqNum only from a non-blank parameter. On an edit the stored value stays, so
		// this check can only fail for a new form whose seqNum parameter was blank.
		if (formBean.getSeqNum() == null) {
    		errMessage.put("seqNum", getText("dfl2.common.validateError.notNull", 
    				new String[]{getText("dfl2.common.seqNum")}));
		}
		
    	// The remark is optional: a blank remark passes untouched, otherwise it is trimmed and
    	// limited to 200 characters.
    	if(!Tools.isBlank(formBean.getRemark()))
    	{
    		formBean.setRemark(formBean.getRemark().trim());
    		if(formBean.getRemark().length() > 200)
    		{
    			errMessage.put("remark", getText("dfl2.common.validateError.maxLength", 
        				new String[]{getText("dfl2.common.remark"), "200"}));
    		}
    	}
    	
    	// The result is never null; an empty map means the bean passed every check.
    	return errMessage;
	}
	
	/**
	 * 列表查询
	 * @return
	 * @throws Exception
	 */
	public String list() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// The id is taken from the request parameter first, then from a request attribute of the
		// same name. A forwarding request can therefore supply the group as an attribute.
		String formGroupID = request.getParameter("formGroupID");
		if (Tools.isBlank(formGroupID)) {
			formGroupID = (String) request.getAttribute("formGroupID");
		}
		
		// operFlag only decides the result name at the end: "order" selects the ordering view, and
		// any other value, including none, selects SUCCESS.
		String operFlag = request.getParameter("operFlag");
		
		try {
			if (Tools.isBlank(formGroupID)) {
	    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
	    				new String[]{"formGroupID"}));

	    		return ERROR;
			}
			
			// Long.valueOf throws NumberFormatException on a non-numeric id such as "x1". The
			// catch block below reports that as ERROR with the exception's message.
			DFL2FormGroupBean formGroupBean = dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
			// The group name is replaced with its text for the request locale before the bean is
			// handed to the view.
			formGroupBean.setGroupName(formGroupBean.getGroupName(request.getLocale()));
			request.setAttribute("formGroupBean", formGroupBean);
    		
			// Forms are fetched by the group's table id and the group id, with the other three
			// filters null. They are then sorted by DFL2FormBean's own compareTo before display.
			List<DFL2FormBean> formList = dfl2FormService.getFormList(formGroupBean.getTableBean().getId(), formGroupBean.getId(), null, null, null);
			Collections.sort(formList);
			if (formList != null && formList.size() > 0) {
				for (int iFormIdx = 0; iFormIdx < formList.size(); iFormIdx ++) {
					DFL2FormBean formBean = formList.get(iFormIdx);
					// Each form's name is swapped for its request-locale text in place. The beans
					// are only for display here and are not saved.
					formBean.setFormName(formBean.getFormName(request.getLocale()));
					
					// The labels come from resource keys built from the stored codes. For example,
					// formType "list" reads key "dfl2.form.formType.list", and resolveType "form"
					// reads "dfl2.form.resolveType.form".
					String formTypeDesc = getText(new StringBuilder("dfl2.form.formType.").append(formBean.getFormType()).toString());
					formBean.setFormTypeDesc(formTypeDesc);
					
					String resolveTypeDesc = getText(new StringBuilder("dfl2.form.resolveType.").append(formBean.getResolveType()).toString());
					formBean.setResolveTypeDesc(resolveTypeDesc);
				}
			}
			request.setAttribute("formList", formList);
    		
			if ("order".equals(operFlag)) {
				return "order";
			} else {
				return SUCCESS;
			}
		} catch (Exception ex) {
			// Any exception, whether from parsing, lookup or text resolution, is logged, and its
			// message becomes the error page's text.
			logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 新增或修改页面加载
	 * @return
	 * @throws Exception
	 */
	public String load() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String formGroupID = request.getParameter("formGroupID");
		// operFlag "add" prepares a blank form in the given group. Any other value, including a
		// missing one, loads an existing form by formID, so the two ids are required in different
		// cases.
		String operFlag = request.getParameter("operFlag");
		String formID = request.getParameter("formID");
		
		try {
			DFL2FormBean formBean = null;
			if("add".equals(operFlag)) { //新增
				if (Tools.isBlank(formGroupID)) {
		    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
		    				new String[]{"formGroupID"}));

		    		return ERROR;
				}
				
				DFL2FormGroupBean formGroupBean = dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
	    		
        		formBean = new DFL2FormBean();
        		// A new form's seqNum defaults to one past the seqNum of the last form after
        		// sorting, or 1 when the group has no forms. For example, if the last sorted form
        		// has seqNum 5, the new form gets 6.
        		Integer seqNum = 1;
        		List<DFL2FormBean> formList = dfl2FormService.getFormList(formGroupBean.getTableBean().getId(), formGroupBean.getId(), null, null, null);
        		if(formList != null && formList.size() > 0) 
        		{
        			// The sort runs only when the list is non-empty, so the last element is taken
        			// from the sorted order.
        			Collections.sort(formList);
        			seqNum = formList.get(formList.size() - 1).getSeqNum() + 1;
        		}
        		
        		// Defaults for the new-form page: disabled ("0"), one column per row, a page size
        		// of 10, and the group's table. validateInput later clears whichever of rowCols
        		// and pageSize the chosen type does not use.
        		formBean.setIsEnabled("0");
        		formBean.setSeqNum(seqNum);
        		formBean.setFormGroupBean(formGroupBean);
        		formBean.setTableBean(formGroupBean.getTableBean());
        		formBean.setRowCols(1);
        		formBean.setPageSize(10);
			} else { //修改
				if (Tools.isBlank(formID)) {
		    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
		    				new String[]{"formID"}));

		    		return ERROR;
				}
				
				// An edit shows the stored form with its name localized for display. The bean is
				// not saved here.
				formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				formBean.setFormName(formBean.getFormName(request.getLocale()));
			}
			// This runs for both branches, so the bean must have a table at this point; the table
			// name is localized for display.
			formBean.getTableBean().setTableName(formBean.getTableBean().getTableName(request.getLocale()));
    		request.setAttribute("formBean", formBean);
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
    
    /**
     * 保存
     * @throws Exception 
     */
    public String save() throws Exception
    {
    	HttpServletRequest request = ServletActionContext.getRequest();
    	// The logged-in user's token is read from the session, and its user id is stamped as
    	// creator and updater. With no token in the session, the first getUserID call throws and
    	// the catch block returns ERROR.
    	AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
    	
    	String formGroupID = request.getParameter("formGroupID");
    	String operFlag = request.getParameter("operFlag");
    	String formID = request.getParameter("formID");
    	
    	try {
			DFL2FormBean formBean = null;
    		
	    	// "add" builds a fresh bean in the requested group with creation and update stamps.
	    	// Any other operFlag loads the stored form, changes only its update stamps, and lets
	    	// the request fields below overwrite its values.
	    	if("add".equals(operFlag)) { //新增
	    		if (Tools.isBlank(formGroupID)) {
		    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
		    				new String[]{"formGroupID"}));

		    		return ERROR;
				}
	    		DFL2FormGroupBean formGroupBean = dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
	    		
	    		formBean = new DFL2FormBean();
	    		formBean.setCreateTime(new Date());
	    		formBean.setCreateBy(authorToken.getUserID());
	    		formBean.setUpdateTime(new Date());
	    		formBean.setUpdateBy(authorToken.getUserID());
	    		formBean.setFormGroupBean(formGroupBean);
	    	} else { //修改
	    		if (Tools.isBlank(formID)) {
		    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
		    				new String[]{"formID"}));

		    		return ERROR;
				}
	    		formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
	    		formBean.setUpdateTime(new Date());
	    		formBean.setUpdateBy(authorToken.getUserID());
	    	}
	    	
	    	// isEnabled, formName, formType, resolveType and remark are copied as given, even when
	    	// blank, so validateInput sees the raw input. tableID, rowCols, pageSize and seqNum
	    	// are applied only when non-blank, which keeps the stored values on an edit.
	    	formBean.setIsEnabled(request.getParameter("isEnabled"));
	    	formBean.setFormName(request.getParameter("formName"));
	    	String tableID = request.getParameter("tableID");
	    	if (! Tools.isBlank(tableID)) {
	    		// A blank tableID leaves a new form with no table, which validateInput reports
	    		// under the tableID key.
	    		DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
	    		formBean.setTableBean(tableBean);
	    	}
	    	formBean.setFormType(request.getParameter("formType"));
	    	formBean.setResolveType(request.getParameter("resolveType"));
	    	
	    	String rowCols = request.getParameter("rowCols");
	    	if (! Tools.isBlank(rowCols)) {
	    		// Integer.valueOf throws on non-numeric input such as "abc". That ends in the
	    		// catch block as ERROR, not as a field message in errorList; the same holds for
	    		// pageSize and seqNum.
	    		formBean.setRowCols(Integer.valueOf(rowCols));
	    	}
	    	
	    	String pageSize = request.getParameter("pageSize");
	    	if (! Tools.isBlank(pageSize)) {
	    		formBean.setPageSize(Integer.valueOf(pageSize));
	    	}
	    	
	    	String seqNum = request.getParameter("seqNum");
	    	if (! Tools.isBlank(seqNum)) {
	    		formBean.setSeqNum(Integer.valueOf(seqNum));
	    	}
	    	
	    	formBean.setRemark(request.getParameter("remark"));
	    	
	    	// Validation runs before any id is assigned. This is what lets validateInput tell a
	    	// new form, whose id is still null, from an edit in its duplicate-name check.
	    	Map<String, String> errList = validateInput(formBean);
	    	if(errList != null && errList.size() > 0) 
	    	{
	    		// On failure the same bean goes back to the page, carrying its trimmed and partly
	    		// cleared values, with the error map under errorList and the INPUT result.
	    		request.setAttribute("errorList", errList);
				// The name and table name are localized before redisplay. The table can be null
				// here when no tableID was sent for a new form, hence the check.
				formBean.setFormName(formBean.getFormName(request.getLocale()));
				if (formBean.getTableBean() != null) {
					formBean.getTableBean().setTableName(formBean.getTableBean().getTableName(request.getLocale()));
				}
	    		request.setAttribute("formBean", formBean);
	    		return INPUT;
	    	}
    		
    		// The submitted resolveType is replaced with "form" for every new form and for any
    		// "search" or "list" form. Only an edited form of another type keeps the value from
    		// the request.
    		if ("add".equals(operFlag) || "search".equals(formBean.getFormType()) || "list".equals(formBean.getFormType())) {
    			formBean.setResolveType("form");
    		}
    		
    		if("add".equals(operFlag))
        	{
        		// The id comes from the DFL2_FORM sequence as a string and is parsed to Long. It
        		// is set before saving because addFormAction later links actions to this bean and
        		// writes the id into the export URL.
        		formID = sequenceService.getNewSeq("DFL2_FORM", 1);
        		formBean.setId(Long.valueOf(formID));
        	}
    		
    		dfl2FormService.saveOrUpdateFormBean(formBean);
    		
    		formBean.setFormName(formBean.getFormName(), request.getLocale());
    		
    		if("add".equals(operFlag))
        	{
        		//自动添加对应的行为
        		addFormAction(formBean, authorToken, request.getLocale());
        	}
    		
    		// Validation errors return INPUT above; any exception from the sequence, the save or
    		// addFormAction is reported as ERROR below. A failure inside addFormAction comes after
    		// the form is already saved.
    		return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
    }
    
    /**
     * 删除
     * @return
     * @throws Exception
     */
    public String delete() throws Exception {
    	HttpServletRequest request = ServletActionContext.getRequest();
    	
    	String formID = request.getParameter("formID");
    	
    	try {
    		// A blank formID is rejected before any deletion starts.
    		if (Tools.isBlank(formID)) {
	    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
	    				new String[]{"formID"}));

	    		return ERROR;
			}
    		
    		// The form's field classes are deleted first, then the form itself. If the first call
    		// throws, the second never runs and the action returns ERROR.
    		dfl2FormService.deleteFormItemClassByFormID(Long.valueOf(formID)); //删除字段类型
    		dfl2FormService.deleteFormBean(Long.valueOf(formID));
    		
    		return SUCCESS;
    	} catch (Exception ex) {
    		logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
    		return ERROR;
    	}
    }
    
    /**
     * 启用
     * @return
     * @throws Exception
     */
    public String enable() throws Exception {
    	HttpServletRequest request = ServletActionContext.getRequest();
    	
    	String formID = request.getParameter("formID");
    	
    	try {
    		if (Tools.isBlank(formID)) {
	    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
	    				new String[]{"formID"}));

	    		return ERROR;
			}
    		
    		// The form must exist and have items before it can be switched on.
    		DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
    		// An unknown id counts as success and changes nothing.
    		if (formBean == null) {
    			return SUCCESS;
    		}
    		
    		// A form cannot be enabled until it has at least one item. A null or empty item list
    		// returns ERROR with a message and leaves the stored form untouched.
    		List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemList(formBean.getId());
    		if (formItemList == null || formItemList.size() == 0) {
    			request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.form.validateError.noFormItem"));
    			return ERROR;
    		}
    		
    		// Only the flag changes; the whole loaded bean is written back through the same
    		// saveOrUpdateFormBean call that save uses.
    		formBean.setIsEnabled("1");
			dfl2FormService.saveOrUpdateFormBean(formBean);
    		
    		return SUCCESS;
    	} catch (Exception ex) {
    		logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
    		return ERROR;
    	}
    }
    
    /**
     * 停用
     * @return
     * @throws Exception
     */
    public String disable() throws Exception {
    	HttpServletRequest request = ServletActionContext.getRequest();
    	
    	String formID = request.getParameter("formID");
    	
    	try {
    		if (Tools.isBlank(formID)) {
	    		request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", 
	    				new String[]{"formID"}));

	    		return ERROR;
			}
    		
    		DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
    		// Unlike enable, disabling has no precondition on items; an unknown id also ends in
    		// SUCCESS with nothing changed.
    		if (formBean != null) {
    			formBean.setIsEnabled("0");
    			dfl2FormService.saveOrUpdateFormBean(formBean);
    		}
    		
    		return SUCCESS;
    	} catch (Exception ex) {
    		logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
    		return ERROR;
    	}
    }
    
    /**
     * 排序
     * @return
     * @throws Exception
     */
    public String order() throws Exception {
    	HttpServletRequest request = ServletActionContext.getRequest();

    	// All values of the repeated formOrder parameter are passed to orderForms unchanged, in
    	// the order the request lists them.
    	String[] formOrder = request.getParameterValues("formOrder");
    	
    	try {
    		// With no formOrder values nothing is called, and the result is still SUCCESS.
    		if (formOrder != null && formOrder.length > 0) {
	    		dfl2FormService.orderForms(formOrder);
    		}
    		return SUCCESS;
    	} catch (Exception ex) {
    		logger.error("", ex);
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
    		return ERROR;
    	}
    }
    
	/**
	 * 自动添加表单行为
	 * @param formBean {@link com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean}
	 * @param authorToken
	 * @param locale 
	 * @throws Exception
	 */
	public static void addFormAction(DFL2FormBean formBean, AuthorToken authorToken, Locale locale) throws Exception
	{
		// Being static, this method cannot reach the instance's service fields, so it fetches the
		// sequence and form services from the Spring context by bean name. Callers need only the
		// saved form, a token and a locale.
		ISequenceService sequenceService = (ISequenceService) SpringContextUtil.getBean("sequenceService");
		IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
		
    	DFL2FormActionBean formActionBean = null;
    	String formActionID = null;
    	// The form type selects a fixed set of default actions: "search" gets search, add and
    	// export; "list" gets detail, modify and delete; "add" gets save; "modify" gets save and
    	// return; "detail" gets modify and return. Any other type gets none. Each action takes a
    	// new id from the DFL2_FORM_ACTION sequence and is saved at once.
    	if ("search".equals(formBean.getFormType())) {
    		formActionBean = new DFL2FormActionBean(); //查询数据
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			// seqNum sets the action's place among this form's actions, numbered from 1 within
			// each type's set.
			formActionBean.setSeqNum(1);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			// The action's name is the text for the given locale, read from the resource key that
			// matches its action code.
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.search", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("search");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/queryRecords.action");
			formActionBean.setTargetShowType("0");
			// The search action targets the first form returned for this table and group with the
			// codes "list" and "form". If one exists, the action points to it and is enabled;
			// otherwise it is saved disabled with no target. The lookup sees only forms already
			// stored, so a search form created before its list form gets a disabled search action.
			List<DFL2FormBean> formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "list", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			formActionBean = new DFL2FormActionBean(); //添加数据
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setSeqNum(2);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.add", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("add");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/loadRecord.action");
			formActionBean.setTargetShowType("0");
			// The add action reuses formList and looks for a stored form with codes "add" and
			// "form" in the same table and group. It is enabled only when one is found.
			formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "add", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			formActionBean = new DFL2FormActionBean(); //导出数据
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			// Export is always created disabled and never gets a target form, regardless of which
			// other forms exist.
			formActionBean.setIsEnabled("0");
			formActionBean.setSeqNum(3);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.export", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("export");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			// The export URL embeds this form's id and ends with an empty configID value; for
			// example, form 42 yields ".../exportRecords.action?formID=42&configID=".
			// formBean.getId() must therefore be non-null here, which save ensures before calling.
			formActionBean.setActionURL(new StringBuilder("/acrm/dfl2/view/form/exportRecords.action?formID=")
					.append(formBean.getId().toString()).append("&configID=").toString());
			formActionBean.setTargetShowType(null);
			formActionBean.setTargetFormID(null);
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
    		
    	} else if ("list".equals(formBean.getFormType())) {
    		formActionBean = new DFL2FormActionBean(); //查看详情
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setSeqNum(1);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.detail", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("detail");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/viewRecord.action");
			formActionBean.setTargetShowType("0");
			// The detail action is shown as a link and targets a stored form with codes "detail"
			// and "form" in the same table and group.
			List<DFL2FormBean> formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "detail", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("link");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			formActionBean = new DFL2FormActionBean(); //修改
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setSeqNum(2);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.modify", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("modify");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/loadRecord.action");
			formActionBean.setTargetShowType("0");
			// The modify action follows the same rule with the "modify" code and also loads
			// through loadRecord, like the search form's add action.
			formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "modify", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("link");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			formActionBean = new DFL2FormActionBean(); //删除
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			// Delete never needs a target form, so it is always enabled. It has targetShowType "1"
			// and carries RecordSkip.jsp as its target URL instead of a form id.
			formActionBean.setIsEnabled("1");
			formActionBean.setSeqNum(3);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.delete", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("delete");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/deleteRecord.action");
			formActionBean.setTargetShowType("1");
			formActionBean.setTargetFormID(null);
			formActionBean.setTargetURL("/acrm/dfl2/view/form/RecordSkip.jsp");
			formActionBean.setShowType("link");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
    	} else if ("add".equals(formBean.getFormType()) || "modify".equals(formBean.getFormType())) {
    		formActionBean = new DFL2FormActionBean(); //保存
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setSeqNum(1);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.save", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("save");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/saveRecord.action");
			formActionBean.setTargetShowType("0");
			// Both add and modify forms look up a "detail" form as the save action's target, not
			// an "add" or "modify" one.
			List<DFL2FormBean> formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "detail", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			// Only modify forms get a return action. It has no URL and isAction "0", and it
			// carries inline script that goes one step back in browser history.
			if ("modify".equals(formBean.getFormType())) {
				formActionBean = new DFL2FormActionBean(); //返回
	    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
				formActionBean.setId(Long.valueOf(formActionID));
				formActionBean.setCreateTime(new Date());
				formActionBean.setCreateBy(authorToken.getUserID());
				formActionBean.setUpdateTime(new Date());
				formActionBean.setUpdateBy(authorToken.getUserID());
				formActionBean.setIsEnabled("1");
				formActionBean.setSeqNum(3);
				formActionBean.setRemark(null);
				formActionBean.setFormBean(formBean);
				formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.return", locale));
				formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
				formActionBean.setActionCode("return");
				formActionBean.setActionValidateJS("function returnActionOnclick(){history.go(-1);}");
				formActionBean.setActionValidatePreSave(null);
				formActionBean.setActionURL(null);
				formActionBean.setTargetShowType(null);
				formActionBean.setTargetFormID(null);
				formActionBean.setTargetURL(null);
				formActionBean.setShowType("button");
				formActionBean.setShowPosition("default");
				formActionBean.setActionShowCondition(null);
				formActionBean.setIsAction("0");
				formActionBean.setActionIcon(null);
				dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
				formActionBean.setActionName(formActionBean.getActionName(), locale);
			}
    	} else if ("detail".equals(formBean.getFormType())) {
    		// A detail form's modify action is a button that targets a stored "modify" form in the
    		// same table and group. It is enabled only when one exists.
    		formActionBean = new DFL2FormActionBean(); //修改
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setSeqNum(1);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.modify", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("modify");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL("/acrm/dfl2/view/form/loadRecord.action");
			formActionBean.setTargetShowType("0");
			List<DFL2FormBean> formList = dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "modify", "form", null);
			if (formList != null && formList.size() > 0) {
				formActionBean.setIsEnabled("1");
				formActionBean.setTargetFormID(formList.get(0).getId().toString());
			} else {
				formActionBean.setIsEnabled("0");
				formActionBean.setTargetFormID(null);
			}
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			// This return action matches the one built for modify forms: always enabled, seqNum 3,
			// no URL, and history-back script.
			formActionBean = new DFL2FormActionBean(); //返回
    		formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
			formActionBean.setId(Long.valueOf(formActionID));
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(authorToken.getUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(authorToken.getUserID());
			formActionBean.setIsEnabled("1");
			formActionBean.setSeqNum(3);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.return", locale));
			formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_norm);
			formActionBean.setActionCode("return");
			formActionBean.setActionValidateJS("function returnActionOnclick(){history.go(-1);}");
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL(null);
			formActionBean.setTargetShowType(null);
			formActionBean.setTargetFormID(null);
			formActionBean.setTargetURL(null);
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("0");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
    	}
	}
}
