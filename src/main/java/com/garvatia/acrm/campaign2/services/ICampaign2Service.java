/*
 * Declares the service contract for campaign programs, campaigns, task statuses, quotas, campaign
 * tasks and their logs, task-to-interaction links, and data load rules and conditions. It holds
 * only signatures, so the behaviour lives in whatever class implements it. Many overloads share a
 * name and differ only by parameter count, or by taking an ID rather than a bean. Several list
 * queries take a list of campaigns to limit the results, plus a Pager for paging.
 */
package com.garvatia.acrm.campaign2.services;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadConditionBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadRuleBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2QuotaBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.model.beans.InteractionTaskRela2Bean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every method declares throws Exception, so each caller must catch or propagate a checked
 * exception.
 */
public interface ICampaign2Service {

    /**
     * Takes a name clue and returns a list, whereas getCamProgramByProgName returns a single
     * program for a given name.
     */
    public List<CamProgram> getCamProgramList(String strProgNameClue) throws Exception;


    public CamProgram getCamProgram(Long progId) throws Exception;

    public CamProgram getCamProgramByProgName(String progName) throws Exception;

    public void saveOrUpdateCamProgram(CamProgram camProgram) throws Exception;

    /**
     * There are two delete overloads, one taking the program ID and one taking the program bean.
     */
    public void deleteCamProgram(Long progId) throws Exception;

    public void deleteCamProgram(CamProgram camProgram) throws Exception;

    public List<Campaign2Bean> getAutoLaunchCampaignList() throws Exception;

    /**
     * Interface methods are implicitly public and abstract, so this declaration has the same
     * access as the others despite its different modifiers; both filters are strings passed in
     * name-then-status order.
     */
    abstract List<Campaign2Bean> getCampaignList(String campaignName,String campaignStatus)throws Exception;

    public List<Campaign2Bean> getCampaignListByProgramID(Long iProgramID) throws Exception;

    /**
     * Campaign IDs are Strings while program IDs are Longs, so the two kinds of ID cannot be
     * swapped.
     */
    public Campaign2Bean getCampaign(String strCampaignID) throws Exception;

    /**
     * 查询活动
     */
    public Campaign2Bean setCampaignProperty(Campaign2Bean campaign2Bean)
            throws Exception;

    public void addCampaign(Campaign2Bean campaign2Bean) throws Exception;

    public void modifyCampaign(Campaign2Bean campaign2Bean) throws Exception;

    public void deleteCampaign(String strCampaignID) throws Exception;

    public List<Campaign2TaskStatusBean> getTaskStatusList() throws Exception;

    public Campaign2TaskStatusBean getTaskStatus(String strTaskStatusID)
            throws Exception;

    public List<Campaign2QuotaBean> getNotMeetQuotaList(String campaignID)
            throws Exception;

    /**
     * Filters quotas within the given campaigns by batch number, quota key and a finished flag,
     * all strings in that positional order, with the Pager limiting the page returned.
     */
    public List<Campaign2QuotaBean> getQuotaList(List<Campaign2Bean> campaign2List,String batchNum,String quotaKey,String isFinished,Pager pager)throws Exception;

    public Campaign2QuotaBean getQuota(String strQuotaID) throws Exception;

    /**
     * There are three getQuota overloads: by quota ID, by campaign ID and quota key, or by
     * campaign ID, data load conditions and quota key; all arguments are Strings, so only position
     * tells them apart.
     */
    public Campaign2QuotaBean getQuota(String campaignID,String quotaKey) throws Exception;

    public Campaign2QuotaBean getQuota(String campaignID,String dataLoadConditions,String quotaKey)throws Exception;

    /**
     * Creating or refreshing takes the whole campaign bean, while clearQuotaList takes only its
     * ID; both are scoped by batch number and the acting user ID.
     */
    public void createOrRefreshQuotaList(Campaign2Bean campaign,String batchNum,String userID) throws Exception;

    public void clearQuotaList(String campaignID,String batchNum,String userID)throws Exception;

    public void modifyQuota(Campaign2QuotaBean campaign2QuotaBean)throws Exception;

    /**
     * Unlike the bean form above, this overload takes the quota ID, an int amount and the acting
     * user ID.
     */
    public void modifyQuota(String quotaID,int quotaAmount,String userID) throws Exception;

    public void deleteQuota(String quotaID,String userID) throws Exception;

