/*
 * Holds one form group's configuration, and DFL2FormBean.compareTo reads its seqNum to order forms
 * group by group. The locale-aware name getter and setter read and write the GROUP_NAME_<lang>
 * column of this group's DFL2_FORM_GROUP row, falling back to the groupName field when no
 * translation is found. Groups compare by seqNum, with a null seqNum sorted last.
 */
package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class DFL2FormGroupBean implements Serializable,Comparable<Object> {
    private static final long serialVersionUID = -4737397204651518480L;
    /**
     * Used only to log exceptions that the localized name methods swallow.
     */
    private static Logger logger=Logger.getLogger(DFL2FormGroupBean.class);
    // Fields
    private Long id = null;
    private java.util.Date createTime = null;
    private String createBy = null;
    private java.util.Date updateTime = null;
    private String updateBy = null;
    private String isEnabled = null;
    private Integer seqNum = null;
    private String remark = null;
    private DFL2TableBean tableBean = null;
    private String groupName = null;
    private String groupType = null;

    // Constructors
    /** default constructor */
    public DFL2FormGroupBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public DFL2TableBean getTableBean() {
        return tableBean;
    }

    public void setTableBean(DFL2TableBean tableBean) {
        this.tableBean = tableBean;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Returns the non-blank value of GROUP_NAME_<lang> for this id. A blank language, a missing
     * row, a null or blank value, or any logged exception all fall back to groupName.
     */
    public String getGroupName(Locale locale){
        String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)){
            String i18nNameCode="GROUP_NAME_"+lang;
            try{
                IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                String strSql="SELECT "+i18nNameCode+" FROM DFL2_FORM_GROUP WHERE ID="+id;
                List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
                if(retList!=null&&retList.size()>0){
                    Map<String,Object> recordMap=retList.get(0);
                    Object objValue=recordMap.get(i18nNameCode);
                    if(objValue!=null){
                        String strObjValue=objValue.toString();
                        if(!Tools.isBlank(strObjValue)){
                            return strObjValue;
                        }
                    }
                }
            }catch(Exception ex){
                logger.error("",ex);
            }
        }
        return this.groupName;
    }

    /**
     * Writes only the database column and leaves the groupName field unchanged. A blank language
     * or a blank name writes nothing, and a failed update is only logged.
     */
    public void setGroupName(String groupName,Locale locale){
        String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)){
            String i18nNameCode="GROUP_NAME_"+lang;
            try{
                if(!Tools.isBlank(groupName)){
                    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                    // escape single quotes for the SQL string literal
                    String strSql="UPDATE DFL2_FORM_GROUP SET "+i18nNameCode+"='"+groupName.replace("'","''")+"' WHERE ID="+id;
                    jdbcService.executeSQL(strSql);
                }
            }catch(Exception ex){
                logger.error("",ex);
            }
        }
    }

    /**
     * Groups with a null seqNum sort after all others. If this group's seqNum is null and the
     * other is 3, the result is 1; if both are null, the result is 0.
     */
    @Override
    public int compareTo(Object next) {
        Integer thisSeqNum=this.seqNum;
        Integer nextSeqNum=((DFL2FormGroupBean)next).getSeqNum();
        if(thisSeqNum==null||nextSeqNum==null){
            // The == check runs only when at least one value is null, so it never compares two
            // non-null Integer references; it is true only when both are null.
            return thisSeqNum==nextSeqNum?0:(thisSeqNum==null?1:-1);
        }
        return thisSeqNum.compareTo(nextSeqNum);
    }
}
