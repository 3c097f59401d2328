/*
 * Holds the settings that a single shared instance passes to every worker thread. The defaults
 * (60-second loops, 100 records per fetch and per pack) apply only until main overwrites them from
 * the properties file. The loop times are in seconds and the workers turn them into milliseconds;
 * the start and stop time strings are stored as read.
 */
package com.garvatia.acrm.interaction.sms.jar;

public class SMSConfig {
	private String sendStartTime = null;
	private String sendStopTime = null;
	private int sendLoopTime = 60;
	private int sendPoolSize = 100;
	private int sendPackSize = 100;
	private int reportLooptime = 60;

	public String getSendStartTime() {
		return sendStartTime;
	}

	public void setSendStartTime(String sendStartTime) {
		this.sendStartTime = sendStartTime;
	}

	public String getSendStopTime() {
		return sendStopTime;
	}

	public void setSendStopTime(String sendStopTime) {
		this.sendStopTime = sendStopTime;
	}

	public int getSendLoopTime() {
		return sendLoopTime;
	}

	public void setSendLoopTime(int sendLoopTime) {
		this.sendLoopTime = sendLoopTime;
	}

	public int getSendPoolSize() {
		return sendPoolSize;
	}

	public void setSendPoolSize(int sendPoolSize) {
		this.sendPoolSize = sendPoolSize;
	}

	public int getSendPackSize() {
		return sendPackSize;
	}

	public void setSendPackSize(int sendPackSize) {
		this.sendPackSize = sendPackSize;
	}

	public int getReportLooptime() {
		return reportLooptime;
	}

	public void setReportLooptime(int reportLooptime) {
		this.reportLooptime = reportLooptime;
	}
}
