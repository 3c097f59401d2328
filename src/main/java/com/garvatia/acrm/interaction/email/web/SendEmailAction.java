/*
 * Serves the web pages for outgoing email tasks: the personal and group-pool task lists, a
 * filtered search with export, detail view, the compose form, saving, cancelling and resending.
 * Actions that act for a user read the AuthorToken from the SESSION_AUTHOR_TOKEN session
 * attribute. They call emailService, configService or the inherited interactionService, put
 * results on request attributes and return a result name that picks the view. Any exception
 * becomes PAGE_ERROR_MESSAGE with the "error" result. Composing runs load first to fill the form
 * and lock the record, then save, which reads the posted fields from the formFieldMap request
 * attribute.
 */
package com.garvatia.acrm.interaction.email.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.model.TemplateBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.web.InteractionAction;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Inherits interactionService, getBpm2DefinitionService and getText from InteractionAction; the
 * locking, state logging and cancel calls below go through that inherited service.
 */
public class SendEmailAction extends InteractionAction{
	private static final long serialVersionUID = -1187126427853071341L;
	/**
	 * Injected through setEmailService; every action except cancel dereferences it, so it must be
	 * set before any request is handled.
	 */
	private IEmailService emailService=null;
	/**
	 * Injected through setConfigService; it supplies the email template list and the FTP account
	 * used for attachments.
	 */
	protected IConfigService configService=null;
	public SendEmailAction()
	{
	}
	
	public IEmailService getEmailService() {
		return emailService;
	}
	public void setEmailService(IEmailService emailService) {
		this.emailService = emailService;
	}
	
