/*
 * Struts 2 action for campaign programs: it lists them filtered by a name parameter, shows one,
 * loads one into an add or edit form, saves and deletes. Every public action method reads its
 * parameters from the current servlet request, calls campaign2Service and hands the result to the
 * page as a request attribute. Any exception in the try block is caught, its message is stored
 * under Constants.PAGE_ERROR_MESSAGE and ERROR is returned. Saving copies the form fields, runs
 * validateInput, returns INPUT with a field-to-message map when there are errors, and only then
 * takes a new id from sequenceService for an add.
 */
package com.garvatia.acrm.campaign2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class CamProgramAction extends ActionSupport
{
	private static final long serialVersionUID = 6512182610796026228L;
	/**
	 * Both services are set through the setters below and stay null until then; every action
	 * method calls campaign2Service, and only camProgramSave also uses sequenceService.
	 */
	private ICampaign2Service campaign2Service = null;
	private ISequenceService  sequenceService = null;
	
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	/**
	 * Returns a map from field name to message, and an empty map means the input is valid; it also
	 * trims name, target and description in place, so trimmed values are what get saved and what
	 * the length limits measure.
	 */
	private Map<String,String> validateInput(CamProgram camProgram) throws Exception{
		Map<String,String> errMessage = new HashMap<String,String>();
		if (Tools.isBlank(camProgram.getProgName())) {
			errMessage.put("progName",getText("dfl2.common.validateError.notNull",new String[]{getText("campaign.program.progName")}));
		} else {
			camProgram.setProgName(camProgram.getProgName().trim());
			if (camProgram.getProgName().length() > 50) {
				errMessage.put("progName",getText("dfl2.common.validateError.maxLength",new String[]{getText("campaign.program.progName"),"50"}));
			} else {
				// Only reached when the trimmed name is 1 to 50 characters; a name already held by
				// another program is a conflict.
				CamProgram oldCamProgram = campaign2Service.getCamProgramByProgName(camProgram.getProgName());
				if (oldCamProgram != null) {
					// A new program (id still null) clashes with any match; an edited one clashes
					// only with a different id, so editing program 7 while keeping its own name
					// passes, but taking the name of program 8 fails.
					if (camProgram.getId() == null || oldCamProgram.getId().intValue() != camProgram.getId().intValue()) {
						errMessage.put("progName","该项目已经存在，请重新输入名称");
					}
				}
			}
		}	
		// Target and description are optional; only their trimmed length is limited, to 100 and
		// 200 characters.
		if (!Tools.isBlank(camProgram.getProgTarget())) {
			camProgram.setProgTarget(camProgram.getProgTarget().trim());
			if (camProgram.getProgTarget().length() > 100) {
				errMessage.put("progTarget",getText("dfl2.common.validateError.maxLength",new String[]{getText("campaign.program.progTarget"),"100"}));
			}
		}
		if (!Tools.isBlank(camProgram.getProgDesc())) {
			camProgram.setProgDesc(camProgram.getProgDesc().trim());
			if (camProgram.getProgDesc().length() > 200) {
				errMessage.put("progDesc",getText("dfl2.common.validateError.maxLength",new String[]{getText("campaign.program.progDesc"),"200"}));
			}
		}
		// Only presence is checked for the two dates.
		if (camProgram.getStartTime() == null) {
			errMessage.put("startTime",getText("dfl2.common.validateError.notNull",new String[]{getText("campaign.program.startTime")}));
		}
		if (camProgram.getEndTime() == null) {
			errMessage.put("endTime",getText("dfl2.common.validateError.notNull",new String[]{getText("campaign.program.endTime")}));
		}
		return errMessage;
	}
	
	/**
	 * Returns SUCCESS without putting anything on the request.
	 */
	public String initCamProgramSearch() throws Exception {
		ServletActionContext.getRequest();
		return SUCCESS;
	}
	
	public String camProgramList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String progName = request.getParameter("progName");
		try {
			List<CamProgram> camProgramList = campaign2Service.getCamProgramList(progName);
			request.setAttribute("camProgramList", camProgramList);
			return SUCCESS;
		} catch (Exception ex) {
			// Catching here means the declared throws clause is not reached for failures inside
			// the try block; the page gets only the exception message.
			request.setAttribute(Constants.PAGE_ERROR_MESSAGE, ex.getMessage());
			return ERROR;
		}
	}
	
	public String camProgramDetail() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String camProgramID = request.getParameter("camProgramID");
		try {
			if (Tools.isBlank(camProgramID)) {
				request.setAttribute(Constants.PAGE_ERROR_MESSAGE, getText("dfl2.common.validateError.paramNotNull",new String[]{"camProgramID"}));
				return ERROR;
			}
			// A non-numeric id such as "abc" makes Long.valueOf throw NumberFormatException, which
			// the catch below turns into ERROR.
			CamProgram camProgram = campaign2Service.getCamProgram(Long.valueOf(camProgramID));
			request.setAttribute("camProgram", camProgram);
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute(Constants.PAGE_ERROR_MESSAGE, ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * With operFlag equal to "add" an empty CamProgram feeds the form; any other value, including
	 * a missing one, needs camProgramID and loads that record.
	 */
	public String camProgramLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String camProgramID = request.getParameter("camProgramID");
		String operFlag = request.getParameter("operFlag");
		try {
			CamProgram camProgram = null;
			if (Constants.CMD_ADD.equals(operFlag)) {
				camProgram = new CamProgram();
			} else {
				if (Tools.isBlank(camProgramID)) {
					request.setAttribute(Constants.PAGE_ERROR_MESSAGE, getText("dfl2.common.validateError.paramNotNull",new String[]{"camProgramID"}));
					return ERROR;
				}
				camProgram = campaign2Service.getCamProgram(Long.valueOf(camProgramID));
			}
			request.setAttribute("camProgram", camProgram);
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute(Constants.PAGE_ERROR_MESSAGE, ex.getMessage());
			return ERROR;
		}
	}
	
	public String camProgramSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// If the session has no token, the getUserID calls below throw NullPointerException inside
		// the try, and the request ends as ERROR.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute(Constants.SESSION_AUTHOR_TOKEN);				
		String camProgramID = request.getParameter("camProgramID");
		String operFlag = request.getParameter("operFlag");
		
		try {
			CamProgram camProgram = null;
			if (Constants.CMD_ADD.equals(operFlag)) {
				camProgram = new CamProgram();
				// Creation fields are set only on add; an edit keeps the creation values of the
				// loaded record.
				camProgram.setCreateTime(new Date());
				camProgram.setCreateBy(authorToken.getUserID());
			} else {
				if (Tools.isBlank(camProgramID)) {
					request.setAttribute(Constants.PAGE_ERROR_MESSAGE, getText("dfl2.common.validateError.paramNotNull",new String[]{"camProgramID"}));
					return ERROR;
				}
				camProgram = campaign2Service.getCamProgram(Long.valueOf(camProgramID));
			}
			// Update time and user are set on both paths before validation.
			camProgram.setUpdateTime(new Date());
			camProgram.setUpdateBy(authorToken.getUserID());
			// Raw parameter values are stored; validateInput trims them afterwards.
			camProgram.setProgName(request.getParameter("progName"));
			camProgram.setProgTarget(request.getParameter("progTarget"));
			camProgram.setProgDesc(request.getParameter("progDesc"));
			String startTime = request.getParameter("startTime");
			// A blank date leaves the field unchanged: on add it stays null and validation reports
			// it, on edit the stored date is kept.
			if (!Tools.isBlank(startTime)) {
				camProgram.setStartTime(DateTimeUtil.convertStrToDate(startTime));
			}
			String endTime = request.getParameter("endTime");
			if (!Tools.isBlank(endTime)) {
				camProgram.setEndTime(DateTimeUtil.convertStrToDate(endTime));
			}
			Map<String,String> errList = this.validateInput(camProgram);
			if (errList != null && errList.size() > 0) {
				request.setAttribute(Constants.PAGE_ERROR_LIST, errList);
				request.setAttribute("camProgram", camProgram);
				// INPUT with the filled-in bean lets the form show the submitted values beside the
				// field errors.
				return INPUT;
			} 
			if (Constants.CMD_ADD.equals(operFlag)) {
				// The id is requested only after validation passes; because validateInput ran
				// while the id was null, any existing program with the same name was treated as a
				// clash.
				camProgramID = sequenceService.getNewSeq("CAM_PROGRAM", 1);
				camProgram.setId(Long.valueOf(camProgramID));
			}
			campaign2Service.saveOrUpdateCamProgram(camProgram);
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute(Constants.PAGE_ERROR_MESSAGE, ex.getMessage());
			return ERROR;
		}
	}
	
	public String camProgramDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String camProgramID = request.getParameter("camProgramID");
		try {
			if (Tools.isBlank(camProgramID)) {
				request.setAttribute(Constants.PAGE_ERROR_MESSAGE, getText("dfl2.common.validateError.paramNotNull",new String[]{"camProgramID"}));
				return ERROR;
			}
			// Deletes by id without loading the record first.
			campaign2Service.deleteCamProgram(Long.valueOf(camProgramID));
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute(Constants.PAGE_ERROR_MESSAGE, ex.getMessage());
			return ERROR;
		}
	}
}
