/*
 * Serves a user's received notifications: list() either shows a search form or loads the inbox,
 * read() records a view and exposes the record, and reply() stores a reply on the same record.
 * Each action takes the logged-in user from the session's SESSION_AUTHOR_TOKEN and works through
 * the injected notify service. Results reach the view as request attributes, and any exception
 * becomes PAGE_ERROR_MESSAGE with the "error" result.
 */
package com.garvatia.acrm.notify.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.service.INotifyService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class RecvNotifyAction extends ActionSupport {

	private static final long serialVersionUID = -6831688350288907890L;

	/**
	 * Set through setNotifyService; every action method calls it, so it must be set before a
	 * request is served.
	 */
	private INotifyService notifyService = null;

	public INotifyService getNotifyService() {
		return notifyService;
	}

	public void setNotifyService(INotifyService notifyService) {
		this.notifyService = notifyService;
	}

	/**
	 * 获取收件箱列表
	 */
	public String list() {

		HttpServletRequest request = ServletActionContext.getRequest();

		String operFlag = request.getParameter("operFlag");
		// The "init" flag only prefills today's date in both search fields and shows the search
		// form without querying.
		if ("init".equals(operFlag)) {
			String sendDateFrom = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
			String sendDateTo = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
			request.setAttribute("sendDateFrom", sendDateFrom);
			request.setAttribute("sendDateTo", sendDateTo);
			
			return "search";
		} else if("personnalSearch".equals(operFlag)){
			return "search";
		}

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");
		String sendDateFrom = request.getParameter("sendDateFrom");
		String sendDateTo = request.getParameter("sendDateTo");
		String isHaveRead = request.getParameter("isHaveRead");
		// 未指定日期时默认查询最近三个月的记录
		if(sendDateFrom == null || sendDateFrom.length() == 0 || "null".equals(sendDateFrom)){
			Date curTime = new Date();
			// The three-month offset is computed on a GMT+8 calendar, so the start date follows
			// that zone's day.
			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
			Calendar calFromTime = Calendar.getInstance(timeZone);
			calFromTime.setTime(curTime);
			calFromTime.add(Calendar.MONTH, -3);
			sendDateFrom = DateTimeUtil.convertDateToStr(calFromTime.getTime(), "yyyy-MM-dd");
		}
		if(sendDateTo == null || sendDateTo.length() == 0 || "null".equals(sendDateTo)){
			Date curTime = new Date();
			sendDateTo = DateTimeUtil.convertDateToStr(curTime, "yyyy-MM-dd");
		}

		Pager pager = new Pager();
		
		try {
			List<RecvNotifyBean> recvList = null;			
			// The default view ignores the date range and asks for the first page of 10 records,
			// while every other flag passes the whole-day range (from 00:00:00 to 23:59:59) and no
			// pager.
			if("defaultRecvView".equals(operFlag)){
				pager.setCurrentPage(1);
				pager.setPageSize(10);
				recvList = notifyService.getRecvNotifyList(authorToken.getUserID(), null, null, isHaveRead, pager);
			}else{
				recvList = notifyService.getRecvNotifyList(authorToken.getUserID(), sendDateFrom + " 00:00:00", sendDateTo + " 23:59:59", isHaveRead, null);
			}
			request.setAttribute("recvList", recvList);
			if(!"defaultRecvView".equals(operFlag)){
				return "list";
			}else{
				return "defaultRecvView";
			}

		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 消息阅读
	 */
	public String read() {
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");
		String notifyID = request.getParameter("notifyID");

		try {
			RecvNotifyBean recvBean = notifyService.getRecvNotify(notifyID, authorToken.getUserID());
			// Only the first read stamps both read times; later reads only raise readCount, e.g. 0
			// becomes 1 with the times set, then 1 becomes 2 without them.
			if (recvBean.getReadCount().intValue() == 0){
				recvBean.setFirstReadTime(new Date());
				recvBean.setRecentReadTime(new Date());
			}
			recvBean.setReadCount(recvBean.getReadCount().intValue() + 1);
			// The bean is saved with the new count before it is exposed as recvBean, so the page
			// shows the updated values.
			notifyService.updateRecvNotify(recvBean);

			request.setAttribute("recvBean", recvBean);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * 消息回复
	 */
	public String reply() {
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");
		String notifyID = request.getParameter("notifyID");
		String replyContent = request.getParameter("replyContent");
		
		try {
			RecvNotifyBean recvBean = notifyService.getRecvNotify(notifyID, authorToken.getUserID());			
			// isReplied "1" marks the record answered; each call overwrites the reply text and
			// time.
			recvBean.setIsReplied("1");
			recvBean.setReplyTime(new Date());
			recvBean.setReplyContent(replyContent);
			
			notifyService.updateRecvNotify(recvBean);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
				
		return "success";
	}
}
