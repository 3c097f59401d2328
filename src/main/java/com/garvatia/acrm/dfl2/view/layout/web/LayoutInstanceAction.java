/*
 * Serves Struts2 requests that render configured layouts, reading layouts and their items through
 * the layout service and attaching form records through the form service. Each action method reads
 * its ids from the request and rejects a blank id or an unknown layout with "error" and a disabled
 * layout with "warn". Otherwise it stores beans in request attributes for the view and returns a
 * result name such as "success", "layout" or "top". layoutView and layoutFrameView check a single
 * layout, layoutItemView resolves the content of page 0 or 1 of a layout, and layoutViewNew loads
 * every item of a layout grouped by page index. Any exception is logged, and its message goes into
 * PAGE_ERROR_MESSAGE with the result "error".
 */
package com.garvatia.acrm.dfl2.view.layout.web;

import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * Besides the two service references, the action keeps no state; each method passes its results to
 * the view only through request attributes.
 */
public class LayoutInstanceAction extends ActionSupport {
	private static final long serialVersionUID = 3075168670100840573L;

	/**
	 * Shared by all instances and used only in the catch blocks, where it logs the full exception
	 * with an empty message.
	 */
	private static Logger logger = Logger.getLogger(LayoutInstanceAction.class);
	
	/**
	 * Supplies layout beans by id and a layout's items, either filtered by page and content type
	 * or all at once; every action method calls it without a null check, so it must be set first.
	 */
	private IDFL2LayoutService dfl2LayoutService = null;
	/**
	 * Used only to attach a form bean to items whose content is a form.
	 */
	private IDFL2FormService dfl2FormService = null;
	
	public IDFL2LayoutService getDfl2LayoutService() {
		return dfl2LayoutService;
	}

