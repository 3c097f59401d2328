/*
 * Groups one agent's per-period statistic records under the agent's id and name. The constructor
 * starts an empty list, and addStatRecord appends to it in call order, duplicates and null
 * included. With no no-argument constructor, DataMappingConvertUtils cannot build it.
 */
package com.garvatia.acrm.cti.callreport.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 座席在一段时间内的统计数据
 * 
 */
public class AgentStatBean implements Serializable {
	private static final long serialVersionUID = 3517204412961520383L;

	private String agentID = null;
	private String agentName = null;
	private List<AgentStatRecordBean> recordList = null;	// 座席统计数据列表
	
	/**
	 * recordList always starts empty and non-null.
	 */
	public AgentStatBean(String agentID, String agentName){
		this.agentID = agentID;
		this.agentName = agentName;
		this.recordList = new ArrayList<AgentStatRecordBean>();
	}
	
	public String getAgentID() {
		return agentID;
	}
	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public List<AgentStatRecordBean> getRecordList() {
		return recordList;
	}
	/**
	 * The list is stored by reference and may be null, after which addStatRecord throws
	 * NullPointerException.
	 */
	public void setRecordList(List<AgentStatRecordBean> recordList) {
		this.recordList = recordList;
	}
	
	/**
	 * 添加一个座席单个统计时段的统计数据
	 * @param statRecord
	 */
	public void addStatRecord(AgentStatRecordBean statRecord){
		recordList.add(statRecord);
	}
}
