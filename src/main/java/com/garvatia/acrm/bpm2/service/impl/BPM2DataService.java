package com.garvatia.acrm.bpm2.service.impl;

import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoJdbc;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.bpm2.dao.api.IBPM2DataDaoHibernate;
import com.garvatia.acrm.bpm2.dao.api.IBPM2DataDaoJdbc;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskLogPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.dao.ITreeDaoHibernate;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Service facade for process instances, tasks and task logs. Every method delegates to one DAO,
 * logs any failure and rethrows it wrapped in a plain Exception. Callers therefore only ever see
 * java.lang.Exception and must use getCause() to reach the original type, such as a Hibernate or
 * SQL error.
 */
public class BPM2DataService implements IBPM2DataService 
{
	/** Logger instance for BPM2DataService */
    private static Logger logger = Logger.getLogger(BPM2DataService.class.getName());

    /**
     * All collaborators start null and are only set through the setters. Nothing here checks them,
     * so a call before wiring throws NullPointerException inside the try, and it surfaces wrapped
     * like any other failure.
     */
    private IBPM2DataDaoHibernate bpm2DataDaoHibernate = null;
    private IBPM2DataDaoJdbc bpm2DataDaoJdbc = null;
    private ISequenceService sequenceService = null;
    private IAccreditDaoJdbc accreditDaoJdbc = null;
    private ITreeDaoHibernate treeDaoHibernate = null;
    
    public IBPM2DataDaoHibernate getBpm2DataDaoHibernate() 
    {
        return bpm2DataDaoHibernate;
    }
    public void setBpm2DataDaoHibernate(IBPM2DataDaoHibernate bpm2DataDaoHibernate) 
    {
        this.bpm2DataDaoHibernate = bpm2DataDaoHibernate;
    }
    
    public IBPM2DataDaoJdbc getBpm2DataDaoJdbc() 
    {
        return bpm2DataDaoJdbc;
    }
    public void setBpm2DataDaoJdbc(IBPM2DataDaoJdbc dao) 
    {
        this.bpm2DataDaoJdbc = dao;
    }
    
    public ISequenceService getSequenceService() 
    {
        return sequenceService;
    }
    public void setSequenceService(ISequenceService sequenceService) 
    {
        this.sequenceService = sequenceService;
    }
    
    public IAccreditDaoJdbc getAccreditDaoJdbc() 
    {
        return accreditDaoJdbc;
    }
    public void setAccreditDaoJdbc(IAccreditDaoJdbc dao)
    {
        this.accreditDaoJdbc = dao;
    }
    
    public ITreeDaoHibernate getTreeDaoHibernate() 
    {
        return treeDaoHibernate;
    }
    public void setTreeDaoHibernate(ITreeDaoHibernate dao) 
    {
        this.treeDaoHibernate = dao;
    }
    /**
     * 查找关联流程
     * @param superInstID 父流程id
     * @param instState 状态
     * @return List<BPM2InstancePO>
     * @throws Exception
     */
    public List<BPM2InstancePO> getSubProcessInsts(String superInstID, String instState) throws Exception
    {
        try
        {
            return this.bpm2DataDaoHibernate.getSubProcessInsts(superInstID, instState);
        }
        catch (Exception ex)
        {
            // The message is empty, so the details come only from the logged stack trace. Because
            // the wrapped exception is thrown on, a caller that logs it too records the same
            // failure a second time.
            logger.error("", ex);
            // new Exception(ex) takes ex.toString() as its message and keeps ex as the cause.
            // Every method below repeats this catch block.
            throw new Exception(ex);
        }
    }

