/*
 * Backs the layout-item (tab) maintenance pages: listing the items of a layout, loading one into
 * the edit form, saving it with validation, deleting it, offering candidate contents (layouts,
 * form groups, forms, form actions) and reordering. Each public method reads request parameters
 * from ServletActionContext and calls the layout and form services set through the setters. It
 * places its results in request attributes and returns a result name; any exception is logged and
 * shown through PAGE_ERROR_MESSAGE with "error". In load and save, operFlag "add" selects creating
 * a new bean, and any other value selects editing the bean found by layoutItemID. save copies the
 * form fields into the bean, lets validateInput normalise and check them, and takes a new key from
 * the sequence service only for adds.
 */
package com.garvatia.acrm.dfl2.config.layout.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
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

public class LayoutItemDefineAction extends ActionSupport {
	
	private static final long serialVersionUID = -6062331389488907965L;
	/**
	 * Shared by every catch block, which logs the exception with an empty message and then passes
	 * only ex.getMessage() to the page.
	 */
	private static Logger logger = Logger.getLogger(LayoutItemDefineAction.class);

	/**
	 * The three services start as null and are set only through the setters below; each action
	 * method uses them inside its try block.
	 */
	private IDFL2LayoutService dfl2LayoutService = null;
	private IDFL2FormService dfl2FormService = null;
	/**
	 * Used only by save, to obtain the primary key of a newly added item.
	 */
	private ISequenceService sequenceService = null;
	
	public IDFL2LayoutService getDfl2LayoutService() {
		return dfl2LayoutService;
	}

