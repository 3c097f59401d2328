/*
 * Struts2 action that lists, edits, saves, deletes, enables, disables and reorders the actions
 * (buttons, links or icons) defined on a dynamic form. The container injects the form, sequence
 * and config services through the setters, and each public method returns a result name such as
 * "success", "error", "input", "order" or "view". Input comes from request parameters or from the
 * "formFieldMap" request attribute, which save reads exclusively. save copies the submitted fields
 * onto a new or loaded bean, then calls validateInput, which trims and checks the values in place
 * and may upload an icon over FTP. Only when no errors come back does it assign an id and persist.
 * Failures are reported through the "PAGE_ERROR_MESSAGE" or "errorList" request attributes.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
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
 * 表单动作定制
 *
 */
public class FormActionDefineAction extends ActionSupport {

	private static final long serialVersionUID = -2387788430171728006L;

	/**
	 * One logger for all action methods; each catch block logs the full exception before turning
	 * it into an error page.
	 */
	private static Logger logger = Logger.getLogger(FormActionDefineAction.class);
	
	/**
	 * Backs every read and write of forms and form actions; action methods call it without a null
	 * check, so it must be injected before any request is handled.
	 */
	private IDFL2FormService dfl2FormService = null;
	
	/**
	 * Used only by save, to draw the id of a newly added action.
	 */
	private ISequenceService sequenceService = null;
	
	private IAccreditService accreditService = null;

	/**
	 * Used only by validateInput, to find the FTP account registered under the key "form" for icon
	 * uploads.
	 */
	private IConfigService configService = null;
	
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	
	
	/**
	 * 输入值检查
	 */
	private Map<String, String> validateInput(DFL2FormActionBean formActionBean) 
			throws Exception
	{
		// The request is needed only for the "formFieldMap" attribute and the real path of the
		// upload folder.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// Keys are bean field names and values are localized messages; an empty map means the bean
		// passed. A later check on the same key overwrites an earlier message, as the actionIcon
		// length check can.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		// 检查动作名称
		if ( Tools.isBlank(formActionBean.getActionName()) )
		{
			errMessage.put("actionName", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.actionName") }));
		}
		else
		{
			// Each field is trimmed before its length check, so surrounding spaces don't count
			// toward the limit; the bean is changed in place even when validation fails, so a
			// redisplayed input page shows trimmed values.
			formActionBean.setActionName(formActionBean.getActionName().trim());
			
			if ( formActionBean.getActionName().length() > 50 )
			{
				errMessage.put("actionName", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{ this.getText("dfl2.formAction.actionName"), "50" }));
			}
		}
		
		// 检查动作类型
		if ( Tools.isBlank(formActionBean.getActionType()) )
		{
			errMessage.put("actionType", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.actionType") }));
		}
		else
		{
			formActionBean.setActionType(formActionBean.getActionType().trim());
			
			// Action type is a single-character code, so anything longer than 1 is rejected.
			if ( formActionBean.getActionType().length() > 1 )
			{
				errMessage.put("actionType", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{ this.getText("dfl2.formAction.actionType"), "1" }));
			}
		}
		
		// 检查动作Code
		if ( Tools.isBlank(formActionBean.getActionCode()) )
		{
			errMessage.put("actionCode", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.actionCode") }));
		}
		else
		{
			formActionBean.setActionCode(formActionBean.getActionCode().trim());
			
			if ( formActionBean.getActionCode().length() > 20 )
			{
				errMessage.put("actionCode", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{this.getText("dfl2.formAction.actionCode"), "20" }));
			}
			else
			{
				// Action codes must be unique within one form: this looks up an existing action of
				// the same form with the same code; it needs getFormBean() to be set, which save
				// does on both add and edit.
				DFL2FormActionBean reFormAction = dfl2FormService.getFormActionBean(formActionBean.getFormBean().getId(), 
						formActionBean.getActionCode());
				// A match is only a conflict when it is another record; on add the new bean has no
				// id yet, so equals(null) is false and any match is reported as a duplicate.
				if ( reFormAction != null && !reFormAction.getId().equals(formActionBean.getId()) )
				{
					errMessage.put("actionCode", this.getText("dfl2.formAction.validateError.actionCodeExist"));
				}
			}
		}
		
		// 检查动作展现方式
		if ( Tools.isBlank(formActionBean.getShowType()) )
		{
			errMessage.put("showType", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.showType") }));
		}
		else
		{
			formActionBean.setShowType(formActionBean.getShowType().trim());
			
			if ( formActionBean.getShowType().length() > 10 )
			{
				errMessage.put("showType", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{this.getText("dfl2.formAction.showType"), "10" }));
			}
		}
		
		// 检查是否联动/提交
		if ( Tools.isBlank(formActionBean.getIsAction()) )
		{
			errMessage.put("isAction", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.isAction") }));
		}
		else
		{
			formActionBean.setIsAction(formActionBean.getIsAction().trim());
			
			if ( formActionBean.getIsAction().length() > 1 )
			{
				errMessage.put("isAction", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{ this.getText("dfl2.formAction.isAction"), "1" }));
			}
		}
		
		// 检查展示位置
		if ( Tools.isBlank(formActionBean.getShowPosition()) )
		{
			errMessage.put("showPosition", this.getText("dfl2.common.validateError.notNull", 
					new String[]{ this.getText("dfl2.formAction.showPosition") }));
		}
		else
		{
			formActionBean.setShowPosition(formActionBean.getShowPosition().trim());
			
			if ( formActionBean.getShowPosition().length() > 10 )
			{
				errMessage.put("showPosition", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{ this.getText("dfl2.formAction.showPosition"), "10" }));
			}
		}
		
