package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getCallKPI complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getCallKPI">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://www.garvatia.com}callKPIRequestBean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCallKPI", propOrder = {
    "arg0"
})
public class GetCallKPI {

    // Wrapper for the getCallKPI request. The field name must stay arg0 to match the WebParam name
    // on AvayaCallService and the schema element. A null value omits the element, since it is
    // optional.
    protected CallKPIRequestBean arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link CallKPIRequestBean }
     *     
     */
    public CallKPIRequestBean getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link CallKPIRequestBean }
     *     
     */
    public void setArg0(CallKPIRequestBean value) {
        this.arg0 = value;
    }

}
