/*
 * Backs the screens that list, create, edit and delete mail account settings, returning the result
 * names success, input or error. The request-bound mailAccount and operFlag fields drive each
 * call. load prepares a bean, either fetched for operFlag "modify" or filled with defaults, and
 * save runs validateInput before writing through the email service. Messages from validation or
 * from any service exception build up in errList, which is created on first use.
 */
package com.garvatia.acrm.interaction.email.web;

import com.garvatia.acrm.interaction.email.EmailConstants;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子邮件系统设置Action
 *
 */
public class EmailAccountAction extends ActionSupport {
	private static final long serialVersionUID = 685688856107812218L;
	
	private IEmailService emailService = null;
	
	private EmailAccountBean mailAccount = null;
	private List<EmailAccountBean> mailAccountList = null;
	/**
	 * Only the value "modify" selects the edit path in load and save; any other value, including
	 * null, is treated as a new account.
	 */
	private String operFlag = null;
	/**
	 * Created lazily by whichever method first adds a message; validateInput never clears it, so
	 * entries already present also make save return input.
	 */
	private List<String> errList = null;

	public IEmailService getEmailService() {
		return emailService;
	}

	public void setEmailService(IEmailService emailService) {
		this.emailService = emailService;
	}
	
	public EmailAccountBean getMailAccount() {
		return mailAccount;
	}

	public void setMailAccount(EmailAccountBean mailAccount) {
		this.mailAccount = mailAccount;
	}

	public List<EmailAccountBean> getMailAccountList() {
		return mailAccountList;
	}

	public void setMailAccountList(List<EmailAccountBean> mailAccountList) {
		this.mailAccountList = mailAccountList;
	}

	public List<String> getErrList() {
		return errList;
	}

	public void setErrList(List<String> errList) {
		this.errList = errList;
	}

	public String getOperFlag() {
		return operFlag;
	}

	public void setOperFlag(String operFlag) {
		this.operFlag = operFlag;
	}
	
	/**
	 * Checks required fields on the bound mailAccount, which must be non-null, then fills defaults
	 * only when no message was recorded, so a rejected form is shown back without defaults mixed
	 * in.
	 */
	public void validateInput() {
		if(this.errList == null) this.errList = new ArrayList<String>();
		
		if(this.mailAccount.getAccountID() == null || this.mailAccount.getAccountID().length() == 0){
			this.errList.add("电子邮件地址不能为空!");
		}
		if(this.mailAccount.getUserName() == null || this.mailAccount.getUserName().length() == 0){
			this.errList.add("登录用户名不能为空!");
		}
		if(this.mailAccount.getPassword() == null || this.mailAccount.getPassword().length() == 0){
			this.errList.add("登录密码不能为空!");
		}
		if(this.mailAccount.getPop3Server() == null || this.mailAccount.getPop3Server().length() == 0){
			this.errList.add("接收邮件服务器不能为空!");
		}
		if(this.mailAccount.getSmtpServer() == null || this.mailAccount.getSmtpServer().length() == 0){
			this.errList.add("发送邮件服务器不能为空!");
		}
		// Verify type is required only when SMTP verification is "1"; a verify user name and
		// password are required only for the owner-login verify type. For example, needVerify "1"
		// with that type and an empty verifyUserName adds one message.
		if("1".equals(this.mailAccount.getSmtpNeedVerify())){
			if(this.mailAccount.getSmtpVerifyType() == null || this.mailAccount.getSmtpVerifyType().length() == 0){
				this.errList.add("验证方式不能为空!");
			}else{
				if(EmailConstants.MAIL_SMTP_VERIFY_TYPE_OWNER_LOGINFO.equals(this.mailAccount.getSmtpVerifyType())){
					if(this.mailAccount.getVerifyUserName() == null || this.mailAccount.getVerifyUserName().length() == 0){
						this.errList.add("验证用户名不能为空!");
					}
					if(this.mailAccount.getVerifyPassowd() == null || this.mailAccount.getVerifyPassowd().length() == 0){
						this.errList.add("验证密码不能为空!");
					}
				}
			}
		}
		if(this.mailAccount.getState() == null || this.mailAccount.getState().length() == 0){
			this.errList.add("账号状态不能为空!");
		}
		
		// These defaults match those load sets for a new account, so a form saved with blank
		// optional fields ends up like a freshly loaded one; the exception is verifySPA, where an
		// empty value becomes null rather than "0".
		if(this.errList.size() == 0){
			// The display name falls back to the login user name.
			if(this.mailAccount.getDisplayName() == null || this.mailAccount.getDisplayName().length() == 0){
				this.mailAccount.setDisplayName(this.mailAccount.getUserName());
			}
			if(this.mailAccount.getLoginSPA() == null || this.mailAccount.getLoginSPA().length() == 0){
				this.mailAccount.setLoginSPA("0");
			}
			if(this.mailAccount.getPop3Port() == null){
				this.mailAccount.setPop3Port(EmailConstants.MAIL_DEFAULT_POP3_PORT);
			}
			if(this.mailAccount.getPop3SSL() == null || this.mailAccount.getPop3SSL().length() == 0){
				this.mailAccount.setPop3SSL("0");
			}
			if(this.mailAccount.getSmtpPort() == null){
				this.mailAccount.setSmtpPort(EmailConstants.MAIL_DEFAULT_SMTP_PORT);
			}
			if(this.mailAccount.getSmtpSSL() == null || this.mailAccount.getSmtpSSL().length() == 0){
				this.mailAccount.setSmtpSSL("0");
			}
			if(this.mailAccount.getSmtpNeedVerify() == null || this.mailAccount.getSmtpNeedVerify().length() == 0){
				this.mailAccount.setSmtpNeedVerify("0");
			}
			if(this.mailAccount.getVerifySPA() == null || this.mailAccount.getVerifySPA().length() == 0){
				this.mailAccount.setVerifySPA(null);
			}
			if(this.mailAccount.getOverTimeLen() == null){
				this.mailAccount.setOverTimeLen(EmailConstants.MAIL_DEFAULT_SERVER_OVERTIME);
			}
			if(this.mailAccount.getBakTimeLen() == null){
				this.mailAccount.setBakTimeLen(EmailConstants.MAIL_DEFAULT_BAK_DAYS);
			}
		}		
	}
	
