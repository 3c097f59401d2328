/*
 * Sends SMS messages through a SOAP web service client, either one at a time or in batches. A
 * single send calls sendSMS and parses a colon-separated status reply. A batch send builds an
 * SMSCovey XML string, submits it with sendSMSCovey, parses the XML reply into one map per child
 * element, and copies each result onto the SendSMSBean at the same list position. All send methods
 * share one client, which is built on first use from the account's mtURL. Outcomes are recorded on
 * the beans as a send code, a description or message id, and an interaction state of submitted or
 * failed.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.vo.SMSSender;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 手机短信运营商接口
 */
public class WemediaSMSSender extends SMSSender {
	private static final long serialVersionUID = 8411700996816390535L;
	
	/**
	 * Created lazily by getSMSService and then reused for every later send from this instance,
	 * whichever account is passed.
	 */
	private SMSServiceSoap_PortType smsclient = null;
	
	
	/**
	 * 获取短信webService服务客户端，单例模式
	 * @return SMSServiceSoap_PortType
	 * @throws Exception
	 */
	private SMSServiceSoap_PortType getSMSService(String url) throws Exception{
		// Only the first call's URL takes effect: once the client exists, a different URL on a
		// later call is ignored. A null URL uses the locator's default endpoint.
		if(smsclient == null){
			SMSService service = new SMSServiceLocator();
			smsclient = url == null ? service.getSMSServiceSoap() : service.getSMSServiceSoap(new java.net.URL(url));
		}
		return smsclient;
	}

