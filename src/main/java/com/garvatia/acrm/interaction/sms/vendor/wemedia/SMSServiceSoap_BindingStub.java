/*
 * Turns each Java method of the port interface into a SOAP request through one shared path. A
 * static table built once describes every operation, and the constructors set up the Axis Service
 * and collect the result types that need bean mappings. createCall copies the stub's cached
 * settings into a fresh Call, and invoke adds the per-operation message settings, sends the
 * arguments and converts the reply. The seven public methods only box arguments and pick the table
 * index, so each method's index and argument order must match its entry in _operations.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

/**
 * Axis 1 client stub of the SMS gateway's SOAP 1.1 port (document/literal, wrapped).
 * Each operation of SMSServiceSoap_PortType is one Call: the request element is named after the
 * operation (SendSMS, SendSMSCovey, QuerySMSState, QuerySmsSendRecord, CanelSMS, QuerySMSUP,
 * QuerySmsSeqReport) in the namespace http://mms.wemediacn.com/, with one child element per
 * parameter, and SOAPAction is that namespace followed by the operation name. The reply element
 * is the operation name plus "Response", holding one element named the operation plus "Result".
 */
public class SMSServiceSoap_BindingStub extends org.apache.axis.client.Stub implements SMSServiceSoap_PortType {
    static final java.lang.String NS = "http://mms.wemediacn.com/";
    private static final java.lang.String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * These lists run in parallel: entry i of cachedSerClasses is serialized under the XML type at
     * entry i of cachedSerQNames, so the two must always be added to together.
     */
    private java.util.Vector cachedSerClasses = new java.util.Vector();
    private java.util.Vector cachedSerQNames = new java.util.Vector();