	public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
		this.dfl2LayoutService = dfl2LayoutService;
	}

	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/* ---------------------------------------------- *
	 *                                                *
	 *   输入内容校验                                   *
	 *                                                *
	 * ---------------------------------------------- */
	/*
	 * 校验输入内容是否合法
	 */
	@SuppressWarnings("unlikely-arg-type")
	private Map<String, String> validateInput(DFL2LayoutItemBean layoutItemBean) throws Exception {
		// Keyed by field name, with one localized message per field; a later check on the same
		// field replaces an earlier message. The method also changes the bean (trims strings,
		// clears fields the content type does not use), so save persists the normalised values. An
		// empty map means the input passed.
		Map<String, String> errMessage = new HashMap<String, String>();
		// 标签名称(必须字段)
		if (Tools.isBlank(layoutItemBean.getItemName())) {
			errMessage.put("itemName", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.itemName")}));
		} else {
			// Trimmed before the length check, so surrounding spaces do not count: a name of 100
			// characters plus padding still passes, and 101 characters after trimming fails.
			layoutItemBean.setItemName(layoutItemBean.getItemName().trim());
			if (layoutItemBean.getItemName().length() > 100) {
				errMessage.put("itemName", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.layoutItem.itemName"), "100"}));
			}
		}

		// 显示页(必须字段)
		if (layoutItemBean.getPageIndex() == null) {
			errMessage.put("pageIndex", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.pageIndex")}));
		} else {
			// 查询该页是否已存在标签页(不允许重复)
			List<DFL2LayoutItemBean> layoutItemList = null;
			// The duplicate-page lookup runs only for page 0 or page 1, and only when the layout
			// marks that page's type as "layout"; any other index or page type leaves the list
			// null and skips the check. The bean must already carry its layout bean, which save
			// sets in both branches.
			if ("layout".equals(layoutItemBean.getLayoutBean().getPage0Type())&&layoutItemBean.getPageIndex()==0) {
				layoutItemList = dfl2LayoutService.getLayoutItemList(layoutItemBean.getLayoutBean().getId(), 0, "layout", null);
			} else if ("layout".equals(layoutItemBean.getLayoutBean().getPage1Type())&&1==layoutItemBean.getPageIndex()) {
				layoutItemList = dfl2LayoutService.getLayoutItemList(layoutItemBean.getLayoutBean().getId(), 1, "layout", null);
			} 
			// Only the first item found on that page is compared. A different id, including a new
			// bean whose id is still null, reports the page as taken. Example: re-saving item 7
			// when item 7 is the one on page 0 passes, but adding a new item there fails.
			if (layoutItemList != null && layoutItemList.size() > 0&&!layoutItemList.get(0).getId().equals(layoutItemBean.getId())) {
				errMessage.put("pageIndex", getText("dfl2.layoutItem.validateError.pageIndex.exist",new String[] {layoutItemBean.getPageIndex().toString()}));
			}
		}

		// 内容类型(必须字段)
		if (Tools.isBlank(layoutItemBean.getContentType())) {
			errMessage.put("contentType", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.contentType")}));
		} else {
			// Trimmed before both the length check and the comparison with "customize", "form" and
			// "layout". Any other value up to 32 characters passes with no content-specific checks
			// and keeps contentID and contentURL as submitted.
			layoutItemBean.setContentType(layoutItemBean.getContentType().trim());
			if (layoutItemBean.getContentType().length() > 32) {
				errMessage.put("contentType", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.layoutItem.contentType"), "32"}));
			} else {
				// 根据内容类型校验内容(不同的内容类型，校验规则不一样)
				if ("customize".equals(layoutItemBean.getContentType())) {
					// 内容类型为URL
					// 内容ID设置为空
					layoutItemBean.setContentID(null);
					
					// 加载方法设置为空
					layoutItemBean.setLoadActionID(null);
					
					// 内容URL
					if (Tools.isBlank(layoutItemBean.getContentURL())) {
						// A custom item must supply a URL; contentID and loadActionID were cleared
						// above, so only the URL and URL parameters describe its content.
						errMessage.put("contentURL", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.contentURL")}));
					} else {
						// The URL is trimmed and then limited to 200 characters.
						layoutItemBean.setContentURL(layoutItemBean.getContentURL().trim());
						if (layoutItemBean.getContentURL().length() > 200) {
							errMessage.put("contentURL", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.layoutItem.contentURL"), "200"}));
						} else {
							layoutItemBean.setContentID(null);
						}
					}
				} else if ("form".equals(layoutItemBean.getContentType())) {
					// 内容类型为表单
					// 内容URL设置为空
					layoutItemBean.setContentURL(null);
		
					// 内容ID不能为空
					if (layoutItemBean.getContentID() == null) {
						// A form item needs the id of the form it shows. Unlike the other two
						// types, it keeps its loadActionID, which is checked further down.
						errMessage.put("contentID", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.contentID.formID")}));
					} else {
						// 查询该表单是否已存在
						List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutItemBean.getLayoutBean().getId(), null, "form", layoutItemBean.getContentID());
						// The lookup is by layout and form id across all pages, so any hit means
						// the form is already placed in this layout. A new bean always conflicts.
						// An edited bean passes only if the first hit is itself; for example,
						// re-saving item 5 that already points to form 30 finds item 5 and passes.
						if (layoutItemList != null && layoutItemList.size() > 0) {
							// 修改，内容ID与修改前一致，校验通过；不一致看相同的内容ID是否存在；新增，内容ID存在，则表明重复
							if (layoutItemBean.getId() == null) {
								errMessage.put("contentID", getText("dfl2.layoutItem.validateError.contentID.exist"));
							} else {
								if(!layoutItemBean.getId().equals(layoutItemList.get(0).getId())){
									errMessage.put("contentID", getText("dfl2.layoutItem.validateError.contentID.exist"));
								}
							}
						}
					}
				} else if ("layout".equals(layoutItemBean.getContentType())) {
					// 内容类型为布局
					// 内容URL设置为空
					layoutItemBean.setContentURL(null);
					
					// 加载方法设置为空
					layoutItemBean.setLoadActionID(null);
					
					// 内容ID不能为空
					if (layoutItemBean.getContentID() == null) {
						// A layout item only needs a contentID; no duplicate check is made for
						// nested layouts.
						errMessage.put("contentID", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.layoutItem.contentID.layoutID")}));
					}
				} 
			}
		}

		// 加载方法
		if (!Tools.isBlank(layoutItemBean.getLoadActionID())) {
			// Optional field: blank values are skipped. Since customize and layout items cleared
			// it above, this check in practice applies to form items and to unrecognised content
			// types.
			layoutItemBean.setLoadActionID(layoutItemBean.getLoadActionID().trim());
			if (layoutItemBean.getLoadActionID().length() > 16) {
				errMessage.put("loadActionID", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.layoutItem.loadActionID"), "16"}));
			}
		}

		// URL参数
		if (!Tools.isBlank(layoutItemBean.getUrlParams())) {
			// Optional; trimmed and limited to 200 characters when present.
			layoutItemBean.setUrlParams(layoutItemBean.getUrlParams().trim());
			if (layoutItemBean.getUrlParams().length() > 200) {
				errMessage.put("urlParams", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.layoutItem.urlParams"), "200"}));
			}
		}

		// 标签项顺序号(必须字段)
		if (layoutItemBean.getSeqNum() == null) {
			// For adds, load pre-fills this value; in save, a blank parameter keeps the bean's
			// current value, which is null for a new bean and so fails here.
			errMessage.put("seqNum", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.common.seqNum")}));
		}

		// The caller treats a non-empty map as a rejection and shows the form again.
		return errMessage;
	}

	/*
	 * 展示布局标签信息
	 */
	public String list() throws Exception {
		// Needs layoutID; operFlag only chooses which view shows the resulting list.
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取布局ID
		String layoutID = request.getParameter("layoutID");
		// 操作标识
		String operFlag = request.getParameter("operFlag");

		try {
			// 校验
			if (Tools.isBlank(layoutID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutID"}));
				return "error";
			}

			// 获取布局bean
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			
			// Replaces the stored name with the one getLayoutName returns for the request locale,
			// so the page shows the localized text.
			layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
			
			request.setAttribute("layoutBean", layoutBean);

			// 获取布局标签信息
			List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId());
			// Sorted by the items' natural ordering; load relies on the same sort when it takes
			// the last element as the source of the next sequence number.
			Collections.sort(layoutItemList);
			if (layoutItemList != null && layoutItemList.size() > 0) {
				for (int iItemIdx = 0; iItemIdx < layoutItemList.size(); iItemIdx++) {
					DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iItemIdx);
					
					layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
					
					// The description defaults to the content id as text (String.valueOf gives
					// "null" when it is absent). It is replaced by a readable label when the
					// referenced form or layout is found; for example, group "Sales" and form
					// "Order" give "[Sales]Order".
					layoutItemBean.setContentDesc(String.valueOf(layoutItemBean.getContentID()));
					if ("form".equals(layoutItemBean.getContentType())) {
						DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
						if (formBean != null) {							
							layoutItemBean.setContentDesc("[" + formBean.getFormGroupBean().getGroupName(request.getLocale()) + "]" + formBean.getFormName(request.getLocale()));							
						}
					} else if ("layout".equals(layoutItemBean.getContentType())) {
						DFL2LayoutBean layout = dfl2LayoutService.getLayoutBeanById(layoutItemBean.getContentID());
						if (layout != null) {
							layoutItemBean.setContentDesc(layout.getLayoutName(request.getLocale()));
						}
					} else {
						// Any type other than form or layout, such as customize, is described by
						// its URL.
						layoutItemBean.setContentDesc(layoutItemBean.getContentURL());
					}
				}
			}
			request.setAttribute("layoutItemList", layoutItemList);

			// "order" sends the same sorted list to the reordering page; any other value, or none,
			// shows the normal list.
			if (!"order".equals(operFlag)) {
				return "success";
			} else {
				return "order";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/*
	 * 加载布局标签信息
	 */
	public String load() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 画面上选择参数
		// 获取布局ID
		String layoutID = request.getParameter("layoutID");
		// 标签项ID
		String layoutItemID = request.getParameter("layoutItemID");
		// 操作标识
		String operFlag = request.getParameter("operFlag");

		try {
			DFL2LayoutItemBean layoutItemBean = null;

			// "add" builds a new, unsaved bean with default values; any other operFlag edits an
			// existing item and requires layoutItemID instead of layoutID.
			if ("add".equals(operFlag)) {
				// 1.校验
				if (Tools.isBlank(layoutID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutID"}));
					return "error";
				}

				// 2.获取布局bean
				DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));

				// 3.根据布局所拥有的标签项获取标签项最大顺序号
				Integer seqNum = 1;
				List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId());
				if (layoutItemList != null && layoutItemList.size() > 0) {
					Collections.sort(layoutItemList);
					// The next sequence number is one more than that of the last item after
					// sorting. For example, if the last item has seqNum 5 the new item gets 6; a
					// layout with no items starts at 1.
					seqNum = layoutItemList.get(layoutItemList.size() - 1).getSeqNum() + 1;
				}

				// 4.设置初始值
				layoutItemBean = new DFL2LayoutItemBean();
				layoutItemBean.setSeqNum(seqNum);
				layoutItemBean.setLayoutBean(layoutBean);
				// A new item defaults to page 0 and to form content, which the edit page shows
				// first.
				layoutItemBean.setPageIndex(0);
				layoutItemBean.setContentType("form");
			} else {
				// 1.校验
				if (Tools.isBlank(layoutItemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutItemID"}));
					return "error";
				}

				// 2.获取布局标签bean
				layoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(layoutItemID));
				
				// Only the edit branch localizes the item name; a new bean has no name yet.
				layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
			}

			// Both branches meet here. The item's layout bean must be present, because its name is
			// localized for the page header.
			layoutItemBean.getLayoutBean().setLayoutName(layoutItemBean.getLayoutBean().getLayoutName(request.getLocale()));
			request.setAttribute("layoutItemBean", layoutItemBean);
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/*
	 * 保存布局标签信息
	 */
	public String save() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// Read from the session and used only by the add branch, to fill the creation and update
		// audit fields.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 画面上选择参数
		// 获取布局ID
		String layoutID = request.getParameter("layoutID");
		// 标签项ID
		String layoutItemID = request.getParameter("layoutItemID");
		// 操作标识
		String operFlag = request.getParameter("operFlag");

		try {
			DFL2LayoutItemBean layoutItemBean = null;

			if ("add".equals(operFlag)) {
				// 1.校验
				if (Tools.isBlank(layoutID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutID"}));
					return "error";
				}

				// 2.获取布局bean
				DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));

				// 3.设置初始值
				layoutItemBean = new DFL2LayoutItemBean();
				layoutItemBean.setCreateTime(new Date());
				layoutItemBean.setCreateBy(authorToken.getUserID());
				layoutItemBean.setUpdateTime(new Date());
				layoutItemBean.setUpdateBy(authorToken.getUserID());
				// The new bean takes its layout from layoutID; an edited bean keeps the layout it
				// was stored with.
				layoutItemBean.setLayoutBean(layoutBean);
			} else {
				// 1.校验
				if (Tools.isBlank(layoutItemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutItemID"}));
					return "error";
				}

				// 2.取出布局标签bean
				layoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(layoutItemID));
			}

			// Localized here because the bean may be handed back to the input page if validation
			// fails.
			layoutItemBean.getLayoutBean().setLayoutName(layoutItemBean.getLayoutBean().getLayoutName(request.getLocale()));
			// 获取画面上输入的参数
			// 标签名称
			layoutItemBean.setItemName(request.getParameter("itemName"));
			// 显示页码
			String pageIndex = request.getParameter("pageIndex");
			// Blank numeric fields (pageIndex, contentID, seqNum) keep the bean's current value,
			// while the text fields are overwritten even when absent. A non-numeric value throws
			// NumberFormatException, which the catch block turns into "error".
			if (!Tools.isBlank(pageIndex)) {
				layoutItemBean.setPageIndex(Integer.valueOf(pageIndex));
			}
			// 内容类型
			layoutItemBean.setContentType(request.getParameter("contentType"));
			// 内容ID
			String contentID = request.getParameter("contentID");
			if (!Tools.isBlank(contentID)) {
				layoutItemBean.setContentID(Long.valueOf(contentID));
			}
			// 内容URL
			layoutItemBean.setContentURL(request.getParameter("contentURL"));
			// URL参数
			layoutItemBean.setUrlParams(request.getParameter("urlParams"));
			// 加载方法
			layoutItemBean.setLoadActionID(request.getParameter("loadActionID"));
			// 是否自动加载
			layoutItemBean.setIsAutoLoad(request.getParameter("isAutoLoad"));
			// 顺序号
			String seqNum = request.getParameter("seqNum");
			if (!Tools.isBlank(seqNum)) {
				layoutItemBean.setSeqNum(Integer.valueOf(seqNum));
			}

			// 校验输入项并返回错误信息.
			Map<String, String> errList = validateInput(layoutItemBean);
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				// Names are localized again for the redisplayed form; INPUT returns to it with the
				// per-field errorList map.
				layoutItemBean.getLayoutBean().setLayoutName(layoutItemBean.getLayoutBean().getLayoutName(request.getLocale()));
				layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
				request.setAttribute("layoutItemBean", layoutItemBean);
				return INPUT;
			}

			if ("add".equals(operFlag)) {
				// 获取新主键
				layoutItemID = sequenceService.getNewSeq("DFL2_LAYOUT_ITEM", 1);
	
				if (Tools.isBlank(layoutItemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE","DFL2_LAYOUT_ITEM" + getText("dfl2.common.validateError.noSeq"));
					return "error";
				}

				layoutItemBean.setId(Long.valueOf(layoutItemID));
			}

			// 保存布局标签信息
			dfl2LayoutService.saveOrUpdateLayoutItemBean(layoutItemBean);
			
			layoutItemBean.setItemName(layoutItemBean.getItemName(), request.getLocale());

			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/*
	 * 删除布局标签信息
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 画面上选择参数
		// 标签项ID
		String layoutItemID = request.getParameter("layoutItemID");

		try {
			// 1.校验
			if (Tools.isBlank(layoutItemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"layoutItemID"}));
				return "error";
			}

			// 2.删除布局标签
			dfl2LayoutService.deleteLayoutItemBean(Long.valueOf(layoutItemID));
			
			// 3.删除布局标签所使用的展现区域
			dfl2LayoutService.deleteFormActionShowAreaByLayoutItemID(Long.valueOf(layoutItemID));

			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/*
	 * 展示布局/表单内容信息
	 */
	public String contentList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取标签项ID
		String layoutItemID = request.getParameter("layoutItemID");
		// 操作标识
		String operFlag = request.getParameter("operFlag");

		// 表单分组ID
		String formGroupID = request.getParameter("formGroupID");
		// 表单ID
		String formID = request.getParameter("formID");

		try {
			// 校验
			if (Tools.isBlank(operFlag)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"operFlag"}));
				return "error";
			}

			// 获取标签项
			DFL2LayoutItemBean layoutItemBean = null;
			// The item is optional. When it points to a form, that form bean is attached so the
			// page can mark the current selection.
			if (!Tools.isBlank(layoutItemID)) {
				layoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(layoutItemID));
			}
			if (layoutItemBean != null && layoutItemBean.getContentID() != null && "form".equals(layoutItemBean.getContentType())) {
				DFL2FormBean contentFormBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
				layoutItemBean.setContentFormBean(contentFormBean);
			}
			request.setAttribute("layoutItemBean", layoutItemBean);

			if ("layout".equals(operFlag)) {
				// 获取布局列表
				List<DFL2LayoutBean> layoutList = dfl2LayoutService.getLayoutList(null);
				Collections.sort(layoutList);
				if(layoutList != null && layoutList.size() > 0) {
					for(int iIdx = 0; iIdx < layoutList.size(); iIdx++) {
						DFL2LayoutBean layoutBean = layoutList.get(iIdx);
						layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
					}
				}
				
				request.setAttribute("layoutList", layoutList);
				return "success";
			} else if ("formGroup".equals(operFlag)) {
				// 获取表单分组列表
				List<DFL2FormGroupBean> formGroupList = dfl2FormService.getFormGroupList(null, null, null, null);
				Collections.sort(formGroupList);
				if(formGroupList != null && formGroupList.size() > 0) {	
					for(int iIdx = 0; iIdx < formGroupList.size(); iIdx++) {
						DFL2FormGroupBean formGroupBean = formGroupList.get(iIdx);
						formGroupBean.setGroupName(formGroupBean.getGroupName(request.getLocale()));
					}
				}
				
				request.setAttribute("formGroupList", formGroupList);
				return "success";
			} else if ("form".equals(operFlag)) {
				// 校验
				if (Tools.isBlank(formGroupID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"formGroupID"}));
					return "error";
				}

				// 获取表单分组下所有表单列表
				List<DFL2FormBean> formList = dfl2FormService.getFormList(null, Long.valueOf(formGroupID), null, null,null);
				Collections.sort(formList);
				if(formList != null && formList.size() > 0) {				
					for(int iIdx = 0; iIdx < formList.size(); iIdx++) {
						DFL2FormBean formBean = formList.get(iIdx);					
						formBean.setFormName(formBean.getFormName(request.getLocale()));
					}
				}
				request.setAttribute("formList", formList);
				return "success";
			} else if ("formAction".equals(operFlag)) {
				
				if (!Tools.isBlank(formID)) {
					// 将有效的加载方法加入结果集
					List<DFL2FormActionBean> formActionList = dfl2FormService.getFormActionList(Long.valueOf(formID), "1");
					// 当前标签项使用的加载方法已无效时，也加入结果集
					if (layoutItemBean != null && !Tools.isBlank(layoutItemBean.getLoadActionID())) {
						DFL2FormActionBean formAction = dfl2FormService.getFormActionBeanByID(Long.valueOf(layoutItemBean.getLoadActionID()));
						if ("0".equals(formAction.getIsEnabled())) {
							if (formActionList == null) {
								formActionList = new ArrayList<DFL2FormActionBean>();
							}
							formActionList.add(formAction);
						}
					}
					Collections.sort(formActionList);
					if(formActionList != null && formActionList.size() > 0) {				
						for(int iIdx = 0; iIdx < formActionList.size(); iIdx++) {
							DFL2FormActionBean formActionBean = formActionList.get(iIdx);					
							formActionBean.setActionName(formActionBean.getActionName(request.getLocale()));
						}
					}					
					request.setAttribute("formActionList", formActionList);
					return "success";
				} else {
					request.setAttribute("PAGE_ERROR_MESSAGE",getText("dfl2.common.validateError.paramNotNull", new String[] {"formID"}));
					return "error";
				}
			} else {
				return "success";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/*
	 * 布局标签排序
	 */
	public String order() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取画面上选择参数
		String[] layoutItemOrder = request.getParameterValues("layoutItemOrder");

		try {
			// 对标签顺序进行修改并保存
			if (layoutItemOrder != null && layoutItemOrder.length > 0) {
				dfl2LayoutService.orderLayoutItems(layoutItemOrder);
			}

			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
