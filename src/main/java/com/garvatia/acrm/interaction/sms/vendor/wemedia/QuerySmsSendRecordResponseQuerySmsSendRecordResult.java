package com.garvatia.acrm.interaction.sms.vendor.wemedia;

/**
 * Axis result holder of the QuerySmsSendRecordResponse element: the QuerySmsSendRecordResult element's children, whatever
 * they are, are kept as MessageElements in _any.
 */
public class QuerySmsSendRecordResponseQuerySmsSendRecordResult implements java.io.Serializable, org.apache.axis.encoding.AnyContentType {
    private static final long serialVersionUID = 1L;

    private org.apache.axis.message.MessageElement [] _any;

    public QuerySmsSendRecordResponseQuerySmsSendRecordResult() {
    }

    public org.apache.axis.message.MessageElement [] get_any() {
        return _any;
    }

    public void set_any(org.apache.axis.message.MessageElement [] _any) {
        this._any = _any;
    }

    // Type metadata: the _any property takes the element's unknown children
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QuerySmsSendRecordResponseQuerySmsSendRecordResult.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://mms.wemediacn.com/", ">QuerySmsSendRecordResponse>QuerySmsSendRecordResult"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
