/*
 * Backs the survey pages that make one question option depend on answers to earlier questions.
 * optionShowConfigLoad prepares the item, the option and its show/jump config.
 * optionShowConditionLoad lists the config's conditions with readable field, operator and option
 * names, plus the earlier choice questions that can be referenced. optionShowConditionSave adds
 * one condition row and appends its text to the config's rule expression.
 * optionShowConditionDelete cuts that text back out and deletes the config once the expression is
 * blank. Results travel to the views as request attributes, and save passes the config ID on as
 * the "configID" attribute.
 */
package com.garvatia.acrm.survey2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.survey2.Survey2Constants;
import com.garvatia.acrm.survey2.Survey2Util;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class SurveyOptionShowAction extends ActionSupport {
    private static final long serialVersionUID = -3645083575905978466L;

    /**
     * The four services stay null until their setters run, and every action method calls them
     * without a null check.
     */
    private ISurvey2Service survey2Service = null;
    private IDFL2DataService dfl2DataService = null;
    private IDFL2FormService dfl2FormService = null;
    private ISequenceService sequenceService = null;

    public ISurvey2Service getSurvey2Service() {
        return survey2Service;
    }

    public void setSurvey2Service(ISurvey2Service survey2Service) {
        this.survey2Service = survey2Service;
    }

    public IDFL2DataService getDfl2DataService() {
        return dfl2DataService;
    }

    public void setDfl2DataService(IDFL2DataService dfl2DataService) {
        this.dfl2DataService = dfl2DataService;
    }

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

	// 调查问卷选项显示依赖界面加载
	public String optionShowConfigLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获得选项显示依赖ID
		String itemID = request.getParameter("itemID");
		// 获得选项ID
		String optionID = request.getParameter("optionID");
		try {
			if (Tools.isBlank(itemID)) {
				// Both parameters are required; the error view reads PAGE_ERROR_MESSAGE.
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
				return "error";
			}
			
			if (Tools.isBlank(optionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "optionID" }));
				return "error";
			}
			
			DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			if (itemBean == null) {
				// An unknown item ID is reported with the same "parameter missing" message as a
				// blank one.
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
				return "error";
			}
			itemBean.setItemName(itemBean.getItemName(request.getLocale()));
			request.setAttribute("itemBean", itemBean);

			// With option namespace "0" the option is looked up under the field's own ID; for any
			// other namespace fieldID stays 0 and the namespace ID selects the options.
			Long fieldID = Long.valueOf("0");
			if (itemBean != null && "0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
				fieldID = itemBean.getFieldBean().getId();
			}
			DFL2OptionBean optionBean = dfl2DataService.getOptionBean(fieldID, optionID, itemBean.getFieldBean().getOptionNamespaceID());
			if (optionBean != null) {
				optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
			}
			request.setAttribute("optionBean", optionBean);

			// A missing config is replaced by an empty bean, so the page always has an object to
			// bind to.
			Survey2OptionShowConfigBean optionShowConfigBean = survey2Service.getOptionShowConfigBean(itemBean.getFieldBean().getId(), optionID);
			if(optionShowConfigBean==null)
				optionShowConfigBean = new Survey2OptionShowConfigBean();
			request.setAttribute("optionShowConfigBean", optionShowConfigBean);
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}

	// 调查问卷选项显示配置条件界面加载
	public String optionShowConditionLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获得选项显示依赖ID
		String itemID = request.getParameter("itemID");
		// 获得选项ID
		String itemOptionID = request.getParameter("itemOptionID");
		// 选项显示控制项ID
		String configID = request.getParameter("configID");
		// Falls back to the attribute set by optionShowConditionSave, so a load that follows a
		// save in the same request still finds the new config.
		if (Tools.isBlank(configID)) {
			configID = (String) request.getAttribute("configID");
		}

		try {
			if (Tools.isBlank(itemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
				return "error";
			}
			if (Tools.isBlank(itemOptionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "itemOptionID" }));
				return "error";
			}

			// 获得选项显示依赖
			DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			request.setAttribute("itemBean", itemBean);

			Survey2OptionShowConfigBean optionShowConfigBean = null;
			// configID only decides whether a lookup happens; the config itself is fetched by the
			// item's field and the option ID.
			if (!Tools.isBlank(configID)) {
				optionShowConfigBean = this.survey2Service.getOptionShowConfigBean(itemBean.getFieldBean().getId(), itemOptionID);
			}
			request.setAttribute("optionShowConfigBean", optionShowConfigBean);

			if (!Tools.isBlank(configID)) {
				// 获得选项显示条件列表
				List<Survey2OptionShowConditionsBean> optionShowConditionList = this.survey2Service.getOptionShowConditionListByRuleID(Long.valueOf(configID));
				if (optionShowConditionList != null && optionShowConditionList.size() > 0) {
					for (int iCondIdx = 0; iCondIdx < optionShowConditionList.size(); iCondIdx++) {
						Survey2OptionShowConditionsBean optionShowCondition = optionShowConditionList.get(iCondIdx);

						DFL2FieldBean currFieldBean = dfl2DataService.getFieldBeanByID(optionShowCondition.getFieldID());
						if (currFieldBean != null) {
							currFieldBean.setFieldName(currFieldBean.getFieldName(request.getLocale()));
						}
						optionShowCondition.setFieldBean(currFieldBean);

						// Operator labels are parameters keyed "03_" plus the operator; if there
						// is none, the raw operator is shown.
						ParamBean operatorParam = SmartCRMAppContext.getAppContext().getParamByParamID("03_" + optionShowCondition.getOperator());
						if(operatorParam!=null){
							optionShowCondition.setOperatorDesc(operatorParam.getNodeName());
						}else{
							optionShowCondition.setOperatorDesc(optionShowCondition.getOperator());
						}

						/////////// 显示选中的选项描述 ////////////
						Long fieldID = Long.valueOf("0");
						if (currFieldBean != null && "0".equals(currFieldBean.getOptionNamespaceID())) {
							fieldID = currFieldBean.getId();
						}
						// 检查是否为多选项
						String[] arrOptionID = optionShowCondition.getOptionID().split(",");
						if (arrOptionID != null && arrOptionID.length > 0) {
							// 处理选项ID，并拼成描述串
							String optionIDsDesc = "";
							for (int iOptionIdx = 0; iOptionIdx < arrOptionID.length; iOptionIdx++) {
								String optionID = arrOptionID[iOptionIdx];
								if (",".equals(optionID) || (optionID.length() == 0)) {
									continue;
								}
								if (optionIDsDesc.length() > 0)
									optionIDsDesc += ",";

								// 获得选项描述
								DFL2OptionBean optionBean = currFieldBean == null ? null : dfl2DataService.getOptionBean(fieldID, optionID, currFieldBean.getOptionNamespaceID());
								if (optionBean != null) {
									optionIDsDesc += optionBean.getOptionName(request.getLocale()) + "(" + optionBean.getId() + ")";
								} else {
									optionIDsDesc += optionID + "(" + optionID + ")";
								}
							}
							// If every part was empty, the stored option ID string is shown
							// unchanged.
							if (!Tools.isBlank(optionIDsDesc)) {
								optionShowCondition.setOptionIDsDesc(optionIDsDesc);
							} else {
								optionShowCondition.setOptionIDsDesc(optionShowCondition.getOptionID());
							}
						}

					}

				}
				request.setAttribute("optionShowConditionList", optionShowConditionList);
			}

			// Candidate source questions are items with a smaller seqNum than this item whose
			// question extension marks them as single- or multi-choice.
			List<DFL2FormItemBean> beforeItemList = new ArrayList<DFL2FormItemBean>();
			List<DFL2FormItemBean> itemList = dfl2FormService.getFormItemList(itemBean.getFormBean().getId());
			Collections.sort(itemList);
			if (itemList != null && itemList.size() > 0) {
				for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
					DFL2FormItemBean newItemBean = itemList.get(iItemIdx);
					if (itemBean.getSeqNum().intValue() > newItemBean.getSeqNum().intValue()) {
						Survey2QuestionExtBean questionExt = survey2Service.getQuestionExtBeanByFieldID(newItemBean.getFieldBean().getId());
						if (questionExt != null
								&& (Survey2Constants.QUESTION_TYPE_SINGLE_OPTION.equals(questionExt.getQuestionType()) 
								|| Survey2Constants.QUESTION_TYPE_MULTI_OPTION.equals(questionExt.getQuestionType()))) {
							newItemBean.setItemName(newItemBean.getItemName(request.getLocale()));
							beforeItemList.add(newItemBean);
						}
					}
				}
			}
			request.setAttribute("beforeItemList", beforeItemList);

			// 获得关系操作符列表
			List<ParamBean> operatorList = SmartCRMAppContext.getAppContext().getParams("03");
			request.setAttribute("operatorList", operatorList);

			Survey2OptionShowConditionsBean optionShowConditionBean = new Survey2OptionShowConditionsBean();
			optionShowConditionBean.setConfigBean(optionShowConfigBean);
			// The new-condition form preselects the last candidate in sorted order; with no
			// candidates, fieldID is left unset.
			if(beforeItemList!=null && beforeItemList.size()>0){
				optionShowConditionBean.setFieldID(beforeItemList.get(beforeItemList.size()-1).getFieldBean().getId());
			}
			request.setAttribute("optionShowConditionBean", optionShowConditionBean);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}

	// 选项显示依赖条件保存
	public String optionShowConditionSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token supplies the user ID for the create/update audit fields below.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 获得选项显示依赖ID
		String itemID = request.getParameter("itemID");
		// 获得选项ID
		String itemOptionID = request.getParameter("itemOptionID");
		// 选项显示控制项ID
		String configID = request.getParameter("configID");
		// 被关联的FieldID值
		String fieldID = request.getParameter("fieldID");
		// 获得关系操作符
		String operator = request.getParameter("operator");
		// 获得选项ID
		String optionID = request.getParameter("optionID");
		// 与其他条件的关系处理
		String combiType = request.getParameter("combiType");

		try {
			if (Tools.isBlank(itemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
				return ERROR;
			}
			// 获得问题显示依赖
			DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			request.setAttribute("itemBean", itemBean);

			Survey2OptionShowConfigBean optionShowConfigBean = null;
			// An existing config only gets its update audit fields refreshed. Otherwise a new ID
			// is drawn from the SURVEY2_OPTION_SHOW_CONFIG sequence and bound to this item's field
			// and itemOptionID.
			if (!Tools.isBlank(configID)) {
				optionShowConfigBean = this.survey2Service.getOptionShowConfigBeanByID(Long.valueOf(configID));
				optionShowConfigBean.setUpdateTime(new Date());
				optionShowConfigBean.setUpdateBy(authorToken.getUserID());
			}else{
				configID = sequenceService.getNewSeq("SURVEY2_OPTION_SHOW_CONFIG", 1);
				
				optionShowConfigBean = new Survey2OptionShowConfigBean();
				optionShowConfigBean.setId(Long.valueOf(configID));
				optionShowConfigBean.setCreateTime(new Date());
				optionShowConfigBean.setCreateBy(authorToken.getUserID());
				optionShowConfigBean.setUpdateTime(new Date());
				optionShowConfigBean.setUpdateBy(authorToken.getUserID());
				optionShowConfigBean.setFieldID(itemBean.getFieldBean().getId());
				optionShowConfigBean.setOptionID(itemOptionID);
			}
			// 根据配置，更新控制项配置条件
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			// 组合配置条件
			String conditionStr = "(#{"+fieldBean.getFieldCode()+"} "+operator+" "+optionID+")";
			String ruleExpr = conditionStr;
			if(!Tools.isBlank(combiType)){
				ruleExpr = optionShowConfigBean.getRuleExpr()+" "+combiType+" "+conditionStr;
			}
			optionShowConfigBean.setRuleExpr(ruleExpr);
			this.survey2Service.saveOrUpdateOptionShowConfigBean(optionShowConfigBean);
			
			// Hands the config ID, new or existing, to whatever runs next in this request, such as
			// optionShowConditionLoad.
			request.setAttribute("configID", optionShowConfigBean.getId().toString());
			
			// 更新条件数据
			Survey2OptionShowConditionsBean optionShowConditionBean = new Survey2OptionShowConditionsBean();

			// Each save creates a new condition row with a fresh sequence ID, linked to the
			// config, and keeps the submitted operator, options and combiType. Deletion later uses
			// these values to find its text in the expression.
			String conditionID = sequenceService.getNewSeq("SURVEY2_OPTION_SHOW_CONDITIONS", 1);
			
			optionShowConditionBean.setId(Long.valueOf(conditionID));
			optionShowConditionBean.setCreateTime(new Date());
			optionShowConditionBean.setCreateBy(authorToken.getUserID());
			optionShowConditionBean.setUpdateTime(new Date());
			optionShowConditionBean.setUpdateBy(authorToken.getUserID());
			optionShowConditionBean.setConfigBean(optionShowConfigBean);
			optionShowConditionBean.setFieldID(Long.valueOf(fieldID));
			optionShowConditionBean.setOperator(operator);
			optionShowConditionBean.setOptionID(optionID);
			optionShowConditionBean.setCombiType(combiType);
			this.survey2Service.saveOrUpdateOptionShowConditionBean(optionShowConditionBean);
			
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}

	// 选项显示依赖条件删除
	public String optionShowConditionDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获得条件ID
		String conditionID = request.getParameter("conditionID");

		try {
			if (Tools.isBlank(conditionID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[] { "conditionID" }));
				return ERROR;
			}
			// 获得配置条件对象
			Survey2OptionShowConditionsBean optionShowConditionBean = this.survey2Service.getOptionShowConditionBeanByID(Long.valueOf(conditionID));
			
			// 更新选项配置条件，查询关联字段
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(optionShowConditionBean.getFieldID());
			// 组合配置条件
			String conditionStr = Survey2Util.getConditionExpr(fieldBean.getFieldCode(), optionShowConditionBean.getOperator(),
					optionShowConditionBean.getOptionID(), optionShowConditionBean.getCombiType());
			
			// 更新显示依赖信息
			Survey2OptionShowConfigBean optionShowConfigBean = optionShowConditionBean.getConfigBean();
			// The condition's text is rebuilt from its stored values with
			// Survey2Util.getConditionExpr. The expression is changed only if that text occurs in
			// it, and only the first occurrence is cut out.
			if(optionShowConfigBean.getRuleExpr().contains(conditionStr)){
				int location = optionShowConfigBean.getRuleExpr().indexOf(conditionStr);
				// 获取删除条件之前的配置信息
				String leftStr = optionShowConfigBean.getRuleExpr().substring(0, location);
				// 获取删除条件之后的配置信息
				String rightStr = optionShowConfigBean.getRuleExpr().substring(location+conditionStr.length(), optionShowConfigBean.getRuleExpr().length());
				// 组合处理最新的配置条件
				String ruleExpr = leftStr+rightStr;
				// When the removed condition was the leading one (no combiType, nothing before it,
				// text after it), the remainder starts with the next condition's combiner. The
				// matching condition is stripped of its combiType length plus two characters, for
				// example 5 for AND, and its combiType is cleared so it becomes the new leading
				// condition.
				if(Tools.isBlank(optionShowConditionBean.getCombiType()) && Tools.isBlank(leftStr) && !Tools.isBlank(rightStr)){
					List<Survey2OptionShowConditionsBean> condList = this.survey2Service.getOptionShowConditionListByRuleID(optionShowConfigBean.getId());
					for(int iCondIdx = 0; condList != null && iCondIdx < condList.size(); iCondIdx++){
						Survey2OptionShowConditionsBean nextCond = condList.get(iCondIdx);
						// Only conditions that carry a combiType are tried as the one now at the
						// front.
						DFL2FieldBean nextField = Tools.isBlank(nextCond.getCombiType()) ? null : dfl2DataService.getFieldBeanByID(nextCond.getFieldID());
						if(nextField != null && rightStr.startsWith(Survey2Util.getConditionExpr(nextField.getFieldCode(), nextCond.getOperator(), nextCond.getOptionID(), nextCond.getCombiType()))){
							ruleExpr = rightStr.substring(nextCond.getCombiType().length()+2);
							nextCond.setCombiType(null);
							this.survey2Service.saveOrUpdateOptionShowConditionBean(nextCond);
							break;
						}
					}
				}
				optionShowConfigBean.setRuleExpr(ruleExpr);
				this.survey2Service.saveOrUpdateOptionShowConfigBean(optionShowConfigBean);
			}
			// 删除条件
			this.survey2Service.deleteOptionShowConditionBean(Long.valueOf(conditionID));
			// 如果配置信息为空，则删除显示依赖Config数据
			if(Tools.isBlank(optionShowConfigBean.getRuleExpr())){
				this.survey2Service.deleteOptionShowConfigBean(optionShowConfigBean);
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
}
