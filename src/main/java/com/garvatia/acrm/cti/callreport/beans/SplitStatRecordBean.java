/*
 * Holds one skill group's KPI fields for a single stat time, in the same shape as the agent-level
 * record but without nested skill-group lists. Both constructors create an empty KPI list. The
 * no-argument one leaves statTime null until setStatTime is called.
 */
package com.garvatia.acrm.cti.callreport.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 技能组在一个指定时间段内的统计数据
 * 
 */
public class SplitStatRecordBean implements Serializable {
	private static final long serialVersionUID = -3294145841188460661L;
	
	private String statTime = null;
	private List<StatFieldBean> KPIList = null;	// 统技能组统计的KPI列表
	
	public SplitStatRecordBean(){
		KPIList = new ArrayList<StatFieldBean>();
	}
	
	public SplitStatRecordBean(String statTime){
		this.statTime = statTime;
		KPIList = new ArrayList<StatFieldBean>();
	}
	
	public String getStatTime() {
		return statTime;
	}
	public void setStatTime(String statTime) {
		this.statTime = statTime;
	}
	public List<StatFieldBean> getKPIList() {
		return KPIList;
	}
	public void setKpiList(List<StatFieldBean> KPIList) {
		this.KPIList = KPIList;
	}
	
	/**
	 * Appends in call order and keeps duplicates.
	 */
	public void addKPIFiled(StatFieldBean statFiled){
		KPIList.add(statFiled);
	}
}
