/*
 * Reads and writes process definitions and their interface actions through Spring's
 * HibernateTemplate. The two definition list queries start from "where 1=1", append one AND
 * condition per non-blank filter and add its value to a parameter list in the same order as the
 * placeholders, then sort by defOrder. Single records are fetched by primary key and stored with
 * save, update or delete.
 */
package com.garvatia.acrm.bpm2.dao.impl;

import com.garvatia.acrm.bpm2.dao.api.IBPM2DefinitionDaoHibernate;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
  * Title: BPM2DefinitionDaoHibernate
  * Description: BPM2流程定义DAO实现
  */

public class BPM2DefinitionDaoHibernate extends HibernateDaoSupport implements IBPM2DefinitionDaoHibernate
{

	public BPM2DefinitionDaoHibernate()
	{
		super();
	}

	//获取流程定义列表
	public List<BPM2DefinitionPO> getDefinitionList(String defKey, String defText, String defState) throws Exception
	{
		try
		{
			//编辑SQL语句
			List<Object> params = new ArrayList<Object>();
			// The always-true 1=1 lets each optional filter be appended with a leading " and"
			// whichever filters are present.
			String strSql = "FROM BPM2DefinitionPO as o where 1=1";
			if (!Tools.isBlank(defKey))
			{
				strSql += " and o.defKey =?";
				params.add(defKey);
			}
			if (!Tools.isBlank(defText))
			{
				strSql += " and o.defText like ?";
				// The text is matched as a substring: "abc" binds "%abc%", and % or _ inside
				// defText act as LIKE wildcards.
				params.add("%" + defText + "%");
			}
			if (!Tools.isBlank(defState))
			{
				strSql += " and o.status=?";
				params.add(defState);
			}
			strSql += " order by o.defOrder";

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, params.toArray());
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取流程定义列表
	public List<BPM2DefinitionPO> getDefinitionDefList(List<BPM2DefinitionPO> defList, String defText, String defState) throws Exception
	{
		try
		{
			//编辑SQL语句
			List<Object> params = new ArrayList<Object>();
			String strSql = "FROM BPM2DefinitionPO as o where 1=1";
			// Each listed definition adds one key placeholder; two definitions give "and
			// (o.defKey=? or o.defKey=?)" with both keys bound before the defText and defState
			// values. A null or empty list adds no key condition, so all definitions pass that
			// filter.
			if (defList != null)
			{
				String strDefKey = "";
				for (int iDefIdx = 0; iDefIdx < defList.size(); iDefIdx ++)
				{
					if (strDefKey.length() > 0)
						strDefKey += " or ";
					strDefKey += "o.defKey=?";
					params.add(defList.get(iDefIdx).getDefKey());
				} // End of [for (int iDefIdx = 0; iDefIdx < defList.size(); iDefIdx ++)]
				if (!Tools.isBlank(strDefKey))
					strSql += " and (" + strDefKey + ")";
			}
			if (!Tools.isBlank(defText))
			{
				strSql += " and o.defText like ?";
				params.add("%" + defText + "%");
			}
			if (!Tools.isBlank(defState))
			{
				strSql += " and o.status=?";
				params.add(defState);
			}
			strSql += " order by o.defOrder";

			//返回查询结果
			return super.getHibernateTemplate().find(strSql, params.toArray());
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	//获取流程定义
	public BPM2DefinitionPO getDefinitionByKey(String defKey) throws Exception
	{
		// Looks up by primary key; HibernateTemplate.get returns null when no definition has that
		// key.
		return super.getHibernateTemplate().get(BPM2DefinitionPO.class, defKey);
	}

	//新建流程定义
	public void addDefinition(BPM2DefinitionPO defPO) throws Exception
	{
		super.getHibernateTemplate().save(defPO);
	}

	//更新流程定义
	public void updateDefinition(BPM2DefinitionPO defPO) throws Exception
	{
		super.getHibernateTemplate().update(defPO);
	}

	//删除流程定义
	public void deleteDefinition(BPM2DefinitionPO defPO) throws Exception
	{
		super.getHibernateTemplate().delete(defPO);
	}

	//获取界面动作列表
	public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey) throws Exception
	{
		// No order by clause, so actions come back in the database's order.
		String strSql = "FROM BPM2DefinitionActionPO as o where o.defKey =?";
		return super.getHibernateTemplate().find(strSql, new Object[] { defKey });
	}

	public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey, String instState) throws Exception
	{
		// Both values must match exactly; a null instState binds SQL NULL and matches no row.
		String strSql = "FROM BPM2DefinitionActionPO as o where o.defKey =? and o.instState=?";
		return super.getHibernateTemplate().find(strSql, new Object[] { defKey, instState });
	}

	//获取界面动作
	public BPM2DefinitionActionPO getDefinitionActionByID(String actionID) throws Exception
	{
		return super.getHibernateTemplate().get(BPM2DefinitionActionPO.class, actionID);
	}

	//新建界面动作
	public void addDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception
	{
		super.getHibernateTemplate().save(actionPO);
	}

	//更新界面动作
	public void updateDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception
	{
		super.getHibernateTemplate().update(actionPO);
	}

	//删除界面动作
	public void deleteDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception
	{
		super.getHibernateTemplate().delete(actionPO);
	}

}
