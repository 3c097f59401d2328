package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One form item row from DFL2_FORM_ITEM, together with its options, bound fields and related
 * question items. Items sort by their class first and then by their own seqNum (see compareTo).
 */
public class DFL2FormItemBean implements Serializable, Cloneable, Comparable<Object>
{
	private static final long serialVersionUID = 5141923265436679869L;
	
	private static Logger logger = Logger.getLogger(DFL2FormItemBean.class);
	
	private Long id = null;
	
	private Date createTime = null;
	
	private String createBy = null;
	
	private Date updateTime = null;
	
	private String updateBy = null;
	
	private Integer seqNum = null;
	
	private String remark = null;
	
	private DFL2FormBean formBean = null;
	
	private DFL2FormItemClassBean classBean = null;
	
	private String itemName = null;
	
	private String accessType = null;
	
	private String showType = null;
	
	private Integer width = null;
	
	private String bkColor = null;
	
	private String fontColor = null;
	
	private Integer colSpan = null;
	
	private Integer rowSpan = null;
	
	private String isMandatory = null;
	
	private String filterOperators = null;
	
	private String filterDefaultValue = null;
	
	private String validateMethod = null;
	
	private String validateMethodName = null;
	
	private String validateMethodPos = null;
	
	private String itemType = null;
	
	private Boolean isItemUsed = null;
	
	private List<DFL2FormItemOptionBean> itemOptionList = null;
	
	private List<DFL2FormItemFieldBean> itemFieldList = null;
	
	private DFL2FieldBean fieldBean = null;
	
	private String itemFieldIDs = null;
	
	private String itemValue = null;
	
	private String itemEndValue = null;
	
	private String itemValueDesc = null;
	
	private List<DFL2FormItemBean> questionRelaItemList = null;

