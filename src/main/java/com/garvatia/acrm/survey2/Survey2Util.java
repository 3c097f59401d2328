/*
 * Turns the jump configuration of a survey form into JSON for the client. loadJumpRulesJson takes
 * survey2Service from the Spring context and walks the form's questions, loading each question's
 * stored rules and their conditions. It replaces database field IDs with field codes and appends a
 * default rule that moves to the next question by sequence. It then stores two Gson maps on the
 * form bean: question code to sequence number, and question code to that question's rule list.
 * getConditionExpr formats one condition in the #{code} operator option form.
 */
package com.garvatia.acrm.survey2;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class  Survey2Util {
	
	/**
	 * 跳转或选项显示规则中的一个条件，如 " or (#{F3} equal Y)"；没有组合方式的条件不带前缀
	 */
	public static String getConditionExpr(String fieldCode, String operator, String optionID, String combiType) {
		String conditionStr = "(#{" + fieldCode + "} " + operator + " " + optionID + ")";
		// A blank combiType gives no keyword or space, so joining conditions in order gives
		// "(#{F1} equal A) and (#{F2} equal B)".
		return Tools.isBlank(combiType) ? conditionStr : " " + combiType + " " + conditionStr;
	}
	
	/**
	 * 获得调研表单顺序json
	 * @param bean
	 */
	public static void loadJumpRulesJson(DFL2FormBean bean) throws Exception {
		ISurvey2Service survey2Service = (ISurvey2Service) SpringContextUtil.getBean("survey2Service");
		List<DFL2FormItemBean> questionList = bean.getFormItemList();
		// With no questions or no service bean, neither JSON field on the bean is set.
		if (questionList == null || questionList.size() <= 0 || survey2Service == null) {
			return ;
		}
		Map<String, Integer> questionOrderMap = new HashMap<String, Integer>();
		Map<String, List<Survey2JumpConfigBean>> jumpConfigMap = new HashMap<String, List<Survey2JumpConfigBean>>();
		
		for( int iQueIdx = 0 ; iQueIdx < questionList.size() ; iQueIdx ++ ){
			DFL2FormItemBean question = questionList.get(iQueIdx);
			// Both maps are keyed by field code, so a repeated code overwrites the earlier
			// question's entries.
			questionOrderMap.put(question.getFieldCode(), question.getSeqNum());
			List<Survey2JumpConfigBean> surveyJumpConfigList = new ArrayList<Survey2JumpConfigBean>(); 

			// 查询问题跳转配置规则列表
			List<Survey2JumpConfigBean> jumpConfigList = survey2Service.getJumpConfigList(question.getFieldBean().getId());
			
			if (jumpConfigList != null && jumpConfigList.size() > 0) {
				for( int iConfigIdx = 0 ; iConfigIdx < jumpConfigList.size(); iConfigIdx++ ){
					Survey2JumpConfigBean currJumpConfig = jumpConfigList.get(iConfigIdx);
					// The rules are copied into new beans that hold only codes, the expression and
					// the conditions, so the JSON carries field codes rather than stored IDs.
					Survey2JumpConfigBean newJumpConfig = new Survey2JumpConfigBean();
					newJumpConfig.setFieldCode(question.getFieldCode());
					// A blank stored expression becomes "true", an unconditional rule. Conditions
					// are loaded only when an expression exists.
					if (!Tools.isBlank(currJumpConfig.getRuleExpr())) {
						newJumpConfig.setRuleExpr(currJumpConfig.getRuleExpr());
						
						// 查询问题跳转条件列表
						List<Survey2JumpConditionsBean> jumpConditionList = survey2Service.getJumpConditionListByRuleID(currJumpConfig.getId());
						if( jumpConditionList != null && jumpConditionList.size() > 0 ){
							List<Survey2JumpConditionsBean> surveyJumpConditionList = new ArrayList<Survey2JumpConditionsBean>();
							for( int iCondIdx = 0 ; iCondIdx < jumpConditionList.size() ; iCondIdx++ ){
								Survey2JumpConditionsBean currJumpCondition = jumpConditionList.get(iCondIdx);
								Survey2JumpConditionsBean newJumpCondition = new Survey2JumpConditionsBean();
								
								// A condition whose field ID is null or missing from the
								// used-field map keeps a null fieldCode but is still added.
								if (currJumpCondition.getFieldID() != null && bean.getUserdFieldMapByID().get(currJumpCondition.getFieldID()) != null) {
									newJumpCondition.setFieldCode(bean.getUserdFieldMapByID().get(currJumpCondition.getFieldID()).getFieldCode());
								}
								newJumpCondition.setOperator(currJumpCondition.getOperator());
								newJumpCondition.setOptionID(currJumpCondition.getOptionID());
								newJumpCondition.setCombiType(currJumpCondition.getCombiType());
									
								surveyJumpConditionList.add(newJumpCondition);
							}
							newJumpConfig.setJumpConditionList(surveyJumpConditionList);
						}
					} else {
						//无跳转规则
						newJumpConfig.setRuleExpr("true");
					}

					if (currJumpConfig.getNextFieldID() != null) {
						// The finish target "0" and the stop target "-1" pass through as they are.
						// Any other ID is mapped to a field code, and an ID that cannot be mapped
						// leaves nextFieldCode null.
						if (Survey2Constants.SURVEY_FINISH_CODE.equals(currJumpConfig.getNextFieldID().toString()) || Survey2Constants.SURVEY_STOP_CODE.equals(currJumpConfig.getNextFieldID().toString())) {
							newJumpConfig.setNextFieldCode(currJumpConfig.getNextFieldID().toString());
						} else {
							if (bean.getUserdFieldMapByID().get(currJumpConfig.getNextFieldID()) != null) {
								newJumpConfig.setNextFieldCode(bean.getUserdFieldMapByID().get(currJumpConfig.getNextFieldID()).getFieldCode());
							}
						}
					}

					surveyJumpConfigList.add(newJumpConfig);
				}

			}
			
			//设置当前题默认跳转
			String nextFieldCode = null;
			// Treats seqNum as the 1-based position in questionList. seqNum 2 in a list of 5 reads
			// index 2, the third question. For the last question, seqNum 5 gives 6 > 5, so the
			// default target stays null.
			int nextOrderID = question.getSeqNum() + 1;
			if (nextOrderID <= questionList.size()) {
				DFL2FormItemBean nextQuestion = questionList.get(nextOrderID - 1);
				nextFieldCode = nextQuestion.getFieldCode();
			}
			Survey2JumpConfigBean lastJumpConfig = new Survey2JumpConfigBean();
			lastJumpConfig.setFieldCode(question.getFieldCode());
			lastJumpConfig.setRuleExpr("true");
			lastJumpConfig.setNextFieldCode(nextFieldCode);
			// The default rule is appended after every stored rule, so it always comes last in the
			// question's list.
			surveyJumpConfigList.add(lastJumpConfig);
			
			// The same list is attached to the question's field bean and put in the map that is
			// serialized.
			question.getFieldBean().setJumpConfigList(surveyJumpConfigList);
			jumpConfigMap.put(question.getFieldCode(), surveyJumpConfigList);
		}
		bean.setSurveyQueOrderJson(new Gson().toJson(questionOrderMap));
		bean.setSurveyJumpConfigsJson(new Gson().toJson(jumpConfigMap));
	}

}
