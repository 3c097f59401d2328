/*
 * Struts action behind the report definition pages. list shows the reports the session user is
 * granted, load prepares the edit form, delete removes one definition, and save validates the form
 * fields, optionally pushes an uploaded report file to FTP, and then adds or updates the
 * definition. Each action reads its input from the current servlet request and answers with a
 * result name. On failure it puts a message in PAGE_ERROR_MESSAGE, or an errorMessage map for
 * "input". New reports are granted to the creating user right after they are added, which relies
 * on addDefinition having set the new ID on the bean.
 */
package com.garvatia.acrm.report.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.services.IReportService;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
  * 类名称：ReportDefinitionAction
  */ 
public class ReportDefinitionAction extends ActionSupport {

	private static final long serialVersionUID = 490228613445885760L;

	/**
	 * The three services are injected through their setters and stay null until then.
	 */
	private IReportService reportService = null;
	
	private IConfigService configService = null;
	
	private IAccreditService accreditService = null;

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

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	/**
	 * True only when fileName names a direct child of folder. The name must equal the resolved
	 * file's own name, which rejects names containing a path separator, and the canonical parent
	 * must be the canonical folder. For example, "a.rpt" passes, while "../a.rpt" fails because
	 * its name part is "a.rpt".
	 */
	private static boolean isFileInFolder(File folder, String fileName) throws IOException {
		File file = new File(folder, fileName);
		return fileName.equals(file.getName())
				&& folder.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
	}

	/*******************************************************************************
	 * 函数名称:	list
	 * 功能描述:	获取当前用户有权限的报表定义列表，显示在报表列表页面
	 * 参数:	无
	 * @return	String
	 ******************************************************************************/	
	public String list() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The token is read from the session; a missing token fails inside the try and yields the
		// error result.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try{
			List<ReportDefinitionBean> definitionList = accreditService.getUserAllBusinesses(authorToken.getUserID(), "report");
			// Sorted in place by ReportDefinitionBean's natural ordering.
			Collections.sort(definitionList);			
			
