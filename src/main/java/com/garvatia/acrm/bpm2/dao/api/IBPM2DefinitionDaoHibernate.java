/*
 * Declares the persistence operations for process definitions and their interface actions:
 * filtered list queries over definitions, lookup of a definition by key or an action by ID, and
 * add, update and delete for both. BPM2DefinitionDaoHibernate implements it with Hibernate, and
 * every method may throw a checked Exception.
 */
package com.garvatia.acrm.bpm2.dao.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;

import java.util.List;

/**
  * Title: IBPM2DefinitionDaoHibernate
  * Description: BPM2流程定义DAO接口
  */

public interface IBPM2DefinitionDaoHibernate
{
	//获取流程定义列表
	public List<BPM2DefinitionPO> getDefinitionList(String defKey, String defText, String defState) throws Exception;
	//获取流程定义列表
	public List<BPM2DefinitionPO> getDefinitionDefList(List<BPM2DefinitionPO> defList, String defText, String defState) throws Exception;

	//获取流程定义
	public BPM2DefinitionPO getDefinitionByKey(String defKey) throws Exception;
	//新建流程定义
	public void addDefinition(BPM2DefinitionPO defPO) throws Exception;
	//更新流程定义
	public void updateDefinition(BPM2DefinitionPO defPO) throws Exception;
	//删除流程定义
	public void deleteDefinition(BPM2DefinitionPO defPO) throws Exception;

	//获取界面动作列表
	public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey) throws Exception;
	/**
	 * Narrows the one-argument overload: the implementation matches both the definition key and
	 * the instance state exactly.
	 */
	public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey, String instState) throws Exception;
	//获取界面动作
	public BPM2DefinitionActionPO getDefinitionActionByID(String actionID) throws Exception;
	//新建界面动作
	public void addDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception;
	//更新界面动作
	public void updateDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception;
	//删除界面动作
	public void deleteDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception;

}
