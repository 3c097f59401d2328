/*
 * Holds one layout item row: a piece of content with a pageIndex inside a parent layout, linked
 * through layoutBean, with contentType and contentID saying what to show. The DAO selects items by
 * the parent's id, pageIndex, contentType and contentID, and callers can sort them by seqNum
 * through compareTo. Localized item names live in per-language columns of DFL2_LAYOUT_ITEM. The
 * locale-aware getItemName and setItemName read and write those columns with direct SQL through
 * the Spring jdbcService bean, working on the saved row named by id rather than on the itemName
 * field.
 */
package com.garvatia.acrm.dfl2.config.layout.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class DFL2LayoutItemBean implements Serializable,Comparable<Object>
{
    private static final long serialVersionUID = 5668284335812170743L;
    private static Logger logger = Logger.getLogger(DFL2LayoutItemBean.class);
    private Long id = null;
    private Date createTime = null;
    private String createBy = null;
    private Date updateTime = null;
    private String updateBy = null;
    /**
     * Sort key for compareTo; it must be set on every item that gets sorted.
     */
    private Integer seqNum = null;
    /**
     * Parent layout; the DAO's queries filter on its id, and getLayoutID prefers it over the
     * layoutID field.
     */
    private DFL2LayoutBean layoutBean = null;
    private String itemName = null;
    /**
     * Filtered by equality in getLayoutItemList and by exclusion in getExceptLayoutItemList.
     */
    private Integer pageIndex = null;
    /**
     * The DAO matches it by exact text.
     */
    private String contentType = null;
    private Long contentID = null;  //User(表User_V.id)
                                    //Task(表Wf_Task.task_id)
                                    //Form(表Dfl2_Form.id)
                                    //Report(表Dfl2_Report.id)
                                    //Schedule
                                    //Layout(表Dfl2_Layout.id)
    private String contentURL = null;  //html,jsp,aspx等路径URL
    private String loadActionID = null;  //加载数据的Action ID
    private String urlParams = null;    //导航URL的Key1=Val1&Key2=Val2参数
    private String isAutoLoad = null;
    private String contentDesc = null;
    /**
     * Fallback id returned by getLayoutID only while layoutBean is null.
     */
    private Long layoutID = null;
    private DFL2FormBean contentFormBean = null;
    private DFL2LayoutBean contentLayoutBean = null;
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
    public Integer getSeqNum()
    {
        return seqNum;
    }
    public void setSeqNum(Integer seqNum)
    {
        this.seqNum = seqNum;
    }
    public DFL2LayoutBean getLayoutBean()
    {
        return layoutBean;
    }
    public void setLayoutBean(DFL2LayoutBean layoutBean)
    {
        this.layoutBean = layoutBean;
    }
    public String getItemName()
    {
        return itemName;
    }
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }
    /**
     * 根据locale获取多语言的名称
     * @param locale 语言对象
     * @return 名称字符串
     */
    public String getItemName(Locale locale)
    {
        // locale must not be null, since getCountry runs before the try.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang))
        {
            // For a lang value of EN this reads column ITEM_NAME_EN of the row whose ID equals
            // this.id; a null id matches no row and yields the default name.
            String i18nNameCode = "ITEM_NAME_" + lang;

            try
            {
                IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                String strSql = "SELECT " + i18nNameCode + " FROM DFL2_LAYOUT_ITEM WHERE ID=" + this.id;
                List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
                if (retList != null && retList.size() > 0)
                {
                    Map<String, Object> recordMap = retList.get(0);
                    Object objValue = recordMap.get(i18nNameCode);
                    if(objValue != null)
                    {
                        String strObjValue = objValue.toString();
                        // Only a non-blank localized value replaces the default; null or blank
                        // falls through to itemName.
                        if(!Tools.isBlank(strObjValue))
                            return strObjValue;
                    }
                }
            }
            catch(Exception ex)
            {
                // Any failure, such as a missing column for that language, is logged and the plain
                // itemName is returned.
                logger.error("", ex);
            }
        }
        return this.itemName;
    }

    /**
     * 根据locale设置多语言的名称
     * @param itemName 名称
     * @param locale 语言对象
     */
    public void setItemName(String itemName, Locale locale)
    {
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang))
        {
            String i18nNameCode = "ITEM_NAME_" + lang;

            try
            {
                // A blank name skips the update, leaving any existing translation in place.
                if(!Tools.isBlank(itemName))
                {
                    IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                    // 转义单引号，防止SQL注入
                    String strSql = "UPDATE DFL2_LAYOUT_ITEM SET " + i18nNameCode + "='" + itemName.replace("'", "''") + "' WHERE ID=" + this.id;
                    // Runs at once through JDBC rather than through Hibernate and leaves the
                    // itemName field unchanged; an exception is only logged.
                    jdbcService.executeSQL(strSql);
                }
            }
            catch(Exception ex)
            {
                logger.error("", ex);
            }
        }
    }
    public Integer getPageIndex()
    {
        return pageIndex;
    }
    public void setPageIndex(Integer pageIndex)
    {
        this.pageIndex = pageIndex;
    }
    public String getContentType()
    {
        return contentType;
    }
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }
    public Long getContentID()
    {
        return contentID;
    }
    public void setContentID(Long contentID)
    {
        this.contentID = contentID;
    }
    public String getContentURL()
    {
        return contentURL;
    }
    public void setContentURL(String contentURL)
    {
        this.contentURL = contentURL;
    }
    public String getUrlParams()
    {
        return urlParams;
    }
    public void setUrlParams(String urlParams)
    {
        this.urlParams = urlParams;
    }
    public String getLoadActionID()
    {
        return loadActionID;
    }
    public void setLoadActionID(String loadActionID)
    {
        this.loadActionID = loadActionID;
    }
    public String getIsAutoLoad()
    {
        return isAutoLoad;
    }
    public void setIsAutoLoad(String isAutoLoad)
    {
        this.isAutoLoad = isAutoLoad;
    }
    public String getContentDesc()
    {
        return contentDesc;
    }
    public void setContentDesc(String contentDesc)
    {
        this.contentDesc = contentDesc;
    }
    public Long getLayoutID()
    {
        // An attached layoutBean wins, so the result follows the parent actually linked; for
        // example, a layoutBean with id 7 gives 7 whatever the layoutID field holds.
        if(this.layoutBean != null)
            return layoutBean.getId();
        else
            return layoutID;
    }
    public DFL2FormBean getContentFormBean()
    {
        return contentFormBean;
    }
    public void setContentFormBean(DFL2FormBean contentFormBean)
    {
        this.contentFormBean = contentFormBean;
    }
    public DFL2LayoutBean getContentLayoutBean()
    {
        return contentLayoutBean;
    }
    public void setContentLayoutBean(DFL2LayoutBean contentLayoutBean)
    {
        this.contentLayoutBean = contentLayoutBean;
    }
    /**
     * Ascending by seqNum; o must be a DFL2LayoutItemBean and both seqNum values non-null, or the
     * cast or the compareTo call throws.
     */
    public int compareTo(Object o)
    {
        Integer thisSeqNum = this.seqNum;
        Integer nextSeqNum = ((DFL2LayoutItemBean)o).getSeqNum();
        return thisSeqNum.compareTo(nextSeqNum);
    }

}
