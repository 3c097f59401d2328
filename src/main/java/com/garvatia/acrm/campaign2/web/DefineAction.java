package com.garvatia.acrm.campaign2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;
import com.garvatia.acrm.campaign2.data.extraction.services.ICamSegcService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.jdbc.JDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * <p>
 * ClassName: DefineAction.java
 * </p>
 *
 * <p>
 * Description: 活动定义管理动作
 * </p>
 *
 */
public class DefineAction extends ActionSupport {
	/**
	 * ActionSupport is Serializable, so the action declares a fixed serial version.
	 */
	private static final long serialVersionUID = 2207493351693704708L;

	/**
	 * 活动定义管理模块
	 * */
	private ICampaign2Service campaign2Service = null;

	/**
	 * 动态名单分组模块
	 * */
	private ICamSegcService camSegcService = null;

	/**
	 * 账户权限模块
	 * */
	private IAccreditService accreditService = null;

	/**
	 * 序列产生器服务对象
	 * */
	private ISequenceService sequenceService = null;
	/**
	 * JDBC底层服务
	 * */
	private JDBCService jdbcService = null;

	/**
	 * 动态表单数据服务对象
	 * */
	private IDFL2DataService dfl2DataService = null;

	/**
	 * 动态表单管理服务对象
	 * */
	private IDFL2FormService dfl2FormService = null;

	/**
	 * 动态表单布局服务对象
	 * */
	private IDFL2LayoutService dfl2LayoutService = null;

	/**
	 * Export configuration service. campaignSave uses it to drop the old survey form's export
	 * entries, and campaignEnable uses it to create or update the campaign's export configuration
	 * and its table entries.
	 */
	private IData2ExportService data2ExportService = null;

	/**
	 * 问卷管理模块
	 * */
	private ISurvey2Service survey2Service = null;

