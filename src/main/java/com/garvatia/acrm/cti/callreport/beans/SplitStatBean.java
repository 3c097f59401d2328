/*
 * Collects one skill group's statistics across stat times: the ID and name identify the group, and
 * recordList holds one SplitStatRecordBean per stat time, appended through addStatRecord. The
 * constructor creates the list empty, and getRecordList returns that live list.
 */
package com.garvatia.acrm.cti.callreport.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 技能组在一段时间内的统计数据
 * 
 */
public class SplitStatBean implements Serializable {
	private static final long serialVersionUID = 5659931702689633159L;

	private Integer splitID = null;
	private String splitName = null;
	private List<SplitStatRecordBean> recordList = null;	// 技能组统计数据列表
	
	public SplitStatBean(Integer splitID, String splitName){
		this.splitID = splitID;
		this.splitName = splitName;
		this.recordList = new ArrayList<SplitStatRecordBean>();
	}
	
	public Integer getSplitID() {
		return splitID;
	}
	public void setSplitID(Integer splitID) {
		this.splitID = splitID;
	}
	public String getSplitName() {
		return splitName;
	}
	public void setSplitName(String splitName) {
		this.splitName = splitName;
	}
	public List<SplitStatRecordBean> getRecordList() {
		return recordList;
	}
	public void setRecordList(List<SplitStatRecordBean> recordList) {
		this.recordList = recordList;
	}
	
	/**
	 * 添加一个技能组单个统计日期的技能组统计数据
	 * @param statRecord
	 */
	public void addStatRecord(SplitStatRecordBean statRecord){
		// Keeps insertion order and does not check for a repeated stat time.
		recordList.add(statRecord);
	}
}
