/*
 * Holds one form action's configuration: audit fields, string settings for how the action shows
 * and what it targets, the form it belongs to and its show area. Most members are plain accessors
 * over private fields. The two locale-aware name methods skip the field and go to the
 * DFL2_FORM_ACTION table through the "jdbcService" Spring bean, reading or writing an
 * ACTION_NAME_<lang> column for the row whose ID equals id, so id must be set before either is
 * called. Both log and swallow any exception. compareTo orders actions by seqNum, with unset
 * numbers last.
 */
package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Natural order uses only seqNum, so two different actions with equal or both-null sequence
 * numbers compare as 0.
 */
public class DFL2FormActionBean implements Serializable, Comparable<Object>
{

    private static final long serialVersionUID = 2294618959110773865L;
    /**
     * Being static, the logger is not part of the serialized state.
     */
    private static Logger logger = Logger.getLogger(DFL2FormActionBean.class);

    /**
     * Primary key of the action row, used as the WHERE ID value by both localized name methods.
     */
    private Long id = null;
    private Date createTime = null;
    private String createBy = null;
    private Date updateTime = null;
    private String updateBy = null;
    private String isEnabled = null;
    /**
     * Sole sort key for compareTo; null is allowed and sorts last.
     */
    private Integer seqNum = null;
    private String remark = null;

    /**
     * Back reference to the owning form; it is assigned here, not copied.
     */
    private DFL2FormBean formBean = null;
    /**
     * Default name, and the fallback that getActionName(Locale) returns when no localized value is
     * found.
     */
    private String actionName = null;
    private String actionType = null;
    private String actionCode = null;
    private String actionShowCondition = null;
    private String actionValidateJS = null;
    private String actionValidatePreSave = null;
    private String actionURL = null;
    private String targetShowType = null;
    private String targetFormID = null;
    private String targetURL = null;
    private String showType = null;
    private String isAction = null;

    private String showPosition = null;
    private String actionIcon = null;

    private DFL2FormActionShowAreaBean actionShowArea = null;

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

    public DFL2FormBean getFormBean()
    {
        return formBean;
    }

