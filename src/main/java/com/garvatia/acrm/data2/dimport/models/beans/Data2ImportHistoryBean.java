/*
 * Carries the record of one import run under a configuration: who ran it, the uploaded file's
 * original and saved names, its start and end times, state, record and task totals, and the
 * resulting error or success text. It is a plain holder with no logic of its own.
 * Data2ImportTableHistoryBean instances point back to it through historyBean to record the
 * per-table results of the same run.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * DATA2模块：数据导入执行历史信息
 */
public class Data2ImportHistoryBean implements Serializable {

    private static final long serialVersionUID = 2620145844122213587L;

    // 主键ID
    private Long id = null;

    // 所属数据导入配置
    private Data2ImportConfigBean configBean = null;

    // 数据导入批量编码
    private String batchNum = null;

    // 操作员
    private String userID = null;

    // 备注内容
    private String remark = null;

    // 原始导入文件名
    private String orgFileName = null;

    // 保存的导入文件名
    private String savedFileName = null;

    // 导入开始时间
    private Date startTime = null;

    // 导入结束时间
    private Date endTime = null;

    // 导入状态
    private String importState = null;

    // 总记录数
    private Integer totalRecord = null;

    // 总任务数
    private Integer taskAmount = null;

    // 错误信息
    private String errorMessage = null;

    // 成功信息
    private String successsMessage = null;

    /**
     * Every field, including the counters totalRecord and taskAmount, starts null here, unlike the
     * per-table history bean whose constructor zeroes its counts, so readers of these Integers
     * must allow for null before unboxing.
     */
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Data2ImportConfigBean getConfigBean() {
        return configBean;
    }
    /**
     * The setter keeps the given reference, so later changes to that configuration object are seen
     * through this bean.
     */
    public void setConfigBean(Data2ImportConfigBean configBean) {
        this.configBean = configBean;
    }
    public String getBatchNum() {
        return batchNum;
    }
    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }
    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getOrgFileName() {
        return orgFileName;
    }
    public void setOrgFileName(String orgFileName) {
        this.orgFileName = orgFileName;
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
    public String getImportState() {
        return importState;
    }
    public void setImportState(String importState) {
        this.importState = importState;
    }
    public Integer getTotalRecord() {
        return totalRecord;
    }
    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }
    public Integer getTaskAmount() {
        return taskAmount;
    }
    public void setTaskAmount(Integer taskAmount) {
        this.taskAmount = taskAmount;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public String getSuccesssMessage() {
        return successsMessage;
    }
    public void setSuccesssMessage(String successsMessage) {
        this.successsMessage = successsMessage;
    }
}
