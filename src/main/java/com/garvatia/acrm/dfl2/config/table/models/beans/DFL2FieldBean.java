/*
 * Holds the configuration of one field of a configured table, together with its selectable options
 * and any value entered for it. Options arrive either as a whole list or one at a time, and both
 * paths index them in two maps: one by option ID and one by name, with the name key shaped by
 * showType. The localized field name does not live in a bean property. It is read from and written
 * to a FIELD_NAME_<lang> column of DFL2_TABLE_FIELD through the JDBC service obtained from the
 * Spring context, keyed by this bean's id.
 */
package com.garvatia.acrm.dfl2.config.table.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cloneable backs cloneMe, and Comparable orders beans by seqNum, so sorting a list of fields puts
 * them in sequence order.
 */
public class DFL2FieldBean 
	implements Serializable,Cloneable,Comparable<Object>  
{
	
	private static final long serialVersionUID = 6241902569385240174L;
	private static Logger logger 
		= Logger.getLogger(DFL2FieldBean.class);
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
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
	public String getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}
	public DFL2TableBean getTableBean() {
		return tableBean;
	}
	/**
	 * Keeps tableID in step with the bean's id. Passing null leaves the previous tableID in place.
	 */
	public void setTableBean(DFL2TableBean tableBean) {
		this.tableBean = tableBean;
		if(tableBean!=null) this.tableID = tableBean.getId();
	}
	public String getFieldCode() {
		return fieldCode;
	}
	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}
	public String getFieldName() 
	{
		return fieldName;
	}
	
	/**
	 * Runs a database query on every call. It reads the language-specific column for this row and
	 * returns the plain fieldName when no row is found, the value is null or blank, or the query
	 * throws (the error is logged, not rethrown).
	 */
	public String getFieldName(Locale locale) 
	{
		// A null locale falls back to "CN", so the lookup then reads column FIELD_NAME_CN.
		String lang = "CN";
		if(locale!=null)
		{
			lang = SmartCRMAppContext.getAppContext().
					getLangByCountryCode(locale.getCountry());
		}
		
		// A blank language from the app context skips the query entirely and returns fieldName.
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = "FIELD_NAME_"+lang;
			try 
			{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				String strSql = "SELECT "+i18nNameCode+" FROM DFL2_TABLE_FIELD WHERE ID="+this.id;
				java.util.List<Map<String,Object>> retList =  jdbcService.selectForList(strSql);
				if(retList!=null && retList.size()>0)
				{
					Map<String,Object> recordMap = retList.get(0);
					Object objValue = recordMap.get(i18nNameCode);
					if(objValue!=null)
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
		
		return this.fieldName;
	}
	
	public void setFieldName(String fieldName) 
	{
		this.fieldName = fieldName;
	}
	
	/**
	 * Writes only the database column and never changes the in-memory fieldName. The locale must
	 * not be null because getCountry is called on it directly. A blank name causes no update, and
	 * failures are logged rather than thrown.
	 */
	public void setFieldName(String fieldName,Locale locale)
	{
		String lang = SmartCRMAppContext.getAppContext()
							.getLangByCountryCode(locale.getCountry());
		
		if(!Tools.isBlank(lang))
		{
			String i18nNameCode = "FIELD_NAME_"+lang;
			try 
			{
				
				
				if(!Tools.isBlank(fieldName))
				{
					IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
					// single quotes are doubled so the name stays inside the SQL string literal
					String strSql = "UPDATE DFL2_TABLE_FIELD SET "+i18nNameCode+"='"+fieldName.replace("'", "''")+"' WHERE ID="+this.id;
					jdbcService.executeSQL(strSql);
				}
			}
			catch(Exception ex)
			{
				logger.error("", ex);
			}
		}
	}
	
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public Integer getFieldLength() {
		return fieldLength;
	}
	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}
	public Integer getDecimalLength() {
		return decimalLength;
	}
	public void setDecimalLength(Integer decimalLength) {
		this.decimalLength = decimalLength;
	}
	public String getIsMandatory() {
		return isMandatory;
	}
	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}
	public String getShowType() {
		return showType;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}
	public String getValidateType() {
		return validateType;
	}
	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}
	public String getRegularExpr() {
		return regularExpr;
	}
	public void setRegularExpr(String regularExpr) {
		this.regularExpr = regularExpr;
	}
	
	public String getRefTableCode() {
		return refTableCode;
	}
	public void setRefTableCode(String refTableCode) {
		this.refTableCode = refTableCode;
	}
	public String getRefRelaFieldCode() {
		return refRelaFieldCode;
	}
	public void setRefRelaFieldCode(String refRelaFieldCode) {
		this.refRelaFieldCode = refRelaFieldCode;
	}
	public String getRefDispFieldCode() {
		return refDispFieldCode;
	}
	public void setRefDispFieldCode(String refDispFieldCode) {
		this.refDispFieldCode = refDispFieldCode;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getOptionNamespaceID() {
		return optionNamespaceID;
	}
	
	public void setOptionNamespaceID(String optionNamespaceID) {
		this.optionNamespaceID = optionNamespaceID;
	}
	
	public String getOptionHandler() {
		return optionHandler;
	}
	public void setOptionHandler(String optionHandler) {
		this.optionHandler = optionHandler;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getIsVirtual()
	{
		return this.isVirtual;
	}
	
	public void setIsVirtual(String isVirtual)
	{
		this.isVirtual = isVirtual;
	}
	
	public String getRelationType() {
		return relationType;
	}
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
	public String getRelationTableCode() {
		return relationTableCode;
	}
	public void setRelationTableCode(String relationTableCode) {
		this.relationTableCode = relationTableCode;
	}
	
	public String getDataTypeDesc() {
		return dataTypeDesc;
	}
	public void setDataTypeDesc(String dataTypeDesc) {
		this.dataTypeDesc = dataTypeDesc;
	}
	public String getShowTypeDesc() {
		return showTypeDesc;
	}
	public void setShowTypeDesc(String showTypeDesc) {
		this.showTypeDesc = showTypeDesc;
	}
	public String getValidateTypeDesc() {
		return validateTypeDesc;
	}
	public void setValidateTypeDesc(String validateTypeDesc) {
		this.validateTypeDesc = validateTypeDesc;
	}
	public String getOptionNamespaceDesc() {
		return optionNamespaceDesc;
	}
	public void setOptionNamespaceDesc(String optionNamespaceDesc) {
		this.optionNamespaceDesc = optionNamespaceDesc;
	}
	
	/**
	 * Prefers the id of the attached table bean, so a bean set after setTableBean still wins over
	 * a stored tableID.
	 */
	public Long getTableID() {
		if(this.getTableBean()!=null)
		{
			return this.getTableBean().getId();
		}
		else
		{
			return this.tableID;
		}
		
	}
	
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	
	public Survey2QuestionExtBean getQuestionExt() {
		return questionExt;
	}
	
	public void setQuestionExt(Survey2QuestionExtBean questionExt) {
		this.questionExt = questionExt;
	}
	
	public List<Survey2JumpConfigBean> getJumpConfigList() {
		return jumpConfigList;
	}
	
	public void setJumpConfigList(List<Survey2JumpConfigBean> jumpConfigList) {
		this.jumpConfigList = jumpConfigList;
	}
	
	public List<DFL2OptionBean> getShowOptionList() {
		return showOptionList;
	}
	
	public void setShowOptionList(List<DFL2OptionBean> showOptionList) {
		this.showOptionList = showOptionList;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getEndValue()
	{
		return this.endValue;
	}
	
	public void setEndValue(String endValue)
	{
		this.endValue = endValue;
	}
	
	
	public String getValueDesc() {
		return valueDesc;
	}
	public void setValueDesc(String valueDesc) {
		this.valueDesc = valueDesc;
	}
	public int getForceTreeLevel() {
		return forceTreeLevel;
	}
	public void setForceTreeLevel(int forceTreeLevel) {
		this.forceTreeLevel = forceTreeLevel;
	}
	
	public List<DFL2OptionBean> getOptionList() 
	{
		return optionList;
	}
	
	/**
	 * Entries are added to the lookup maps but existing ones are never removed, so options from an
	 * earlier list stay reachable through getOptionByID. Because the name key depends on showType,
	 * showType must be set before this call. With any other show type, options are indexed only by
	 * ID, and a repeated key keeps the last option.
	 */
	public void setOptionList(List<DFL2OptionBean> optionList) 
	{
		this.optionList = optionList;
		if(optionMapByID==null)
		{
			optionMapByID = new HashMap<String, DFL2OptionBean>();
		}
		if(optionMapByName==null)
		{
			optionMapByName = new HashMap<String, DFL2OptionBean>();
		}
		if (optionList!=null && optionList.size()>0)
		{	
			for(int iOptIdx=0;iOptIdx<optionList.size();iOptIdx++)
			{
				DFL2OptionBean optionBean = optionList.get(iOptIdx);
				optionMapByID.put(optionBean.getId(), optionBean);
				if("select".equals(showType) 
						|| "radio".equals(showType) || "checkbox".equals(showType))
				{
					optionMapByName.put(optionBean.getOptionName(), optionBean);
				}
				else if ("tree".equals(showType))
				{
					// tree option names are only unique below their parent
					optionMapByName
						.put(optionBean.getParentID()+"_"+optionBean.getOptionName(), optionBean);
				}
			}
		}	
	}
	
	/**
	 * Indexes the option the same way setOptionList does, then places it. A top-level option
	 * (parent "0") goes into optionList; so does every option when a non-empty optionHandler other
	 * than the text "null" is set. Otherwise the option is attached under its parent.
	 */
	public void addOption(DFL2OptionBean optionBean)
	{
		if(optionMapByID==null)
		{
			optionMapByID = new HashMap<String, DFL2OptionBean>();
		}
		if(optionMapByName==null)
		{	
			optionMapByName = new HashMap<String, DFL2OptionBean>();
		}
		
		optionMapByID.put(optionBean.getId(), optionBean);
		
		if("select".equals(showType) 
				|| "radio".equals(showType) 
				|| "checkbox".equals(showType))
		{
			optionMapByName.put(optionBean.getOptionName(), optionBean);
		}
		else if ("tree".equals(showType))
		{
			optionMapByName
				.put(optionBean.getParentID()+"_"+optionBean.getOptionName(), optionBean);
		}
		
		if ("0".equals(optionBean.getParentID()))
		{
			if(optionList==null)
			{
				optionList = new ArrayList<DFL2OptionBean>();
			}
			optionList.add(optionBean);
		}
		else
		{
			if(optionHandler!=null && optionHandler.length()>0 && !"null".equals(optionHandler))
			{
				if(optionList==null)
				{
					optionList = new ArrayList<DFL2OptionBean>();
				}
				optionList.add(optionBean);
			}	
			else
			{
				// The parent is found only if it was added earlier, so parents must be added
				// before their children. An orphan is indexed but appears in no list.
				DFL2OptionBean parentOption = optionMapByID.get(optionBean.getParentID());
				if(parentOption!=null)
				{
					optionBean.setParentOptionBean(parentOption);
					parentOption.addChild(optionBean);
				}
			}
		}
	}
	
	/**
	 * Returns null until options have been set or added, and also for unknown IDs.
	 */
	public DFL2OptionBean getOptionByID(String optionID)
	{
		if(this.optionMapByID!=null)
		{
			return optionMapByID.get(optionID);
		}
		return null;
	}
	
	/**
	 * For tree fields, callers must pass the parentID_name key, not the bare name.
	 */
	public DFL2OptionBean getOptionByName(String optionName)
	{
		if(this.optionMapByName!=null)
		{
			return optionMapByName.get(optionName);
		}
		return null;
	}
	
	/**
	 * Object.clone copies fields shallowly, so the clone shares optionList, both maps and
	 * tableBean with this bean. Null is returned only if cloning throws.
	 */
	public DFL2FieldBean cloneMe()
	{
		DFL2FieldBean clonedField = null;
		try 
		{
			clonedField = (DFL2FieldBean)this.clone();
		} 
		catch (CloneNotSupportedException ex) 
		{
			logger.error("", ex);
		}
		
		return clonedField;
	}
	
	/**
	 * Both beans must have a non-null seqNum, and the argument must be a DFL2FieldBean, or
	 * unboxing or the cast throws.
	 */
	public int compareTo(Object next)
	{
		int thisSeqNum = this.seqNum.intValue();
		int nextSeqNum = ((DFL2FieldBean)next).getSeqNum().intValue();
		
		return thisSeqNum<nextSeqNum?-1:thisSeqNum==nextSeqNum?0:1;
	}
	
	/**
	 * Scratch state rewritten on every getTotalLevel call; calcTotalLevel raises it as it
	 * recurses.
	 */
	private int totalLevel = 1;
	/**
	 * Finds the longest option ID length across the tree, then halves it with integer division.
	 * For example, a longest ID of 6 characters gives 3. No options leaves the starting 1, which
	 * becomes 0.
	 */
	public int getTotalLevel()
	{
		totalLevel = 1;
		calcTotalLevel(getOptionList());
		totalLevel = totalLevel / 2 ;
		return totalLevel;
		
	}
	
	
	private final void calcTotalLevel(List<DFL2OptionBean> optList)
	{
		if (optList!=null && optList.size()>0)
		{
			// Only the first option of each list is measured, while the loop below still descends
			// into every option's children.
			if (optList.get(0).getId().length()>totalLevel)
			{
				totalLevel = optList.get(0).getId().length();
			}
			for (int i=0; i<optList.size(); i++ )
			{
				if(optList.get(i).getChildrens() != null && optList.get(i).getChildrens().size() > 0)
				{
					calcTotalLevel(optList.get(i).getChildrens());
				}
			}
		}	
	}
	private Long id = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private String isEnabled = null;
	private Integer seqNum = null;
	private String remark = null;
	private DFL2TableBean tableBean = null;
	private String fieldCode = null;
	private String fieldName = null;
	private String dataType = null;
	private Integer fieldLength = null;
	private Integer decimalLength = null;
	private String isMandatory = null;
	private String showType = null;
	private String validateType = null;
	private String regularExpr = null;
	
	private String refTableCode = null;
	private String refRelaFieldCode = null;
	private String refDispFieldCode = null;
	
	
	private String relationType = null;
	private String relationTableCode = null;
	
	private String isVirtual = null;
	private String defaultValue = null;
	private String optionNamespaceID = null;
	private String optionHandler = null;
	private String format = null;
	
	
	private String dataTypeDesc = null; 
	private String showTypeDesc = null;
	private String validateTypeDesc = null;	
	private String optionNamespaceDesc = null;
	
	private Long tableID = null;
	private String valueType = null;
	private Survey2QuestionExtBean questionExt = null;
	private List<Survey2JumpConfigBean> jumpConfigList = null;
	private List<DFL2OptionBean> showOptionList = null;
	private String value = null;
	private String endValue = null;
	private String valueDesc = null;
	
	private int forceTreeLevel = 0;
	/**
	 * Holds top-level options, or all options when optionHandler is set; nested options hang off
	 * their parents.
	 */
	private List<DFL2OptionBean> optionList = null;
	private Map<String,DFL2OptionBean> optionMapByID = null;
	private Map<String,DFL2OptionBean> optionMapByName = null;
}