	/**
	 * 单条发送短信
	 * @param smsAccount-短信帐号信息
	 * @param mobile-手机号码
	 * @param smsContent-短信内容
	 * @return SendSMSBean
	 * @throws Exception
	 */
	@Override
	public SendSMSBean sendSingleMt(SMSAccountBean smsAccount, String mobile,String smsContent) throws Exception {
		SendSMSBean sendSMSBean = new SendSMSBean();
		try{
			// Format code 8 is the same value written as msgFormat in the batch XML. The reply is
			// expected as STATE:[DESC], where DESC is the message id on success.
			String sendstatus  = getSMSService(smsAccount.getMtURL()).sendSMS(mobile,8,smsContent, Calendar.getInstance(), smsAccount.getUserID());
			String[] arrSendRet = sendstatus.split(":");
			String sendState = arrSendRet[0];
			// For example, "OK:[12345]" gives state "OK" and description "12345". A reply without
			// a colon throws ArrayIndexOutOfBoundsException here, and the catch below turns that
			// into a failed result.
			String sendDesc = arrSendRet[1].replaceAll("\\[", "").replaceAll("]", "");
			if(sendState.equals("OK")){
				sendSMSBean.getInteractionBean().setState("submitted");
	        	sendSMSBean.setSendCode(sendState);
	        	sendSMSBean.setSmsID(sendDesc);
	        }else{
	        	sendSMSBean.getInteractionBean().setState("failed");
	        	sendSMSBean.setSendCode(sendState);
	        	sendSMSBean.setSendDesc(sendDesc);
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
			// A single send does not rethrow. The caller gets a failed bean whose description is
			// the exception message, and no send code is set.
			sendSMSBean.getInteractionBean().setState("failed");
			sendSMSBean.setSendDesc(ex.getMessage());
        }
		return sendSMSBean;
	}

	/**
	 * 批量相同短信内容发送
	 * @param smsAccount-短信帐号信息
	 * @param sendBeanList-短信发送列表
	 * @param smsContent-短信内容
	 * @throws Exception
	 */
	@Override
	public void sendMultiMt(SMSAccountBean smsAccount, List<SendSMSBean> sendBeanList,	String smsContent) throws Exception {
		String result = "OK:[]";
		List<Map<String, String>> resultList = null;
        List<SendSMSBean> retList = null;
        try{
        	// The XML carries one shared content and all the numbers of the list in one mobileList
        	// element.
        	String xmlStr = getSameContentXml(sendBeanList,smsContent);
        	if(xmlStr != null && xmlStr.length()>0){
	           	result = getSMSService(smsAccount.getMtURL()).sendSMSCovey(xmlStr, smsAccount.getUserID());
	        	resultList = parseSendResult(result);
	        	retList = new ArrayList<SendSMSBean>();
	        	SendSMSBean sendBean = null;
	        	Map<String,String> recordMap = null;
	        	String sendCode = "",sendDesc="";
	        	// Results are matched to beans by list position, so the reply must hold one entry
	        	// per number in send order. A shorter reply throws IndexOutOfBoundsException,
	        	// which is wrapped and rethrown.
	        	for(int idx=0;idx<sendBeanList.size();idx++){
	        		sendBean = sendBeanList.get(idx);
	        		recordMap = resultList.get(idx);//取相应的接口返回的短信发送结果
	        		// If the result or messageId element is missing, get returns null and toString
	        		// throws.
	        		sendCode = recordMap.get("result").toString();
	    			sendDesc= recordMap.get("messageId").toString();
	    			if("OK".equals(sendCode)){
	    				sendBean.setSendCode(sendCode);
	    				sendBean.setSmsID(sendDesc);
	    				sendBean.getInteractionBean().setState("submitted");
		    		}else if(sendCode.contains("ERROR")){
		    			String[] arrSendInfo = sendCode.split(":");
		    			sendCode = arrSendInfo[0];
		    			sendDesc= arrSendInfo[2].replaceAll("\\[", "").replace("]", "");
		    			sendBean.setSendCode(sendCode);
		    			sendBean.setSendDesc(sendDesc);
		    			sendBean.getInteractionBean().setState("failed");
		    		}
	    			retList.add(sendBean);
	        	}
        	}
        }catch (Exception ex) {
        	ex.printStackTrace();
			// Unlike sendSingleMt, a batch failure propagates as a wrapped exception. Beans
			// handled before the failure keep the values already set on them.
			throw new Exception(ex);
        }
	}
	
	/**
	 * 批量不同短信内容发送
	 * @param smsAccount-短信帐号信息
	 * @param sendBeanList-短信发送列表
	 * @throws Exception
	 */
	@Override
	public void sendMultiXMt(SMSAccountBean smsAccount, List<SendSMSBean> sendBeanList) throws Exception {
		String result = "OK:[]";
		List<Map<String, String>> resultList = null;
        try{
        	String xmlStr = getXContentXML(sendBeanList);
        	if(xmlStr != null && xmlStr.length()>0){
	           	result = getSMSService(smsAccount.getMtURL()).sendSMSCovey(xmlStr, smsAccount.getUserID());
	           	
	           	// A reply that does not start with the result root element is treated as one error
	           	// string for the whole batch. It must have at least three colon-separated parts,
	           	// and every bean gets its code, its description and the failed state.
	           	if(!result.startsWith("<SMSCoveyResult>")){
	           		String[] arrSendInfo = result.split(":");
	    			String sendCode = arrSendInfo[0];
	    			String sendDesc= arrSendInfo[2].replaceAll("\\[", "").replace("]", "");
	    			for(int idx=0;idx<sendBeanList.size();idx++){
	    				SendSMSBean sendBean = sendBeanList.get(idx);
	    				sendBean.setSendCode(sendCode);
	    				sendBean.setSendDesc(sendDesc);
	    				sendBean.getInteractionBean().setState("failed");
	    			}
	    			// Returning here skips XML parsing, which would throw on a reply that is not
	    			// XML.
	    			return;
	           	}
	        	resultList = parseSendResult(result);
	        	
	        	SendSMSBean sendBean = null;
	        	Map<String,String> recordMap = null;
	        	String sendCode = "",sendDesc="";
	        	// Same positional matching as in sendMultiMt: entry idx of the reply belongs to
	        	// bean idx of the list.
	        	for(int idx=0;idx<sendBeanList.size();idx++){
	        		sendBean = sendBeanList.get(idx);
	        		recordMap = resultList.get(idx);//取相应的接口返回的短信发送结果
	        		sendCode = recordMap.get("result").toString();
	    			sendDesc= recordMap.get("messageId").toString();
	    			if("OK".equals(sendCode)){
	    				sendBean.setSendCode(sendCode);
	    				sendBean.setSmsID(sendDesc);
	    				sendBean.getInteractionBean().setState("submitted");
	    				// Only this batch path stamps a submit time, and only on success.
	    				sendBean.setSubmitTime(new Date());
		    		}else if(sendCode.contains("ERROR")){
		    			String[] arrSendInfo = sendCode.split(":");
		    			sendCode = arrSendInfo[0];
		    			sendDesc= arrSendInfo[2].replaceAll("\\[", "").replace("]", "");
		    			sendBean.setSendCode(sendCode);
		    			sendBean.setSendDesc(sendDesc);
		    			sendBean.getInteractionBean().setState("failed");
		    		}
	        	}
        	}
        }catch (Exception ex) {
        	ex.printStackTrace();
			throw new Exception(ex);
        }
	}

	
	/**
	 * 封装批量相同短信发送参数
	 * @param sendBeanList-短信发送列表
	 * @param content-短信内容
	 * @return SMSCovey格式的XML字符串，号码以逗号分隔
	 */
	private static String getSameContentXml(List<SendSMSBean> sendBeanList,String content){
		String mobiles = "";
		SendSMSBean sendBean = null;
		for(int idx=0;idx<sendBeanList.size();idx++){
			sendBean = sendBeanList.get(idx);
			mobiles+=","+escapeXml(sendBean.getMobile());
		}
		// The content is escaped once here so it arrives as XML text. The msgFormat value 8
		// matches the code passed by sendSingleMt.
		String xmlStr = "<SMSCovey><SameContent><msgFormat>8</msgFormat><content>"+escapeXml(content)+"</content>"
						+"<mobileList>"+mobiles+"</mobileList>"
						+"</SameContent>"
						+"</SMSCovey>";
		return xmlStr;
	}
	
	/**
	 * 封装批量不同短信发送参数
	 * @param sendBeanList-短信发送列表
	 * @return SMSCovey格式的XML字符串，每条短信一个DataTable节点
	 */
	private static String getXContentXML(List<SendSMSBean> sendBeanList){
		String allData = "";
		String singlePack = "";
		SendSMSBean sendBean = null;
		for(int idx =0;idx< sendBeanList.size();idx++){
			sendBean = sendBeanList.get(idx);
			singlePack = "<DataTable>";
			// tid is the zero-based list index, so a list of three beans produces packs carrying
			// tid 0, 1 and 2 in list order.
			singlePack+="<tid>"+idx+"</tid>";
			singlePack+="<mobile>"+escapeXml(sendBean.getMobile())+"</mobile>";
			singlePack+="<msgFormat>8</msgFormat>";
			singlePack+="<content>"+escapeXml(sendBean.getSmsContent())+"</content>";
			singlePack+="</DataTable>";
			allData+=singlePack;
		}
		String xmlStr = "<SMSCovey>"+allData+"</SMSCovey>";
		return xmlStr;
	}
	
	/**
	 * 转义XML文本节点中的特殊字符
	 * @param value
	 * @return
	 */
	private static String escapeXml(Object value){
		// A null value becomes the text "null". Each character is escaped once, so an existing
		// "&amp;" turns into "&amp;amp;".
		String text = String.valueOf(value);
		// Only the five characters below are replaced; every other character, including control
		// characters, is copied unchanged.
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 解析SMSCoveyResult返回结果，每个DataTable节点转换为一个Map
	 * @param result
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws DocumentException
	 * @throws SAXException
	 */
	private static List<Map<String, String>> parseSendResult(String result) throws UnsupportedEncodingException, DocumentException, SAXException{
		 // 读取并解析XML文档
	        SAXReader saxReader = new SAXReader();
	        saxReader.setEncoding("utf-8");
	        // 禁止DOCTYPE，防止外部实体注入
	        saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        // The string is encoded to UTF-8 bytes and the reader is told to decode UTF-8, so both
	        // sides agree whatever the platform's default charset is.
	        Document document = saxReader.read(new ByteArrayInputStream(result.getBytes("utf-8")));
	        Element pdRootElement = document.getRootElement();// 获取根节点
	         
	        // Every direct child of the root becomes one list entry, in document order, whatever
	        // its tag name.
	        Iterator<?> iterRecords = pdRootElement.elementIterator();// 获取根节点下的子节点DataTable
	        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	        while(iterRecords.hasNext()) {// 遍历DataTable节点
	         
	            Element recordElement = (Element) iterRecords.next();
	            Iterator<?> iterFields = recordElement.elementIterator();// 获取DataTable节点下的所有节点
	            Map<String, String> map = new HashMap<String, String>();
	            while(iterFields.hasNext()) {
	                Element field = (Element) iterFields.next();
	                String name = field.getName();
	                String value = field.getText();
	                // Each child's tag name maps to its own text. If a name repeats, the later
	                // value replaces the earlier one, and elements nested below this level are not
	                // read as separate fields.
	                map.put(name, value);
	            }
	            list.add(map);
	        }
	        // An empty root yields an empty list, which makes the callers' get(idx) throw for any
	        // non-empty batch.
	        return list;
	}
}
