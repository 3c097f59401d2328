/*
 * Holds one record of an export run: the config it ran, the user, the saved file name, start and
 * end times, a state string, the SQL text, the total record count and an error message. It has
 * only getters and setters, with no checks or logic.
 */
package com.garvatia.acrm.data2.dexport.models.beans;

import java.io.Serializable;
import java.util.Date;

public class Data2ExportHistoryBean implements Serializable{

	private static final long serialVersionUID = -3658903782121599326L;
	private Long id=null;
	/**
	 * The config is kept by reference, not by id. Serializing a history bean therefore serializes
	 * the config too, which must itself be Serializable for that to succeed.
	 */
	private Data2ExportConfigBean configBean=null;
	private String userID=null;
	private String savedFileName=null;
	private Date startTime=null;
	private Date endTime=null;
	private String exportState=null;
	private String executeSQL=null;
	/**
	 * Boxed Integer, so null is allowed and stays distinct from a count of zero.
	 */
	private Integer totalRecord=null;
	private String errorMessage=null;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Data2ExportConfigBean getConfigBean() {
		return configBean;
	}
	public void setConfigBean(Data2ExportConfigBean configBean) {
		this.configBean = configBean;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getSavedFileName() {
		return savedFileName;
	}
	public void setSavedFileName(String savedFileName) {
		this.savedFileName = savedFileName;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getExportState() {
		return exportState;
	}
	public void setExportState(String exportState) {
		this.exportState = exportState;
	}
	public String getExecuteSQL() {
		return executeSQL;
	}
	public void setExecuteSQL(String executeSQL) {
		this.executeSQL = executeSQL;
	}
	public Integer getTotalRecord() {
		return totalRecord;
	}
	public void setTotalRecord(Integer totalRecord) {
		this.totalRecord = totalRecord;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
}
