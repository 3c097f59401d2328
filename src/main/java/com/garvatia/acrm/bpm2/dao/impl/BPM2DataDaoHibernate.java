/*
 * Reads and writes process instances, tasks and task logs through Spring's HibernateTemplate.
 * Filtered queries build HQL text with positional ? placeholders and collect the bound values in a
 * list in the same order, so a placeholder added to the text needs a value at the same position.
 * The states processing, waiting, appoint and backed are written into the HQL as literals to
 * select unfinished tasks. lockProcessTask claims a task with a guarded bulk update in its own
 * transaction and reports whether a row changed; the other methods are single get, save, update or
 * delete calls.
 */
package com.garvatia.acrm.bpm2.dao.impl;

import com.garvatia.acrm.bpm2.dao.api.IBPM2DataDaoHibernate;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskLogPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.commons.util.Tools;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
  * Title: BPM2DataDaoHibernate
  * Description: BPM2流程实例和任务的DAO实现
  */

public class BPM2DataDaoHibernate extends HibernateDaoSupport implements IBPM2DataDaoHibernate
{

	public BPM2DataDaoHibernate()
	{
		super();
	}

	//获取子流程实例列表
	public List<BPM2InstancePO> getSubProcessInsts(String superInstID, String instState) throws Exception
	{
		try
		{
			//拼装入参
			List<Object> params = new ArrayList<Object>();
			// The instance key is added first because it fills the first placeholder; state values
			// follow in the order they appear in instState.
			params.add(superInstID);
			String instStateLimit = "";
			if (!Tools.isBlank(instState))
			{
				// A list such as "a,b" yields "o.instState=? or o.instState=?" with params
				// [superInstID, "a", "b"]. Pieces are not trimmed, so "a, b" binds " b" with its
				// space; a blank instState adds no state condition.
				String[] arrInstState = instState.split(",");
				for (int i = 0; i < arrInstState.length; i++)
				{
					if (instStateLimit.length() > 0)
						instStateLimit += " or ";
					instStateLimit += "o.instState=?";
					params.add(arrInstState[i]);
				}
			}

			//编辑SQL语句
			StringBuffer sbSql = new StringBuffer(512);
			sbSql.append("from BPM2InstancePO o where o.superInstID=?");
			// The OR terms are wrapped in parentheses so they stay inside the AND; without them a
			// row in any listed state would match whatever its parent.
			if (instStateLimit.length() > 0)
				sbSql.append(" and (").append(instStateLimit).append(")");
			sbSql.append(" order by o.instID");
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, params.toArray());
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取流程实例
	public BPM2InstancePO getProcessInst(String instID) throws Exception
	{
		//返回运行结果
		return super.getHibernateTemplate().get(BPM2InstancePO.class, instID);
	}

	public void addProcessInst(BPM2InstancePO instPO) throws Exception
	{
		super.getHibernateTemplate().save(instPO);
	}

	public void updateProcessInst(BPM2InstancePO instPO) throws Exception
	{
		super.getHibernateTemplate().update(instPO);
	}

	public void deleteProcessInst(BPM2InstancePO instPO) throws Exception
	{
		super.getHibernateTemplate().delete(instPO);
	}

	//获取任务列表
	public List<BPM2TaskPO> getProcessTasksByInstID(String instID, String taskStates) throws Exception
	{
		try
		{
			//拼装入参
			List<Object> params = new ArrayList<Object>();
			params.add(instID);
			String taskStateLimit = "";
			// Same expansion as getSubProcessInsts: instID fills the first placeholder, then one
			// value per comma-separated state, each compared with o.taskState.
			if (!Tools.isBlank(taskStates))
			{
				String[] arrTaskState = taskStates.split(",");
				for (int i = 0; i < arrTaskState.length; i++)
				{
					if (taskStateLimit.length() > 0)
						taskStateLimit += " or ";
					taskStateLimit += "o.taskState=?";
					params.add(arrTaskState[i]);
				}
			}

			//编辑SQL语句
			StringBuffer sbSql = new StringBuffer(512);
			sbSql.append("from BPM2TaskPO o where o.instID=?");
			if (taskStateLimit.length() > 0)
				sbSql.append(" and (").append(taskStateLimit).append(")");
			sbSql.append(" order by o.startTime");
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, params.toArray());
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取当前正在运行的流程任务
	public List<BPM2TaskPO> getProcessActiveTasks(String instID) throws Exception
	{
		try
		{
			//编辑SQL语句
			StringBuffer sbSql = new StringBuffer(512);
			// Only instID is bound; the four unfinished states are fixed literals, so tasks in any
			// other state are excluded.
			sbSql.append("from BPM2TaskPO o where o.instID=?");
			sbSql.append(" and (o.taskState='").append("processing").append("'");
			sbSql.append(" or o.taskState='").append("waiting").append("'");
			sbSql.append(" or o.taskState='").append("appoint").append("'");
			sbSql.append(" or o.taskState='").append("backed").append("')");
			sbSql.append(" order by o.startTime");
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, new Object[] { instID });
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//通过流程定义步骤名称获取任务
	public List<BPM2TaskPO> getProcessTaskByNodeName(String instID, String nodeName) throws Exception
	{
		try
		{
			//编辑SQL语句
			List<Object> params = new ArrayList<Object>();
			params.add(instID);
			StringBuffer sbSql = new StringBuffer(512);
			sbSql.append("from BPM2TaskPO o where o.instID=?");
			if (!Tools.isBlank(nodeName))
			{
				// The order by clause is appended only together with the node filter, so with a
				// blank nodeName every task of the instance comes back in no defined order.
				sbSql.append(" and o.nodeName=? order by o.startTime");
				params.add(nodeName);
			}
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, params.toArray());
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}


	//通过表单主体获取任务
	public List<BPM2TaskPO> getProcessTask(String instID, String taskType, Long formID) throws Exception
	{
		try
		{
			//编辑SQL语句
			StringBuffer sbSql = new StringBuffer(512);
			// All three values are bound in placeholder order. With a null formID the equality
			// compares against SQL NULL, which never matches, so the list is empty. Sorting by
			// taskID descending puts the highest ID first.
			sbSql.append("from BPM2TaskPO o where o.instID=?");
			sbSql.append(" and o.taskType=?");
			sbSql.append(" and o.formID=?");
			sbSql.append(" order by o.taskID desc");
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, new Object[] { instID, taskType, formID });
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取超时的任务
	public List<BPM2TaskPO> getOverTimeTasks() throws Exception
	{
		try
		{
			//编辑SQL语句
			StringBuffer sbSql = new StringBuffer(512);
			// The current time is bound as a parameter (a database date literal with a cast does
			// not parse as HQL). Because of the <=, a task due at exactly this moment counts as
			// overdue.
			sbSql.append("from BPM2TaskPO o where o.expTime<=?");
			// The same four unfinished states as getProcessActiveTasks; there is no instance
			// filter, so overdue tasks of every instance are returned.
			sbSql.append(" and (o.taskState='").append("processing").append("'");
			sbSql.append(" or o.taskState='").append("waiting").append("'");
			sbSql.append(" or o.taskState='").append("appoint").append("'");
			sbSql.append(" or o.taskState='").append("backed").append("')");
			String strSql = sbSql.toString();
			sbSql = null;

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, new Date());
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取任务
	public BPM2TaskPO getProcessTask(String taskID) throws Exception
	{
		//返回运行结果
		return super.getHibernateTemplate().get(BPM2TaskPO.class, taskID);
	}

	//新建任务
	public void addProcessTask(BPM2TaskPO taskPO) throws Exception
	{
		super.getHibernateTemplate().save(taskPO);
	}

	//修改流程任务
	public void modifyProcessTask(BPM2TaskPO taskPO) throws Exception
	{
		super.getHibernateTemplate().update(taskPO);
	}

	//删除任务
	public void deleteProcessTask(BPM2TaskPO taskPO) throws Exception
	{
		super.getHibernateTemplate().delete(taskPO);
	}

	//认领任务
	public boolean lockProcessTask(String taskID, String userID) throws Exception
	{
		// Declared outside the try so the catch block can release a session opened before the
		// failure.
		Session session = null;
		try
		{
			//创建事务
			session = super.getSession();
			// The update runs in a transaction opened on this session directly, not through
			// HibernateTemplate, and is committed before the count is checked.
			Transaction tx = session.beginTransaction();

			//仅当任务处于可认领状态时更新认领人和任务状态
			StringBuffer sbSql = new StringBuffer(512);
			Time currentTime = new Time((new java.util.Date()).getTime());
			sbSql.append("UPDATE BPM2TaskPO SET acceptTime=?");
			sbSql.append(",acceptor=?");
			sbSql.append(",taskState='").append("processing").append("'");
			sbSql.append(" WHERE taskID=?");
			// The state guard makes the claim conditional: only a task in waiting, appoint or
			// backed moves to processing. A task already claimed is in processing, so a second
			// claim updates no row and returns false instead of overwriting the acceptor.
			sbSql.append(" AND (taskState='").append("waiting").append("'");
			sbSql.append(" or taskState='").append("appoint").append("'");
			sbSql.append(" or taskState='").append("backed").append("')");
			String strSql = sbSql.toString();
			sbSql = null;

			Query query = session.createQuery(strSql);
			// Indices follow the placeholders in order: accept time, acceptor, then taskID.
			query.setParameter(0, currentTime);
			query.setParameter(1, userID);
			query.setParameter(2, taskID);
			int nUpdateCount = query.executeUpdate();
			tx.commit();
			// Nulled after release so the catch block does not release the session a second time.
			super.releaseSession(session);
			session = null;
			if (nUpdateCount <= 0)
				return false;
			else
				return true;
		} 
		catch (Exception ex)
		{
			// Releases a session still held, then rethrows with the original exception as the
			// cause.
			if (session != null)
			{
				super.releaseSession(session);
				session = null;
			}
			throw new Exception(ex);
		}
	}

	//新建任务日志
	public void addTaskLog(BPM2TaskLogPO taskLogPO) throws Exception
	{
		super.getHibernateTemplate().save(taskLogPO);
	}

	//获取执行日志列表
	public List<BPM2TaskLogPO> getTaskLog(String taskID) throws Exception
	{
		//编辑SQL语句
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("from BPM2TaskLogPO o where o.taskID=?");
		String strSql = sbSql.toString();
		sbSql = null;

		//返回运行结果
		return getHibernateTemplate().find(strSql, new Object[] { taskID });
	}

}
