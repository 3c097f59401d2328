/*
 * Holds one layout row for Hibernate; the DAO looks it up by id and by isEnabled, and callers can
 * sort layouts by seqNum through compareTo. Localized names are kept outside the mapped fields, in
 * per-language columns of the DFL2_LAYOUT table, which the locale-aware getLayoutName and
 * setLayoutName read and write with direct SQL through the jdbcService bean from the Spring
 * context. Those two calls act on the database row named by id at the moment they run, so the bean
 * must already be saved. They never change the layoutName field, and the getter only falls back to
 * it.
 */
package com.garvatia.acrm.dfl2.config.layout.models.beans;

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

public class DFL2LayoutBean implements Serializable,Comparable<Object>
{
    private static final long serialVersionUID = 2678222848814210440L;
    private static Logger logger = Logger.getLogger(DFL2LayoutBean.class);

    private Long id = null;
    private Date createTime = null;
    private String createBy = null;
    private Date updateTime = null;
    private String updateBy = null;
    /**
     * Kept as a string; the DAO's getLayoutList compares it for equality against the caller's
     * value.
     */
    private String isEnabled = null;
    /**
     * Sort key used by compareTo.
     */
    private Integer seqNum = null;
    private String remark = null;
    private String layoutName = null;
    private String layoutType = null;
    private String page0Type = null;
    private String page1Type = null;
    private String page0Width = null;
    private String page0Maximize = null;

    public Long getId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public Date getCreateTime()
    {
        return createTime;
    }
    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
    public String getCreateBy()
    {
        return createBy;
    }
    public void setCreateBy(String createBy)
    {
        this.createBy = createBy;
    }
    public Date getUpdateTime()
    {
        return updateTime;
    }
    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
    public String getUpdateBy()
    {
        return updateBy;
    }
    public void setUpdateBy(String updateBy)
    {
        this.updateBy = updateBy;
    }
    public String getIsEnabled()
    {
        return isEnabled;
    }
    public void setIsEnabled(String isEnabled)
    {
        this.isEnabled = isEnabled;
    }
    public Integer getSeqNum()
    {
        return seqNum;
    }
    public void setSeqNum(Integer seqNum)
    {
        this.seqNum = seqNum;
    }
    public String getRemark()
    {
        return remark;
    }
    public void setRemark(String remark)
    {
        this.remark = remark;
    }
    public String getLayoutName()
    {
        return layoutName;
    }
    public void setLayoutName(String layoutName)
    {
        this.layoutName = layoutName;
    }
    /**
     * 根据locale获取多语言的名称
     * @param locale 语言对象
     * @return 名称字符串
     */
    public String getLayoutName(Locale locale)
    {
        // locale must not be null: getCountry is called before the try, so a null locale throws
        // instead of falling back.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang))
        {
            // The column name is built from the language code, so a lang value of EN reads column
            // LAYOUT_NAME_EN; a language with no such column makes the query fail, which the catch
            // turns into the default name.
            String i18nNameCode = "LAYOUT_NAME_" + lang;

            try
            {
                IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                String strSql = "SELECT " + i18nNameCode + " FROM DFL2_LAYOUT WHERE ID=" + this.id;
                List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
                if (retList != null && retList.size() > 0)
                {
                    Map<String, Object> recordMap = retList.get(0);
                    // The value is looked up under the same name that was selected; a null or
                    // blank value falls through to the plain layoutName.
                    Object objValue = recordMap.get(i18nNameCode);
                    if(objValue != null)
                    {
                        String strObjValue = objValue.toString();
                        if(!Tools.isBlank(strObjValue))
                            return strObjValue;
                    }
                }
            }
            catch(Exception ex)
            {
                // Any failure, including a missing jdbcService bean, is logged and swallowed, so
                // the caller still gets the default name.
                logger.error("", ex);
            }
        }
        return this.layoutName;
    }

    /**
     * 根据locale设置多语言的名称
     * @param layoutName 名称
     * @param locale 语言对象
     */
    public void setLayoutName(String layoutName, Locale locale)
    {
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang))
        {
            String i18nNameCode = "LAYOUT_NAME_" + lang;

            try
            {
                // A blank name writes nothing, so an existing translation cannot be cleared
                // through this method.
                if(!Tools.isBlank(layoutName))
                {
                    IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                    // 转义单引号，防止SQL注入
                    String strSql = "UPDATE DFL2_LAYOUT SET " + i18nNameCode + "='" + layoutName.replace("'", "''") + "' WHERE ID=" + this.id;
                    // Errors are only logged, so the caller gets no sign that the write failed.
                    jdbcService.executeSQL(strSql);
                }
            }
            catch(Exception ex)
            {
                logger.error("", ex);
            }
        }
    }
    public String getLayoutType()
    {
        return layoutType;
    }
    public void setLayoutType(String layoutType)
    {
        this.layoutType = layoutType;
    }
    public String getPage0Type()
    {
        return page0Type;
    }
    public void setPage0Type(String page0Type)
    {
        this.page0Type = page0Type;
    }
    public String getPage1Type()
    {
        return page1Type;
    }
    public void setPage1Type(String page1Type)
    {
        this.page1Type = page1Type;
    }
    public String getPage0Width()
    {
        return page0Width;
    }
    public void setPage0Width(String page0Width)
    {
        this.page0Width = page0Width;
    }
    public String getPage0Maximize()
    {
        return page0Maximize;
    }
    public void setPage0Maximize(String page0Maximize)
    {
        this.page0Maximize = page0Maximize;
    }
    /**
     * Orders by seqNum ascending; next must be a DFL2LayoutBean and both seqNum values non-null,
     * otherwise the cast or the compareTo call throws.
     */
    public int compareTo(Object next)
    {
        Integer thisSeqNum = this.getSeqNum();
        Integer nextSeqNum = ((DFL2LayoutBean)next).getSeqNum();
        return thisSeqNum.compareTo(nextSeqNum);
    }

}
