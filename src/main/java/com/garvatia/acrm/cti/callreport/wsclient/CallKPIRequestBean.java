package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for callKPIRequestBean complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="callKPIRequestBean">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="agentIDs" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="curPackNo" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="endTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="interval" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="projectCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="reportType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="requestID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="splitIDs" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="startTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="statObjType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "callKPIRequestBean", propOrder = {
    "agentIDs",
    "curPackNo",
    "endTime",
    "interval",
    "projectCode",
    "reportType",
    "requestID",
    "splitIDs",
    "startTime",
    "statObjType"
})
public class CallKPIRequestBean {

    // With field access, JAXB reads these fields directly, so getters and setters play no part in
    // marshalling. Each field name must also appear in propOrder, which fixes element order.
    protected String agentIDs;
    // Required by the schema and primitive, so it is always sent, as 0 when it was never set.
    protected int curPackNo;
    // Optional. A null value leaves the element out of the request.
    protected String endTime;
    // An optional Integer, unlike curPackNo. Null omits the element instead of sending 0.
    protected Integer interval;
    // projectCode, reportType and statObjType are free strings, and this class does not restrict
    // their values.
    protected String projectCode;
    protected String reportType;
    // requestID is passed through unchecked; nothing in this class generates or validates it.
    protected String requestID;
    // splitIDs and agentIDs are single strings, not lists, so several IDs must be packed into one
    // string by the caller.
    protected String splitIDs;
    // startTime and endTime travel as plain strings, with no format or range check in this class.
    protected String startTime;
    // Renaming a field without editing propOrder makes JAXB context creation fail.
    protected String statObjType;

    /**
     * Gets the value of the agentIDs property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentIDs() {
        return agentIDs;
    }

    /**
     * Sets the value of the agentIDs property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentIDs(String value) {
        // Setters store the value as given, without validation or trimming.
        this.agentIDs = value;
    }

    /**
     * Gets the value of the curPackNo property.
     * 
     */
    public int getCurPackNo() {
        // Returns 0 when setCurPackNo was never called.
        return curPackNo;
    }

    /**
     * Sets the value of the curPackNo property.
     * 
     */
    public void setCurPackNo(int value) {
        // Any int is accepted, including zero and negatives.
        this.curPackNo = value;
    }

    /**
     * Gets the value of the endTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndTime(String value) {
        this.endTime = value;
    }

    /**
     * Gets the value of the interval property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setInterval(Integer value) {
        // Passing null removes interval from the request.
        this.interval = value;
    }

    /**
     * Gets the value of the projectCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProjectCode() {
        return projectCode;
    }

    /**
     * Sets the value of the projectCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProjectCode(String value) {
        this.projectCode = value;
    }

    /**
     * Gets the value of the reportType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportType() {
        return reportType;
    }

    /**
     * Sets the value of the reportType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportType(String value) {
        this.reportType = value;
    }

    /**
     * Gets the value of the requestID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Sets the value of the requestID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestID(String value) {
        this.requestID = value;
    }

    /**
     * Gets the value of the splitIDs property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSplitIDs() {
        return splitIDs;
    }

    /**
     * Sets the value of the splitIDs property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSplitIDs(String value) {
        this.splitIDs = value;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartTime(String value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the statObjType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatObjType() {
        return statObjType;
    }

    /**
     * Sets the value of the statObjType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatObjType(String value) {
        this.statObjType = value;
    }

}
