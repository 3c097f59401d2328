/*
 * Handles the web screens for option namespaces: listing, loading the edit form, saving, deleting
 * and reordering them. The data service and the sequence service are injected through setters and
 * shared by every action method. Each method reads parameters from the current servlet request,
 * calls the data service, and hands results to the view through request attributes and the
 * returned result name. The "operFlag" parameter value "add" separates new records from edits of
 * an existing record named by "namespaceID". When a method fails, it logs the exception, stores
 * its message under "PAGE_ERROR_MESSAGE" and returns "error".
 */
package com.garvatia.acrm.dfl2.config.table.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 固定字段枚举值命名空间的Action
 * <br>动作集合用来管理固定字段枚举值命名空间，包括命名空间的添加，编辑，删除，排序等基本操作
 */
public class OptionNamespaceDefineAction extends ActionSupport {
    /**
     * 日志对象
     */
    private static Logger logger = Logger.getLogger(OptionNamespaceDefineAction.class);

    private static final long serialVersionUID = 8872979265117281975L;
	/**
     * 动态定义数据服务接口类
     */
    private IDFL2DataService dfl2DataService = null;
    /**
     * 序列管理服务接口类 
     */
    private ISequenceService sequenceService = null;
    /**
     * @return the dfl2DataService
     */
    public IDFL2DataService getDfl2DataService() {
        return dfl2DataService;
    }
    /**
     * @param dfl2DataService the dfl2DataService to set
     */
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
     * 对输入信息进行验证
     * <br>该方法用于对选项命名空间中的必要输入信息进行验证，包括属性是否非空、长度限制、数字类等。如果验证失败则进行相应的错误提示
     * @param namespaceBean 选项命名空间Bean
     * @return 错误列表
     */
    private Map<String,String> validateInput(DFL2OptionNamespaceBean namespaceBean) throws Exception {
        // Keys are form field names, and each value is a localized message. An empty map means the
        // bean passed every check.
        Map<String,String> errMessage = new HashMap<String,String>();
        
        //选项命名空间名称
        if(Tools.isBlank(namespaceBean.getNamespaceName())){
            //不能为空
            errMessage.put("namespaceName", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.optionNamespace.name")}));
        }
        else{
            //去前后空格
            namespaceBean.setNamespaceName(namespaceBean.getNamespaceName().trim());
            
            //最大长度不能超过50
            if(namespaceBean.getNamespaceName().length() > 50){
                errMessage.put("namespaceName", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.optionNamespace.name"),"50"}));
            }
            else{
                //命名空间名称不能重复
                DFL2OptionNamespaceBean newNamespaceBean = this.dfl2DataService.getOptionNamespaceBeanByName(namespaceBean.getNamespaceName());
                // A match with a different ID is a duplicate, while a match with the same ID is
                // the record being edited. On add, the bean has no ID yet (it is assigned only
                // after validation), so any existing namespace with this name is reported.
                if(newNamespaceBean != null && !newNamespaceBean.getId().equals(namespaceBean.getId())){
                    errMessage.put("namespaceName", this.getText("dfl2.optionNamespace.validateError.exist"));
                }
            }
        }
        
        //是否在系统树中显示
        if(Tools.isBlank(namespaceBean.getIsTreeShow())){
            //不能为空
            errMessage.put("isTreeShow", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.optionNamespace.isTreeShow")}));
        }
        else{
            //去前后空格
            namespaceBean.setIsTreeShow(namespaceBean.getIsTreeShow().trim());
            
            //最大长度不能超过1
            if(namespaceBean.getIsTreeShow().length() > 1){
                errMessage.put("isTreeShow", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.optionNamespace.isTreeShow"),"1"}));
            }
        }
        
        //序号
        if(namespaceBean.getSeqNum() == null){
            //不能为空
            errMessage.put("seqNum", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.common.seqNum")}));
        }
        else if(!Tools.validateLong(String.valueOf(namespaceBean.getSeqNum()))){
            //必须是数字
            errMessage.put("seqNum", this.getText("dfl2.common.validateError.mustNumber", new String[]{this.getText("dfl2.common.seqNum")}));
        }
        
        return errMessage;
    }
	/**
	 	* 选项命名空间列表
	 	* @return 处理结果
	 */
	public String namespaceList() throws Exception{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    
	    try{
	        //返回列表
	        List<DFL2OptionNamespaceBean> nameSpaceList = this.dfl2DataService.getOptionNamespaceList();
	        // Sorts by the bean's own natural ordering, so the page shows namespaces in that
	        // order.
	        Collections.sort(nameSpaceList);
	        
	        //重新设置描述名称
	        if(nameSpaceList != null && nameSpaceList.size() > 0){
	            for(int iNspaceIdx = 0; iNspaceIdx < nameSpaceList.size(); iNspaceIdx++){
	                DFL2OptionNamespaceBean namespaceBean = nameSpaceList.get(iNspaceIdx);
	                // Replaces the stored name with its form for the request locale. This only
	                // changes the listed beans for display.
	                namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(request.getLocale()));
	            }
	        }
	        
	        request.setAttribute("nameSpaceList",nameSpaceList);

	        //页面跳转标记
	        String operFlag = request.getParameter("operFlag");
	        // Any value other than "order", including a missing parameter, selects the normal list
	        // view.
	        if(!"order".equals(operFlag)){
	        	return "success";
	        }
	        else{
	        	return "order";
	        }
	    }
	    catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
	    }
	}
	/**
	 	* 选项命名空间编辑页面初始化
	 	* <br>用于完成选项命名空间编辑页面的初始化，包括新建页面和已有记录的编辑页面
	 	* @return 处理结果
	 */
	public String namespaceLoad() throws Exception{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    
	    //页面跳转标记
        String operFlag = request.getParameter("operFlag");
        
        String namespaceID = request.getParameter("namespaceID");
        
        try{
            DFL2OptionNamespaceBean namespaceBean = null;
            if("add".equals(operFlag)){
                //返回新添加的记录，自动设置序号
                List<DFL2OptionNamespaceBean> nameSpaceList = this.dfl2DataService.getOptionNamespaceList();
                // Defaults to 1 when no namespaces exist yet.
                Integer seqNum = 1;
                if(nameSpaceList != null && nameSpaceList.size() > 0){
                    Collections.sort(nameSpaceList);
                    // Takes the last bean after sorting and adds one. For example, if that bean
                    // has seqNum 7, the new record is offered 8.
                    seqNum = nameSpaceList.get(nameSpaceList.size() - 1).getSeqNum().intValue() + 1;
                }
                
                namespaceBean = new DFL2OptionNamespaceBean();
                namespaceBean.setSeqNum(seqNum);
                
                // New records default to "0", which meets the one-character limit checked on save.
                namespaceBean.setIsTreeShow("0");
            }
            else{
                // Editing needs an ID. Without one, the method stops before any lookup.
                if(Tools.isBlank(namespaceID)){
                    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"namespaceID"}));
                    return "error";
                }
                namespaceBean = this.dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
                namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(request.getLocale()));
            }
            
            request.setAttribute("namespaceBean",namespaceBean);
        }
        catch(Exception ex){
            logger.error("",ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
	    
	    return "success";
	}
	/**
	 	* 选项命名空间保存逻辑
	 	* <br>用于完成选项命名空间的保存功能，包括新建记录的保存和已有记录的保存
	 	* @return 处理结果
	 */
	public String namespaceSave() throws Exception{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    // The session token supplies the user ID for the create and update stamps, so this method
	    // needs a logged-in session.
	    AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
	    
	    //页面跳转标记
        String operFlag = request.getParameter("operFlag");
        
        String namespaceID = request.getParameter("namespaceID");
        
        try{
            DFL2OptionNamespaceBean namespaceBean = null;
            if("add".equals(operFlag)){
                namespaceBean = new DFL2OptionNamespaceBean();
                // On add, the create and update stamps are both set to the current time and user.
                // On edit, only the update stamp changes.
                namespaceBean.setCreateTime(new Date());
                namespaceBean.setCreateBy(authorToken.getUserID());
                
                namespaceBean.setUpdateTime(new Date());
                namespaceBean.setUpdateBy(authorToken.getUserID());
            }
            else{
                if(Tools.isBlank(namespaceID)){
                    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"namespaceID"}));
                    return "error";
                }
                // Editing starts from the stored bean, so fields not posted by the form keep their
                // saved values.
                namespaceBean = this.dfl2DataService.getOptionNamespaceBeanByID(namespaceID);
                namespaceBean.setUpdateTime(new Date());
                namespaceBean.setUpdateBy(authorToken.getUserID());
            }
            
