package com.garvatia.acrm.survey2.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;

import java.util.List;
import java.util.Map;

/**
 * The two getGroupSurveyFormList overloads take their arguments in different orders. The staff
 * form takes system and service first. The group-list form takes the list first. surveyID is a
 * Long in deleteChildOptionExts but a String in both remark-map methods, so callers must convert
 * it.
 */
public interface ISurvey2DaoJdbc {	
	/**
	 * 获取用户所有可用问卷
	 * @param systemID
	 * @param serviceID
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getUserAllSurveyFormList(String systemID, String serviceID, String userID) throws Exception;

	/**
	 * 获取用户在指定类别下的可用问卷
	 * @param systemID
	 * @param serviceID
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getUserSurveyFormList(String systemID, String serviceID, String userID) throws Exception;
	
	/**
	 * 获取用户组在指定类别下的可用问卷
	 * @param systemID
	 * @param serviceID
	 * @param staffID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getGroupSurveyFormList(String systemID, String serviceID, String staffID) throws Exception;

	/**
	 * 获取GroupBean 组在指定类别下的可用问卷
	 * @param groupList
	 * @param systemID
	 * @param serviceID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormBean> getGroupSurveyFormList(List<GroupBean> groupList , String systemID, String serviceID) throws Exception;

	
	/**
	 * 删除问题选项及子问题选项的扩展信息
	 * @param surveyID
	 * @param param
	 * @throws Exception
	 */
	public void deleteChildOptionExts(Long surveyID, String param) throws Exception;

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
