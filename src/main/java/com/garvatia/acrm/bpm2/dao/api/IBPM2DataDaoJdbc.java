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
	public List<BPM2InstancePO> getProcessInsts(String defKey, String userID, String taskNodeName, String instState, String processFromTime, String processToTime,
			String processBy, String custID, String custLevel, String instID, String createFromTime, String createToTime, String createBy, String qaResult,
			List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> displayItemList, List<GroupBean> userGroups, Pager pager) throws Exception;

	//获取所有正在执行的个人任务
	public List<BPM2TaskPO> getPersonnalActiveTasks(String defKey, String taskNodeName, Date fromTime, Date toTime, Date fromAcceptTime, Date toAcceptTime,
			String taskState, String acceptor, String createBy, List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> visibleItemList, String custID, Integer custLevel,
			String instID, Pager pager) throws Exception;

	//获取即将超时的任务列表
	public List<BPM2TaskPO> getPersonnalDuetimeTasks(String userID) throws Exception;

	//获取已经超时的任务列表
	public List<BPM2TaskPO> getPersonnalOvertimeTasks(String userID) throws Exception;

	//获取任务池中的未被认领的任务列表
	public List<BPM2TaskPO> getPoolActiveTasks(String defKey, String taskNodeName, Date fromTime, Date toTime, String taskState, String userID, Integer userLevel,
			String upgradeFlag, List<String> userGroupIDs, List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> visibleItemList, String custID, Integer custLevel,
			String instID, Pager pager) throws Exception;

	//获取即将超时的未认领的任务池中的任务
	public List<BPM2TaskPO> getPoolDuetimeTasks(String userID, Integer userLevel, String upgradeFlag, List<String> userGroupIDs, Pager pager) throws Exception;

	//获取任务池中已经超时的任务
	public List<BPM2TaskPO> getPoolOvertimeTasks(String userID, Integer userLevel, String upgradeFlag, List<String> userGroupIDs, Pager pager) throws Exception;

}
