/*
 * Describes one column of a data export: its order, display styling, owning config, the source
 * field it reads, and the type, length and decimal settings of the destination column. Most state
 * lives only in memory through plain getters and setters. The locale-aware name pair reads and
 * writes a per-language name column of the DATA2_DEXPORT_COLUMN row whose ID is this bean's id.
 * Beans sort by seqNum through compareTo, and cloneMe gives a shallow copy.
 */
package com.garvatia.acrm.data2.dexport.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Data2ExportColumnBean implements Serializable,Cloneable,Comparable<Object>{

	private static final long serialVersionUID = -4140751375662776528L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private Data2ExportConfigBean configBean=null;
	private DFL2FieldBean fieldBean=null;
	private String columnName=null;
	private Integer width=null;
	private String bkColor=null;
	private String fontColor=null;
    private String targetValueType=null;
    private String splitColumnType=null;
    private String columnValue=null;
    /**
     * Defaults for a new bean are destination type text, maximum length 500 and zero decimal
     * places; the setters can replace them, including with null.
     */
    private String destColumnType="text";
    private Integer destColumnMaxLen=500;
    private Integer destColumnDecimalLen=0;
    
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
	public Integer getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}
	public Data2ExportConfigBean getConfigBean() {
		return configBean;
	}
	public void setConfigBean(Data2ExportConfigBean configBean) {
		this.configBean = configBean;
	}
	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}
	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}
	/**
	 * Null-safe shortcut to the linked field's code: returns null instead of throwing when no
	 * field bean is set.
	 */
	public String getFieldCode() {
		if(this.fieldBean!=null)
			return this.fieldBean.getFieldCode();
		return null;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getDestColumnType() {
		return destColumnType;
	}
	public void setDestColumnType(String destColumnType) {
		this.destColumnType = destColumnType;
	}
	public Integer getDestColumnMaxLen() {
		return destColumnMaxLen;
	}
	public void setDestColumnMaxLen(Integer destColumnMaxLen) {
		this.destColumnMaxLen = destColumnMaxLen;
	}
	public Integer getDestColumnDecimalLen() {
		return destColumnDecimalLen;
	}
	public void setDestColumnDecimalLen(Integer destColumnDecimalLen) {
		this.destColumnDecimalLen = destColumnDecimalLen;
	}
	/**
	 * The name is read from the column COLUMN_NAME_ followed by the language mapped from the
	 * locale's country, so a language of EN reads COLUMN_NAME_EN for the row whose ID equals this
	 * id. A non-blank value found there overwrites columnName, so later calls to the plain getter
	 * return the localized name too. A blank language, no row, a null or blank value, or any
	 * exception leaves columnName as it was, and that value is still returned.
	 */
	public String getColumnName(Locale locale){
    	String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			String i18nNameCode =new StringBuilder("COLUMN_NAME_").append(lang).toString();
			try{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				StringBuilder strBufSql = new StringBuilder();
				Map<String,Object> recordMap = null;
				Object objValue=null;
				String strObjValue = null;
				strBufSql.append("SELECT ").append(i18nNameCode).append(" FROM DATA2_DEXPORT_COLUMN WHERE ID=").append(this.id);
				List<Map<String, Object>> retList = jdbcService.selectForList(strBufSql.toString());
				if(retList!=null && retList.size()>0){
					recordMap = retList.get(0);
					objValue=recordMap.get(i18nNameCode);
					if(objValue!=null){
						strObjValue = objValue.toString();
						if(!Tools.isBlank(strObjValue)){
							this.columnName = strObjValue;
						}
					}
				}
				
			}catch(Exception ex){
				// Lookup failures are printed and swallowed, so the caller still gets the stored
				// name back.
				ex.printStackTrace();
			}
		}
		return this.columnName;
    }
	/**
	 * Writes the name into the per-language column of the row with this id and leaves the
	 * in-memory columnName unchanged. A blank language or a blank name makes it do nothing. For
	 * O'Neil the statement sets the column to 'O''Neil'. Unlike the getter, failures reach the
	 * caller.
	 */
	public void setColumnName(String columnName,Locale locale) throws Exception{
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			String i18nNameCode =new StringBuilder("COLUMN_NAME_").append(lang).toString();
			try{
				if(!Tools.isBlank(columnName)){
					IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
					StringBuilder strBufSql = new StringBuilder();
					// escape quotes so the name stays a single SQL string literal
					strBufSql.append("UPDATE DATA2_DEXPORT_COLUMN SET ").append(i18nNameCode)
										  .append("='").append(columnName.replace("'", "''")).append("' WHERE ID=").append(this.id);
					jdbcService.executeSQL(strBufSql.toString());
				}
			}catch(Exception ex){
				throw ex;
			}
		}
	}
	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public String getBkColor() {
		return bkColor;
	}
	public void setBkColor(String bkColor) {
		this.bkColor = bkColor;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getTargetValueType() {
		return targetValueType;
	}
	public void setTargetValueType(String targetValueType) {
		this.targetValueType = targetValueType;
	}
	public String getSplitColumnType() {
		return splitColumnType;
	}
	public void setSplitColumnType(String splitColumnType) {
		this.splitColumnType = splitColumnType;
	}
	public String getColumnValue() {
		return columnValue;
	}
	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
	/**
	 * Makes a shallow copy through Object.clone, so the copy shares configBean and fieldBean with
	 * the original. The class is Cloneable, so clone does not throw here; the catch path would
	 * return null.
	 */
	public Data2ExportColumnBean cloneMe(){
		try{
			return (Data2ExportColumnBean)this.clone();
		}catch(CloneNotSupportedException ex){
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Orders beans by seqNum ascending, so 3 against 5 gives -1. Both values are unboxed, so a
	 * null seqNum on either side throws NullPointerException. An argument of another class throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ExportColumnBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}


}