	/**
	 * Loads the accounts by passing null to the service; a failure puts the exception message in
	 * errList and returns error.
	 */
	public String list(){
		try{
			this.mailAccountList = this.emailService.getMailAccountList(null);
			
			return "success";
		}catch (Exception ex) {
			if(this.errList == null) this.errList = new ArrayList<String>();
			this.errList.add(ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * In modify mode the bound mailAccount only needs its accountID, which is used to fetch the
	 * stored record that replaces the bean.
	 */
	public String load(){	
		try{
			if("modify".equals(this.operFlag)){
				this.mailAccount = this.emailService.getMailAccount(this.mailAccount.getAccountID());
			}else{
				this.mailAccount = new EmailAccountBean();
				
				this.mailAccount.setLoginSPA("0");
				this.mailAccount.setPop3Port(EmailConstants.MAIL_DEFAULT_POP3_PORT);
				this.mailAccount.setPop3SSL("0");
				this.mailAccount.setSmtpPort(EmailConstants.MAIL_DEFAULT_SMTP_PORT);
				this.mailAccount.setSmtpSSL("0");
				this.mailAccount.setSmtpNeedVerify("0");
				this.mailAccount.setOverTimeLen(EmailConstants.MAIL_DEFAULT_SERVER_OVERTIME);
				this.mailAccount.setBakTimeLen(EmailConstants.MAIL_DEFAULT_BAK_DAYS);
			}
			
			return "success";
		}catch (Exception ex) {
			if(this.errList == null) this.errList = new ArrayList<String>();
			this.errList.add(ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * Validation runs first and returns input on any message. For a new account the address is
	 * looked up first, so an existing accountID adds a duplicate message and returns input instead
	 * of being added.
	 */
	public String save(){
		try{
			this.validateInput();
			if(this.errList.size() > 0){
				return "input";
			}
			
			if("modify".equals(this.operFlag)){
				this.emailService.updateMailAccount(this.mailAccount);
			}else{
				EmailAccountBean temp = this.emailService.getMailAccount(this.mailAccount.getAccountID());
				if(temp == null){
					this.emailService.addMailAccount(this.mailAccount);
				}else{
					this.errList.add("邮件地址为:" + this.mailAccount.getAccountID() + "的记录已存在!");
					return "input";
				}
			}
			return "success";
		}catch(Exception ex){
			if(this.errList == null) this.errList = new ArrayList<String>();
			this.errList.add(ex.getMessage());
			
			return "error";
		}		
	}
	
	/**
	 * Deletes by the accountID of the bound mailAccount, so the request must supply at least that
	 * field.
	 */
	public String delete(){	
		try{
			this.emailService.deleteMailAccount(this.mailAccount.getAccountID());
			return "success";
		}catch (Exception ex) {
			if(this.errList == null) this.errList = new ArrayList<String>();
			this.errList.add(ex.getMessage());
			
			return "error";
		}
	}
}
