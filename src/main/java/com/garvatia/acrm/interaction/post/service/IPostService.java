/*
 * Declares mailing-interaction operations: creating and updating a mailing record together with
 * its interaction, loading one by interaction ID, and paged lists by explicit filters, by a filter
 * map, by one user's tasks or by the task pool of given groups.
 */
package com.garvatia.acrm.interaction.post.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import java.util.List;
import java.util.Map;

public interface IPostService {
	/**
	 * In PostService, an actionType of exactly "reSend" marks the new interaction as a resend; any
	 * other value marks it new.
	 */
	public void addSendPostBean(SendPostBean record, String actionType) throws Exception ;
	public void modifySendPostBean(SendPostBean record) throws Exception ;
	public SendPostBean getSendPostBean(String interactionID) throws Exception;
	public  List<SendPostBean> getSendPostList(String defKey,String custID,
			Integer priority,
			String createTimeFrom,String createTimeTo,String createBy,
			String processTimeFrom,String processTimeTo,String processBy,
			String state,String province,String city,String county,String receiver,Pager pager) throws Exception ;
	public List<SendPostBean> getPersonnalSendPostTaskList(String userID,String state,Pager pagers) throws Exception ;
	public List<SendPostBean> getPoolSendPostTaskList(List<GroupBean> groupList,String state,Pager pagers) throws Exception ;
	public List<SendPostBean> getSendPostList(Map<String, Object> params, Pager pager) throws Exception;
}
