/*
 * Creates Axis client stubs for the gateway's two SOAP ports, the SOAP 1.2 port and the SOAP 1.1
 * port. Each port keeps its own endpoint address and port name in instance fields. The no-argument
 * getters turn the stored address into a URL and delegate to the URL overloads, which build the
 * stub and stamp it with the port name. The generic getPort and setEndpointAddress methods route
 * by port local name to these same fields and getters, so setters affect only stubs created
 * afterwards.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

import org.apache.axis.client.Service;

public class SMSServiceLocator extends Service implements SMSService {

    public SMSServiceLocator() {
    }


    public SMSServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Axis resolves the service from the WSDL at wsdlLoc under the given service QName.
     */
    public SMSServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * Read once per instance, when the instance is created, from the system property
     * wemedia.sms.address, with a built-in local URL as the fallback. Setting the property later
     * does not change an existing locator.
     */
    private java.lang.String SMSServiceSoap12_address = System.getProperty("wemedia.sms.address", "http://127.0.0.1:9481/webservice/smsservice.asmx");

    public java.lang.String getSMSServiceSoap12Address() {
        return SMSServiceSoap12_address;
    }

    /**
     * Becomes the stub's port name. Change it through the setter before fetching a stub, because
     * existing stubs keep the name they were given.
     */
    private java.lang.String SMSServiceSoap12WSDDServiceName = "SMSServiceSoap12";

    public java.lang.String getSMSServiceSoap12WSDDServiceName() {
        return SMSServiceSoap12WSDDServiceName;
    }

    public void setSMSServiceSoap12WSDDServiceName(java.lang.String name) {
        SMSServiceSoap12WSDDServiceName = name;
    }

    public SMSServiceSoap_PortType getSMSServiceSoap12() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // A malformed stored address surfaces as a ServiceException that wraps the
            // MalformedURLException.
            endpoint = new java.net.URL(SMSServiceSoap12_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSMSServiceSoap12(endpoint);
    }

    public SMSServiceSoap_PortType getSMSServiceSoap12(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            SMSServiceSoap12Stub _stub = new SMSServiceSoap12Stub(portAddress, this);
            _stub.setPortName(getSMSServiceSoap12WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault during stub construction yields null rather than an exception, so
            // callers must check the result for null.
            return null;
        }
    }

    /**
     * Only stubs created after this call use the new address.
     */
    public void setSMSServiceSoap12EndpointAddress(java.lang.String address) {
        SMSServiceSoap12_address = address;
    }

    /**
     * Both ports read the same system property, so setting it moves the SOAP 1.1 and SOAP 1.2
     * endpoints together.
     */
    private java.lang.String SMSServiceSoap_address = System.getProperty("wemedia.sms.address", "http://127.0.0.1:9481/webservice/smsservice.asmx");

    public java.lang.String getSMSServiceSoapAddress() {
        return SMSServiceSoap_address;
    }

    private java.lang.String SMSServiceSoapWSDDServiceName = "SMSServiceSoap";

    public java.lang.String getSMSServiceSoapWSDDServiceName() {
        return SMSServiceSoapWSDDServiceName;
    }

    public void setSMSServiceSoapWSDDServiceName(java.lang.String name) {
        SMSServiceSoapWSDDServiceName = name;
    }

    public SMSServiceSoap_PortType getSMSServiceSoap() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(SMSServiceSoap_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSMSServiceSoap(endpoint);
    }

    public SMSServiceSoap_PortType getSMSServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // SOAP 1.1 counterpart of getSMSServiceSoap12(URL), using the binding stub and the
            // SOAP port name.
            SMSServiceSoap_BindingStub _stub = new SMSServiceSoap_BindingStub(portAddress, this);
            _stub.setPortName(getSMSServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setSMSServiceSoapEndpointAddress(java.lang.String address) {
        SMSServiceSoap_address = address;
    }


    /**
     * Any interface assignable to SMSServiceSoap_PortType is matched by the first check and
     * receives the SOAP 1.2 stub. Every Throwable inside the try, including a malformed address or
     * a NullPointerException from a null class, is rethrown wrapped in a ServiceException.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            if (SMSServiceSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SMSServiceSoap12Stub _stub = new SMSServiceSoap12Stub(new java.net.URL(SMSServiceSoap12_address), this);
                _stub.setPortName(getSMSServiceSoap12WSDDServiceName());
                return _stub;
            }
            if (SMSServiceSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SMSServiceSoap_BindingStub _stub = new SMSServiceSoap_BindingStub(new java.net.URL(SMSServiceSoap_address), this);
                _stub.setPortName(getSMSServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the requested interface is not assignable to SMSServiceSoap_PortType.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // The two known local names go to their dedicated getters, and the interface argument is
        // then ignored. The namespace of portName is never compared.
        if ("SMSServiceSoap12".equals(inputPortName)) {
            return getSMSServiceSoap12();
        }
        else if ("SMSServiceSoap".equals(inputPortName)) {
            return getSMSServiceSoap();
        }
        else  {
            // For any other name, the stub comes from the interface lookup and is renamed to the
            // full QName. The cast assumes getPort returns an Axis Stub.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call, in the same namespace that getPorts uses.
        return new javax.xml.namespace.QName("http://mms.wemediacn.com/", "SMSService");
    }

    /**
     * Filled on the first getPorts call and reused after that. It stays null until then.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://mms.wemediacn.com/", "SMSServiceSoap12"));
            ports.add(new javax.xml.namespace.QName("http://mms.wemediacn.com/", "SMSServiceSoap"));
        }
        return ports.iterator();
    }

    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

        // Matching is exact and case-sensitive. For example, "SMSServiceSoap" updates
        // SMSServiceSoap_address, while "smsservicesoap" falls through to the exception.
        if ("SMSServiceSoap12".equals(portName)) {
            setSMSServiceSoap12EndpointAddress(address);
        }
        else
        if ("SMSServiceSoap".equals(portName)) {
            setSMSServiceSoapEndpointAddress(address);
        }
        else {
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is used, so a QName from any namespace with a matching local name is
        // accepted. A null QName throws a NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
