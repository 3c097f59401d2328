package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getConfigDataResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getConfigDataResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://www.garvatia.com}ctiConfigDataResponse" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigDataResponse", propOrder = {
    "_return"
})
public class GetConfigDataResponse {

    // Same mapping as GetCallKPIResponse: return is a Java keyword, so the field is _return and is
    // renamed here. propOrder must keep the Java name.
    @XmlElement(name = "return")
    protected CtiConfigDataResponse _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link CtiConfigDataResponse }
     *     
     */
    public CtiConfigDataResponse getReturn() {
        // Null when the optional return element is absent, so callers must check it before reading
        // any result fields.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link CtiConfigDataResponse }
     *     
     */
    public void setReturn(CtiConfigDataResponse value) {
        this._return = value;
    }

}
