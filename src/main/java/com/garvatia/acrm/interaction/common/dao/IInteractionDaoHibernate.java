package com.garvatia.acrm.interaction.common.dao;

import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaPK;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionFilePK;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;

import java.util.List;

public interface IInteractionDaoHibernate {
	/**
	 * 根据主键获取接触信息
	 * @param interactionID
	 * @return InteractionBean
	 * @throws Exception
	 */
	public InteractionBean getInteractionBean(String interactionID) throws Exception;
	/**
	 * 保存接触信息
	 * @param InteractionBean record
	 * @throws Exception
	 */
	public void addInteractionBean(InteractionBean record) throws Exception;
	/**
	 * 更新接触信息
	 * @param InteractionBean record
	 * @throws Exception
	 */
	public void modifyInteractionBean(InteractionBean record) throws Exception;
	
	/**
	 * 获取接触附属文件信息
	 * @param interactionID
	 * @return List<InteractionFileBean>
	 * @throws Exception
	 */
	public List<InteractionFileBean> getInteractionFiles(String interactionID) throws Exception;
	/**
	 * 获取接触附属文件信息
	 * @param InteractionFilePK pk
	 * @return InteractionFileBean
	 * @throws Exception
	 */
	public InteractionFileBean getInteractionFile(InteractionFilePK pk) throws Exception;
	/**
	 * 保存接触附属文件信息
	 * @param InteractionFileBean fileBean
	 * @throws Exception
	 */
	public void addInteractionFile(InteractionFileBean fileBean) throws Exception;
	/**
	 * 更新接触附属文件信息
	 * @param InteractionFileBean fileBean
	 * @throws Exception
	 */
	public void modifyInteractionFile(InteractionFileBean fileBean) throws Exception;
	/**
	 * 根据主键获取接触与流程实例的关联信息
	 * @param InteractionCaseRelaPK pk
	 * @return InteractionCaseRelaBean
	 * @throws Exception
	 */
	public InteractionCaseRelaBean getInteractionCaseRela(InteractionCaseRelaPK pk) throws Exception;
	/**
	 * 保存与流程实例的关联信息
	 * @param InteractionCaseRelaBean record
	 * @throws Exception
	 */
	public void addInteractionCaseRela(InteractionCaseRelaBean record) throws Exception;
	/**
	 * 删除接触信息
	 * @param interaction
	 * @throws Exception
	 */
	public void deleteInteractionBean(InteractionBean interaction) throws Exception;
	/**
	 * 增加接触日志
	 * @param logBean
	 * @throws Exception
	 */
	public void addInteractionLog(InteractionLogBean logBean) throws Exception;
	/**
	 * 根据ID获取接触日志
	 * @param logID
	 * @throws Exception
	 */
	public InteractionLogBean getInteractionLogByID(String logID) throws Exception;
	/**
	 * 获取接触日志列表
	 * @param interactionID
	 * @throws Exception
	 * @return List<InteractionLogBean>
	 */
	public List<InteractionLogBean> getInteractionLogList(String interactionID) throws Exception;
	
}
