/*
 * Provides static helpers over one shared SOAP 1.1 client. sendSMS submits a message with a fixed
 * token and priority 8, logs the outcome to the SMSSEND log4j logger, and inserts a row into
 * TBL_SMS_LOG through Spring-managed JDBC and sequence beans. The two query helpers only print the
 * returned XML values to standard output.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.xml.soap.SOAPElement;

import org.apache.axis.message.MessageElement;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;

public class ServiceUtils {

	/**
	 * Passed as the token argument on every sendSMS call.
	 */
	static final String GUANGHONG_TOKEN = "YOUR_WEMEDIA_TOKEN";
	private static final String DATA_SOURCE = "ZEGNA";

	/**
	 * Created by getSMSService on first use and then reused. If stub creation returns null, the
	 * field stays null and the next call tries again.
	 */
	static SMSServiceSoap_PortType smsclient;

	private static SMSServiceSoap_PortType getSMSService() throws Exception {
		if (smsclient == null) {
			SMSService service = new SMSServiceLocator();
			smsclient = service.getSMSServiceSoap();
		}
		return smsclient;
	}

	public static String sendSMS(String mobile, String content) {
		try {
			String tokenid = GUANGHONG_TOKEN;
			// Priority is fixed at 8 and the send time is the current moment.
			String sendstatus = getSMSService().sendSMS(mobile, 8, content, Calendar.getInstance(), tokenid);
			// 发送成功!手机号：13800000000 发送结果：OK[d7973f0a-469d-4708-84bd-03ca67aa70a4]
			if (sendstatus.indexOf("OK") == 0) {
				// A send counts as successful only when the reply starts with "OK". Any other
				// reply, including one that contains "OK" later, takes the failure branch.
				Logger.getLogger("SMSSEND").info("发送成功!手机号:[" + mobile + "] " + sendstatus);
				try {
					// A failure to write the log row is caught here, so a message that was
					// actually sent still returns OK.
					writeSmsSendLog(mobile, content);
				} catch (Exception logEx) {
					logEx.printStackTrace();
				}
				// Keeps the text after the first "[" with every "]" removed. For example,
				// "OK[abc]" splits into "OK" and "abc]", which gives "OK,abc". A reply starting
				// with "OK" but without "[" throws an index exception that the outer catch turns
				// into "FAIL".
				return "OK," + sendstatus.split("\\[")[1].replaceAll("]", "");
			} else {
				Logger.getLogger("SMSSEND").info("发送失败!手机号:[" + mobile + "] " + sendstatus);
				// The failed send is logged too. An exception here goes to the outer catch, and
				// the result is still "FAIL".
				writeSmsSendLog(mobile, content);
				return "FAIL";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception, including a null reply from the gateway or a null client.
		return "FAIL";
	}

	/**
	 * Prints the node values of the children of each returned element's parent. The return value
	 * is always an empty string.
	 */
	public static String querySMSState(String messageID){

        try {
            QuerySMSStateResponseQuerySMSStateResult result = getSMSService().querySMSState(messageID);

            for(int i =0;i < result.get_any().length;i++){
                MessageElement melement = result.get_any()[i];
                SOAPElement element = melement.getParentElement();
                Iterator iterator = element.getChildElements();
                while (iterator.hasNext()) {
                    SOAPElement set = (SOAPElement) iterator.next();
                    System.out.println(set.getNodeValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
	}
	
 
	/**
	 * Takes the same printing path as querySMSState, using a caller-supplied token and start ID.
	 * It always returns null.
	 */
	public static String QuerySMSSeqReport(int minID, String sToken) {
		 
		try {
			QuerySmsSeqReportResponseQuerySmsSeqReportResult querySmsSeqReportResponseQuerySmsSeqReportResult = getSMSService().querySmsSeqReport(minID, sToken);
			MessageElement[] resultArr =  querySmsSeqReportResponseQuerySmsSeqReportResult.get_any();
			for (int i =0;i < resultArr.length;i++) {
				MessageElement melement = resultArr[i];
                SOAPElement element = melement.getParentElement();
                Iterator iterator = element.getChildElements();
                while (iterator.hasNext()) {
                    SOAPElement set = (SOAPElement) iterator.next();
                    System.out.println(set.getNodeValue());
                }
			}
		}  catch (RemoteException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void main(String[] args) {
		// Sends a test message to a fixed number, with the current epoch milliseconds appended so
		// that each run's text differs.
		System.out.println(sendSMS("13800000000", "测试短信99"+new Date().getTime()));
	}

	// doubles single quotes so values can be embedded in SQL string literals
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Both beans are looked up in the Spring context on every call, so the context must be
	 * initialised before any send.
	 */
	private static void writeSmsSendLog(String mobile, String content) throws Exception {
		IJDBCService jdbcService =  (IJDBCService)SpringContextUtil.getBean("jdbcService");
		ISequenceService sequenceService =  (ISequenceService)SpringContextUtil.getBean("sequenceService");
		
		Date currentDate = new Date();
		String currentDateStr_ = DateTimeUtil.convertDateToStr(currentDate);
		String source_ = DATA_SOURCE;
		
		// The row ID comes from the sequence service, keyed by the table name.
		String smsId = sequenceService.getNewSeq("TBL_SMS_LOG", 0);
        // The creation and update columns receive the same timestamp string and the same
        // DATA_SOURCE value. Mobile and content pass through escapeSql before they are placed in
        // the SQL literals.
        String strSql = "insert into  TBL_SMS_LOG(ID,MOBILE_NO,CONTENT,CREATE_TIME,CREATE_BY,UPDATE_TIME,UPDATE_BY) " +
        		" values('"+smsId+"','"+escapeSql(mobile)+"', '"+escapeSql(content)+"', '"+currentDateStr_+"', '"+source_+"', " +
        				" '"+currentDateStr_+"', '"+DATA_SOURCE+"')";
        jdbcService.executeSQL(strSql);
        
	}
	
}