            //重新设置对象内容
            namespaceBean.setNamespaceName(request.getParameter("namespaceName"));
            namespaceBean.setIsTreeShow(request.getParameter("isTreeShow"));
            String seqNum = request.getParameter("seqNum");
            // A blank seqNum keeps the stored value on edit and leaves it null on add, where
            // validateInput reports it as required. A non-numeric value is reported as not a number.
            boolean seqNumInvalid = false;
            if(!Tools.isBlank(seqNum)){
                try{
                    namespaceBean.setSeqNum(Integer.valueOf(seqNum));
                }catch(NumberFormatException nfe){
                    seqNumInvalid = true;
                }
            }
            
            // The bean goes into the request before validation, so the INPUT result can show the
            // form again with the user's entries.
            request.setAttribute("namespaceBean",namespaceBean);
            
            //保存之前验证必要输入信息
            Map<String,String> errList = this.validateInput(namespaceBean);
            // A parse failure is added after validateInput, because the bean still holds its
            // earlier seqNum, which validateInput would accept.
            if(seqNumInvalid){
                errList.put("seqNum", this.getText("dfl2.common.validateError.mustNumber", new String[]{this.getText("dfl2.common.seqNum")}));
            }
            if(errList != null && errList.size() > 0){
                request.setAttribute("errorList", errList);
                // Returns the form result with "errorList". Nothing is saved and no ID is drawn.
                return INPUT;
            }
            
