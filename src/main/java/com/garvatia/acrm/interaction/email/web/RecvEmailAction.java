/*
 * Serves the agent screens for received mail: searching received mails, per-user and group task
 * lists, opening one mail, and changing how it is handled. Each method reads request parameters
 * and the session's AuthorToken, calls the email, interaction, config or accredit services, and
 * puts results in request attributes for the view, returning a result name. The state changes in
 * release, abandon, recover and assignSubmit share one pattern. Each loads the RecvEmailBean,
 * builds an InteractionLogBean from the old and new state, updates the record's InteractionBean,
 * saves it, then adds the log. Exceptions set PAGE_ERROR_MESSAGE and return error.
 */
package com.garvatia.acrm.interaction.email.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.web.InteractionAction;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 邮件处理Action类
 *
 */
public class RecvEmailAction extends InteractionAction {
	private static final long serialVersionUID = 4153969514832293143L;
	
	private IEmailService emailService = null;
	private IConfigService configService = null;
	private IAccreditService accreditService = null;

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
	
	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	
	/**
	 * Lists tasks for the signed-in user's ID, filtered by the query_state parameter and paged by
	 * a Pager built from the request. Each record's interaction bean gets fillItemDesc called
	 * before the list reaches the view.
	 */
	public String personnalTaskList(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String state = request.getParameter("query_state");
		Pager pager = new Pager(request);
		
		try{
			List<RecvEmailBean> recordList = this.emailService.getPersonnalRecvMailTaskList(authorToken.getUserID(), state, pager);
			if(recordList != null && recordList.size() > 0){
				for(int i = 0;i < recordList.size();i++){
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			
			request.setAttribute("recordList", recordList);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Works like personnalTaskList, except tasks are looked up by the user's groups instead of the
	 * user ID, giving the shared pool.
	 */
	public String poolTaskList(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String state = request.getParameter("query_state");
		Pager pager = new Pager(request);
		
		try{
			List<RecvEmailBean> recordList = this.emailService.getPoolRecvMailTaskList(authorToken.getUserGroups(), state, pager);
			if(recordList != null && recordList.size() > 0){
				for(int i = 0;i < recordList.size();i++){
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			
			request.setAttribute("recordList", recordList);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	@Override
	public String list(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			List<EmailAccountBean> mailAccountList = this.emailService.getMailAccountList(null);
			request.setAttribute("mailAccountList", mailAccountList);
			List<ParamBean> stateList = SmartCRMAppContext.getAppContext().getParams("0J");
			request.setAttribute("stateList", stateList);
			
			String operFlag = request.getParameter("operFlag");
			String accountID = request.getParameter("accountID");
			String fromTime = request.getParameter("fromTime");
			String toTime = request.getParameter("toTime");
			String sender = request.getParameter("sender");
			String sendFromTime = request.getParameter("sendFromTime");
			String sendToTime = request.getParameter("sendToTime");
			String processBy = request.getParameter("processBy");
			String processFromTime = request.getParameter("processFromTime");
			String processToTime = request.getParameter("processToTime");
			String state = request.getParameter("state");
			String subject = request.getParameter("subject");
			String mailContent = request.getParameter("mailContent");
			String custID = request.getParameter("custID");
			String orderColumn = request.getParameter("orderColumn");
			String orderType = request.getParameter("orderType");
			
			// The session interaction ID is dropped each time this list is requested, including
			// the init case.
			request.getSession().removeAttribute("SESSION_INTER_ID");
			
			// With operFlag "init" no search runs. A blank fromTime defaults to seven days before
			// now and a blank toTime to today, both as yyyy-MM-dd, and the search page is
			// returned.
			if("init".equals(operFlag)){
				if(Tools.isBlank(fromTime)){
					// The week-back date is computed on a GMT+8 calendar.
					TimeZone timeZone = TimeZone.getTimeZone("GMT+8");					
					Calendar curCalTime = Calendar.getInstance(timeZone);
					curCalTime.setTime(new Date());
					curCalTime.add(Calendar.DAY_OF_MONTH, -7);
					
					fromTime = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
					request.setAttribute("fromTime", fromTime);
				}
				if(Tools.isBlank(toTime)){
					toTime = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
					request.setAttribute("toTime", toTime);
				}
				return "search";
			}
			
			Pager pager = new Pager(request);
			
			// A value of ten characters or fewer is taken as a bare date and widened to the whole
			// day. For example, a yyyy-MM-dd from-date gets 00:00:00 and a to-date gets 23:59:59,
			// so the range includes both end days; longer values are passed as given.
			if(!Tools.isBlank(fromTime) && fromTime.length() <= 10) fromTime += " 00:00:00";
			if(!Tools.isBlank(toTime) && toTime.length() <= 10) toTime += " 23:59:59";
			if(!Tools.isBlank(sendFromTime) && sendFromTime.length() <= 10) sendFromTime += " 00:00:00";
			if(!Tools.isBlank(sendToTime) && sendToTime.length() <= 10) sendToTime += " 23:59:59";
			if(!Tools.isBlank(processFromTime) && processFromTime.length() <= 10) processFromTime += " 00:00:00";
			if(!Tools.isBlank(processToTime) && processToTime.length() <= 10) processToTime += " 23:59:59";
			
			List<RecvEmailBean> recordList = this.emailService.getRecvMailList(accountID, fromTime, toTime, sender, 
					sendFromTime, sendToTime, processBy, processFromTime, processToTime, state, subject, mailContent, custID, 
					orderColumn, orderType, pager);  
			if(recordList != null && recordList.size() > 0){
				for(int i = 0;i < recordList.size();i++){
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			
			request.setAttribute("recordList", recordList);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	@Override
	public String load(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		String operFlag = request.getParameter("operFlag");
		
		try{
			RecvEmailBean record = this.emailService.getRecvEmailBean(interactionID);
			record.getInteractionBean().fillItemDesc();
			request.setAttribute("record", record);
			
			Set<InteractionFileBean> fileSet = record.getInteractionBean().getInteractionFiles();
			if(fileSet != null && fileSet.size() > 0){
				// The set is copied into a list only to index it; inline files are those whose
				// type equals the mail-inline constant, and every other file counts as an
				// attachment.
				List<InteractionFileBean> fileList = new ArrayList<InteractionFileBean>(fileSet);
				List<InteractionFileBean> inlineFileList = new ArrayList<InteractionFileBean>();
				List<InteractionFileBean> attachFileList = new ArrayList<InteractionFileBean>();
				
				for(int i = 0;i < fileList.size();i++){
					InteractionFileBean file = fileList.get(i);
					if(InteractionConstants.FILE_TYPE_MAIL_INLINE.equals(file.getFileType())){
						inlineFileList.add(file);
					}else{
						attachFileList.add(file);
					}
				}
				
				if(inlineFileList.size() > 0){
					FTPAccountBean ftpAccount = this.configService.getFTPAccount("recvmail");
					FTPUtil ftpUtil = new FTPUtil();
					// A failed connection ends the load with error, even though the record is
					// already set on the request.
					if(!ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword())){
						request.setAttribute("PAGE_ERROR_MESSAGE", "连接到FTP服务器失败");
						return "error";
					}
					
					String fileSeperator = System.getProperty("file.separator");
					String rootSavePath = request.getSession().getServletContext().getRealPath("/download");
					FileUtil.createDir(rootSavePath);
					
					try{
						for(int i = 0;i < inlineFileList.size();i++){
							InteractionFileBean file = inlineFileList.get(i);
							String saveFileName = file.getSaveFileName();
							String savePath = rootSavePath;
							
							// Files without a stored name, or whose name resolves outside the
							// download folder, are skipped.
							if(saveFileName == null || !isInsideDir(rootSavePath, saveFileName)){
								continue;
							}
							
							// Each part of the stored name before a slash becomes a subfolder,
							// created as needed. For example, a/b/c.png creates download/a and
							// download/a/b and saves c.png there, while the remote path stays the
							// full stored name.
							int nPos = saveFileName.indexOf('/');
							while(nPos > 0){
								String subPath = saveFileName.substring(0, nPos);
								saveFileName = saveFileName.substring(nPos + 1);
								
								savePath += fileSeperator + subPath;
								FileUtil.createDir(savePath);
								
								nPos = saveFileName.indexOf('/');
							}
							
							ftpUtil.download(file.getSaveFileName(), savePath + fileSeperator + saveFileName);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					ftpUtil.disconnect();
				}
				
				if(attachFileList.size() > 0){
					request.setAttribute("attachFileList", attachFileList);
				}				
			}
			
			return operFlag;
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Resolves both paths canonically, which collapses .. segments, and requires the target to lie
	 * strictly below the base. Appending the separator means a base of /app/download rejects
	 * /app/download2/x and the base itself.
	 */
	private static boolean isInsideDir(String baseDir, String relativePath) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(baseDir, relativePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
	@Override
	public String release(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID = request.getParameter("interactionID");
		
		try{
			RecvEmailBean record = this.emailService.getRecvEmailBean(interactionID);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(interactionID);
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("release");
			logBean.setBeforeState(record.getInteractionBean().getState());
			logBean.setAfterState("waitProc");
			
			record.getInteractionBean().setProcessBy(authorToken.getUserID());
			record.getInteractionBean().setProcessTime(new Date());
			record.getInteractionBean().setState("waitProc");
			record.getInteractionBean().setAssignExpr(null);
			
			this.emailService.modifyRecvEmailBean(record);
			// The log is added only after modifyRecvEmailBean returns without error.
			this.interactionService.addInteractionLog(logBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	@Override
	public String abandon(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID = request.getParameter("interactionID");
		
		try{
			RecvEmailBean record = this.emailService.getRecvEmailBean(interactionID);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(interactionID);
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("abandon");
			logBean.setBeforeState(record.getInteractionBean().getState());
			logBean.setAfterState("abandoned");
			
			record.getInteractionBean().setState("abandoned");
			record.getInteractionBean().setProcessBy(authorToken.getUserID());
			record.getInteractionBean().setProcessTime(new Date());
			
			this.emailService.modifyRecvEmailBean(record);
			this.interactionService.addInteractionLog(logBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	@Override
	public String recover(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID = request.getParameter("interactionID");
		
		try{
			List<InteractionLogBean> logList = this.interactionService.getInteractionLogList(interactionID);
			String lastState = null;
			
			if(logList != null && logList.size() > 0){
				InteractionLogBean lastLogBean = logList.get(logList.size() - 1);
				lastState = lastLogBean.getBeforeState();
			}
			
			RecvEmailBean record = this.emailService.getRecvEmailBean(interactionID);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(interactionID);
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("recover");
			logBean.setBeforeState("abandoned");
			logBean.setAfterState(lastState);
			
			record.getInteractionBean().setState(lastState);
			record.getInteractionBean().setProcessBy(authorToken.getUserID());
			record.getInteractionBean().setProcessTime(new Date());
			
			this.emailService.modifyRecvEmailBean(record);
			this.interactionService.addInteractionLog(logBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Prepares the assign dialog with the interaction and the users the accredit service returns
	 * for the email.process function.
	 */
	public String assignGuide(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean interactionBean = this.interactionService.getInteractionBean(interactionID);
			List<UserBean> userList = this.accreditService.getUserListByFunc("email.process");
			
			request.setAttribute("interactionBean", interactionBean);
			request.setAttribute("userList", userList);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Assigns the mail to one user by setting assign type assignee and the chosen user ID as the
	 * expression. The state does not change, so the log entry carries the same value as before and
	 * after.
	 */
	public String assignSubmit(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String interactionID = request.getParameter("interactionID");
		String assignUserID = request.getParameter("assignUserID");
		
		try{
			RecvEmailBean record = this.emailService.getRecvEmailBean(interactionID);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(interactionID);
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("assign");
			logBean.setBeforeState(record.getInteractionBean().getState());
			logBean.setAfterState(record.getInteractionBean().getState());
			
			record.getInteractionBean().setAssignType("assignee");
			record.getInteractionBean().setAssignExpr(assignUserID);
			record.getInteractionBean().setProcessBy(authorToken.getUserID());
			record.getInteractionBean().setProcessTime(new Date());
			
			this.emailService.modifyRecvEmailBean(record);
			this.interactionService.addInteractionLog(logBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
