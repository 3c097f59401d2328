/*
 * Holds one agent's statistics for a single stat time: a list of KPI fields and a list of
 * per-skill-group statistics. The constructor creates both lists empty. The getters return the
 * live lists, so a caller that edits them changes this record. The setters replace a list
 * outright.
 */
package com.garvatia.acrm.cti.callreport.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 座席在一个具体时间段内的统计数据
 * 
 */
public class AgentStatRecordBean implements Serializable {
	private static final long serialVersionUID = -1217666504590117670L;
	
	private String statTime = null;		// 统计日期
	private List<StatFieldBean> KPIList = null;		// 座席的统计KPI列表
	private List<SplitStatBean> splitStatList = null;	// 技能组统计列表
	
	public AgentStatRecordBean(String statTime){
		this.statTime = statTime;
		// Both lists start empty rather than null, so addKPIFiled and addSplitStat can append
		// straight after construction.
		KPIList = new ArrayList<StatFieldBean>();
		splitStatList = new ArrayList<SplitStatBean>();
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
	public void setKPIList(List<StatFieldBean> KPIList) {
		this.KPIList = KPIList;
	}
	public List<SplitStatBean> getSplitStatList() {
		return splitStatList;
	}
	public void setSplitStatList(List<SplitStatBean> splitStatList) {
		this.splitStatList = splitStatList;
	}
	
	/**
	 * Appends in call order and keeps duplicates.
	 */
	public void addKPIFiled(StatFieldBean statFiled){
		KPIList.add(statFiled);
	}
	
	public void addSplitStat(SplitStatBean splitStat){
		splitStatList.add(splitStat);
	}

}
