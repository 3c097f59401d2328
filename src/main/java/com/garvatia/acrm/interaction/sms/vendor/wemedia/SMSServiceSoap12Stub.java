package com.garvatia.acrm.interaction.sms.vendor.wemedia;

/**
 * Axis 1 client stub of the SMS gateway's SOAP 1.2 port: the same operations and messages as
 * SMSServiceSoap_BindingStub, sent as SOAP 1.2 envelopes.
 */
public class SMSServiceSoap12Stub extends SMSServiceSoap_BindingStub {
    public SMSServiceSoap12Stub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public SMSServiceSoap12Stub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         super(endpointURL, service);
    }

    public SMSServiceSoap12Stub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         super(service);
    }

    protected org.apache.axis.soap.SOAPConstants getSOAPVersion() {
        return org.apache.axis.soap.SOAPConstants.SOAP12_CONSTANTS;
    }
}