    /**
     * Many positional filters share a type, for example two From/To Date pairs for create time and
     * call time, so the argument order must be kept exactly.
     */
    public List<Campaign2TaskBean> getCampaignTaskList(List<Campaign2Bean> campaign2List,String taskStatus,String isEnabled,String userID,Date dateCreateTimeFrom,Date dateCreateTimeTo,	Date dateCallTimeFrom,Date dateCallTimeTo,String custID,String qaResult,String quotaKey,String batchNum,Integer callCount, List<DFL2FormItemBean> queryDataItemList,List<DFL2FormSortItemBean> orderItemList,Map<String, Campaign2QuotaBean>quotaMap,Pager pager) throws Exception;

    public List<Campaign2TaskBean> getUserAppointCampaignTasks(List<Campaign2Bean> campaign2List,String userID,String dueTime,Pager pager) throws Exception;

    /**
     * Has the same parameter shape as the appointment query above, with the due time passed as a
     * String rather than a Date.
     */
    public List<Campaign2TaskBean> getDueTimeCampaignTasks(List<Campaign2Bean> campaign2List,String userID,String dueTime,Pager pager) throws Exception;

    public List<Campaign2TaskBean> getCampaignTaskListByInteractionID(String interactionID)throws Exception;

    public Campaign2TaskBean getCampaignTask(String strCampaignTaskID)throws Exception;

    public void addCampaignTask(Campaign2TaskBean taskBean) throws Exception;

    public void modifyCampaignTask(Campaign2TaskBean taskBean) throws Exception;

    /**
     * This overload takes the task before and after the change, and logs the change with its action
     * type, acting user and remark. The two-bean order matters because both have the same type.
     */
    public void modifyCampaignTask(Campaign2TaskBean oldTaskBean,Campaign2TaskBean newTaskBean,String actionType,String actionBy,String actionRemark) throws Exception;

    public void deleteCampaignTask(Campaign2TaskBean taskBean) throws Exception;

    /**
     * The two SequenceBean arguments come last in a fixed order, the second named for history; the
     * method returns an int.
     */
    public int createCampaignTaskDFL(Campaign2Bean campaignBean,DFL2FormBean dflFormBean,String userId,List<DFL2FormRecordBean> dflFormRecords,SequenceBean sequenceBean,SequenceBean historySequenceBean) throws Exception;

    /**
     * Counts within one campaign ID, whereas getCustTaskCount below counts across a list of
     * campaigns for one customer.
     */
    public int getCampaignTaskCount(String campaignID,String taskStatus,String userID,Date lastCallTimeFrom,Date lastCallTimeTo,String custID ,String dataID) throws Exception;

    public int getCustTaskCount(List<Campaign2Bean> campaign2List, String taskStatus, String custID, Date lastCallTime) throws Exception;

    /**
     * The two log queries differ only by the operation type filter.
     */
    public List<Campaign2TaskLogBean> getCampaignTaskLog(String strCampaignTaskID,String strOperType)throws Exception;

    public List<Campaign2TaskLogBean> getCampaignTaskLog(String strCampaignTaskID)throws Exception;

    public void addCampaignTaskLog(Campaign2TaskLogBean taskLogBean) throws Exception;

    /**
     * Builds the log entry from a task bean together with its new status and the action type,
     * actor and remark, instead of taking a ready-made log bean.
     */
    public void addCampaignTaskLog(Campaign2TaskBean campaignTaskBean,String newStatus,String actionType,String actionBy,String actionRemark) throws Exception;

    public List<InteractionBean> getInteractionsByTaskID(String strTaskID)throws Exception;

    public void saveInteractionTaskRelaBean(InteractionTaskRela2Bean interactionTaskRelaBean)throws Exception;

    public List<Campaign2DataLoadRuleBean> getCampaignDataLoadRules(String strCampaignID)throws Exception;

    public Campaign2DataLoadRuleBean getCampaignDataLoadRule(String strRuleID)throws Exception;

    /**
     * Takes a rule ID, the same key getCampaignDataLoadRule uses, while getCampaignDataLoadRules
     * takes a campaign ID.
     */
    public List<Campaign2DataLoadConditionBean> getCampaignDataLoadConsitions(String strRuleID)throws Exception;

    /**
     * 给用户分配配额根据Quota表修改
     * @param campaignId
     * @param quotaKey
     * @param quotaValue
     * @throws Exception
     */
    public int modifyQuotaVal(String campaignId, String quotaKey,String quotaValue) throws Exception;
}
