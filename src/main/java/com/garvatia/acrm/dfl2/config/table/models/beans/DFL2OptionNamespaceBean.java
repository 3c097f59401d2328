/*
 * Models one option namespace, a row of DFL2_TABLE_FIELD_OPTION_NSPACE identified by id alone,
 * with audit fields, a sequence number, a tree-display flag and a default name. Like the option
 * bean, it reads and writes a per-language name directly in that table through the jdbcService
 * bean, and reads fall back to the namespaceName field. compareTo orders namespaces by seqNum
 * only.
 */
package com.garvatia.acrm.dfl2.config.table.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class DFL2OptionNamespaceBean implements Serializable,Comparable<Object> {
    private static final long serialVersionUID = 9170197424524482681L;
    private static Logger logger = Logger.getLogger(DFL2OptionNamespaceBean.class);

    /**
     * The only key; both SQL statements below select the row whose ID equals it.
     */
    private String id           = null;

    private Date    createTime      = null;
    private String  createBy        = null;

    private Date    updateTime      = null;
    private String  updateBy        = null;

    private Integer seqNum          = null;
    private String  namespaceName   = null;
    private String  isTreeShow      = null;// 是否树形结构展示


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    /**
     * Reads column NAMESPACE_NAME_<lang> of this row, where lang comes from the locale's country
     * through the application context; a country that maps to "EN" reads NAMESPACE_NAME_EN. Unlike
     * the option bean there is no default language, so locale must be non-null. A blank language,
     * no row, a failing query or a null or blank value leads to the namespaceName field being
     * returned.
     */
    public String getNamespaceName(Locale locale) {
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if (!Tools.isBlank(lang)) {
            String i18nNameCode = new StringBuilder("NAMESPACE_NAME_").append(lang).toString();
            try {
                IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                String strSql = new StringBuilder("SELECT ")
                        .append(i18nNameCode)
                        .append(" FROM DFL2_TABLE_FIELD_OPTION_NSPACE WHERE ID='")
                        .append(escapeSqlLiteral(this.id)).append("'")
                        .toString();
                List<Map<String,Object>> retList = jdbcService.selectForList(strSql);
                if(retList != null && retList.size() >0){
                    Map<String,Object> recordMap = retList.get(0);
                    Object objValue = recordMap.get(i18nNameCode);
                    if(objValue != null){
                        String strObjValue = objValue.toString();
                        if(!Tools.isBlank(strObjValue)){
                            return strObjValue;
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, and the method then falls back to
                // namespaceName.
                logger.error("", ex);
            }
        }

        return namespaceName;
    }

    /**
     * Doubles single quotes so the id fits in a quoted SQL literal; x'y becomes x''y.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getIsTreeShow() {
        return isTreeShow;
    }

    public void setIsTreeShow(String isTreeShow) {
        this.isTreeShow = isTreeShow;
    }

    /**
     * Writes the name into NAMESPACE_NAME_<lang> of this row, choosing lang as the getter does and
     * again requiring a non-null locale; the namespaceName field is not changed, a blank name or
     * language writes nothing, and errors are only logged.
     */
    public void setNamespaceName(String namespaceName, Locale locale) {
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if (!Tools.isBlank(lang)) {
            String i18nNameCode = new StringBuilder("NAMESPACE_NAME_").append(lang).toString();
            try {
                if(!Tools.isBlank(namespaceName)){
                    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                    // 单引号转义，防止SQL注入
                    String strSql = new StringBuilder("UPDATE DFL2_TABLE_FIELD_OPTION_NSPACE SET ")
                            .append(i18nNameCode)
                            .append("='").append(namespaceName.replace("'", "''"))
                            .append("' WHERE ID='")
                            .append(escapeSqlLiteral(this.id)).append("'")
                            .toString();
                    jdbcService.executeSQL(strSql);
                }
            } catch (Exception ex) {
                logger.error("", ex);
            }
        }
    }

    /**
     * Compares seqNum values only and unboxes both, so each bean must have a non-null seqNum and
     * next must be a DFL2OptionNamespaceBean. With 3 and 7 it returns -1, and equal numbers give 0
     * whatever the ids are.
     */
    @Override
    public int compareTo(Object next){
        int thisSeqNum = this.seqNum;
        int nextSeqNum = ((DFL2OptionNamespaceBean)next).getSeqNum();
        return (thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1));
    }
}
