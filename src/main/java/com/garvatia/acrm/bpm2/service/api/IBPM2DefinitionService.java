package com.garvatia.acrm.bpm2.service.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;

import java.util.List;
import java.util.Locale;

/**
 * Definitions are addressed by the String definitionKey, and actions either by that key, alone or
 * with an instance state, or by their own actionID. getDefinitionDefList takes a list the caller
 * has already loaded and filters its keys by text and state, instead of loading one itself.
 * createBPMDataTable hands back the form definition for the table it builds.
 */
public interface IBPM2DefinitionService 
{
	/**
	 * 创建BPM流程数据表
	 * @param defBean:BPM2DefinitionPO,流程定义bean
	 * @param locale:Locale,语言格式
	 */
	public BPM2FormDefineBean createBPMDataTable(BPM2DefinitionPO defBean,Locale locale) throws Exception;
	
	/**
	 * 获取流程定义列表
	 */
	public List<BPM2DefinitionPO> getDefinitionList(String defKey,String defText,String defState) throws Exception;

	/**
	 * 筛选流程定义结果
	 */
	public List<BPM2DefinitionPO> getDefinitionDefList(List<BPM2DefinitionPO> defList,String defText,String defState) throws Exception;

	/**
	 * 获取流程定义
	 */
	public BPM2DefinitionPO getDefinitionByKey(String definitionKey) throws Exception;
	
	/**
	 * 添加流程定义
	 * @param definitionPO:BPM2DefinitionPO,流程定义PO
	 */
	public void addDefinition(BPM2DefinitionPO definitionPO) throws Exception;
	
	/**
	 * 更新流程定义
	 * @param definitionPO:BPM2DefinitionPO,流程定义PO
	 */
	public void updateDefinition(BPM2DefinitionPO definitionPO) throws Exception;

	/**
	 * 删除流程定义
	 * @param definitionKey:String,流程定义key
	 */
	public void deleteDefinition(String definitionKey) throws Exception;
	
	/**
	 * 启用流程部署发布
	 * @param definitionKey:String,流程定义key
	 */
	public BPM2DefinitionPO deployProcess(String definitionKey) throws Exception;
	
	/**
	 * 查询流程定义动作
	 * @param definitionKey:String,流程定义key
	 */
	public List<BPM2DefinitionActionPO> getDefinitionActionList(String definitionKey) throws Exception;
	
	/**
	 * 查询流程定义动作
	 * @param definitionKey:String,流程定义key
	 * @param instState:String,案例状态
	 */
	public List<BPM2DefinitionActionPO> getDefinitionActionList(String definitionKey,String instState) throws Exception;

	/**
	 * 查询流程定义动作
	 * @param actionID:String,动作ID
	 */
	public BPM2DefinitionActionPO getDefinitionActionByID(String actionID) throws Exception;
	
	/**
	 * 添加流程定义动作
	 */
	public void addDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception;
	
	/**
	 * 更新流程定义动作
	 */
	public void updateDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception;
	
	/**
	 * 删除流程定义动作
	 */
	public void deleteDefinitionAction(String actionID) throws Exception;

}
