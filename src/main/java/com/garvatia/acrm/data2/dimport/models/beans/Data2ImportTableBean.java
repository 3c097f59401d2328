/*
 * Describes how one database table takes part in an import configuration: the target table, its
 * order among the configuration's tables (seqNum), whether it is primary, its uniqueness rules,
 * and its place in a parent/child tree through parentTableBean and childTableList. It also carries
 * the import columns configured for the table. setImportColumnList splits them into non-virtual
 * and virtual lists by each linked field's isVirtual flag, so the split lists are only filled
 * after that setter runs. compareTo sorts tables by seqNum.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DATA2模块：导入表配置信息
 */
public class Data2ImportTableBean implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = -1657604699785024536L;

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

	// 行顺序号
	private Integer seqNum = null;

	// 所属数据导入配置
	private Data2ImportConfigBean configBean = null;

	// 关联的表
	private DFL2TableBean tableBean = null;

	// 父导入表配置
	private Data2ImportTableBean parentTableBean = null;

	// 关联表ID
	private Long relationTableID = null;

	// 是否主表
	private String isPrimary = null;

	// 用户唯一性校验规则
	private String userUniqueRules = null;



	/** 关联表对象 */
	private DFL2TableBean relationTableBean = null;

	/** 当前表的子表配置列表 */
	private List<Data2ImportTableBean> childTableList = null;

	/** 当前表有配置的字段列表 */
	private List<Data2ImportColumnBean> importColumnList = null;

	/** 当前表有配置的非虚拟字段列表 */
	private List<Data2ImportColumnBean> unVirtualImportColumnList = null;

	/** 当前表有配置的虚拟字段列表 */
	private List<Data2ImportColumnBean> virtualImportColumnList = null;

	/** 当前表的外键字段列表 */
	private List<DFL2FieldBean> fkFieldList = null;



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
    public DFL2TableBean getTableBean() {
        return tableBean;
    }
    public void setTableBean(DFL2TableBean tableBean) {
        this.tableBean = tableBean;
    }
    /**
     * Returns null when no table is linked.
     */
    public String getTableCode() {
        if(this.tableBean!=null) {
            return this.tableBean.getTableCode();
        }
        return null;
    }
    public Data2ImportTableBean getParentTableBean() {
        return parentTableBean;
    }
    /**
     * Parent and child links are separate fields; setting one does not update the other, so
     * callers keep parentTableBean and childTableList consistent themselves.
     */
    public void setParentTableBean(Data2ImportTableBean parentTableBean) {
        this.parentTableBean = parentTableBean;
    }
    
    /**
     * 获取关联表ID
     * @return the relationTableID
     */
    public Long getRelationTableID() {
		// relationTableID and relationTableBean are independent fields; setting either does not
		// fill or check the other.
		return relationTableID;
	}
    
    /**
     * 设置关联表ID
     * @param relationTableID the relationTableID to set
     */
	public void setRelationTableID(Long relationTableID) {
		this.relationTableID = relationTableID;
	}
	public String getIsPrimary() {
        return isPrimary;
    }
    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }
    public String getUserUniqueRules() {
        return userUniqueRules;
    }
    public void setUserUniqueRules(String userUniqueRules) {
        this.userUniqueRules = userUniqueRules;
    }
    public DFL2TableBean getRelationTableBean() {
        return relationTableBean;
    }
    public void setRelationTableBean(DFL2TableBean relationTableBean) {
        this.relationTableBean = relationTableBean;
    }
    public List<Data2ImportTableBean> getChildTableList() {
        return childTableList;
    }
    public void setChildTableList(List<Data2ImportTableBean> childTableList) {
        this.childTableList = childTableList;
    }
    public List<Data2ImportColumnBean> getImportColumnList() {
        return importColumnList;
    }
    public void setImportColumnList(List<Data2ImportColumnBean> importColumnList) {
        // The full list is stored as given, and then both split lists are rebuilt from it.
        this.importColumnList = importColumnList;
        
        // Existing split lists are reused and cleared rather than replaced, so any reference a
        // caller got earlier from the split getters is emptied and refilled too.
        if(this.unVirtualImportColumnList==null) {
            this.unVirtualImportColumnList = new ArrayList<Data2ImportColumnBean>();
        }
        if(this.virtualImportColumnList==null) {
            this.virtualImportColumnList = new ArrayList<Data2ImportColumnBean>();
        }
        this.unVirtualImportColumnList.clear();
        this.virtualImportColumnList.clear();
        
        // 按字段是否虚拟("1"为虚拟)拆分为两个列表
        if(importColumnList!=null && importColumnList.size()>0) {
            for(int iColIdx=0; iColIdx<importColumnList.size(); iColIdx++) {
                Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
                // Each column must have a non-null fieldBean; only an isVirtual of exactly "1"
                // counts as virtual, so null, "0" or anything else goes to the non-virtual list,
                // e.g. flags "1", "0", null give one virtual and two non-virtual columns, kept in
                // input order. Null or empty input leaves both lists empty.
                if("1".equals(importColumn.getFieldBean().getIsVirtual())==false) {
                    this.unVirtualImportColumnList.add(importColumn);
                } else {
                    this.virtualImportColumnList.add(importColumn);
                }
            }
        }
    }
    public List<Data2ImportColumnBean> getUnVirtualImportColumnList() {
        return unVirtualImportColumnList;
    }
    /**
     * Setting a split list directly is not reflected in importColumnList, and the next
     * setImportColumnList call clears and refills whatever list was set here.
     */
    public void setUnVirtualImportColumnList(List<Data2ImportColumnBean> unVirtualImportColumnList) {
        this.unVirtualImportColumnList = unVirtualImportColumnList;
    }
    public List<Data2ImportColumnBean> getVirtualImportColumnList() {
        return virtualImportColumnList;
    }
    public void setVirtualImportColumnList(List<Data2ImportColumnBean> virtualImportColumnList) {
        this.virtualImportColumnList = virtualImportColumnList;
    }
    public List<DFL2FieldBean> getFkFieldList() {
        return fkFieldList;
    }
    public void setFkFieldList(List<DFL2FieldBean> fkFieldList) {
        this.fkFieldList = fkFieldList;
    }

	@Override
	public int compareTo(Object obj) {
		// As in the column bean, both seqNum values must be non-null and obj must be a
		// Data2ImportTableBean; a lower seqNum sorts first.
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ImportTableBean) obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
