package com.garvatia.acrm.bpm2.service.api;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskLogPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.commons.Pager;

import java.util.Date;
import java.util.List;

/**
 * Data access for process instances, tasks and task logs. Every method declares throws Exception,
 * so callers must handle or propagate it. The two getProcessTask overloads differ in shape: by
 * task ID it yields one task, while by instance, node and maximum version it yields a list. The
 * lock condition on lockProcessTask (no acceptor, state 'waiting') is the same task state the pool
 * refresh schedule counts, so a successful lock takes a task out of those counts. Callers should
 * go by the boolean result before treating the task as theirs. Filters are not typed alike across
 * methods. getProcessInsts takes its time bounds and customer level as Strings and user groups as
 * GroupBean, while the task queries take Date values, an Integer customer level and group IDs as
 * plain Strings.
 */
public interface IBPM2DataService 
{
	/**
	 * 获取子流程实例
	 * @param parentInstID:String,父流程实例ID
	 * @param state:String,流程实例状态(NULL=全部)
	 */
	public List<BPM2InstancePO> getSubProcessInsts(String parentInstID,String state) throws Exception;
	
	/**
	 * 获取流程实例
	 * @param instID:String,流程实例ID
	 */
	public BPM2InstancePO getProcessInst(String instID) throws Exception;
	
	/**
	 * 添加流程实例
	 * @param processInst:BPM2InstancePO,流程实例
	 */
	public void addProcessInst(BPM2InstancePO processInst) throws Exception;
	
	/**
	 * 更新流程实例
	 * @param processInst:BPM2InstancePO,流程实例
	 */
	public void modifyProcessInst(BPM2InstancePO processInst) throws Exception;

	/**
	 * 删除流程实例
	 * @param instID:String,流程实例ID
	 */
	public void deleteProcessInst(String instID) throws Exception;
	
	/**
	 * 根据流程实例ID,获取任务清单
	 */
	public List<BPM2TaskPO> getProcessTasksByInstID(String instID,String taskState) throws Exception;
	
	/**
	 * 获取流程活动任务
	 * @param instId:String,流程实例ID
	 */
	public List<BPM2TaskPO> getProcessActiveTasks(String instId) throws Exception;

	/**
	 * 根据流程实例ID,获取流程任务
	 * @param instID:String,流程实例ID
	 * @param nodeName:String,节点名称
	 */
	public List<BPM2TaskPO> getProcessTaskByNodeName(String instID, String nodeName) throws Exception;

	/**
	 * 根据流程实例ID,获取流程任务
	 * @param instID:String,流程实例ID
	 * @param taskType:String,任务类型
	 * @param formID:Long,表单ID
	 */
	public List<BPM2TaskPO> getProcessTask(String instID, String taskType,Long formID) throws Exception;

	/**
	 * 获取超期未处理任务
	 */
	public List<BPM2TaskPO> getAllOvertimeTasks() throws Exception;
	
	/**
	 * 根据任务ID,查询任务实例
	 */
	public BPM2TaskPO getProcessTask(String taskID) throws Exception;
	
	/**
	 * 添加任务
	 */
	public void addProcessTask(BPM2TaskPO task) throws Exception;
	
	/**
	 * 修改任务
	 */
	public void modifyProcessTask(BPM2TaskPO task) throws Exception;
	
	/**
	 * 删除任务
	 */
	public void deleteProcessTask(String taskId) throws Exception;
	
	/**
	 * 锁定任务; 
	 * 	锁定条件:处理人=NULL AND 状况:TASK_STATE='waiting'
	 *  发生锁定时:处理人=当前用户; 状态='processing';
	 */
	public boolean lockProcessTask(String taskID,String userID) throws Exception;
	
	/**
	 * 根据交互ID,获取相关的流程实例
	 */
	public List<BPM2InstancePO> getProcessInstsByInteractionID(String interactID) throws Exception;
	
