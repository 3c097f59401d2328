package com.garvatia.acrm.qa.dao;

import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.qa.model.beans.QAQuestionRemarkBean;

/**
 * QA操作Dao接口（hibernate实现）
 * 
 * @ClassName: IQADaoHibernate
 * 
 */

public interface IQADaoHibernate {

    /**
     * 按记录来源与记录ID获取QA实例
     * 
     * @param qaSrc
     * @param srcID
     * @return
     * @throws Exception
     */
    public QAInstanceBean getQAInstance(String qaSrc, String srcID) throws Exception;

    /**
     * 保存或更新QAInstanceBean对象
     * 
     * @param qaInstance
     * @throws Exception
     */
    public void saveOrUpdateQAInstance(QAInstanceBean qaInstance) throws Exception;

    /**
     * 按问卷ID和字段ID获取备注对象
     * 
     * @param qaID
     * @param fieldID
     * @return
     * @throws Exception
     */
    public QAQuestionRemarkBean getQuestionRemarkBeanByFieldID(Long qaID, Long fieldID) throws Exception;

    /**
     * 保存或更新QuestionRemarkBean对象
     * 
     * @param questionRemark
     * @throws Exception
     */
    public void saveOrUpdateQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception;

    /**
     * 删除QAQuestionRemarkBean对象
     * 
     * @param questionRemark
     * @throws Exception
     */
    public void deleteQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception;
}
