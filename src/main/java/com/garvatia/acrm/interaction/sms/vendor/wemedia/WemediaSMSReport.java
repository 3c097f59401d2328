/*
 * Implements SMSReporter by reading delivery receipts from the SMS gateway over SOAP. It can look
 * up a single message ID, walk sequence receipts forward from the account's start ID, or page
 * through send records for a given date. The client is cached together with the URL it was built
 * for and is rebuilt when a caller asks for a different URL. Both account-based lookups write the
 * response's nextID back into the account, so repeated calls advance. They return null when nextID
 * is blank or when a non-element node appears among the records.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.vo.SMSReporter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;

import org.apache.axis.message.MessageElement;

public class WemediaSMSReport  extends SMSReporter {
	/**
	 * Cached stub. It is valid only for smsclientURL.
	 */
	private SMSServiceSoap_PortType smsclient =null; 
	
	private String smsclientURL = null;
	
	private SMSServiceSoap_PortType getSMSService(String url) throws Exception {
		// Rebuilds the client when none exists or the URL differs, and two nulls count as equal.
		// For example, calling with null, then "X", then "X" builds the client twice and reuses it
		// on the third call.
		if (smsclient == null || (url == null ? smsclientURL != null : !url.equals(smsclientURL))) {   
			SMSService service = new SMSServiceLocator(); 
			// A null URL uses the locator's default address, and any other value is parsed as a
			// URL.
			smsclient = url == null ? service.getSMSServiceSoap() : service.getSMSServiceSoap(new java.net.URL(url));
			smsclientURL = url;
		}
		return smsclient;
	}
 

	@Override
	public SendSMSBean getSendReport(String messageID) throws Exception {
		try {
			  String deliverstate=null;
			  String deliverdonetime = null;
		        QuerySMSStateResponseQuerySMSStateResult result = getSMSService(null).querySMSState(messageID);
		        
		        for (int i =0;i < result.get_any().length;i++) {
		            MessageElement rootEelement = result.get_any()[i];
		            String strLogMsg;
		            String nodeName;
		            String nodeValue;
		            Iterator rootChildIter = rootEelement.getChildElements();
		            // An element with no children is treated as a malformed reply and yields null.
		            if (rootChildIter== null ||  !rootChildIter.hasNext()) { 
		            	strLogMsg = String.format("msgID:%s Desc:Error ret xml format", messageID);
		            	System.out.println(strLogMsg); 
		            	return null;
		            }

		            while (rootChildIter.hasNext()) {
		            	Object rootChildObj = rootChildIter.next();
		            	// A non-element child, such as a text node, is logged and ends the lookup
		            	// with null.
		            	if (!(rootChildObj instanceof MessageElement)) {
			            	strLogMsg = String.format("msgID:%s Desc:%s", messageID, rootChildObj.toString() );
			            	System.out.println(strLogMsg); 
			            	return null;
		            	} 
		            	SOAPElement rootChildSet = (SOAPElement) rootChildObj; 
		            	nodeName =  rootChildSet.getNodeName();
		            	// Any child not named "result" is treated as an error reply, and its text
		            	// is logged.
		            	if (!"result".equals(nodeName)) {
			            	strLogMsg = String.format("msgID:%s Desc:%s", messageID, rootChildSet.getValue() );
			            	System.out.println(strLogMsg); 
			            	return null;
		            	}
		                Iterator msgEleIter = rootChildSet.getChildElements();
		    		  
		                if (msgEleIter != null && msgEleIter.hasNext()) {
		                    while (msgEleIter.hasNext()) {
		                    	SOAPElement msgSet = (SOAPElement) msgEleIter.next();   
		                    	nodeName = msgSet.getNodeName();
		                    	nodeValue = msgSet.getValue();
		                        if ("deliverstate".equals(nodeName)) {
		                        	deliverstate = nodeValue;
		                        	continue;
		                        }
		            			if ("deliverdonetime".equals(nodeName)) {
		            				deliverdonetime=nodeValue;
		            			}
		                    }
		                }
		            }
		        } 
 
		    // The bean is built even when no deliverstate or deliverdonetime child was found.
		    // Those fields are then null.
		    SendSMSBean sendBean = new SendSMSBean();
		    sendBean.setSmsID(messageID);
		    sendBean.setSendCode(deliverstate);
		    sendBean.setReportTime(DateTimeUtil.convertStrToDate(deliverdonetime));
		    
			return sendBean;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including parse errors from convertStrToDate, is printed and rethrown
			// wrapped.
			throw new Exception(e);
		}
	}
 
	@Override
	public List<SendSMSBean> getSendReport(SMSAccountBean smsAccount) throws Exception {
        List<SendSMSBean> retSendStatList = new ArrayList<SendSMSBean>();        
        String nextID = null;
		try {   
   
         QuerySmsSeqReportResponseQuerySmsSeqReportResult querySmsSeqReportResponseQuerySmsSeqReportResult = 
            getSMSService(smsAccount.getReportURL()).querySmsSeqReport(smsAccount.getReportStartID(), smsAccount.getUserID());
		    
         MessageElement[] resultArr =  querySmsSeqReportResponseQuerySmsSeqReportResult.get_any();	 
         for (int i =0;i < resultArr.length;i++) {
            MessageElement melement = resultArr[i];
            // Read from every returned element, so the last element's nextID decides the next
            // start ID.
            nextID = melement.getAttribute("nextID");
            
            Iterator iterator = melement.getChildElements();
            while (iterator.hasNext()) {
            	Object objEle = iterator.next();
				if (!(objEle instanceof MessageElement)) {
	            	String strLogMsg = String.format("QuerySmsSeqReport By Seq Failed, Desc:%s", objEle.toString() );
	            	System.out.println(strLogMsg); 
	            	return null;
				}
                SOAPElement set = (SOAPElement) objEle;    
                // Reset for each record, so a missing child leaves that field as an empty string
                // rather than a value from the previous record.
                String  messageID = "";
              	String  deliverState = "";
                String  reportTime = "";
                Iterator iterator2 = set.getChildElements();
                while (iterator2.hasNext()) {
                    SOAPElement set2 = (SOAPElement) iterator2.next();
                    String nodeName = set2.getNodeName();
                    String nodeValue = set2.getValue();
 
                    // Names are matched case-insensitively. Children with other names are ignored.
                    if (nodeName.equalsIgnoreCase("MessageID")) {
                    	messageID = nodeValue;
                    	continue;
                    }
                    if (nodeName.equalsIgnoreCase("DeliverState")) {
                		deliverState = nodeValue;
                    	continue;
                    }
                    if (nodeName.equalsIgnoreCase("inserttime")) {
                		// A blank inserttime leaves reportTime empty.
                		if (!Tools.isBlank(nodeValue)) {
                        	// inserttime looks like yyyy-MM-ddTHH:mm:ss.SSS
                		    int nPos = nodeValue.indexOf(".");
                		    // A value with fractional seconds loses everything from the first dot,
                		    // and its T becomes a space, giving date and time separated by a
                		    // space.
                		    if (nPos >0) {
                		    	reportTime = nodeValue.substring(0,nPos);
                		    	reportTime = reportTime.replace('T',' ');
                		    } else {
                		    	// With no dot, or a dot at position 0, only the T is replaced.
                		    	reportTime = nodeValue.replace('T',' ');
                		    }
                		}
                    }
                }
                  
                SendSMSBean sendBean = new SendSMSBean();
                sendBean.setSmsID(messageID);
                sendBean.setSendCode(deliverState);
                sendBean.setReportTime(DateTimeUtil.convertStrToDate(reportTime));
                retSendStatList.add(sendBean);
                
            }
         }   
        
         // A blank nextID makes the method return null, whatever the list already holds, and the
         // start ID is then left unchanged.
         if (Tools.isBlank(nextID)) {
        	return null; 
         }
         // A non-numeric nextID throws NumberFormatException, which the catch below wraps.
         smsAccount.setReportStartID(Integer.parseInt(nextID));

         return retSendStatList;
	} catch (Exception ex) {
		ex.printStackTrace();
		throw new Exception(ex);
	}
}

	/**
	 * Uses the account's report start ID as the page index for the given day and replaces it with
	 * the response's nextID on success.
	 */
	public List<SendSMSBean> getSendReport(SMSAccountBean smsAccount, String queryDate) throws Exception {		
        List<SendSMSBean> retSendStatList = new ArrayList<SendSMSBean>();
        String nextID = null;
        try {
        	GregorianCalendar gcal = new GregorianCalendar();
        	// queryDate must match yyyy-MM-dd. Otherwise the conversion fails and the exception is
        	// wrapped below.
        	gcal.setTime(DateTimeUtil.convertStrToDate(queryDate,"yyyy-MM-dd"));
        	QuerySmsSendRecordResponseQuerySmsSendRecordResult result = getSMSService(smsAccount.getReportURL()).querySmsSendRecord(gcal, smsAccount.getReportStartID(), smsAccount.getUserID());
        	MessageElement[] resultArr =  result.get_any();	 
        	for (int i =0;i < resultArr.length;i++) {        		
        		MessageElement melement = resultArr[i];
	            nextID = melement.getAttribute("nextID");
	            
        		Iterator iterator = melement.getChildElements();
        		while (iterator.hasNext()) {
        			Object obj = iterator.next();
        			String messageID = "", deliverState = "", reportTime = "";
        			
        			if (!(obj instanceof MessageElement)) {
        				String strLogMsg = String.format("queryDate:%s Desc:%s", queryDate, obj.toString() );
        				System.out.println(strLogMsg); 
        				return null;
        			}
        			SOAPElement set = (SOAPElement) obj;
        			Iterator iterator2 = set.getChildElements();
        			while (iterator2.hasNext()) {
        				SOAPElement set2 = (SOAPElement) iterator2.next();
        				String nodeName = set2.getNodeName();
        				String nodeValue = set2.getValue();
        				if (nodeName.equalsIgnoreCase("MessageID")) {
        					messageID = nodeValue;
        					continue;
        				}
        				if (nodeName.equalsIgnoreCase("Deliverstate")) {
        					deliverState = nodeValue;
        					continue;
        				}
        				// Unlike inserttime in the sequence lookup, sendtime is passed to the date
        				// conversion unchanged.
        				if (nodeName.equalsIgnoreCase("sendtime")) {
        					reportTime = nodeValue;
        				}
        			}
        			
        			SendSMSBean sendBean = new SendSMSBean();
        			sendBean.setSmsID(messageID);
        			sendBean.setSendCode(deliverState);
        			sendBean.setReportTime(DateTimeUtil.convertStrToDate(reportTime));
        			retSendStatList.add(sendBean);
        		}
        		
        	}   
        	
        	// Same rule as the sequence lookup: a blank nextID returns null and leaves the page
        	// index as it was.
        	if (Tools.isBlank(nextID)) {
        		return null; 
        	}
        	smsAccount.setReportStartID(Integer.parseInt(nextID));
        	
        	return retSendStatList;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	throw new Exception(ex);
        }
    }

}