    public void setFormBean(DFL2FormBean formBean)
    {
        this.formBean = formBean;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    // Reads the localized name from the ACTION_NAME_<lang> column, falling back to the current name
    public String getActionName(Locale loc)
    {
        // Maps the locale's country to a language code. loc must be non-null, since getCountry is
        // called on it. A blank code skips the lookup and returns the default name.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(loc.getCountry());

        if (!Tools.isBlank(lang))
        {
            // If the lookup yields a code X, the column read is ACTION_NAME_X, and that same
            // string is the map key looked up at 173.
            String i18nNameCode = new StringBuilder("ACTION_NAME_").append(lang).toString();
            try
            {
                IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                String strSql = new StringBuilder("SELECT ")
                    .append(i18nNameCode).append(" FROM DFL2_FORM_ACTION WHERE ID=").append(id)
                    .toString();

                // Only the first row is used. An empty or null list falls through to the default
                // name.
                List<Map<String, Object>> retList = jdbcService.selectForList(strSql);

                if (retList != null && retList.size() > 0)
                {
                    Map<String, Object> recordMap = retList.get(0);

                    Object objValue = recordMap.get(i18nNameCode);

                    if (objValue != null)
                    {
                        String strObjValue = objValue.toString();
                        // A null or blank column value counts as missing, so a cleared translation
                        // reverts to actionName and not to an empty label.
                        if (!Tools.isBlank(strObjValue))
                        {
                            return strObjValue;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Errors such as a missing column or an unavailable bean are logged only, and the
                // default name is still returned.
                logger.error("", ex);
            }
        }

        return actionName;
    }

    // Writes the localized name into the ACTION_NAME_<lang> column
    public void setActionName(String actionName, Locale loc)
    {
        // Same language lookup as the getter, so a name written for a locale is the one read back
        // for it. A blank code makes the call do nothing.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(loc.getCountry());

        if (!Tools.isBlank(lang))
        {
            String i18nNameCode = new StringBuilder("ACTION_NAME_").append(lang).toString();
            try
            {
                // A blank name writes nothing, so this cannot clear an existing translation. The
                // actionName field is never changed here.
                if (!Tools.isBlank(actionName))
                {
                    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                    // Single quotes are doubled to keep the value inside the SQL string literal.
                    // For example, O'Neil is written as 'O''Neil'.
                    String strSql = new StringBuilder("UPDATE DFL2_FORM_ACTION SET ")
                        .append(i18nNameCode).append("='").append(actionName.replace("'", "''"))
                        .append("' WHERE ID=").append(id).toString();

                    // A failed update is only logged, so callers get no sign that the translation
                    // was not stored.
                    jdbcService.executeSQL(strSql);
                }
            }
            catch (Exception ex)
            {
                logger.error("", ex);
            }
        }
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType(String actionType)
    {
        this.actionType = actionType;
    }

    public String getActionCode()
    {
        return actionCode;
    }

    public void setActionCode(String actionCode)
    {
        this.actionCode = actionCode;
    }

    public String getActionShowCondition()
    {
        return actionShowCondition;
    }

    public void setActionShowCondition(String actionShowCondition)
    {
        this.actionShowCondition = actionShowCondition;
    }

    public String getActionValidateJS()
    {
        return actionValidateJS;
    }

    public void setActionValidateJS(String actionValidateJS)
    {
        this.actionValidateJS = actionValidateJS;
    }

    public String getActionValidatePreSave()
    {
        return actionValidatePreSave;
    }

    public void setActionValidatePreSave(String actionValidatePreSave)
    {
        this.actionValidatePreSave = actionValidatePreSave;
    }

    public String getActionURL()
    {
        return actionURL;
    }

    public void setActionURL(String actionURL)
    {
        this.actionURL = actionURL;
    }

    public String getTargetShowType()
    {
        return targetShowType;
    }

    public void setTargetShowType(String targetShowType)
    {
        this.targetShowType = targetShowType;
    }

    public String getTargetFormID()
    {
        return targetFormID;
    }

    public void setTargetFormID(String targetFormID)
    {
        this.targetFormID = targetFormID;
    }

    public String getTargetURL()
    {
        return targetURL;
    }

    public void setTargetURL(String targetURL)
    {
        this.targetURL = targetURL;
    }

    public String getShowType()
    {
        return showType;
    }

    public void setShowType(String showType)
    {
        this.showType = showType;
    }

    public String getIsAction()
    {
        return isAction;
    }

    public void setIsAction(String isAction)
    {
        this.isAction = isAction;
    }

    public String getShowPosition()
    {
        return showPosition;
    }

    public void setShowPosition(String showPosition)
    {
        this.showPosition = showPosition;
    }

    public String getActionIcon()
    {
        return actionIcon;
    }

    public void setActionIcon(String actionIcon)
    {
        this.actionIcon = actionIcon;
    }

    public DFL2FormActionShowAreaBean getActionShowArea()
    {
        return actionShowArea;
    }

    public void setActionShowArea(DFL2FormActionShowAreaBean actionShowArea)
    {
        this.actionShowArea = actionShowArea;
    }

    @Override
    public int compareTo(Object o)
    {
        Integer thisSeqNum = this.getSeqNum();
        // o must be a DFL2FormActionBean, or the cast throws ClassCastException.
        Integer nextSeqNum = ((DFL2FormActionBean) o).getSeqNum();

        // A null seqNum ranks after any set value. Sorting the sequence numbers 3, null, 1 gives
        // 1, 3, null.
        if (thisSeqNum == null)
        {
            return nextSeqNum == null ? 0 : 1;
        }
        if (nextSeqNum == null)
        {
            return -1;
        }
        // Both values are set, so the order is ascending numeric. Equal numbers return 0, and a
        // stable sort keeps their existing order.
        return thisSeqNum.compareTo(nextSeqNum);
    }
}