	/**
	 * Getter method
	 *
	 * @return the campaign2Service
	 */
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	/**
	 * Setter method
	 *
	 * @param campaign2Service the campaign2Service to set
	 */
	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}

	/**
	 * Getter method
	 *
	 * @return the camSegcService
	 */
	public ICamSegcService getCamSegcService() {
		return camSegcService;
	}

	/**
	 * Setter method
	 *
	 * @param camSegcService the camSegcService to set
	 */
	public void setCamSegcService(ICamSegcService camSegcService) {
		this.camSegcService = camSegcService;
	}

	/**
	 * Getter method
	 *
	 * @return the accreditService
	 */
	public IAccreditService getAccreditService() {
		return accreditService;
	}

	/**
	 * Setter method
	 *
	 * @param accreditService the accreditService to set
	 */
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	/**
	 * Getter method
	 *
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * Setter method
	 *
	 * @param sequenceService the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * Getter method
	 *
	 * @return the jdbcService
	 */
	public JDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * Setter method
	 *
	 * @param jdbcService the jdbcService to set
	 */
	public void setJdbcService(JDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	/**
	 * Getter method
	 *
	 * @return the dfl2DataService
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * Setter method
	 *
	 * @param dfl2DataService the dfl2DataService to set
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * Getter method
	 *
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * Setter method
	 *
	 * @param dfl2FormService the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * Getter method
	 *
	 * @return the dfl2LayoutService
	 */
	public IDFL2LayoutService getDfl2LayoutService() {
		return dfl2LayoutService;
	}

	/**
	 * Setter method
	 *
	 * @param dfl2LayoutService the dfl2LayoutService to set
	 */
	public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
		this.dfl2LayoutService = dfl2LayoutService;
	}

	/**
	 * Getter method
	 *
	 * @return the data2ExportService
	 */
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}

	/**
	 * Setter method
	 *
	 * @param data2ExportService the data2ExportService to set
	 */
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}

	/**
	 * Getter method
	 *
	 * @return the survey2Service
	 */
	public ISurvey2Service getSurvey2Service() {
		return survey2Service;
	}

	/**
	 * Setter method
	 *
	 * @param survey2Service the survey2Service to set
	 */
	public void setSurvey2Service(ISurvey2Service survey2Service) {
		this.survey2Service = survey2Service;
	}

	/**
	 *
	 * <p>Description: 验证活动定义信息</p>
	 *
	 *
	 * @param campaignBean
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> validateCampaignDefine(Campaign2Bean campaignBean) throws Exception {
		// Collects one message per field, keyed by the form field name; an empty map means the
		// bean passed. The method also normalises the bean in place: text fields are trimmed
		// before their length is checked, and a missing priority or call count gets a default. The
		// caller therefore saves the adjusted values, not the raw input.
		Map<String, String> errorMessage = new HashMap<String, String>();

		if (campaignBean.getCampaignProgramID() == null) {
			errorMessage.put("campaignProgramID", getText("dfl2.common.validateError.notNull"
					, new String[] {getText("campaign.label.programID")}));
		}

		if (Tools.isBlank(campaignBean.getCampaignType())) {
			errorMessage.put("campaignType", getText("dfl2.common.validateError.notNull"
					, new String[] {getText("campaign.label.type")}));
		} else {
			// Trimming first means surrounding blanks neither count toward the limit nor get
			// stored. For example, "  OB " becomes "OB", length 2, within the limit of 4.
			campaignBean.setCampaignType(campaignBean.getCampaignType().trim());
			if (campaignBean.getCampaignType().length() > 4) {
				errorMessage.put("campaignType", getText("dfl2.common.validateError.maxLength"
						, new String[] {getText("campaign.label.type"), "4"}));
			}
		}

		// The name is mandatory and limited to 64 characters after trimming. The description below
		// is optional and only length-checked when present.
		if (Tools.isBlank(campaignBean.getCampaignName())) {
			errorMessage.put("campaignName", getText("dfl2.common.validateError.notNull"
					, new String[] {getText("campaign.label.name")}));
		}else {
			campaignBean.setCampaignName(campaignBean.getCampaignName().trim());
			if (campaignBean.getCampaignName().length() > 64) {
				errorMessage.put("campaignName", getText("dfl2.common.validateError.maxLength"
						, new String[] {getText("campaign.label.name"), "64"}));
			}
		}

		if (!Tools.isBlank(campaignBean.getCampaignDesc())) {
			campaignBean.setCampaignDesc(campaignBean.getCampaignDesc().trim());
			if (campaignBean.getCampaignDesc().length() > 200) {
				errorMessage.put("campaignDesc", getText("dfl2.common.validateError.maxLength"
						, new String[] {getText("campaign.label.desc"), "200"}));
			}
		}

		// A missing priority is not an error; it defaults to 0, the same value campaignLoad gives
		// new campaigns.
		if (campaignBean.getCampaignPriority() == null) {
			campaignBean.setCampaignPriority(0);
		}

		// The remaining checks apply only when the trimmed type is exactly "OB". Other types skip
		// them entirely, including the layout, launch type and quota requirements.
		if ("OB".equals(campaignBean.getCampaignType())) {
			// A supplied call count must be at least 1, so 0 or -2 is rejected. An absent value
			// defaults to 3, matching the default campaignLoad sets for new campaigns.
			if (campaignBean.getMaxCallTimes() != null) {
				if (campaignBean.getMaxCallTimes() <= 0) {
					errorMessage.put("maxCallTimes", getText("campaign.validate.error.callTimes.gtZero"));
				}
			} else {
				campaignBean.setMaxCallTimes(3);
			}

			if (campaignBean.getLayoutID() == null) {
				errorMessage.put("layoutID", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.execute.layout")}));
			}

			if (Tools.isBlank(campaignBean.getLaunchType())) {
				errorMessage.put("launchType", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.launchType")}));
			} else {
				campaignBean.setLaunchType(campaignBean.getLaunchType().trim());
				if (campaignBean.getLaunchType().length() > 20) {
					errorMessage.put("launchType", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.launchType"), "20"}));
				}
			}

			if (!Tools.isBlank(campaignBean.getDataLoadConditions())) {
				campaignBean.setDataLoadConditions(campaignBean.getDataLoadConditions().trim());
				if (campaignBean.getDataLoadConditions().length() > 256) {
					errorMessage.put("dataLoadConditions", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.dataLoadConditions"), "256"}));
				}
			}

			if (Tools.isBlank(campaignBean.getIsAutoDedupTask())) {
				errorMessage.put("isAutoDedupTask", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.isAutoDedupTask")}));
			}

			// Only presence is checked for the interval; any integer, including 0 or a negative
			// number, passes.
			if (campaignBean.getAvoidHarassInterval() == null) {
				errorMessage.put("avoidHarassInterval", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.avoidHarassInterval")}));
			}

			if (!Tools.isBlank(campaignBean.getAvoidHarassStatus())) {
				campaignBean.setAvoidHarassStatus(campaignBean.getAvoidHarassStatus().trim());
				if (campaignBean.getAvoidHarassStatus().length() > 256) {
					errorMessage.put("avoidHarassStatus", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.avoidHarassStatus"), "256"}));
				}
			}

			if (!Tools.isBlank(campaignBean.getExcludeCampaigns())) {
				campaignBean.setExcludeCampaigns(campaignBean.getExcludeCampaigns().trim());
				if (campaignBean.getExcludeCampaigns().length() > 256) {
					errorMessage.put("excludeCampaigns", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.excludeCampaigns"), "128"}));
				}
			}

			// The quota percentage must be present and lie in the range 1 through 100 inclusive.
			if (campaignBean.getQuotaPercent() == null) {
				errorMessage.put("quotaPercent", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.quotaPercent")}));
			} else {
				// For example, 0 and 101 both produce the range message, while 1 and 100 pass.
				// campaignLoad starts new campaigns at 100.
				if (campaignBean.getQuotaPercent() <= 0 || campaignBean.getQuotaPercent() > 100) {
					errorMessage.put("quotaPercent", getText("campaign.validate.error.quotaPercent.between"));
				}
			}

			// Quota statuses are mandatory for this type. campaignSave sets this field only when
			// quotaStatus values are posted, so on modify an empty selection keeps the stored
			// value and passes here.
			if (Tools.isBlank(campaignBean.getQuotaStatus())) {
				errorMessage.put("quotaStatus", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.quotaStatus")}));
			} else {
				campaignBean.setQuotaStatus(campaignBean.getQuotaStatus().trim());
				if (campaignBean.getQuotaStatus().length() > 256) {
					errorMessage.put("quotaStatus", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.quotaStatus"), "256"}));
				}
			}

			if (!Tools.isBlank(campaignBean.getQuotaColumns())) {
				campaignBean.setQuotaColumns(campaignBean.getQuotaColumns().trim());
				if (campaignBean.getQuotaColumns().length() > 256) {
					// The error key is quotaColumn, which is the request parameter name
					// campaignSave reads, not the bean property name.
					errorMessage.put("quotaColumn", getText("dfl2.common.validateError.maxLength"
							, new String[] {getText("campaign.label.quotaColumn"), "256"}));
				}
			}

			if (Tools.isBlank(campaignBean.getIsAutoAssignTask())) {
				errorMessage.put("isAutoAssignTask", getText("dfl2.common.validateError.notNull"
						, new String[] {getText("campaign.label.isAutoAssignTask")}));
			}

		}

		// The returned map is never null; campaignSave treats any entry in it as a failure.
		return errorMessage;
	}

	/**
	 *
	 * <p>Description: 初始化活动查询</p>
	 * @return
	 */
	public String initCampaignSearch() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		try {
			// Loads the campaign type options for the search form from application parameter group
			// "3A", the same group campaignLoad and the failed-save path use for the edit form.
			List<ParamBean> campaignTypeList = SmartCRMAppContext.getAppContext().getParams("3A");
			ServletActionContext.getRequest().setAttribute("campaignTypeList", campaignTypeList);

			return SUCCESS;
		} catch (Exception ex) {
			// Failures are reported to the page through PAGE_ERROR_MESSAGE rather than rethrown,
			// the pattern every action method in this class follows.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 显示活动列表</p>
	 * @return
	 */
	public String campaignList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// This token supplies the user ID and the group list for the grant lookups below.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String campaignName = request.getParameter("campaignName");
		String campaignStatus = request.getParameter("campaignStatus");
		String campaignType = request.getParameter("campaignType");

		// 单引号转义，防止SQL注入
		String condStr = "";
		// Builds an extra SQL condition on the refTable alias from the optional filters. Single
		// quotes in each value are doubled, so ab'c is placed in the literal as ab''c. The same
		// fragment is passed to both the user and the group grant queries.
		if (!Tools.isBlank(campaignName)) {
			// The name filter is a substring match, while status and type are exact matches. All
			// filters that are present are combined with AND.
			condStr = " and refTable.CAMPAIGN_NAME like '%" + campaignName.replace("'", "''") + "%' ";
		}
		if (!Tools.isBlank(campaignStatus)) {
			condStr += " and refTable.CAMPAIGN_STATUS = '" + campaignStatus.replace("'", "''") + "' ";
		}
		if (!Tools.isBlank(campaignType)) {
			condStr += " and refTable.CAMPAIGN_TYPE = '" + campaignType.replace("'", "''") + "' ";
		}

		try {
			List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>();
			// Campaigns granted directly to the user come first, followed by those granted to each
			// of the user's groups. The same campaign can therefore appear several times in the
			// combined list.
			List<Campaign2Bean> userCampaignList = accreditService.getUserBusinesses(
					authorToken.getUserID(), "campaign2", condStr);
			if (userCampaignList != null && userCampaignList.size() > 0) {
				campaignList.addAll(userCampaignList);
			}

			if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size() > 0) {
				for (int iGroupIdx = 0; iGroupIdx < authorToken.getUserGroups().size(); ++iGroupIdx) {
					GroupBean group = authorToken.getUserGroups().get(iGroupIdx);

					List<Campaign2Bean> groupCampaignList = accreditService.getGroupBusinesses(
							group.getNodeID(), "campaign2", condStr);
					if (groupCampaignList != null && groupCampaignList.size() > 0) {
						campaignList.addAll(groupCampaignList);
					}
				}
			}

			// Collapses duplicates by campaign ID. For an ID found more than once, the bean added
			// last, from the last group that grants it, is the one kept. For example, a campaign
			// granted to the user and to two groups ends up as a single entry.
			Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
			if (campaignList != null && campaignList.size() > 0) {
				for (int iCamIdx = 0; iCamIdx < campaignList.size(); ++iCamIdx) {
					campaignMap.put(campaignList.get(iCamIdx).getCampaignID(), campaignList.get(iCamIdx));
				}
			}

			// HashMap order is arbitrary, so the list is rebuilt from the map values and sorted by
			// Campaign2Bean's natural ordering before display.
			campaignList = new ArrayList<Campaign2Bean>(campaignMap.values());
			Collections.sort(campaignList);

			if (campaignList != null && campaignList.size() > 0) {
				for (int iCamIdx = 0; iCamIdx < campaignList.size(); ++iCamIdx) {
					Campaign2Bean campaignBean = campaignList.get(iCamIdx);

					// Each remaining campaign gets display names looked up one at a time: the
					// survey form name in the request locale, and the program name. Either is left
					// unset when its lookup returns null.
					if (campaignBean.getSurveyFormID() != null) {
						DFL2FormBean surveyForm = dfl2FormService.getFormBeanByID(campaignBean.getSurveyFormID());
						if (surveyForm != null) {
							campaignBean.setSurveyFormDesc(surveyForm.getFormName(request.getLocale()));
						}
					}

					if (campaignBean.getCampaignProgramID() != null) {
						CamProgram camProgram = campaign2Service.getCamProgram(campaignBean.getCampaignProgramID());
						if (camProgram != null) {
							campaignBean.setCampaignProgramDesc(camProgram.getProgName());
						}
					}
				}
			}

			request.setAttribute("campaignList", campaignList);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 显示活动详细</p>
	 * @return
	 */
	public String campaignDetail() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try {
			// Runs the bean's own fillDesc and then the service's setCampaignProperty before the
			// lookups below add program, form, layout and status names on top.
			Campaign2Bean campaign = campaign2Service.getCampaign(campaignID);
			campaign.fillDesc();
			campaign2Service.setCampaignProperty(campaign);

			if (campaign.getCampaignProgramID() != null) {
				CamProgram camProgram = campaign2Service.getCamProgram(campaign.getCampaignProgramID());
				if (camProgram != null) {
					campaign.setCampaignProgramDesc(camProgram.getProgName());
				}
			}

			if (campaign.getSurveyFormID() != null) {
				DFL2FormBean surveyForm = dfl2FormService.getFormBeanByID(campaign.getSurveyFormID());
				if (surveyForm != null) {
					campaign.setSurveyFormDesc(surveyForm.getFormName(request.getLocale()));
				}
			}

			if (campaign.getQaFormID() != null) {
				DFL2FormBean qaForm = dfl2FormService.getFormBeanByID(campaign.getQaFormID());
				if (qaForm != null) {
					campaign.setQaFormDesc(qaForm.getFormName(request.getLocale()));
				}
			}

			// When a data form is set, its localised name is resolved and the quota column
			// description is cleared, so the page shows no column description for such campaigns.
			if (campaign.getDataFormID() != null) {
				DFL2FormBean sourceForm = dfl2FormService.getFormBeanByID(campaign.getDataFormID());
				if (sourceForm != null) {
					campaign.setDataFormDesc(sourceForm.getFormName(request.getLocale()));
				}

				campaign.setQuotaColumnsDesc(null);
			}

			if (campaign.getLayoutID() != null) {
				DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(campaign.getLayoutID());
				if (layoutBean != null) {
					campaign.setLayoutDesc(layoutBean.getLayoutName(request.getLocale()));
				}
			}

			// Builds a code-to-name map of task statuses once, so both the avoid-harass and quota
			// status strings can be translated without further service calls.
			List<Campaign2TaskStatusBean> statusList = campaign2Service.getTaskStatusList();
			Map<String, String> statusNameMap = new HashMap<String, String>();
			if (statusList != null && statusList.size() > 0) {
				for (int i = 0; i < statusList.size(); ++i) {
					Campaign2TaskStatusBean status = statusList.get(i);
					statusNameMap.put(status.getStatusCode(), status.getStatusName());
				}
			}

			// The stored form is comma-joined with a leading comma, for example ",A,B". Splitting
			// yields an empty first element, which is skipped. Each code is replaced by its status
			// name, or kept as is when unknown, so if only A is known the result is "NameA,B".
			if (campaign.getAvoidHarassStatus() != null && campaign.getAvoidHarassStatus().length() > 0) {
				String arrAvoidStatus[] = campaign.getAvoidHarassStatus().split(",");
				String statusDesc = "";
				for (int idx = 0; idx < arrAvoidStatus.length; ++idx) {
					String key = arrAvoidStatus[idx];
					if (key.length() != 0) {
						String name = statusNameMap.get(key);
						if (name == null) {
							name = key;
						}

						if (statusDesc.length() > 0) {
							statusDesc += ",";
						}
						statusDesc += name;
					}
				}
				campaign.setAvoidHarassStatusDesc(statusDesc);
			}

			String quotaStatusDesc = "";
			// The literal string "null" is treated like an empty value. A stored ",A,B," splits
			// into "", "A" and "B", because String.split drops trailing empty strings. Each
			// surviving code is translated and followed by a comma, and the final comma is cut off
			// below.
			if (campaign.getQuotaStatus() != null && campaign.getQuotaStatus().length() > 0 && !"null".equals(campaign.getQuotaStatus())) {
				String arrQuotaStatus[] = campaign.getQuotaStatus().split(",");
				for (int idx = 0; idx < arrQuotaStatus.length; ++idx) {
					String key = arrQuotaStatus[idx].trim();
					if (",".equals(key) || key.length() == 0) {
						continue;
					}

					if (statusNameMap.get(key) != null) {
						quotaStatusDesc += statusNameMap.get(key) + ",";
					} else {
						quotaStatusDesc += key + ",";
					}
				}
			}
			if (quotaStatusDesc.endsWith(",")) {
				quotaStatusDesc = quotaStatusDesc.substring(0, quotaStatusDesc.length() - 1);
			}
			campaign.setQuotaStatusDesc(quotaStatusDesc);

			String excludeCampaignsDetail = "";
			if (campaign.getExcludeCampaigns() != null && campaign.getExcludeCampaigns().length() > 0) {
				String arrExcludeCampaign[] = campaign.getExcludeCampaigns().split(",");
				for (int iCamIdx = 0; iCamIdx < arrExcludeCampaign.length; ++iCamIdx) {
					String strCampaignID = arrExcludeCampaign[iCamIdx];
					// Each excluded ID is looked up as a full campaign so its name can be shown.
					// IDs for which getCampaign returns null are left out, so the description can
					// list fewer names than there are stored IDs.
					if (",".equals(strCampaignID) || strCampaignID.length() == 0) {
						continue;
					}

					Campaign2Bean currCampaign = campaign2Service.getCampaign(strCampaignID);
					if (currCampaign == null) {
						continue;
					}
					excludeCampaignsDetail += currCampaign.getCampaignName() + ",";
				}
			}

			// The trailing comma added after each name is removed here, so "Alpha,Beta," is shown
			// as "Alpha,Beta".
			if (excludeCampaignsDetail.endsWith(",")) {
				excludeCampaignsDetail = excludeCampaignsDetail.substring(0, excludeCampaignsDetail.length()-1);
			}
			campaign.setExcludeCampaignsDesc(excludeCampaignsDetail);

			request.setAttribute("campaign", campaign);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 加载活动定义</p>
	 * @return
	 */
	public String campaignLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 从请求中获取操作标志：add 、 modify
		String operFlag = request.getParameter("operFlag");

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		// 动态表单项ID，用于加载该项的选项列表
		String itemID = request.getParameter("itemID");

		try{
			Campaign2Bean campaign = null;
			// A new campaign starts with the form defaults: status 0, priority 0, three calls,
			// launch type none, interval 0 and quota 100 percent. Any operFlag other than add,
			// including a missing one, loads the existing campaign by ID instead.
			if ("add".equals(operFlag)) {
				campaign = new Campaign2Bean();
				campaign.setCampaignStatus("0");
				campaign.setCampaignPriority(0);
				campaign.setMaxCallTimes(3);
				campaign.setLaunchType("none");
				campaign.setAvoidHarassInterval(0);
				campaign.setQuotaPercent(100);
			} else {
				campaign = campaign2Service.getCampaign(campaignID);
				campaign2Service.setCampaignProperty(campaign);
			}
			request.setAttribute("campaign", campaign);

			// The following attributes fill the form's selection lists. The failed-validation path
			// of campaignSave rebuilds a similar set, so a change to one list usually needs the
			// matching change there.
			List<CamProgram> campaignProgramList = campaign2Service.getCamProgramList(null);
			request.setAttribute("campaignProgramList", campaignProgramList);

			List<ParamBean> campaignTypeList = SmartCRMAppContext.getAppContext().getParams("3A");
			request.setAttribute("campaignTypeList", campaignTypeList);

			// Launch type options come from application parameter group "22".
			List<ParamBean> launchTypeList = SmartCRMAppContext.getAppContext().getParams("22");
			request.setAttribute("launchTypeList", launchTypeList);

			List<Campaign2TaskStatusBean> taskStatusList = campaign2Service.getTaskStatusList();
			request.setAttribute("taskStatusList", taskStatusList);

			// The candidates for the exclusion list are all campaigns the user may access, as
			// returned by getUserAllBusinesses, sorted by natural order.
			List<Campaign2Bean> campaignList = accreditService.getUserAllBusinesses(authorToken.getUserID(), "campaign2");
			Collections.sort(campaignList);
			request.setAttribute("campaignList", campaignList);

			// Turns the stored exclusion string into a lookup map so the page can mark the
			// selected entries. With the stored form ",C1,C2", the map holds C1 and C2 and also
			// the empty first element.
			Map<String, String> excludeCampaignMap = new HashMap<String, String>();
			String excludeCampaigns = campaign.getExcludeCampaigns();
			if (excludeCampaigns != null && excludeCampaigns.length() > 0) {
				String arrExcludeCampaign[] = excludeCampaigns.split(",");
				if (arrExcludeCampaign != null && arrExcludeCampaign.length > 0) {
					for (int iCamIdx = 0; iCamIdx < arrExcludeCampaign.length; ++iCamIdx) {
						excludeCampaignMap.put(arrExcludeCampaign[iCamIdx], arrExcludeCampaign[iCamIdx]);
					}
				}
			}
			request.setAttribute("excludeCampaignMap", excludeCampaignMap);

			// Survey forms come from the survey service for the current user. Their names are
			// overwritten in place with the request-locale name, so the page can show formName
			// directly.
			List<DFL2FormBean> surveyFormList = survey2Service.getUserAllSurveyFormList(authorToken.getUserID(), "add", null);
			if (surveyFormList != null && surveyFormList.size() > 0) {
				for (int iIdx = 0; iIdx < surveyFormList.size(); ++iIdx) {
					DFL2FormBean surveyForm = surveyFormList.get(iIdx);
					surveyForm.setFormName(surveyForm.getFormName(request.getLocale()));
				}
			}
			request.setAttribute("surveyFormList", surveyFormList);

			// QA forms and data forms come from the form service by form type, qa and form
			// respectively, and layouts come from the layout service; each list is localised in
			// place the same way.
			List<DFL2FormBean> qaFormList = dfl2FormService.getFormList(null, null, "add", "qa", null);
			if (qaFormList != null && qaFormList.size() > 0) {
				for (int iIdx = 0; iIdx < qaFormList.size(); ++iIdx) {
					DFL2FormBean qaForm = qaFormList.get(iIdx);
					qaForm.setFormName(qaForm.getFormName(request.getLocale()));
				}
			}
			request.setAttribute("qaFormList", qaFormList);

			List<DFL2FormBean> dataFormList = dfl2FormService.getFormList(null, null, null, "form", null);
			Collections.sort(dataFormList);
			if (dataFormList != null && dataFormList.size() > 0) {
				for (int iIdx = 0; iIdx < dataFormList.size(); ++iIdx) {
					DFL2FormBean dataForm = dataFormList.get(iIdx);
					dataForm.setFormName(dataForm.getFormName(request.getLocale()));
				}
			}
			request.setAttribute("dataFormList", dataFormList);

			List<DFL2LayoutBean> layoutList = dfl2LayoutService.getLayoutList(null);
			Collections.sort(layoutList);
			if (layoutList != null && layoutList.size() > 0) {
				for (int iIdx = 0; iIdx < layoutList.size(); ++iIdx) {
					DFL2LayoutBean layoutBean = layoutList.get(iIdx);
					layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
				}
			}
			request.setAttribute("layoutList", layoutList);

			if ("modify".equals(operFlag) && campaign.getDataFormID() != null) {
				List<DFL2FieldBean> groupFieldList = new ArrayList<DFL2FieldBean>();
				Collections.sort(groupFieldList);
				request.setAttribute("groupFieldList", groupFieldList);
			}

			// When the request names a form item, its options are loaded and sorted. If the item's
			// field has option namespace "0", the options are requested by the field's own ID with
			// owner type "1". Otherwise field ID 0 and owner type "0" are passed along with the
			// field's namespace ID.
			if (!Tools.isBlank(itemID)) {
				// 获取动态表单项的选项列表
				DFL2FormItemBean formItemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

				if (formItemBean != null) {
					Long fieldID = Long.valueOf("0");
					String ownerType = "0";
					if (formItemBean != null) {
						if ("0".equals(formItemBean.getFieldBean().getOptionNamespaceID())) {
							fieldID = formItemBean.getFieldBean().getId();
							ownerType = "1";
						}
					}

					List<DFL2OptionBean> optionList = dfl2DataService.getOptionList("0", fieldID, formItemBean.getFieldBean().getOptionNamespaceID(), ownerType, "1", null);
					Collections.sort(optionList);

					request.setAttribute("optionList", optionList);
				}
			}

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 保存活动定义</p>
	 * @return
	 */
	public String campaignSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 从请求中获取操作标志：add 、 modify
		String operFlag = request.getParameter("operFlag");

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try{
			Campaign2Bean campaign = null;
			// oldSurveyFormID is captured before the request overwrites the survey form, so the
			// export cleanup after saving can tell whether it changed. It stays null for new
			// campaigns, which skips that cleanup.
			Long oldSurveyFormID = null;
			if ("add".equals(operFlag)) {
				// A new bean gets creation and update stamps for the current user and status 0.
				// The status is then replaced by the campaignStatus parameter a few lines below.
				campaign = new Campaign2Bean();
				campaign.setCreateTime(new Date());
				campaign.setCreateBy(authorToken.getUserID());
				campaign.setUpdateTime(new Date());
				campaign.setUpdateBy(authorToken.getUserID());
				campaign.setCampaignStatus("0");
			} else {
				campaign = campaign2Service.getCampaign(campaignID);
				campaign.setUpdateTime(new Date());
				campaign.setUpdateBy(authorToken.getUserID());

				oldSurveyFormID = campaign.getSurveyFormID();
			}

			String campaignProgramID = request.getParameter("campaignProgramID");
			// A blank program ID leaves the bean's current value, so on modify the stored program
			// is kept.
			if (!Tools.isBlank(campaignProgramID)) {
				campaign.setCampaignProgramID(Long.valueOf(campaignProgramID));
			}
			campaign.setCampaignType(request.getParameter("campaignType"));
			campaign.setCampaignName(request.getParameter("campaignName"));
			campaign.setCampaignDesc(request.getParameter("campaignDesc"));

			// The status comes straight from the request; if the parameter is absent the status
			// becomes null, replacing the 0 set for new beans.
			campaign.setCampaignStatus(request.getParameter("campaignStatus"));
			String campaignPriority = request.getParameter("campaignPriority");
			if (!Tools.isBlank(campaignPriority)) {
				// Numeric parameters are parsed with Integer.valueOf or Long.valueOf. A
				// non-numeric value throws NumberFormatException, which the catch block turns into
				// ERROR rather than a validation message.
				campaign.setCampaignPriority(Integer.valueOf(campaignPriority));
			}

			// Only OB campaigns read the calling, form, quota and exclusion fields. For these, the
			// four form and layout IDs are cleared when left blank. Priority, call count, interval
			// and quota percent instead keep their previous value when blank.
			if ("OB".equals(campaign.getCampaignType())) {
				String maxCallTimes = request.getParameter("maxCallTimes");
				if (!Tools.isBlank(maxCallTimes)) {
					campaign.setMaxCallTimes(Integer.valueOf(maxCallTimes));
				}

				String surveyFormID = request.getParameter("surveyFormID");
				if (!Tools.isBlank(surveyFormID)) {
					campaign.setSurveyFormID(Long.valueOf(surveyFormID));
				} else {
					campaign.setSurveyFormID(null);
				}

				String qaFormID = request.getParameter("qaFormID");
				if (!Tools.isBlank(qaFormID)) {
					campaign.setQaFormID(Long.valueOf(qaFormID));
				} else {
					campaign.setQaFormID(null);
				}

				String dataFormID = request.getParameter("dataFormID");
				if (!Tools.isBlank(dataFormID)) {
					campaign.setDataFormID(Long.valueOf(dataFormID));
				} else {
					campaign.setDataFormID(null);
				}

				String layoutID = request.getParameter("layoutID");
				if (!Tools.isBlank(layoutID)) {
					campaign.setLayoutID(Long.valueOf(layoutID));
				} else {
					campaign.setLayoutID(null);
				}

				campaign.setLaunchType(request.getParameter("launchType"));
				campaign.setDataLoadConditions(request.getParameter("dataLoadConditions"));

				campaign.setIsAutoDedupTask(request.getParameter("isAutoDedupTask"));

				String avoidHarassInterval = request.getParameter("avoidHarassInterval");
				if (!Tools.isBlank(avoidHarassInterval)) {
					campaign.setAvoidHarassInterval(Integer.valueOf(avoidHarassInterval));
				}

				// Multi-valued selections are joined with commas and prefixed with one comma, so
				// selecting A and B stores ",A,B". Selecting nothing stores an empty string, which
				// clears any earlier value.
				String arrAvoidHarassStatus[] = request.getParameterValues("avoidHarassStatus");
				String avoidHarassStatus = "";
				if (arrAvoidHarassStatus != null && arrAvoidHarassStatus.length > 0) {
					for (int iIdx = 0; iIdx < arrAvoidHarassStatus.length; ++iIdx) {
						if (avoidHarassStatus.length() > 0) {
							avoidHarassStatus += ",";
						}
						avoidHarassStatus += arrAvoidHarassStatus[iIdx];
					}
					if (!Tools.isBlank(avoidHarassStatus)) {
						avoidHarassStatus = "," + avoidHarassStatus;
					}
				}
				campaign.setAvoidHarassStatus(avoidHarassStatus);

				// Excluded campaign IDs use the same leading-comma format, for example ",C1,C2",
				// which campaignLoad and campaignDetail split again.
				String arrExcludeCampaigns[] = request.getParameterValues("excludeCampaigns");
				String excludeCampaigns = "";
				if (arrExcludeCampaigns != null && arrExcludeCampaigns.length > 0) {
					for (int iIdx = 0; iIdx < arrExcludeCampaigns.length; ++iIdx) {
						if (excludeCampaigns.length() > 0) {
							excludeCampaigns += ",";
						}
						excludeCampaigns += arrExcludeCampaigns[iIdx];
					}
					if (!Tools.isBlank(excludeCampaigns)) {
						excludeCampaigns = "," + excludeCampaigns;
					}
				}
				campaign.setExcludeCampaigns(excludeCampaigns);

				String quotaPercent = request.getParameter("quotaPercent");
				if (!Tools.isBlank(quotaPercent)) {
					campaign.setQuotaPercent(Integer.valueOf(quotaPercent));
				}

				// Quota statuses are wrapped in commas on both sides, so A and B become ",A,B,".
				// When none are posted the field is not touched, and a modified campaign keeps its
				// stored statuses.
				String arrQuotaStatus[] = request.getParameterValues("quotaStatus");
				if (arrQuotaStatus != null && arrQuotaStatus.length > 0) {
					String quotaStatus = "";
					for (int iIdx = 0; iIdx < arrQuotaStatus.length; ++iIdx) {
						if (quotaStatus.length() == 0) {
							quotaStatus = ",";
						}
						quotaStatus += arrQuotaStatus[iIdx] + ",";
					}
					campaign.setQuotaStatus(quotaStatus);
				}

				// Quota columns use the leading-comma-only format, such as ",X,Y", and are cleared
				// when none are posted.
				String arrQuotaColumn[] = request.getParameterValues("quotaColumn");
				String quotaColumns = "";
				if (arrQuotaColumn != null && arrQuotaColumn.length > 0) {
					for (int iIdx = 0; iIdx < arrQuotaColumn.length; ++iIdx) {
						if (quotaColumns.length() > 0) {
							quotaColumns += ",";
						}
						quotaColumns += arrQuotaColumn[iIdx];
					}
					if (!Tools.isBlank(quotaColumns)) {
						quotaColumns = "," + quotaColumns;
					}
				}
				campaign.setQuotaColumns(quotaColumns);

				campaign.setIsAutoAssignTask(request.getParameter("isAutoAssignTask"));
			} else {
				// 非OB活动：保存模板ID和数据包ID
				campaign.setTemplateID(request.getParameter("templateID"));
				// Non-OB campaigns carry only a template ID and a package ID here; their
				// OB-specific fields keep whatever the bean already held.
				String dmPackID = request.getParameter("dmPackID");
				if (!Tools.isBlank(dmPackID)) {
					campaign.setDmPackID(Long.valueOf(dmPackID));
				} else {
					campaign.setDmPackID(null);
				}
			}

			// Validation runs on the fully populated bean and may trim values or fill defaults on
			// it. Nothing has been written yet, so a failing request consumes no sequence number
			// and changes no stored data.
			Map<String, String> errorMessage = validateCampaignDefine(campaign);
			if (errorMessage.size() > 0) {
				// On failure the bean holding the user's input is sent back with the messages and
				// every selection list, so the form can be redisplayed, and the method returns
				// INPUT.
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("campaign", campaign);

				List<CamProgram> campaignProgramList = campaign2Service.getCamProgramList(null);
				request.setAttribute("campaignProgramList", campaignProgramList);

				List<ParamBean> campaignTypeList = SmartCRMAppContext.getAppContext().getParams("3A");
				request.setAttribute("campaignTypeList", campaignTypeList);

				List<ParamBean> launchTypeList = SmartCRMAppContext.getAppContext().getParams("22");
				request.setAttribute("launchTypeList", launchTypeList);

				List<Campaign2TaskStatusBean> taskStatusList = campaign2Service.getTaskStatusList();
				request.setAttribute("taskStatusList", taskStatusList);

				List<Campaign2Bean> campaignList = accreditService.getUserAllBusinesses(authorToken.getUserID(), "campaign2");
				Collections.sort(campaignList);
				request.setAttribute("campaignList", campaignList);

				Map<String, String> excludeCampaignMap = new HashMap<String, String>();
				String excludeCampaigns = campaign.getExcludeCampaigns();
				if (excludeCampaigns != null && excludeCampaigns.length() > 0) {
					String arrExcludeCampaign[] = excludeCampaigns.split(",");
					if (arrExcludeCampaign != null && arrExcludeCampaign.length > 0) {
						for (int iCamIdx = 0; iCamIdx < arrExcludeCampaign.length; ++iCamIdx) {
							excludeCampaignMap.put(arrExcludeCampaign[iCamIdx], arrExcludeCampaign[iCamIdx]);
						}
					}
				}
				request.setAttribute("excludeCampaignMap", excludeCampaignMap);

				// In this path the survey list is the union of the surveyWhole and surveyOneByOne
				// form types from the form service, sorted and localised, rather than the per-user
				// list that campaignLoad shows.
				List<DFL2FormBean> surveyFormList = new ArrayList<DFL2FormBean>();
				List<DFL2FormBean> wholeSurveyFormList = dfl2FormService.getFormList(null, null, null, "surveyWhole", null);
				if (wholeSurveyFormList != null) {
					surveyFormList.addAll(wholeSurveyFormList);
				}
				List<DFL2FormBean> oneByOneSurveyFormList = dfl2FormService.getFormList(null, null, null, "surveyOneByOne", null);
				if (oneByOneSurveyFormList != null) {
					surveyFormList.addAll(oneByOneSurveyFormList);
				}
				Collections.sort(surveyFormList);
				if (surveyFormList != null && surveyFormList.size() > 0) {
					for (int iIdx = 0; iIdx < surveyFormList.size(); ++iIdx) {
						DFL2FormBean surveyForm = surveyFormList.get(iIdx);
						surveyForm.setFormName(surveyForm.getFormName(request.getLocale()));
					}
				}
				request.setAttribute("surveyFormList", surveyFormList);

				List<DFL2FormBean> qaFormList = dfl2FormService.getFormList(null, null, null, "qa", null);
				Collections.sort(qaFormList);
				if (qaFormList != null && qaFormList.size() > 0) {
					for (int iIdx = 0; iIdx < qaFormList.size(); ++iIdx) {
						DFL2FormBean qaForm = qaFormList.get(iIdx);
						qaForm.setFormName(qaForm.getFormName(request.getLocale()));
					}
				}
				request.setAttribute("qaFormList", qaFormList);

				List<DFL2FormBean> dataFormList = dfl2FormService.getFormList(null, null, null, "form", null);
				Collections.sort(dataFormList);
				if (dataFormList != null && dataFormList.size() > 0) {
					for (int iIdx = 0; iIdx < dataFormList.size(); ++iIdx) {
						DFL2FormBean dataForm = dataFormList.get(iIdx);
						dataForm.setFormName(dataForm.getFormName(request.getLocale()));
					}
				}
				request.setAttribute("dataFormList", dataFormList);

				List<DFL2LayoutBean> layoutList = dfl2LayoutService.getLayoutList(null);
				Collections.sort(layoutList);
				if (layoutList != null && layoutList.size() > 0) {
					for (int iIdx = 0; iIdx < layoutList.size(); ++iIdx) {
						DFL2LayoutBean layoutBean = layoutList.get(iIdx);
						layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
					}
				}
				request.setAttribute("layoutList", layoutList);

				if ("modify".equals(operFlag) && campaign.getDataFormID() != null) {
					List<DFL2FieldBean> groupFieldList = new ArrayList<DFL2FieldBean>();
					Collections.sort(groupFieldList);
					request.setAttribute("groupFieldList", groupFieldList);
				}

				return INPUT;
			}

			if ("add".equals(operFlag)) {
				// The campaign ID is drawn from the CAMPAIGN2_DEFINITION sequence only after
				// validation passes. The creator is granted the campaign right after it is added,
				// and that grant is what makes it appear in the creator's campaignList.
				campaignID = sequenceService.getNewSeq("CAMPAIGN2_DEFINITION", 0);
				campaign.setCampaignID(campaignID);
				campaign2Service.addCampaign(campaign);

				accreditService.saveUserGrant(authorToken.getUserID(), campaign.getCampaignID(), "campaign2");
			} else {
				campaign2Service.modifyCampaign(campaign);
			}

			// 如果该活动已导出配置，而且问卷变更，则要删除该配置下的问卷和问卷过滤条件
			if (campaign.getExportConfigID() != null && oldSurveyFormID != null && !oldSurveyFormID.equals(campaign.getSurveyFormID())) {
				Data2ExportConfigBean exportConfig = data2ExportService.getExportConfigBeanByID(campaign.getExportConfigID());
				DFL2FormBean oldSurveyForm = null;
				if (exportConfig != null) {
					oldSurveyForm = dfl2FormService.getFormBeanByID(oldSurveyFormID);
				}

				Data2ExportTableBean oldSurveyExportTable = null;
				if (oldSurveyForm != null) {
					// The export columns and filter columns of the old survey form's table are
					// deleted before that table's export entry. All of them are looked up by the
					// configuration ID and the old form's table ID. campaignEnable adds an entry
					// for the new survey table when it finds none.
					List<Data2ExportColumnBean> oldSurveyExportColumnList = data2ExportService.getExportColumnListByTableID(exportConfig.getId(), oldSurveyForm.getTableBean().getId());
					data2ExportService.deleteExportColumns(oldSurveyExportColumnList);
					List<Data2ExportFilterColumnBean> oldSurveyFilterColumnList = data2ExportService.getExportFilterColumnListByTableID(exportConfig.getId(), oldSurveyForm.getTableBean().getId());
					data2ExportService.deleteExportFilterColumns(oldSurveyFilterColumnList);
					oldSurveyExportTable = data2ExportService.getExportTableBeanByTabID(exportConfig.getId(), oldSurveyForm.getTableBean().getId());
					if (oldSurveyExportTable != null) {
						data2ExportService.deleteExportTableBean(oldSurveyExportTable);
					}
				}
			}

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 删除活动</p>
	 * @return
	 */
	public String campaignDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try {
			// Deletes the definition first, then the group and user grants keyed by the campaign
			// ID. If the deletion throws, the grant calls are not reached and the method returns
			// ERROR.
			campaign2Service.deleteCampaign(campaignID);
			accreditService.deleteGroupGrantByBusiKey(campaignID, "campaign2");
			accreditService.deleteUserGrantByBusiKey(campaignID, "campaign2");

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 启动活动</p>
	 * @return
	 */
	public String campaignEnable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try {
			Campaign2Bean campaignBean = campaign2Service.getCampaign(campaignID);
			// A campaign that getCampaign returns as null is treated as success with no changes.
			if (campaignBean == null) {
				return SUCCESS;
			}

			// 将活动状态设置为：起作用
			campaignBean.setCampaignStatus("1");
			campaignBean.setUpdateTime(new Date());
			campaignBean.setUpdateBy(authorToken.getUserID());
			// The enabled status is saved before any export setup. An exception in the later
			// export steps therefore leaves the campaign enabled while the method returns ERROR.
			campaign2Service.modifyCampaign(campaignBean);

			Data2ExportConfigBean exportConfigBean = null;
			// A stored export configuration ID that no longer resolves is cleared on the bean. A
			// new configuration is then created below and its ID saved in its place.
			if (campaignBean.getExportConfigID() != null) {
				exportConfigBean = data2ExportService.getExportConfigBeanByID(campaignBean.getExportConfigID());
				if (exportConfigBean == null) {
					campaignBean.setExportConfigID(null);
				}
			}
			if (exportConfigBean == null) {
				// A new configuration's SEQ_NUM is one above the current maximum in
				// DATA2_DEXPORT_CONFIG, or 1 when the lookup returns a blank value; a maximum of
				// "7" gives 8.
				Integer seqNum = 1;
				String maxSeqNum = sequenceService.getColumnMaxValue("DATA2_DEXPORT_CONFIG", "SEQ_NUM", null);
				if (!Tools.isBlank(maxSeqNum)) {
					seqNum = Integer.valueOf(maxSeqNum) + 1;
				}

				String configID = sequenceService.getNewSeq("DATA2_DEXPORT_CONFIG", 1);
				exportConfigBean = new Data2ExportConfigBean();
				exportConfigBean.setId(Long.valueOf(configID));
				exportConfigBean.setCreateTime(new Date());
				exportConfigBean.setCreateBy(authorToken.getUserID());
				exportConfigBean.setUpdateTime(new Date());
				exportConfigBean.setUpdateBy(authorToken.getUserID());
				exportConfigBean.setSeqNum(seqNum);
				exportConfigBean.setIsEnabled("1");
				exportConfigBean.setConfigName(campaignBean.getCampaignName() + "-数据导出");
				exportConfigBean.setLaunchMode("manual");
				exportConfigBean.setDestDataType("file");
				data2ExportService.saveOrUpdateExportConfigBean(exportConfigBean);
				exportConfigBean.setConfigName(exportConfigBean.getConfigName(), request.getLocale());

				// The new configuration's ID is written back to the campaign with a second
				// modifyCampaign call, which is how later enables and campaignSave find it.
				campaignBean.setExportConfigID(exportConfigBean.getId());
				campaign2Service.modifyCampaign(campaignBean);
			} else {
				// An existing configuration only gets fresh update stamps; its other settings are
				// left as stored.
				exportConfigBean.setUpdateTime(new Date());
				exportConfigBean.setUpdateBy(authorToken.getUserID());
				data2ExportService.saveOrUpdateExportConfigBean(exportConfigBean);
			}

			// Table sequence numbers continue from the maximum SEQ_NUM already used within this
			// configuration. Each new table entry increments seqNum before using it, so with a
			// maximum of "2" the first new entry gets 4 and the next gets 5. With a blank maximum
			// the first new entry gets 2.
			Integer seqNum = 1;
			String maxSeqNum = sequenceService.getColumnMaxValue("DATA2_DEXPORT_TABLE", "SEQ_NUM",  "CONFIG_ID=" + exportConfigBean.getId());
			if (!Tools.isBlank(maxSeqNum)) {
				seqNum = Integer.valueOf(maxSeqNum) + 1;
			}

			// Each export table is looked up by table code within the configuration and created
			// only when absent, so enabling the same campaign again adds no duplicate entries. The
			// CAMPAIGN2_TASK entry is the primary table, keyed and ordered by TASK_ID.
			Data2ExportTableBean taskExportTable = data2ExportService.getExportTableBeanByTabCode(exportConfigBean.getId(), "CAMPAIGN2_TASK");
			if (taskExportTable == null) {
				DFL2TableBean taskTable = dfl2DataService.getTableBeanByTabCode("CAMPAIGN2_TASK");
				if (taskTable != null) {
					seqNum = seqNum + 1;
					String exportTableID = sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
					taskExportTable = new Data2ExportTableBean();
					taskExportTable.setId(Long.valueOf(exportTableID));
					taskExportTable.setCreateTime(new Date());
					taskExportTable.setCreateBy(authorToken.getUserID());
					taskExportTable.setUpdateTime(new Date());
					taskExportTable.setUpdateBy(authorToken.getUserID());
					taskExportTable.setSeqNum(seqNum);
					taskExportTable.setConfigBean(exportConfigBean);
					taskExportTable.setTableBean(taskTable);
					taskExportTable.setParentTableBean(null);
					taskExportTable.setIsPrimary("1");
					taskExportTable.setPkFieldCode("TASK_ID");
					taskExportTable.setRefFieldCode(null);
					taskExportTable.setMaxRecordCount(null);
					taskExportTable.setOrderFieldCode("TASK_ID");
					data2ExportService.saveOrUpdateExportTableBean(taskExportTable);
				}
			}
			// The customer, survey and task-log entries are handled only when a task entry exists
			// or was just created.
			if (taskExportTable != null) {
				Data2ExportTableBean custExportTable = null;
				DFL2TableBean custTable = null;
				// With a data form, the customer side is that form's table. Without one it is
				// TBL_CUSTOMER, whose table definition is looked up by code only when no export
				// entry exists yet.
				if (campaignBean.getDataFormID() != null) {
					DFL2FormBean dataFormBean = dfl2FormService.getFormBeanByID(campaignBean.getDataFormID());
					custExportTable = data2ExportService.getExportTableBeanByTabCode(exportConfigBean.getId(), dataFormBean.getTableBean().getTableCode());
					custTable = dataFormBean.getTableBean();
				} else {
					custExportTable = data2ExportService.getExportTableBeanByTabCode(exportConfigBean.getId(), "TBL_CUSTOMER");
				}
				if (custExportTable == null) {
					if (campaignBean.getDataFormID() == null) {
						custTable = dfl2DataService.getTableBeanByTabCode("TBL_CUSTOMER");
					}
					if (custTable != null) {
						seqNum = seqNum + 1;
						String exportTableID = sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
						custExportTable = new Data2ExportTableBean();
						custExportTable.setId(Long.valueOf(exportTableID));
						custExportTable.setCreateTime(new Date());
						custExportTable.setCreateBy(authorToken.getUserID());
						custExportTable.setUpdateTime(new Date());
						custExportTable.setUpdateBy(authorToken.getUserID());
						custExportTable.setSeqNum(seqNum);
						custExportTable.setConfigBean(exportConfigBean);
						custExportTable.setTableBean(custTable);
						custExportTable.setParentTableBean(null);
						custExportTable.setIsPrimary("0");
						// A data-form table other than TBL_CUSTOMER is keyed and ordered by its
						// own primary key field and linked through DATA_ID. Otherwise CUST_ID
						// serves as the key, the link and the order field.
						if (campaignBean.getDataFormID() != null && !"TBL_CUSTOMER".equals(custTable.getTableCode())) {
							DFL2FieldBean pkFieldBean = dfl2DataService.getFieldBeanByID(custTable.getPkFieldID());
							custExportTable.setPkFieldCode(pkFieldBean.getFieldCode());
							custExportTable.setRefFieldCode("DATA_ID");
							custExportTable.setOrderFieldCode(pkFieldBean.getFieldCode());
						} else {
							custExportTable.setPkFieldCode("CUST_ID");
							custExportTable.setRefFieldCode("CUST_ID");
							custExportTable.setOrderFieldCode("CUST_ID");
						}
						custExportTable.setMaxRecordCount(null);
						data2ExportService.saveOrUpdateExportTableBean(custExportTable);
					}
				}

				// OB campaigns also export the survey form's table, linked by TASK_ID and ordered
				// by ID, and CAMPAIGN2_TASK_LOG, linked by TASK_ID and ordered by ACTION_TIME.
				if ("OB".equals(campaignBean.getCampaignType())) {
					Data2ExportTableBean surveyExportTable = null;
					String surveyTableCode = "";
					if (campaignBean.getSurveyFormID() != null) {
						DFL2FormBean surveyForm = dfl2FormService.getFormBeanByID(campaignBean.getSurveyFormID());
						if (surveyForm != null) {
							surveyTableCode = surveyForm.getTableBean().getTableCode();
							surveyExportTable = data2ExportService.getExportTableBeanByTabCode(exportConfigBean.getId(), surveyTableCode);
						}
					}
					if (surveyExportTable == null) {
						DFL2TableBean surveyTable = dfl2DataService.getTableBeanByTabCode(surveyTableCode);
						if (surveyTable != null) {
							seqNum = seqNum + 1;
							String exportTableID = sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
							surveyExportTable = new Data2ExportTableBean();
							surveyExportTable.setId(Long.valueOf(exportTableID));
							surveyExportTable.setCreateTime(new Date());
							surveyExportTable.setCreateBy(authorToken.getUserID());
							surveyExportTable.setUpdateTime(new Date());
							surveyExportTable.setUpdateBy(authorToken.getUserID());
							surveyExportTable.setSeqNum(seqNum);
							surveyExportTable.setConfigBean(exportConfigBean);
							surveyExportTable.setTableBean(surveyTable);
							surveyExportTable.setParentTableBean(null);
							surveyExportTable.setIsPrimary("0");
							surveyExportTable.setPkFieldCode("TASK_ID");
							surveyExportTable.setRefFieldCode("TASK_ID");
							surveyExportTable.setMaxRecordCount(null);
							surveyExportTable.setOrderFieldCode("ID");
							data2ExportService.saveOrUpdateExportTableBean(surveyExportTable);
						}
					}

					Data2ExportTableBean taskLogExportTable = data2ExportService.getExportTableBeanByTabCode(exportConfigBean.getId(), "CAMPAIGN2_TASK_LOG");
					if (taskLogExportTable == null) {
						DFL2TableBean taskLogTable = dfl2DataService.getTableBeanByTabCode("CAMPAIGN2_TASK_LOG");
						if (taskLogTable != null) {
							seqNum = seqNum + 1;
							String exportTableID = sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
							taskLogExportTable = new Data2ExportTableBean();
							taskLogExportTable.setId(Long.valueOf(exportTableID));
							taskLogExportTable.setCreateTime(new Date());
							taskLogExportTable.setCreateBy(authorToken.getUserID());
							taskLogExportTable.setUpdateTime(new Date());
							taskLogExportTable.setUpdateBy(authorToken.getUserID());
							taskLogExportTable.setSeqNum(seqNum);
							taskLogExportTable.setConfigBean(exportConfigBean);
							taskLogExportTable.setTableBean(taskLogTable);
							taskLogExportTable.setParentTableBean(null);
							taskLogExportTable.setIsPrimary("0");
							taskLogExportTable.setPkFieldCode("TASK_ID");
							taskLogExportTable.setRefFieldCode("TASK_ID");
							taskLogExportTable.setMaxRecordCount(null);
							taskLogExportTable.setOrderFieldCode("ACTION_TIME");
							data2ExportService.saveOrUpdateExportTableBean(taskLogExportTable);
						}
					}
				}
			}

			return SUCCESS;
		} catch (Exception ex) {
			// Unlike the other action methods, this one also prints the stack trace before
			// reporting the message.
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 暂停活动</p>
	 * @return
	 */
	public String campaignDisable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try {
			Campaign2Bean campaignBean = campaign2Service.getCampaign(campaignID);
			// Status 0 is saved only when the campaign exists, but the task controller for the
			// requested ID is unloaded either way, even when no campaign was found.
			if (campaignBean != null) {
				// 将活动状态设置为：暂停
				campaignBean.setCampaignStatus("0");
				campaignBean.setUpdateTime(new Date());
				campaignBean.setUpdateBy(authorToken.getUserID());
				campaign2Service.modifyCampaign(campaignBean);
			}

			// 停止并卸载任务控制器
			SmartCRMAppContext.getAppContext().unloadTaskController2(campaignID);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 取消活动</p>
	 * @return
	 */
	public String campaignDrop() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 从请求中获取活动ID
		String campaignID = request.getParameter("campaignID");

		try {
			Campaign2Bean campaignBean = campaign2Service.getCampaign(campaignID);
			// Sets status 2 and saves it. Unlike campaignDisable, this method leaves the task
			// controller loaded.
			if (campaignBean != null) {
				// 将活动状态设置为：取消
				campaignBean.setCampaignStatus("2");
				campaignBean.setUpdateTime(new Date());
				campaignBean.setUpdateBy(authorToken.getUserID());
				campaign2Service.modifyCampaign(campaignBean);
			}

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 *
	 * <p>Description: 复制活动</p>
	 * @return
	 */
	public String campaignCopy() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String campaignID = request.getParameter("campaignID");
		String campaignName = request.getParameter("campaignName");

		try {
			// cloneMe produces the copy. The new bean then gets a fresh ID from the
			// CAMPAIGN2_DEFINITION sequence, new stamps for the current user, the posted name and
			// status 0, so a copy starts paused whatever the source's status was.
			Campaign2Bean srcCampaignBean = campaign2Service.getCampaign(campaignID);

			Campaign2Bean destCampaignBean = (Campaign2Bean)srcCampaignBean.cloneMe();

			destCampaignBean.setCampaignID(sequenceService.getNewSeq("CAMPAIGN2_DEFINITION", 0));
			destCampaignBean.setCreateTime(new Date());
			destCampaignBean.setCreateBy(authorToken.getUserID());
			destCampaignBean.setUpdateTime(new Date());
			destCampaignBean.setUpdateBy(authorToken.getUserID());
			destCampaignBean.setCampaignName(campaignName);
			destCampaignBean.setCampaignStatus("0");

			campaign2Service.addCampaign(destCampaignBean);

			// As with a newly added campaign, only a user grant for the copying user is created
			// here; this method creates no group grants for the copy.
			accreditService.saveUserGrant(authorToken.getUserID(), destCampaignBean.getCampaignID(), "campaign2");

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

}