            if("add".equals(operFlag)){
                //获取新的对象ID
                namespaceID = this.sequenceService.getNewSeq("DFL2_TABLE_FIELD_OPTION_NSPACE", 1);
                namespaceBean.setId(namespaceID);
            }
            
            //保存
            this.dfl2DataService.saveOrUpdateOptionNamespaceBean(namespaceBean);
            // Runs after the save call on the same bean already placed in the request, so the
            // result page sees the locale-adjusted name.
            namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(), request.getLocale());
        }
        catch(Exception ex){
            logger.error("",ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
        
        return "success";
	}
	/**
	 	* 选项命名空间删除逻辑
	 	* <br>用于完成选项命名空间的删除
	 	* @return 处理结果
	 */
	public String namespaceDelete() throws Exception{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    
	    String namespaceID = request.getParameter("namespaceID");
	    
	    try{
	        // A blank ID ends the request before the data service is called.
	        if(Tools.isBlank(namespaceID)){
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"namespaceID"}));
                return "error";
            }
	        
	        this.dfl2DataService.deleteOptionNamespaceBean(namespaceID);
	    }
        catch(Exception ex){
            logger.error("",ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
	    
	    return "success";
	}
	/**
	 	* 选项命名空间排序逻辑
	 	* <br>用于完成选项命名空间的排序
	 	* @return 处理结果
	 */
	public String namespaceOrder() throws Exception{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    
	    String[] namespaceOrder = request.getParameterValues("namespaceOrder");
	    
	    try{
	        // A missing or empty "namespaceOrder" list skips the service call, and the method
	        // still returns "success". The array keeps the order in which the request posted the
	        // values.
	        if(namespaceOrder != null && namespaceOrder.length > 0){
	            this.dfl2DataService.orderOptionNamespaces(namespaceOrder);
	        }
	    }
        catch(Exception ex){
            logger.error("",ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
	    
	    return "success";
	}
	
}
