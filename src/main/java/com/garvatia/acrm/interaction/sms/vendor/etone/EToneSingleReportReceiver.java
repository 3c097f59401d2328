/*
 * Servlet that takes delivery-status callbacks from the SMS gateway, with GET handled as POST. It
 * checks the spid and password against the accounts from the Spring bean "smsService" and answers
 * ERROR_RESPONSE on no match. Otherwise it first writes the RT_RESPONSE acknowledgement, then
 * works out the local state, the delivery time and, for failures, a retry time, and hands these to
 * updateSendStateByMsgID.
 */
package com.garvatia.acrm.interaction.sms.vendor.etone;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单条短信状态回执
 */
public class EToneSingleReportReceiver extends HttpServlet {
	
	private static final long serialVersionUID = -6861548056632580720L;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	public void destroy() {
		super.destroy();
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
	
		/*
		# RT_REQUEST 短信接收端响应
		command=RT_RESPONSE
		spid=<服务提供商ID>
		mtmsgid=<MT流水号>
		rtstat=<状态报告>
		rterrcode=<错误代码>
		*/
		
		//获取消息参数
		req.getParameter("command"); //命令
		// Only spid, password, mtmsgid, mtstat, mterrcode and rttime are used; the other
		// parameters are read and dropped.
		String spid 	= req.getParameter("spid"); //服务提供商ID
		String password	= req.getParameter("sppassword"); //密码
		req.getParameter("spsc"); //服务代码 (ISMG侧参数)
		String msgID	= req.getParameter("mtmsgid");  //短信流水号
		req.getParameter("mttotal"); // 消息总数
		req.getParameter("mtseq"); //MT消息序列号
		String state 	= req.getParameter("mtstat"); //回执状态
		String errCode 	= req.getParameter("mterrcode"); //错误码
		String rttime 	= req.getParameter("rttime"); //回执时间
		
		//服务提供商ID与密码须与某一短信账户相符，否则不接收回执
		boolean isSpValid = false;
		try {
			ISMSService smsService = (ISMSService)SpringContextUtil.getBean("smsService");
			for (SMSAccountBean account : smsService.getSMSAccountList()) {
				// The |= loop accepts the callback if any account matches both fields. If account
				// lookup throws, isSpValid stays false and the request is rejected.
				isSpValid |= spid != null && spid.equals(account.getUserID()) && password != null && password.equals(account.getPassword());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!isSpValid) {
			resp.getWriter().write("command=" + EToneSMSConstants.CMD_ERROR_RESPONSE + "&spid=" + spid + "&mterrcode=" + EToneSMSConstants.ERR_CODE_API_PARAM_ERROR_);
			return;
		}
		
		//短信接收端应答
		PrintWriter pw  = resp.getWriter();
		StringBuilder output = new StringBuilder();
		// The gateway is sent ACCEPTD/000 before the database update, so a later update failure is
		// only printed and the gateway still sees success.
		output.append("command=RT_RESPONSE");
		output.append("&spid=" + spid);
		output.append("&mtmsgid=" + msgID);
		output.append("&rtstat=ACCEPTD");
		output.append("&rterrcode=000");
		resp.setContentLength(output.length());
		pw.write(output.toString());
		pw.flush();
		pw.close();
		
		//短信状态
		String localState = "failed";
		//成功
		if (EToneSMSConstants.ERR_CODE_NOERROR.equals(errCode) 
				&& ( EToneSMSConstants.ERR_STATE_DELIVRD.equals(state)
						|| EToneSMSConstants.ERR_STATE_ACCEPTD.equals(state)
				) ) {
			// Success needs both errCode "000" and a state of DELIVRD or ACCEPTD; every other
			// combination stays "failed".
			localState = "successed";
		}
		
		//送达时间
		Date deliveryTime = new Date();
		if (!Tools.isBlank(rttime))
		{
			// rttime is parsed as yyyyMMddHHmmss; a blank rttime keeps the current time.
			deliveryTime = DateTimeUtil.convertStrToDate(rttime, "yyyyMMddHHmmss");
		} 
		
		//失败后，下次发送时间
		java.util.Date nextSendTime = null;
		if ("failed".equals(localState)){
			GregorianCalendar gcal = new GregorianCalendar();
			gcal.setTime(deliveryTime);
			// Hours 9 to 21 retry 15 minutes later, e.g. 14:05 gives 14:20. Hours 22 and 23 move
			// to 08:00:00 the next day, e.g. 23:10 gives 08:00 the next day. Hours 0 to 8 move to
			// 08:00:00 of the same day, e.g. 07:30 gives 08:00.
			int nHour = gcal.get(GregorianCalendar.HOUR_OF_DAY);
			if (nHour < 22 && nHour > 8) {
				gcal.add(GregorianCalendar.MINUTE, 15); //15分钟后发送
			} else {
				if (nHour >= 22) gcal.add(GregorianCalendar.DATE, 1); //8点发送（22点后为次日8点）
				gcal.set(GregorianCalendar.HOUR_OF_DAY, 8);
				gcal.set(GregorianCalendar.MINUTE, 0);
				gcal.set(GregorianCalendar.SECOND, 0);
				gcal.set(GregorianCalendar.MILLISECOND, 0);
			}
			nextSendTime = gcal.getTime();
		}
		
		// nextSendTime stays null for successful reports. Update errors are printed and not passed
		// on, because the reply has already been sent.
		try {
			
			//获取服务
			ISMSService smsService = (ISMSService)SpringContextUtil.getBean("smsService");
			//修改短信状态
			smsService.updateSendStateByMsgID(msgID, errCode, deliveryTime, localState, nextSendTime);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	
	}
	
}