    /**
     * 得到流程实例对象
     * @param instID
     * @return
     * @throws Exception 
     */
    public BPM2InstancePO getProcessInst(String instID) throws Exception  
    {
    	try
        {
            return this.bpm2DataDaoHibernate.getProcessInst(instID);
        }
        catch (Exception ex)
        {
        	logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 插入一个流程实例
     * @param po
     * @throws Exception 
     */
    public void addProcessInst(BPM2InstancePO po) throws Exception 
    {
    	try
        {
            // The ID always comes from the TBL_BPM_INSTANCE sequence and overwrites any ID the
            // caller set. It is assigned before the insert, so if the insert fails the passed
            // object still carries an ID that was never stored.
            po.setInstID(this.sequenceService.getNewSeq("TBL_BPM_INSTANCE", 1));
            this.bpm2DataDaoHibernate.addProcessInst(po);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
    		throw new Exception(ex);
        }
    }
    
    /**
     * 修改一个流程实例
     * @param po
     * @throws Exception 
     */
    public void modifyProcessInst(BPM2InstancePO po) throws Exception 
    {
    	try
        {
    		this.bpm2DataDaoHibernate.updateProcessInst(po);
        }
        catch (Exception ex)
        {
        	logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 删除一个流程实例
     * @param instID
     * @throws Exception 
     */
    public void deleteProcessInst(String instID) throws Exception
    {
    	try
        {
    		// Tasks are deleted one by one before their instance, and null is passed as the state
    		// filter. If deleting any task throws, the loop stops and the remaining tasks and the
    		// instance stay. Tasks already deleted are not restored by this method.
    		List<BPM2TaskPO> taskList = this.bpm2DataDaoHibernate.getProcessTasksByInstID(instID, null);
    		// A null list is treated like an empty one, so the loop is skipped and no tasks are
    		// deleted.
    		if(taskList != null)
    		{
	    		for(int iTaskIdx = 0; iTaskIdx < taskList.size(); iTaskIdx++)
	    		{
	    			BPM2TaskPO taskPO = taskList.get(iTaskIdx);
	    			this.bpm2DataDaoHibernate.deleteProcessTask(taskPO);
	    		}
    		}
    		// The instance is looked up by ID before deleting it. An unknown instID makes this
    		// step a no-op, so the call succeeds even when nothing existed.
    		BPM2InstancePO instPO = this.bpm2DataDaoHibernate.getProcessInst(instID);
    		if(instPO != null) this.bpm2DataDaoHibernate.deleteProcessInst(instPO);
        }
        catch (Exception ex)
        {
        	logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 得到指定流程的所有任务
     * @param instID
     * @param taskStates
     * @return
     * @throws Exception 
     */
    public List<BPM2TaskPO> getProcessTasksByInstID(String instID, String taskStates) throws Exception 
    {
    	try
        {
    		return this.bpm2DataDaoHibernate.getProcessTasksByInstID(instID, taskStates);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 得到指定流程的所有活动任务
     * @param instID
     * @return
     * @throws Exception 
     */
    public List<BPM2TaskPO> getProcessActiveTasks(String instID) throws Exception 
    {
    	try
        {
    		return this.bpm2DataDaoHibernate.getProcessActiveTasks(instID);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 根据任务节点名称得到指定任务列表
     * @param instID
     * @param nodeName
     * @return
     * @throws Exception 
     */
    public List<BPM2TaskPO> getProcessTaskByNodeName(String instID, String nodeName) throws Exception
    {
    	try
        {
    		return this.bpm2DataDaoHibernate.getProcessTaskByNodeName(instID, nodeName);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 得到流程任务列表
     * @param instID
     * @param taskType
     * @param formID
     * @return
     * @throws Exception 
     */
    public List<BPM2TaskPO> getProcessTask(String instID, String taskType, Long formID) throws Exception 
    {
    	try
        {
    		return this.bpm2DataDaoHibernate.getProcessTask(instID, taskType, formID);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 得到所有的超时任务
     */
    public List<BPM2TaskPO> getAllOvertimeTasks() throws Exception
    {
        try
        {
            return this.bpm2DataDaoHibernate.getOverTimeTasks();
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 得到流程任务
     * @param taskID
     * @return
     * @throws Exception 
     */
    public BPM2TaskPO getProcessTask(String taskID) throws Exception  
    {
    	try
        {
    		return this.bpm2DataDaoHibernate.getProcessTask(taskID);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 插入一个流程任务
     * @param po
     * @throws Exception 
     */
    public void addProcessTask(BPM2TaskPO po) throws Exception  
    {
    	try
        {
    		// Same rule as for instances: the ID always comes from the TBL_BPM_TASK sequence and
    		// stays on the object even if the insert fails.
    		po.setTaskID(this.sequenceService.getNewSeq("TBL_BPM_TASK", 1));
    		this.bpm2DataDaoHibernate.addProcessTask(po);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 修改一个流程任务
     * @param po
     * @throws Exception 
     */
    public void modifyProcessTask(BPM2TaskPO po) throws Exception 
    {
        try
        {
            this.bpm2DataDaoHibernate.modifyProcessTask(po);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 删除一个流程任务
     * @param taskID
     * @throws Exception 
     */
    public void deleteProcessTask(String taskID) throws Exception 
    {
    	try
        {
    		BPM2TaskPO taskPO = this.bpm2DataDaoHibernate.getProcessTask(taskID);
    		// An unknown taskID is ignored without error, so deleting a task twice does not fail.
    		if(taskPO != null) this.bpm2DataDaoHibernate.deleteProcessTask(taskPO);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 锁定流程活动任务
     * @param taskID
     * @param usrID
     * @return
     * @throws Exception 
     */
    public boolean lockProcessTask(String taskID, String usrID) throws Exception 
    {
    	try
        {
    		// The DAO's boolean result is returned unchanged, and this method adds no check of its
    		// own.
    		return this.bpm2DataDaoHibernate.lockProcessTask(taskID, usrID);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 根据交互号得到流程列表
     * @param interactionID
     * @return
     * @throws Exception
     */
    public List<BPM2InstancePO> getProcessInstsByInteractionID(String interactionID) throws Exception
    {
    	try
        {
    		// This query and the paged and per-user queries below go to the JDBC DAO. The
    		// single-record reads and writes above, and the task log methods at the end, go to the
    		// Hibernate DAO.
    		return this.bpm2DataDaoJdbc.getProcessInstsByInteractionID(interactionID);
        }
    	catch (Exception ex)
        {
    		logger.error("", ex);
        	throw new Exception(ex);
        }
    }
    
    /**
     * 查询流程实例，分页
     * @param defKey 流程定义key
     * @param taskNodeName 节点名称
     * @param instState 流程状态
     * @param processBy 相关人
     * @param createBy 所属人
     * @param processFromTime 处理期限（开始）
     * @param processToTime 处理期限（结束）
     * @param createFromTime 创建期限（开始）
     * @param createToTime 创建期限（结束）
     * @param custID 客户ID
     * @param custLevel 客户级别
     * @param queryItemList 查询组件
     * @param displayItemList 显示组件
     * @param userGroups 所属组列表
     * @param pager 分页对象
     * @return 流程实例列表
     * @throws Exception
     */
    public List<BPM2InstancePO> getProcessInsts(String defKey, String userID, String taskNodeName, String instState, String processFromTime, String processToTime, String processBy, String custID, String custLevel, String instID, String createFromTime, String createToTime, String createBy, String qaResult, List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> displayItemList, List<GroupBean> userGroups, Pager pager) throws Exception
    {
        try
        {
            // All eighteen arguments are passed by position and fourteen of them are Strings, so
            // swapping two still compiles. Keep this order identical to the DAO signature.
            return this.bpm2DataDaoJdbc.getProcessInsts(defKey, userID, taskNodeName, instState, processFromTime, processToTime, processBy, custID, custLevel, instID, createFromTime, createToTime, createBy, qaResult, queryItemList, displayItemList, userGroups, pager);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询个人任务
     * @param defKey 流程定义key
     * @param taskNodeName 任务名称
     * @param fromTime 到达时间（开始）
     * @param toTime 到达时间（结束）
     * @param fromAcceptTime 认领时间（开始）
     * @param toAcceptTime 认领时间（结束）
     * @param taskState 任务状态
     * @param acceptor 处理人
     * @param createBy 所属人
     * @param queryItemList 查询组件
     * @param visibleItemList 显示组件
     * @param custID 客户ID
     * @param custLevel 客户级别
     * @param pager 分页对象
     * @return 个人任务列表
     * @throws Exception
     */
    public List<BPM2TaskPO> getPersonnalActiveTasks(String defKey, String taskNodeName, Date fromTime, Date toTime, Date fromAcceptTime, Date toAcceptTime, String taskState, String acceptor, String createBy, List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> visibleItemList, String custID, Integer custLevel, String instID, Pager pager) throws Exception
    {
        try
        {
            // Fifteen positional arguments, with Strings and Dates next to each other. They must
            // stay in the DAO's order because a swap of the same type still compiles.
            return this.bpm2DataDaoJdbc.getPersonnalActiveTasks(defKey, taskNodeName, fromTime, toTime, fromAcceptTime, toAcceptTime, taskState, acceptor, createBy, queryItemList, visibleItemList, custID, custLevel, instID, pager);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询个人待办列表
     * @param loginID 当前登录人logonid
     * @return 个人待办任务
     * @throws Exception
     */
    public List<BPM2TaskPO> getPersonnalDuetimeTasks(String loginID) throws Exception
    {
        try
        {
            return this.bpm2DataDaoJdbc.getPersonnalDuetimeTasks(loginID);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询个人超时列表
     * @param loginID 当前登录人logonid
     * @return 个人超时任务
     * @throws Exception
     */
    public List<BPM2TaskPO> getPersonnalOvertimeTasks(String loginID) throws Exception
    {
        try
        {
            return this.bpm2DataDaoJdbc.getPersonnalOvertimeTasks(loginID);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询任务池任务列表
     * @param defKey 流程定义key
     * @param taskNodeName 任务名称
     * @param fromTime 到达时间（开始）
     * @param toTime 到达时间（结束）
     * @param taskState 任务状态
     * @param loginID 当前登录人logonid
     * @param userLevel 用户级别
     * @param upgradeFlag 升级标记（1=只取该用户级别的任务）
     * @param groupIDsAsList 已有权限的组ID列表
     * @param queryItemList 查询组件
     * @param visibleItemList 显示组件
     * @param custID 客户ID
     * @param custLevel 客户级别
     * @param pager 分页对象
     * @return 任务池任务列表
     * @throws Exception
     */
    public List<BPM2TaskPO> getPoolActiveTasks(String defKey, String taskNodeName, Date fromTime, Date toTime, String taskState, String loginID, Integer userLevel, String upgradeFlag, List<String> groupIDsAsList, List<BPM2ItemDefineBean> queryItemList, List<BPM2ItemDefineBean> visibleItemList, String custID, Integer custLevel, String instID, Pager pager) throws Exception
    {
        try
        {
            // Fifteen positional arguments again. loginID, upgradeFlag, custID and instID are
            // all Strings and would still compile if swapped.
            return this.bpm2DataDaoJdbc.getPoolActiveTasks(defKey, taskNodeName, fromTime, toTime, taskState, loginID, userLevel, upgradeFlag, groupIDsAsList, queryItemList, visibleItemList, custID, custLevel, instID, pager);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询任务池待办就绪列表
     * @param loginID 当前登录人logonid
     * @param userLevel 用户级别
     * @param upgradeFlag 升级标记（1=只取该用户级别的任务）
     * @param groupIDsAsList 已有权限的组ID列表
     * @param pager 分页对象
     * @return 任务池任务列表
     * @throws Exception
     */
    public List<BPM2TaskPO> getPoolDuetimeTasks(String loginID, Integer userLevel, String upgradeFlag, List<String> groupIDsAsList, Pager pager) throws Exception
    {
        try
        {
            // The due-time and overtime pool queries take the same five arguments in the same
            // order, so changes to one usually apply to the other.
            return this.bpm2DataDaoJdbc.getPoolDuetimeTasks(loginID, userLevel, upgradeFlag, groupIDsAsList, pager);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 查询任务池超时列表
     * @param loginID 当前登录人logonid
     * @param userLevel 用户级别
     * @param upgradeFlag 升级标记（1=只取该用户级别的任务）
     * @param groupIDsAsList 已有权限的组ID列表
     * @param pager 分页对象
     * @return 任务池超时节点
     * @throws Exception
     */
    public List<BPM2TaskPO> getPoolOvertimeTasks(String loginID, Integer userLevel, String upgradeFlag, List<String> groupIDsAsList, Pager pager) throws Exception
    {
        try
        {
            return this.bpm2DataDaoJdbc.getPoolOvertimeTasks(loginID, userLevel, upgradeFlag, groupIDsAsList, pager);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 得到指定任务的所有日志
     */
    public List<BPM2TaskLogPO> getTaskLog(String taskID) throws Exception
    {
        try
        {
            return this.bpm2DataDaoHibernate.getTaskLog(taskID);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * 添加日志
     */
    public void addTaskLog(BPM2TaskLogPO taskLogPO) throws Exception
    {
        try
        {
            this.bpm2DataDaoHibernate.addTaskLog(taskLogPO);
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }
}
