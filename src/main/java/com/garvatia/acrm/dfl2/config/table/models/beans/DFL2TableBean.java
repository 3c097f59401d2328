/*
 * Holds one table definition: its stored attributes, its field definitions with lookups derived
 * from them, and its validation rule lists. `setFieldList` is the single point that rebuilds every
 * derived field list and map from one source list. The locale-aware `getTableName` and
 * `setTableName` bypass the bean's fields and read or write a per-language name column of
 * `DFL2_TABLE` through the Spring `jdbcService` bean. Beans sort by `seqNum` through `compareTo`.
 */
package com.garvatia.acrm.dfl2.config.table.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Natural ordering is by `seqNum` only, so two tables with equal `seqNum` compare as 0 even when
 * their codes differ.
 */
public class DFL2TableBean implements Serializable,Comparable<Object> {
	private static final long serialVersionUID = -3613528684914375410L;
	
	/**
	 * Used only to log exceptions swallowed by the two locale-aware name methods.
	 */
	private static Logger logger=Logger.getLogger(DFL2TableBean.class);
	
    /** 表ID **/
	private Long id=null;
	
	/** 创建时间 **/
	private Date createTime=null;
	
	/** 创建人 **/
	private String createBy=null;
	
	/** 修改时间 **/
	private Date updateTime=null;
	
	/** 修改人 **/
	private String updateBy=null;
	
	/** 是否可用 **/
	private String isEnabled=null;
	
	/** 顺序号 **/
	private Integer seqNum=null;
	
	/** 备注 **/
	private String remark=null;
	
	/** 表编码 **/
	private String tableCode=null;
	
	/** 表名称 **/
	private String tableName=null;
	
	/** 序列编码 **/
	private String seqName=null;
	
	/** 序列类型 **/
	private String seqType=null;
	
	/** 序列格式 **/
	private Integer pkFormat=null;
	
	/** 主键字段ID **/
	private Long pkFieldID=null;
	
	/** 表类型 **/
	private String tableType=null;
	
	/** 主键字段定义对象 **/
	private DFL2FieldBean PKFieldBean=null;
	
	/** 表字段列表对象 **/
	private List<DFL2FieldBean> fieldList=null;
	
	/** 表字段对象Map **/
	private Map<String,DFL2FieldBean> fieldMapByCode=null;
	
	/** 表可见字段对象列表(包含虚拟字段) **/
	private List<DFL2FieldBean> visibleFieldList=null;
	
	/** 表可见字段对象Map **/
	private Map<String,DFL2FieldBean> visibleFieldMapByCode=null;
	
	/** 表可见字段对象列表(不包含虚拟字段) **/
	private List<DFL2FieldBean> unVirtualVisibleFieldList=null;
	
	/** 表可见字段对象Map(不包含虚拟字段) **/
	private Map<String,DFL2FieldBean> unVirtualVisibleFieldMapByCode=null;
	
	/** 必填验证规则对象列表 **/
	private List<Data2ValidateRuleBean> notEmptyRuleList=null;
	
	/** 唯一性验证规则对象列表 **/
	private List<Data2ValidateRuleBean> uniqueRuleList=null;
	
	/** 自定义验证规则对象列表 **/
	private List<Data2ValidateRuleBean> customClassRuleList=null;
	
	public Long getId() {
		return this.id;
	}
	
	public void setId(Long id) {
		this.id=id;
	}
	
