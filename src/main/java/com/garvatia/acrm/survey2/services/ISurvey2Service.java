package com.garvatia.acrm.survey2.services;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionRemarkBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionRemarkBean;

import java.util.List;
import java.util.Map;

/**
 * 问卷调查服务接口.
 */
public interface ISurvey2Service {
	// 创建Survey问卷调查数据表(创建通过后)
	public void createSurveyTable(DFL2FormBean formBean) throws Exception;
	
	// 获取用户所有可访问的Survey问卷调查分页查询
	public List<DFL2FormBean> getUserAllSurveyFormList(String userId, String formType, String isEnabled) throws Exception;	
	
	// 获取用户(可访问的/拥有的) Survey问卷调查分页查询
	public List<DFL2FormBean> getUserSurveyFormList(String userId, String formType, String isEnabled) throws Exception;	
	// 获取授权组群(可访问的/拥有的) Survey问卷调查分页查询
	public List<DFL2FormBean> getGroupSurveyFormList(String groupId, String formType, String isEnabled) throws Exception;
	// 获取授权组群(可访问的/拥有的) Survey问卷调查分页查询
	public List<DFL2FormBean> getGroupSurveyFormList(List<GroupBean> groupBeanList, String formType, String isEnabled) throws Exception;	
	
	// --------------------------------- Survey 问题扩展业务 ---------------------------------------
	//  根据FieldID获取问题扩展信息
	public Survey2QuestionExtBean getQuestionExtBeanByFieldID(Long fieldId) throws Exception;
	
	// 保存或更新Survey问题扩展信息
	public void saveOrUpdateQuestionExtBean(Survey2QuestionExtBean questionExtBean) throws Exception;
	
	// 通过问题扩展ID删除问题扩展信息
	public void deleteQuestionExtBean(Long questionExtID) throws Exception;
	
	// 删除问题扩展信息
	public void deleteQuestionExtBean(Survey2QuestionExtBean questionExtBean) throws Exception;
	
	// --------------------------------- Survey 问题选项扩展业务 -------------------------------------------
	//  根据fieldID获取问题选项扩展信息
	public List<Survey2OptionExtBean> getOptionExtListByFieldID(Long fieldID) throws Exception;
	
	// 根据fieldID和optionID获取问题选项扩展信息
	public Survey2OptionExtBean getOptionExtBean(Long fieldID, String optionID) throws Exception;	
	
	// 保存或更新问题选项扩展信息
	public void saveOrUpdateOptionExtBean(Survey2OptionExtBean optionExtBean) throws Exception;
	
	// 删除问题选项扩展信息
	public void deleteOptionExtBean(Survey2OptionExtBean optionExtBean) throws Exception;

	// 根据fieldID和parentOptionID删除子问题选项扩展信息
	public void deleteChildOptionExts(Long fieldID, String parentOptionID) throws Exception;
	
	// --------------------------------- Survey 题目跳转配置业务 -------------------------------------------
	//  根据FieldID获取问题跳转配置和跳转条件列表
	public List<Survey2JumpConfigBean> getJumpConfigList(Long fieldID) throws Exception;
	
	//  根据跳转配置ID获取问题跳转配置信息
	public Survey2JumpConfigBean getJumpConfigBeanByID(Long configID) throws Exception;
	
	// 保存或更新问题跳转配置信息
	public void saveOrUpdateJumpConfigBean(Survey2JumpConfigBean jumpConfigBean) throws Exception;
	
	// 通过跳转配置ID删除问题跳转配置信息
	public void deleteJumpConfigBean(Long configID) throws Exception;
	
	// 删除问题跳转配置信息
	public void deleteJumpConfigBean(Survey2JumpConfigBean jumpConfigBean) throws Exception;
	
	// --------------------------------- Survey 题目跳转条件业务 ---------------------------------------
	//  根据跳转规则ID获取跳转条件列表
	public List<Survey2JumpConditionsBean> getJumpConditionListByRuleID(Long ruleID) throws Exception;
	
	//  根据跳转条件ID获取跳转条件信息
	public Survey2JumpConditionsBean getJumpConditionBeanByID(Long conditionID) throws Exception;
	
	// 保存或更新跳转条件信息
	public void saveOrUpdateJumpConditionBean(Survey2JumpConditionsBean jumpConditionBean) throws Exception;
	
	// 通过跳转条件ID删除跳转条件信息
	public void deleteJumpConditionBean(Long conditionID) throws Exception;
	
	// 删除跳转条件信息
	public void deleteJumpConditionBean(Survey2JumpConditionsBean conditionsBean) throws Exception;
	
	// --------------------------------- Survey 题目选项显示/跳转配置业务 -------------------------------------------
	// 根据选项显示/跳转配置ID获取选项显示或跳转的控制项显示配置信息
	public Survey2OptionShowConfigBean getOptionShowConfigBeanByID(Long configID) throws Exception;	
	
	//  根据FieldID和OptionID值获取问题选项的显示/跳转配置
	public Survey2OptionShowConfigBean getOptionShowConfigBean(Long fieldID, String optionID) throws Exception;
	
	// 保存或更新选项显示/跳转配置信息
	public void saveOrUpdateOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfigBean) throws Exception;
	
	// 通过显示/跳转配置ID删除选项显示/跳转配置信息
	public void deleteOptionShowConfigBean(Long configID) throws Exception;
	
	// 删除选项显示/跳转配置信息
	public void deleteOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfigBean) throws Exception;
	
	// --------------------------------- Survey 题目选项显示/跳转条件业务 ---------------------------------------
	//  根据选项显示/跳转配置ID获取选项显示或跳转的控制项条件列表
	public List<Survey2OptionShowConditionsBean> getOptionShowConditionListByRuleID(Long ruleID) throws Exception;
	
	//  根据选项显示/跳转条件ID获取选项显示或跳转的控制项条件信息
	public Survey2OptionShowConditionsBean getOptionShowConditionBeanByID(Long conditionID) throws Exception;
	
	// 保存或更新选项显示或跳转的控制项条件信息
	public void saveOrUpdateOptionShowConditionBean(Survey2OptionShowConditionsBean optionShowConditionBean) throws Exception;
	
	// 通过选项显示/跳转条件ID删除选项显示/跳转条件信息
	public void deleteOptionShowConditionBean(Long conditionID) throws Exception;
	
	// 删除选项显示或跳转的控制项条件信息
	public void deleteOptionShowConditionBean(Survey2OptionShowConditionsBean conditionsBean) throws Exception;

	// --------------------------------- Survey 问卷题目和选项备注信息业务 -------------------------------------
	//  获取问题备注信息
	public Survey2QuestionRemarkBean getQuestionRemarkBeanByFieldID(Long surveyID, Long fieldID) throws Exception;
	
	//  根据OptionID获取选项备注信息
	public Survey2OptionRemarkBean getOptionRemarkBeanByOptionID(Long surveyID, Long fieldID, String optionID) throws Exception;
	
	// 获取Survey问卷调查问题描述备注信息
	public Map<Long, String> getSurveyQuestionRemark(String recordID) throws Exception;
	
	// 获取Survey问卷题目选项备注信息列表
	public Map<Long, Map<String, String>> getSurveyOptionRemark(String recordID) throws Exception;
	
	// --------------------------------- Survey 问卷调查记录业务 -------------------------------------------
	// 保存或更新问卷调查记录
	public void saveOrUpdateSurveyRecord(DFL2FormBean formBean, String userID, List<DFL2FormItemBean> questionList 
			, Map<String,String> otherValueMap, DFL2FormRecordBean oldRecord) throws Exception;
}
