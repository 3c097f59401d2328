/*
 * Defines the QA service operations: listing the QA forms available to a user, searching and
 * loading QA instances, reading and changing per-question remarks, and one combined save of an
 * instance, its form record and its remarks.
 */
package com.garvatia.acrm.qa.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.qa.model.beans.QAQuestionRemarkBean;

import java.util.List;
import java.util.Map;

public interface IQAService {
	
	public List<DFL2FormBean> getUserAllQAFormList(String userID, String formType, String isEnabled) throws Exception;
	/**
	 * The search filters by source, business key, agent and a time range given as strings, plus
	 * per-table query items keyed by table ID; the pager controls which page is returned.
	 */
	public List<QAInstanceBean> getQAInstances(List<DFL2FormBean> qaFormList, String qaSrc, String busiKey, String agentID, String fromTime, String toTime, List<DFL2TableBean> tableList, Map<Long, List<DFL2FormItemBean>> queryItemMapByTableID, Pager pager) throws Exception;
	public QAInstanceBean getQAInstance(String qaSrc, String srcID) throws Exception;
	public void saveOrUpdateQAInstance(QAInstanceBean qaInstance) throws Exception;
	public QAQuestionRemarkBean getQuestionRemarkBeanByFieldID(Long qaID, Long fieldID) throws Exception;
	public Map<Long, String> getQAQuestionRemark(String recordID) throws Exception;
	public void saveOrUpdateQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception;
	public void deleteQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception;
	/**
	 * In QAService a blank oldRecordID creates a new form record and a non-blank one updates that
	 * record; allQueRemarkMap holds remark text keyed by field ID.
	 */
	public void saveOrUpdateQARecord(DFL2FormBean qaFormBean, QAInstanceBean qaInstance, Map<Long, String> allQueRemarkMap, String userID, String oldRecordID) throws Exception;
}
