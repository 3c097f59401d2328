/*
 * Carries the working state of one survey session for a campaign task: the campaign and task, the
 * process instance and task, the survey form, and the customer, data and survey records. It also
 * collects remarks per question and per option, the previous question, the previous choice
 * questions, and the question list with lookups by field code. setQuestionList fills the
 * code-to-question and code-to-value maps from the list, so getQuestionByCode and
 * getQuestionValueMap return entries only after it has been called. The constructor creates the
 * remark maps, the lookup maps and the choice-question list; questionList starts as null.
 */
package com.garvatia.acrm.survey2.models.beans;

import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调查工单问卷临时变量
 */
public class Survey2Token implements Serializable {

	private static final long serialVersionUID = 199614360291654732L;

	private Campaign2Bean campaignBean = null;
	private Campaign2TaskBean taskBean = null;
	private BPM2InstancePO instObj = null;
	private BPM2TaskPO taskObj = null;
	private DFL2FormBean surveyFormBean = null;
	
	private DFL2FormRecordBean custRecord = null; // 客户户口记录
	private DFL2FormRecordBean dataRecord = null; // 工单数据记录
	private DFL2FormRecordBean surveyRecord = null; // 工单问卷记录
	private Map<Long, String> surveyQueRemarkMap = null; // 调查问卷问题备注{问题FieldID:备注}
	/**
	 * Nested first by question field id, then by option id. For example, a remark for option "2"
	 * of question 10 sits under key 10, then key "2".
	 */
	private Map<Long, Map<String,String>> surveyOptRemarkMap = null; // 调查问卷选项备注{问题FieldID:{选项ID:备注}}
	private DFL2FormItemBean lastQuestion = null; // 上一个问题
	private List<DFL2FormItemBean> lastSelectQuestionList = null; // 上一个选择题集合
	
	private List<DFL2FormItemBean> questionList = null;
	private Map<String, DFL2FormItemBean> questionMap = null;
	private Map<String, String> questionValueMap = null;

	/**
	 * Creates the collections that the add and lookup methods write into, so those methods need no
	 * null checks. questionList and the record fields stay null until they are set.
	 */
	public Survey2Token(){
		surveyQueRemarkMap = new HashMap<Long, String>();
		surveyOptRemarkMap = new HashMap<Long, Map<String,String>>();
		lastSelectQuestionList = new ArrayList<DFL2FormItemBean>();
		questionMap = new HashMap<String, DFL2FormItemBean>();
		questionValueMap = new HashMap<String, String>();
	}
	// get&set
	
	
	public Campaign2Bean getCampaignBean() {
		return campaignBean;
	}
	
	public void setCampaignBean(Campaign2Bean campaignBean) {
		this.campaignBean = campaignBean;
	}

	
	public Campaign2TaskBean getTaskBean() {
		return taskBean;
	}

	
	public void setTaskBean(Campaign2TaskBean taskBean) {
		this.taskBean = taskBean;
	}

	/**
	 * @return instObj
	 */
	
	public BPM2InstancePO getInstObj() {
		return instObj;
	}

	
	public void setInstObj(BPM2InstancePO instObj) {
		this.instObj = instObj;
	}

	
	public BPM2TaskPO getTaskObj() {
		return taskObj;
	}

	
	public void setTaskObj(BPM2TaskPO taskObj) {
		this.taskObj = taskObj;
	}

	
	public DFL2FormBean getSurveyFormBean() {
		return surveyFormBean;
	}

	
	public void setSurveyFormBean(DFL2FormBean surveyFormBean) {
		this.surveyFormBean = surveyFormBean;
	}

	
	public DFL2FormRecordBean getCustRecord() {
		return custRecord;
	}
	
