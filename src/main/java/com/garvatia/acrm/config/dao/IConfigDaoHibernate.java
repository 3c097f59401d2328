package com.garvatia.acrm.config.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.model.TemplateBean;

import java.util.List;

/**
 * Data access for configuration records. ID lookups return null when nothing matches.
 * getScheduleTaskList treats a null isRealTimeTask as no filter on that flag. getTemplateList
 * ignores a blank templateCode, writes the total row count into pager and returns only the
 * requested page.
 */
public interface IConfigDaoHibernate {
    //########### FTP账号相关 #############
    /**
     * 取出全部FTP账号
     * @return
     * @throws Exception
     */
    List<FTPAccountBean> getFTPAccountList() throws Exception;
    
    /**
     * 取出指定FTP账号
     * @param accountID
     * @return
     * @throws Exception
     */
    FTPAccountBean getFTPAccount(final String accountID) throws Exception;
    
    /**
     * 插入FTP账号
     * @param account
     * @throws Exception
     */
    void addFTPAccount(FTPAccountBean account) throws Exception;
    
    /**
     * 更新FTP账号
     * @param account
     * @throws Exception
     */
    void updateFTPAccount(FTPAccountBean account) throws Exception;
    
    /**
     * 删除FTP账号
     * @param account
     * @throws Exception
     */
    void deleteFTPAccount(final FTPAccountBean account) throws Exception;
    
    /**
     * 获得有效定时任务
     * @param state, 失效标志
     * @param isRealTimeTask, 实时任务标志
     * @return List<ScheduleTaskBean>, 任务列表
     * @throws Exception
     */
    List<ScheduleTaskBean> getScheduleTaskList(final String state, final String isRealTimeTask) throws Exception;
    
    /**
     * 更新定时任务
     * @param scheduleTask
     * @throws Exception
     */
    void updateScheduleTask(ScheduleTaskBean scheduleTask) throws Exception;
    
    //########### 模板信息相关 #############
    /**
     * 按类别、业务编号查询模板列表
     * @param templateType, 模板类别
     * @param templateCode, 模板业务编号
     * @param pager, 分页信息
     * @return List<TemplateBean>, 模板列表
     * @throws Exception
     */
    List<TemplateBean> getTemplateList(final String templateType, final String templateCode, Pager pager) throws Exception;
    
    /**
     * 插入或更新模板
     * @param templateBean
     * @throws Exception
     */
    void saveOrUpdateTemplate(TemplateBean templateBean) throws Exception;
    
    /**
     * 按ID获得模板
     * @param templateID
     * @return TemplateBean
     * @throws Exception
     */
    TemplateBean getTemplateByID(final String templateID) throws Exception;
    
    /**
     * 删除模板
     * @param templateBean
     * @throws Exception
     */
    void deleteTemplate(final TemplateBean templateBean) throws Exception;
}