    /**
     * Filled once in the static block and shared by all stub instances; each public method refers
     * to its entry by a fixed index.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[7];
        // Each params array is a flat list of triples (element name, XSD type name, Java class),
        // in the order the request element's children are written.
        _operations[0] = oper("SendSMS", new java.lang.Object[] {
            "mobile", "string", java.lang.String.class,
            "smsPriority", "int", int.class,
            "message", "string", java.lang.String.class,
            "sendTime", "dateTime", java.util.Calendar.class,
            "token", "string", java.lang.String.class}, null, java.lang.String.class);
        _operations[1] = oper("SendSMSCovey", new java.lang.Object[] {
            "mobiles", "string", java.lang.String.class,
            "contents", "string", java.lang.String.class}, null, java.lang.String.class);
        // A result type that starts with '>' names the anonymous type inside the response element,
        // e.g. the QuerySMSStateResult element inside QuerySMSStateResponse.
        _operations[2] = oper("QuerySMSState", new java.lang.Object[] {
            "messageID", "string", java.lang.String.class},
            ">QuerySMSStateResponse>QuerySMSStateResult", QuerySMSStateResponseQuerySMSStateResult.class);
        _operations[3] = oper("QuerySmsSendRecord", new java.lang.Object[] {
            "queryTime", "dateTime", java.util.Calendar.class,
            "pageindex", "int", int.class,
            "token", "string", java.lang.String.class},
            ">QuerySmsSendRecordResponse>QuerySmsSendRecordResult", QuerySmsSendRecordResponseQuerySmsSendRecordResult.class);
        _operations[4] = oper("CanelSMS", new java.lang.Object[] {
            "messageID", "string", java.lang.String.class}, null, java.lang.String.class);
        _operations[5] = oper("QuerySMSUP", new java.lang.Object[] {
            "PageIndex", "int", int.class,
            "PageSize", "int", int.class,
            "sendNumber", "string", java.lang.String.class,
            "token", "string", java.lang.String.class},
            ">QuerySMSUPResponse>QuerySMSUPResult", QuerySMSUPResponseQuerySMSUPResult.class);
        _operations[6] = oper("QuerySmsSeqReport", new java.lang.Object[] {
            "startID", "int", int.class,
            "token", "string", java.lang.String.class},
            ">QuerySmsSeqReportResponse>QuerySmsSeqReportResult", QuerySmsSeqReportResponseQuerySmsSeqReportResult.class);
    }

    /**
     * Describes one operation: params holds name, XML schema type and Java class for each
     * parameter; a null resultType means an xsd:string result.
     */
    private static org.apache.axis.description.OperationDesc oper(java.lang.String name, java.lang.Object[] params,
            java.lang.String resultType, java.lang.Class resultClass) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(name);
        for (int i = 0; i < params.length; i += 3) {
            org.apache.axis.description.ParameterDesc param = new org.apache.axis.description.ParameterDesc(
                new javax.xml.namespace.QName(NS, (java.lang.String) params[i]),
                org.apache.axis.description.ParameterDesc.IN,
                new javax.xml.namespace.QName(XSD, (java.lang.String) params[i + 1]),
                (java.lang.Class) params[i + 2], false, false);
            // Parameters of object type, such as String or Calendar, may be left out of the
            // request, while int parameters must always appear.
            param.setOmittable(!((java.lang.Class) params[i + 2]).isPrimitive());
            oper.addParameter(param);
        }
        // Example: SendSMS passes null, so its return type is xsd:string, while QuerySMSState gets
        // the NS-qualified >QuerySMSStateResponse>QuerySMSStateResult.
        oper.setReturnType(resultType == null ? new javax.xml.namespace.QName(XSD, "string")
                                              : new javax.xml.namespace.QName(NS, resultType));
        oper.setReturnClass(resultClass);
        oper.setReturnQName(new javax.xml.namespace.QName(NS, name + "Result"));
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        return oper;
    }

    public SMSServiceSoap_BindingStub() throws org.apache.axis.AxisFault {
         // With no Service given, the one-argument constructor creates a default one. No endpoint
         // is cached, so invoke fails until one is supplied.
         this(null);
    }

    public SMSServiceSoap_BindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // Assigned after this(service) because the constructor call must come first; a null
         // endpointURL leaves the stub without an endpoint.
         super.cachedEndpoint = endpointURL;
    }

    public SMSServiceSoap_BindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        for (int i = 0; i < _operations.length; i++) {
            // Only results that implement AnyContentType get a bean mapping. In this table those
            // are the four query operations; the three String results need none.
            if (org.apache.axis.encoding.AnyContentType.class.isAssignableFrom(_operations[i].getReturnClass())) {
                cachedSerQNames.add(_operations[i].getReturnType());
                cachedSerClasses.add(_operations[i].getReturnClass());
            }
        }
    }

    /** SOAP version of this port's messages. */
    protected org.apache.axis.soap.SOAPConstants getSOAPVersion() {
        // SMSServiceSoap12Stub overrides this method to send the same operations as SOAP 1.2.
        return org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS;
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            // Each cached setting is copied only when the caller set it, so unset values keep the
            // Call's own defaults.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every property set on the stub is forwarded to each new Call.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // Locks the stub while it asks firstCall() and registers the mappings, so concurrent
            // first requests do not interleave the registration.
            synchronized (this) {
                if (firstCall()) {
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < cachedSerClasses.size(); ++i) {
                        // Registers bean serializer and deserializer factories for each collected
                        // result class under its XML type, so replies can be read into the four
                        // result holder classes.
                        _call.registerTypeMapping((java.lang.Class) cachedSerClasses.get(i),
                            (javax.xml.namespace.QName) cachedSerQNames.get(i),
                            org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                            org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
                    }
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while preparing the Call, checked or not, reaches the caller as an
            // AxisFault that wraps the cause.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends one request of operation _operations[opIndex] and returns its result converted to the
     * operation's return class.
     */
    private java.lang.Object invoke(int opIndex, java.lang.Object[] args) throws java.rmi.RemoteException {
        // Checked before anything else, so a stub without an endpoint throws NoEndPointException
        // without building a Call.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.description.OperationDesc oper = _operations[opIndex];
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(oper);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(NS + oper.getName());
        // A null encoding style plus the two properties below keep the message in literal form: no
        // xsi:type attributes and no multi-ref href values, with each value written inline.
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        // Taken from the overridable getSOAPVersion, which is how the SOAP 1.2 subclass reuses
        // this whole path.
        _call.setSOAPVersion(getSOAPVersion());
        _call.setOperationName(new javax.xml.namespace.QName(NS, oper.getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(args);
        // A RemoteException may come back as the return value rather than being thrown; it is
        // rethrown so callers see it as an exception.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        // A null reply, or one already of the return class, is returned as it is. Anything else
        // goes through JavaUtils.convert toward the declared class, which the public methods then
        // cast to.
        if (_resp == null || oper.getReturnClass().isInstance(_resp)) {
            return _resp;
        }
        return org.apache.axis.utils.JavaUtils.convert(_resp, oper.getReturnClass());
    }

    public java.lang.String sendSMS(java.lang.String mobile, int smsPriority, java.lang.String message, java.util.Calendar sendTime, java.lang.String token) throws java.rmi.RemoteException {
        // smsPriority is boxed, and the array follows the SendSMS triple order: mobile,
        // smsPriority, message, sendTime, token.
        return (java.lang.String) invoke(0, new java.lang.Object[] {mobile, new java.lang.Integer(smsPriority), message, sendTime, token});
    }

    public java.lang.String sendSMSCovey(java.lang.String mobiles, java.lang.String contents) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(1, new java.lang.Object[] {mobiles, contents});
    }

    public QuerySMSStateResponseQuerySMSStateResult querySMSState(java.lang.String messageID) throws java.rmi.RemoteException {
        return (QuerySMSStateResponseQuerySMSStateResult) invoke(2, new java.lang.Object[] {messageID});
    }

    public QuerySmsSendRecordResponseQuerySmsSendRecordResult querySmsSendRecord(java.util.Calendar queryTime, int pageindex, java.lang.String token) throws java.rmi.RemoteException {
        return (QuerySmsSendRecordResponseQuerySmsSendRecordResult) invoke(3, new java.lang.Object[] {queryTime, new java.lang.Integer(pageindex), token});
    }

    /**
     * The request element is named CanelSMS, taken from the table entry, so renaming this Java
     * method would not change the message.
     */
    public java.lang.String canelSMS(java.lang.String messageID) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(4, new java.lang.Object[] {messageID});
    }

    public QuerySMSUPResponseQuerySMSUPResult querySMSUP(int PageIndex, int PageSize, java.lang.String sendNumber, java.lang.String token) throws java.rmi.RemoteException {
        // PageIndex and PageSize are boxed in table order; both are ints, so they are always
        // written.
        return (QuerySMSUPResponseQuerySMSUPResult) invoke(5, new java.lang.Object[] {new java.lang.Integer(PageIndex), new java.lang.Integer(PageSize), sendNumber, token});
    }

    public QuerySmsSeqReportResponseQuerySmsSeqReportResult querySmsSeqReport(int startID, java.lang.String token) throws java.rmi.RemoteException {
        return (QuerySmsSeqReportResponseQuerySmsSeqReportResult) invoke(6, new java.lang.Object[] {new java.lang.Integer(startID), token});
    }
}
