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
 * An option of a form item, keyed by a composite pk of the option id and the owning form item id.
 * The id and formItemID accessors read and write through that pk.
 */
public class DFL2FormItemOptionBean implements Serializable, Cloneable, Comparable<Object>
{
	private static final long serialVersionUID = 4383182152870930531L;
	
	private static Logger logger = Logger.getLogger(DFL2FormItemOptionBean.class);

	private DFL2FormItemOptionBeanPK pk = null;
	
	private Date createTime = null;
	
	private String createBy = null;
	
	private Date updateTime = null;
	
	private String updateBy = null;
	
	private Integer seqNum = null;
	
	private String parentID = null;
	
	private String optionName = null;

	public DFL2FormItemOptionBean()
	{
		// Starts with an empty key so the id and formItemID accessors work at once. Passing a null
		// pk here or to setPk makes those accessors throw.
		this.pk = new DFL2FormItemOptionBeanPK();
	}
	
	public DFL2FormItemOptionBean(DFL2FormItemOptionBeanPK pk)
	{
		this.pk = pk;
	}
	
	public DFL2FormItemOptionBean(String id, Long formItemID)
	{
		this.pk = new DFL2FormItemOptionBeanPK(id, formItemID);
	}

	/**
	 * @return the pk
	 */
	public DFL2FormItemOptionBeanPK getPk() 
	{
		return pk;
	}

	/**
	 * @param pk the pk to set
	 */
	public void setPk(DFL2FormItemOptionBeanPK pk) 
	{
		this.pk = pk;
	}

	/**
	 * @return the id
	 */
	public String getId() 
	{
		return this.pk.getId();
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) 
	{
		this.pk.setId(id);
	}

	/**
	 * @return the formItemID
	 */
	public Long getFormItemID() 
	{
		return this.pk.getFormItemID();
	}

	/**
	 * @param formItemID the formItemID to set
	 */
	public void setFormItemID(Long formItemID) 
	{
		this.pk.setFormItemID(formItemID);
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
	 * @return the optionName
	 */
	public String getOptionName() 
	{
		return optionName;
	}

	/**
	 * @param optionName the optionName to set
	 */
	public void setOptionName(String optionName) 
	{
		this.optionName = optionName;
	}

	/**
	 * @return the optionName
	 */
	public String getOptionName(Locale locale) 
	{
		// Reads OPTION_NAME_<lang> for the row matching both key parts. A non-blank value is
		// returned, and anything else returns optionName. optionName itself is left unchanged. Failures are only logged.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("OPTION_NAME_").append(lang).toString();
			try
			{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				// A null formItemID is appended as FORM_ITEM_ID=null. A comparison with NULL is
				// never true in SQL, so no row is found.
				String strSql = new StringBuilder("SELECT ").append(i18nNameCode).append(" FROM DFL2_FORM_ITEM_OPTION WHERE ID='").append(escapeLiteral(this.pk.getId())).append("' AND FORM_ITEM_ID=").append(this.pk.getFormItemID()).toString();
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
		return this.optionName;
	}

	/**
	 * @param optionName the optionName to set
	 */
	public void setOptionName(String optionName, Locale locale)
	{
		// Updates only the OPTION_NAME_<lang> column of the matching row. optionName in memory
		// stays as it was. A blank language or blank name writes nothing.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("OPTION_NAME_").append(lang).toString();
			try
			{
				if(!Tools.isBlank(optionName))
				{
					IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
					String strSql = new StringBuilder("UPDATE DFL2_FORM_ITEM_OPTION SET ").append(i18nNameCode).append("='").append(optionName.replace("'", "''")).append("' WHERE ID='").append(escapeLiteral(this.pk.getId())).append("' AND FORM_ITEM_ID=").append(this.pk.getFormItemID()).toString();
					jdbcService.executeSQL(strSql);
				}
			}
			catch(Exception ex)
			{
				logger.error("", ex);
			}
		}
	}
	
	private static String escapeLiteral(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	public DFL2FormItemOptionBean cloneMe()
	{
		try 
		{
			// The copy gets its own pk, so setId or setFormItemID on it leaves this bean's key alone.
			DFL2FormItemOptionBean copy = (DFL2FormItemOptionBean)this.clone();
			if(this.pk != null)
			{
				copy.pk = new DFL2FormItemOptionBeanPK(this.pk.getId(), this.pk.getFormItemID());
			}
			return copy;
		} 
		catch (CloneNotSupportedException e) 
		{
			logger.error("", e);
		}
		
		return null;
	}
	
	public int compareTo(Object o) 
	{
		// Groups options by parentID in string order, so "10" sorts before "9". Within a parent
		// they are ordered by seqNum. Both parentIDs must be non-null, and so must both seqNums
		// within a group.
		String thisParentID = this.getParentID();
		String nextParentID = ((DFL2FormItemOptionBean)o).getParentID();
		
		if(thisParentID.equals(nextParentID))
		{
			Integer thisSeqNum = this.getSeqNum();
			Integer nextSeqNum = ((DFL2FormItemOptionBean)o).getSeqNum();
			
			return thisSeqNum.compareTo(nextSeqNum);
		}
		
		return thisParentID.compareTo(nextParentID);
	}
}