			request.setAttribute("definitionList", definitionList);
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}
	
	public String load() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		try{
			ReportDefinitionBean definition = null;
			// Only "modify" loads an existing report; any other or missing operFlag prepares an
			// empty form with a null ID. A missing or non-numeric reportID ends in the error
			// result.
			if("modify".equals(operFlag)){
				// 获取报表信息
				String reportID = request.getParameter("reportID");
				definition = reportService.getDefinition(Long.parseLong(reportID));
			}else {
				definition = new ReportDefinitionBean();
				definition.setReportID(null);
				definition.setReportName("");
				definition.setReportDesc("");
				definition.setReportText("");
			}
			request.setAttribute("definition", definition);
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/********************************************************
	 * 函数功能	该函数用于删除一个报表定义
	 * @throws Exception
	 *******************************************************/
	public String delete() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String reportID = request.getParameter("reportID");
		try{
			// A missing or non-numeric reportID throws during parsing and is turned into the error
			// result below.
			reportService.deleteDefinition(Long.parseLong(reportID));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/********************************************************
	 * 函数功能	保存报表信息
	 * @throws Exception
	 *******************************************************/
	public String save() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// The submitted fields come from a request attribute holding a field-name-to-value map,
		// not from request parameters.
		Map<String,String> formFieldMap = (Map<String,String>) request.getAttribute("formFieldMap");
		
		String operFlag = formFieldMap.get("operFlag");
		
		String reportID = formFieldMap.get("reportID");
		String reportName = formFieldMap.get("reportName");
		String reportDesc = formFieldMap.get("reportDesc");
		String reportFile = formFieldMap.get("reportFile");
		String reportText = formFieldMap.get("reportText");
		
		Map<String,String> errorMessage = new HashMap<String,String>();
		//校验reportName
		if(reportName == null){
			errorMessage.put("reportName", "报告名称不能为空");
		}else{
			reportName = reportName.trim();
			// After trimming, an empty name or the literal text "null" counts as missing, and more
			// than 64 characters is rejected.
			if(reportName.length()==0 || "null".equals(reportName)){
				errorMessage.put("reportName", "报告名称不能为空");
			}else if(reportName.length() > 64){
				errorMessage.put("reportName", "报告名称长度不允许超过64");
			}
		}

		if(reportDesc != null){
			reportDesc = reportDesc.trim();
			if(reportDesc.length() >256){
				errorMessage.put("reportDesc", "报告说明长度不允许超过256");
			}
		}		
		
		//校验reportFile和reportText不能同时为空
		if(reportText!=null){
			reportText = reportText.trim();
		}			
		if(reportFile!=null){
			reportFile = reportFile.trim();
		}
		// Blank values and the literal "null" become null, so the at-least-one check below treats
		// them as absent.
		if(reportText ==null || reportText.length()==0 ||"null".equals(reportText))reportText = null;
		if(reportFile ==null || reportFile.length()==0 ||"null".equals(reportFile))reportFile = null;			
		
		if(reportText==null && reportFile==null){
			errorMessage.put("reportText", "SQL或报告文件必须指定一个");
		}
		
		try{
			ReportDefinitionBean definition = null;
			// For modify, the stored definition is loaded and its fields are overwritten; a new
			// bean gets its ID only later, inside addDefinition.
			if("modify".equals(operFlag)){
				// 更新报表信息
				definition = reportService.getDefinition(Long.parseLong(reportID));
			}else{	
				// 新增报表信息
				definition = new ReportDefinitionBean();
			}
			definition.setReportName(reportName);
			definition.setReportDesc(reportDesc);				
			definition.setReportText(reportText);	
			// Validation errors are only acted on after this file step, so when a report file is
			// given the upload runs even if other fields failed validation.
			if(reportFile != null){
				// 获取报表文件存储路径的FTP信息
				FTPAccountBean ftpAccount = configService.getFTPAccount("report");
				
				if(ftpAccount!=null){
					// 获取文件名，格式为 原文件名;上传后文件名
					String arrFiles[] = reportFile.split(";");
					if( arrFiles.length != 2 ){
						request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
						return "error";
					}
	
					String fileSeperator = System.getProperty("file.separator");				
					String savePath = request.getSession().getServletContext().getRealPath("/upload");
					// Uploaded names that would point outside the upload folder are turned away
					// before any file is read.
					if( !isFileInFolder(new File(savePath), arrFiles[1]) ){
						request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
						return "error";
					}
					String fullLocalFileName = savePath + fileSeperator + arrFiles[1];
					String remoteFileName = arrFiles[1];			
					
					// 根据获取的FTP信息，上传报表文件到FTP服务器
					FTPUtil ftpUtil = new FTPUtil();
					// If the connection fails, the status stays Initial_State and the check below
					// reports an upload failure; disconnect runs even when upload throws.
					FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
					if( ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword()) ){
						try {
							uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
						} finally {
							ftpUtil.disconnect();
						}
					}
					
					// An already existing remote file counts as success, just like a fresh upload.
					// In both cases the local copy is deleted and the definition records the
					// uploaded name.
					if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus ||
							FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus){
						FileUtil.deleteFile(fullLocalFileName);
						
						definition.setReportFile(arrFiles[1]);
					}else{
						request.setAttribute("PAGE_ERROR_MESSAGE", "文件上传失败!");
						return "error";
					}
				}else{
					// Without an FTP account for reports, the form is returned at once with the
					// errors gathered so far.
					errorMessage.put("reportFile", "未指定报告文件的存储位置");				
					request.setAttribute("errorMessage", errorMessage);
					return "input";					
				}
			}			
			//校验是否有任何错误，如果没有错误，则把数据存库，否则返回错误信息
			if(errorMessage!=null && errorMessage.size()>0 ){
				// Any collected error sends the user back to the form with the partly filled
				// definition, and nothing is saved.
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("definition", definition);
				return "input";
			}
						
			if("modify".equals(operFlag)){
				// 更新报表信息
				reportService.updateDefinition(definition);
			}else{	
				// 新增报表信息
				reportService.addDefinition(definition);
				
				// The ID read here was set on the bean by addDefinition from the sequence service,
				// so this grant must come after the add.
				accreditService.saveUserGrant(authorToken.getUserID(), definition.getReportID().toString(), "report");
			}
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}			
	}
}
