/*
 * Declares paged, read-only list queries for post-sending records, either by explicit criteria or
 * a parameter map, plus task lists for one user or for a set of groups.
 */
package com.garvatia.acrm.interaction.post.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import java.util.List;
import java.util.Map;

public interface IPostDaoJdbc {

    /**
     * Each filter is passed separately, and the time bounds are strings.
     */
    List<SendPostBean> getSendPostList(final String defKey, final String custID, final Integer priority,  
    		final String createTimeFrom, final String createTimeTo, final String createBy, final String processTimeFrom, final String processTimeTo, final String processBy,final String state, final String province,
    		final String city, final String county, final String receiver, Pager pager) throws Exception;
    
    /**
     * Lists tasks for a single user ID, while the next method takes the user's groups to list
     * shared pool tasks.
     */
    List<SendPostBean> getPersonnalSendPostTaskList(String userID, String state, Pager pager)throws Exception;
    
    List<SendPostBean> getPoolSendPostTaskList(List<GroupBean> userGroups, String state, Pager pager)throws Exception;
    
    //根据查询条件获取邮寄列表
    List<SendPostBean> getSendPostList(Map<String, Object> paraMap, Pager pager) throws Exception;
	
}
