/*
 * Struts2 action behind the admin pages that manage the option tree of one report item: listing
 * the options under a parent, loading an add or modify form, saving with validation, deleting and
 * reordering. Each action method reads request parameters through ServletActionContext and calls
 * the injected report service. It puts beans into request attributes for the view and returns a
 * result name such as "success", "error", "input", "order" or "ajax". Options are keyed by item ID
 * plus option ID, and a parent ID of "0" marks the top level. Failures reach the view as the
 * PAGE_ERROR_MESSAGE attribute.
 */
package com.garvatia.acrm.report.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;
import com.garvatia.acrm.report.services.IReportService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Services arrive through the setters before an action runs; only reportService is called by the
 * action methods here, while the other three services are just stored and exposed through getters.
 */
public class ReportOptionDefinitionAction extends ActionSupport{
	private static final long serialVersionUID = -8489336533504605930L;
	private IReportService reportService=null;
	protected IConfigService configService=null;
	private IDFL2DataService dfl2DataService;
	private IAccreditService accreditService=null;
	   
	public IReportService getReportService() {
		return reportService;
	}
	public void setReportService(IReportService reportService) {
		this.reportService = reportService;
	}
	public IConfigService getConfigService() {
		return configService;
	}
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	/**
	 * 进入选项情况页面
	 */
	public String optionList() throws Exception{
		HttpServletRequest request=ServletActionContext.getRequest();
		String operFlag=request.getParameter("operFlag");
		String strItemID=request.getParameter("itemID");
		String parentID=request.getParameter("parentID");
		// The literal text "null" counts as blank, and a blank parameter falls back to an itemID
		// request attribute set earlier in the same request.
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			strItemID=(String)request.getAttribute("itemID");
		}
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "报告参数ID不能为空");
			return "error";
		}
		try {
			// A non-numeric item ID makes parseLong throw NumberFormatException, which the catch
			// below turns into the "error" result with the exception message.
			Long itemID=Long.parseLong(strItemID);
			//自定义属性定义信息
			ReportItemDefinitionBean itemDefinition=reportService.getItemDefinitionByID(itemID);
			ReportOptionDefinitionBean optionBean=null;
			ReportOptionDefinitionBean parentOptionBean=null;
			// Null, empty, "null" and "0" are all folded to "0" so the list query always gets a
			// concrete top-level key. Otherwise the parent and, if it has one, the grandparent are
			// loaded; for example parentID "12" whose stored parentID is "3" loads options 12 and
			// 3, while a parent whose parentID is "0" leaves parentOptionBean null.
			if(parentID==null||parentID.length()<=0||"null".equals(parentID)||"0".equals(parentID)){
				parentID="0";
			}else{//上级选项内容
				optionBean=reportService.getOptionDefine(itemID, parentID);
				if(optionBean.getParentID()!=null&&optionBean.getParentID().length()>0
						&&!"null".equals(optionBean.getParentID())&&!"0".equals(optionBean.getParentID())){
					parentOptionBean=reportService.getOptionDefine(itemID, optionBean.getParentID());
				}
			}
			//获取参数选项列表
			List<ReportOptionDefinitionBean> optionList=reportService.getOptionDefineList(itemID, parentID);
			//返回页面的参数
			request.setAttribute("itemDefinition", itemDefinition);
			request.setAttribute("optionBean", optionBean);//上级选项
			request.setAttribute("parentOptionBean", parentOptionBean);//上级选项的父选项
			request.setAttribute("optionList", optionList);
			// The attributes are set before branching, so every result sees the same data: "order"
			// picks the sort view, any value except "ajax" (null included) picks SUCCESS, and
			// "ajax" falls through past the try block.
			if("order".equals(operFlag)){//选项排序操作
				return "order";
			}else if(!"ajax".equals(operFlag)){
				return SUCCESS;
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		// Reached only when operFlag is "ajax" and no exception occurred.
		return "ajax";
	}
	/**
	 * 加载新增或修改的选项
	 */
	public String optionLoad() throws Exception{
		HttpServletRequest request=ServletActionContext.getRequest();
		String operFlag=request.getParameter("operFlag");
		String strItemID=request.getParameter("itemID");
		String parentID=request.getParameter("parentID");
		String optionID=request.getParameter("optionID");
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			strItemID=(String)request.getAttribute("itemID");
		}
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "报告参数ID不能为空");
			return "error";
		}
		try {
			Long itemID=Long.parseLong(strItemID);
			//自定义属性定义信息
			ReportItemDefinitionBean itemDefinition=reportService.getItemDefinitionByID(itemID);
			ReportOptionDefinitionBean optionBean=null;
			ReportOptionDefinitionBean parentOptionBean=null;
			// Unlike optionList, parentID is not rewritten to "0" here; a blank, "null" or "0"
			// value only leaves parentOptionBean null, and the raw value is what getNewOption
			// receives.
			if(parentID!=null&&parentID.length()>0&&!"null".equals(parentID)&&!"0".equals(parentID)){//上级选项内容
				parentOptionBean=reportService.getOptionDefine(itemID, parentID);
			}
			// With an operFlag that is neither "add" nor "modify", optionBean stays null and the
			// method still returns "success".
			if("add".equals(operFlag)){//新增加选项
				optionBean=reportService.getNewOption(itemID,parentID);
			}else if("modify".equals(operFlag)){//修改选项
				if(optionID==null||optionID.length()==0||"null".equals(optionID)){
					request.setAttribute("PAGE_ERROR_MESSAGE", "参数选项ID不能为空");
					return "error";
				}
				optionBean=reportService.getOptionDefine(itemID, optionID);
			}
			//返回页面的参数
			request.setAttribute("itemDefinition", itemDefinition);
			request.setAttribute("parentOptionBean", parentOptionBean);//上级选项
			request.setAttribute("optionBean", optionBean);//选项,新加的|修改的
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
	/**
	 * 保存选项内容
	 */
	public String optionSave()throws Exception{
		HttpServletRequest request=ServletActionContext.getRequest();
		String operFlag=request.getParameter("operFlag");
		String strItemID=request.getParameter("itemID");
		String optionID=request.getParameter("optionID");
		String parentID=request.getParameter("parentID");
		String optionName=request.getParameter("optionName");
		String optionCode= request.getParameter("optionCode");
		String strOptionOrder=request.getParameter("optionOrder");
		String optionNameEN=request.getParameter("optionNameEN");
		
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "参数ID不能为空！");
			return "error";
		}
		try {
			Long itemID=Long.parseLong(strItemID);
			//自定义属性定义信息
			ReportItemDefinitionBean itemDefinition=reportService.getItemDefinitionByID(itemID);
			// The order is parsed for both flags, so a missing or non-numeric optionOrder sends
			// even a modify request to "error"; only the add branch copies it into the bean.
			Integer optionOrder=Integer.parseInt(strOptionOrder);
			ReportOptionDefinitionBean optionBean=null;
			// Add builds a fresh bean entirely from the form fields, including the option ID and
			// parent ID. Modify reloads the stored bean and overwrites only name, code and English
			// name, so its IDs, parent and order keep their stored values.
			if("add".equals(operFlag)){
				optionBean=new ReportOptionDefinitionBean();
				optionBean.setItemID(itemID);
				optionBean.setOptionID(optionID);
				optionBean.setParentID(parentID);
				optionBean.setOptionName(optionName);
				optionBean.setOptionCode(optionCode);
				optionBean.setOptionOrder(optionOrder);
				optionBean.setOptionNameEN(optionNameEN);
			}else if("modify".equals(operFlag)){
				optionBean=reportService.getOptionDefine(itemID, optionID);
				optionBean.setOptionName(optionName);
				optionBean.setOptionCode(optionCode);
				optionBean.setOptionNameEN(optionNameEN);
			}
			// Validation runs before any write, so on failure nothing is saved; the form is
			// redisplayed as "input" with the edited bean, the field messages and, when a real
			// parent ID was given, the parent option.
			Map<String,String> errorMessage=validateInput(optionBean);
			if(errorMessage!=null&&errorMessage.size()>0){//验证有错
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("itemDefinition", itemDefinition);
				request.setAttribute("optionBean", optionBean);
				if(parentID!=null&&parentID.length()>0&&!"null".equals(parentID)&&!"0".equals(parentID)){
					ReportOptionDefinitionBean parentOptionBean=reportService.getOptionDefine(itemID,parentID);
					request.setAttribute("parentOptionBean", parentOptionBean);
				}
				return "input";
			}
			// After the service stores a new option it is also appended to the itemDefinition
			// loaded at the start of this request through addOption.
			if("add".equals(operFlag)){
				reportService.addOptionDefinition(optionBean);
				itemDefinition.addOption(optionBean);
			}else if("modify".equals(operFlag)){
				reportService.updateOptionDefinition(optionBean);
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
	/**
	 * 删除选项内容
	 */
	public String optionDelete()throws Exception{
		HttpServletRequest request=ServletActionContext.getRequest();
		String strItemID=request.getParameter("itemID");
		String optionID=request.getParameter("optionID");
		// Both IDs fall back to request attributes when their parameters are blank or "null", and
		// each is then checked again so the error names the first one still missing.
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			strItemID=(String)request.getAttribute("itemID");
		}
		if(optionID==null||optionID.length()==0||"null".equals(optionID)){
			optionID=(String)request.getAttribute("optionID");
		}	
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "报告参数ID不能为空");
			return "error";
		}
		if(optionID==null||optionID.length()==0||"null".equals(optionID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "参数选项ID能为空！");
			return "error";
		}
		try {
			Long itemID=Long.parseLong(strItemID);
			// The full bean is looked up first because the service's delete method takes a bean
			// rather than the two IDs.
			ReportOptionDefinitionBean optionBean=reportService.getOptionDefine(itemID, optionID);
			reportService.deleteOptionDefinition(optionBean);
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
	/**
	 * 保存选项排序情况
	 */
	public String optionOrder()throws Exception{
		HttpServletRequest request=ServletActionContext.getRequest();
		String itemID=request.getParameter("itemID");
		// optionOrder is a multi-valued parameter, and the array is handed over in submitted
		// order, e.g. ["b","a","c"]. When it is absent or empty nothing is written and the result
		// is still "success"; a missing or non-numeric itemID fails in parseLong and yields
		// "error".
		String []optionOrder=request.getParameterValues("optionOrder");
		try {
			if(optionOrder!=null&&optionOrder.length>0){
				reportService.orderOptionDefinition(Long.parseLong(itemID), optionOrder);
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
	/**
	 * 列表页面加载
	 */
	public String optionListLoad() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		return SUCCESS;
	}
	/**
	 * 校验从指定功能列表列加载选项所需的参数
	 */
	public String optionListCopy() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		String strItemID=request.getParameter("itemID");
		String refFormTable=request.getParameter("refFormTable");
		String refColumnCode=request.getParameter("refColumnCode");
		// The three checks run in order (item ID, table code, reference column) and only the first
		// missing value is reported; when all three are present SUCCESS is returned and no service
		// is called here.
		if(strItemID==null||strItemID.length()==0||"null".equals(strItemID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "参数ID不能为空");
			return "error";
		}
		if(refFormTable==null||refFormTable.length()==0||"null".equals(refFormTable)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "加载表代码不能为空");
			return "error";
		}
		if(refColumnCode==null||refColumnCode.length()==0||"null".equals(refColumnCode)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "加载引用列不能为空");
			return "error";
		}
		return SUCCESS;
	}
	/**
	 * 读取功能列表代码参数
	 */
	public String formItemsLoad() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		request.getParameter("tableCode");
		
		
		// The result never depends on the request; this method always returns SUCCESS.
		return this.SUCCESS;
	}
	
	
	
	
	
	
	/**
	 * Collects field-name-to-message pairs and always returns a map, never null, so an empty map
	 * means the bean is valid. Each key is written at most once, and the literal "null" counts as
	 * blank just as in the action methods.
	 */
	private Map<String, String> validateInput(ReportOptionDefinitionBean optionBean) {
		Map<String,String> errorMessage=new HashMap<String, String>();
		if(optionBean.getItemID()==null){
			errorMessage.put("itemID", "属性ID不能为空");
		}
		// Only a blank parent ID fails; "0" passes, so top-level options must carry "0" rather
		// than an empty value.
		if(optionBean.getParentID()==null||optionBean.getParentID().length()==0||"null".equals(optionBean.getParentID())){
			errorMessage.put("parentID", "上级选项ID不能为空");
		}
		if(optionBean.getOptionID()==null||optionBean.getOptionID().length()==0||"null".equals(optionBean.getOptionID())){
			errorMessage.put("optionID", "选项ID不能为空");
		}
		if(optionBean.getOptionName()==null||optionBean.getOptionName().length()==0||"null".equals(optionBean.getOptionName())){
			errorMessage.put("optionName", "选项名称不能为空");
		}else if(optionBean.getOptionName().getBytes().length>256){
			errorMessage.put("optionName", "选项名称不能大约256字节");
		}
		// The English name is optional; only its byte length is checked, and only when it is
		// non-null.
		if(optionBean.getOptionNameEN()!=null&&optionBean.getOptionNameEN().getBytes().length>256){
			errorMessage.put("optionNameEN", "选项英文名称不能大约256字节");
		}
		if(optionBean.getOptionCode()==null||optionBean.getOptionCode().length()==0||"null".equals(optionBean.getOptionCode())){
			errorMessage.put("optionCode", "选项代码不能为空");
		}else if(optionBean.getOptionCode().getBytes().length>128){
			errorMessage.put("optionCode", "选项代码不能大约128字节");
		}
		if(optionBean.getOptionOrder()==null){
			errorMessage.put("optionOrder", "选项排序号不能为空");
		}
		return errorMessage;
	}
	
}