	public IConfigService getConfigService() {
		return configService;
	}
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	
	/**
	 * Lists the send tasks of the logged-in user, filtered by the optional query_state parameter
	 * and paged by a Pager built from the request.
	 */
	public String personnalTaskList() {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String state=request.getParameter("query_state");
		Pager pager=new Pager(request);
		try
		{
			// When query_state is absent, state is null and is passed on unchanged; how null is
			// treated is up to the service.
			List<SendEmailBean> recordList=emailService.getPersonnalSendMailTaskList(authorToken.getUserID(), state, pager);
			if(recordList!=null && recordList.size()>0)
			{
				for(int i=0;i<recordList.size();i++)
				{
					// Fills in display descriptions on each interaction so the page can show
					// readable labels; an empty or null list skips the loop.
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			request.setAttribute("recordList", recordList);
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Same as personnalTaskList, but the tasks are selected by the user's groups rather than by
	 * the user's ID.
	 */
	public String poolTaskList() {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String state=request.getParameter("query_state");
		Pager pager=new Pager(request);
		try
		{
			List<SendEmailBean> recordList=emailService.getPoolSendMailTaskList(authorToken.getUserGroups(), state, pager);
			if(recordList!=null && recordList.size()>0)
			{
				for(int i=0;i<recordList.size();i++)
				{
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			request.setAttribute("recordList", recordList);
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	
	/**
	 * Runs the send-email search page; operFlag picks the outcome: "init" shows an empty search
	 * form with default dates, "export" produces export data and may move every matched record to
	 * a new state, and any other value shows the result list.
	 */
	@Override
	public String list() {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try
		{
			//邮件状态
			List<ParamBean> stateList = SmartCRMAppContext.getAppContext()
					.getParams("0K");
			// The state filter options come from the application parameter group read just above;
			// defList then supplies the active process definitions for the defKey filter.
			request.setAttribute("stateList", stateList);
			//流程类别
			List<BPM2DefinitionPO> defList=super.getBpm2DefinitionService().getDefinitionList(null, null, "active");
			request.setAttribute("defList", defList);
			
			String operFlag=request.getParameter("operFlag");
			String createTimeFrom=request.getParameter("createTimeFrom");     
			String createTimeTo=request.getParameter("createTimeTo");
			String createBy=request.getParameter("createBy");
			String accountID=request.getParameter("accountID");
			String state=request.getParameter("state");
			String receiver=request.getParameter("receiver");
			String custID=request.getParameter("custID");
			String orderColumn=request.getParameter("orderColumn");
			String orderType=request.getParameter("orderType");
			String defKey = request.getParameter("defKey");
			String templateID=request.getParameter("templateID");
			//获得发送邮件帐号列表
			List<EmailAccountBean> mailAccountList=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_SEND);
			// Accounts usable only for sending and accounts usable for both receiving and sending
			// are merged into one list for the account selector.
			List<EmailAccountBean> mailAccountList1=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_RECV_SEND);
			if(mailAccountList1!=null && mailAccountList1.size()>0)
			{
				mailAccountList.addAll(mailAccountList1);
			}
			request.setAttribute("mailAccountList", mailAccountList);
			//获取所有模板列表
			Pager pagerTemplate=new Pager();
			// Page 1 with size 1000 loads the email templates in one page, so at most 1000
			// templates reach the selector.
			pagerTemplate.setCurrentPage(1);
			pagerTemplate.setPageSize(1000);
			List<TemplateBean> mailTemplateList=configService.getTemplateList("email", null, pagerTemplate);
			
			request.setAttribute("mailTemplateList", mailTemplateList);
			
			// On the first visit no query runs: blank or "null" date fields get defaults and the
			// search view is returned.
			if("init".equals(operFlag))
			{
				if(createTimeFrom==null || createTimeFrom.length()==0 || "null".equals(createTimeFrom))
				{
					// The from-date defaults to one month before now in GMT+8, formatted
					// yyyy-MM-dd; a request made on day 15 of a month gets day 15 of the previous
					// month.
					TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
					Calendar curCalTime=Calendar.getInstance(timeZone);					
					curCalTime.setTime(new java.util.Date());
					curCalTime.add(Calendar.MONTH, -1);					
					createTimeFrom=DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
					request.setAttribute("createTimeFrom", createTimeFrom);
				}
				if(createTimeTo==null || createTimeTo.length()==0 || "null".equals(createTimeTo))
				{
					// The to-date defaults to today in the server's default time zone, which may
					// differ from the GMT+8 used for the from-date near midnight.
					createTimeTo=DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
					request.setAttribute("createTimeTo", createTimeTo);
				}
				return "search";
			}
			
			// Paging values are read from the request only after the init branch, because init
			// returns before any query.
			Pager pager=new Pager(request);
			
			// A day-only value of up to ten characters is widened to cover the whole day:
			// from-dates get " 00:00:00" and to-dates " 23:59:59"; values already carrying a time
			// are passed as they are.
			if(!Tools.isBlank(createTimeFrom) && createTimeFrom.length()<=10)
			{
				createTimeFrom+=" 00:00:00";
			}
			if(!Tools.isBlank(createTimeTo) && createTimeTo.length()<=10)
			{
				createTimeTo+=" 23:59:59";
			}
			
			// The three null arguments leave those service filters unused; all other filters come
			// directly from request parameters.
			List<SendEmailBean> recordList=emailService.getSendMailList(defKey,
                    custID,
                        createTimeFrom, createTimeTo,
                            createBy,
                            null,
                            null,
                            null,
                                state,accountID,receiver,templateID,orderColumn, orderType, pager);
		    if(recordList!=null && recordList.size()>0)
		    {
                for(int i=0;i<recordList.size();i++)
                {
                    recordList.get(i).getInteractionBean().fillItemDesc();
                }
		    }
	    	// Export converts only the records of the current page, since recordList was fetched
	    	// with the request's pager.
	    	if("export".equals(operFlag))
	        {
	        	String[] arrExportColumns=request.getParameterValues("exportColumn");
	        	String afterState=request.getParameter("afterState");
	        	// exportColumn values choose which SendEmailBean properties become columns; the
	        	// file name shown to the user is fixed text.
	        	List<List<Data2ExportColumnBean>> exportDataList=Data2ExportUtil.convertToExportList(recordList, arrExportColumns,SendEmailBean.class,null);
		        request.setAttribute("fileName", "等待发送Email任务");
		        request.setAttribute("exportDataList", exportDataList);
				// A non-blank afterState other than "null" moves each exported record to that
				// state, stamps the user and time, and writes an "export" log entry holding the
				// old and new state.
				if(afterState!=null && afterState.length()>0 && !"null".equals(afterState))
				{
			        for(int iRecIdx=0;iRecIdx<recordList.size();iRecIdx++)
			        {
			        	SendEmailBean record=recordList.get(iRecIdx);
					 	String beforeState=record.getInteractionBean().getState();   
					 	record.getInteractionBean().setState(afterState);
					    record.getInteractionBean().setProcessBy(authorToken.getUserID());
						record.getInteractionBean().setProcessTime(new Date());
						// The record is updated before its log entry is written; an exception part
						// way leaves earlier records already updated, and the catch returns
						// "error".
						this.interactionService.modifyInteractionBean(record.getInteractionBean());
					    InteractionLogBean logBean=new InteractionLogBean();
					    logBean.setInteractionID(record.getInteractionBean().getInteractionID());
					    logBean.setActionTime(record.getInteractionBean().getProcessTime());
					    logBean.setActionBy(authorToken.getUserID());
					    logBean.setActionType("export");
					    logBean.setBeforeState(beforeState);
					    logBean.setAfterState(afterState);
					    this.interactionService.addInteractionLog(logBean); 
			        }
				    // Both export branches return "export"; afterState only decides whether states
				    // change first.
				    return "export";
			     }
		    	else
		    	{
		    		return "export";
		    	}
	        }else
	        {
			     // Only the normal search path puts recordList on the request; export passes
			     // exportDataList instead.
			     request.setAttribute("recordList", recordList);
			     return "list";
	        }
		   }
		    
		   catch(Exception ex)
		   {
			   request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			   return "error";
		   }		
	}
	
	/**
	 * Shows one send task by the interactionID parameter; a null result causes an exception on
	 * fillItemDesc, which ends in the error view.
	 */
	public String detail(){
		HttpServletRequest request=ServletActionContext.getRequest();
		String interactionID=request.getParameter("interactionID");
		try
		{
			SendEmailBean record=emailService.getSendEmailBean(interactionID);
			record.getInteractionBean().fillItemDesc();
			request.setAttribute("record", record);
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Prepares the compose form. actionType picks the mode: edit and audit load an existing task,
	 * create starts a new one, and reply starts a new one prefilled from a received mail. When
	 * lockFlag is "true", the matching lock must be gained first.
	 */
	@Override
	public String load(){
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID=request.getParameter("interactionID");
		String recvMailID=request.getParameter("recvMailID");
		String actionType=request.getParameter("actionType"); 
		String lockFlag=request.getParameter("lockFlag");		
		try
		{
		    // Locking is skipped unless lockFlag is exactly "true"; a failed lock shows the
		    // forbidden message and stops before any data loads.
		    if("true".equals(lockFlag))
		    {
			    if("edit".equals(actionType))
			    {
	                if(!interactionService.lockAInteractionForEdit(interactionID,authorToken.getUserID()))
	                {
	               	    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
			            return "error";
	                }
			    }
			    else if("audit".equals(actionType))
			    {
	                if(!interactionService.lockAInteractionForAudit(interactionID,authorToken.getUserID()))
	                {
	               	    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
			            return "error";
	                }
			    }
			    else if("reply".equals(actionType))
			    {
			    	// In reply mode the lock is taken on the received mail (recvMailID), not on a
			    	// send task, since no send task exists yet.
			    	if(!interactionService.lockAInteractionForProcess(recvMailID,authorToken.getUserID()))
			    	{
			    		request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
			    		return "error";
			    	}
			    }
		    }
			//获得发送邮件帐号列表
			List<EmailAccountBean> mailAccountList=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_SEND);
			// Every path that shows the form rebuilds the same merged account list and template
			// list, because the page needs them for its selectors.
			List<EmailAccountBean> mailAccountList1=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_RECV_SEND);
			if(mailAccountList1!=null && mailAccountList1.size()>0)
			{
				mailAccountList.addAll(mailAccountList1);
			}
			request.setAttribute("mailAccountList", mailAccountList);
			//获取所有模板列表
			Pager pagerTemplate=new Pager();
			pagerTemplate.setCurrentPage(1);
			pagerTemplate.setPageSize(1000);
			List<TemplateBean> mailTemplateList=configService.getTemplateList("email", null, pagerTemplate);
			request.setAttribute("mailTemplateList", mailTemplateList);
			SendEmailBean emailBean=null;
			// For edit and audit, emailBean is whatever the service returns for interactionID and
			// is placed on the request as is.
			if("edit".equals(actionType) || "audit".equals(actionType))
			{
				emailBean=emailService.getSendEmailBean(interactionID);
				request.setAttribute("emailBean", emailBean);
			}
			else if("create".equals(actionType) || "reply".equals(actionType))
			{
				// A new task is scheduled for now by default; in plain create mode, with no
				// received mail, this bean is never put on the request.
				emailBean=new SendEmailBean();
				emailBean.setScheduleTime(new java.util.Date());
				
				RecvEmailBean recvEmailBean=null;
				// A recvMailID that is blank or the text "null" after trimming leaves
				// recvEmailBean null, which makes reply act like create.
				if(recvMailID!=null)
				{
					recvMailID=recvMailID.trim();
					if(recvMailID.length()>0 && !"null".equals(recvMailID))
					{
						recvEmailBean=emailService.getRecvEmailBean(recvMailID);
					}
				}
				if(recvEmailBean!=null)
				{
					// Builds the quoted part of the reply as HTML: two empty paragraphs for the
					// user's text, a rule, a header block with sender, send time, receiver,
					// optional Cc and subject, then the original body.
					StringBuffer sbReplyInitContent=new StringBuffer(2048);
					sbReplyInitContent.append("<P>&nbsp;</P>");
					sbReplyInitContent.append("<P>&nbsp;</P>");
					sbReplyInitContent.append("<P><hr></P>");
					
					sbReplyInitContent.append("<P align=left>");					
					sbReplyInitContent.append("<B>发件人:</B> ").append(recvEmailBean.getSender()).append(" <BR>");					
					sbReplyInitContent.append("<B>发送时间:</B> ").append(recvEmailBean.getSendTime()).append("<BR>");
					sbReplyInitContent.append("<B>收件人:</B> ").append(recvEmailBean.getReceiver()).append("<BR>");
					// The Cc line is added only when the formatted Cc value is non-empty, so mails
					// without Cc get no empty Cc row.
					String ccAddress=Tools.formatStringOutput(recvEmailBean.getCc());
					if(ccAddress.length()>0)
					{
						sbReplyInitContent.append("<B>抄送:</B> ").append(recvEmailBean.getCc()).append("<BR>");
					}
			
					sbReplyInitContent.append("<B>主题:</B> ").append(Tools.formatStringOutput(recvEmailBean.getMailSubject()));
					sbReplyInitContent.append("</P>");
					
					sbReplyInitContent.append("<P align=left>&nbsp;</P>");
					
					sbReplyInitContent.append(Tools.formatStringOutput(recvEmailBean.getMailBody()));

					//Email内容
					emailBean.getInteractionBean().setCustID(recvEmailBean.getInteractionBean().getCustID());
					// The reply reuses the received mail's customer and account, addresses the
					// original sender, and prefixes the subject with the Chinese word for "Reply".
					emailBean.setAccountID(recvEmailBean.getAccountID());
					emailBean.setReceiver(recvEmailBean.getSender());
					emailBean.setMailSubject("答复:"+recvEmailBean.getMailSubject());
					emailBean.setMailBody(sbReplyInitContent.toString());
					
					request.setAttribute("emailBean", emailBean);
					sbReplyInitContent=null;
				}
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
	 * Validates the posted compose form and, when it is valid, stores the task. Errors are
	 * gathered in one map so the form can show them all at once; any error re-shows the form with
	 * the "input" result. loadActionType (create, edit, reply, reSend, audit) decides how the
	 * record is built, and saveActionType decides its next state.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String save()
	{
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// The fields come from the formFieldMap request attribute rather than request parameters;
		// if that attribute is missing, the next line throws before the try block.
		Map<String,String> formFieldMap=(Map<String,String>)request.getAttribute("formFieldMap");
		String interactionID=formFieldMap.get("interactionID");
		String custID=formFieldMap.get("custID"); 
		String remark=formFieldMap.get("remark");
		String scheduleTime=formFieldMap.get("scheduleTime");
		String retryTimes=formFieldMap.get("retryTimes");
		
		String accountID=formFieldMap.get("accountID");
		String receiver=formFieldMap.get("receiver");
		String mailSubject=formFieldMap.get("mailSubject");
		String mailBody=formFieldMap.get("mailBody");
		String templateID=formFieldMap.get("templateID");
		String attachFile=formFieldMap.get("attachFile");
		
		String instID=formFieldMap.get("instID");
		String recvMailID=formFieldMap.get("recvMailID");
		String orgEmailID=formFieldMap.get("orgEmailID");
		
		String loadActionType=formFieldMap.get("loadActionType");
		String saveActionType=formFieldMap.get("saveActionType");
		
		
    	// Keys match form field names so the page can show each message beside its field; a later
    	// check on the same field overwrites the earlier message.
    	Map<String,String> errorMessage=new HashMap<String,String>();
		if(custID==null)
		{
			errorMessage.put("custID", this.getText("cust.validate.custID.required"));
		}
		else
		{
			custID=custID.trim();
			
			if(custID.length()==0 || "null".equals(custID))
			{
				errorMessage.put("custID", this.getText("cust.validate.custID.required"));
			}
			else
			{
				// The customer ID must be 9 to 32 digits only: "123456789" passes, while
				// "12345678" or "12A456789" gets the pattern message.
				Pattern pattern=Pattern.compile("^[0-9]{9,32}$");
				Matcher matcher=pattern.matcher(custID);
				if(!matcher.matches())
				{
					errorMessage.put("custID", this.getText("cust.validate.custID.pattern"));
				}
			}
		}
		Date dateScheduleTime=null;
		// A blank or "null" schedule time leaves dateScheduleTime null, which later means "send
		// now"; only a value Tools.validateDate accepts is converted.
		if(scheduleTime!=null)
		{
			scheduleTime=scheduleTime.trim();
			if(scheduleTime.length()>0 && !"null".equals(scheduleTime))
			{
				if(!Tools.validateDate(scheduleTime))
				{
					errorMessage.put("scheduleTime", "指定发送时间不是一个合法的时间格式,正确格式应为:yyyy-MM-dd hh:mm:ss");
				}
				else
				{
					dateScheduleTime=DateTimeUtil.convertStrToDate(scheduleTime);
				}
			}
		}
		// A missing or blank retry count becomes "0"; otherwise it must parse as a long from 0 to
		// 5, so "3" passes while "7" or "abc" records an error.
		if(retryTimes==null)
		{
			retryTimes="0";
		}
		else
		{
			retryTimes=retryTimes.trim();
			if(retryTimes.length()==0 || "null".equals(retryTimes))
			{
				retryTimes="0";
			}
			else
			{
				if(!Tools.validateLong(retryTimes))
				{
					errorMessage.put("retryTimes", "重发次数不是一个合法的数字,请指定大于0小于等于5的数字");
				}
				else
				{
					long longValue=Long.parseLong(retryTimes);
					if(longValue<0 || longValue>5)
					{
						errorMessage.put("retryTimes", "重发次数不是一个合法的数字,请指定大于0小于等于5的数字");
					}
				}
			}
		}
		// Account, receiver, subject and body are required; receiver and subject are also capped
		// at 255 characters.
		if(Tools.isBlank(accountID))
		{
			errorMessage.put("accountID", "品牌帐号不允许为空");
		}
		if(Tools.isBlank(receiver))
		{
			errorMessage.put("receiver", "收件人不允许为空");
		}
        else if(receiver.length()>255)
        {
            errorMessage.put("receiver", "收件人长度不允许超过255");
        }
        else if(!Tools.validateEmail(receiver))
        {
            // The format check runs only when the receiver is present and within 255 characters,
            // so only one receiver message is ever recorded.
            errorMessage.put("receiver", "收件人格式不正确");
        }
		if(Tools.isBlank(mailSubject))
		{
			errorMessage.put("mailSubject", "邮件主题 不允许为空");
		}
        else if(mailSubject.length()>255)
        {
            errorMessage.put("mailSubject", "邮件主题 长度不允许超过255");
        }
		if(Tools.isBlank(mailBody))
		{
			errorMessage.put("mailBody", "邮件正文不允许为空");
		}
		// Remark is optional; it is trimmed before the 255-character check, so surrounding spaces
		// do not count.
		if(!Tools.isBlank(remark))
		{
			remark=remark.trim();
			if(remark.length()>255)
			{
				errorMessage.put("remark", "备注长度不允许超过255个字符");
			}
		}	
		
		try
		{   
		    String[] arrFiles=null;
		    String remoteFileName=null;
		    // attachFile must be two parts separated by ";": the original file name, then the name
		    // of the file saved in the local upload folder.
		    if(attachFile!=null)
		    {
		    	attachFile=attachFile.trim();
		    	arrFiles=attachFile.split(";");
		    	//判断文件名格式
		    	if(arrFiles.length!=2)
		    	{
		    		// Any other number of parts is rejected before the FTP account is even read.
		    		errorMessage.put("attachFile", "附件文件名格式错误");
		    	}
		    	else
		    	{
	    	        //读取FTP参数
	    	        FTPAccountBean ftpAccount=configService.getFTPAccount("sendmail");
	    	        // Attachments need the FTP account configured under "sendmail"; without it the
	    	        // field gets an error and nothing is uploaded.
	    	        if(ftpAccount==null)
	    	        {
	    	        	errorMessage.put("attachFile", "尚未设置发送Email附件的存储FTP地址");
	    	        }
	    	        else
	    	        {
						//先把文件上传到Ftp
		    	        Date currentTime=new Date();
		    	        String fileSeperator=System.getProperty("file.separator");		    	
		    	        // The local file is expected in the web application's /upload folder,
		    	        // resolved to a real path on disk.
		    	        String savePath=request.getSession().getServletContext().getRealPath("/upload");  
		    	        
		    	        String fullLocalFileName=savePath+fileSeperator+arrFiles[1];
		    	        // The joined path must pass FileUtil.isInsideFolder for the upload folder;
		    	        // otherwise the attachment is rejected with the format message.
		    	        if(!FileUtil.isInsideFolder(savePath, fullLocalFileName))
		    	        {
		    	        	errorMessage.put("attachFile", "附件文件名格式错误");
		    	        }
		    	        else if(errorMessage.isEmpty())
		    	        {
		    	        // Uploading waits until there are no errors at all, so a form that will be
		    	        // shown again keeps its local file. The remote path is the current day as
		    	        // yyyy-MM-dd, then "/", then the saved name.
		    	        String datePath=DateTimeUtil.convertDateToStr(currentTime,"yyyy-MM-dd");
		    	        remoteFileName=datePath+"/"+arrFiles[1];
		    	        
		    	        FTPUtil ftpUtil=new FTPUtil();
		    	        FTPUtil.UploadStatus uploadStatus=FTPUtil.UploadStatus.Initial_State;
		    	        
		    	        // If the connection fails, uploadStatus stays Initial_State, which the
		    	        // check below treats as a failed upload.
		    	        if(ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword()))
		    	        {
		    	            //上传本地文件到服务器
		    		        try {
			    		        uploadStatus= ftpUtil.upload(fullLocalFileName, remoteFileName);
		    		        } finally {
			    		        // Disconnecting in finally closes the FTP session even when upload
			    		        // throws; the exception still goes on to the outer catch.
			    		        ftpUtil.disconnect();
		    		        }
		    	
		    	        }
		    	          		    	
		    	        // The local copy is deleted only when the remote file exists or was newly
		    	        // uploaded; any other status stops the save with the upload-failed
		    	        // message.
		    	        if(FTPUtil.UploadStatus.Remote_File_Exist==uploadStatus || 
		    		           FTPUtil.UploadStatus.Upload_New_File_Success==uploadStatus)
		    	        {
		    		        //删除上传的本地文件
		    	        	FileUtil.deleteFile(fullLocalFileName);
		    	        }
		    	        else
		    	        {
		    		        request.setAttribute("PAGE_ERROR_MESSAGE", "文件上传失败!");
				            return "error";
		    	        }
		    	        }
		    	
	    	        }
		    	}
		    }
		    
			// When any error was recorded, nothing is saved; the account and template lists are
			// rebuilt because the form is shown again.
			if(errorMessage.size()>0 ){					
				request.setAttribute("errorMessage", errorMessage);
				//获得发送邮件帐号列表
				List<EmailAccountBean> mailAccountList=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_SEND);
				List<EmailAccountBean> mailAccountList1=emailService.getMailAccountList(InteractionConstants.ACCOUNT_STATE_RECV_SEND);
				if(mailAccountList1!=null && mailAccountList1.size()>0)
				{
					mailAccountList.addAll(mailAccountList1);
				}
				request.setAttribute("mailAccountList", mailAccountList);
				//获取所有模板列表
				Pager pagerTemplate=new Pager();
				pagerTemplate.setCurrentPage(1);
				pagerTemplate.setPageSize(1000);
				
				List<TemplateBean> mailTemplateList=configService.getTemplateList("email", null, pagerTemplate);
				request.setAttribute("mailTemplateList", mailTemplateList);
			  	
			   	return "input";
		    }

			// loadActionType must match one of the branches below; otherwise record stays null and
			// the call after the branches throws, which ends in the error view.
			SendEmailBean record=null;
		    if("create".equals(loadActionType))
		    {
		    	record=new SendEmailBean();
		    	record.getInteractionBean().setCreateTime(new java.util.Date());
		    	record.getInteractionBean().setCreateBy(authorToken.getUserID());		    	
		    	record.getInteractionBean().setInteractionType("email");
		    	record.getInteractionBean().setInteractionDir("O");
                //客户ID
		    	record.getInteractionBean().setCustID(custID);
    		    //当前指定处理范围
		    	record.getInteractionBean().setAssignType("group");
		    	// The assignment expression lists the user's group node IDs wrapped in commas:
		    	// groups 12 and 34 give ",12,34,", and a user with no groups gives ",".
		    	String groupIDs=",";
		    	for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++)
		    	{
		    		groupIDs+=authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
		    	}
		    	record.getInteractionBean().setAssignExpr(groupIDs);
		    	
		    	// saveActionType "send" queues the mail and "audit" sends it for review; any other
		    	// value leaves the state unset.
		    	if("send".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitSend");
		    	}
		    	else if("audit".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitAudit");
		    	}
		    	
		    }
		    else if("edit".equals(loadActionType))
		    {
		    	// Edit reuses the stored task and only stamps the processor and time; creator,
		    	// customer and assignment stay as stored.
		    	record=emailService.getSendEmailBean(interactionID);
		    	record.getInteractionBean().setProcessTime(new Date());
		    	record.getInteractionBean().setProcessBy(authorToken.getUserID());
		    	if("send".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitSend");
		    	}
		    	else if("audit".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitAudit");
		    	}
		    }
		    else if("reply".equals(loadActionType))
		    {
		    	record=new SendEmailBean();
		    	record.getInteractionBean().setCreateTime(new java.util.Date());
		    	record.getInteractionBean().setCreateBy(authorToken.getUserID());
		    	record.getInteractionBean().setInteractionType("email");
		    	record.getInteractionBean().setInteractionDir("O");
                //客户ID
		    	record.getInteractionBean().setCustID(custID);
    		    //当前指定处理范围
		    	record.getInteractionBean().setAssignType("group");
		    	// A reply is linked to the received mail through the parent interaction ID.
		    	record.getInteractionBean().setSuperInteractionID(recvMailID);
		    	String groupIDs=",";
		    	for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++)
		    	{
		    		groupIDs+=authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
		    	}
		    	record.getInteractionBean().setAssignExpr(groupIDs);
		    	
		    	if("send".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitSend");
		    	}
		    	else if("audit".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitAudit");
		    	}
		    	
		    	//记录日志并将收件邮件状态更新为已回复
		    	RecvEmailBean recvEmailBean=emailService.getRecvEmailBean(recvMailID);
		    	// The reply log records the received mail's state before it becomes "replied"; the
		    	// log is written first, then the received mail is updated with the new state,
		    	// processor and time.
		    	String beforeState=recvEmailBean.getInteractionBean().getState();
		    	InteractionLogBean logBean=new InteractionLogBean();
		    	logBean.setInteractionID(recvEmailBean.getInteractionID());
		    	logBean.setActionTime(new java.util.Date());
		    	logBean.setActionBy(authorToken.getUserID());
		    	logBean.setActionType("reply");
		    	logBean.setBeforeState(beforeState);
		    	String afterState="replied";
		    	logBean.setAfterState(afterState);
			    interactionService.addInteractionLog(logBean);
		    	recvEmailBean.getInteractionBean().setState(afterState);
		    	recvEmailBean.getInteractionBean().setProcessTime(new Date());
		    	recvEmailBean.getInteractionBean().setProcessBy(authorToken.getUserID());
		    	emailService.modifyRecvEmailBean(recvEmailBean);
		    }
		    else if("reSend".equals(loadActionType))
		    {
		    	record=new SendEmailBean();
		    	record.getInteractionBean().setCreateTime(new java.util.Date());
		    	record.getInteractionBean().setCreateBy(authorToken.getUserID());
		    	record.getInteractionBean().setInteractionType("email");
		    	record.getInteractionBean().setInteractionDir("O");
                //客户ID
		    	record.getInteractionBean().setCustID(custID);
    		    //当前指定处理范围
		    	record.getInteractionBean().setAssignType("group");
		    	// A resend created from the form is linked to the original email through
		    	// orgEmailID.
		    	record.getInteractionBean().setSuperInteractionID(orgEmailID);
		    	String groupIDs=",";
		    	for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++)
		    	{
		    		groupIDs+=authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
		    	}
		    	record.getInteractionBean().setAssignExpr(groupIDs);
		    	
		    	if("send".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitSend");
		    	}
		    	else if("audit".equals(saveActionType))
		    	{
		    		record.getInteractionBean().setState("waitAudit");
		    	}
		    }
		    else if("audit".equals(loadActionType))
		    {
		    	// Audit works on the stored task: "approve" queues it for sending, "refuse" sets
		    	// "backed", and other values keep its state while still stamping processor and
		    	// time.
		    	record=emailService.getSendEmailBean(interactionID);
		    	//写入处理时间和处理人
		    	record.getInteractionBean().setProcessTime(new Date());
		    	record.getInteractionBean().setProcessBy(authorToken.getUserID());
            	if("approve".equals(saveActionType))
            	{
            		record.getInteractionBean().setState("waitSend");
            	}
            	else if("refuse".equals(saveActionType))
            	{
            		record.getInteractionBean().setState("backed");
            	}		    	
		    }
		    //备注
		    record.getInteractionBean().setRemark(remark);
		    //指定发送时间		   
		    if(dateScheduleTime!=null)
		    {
		    	// With no valid schedule time given, the task is scheduled for the moment of
		    	// saving.
		    	record.setScheduleTime(dateScheduleTime);
		    }
		    else
		    {
		    	record.setScheduleTime(new java.util.Date());
		    }  
		    //重发次数
		    record.setRetryTimes(Integer.parseInt(retryTimes));
		    //账号
		    record.setAccountID(accountID);
		    //模板ID
		    record.setTemplateID(templateID);

		    //收件人/主题/正文
		    record.setReceiver(receiver);
		    // These fields are set in every mode, so in edit and audit the posted form values
		    // replace the stored ones.
		    record.setMailSubject(mailSubject);			    
		    // The mail size is then taken as the body's byte count in the platform default
		    // charset; "abc" counts 3 bytes.
		    record.setMailBody(mailBody);
		    //Email大小
		    record.setMailSize(new Long(mailBody.getBytes().length));
		    //Email附件
		    if(attachFile!=null)
		    {
			    // Stores the dated remote path as the saved name and the first part of attachFile
			    // as the original name; this replaces any existing file set with this single file.
			    InteractionFileBean fileBean=new InteractionFileBean();			
			    fileBean.setSaveFileName(remoteFileName);
			    fileBean.setOrgFileName(arrFiles[0]);
			    fileBean.setFileType(InteractionConstants.FILE_TYPE_STANDALONE);				    
			    Set<InteractionFileBean> fileSet=new HashSet<InteractionFileBean>();
			    fileSet.add(fileBean);				    
			    record.getInteractionBean().setInteractionFiles(fileSet);
		    }
			
		    // A blank interactionID means a new task, added with loadActionType; otherwise the
		    // task is modified in place.
		    if(Tools.isBlank(interactionID))
		    {
		    	this.emailService.addSendEmailBean(record, loadActionType);
		    }
		    else
		    {
			    this.emailService.modifySendEmailBean(record);
		    }
		
			
		    // Only create returns "createSuccess" with the prompt message that the mail was
		    // queued; every other mode returns "success".
		    if("create".equals(loadActionType))
		    {
	            request.setAttribute("PAGE_PROMPT_MESSAGE","邮件已被提交到发送列表");
		        return "createSuccess";
		    }
		    else
		    {
	            return "success";
		    }
	    }
	    catch(Exception ex)
	    {
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
		    return "error"; 
	    }   
	}
	
	/**
	 * Cancels sending of the task named by interactionID; the service decides whether cancelling
	 * is allowed, and a false result shows the forbidden message.
	 */
	@Override
	public String cancel()
	{
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID=request.getParameter("interactionID");
		
		try
		{			
			//取消发送
			if(interactionService.cancelSend(interactionID,authorToken.getUserID())==false)
			{
				// Cancelling can fail in two ways: a false result shows the forbidden message, and
				// an exception shows its own message.
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
		        return "error";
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
	 * Creates a new send task that copies an existing one's customer, instance, priority, account,
	 * receiver, subject, body, template, size and first attachment. It is queued at once for the
	 * current user's groups, with the standard retry count and no audit.
	 */
	public String reSend()
	{
	    HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID=request.getParameter("interactionID");
		try
		{    
			// A missing interactionID or unknown task makes recordExist null, and the first copy
			// then throws into the error view.
			SendEmailBean recordExist=emailService.getSendEmailBean(interactionID);
			SendEmailBean newRecord=new SendEmailBean();
            //实例ID/客户ID/优先级
			newRecord.getInteractionBean().setInstID(recordExist.getInteractionBean().getInstID());
			newRecord.getInteractionBean().setCustID(recordExist.getInteractionBean().getCustID());
			newRecord.getInteractionBean().setPriority(recordExist.getInteractionBean().getPriority());			
			newRecord.getInteractionBean().setInteractionType("email");
			newRecord.getInteractionBean().setInteractionDir("O");
			newRecord.getInteractionBean().setCreateTime(new Date());
			newRecord.getInteractionBean().setCreateBy(authorToken.getUserID());
			//指定范围
			newRecord.getInteractionBean().setAssignType("group");
			// Built the same way as in save: groups 12 and 34 give ",12,34,".
			String groupIDs=",";
			for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++)
			{
				groupIDs+=authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
			}
			newRecord.getInteractionBean().setAssignExpr(groupIDs);
			
			newRecord.getInteractionBean().setState("waitSend");
	    	//指定发送时间为当前时间
			newRecord.setScheduleTime(new Date());
	    	//重发次数
			newRecord.setRetryTimes(InteractionConstants.SEND_RETRY_TIMES);
	    	//传送发送Email需要的信息
			newRecord.setReceiver(recordExist.getReceiver());
			newRecord.setAccountID(recordExist.getAccountID());
			newRecord.setMailSubject(recordExist.getMailSubject());
			newRecord.setMailBody(recordExist.getMailBody());
			// The size is copied rather than recomputed, since the body is copied unchanged.
			newRecord.setTemplateID(recordExist.getTemplateID());
			newRecord.setMailSize(recordExist.getMailSize());
			//重发任务指定不需要复核
			newRecord.getInteractionBean().setNeedAudit("0");
			//Email附件
	        if(recordExist.getInteractionBean().getInteractionFiles()!=null && 
	      		 recordExist.getInteractionBean().getInteractionFiles().size()>0)
		    {
	        	// Only one file is carried over, namely the first element the existing file set
	        	// yields; it reuses the same remote file, so nothing is uploaded again.
	        	InteractionFileBean oldFileBean=(InteractionFileBean)recordExist.getInteractionBean().getInteractionFiles().toArray()[0];		    
			    InteractionFileBean fileBean=new InteractionFileBean();			
			    fileBean.setSaveFileName(oldFileBean.getSaveFileName());
			    fileBean.setOrgFileName(oldFileBean.getOrgFileName());
			    fileBean.setFileType(InteractionConstants.FILE_TYPE_STANDALONE);				    
			    Set<InteractionFileBean> fileSet=new HashSet<InteractionFileBean>();
			    fileSet.add(fileBean);				    
			    newRecord.getInteractionBean().setInteractionFiles(fileSet);
		    }
				    
			// Added with "reSend" as the action type, so the service handles it the same as a
			// resend saved from the form.
			emailService.addSendEmailBean(newRecord, "reSend");
			
	        return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
		    return "error";  
		}
   	}
}