	public void setCustRecord(DFL2FormRecordBean custRecord) {
		this.custRecord = custRecord;
	}

	
	public DFL2FormRecordBean getDataRecord() {
		return dataRecord;
	}

	
	public void setDataRecord(DFL2FormRecordBean dataRecord) {
		this.dataRecord = dataRecord;
	}

	
	public DFL2FormRecordBean getSurveyRecord() {
		return surveyRecord;
	}

	
	public void setSurveyRecord(DFL2FormRecordBean surveyRecord) {
		this.surveyRecord = surveyRecord;
	}

	public Map<Long, String> getSurveyQueRemarkMap() {
		return surveyQueRemarkMap;
	}

	public void setSurveyQueRemarkMap(Map<Long, String> surveyQueRemarkMap) {
		this.surveyQueRemarkMap = surveyQueRemarkMap;
	}

	public Map<Long, Map<String, String>> getSurveyOptRemarkMap() {
		return surveyOptRemarkMap;
	}

	public void setSurveyOptRemarkMap(Map<Long, Map<String, String>> surveyOptRemarkMap) {
		this.surveyOptRemarkMap = surveyOptRemarkMap;
	}

	/**
	 * 获取选择题选项备注
	 */
	public String getSurveyOptRemark(Long fieldID, String optionID) {
		// Walks both map levels and returns null if either the question or the option has no
		// entry. For example, with {10:{"2":"x"}}, asking for (10,"2") gives "x", while (10,"3")
		// or (11,"2") gives null. The outer map is read up to three times, so it must not be set
		// to null.
		if(surveyOptRemarkMap.get(fieldID)!=null && surveyOptRemarkMap.get(fieldID).get(optionID)!=null) {
			return surveyOptRemarkMap.get(fieldID).get(optionID);
		}else {
			return null;
		}
	}

	
	public DFL2FormItemBean getLastQuestion() {
		return lastQuestion;
	}

	
	public void setLastQuestion(DFL2FormItemBean lastQuestion) {
		this.lastQuestion = lastQuestion;
	}

	
	public List<DFL2FormItemBean> getLastSelectQuestionList() {
		return lastSelectQuestionList;
	}

	
	/**
	 * Replaces the list that addLastSelectQuestion appends to. The given list object itself is
	 * kept, so it must support add.
	 */
	public void setLastSelectQuestionList(List<DFL2FormItemBean> lastSelectQuestionList) {
		this.lastSelectQuestionList = lastSelectQuestionList;
	}

	public void addLastSelectQuestion(DFL2FormItemBean lastSelQuestion) {
		this.lastSelectQuestionList.add(lastSelQuestion);
	}

	
	public List<DFL2FormItemBean> getQuestionList() {
		return questionList;
	}

	
	/**
	 * Stores the list and indexes each item by its field code into questionMap and
	 * questionValueMap. The maps are added to rather than cleared. A later call therefore
	 * overwrites codes that repeat and keeps entries for codes that are no longer in the list.
	 * Within one list, a duplicate code keeps the later item. Each item's field bean must be
	 * non-null because its value is read here, and the value is captured as of this call. A null
	 * or empty list leaves both maps unchanged.
	 */
	public void setQuestionList(List<DFL2FormItemBean> questionList) {
		this.questionList = questionList;
		if(questionList!=null && questionList.size()>0) {
			for(int idx=0; idx<questionList.size(); idx++) {
				questionMap.put(questionList.get(idx).getFieldCode(), questionList.get(idx));
				questionValueMap.put(questionList.get(idx).getFieldCode(), questionList.get(idx).getFieldBean().getValue());
			}
		}
	}
	
	/**
	 * Looks up the code in the map built by setQuestionList. It returns null for an unknown code,
	 * or before any list has been set.
	 */
	public DFL2FormItemBean getQuestionByCode(String questionCode) {
		return questionMap.get(questionCode);
	}

	public Map<String, DFL2FormItemBean> getQuestionMap() {
		return questionMap;
	}


	/**
	 * Returns the live map itself, so changes made by a caller also change what this token holds.
	 * Its values are the field-bean values as they were when setQuestionList ran.
	 */
	public Map<String, String> getQuestionValueMap() {
		return questionValueMap;
	}
}
