/*
 * Handles the Struts 2 requests for managing form item classes, a tree of categories under a form,
 * keyed by String IDs with parent ID "0" at the top level. Each public method reads its parameters
 * from the servlet request, calls the injected IDFL2FormService, and hands results to the view as
 * request attributes, returning "success", "error", "input" or, for list, "ajax". load prepares a
 * bean for the edit page; save rebuilds it from request fields, checks it with validateInput and
 * only then fetches a new tree-node ID from ISequenceService for additions; delete removes by ID.
 * Both services must be set through their setters first, since every action method uses the form
 * service without a null check.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class ItemClassDefineAction extends ActionSupport {
	private static final long serialVersionUID = -3481295783699480261L;
	private static Logger logger = Logger.getLogger(ItemClassDefineAction.class);	
	
	/**
	 * Null until injected; every action method dereferences it directly.
	 */
	private IDFL2FormService dfl2FormService = null;
	/**
	 * Used only by save when adding, to generate a new tree-node ID under the parent.
	 */
	private ISequenceService sequenceService = null;

	/**
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * @param dfl2FormService the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * @param sequenceService the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	/**
	 * 校验输入数据合法性
	 * @param itemClassBean
	 * @return
	 */
	private Map<String, String> validateInput(DFL2FormItemClassBean itemClassBean) {
		Map<String, String> errMessage = new HashMap<String,String>();
		if (Tools.isBlank(itemClassBean.getClassName())) {
			errMessage.put("className", getText("dfl2.common.validateError.notNull", new String[]{getText("dfl2.formItemClass.className")}));
		} else {
			itemClassBean.setClassName(itemClassBean.getClassName().trim());
			if (itemClassBean.getClassName().length()>50) {
				errMessage.put("className", getText("dfl2.common.validateError.maxLength", new String[]{getText("dfl2.formItemClass.className"),"50"}));
			}
		}
		// classCode is kept and required only when the form's resolveType is "qa"; for any other
		// form, or no form, it is cleared to null so it is never stored.
		if (itemClassBean.getFormBean()!=null && "qa".equals(itemClassBean.getFormBean().getResolveType())) {
			if (Tools.isBlank(itemClassBean.getClassCode())) {
				errMessage.put("classCode", getText("dfl2.common.validateError.notNull", new String[]{getText("dfl2.formItemClass.classCode")}));
			} else {
				itemClassBean.setClassCode(itemClassBean.getClassCode().trim());
				if (itemClassBean.getClassCode().length()>32) {
					errMessage.put("classCode", getText("dfl2.common.validateError.maxLength", new String[]{getText("dfl2.formItemClass.classCode"),"32"}));
				}
			}
		} else {
			itemClassBean.setClassCode(null);
		}
		if (itemClassBean.getFormBean()==null) {
			errMessage.put("formID", getText("dfl2.common.validateError.notNull", new String[]{getText("dfl2.formItemClass.formName")}));
		}
		if (itemClassBean.getSeqNum()==null) {
			errMessage.put("seqNum", getText("dfl2.common.validateError.notNull", new String[]{getText("dfl2.common.seqNum")}));
		} else {
			if (!Tools.validateLong(String.valueOf(itemClassBean.getSeqNum()))) {
				errMessage.put("seqNum", getText("dfl2.common.validateError.mustNumber", new String[]{getText("dfl2.common.seqNum")}));
			}
		}
		// A null, empty or literal "null" isEnabled is skipped; otherwise the trimmed value must
		// be at most one character, such as "1".
		if (itemClassBean.getIsEnabled()!=null && itemClassBean.getIsEnabled().length()>0 && !"null".equals(itemClassBean.getIsEnabled())) {
			itemClassBean.setIsEnabled(itemClassBean.getIsEnabled().trim());
			if (itemClassBean.getIsEnabled().length()>1) {
				errMessage.put("isEnabled", getText("dfl2.common.validateError.maxLength", new String[]{getText("dfl2.common.isEnabled"),"1"}));
			}
		}
				
		return errMessage;
	}
	
	/**
	 * Shows the children of one tree node. A missing, empty or literal "null" parentID falls back
	 * to "0", the top level.
	 */
	public String list() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String formID = request.getParameter("formID");
		String parentID = request.getParameter("parentID");
		if (parentID==null || parentID.length()==0 || "null".equals(parentID)) {
			parentID = "0";
		}
		
		try {
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"formID"}));
				// ActionSupport.ERROR is the same "error" string the other branches return.
				return ERROR;
			}
			
			// Long.valueOf throws NumberFormatException for a non-numeric formID; the catch block
			// below turns that into an "error" result.
			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			
			// Replaces the stored name with its locale-specific form on the bean for display only;
			// nothing is saved here.
			formBean.setFormName(formBean.getFormName(request.getLocale()));
			request.setAttribute("formBean", formBean);
			
			List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(formBean.getId(), parentID);
			Collections.sort(itemClassList);
			if (itemClassList!=null && itemClassList.size()>0) {
				for (int iIdx=0;iIdx<itemClassList.size();iIdx++) {
					DFL2FormItemClassBean itemClassBean = itemClassList.get(iIdx);
					itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
				}
			}
			request.setAttribute("itemClassList", itemClassList);
			
			// The ajax path needs only the child list, so it returns before the two extra node
			// lookups below.
			if ("ajax".equals(operFlag)) {
				return "ajax";
			}
			
			// Loads the current node and then its parent, giving the view two levels of
			// navigation; at the top level "0" these lookups may return null, which the checks
			// allow for.
			DFL2FormItemClassBean itemClassBean = dfl2FormService.getFormItemClassBeanByID(parentID);
			if (itemClassBean!=null) {
				itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
			}
			request.setAttribute("itemClassBean", itemClassBean);
			DFL2FormItemClassBean parentItemClassBean = null;
			if (itemClassBean!=null) {
				parentItemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassBean.getParentID());
			}
			if (parentItemClassBean!=null) {
				parentItemClassBean.setClassName(parentItemClassBean.getClassName(request.getLocale()));
			}
			request.setAttribute("parentItemClassBean", parentItemClassBean);			
		} catch(Exception ex) {
			// Any failure is logged and its message shown on the error page, the same handling
			// used by every action method.
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
		
		return "success";
	}

	/**
	 * Prepares the bean for the edit page. For "add" it builds a new enabled bean under the
	 * parent; otherwise it loads the existing class by itemClassID and ignores formID.
	 */
	public String load() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String formID = request.getParameter("formID");
		String parentID = request.getParameter("parentID");
		String itemClassID = request.getParameter("itemClassID");
		if (Tools.isBlank(parentID)) {
			parentID = "0";
		}
		
		try {
			DFL2FormItemClassBean itemClassBean = null;
			if ("add".equals(operFlag)) {
				if (Tools.isBlank(formID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"formID"}));
					return "error";
				}
				
				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				Integer seqNum = 1;
				List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(formBean.getId(),parentID);
				if (itemClassList!=null && itemClassList.size()>0) {
					Collections.sort(itemClassList);
					// The next sequence number is one past that of the last sibling after sorting,
					// e.g. a last sibling with seqNum 5 gives 6; with no siblings it stays 1.
					seqNum = itemClassList.get(itemClassList.size()-1).getSeqNum().intValue()+1;
				}				

				itemClassBean = new DFL2FormItemClassBean();
				itemClassBean.setIsEnabled("1");
				itemClassBean.setFormBean(formBean);
				itemClassBean.setParentID(parentID);
				itemClassBean.setSeqNum(seqNum);
			} else {
				if (Tools.isBlank(itemClassID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"itemClassID"}));
					return "error";
				}
				
				itemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassID);
				itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
			}
			itemClassBean.getFormBean().setFormName(itemClassBean.getFormBean().getFormName(request.getLocale()));
			request.setAttribute("itemClassBean", itemClassBean);
			// Uses the bean's own parentID, so in edit mode the parent comes from the stored
			// record, not from the request.
			DFL2FormItemClassBean parentItemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassBean.getParentID());
			if (parentItemClassBean!=null) {
				parentItemClassBean.setClassName(parentItemClassBean.getClassName(request.getLocale()));
			}
			request.setAttribute("parentItemClassBean", parentItemClassBean);
		} catch(Exception ex) {
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
		
		return "success";
	}

	/**
	 * Reads the user from the session token for the audit fields; an addition stamps creator and
	 * updater, an edit stamps only the updater.
	 */
	public String save() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		String formID = request.getParameter("formID");
		String parentID = request.getParameter("parentID");
		String itemClassID = request.getParameter("itemClassID");
		if (Tools.isBlank(parentID)) {
			parentID = "0";
		}
		
		try {
			DFL2FormItemClassBean itemClassBean = null;
			if ("add".equals(operFlag)) {
				if (Tools.isBlank(formID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"formID"}));
					return "error";
				}
				
				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));

				itemClassBean = new DFL2FormItemClassBean();
				itemClassBean.setCreateTime(new Date());
				itemClassBean.setCreateBy(authorToken.getUserID());				
				itemClassBean.setUpdateTime(new Date());
				itemClassBean.setUpdateBy(authorToken.getUserID());
				itemClassBean.setFormBean(formBean);
				itemClassBean.setParentID(parentID);
			} else {
				if (Tools.isBlank(itemClassID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"itemClassID"}));
					return "error";
				}
				
				itemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassID);
				itemClassBean.setUpdateTime(new Date());
				itemClassBean.setUpdateBy(authorToken.getUserID());
			}			
			// Request values are copied raw; trimming and clearing of classCode happen later in
			// validateInput.
			itemClassBean.setIsEnabled(request.getParameter("isEnabled"));
			itemClassBean.setClassName(request.getParameter("className"));
			itemClassBean.setClassCode(request.getParameter("classCode"));
			String seqNum = request.getParameter("seqNum");
			boolean seqNumInvalid = false;
			// A blank seqNum leaves the field unchanged: null for an addition, which validateInput
			// reports, but the stored value for an edit, which passes.
			if (!Tools.isBlank(seqNum)) {
				try {
					itemClassBean.setSeqNum(Integer.valueOf(seqNum));
				} catch (NumberFormatException nfe) {
					seqNumInvalid = true;
				}
			}
		
			Map<String,String> errList = validateInput(itemClassBean);
			// An unparseable seqNum such as "abc" never reaches the Integer field, so it is
			// flagged here. For an addition validateInput has already put a not-null message under
			// "seqNum", which this overwrites, since both use the same key.
			if (seqNumInvalid) {
				errList.put("seqNum", getText("dfl2.common.validateError.mustNumber", new String[]{getText("dfl2.common.seqNum")}));
			}
			// On any error nothing is saved; names are localized again and the bean and its parent
			// are returned to the "input" view for correction.
			if (errList!=null && errList.size()>0) {
				request.setAttribute("errorList", errList);
				itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
				itemClassBean.getFormBean().setFormName(itemClassBean.getFormBean().getFormName(request.getLocale()));
				request.setAttribute("itemClassBean", itemClassBean);
				DFL2FormItemClassBean parentItemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassBean.getParentID());
				if (parentItemClassBean!=null) {
					parentItemClassBean.setClassName(parentItemClassBean.getClassName(request.getLocale()));
				}
				request.setAttribute("parentItemClassBean", parentItemClassBean);
				return "input";
			}
			
			if ("add".equals(operFlag)) {
				// The ID is requested only after validation passes, from the ID column of the
				// DFL2_FORM_ITEM_CLASS table under the given parentID.
				itemClassID = sequenceService.getNewTreeNodeID("DFL2_FORM_ITEM_CLASS","ID",parentID);
				itemClassBean.setId(itemClassID);
			}
			dfl2FormService.saveOrUpdateFormItemClassBean(itemClassBean);
			itemClassBean.setClassName(itemClassBean.getClassName(),request.getLocale());
		} catch(Exception ex) {
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
		
		return "success";
	}	

	/**
	 * Removes the class named by itemClassID; no formID or parentID is needed.
	 */
	public String delete() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		String itemClassID = request.getParameter("itemClassID");
		
		try {
			if (Tools.isBlank(itemClassID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"itemClassID"}));
				return "error";
			}
					
			dfl2FormService.deleteFormItemClassBean(itemClassID);
		} catch(Exception ex) {
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
		
		return "success";
	}	

}
