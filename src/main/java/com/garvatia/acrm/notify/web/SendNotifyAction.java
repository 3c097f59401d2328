/*
 * Handles notifications from the sender's side: listing sent ones by date range, showing one with
 * its recipient records, composing and sending a new one, and switching a sent one between status
 * "1" and "0". send() works in two phases: the "init" flag builds the group and user-level choices
 * for the form, and a later submit reads the fields from a formFieldMap request attribute,
 * optionally uploads an attachment over FTP, validates, resolves recipient user IDs and stores the
 * notification under a new sequence ID. Results and errors reach the views as request attributes,
 * with exceptions turned into PAGE_ERROR_MESSAGE and the "error" result.
 */
package com.garvatia.acrm.notify.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.model.beans.SendNotifyBean;
import com.garvatia.acrm.notify.service.INotifyService;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class SendNotifyAction extends ActionSupport {

	private static final long serialVersionUID = -5257809450815046317L;

	/**
	 * This and the services below are set through their setters before the action methods use
	 * them.
	 */
	private INotifyService notifyService = null;

	private IConfigService configService = null;

	private ITreeService treeService = null;

	private IAccreditService accreditService = null;

	private ISequenceService sequenceService = null;

	
	public INotifyService getNotifyService() {
		return notifyService;
	}

	public void setNotifyService(INotifyService notifyService) {
		this.notifyService = notifyService;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	
	public ITreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	
	
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 获取已发消息列表
	 */
	public String list() {

		HttpServletRequest request = ServletActionContext.getRequest();

		String operFlag = request.getParameter("operFlag");
		if ("init".equals(operFlag)) {
			String sendDateFrom = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
			String sendDateTo = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
			request.setAttribute("sendDateFrom", sendDateFrom);
			request.setAttribute("sendDateTo", sendDateTo);
			request.setAttribute("status", "1"); // 1 代表有效
			return "search";
		}

		String sendDateFrom = request.getParameter("sendDateFrom");
		String sendDateTo = request.getParameter("sendDateTo");
		String status = request.getParameter("status");
		String sender = request.getParameter("sender");

		Date dateFrom = DateTimeUtil.convertStrToDate(sendDateFrom);
		Date dateTo = DateTimeUtil.convertStrToDate(sendDateTo);

		// Both dates must parse; a null from convertStrToDate for either one stops with a
		// validation message.
		if (dateFrom == null || dateTo == null) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("notify.validate.error.dateFormAndTo.notNull"));
			return "error";
		} else {
			// A start earlier than or equal to the end passes, so a one-day range is allowed; only
			// a start after the end is rejected.
			if (!dateFrom.before(dateTo) && !dateFrom.equals(dateTo)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("notify.validate.error.dateTo.gtDateForm"));
				return "error";
			} else {

				try {
					// The raw strings, not the parsed dates, are widened to whole days, covering
					// the from-day at 00:00:00 through the to-day at 23:59:59.
					List<SendNotifyBean> sendList = notifyService.getSendNotifyList(sendDateFrom + " 00:00:00",
							sendDateTo + " 23:59:59", status, sender);
					request.setAttribute("sendList", sendList);
					return "list";
	
				} catch (Exception ex) {
					request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
					return "error";
				}			
			}
		} 
		
	}

	/**
	 * 获取发件箱详细信息
	 */
	public String detail() {

		HttpServletRequest request = ServletActionContext.getRequest();

		String notifyID = request.getParameter("notifyID");
		// Falls back to the notifyID request attribute, which send() sets after storing a new
		// notification, so a just-sent notification can be shown within the same request.
		if (notifyID == null || "null".equals(notifyID) || notifyID.length() == 0)
			notifyID = (String) request.getAttribute("notifyID");

		try {
			SendNotifyBean sendNotifyBean = notifyService.getSendNotify(notifyID);
			// Recipient records are loaded by notification ID alone, with no user filter.
			List<RecvNotifyBean> recvList = notifyService.getRecvNotifyList(notifyID);
			request.setAttribute("sendBean", sendNotifyBean);
			request.setAttribute("recvList", recvList);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

		return "success";
	}

	/**
	 * 发消息
	 */
	public String send() {
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");

		String operFlag = request.getParameter("operFlag");

		Map<String,GroupBean> groupMap = new HashMap<String,GroupBean>();
		if ("init".equals(operFlag)) {
			// Collects each of the user's groups plus the nodes the tree service returns as its
			// children, keyed by node ID so a group reached twice appears once.
			for(int iGroupIdx = 0; iGroupIdx < authorToken.getUserGroups().size(); iGroupIdx++) {
				GroupBean groupBean = authorToken.getUserGroups().get(iGroupIdx);
				groupMap.put(groupBean.getNodeID(), groupBean);
				List<GroupBean> subGroupList = (List<GroupBean>)(List<?>) treeService.getChildrens(GroupBean.class, groupBean.getNodeID());
				if(subGroupList != null){
					for(int iSubGroupIdx = 0; iSubGroupIdx < subGroupList.size(); iSubGroupIdx++){
						GroupBean subGroupBean = subGroupList.get(iSubGroupIdx);
						groupMap.put(subGroupBean.getNodeID(), subGroupBean);
					}
				}
			}
			java.util.List<String> groupIDList = new ArrayList<String>(groupMap.keySet());
			// Node IDs sort as strings, so the form lists groups in that order, e.g. "10" before
			// "9".
			Collections.sort(groupIDList);
			java.util.List<GroupBean> groupList = new ArrayList<GroupBean>();
			for(int i=0; i<groupIDList.size(); i++){
				groupList.add(groupMap.get(groupIDList.get(i)));
			}
			request.setAttribute("groupList", groupList);
			// The level choices are read from the application parameters under the key "09".
			request.setAttribute("userLevelList", SmartCRMAppContext.getAppContext().getParams(
					"09"));
			return "send";
		}

		// On submit the fields come from a map in the formFieldMap request attribute, not from
		// request parameters; individual recipients are read under the key receivePeople.
		Map<String, String> formFieldMap = (Map<String, String>) request.getAttribute("formFieldMap");
		String receiverGroups = formFieldMap.get("receiverGroups");
		String receiverLevels = formFieldMap.get("receiverLevels");
		String needReply = formFieldMap.get("needReply");
		String notifyTitle = formFieldMap.get("notifyTitle");
		String notifyContent = formFieldMap.get("notifyContent");
		String notifyFile = formFieldMap.get("notifyFile");
		String indiOrOrga = formFieldMap.get("indiOrOrga");
		String receiverPeople = formFieldMap.get("receivePeople");

		// An absent, empty or "null" needReply defaults to "0".
		if (needReply == null || needReply.length() == 0 || "null".equals(needReply))
			needReply = "0";
		// Messages are collected per field so the form can show every problem at once; the map is
		// checked only after all fields have been examined.
		Map<String,String> errorMessage = new HashMap<String,String>();
		try {
			String[] arrFiles = null;
			String remoteFileName = null;
			if (notifyFile != null) {
				notifyFile = notifyFile.trim();
				// The attachment value must split on ";" into exactly two parts, and only the
				// second is used, e.g. "x;report.doc" gives report.doc both under the local
				// /upload folder and as the remote name.
				arrFiles = notifyFile.split(";");
				if (arrFiles.length != 2){
					errorMessage.put("attachFile", getText("notify.validate.error.fileName.format"));
				}else{
					FTPAccountBean ftpAccount = configService
							.getFTPAccount("notify");
					if (ftpAccount == null){
						errorMessage.put("attachFile", getText("notify.validate.error.file.noFtpAddr"));
					}else{
						String fileSeperator = System.getProperty("file.separator");
						String savePath = request.getSession().getServletContext().getRealPath("/upload");						
						String fullLocalFileName = savePath + fileSeperator + arrFiles[1];
						remoteFileName = arrFiles[1];
		
						// Canonical paths resolve ".." and links before the prefix test, so a name
						// that leads out of the upload folder is reported as a file-name format
						// error.
						if (!isInsideFolder(new File(savePath), new File(fullLocalFileName))) {
							errorMessage.put("attachFile", getText("notify.validate.error.fileName.format"));
						} else {
							FTPUtil ftpUtil = new FTPUtil();
							// If the FTP connection fails the status stays Initial_State and falls
							// into the error branch below; the connection is closed in finally
							// even when upload throws.
							FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
							if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(),
									ftpAccount.getUserName(), ftpAccount.getPassword())) {
								try {
									uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
								} finally {
									ftpUtil.disconnect();
								}
							}
							// A remote file that already exists counts as success just like a
							// fresh upload; in both cases the local copy is deleted, and any other
							// status ends the request with an upload error.
							if (FTPUtil.UploadStatus.Remote_File_Exist != uploadStatus
									&& FTPUtil.UploadStatus.Upload_New_File_Success != uploadStatus) {							
								request.setAttribute("PAGE_ERROR_MESSAGE", getText("notify.msg.uploadFileErr"));
								return "error";
							}else{
								FileUtil.deleteFile(fullLocalFileName);
							}
						}
					}
				}
			} 
			 
			// indiOrOrga "1" means individual recipients, which need only receiverPeople; any
			// other value needs both groups and levels.
			if (indiOrOrga.equals("1")) {
				if(receiverPeople == null){
					errorMessage.put("receiverPeople", getText("notify.validate.error.receiverPeople.notNull"));
				}else{
					receiverPeople = receiverPeople.trim();
					if(receiverPeople.length() == 0 || "null".equals(receiverPeople)){
						errorMessage.put("receiverPeople", getText("notify.validate.error.receiverPeople.notNull"));
					}
				}
			}else {
				if(receiverGroups == null){
					errorMessage.put("receiverGroup", getText("notify.validate.error.receiverGroup.notNull"));
				}else{
					receiverGroups = receiverGroups.trim();
					if(receiverGroups.length() == 0 || "null".equals(receiverGroups)){
						errorMessage.put("receiverGroup", getText("notify.validate.error.receiverGroup.notNull"));
					}
				}
				
				if(receiverLevels == null){
					errorMessage.put("receiverLevel", getText("notify.validate.error.receiverLevel.notNull"));
				}else{
					receiverLevels = receiverLevels.trim();
					if(receiverLevels.length() == 0 || "null".equals(receiverLevels)){
						errorMessage.put("receiverLevel", getText("notify.validate.error.receiverLevel.notNull"));
					}
				}
			}
                        
			if(notifyTitle == null){
				errorMessage.put("notifyTitle", getText("notify.validate.error.title.notNull"));
			}else{
				notifyTitle = notifyTitle.trim();
				if(notifyTitle.length() == 0 || "null".equals(notifyTitle)){
					errorMessage.put("notifyTitle", getText("notify.validate.error.title.notNull"));
				}else if(notifyTitle.length() > 400){
					errorMessage.put("notifyTitle", getText("notify.validate.error.title.maxLength"));
				}
			}
			
			if(notifyContent == null){
				errorMessage.put("notifyContent", getText("notify.validate.error.content"));
			}else{
				notifyContent = notifyContent.trim();
				if(notifyContent.length() > 2048){
					errorMessage.put("notifyContent", getText("notify.validate.error.content.maxLen"));
				}
			}
			
			// Any collected message sends the user back to the form with errorMessage; no
			// notification has been stored at this point.
			if(errorMessage.size() > 0){
				request.setAttribute("errorMessage", errorMessage);
				return "input";
			}
			
			List<String> userIDList = null;
			if (indiOrOrga.equals("1")) { //个别发送					
				userIDList = new ArrayList<String>();						
				// Each comma-separated entry of receiverPeople is taken as a user ID as given.
				String[] receiverArray = receiverPeople.split(",");
				for(String str : receiverArray){
					userIDList.add(str);
				}
			} else { // 部门、班别 发送
				String[] arrGroupID = receiverGroups.split(",");

				// Wrapping the level list in commas makes contains match whole entries: "2,3"
				// becomes ",2,3,", which matches level 2 through ",2," but not level 23.
				if (!receiverLevels.startsWith(",")) {
					receiverLevels = "," + receiverLevels;
				}
				if (!receiverLevels.endsWith(",")) {
					receiverLevels = receiverLevels + ",";
				}
				// Keyed by user ID so a user found in several selected groups appears once in
				// userIDList.
				Map<String,UserBean> userMap = new HashMap<String,UserBean>();
				for (int iGroupIdx = 0; iGroupIdx < arrGroupID.length; iGroupIdx++) {
					// Empty entries, such as those from a trailing comma, are skipped.
					if (arrGroupID[iGroupIdx].length() != 0) {
						List<UserBean> userList = accreditService.getGroupUsers(arrGroupID[iGroupIdx]);
						if (userList != null && userList.size() > 0) {
							for (int iUserIdx = 0; iUserIdx < userList.size(); iUserIdx++) {
								UserBean userBean = userList.get(iUserIdx);								
								if (receiverLevels.contains("," + userBean.getUserLevel() + ","))
									userMap.put(userBean.getUserID(), userBean);
							}
						}
					}
				}
				userIDList = new ArrayList<String>(userMap.keySet());
			}

			// The new ID comes from the sequence service for TBL_NOTIFY; remoteFileName stays null
			// when no attachment was given.
			String notifyID = sequenceService.getNewSeq("TBL_NOTIFY", 1);
			
			SendNotifyBean sendNotifyBean = new SendNotifyBean();
			sendNotifyBean.setNotifyID(notifyID);
			sendNotifyBean.setCreateTime(new Date());
			sendNotifyBean.setCreateBy(authorToken.getUserID());
			sendNotifyBean.setNotifyTitle(notifyTitle);
			sendNotifyBean.setNotifyContent(notifyContent);
			sendNotifyBean.setNotifyFile(remoteFileName);
			// New notifications start with status "1", the same value the list search form
			// preselects.
			sendNotifyBean.setStatus("1");
			sendNotifyBean.setNeedReply(needReply);

			notifyService.addSendNotify(sendNotifyBean, userIDList);

			// detail() reads this attribute when no notifyID parameter is present.
			request.setAttribute("notifyID", notifyID);
			request.setAttribute("PAGE_PROMPT_MESSAGE", getText("notify.msg.sendSuccess"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		
		return "success";
	}

	/**
	 * Returns true only when file's canonical path lies under baseDir's; the trailing separator
	 * keeps a sibling folder such as upload2 from matching upload, and an IOException from
	 * getCanonicalPath ends send() with its error result.
	 */
	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 信息无效化
	 */
	public String disable() {

		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken author = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");

		String notifyID = request.getParameter("notifyID");

		try {
			SendNotifyBean sendNotifyBean = notifyService.getSendNotify(notifyID);

			// Disabling only rewrites the status to "0" and records who changed it and when; the
			// recipient records are not touched here.
			sendNotifyBean.setStatus("0");
			sendNotifyBean.setUpdateTime(new Date());
			sendNotifyBean.setUpdateBy(author.getUserID());

			notifyService.updateSendNotify(sendNotifyBean);

			request.setAttribute("PAGE_PROMPT_MESSAGE", getText("notify.msg.setInvalid"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

		return "success";
	}
	
	/**
	 * 消息有效化
	 */
	public String enable() {

		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken author = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");

		String notifyID = request.getParameter("notifyID");

		try {
			SendNotifyBean sendNotifyBean = notifyService.getSendNotify(notifyID);

			// Mirrors disable() with status "1", so a notification can be switched back and forth
			// any number of times.
			sendNotifyBean.setStatus("1");
			sendNotifyBean.setUpdateTime(new Date());
			sendNotifyBean.setUpdateBy(author.getUserID());

			notifyService.updateSendNotify(sendNotifyBean);

			request.setAttribute("PAGE_PROMPT_MESSAGE", getText("notify.msg.setValid"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

		return "success";
	}
}
