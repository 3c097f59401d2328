package com.garvatia.acrm.interaction.common.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.util.List;

public interface IInteractionDaoJdbc {
	/**
	 * 锁定接触
	 * @param interactionID
	 * @param userID
	 * @param curStates
	 * @param afterState
	 * @return boolean
	 * @throws Exception
	 */
	public boolean lockInteraction(String interactionID,
			String userID,
			String curStates,
			String afterState) throws Exception;
	/**
	 * 查询接触
	 * @param longInteractionID
	 * @param custID
	 * @param interactionType
	 * @param interactionDir
	 * @param createTimeFrom
	 * @param createTimeTo
	 * @return List<InteractionBean>
	 */
	public List<InteractionBean> queryInteractions(
			String longInteractionID,
			String custID,
			String interactionType,
			String interactionDir,
			String createTimeFrom,
			String createTimeTo,
			String createBy,
			Pager pager) throws Exception;
	/**
	 * 获取流程实例相关的接触
	 * @param instID
	 * @return List<InteractionBean>
	 */
	public List<InteractionBean> getInteractionsByInstID(String instID) throws Exception;
	/**
	 * 获取流程实例相关的接触
	 * @param instID
	 * @param interactionType
	 * @param interactionDir
	 * @return List<InteractionBean>
	 */
	public List<InteractionBean> getInteractionsByInstID(String instID,String interactionType,String interactionDir) throws Exception;
	/**
	 * 锁定接触用于编辑
	 * @param interactionID
	 * @param userID
	 * @return boolean
	 */
	public boolean lockAInteractionForEdit(String interactionID,String userID) throws Exception;
	/**
	 * 锁定接触用于审批
	 * @param interactionID
	 * @param userID
	 * @return boolean
	 */
	public boolean lockAInteractionForAudit(String interactionID,String userID) throws Exception;
	/**
	 * 锁定接触用于处理
	 * @param interactionID
	 * @param userID
	 * @return boolean
	 */
	public boolean lockAInteractionForProcess(String interactionID,String userID) throws Exception;
	/**
	 * 取消发送
	 * @param interactionID
	 * @return
	 * @throws Exception
	 */
	public boolean cancelSend(String interactionID,String userID) throws Exception;
	/**
	 * 锁定新的接触用于处理
	 * @param userID
	 * @param interactionType
	 * @param interactionDir
	 * @return 锁定接触ID
	 * @throws Exception
	 */
	public String lockNewInteractionForProcess(String userID,
			String interactionType,
			String interactionDir) throws Exception;
}
