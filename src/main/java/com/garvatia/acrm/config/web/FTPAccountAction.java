/*
 * Struts 2 action behind the FTP account pages: it lists accounts, prepares the edit form,
 * validates and saves a submitted account, and deletes one. The account, the list and the error
 * map are bean properties bound from the request and read by the views, and the config service is
 * injected through its setter. Every action method returns a result name. On a service failure it
 * puts the exception message in the PAGE_ERROR_MESSAGE request attribute and returns "error". The
 * operFlag request parameter chooses between modify and add behaviour in edit and save.
 */
package com.garvatia.acrm.config.web;

import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class FTPAccountAction extends ActionSupport {
	private static final long serialVersionUID = 2977569293878748616L;
	private IConfigService configService = null;
    private List<FTPAccountBean> accountList = null;
    private FTPAccountBean account = null;
    /**
     * Maps a field name to one message. It is created on first validation, and any entry makes
     * save return "input".
     */
    private Map<String,String> errorMessage  = null;
    
	public List<FTPAccountBean> getAccountList() {
		return accountList;
	}
	public void setAccountList(List<FTPAccountBean> accountList) {
		this.accountList = accountList;
	}
	public FTPAccountBean getAccount() {
		return account;
	}
	public void setAccount(FTPAccountBean account) {
		this.account = account;
	}
	public Map<String, String> getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(Map<String, String> errorMessage) {
		this.errorMessage = errorMessage;
	}
    
    public IConfigService getConfigService() {
		return configService;
	}
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	public String ftpAccountList() {
    	HttpServletRequest request = ServletActionContext.getRequest(); 
		try
		{
			accountList = configService.getFTPAccountList();
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    public String ftpAccountEdit() {
    	HttpServletRequest request = ServletActionContext.getRequest(); 	
    	String operFlag = request.getParameter("operFlag");
		try
		{
			// Modify reloads the account by the ID bound into account from the request, so account
			// must already be set. Any other flag, including none, starts an empty bean.
			if("modify".equals(operFlag))
			{
				account = configService.getFTPAccount(account.getAccountID());
			}
			else
			{
				account = new FTPAccountBean();
			}
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    /**
     * Checks each field in turn and records at most one message per field. For text fields, null,
     * blank after trimming and the literal "null" all count as missing; format or length is then
     * checked on the trimmed value. The bean itself is not changed.
     */
    private void ftpAccountSaveValidate() {
		if(errorMessage==null)
		{
			errorMessage  = new HashMap<String,String>();
		}
		String strTemp = "";
		if(account.getAccountID()!=null)
		{
			strTemp = account.getAccountID().trim();
			if("null".equals(strTemp) || strTemp.length()==0)
			{
				errorMessage.put("accountID", getText("ftp.validate.error.accountID.notNull"));
			}
			else
			{
			    // Allows 1 to 20 letters, digits or underscores: "ftp_01" passes, while "ftp-01"
			    // or a 21-character ID fails.
			    Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{1,20}$");  
			    Matcher matcher = pattern.matcher(strTemp);  
			    if (!matcher.matches())
			    {
			    	errorMessage.put("accountID", getText("ftp.validate.error.accountID.between"));
			    }
			}
		}
		else
		{
			errorMessage.put("accountID", getText("ftp.validate.error.accountID.notNull"));
		}
		if(account.getDisplayName()!=null)
		{
			strTemp = account.getDisplayName().trim();
			if("null".equals(strTemp) || strTemp.length()==0)
			{
				errorMessage.put("displayName", getText("ftp.validate.error.displayName.notNull"));
			}
			else if(strTemp.length() > 50)
		    {
		    	errorMessage.put("displayName", getText("ftp.validate.error.displayName.maxLength"));
		    }
		}
		else
		{
			errorMessage.put("displayName", getText("ftp.validate.error.displayName.notNull"));
		}
		if(account.getFtpServer()!=null)
		{
			strTemp = account.getFtpServer().trim();
			if("null".equals(strTemp) || strTemp.length()==0)
			{
				errorMessage.put("ftpServer", getText("ftp.validate.error.ftpServer.notNull"));
			}
			else if(!Tools.validateIPAddress(strTemp))
		    {
		    	errorMessage.put("ftpServer", getText("ftp.validate.error.ftpServer.format"));
		    }
		}
		else
		{
			errorMessage.put("ftpServer", getText("ftp.validate.error.ftpServer.notNull"));
		}
		// The port is only checked for presence; its range is not checked here.
		if(account.getFtpPort()==null)
		{
			errorMessage.put("ftpPort", getText("ftp.validate.error.ftpPort.notNull"));
		}
		if(account.getUserName()!=null)
		{
			strTemp = account.getUserName().trim();
			if("null".equals(strTemp) || strTemp.length()==0)
			{
				errorMessage.put("userName", getText("ftp.validate.error.userName.notNull"));
			}
			else
			{
			    Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{1,20}$");  
			    Matcher matcher = pattern.matcher(strTemp);  
			    if (!matcher.matches())
			    {
			    	errorMessage.put("userName", getText("ftp.validate.error.userName.between"));
			    }
			}
		}
		else
		{
			errorMessage.put("userName", getText("ftp.validate.error.userName.notNull"));
		}
		if(account.getPassword()!=null)
		{
			strTemp = account.getPassword().trim();
			if("null".equals(strTemp) || strTemp.length()==0)
			{
				errorMessage.put("password", getText("ftp.validate.error.pwd.notNull"));
			}
			else if(strTemp.length() > 50)
		    {
		    	errorMessage.put("password", getText("ftp.validate.error.pwd.maxLength"));
		    }
		}
		else
		{
			errorMessage.put("password", getText("ftp.validate.error.pwd.notNull"));
		}
    }
    public String ftpAccountSave() {
    	HttpServletRequest request = ServletActionContext.getRequest(); 	
    	String operFlag = request.getParameter("operFlag");
    	// Validation runs first, so errorMessage is non-null below.
    	ftpAccountSaveValidate();
		try
		{
			// The duplicate check runs only for adds whose ID passed validation. The trimmed ID is
			// written back to the bean, so the lookup and the insert use the same value.
			if("add".equals(operFlag) && errorMessage.get("accountID")==null)
			{
				account.setAccountID(account.getAccountID().trim());
				FTPAccountBean existAccount = configService.getFTPAccount(account.getAccountID());
				if(existAccount!=null)
				{
					errorMessage.put("accountID", getText("ftp.validate.error.accountID.exist"));
				}
			}
			if(errorMessage!= null && errorMessage.size() > 0)
			{
				return "input";
			}
			// Any operFlag other than "add", including a missing one, leads to an update.
			if("add".equals(operFlag))
			{
				configService.addFTPAccount(account);
			}
			else
			{
				configService.updateFTPAccount(account);
			}
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    public String ftpAccountDelete() {
    	HttpServletRequest request = ServletActionContext.getRequest(); 	
		try
		{
			// Deletes by the ID bound into account, so account must be populated from the request.
			configService.deleteFTPAccount(account.getAccountID());
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
}
