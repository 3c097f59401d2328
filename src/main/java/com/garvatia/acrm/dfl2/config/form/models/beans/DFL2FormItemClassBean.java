package com.garvatia.acrm.dfl2.config.form.models.beans;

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

/**
 * A class (group) of form items from DFL2_FORM_ITEM_CLASS. Its id is a String, and it holds an
 * optional list of child classes in childrens.
 */
public class DFL2FormItemClassBean implements Serializable, Comparable<Object>
{
	private static final long serialVersionUID = 556612409574391649L;
	
	private static Logger logger = Logger.getLogger(DFL2FormItemClassBean.class);
	
	private String id = null;

	private Date createTime = null;
	
	private String createBy = null;
	
	private Date updateTime = null;
	
	private String updateBy = null;
	
	private String isEnabled = null;
	
	private Integer seqNum = null;
	
	private DFL2FormBean formBean = null;
	
	private String parentID = null;
	
	private String className = null;
	
	private String classCode = null;
	
	private List<DFL2FormItemClassBean> childrens = null;

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime()
	{
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}

	/**
	 * @return the createBy
	 */
	public String getCreateBy()
	{
		return createBy;
	}

	/**
	 * @param createBy the createBy to set
	 */
	public void setCreateBy(String createBy)
	{
		this.createBy = createBy;
	}

	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime()
	{
		return updateTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime)
	{
		this.updateTime = updateTime;
	}

	/**
	 * @return the updateBy
	 */
	public String getUpdateBy()
	{
		return updateBy;
	}

	/**
	 * @param updateBy the updateBy to set
	 */
	public void setUpdateBy(String updateBy)
	{
		this.updateBy = updateBy;
	}

	/**
	 * @return the isEnabled
	 */
	public String getIsEnabled()
	{
		return isEnabled;
	}

	/**
	 * @param isEnabled the isEnabled to set
	 */
	public void setIsEnabled(String isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	/**
	 * @return the seqNum
	 */
	public Integer getSeqNum()
	{
		return seqNum;
	}

	/**
	 * @param seqNum the seqNum to set
	 */
	public void setSeqNum(Integer seqNum)
	{
		this.seqNum = seqNum;
	}

	/**
	 * @return the formBean
	 */
	public DFL2FormBean getFormBean()
	{
		return formBean;
	}

	/**
	 * @param formBean the formBean to set
	 */
	public void setFormBean(DFL2FormBean formBean)
	{
		this.formBean = formBean;
	}

	/**
	 * @return the parentID
	 */
	public String getParentID()
	{
		return parentID;
	}

	/**
	 * @param parentID the parentID to set
	 */
	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	/**
	 * @return the className
	 */
	public String getClassName()
	{
		return this.className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	/**
	 * @return the classCode
	 */
	public String getClassCode()
	{
		return classCode;
	}

	/**
	 * @param classCode the classCode to set
	 */
	public void setClassCode(String classCode)
	{
		this.classCode = classCode;
	}

	/**
	 * @return the className
	 */
	public String getClassName(Locale locale)
	{
		// Reads CLASS_NAME_<lang> for this class's row, with the id quoted as a string literal. A
		// non-blank value is returned, and className is left as it is. className is returned in
		// these cases: a blank language, no row, a null or blank value, or a failure. Failures are only logged.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("CLASS_NAME_").append(lang).toString();
			try
			{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				String strSql = new StringBuilder("SELECT ").append(i18nNameCode).append(" FROM DFL2_FORM_ITEM_CLASS WHERE ID='").append(escapeLiteral(this.id)).append("'").toString();
				List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
				if((retList != null) && (retList.size() > 0))
				{
					Map<String, Object> recordMap = retList.get(0);
					Object objValue = recordMap.get(i18nNameCode);
					if(objValue != null)
					{
						String strObjValue = objValue.toString();
						if(!Tools.isBlank(strObjValue))
						{
							return strObjValue;
						}
					}
				}
			}
			catch(Exception ex)
			{
				logger.error("", ex);
			}
		}
		return this.className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className, Locale locale)
	{
		// Updates only the CLASS_NAME_<lang> column. The in-memory className is not changed. A
		// blank language or blank name writes nothing, and failures are only logged.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("CLASS_NAME_").append(lang).toString();
			try
			{
				if(!Tools.isBlank(className))
				{
					IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
					String strSql = new StringBuilder("UPDATE DFL2_FORM_ITEM_CLASS SET ").append(i18nNameCode).append("='").append(className.replace("'", "''")).append("' WHERE ID='").append(escapeLiteral(this.id)).append("'").toString();
					jdbcService.executeSQL(strSql);
				}
			}
			catch(Exception ex)
			{
				logger.error("", ex);
			}
		}
	}

	/**
	 * @return the childrens
	 */
	public List<DFL2FormItemClassBean> getChildrens()
	{
		return childrens;
	}

	/**
	 * @param childrens the childrens to set
	 */
	public void setChildrens(List<DFL2FormItemClassBean> childrens)
	{
		this.childrens = childrens;
	}
	
	private static String escapeLiteral(String value)
	{
		// Doubles single quotes for use inside a quoted SQL literal. null stays null, and when
		// appended it becomes the text null, for example ID='null'.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	public int compareTo(Object next)
	{
		// Both seqNums are unboxed, so neither may be null. The three-way test avoids the overflow
		// a subtraction could hit, for example Integer.MIN_VALUE minus 1.
		int thisSeqNum = this.getSeqNum();
		int nextSeqNum = ((DFL2FormItemClassBean)next).getSeqNum();
        return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
