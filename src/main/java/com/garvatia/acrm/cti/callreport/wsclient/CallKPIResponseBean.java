package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for callKPIResponseBean complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="callKPIResponseBean">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="callKPIData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="curPackNo" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="curPackRecordCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="requestID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="resultCode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="resultDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="resultDetail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="totalPackNum" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="totalRecordCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "callKPIResponseBean", propOrder = {
    "callKPIData",
    "curPackNo",
    "curPackRecordCount",
    "requestID",
    "resultCode",
    "resultDesc",
    "resultDetail",
    "totalPackNum",
    "totalRecordCount"
})
public class CallKPIResponseBean {

    // JAXB fills these fields directly when unmarshalling, and propOrder must list every field
    // name.
    protected String callKPIData;
    // The four int fields are required by the schema. If a response omits one anyway, it keeps the
    // Java default of 0, which cannot be told apart from a real zero.
    protected int curPackNo;
    protected int curPackRecordCount;
    // requestID is optional here and is null when the response leaves it out.
    protected String requestID;
    // Null when the response has no resultCode. Unboxing it straight to int then throws
    // NullPointerException.
    protected Integer resultCode;
    // resultDesc and resultDetail are optional and null when absent, so check them before use.
    protected String resultDesc;
    protected String resultDetail;
    protected int totalPackNum;
    protected int totalRecordCount;

    /**
     * Gets the value of the callKPIData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCallKPIData() {
        // Holds the payload unparsed, exactly as received. It is null when the element is absent.
        return callKPIData;
    }

    /**
     * Sets the value of the callKPIData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCallKPIData(String value) {
        this.callKPIData = value;
    }

    /**
     * Gets the value of the curPackNo property.
     * 
     */
    public int getCurPackNo() {
        // Same rule as the other int fields: 0 also means the element was absent.
        return curPackNo;
    }

    /**
     * Sets the value of the curPackNo property.
     * 
     */
    public void setCurPackNo(int value) {
        this.curPackNo = value;
    }

    /**
     * Gets the value of the curPackRecordCount property.
     * 
     */
    public int getCurPackRecordCount() {
        return curPackRecordCount;
    }

    /**
     * Sets the value of the curPackRecordCount property.
     * 
     */
    public void setCurPackRecordCount(int value) {
        this.curPackRecordCount = value;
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
     * Gets the value of the resultCode property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getResultCode() {
        return resultCode;
    }

    /**
     * Sets the value of the resultCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setResultCode(Integer value) {
        // Setters store values unchecked, so counts may be negative or inconsistent with each
        // other.
        this.resultCode = value;
    }

    /**
     * Gets the value of the resultDesc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultDesc() {
        return resultDesc;
    }

    /**
     * Sets the value of the resultDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultDesc(String value) {
        this.resultDesc = value;
    }

    /**
     * Gets the value of the resultDetail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultDetail() {
        return resultDetail;
    }

    /**
     * Sets the value of the resultDetail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultDetail(String value) {
        this.resultDetail = value;
    }

    /**
     * Gets the value of the totalPackNum property.
     * 
     */
    public int getTotalPackNum() {
        // Returns 0 if the element was missing, not only when the total is zero.
        return totalPackNum;
    }

    /**
     * Sets the value of the totalPackNum property.
     * 
     */
    public void setTotalPackNum(int value) {
        this.totalPackNum = value;
    }

    /**
     * Gets the value of the totalRecordCount property.
     * 
     */
    public int getTotalRecordCount() {
        // 0 when absent, like totalPackNum.
        return totalRecordCount;
    }

    /**
     * Sets the value of the totalRecordCount property.
     * 
     */
    public void setTotalRecordCount(int value) {
        this.totalRecordCount = value;
    }

}
