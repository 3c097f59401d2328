/*
 * Defines the client-side SOAP service for the SMS gateway. It exposes two ports, a SOAP 1.2 one
 * and a SOAP 1.1 one, and each can be fetched at its configured address or at an explicit URL.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

import javax.xml.rpc.Service;

public interface SMSService extends Service {
    public java.lang.String getSMSServiceSoap12Address();

    public SMSServiceSoap_PortType getSMSServiceSoap12() throws javax.xml.rpc.ServiceException;

    public SMSServiceSoap_PortType getSMSServiceSoap12(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getSMSServiceSoapAddress();

    public SMSServiceSoap_PortType getSMSServiceSoap() throws javax.xml.rpc.ServiceException;

    public SMSServiceSoap_PortType getSMSServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
