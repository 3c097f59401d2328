package com.garvatia.acrm.bpm2.model.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2FormUtil;
import com.garvatia.acrm.bpm2.BPM2Util;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.config.model.ParamBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 流程实例.
 */
public class BPM2InstancePO implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -286565069457136723L;
	//流程实例ID
	private String instID = null;
	//流程定义Key
	private String defKey = null;
	//客户ID
	private String custID = null;
	//实例状态
	private String instState = null;
	//流程实例启动时间
	private Date startTime = null;
	//流程实例结束时间
	private Date endTime = null;
	//父流程实例ID
	private String superInstID = null;
	//当前节点
	private String curNodeName = null;
	
	//创建者
	private String createBy = null;
	//最后更新时间
	private Date updateTime = null;
	//最后更新人
	private String updateBy = null;
	//QA结果
	private String qaResult = null;
	//客户请求次数
	private Integer custReqTimes = null;
	//实例来源
	private String instSource = null;
	//营销工具编码
	private String activityID = null;
	//批次号
	private String batchNum = null;
	//客户名
	private String custName = null;
	

/**********************以下为显示属性***************************/
	
	//实例状态显示
	private String instStateDesc = null;
	//流程定义显示
	private String defText = null;
	//当前节点显示
	private String curNodeText = null;
	//创建人显示
	private String createByName = null;
	//最后更新人显示
	private String updateByName = null;
	
	/*************************************************************************/
	
	/**
	 * 当前节点对象
	 */
	private BaseNode curNode = null;
	/**
	 * 当前任务对象,永远是本流程实例的最新任务.
	 * 
	 */
	private BPM2TaskPO curTask = null;
	/**
	 * 客户表单记录对象
	 */
	private BPM2FormRecordBean customer = null;
	/**
	 * Map<问卷FormID, 问卷记录对象>[问卷记录列表]
	 */
	private Map<String, BPM2FormRecordBean> survey = null;
	/**
	 * 本流程的动态表单数据记录对象，就是下面列表的外壳
	 */
	private BPM2FormRecordBean formRecord = null;
	/**
	 * Map<控件编码, 控件对象>
	 */
	private Map<String, BPM2ItemDefineBean> formVarMap = null;
	/**
	 * 运行变量，数据计算结果则在此中存放.
	 * Map<变量名，变量值>
	 */
	private Map<String, String> runtimeVarMap = null;

	/**
	 * 构造函数
	 */
	public BPM2InstancePO() {
		// The maps are created here so getVar, getRuntimeVar, setVarValue and fillVarValue can use
		// them without null checks.
		this.formVarMap = new HashMap<String, BPM2ItemDefineBean>();
		this.runtimeVarMap =  new HashMap<String, String>();
	}

	/**
	 * @return the instID
	 */
	public String getInstID() {
		return instID;
	}
	

	/**
	 * @return the activityID
	 */
	public String getActivityID() {
		return this.activityID;
	}

	/**
	 * @param activityID the activityID to set
	 */
	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	/**
	 * @return the batchNum
	 */
	public String getBatchNum() {
		return this.batchNum;
	}

	/**
	 * @param batchNum the batchNum to set
	 */
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	/**
	 * @param instID the instID to set
	 */
	public void setInstID(String instID) {
		this.instID = instID;
	}

	/**
	 * @return the defKey
	 */
	public String getDefKey() {
		return defKey;
	}

	/**
	 * 并查询流程定义自动设置defText变量(定义名称)
	 * @param defKey the defKey to set
	 */
	public void setDefKey(String defKey) {
		this.defKey = defKey;
		// The display name comes from the cached process definition. If no definition is found,
		// the key itself is used as defText.
		BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
		if (definition != null)
		{
			this.defText = definition.getDefText();
		} else {
			this.defText = defKey;
		}
	}

	/**
	 * @return the custID
	 */
	public String getCustID() {
		return custID;
	}

	/**
	 * 并且调用动态表单接口获取客户详细数据
	 * @param custID the custID to set
	 */
	public void setCustID(String custID) {
		this.custID = custID;
		try
		{
			// The value is trimmed first. A blank value or the literal text "null" skips loading,
			// and customer keeps whatever it held before.
			if(custID != null)
			{
				this.custID = custID.trim();
				if ( this.custID.length()>0 && !"null".equals(this.custID))
				{
					this.customer = null;
					// 获得用户请求对象
					HttpServletRequest request = ServletActionContext.getRequest();
					// 提取BPM2数据接口类
					IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
					 //根据表单名称查询PK控件
					BPM2ItemDefineBean pkItem = bpm2FormDefineService.getPKItem("TBL_CUSTOMER");
					// The record is loaded by primary key, and its display values use the locale
					// of the current Struts request.
					List<BPM2ItemDefineBean> customerItemList = bpm2FormDefineService.getItemDefineList("TBL_CUSTOMER");
					
					//根据主键从数据库获取数据
					this.customer = bpm2FormDefineService.getFormRecordByPK(
							"TBL_CUSTOMER", pkItem, customerItemList, this.custID);
					//计算客户相关控件的显示值
					BPM2FormUtil.fillItemValueDesc(this.customer, customerItemList, request.getLocale());
				}
			}
		}catch(Exception ex)
		{
			// Every failure is printed and swallowed, and custID stays set. If the load succeeded
			// but filling display values failed, customer holds a record without display values.
			ex.printStackTrace();
		}
	}

	/**
	 * @return the instState
	 */
	public String getInstState() {
		return instState;
	}

	/**
	 * 并且查询系统参数类型"0F"自动设置instStateDesc变量(状态文本)
	 * @param instState the instState to set
	 */
	public void setInstState(String instState) {
		this.instState = instState;
		// String.valueOf turns a null state into "null", so the lookup never receives null. An
		// unknown state falls back to the raw value for display.
		ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_BPM_INST_STATE, String.valueOf(instState));
		if (param != null) {
			this.instStateDesc = param.getNodeName();
		} else {
			this.instStateDesc = instState;
		}
	}


	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * @return the superInstID
	 */
	public String getSuperInstID() {
		return superInstID;
	}

	/**
	 * @param superInstID the superInstID to set
	 */
	public void setSuperInstID(String superInstID) {
		this.superInstID = superInstID;
	}

	/**
	 * @return the curNodeName
	 */
	public String getCurNodeName() {
		return curNodeName;
	}

	
	/**
	 * 根据流程定义和节点名称设置curNode和curNodeText
	 * 
	 * @param curNodeName the curNodeName to set
	 */
	public void setCurNodeName(String curNodeName) {
		this.curNodeName = curNodeName;
		// This looks up the definition by the current defKey, so setDefKey must be called first.
		// If no definition is found, curNode keeps its previous value and only curNodeText is
		// reset.
		BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
		if (definition != null)
		{
			this.curNode = definition.getNode(curNodeName);
			if(this.curNode!=null)
			{
				this.curNodeText = this.curNode.getText();
			}else{
				this.curNodeText = curNodeName;
			}
		} else {
			this.curNodeText = curNodeName;
		}
	}
	

	/**
	 * @return the defText
	 */
	public String getDefText() {
		return defText;
	}

	/**
	 * @return the instStateDesc
	 */
	public String getInstStateDesc() {
		return instStateDesc;
	}

	/**
	 * @return the curNodeText
	 */
	public String getCurNodeText() {
		return curNodeText;
	}
	
	

	/**
	 * @return the curTask
	 */
	public BPM2TaskPO getCurTask() {
		return curTask;
	}

	/**
	 * @param curTask the curTask to set
	 */
	public BPM2TaskPO setCurTask(BPM2TaskPO curTask) {
		// Returns its argument, so the call can be used inside an expression.
		this.curTask = curTask;
		return curTask;
	}

	/**
	 * @return the createBy
	 */
	public String getCreateBy() {
		return createBy;
	}

	/**
	 * 设置创建者，并查询创建者显示名
	 * @param createBy the createBy to set
	 */
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
		// Falls back to the raw id when no user name is found.
		this.createByName = SmartCRMAppContext.getAppContext().getUserName(createBy);
		if (this.createByName == null) {
			this.createByName = createBy;
		}
	}

	/**
	 * @return the formVarMap
	 */
	public Map<String, BPM2ItemDefineBean> getFormVarMap() {
		return formVarMap;
	}

	/**
	 * @param formVarMap the formVarMap to set
	 */
	public void setFormVarMap(Map<String, BPM2ItemDefineBean> formVarMap) {
		this.formVarMap = formVarMap;
	}

	/**
	 * 获取创建者显示
	 * @return the createByName
	 */
	public String getCreateByName() {
		return createByName;
	}

	public BaseNode getCurNode() {
		return curNode;
	}

	public void setCurNode(BaseNode curNode) {
		this.curNode = curNode;
	}

	public Integer getCustReqTimes() {
		return custReqTimes;
	}

	public void setCustReqTimes(Integer custReqTimes) {
		this.custReqTimes = custReqTimes;
	}
	/**
	 * 流程来源
	 * @return the instSource
	 */
	public String getInstSource() {
		return instSource;
	}
	
	public void setInstSource(String instSource) {
		this.instSource = instSource;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing and equality use only instID. Two instances with null instID are therefore
		// equal, and changing instID while an instance sits in a hash-based collection hides it.
		result = prime * result + ((instID == null) ? 0 : instID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BPM2InstancePO other = (BPM2InstancePO) obj;
		if (instID == null) {
			if (other.instID != null)
				return false;
		} else if (!instID.equals(other.instID))
			return false;
		return true;
	}



	/**
	 * @return the formRecord
	 */
	public BPM2FormRecordBean getFormRecord() {
		return formRecord;
	}

	/**
	 * @param formRecord the formRecord to set
	 */
	public void setFormRecord(BPM2FormRecordBean formRecord) {
		// A null argument leaves the current record and formVarMap untouched.
		if(formRecord == null){
			return;
		}
		// A fresh record bean and cloned items are used, so setVarValue changes the copies, not
		// the caller's record. The argument must have a non-null column list.
		this.formRecord = new BPM2FormRecordBean(formRecord.getTableCode(), formRecord.getRecordID());
		
		// Only form variables are reset. runtimeVarMap keeps its entries.
		this.formVarMap.clear();
		
		//重新设置FormRecord
		List<BPM2ItemDefineBean> columnList = new ArrayList<BPM2ItemDefineBean>();
		for ( int iItemIdx = 0 ; iItemIdx < formRecord.getColumnList().size() ; iItemIdx++){
			BPM2ItemDefineBean item = formRecord.getColumnList().get(iItemIdx).cloneMe();
			// Order is renumbered from list position: three columns become 1, 2 and 3, whatever
			// order they carried before.
			item.setOrder( iItemIdx + 1 );
			// With a repeated code, both clones stay in the list, but only the later one is
			// reachable by name.
			this.formVarMap.put(item.getCode(), item);
			columnList.add(item);
		}
		this.formRecord.setColumnList(columnList);
	}

	
	/**
	 * 根据控件名获取流程表单变量字段属性.
	 * 
	 * @param varName
	 * @return 控件定义对象
	 */
	public BPM2ItemDefineBean getVar(String varName) {
		return formVarMap.get(varName);
	}
	
	/**
	 * 根据变量名获取流程运行变量.
	 * 
	 * @param varName 变量字段名
	 * @return 字段值
	 */
	public String getRuntimeVar(String varName) {
		return runtimeVarMap.get(varName);
	}

	/**
	 * 设置表单字段的值.
	 * 注：如果column中无，则设置到流程运行变量map中
	 * 
	 * @param varName 字段名
	 * @param varValue 字段值
	 */
	public void setVarValue(String varName, Object varValue) throws Exception{
		// A form field with this name takes priority. Any other name becomes a runtime variable.
		// In both cases the value is converted to a string.
		BPM2ItemDefineBean varDefine = this.formVarMap.get(varName);
		if(varDefine != null)
		{
			varDefine.setValue(BPM2Util.getVarStringValue(varValue));
		}
		else
		{
			this.runtimeVarMap.put(varName, BPM2Util.getVarStringValue(varValue));			
		}
	}
	
	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the updateBy
	 */
	public String getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy the updateBy to set
	 */
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
		this.updateByName = SmartCRMAppContext.getAppContext().getUserName(updateBy);
		if (this.updateByName == null) {
			this.updateByName = updateBy;
		}
	}

	/**
	 * @return the updateByName
	 */
	public String getUpdateByName() {
		return updateByName;
	}

	/**
	 * @return the custName
	 */
	public String getCustName() {
		return custName;
	}
	


	/**
	 * @return the customer
	 */
	public BPM2FormRecordBean getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(BPM2FormRecordBean customer) {
		this.customer = customer;
	}

	/**
	 * @return the survey
	 */
	public Map<String, BPM2FormRecordBean> getSurvey() {
		return survey;
	}

	/**
	 * @param survey the survey to set
	 */
	public void setSurvey(Map<String, BPM2FormRecordBean> survey) {
		this.survey = survey;
	}
	
	/**
	 * 获取指定问卷记录.
	 * 
	 * @param formID	问卷ID
	 * @return
	 */
	public BPM2FormRecordBean getSurvey(String formID) {
		// Found records are cached per formID. A miss is not cached, so each later call queries
		// again.
		if (this.survey == null){
			this.survey = new HashMap<String, BPM2FormRecordBean>();
		}
		BPM2FormRecordBean surveyRecord = this.survey.get(formID);
		if (surveyRecord != null){
			return surveyRecord;
		}
		try	{
			//根据表单ID得到表单数据存储的表名
			String formTableCode = "SURVEY_FORM_" + formID;
			IBPM2DataService bpm2DataService = (IBPM2DataService) SpringContextUtil.getBean("bpm2DataService");
			// formID must be numeric. Otherwise Long.valueOf throws, the exception is swallowed
			// below, and null is returned. For example, formID "12" reads table SURVEY_FORM_12.
			List<BPM2TaskPO> taskList = bpm2DataService.getProcessTask(this.instID,"survey",Long.valueOf(formID));
			if(taskList != null && taskList.size() >0){
				// Only the first task returned is used, and only the first matching record of at
				// most 10.
				BPM2TaskPO taskPO = taskList.get(0);
				// 提取BPM2数据接口类
				IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
				 //根据表单名称查询PK控件
				BPM2ItemDefineBean pkItem = bpm2FormDefineService.getPKItem(formTableCode);
				List<BPM2ItemDefineBean> allItemList = bpm2FormDefineService.getItemDefineList(formTableCode);
				//根据条件从数据库获取数据
				List<BPM2FormRecordBean> surveyRecordList = bpm2FormDefineService.getFormRecords(formTableCode, pkItem, allItemList, "TASK_ID='" + taskPO.getTaskID().toString() + "'", null, 10);
				if(surveyRecordList != null && surveyRecordList.size() > 0){
					surveyRecord = surveyRecordList.get(0);
					if(surveyRecord != null){
						this.survey.put(formID, surveyRecord);
					}
				}
			}
			
			
		} catch (Exception ex)	{
			ex.printStackTrace();
		}
		return surveyRecord;
	}

	/**
	 * 装载当前任务对象，取当前任务节点下的最后一个任务
	 * 
	 * @param dataService
	 * @throws Exception
	 */
	public void loadCurTask(IBPM2DataService dataService) throws Exception{
		// Only task-type nodes load a task. For other nodes, curTask keeps its previous value.
		if (this.getCurNode() == null || !"task".equals(this.getCurNode().getType())){
			return;
		}
		
		// 查看手工任务
		List<BPM2TaskPO> taskList = dataService.getProcessTaskByNodeName(this.getInstID(),this.getCurNode().getName());
		// No tasks for the node leaves the previous curTask in place.
		if (taskList == null || taskList.size() <=0 ){
			return;
		}
		// The last element of the returned list is taken as the current task.
		this.curTask = taskList.get(taskList.size()-1);
	}

	

	/**
	 * 把运行变量和表单变量填入varMapKeyByName，选择类控件填显示值
	 * @param varMapKeyByName 目标Map<变量名, 值>
	 */
	public void fillVarValue(Map<String,String> varMapKeyByName){
		// 先装载运行时变量
		varMapKeyByName.putAll(this.runtimeVarMap);

		// Runtime variables are loaded first, so a form field with the same name overwrites them.
		List<BPM2ItemDefineBean> itemList = new ArrayList<BPM2ItemDefineBean>(this.formVarMap.values());
		
		for (int iItemIdx = 0 ; iItemIdx < itemList.size() ; iItemIdx++){
			BPM2ItemDefineBean item = itemList.get(iItemIdx);
				
			// Choice-type controls write their display text; all others write the raw value.
			if("checkbox".equals(item.getShowType()) 
					|| "radio".equals(item.getShowType())
					|| "tree".equals(item.getShowType())
					|| "select".equals(item.getShowType())) {
				varMapKeyByName.put(item.getCode(), item.getValueDesc());
			} else {
				varMapKeyByName.put(item.getCode(), item.getValue());
			}
		}
	}
	

	/**
	 * @return the qaResult
	 */
	public String getQaResult() {
		return qaResult;
	}

	/**
	 * @param qaResult the qaResult to set
	 */
	public void setQaResult(String qaResult) {
		this.qaResult = qaResult;
	}


}
