package com.garvatia.acrm.interaction.call.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.call.model.CallBean;

import java.util.List;

public interface ICallDaoJdbc {
	
	/**
	 * 根据呼叫ID和坐席分机号获取语音信息
	 * @param callID          呼叫ID
	 * @param extn            坐席分机号
	 * @return                正确返回语音信息， 否则返回null
	 */
	public CallBean getCallByCallID(String callID, String extn);
	
	
	/**
	 * 根据交互ID获取语音信息
	 * @param interactionID   交互ID
	 * @return                正确返回语音信息， 否则返回null
	 */
	public CallBean getCallByInteractionID(String interactionID);
	
	
	/**
	 * 按任务获取语音记录信息
	 * @param taskID          任务ID
	 * @param startCallTime   拨打时间
	 * @return                正确返回语音记录信息， 否则返回null
	 */
	public CallBean getCallByTask(String taskID, String startCallTime) ;
	
	
	/**
	 * 根据任务Id，获取交互信息列表, 按通话开始时间升序排列
	 * @param taskID          任务Id
	 * @return                正确返回交互信息列表，否则返回null
	 */
	public List<CallBean> getCallList(String taskID) throws Exception ;
	
	
	/**
	 * 获取交互记录信息列表
	 * @param fromTime                  查询开始时间
	 * @param toTime                    查询结束时间
	 * @param callerID                  主叫号码
	 * @param calledID                  被叫号码
	 * @param pager                     页面对象
	 * @throws Exception  获取出错时抛出异常
	 * 
	 */
	@SuppressWarnings("unchecked")
	public abstract List<CallBean> getCallList(String fromTime,
			                                   String toTime,String callDir,
			                                   String custID,Integer priority,
			                                   String createBy,String skillGroup,
			                                   String callerID,String calledID,
			                                   List<GroupBean> userGroups,
			                                   Pager pager)
	throws Exception;
}
