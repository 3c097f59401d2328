/*
 * Serializable settings of one scheduled task: name, description, class name, period, last run
 * time, link and two string flags. All are null until set, with plain getters and setters.
 */
package com.garvatia.acrm.config.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务, 以taskName为标识
 */
public class ScheduleTaskBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 任务名称 */
	private String taskName = null;

	/** 任务描述 */
	private String taskText = null;

	/** 执行类名, 实现ScheduleTask */
	private String taskClassName = null;

	/** 执行周期(秒) */
	private Integer taskPeriod = null;

	/** 上次执行时间 */
	private Date lastRunTime = null;

	/** 消息的查询链接 */
	private String searchUrl = null;

	/** 状态: 1启用 */
	private String state = null;

	/** 是否实时任务: 1在Web应用中刷新, 0由ScheduleTaskRunner执行 */
	private String isRealTimeTask = null;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskText() {
		return taskText;
	}

	public void setTaskText(String taskText) {
		this.taskText = taskText;
	}

	public String getTaskClassName() {
		return taskClassName;
	}

	public void setTaskClassName(String taskClassName) {
		this.taskClassName = taskClassName;
	}

	public Integer getTaskPeriod() {
		return taskPeriod;
	}

	/**
	 * A null period stays null; unboxing it into an int throws NullPointerException.
	 */
	public void setTaskPeriod(Integer taskPeriod) {
		this.taskPeriod = taskPeriod;
	}

	public Date getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(Date lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getState() {
		return state;
	}

	/**
	 * state and isRealTimeTask are strings, so their flag values compare as text such as "1", not
	 * as numbers.
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The getter name makes the bean property isRealTimeTask, so DataMappingConvertUtils fills it
	 * from a column such as IS_REAL_TIME_TASK.
	 */
	public String getIsRealTimeTask() {
		return isRealTimeTask;
	}

	public void setIsRealTimeTask(String isRealTimeTask) {
		this.isRealTimeTask = isRealTimeTask;
	}
}
