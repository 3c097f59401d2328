package com.garvatia.acrm.bpm2.dao.api;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.commons.Pager;

import java.util.Date;
import java.util.List;

/**
  * Title: IBPM2DataDaoJdbc
  * Description: BPM2数据DAO接口
  */

public interface IBPM2DataDaoJdbc
{
	//获取相关业务单据对应的流程实例
	public List<BPM2InstancePO> getProcessInstsByInteractionID(String interactionID) throws Exception;

	//条件查询
	public List<BPM2InstancePO> getProcessInsts(String instID, String defKey, String instState, String startTime, String endTime, String creator,
			String custID, String custName, String productID, String productName, String orgID, String orgName, String keyword, String orderField,
			List<BPM2ItemDefineBean> searchItems, List<BPM2ItemDefineBean> showItems, List<GroupBean> groups, Pager pager) throws Exception;

	//获取所有正在执行的个人任务
	public List<BPM2TaskPO> getPersonnalActiveTasks(String userID, String defKey, Date beginTime, Date endTime, Date expBeginTime, Date expEndTime,
			String instState, String taskState, String nodeName, List<BPM2ItemDefineBean> searchItems, List<BPM2ItemDefineBean> showItems, String orderField, Integer taskType,
			String keyword, Pager pager) throws Exception;

	//获取即将超时的任务列表
	public List<BPM2TaskPO> getPersonnalDuetimeTasks(String userID) throws Exception;

	//获取已经超时的任务列表
	public List<BPM2TaskPO> getPersonnalOvertimeTasks(String userID) throws Exception;

	//获取任务池中的未被认领的任务列表
	public List<BPM2TaskPO> getPoolActiveTasks(String userID, String defKey, Date beginTime, Date endTime, String taskType, String dueTime, Integer status,
			String instState, List<String> groupIDs, List<BPM2ItemDefineBean> searchItems, List<BPM2ItemDefineBean> showItems, String orderField, Integer orderType,
			String keyword, Pager pager) throws Exception;

	//获取即将超时的未认领的任务池中的任务
	public List<BPM2TaskPO> getPoolDuetimeTasks(String userID, Integer userRole, String instState, List<String> groupIDs, Pager pager) throws Exception;

	//获取任务池中已经超时的任务
	public List<BPM2TaskPO> getPoolOvertimeTasks(String userID, Integer userRole, String instState, List<String> groupIDs, Pager pager) throws Exception;

}
