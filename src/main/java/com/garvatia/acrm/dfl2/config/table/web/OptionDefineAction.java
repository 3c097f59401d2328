/*
 * Serves a Struts2 admin screen for managing selectable options, which belong either to the shared
 * public option field (grouped by namespace) or to one specific field. Each public action method
 * reads request parameters through ServletActionContext and fills in defaults for a blank fieldID,
 * parentID or namespaceID. It then calls IDFL2DataService, puts the results into request
 * attributes for the view, and returns a result name such as "success", "search", "ajax", "input"
 * or "error". save runs validateInput, which normalises the bean in place before checking rules
 * and uniqueness. Every action catches its exceptions, logs them and exposes the message under
 * PAGE_ERROR_MESSAGE, so a failure becomes an "error" result rather than propagating.
 */
package com.garvatia.acrm.dfl2.config.table.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 
* <p>Description:Specification definition</p>
 */
public class OptionDefineAction extends ActionSupport {
	
	private static final long serialVersionUID = 8788726644846820259L;

	private static Logger logger = Logger.getLogger(OptionDefineAction.class);
	
	/**
	 * Injected through its setter; every action method dereferences it, so it must be set before
	 * any action runs.
	 */
	private IDFL2DataService dfl2DataService = null; 
	
	//sequence service
    private ISequenceService sequenceService = null;
	
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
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
	 * Validation
	 */
	private Map<String, String> validateInput(DFL2OptionBean optionBean, String oldOptionID) throws Exception {
		// Returns a map from form field name to message; an empty map means the bean is valid. As
		// a side effect it trims the ID, parentID, namespaceID and optionName, and sets ownerType
		// and sometimes namespaceID on the bean, so save persists the normalised values.
		Map<String, String> errMessage = new HashMap<String, String>();
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		// optionID
		if (Tools.isBlank(optionBean.getId())) {
			errMessage.put("optionID", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.option.optionID") }));
		} else {
			// Trimming happens before the length check, so "  ab  " is measured as 2 characters
			// and stored without the spaces.
			optionBean.setId(optionBean.getId().trim());
			if (optionBean.getId().length() > 64) {
				errMessage.put("optionID", getText("dfl2.common.validateError.maxLength", new String[] {
						getText("dfl2.option.optionID"), "64" }));
			} else {
    			// \w allows only letters, digits and underscore: "ab_1" passes, "ab-1" or "a b"
    			// fails.
    			Pattern pattern = Pattern.compile("^\\w+$");
    			Matcher matcher = pattern.matcher(optionBean.getId());
    			if (!matcher.matches()) {
    				errMessage.put("optionID", getText("dfl2.option.validateError.optionID.expr")); 
    			}
			}
		}
		//parentID
		if (Tools.isBlank(optionBean.getParentID())) {
			errMessage.put("parentID", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.option.parentName") }));
		} else {
			optionBean.setParentID(optionBean.getParentID().trim());
			// The parent ID limit is 62 characters, unlike the 64 allowed for the option ID.
			if (optionBean.getParentID().length() > 62) {
				errMessage.put("parentID", getText("dfl2.common.validateError.maxLength", new String[] {
						getText("dfl2.option.parentName"), "62" }));
			}
		}
		// fieldID
		if (optionBean.getFieldID() == null) {
			errMessage.put("fieldID", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.field") }));
		} else if (DFL2Constants.DFL_OPTION_fieldID.equals(String.valueOf(optionBean.getFieldID()))) {
			optionBean.setOwnerType(DFL2Constants.DFL_OPTION_OWNER_TYPE_public);
			//namespaceID
			if (Tools.isBlank(optionBean.getNamespaceID())) {
				errMessage.put("namespaceID", getText("dfl2.common.validateError.notNull",
						new String[] { getText("dfl2.option.namespaceID") }));
			} else {
				optionBean.setNamespaceID(optionBean.getNamespaceID().trim());
				if (optionBean.getNamespaceID().length() > 30) {
					errMessage.put("namespaceID", getText("dfl2.common.validateError.maxLength", new String[] {
							getText("dfl2.option.namespaceID"), "30" }));
				}
			}
		} else {
			// Any other field owns its options directly: the owner type and the default namespace
			// overwrite whatever the request sent.
			optionBean.setOwnerType(DFL2Constants.DFL_OPTION_OWNER_TYPE_field);
			optionBean.setNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
		}
		// Namespace
		if (Tools.isBlank(optionBean.getNamespaceID())) {
			errMessage.put("namespaceID", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.option.namespaceID") }));
		}
		// optionID validate
		if (errMessage.size() == 0) {
			DFL2OptionBean newOption = dfl2DataService.getOptionBean(optionBean.getFieldID(), optionBean.getId(), optionBean.getNamespaceID());
			if (newOption != null) {
				if ("add".equals(operFlag)) {
					errMessage.put("optionID", getText("dfl2.option.validateError.optionID.exist"));
				} else {
					if (!newOption.getId().equals(oldOptionID)) {
						errMessage.put("optionID", getText("dfl2.option.validateError.optionID.exist")); 
					}
				}
			}
		}
		// optionName
		if (Tools.isBlank(optionBean.getOptionName())) {
			errMessage.put("optionName", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.option.optionName") }));
		} else {
			optionBean.setOptionName(optionBean.getOptionName().trim());
			if (optionBean.getOptionName().length() > 64) {
				errMessage.put("optionName", getText("dfl2.common.validateError.maxLength", new String[] {
						getText("dfl2.option.optionName"), "64" }));
			}
		}
		// seqNum
		if (optionBean.getSeqNum() == null) {
			errMessage.put("seqNum", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.common.seqNum") }));
		} else if (!Tools.validateLong(String.valueOf(optionBean.getSeqNum())))  {
			errMessage.put("seqNum", getText("dfl2.common.validateError.mustNumber",
					new String[] { getText("dfl2.common.seqNum") }));
		}
		return errMessage;
	}

	/**
	 * Specification list
	 */
	public String list() throws Exception {
		// With operFlag "init" it only prepares the namespace selector and returns "search".
		// Otherwise it loads the children of parentID for the chosen field, adds display data to
		// each, optionally adds tree context, and returns "success", or "ajax" for operFlag
		// "ajax".
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String fieldID = request.getParameter("fieldID");
		String parentID = request.getParameter("parentID");
		String namespaceID = request.getParameter("namespaceID");
		// A blank fieldID means the public field, and a blank parentID means the top level "0".
		if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		if (Tools.isBlank(parentID)) parentID = "0";
		try {
			if ("init".equals(operFlag)) {
				List<DFL2OptionNamespaceBean> nameSpaceList = dfl2DataService.getOptionNamespaceList();
				Collections.sort(nameSpaceList);
				// Get data locale
				if (nameSpaceList != null && nameSpaceList.size() > 0) {
					for (int iNspaceIdx = 0; iNspaceIdx < nameSpaceList.size(); iNspaceIdx++) {
						DFL2OptionNamespaceBean namespaceBean = nameSpaceList.get(iNspaceIdx);
						// The locale-specific name is written back into the plain name so the view
						// can read the ordinary getter.
						namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(request.getLocale()));					
					}
				}
				request.setAttribute("nameSpaceList", nameSpaceList);
				return "search";
			} else {
				DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				request.setAttribute("fieldBean", fieldBean);
				List<DFL2OptionBean> childOptionBeanList = null;
				// There are three cases. For the public field, its options in the requested
				// namespace are loaded, and the pager is passed only when no namespace is chosen.
				// A field using the default namespace gets its own field-owned options. A field
				// pointing at another namespace shows that namespace's public options, and fieldID
				// and namespaceID are rewritten so the tree lookups below query the public field.
				// A field with a blank namespace leaves the list null.
				if (DFL2Constants.DFL_OPTION_fieldID.equals(String.valueOf(fieldBean.getId()))) {
					Pager pager = new Pager(request);
					if (!Tools.isBlank(namespaceID)) {
						childOptionBeanList = dfl2DataService.getOptionList(parentID, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), namespaceID, DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, null);
					} else {
						childOptionBeanList = dfl2DataService.getOptionList(parentID, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), namespaceID, DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, pager);
					}
				} else if (DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID())) {
					childOptionBeanList = dfl2DataService.getOptionList(parentID, fieldBean.getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field, null, null);
					namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID;
				} else if (!Tools.isBlank(fieldBean.getOptionNamespaceID())) {
					childOptionBeanList = dfl2DataService.getOptionList(parentID, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), fieldBean.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, null);
					fieldID = DFL2Constants.DFL_OPTION_fieldID;
					namespaceID = fieldBean.getOptionNamespaceID();
				}
				// Caches the namespace of the current page so most options skip a lookup; options
				// in any other namespace are fetched one by one and not cached.
				Map<String, DFL2OptionNamespaceBean> namespaceMap = new HashMap<String, DFL2OptionNamespaceBean>();
				// parent option namespace
				if (!Tools.isBlank(namespaceID)) {
					DFL2OptionNamespaceBean namespaceBean = dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
					namespaceMap.put(namespaceBean.getId(), namespaceBean);
				}
				if (childOptionBeanList != null && childOptionBeanList.size() > 0) {
					// Sorting uses the bean's own Comparable ordering.
					Collections.sort(childOptionBeanList);
					for (int iOptIdx = 0; iOptIdx < childOptionBeanList.size(); iOptIdx++) {
						DFL2OptionBean optionBean = childOptionBeanList.get(iOptIdx);
						optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
						optionBean.setFieldBean(fieldBean);
						DFL2OptionNamespaceBean namespaceBean = namespaceMap.get(optionBean.getNamespaceID());
						if (namespaceBean == null) {
							namespaceBean = dfl2DataService.getOptionNamespaceBeanByID(optionBean.getNamespaceID());
						}
						if (namespaceBean != null) {
							optionBean.setNamespaceDesc(namespaceBean.getNamespaceName(request.getLocale()));
							optionBean.setIsTreeShow(namespaceBean.getIsTreeShow());
						}
					}
				}
				request.setAttribute("childOptionBeanList", childOptionBeanList);
				// && binds tighter than ||, so this reads (a namespace other than "0" whose bean
				// has isTreeShow "1") or (namespace "0" and a field shown as "tree").
				if (!Tools.isBlank(namespaceID) && !"0".equals(namespaceID)
						&& namespaceMap.get(namespaceID) != null
						&& "1".equals(namespaceMap.get(namespaceID).getIsTreeShow())
						|| "0".equals(namespaceID)
						&&fieldBean != null && "tree".equals(fieldBean.getShowType())) {
					// For tree display it loads the option whose ID is parentID and then that
					// option's own parent. With parentID "P2" whose parent is "P1", optionBean is
					// P2 and parentOptionBean is P1. If no option has ID parentID, both attributes
					// are null.
					DFL2OptionBean optionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), parentID, namespaceID);
					if (optionBean != null) optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
					request.setAttribute("optionBean", optionBean);
					DFL2OptionBean parentOptionBean = null;
					if (optionBean != null) {
						parentOptionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), optionBean.getParentID(), namespaceID);
					}
					if (parentOptionBean != null) parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
					request.setAttribute("parentOptionBean", parentOptionBean);
				}
				if (!"ajax".equals(operFlag)) {
					return "success";
				} else {
					// The ajax view reads the same list under a second attribute name.
					request.setAttribute("optionList", childOptionBeanList);
					return "ajax";
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Initialize data
	 */
	public String load() throws Exception {
		// Prepares the add or edit form: the field, the option, the form's oldOptionID, the
		// namespace, tree parent context and the localized namespace selector.
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String fieldID = request.getParameter("fieldID");
		String parentID = request.getParameter("parentID");
		String optionID = request.getParameter("optionID");
		String namespaceID = request.getParameter("namespaceID");
		if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		if (Tools.isBlank(parentID)) parentID = "0";
		// Unlike list, load also defaults a blank namespace to the default namespace.
		if (Tools.isBlank(namespaceID)) namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID; 
		try {
			String ownerType = "";
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			// Only the public field keeps the requested namespace; any other field always uses its
			// configured namespace, whatever the request says.
			if (DFL2Constants.DFL_OPTION_fieldID.equals(String.valueOf(fieldBean.getId()))) {
				ownerType = DFL2Constants.DFL_OPTION_OWNER_TYPE_public;
			} else {
				namespaceID = fieldBean.getOptionNamespaceID();
				ownerType = DFL2Constants.DFL_OPTION_OWNER_TYPE_field;
			}
			fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
			request.setAttribute("fieldBean", fieldBean);
			DFL2OptionBean optionBean = null;
			// For a new option the next sequence number is one more than the last sibling's after
			// sorting: with siblings sorted to end at seqNum 5 it proposes 6, and with no siblings
			// it proposes 1.
			if ("add".equals(operFlag)) {
				List<DFL2OptionBean> optionBeanList = dfl2DataService.getOptionList(parentID, Long.valueOf(fieldID), namespaceID, ownerType, null, null);
				Integer seqNum = 1;
				if (optionBeanList != null && optionBeanList.size() > 0) {
					Collections.sort(optionBeanList);
					seqNum = optionBeanList.get(optionBeanList.size() - 1).getSeqNum().intValue() + 1;
				}
				optionBean = new DFL2OptionBean();
				optionBean.setIsEnabled("1");
				optionBean.setSeqNum(seqNum);
				optionBean.setFieldID(Long.valueOf(fieldID));
				optionBean.setParentID(parentID);
				optionBean.setNamespaceID(namespaceID);
				optionBean.setOwnerType(ownerType);
				// The service proposes the new ID; the user may still change it, and save checks
				// it for uniqueness.
				optionID = dfl2DataService.getNewOptionID(Long.valueOf(fieldID), parentID, namespaceID);
				optionBean.setId(optionID);
			} else {
				optionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
				optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
			}
			request.setAttribute("optionBean", optionBean);
			// The form posts this back as oldOptionID, which save uses to find the record and
			// detect a changed ID.
			request.setAttribute("oldOptionID", optionBean.getId());
			DFL2OptionNamespaceBean namespaceBean = dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
			request.setAttribute("namespaceBean", namespaceBean);
			// Same tree test as in list, but only the parent option under which the add or edit
			// takes place is loaded.
			if (!Tools.isBlank(namespaceID) && !"0".equals(namespaceID)
					&& namespaceBean != null && "1".equals(namespaceBean.getIsTreeShow())
					|| "0".equals(namespaceID) 
							&&fieldBean != null && "tree".equals(fieldBean.getShowType())) {
				DFL2OptionBean parentOptionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), parentID, namespaceID);
				if (parentOptionBean != null)
					parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
				request.setAttribute("parentOptionBean", parentOptionBean);
			} 
			List<DFL2OptionNamespaceBean> nameSpaceList = dfl2DataService.getOptionNamespaceList();
			Collections.sort(nameSpaceList);
			// Get data locale
			if (nameSpaceList != null && nameSpaceList.size() > 0) {
				for (int iNspaceIdx = 0; iNspaceIdx < nameSpaceList.size(); iNspaceIdx++) {
					DFL2OptionNamespaceBean currNamespaceBean = nameSpaceList.get(iNspaceIdx);
					currNamespaceBean.setNamespaceName(currNamespaceBean.getNamespaceName(request.getLocale()));					
				}
			}
			request.setAttribute("nameSpaceList", nameSpaceList);
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * Save
	 */
	public String save() throws Exception {
		// Builds the bean from request parameters, validates it, and either re-renders the form
		// with "input" or persists it. The session must hold an AuthorToken, since its user ID
		// fills the audit fields.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		String fieldID = request.getParameter("fieldID");
		String parentID = request.getParameter("parentID");
		String namespaceID = request.getParameter("namespaceID");
		String oldOptionID = request.getParameter("oldOptionID");
		if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		if (Tools.isBlank(parentID)) parentID = "0";
		if (Tools.isBlank(namespaceID)) namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID;
		try {
			DFL2OptionBean optionBean = null;
			// A new option gets create and update stamps plus parent and field from the request.
			// On edit the stored record is loaded by oldOptionID so values not posted by the form,
			// such as the create stamps and parent, are kept.
			if ("add".equals(operFlag)) {
				optionBean = new DFL2OptionBean();
				optionBean.setCreateTime(new Date());
				optionBean.setCreateBy(authorToken.getUserID());
				optionBean.setUpdateTime(new Date());
				optionBean.setUpdateBy(authorToken.getUserID());
				optionBean.setParentID(parentID);
				optionBean.setFieldID(Long.valueOf(fieldID));
			} else { //edit
				optionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), oldOptionID, namespaceID);
				optionBean.setUpdateTime(new Date());
				optionBean.setUpdateBy(authorToken.getUserID());			
			}
			// The ID comes from the form and may differ from oldOptionID on edit; that case is
			// handled after saving.
			optionBean.setId(request.getParameter("optionID"));
			optionBean.setIsEnabled(request.getParameter("isEnabled"));
			optionBean.setOptionName(request.getParameter("optionName"));
			String seqNum = request.getParameter("seqNum");
			boolean seqNumInvalid = false;
			// A blank seqNum leaves the bean's current value: null for a new option, which
			// validateInput then reports, or the stored value on edit. Text that is not a number
			// only sets a flag here.
			if (!Tools.isBlank(seqNum)) {
				try {
					optionBean.setSeqNum(Integer.valueOf(seqNum));
				} catch (NumberFormatException nfe) {
					seqNumInvalid = true;
				}
			}
			// These two come straight from the request without defaults; validateInput then
			// overrides both for any field other than the public one.
			optionBean.setNamespaceID(request.getParameter("namespaceID"));
			optionBean.setOwnerType(request.getParameter("ownerType"));
			Map<String, String> errList = validateInput(optionBean, oldOptionID);
			// Added after validateInput so it replaces that method's message for the same key. For
			// "abc" on add, seqNum stays null, validateInput reports notNull, and this turns it
			// into mustNumber.
			if (seqNumInvalid) {
				errList.put("seqNum", getText("dfl2.common.validateError.mustNumber",
						new String[] { getText("dfl2.common.seqNum") }));
			}
			// The error path reloads the same context as load so the form re-renders with the
			// user's values and the errors; it uses the defaulted namespaceID rather than the
			// posted one.
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				request.setAttribute("optionBean", optionBean);
				request.setAttribute("oldOptionID", oldOptionID);
				DFL2OptionNamespaceBean namespaceBean = dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
				request.setAttribute("namespaceBean", namespaceBean);
				DFL2OptionBean parentOptionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), parentID, namespaceID);
				if (parentOptionBean != null)
					parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
				request.setAttribute("parentOptionBean", parentOptionBean);
				List<DFL2OptionNamespaceBean> nameSpaceList = dfl2DataService.getOptionNamespaceList();
				Collections.sort(nameSpaceList);
				// Get data locale
				if (nameSpaceList != null && nameSpaceList.size() > 0) {
					for (int iNspaceIdx = 0; iNspaceIdx < nameSpaceList.size(); iNspaceIdx++) {
						DFL2OptionNamespaceBean currNamespaceBean = nameSpaceList.get(iNspaceIdx);
						currNamespaceBean.setNamespaceName(currNamespaceBean.getNamespaceName(request.getLocale()));					
					}
				}
				request.setAttribute("nameSpaceList", nameSpaceList);
				return "input";
			}
			//save
			dfl2DataService.saveOrUpdateOptionBean(optionBean);
			optionBean.setOptionName(optionBean.getOptionName(), request.getLocale());
			// option ID changed while editing: remove the entry stored under the old ID
			if (!"add".equals(operFlag) && !Tools.isBlank(oldOptionID)
					&& !oldOptionID.equals(optionBean.getId())) {
				// The old record is removed only after the new one saves, so if saving throws, the
				// catch returns "error" and the old record is still there. For a field shown as
				// "tree" deleteChildOptions is called, otherwise deleteOptionBean, both with the
				// old ID.
				DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(optionBean.getFieldID());
				if (fieldBean != null && "tree".equals(fieldBean.getShowType())) {
					dfl2DataService.deleteChildOptions(optionBean.getFieldID(), oldOptionID, optionBean.getNamespaceID());
				} else {
					dfl2DataService.deleteOptionBean(optionBean.getFieldID(), oldOptionID, optionBean.getNamespaceID());
				}
			}
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Delete
	 */
	public String delete() throws Exception {
		 // Removes one option, choosing the service call by whether its tree is shown as a tree;
		 // optionID is required.
		 HttpServletRequest request = ServletActionContext.getRequest();
		 String fieldID = request.getParameter("fieldID");
		 String optionID = request.getParameter("optionID");
		 String namespaceID = request.getParameter("namespaceID");
		 if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		 if (Tools.isBlank(namespaceID)) namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID;
		 try {
			if (Tools.isBlank(optionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull",
						new String[] { "optionID" }));
				return "error";
			}
			// For field "0" with a namespace other than "0", the namespace's isTreeShow flag
			// decides; otherwise the field's showType decides. In both cases tree display uses
			// deleteChildOptions and any other display uses deleteOptionBean.
			if ("0".equals(fieldID) && !"0".equals(namespaceID)) {
				DFL2OptionNamespaceBean namespace = dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
				if ("1".equals(namespace.getIsTreeShow())) {
					dfl2DataService.deleteChildOptions(Long.valueOf(fieldID), optionID, namespaceID);
				} else {
					dfl2DataService.deleteOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
				}
			} else {
				DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				if ("tree".equals(fieldBean.getShowType())) {
					dfl2DataService.deleteChildOptions(Long.valueOf(fieldID), optionID, namespaceID);
				} else {
					dfl2DataService.deleteOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
				}
			}
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}	
	
	/**
	 * Active
	 */
	public String enable() throws Exception {
		 // Sets isEnabled to "1" on one option and saves it; a missing option is silently ignored
		 // and still returns "success".
		 HttpServletRequest request = ServletActionContext.getRequest();
		 String fieldID = request.getParameter("fieldID");
		 String optionID = request.getParameter("optionID");
		 String namespaceID = request.getParameter("namespaceID");
		 if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		 if (Tools.isBlank(namespaceID)) namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID;
		 try {
			if (Tools.isBlank(optionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull",
						new String[] { "optionID" }));
				return "error";
			}
			// A field with its own namespace, other than the default, shares public options, so
			// the lookup is redirected to the public field while keeping the requested namespace.
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			if (!Tools.isBlank(fieldBean.getOptionNamespaceID())
					&& !DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID()))
				fieldID = DFL2Constants.DFL_OPTION_fieldID;
			DFL2OptionBean optionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
			if (optionBean != null) {
				optionBean.setIsEnabled("1");
				dfl2DataService.saveOrUpdateOptionBean(optionBean);
			}
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}	
	
	/**
	 * Deactivate
	 */
	public String disable() throws Exception {
		 // Mirror of enable that stores "0"; the same public-field redirection decides where the
		 // option is looked up.
		 HttpServletRequest request = ServletActionContext.getRequest();
		 String fieldID = request.getParameter("fieldID");
		 String optionID = request.getParameter("optionID");
		 String namespaceID = request.getParameter("namespaceID");
		 if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		 if (Tools.isBlank(namespaceID)) namespaceID = DFL2Constants.DFL_OPTION_NAMESPACE_defaultID;
		 try {
			if (Tools.isBlank(optionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull",
						new String[] { "optionID" }));
				return "error";
			}
			// Same redirect as in enable, so enable and disable always touch the same record for a
			// given request.
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			if (!Tools.isBlank(fieldBean.getOptionNamespaceID())
					&& !DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID()))
				fieldID = DFL2Constants.DFL_OPTION_fieldID;
			DFL2OptionBean optionBean = dfl2DataService.getOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
			if (optionBean != null) {
				optionBean.setIsEnabled("0");
				dfl2DataService.saveOrUpdateOptionBean(optionBean);
			}
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}	
	
	/**
	 * Options for ajax processor list
	 */
	public String loadOptionHandlerList() throws Exception {
		 // Loads options through a handler class named in the field's optionHandler string,
		 // "className?params". The class is created by reflection, so it must implement
		 // DFL2OptionListHandler and have a public no-argument constructor; its loadOptionList is
		 // called with null and the parameter string.
		 HttpServletRequest request = ServletActionContext.getRequest();
		 String fieldID = request.getParameter("fieldID");
		 String parentID = request.getParameter("parentID");
		 String loadFlag = request.getParameter("loadFlag");
		 if (Tools.isBlank(fieldID)) fieldID = DFL2Constants.DFL_OPTION_fieldID;
		 try {
			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull",
						new String[] { "fieldID" }));
				return "error";
			}
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			if (fieldBean != null && !Tools.isBlank(fieldBean.getOptionHandler())) {
				String optionHandler = fieldBean.getOptionHandler();
				String className = optionHandler;
				String params = "";
				// Only a '?' after position 0 splits the string: "com.x.Handler?a=1" gives class
				// "com.x.Handler" and params "a=1", while a missing '?' or a leading one leaves
				// everything as the class name and params empty.
				int nSplitPos = optionHandler.indexOf('?');
				if (nSplitPos > 0) {
					className = optionHandler.substring(0, nSplitPos);
					params = optionHandler.substring(nSplitPos + 1);
				}
				
				Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
				String targetFieldID = paramMap.get("targetFieldID");
				DFL2OptionListHandler optionListInitClass = null;
				List<DFL2OptionBean> optionList = null;
				// When the field refers to a target field, the options come from the target
				// field's handler, with the current parentID injected into its parameters; the
				// field's own handler class is then not instantiated.
				if (!Tools.isBlank(targetFieldID)) {  // if imported field
					DFL2FieldBean targetFieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(targetFieldID));
					if (targetFieldBean != null && !Tools.isBlank(targetFieldBean.getOptionHandler())) {
						String targetOptionHandler = targetFieldBean.getOptionHandler();
						String targetClassName = targetOptionHandler;
						String targetParams = "";
						nSplitPos = targetOptionHandler.indexOf('?');
						if (nSplitPos > 0) {
							targetClassName = targetOptionHandler.substring(0, nSplitPos);
							targetParams = targetOptionHandler.substring(nSplitPos + 1);
						}
						paramMap = DFL2Util.getParamMapFromStr(targetParams);
						paramMap.put("parentID", parentID);
						targetParams = DFL2Util.getParamsFromMap(paramMap);
						optionListInitClass = (DFL2OptionListHandler) Class.forName(targetClassName).newInstance();
						optionList = optionListInitClass.loadOptionList(null, targetParams);
					}
					if (targetFieldBean != null) {
						//While redundant relationship data export, avoid another relationship of the same dimension coincidence, set the code_tableID
						if ("dexport".equals(loadFlag)) {
							request.setAttribute("targetFieldCode", targetFieldBean.getFieldCode() + "_" + targetFieldBean.getTableID());
						} else {
							request.setAttribute("targetFieldCode", targetFieldBean.getFieldCode());	
						}
					}
					request.setAttribute("targetFieldID", targetFieldID);
				} else { // tree or lists
					// A "tree" field passes parentID to its own handler so one level is loaded per
					// call. A "select" field, or any other show type, loads nothing, and
					// optionList stays null.
					if ("tree".equals(fieldBean.getShowType())) {
						paramMap.put("parentID", parentID);
						params = DFL2Util.getParamsFromMap(paramMap);
						optionListInitClass = (DFL2OptionListHandler) Class.forName(className).newInstance();
						optionList = optionListInitClass.loadOptionList(null, params);
						request.setAttribute("fieldID", fieldID);
					} else if ("select".equals(fieldBean.getShowType())) {
					}
				}
				// Names are localized in place, as in list, so the view reads the plain getter.
				if (optionList != null && optionList.size() > 0) {
					for (int iIdx = 0; iIdx < optionList.size(); iIdx++) {
						DFL2OptionBean option = optionList.get(iIdx);
						option.setOptionName(option.getOptionName(request.getLocale()));
					}
				}
				// If the field has no handler, none of these attributes are set, but the result is
				// still "success".
				request.setAttribute("optionList", optionList);
				request.setAttribute("showType", fieldBean.getShowType());
			}
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
