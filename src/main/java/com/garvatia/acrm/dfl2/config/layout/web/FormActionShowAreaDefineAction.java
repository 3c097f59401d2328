/*
 * Backs the screens that bind a form action to a display area inside a layout panel: listing
 * layout items, saving and deleting bindings, listing them with readable area descriptions, and
 * expanding layout tree nodes. Each public method reads request parameters, calls the layout and
 * form services, puts results on request attributes for the page, and returns a Struts result
 * name. On any exception the catch block logs it and puts its message into PAGE_ERROR_MESSAGE.
 * showAreaSave encodes the chosen tree path as a dotted area name, and setAreaDescList decodes
 * that name back into localized item names for showAreaList. The three services must be injected
 * through their setters before any action method runs.
 */
package com.garvatia.acrm.dfl2.config.layout.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

//表单行为基础界面区域
public class FormActionShowAreaDefineAction extends ActionSupport {

	private static final long serialVersionUID = 5601570098306446333L;
	private static Logger logger = Logger.getLogger(FormActionShowAreaDefineAction.class);
	/**
	 * Injected services start null; every action method dereferences them, so injection must
	 * happen first.
	 */
	private IDFL2LayoutService dfl2LayoutService = null;
	private IDFL2FormService dfl2FormService = null;	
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

	//配置显示区域
	public String showAreaConfig() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//布局面板ID
		String layoutID = request.getParameter("layoutID");
		
		try{
			// Blank is rejected here, but a non-numeric layoutID only fails at Long.valueOf below
			// and ends in the catch block as an "error" result.
			if(Tools.isBlank(layoutID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
				return "error";
			}

			//取得布局面板数据
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			// Replaces the stored name with its locale-specific text, so the page can read the
			// plain getter.
			layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
			request.setAttribute("layoutBean", layoutBean);
			
			//取得布局项目列表
			List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId());
			// Orders items by the bean's own natural ordering before they are localized and
			// exposed.
			Collections.sort(layoutItemList);
			if(layoutItemList !=null && layoutItemList.size()>0){
				for(int iIdx=0; iIdx<layoutItemList.size(); iIdx++){
					DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);
					layoutItemBean.setItemName(layoutItemBean.getItemName(request.getLocale()));
				}
			}
			
			request.setAttribute("layoutItemList", layoutItemList);
			
			return "success";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	//取得显示区域列表
	public String showAreaList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//布局面板ID
		String layoutID = request.getParameter("layoutID");
		