	/**
	 * 查询流程实例(分页)
	 * @param defKey:String,流程Key(可为NULL)
	 * @param userID:String,当前用户ID
	 * @param taskNodeName:String,当前节点名称(可为NULL)
	 * @param instState:String,流程状态(可为NULL)
	 * @param processFromTime:String,处理时间1
	 * @param processToTime:String,处理时间2
	 * @param processBy:String,处理人
	 * @param custID:String,客户ID
	 * @param custLevel:String,客户级别
	 * @param instID:String,流程实例ID(可为NULL)
	 * @param createFromTime:String,启动时间1
	 * @param createToTime:String,启动时间2
	 * @param createBy:String,启动人
	 * @param qaResult:String,质检结果
	 * @param queryItemList:List<BPM2ItemDefineBean>,查询字段定义
	 * @param displayItemList:List<BPM2ItemDefineBean>,显示字段定义
	 * @param userGroups:List<GroupBean>,用户工作组
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2InstancePO> getProcessInsts(String defKey,
			String userID,
			String taskNodeName,String instState,
			String processFromTime,String processToTime,
			String processBy,
			String custID,String custLevel,
			String instID,
			String createFromTime,String createToTime,
			String createBy,
			String qaResult,
			List<BPM2ItemDefineBean> queryItemList,
			List<BPM2ItemDefineBean> displayItemList,
			List<GroupBean> userGroups,
			Pager pager) throws Exception;
	
	/**
	 * 获取用户的个人任务(所有实例、执行中的任务)
	 * @param defKey:String,流程Key(可为NULL)
	 * @param taskNodeName:String,当前节点名称(可为NULL)
	 * @param fromTime:Date,任务开始时间1(可为NULL)
	 * @param toTime:Date,任务开始时间2(可为NULL)
	 * @param fromAcceptTime:Date,任务认领时间1(可为NULL)
	 * @param toAcceptTime:Date,任务认领时间2(可为NULL)
	 * @param taskState:String,任务状态(可为NULL)
	 * @param acceptor:String,处理人
	 * @param createBy:String,任务创建人(可为NULL)
	 * @param queryItemList:List<BPM2ItemDefineBean>,查询字段定义
	 * @param visibleItemList:List<BPM2ItemDefineBean>,显示字段定义
	 * @param custID:String,客户ID(可为NULL)
	 * @param custLevel:Integer,客户级别(可为NULL)
	 * @param instID:String,流程实例ID(可为NULL)
	 * @param pager:Pager,分页对象   
	 */
	public List<BPM2TaskPO> getPersonnalActiveTasks(String defKey,
			String taskNodeName,  
			Date fromTime,Date toTime,
			Date fromAcceptTime, Date toAcceptTime,
			String taskState,
			String acceptor,
			String createBy,
			List<BPM2ItemDefineBean> queryItemList,
			List<BPM2ItemDefineBean> visibleItemList,
			String custID,Integer custLevel,
			String instID,
			Pager pager) throws Exception;
	
	/**
	 * 获取用户的所有个人到期任务(所有实例、执行中的任务)
	 * @param userID:String,用户ID
	 */
	public List<BPM2TaskPO> getPersonnalDuetimeTasks(String userID) throws Exception;

	/**
	 * 获取用户的所有个人超期未完成任务(所有实例、执行中的任务)
	 * @param userID:String,用户ID
	 */
	public List<BPM2TaskPO> getPersonnalOvertimeTasks(String userID) throws Exception;
	
	/**
	 * 获取公共任务池的活动任务
	 * @param defKey:String,流程Key(可为NULL)
	 * @param taskNodeName:String,当前节点名称(可为NULL)
	 * @param fromTime:Date,任务开始时间1(可为NULL)
	 * @param toTime:Date,任务开始时间2(可为NULL)
	 * @param taskState:String,任务状态(可为NULL)
	 * @param userID:String,用户ID
	 * @param userLevel:Integer,用户级别
	 * @param upgradeFlag:String,升级标记(1=只取该用户级别的任务)
	 * @param userGroupIDs:List<String>,工作组
	 * @param queryItemList:List<BPM2ItemDefineBean>,查询字段定义
	 * @param visibleItemList:List<BPM2ItemDefineBean>,显示字段定义
	 * @param custID:String,客户ID(可为NULL)
	 * @param custLevel:Integer,客户级别(可为NULL)
	 * @param instID:String,流程实例ID(可为NULL)
	 * @param pager:Pager,分页对象   
	 */
	public List<BPM2TaskPO> getPoolActiveTasks(String defKey,  
			String taskNodeName,
			Date fromTime,Date toTime,
			String taskState,
			String userID,
			Integer userLevel,
			String upgradeFlag,
			List<String> userGroupIDs,
			List<BPM2ItemDefineBean> queryItemList,
			List<BPM2ItemDefineBean> visibleItemList,
			String custID,Integer custLevel,
			String instID,
			Pager pager)throws Exception;
	
	/**
	 * 获取工作任务池的到期任务(所有实例、执行中的任务)
	 * @param userID:String,用户ID
	 * @param userLevel:Integer,用户级别
	 * @param upgradeFlag:String,升级标记(1=只取该用户级别的任务)
	 * @param userGroupIDs:List<String>,工作组ID
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2TaskPO> getPoolDuetimeTasks(String userID,
			Integer userLevel,
			String upgradeFlag,
			List<String> userGroupIDs,
			Pager pager) throws Exception;

	/**
	 * 获取工作任务池的超期未处理任务(所有实例、执行中的任务)
	 * @param userID:String,用户ID
	 * @param userLevel:Integer,用户级别
	 * @param upgradeFlag:String,升级标记(1=只取该用户级别的任务)
	 * @param userGroupIDs:List<String>,工作组ID
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2TaskPO> getPoolOvertimeTasks(String userID,
			Integer userLevel,
			String upgradeFlag,
			List<String> userGroupIDs,
			Pager pager) throws Exception;
	
	/**
	 * 查询任务日志
	 * @param taskID:String,任务ID
	 * @return List<BPM2TaskLogPO>,任务日志
	 */
	public List<BPM2TaskLogPO> getTaskLog(String taskID) throws Exception;
	
	/**
	 * 添加任务日志
	 * @param taskLogPO:BPM2TaskLogPO,任务日志
	 */
	public void addTaskLog(BPM2TaskLogPO taskLogPO) throws Exception;
	
	
}