	/**
	 * @return the id
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id)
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
	 * @return the remark
	 */
	public String getRemark()
	{
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark)
	{
		this.remark = remark;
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
	 * @return the classBean
	 */
	public DFL2FormItemClassBean getClassBean()
	{
		return classBean;
	}

	/**
	 * @param classBean the classBean to set
	 */
	public void setClassBean(DFL2FormItemClassBean classBean)
	{
		this.classBean = classBean;
	}

	/**
	 * @return the itemName
	 */
	public String getItemName()
	{
		return this.itemName;
	}

	/**
	 * @return the itemName
	 */
	public String getItemName(Locale locale)
	{
		// Reads the name from the column ITEM_NAME_<lang> of this item's row. For example, lang
		// "EN" reads ITEM_NAME_EN. A non-blank value is returned, and itemName is left as it is.
		// itemName is returned in these cases: the country maps to a blank language, no row is found, the value is null or
		// blank, or the lookup fails. Failures are only logged.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("ITEM_NAME_").append(lang).toString();
			try
			{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				String strSql = new StringBuilder("SELECT ").append(i18nNameCode).append(" FROM DFL2_FORM_ITEM WHERE ID=").append(this.id).toString();
				List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
				if((retList != null) && (retList.size() > 0))
				{
					// Only the first returned row is read.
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
		return this.itemName;
	}

	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName, Locale locale)
	{
		// Writes the name directly to ITEM_NAME_<lang> of this item's row and leaves the in-memory
		// itemName as it was. Nothing is written when the language or the name is blank, so this
		// method cannot clear a localized name. Failures are only logged.
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = new StringBuilder("ITEM_NAME_").append(lang).toString();
			try
			{
				if(!Tools.isBlank(itemName))
				{
					IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
					// Single quotes are doubled so the name stays inside the SQL string literal.
					// For example, it's becomes it''s.
					String strSql = new StringBuilder("UPDATE DFL2_FORM_ITEM SET ").append(i18nNameCode).append("='").append(itemName.replace("'", "''")).append("' WHERE ID=").append(this.id).toString();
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
	 * @return the accessType
	 */
	public String getAccessType()
	{
		return accessType;
	}

	/**
	 * @param accessType the accessType to set
	 */
	public void setAccessType(String accessType)
	{
		this.accessType = accessType;
	}

	/**
	 * @return the showType
	 */
	public String getShowType()
	{
		return showType;
	}

	/**
	 * @param showType the showType to set
	 */
	public void setShowType(String showType)
	{
		this.showType = showType;
	}

	/**
	 * @return the width
	 */
	public Integer getWidth()
	{
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(Integer width)
	{
		this.width = width;
	}

	/**
	 * @return the bkColor
	 */
	public String getBkColor()
	{
		return bkColor;
	}

	/**
	 * @param bkColor the bkColor to set
	 */
	public void setBkColor(String bkColor)
	{
		this.bkColor = bkColor;
	}

	/**
	 * @return the fontColor
	 */
	public String getFontColor()
	{
		return fontColor;
	}

	/**
	 * @param fontColor the fontColor to set
	 */
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	/**
	 * @return the colSpan
	 */
	public Integer getColSpan()
	{
		return colSpan;
	}

	/**
	 * @param colSpan the colSpan to set
	 */
	public void setColSpan(Integer colSpan)
	{
		this.colSpan = colSpan;
	}

	/**
	 * @return the rowSpan
	 */
	public Integer getRowSpan()
	{
		return rowSpan;
	}

	/**
	 * @param rowSpan the rowSpan to set
	 */
	public void setRowSpan(Integer rowSpan)
	{
		this.rowSpan = rowSpan;
	}

	/**
	 * @return the isMandatory
	 */
	public String getIsMandatory()
	{
		return isMandatory;
	}

	/**
	 * @param isMandatory the isMandatory to set
	 */
	public void setIsMandatory(String isMandatory)
	{
		this.isMandatory = isMandatory;
	}

	/**
	 * @return the filterOperators
	 */
	public String getFilterOperators()
	{
		return filterOperators;
	}

	/**
	 * @param filterOperators the filterOperators to set
	 */
	public void setFilterOperators(String filterOperators)
	{
		this.filterOperators = filterOperators;
	}

	/**
	 * @return the filterDefaultValue
	 */
	public String getFilterDefaultValue()
	{
		return filterDefaultValue;
	}

	/**
	 * @param filterDefaultValue the filterDefaultValue to set
	 */
	public void setFilterDefaultValue(String filterDefaultValue)
	{
		this.filterDefaultValue = filterDefaultValue;
	}
	
	/**
	 * @return the validateMethod
	 */
	public String getValidateMethod()
	{
		return validateMethod;
	}

	/**
	 * @param validateMethod the validateMethod to set
	 */
	public void setValidateMethod(String validateMethod)
	{
		this.validateMethod = validateMethod;
	}

	/**
	 * @return the validateMethodName
	 */
	public String getValidateMethodName()
	{
		return validateMethodName;
	}

	/**
	 * @param validateMethodName the validateMethodName to set
	 */
	public void setValidateMethodName(String validateMethodName)
	{
		this.validateMethodName = validateMethodName;
	}

	/**
	 * @return the validateMethodPos
	 */
	public String getValidateMethodPos()
	{
		return validateMethodPos;
	}

	/**
	 * @param validateMethodPos the validateMethodPos to set
	 */
	public void setValidateMethodPos(String validateMethodPos)
	{
		this.validateMethodPos = validateMethodPos;
	}

	/**
	 * @return the itemType
	 */
	public String getItemType()
	{
		return itemType;
	}

	/**
	 * @param itemType the itemType to set
	 */
	public void setItemType(String itemType)
	{
		this.itemType = itemType;
	}

	/**
	 * @return the isItemUsed
	 */
	public Boolean getIsItemUsed()
	{
		return isItemUsed;
	}

	/**
	 * @param isItemUsed the isItemUsed to set
	 */
	public void setIsItemUsed(Boolean isItemUsed)
	{
		this.isItemUsed = isItemUsed;
	}

	/**
	 * @return the itemOptionList
	 */
	public List<DFL2FormItemOptionBean> getItemOptionList()
	{
		return itemOptionList;
	}

	/**
	 * @param itemOptionList the itemOptionList to set
	 */
	public void setItemOptionList(List<DFL2FormItemOptionBean> itemOptionList)
	{
		this.itemOptionList = itemOptionList;
	}

	/**
	 * @return the itemFieldList
	 */
	public List<DFL2FormItemFieldBean> getItemFieldList()
	{
		return itemFieldList;
	}

	/**
	 * @param itemFieldList the itemFieldList to set
	 */
	public void setItemFieldList(List<DFL2FormItemFieldBean> itemFieldList)
	{
		// A null or empty list is ignored and the previous list is kept, so the field list cannot
		// be cleared through this setter.
		if((itemFieldList == null) || (itemFieldList.size() == 0))
		{
			return;
		}
		
		this.itemFieldList = itemFieldList;
	}

	/**
	 * @return the itemFieldIDs
	 */
	public String getItemFieldIDs()
	{
		// The result is built once and then kept. It is rebuilt only while it is blank, for
		// example after setItemFieldIDs(null). Later changes to itemFieldList do not alter an
		// already built string.
		if(Tools.isBlank(this.itemFieldIDs))
		{
			this.itemFieldIDs = "";
			// With no bound fields the result is "". Otherwise each entry must have a non-null
			// field bean.
			if((this.itemFieldList != null) && (this.itemFieldList.size() > 0))
			{
				for(int iIdx = 0; iIdx < this.itemFieldList.size(); iIdx++)
				{
					// The opening comma goes in only before the first id. For example, field ids 3
					// and 7 give ",3,7,". A search for ",3," therefore cannot match 13 or 31.
					if(this.itemFieldIDs.length() == 0)
					{
						this.itemFieldIDs = ",";
					}
					this.itemFieldIDs = new StringBuilder(this.itemFieldIDs).append(this.itemFieldList.get(iIdx).getFieldBean().getId()).append(",").toString();
				}
			}
		}
		return itemFieldIDs;
	}

	/**
	 * @param itemFieldIDs the itemFieldIDs to set
	 */
	public void setItemFieldIDs(String itemFieldIDs)
	{
		this.itemFieldIDs = itemFieldIDs;
	}

	/**
	 * @return the fieldBean
	 */
	public DFL2FieldBean getFieldBean()
	{
		// The first bound field takes precedence. The directly set fieldBean is returned only
		// while itemFieldList is null or empty.
		if((this.itemFieldList != null) && (this.itemFieldList.size() > 0))
		{
			return this.itemFieldList.get(0).getFieldBean();
		}
		
		return fieldBean;
	}

	/**
	 * @param fieldBean the fieldBean to set
	 */
	public void setFieldBean(DFL2FieldBean fieldBean)
	{
		this.fieldBean = fieldBean;
	}

	/**
	 * @return the fieldCode
	 */
	public String getFieldCode()
	{
		if(this.getFieldBean() != null)
		{
			return this.getFieldBean().getFieldCode();
		}
		
		// Fallback code is "F" plus the item id. For example, id 42 gives "F42", and a null id
		// gives "Fnull".
		return new StringBuilder("F").append(this.id).toString();
	}

	/**
	 * @return the itemValue
	 */
	public String getItemValue()
	{
		return itemValue;
	}

	/**
	 * @param itemValue the itemValue to set
	 */
	public void setItemValue(String itemValue)
	{
		this.itemValue = itemValue;
	}

	/**
	 * @return the itemEndValue
	 */
	public String getItemEndValue()
	{
		return itemEndValue;
	}

	/**
	 * @param itemEndValue the itemEndValue to set
	 */
	public void setItemEndValue(String itemEndValue)
	{
		this.itemEndValue = itemEndValue;
	}

	/**
	 * @return the itemValueDesc
	 */
	public String getItemValueDesc()
	{
		return itemValueDesc;
	}

	/**
	 * @param itemValueDesc the itemValueDesc to set
	 */
	public void setItemValueDesc(String itemValueDesc)
	{
		this.itemValueDesc = itemValueDesc;
	}

	/**
	 * @return the questionRelaItemList
	 */
	public List<DFL2FormItemBean> getQuestionRelaItemList()
	{
		return questionRelaItemList;
	}

	/**
	 * @param questionRelaItemList the questionRelaItemList to set
	 */
	public void setQuestionRelaItemList(List<DFL2FormItemBean> questionRelaItemList)
	{
		this.questionRelaItemList = questionRelaItemList;
	}
	
	public void addQuestionRelaItem(DFL2FormItemBean relaItemBean)
	{
		// The list is created on first use. Duplicates and nulls are appended as given.
		if(this.questionRelaItemList == null)
		{
			this.questionRelaItemList = new ArrayList<DFL2FormItemBean>();
		}
		
		this.questionRelaItemList.add(relaItemBean);
	}
	
	public DFL2FormItemBean cloneMe()
	{
		// Object.clone makes a shallow copy, so the clone shares formBean, classBean, fieldBean
		// and all lists with the original. null is returned only if cloning is refused, which
		// cannot happen while this class implements Cloneable.
		try 
		{
			return (DFL2FormItemBean)this.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			logger.error("", e);
		}
		
		return null;
	}
	
	public int compareTo(Object o) 
	{
		// Throws ClassCastException when the argument is not a form item. The item seqNum must be
		// non-null wherever it is compared.
		DFL2FormItemBean nextItemBean = (DFL2FormItemBean)o;
		
		Integer thisSeqNum = this.getSeqNum();
		Integer nextSeqNum = nextItemBean.getSeqNum();
		
		// Both items have a class: order by class seqNum, and this item's class seqNum must then
		// be non-null. For example, class 1/item 5 sorts before class 2/item 1.
		if((classBean != null) && (nextItemBean.classBean != null))
		{
			Integer thisClassSeqNum = this.getClassBean().getSeqNum();
			Integer nextClassSeqNum = nextItemBean.getClassBean().getSeqNum();
			
			// A null class seqNum on the other item counts as the same class, so the item seqNums
			// decide.
			if((nextClassSeqNum == null) || (thisClassSeqNum.intValue() == nextClassSeqNum.intValue()))
			{
				return thisSeqNum.compareTo(nextSeqNum);
			}
			
			return thisClassSeqNum.compareTo(nextClassSeqNum);
		}
		else if((classBean != null) && (nextItemBean.classBean == null))
		{
			// Items with a class always sort before items without one.
			return -1;
		}
		else if((classBean == null) && (nextItemBean.classBean != null))
		{
			return 1;
		}
		
		return thisSeqNum.compareTo(nextSeqNum);
	}
}
