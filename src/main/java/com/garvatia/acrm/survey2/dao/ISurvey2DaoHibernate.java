package com.garvatia.acrm.survey2.dao;

import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionRemarkBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionRemarkBean;

import java.util.List;

/**
 * Survey2DaoHibernate implements this contract as follows. The getXxxByID and
 * getQuestionExtBeanByFieldID lookups go by primary key and return null when no row has that key.
 * The two-key and three-key lookups (getOptionExtBean, getOptionShowConfigBean,
 * getQuestionRemarkBeanByFieldID, getOptionRemarkBeanByOptionID) return the first matching row, or
 * null when none match. The list methods return an empty list when nothing matches. Jump configs
 * and both kinds of condition lists are sorted by ascending id. Every saveOrUpdate method merges
 * the bean and drops the merged copy. The caller's object is not made persistent, and an id
 * generated on insert is not written back to it, so re-read the row if the new id is needed.
 * Delete methods accept a detached bean whose identifier is set.
 */
public interface ISurvey2DaoHibernate {
	/**
	 * 获取问题扩展信息
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public Survey2QuestionExtBean getQuestionExtBeanByFieldID(Long fieldID) throws Exception;
	
	/**
	 * 保存或更新问题扩展信息
	 * @param questionExtBean
	 * @throws Exception
	 */
	public void saveOrUpdateQuestionExtBean(Survey2QuestionExtBean questionExtBean) throws Exception;
	
	/**
	 * 删除问题扩展信息
	 * @param questionExtBean
	 * @throws Exception
	 */
	public void deleteQuestionExtBean(Survey2QuestionExtBean questionExtBean) throws Exception;
	
	/**
	 * 获取问题选项扩展信息列表
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public List<Survey2OptionExtBean> getOptionExtListByFieldID(Long fieldID) throws Exception;
	
	/**
	 * 获取问题选项扩展信息(可能为Null)
	 * @param fieldID
	 * @param optionID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionExtBean getOptionExtBean(Long fieldID, String optionID) throws Exception;
	
	/**
	 * 保存或更新问题选项扩展信息
	 * @param optionExtBean
	 * @throws Exception
	 */
	public void saveOrUpdateOptionExtBean(Survey2OptionExtBean optionExtBean) throws Exception;
	
	/**
	 * 删除问题选项扩展信息
	 * @param optionExtBean
	 * @throws Exception
	 */
	public void deleteOptionExtBean(Survey2OptionExtBean optionExtBean) throws Exception;
	
	/**
	 * 获取跳转设置列表
	 * @param fieldID 问题ID
	 * @return
	 * @throws Exception
	 */
	public List<Survey2JumpConfigBean> getJumpConfigList(Long fieldID) throws Exception;

	/**
	 * 获取跳转设置
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public Survey2JumpConfigBean getJumpConfigBeanByID(Long configID) throws Exception;

	/**
	 * 保存跳转设置
	 * @param jumpConfig
	 * @throws Exception
	 */
	public void saveOrUpdateJumpConfigBean(Survey2JumpConfigBean jumpConfig) throws Exception;
	
	/**
	 * 删除跳转设置
	 * @param jumpConfig
	 * @throws Exception
	 */
	public void deleteJumpConfigBean(Survey2JumpConfigBean jumpConfig) throws Exception;
	
    
	/**
	 * 获取跳转条件列表
	 * @param ruleID
	 * @return
	 * @throws Exception
	 */
	public List<Survey2JumpConditionsBean> getJumpConditionListByRuleID(Long ruleID) throws Exception;

	/**
	 * 获取跳转条件设置
	 * @param conditionID
	 * @return
	 * @throws Exception
	 */
	public Survey2JumpConditionsBean getJumpConditionBeanByID(Long conditionID) throws Exception;

	/**
	 * 保存跳转条件设置
	 * @param jumpCondition
	 * @throws Exception
	 */
	public void saveOrUpdateJumpConditionBean(Survey2JumpConditionsBean jumpCondition) throws Exception;
	
	/**
	 * 删除跳转条件设置
	 * @param jumpCondition
	 * @throws Exception
	 */
	public void deleteJumpConditionBean(Survey2JumpConditionsBean jumpCondition) throws Exception;
	
	
	/**
	 * 获取选项条件设置
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionShowConfigBean getOptionShowConfigBeanByID(Long configID) throws Exception;

	/**
	 * 获取选项条件设置
	 * @param fieldID 问题ID
	 * @param optionID 问题选项ID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionShowConfigBean getOptionShowConfigBean(Long fieldID, String optionID) throws Exception;

	/**
	 * 保存选项显示设置
	 * @param optionShowConfig
	 * @throws Exception
	 */
	public void saveOrUpdateOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfig) throws Exception;
	
	/**
	 * 删除选项显示设置
	 * @param optionShowConfig
	 * @throws Exception
	 */
	public void deleteOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfig) throws Exception;
	
	/**
	 * 获取选项显示条件列表
	 * @param ruleID
	 * @return
	 * @throws Exception
	 */
	public List<Survey2OptionShowConditionsBean> getOptionShowConditionListByRuleID(Long ruleID) throws Exception;

	/**
	 * 获取选项显示条件设置
	 * @param conditionID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionShowConditionsBean getOptionShowConditionBeanByID(Long conditionID) throws Exception;

	/**
	 * 保存选项显示条件设置
	 * @param optionShowCondition
	 * @throws Exception
	 */
	public void saveOrUpdateOptionShowConditionBean(Survey2OptionShowConditionsBean optionShowCondition) throws Exception;
	
	/**
	 * 删除选项显示条件设置
	 * @param optionShowCondition
	 * @throws Exception
	 */
	public void deleteOptionShowConditionBean(Survey2OptionShowConditionsBean optionShowCondition) throws Exception;

	/**
	 * 获取问题提示
	 * @param remarkID
	 * @return
	 * @throws Exception
	 */
	public Survey2QuestionRemarkBean getQuestionRemarkBeanByID(Long remarkID) throws Exception;

	/**
	 * 获取问题提示
	 * @param surveyID
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public Survey2QuestionRemarkBean getQuestionRemarkBeanByFieldID(Long surveyID, Long fieldID) throws Exception;
	
	/**
	 * 保存问题提示
	 * @param questionRemarkBean
	 * @throws Exception
	 */
	public void saveOrUpdateQuestionRemarkBean(Survey2QuestionRemarkBean questionRemarkBean) throws Exception;

	/**
	 * 删除问题提示
	 * @param questionRemarkBean
	 * @throws Exception
	 */
	public void deleteQuestionRemarkBean(Survey2QuestionRemarkBean questionRemarkBean) throws Exception;

	/**
	 * 获取问题备选项提示
	 * @param remarkID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionRemarkBean getOptionRemarkBeanByID(Long remarkID) throws Exception;

	/**
	 * 获取问题备选项提示
	 * @param surveyID
	 * @param fieldID
	 * @param optionID
	 * @return
	 * @throws Exception
	 */
	public Survey2OptionRemarkBean getOptionRemarkBeanByOptionID(Long surveyID, Long fieldID, String optionID) throws Exception;

	/**
	 * 保存问题备选项提示
	 * @param optionRemarkBean
	 * @throws Exception
	 */
	public void saveOrUpdateSurveyOptionRemarkBean(Survey2OptionRemarkBean optionRemarkBean) throws Exception;

	/**
	 * 删除问题备选项提示
	 * @param optionRemarkBean
	 * @throws Exception
	 */
	public void deleteSurveyOptionRemarkBean(Survey2OptionRemarkBean optionRemarkBean) throws Exception;
	
	
}
