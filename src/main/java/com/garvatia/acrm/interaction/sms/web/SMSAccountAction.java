/*
 * Struts 2 action methods that list, prepare, save, show and delete SMS accounts. Each method
 * reads HTTP request parameters, calls the injected ISMSService, puts the results into request
 * attributes for the view and returns a result name. Any exception becomes a PAGE_ERROR_MESSAGE
 * attribute together with ERROR. Every method dereferences the service, so setSmsService must have
 * been called before any action runs.
 */
package com.garvatia.acrm.interaction.sms.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SMSVendorBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class SMSAccountAction extends ActionSupport {
	private static final long serialVersionUID = -5779919583718129201L;

	private ISMSService smsService = null;
	
	
	public ISMSService getSmsService() {
		return smsService;
	}

	public void setSmsService(ISMSService smsService) {
		this.smsService = smsService;
	}

	
	
	public String list(){
		HttpServletRequest request = ServletActionContext.getRequest();
		try{
			List<SMSAccountBean> accountList =  smsService.getSMSAccountList();
			request.setAttribute("accountList", accountList);
			return SUCCESS;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * An operFlag of "modify" loads the account named by accountID. Any other value, including a
	 * missing one, prepares an empty bean for a new account. The vendor list is set first so that
	 * both cases can render the vendor choice.
	 */
	public String load(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String accountID = request.getParameter("accountID");
		SMSAccountBean accountBean =  null;
		
		try{
			List<SMSVendorBean> vendorList = smsService.getSMSVendorList();
			request.setAttribute("vendorList", vendorList);
			
			if("modify".equals(operFlag)){//修改时加载已有账号
				// A missing or non-numeric accountID throws NumberFormatException, and the action
				// returns ERROR.
				accountBean = smsService.getSMSAccountByID(Integer.parseInt(accountID));
			}else{
				accountBean = new SMSAccountBean();
			}
			request.setAttribute("accountBean", accountBean);
			return SUCCESS;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	public String save(){
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token must be present because its user id is written as the updater on every
		// save; without it the method throws and returns ERROR.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String accountID = request.getParameter("accountID");
		String accountDesc = request.getParameter("accountDesc");
		String projectCode =  request.getParameter("projectCode");
		String vendor = request.getParameter("vendor");
		String userID = request.getParameter("userID");
		String password = request.getParameter("password");
		String spsc = request.getParameter("spsc");
		String sa = request.getParameter("sa");
		String state = request.getParameter("state");
		String mtURL = request.getParameter("mtURL");
		String sendClass = request.getParameter("sendClass");
		String reportURL = request.getParameter("reportURL");
		String reportClass = request.getParameter("reportClass");
		String moURL = request.getParameter("moURL");
		String recvClass = request.getParameter("recvClass");
		
		// Collects one message per invalid field, keyed by field name so the form can show each
		// message beside its input. All checks run, so several errors are reported at once.
		Map<String,String> errMap = new HashMap<String,String>();
		
		try{
			
			if(Tools.isBlank(projectCode)){
				errMap.put("projectCode", "项目代码不能为空");
  			}

			if(Tools.isBlank(vendor)){
				errMap.put("vendor", "短信供应商不能为空");
  			}
			if(Tools.isBlank(userID)){
				errMap.put("userID", "短信账号不能为空");
  			}
			if(Tools.isBlank(password)){
				errMap.put("password", "账号密码不能为空");
  			}
			if(Tools.isBlank(state)){
				errMap.put("state", "账号状态不能为空");
  			}
			
			// The service code, source address, send URL and sender class are required only when
			// the state allows sending. Both the send-only and the receive-send states qualify.
			if(InteractionConstants.ACCOUNT_STATE_SEND.equals(state) || InteractionConstants.ACCOUNT_STATE_RECV_SEND.equals(state)){
				if(Tools.isBlank(spsc)){
					errMap.put("spsc", "服务代码不允许为空");
	  			}
				if(Tools.isBlank(sa)){
					errMap.put("sa", "源地址不允许为空");
	  			}
				if(Tools.isBlank(mtURL)){
					errMap.put("mtURL", "下行url不允许为空");
	  			}
				if(Tools.isBlank(sendClass)){
					errMap.put("sendClass", "短信发送类不允许为空");
	  			}
			}
			
			// The receive URL is required only for states that allow receiving.
			if(InteractionConstants.ACCOUNT_STATE_RECV.equals(state) || InteractionConstants.ACCOUNT_STATE_RECV_SEND.equals(state)){
				if(Tools.isBlank(moURL)){
					errMap.put("moURL", "上行url不允许为空");
	  			}
			}
			// The bean is filled even when validation fails, so the form can be shown again with
			// what the user entered. A non-blank accountID loads the stored account for update;
			// otherwise the creation time and creator are set here, and only here.
			SMSAccountBean accountBean = null;
			if(!Tools.isBlank(accountID)){//更新，找到ID关联信息
				accountBean = smsService.getSMSAccountByID(Integer.parseInt(accountID));
			}else{//新增
				accountBean = new SMSAccountBean();
				accountBean.setCreateTime(new Date());
				accountBean.setCreateBy(authorToken.getUserID());
			}
			
			// Each setter below receives the raw request value, which is null for a parameter that
			// was not sent.
			accountBean.setUpdateTime(new Date());
			accountBean.setUpdateBy(authorToken.getUserID());
			accountBean.setAccountDesc(accountDesc);
			accountBean.setProjectCode(projectCode);
			// The vendor is parsed only when it is given, so an update with a blank vendor keeps
			// the vendor id already on the bean. A non-numeric value throws and returns ERROR.
			if(!Tools.isBlank(vendor)){
				accountBean.setVendor(Integer.parseInt(vendor));
			}
			
			accountBean.setUserID(userID);
			accountBean.setPassword(password);
			accountBean.setState(state);
			accountBean.setMtURL(mtURL);
			accountBean.setSendClass(sendClass);
			accountBean.setSpsc(spsc);
			accountBean.setSa(sa);
			
			accountBean.setReportURL(reportURL);
			accountBean.setReportClass(reportClass);
			accountBean.setMoURL(moURL);
			accountBean.setRecvClass(recvClass);
			
			// When there are errors nothing is stored. The vendor list is reloaded because the
			// input page needs it, and INPUT sends the user back to the form.
			if(errMap.size()>0){
				request.setAttribute("accountBean", accountBean);
				request.setAttribute("errMap", errMap);
				List<SMSVendorBean> vendorList = smsService.getSMSVendorList();
				request.setAttribute("vendorList", vendorList);
				return INPUT;
			}else{
				// The same service call is used for new and existing accounts.
				smsService.updateSMSAccount(accountBean);
			}
			return SUCCESS;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	public String detail(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String accountID = request.getParameter("accountID");
		SMSAccountBean accountBean =  null;
		try{
			accountBean = smsService.getSMSAccountByID(Integer.parseInt(accountID));
			// The vendor name is looked up separately by the account's vendor id and copied onto
			// the bean for display.
			SMSVendorBean vendorBean = smsService.getSMSVendorByID(accountBean.getVendor());
			accountBean.setVendorName(vendorBean.getVendorName());
			request.setAttribute("accountBean", accountBean);
			return SUCCESS;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	public String delete(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String accountID = request.getParameter("accountID");
		try{
			// A missing or non-numeric accountID ends in ERROR before the service is called.
			smsService.deleteSMSAccount(Integer.parseInt(accountID));
			return SUCCESS;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
}
