/*
 * Turns a list of customer ids into per-customer campaign work records for one batch, with the
 * kind of record chosen by the campaign's type. A caller gets a fresh object from instance() and
 * must call initService and initParam (both return this, so they chain) before work(), since every
 * create method reads the services and parameters those two set. work() sends "OB" campaigns to
 * createOBTask, which writes one task row and one creation log row per customer. It sends "DM"
 * campaigns to createDMTask, which looks up each customer's contact data and writes an
 * interaction, a post record and a campaign link. A type matching none of the three branches does
 * nothing.
 */
package com.garvatia.acrm.campaign2.data.extraction.scheduling;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.post.dao.IPostDaoHibernate;
import com.garvatia.acrm.interaction.post.model.InteractionDMRelaBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 联络名单定时器帮助类
 *
 */
public class Campaign2TaskUtil {
	// -----变量定义区----start-----
	private ICampaign2Service campaign2Service;
	private ISequenceService sequenceService;
	private IJDBCService jdbcService;
	/**
	 * Replaced inside createDMTask by the result of setCampaignProperty, so after a DM run this
	 * field holds the refreshed bean rather than the one passed to initParam.
	 */
	private Campaign2Bean campaign2Bean;
	private String batchNum;
	private String user;
	/**
	 * Customer ids to process in list order; its size also sets the count passed to each sequence
	 * request in both create methods.
	 */
	private List<String> custList; 
	
	
	// -----变量定义区----end-----
	
	private Campaign2TaskUtil() {}
	
	/**
	 * Each call returns a new object, so parameters set by initParam on one instance are not seen
	 * by another.
	 */
	public static Campaign2TaskUtil instance() {
		return new Campaign2TaskUtil();
	}
	
	/**
	 * 初始化服务
	 * 
	 * @param sequenceService
	 * @param jdbcService
	 * @param campaign2Service
	 * @return
	 */
	public Campaign2TaskUtil initService(ISequenceService sequenceService, IJDBCService jdbcService, ICampaign2Service campaign2Service){
		this.sequenceService = sequenceService;
		this.jdbcService = jdbcService;
		this.campaign2Service = campaign2Service;
		
		return this;
	}
	
	/**
	 * 初始化参数
	 * 
	 * @param batchNum
	 * @param user
	 * @param campaign2Bean
	 * @param custList
	 * @return
	 */
	public Campaign2TaskUtil initParam(String batchNum, String user, Campaign2Bean campaign2Bean, List<String> custList){
		this.batchNum = batchNum;
		this.user = user;
		this.campaign2Bean = campaign2Bean;
		this.custList = custList;
		
		return this;
	}
	
	/**
	 * 业务处理
	 * 
	 * @throws Exception
	 */
	public void work() throws Exception {
		// The literal is on the left, so a null campaign type falls through every branch instead
		// of throwing.
		if ("OB".equals(campaign2Bean.getCampaignType())){//外呼
			createOBTask();
		}else  if("DM".equals(campaign2Bean.getCampaignType())){//营销纸寄
			createDMTask();
			
		}else if("SMS".equals(campaign2Bean.getCampaignType())){//短信
			createSMSTask();
		}
		
	}
	
	/**
	 * 外呼活动
	 * 
	 * @throws Exception
	 */
	public void createOBTask() throws Exception{
		Campaign2TaskBean taskBean = null;
		// Both sequences are requested with custList.size() as the count and then advanced with
		// next(1) once per loop pass, giving each task and its log row an id of its own.
		SequenceBean preloadSeq = sequenceService.getPrLoadingSeq("CAMPAIGN2_TASK", custList.size());
		SequenceBean taskLogPreloadSeq = sequenceService.getPrLoadingSeq("CAMPAIGN2_TASK_LOG", custList.size());
		for (int idx=0; idx<custList.size(); idx++) {
			taskBean = new Campaign2TaskBean();
			taskBean.setTaskID(preloadSeq.next(1));
			taskBean.setBatchNum(batchNum);
			taskBean.setCreateTime(new Date());
			taskBean.setCreateBy(user);
			taskBean.setUpdateTime(new Date());
			taskBean.setUpdateBy(user);
			taskBean.setCampaignID(campaign2Bean.getCampaignID());
			taskBean.setDataID(null);
			taskBean.setCustID(custList.get(idx));
			// Status "1" matches the log's afterState below; the log row records the change from
			// an empty state to "1".
			taskBean.setTaskStatus("1");
			taskBean.setCallCount(0);
			taskBean.setQuotaKey(null);
			taskBean.setIsEnabled("1");
			
			// 新增任务
			campaign2Service.addCampaignTask(taskBean);
			
			// 记录任务日志表
			Campaign2TaskLogBean logBean = new Campaign2TaskLogBean();
			logBean.setLogID(taskLogPreloadSeq.next(1));
			// Links the log row to the task just added through the same task id.
			logBean.setTaskID(taskBean.getTaskID());
			logBean.setActionTime(new Date());
			logBean.setActionType("create");
			logBean.setActionBy(user);
			logBean.setBeforeState("");
			logBean.setAfterState("1");
			campaign2Service.addCampaignTaskLog(logBean);
		}
	}
	
