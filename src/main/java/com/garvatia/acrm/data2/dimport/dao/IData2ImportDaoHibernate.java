package com.garvatia.acrm.data2.dimport.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;

import java.util.Date;
import java.util.List;

/**
 * 会员数据导入Dao IFACE类Hibernate
 */
public interface IData2ImportDaoHibernate{
    
    /**
     * 强制终止导入
     */
    public void forceStopImport() throws Exception ;

    /**
     * 取得数据校验规则列表
     * 
     * @param tableCode 导入表代码
     * @param ruleType 数据校验规则类型
     * @return List 列表
     */
    public List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType) throws Exception;
    
    /**
     * 取得数据校验规则列表（ID ,包括）
     * 
     * @param tableCode 导入表代码
     * @param ruleType 数据校验规则类型
     * @param userRules 自定义规则
     * @return List 列表
     */
    public List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType,String userRules) throws Exception;
    
    /**
     * 取得数据校验规则
     * 
     * @param ruleID 规则ID
     * @return Data2ValidateRuleBean 数据校验规则
     */
    public Data2ValidateRuleBean getValidateRuleBeanByID(Long ruleID) throws Exception;
    
    /**
     * 保存更新数据校验规则
     * 
     * @param validateRule 数据校验规则
     */
    public void saveOrUpdateValidateRuleBean(Data2ValidateRuleBean validateRule) throws Exception;    
    
    /**
     * 删除数据检验规则
     * 
     * @param validateRule
     */
    public void deleteValidateRuleBean(Data2ValidateRuleBean validateRule) throws Exception;
    
    /**
     * 取得数据导入配置列表
     * 
     * @return List 数据导入配置列表
     */
    public List<Data2ImportConfigBean> getImportConfigList() throws Exception;
    
    /**
     * 取得数据导入配置
     * 
     * @param configID 配置ID
     * @return Data2ImportConfigBean 数据导入配置对象
     */
    public Data2ImportConfigBean getImportConfigBeanByID(Long configID) throws Exception;
    
    /**
     * 保存更新导入配置
     * 
     * @param configBean 导入配置对象
     */
    public void saveOrUpdateImportConfigBean(Data2ImportConfigBean configBean) throws Exception;
    
    /**
     * 删除导入配置
     * 
     * @param configBean 导入配置对象
     */
    public void deleteImportConfigBean(Data2ImportConfigBean configBean) throws Exception;
    
    /**
     * 取得配置中的导入表列表
     * 
     * @param configID 配置ID
     * @return List 导入表列表
     */
    public List<Data2ImportTableBean> getImportTableListByConfigID(Long configID) throws Exception;    
    
    /**
     * 取得子表
     * 
     * @param configID 配置ID
     * @param parentImportTableID 父表ID
     * @return List 导入表列表
     */
    public List<Data2ImportTableBean> getChildImportTableList(Long configID,Long parentImportTableID) throws Exception;
    
    /**
     * 取得导入配置列表
     * 
     * @param tableID 表ID
     * @return List 导入配置列表
     */
    public List<Data2ImportTableBean> getImportTableListByTabID(Long tableID) throws Exception;

    /**
     * 取得导入表对象
     * 
     * @param importTabID 导入表ID
     * @return Data2ImportTableBean 导入表对象
     */
    public Data2ImportTableBean getImportTableBeanByID(Long importTabID) throws Exception;
    
    /**
     * 取得导入表对象
     * 
     * @param configID 配置ID
     * @param tabID 表ID
     * @return Data2ImportTableBean 导入表对象
     */
    public Data2ImportTableBean getImportTableBeanByTabID(Long configID,Long tabID) throws Exception;
    
    /**
     * 取得配置主表
     * 
     * @param configID 配置ID
     * @return Data2ImportTableBean 导入表对象
     */
    public Data2ImportTableBean getPKImportTableByConfigID(Long configID) throws Exception;
    
    /**
     * 保存导入表对象
     * 
     * @param importTable 导入表对象
     */
    public void saveOrUpdateImportTableBean(Data2ImportTableBean importTable) throws Exception;
    
    /**
     * 删除导入表
     * 
     * @param importTable
     */
    public void deleteImportTableBean(Data2ImportTableBean importTable) throws Exception;    

    /**
     * 取得导入配置对应的列配置--全部
     * 
     * @param configID 配置ID
     * @return List 列列表
     */
    public List<Data2ImportColumnBean> getImportColumnListByConfigID(Long configID) throws Exception;    
    
    /**
     * 取得导入配置对应的列配置
     * 
     * @param fieldID 字段ID
     * @return List 列列表
     */
    public List<Data2ImportColumnBean> getImportColumnListByFieldID(Long fieldID) throws Exception;
    
    /**
     * 取得导入配置对应的列配置--按表
     * 
     * @param configID 配置ID
     * @param tableID 表ID
     * @return List 字段列表
     */
    public List<Data2ImportColumnBean> getImportColumnListByTableID(Long configID, Long tableID) throws Exception;

    /**
     * 取得导入列对象
     * 
     * @param columnID 列ID
     * @return Data2ImportColumnBean 列对象
     */
    public Data2ImportColumnBean getImportColumnBeanByID(Long columnID) throws Exception;
    
    /**
     * 根据字段取得导入列
     * 
     * @param configID 配置ID
     * @param fieldID 字段ID
     * @return Data2ImportColumnBean 导入列对象
     */
    public Data2ImportColumnBean getImportColumnBeanByFieldID(Long configID, Long fieldID) throws Exception;
    
    /**
     * 保存列对象
     * 
     * @param importColumn 导入列对象
     */
    public void saveOrUpdateImportColumnBean(Data2ImportColumnBean importColumn) throws Exception;

    /**
     * 删除导入列
     * 
     * @param importColumn 导入列对象
     */
    public void deleteImportColumnBean(Data2ImportColumnBean importColumn) throws Exception;    

    /**
     * 取得导入历史一览
     * 
     * @param configID 导入配置ID
     * @param batchNum 批次号
     * @param userID 操作人
     * @param importState 导入状态
     * @param fromDay 开始时间
     * @param toDay 结束时间
     * @param pager 分页信息
     */
    public List<Data2ImportHistoryBean> queryImportHistoryList(Long configID,String batchNum,String userID,String importState,
                                                               Date fromDay,Date toDay,Pager pager) throws Exception;
    
    /**
     * 取得导入历史
     * 
     * @param historyID 导入历史ID
     * @return Data2ImportHistoryBean 导入历史对象
     */
    public Data2ImportHistoryBean getImportHistoryBeanByID(Long historyID) throws Exception;
    
    /**
     * 保存导入历史
     * 
     * @param importHistBean 导入历史对象
     */
    public void saveOrUpdateImportHistory(Data2ImportHistoryBean importHistBean) throws Exception;

    /**
     * 取得导入历史中的导入表履历
     * 
     * @param historyID 导入历史对象ID
     * @return List 导入表履历列表
     */
    public List<Data2ImportTableHistoryBean> getImportTabHistotyListByHistID(Long historyID) throws Exception;
    
    /**
     * 取得导入表导入履历列表
     * 
     * @param importTableID 导入表ID
     * @param importState 导入状态
     * @return List 导入表导入履历列表
     */
    public List<Data2ImportTableHistoryBean> getImportTabHistoryList(Long importTableID,String importState) throws Exception;
    
    /**
     * 保存导入表履历对象
     * 
     * @param importTabHistBean 导入表履历对象
     */
    public void saveOrUpdateImportTableHistory(Data2ImportTableHistoryBean importTabHistBean) throws Exception;
    
    /**
     * 删除导入表履历对象
     * 
     * @param importTabHistBean 导入表履历对象
     */
    public void deleteImportTableHistory(Data2ImportTableHistoryBean importTabHistBean) throws Exception;
    
    /**
     * 取得管理后台数据库配置
     * 
     * @param configID 数据导入配置ID 
     * @return List 数据库配置列表
     */
    public List<Data2ImportSourceDBBean> getImportSourceDBBeanByID(Long configID) throws Exception;
    
    /**
     * 保存后台数据库配置
     * 
     * @param sourceDBBean 后台数据库配置
     */
    public void saveOrUpdateImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception;
    
    /**
     * 删除后台数据库配置
     * 
     * @param sourceDBBean 后台数据库配置
     */
    public void deleteImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception;    
}
