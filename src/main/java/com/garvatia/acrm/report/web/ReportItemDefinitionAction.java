/*
 * Serves the pages that list, edit, save, delete and reorder the attribute items (columns) of one
 * report definition, as a Struts2 action. Most action methods read their ids from request
 * parameters and fall back to request attributes of the same name, so an earlier action that set
 * attributes can forward here. Results go back as request attributes plus a result string
 * ("success", "error", "input" or "order"), and any exception message is exposed under
 * PAGE_ERROR_MESSAGE. Stored data is reached through the injected IReportService, while the form's
 * option lists come by parameter class from SmartCRMAppContext. itemSave runs validateInput before
 * saving, and validateInput also changes the bean in place.
 */
package com.garvatia.acrm.report.web;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.services.IReportService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class ReportItemDefinitionAction extends ActionSupport {
	

	private static final long serialVersionUID = 7101166334468939455L;

	/**
	 * Set through setReportService; every read and write of report and item data in the action
	 * methods goes through it, so it must be injected before any action runs.
	 */
	private IReportService reportService = null;

    protected IConfigService configService = null;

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

    /**
     * 报告属性项列表
     */
    public String itemList() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();

        // The id comes from the parameter, else from the attribute; the check treats null, empty
        // and the literal text "null" alike, which covers an id written out from a null value in a
        // page.
        String strReportID = request.getParameter("reportID");
        String operFlag = request.getParameter("operFlag");
        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            strReportID = (String) request.getAttribute("reportID");
        }

        // Still missing after the fallback, so the method stops with the error result before any
        // parsing.
        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", "报告ID不能为空！");
            return "error";
        }

        try {
            // A non-numeric id throws NumberFormatException, which the catch below turns into the
            // error result carrying the exception's message.
            Long reportID = Long.parseLong(strReportID);
            
            //得到报告定义的基本信息
            ReportDefinitionBean reportBean = reportService.getDefinition(reportID);

            //得到目前已定义的报告属性
            List<ReportItemDefinitionBean> itemList = reportService.getItemListByReportID(reportID);
            // Sorting uses the beans' natural order, the same order itemSave uses to place a new
            // item; each item then gets a display description for its show type.
            if(itemList!=null && itemList.size()>0){
            	Collections.sort(itemList);
            	for(int iItemIdx=0; iItemIdx<itemList.size(); iItemIdx++){
            		ReportItemDefinitionBean tempBean = itemList.get(iItemIdx);
            		if(tempBean.getShowType()!=null && tempBean.getShowType().length()>0 && !"null".equals(tempBean.getShowType())){
	        			// Looks the show type up in parameter group "35". If the type is absent or
	        			// has no entry, the description falls back to the raw code, so it is never
	        			// left unset when a code exists.
	        			ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_REPORT_SHOWTYPE,tempBean.getShowType());
	        			if(param!=null){
	        				tempBean.setShowTypeDesc(param.getNodeName());
	        			}
	        			else{
	        				tempBean.setShowTypeDesc(tempBean.getShowType());
	        			}
	        		}
	        		else{
	        			// With no usable show type code the description copies the raw value as it
	        			// is, which may be null, empty or the text "null".
	        			tempBean.setShowTypeDesc(tempBean.getShowType());
	        		}
            	}
            }

            request.setAttribute("reportBean", reportBean);
            request.setAttribute("itemList", itemList);

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        // operFlag "order" shows the reorder view over the same data; any other value, including
        // none, shows the plain list.
        if("order".equals(operFlag)){
            return "order";
        }

        return "success";
    }

    /**
     * 报告属性项详细信息
     */
    public String itemLoad() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();

        String strReportID = request.getParameter("reportID");
        String operFlag = request.getParameter("operFlag");
        String strItemID = request.getParameter("itemID");
        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            strReportID = (String) request.getAttribute("reportID");
        }
        if (strItemID == null || strItemID.length() == 0 || "null".equals(strItemID)) {
            strItemID = (String) request.getAttribute("itemID");
        }

        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", "报告ID不能为空！");
            return "error";
        }

        try {
            Long reportID = Long.parseLong(strReportID);
            ReportItemDefinitionBean itemDefinition = null;

            // "add" gives an empty bean bound only to the report and "modify" loads the stored
            // item; with any other operFlag the bean stays null and the form gets no item.
            if ("add".equals(operFlag)) {
            	itemDefinition = new ReportItemDefinitionBean();
            	itemDefinition.setReportID(reportID);
            } 
            else if ("modify".equals(operFlag)) {
                // In modify mode itemID must parse, so a missing or non-numeric id throws and ends
                // in the error result.
                Long itemID = Long.parseLong(strItemID);
                itemDefinition = reportService.getItemDefinitionByID(itemID);
            }

            // Option lists for the form's selects, each fetched by parameter class from the
            // application context and passed on unchanged.
            List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_REPORT_SHOWTYPE);
            List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_VALIDATE_TYPE);
            List<ParamBean> justifyList = SmartCRMAppContext.getAppContext().getParams("01");
            List<ParamBean> accessList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_ACCESS_TYPE);

            request.setAttribute("showTypeList", showTypeList);
            request.setAttribute("validateTypeList", validateTypeList);
            request.setAttribute("justifyList", justifyList);
            request.setAttribute("accessList", accessList);
            request.setAttribute("itemDefinition", itemDefinition);

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return "success";
    }

    /**
     * 保存属性项
     */
    public String itemSave() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();

        String strReportID = request.getParameter("reportID");
        String operFlag = request.getParameter("operFlag");
        String strItemID = request.getParameter("itemID");
        String columnCode = request.getParameter("columnCode");
        String columnName = request.getParameter("columnName");
        String showType = request.getParameter("showType");
        String isRequired = request.getParameter("isRequired");
        String isAccess = request.getParameter("isAccess");
        String defaultValue = request.getParameter("defaultValue");

        // Only reportID and itemID fall back to request attributes; the item fields above come
        // from parameters alone, and an absent parameter yields null.
        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            strReportID = (String) request.getAttribute("reportID");
        }
        if (strItemID == null || strItemID.length() == 0 || "null".equals(strItemID)) {
            strItemID = (String) request.getAttribute("itemID");
        }

        if (strReportID == null || strReportID.length() == 0 || "null".equals(strReportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", "报告ID不能为空！");
            return "error";
        }

        try {
            Long reportID = Long.parseLong(strReportID);
            ReportItemDefinitionBean itemDefinition = null;

            if ("add".equals(operFlag)) {
            	List<ReportItemDefinitionBean> itemList = reportService.getItemListByReportID(reportID);
            	// A new item follows the last item after sorting, or takes 1 when the report has
            	// no items yet.
            	Integer columnOrder = 1;
            	if(itemList!=null && itemList.size()>0){
            		Collections.sort(itemList);
                	// Example: if the last item after sorting has column order 4, the new item
                	// gets 5.
                	columnOrder = itemList.get(itemList.size()-1).getColumnOrder() + 1;
            	}

            	itemDefinition = new ReportItemDefinitionBean();
            	itemDefinition.setReportID(reportID);
            	itemDefinition.setColumnOrder(columnOrder);
            } 
            else if ("modify".equals(operFlag)) {
                Long itemID = Long.parseLong(strItemID);
                itemDefinition = reportService.getItemDefinitionByID(itemID);
            }

            // Every field is copied from the request before validation, so on modify each stored
            // value is replaced, and on errors the form shows what was typed.
            itemDefinition.setColumnCode(columnCode);
            itemDefinition.setColumnName(columnName);
            itemDefinition.setShowType(showType);
            itemDefinition.setIsRequired(isRequired);
            itemDefinition.setIsAccess(isAccess);
            itemDefinition.setDefaultValue(defaultValue);
            itemDefinition.setOptionHandler(request.getParameter("optionHandler"));

            //验证输入内容，判断是否有错误
            Map<String, String> errorMessage = validateInput(itemDefinition);
            if (errorMessage.size() > 0) {
                request.setAttribute("errorMessage", errorMessage);

                // The input result shows the form again, so it needs the same option lists and
                // bean that itemLoad provides.
                List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_REPORT_SHOWTYPE);
                List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_VALIDATE_TYPE);
                List<ParamBean> justifyList = SmartCRMAppContext.getAppContext().getParams("01");
                List<ParamBean> accessList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_ACCESS_TYPE);

                request.setAttribute("showTypeList", showTypeList);
                request.setAttribute("validateTypeList", validateTypeList);
                request.setAttribute("justifyList", justifyList);
                request.setAttribute("accessList", accessList);
                request.setAttribute("itemDefinition", itemDefinition);

                return "input";
            }

            //如果没有错误，则保存资料
            if ("add".equals(operFlag)) {
            	reportService.addItemDefinition(itemDefinition);
            } else if ("modify".equals(operFlag)) {
            	reportService.updateItemDefinition(itemDefinition);
            }

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return "success";
    }

    /**
     * 删除属性项
     */
    public String itemDelete() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();

        String strItemID = request.getParameter("itemID");
        if (strItemID == null || strItemID.length() == 0 || "null".equals(strItemID)) {
            strItemID = (String) request.getAttribute("itemID");
        }

        // Unlike the other actions this one needs only the item id; the item is loaded first and
        // the loaded bean is what the delete call receives.
        if (strItemID == null || strItemID.length() == 0 || "null".equals(strItemID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", "报告参数ID能为空！");
            return "error";
        }

        try {
            Long itemID = Long.parseLong(strItemID);
            ReportItemDefinitionBean itemDefinition = reportService.getItemDefinitionByID(itemID);
            reportService.deleteItemDefinition(itemDefinition);
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return "success";
    }

    /**
     * 保存属性顺序
     */
    public String itemOrder() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        try {

            // One value per submitted columnOrder field, in the order the page sent them, handed
            // to the service as they are; an absent or empty array saves nothing and still returns
            // success.
            String[] columnOrder = request.getParameterValues("columnOrder");
            if (columnOrder != null && columnOrder.length > 0) {
            	reportService.orderItemDefinition(columnOrder);
            }
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return "success";
    }

    /**
     * Returns a map from field name to message, empty when the bean is valid; operFlag is read
     * from the request here, not passed in, and the bean itself is changed by trimming and
     * defaults.
     */
    private Map<String, String> validateInput(ReportItemDefinitionBean itemDefine) throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        Map<String, String> errorMessage = new HashMap<String, String>();

        String operFlag = request.getParameter("operFlag");

        if (Tools.isBlank(itemDefine.getColumnCode())) {
            errorMessage.put("columnCode", "报告属性代码不能为空");
        } else {
        	// The code is trimmed only after the blank check, and the length limit of 30, the
        	// format check and the duplicate lookup all use the trimmed value, so " abc " is
        	// checked and saved as "abc".
        	itemDefine.setColumnCode(itemDefine.getColumnCode().trim());
            if (itemDefine.getColumnCode().length() > 30) {
                errorMessage.put("columnCode", "报告属性代码最大长度为30");
            } else if (!Tools.validateColumnName(itemDefine.getColumnCode())) {
                errorMessage.put("columnCode", "报告属性代码无效");
            } else if ("add".equals(operFlag)) {
                List<ReportItemDefinitionBean> itemList = reportService.getitemListByParams(itemDefine.getReportID(),itemDefine.getColumnCode(),null);

                if (itemList != null && itemList.size() > 0) {
                    errorMessage.put("columnCode", "报告属性代码已经存在");
                }
            }
        }

        // The name is not trimmed, so the 512-character limit and the duplicate lookup by name use
        // the raw text.
        if (itemDefine.getColumnName() == null || itemDefine.getColumnName().length() == 0) {
            errorMessage.put("columnName", "报告属性名称不能为空");
        } else if (itemDefine.getColumnName().length() > 512) {
            errorMessage.put("columnName", "报告属性名称最大长度为512");
        } else if ("add".equals(operFlag)) {
        	Long reportID = itemDefine.getReportID();
        	String columnName = itemDefine.getColumnName();
        	
            List<ReportItemDefinitionBean> itemList = reportService.getitemListByParams(reportID,null,columnName);

            if (itemList != null && itemList.size() > 0) {
                errorMessage.put("columnName", "报告属性名称已经存在");
            }
        }
        
        // The show type only has to be non-empty here; its value is not matched against the show
        // type parameter list.
        if (itemDefine.getShowType() == null || itemDefine.getShowType().length() == 0) {
            errorMessage.put("showType", "显示方式不能为空");
        }
        
        // Only null triggers this default of "0", so an empty string from the form is kept as it
        // is.
        if(itemDefine.getIsRequired()==null){
        	itemDefine.setIsRequired("0");
        }
        // The class name is checked only when present and not the text "null".
        if(itemDefine.getOptionHandler()!=null && itemDefine.getOptionHandler().length()>0 && !"null".equals(itemDefine.getOptionHandler())){
        	if(!Tools.validateClassString(itemDefine.getOptionHandler())){
        		errorMessage.put("optionHandler", "类名格式不正确");
        	}
        }
        // A null access value defaults to "write"; like isRequired, an empty string is left
        // unchanged.
        if(itemDefine.getIsAccess()==null){
        	itemDefine.setIsAccess("write");
        }

        return errorMessage;
    }
}
