package com.garvatia.acrm.survey2.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;

import java.util.List;
import java.util.Map;

/**
 * The form lists take the user or the group (an ID or a list of groups) first, then the form type
 * and the enabled flag. The remark maps take the survey record's ID as a String.
 */
public interface ISurvey2DaoJdbc {	
	/**
	 * 获取用户所有可用问卷
	 * @param userID
	 * @param formType
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getUserAllSurveyFormList(String userID, String formType, String isEnabled) throws Exception;

	/**
	 * 获取用户在指定类别下的可用问卷
	 * @param userID
	 * @param formType
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getUserSurveyFormList(String userID, String formType, String isEnabled) throws Exception;
	
	/**
	 * 获取用户组在指定类别下的可用问卷
	 * @param groupID
	 * @param formType
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getGroupSurveyFormList(String groupID, String formType, String isEnabled) throws Exception;

	/**
	 * 获取GroupBean 组在指定类别下的可用问卷
	 * @param groupList
	 * @param formType
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getGroupSurveyFormList(List<GroupBean> groupList , String formType, String isEnabled) throws Exception;

	
	/**
	 * 删除问题选项及子问题选项的扩展信息
	 * @param fieldID
	 * @param optionID
	 * @throws Exception
	 */
	public void deleteChildOptionExts(Long fieldID, String optionID) throws Exception;

	/**
	 * 获取问题ID与其提示ID的关联关系
	 * @param surveyID
	 * @return
	 * @throws Exception
	 */
	public Map<Long, String> getSurveyQuestionRemark(String surveyID) throws Exception;

	/**
	 * 获取备选项ID与其提示IDS的关联关系, 如：
	 *  { {1,  {1:1001,2:1002,3:""} },
	 *   {2,  {1:2001,2:"",3:2003} } }
	 * @param surveyID
	 * @return
	 * @throws Exception
	 */
	public Map<Long, Map<String, String>> getSurveyOptionRemark(String surveyID) throws Exception;
	
}
