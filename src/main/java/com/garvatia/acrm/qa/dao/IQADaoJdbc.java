package com.garvatia.acrm.qa.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;

import java.util.List;
import java.util.Map;

/**
 * QA操作Dao接口（jdbc实现）
 * 
 * @ClassName: IQADaoJdbc
 * 
 */

public interface IQADaoJdbc {

    /**
     * 获得用户对应的QA表单列表
     * 
     * @param userID
     * @param formType
     * @param isEnabled
     * @return
     * @throws Exception
     */
    public List<DFL2FormBean> getUserAllQAFormList(String userID, String formType, String isEnabled) throws Exception;

    /**
     * 按条件查询QA调查结果
     * 
     * @param qaFormList
     * @param qaSrc
     * @param busiKey
     * @param agentID
     * @param fromTime
     * @param toTime
     * @param tableList
     * @param queryItemMapByTableID
     * @param pager
     * @return
     * @throws Exception
     */
    public List<QAInstanceBean> getQAInstances(List<DFL2FormBean> qaFormList, String qaSrc, String busiKey,
            String agentID, String fromTime, String toTime, List<DFL2TableBean> tableList,
            Map<Long, List<DFL2FormItemBean>> queryItemMapByTableID, Pager pager) throws Exception;

    /**
     * 按问卷ID获取QAQuestionRemark对象
     * 
     * @param recordID
     * @return
     * @throws Exception
     */
    public Map<Long, String> getQAQuestionRemark(String recordID) throws Exception;
}
