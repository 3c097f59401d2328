/*
 * Remote interface that both port stubs implement. It offers seven gateway operations: single
 * send, bulk send, cancel by message ID, state lookup by message ID, receipt lookup by time and
 * page index, receipt lookup from a sequence start ID, and paged inbound-message lookup. Query
 * results come back as wrapper objects whose raw XML elements callers read through get_any.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

/**
 * Every call is a remote SOAP invocation, so any of them may throw RemoteException.
 */
public interface SMSServiceSoap_PortType extends java.rmi.Remote {

    /**
     * 短信发送接口
     */
    public java.lang.String sendSMS(java.lang.String mobile, int smsPriority, java.lang.String message, java.util.Calendar sendTime, java.lang.String token) throws java.rmi.RemoteException;

    /**
     * 群发短信发送接口
     */
    public java.lang.String sendSMSCovey(java.lang.String mobiles, java.lang.String contents) throws java.rmi.RemoteException;

    /**
     * 短信状态获取接口
     */
    public QuerySMSStateResponseQuerySMSStateResult querySMSState(java.lang.String messageID) throws java.rmi.RemoteException;

    /**
     * 根据时间查询发送回执报告
     */
    public QuerySmsSendRecordResponseQuerySmsSendRecordResult querySmsSendRecord(java.util.Calendar queryTime, int pageindex, java.lang.String token) throws java.rmi.RemoteException;

    /**
     * 短信取消接口
     */
    public java.lang.String canelSMS(java.lang.String messageID) throws java.rmi.RemoteException;

    /**
     * 上行信息获取接口
     */
    public QuerySMSUPResponseQuerySMSUPResult querySMSUP(int PageIndex, int PageSize, java.lang.String sendNumber, java.lang.String token) throws java.rmi.RemoteException;

    /**
     * 根据ID获取发送回执报告
     */
    public QuerySmsSeqReportResponseQuerySmsSeqReportResult querySmsSeqReport(int startID, java.lang.String token) throws java.rmi.RemoteException;
}
