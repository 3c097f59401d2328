/*
 * Holds one export configuration row read from DATA2_DEXPORT_CONFIG, together with the export
 * tables that a service attaches to it later. Two methods go to the database directly for a
 * per-language configuration name. Both getConfigName(Locale) and setConfigName(String, Locale)
 * build a column name CONFIG_NAME_<suffix> from the suffix the application context returns for the
 * locale's country. They therefore need id to be set and the Spring beans to be available.
 * compareTo sorts configurations by seqNum.
 */
package com.garvatia.acrm.data2.dexport.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DATA2模块：数据导出配置(DATA2_DEXPORT_CONFIG)。pkExportTable、exportTableList不入库，由导出服务填充。
 */
public class Data2ExportConfigBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = -2817315390473626411L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private String configName=null;
	private String remark=null;
	private String destDataType=null;
	private String exportExpandClass=null;
	private Integer filterRowCols=null;
	private String isEnabled=null;
	private String launchMode=null;
	private String launchFreq=null;
	private String launchTime=null;
	private Data2ExportTableBean pkExportTable=null;
	/**
	 * Starts as null rather than as an empty list, so code that iterates it must check for null
	 * first.
	 */
	private List<Data2ExportTableBean> exportTableList=null;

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
	public String getConfigName() {
		return configName;
	}
	public void setConfigName(String configName) {
		this.configName = configName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDestDataType() {
		return destDataType;
	}
	public void setDestDataType(String destDataType) {
		this.destDataType = destDataType;
	}
	public String getExportExpandClass() {
		return exportExpandClass;
	}
	public void setExportExpandClass(String exportExpandClass) {
		this.exportExpandClass = exportExpandClass;
	}
	public Integer getFilterRowCols() {
		return filterRowCols;
	}
	public void setFilterRowCols(Integer filterRowCols) {
		this.filterRowCols = filterRowCols;
	}
	public String getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}
	public String getLaunchMode() {
		return launchMode;
	}
	public void setLaunchMode(String launchMode) {
		this.launchMode = launchMode;
	}
	public String getLaunchFreq() {
		return launchFreq;
	}
	public void setLaunchFreq(String launchFreq) {
		this.launchFreq = launchFreq;
	}
	public String getLaunchTime() {
		return launchTime;
	}
	public void setLaunchTime(String launchTime) {
		this.launchTime = launchTime;
	}
	public Data2ExportTableBean getPkExportTable() {
		return pkExportTable;
	}
	public void setPkExportTable(Data2ExportTableBean pkExportTable) {
		this.pkExportTable = pkExportTable;
	}
	public List<Data2ExportTableBean> getExportTableList() {
		return exportTableList;
	}
	public void setExportTableList(List<Data2ExportTableBean> exportTableList) {
		this.exportTableList = exportTableList;
	}
	/**
	 * Returns the localized name when one is stored, otherwise the configName field, and leaves
	 * that field unchanged. Only the locale's country is used. If the context gives a blank
	 * suffix, no query runs. Example: for a suffix EN it selects CONFIG_NAME_EN for this id and
	 * returns the first row's value if that value is non-blank. No row, a null or blank value, or
	 * any exception all give the plain configName.
	 */
	public String getConfigName(Locale locale) {
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			String i18nNameCode = "CONFIG_NAME_" + lang;
			try{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				List<Object> params = new ArrayList<Object>();
				params.add(this.id);
				List<Map<String, Object>> retList = jdbcService.selectForList("SELECT " + i18nNameCode + " FROM DATA2_DEXPORT_CONFIG WHERE ID=?", params);
				if(retList!=null && retList.size()>0){
					// Reads the map with the same column name that was put into the SELECT, and
					// looks only at the first row.
					Object objValue = retList.get(0).get(i18nNameCode);
					if(objValue!=null && !Tools.isBlank(objValue.toString())){
						return objValue.toString();
					}
				}
			}catch(Exception ex){
				// Any failure here, such as the bean lookup or the query, is printed and
				// swallowed, so the caller still gets the default name.
				ex.printStackTrace();
			}
		}
		return this.configName;
	}
	/**
	 * Writes the name straight into the CONFIG_NAME_<suffix> column of the row with this id, and
	 * does not touch the configName field. Nothing is written when the suffix or the name is
	 * blank. Errors are printed and not rethrown, so the caller cannot tell whether the update
	 * happened.
	 */
	public void setConfigName(String configName, Locale locale) {
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang) && !Tools.isBlank(configName)){
			try{
				JdbcTemplate jdbcTemplate = (JdbcTemplate)SpringContextUtil.getBean("jdbcTemplate");
				jdbcTemplate.update("UPDATE DATA2_DEXPORT_CONFIG SET CONFIG_NAME_" + lang + "=? WHERE ID=?", configName, this.id);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Orders by seqNum, ascending. Both beans must have a non-null seqNum, because it is unboxed
	 * to int. The argument must be a Data2ExportConfigBean, or the cast throws. Comparing with
	 * relational operators instead of subtracting keeps the sign right for any int values: 2
	 * against 7 gives -1, and 7 against 7 gives 0.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ExportConfigBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