	/**
	 * Injection point for the layout service.
	 */
	public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
		this.dfl2LayoutService = dfl2LayoutService;
	}

	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * Injection point for the form service.
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * Validates the layout id and the layout's state, then returns "layout" when the request
	 * carries a rootLayoutID and "success" when it does not; neither of these paths sets any
	 * request attribute.
	 */
	@SuppressWarnings("rawtypes")
	public String layoutView() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// A non-blank parameter wins, and only a blank one falls back to a layoutID request
		// attribute, so an id stored as an attribute earlier in the same request is still found.
		String layoutID = request.getParameter("layoutID");
		if (Tools.isBlank(layoutID)) {
			layoutID = request.getAttribute("layoutID") == null ? null : request.getAttribute("layoutID").toString();
		};
		try {
			//参数校验
			if (Tools.isBlank(layoutID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] { "layoutID" }));
				return "error";
			}
			//获取布局对象
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			// A null bean means no layout has this id; a non-numeric id such as "abc" never
			// reaches this check, because Long.valueOf throws and the catch returns "error" with
			// that message.
			if (layoutBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.layout.exist", new String[] { layoutID }));
				return "error";
			}
			// Only the exact string "0" counts as disabled, so a null or any other value lets the
			// layout through; the warning names the layout in the request's locale.
			if ("0".equals(layoutBean.getIsEnabled())) {
				//布局被停用
				request.setAttribute("PAGE_WARN_MESSAGE", getText("dfl2.view.validateError.layout.noEnable", new String[] { layoutBean.getLayoutName(request.getLocale()) }));
				return "warn";
			}
	
			//确定根布局的Id值；
			String rootLayoutID = request.getParameter("rootLayoutID");
			// Only the presence of rootLayoutID is tested here; its value is never parsed or
			// looked up.
			if (Tools.isBlank(rootLayoutID)) {
				return "success";
			}
			return "layout";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Runs the same id, existence and enabled checks as layoutView, then publishes the layout and
	 * its root id for the frame view.
	 */
	@SuppressWarnings("rawtypes")
	public String layoutFrameView() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String layoutID = request.getParameter("layoutID");
		if (Tools.isBlank(layoutID)) {
			layoutID = request.getAttribute("layoutID") == null ? null : request.getAttribute("layoutID").toString();
		};
		try {
			//参数校验
			if (Tools.isBlank(layoutID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] { "layoutID" }));
				return "error";
			}
			//获取布局对象
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			if (layoutBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.layout.exist", new String[] { layoutID }));
				return "error";
			}
			if ("0".equals(layoutBean.getIsEnabled())) {
				//布局被停用
				request.setAttribute("PAGE_WARN_MESSAGE", getText("dfl2.view.validateError.layout.noEnable", new String[] { layoutBean.getLayoutName(request.getLocale()) }));
				return "warn";
			}
			
			//确定根布局的Id值；
			String rootLayoutID = request.getParameter("rootLayoutID");
			if (Tools.isBlank(rootLayoutID)) {
				// A request without a root id treats this layout as the root; for example,
				// layoutID=42 with no rootLayoutID stores rootLayoutID "42".
				rootLayoutID = layoutID;
			}
			request.setAttribute("rootLayoutID", rootLayoutID);
			//往request中，放入需要展示的layoutBean；
			request.setAttribute("layoutBean", layoutBean);
			
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Resolves what one page of a layout holds, reading getPage0Type for pageIndex "0" and
	 * getPage1Type for "1". Any other index, and any page type outside form, layout, customize and
	 * formAndCustomize, returns "success" without setting an item list.
	 */
	@SuppressWarnings("rawtypes")
	public String layoutItemView() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// rootLayoutID is not validated; it is copied unchanged, possibly null, into the request
		// on the success paths.
		String rootLayoutID = request.getParameter("rootLayoutID");
		String layoutID = request.getParameter("layoutID");
		String pageIndex = request.getParameter("pageIndex");
		try {
			//参数校验
			if (Tools.isBlank(layoutID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] { "layoutID" }));
				return "error";
			}
			if (Tools.isBlank(pageIndex)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] { "pageIndex" }));
				return "error";
			}
			//获取布局对象
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			if (layoutBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.layout.exist", new String[] { layoutID }));
				return "error";
			}
			
			// pageIndex is compared as a string, so " 0" or "00" does not match and falls through
			// to the final "success".
			if ("0".equals(pageIndex)) {
				if ("form".equals(layoutBean.getPage0Type())) {
					// For a "form" page, this loads the page's form items, sorts them by the item
					// bean's natural order, and gives each item its localized name and the form
					// bean named by its content id.
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "form", null);
					Collections.sort(layoutItemList);
					if (layoutItemList != null && layoutItemList.size() > 0) {
						for (int iIdx=0; iIdx<layoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
							// contentID is passed without a null check, unlike the
							// formAndCustomize branch, which skips items whose content id is null.
							DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
							layoutItemBean.setContentFormBean(formBean);
						}
					}
					request.setAttribute("layoutItemList", layoutItemList);
					request.setAttribute("rootLayoutID", rootLayoutID);
					
					return "success";
				} else if ("layout".equals(layoutBean.getPage0Type())) {
					//取出布局中，对布局依赖的对象；
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "layout", null);
					//只取第一个布局；
					if (layoutItemList != null && layoutItemList.size() > 0) {
						//取出子布局对象；
						DFL2LayoutBean childLayoutBean = dfl2LayoutService.getLayoutBeanById(layoutItemList.get(0).getContentID());
						// Only the first "layout" item counts. Its content id names a child
						// layout, and a disabled child stops the request with "warn", naming the
						// child. A child that cannot be found passes this check and is published
						// as a null layoutBean.
						if (childLayoutBean != null && "0".equals(childLayoutBean.getIsEnabled())) {
							//子布局被停用
							request.setAttribute("PAGE_WARN_MESSAGE", getText("dfl2.view.validateError.layout.noEnable", new String[] { childLayoutBean.getLayoutName(request.getLocale()) }));
							return "warn";
						}
							
						//描述这个布局引用关系的itemBean对象；
						request.setAttribute("rootLayoutItemBean", layoutItemList.get(0));
						request.setAttribute("layoutBean", childLayoutBean);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "layout";
					} else {
						// A "layout" page with no layout item sets no attributes.
						return "success";
					}
				} else if ("customize".equals(layoutBean.getPage0Type())) {
					// For "customize" items, names are localized but no form bean is loaded, and
					// the attributes are set only when the list is non-empty.
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "customize", null);
					Collections.sort(layoutItemList);
					if (layoutItemList != null && layoutItemList.size() > 0) {
						for (int iIdx=0; iIdx<layoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
						}
						request.setAttribute("layoutItemList", layoutItemList);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "success";
					} else {
						return "success";
					}
				} else if ("formAndCustomize".equals(layoutBean.getPage0Type())) {
					// This branch merges the page's form items and customize items into one new
					// list and sorts the combined list. For example, 2 form items and 1 customize
					// item yield 3 sorted entries.
					List<DFL2LayoutItemBean> layoutItemList = new ArrayList<DFL2LayoutItemBean>();
					List<DFL2LayoutItemBean> formLayoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "form", null);
					if (formLayoutItemList != null) {
						layoutItemList.addAll(formLayoutItemList);
					}
					List<DFL2LayoutItemBean> customizeLayoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "customize", null);
					if (customizeLayoutItemList != null) {
						layoutItemList.addAll(customizeLayoutItemList);
					}
					if (layoutItemList != null && layoutItemList.size() > 0) {
						Collections.sort(layoutItemList);
						// The loop walks only the form sublist, so only form items get a localized
						// name and a form bean. Those are the same objects as in the merged list,
						// so the changes show in what is published.
						for (int iIdx=0; iIdx<formLayoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = formLayoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
							if (layoutItemBean.getContentID() != null) {
								DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
								layoutItemBean.setContentFormBean(formBean);
							}
						}
						request.setAttribute("layoutItemList", layoutItemList);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "success";
					}
				}
				// This is reached for an unknown page 0 type, or for a formAndCustomize page whose
				// lists are both empty or null.
				return "success";
			} else if ("1".equals(pageIndex)) {
				// Page 1 mirrors page 0 but reads getPage1Type. Here the customize branch sorts
				// only after confirming the list is non-empty.
				if ("form".equals(layoutBean.getPage1Type())) {
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "form", null);
					Collections.sort(layoutItemList);
					if (layoutItemList != null && layoutItemList.size() > 0) {
						for (int iIdx=0; iIdx<layoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
							DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
							layoutItemBean.setContentFormBean(formBean);
						}
					}
					request.setAttribute("layoutItemList", layoutItemList);
					request.setAttribute("rootLayoutID", rootLayoutID);
					
					return "success";
				} else if ("layout".equals(layoutBean.getPage1Type())) {
					//取出布局中，对布局依赖的对象；
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "layout", null);
					//只取第一个布局；
					if (layoutItemList != null && layoutItemList.size() > 0) {
						//取出子布局对象；
						DFL2LayoutBean subLayoutBean = dfl2LayoutService.getLayoutBeanById(layoutItemList.get(0).getContentID());
						// A disabled sub layout stops the request with "warn", the same way as on
						// page 0.
						if (subLayoutBean != null && "0".equals(subLayoutBean.getIsEnabled())) {
							//布局被停用
							request.setAttribute("PAGE_WARN_MESSAGE", getText("dfl2.view.validateError.layout.noEnable", new String[] { subLayoutBean.getLayoutName(request.getLocale()) }));
							return "warn";
						}
							
						//描述这个布局引用关系的itemBean对象；
						request.setAttribute("rootLayoutItemBean", layoutItemList.get(0));
						request.setAttribute("layoutBean", subLayoutBean);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "layout";
					} else {
						return "success";
					}
				} else if ("customize".equals(layoutBean.getPage1Type())) {
					List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "customize", null);
					if (layoutItemList != null && layoutItemList.size() > 0) {
						Collections.sort(layoutItemList);
						for (int iIdx=0; iIdx<layoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
						}
						request.setAttribute("layoutItemList", layoutItemList);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "success";
					} else {
						return "success";
					}
				} else if ("formAndCustomize".equals(layoutBean.getPage1Type())) {
					List<DFL2LayoutItemBean> layoutItemList = new ArrayList<DFL2LayoutItemBean>();
					List<DFL2LayoutItemBean> formLayoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "form", null);
					if (formLayoutItemList != null) {
						layoutItemList.addAll(formLayoutItemList);
					}
					List<DFL2LayoutItemBean> customizeLayoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(), Integer.valueOf(pageIndex), "customize", null);
					if (customizeLayoutItemList != null) {
						layoutItemList.addAll(customizeLayoutItemList);
					}
					if (layoutItemList != null && layoutItemList.size() > 0) {
						Collections.sort(layoutItemList);
						for (int iIdx=0; iIdx<formLayoutItemList.size(); iIdx++) {
							DFL2LayoutItemBean layoutItemBean = formLayoutItemList.get(iIdx);
							//转换成当前语言环境的ItemName
							layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
							if (layoutItemBean.getContentID() != null) {
								DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
								layoutItemBean.setContentFormBean(formBean);
							}
						}
						request.setAttribute("layoutItemList", layoutItemList);
						request.setAttribute("rootLayoutID", rootLayoutID);
						
						return "success";
					}
				}
			}
			
			// This is reached for any other index such as "2", and for page 1 with an unknown type
			// or an empty formAndCustomize result.
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Loads a layout together with all its items at once, grouped by page, instead of one page per
	 * request; it reads parameters through RequestUtil and, unlike layoutView, has no attribute
	 * fallback.
	 */
	@SuppressWarnings("unchecked")
	public String layoutViewNew() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String parentLayoutCode = RequestUtil.getParamValueFromRequest(request, "parentLayoutCode");
		String layoutID = RequestUtil.getParamValueFromRequest(request, "layoutID");
		
		try {
			//参数校验
			if (Tools.isBlank(layoutID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] { "layoutID" }));
				return "error";
            }
			
			//获取布局对象
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			if (layoutBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.layout.exist", new String[] { layoutID }));
				return "error";
			}
			if ("0".equals(layoutBean.getIsEnabled())) {
				//布局被停用
				request.setAttribute("PAGE_WARN_MESSAGE", getText("dfl2.view.validateError.layout.noEnable", new String[] { layoutBean.getLayoutName(request.getLocale()) }));
				return "warn";
			}
			
            // layoutBean is set before the items are loaded; if loading then throws, the catch
            // still returns "error".
            request.setAttribute("layoutBean", layoutBean);
            
            //被当前布局所包含的所有布局项目
            List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(Long.parseLong(layoutID));
            
            // Items are grouped by page index in the order the service returns them, with no
            // sorting. For example, items on pages 0, 0 and 1 give {0=[a, b], 1=[c]}, and a page
            // with no items has no key.
            Map<Integer, List<DFL2LayoutItemBean>> layoutItemMapByPageIdx = new HashMap<Integer, List<DFL2LayoutItemBean>>();
            
            for (int itemIdx=0; itemIdx<layoutItemList.size(); itemIdx++) {
                DFL2LayoutItemBean itemBean = layoutItemList.get(itemIdx);
                
                // Only items with content type "form" get a form bean; other content types are
                // grouped as they are.
                if ("form".equals(itemBean.getContentType())) {
                    DFL2FormBean formBean = dfl2FormService.getFormBeanByID(itemBean.getContentID());
                    itemBean.setContentFormBean(formBean);
                }
                
                List<DFL2LayoutItemBean> pageItemList = layoutItemMapByPageIdx.get(itemBean.getPageIndex());
                if (pageItemList == null) {
                    pageItemList = new ArrayList<DFL2LayoutItemBean>();
                    layoutItemMapByPageIdx.put(itemBean.getPageIndex(), pageItemList);
                }
                pageItemList.add(itemBean);
            }
            
            request.setAttribute("layoutItemMapByPageIdx", layoutItemMapByPageIdx);
            
            // The result depends only on whether parentLayoutCode is blank: blank gives "top",
            // otherwise "success". Both results carry the same attributes.
            if (Tools.isBlank(parentLayoutCode)) {
                return "top";
            }
            
			return "success";
		} catch (Exception ex) {
			// Any failure, including a non-numeric layoutID in Long.valueOf or Long.parseLong, is
			// logged and its message shown as the page error.
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
