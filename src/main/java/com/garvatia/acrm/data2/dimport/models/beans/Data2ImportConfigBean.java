/*
 * Holds one import configuration row from DATA2_DIMPORT_CONFIG and reads and writes its
 * per-language name in the database. getConfigName(Locale) and setConfigName(String, Locale) build
 * a column CONFIG_NAME_<suffix> from the suffix the application context returns for the locale's
 * country. They need id to be set and the Spring beans to be available. Unlike the plain getter,
 * the locale getter can overwrite the configName field, so the order of calls affects what later
 * reads return. compareTo sorts configurations by seqNum.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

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
 * DATA2模块：数据导入配置(DATA2_DIMPORT_CONFIG)
 */
public class Data2ImportConfigBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = 4705964126158813307L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private String configName=null;
	private String remark=null;
	private String srcDataType=null;
	private String importExpandClass=null;
	private Integer rowElapsedTime=null;
	private String isEnabled=null;
	private String launchMode=null;
	private String launchFreq=null;
	private String launchTime=null;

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
	public String getSrcDataType() {
		return srcDataType;
	}
	public void setSrcDataType(String srcDataType) {
		this.srcDataType = srcDataType;
	}
	public String getImportExpandClass() {
		return importExpandClass;
	}
	public void setImportExpandClass(String importExpandClass) {
		this.importExpandClass = importExpandClass;
	}
	public Integer getRowElapsedTime() {
		return rowElapsedTime;
	}
	public void setRowElapsedTime(Integer rowElapsedTime) {
		this.rowElapsedTime = rowElapsedTime;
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
	/**
	 * Looks up the localized name and, when a non-blank one is found, stores it into configName
	 * before returning it. After that, even the plain getConfigName() returns the localized text.
	 * A later call whose suffix is blank, or finds no value, returns that cached text instead of
	 * the stored default. Example: the suffix EN selects CONFIG_NAME_EN for this id.
	 */
	public String getConfigName(Locale locale) {
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang)){
			String i18nNameCode = "CONFIG_NAME_" + lang;
			try{
				IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
				List<Object> params = new ArrayList<Object>();
				params.add(this.id);
				List<Map<String, Object>> retList = jdbcService.selectForList("SELECT " + i18nNameCode + " FROM DATA2_DIMPORT_CONFIG WHERE ID=?", params);
				if(retList!=null && retList.size()>0){
					Object objValue = retList.get(0).get(i18nNameCode);
					if(objValue!=null && !Tools.isBlank(objValue.toString())){
						// This assignment is the side effect that makes the localized value stick
						// on this instance.
						this.configName = objValue.toString();
					}
				}
			}catch(Exception ex){
				// Failures are printed and swallowed; the method then returns whatever configName
				// currently holds.
				ex.printStackTrace();
			}
		}
		return this.configName;
	}
	/**
	 * Updates only the CONFIG_NAME_<suffix> column of the row with this id, and leaves the
	 * configName field unchanged. It is skipped when the suffix or the name is blank. Errors are
	 * printed, not rethrown.
	 */
	public void setConfigName(String configName, Locale locale) {
		String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(!Tools.isBlank(lang) && !Tools.isBlank(configName)){
			try{
				JdbcTemplate jdbcTemplate = (JdbcTemplate)SpringContextUtil.getBean("jdbcTemplate");
				jdbcTemplate.update("UPDATE DATA2_DIMPORT_CONFIG SET CONFIG_NAME_" + lang + "=? WHERE ID=?", configName, this.id);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Ascending by seqNum. Both values must be non-null, since they are unboxed to int, and the
	 * argument must be a Data2ImportConfigBean. For example, 4 against 1 gives 1.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ImportConfigBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
