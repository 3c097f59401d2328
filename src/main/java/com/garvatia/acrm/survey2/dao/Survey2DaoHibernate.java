/*
 * Reads, saves and deletes the extra settings attached to survey questions through the Hibernate
 * template that HibernateDaoSupport supplies. These are question and option extensions, jump rules
 * with their conditions, option display rules with their conditions, and question and option
 * remarks. Lookups by primary key use get, which gives null when no row exists. Lookups by other
 * columns run HQL with positional ? parameters and return either the whole list or its first
 * element. Saves go through merge and deletes through delete, so session and transaction handling
 * stay with the template and whatever wraps the caller.
 */
package com.garvatia.acrm.survey2.dao;

import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionRemarkBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionRemarkBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class Survey2DaoHibernate extends HibernateDaoSupport implements ISurvey2DaoHibernate {
	
	public Survey2QuestionExtBean getQuestionExtBeanByFieldID(Long fieldID) 
			throws Exception {
		// The field ID is this entity's identifier, so get looks it up by key and returns null
		// rather than throwing when the question has no extension.
		return this.getHibernateTemplate().get(Survey2QuestionExtBean.class, fieldID);
	}

	public void saveOrUpdateQuestionExtBean(Survey2QuestionExtBean questionExtBean) 
			throws Exception {
		// merge copies the bean's state onto the session's persistent instance, inserting a row
		// when none exists; the managed copy it returns is dropped, so the caller's bean stays
		// detached and does not pick up a generated identifier.
		this.getHibernateTemplate().merge(questionExtBean);
	}

	public void deleteQuestionExtBean(Survey2QuestionExtBean questionExtBean)
			throws Exception {
		// delete works from the bean's identifier, so the bean must carry the key of an existing
		// row.
		this.getHibernateTemplate().delete(questionExtBean);
	}

	public List<Survey2OptionExtBean> getOptionExtListByFieldID(Long fieldID)
			throws Exception {
		List<Object> params = new ArrayList<Object>();
		// The field ID sits inside the composite key component pk, so the query navigates through
		// o.pk. The result is every option extension of the question in no fixed order, and an
		// empty list when there are none.
		String strSql = "FROM Survey2OptionExtBean AS o WHERE o.pk.fieldID=?";
		params.add(fieldID);
		// toArray keeps insertion order, and that order must match the order of the ? placeholders
		// in the query.
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}
	
	public Survey2OptionExtBean getOptionExtBean(Long fieldID, String optionID)
			throws Exception {
		List<Object> params = new ArrayList<Object>();
		// Both parts of the composite key are bound, so at most one row is expected.
		String strSql = "FROM Survey2OptionExtBean AS o WHERE o.pk.fieldID=? and o.pk.optionID=?";
		params.add(fieldID);
		params.add(optionID);

    	List<Survey2OptionExtBean> optionList = this.getHibernateTemplate().find(strSql, params.toArray());
    	// An empty result becomes null, so callers must check for it before use.
    	if(optionList != null && optionList.size() > 0){
    		return optionList.get(0);
    	}
    	
    	return null;

	}
	
	public void saveOrUpdateOptionExtBean(Survey2OptionExtBean optionExtBean)
			throws Exception {
		this.getHibernateTemplate().merge(optionExtBean);
	}

	public void deleteOptionExtBean(Survey2OptionExtBean optionExtBean)
			throws Exception {
		this.getHibernateTemplate().delete(optionExtBean);
	}

	@SuppressWarnings("unchecked")
	public List<Survey2JumpConfigBean> getJumpConfigList(Long fieldID) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// Ordering by id gives a stable sequence; for example, rules with ids 7, 3 and 5 come back
		// as 3, 5, 7.
		String strSql = "FROM Survey2JumpConfigBean AS o WHERE o.fieldID=? ORDER BY o.id";
		params.add(fieldID);
		
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}

	public Survey2JumpConfigBean getJumpConfigBeanByID(Long configID) throws Exception {
		return this.getHibernateTemplate().get(Survey2JumpConfigBean.class, configID);
	}
	
	public void saveOrUpdateJumpConfigBean(Survey2JumpConfigBean jumpConfig) throws Exception {
		this.getHibernateTemplate().merge(jumpConfig);
	}

	public void deleteJumpConfigBean(Survey2JumpConfigBean jumpConfig) throws Exception {
		this.getHibernateTemplate().delete(jumpConfig);
	}
	
	@SuppressWarnings("unchecked")
	public List<Survey2JumpConditionsBean> getJumpConditionListByRuleID(Long ruleID) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// ruleID is compared with the id of the associated config bean, so this returns every
		// condition of one jump rule, sorted by condition id.
		String strSql = "FROM Survey2JumpConditionsBean AS o WHERE o.configBean.id=?  ORDER BY o.id";
		params.add(ruleID);
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}

	public Survey2JumpConditionsBean getJumpConditionBeanByID(Long conditionID) throws Exception {
		return this.getHibernateTemplate().get(Survey2JumpConditionsBean.class, conditionID);
	}

	public void saveOrUpdateJumpConditionBean(Survey2JumpConditionsBean jumpCondition) throws Exception {
		this.getHibernateTemplate().merge(jumpCondition);
	}

	public void deleteJumpConditionBean(Survey2JumpConditionsBean jumpCondition) throws Exception {
		this.getHibernateTemplate().delete(jumpCondition);
	}

	public Survey2OptionShowConfigBean getOptionShowConfigBeanByID(Long configID) 
			throws Exception {
		return this.getHibernateTemplate().get(Survey2OptionShowConfigBean.class, configID);
	}
	
	public Survey2OptionShowConfigBean getOptionShowConfigBean(Long fieldID,
			String optionID) throws Exception {

		List<Object> params = new ArrayList<Object>();
		// Here field and option are plain properties, not key parts, and there is no ORDER BY. If
		// several configs share the same pair, which one is returned first depends on the
		// database.
		String strSql = "FROM Survey2OptionShowConfigBean AS o WHERE o.fieldID=? AND o.optionID=?";
		params.add(fieldID);
		params.add(optionID);
		
		List<Survey2OptionShowConfigBean> resultList = this.getHibernateTemplate().find(strSql, params.toArray());
		if(resultList != null && resultList.size() > 0){
			return resultList.get(0);
		}
		
		return null;
	}

	public void saveOrUpdateOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfig) 
			throws Exception {
		this.getHibernateTemplate().merge(optionShowConfig);
	}

	public void deleteOptionShowConfigBean(Survey2OptionShowConfigBean optionShowConfig) 
			throws Exception {
		this.getHibernateTemplate().delete(optionShowConfig);
	}

	public List<Survey2OptionShowConditionsBean> getOptionShowConditionListByRuleID(
			Long ruleID) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// This mirrors the jump condition lookup, but for display rules: conditions are found
		// through their config bean's id and sorted by their own id.
		String strSql = "FROM Survey2OptionShowConditionsBean AS o WHERE o.configBean.id=? ORDER BY o.id";
		params.add(ruleID);
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}

	public Survey2OptionShowConditionsBean getOptionShowConditionBeanByID(
			Long conditionID) throws Exception {

		return this.getHibernateTemplate().get(Survey2OptionShowConditionsBean.class, conditionID);
	}

	public void saveOrUpdateOptionShowConditionBean(
			Survey2OptionShowConditionsBean optionShowCondition) throws Exception {
		this.getHibernateTemplate().merge(optionShowCondition);
	}

	public void deleteOptionShowConditionBean(
			Survey2OptionShowConditionsBean optionShowCondition) throws Exception {
		this.getHibernateTemplate().delete(optionShowCondition);
	}

	public Survey2QuestionRemarkBean getQuestionRemarkBeanByID(Long remarkID) throws Exception {
		return this.getHibernateTemplate().get(Survey2QuestionRemarkBean.class, remarkID);
	}

	public Survey2QuestionRemarkBean getQuestionRemarkBeanByFieldID(Long surveyID, Long fieldID)
			throws Exception {
		List<Object> params = new ArrayList<Object>();
		// The survey ID is bound as well, so a remark for the same field ID under another survey
		// does not match.
		String strSql = "FROM Survey2QuestionRemarkBean AS o WHERE o.surveyID=? AND o.fieldID=?";
		params.add(surveyID);
		params.add(fieldID);
		
		List<Survey2QuestionRemarkBean> resultList = this.getHibernateTemplate().find(strSql, params.toArray());
		if(resultList != null && resultList.size() > 0){
			return resultList.get(0);
		}
		
		return null;
	}

	public void saveOrUpdateQuestionRemarkBean(Survey2QuestionRemarkBean questionRemarkBean)
			throws Exception {
		this.getHibernateTemplate().merge(questionRemarkBean);
	}

	public void deleteQuestionRemarkBean(Survey2QuestionRemarkBean questionRemarkBean)
			throws Exception {
		this.getHibernateTemplate().delete(questionRemarkBean);
	}

	public Survey2OptionRemarkBean getOptionRemarkBeanByID(Long remarkID)
			throws Exception {
		return this.getHibernateTemplate().get(Survey2OptionRemarkBean.class, remarkID);
	}

	public Survey2OptionRemarkBean getOptionRemarkBeanByOptionID(Long surveyID, Long fieldID, String optionID)
			throws Exception {
		List<Object> params = new ArrayList<Object>();
		// Survey, field and option together narrow the search to one option of one question; the
		// result is null when that option has no remark.
		String strSql = "FROM Survey2OptionRemarkBean AS o WHERE o.surveyID=? AND o.fieldID=? AND o.optionID=?";
		params.add(surveyID);
		params.add(fieldID);
		params.add(optionID);
		
		List<Survey2OptionRemarkBean> resultList = this.getHibernateTemplate().find(strSql, params.toArray());
		if(resultList != null && resultList.size() > 0){
			return resultList.get(0);
		}
		
		return null;
	}
	
	public void saveOrUpdateSurveyOptionRemarkBean(
			Survey2OptionRemarkBean optionRemarkBean) throws Exception {
		// As with the other saves, merge inserts or updates the row, but the bean passed in is not
		// attached to the session afterwards.
		this.getHibernateTemplate().merge(optionRemarkBean);
	}

	public void deleteSurveyOptionRemarkBean(
			Survey2OptionRemarkBean optionRemarkBean) throws Exception {
		this.getHibernateTemplate().delete(optionRemarkBean);
	}

}