	/**
	 * 邮寄活动
	 * 
	 * @throws Exception
	 */
	public void createDMTask() throws Exception{
		// Both DAOs are fetched by bean name from the Spring context on each call rather than
		// passed in through initService.
		IPostDaoHibernate postDaoHibernate = (IPostDaoHibernate) SpringContextUtil.getBean("postDaoHibernate");
		IInteractionDaoHibernate interactionDao = (IInteractionDaoHibernate) SpringContextUtil.getBean("interactionDaoHibernate");
		SequenceBean interactionSeq = sequenceService.getPrLoadingSeq("TBL_INTERACTIONS", custList.size());
		
		
		campaign2Bean = campaign2Service.setCampaignProperty(campaign2Bean);
		
		// 活动必须配置有效的物品包
		if(campaign2Bean.getDmPackID()!=null && campaign2Bean.getDmPackID()>0 && !Tools.isBlank(campaign2Bean.getDmPackName()) ){
		}else{
			
			// Thrown before any customer is processed when the refreshed campaign lacks a pack id
			// above zero or a non-blank pack name, so nothing is written for the batch.
			throw new Exception("物品包不存在，请检查活动配置");
		}
			
		// The %s sits inside single quotes, so the customer id is placed in the query as a string
		// literal.
		String sql = "SELECT NAME,GENDER,MOBILE_NO,GENDER,COUNTRY,PROVINCE,CITY,COUNTY,ADDRESS,ZIP_CODE,ADDR_STATE,DM_STATE FROM TBL_CUSTOMER T WHERE CUST_ID = '%s'";
		SendPostBean sendPost = null;
		List<Map<String, Object>> data = null;
		for (int idx = 0; idx < custList.size(); idx++) {
			String custId = custList.get(idx);
			// 转义单引号，防止SQL注入
			String safeCustId = custId == null ? null : custId.replace("'", "''");
			data = jdbcService.selectForList(String.format(sql, safeCustId));
			// Only the first returned row is read; a customer with no row is skipped and gets no
			// interaction, post record or link.
			if (null != data && data.size() > 0) {
				sendPost = new SendPostBean();
				sendPost.setReceiver((String)data.get(0).get("NAME"));
				sendPost.setZipCode((String)data.get(0).get("ZIP_CODE"));
				sendPost.setProvince((String)data.get(0).get("PROVINCE"));
				sendPost.setCity((String)data.get(0).get("CITY"));
				sendPost.setCounty((String)data.get(0).get("COUNTY"));
				sendPost.setContactPhone((String)data.get(0).get("MOBILE_NO"));
				sendPost.setAddress((String)data.get(0).get("ADDRESS"));
				sendPost.setReceiverGender((String)data.get(0).get("GENDER"));
				sendPost.setBatchNum(batchNum);
				
				// One interaction id ties together the post record, its interaction bean and the
				// campaign link saved below.
				sendPost.setInteractionID(interactionSeq.next(1));
				sendPost.getInteractionBean().setInteractionID(
						sendPost.getInteractionID());
				sendPost.getInteractionBean().setCustID(custList.get(idx));
				sendPost.getInteractionBean()
						.setInteractionType("post");
				sendPost.getInteractionBean().setInteractionDir("O");
				sendPost.getInteractionBean().setCreateTime(new Date());
				sendPost.getInteractionBean().setCreateBy(user);
				sendPost.getInteractionBean().setInteractionSource("new");
				sendPost.getInteractionBean().setState("waitSend");
				
				// The interaction is saved first, ahead of the post record and the campaign link,
				// both of which carry its id.
				interactionDao.addInteractionBean(sendPost.getInteractionBean());
				postDaoHibernate.addSendPostBean(sendPost);
				
				//INTERACTION_ID, TBL_INTERACTION_DM_RELA
				InteractionDMRelaBean dmRela = new InteractionDMRelaBean(
						sendPost.getInteractionID(), campaign2Bean.getCampaignID());
				postDaoHibernate.saveInteractionDMRelaBean(dmRela);
			}
		}
	}
	
	/**
	 * 短信活动
	 * 
	 * @throws Exception
	 */
	public void createSMSTask() throws Exception{
	}
}
