/*
 * Sends SMS through an HTTP gateway. Each of the three send overrides puts the account's
 * credentials, service code and caller number, plus the numbers and content, into a query string
 * on the account's MT URL. Numbers lacking "86" get that prefix, content is GBK bytes written as
 * hex with dc=15, and the request goes out through doGetRequest or doPostRequest. parseResStr
 * turns the reply into a key/value map, and an mterrcode of exactly "000" becomes local state
 * "submitted"; anything else, including no reply, becomes "failed". encodeHexStr and decodeHexStr
 * are standalone converters that the send methods do not call.
 */
package com.garvatia.acrm.interaction.sms.vendor.etone;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.vo.SMSSender;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class EToneSMSSender extends SMSSender {

	private static final long serialVersionUID = 1048812006659852564L;

	@Override
	public SendSMSBean sendSingleMt(SMSAccountBean smsAccount, String mobile, String smsContent) throws Exception {
		
		String command 	= EToneSMSConstants.CMD_MT_REQUEST;
		String spsc		= smsAccount.getSpsc();//服务代码
		String sa		= smsAccount.getSa(); //主叫号码
		String da		= mobile;
		// Only numbers that do not already start with "86" get the prefix. A null mobile throws
		// here before any request is made.
		if(!da.startsWith("86")) {
			da = "86" + mobile;
		}
		
		int dc 			= EToneSMSConstants.DC_GBK;
		String ecodeform = EToneSMSConstants.ENCODE_GBK;
		// The content becomes GBK bytes and then two hex characters per byte, for example "A"
		// gives "41" and a Chinese character gives four characters. The result holds only
		// [0-9a-f], so it is appended below without URL encoding.
		String sm = new String(Hex.encodeHex(smsContent.getBytes(ecodeform)));
		StringBuilder smsUrl = new StringBuilder();
		smsUrl.append(smsAccount.getMtURL());
		//GET params
		smsUrl.append("?command=" + command);
		smsUrl.append("&spid=" + URLEncoder.encode(smsAccount.getUserID(), ecodeform));
		smsUrl.append("&sppassword=" + URLEncoder.encode(smsAccount.getPassword(), ecodeform));
		smsUrl.append("&spsc="+URLEncoder.encode(spsc, ecodeform)); 
		smsUrl.append("&sa="+URLEncoder.encode(sa, ecodeform));
		smsUrl.append("&da="+URLEncoder.encode(da, ecodeform));
		smsUrl.append("&sm="+sm);
		smsUrl.append("&dc="+dc);
		
		// The result is null on a non-200 status or an I/O error. parseResStr then returns an
		// empty map, errCode stays null, and the message is marked "failed".
		String resStr = EToneSMSSender.doGetRequest(smsUrl.toString());
		System.out.println(resStr);
		
		HashMap<String,String> pp = EToneSMSSender.parseResStr(resStr);
		String msgID = pp.get("mtmsgid"); //短信编号
		String state = pp.get("mtstat"); //状态
		String errCode = pp.get("mterrcode"); //错误代码
		String localState = ""; //本地短信状态
		// Only an exact "000" counts as submitted; other codes and a missing mterrcode map to
		// "failed".
		if (EToneSMSConstants.ERR_CODE_NOERROR.equals(errCode))
			localState = "submitted";
		else
			localState = "failed";
		
		//发送短信实例
		SendSMSBean retBean = new SendSMSBean();
		// The bean keeps the number as passed in, without the added "86".
		retBean.setMobile(mobile);
		retBean.setSmsID(msgID);
		retBean.getInteractionBean().setState(localState);
		retBean.setSendCode(errCode);
		retBean.setSendDesc(state);
		
		return retBean;
	}

	@Override
	public void sendMultiMt(SMSAccountBean smsAccount, List<SendSMSBean> sendBeanList, String smsContent)
			throws Exception {
		
		// One shared content goes to every number: the numbers are joined into das and the content
		// is hex-encoded once.
		String command 	= EToneSMSConstants.CMD_MULTI_MT_REQUEST;
		String spsc		= smsAccount.getSpsc();//服务代码
		String sa		= smsAccount.getSa(); //主叫号码
		
		//返回的发送短信实例数据
		List<SendSMSBean> retList = new ArrayList<SendSMSBean>();
		
		//内容转码
		int dc = EToneSMSConstants.DC_GBK;
		String ecodeform = EToneSMSConstants.ENCODE_GBK;
		String smContentEncode = new String(Hex.encodeHex(smsContent.getBytes(ecodeform)));
		
		String mobile = null;
		String das = ""; //号码列表
		SendSMSBean sendBean = null;
		
		//号码列表
		for (int i = 0;i<sendBeanList.size(); i++){
			sendBean = sendBeanList.get(i);
			mobile = sendBean.getMobile(); //手机号码
			if (!mobile.startsWith("86")) {
				mobile = "86" + mobile;
			}
			// A comma goes only between entries, so two numbers give "86x,86y". An empty list
			// leaves das empty and still sends the request.
			if (!das.isEmpty())
				das += ",";
			das += mobile;
		}
		
		//短信发送URL组装
		StringBuilder smsUrl = new StringBuilder();
		smsUrl.append(smsAccount.getMtURL());
		//GET params
		smsUrl.append("?command=" + command);
		smsUrl.append("&spid=" + URLEncoder.encode(smsAccount.getUserID(), ecodeform));
		smsUrl.append("&sppassword=" + URLEncoder.encode(smsAccount.getPassword(), ecodeform));
		smsUrl.append("&spsc="+URLEncoder.encode(spsc, ecodeform)); 
		smsUrl.append("&sa="+URLEncoder.encode(sa, ecodeform));
		// das is appended raw, so its commas reach the gateway unencoded.
		smsUrl.append("&das="+das);
		smsUrl.append("&sm="+smContentEncode);
		smsUrl.append("&dc="+dc);
		
		//发送短信
		String resStr = EToneSMSSender.doGetRequest(smsUrl.toString());
		System.out.println(resStr);
		
		//解析返回结果
		HashMap<String,String> pp = EToneSMSSender.parseResStr(resStr);
		
		//解析返回值
		String allMsgIDs = pp.get("mtmsgids"); //短信编号
		String state = pp.get("mtstat"); //状态
		String errCode = pp.get("mterrcode"); //错误代码
		
		String localState = ""; //返回结果
		if (EToneSMSConstants.ERR_CODE_NOERROR.equals(errCode))
			localState = "submitted";
		else
			localState = "failed";
		
		// Message IDs come back comma-separated and are matched to recipients by position. If
		// fewer IDs come back than beans, the rest get a null ID; a missing mtmsgids gives null
		// for all.
		String[] arrMsgIDs = allMsgIDs == null ? new String[0] : allMsgIDs.split(",");
		for (int idx=0; idx<sendBeanList.size(); idx++)
		{
			// The caller's beans are updated in place, so the results reach the caller through
			// sendBeanList, since the method returns nothing.
			SendSMSBean retBean = sendBeanList.get(idx);
			retBean.setSmsID(idx < arrMsgIDs.length ? arrMsgIDs[idx] : null);
			retBean.getInteractionBean().setState(localState);
			retBean.setSendCode(errCode);
			retBean.setSendDesc(state);
			// The submit time is stamped only when the whole batch was accepted.
			if ("submitted".equals(localState)) {
				retBean.setSubmitTime(new Date());
			}
			retList.add(retBean);
		}
		
	
	}
	
	@Override
    public void sendMultiXMt(SMSAccountBean smsAccount, List<SendSMSBean> sendList) throws Exception{
        
        // Each recipient has its own content: every entry becomes "number/hexcontent", and entries
        // are joined by commas, e.g. "86x/41,86y/42".
        String command  = EToneSMSConstants.CMD_MULTIX_MT_REQUEST;
        String spsc     = smsAccount.getSpsc();//服务代码
        String sa       = smsAccount.getSa();   //主叫号码

        int dc = EToneSMSConstants.DC_GBK;
        String ecodeform = EToneSMSConstants.ENCODE_GBK;

        //拼装号码列表和内容信息
        StringBuffer dasm = new StringBuffer();
        String smsContentEncode = null;
        String mobile           = null;

        SendSMSBean sendBean = null;
        
        int iSendIdx = 0;
        while(iSendIdx < sendList.size()){
            sendBean = sendList.get(iSendIdx++);
            mobile = sendBean.getMobile(); //手机号码
            // A null content on any bean throws here, before anything is sent.
            smsContentEncode = new String(Hex.encodeHex(sendBean.getSmsContent().getBytes(ecodeform))); //内容编码
            if (!mobile.startsWith("86")) {
                mobile = "86" + mobile;
            }

            if(dasm.length() > 0){
                dasm.append(",");
            }
            dasm.append(mobile).append("/").append(smsContentEncode);
        }

        //短信发送URL组装
        StringBuilder smsUrl = new StringBuilder();
        smsUrl.append(smsAccount.getMtURL());
        //URL params
        smsUrl.append("?command=" + command);
        smsUrl.append("&spid=" + URLEncoder.encode(smsAccount.getUserID(), ecodeform));
        smsUrl.append("&sppassword=" + URLEncoder.encode(smsAccount.getPassword(), ecodeform));
        smsUrl.append("&spsc="+URLEncoder.encode(spsc, ecodeform)); 
        smsUrl.append("&sa="+URLEncoder.encode(sa, ecodeform));
        smsUrl.append("&dasm="+dasm.toString());
        smsUrl.append("&dc="+dc);
        
        //发送短信
        String resStr = EToneSMSSender.doPostRequest(smsUrl.toString());
        System.out.println(resStr);
        
        //解析返回结果
        HashMap<String,String> pp = EToneSMSSender.parseResStr(resStr);
        
        //解析返回值
        String mtmsgids = pp.get("mtmsgids"); //短信编号代码
        String state = pp.get("mtstat"); //状态
        String errCode = pp.get("mterrcode"); //错误代码
        
        String localState = ""; //返回结果
        if (EToneSMSConstants.ERR_CODE_NOERROR.equals(errCode))
            localState = "submitted";
        else
            localState = "failed";
        
        String[] arrMsgIDs = mtmsgids == null ? new String[0] : mtmsgids.split(",");
        for (int iMsgIdx=0; iMsgIdx< sendList.size(); iMsgIdx++)
        {
            SendSMSBean retBean = sendList.get(iMsgIdx);
            // IDs are assigned by position as in sendMultiMt; this path sets no submit time.
            retBean.setSmsID(iMsgIdx < arrMsgIDs.length ? arrMsgIDs[iMsgIdx] : null);
            retBean.getInteractionBean().setState(localState);
            retBean.setSendCode(errCode);
            retBean.setSendDesc(state);
        }
    }
	
	//编码字符串
	public static String encodeHexStr(int dataCoding, String realStr)
	{
		// dc 15 selects GBK. Otherwise the 0x0C bits decide: dc 8 (8&12=8) gives UTF-16BE without
		// a byte-order mark, and dc 0 (0&12=0) gives ISO-8859-1. A null input, or a charset the
		// JVM lacks, returns null.
		String hexStr = null;
		
		if (realStr != null)
		{
			try {
				if (dataCoding == EToneSMSConstants.DC_GBK)
					hexStr = new String(Hex.encodeHex(realStr.getBytes("GBK")));
				else if ((dataCoding & 0x0C) == EToneSMSConstants.DC_UTF16BE)
					hexStr = new String(Hex.encodeHex(realStr.getBytes("UnicodeBigUnmarked")));
				else
					hexStr = new String(Hex.encodeHex(realStr.getBytes("ISO8859-1")));
			} catch (UnsupportedEncodingException e) {
				System.out.println(e.toString());
			}
		}
		
		return hexStr;
	}
	
	//解码字符串
	public static String decodeHexStr(int dataCoding, String hexStr)
	{
		// Reverses encodeHexStr with the same dc choice. Odd-length or non-hex input is caught and
		// yields null.
		String realStr = null;
		try {
			if (hexStr != null)
			{
				if (dataCoding == EToneSMSConstants.DC_GBK)
					realStr = new String(Hex.decodeHex(hexStr.toCharArray()),"GBK");
				else if ((dataCoding & 0x0C) == EToneSMSConstants.DC_UTF16BE)
					realStr = new String(Hex.decodeHex(hexStr.toCharArray()),"UnicodeBigUnmarked");
				else
					realStr = new String(Hex.decodeHex(hexStr.toCharArray()),"ISO8859-1");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		
		return realStr;
	}
	
	//发送获取请求
	public static String doGetRequest(String urlstr) {
		
		String res = null;
		
		// A new client and connection manager are made per call and shut down in finally, so no
		// connections are kept between calls. The socket read timeout is 10 s and the connect
		// timeout 5 s.
		HttpClient client = new HttpClient(
				new MultiThreadedHttpConnectionManager());
		client.getParams().setIntParameter("http.socket.timeout", 10000);
		client.getParams().setIntParameter("http.connection.timeout", 5000);
		
		HttpMethod httpmethod = new GetMethod(urlstr); 
		
		try {
			
			int statusCode = client.executeMethod(httpmethod);
	        // Only status 200 returns the body; any other status returns null.
	        if (statusCode == 200) {
	        	res = httpmethod.getResponseBodyAsString();
			} 

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpmethod.releaseConnection();
			((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
		}
		
		return res;
		
	}
	
	//发送提交请求
	public static String doPostRequest(String urlstr) {
        
        String res = null;
        
        HttpClient client = new HttpClient(
                new MultiThreadedHttpConnectionManager());
        client.getParams().setIntParameter("http.socket.timeout", 10000);
        client.getParams().setIntParameter("http.connection.timeout", 5000);
        
        // Same as doGetRequest, but the URL, parameters included, is sent as a POST.
        HttpMethod httpmethod = new PostMethod(urlstr); 
        
        try {
            
            int statusCode = client.executeMethod(httpmethod);
            if (statusCode == 200) {
                res = httpmethod.getResponseBodyAsString();
            } 

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpmethod.releaseConnection();
            ((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
        }
        
        return res;
        
    }
	
	
	//解析返回结果为map
	public static HashMap<String,String> parseResStr(String resStr)
	{
		HashMap<String,String> pp = new HashMap<String,String>();
		
		try {
			// Splits on "&" and then at the first "=", so "mterrcode=000&mtmsgid=7" gives
			// {mterrcode=000, mtmsgid=7}. Text after further "=" stays in the value, pieces
			// without "=" are skipped, and a repeated key keeps its last value. Values are not
			// URL-decoded, and a null input is caught, giving an empty map.
			String[] ps = resStr.split("&");
			for (int i =0;i<ps.length; i++)
			{
				int ix = ps[i].indexOf("=");
				if (ix != -1)
				{
					pp.put(ps[i].substring(0,ix), ps[i].substring(ix+1));
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		
		return pp;
	}
	
}