		// 检查图标文件
		if ( "icon".equals(formActionBean.getShowType()) )
		{
			// 判断数据格式
			if ( Tools.isBlank(formActionBean.getActionIcon()) )
			{
				errMessage.put("actionIcon", this.getText("dfl2.common.validateError.notNull", 
						new String[]{ this.getText("dfl2.formAction.actionIcon") }));
			}
			else
			{
				// The bean's actionIcon holds the stored path when nothing new is chosen, while
				// formFieldMap carries a new upload; only a non-blank map value triggers the
				// upload below.
				Map<String, String> formFieldMap = (Map<String, String>)request.getAttribute("formFieldMap");
				String actionIcon = formFieldMap.get("actionIcon");
				if ( !Tools.isBlank(actionIcon) )
				{
					// Without an FTP account for "form" the icon cannot be stored, so the error is
					// recorded and the upload steps are skipped.
					FTPAccountBean ftpAccount = configService.getFTPAccount("form");
					if ( ftpAccount == null )
					{
						errMessage.put("actionIcon", "未指定图标的存储位置");
					}
					else
					{
						// 保存图标文件
						String[] arrIconFiles = actionIcon.split(";");
						// The submitted value must split on ';' into exactly two parts, the second
						// being the local file name; "x;logo.png" passes, while "logo.png" yields
						// one part and fails.
						if ( arrIconFiles.length != 2 )
						{
							errMessage.put("actionIcon", "上传图标名格式错误");
						}
						else
						{
							String fileSeperator = System.getProperty("file.separator");
							// Uploaded files sit in the web application's /upload folder, and the
							// local file is resolved against it.
							String savePath = request.getSession().getServletContext().getRealPath("/upload");
							
							String fullLocalFileName = savePath + fileSeperator + arrIconFiles[1];
							// A name that FileUtil.isInsideFolder does not accept as lying under
							// savePath gets the same format error as a bad split, and nothing is
							// uploaded.
							if ( !FileUtil.isInsideFolder(savePath, fullLocalFileName) )
							{
								errMessage.put("actionIcon", "上传图标名格式错误");
							}
							else
							{
								// The remote name is /<day>/<actionCode><extension>; for code
								// "save" and local file "a.b.png" it becomes "/<day>/save.png".
								// Because it uses the action code, this must run after the code
								// has been trimmed above.
								String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
								int nSplitPos = arrIconFiles[1].lastIndexOf('.');
								// The extension keeps its dot and comes from the last '.' only; a
								// file name without a dot gives no extension.
								String fileExt = nSplitPos < 0 ? "" : arrIconFiles[1].substring(nSplitPos);
								String remoteFileName = new StringBuilder("/").append(createDay).append("/").
										append(formActionBean.getActionCode()).append(fileExt).toString();
								
								FTPUtil ftpUtil = new FTPUtil();
								// If connect fails, the status stays at its initial state and
								// falls into the failure branch below.
								FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
								if ( ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(),
										ftpAccount.getUserName(), ftpAccount.getPassword() ) )
								{
									// 上传文件
									try
									{
										uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
									}
									finally
									{
										// The connection is closed even if upload throws; that
										// exception then leaves validateInput and is handled by
										// save's catch block.
										ftpUtil.disconnect();
									}
								}
								
								// An already existing remote file counts as success just like a
								// fresh upload; only then is the local temporary file removed, so
								// a failed upload keeps it.
								if ( FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus
										|| FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus )
								{
									// 删除本地文件
									FileUtil.deleteFile(fullLocalFileName);
								}
								else
								{
									errMessage.put("actionIcon", "图标上传失败!");
								}
								
								// The remote path is stored even after a failed upload; the error
								// entry added above stops save from persisting it.
								formActionBean.setActionIcon(remoteFileName);
							}
						}
					}
				}
				
				// The 100-character limit applies to whichever path the bean now holds, either the
				// stored one or the new remote name.
				if ( formActionBean.getActionIcon().length() > 100 )
				{
					errMessage.put("actionIcon", this.getText("dfl2.common.validateError.maxLength", 
							new String[]{ this.getText("dfl2.formAction.actionIcon"), "100" }));
				}
			}
		}
		else
		{
			// Any show type other than "icon" drops the icon path.
			formActionBean.setActionIcon(null);
		}
		
		// 检查动作显示条件
		// 动作显示条件可以为空
		if ( !Tools.isBlank(formActionBean.getActionShowCondition()) )
		{
			formActionBean.setActionShowCondition(formActionBean.getActionShowCondition().trim());
			
			if ( formActionBean.getActionShowCondition().length() > 200 )
			{
				errMessage.put("actionShowCondition", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{this.getText("dfl2.formAction.actionShowCondition"), "200" }));
			}
		}
		
		// 检查动作校验JS脚本
		// 动作校验JS脚本可以为空
		if ( !Tools.isBlank(formActionBean.getActionValidateJS()) )
		{
			formActionBean.setActionValidateJS(formActionBean.getActionValidateJS().trim());
			
			if ( formActionBean.getActionValidateJS().length() > 6000 )
			{
				errMessage.put("actionValidateJS", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{this.getText("dfl2.formAction.actionValidateJS"), "6000" }));
			}
		}
		
		// Only "0" clears the linkage fields; any other value, not just "1", goes through the
		// checks below.
		if ( "0".equals(formActionBean.getIsAction()) )
		{
			// 动作不联动/提交时，清除以下信息
			formActionBean.setActionValidatePreSave(null);
			formActionBean.setActionURL(null);
			formActionBean.setTargetShowType(null);
			formActionBean.setTargetFormID(null);
			formActionBean.setTargetURL(null);
		}
		else
		{
			// 动作联动/提交时，检查以下信息
			
			// 检查动作保存前校验JS脚本
			// 动作保存前校验JS脚本可以为空
			if ( !Tools.isBlank(formActionBean.getActionValidatePreSave()) )
			{
				formActionBean.setActionValidatePreSave(formActionBean.getActionValidatePreSave().trim());
				
				if ( formActionBean.getActionValidatePreSave().length() > 300 )
				{
					errMessage.put("actionValidatePreSave", this.getText("dfl2.common.validateError.maxLength", 
							new String[]{this.getText("dfl2.formAction.actionValidatePreSave"), "300" }));
				}
			}
			
			// 检查动作URL
			// 动作URL可以为空
			if ( !Tools.isBlank(formActionBean.getActionURL()) )
			{
				formActionBean.setActionURL(formActionBean.getActionURL().trim());
				
				if ( formActionBean.getActionURL().length() > 300 )
				{
					errMessage.put("actionURL", this.getText("dfl2.common.validateError.maxLength", 
							new String[]{this.getText("dfl2.formAction.actionURL"), "300" }));
				}
			}
			
			// 检查目标显示方式，目标显示方式可以为空
			if ( !Tools.isBlank(formActionBean.getTargetShowType()) )
			{
				formActionBean.setTargetShowType(formActionBean.getTargetShowType().trim());
				
				if ( formActionBean.getTargetShowType().length() > 1 )
				{
					errMessage.put("targetShowType", this.getText("dfl2.common.validateError.maxLength", 
							new String[]{this.getText("dfl2.formAction.targetShowType"), "1" }));
				}
				else
				{
					// Target show type "0" means a target form: the form id is required and the
					// URL cleared. "1" means a target URL: the URL is required and the form id
					// cleared.
					if ( "0".equals(formActionBean.getTargetShowType()) )
					{
						// 目标表单信息
						// 当目标显示方式为0时，目标表单信息不能为空
						formActionBean.setTargetURL(null);
						
						// 检查目标表单信息
						if ( Tools.isBlank(formActionBean.getTargetFormID()) )
						{
							errMessage.put("targetFormID", this.getText("dfl2.common.validateError.notNull", 
									new String[]{ this.getText("dfl2.formAction.targetFormID") }));
						}
						else
						{
							formActionBean.setTargetFormID(formActionBean.getTargetFormID().trim());
							
							if ( Tools.isBlank(formActionBean.getTargetFormID()) )
							{
								errMessage.put("targetFormID", this.getText("dfl2.common.validateError.notNull", 
										new String[]{ this.getText("dfl2.formAction.targetFormID") }));
							}
							else
							{
								// The target form id is kept as a string of at most 16 characters.
								if ( formActionBean.getTargetFormID().length() > 16 )
								{
									errMessage.put("targetFormID", this.getText("dfl2.common.validateError.maxLength", 
											new String[]{this.getText("dfl2.formAction.targetFormID"), "16" }));
								}
							}
						}
					}
					else if ( "1".equals(formActionBean.getTargetShowType()) )
					{
						// 目标URL信息
						// 当目标显示方式为1时，目标URL信息不能为空
						formActionBean.setTargetFormID(null);
						
						// 检查目标URL信息
						if ( Tools.isBlank(formActionBean.getTargetURL()) )
						{
							errMessage.put("targetURL", this.getText("dfl2.common.validateError.notNull", 
									new String[]{ this.getText("dfl2.formAction.targetURL") }));
						}
						else
						{
							formActionBean.setTargetURL(formActionBean.getTargetURL().trim());
							
							if ( Tools.isBlank(formActionBean.getTargetURL()) )
							{
								errMessage.put("targetURL", this.getText("dfl2.common.validateError.notNull", 
										new String[]{ this.getText("dfl2.formAction.targetURL") }));
							}
							else
							{
								if ( formActionBean.getTargetURL().length() > 300 )
								{
									errMessage.put("targetURL", this.getText("dfl2.common.validateError.maxLength", 
											new String[]{this.getText("dfl2.formAction.targetURL"), "300" }));
								}
							}
						}
					}
					else
					{
						// 当目标显示方式不为0或1时，目标URL和目标表单信息都为空
						formActionBean.setTargetFormID(null);
						// Any other one-character value clears both target fields, so neither is
						// stored.
						formActionBean.setTargetURL(null);
					}
				}
			}
			else
			{
				// 当目标显示方式为空时，目标URL和目标表单信息都为空
				formActionBean.setTargetFormID(null);
				formActionBean.setTargetURL(null);
			}
		}
		
		// 检查备注
		// 备注可以为空
		if ( !Tools.isBlank(formActionBean.getRemark()) )
		{
			formActionBean.setRemark(formActionBean.getRemark().trim());
			
			if ( formActionBean.getRemark().length() > 200 )
			{
				errMessage.put("remark", this.getText("dfl2.common.validateError.maxLength", 
						new String[]{this.getText("dfl2.common.remark"), "200" }));
			}
		}
		
		// The caller treats a non-empty map as failure; the bean's fields have already been
		// normalized either way.
		return errMessage;
	}

	/**
	 * 表单动作定制信息列表
	 */
	public String list() throws Exception
	{
		// Shows the actions of one form; the same method also serves the reorder page.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		Map<String, String> formFieldMap = (Map<String, String>)request.getAttribute("formFieldMap");
		
		// The form id is looked up first in the request parameter, then in a request attribute,
		// then in formFieldMap; each later source is tried only while the value is still blank.
		String formID = request.getParameter("formID");
		if ( Tools.isBlank(formID) )
		{
			formID = (String)request.getAttribute("formID");
		}
		if ( Tools.isBlank(formID) && formFieldMap != null )
		{
			formID = formFieldMap.get("formID");
		}
		
		// isEnabledFlag is passed to the service unchanged as a filter; it and operFlag skip the
		// request-attribute step.
		String isEnabledFlag = request.getParameter("isEnabledFlag");
		if ( Tools.isBlank(isEnabledFlag) && formFieldMap != null )
		{
			isEnabledFlag = formFieldMap.get("isEnabledFlag");
		}
		
		String operFlag = request.getParameter("operFlag");
		if ( Tools.isBlank(operFlag) && formFieldMap != null )
		{
			operFlag = formFieldMap.get("operFlag");
		}
		
		try
		{
			if ( Tools.isBlank(formID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
					new String[]{"formID" })); // 参数 {0} 不能为空
				
				return "error";
			}
			
			// A non-numeric formID makes Long.valueOf throw, which the catch turns into an error
			// page showing the exception message.
			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			// The form name on the bean is replaced by its text for the request's locale, for
			// display.
			formBean.setFormName(formBean.getFormName(request.getLocale()));
			request.setAttribute("formBean", formBean);
			
			// 获取表单动作列表
			List<DFL2FormActionBean> formActionList = dfl2FormService.getFormActionList(formBean.getId(), 
					isEnabledFlag);
			// The list uses the natural ordering of DFL2FormActionBean, the same ordering load
			// relies on to find the last sequence number.
			Collections.sort(formActionList);
			
			// 修正国际化信息
			if ( formActionList != null && formActionList.size() > 0 )
			{
				for ( int iIdx = 0; iIdx < formActionList.size(); iIdx++ )
				{
					DFL2FormActionBean formActionBean = formActionList.get(iIdx);
					
					// Each action's name is replaced by its localized form before the list is
					// placed in the request.
					formActionBean.setActionName(formActionBean.getActionName(request.getLocale()));
				}
			}
			
			request.setAttribute("formActionList", formActionList);
			
			// operFlag "order" renders the same list under the "order" result instead of
			// "success".
			if ( "order".equals(operFlag) )
			{
				return "order";
			}
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 表单动作定义定制信息
	 */
	public String load() throws Exception
	{
		// Prepares the edit page: a new unsaved action with defaults for "add", otherwise a stored
		// action found by formActionID.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String formID = request.getParameter("formID");
		String formActionID = request.getParameter("formActionID");
		String operFlag = request.getParameter("operFlag");
		try
		{
			DFL2FormActionBean formActionBean = null;
			
			// Only "add" builds a new bean; every other operFlag, including none, requires
			// formActionID.
			if ( "add".equals(operFlag) )
			{
				if ( Tools.isBlank(formID) )
				{
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
						new String[]{"formID" })); // 参数 {0} 不能为空
					
					return "error";
				}
				
				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				
				// 新建表单动作
				Integer seqNum = 1;
				
				// 获取表单动作列表
				List<DFL2FormActionBean> formActionList = dfl2FormService.getFormActionList(Long.valueOf(formID), null);
				if ( formActionList != null && formActionList.size() > 0 )
				{
					Collections.sort(formActionList);
					// The new action goes after the last one in sorted order, e.g. if the last has
					// seqNum 4 the new one gets 5; with no existing actions it stays 1.
					seqNum = formActionList.get(formActionList.size() - 1).getSeqNum() + 1;
				}
				
				formActionBean = new DFL2FormActionBean();
				// New actions start disabled ("0") with the custom action type and isAction "1",
				// so the linkage fields are offered.
				formActionBean.setIsEnabled("0");
				formActionBean.setSeqNum(seqNum);
				formActionBean.setFormBean(formBean);
				formActionBean.setActionType(DFL2Constants.FORM_ACTION_Type_custom);
				// 根据表单类型，设置默认展现方式
				if ( "list".equals(formBean.getFormType()) )
				{
					formActionBean.setShowType("link");
				}
				else
				{
					formActionBean.setShowType("button");
				}
				formActionBean.setIsAction("1");
				formActionBean.setShowPosition("default");
			}
			else
			{
				if ( Tools.isBlank(formActionID) )
				{
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
						new String[]{"formActionID" })); // 参数 {0} 不能为空
					
					return "error";
				}
				
				formActionBean = dfl2FormService.getFormActionBeanByID(Long.valueOf(formActionID));
				
				// For an existing action the name is localized for display.
				formActionBean.setActionName(formActionBean.getActionName(request.getLocale()));
			}
			
			if ( formActionBean.getFormBean() != null )
			{
				// 国际化表单类型信息
				String formTypeDesc = this.getText("dfl2.form.formType." + formActionBean.getFormBean().getFormType());
				formActionBean.getFormBean().setFormTypeDesc(formTypeDesc);
				
				// 国际化表单名称信息
				formActionBean.getFormBean().setFormName(formActionBean.getFormBean().getFormName(request.getLocale()));
			}
			
			request.setAttribute("formActionBean", formActionBean);
			
			// 目标表单列表
			List<DFL2FormBean> targetFormList = dfl2FormService.getFormList(formActionBean.getFormBean().getTableBean().getId(),
					formActionBean.getFormBean().getFormGroupBean().getId(), null, null, null);
			Collections.sort(targetFormList);
			if ( targetFormList != null && targetFormList.size() > 0 )
			{
				for ( int iFormIdx = 0; iFormIdx < targetFormList.size(); iFormIdx++ )
				{
					DFL2FormBean targetFormBean = targetFormList.get(iFormIdx);
					
					// 国际化表单名称信息
					targetFormBean.setFormName(targetFormBean.getFormName(request.getLocale()));
				}
			}
			
			request.setAttribute("targetFormList", targetFormList);
			
			// "view" selects a read-only page; other operFlag values, including "add", get
			// "success".
			if ( "view".equals(operFlag) )
			{
				return "view";
			}
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 保存表单动作定制信息
	 */
	public String save() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session's author token supplies the user id for the create and update stamps.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// save reads every input from formFieldMap and never from request parameters.
		Map<String, String> formFieldMap = (Map<String, String>)request.getAttribute("formFieldMap");
		
		String formID = formFieldMap.get("formID");
		String formActionID = formFieldMap.get("formActionID");
		String operFlag = formFieldMap.get("operFlag");
		
		try
		{
			DFL2FormActionBean formActionBean = null;
			
			if ( "add".equals(operFlag) )
			{
				if ( Tools.isBlank(formID) )
				{
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
						new String[]{"formID" })); // 参数 {0} 不能为空
					
					return "error";
				}
				
				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				
				// A new bean gets create and update stamps and its form, but no id; the id is
				// assigned only after validation passes.
				formActionBean = new DFL2FormActionBean();
				formActionBean.setCreateTime(new Date());
				formActionBean.setCreateBy(authorToken.getUserID());
				formActionBean.setUpdateTime(new Date());
				formActionBean.setUpdateBy(authorToken.getUserID());
				formActionBean.setFormBean(formBean);
			}
			else
			{
				if ( Tools.isBlank(formActionID) )
				{
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
						new String[]{"formActionID" })); // 参数 {0} 不能为空
					
					return "error";
				}
				
				// On edit the stored bean is loaded and the submitted fields are copied over it,
				// so fields not submitted keep their stored values.
				formActionBean = dfl2FormService.getFormActionBeanByID(Long.valueOf(formActionID));
				formActionBean.setUpdateTime(new Date());
				formActionBean.setUpdateBy(authorToken.getUserID());
			}
			
			// 启用标记直接提交
			formActionBean.setIsEnabled(formFieldMap.get("isEnabled"));
			// 顺序序号
			String seqNum = formFieldMap.get("seqNum");
			// A blank seqNum keeps the existing value; a non-numeric one throws and ends in the
			// error result.
			if ( !Tools.isBlank(seqNum) )
			{
				formActionBean.setSeqNum(Integer.valueOf(seqNum));
			}
			// 备注信息
			formActionBean.setRemark(formFieldMap.get("remark"));
			// 动作名称
			formActionBean.setActionName(formFieldMap.get("actionName"));
			// 动作类型
			formActionBean.setActionType(formFieldMap.get("actionType"));
			// 动作Code
			formActionBean.setActionCode(formFieldMap.get("actionCode"));
			// 动作显示条件
			formActionBean.setActionShowCondition(formFieldMap.get("actionShowCondition"));
			// 动作校验JS脚本
			formActionBean.setActionValidateJS(formFieldMap.get("actionValidateJS"));
			// 动作保存前校验JS脚本
			formActionBean.setActionValidatePreSave(formFieldMap.get("actionValidatePreSave"));
			// 动作URL
			formActionBean.setActionURL(formFieldMap.get("actionURL"));
			// 目标显示方式
			formActionBean.setTargetShowType(formFieldMap.get("targetShowType"));
			// 目标表单序号
			formActionBean.setTargetFormID(formFieldMap.get("targetFormID"));
			// 目标URL
			formActionBean.setTargetURL(formFieldMap.get("targetURL"));
			// 展现方式
			formActionBean.setShowType(formFieldMap.get("showType"));
			// 是否联动/提交
			formActionBean.setIsAction(formFieldMap.get("isAction"));
			// 展示位置
			formActionBean.setShowPosition(formFieldMap.get("showPosition"));
			// 动作图标文件地址
			String actionIcon = formFieldMap.get("actionIcon");
			// A blank icon field leaves the bean's icon unchanged (the stored path on edit), so
			// validateInput does not upload.
			if ( !Tools.isBlank(actionIcon) )
			{
				formActionBean.setActionIcon(formFieldMap.get("actionIcon"));
			}
			
			// 输入值检查
			Map<String, String> errList = validateInput(formActionBean);
			// On any error the page data is rebuilt as in load and the "input" result is returned;
			// nothing is persisted.
			if ( errList != null && errList.size() > 0 )
			{
				request.setAttribute("errorList", errList);
				
				// 修正国际化信息
				formActionBean.setActionName(formActionBean.getActionName(request.getLocale()));
				if ( formActionBean.getFormBean() != null )
				{
					// 国际化表单类型信息
					String formTypeDesc = this.getText("dfl2.form.formType." + formActionBean.getFormBean().getFormType());
					formActionBean.getFormBean().setFormTypeDesc(formTypeDesc);
					
					// 国际化表单名称信息
					formActionBean.getFormBean().setFormName(formActionBean.getFormBean().getFormName(request.getLocale()));
				}
				
				request.setAttribute("formActionBean", formActionBean);
				
				// 目标表单列表
				List<DFL2FormBean> targetFormList = dfl2FormService.getFormList(formActionBean.getFormBean().getTableBean().getId(),
						formActionBean.getFormBean().getFormGroupBean().getId(), null, null, null);
				Collections.sort(targetFormList);
				if ( targetFormList != null && targetFormList.size() > 0 )
				{
					for ( int iFormIdx = 0; iFormIdx < targetFormList.size(); iFormIdx++ )
					{
						DFL2FormBean targetFormBean = targetFormList.get(iFormIdx);
						
						// 国际化表单名称信息
						targetFormBean.setFormName(targetFormBean.getFormName(request.getLocale()));
					}
				}
				
				request.setAttribute("targetFormList", targetFormList);
				
				return "input";
			}
			
			if ( "add".equals(operFlag) )
			{
				// A new id is drawn from the "DFL2_FORM_ACTION" sequence only after validation, so
				// failed submissions make no sequence call.
				formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
				formActionBean.setId(Long.valueOf(formActionID));
			}
			// 保存信息
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			
			// 修正国际化信息
			formActionBean.setActionName(formActionBean.getActionName(), request.getLocale());
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 删除表单动作定制信息
	 */
	public String delete() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// Deletes a single action by id; a missing id gives the paramNotNull error and a
		// non-numeric one gives the exception message.
		String formActionID = request.getParameter("formActionID");
		
		try
		{
			if ( Tools.isBlank(formActionID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
					new String[]{"formActionID" })); // 参数 {0} 不能为空
				
				return "error";
			}
			
			// 删除数据
			dfl2FormService.deleteFormActionBean(Long.valueOf(formActionID));

			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 启用表单动作定制信息
	 */
	public String enable() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String formActionID = request.getParameter("formActionID");
		
		try
		{
			if ( Tools.isBlank(formActionID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
					new String[]{"formActionID" })); // 参数 {0} 不能为空
				
				return "error";
			}
			
			// An action is enabled only when its target is complete: "0" needs a target form id
			// and "1" needs a target URL; other target show types are not checked.
			DFL2FormActionBean formActionBean = dfl2FormService.getFormActionBeanByID(Long.valueOf(formActionID));
			// An id with no stored action is not an error; nothing changes and "success" is
			// returned.
			if ( formActionBean != null )
			{
				if ( "0".equals(formActionBean.getTargetShowType()) )
				{
					if ( Tools.isBlank(formActionBean.getTargetFormID()) )
					{
						// 目标动作表单信息为空
						request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.form.validateError.formAction.NoTargetFormID", 
							new String[]{formActionBean.getActionName(request.getLocale()) }));
						
						return "error";
					}
				}
				else if ( "1".equals(formActionBean.getTargetShowType()) )
				{
					if ( Tools.isBlank(formActionBean.getTargetURL()) )
					{
						// 目标动作URL信息为空
						request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.form.validateError.formAction.NoTargetURL", 
								new String[]{formActionBean.getActionName(request.getLocale()) }));
							
						return "error";
					}
				}
				
				formActionBean.setIsEnabled("1");
				dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			}
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 停用表单动作定制信息
	 */
	public String disable() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String formActionID = request.getParameter("formActionID");
		
		try
		{
			if ( Tools.isBlank(formActionID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", 
					new String[]{"formActionID" })); // 参数 {0} 不能为空
				
				return "error";
			}
			
			// Disabling has no preconditions; an id with no stored action also returns "success".
			DFL2FormActionBean formActionBean = dfl2FormService.getFormActionBeanByID(Long.valueOf(formActionID));
			if ( formActionBean != null )
			{
				formActionBean.setIsEnabled("0");
				dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			}
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
	
	/**
	 * 动作排序
	 */
	public String order() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// Takes every value of the multi-valued formActionOrder parameter and passes the array to
		// the service as is; if it is absent or empty, nothing changes and "success" is returned.
		String[] formActionOrder = request.getParameterValues("formActionOrder");
		
		try
		{
			if ( formActionOrder != null && formActionOrder.length > 0 )
			{
				dfl2FormService.orderFormActions(formActionOrder);
			}
			
			return "success";
		}
		catch ( Exception ex )
		{
			logger.error("", ex);
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return "error";
		}
	}
}
