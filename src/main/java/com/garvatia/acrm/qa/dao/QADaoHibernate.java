/*
 * Looks up and saves QA instances and their per-question remarks through Spring's
 * HibernateTemplate. Each lookup runs an HQL query with two positional parameters and returns the
 * first match or null. Saves use merge, and remarks can also be deleted.
 */
package com.garvatia.acrm.qa.dao;

import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.qa.model.beans.QAQuestionRemarkBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * QA操作Dao实现类（hibernate实现）
 * 
 * @ClassName: QADaoHibernate
 * 
 */

public class QADaoHibernate extends HibernateDaoSupport implements IQADaoHibernate {

    /**
     * 按记录来源与记录ID获取QA实例
     * 
     * @param qaSrc
     * @param srcID
     * @return
     * @throws Exception
     */
    public QAInstanceBean getQAInstance(String qaSrc, String srcID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // The two ? placeholders bind in list order, so qaSrc must be added before srcID.
        String strSql = "FROM QAInstanceBean AS o WHERE o.qaSrc=? AND o.srcID=?";
        params.add(qaSrc);
        params.add(srcID);
        @SuppressWarnings("unchecked")
        List<QAInstanceBean> resultList = this.getHibernateTemplate().find(strSql, params.toArray());
        // When several rows share the same source and ID, only the first returned is used; no
        // match yields null, so callers must check before use.
        if (resultList != null && resultList.size() > 0) {
            return resultList.get(0);
        }
        return null;
    }

    /**
     * 保存或更新QAInstanceBean对象
     * 
     * @param qaInstance
     * @throws Exception
     */
    public void saveOrUpdateQAInstance(QAInstanceBean qaInstance) throws Exception {
        // merge copies the bean's state onto a persistent instance and returns that instance,
        // which is discarded here; the passed bean itself is not attached to the session.
        this.getHibernateTemplate().merge(qaInstance);
    }

    /**
     * 按问卷ID和字段ID获取备注对象
     * 
     * @param qaID
     * @param fieldID
     * @return
     * @throws Exception
     */
    public QAQuestionRemarkBean getQuestionRemarkBeanByFieldID(Long qaID, Long fieldID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Placeholders bind qaID first, then fieldID, matching the add order below.
        String strSql = "FROM QAQuestionRemarkBean AS o WHERE o.qaID=? AND o.fieldID=?";
        params.add(qaID);
        params.add(fieldID);
        @SuppressWarnings("unchecked")
        List<QAQuestionRemarkBean> resultList = this.getHibernateTemplate().find(strSql, params.toArray());
        // One remark is expected per question and field pair; extra matches are ignored and no
        // match gives null.
        if (resultList != null && resultList.size() > 0) {
            return resultList.get(0);
        }
        return null;
    }

    /**
     * 保存或更新QAQuestionRemarkBean对象
     * 
     * @param questionRemark
     * @throws Exception
     */
    public void saveOrUpdateQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception {
        this.getHibernateTemplate().merge(questionRemark);
    }

    /**
     * 删除QAQuestionRemarkBean对象
     * 
     * @param questionRemark
     * @throws Exception
     */
    public void deleteQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception {
        // delete needs a bean whose identifier is set, such as one returned by
        // getQuestionRemarkBeanByFieldID.
        this.getHibernateTemplate().delete(questionRemark);
    }
}
