package com.garvatia.acrm.bpm2.dao.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskLogPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;

import java.util.List;

/**
  * Title: IBPM2DataDaoHibernate
  * Description: BPM2数据DAO接口
  */

public interface IBPM2DataDaoHibernate
{
	//获取子流程实例列表
	public List<BPM2InstancePO> getSubProcessInsts(String superInstID, String instState) throws Exception;

	//获取流程实例
	public BPM2InstancePO getProcessInst(String instID) throws Exception;
	//新建流程实例
	public void addProcessInst(BPM2InstancePO instPO) throws Exception;
	//更新流程实例
	public void updateProcessInst(BPM2InstancePO instPO) throws Exception;
	//删除流程实例
	public void deleteProcessInst(BPM2InstancePO instPO) throws Exception;

	//获取任务列表
	public List<BPM2TaskPO> getProcessTasksByInstID(String instID, String taskStates) throws Exception;
	//获取当前正在运行的流程任务
	public List<BPM2TaskPO> getProcessActiveTasks(String instID) throws Exception;
	//通过流程定义步骤名称获取任务
	public List<BPM2TaskPO> getProcessTaskByNodeName(String instID, String nodeName) throws Exception;
	//通过表单主体获取任务
	public List<BPM2TaskPO> getProcessTask(String instID, String taskType, Long formID) throws Exception;
	//获取超时的任务
	public List<BPM2TaskPO> getOverTimeTasks() throws Exception;

	//获取任务
	public BPM2TaskPO getProcessTask(String taskID) throws Exception;
	//新建任务
	public void addProcessTask(BPM2TaskPO taskPO) throws Exception;
	//修改流程任务
	public void modifyProcessTask(BPM2TaskPO taskPO) throws Exception;
	//删除任务
	public void deleteProcessTask(BPM2TaskPO taskPO) throws Exception;
	//认领任务
	public boolean lockProcessTask(String taskID, String userID) throws Exception;

	//新建任务日志
	public void addTaskLog(BPM2TaskLogPO taskLogPO) throws Exception;
	//获取执行日志列表
	public List<BPM2TaskLogPO> getTaskLog(String taskID) throws Exception;
}