	public Date getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Date createTime) {
		this.createTime=createTime;
	}
	
	public String getCreateBy() {
		return this.createBy;
	}
	
	public void setCreateBy(String createBy) {
		this.createBy=createBy;
	}
	
	public Date getUpdateTime() {
		return this.updateTime;
	}
	
	public void setUpdateTime(Date updateTime) {
		this.updateTime=updateTime;
	}
	
	public String getUpdateBy() {
		return this.updateBy;
	}
	
	public void setUpdateBy(String updateBy) {
		this.updateBy=updateBy;
	}
	
	public String getIsEnabled() {
		return this.isEnabled;
	}
	
	public Integer getSeqNum() {
		return this.seqNum;
	}
	
	public void setSeqNum(Integer seqNum) {
		this.seqNum=seqNum;
	}
	
	public void setIsEnabled(String isEnabled) {
		this.isEnabled=isEnabled;
	}
	
	public String getRemark() {
		return this.remark;
	}
	
	public void setRemark(String remark) {
		this.remark=remark;
	}
	
	public String getTableCode() {
		return this.tableCode;
	}
	
	public void setTableCode(String tableCode) {
		this.tableCode=tableCode;
	}
	
	public String getTableName() {
		return this.tableName;
	}
	
	/**
	 * The locale's country is mapped to a language code; a blank code skips the database and
	 * returns the plain `tableName`. A null locale throws `NullPointerException` here, outside the
	 * try block, so the exception reaches the caller.
	 */
	public String getTableName(Locale locale) {
		String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			// For example, a language code of EN selects the column `TABLE_NAME_EN`.
			String i18nNameCode="TABLE_NAME_"+lang;
			try{
				IJDBCService jdbcService=(IJDBCService)SpringContextUtil.getBean("jdbcService");
				StringBuilder bufSql=new StringBuilder(100);
				// A null id is appended as the text null, so the query either finds no row or
				// fails, and in both cases the in-memory `tableName` is returned.
				bufSql.append("SELECT ").append(i18nNameCode).append(" FROM DFL2_TABLE WHERE ID=").append(this.id);
				String strSql=bufSql.toString();
				List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
				// Only the first returned row is read. A missing row, a null column value or a
				// blank value all fall through to the plain `tableName`.
				if((null!=retList)&&(retList.size()>0)){
					Map<String,Object> recordMap=retList.get(0);
					Object objValue=recordMap.get(i18nNameCode);
					if(null!=objValue){
						String strObjValue=objValue.toString();
						if(!Tools.isBlank(strObjValue)){
							return strObjValue;
						}
					}
				}
			}catch(Exception ex){
				// Any failure, such as a missing column for that language, is logged and hidden;
				// the method then returns the plain name.
				logger.error("",ex);
			}
		}
		return this.tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName=tableName;
	}

	/**
	 * Writes the name only to the per-language column in the database; `this.tableName` is left
	 * unchanged. Nothing happens when the language code or the given name is blank, and database
	 * errors are logged, not thrown.
	 */
	public void setTableName(String tableName, Locale locale) {
		String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			String i18nNameCode="TABLE_NAME_"+lang;
			try{
				if(!Tools.isBlank(tableName)){
					IJDBCService jdbcService=(IJDBCService)SpringContextUtil.getBean("jdbcService");
					StringBuilder bufSql=new StringBuilder(100);
					// 单引号转义, 防止SQL注入
					bufSql.append("UPDATE DFL2_TABLE SET ").append(i18nNameCode).append("='").append(tableName.replace("'", "''")).append("'");
					bufSql.append(" WHERE ID=").append(this.id);
					String strSql=bufSql.toString();
					jdbcService.executeSQL(strSql);
				}
			}catch(Exception ex){
				logger.error("",ex);
			}
		}
	}

	public String getSeqName() {
		return this.seqName;
	}
	
	public void setSeqName(String seqName) {
		this.seqName=seqName;
	}
	
	public String getSeqType() {
		return this.seqType;
	}
	
	public void setSeqType(String seqType) {
		this.seqType=seqType;
	}
	
	public Long getPkFieldID() {
		return this.pkFieldID;
	}
	
	public void setPkFieldID(Long pkFieldID) {
		this.pkFieldID=pkFieldID;
	}
	
	public Integer getPkFormat() {
		return this.pkFormat;
	}
	
	public void setPkFormat(Integer pkFormat) {
		this.pkFormat=pkFormat;
	}
	
	public String getTableType() {
		return this.tableType;
	}
	
	public void setTableType(String tableType) {
		this.tableType=tableType;
	}
	
	public DFL2FieldBean getPKFieldBean() {
		return this.PKFieldBean;
	}
	
	public void setPKFieldBean(DFL2FieldBean pKFieldBean) {
		this.PKFieldBean=pKFieldBean;
	}
	
	/**
	 * Returns null until `setFieldList` has built the map, and also for an unknown code.
	 */
	public DFL2FieldBean getFieldByCode(String fieldCode) {
		if(null==this.fieldMapByCode){
			return null;
		}
		return this.fieldMapByCode.get(fieldCode);
	}

	public List<DFL2FieldBean> getFieldList() {
		return this.fieldList;
	}
	
	/**
	 * Rebuilds all six derived collections from the given list. Existing collection instances are
	 * cleared and refilled rather than replaced, so a collection returned by an earlier getter
	 * call, or passed to `setVisibleFieldList`, changes along with this bean.
	 */
	public void setFieldList(List<DFL2FieldBean> fieldList) {
		this.fieldList=fieldList;
		if(null==this.fieldMapByCode){
			this.fieldMapByCode=new HashMap<String,DFL2FieldBean>();
		}
		this.fieldMapByCode.clear();
		if(null==this.visibleFieldList){
			this.visibleFieldList=new ArrayList<DFL2FieldBean>();
		}
		if(null==this.visibleFieldMapByCode){
			this.visibleFieldMapByCode=new HashMap<String, DFL2FieldBean>();
		}
		this.visibleFieldList.clear();
		this.visibleFieldMapByCode.clear();
		if(null==this.unVirtualVisibleFieldList){
			this.unVirtualVisibleFieldList=new ArrayList<DFL2FieldBean>();
		}
		if(null==this.unVirtualVisibleFieldMapByCode){
			this.unVirtualVisibleFieldMapByCode=new HashMap<String,DFL2FieldBean>();
		}
		this.unVirtualVisibleFieldList.clear();
		this.unVirtualVisibleFieldMapByCode.clear();
		// A null or empty list leaves every derived list and map empty but non-null, and
		// `fieldList` itself is stored as given.
		if((null==fieldList)||(fieldList.size()<=0)){
			return;
		}

		for(int iIdx=0;iIdx<this.fieldList.size();iIdx++){
			DFL2FieldBean fieldBean=this.fieldList.get(iIdx);
			// If two fields share a code, the later one wins in each map, while the lists keep
			// both entries.
			this.fieldMapByCode.put(fieldBean.getFieldCode(), fieldBean);
			// Only the exact string "1" counts as enabled; null or any other value excludes the
			// field from both visible collections.
			if("1".equals(fieldBean.getIsEnabled())){
				this.visibleFieldList.add(fieldBean);
				this.visibleFieldMapByCode.put(fieldBean.getFieldCode(), fieldBean);
				// A field is treated as non-virtual unless its flag is exactly "1", so a null flag
				// counts as non-virtual.
				if(!"1".equals(fieldBean.getIsVirtual())){
					this.unVirtualVisibleFieldList.add(fieldBean);
					this.unVirtualVisibleFieldMapByCode.put(fieldBean.getFieldCode(), fieldBean);
				}
			}
		}
	}
	public Map<String,DFL2FieldBean> getFieldMapByCode(){
		return this.fieldMapByCode;
	}
	/**
	 * Same lookup as `getFieldByCode`; returns null before `setFieldList` has run or for an
	 * unknown code.
	 */
	public DFL2FieldBean getFieldMapByCode(String fieldCode){
		if(null!=this.fieldMapByCode){
			return this.fieldMapByCode.get(fieldCode);
		}
		return null;
	}
	public List<DFL2FieldBean> getVisibleFieldList() {
		return visibleFieldList;
	}

	/**
	 * Replaces only the list; `visibleFieldMapByCode` keeps its previous entries, and the next
	 * `setFieldList` call clears and refills this new list.
	 */
	public void setVisibleFieldList(List<DFL2FieldBean> visibleFieldList) {
		this.visibleFieldList = visibleFieldList;
	}

	public Map<String, DFL2FieldBean> getVisibleFieldMapByCode() {
		return visibleFieldMapByCode;
	}
	
	public DFL2FieldBean getVisibleFieldByCode(String fieldCode){
		if(null!=this.visibleFieldMapByCode){
			return this.visibleFieldMapByCode.get(fieldCode);
		}
		return null;
	}

	public List<DFL2FieldBean> getUnVirtualVisibleFieldList() {
		return unVirtualVisibleFieldList;
	}

	/**
	 * As with `setVisibleFieldList`, the matching map is not updated here.
	 */
	public void setUnVirtualVisibleFieldList(List<DFL2FieldBean> unVirtualVisibleFieldList) {
		this.unVirtualVisibleFieldList = unVirtualVisibleFieldList;
	}

	public Map<String, DFL2FieldBean> getUnVirtualVisibleFieldMapByCode() {
		return unVirtualVisibleFieldMapByCode;
	}
	public DFL2FieldBean getUnVirtualVisibleFieldByCode(String fieldCode){
		if(null!=this.unVirtualVisibleFieldMapByCode){
			return this.unVirtualVisibleFieldMapByCode.get(fieldCode);
		}
		return null;
	}

	public List<Data2ValidateRuleBean> getNotEmptyRuleList() {
		return this.notEmptyRuleList;
	}
	
	public void setNotEmptyRuleList(List<Data2ValidateRuleBean> notEmptyRuleList) {
		this.notEmptyRuleList=notEmptyRuleList;
	}
	
	public List<Data2ValidateRuleBean> getUniqueRuleList() {
		return this.uniqueRuleList;
	}
	
	public void setUniqueRuleList(List<Data2ValidateRuleBean> uniqueRuleList) {
		this.uniqueRuleList=uniqueRuleList;
	}
	
	public List<Data2ValidateRuleBean> getCustomClassRuleList() {
		return this.customClassRuleList;
	}
	
	public void setCustomClassRuleList(List<Data2ValidateRuleBean> customClassRuleList) {
		this.customClassRuleList=customClassRuleList;
	}

	@Override
	public int compareTo(Object o) {
		// Unboxing throws `NullPointerException` if either `seqNum` is null. The cast throws
		// `ClassCastException` for any argument that is not a `DFL2TableBean`.
		int thisSeqNum=this.getSeqNum();
		int nextSeqNum=((DFL2TableBean)o).getSeqNum();
		// For example, `seqNum` 3 against 5 gives -1, 5 against 5 gives 0, and 7 against 5 gives
		// 1.
		return (thisSeqNum<nextSeqNum ? -1 : (thisSeqNum==nextSeqNum ? 0 : 1));
	}

}
