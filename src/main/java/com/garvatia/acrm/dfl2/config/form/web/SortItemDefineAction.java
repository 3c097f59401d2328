/*
 * Struts2 action that manages a dynamic form's sort items, each of which links a form to a field
 * with a sort direction and a sequence number. Each public method reads request parameters and
 * calls the form and field services. It puts results, or a PAGE_ERROR_MESSAGE attribute, on the
 * request and returns a result name. Any exception is caught, logged and turned into ERROR. The
 * three services are injected through the setters and used without null checks. New items get ids
 * from the "DFL2_FORM_SORT_ITEM" sequence and are numbered after the item that sorts last.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class SortItemDefineAction  extends ActionSupport {

	private static final long serialVersionUID = 397775180259887716L;
	private static Logger logger = Logger.getLogger(SortItemDefineAction.class);

	/**
	 * 动态字段服务
	 */
	private IDFL2FormService dfl2FormService = null;
	/**
	 * 动态字段服务
	 */
	private IDFL2DataService dfl2DataService = null;
	
	/**
	 * Sequence service
	 */
	private ISequenceService sequenceService = null;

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
	
	/**
	 * 检查输入内容
	 * 
	 * @param sortItemBean
	 *            排序项实体
	 * @throws Exception
	 */
	private Map<String, String> validateInput(DFL2FormSortItemBean sortItemBean) throws Exception {
		// Collects one message per failing input, keyed by its request name (formID, fieldID,
		// sortType, seqNum); an empty map means the bean passed.
		Map<String, String> errMessage = new HashMap<String, String>();
		// 必须的输入项目检查
		if (sortItemBean.getFormBean() == null) {
			errMessage.put("formID", getText("dfl2.common.validate.notNull", new String[] {
					getText("dfl2.sortFormItem.formName") }));
		}
		if (sortItemBean.getFieldBean() == null) {
			errMessage.put("fieldID", getText("dfl2.common.validate.notNull", new String[] {
					getText("dfl2.sortFormItem.fieldName") }));
		}
		if (Tools.isBlank(sortItemBean.getSortType())) {
			errMessage.put("sortType", getText("dfl2.common.validate.notNull", new String[] {
					getText("dfl2.sortFormItem.sortType") }));
		} else {
			// The trim is written back into the bean, so it changes the saved value as well as the
			// check. "  asc " passes as 3 characters, while "descending" (10) fails the
			// 5-character limit.
			sortItemBean.setSortType(sortItemBean.getSortType().trim());
			// 检查输入长度
			if (sortItemBean.getSortType().length() > 5) {
				errMessage.put("sortType", getText("dfl2.common.validate.maxLength", new String[] {
						getText("dfl2.sortFormItem.sortType"), "5" }));
			}
		}
		if (sortItemBean.getSeqNum() == null) {
			errMessage.put("seqNum", getText("dfl2.common.validate.notNull", new String[] {
					getText("dfl2.common.seqNum") }));
		}
		return errMessage;
	}
	
	/**
	 * 排序项目列表
	 */
	public String sortItemList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		String formID = request.getParameter("formID");
		String operFlag = request.getParameter("operFlag");
		try {
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
				return ERROR;
			}
			// A non-numeric formID makes Long.valueOf throw; the catch block then returns ERROR
			// with the exception message.
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID)); 
			request.setAttribute("formBean", formBean);
			// The list is put in the order of DFL2FormSortItemBean's own compareTo before it is
			// stored for the page.
			List<DFL2FormSortItemBean> sortItemList =
				this.dfl2FormService.getFormSortItemList(formBean.getId());
			// 按顺序排序
			Collections.sort(sortItemList);
			//设置当前语言的显示名称
			if (sortItemList != null && sortItemList.size() > 0) {
				for (int iIdx = 0; iIdx < sortItemList.size(); iIdx++) {
					DFL2FormSortItemBean sortItemBean = sortItemList.get(iIdx);
					// Replaces each field's name with its name for the request locale, so the page
					// shows a single language.
					sortItemBean.getFieldBean().setFieldName( 
							sortItemBean.getFieldBean().getFieldName(request.getLocale()));
				}
			}
			request.setAttribute("sortItemList", sortItemList);
			
			// Only operFlag "order" selects the ordering page; any other value, or none, gives
			// SUCCESS.
			if (!"order".equals(operFlag)) {
				return SUCCESS;
			} else {
				return "order";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 复制字段到表单排序项目列表
	 */
	public String sortItemCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		// The session token supplies the user id for createBy and updateBy.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String formID = request.getParameter("formID");
		String fieldID = request.getParameter("fieldID");
		try {
			
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
				return ERROR;
			}
			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "fieldID" }));
				return ERROR;
			}
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			//如果当前表单已经存在此字段则返回,否则保存
			List<DFL2FormSortItemBean> fieldSortItemList = this.dfl2FormService.getFormSortItemListByFieldID(
					fieldBean.getId(),formBean.getId());
			// If this field is already a sort item of the form, SUCCESS is returned without
			// saving, so repeating the request adds no second item.
			if (fieldSortItemList != null && fieldSortItemList.size() > 0) {
				return SUCCESS;
			}
			//获取当前最大序号
			int seqNum = 1;
			List<DFL2FormSortItemBean> formSortItemList = 
				this.dfl2FormService.getFormSortItemList(formBean.getId());
			// Takes the seqNum of the item that sorts last and adds one. If that item has seqNum
			// 5, the new item gets 6; with no items it stays 1.
			if (formSortItemList != null && formSortItemList.size() > 0) {
				Collections.sort(formSortItemList);
				seqNum = formSortItemList.get(formSortItemList.size() - 1).getSeqNum().intValue() + 1;
			}
			//初始化字段实体
			DFL2FormSortItemBean sortItemBean = new DFL2FormSortItemBean();
			// The sequence service returns the new id as a string, which is parsed into the bean's
			// Long id.
			String sortItemID = this.sequenceService.getNewSeq("DFL2_FORM_SORT_ITEM", 1);
			sortItemBean.setId(Long.valueOf(sortItemID));
			sortItemBean.setCreateTime(new Date());
			sortItemBean.setCreateBy(authorToken.getUserID());
			sortItemBean.setUpdateTime(new Date());
			sortItemBean.setUpdateBy(authorToken.getUserID());
			sortItemBean.setSeqNum(seqNum);
			sortItemBean.setFormBean(formBean);
			sortItemBean.setFieldBean(fieldBean);
			// A copied field always starts with ascending order; sortItemSave can change it later.
			sortItemBean.setSortType("asc");
			
			// 保存至数据库
			this.dfl2FormService.saveOrUpdateFormSortItemBean(sortItemBean);
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 复制批量字段到表单排序项目列表
	 */
	public String sortItemsCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String formID = request.getParameter("formID");
		String fieldIDs = request.getParameter("fieldIDs");
		try {
			// A blank fieldIDs returns before anything is read or changed, so an empty selection
			// leaves the existing items alone.
			if (Tools.isBlank(fieldIDs)) {
				return SUCCESS;
			}
			
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
				return ERROR;
			}
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			//获取当前表单排序字段
			List<DFL2FormSortItemBean> sortItemList = 
				this.dfl2FormService.getFormSortItemList(formBean.getId());
			// Maps field id to existing item. Entries are removed as the submitted ids match them,
			// and whatever is left at the end is deleted. fieldIDs therefore acts as the full
			// wanted set.
			Map<Long, DFL2FormSortItemBean> sortItemMapByID = new HashMap<Long, DFL2FormSortItemBean>();
			int seqNum = 1;
			if (sortItemList != null && sortItemList.size() > 0) {
				Collections.sort(sortItemList);
				//获取当前最大序号
				seqNum = sortItemList.get(sortItemList.size() - 1).getSeqNum().intValue() + 1;
				for (int iItemIdx = 0; iItemIdx < sortItemList.size(); iItemIdx++) {
					DFL2FormSortItemBean sortItemBean = sortItemList.get(iItemIdx);
					sortItemMapByID.put(sortItemBean.getFieldBean().getId(), sortItemBean);
				}
			}

			//保存选中的字段至数据库中
			String[] arrFieldID = fieldIDs.split(",");
			if (arrFieldID != null && arrFieldID.length > 0) {
				for (int iStrIdx= 0; iStrIdx < arrFieldID.length; iStrIdx++) {
					if (",".equals(arrFieldID[iStrIdx]) || arrFieldID[iStrIdx].length() == 0) {
						continue;
					}
					//如果当前表单已经存在此字段则保留,否则保存
					DFL2FormSortItemBean sortItemBean = sortItemMapByID.get(Long.valueOf(arrFieldID[iStrIdx]));
					if (sortItemBean == null) {
						DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iStrIdx]));
						//初始化字段实体
						String sortItemID = this.sequenceService.getNewSeq("DFL2_FORM_SORT_ITEM", 1);
						sortItemBean = new DFL2FormSortItemBean();
						sortItemBean.setId(Long.valueOf(sortItemID));
						sortItemBean.setCreateTime(new Date());
						sortItemBean.setCreateBy(authorToken.getUserID());
						sortItemBean.setUpdateTime(new Date());
						sortItemBean.setUpdateBy(authorToken.getUserID());
						// seqNum grows only when an item is created. With a last seqNum of 4 and
						// fieldIDs "9,2" both new, field 9 gets 5 and field 2 gets 6.
						sortItemBean.setSeqNum(seqNum);
						sortItemBean.setFormBean(formBean);
						sortItemBean.setFieldBean(fieldBean);
						sortItemBean.setSortType("asc");
						// 保存至数据库
						this.dfl2FormService.saveOrUpdateFormSortItemBean(sortItemBean);
						seqNum ++;
					} else {
						// Removing the entry marks the existing item as kept, so it keeps its id,
						// seqNum and sort type.
						sortItemMapByID.remove(Long.valueOf(arrFieldID[iStrIdx]));
					}
				}
				
				//删除当前不需要排序的字段
				List<DFL2FormSortItemBean> currSortItemList = new ArrayList<DFL2FormSortItemBean>(sortItemMapByID.values());
				if (currSortItemList != null && currSortItemList.size() > 0) {
					for (int iIdx = 0; iIdx < currSortItemList.size(); iIdx++) {
						this.dfl2FormService.deleteFormSortItemBean(currSortItemList.get(iIdx));
					}
					return SUCCESS;
				} else {
					return SUCCESS;
				}
			} else {
				return SUCCESS;
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 加载排序项目
	 */
	public String sortItemLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
       
		String sortItemID = request.getParameter("sortItemID");
		String operFlag = request.getParameter("operFlag");
		try {
			if (Tools.isBlank(sortItemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "sortItemID" }));
				return ERROR;
			}
			// Loads the item by id, then sets the names of its field and its form for the request
			// locale before exposing it.
			DFL2FormSortItemBean sortItemBean = 
				this.dfl2FormService.getFormSortItemBeanByID(Long.valueOf(sortItemID));
			//设置当前语言的表单名称与字段名称
			sortItemBean.getFieldBean().setFieldName( 
					sortItemBean.getFieldBean().getFieldName(request.getLocale()));
			sortItemBean.getFormBean().setFormName( 
					sortItemBean.getFormBean().getFormName(request.getLocale()));
			
			request.setAttribute("sortItemBean", sortItemBean);
			// operFlag "view" selects the "view" result; anything else gives SUCCESS.
			if (!"view".equals(operFlag)) {
				return SUCCESS;
			} else {
				return "view";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}	
	}
	
	/**
	 * 保存表单排序项目
	 */
	public String sortItemSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String sortItemID = request.getParameter("sortItemID");
		String operFlag = request.getParameter("operFlag");
		try {
			if (Tools.isBlank(sortItemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "sortItemID" }));
				return ERROR;
			}
			
			// Always loads an existing item by sortItemID, even for "add", and overlays the
			// request values on it.
			DFL2FormSortItemBean sortItemBean = 
				this.dfl2FormService.getFormSortItemBeanByID(Long.valueOf(sortItemID));
			sortItemBean.setUpdateTime(new Date());
			sortItemBean.setUpdateBy(authorToken.getUserID());
			// A blank fieldID keeps the item's current field.
			String fieldID = request.getParameter("fieldID");
			if (!Tools.isBlank(fieldID)) {
				DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				sortItemBean.setFieldBean(fieldBean);
			}
			// sortType is copied as sent, even when the parameter is absent; validateInput then
			// checks and trims it.
			sortItemBean.setSortType(request.getParameter("sortType"));
			String seqNum = request.getParameter("seqNum");
			if (!Tools.isBlank(seqNum)) {
				// A non-numeric seqNum makes Integer.valueOf throw and the catch block return
				// ERROR; a blank one keeps the stored number.
				sortItemBean.setSeqNum(Integer.valueOf(seqNum));
			}

			// 检查输入内容
			Map<String, String> errList = this.validateInput(sortItemBean);
			//输入错误
			if (errList != null && errList.size() > 0) {
				// On validation errors the messages and the bean, with locale names, go back with
				// INPUT so the form can show each error beside its input.
				request.setAttribute("errorList", errList);
				sortItemBean.getFieldBean().setFieldName( 
						sortItemBean.getFieldBean().getFieldName(request.getLocale()));
				sortItemBean.getFormBean().setFormName( 
						sortItemBean.getFormBean().getFormName(request.getLocale()));
				request.setAttribute("sortItemBean", sortItemBean);
				return INPUT;
			}
			
			// With operFlag "add", the loaded values are saved under a fresh sequence id.
			// Otherwise the item is saved under its own id.
			if ("add".equals(operFlag)) {
				sortItemID = this.sequenceService.getNewSeq("DFL2_FORM_SORT_ITEM", 1);
				sortItemBean.setId(Long.valueOf(sortItemID));
			}
			this.dfl2FormService.saveOrUpdateFormSortItemBean(sortItemBean);
			// After saving, only the field name is localized for the result page.
			sortItemBean.getFieldBean().setFieldName( 
					sortItemBean.getFieldBean().getFieldName(request.getLocale()));
			//设置用于显示的排序项目
			request.setAttribute("sortItemBean", sortItemBean);

			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 删除表单排序项目
	 */
	public String sortItemDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		String sortItemID = request.getParameter("sortItemID");
		try {
			if (Tools.isBlank(sortItemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull", new String[] { "sortItemID" }));
				return ERROR;
			}
			// Deletes through the overload that takes an id, not a loaded bean.
			this.dfl2FormService.deleteFormSortItemBean(Long.valueOf(sortItemID));
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 批量删除表单排序项目
	 */
	public String sortItemsDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
        
		String sortItemIDs = request.getParameter("sortItemIDs");
		try {
			// A blank list is a no-op that still returns SUCCESS.
			if (Tools.isBlank(sortItemIDs)) {
				return SUCCESS;
			}
			String[] arrSortItemID = sortItemIDs.split(",");
			for (int iItemIdx = 0; iItemIdx < arrSortItemID.length; iItemIdx++) {
				String sortItemID = arrSortItemID[iItemIdx];
				// Skips the empty parts that ",," or a trailing comma leave. A part that is not a
				// number throws, which stops the loop, and the method returns ERROR.
				if (sortItemID.length() == 0 || ",".equals(sortItemID)) {
					continue;
				}
				this.dfl2FormService.deleteFormSortItemBean(Long.valueOf(sortItemID));
			}
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * 设置表单排序项目ORDER
	 */
	public String sortItemsOrder() throws Exception {
		// Reads the servlet request from the ActionContext map under the dispatcher key, unlike
		// the other methods, which use ServletActionContext.
		HttpServletRequest request = (HttpServletRequest)ActionContext.getContext()
				.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        
		// sortItemOrder can occur several times in one request; all values go to
		// orderFormSortItems in request order, and absent or empty input changes nothing.
		String[] sortItemOrder = request.getParameterValues("sortItemOrder");
		try {			
			if (sortItemOrder != null && sortItemOrder.length > 0) {
				this.dfl2FormService.orderFormSortItems(sortItemOrder);
			}	
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
}
