package com.garvatia.acrm.cti.callreport.wsclient;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.garvatia.acrm.cti.callreport.wsclient package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName must equal the name and namespace in the matching XmlElementDecl below, or the
     * created element marshals under a different name.
     */
    private final static QName _GetCallKPIResponse_QNAME = new QName("http://www.garvatia.com", "getCallKPIResponse");
    private final static QName _GetCallKPI_QNAME = new QName("http://www.garvatia.com", "getCallKPI");
    private final static QName _GetConfigDataResponse_QNAME = new QName("http://www.garvatia.com", "getConfigDataResponse");
    /**
     * Keep these four names in step with the RequestWrapper and ResponseWrapper local names on
     * AvayaCallService.
     */
    private final static QName _GetConfigData_QNAME = new QName("http://www.garvatia.com", "getConfigData");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.garvatia.acrm.cti.callreport.wsclient
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetCallKPIResponse }
     * 
     */
    public GetCallKPIResponse createGetCallKPIResponse() {
        // Each creator returns a fresh, empty instance, with no caching.
        return new GetCallKPIResponse();
    }

    /**
     * Create an instance of {@link GetConfigDataResponse }
     * 
     */
    public GetConfigDataResponse createGetConfigDataResponse() {
        return new GetConfigDataResponse();
    }

    /**
     * Create an instance of {@link GetCallKPI }
     * 
     */
    public GetCallKPI createGetCallKPI() {
        return new GetCallKPI();
    }

    /**
     * Create an instance of {@link GetConfigData }
     * 
     */
    public GetConfigData createGetConfigData() {
        return new GetConfigData();
    }

    /**
     * Create an instance of {@link CallKPIRequestBean }
     * 
     */
    public CallKPIRequestBean createCallKPIRequestBean() {
        // Returns a bean with every object field null and curPackNo 0. That 0 is still sent
        // because the element is required.
        return new CallKPIRequestBean();
    }

    /**
     * Create an instance of {@link CallKPIResponseBean }
     * 
     */
    public CallKPIResponseBean createCallKPIResponseBean() {
        return new CallKPIResponseBean();
    }

    /**
     * Create an instance of {@link CtiConfigDataResponse }
     * 
     */
    public CtiConfigDataResponse createCtiConfigDataResponse() {
        return new CtiConfigDataResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCallKPIResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.garvatia.com", name = "getCallKPIResponse")
    public JAXBElement<GetCallKPIResponse> createGetCallKPIResponse(GetCallKPIResponse value) {
        // A null scope marks the element as global. Passing a null value still yields a
        // JAXBElement, whose content then counts as nil.
        return new JAXBElement<GetCallKPIResponse>(_GetCallKPIResponse_QNAME, GetCallKPIResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCallKPI }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.garvatia.com", name = "getCallKPI")
    public JAXBElement<GetCallKPI> createGetCallKPI(GetCallKPI value) {
        // The overloads that take a value wrap an existing bean so it marshals as a top-level
        // element.
        return new JAXBElement<GetCallKPI>(_GetCallKPI_QNAME, GetCallKPI.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigDataResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.garvatia.com", name = "getConfigDataResponse")
    public JAXBElement<GetConfigDataResponse> createGetConfigDataResponse(GetConfigDataResponse value) {
        return new JAXBElement<GetConfigDataResponse>(_GetConfigDataResponse_QNAME, GetConfigDataResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetConfigData }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.garvatia.com", name = "getConfigData")
    public JAXBElement<GetConfigData> createGetConfigData(GetConfigData value) {
        // Must stay in step with the GetConfigData class named in the RequestWrapper on
        // AvayaCallService.
        return new JAXBElement<GetConfigData>(_GetConfigData_QNAME, GetConfigData.class, null, value);
    }

}
