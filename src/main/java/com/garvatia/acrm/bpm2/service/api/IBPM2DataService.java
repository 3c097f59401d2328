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
 * methods. getProcessInsts takes start and due times as Strings and user groups as GroupBean,
 * while the task queries take Date values and group IDs as plain Strings. getPersonnalActiveTasks
 * and getPoolActiveTasks pair state ('once' or 'all') with count.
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
	 * @param nodeID:String,节点ID
	 * @param maxVer:Long,最大版本号
	 */
	public List<BPM2TaskPO> getProcessTask(String instID, String nodeID,Long maxVer) throws Exception;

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
	 * @param instID:String,流程实例ID(可为NULL)
	 * @param instName:String,流程实例名称(可为NULL)
	 * @param defKey:String,流程Key(不可NULL)
	 * @param defName:String,流程定义名称(可为NULL)
	 * @param state:String,流程状态(可为NULL)
	 * @param initiator:String,启动人
	 * @param startTime1:String,开始时间1
	 * @param startTime2:String,开始时间2
	 * @param dueTime1:String,逾期时间1
	 * @param dueTime2:String,逾期时间2
	 * @param nodeName:String,当前节点名称(可为NULL)
	 * @param userId:String,任务处理人
	 * @param groupId:String,工作组ID
	 * @param interactionID:String,交互ID
	 * @param fieldDefines:List<BPM2ItemDefineBean>,字段定义
	 * @param searchFields:List<BPM2ItemDefineBean>,查询字段定义
	 * @param userGropupIds:List<GroupBean>,用户工作组
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2InstancePO> getProcessInsts(String instID,
			String instName,
			String defKey,String defName,
			String state, 
			String initiator, 
			String startTime1,String startTime2,
			String dueTime1,String dueTime2,
			String nodeName,
			String userId,String groupId,
			String interactionID,
			List<BPM2ItemDefineBean> fieldDefines,
			List<BPM2ItemDefineBean> searchFields,
			List<GroupBean> userGropupIds,
			Pager pager) throws Exception;
	
	/**
	 * 获取用户的个人任务(所有实例、执行中的任务)
	 * @param userID:String,用户ID
	 * @param instName:String,流程名称(可为NULL)
	 * @param startFrom:Date,流程启动时间1
	 * @param startTo:Date,流程启动时间2
	 * @param dueFrom:Date,流程任务到期时间1(可为NULL)
	 * @param dueTo:Date,流程任务到期时间2(可为NULL)
	 * @param defKey:String,流程Key(不可NULL)
	 * @param defName:String,流程名称(可为NULL)
	 * @param nodeName:String,当前节点名称(可为NULL)
	 * @param fieldDefines:List<BPM2ItemDefineBean>,字段定义
	 * @param searchFields:List<BPM2ItemDefineBean>,查询字段定义
	 * @param state:String,一次消费还是全部消费(once=一次消费,all=全部消费)
	 * @param count:Integer,现有数量
	 * @param field1:String,附加字段
	 * @param pager:Pager,分页对象   
	 */
	public List<BPM2TaskPO> getPersonnalActiveTasks(String userID,
			String instName,  
			Date startFrom,Date startTo,
			Date dueFrom, Date dueTo,
			String defKey,
			String defName,
			String nodeName,
			List<BPM2ItemDefineBean> fieldDefines,
			List<BPM2ItemDefineBean> searchFields,
			String state,Integer count,
			String field1,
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
	 * @param instName:String,流程名称(可为NULL)
	 * @param defKey:String,流程Key(不可NULL)
	 * @param startFrom:Date,流程启动时间1
	 * @param startTo:Date,流程启动时间2
	 * @param defName:String,流程名称(可为NULL)
	 * @param nodeName:String,当前节点名称(可为NULL)
	 * @param priority:Integer,任务优先级(可为NULL)
	 * @param field1:String,附加字段(可为NULL)
	 * @param groupIDs:List<String>,工作组
	 * @param fieldDefines:List<BPM2ItemDefineBean>,字段定义
	 * @param searchFields:List<BPM2ItemDefineBean>,查询字段定义
	 * @param state:String,一次消费还是全部消费(once=一次消费,all=全部消费)
	 * @param count:Integer,现有数量
	 * @param field2:String,附加字段
	 * @param pager:Pager,分页对象   
	 */
	public List<BPM2TaskPO> getPoolActiveTasks(String instName,  
			String defKey,
			Date startFrom,Date startTo,
			String defName,
			String nodeName,
			Integer priority,
			String field1,
			List<String> groupIDs,
			List<BPM2ItemDefineBean> fieldDefines,
			List<BPM2ItemDefineBean> searchFields,
			String state,Integer count,
			String field2,
			Pager pager)throws Exception;
	
	/**
	 * 获取工作任务池的到期任务(所有实例、执行中的任务)
	 * @param defKey:String,流程key
	 * @param priority:Integer,任务优先级(可为NULL)
	 * @param nodeName:String,当前节点名称(可为NULL)
	 * @param groupIDs:List<String>,工作组ID
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2TaskPO> getPoolDuetimeTasks(String defKey,
			Integer priority,
			String nodeName,
			List<String> groupIDs,
			Pager pager) throws Exception;

	/**
	 * 获取工作任务池的超期未处理任务(所有实例、执行中的任务)
	 * @param defKey:String,流程key
	 * @param priority:Integer,任务优先级(可为NULL)
	 * @param nodeName:String,当前节点名称(可为NULL)
	 * @param groupIDs:List<String>,工作组ID
	 * @param pager:Pager,分页对象
	 */
	public List<BPM2TaskPO> getPoolOvertimeTasks(String defKey,
			Integer priority,
			String nodeName,
			List<String> groupIDs,
			Pager pager) throws Exception;
	
	/**
	 * 查询任务日志
	 * @param taskID:String,任务ID
	 * @return List<BPM2TaskLogPO>,任务日志
	 */
	public List<BPM2TaskLogPO> getTaskLog(String taskID) throws Exception;
	
	/**
	 * 添加任务日志
	 * @param taskDef:BPM2TaskLogPO,任务日志
	 */
	public void addTaskLog(BPM2TaskLogPO taskDef) throws Exception;
	
	
}
