package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getCallKPIResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getCallKPIResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://www.garvatia.com}callKPIResponseBean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCallKPIResponse", propOrder = {
    "_return"
})
public class GetCallKPIResponse {

    // The XML element is named return, which is a Java keyword, so the field is _return and this
    // annotation restores the XML name. propOrder lists the Java name _return, not the XML one.
    @XmlElement(name = "return")
    protected CallKPIResponseBean _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link CallKPIResponseBean }
     *     
     */
    public CallKPIResponseBean getReturn() {
        // Null when the response has no return element, which the schema allows.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link CallKPIResponseBean }
     *     
     */
    public void setReturn(CallKPIResponseBean value) {
        this._return = value;
    }

}