		try{
			if(Tools.isBlank(layoutID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
				return "error";
			}

			//取得布局面板数据
			DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
			request.setAttribute("layoutBean", layoutBean);
			
			//取得布局面板显示区域列表
			List<DFL2FormActionShowAreaBean> actionShowAreaList = dfl2LayoutService.getFormActionShowAreaList(layoutBean.getId());
			
			//获取国际化
			if(actionShowAreaList !=null && actionShowAreaList.size()>0){
				for(int iAreaIdx=0; iAreaIdx<actionShowAreaList.size(); iAreaIdx++){
					DFL2FormActionShowAreaBean areaBean = actionShowAreaList.get(iAreaIdx);
					// Action and form names are localized in place on the nested beans, the same
					// way item names are in showAreaConfig.
					areaBean.getFormActionBean().setActionName(areaBean.getFormActionBean().getActionName(request.getLocale()));
					areaBean.getFormActionBean().getFormBean().setFormName(areaBean.getFormActionBean().getFormBean().getFormName(request.getLocale()));
					
					//配置区域描述
					areaBean.getAreaDescList().clear();
					List<String> areaDescList = new ArrayList<String>();
					if(areaBean != null)
						setAreaDescList(layoutBean,areaBean.getAreaName(),areaDescList,request);
					areaBean.setAreaDescList(areaDescList);
				}
			}
			
			request.setAttribute("actionShowAreaList", actionShowAreaList);
			
			return "success";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Recursively turns a dotted area name into localized item names appended to areaDescList.
	 * Example "page0.page3_page57": segment "page0" becomes "0", is not last, so the layout item
	 * at page index 0 is named, its child layout is loaded, and the call recurses on
	 * "page3_page57", which becomes "57" and is looked up as item ID 57.
	 */
	private void setAreaDescList(DFL2LayoutBean layoutBean,String areaName,List<String> areaDescList,HttpServletRequest request)throws Exception{
		
		//区域名称处理
		String[] arrAreaName = areaName.split("\\.");
		for(int iIdx=0 ; iIdx<arrAreaName.length; iIdx++){
			String currArea = arrAreaName[iIdx];
			// Empty segments, e.g. from a leading or doubled dot, are skipped.
			if(".".equals(currArea) || currArea.length()==0){
				continue;
			}
			
			// Non-layout segments look like "page3_page57"; keeping the part after the first
			// underscore selects the item-ID half.
			if(currArea.indexOf("_")>-1){
				currArea = currArea.substring(currArea.indexOf("_")+1);
			}
			
			// Drops the four-character "page" prefix; a shorter segment throws, which surfaces as
			// an error in showAreaList.
			currArea = currArea.substring(4, currArea.length());
			// "0" or "1" is read as a page index of a layout-type item; on the last segment only
			// that item's name is added, and a missing item is skipped.
			if(("0".equals(currArea) || "1".equals(currArea)) && (iIdx+1) == arrAreaName.length){
				List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(),Integer.valueOf(currArea),"layout",null);
				DFL2LayoutItemBean layoutItemBean = null;
				if(layoutItemList !=null && layoutItemList.size()>0)
					layoutItemBean = layoutItemList.get(0);
				if(layoutItemBean == null)
					continue;
				currArea=layoutItemBean.getItemName(request.getLocale());
				if(!Tools.isBlank(currArea))
					areaDescList.add(currArea);				
			}else if("0".equals(currArea) || "1".equals(currArea)){
				List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(),Integer.valueOf(currArea),"layout",null);
				DFL2LayoutItemBean layoutItemBean = null;
				if(layoutItemList !=null && layoutItemList.size()>0)
					layoutItemBean = layoutItemList.get(0);
				currArea=layoutItemBean.getItemName(request.getLocale());
				if(!Tools.isBlank(currArea))
					areaDescList.add(currArea);
				
				DFL2LayoutBean currLayoutBean = dfl2LayoutService.getLayoutBeanById(layoutItemBean.getContentID());
				// Cuts this segment and its following dot, so the recursion sees the rest of the
				// path relative to the child layout.
				areaName=areaName.substring(arrAreaName[iIdx].length()+1);
				setAreaDescList(currLayoutBean, areaName,areaDescList,request);
				
				// The recursion has handled the remaining segments; carrying on with this loop
				// would describe them a second time against the wrong layout.
				return;
			}else{
				// Any other number is a layout item ID looked up directly, regardless of which
				// layout it belongs to.
				DFL2LayoutItemBean currLayoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(currArea));
				currArea=currLayoutItemBean.getItemName(request.getLocale());
				if(!Tools.isBlank(currArea))
					areaDescList.add(currArea);
			}
		}
	}	

	//保存显示区域配置
	public String showAreaSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//当前登录用户
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");		
		
		//布局面板ID
		String layoutID = request.getParameter("layoutID");
		
		try{			
			//FormActionBeanID
			String formActionID = "";
			String treeValue = "";
			int iTreeLevel = 0;
			// The tree sends one parameter per level, formAction_0, formAction_1 and so on; the
			// scan stops at the first blank level and keeps the deepest value. With formAction_0
			// and formAction_1 set, formActionID is formAction_1's value.
			while(true){
				treeValue = request.getParameter("formAction_" + iTreeLevel);
				if(Tools.isBlank(treeValue)){
					break;
				}
				
				formActionID = treeValue;
				iTreeLevel++;
			}
			
			//sctm_001
			int splitPos = formActionID.indexOf("_");
			formActionID = formActionID.substring(splitPos+1, formActionID.length());
			
			//区域名称
			String areaName = "";
			String layoutItemID= "";
			treeValue = "";
			iTreeLevel = 0;
			// Same level scan for areaName_N, except every level contributes a dot-separated
			// segment, not just the deepest.
			while(true){
				treeValue = request.getParameter("areaName_" + iTreeLevel);
				if(Tools.isBlank(treeValue)){
					break;
				}
				
				layoutItemID = treeValue;				
				iTreeLevel++;
				
				if(areaName.length()>0)
					areaName+=".";
										
				splitPos = layoutItemID.indexOf("_");
				layoutItemID = layoutItemID.substring(splitPos+1, layoutItemID.length());
				
				//取得布局项目数据
				DFL2LayoutItemBean layoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(layoutItemID));
				// Layout items store only their page index, which setAreaDescList reads as
				// "descend here"; other items add their ID. A layout item at index 0 followed by
				// item 57 at index 3 gives "page0.page3_page57".
				if("layout".equals(layoutItemBean.getContentType())){
					areaName+="page"+layoutItemBean.getPageIndex();
				}else{
					areaName+="page"+layoutItemBean.getPageIndex() + "_"+"page"+layoutItemBean.getId();
				}				
			}
			
			// A binding already existing for this layout and action is left unchanged, including
			// its area name, and the method still returns success.
			DFL2FormActionShowAreaBean showAreaBean = dfl2LayoutService.getFormActionShowAreaBean(Long.valueOf(layoutID), Long.valueOf(formActionID));
			if(showAreaBean == null){
				// New records take their ID from the sequence named DFL2_FORM_ACTION_SHOW_AREA,
				// parsed as a Long.
				String showAreaID = this.sequenceService.getNewSeq("DFL2_FORM_ACTION_SHOW_AREA", 1);
				showAreaBean = new DFL2FormActionShowAreaBean();
				showAreaBean.setId(Long.valueOf(showAreaID));
				// Create and update stamps are both set to now and to the same user.
				showAreaBean.setCreateTime(new Date());
				showAreaBean.setCreateBy(authorToken.getUserID());
				showAreaBean.setUpdateTime(new Date());
				showAreaBean.setUpdateBy(authorToken.getUserID());
				
				DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
				showAreaBean.setLayoutBean(layoutBean);
				
				DFL2FormActionBean formActionBean = dfl2FormService.getFormActionBeanByID(Long.valueOf(formActionID));
				showAreaBean.setFormActionBean(formActionBean);
				
				showAreaBean.setAreaName(areaName);
				
				dfl2LayoutService.saveOrUpdateFormActionShowAreaBean(showAreaBean);
			}
			
			return "success";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	//删除显示区域
	public String showAreaDelete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//显示区域ID
		String showAreaID = request.getParameter("showAreaID");
		
		try{
			// Only the blank case is checked here; a non-numeric ID fails at Long.valueOf and ends
			// in the catch block.
			if(Tools.isBlank(showAreaID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"showAreaID"}));
				return "error";
			}
			
			//删除
			dfl2LayoutService.deleteFormActionShowAreaBean(Long.valueOf(showAreaID));
			
			return "success";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	//取得子布局项目列表
	public String childLayoutItemsLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//布局项目ID
		String layoutItemID = request.getParameter("layoutItemID");
		
		//是否区域项目
		String isAreaFlag = request.getParameter("isAreaFlag");
		
		try{
			if(Tools.isBlank(layoutItemID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutItemID"}));
				return "error";
			}
			
			DFL2LayoutItemBean layoutItemBean = dfl2LayoutService.getLayoutItemBeanById(Long.valueOf(layoutItemID));
			if(layoutItemBean == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.formActionShowArea.validateError.layoutItemID.notNull", new String[]{layoutItemID}));
				return "error";
			}
			
			//取得 子布局项目
			if("layout".equals(layoutItemBean.getContentType())){
				if("0".equals(layoutItemBean.getIsAutoLoad())){
					// A null result tells Struts to render nothing, so a node flagged "0" gets an
					// empty response.
					return null;
				}
				
				//取得布局项目列表
				List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutItemBean.getContentID());
				Collections.sort(layoutItemList);
				if(layoutItemList !=null && layoutItemList.size()>0){
					for(int iIdx=0; iIdx<layoutItemList.size(); iIdx++){
						DFL2LayoutItemBean itemBean = layoutItemList.get(iIdx);
						itemBean.setItemName(itemBean.getItemName(request.getLocale()));
					}
				}
				request.setAttribute("layoutItemList", layoutItemList);
				
				return "success";
			}else if("true".equals(isAreaFlag) || !"form".equals(layoutItemBean.getContentType())){
				return null;
			}else if("customize".equals(layoutItemBean.getContentType())){
				return null;
			}
			
			//取得布局项目下的表单行为列表
			List<DFL2FormActionBean> formActionList = dfl2FormService.getFormActionList(layoutItemBean.getContentID(), "1");
			Collections.sort(formActionList);
			if(formActionList !=null && formActionList.size()>0){
				for(int iIdx=0; iIdx<formActionList.size(); iIdx++){
					DFL2FormActionBean actionBean = formActionList.get(iIdx);
					actionBean.setActionName(actionBean.getActionName(request.getLocale()));
				}
			}
			request.setAttribute("formActionList", formActionList);
			
			return "success";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}		
	}	
}
