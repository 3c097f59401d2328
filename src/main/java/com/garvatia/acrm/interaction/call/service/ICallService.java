/*
 * Contract for looking up single calls, listing calls by filters or by task, and inserting and
 * updating call records. Every method declares a plain Exception.
 */
package com.garvatia.acrm.interaction.call.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.call.model.CallBean;

import java.util.List;

public interface ICallService {
	/**
	 * In CallService every argument, including the pager, goes unchanged to the JDBC DAO, which
	 * applies the filters.
	 */
	public List<CallBean> getCallList(String fromTime, String toTime, String callDir, String custID, Integer priority,
	        String createBy, String skillGroup, String callerID, String calledID, List<GroupBean> userGroups, Pager pager)
	        throws Exception;

	public CallBean getCallByCallID(String callID, String extn) throws Exception;

	public CallBean getCallByInteractionID(String interactionID) throws Exception;

	public CallBean getCallByTask(String taskID, String startCallTime) throws Exception;

	/**
	 * The implementation fills the bean's interaction and IDs in place, so the caller can read the
	 * new callLogID and interactionID afterwards.
	 */
	public void addCall(CallBean callIn) throws Exception;

	public void modifyCall(CallBean callIn) throws Exception;

	public List<CallBean> getCallListByTaskID(String taskID) throws Exception;
}
