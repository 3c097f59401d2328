/*
 * Holds one column mapping of a data import configuration: which field a source-file column feeds,
 * how its value is typed, updated and checked, and its position through seqNum. Most members are
 * plain accessors. The two Locale overloads of the column name instead go to the
 * DATA2_DIMPORT_COLUMN table through the Spring bean "jdbcService", reading or writing the
 * COLUMN_NAME_ column for the language mapped from the locale's country, keyed by this bean's id,
 * so id must be set first. compareTo orders columns by seqNum, and cloneMe gives a shallow copy.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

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

/**
 * DATA2模块：导入表字段配置信息
 */
public class Data2ImportColumnBean implements Serializable, Cloneable, Comparable<Object> {

	private static final long serialVersionUID = 3338864861990028819L;

	// 记录ID
	private Long id = null;

	// 创建时间
	private Date createTime = null;

	// 创建人ID/用户名
	private String createBy = null;

	// 更新时间
	private Date updateTime = null;

	// 更新人ID/用户名
	private String updateBy = null;

	// 列顺序号
	private Integer seqNum = null;

	// 所属数据导入配置
	private Data2ImportConfigBean configBean = null;

	// 所关联的表字段
	private DFL2FieldBean fieldBean = null;

	// 字段显示名称
	private String columnName = null;

	// 导入文件列字段名称
	private String srcColumnName = null;

	// 列值类型
	private String srcValueType = null;

	// 更新方式
	private String updateMode = null;

	// 更新规则
	private String updateRuleExpr = null;

	// 字段值是否必填
	private String isMandatory = null;

	// 固定列值
	private String columnValue = null;

	// 导入文件列数据类型
	private String srcColumnType = "text";

	// 导入文件列最大长度
	private Integer srcColumnMaxLen = 500;

	// 导入文件列小数部分最大长度
	private Integer srcColumnDecimalLen = 0;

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
	public Data2ImportConfigBean getConfigBean() {
		return configBean;
	}
	public void setConfigBean(Data2ImportConfigBean configBean) {
		this.configBean = configBean;
	}
	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}
	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}
	/**
	 * Returns null rather than failing when no field is linked, so callers must handle a null
	 * code.
	 */
	public String getFieldCode() {
		if(this.fieldBean!=null) {
			return this.fieldBean.getFieldCode();
		}
		return null;
	}
    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    
	/**
	 * 获取字段显示名称(按当前语言从DATA2_DIMPORT_COLUMN表读取多语言名称，未配置时返回原名称)
	 * @param locale
	 * @return String
	 */
    public String getColumnName(Locale locale) {
        // locale must be non-null; a blank language, meaning no mapping for the country, skips the
        // database and returns the plain columnName.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)) {
            // The column to read is built from the language, e.g. a language of EN gives
            // COLUMN_NAME_EN; the same string is the key used to take the value from the result
            // row.
            String i18nNameCode = "COLUMN_NAME_" + lang;
            try {
                IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                String strSql = "SELECT " + i18nNameCode + " FROM DATA2_DIMPORT_COLUMN WHERE ID=" + this.id;
                // Runs on every call, so each request for a localized name queries the database.
                List<Map<String,Object>> retList = jdbcService.selectForList(strSql);
                // Only the first row is used; no rows, a null value or a blank value all fall
                // through to the stored columnName.
                if(retList!=null && retList.size()>0) {
                    Map<String,Object> recordMap = retList.get(0);
                    Object objValue = recordMap.get(i18nNameCode);
                    if(objValue!=null) {
                        String strObjValue = objValue.toString();
                        if(!Tools.isBlank(strObjValue)) {
                            return strObjValue;
                        }
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return this.columnName;
    }
    /**
     * 设置字段显示名称(按当前语言写入DATA2_DIMPORT_COLUMN表的多语言名称列)
     * @param columnName
     * @param locale
     */
    public void setColumnName(String columnName,Locale locale) throws Exception {
        // Nothing is written when the language or the new name is blank; in no case, not even on
        // success, is the in-memory columnName field changed, so getColumnName() keeps returning
        // the old value.
        String lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)) {
            String i18nNameCode = "COLUMN_NAME_" + lang;
            try {
                if(!Tools.isBlank(columnName)) {
                    IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
                    // 转义单引号，避免拼接SQL被注入
                    String strSql = "UPDATE DATA2_DIMPORT_COLUMN SET " + i18nNameCode + "='" + columnName.replace("'", "''") + "' WHERE ID=" + this.id;
                    // With the quote doubling above, a name such as O'Brien is sent as 'O''Brien'.
                    jdbcService.executeSQL(strSql);
                }
            } catch(Exception ex) {
                // Failures are rethrown unchanged, unlike the localized getter, which swallows
                // them.
                throw ex;
            }
        }
    }
    
	public String getSrcColumnName() {
		return srcColumnName;
	}
	public void setSrcColumnName(String srcColumnName) {
		this.srcColumnName = srcColumnName;
	}
	public String getSrcValueType() {
		return srcValueType;
	}
	public void setSrcValueType(String srcValueType) {
		this.srcValueType = srcValueType;
	}
	public String getUpdateMode() {
		return updateMode;
	}
	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}
	public String getUpdateRuleExpr() {
		return updateRuleExpr;
	}
	public void setUpdateRuleExpr(String updateRuleExpr) {
		this.updateRuleExpr = updateRuleExpr;
	}
	public String getIsMandatory() {
		return isMandatory;
	}
	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}
	public String getColumnValue() {
		return columnValue;
	}
	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
	/**
	 * Defaults to "text" until set, as srcColumnMaxLen defaults to 500 and srcColumnDecimalLen to
	 * 0; the other fields start null.
	 */
	public String getSrcColumnType() {
		return srcColumnType;
	}
	public void setSrcColumnType(String srcColumnType) {
		this.srcColumnType = srcColumnType;
	}
	public Integer getSrcColumnMaxLen() {
		return srcColumnMaxLen;
	}
	public void setSrcColumnMaxLen(Integer srcColumnMaxLen) {
		this.srcColumnMaxLen = srcColumnMaxLen;
	}
	public Integer getSrcColumnDecimalLen() {
		return srcColumnDecimalLen;
	}
	public void setSrcColumnDecimalLen(Integer srcColumnDecimalLen) {
		this.srcColumnDecimalLen = srcColumnDecimalLen;
	}
	
    /**
     * 克隆当前对象
     * @return Data2ImportColumnBean
     */
    public Data2ImportColumnBean cloneMe() {
        try {
            // Object.clone copies fields shallowly, so the copy shares configBean and fieldBean
            // with this bean; because the class implements Cloneable the catch branch is not
            // expected to run, though it would return null.
            Data2ImportColumnBean dest = (Data2ImportColumnBean)this.clone();
            return dest;
        } catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

	@Override
	public int compareTo(Object obj) {
		// Both seqNum values are unboxed to int, so each must be non-null, and obj must be a
		// Data2ImportColumnBean or a ClassCastException follows; e.g. seqNum 3 against 5 gives -1,
		// and equal values give 0.
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ImportColumnBean) obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
