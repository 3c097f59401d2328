package com.garvatia.acrm.bpm2.model.beans;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 流程表单项(流程变量)定义. It is built from a DFL field or form item, or from a "variable"
 * element of a process definition, and carries the value of one record column.
 */
public class BPM2ItemDefineBean implements Serializable, Cloneable, Comparable<BPM2ItemDefineBean> {

	private static final long serialVersionUID = -1942633081937431260L;
	//DFL表单项ID
	private Long itemID = null;
	//创建时间
	private Date createTime = null;
	//创建人
	private String createBy = null;
	//更新时间
	private Date updateTime = null;
	//更新人
	private String updateBy = null;
	//所属表名
	private String tableCode = null;
	//编码(字段名)
	private String code = null;
	//名称
	private String name = null;
	//显示顺序
	private Integer order = null;
	//主键格式
	private Integer PKType = null;
	//数据类型
	private String dataType = null;
	//显示类型
	private String showType = null;
	//校验类型
	private String validateType = null;
	//校验正则表达式
	private String regularExpr = null;
	//主键赋值方式：auto 自动, manual 手动
	private String assignType = null;
	//最大长度
	private Integer maxLen = null;
	//小数位数
	private Integer decimalLen = null;
	//是否强制长度
	private String isForceSize = null;
	//补齐长度的字符
	private String autoCompleteChar = null;
	//参照表
	private String refTable = null;
	//参照关联字段
	private String refRelateColumn = null;
	//参照显示字段
	private String refDisplayColumn = null;
	//缺省值
	private String defaultValue = null;
	//帮助信息
	private String helpText = null;
	//选项命名空间
	private String optionNamespaceID = null;
	//选项列表实现类
	private String optionHandler = null;
	//是否必填
	private String isRequired = null;
	//访问方式：read, write
	private String access = null;
	//宽度
	private Integer width = null;
	//背景色
	private String bkColor = null;
	//字体颜色
	private String fontColor = null;
	//跨行数
	private Integer rowSpan = null;
	//跨列数
	private Integer colSpan = null;
	//查询操作符
	private String searchOperator = null;
	//显示格式
	private String showFormat = null;
	//校验方法
	private String validateMethod = null;
	//校验方法名称
	private String validateMethodName = null;
	//校验方法位置
	private String validateMethodPos = null;
	//值
	private String value = null;
	//区间查询的结束值
	private String endValue = null;
	//值的显示描述
	private String valueDesc = null;
	//对应的DFL字段
	private DFL2FieldBean fieldBean = null;
	//对应的DFL表单项
	private DFL2FormItemBean formItemBean = null;
	//所属表单定义
	private BPM2FormDefineBean formDefine = null;
	//树形选项强制选择的层级：0 不限, -1 最后一级, n 第n级
	private int forceTreeLevel = 0;
	//顶层选项列表，下级选项挂在上级选项的childrens中
	private List<DFL2OptionBean> optionList = null;
	//所有选项，按选项ID索引
	private Map<String, DFL2OptionBean> optionMapByID = null;

	/**
	 * 构造
	 */
	public BPM2ItemDefineBean() {
		
	}

	/**
	 * 构造
	 * @param tableCode 所属表名
	 * @param code 编码(字段名)
	 */
	public BPM2ItemDefineBean(String tableCode, String code) {
		this.tableCode = tableCode;
		this.code = code;
	}

	public Long getItemID() {
		return itemID;
	}

	public void setItemID(Long itemID) {
		this.itemID = itemID;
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

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getPKType() {
		return PKType;
	}

	public void setPKType(Integer PKType) {
		this.PKType = PKType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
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

	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}

	public Integer getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(Integer maxLen) {
		this.maxLen = maxLen;
	}

	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	public String getIsForceSize() {
		return isForceSize;
	}

	public void setIsForceSize(String isForceSize) {
		this.isForceSize = isForceSize;
	}

	public String getAutoCompleteChar() {
		return autoCompleteChar;
	}

	public void setAutoCompleteChar(String autoCompleteChar) {
		this.autoCompleteChar = autoCompleteChar;
	}

	public String getRefTable() {
		return refTable;
	}

	public void setRefTable(String refTable) {
		this.refTable = refTable;
	}

	public String getRefRelateColumn() {
		return refRelateColumn;
	}

	public void setRefRelateColumn(String refRelateColumn) {
		this.refRelateColumn = refRelateColumn;
	}

	public String getRefDisplayColumn() {
		return refDisplayColumn;
	}

	public void setRefDisplayColumn(String refDisplayColumn) {
		this.refDisplayColumn = refDisplayColumn;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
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

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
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

	public Integer getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(Integer rowSpan) {
		this.rowSpan = rowSpan;
	}

	public Integer getColSpan() {
		return colSpan;
	}

	public void setColSpan(Integer colSpan) {
		this.colSpan = colSpan;
	}

	public String getSearchOperator() {
		return searchOperator;
	}

	public void setSearchOperator(String searchOperator) {
		this.searchOperator = searchOperator;
	}

	public String getShowFormat() {
		return showFormat;
	}

	public void setShowFormat(String showFormat) {
		this.showFormat = showFormat;
	}

	public String getValidateMethod() {
		return validateMethod;
	}

	public void setValidateMethod(String validateMethod) {
		this.validateMethod = validateMethod;
	}

	public String getValidateMethodName() {
		return validateMethodName;
	}

	public void setValidateMethodName(String validateMethodName) {
		this.validateMethodName = validateMethodName;
	}

	public String getValidateMethodPos() {
		return validateMethodPos;
	}

	public void setValidateMethodPos(String validateMethodPos) {
		this.validateMethodPos = validateMethodPos;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEndValue() {
		return endValue;
	}

	public void setEndValue(String endValue) {
		this.endValue = endValue;
	}

	public String getValueDesc() {
		return valueDesc;
	}

	public void setValueDesc(String valueDesc) {
		this.valueDesc = valueDesc;
	}

	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}

	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}

	public DFL2FormItemBean getFormItemBean() {
		return formItemBean;
	}

	public void setFormItemBean(DFL2FormItemBean formItemBean) {
		this.formItemBean = formItemBean;
	}

	public BPM2FormDefineBean getFormDefine() {
		return formDefine;
	}

	public void setFormDefine(BPM2FormDefineBean formDefine) {
		this.formDefine = formDefine;
	}

	public int getForceTreeLevel() {
		return forceTreeLevel;
	}

	public void setForceTreeLevel(int forceTreeLevel) {
		this.forceTreeLevel = forceTreeLevel;
	}

	/**
	 * The ID of the bound DFL field, or null while no field is bound.
	 */
	public Long getFieldID() {
		if (fieldBean != null) {
			return fieldBean.getId();
		}
		return null;
	}

	public List<DFL2OptionBean> getOptionList() {
		return optionList;
	}

	/**
	 * Replaces all options; the given list is taken as the top level and every option in it is
	 * indexed by ID.
	 */
	public void setOptionList(List<DFL2OptionBean> optionList) {
		this.optionList = optionList;
		this.optionMapByID = new HashMap<String, DFL2OptionBean>();
		if (optionList != null) {
			for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
				this.optionMapByID.put(optionList.get(iOptIdx).getId(), optionList.get(iOptIdx));
			}
		}
	}

	/**
	 * Add parents before children. Parent ID "0" marks a top-level option, and so do all options
	 * given by an option handler. Another option is attached to its parent when the parent is
	 * already indexed; it is always indexed by ID.
	 */
	public void addOption(DFL2OptionBean optionBean) {
		if (this.optionMapByID == null) {
			this.optionMapByID = new HashMap<String, DFL2OptionBean>();
		}
		if (this.optionList == null) {
			this.optionList = new ArrayList<DFL2OptionBean>();
		}
		this.optionMapByID.put(optionBean.getId(), optionBean);
		if ("0".equals(optionBean.getParentID()) || (optionHandler != null && optionHandler.length() > 0)) {
			this.optionList.add(optionBean);
		} else {
			DFL2OptionBean parentOption = this.optionMapByID.get(optionBean.getParentID());
			if (parentOption != null) {
				optionBean.setParentOptionBean(parentOption);
				parentOption.addChild(optionBean);
			}
		}
	}

	public DFL2OptionBean getOptionByID(String optionID) {
		if (this.optionMapByID != null) {
			return this.optionMapByID.get(optionID);
		}
		return null;
	}

	/**
	 * Reads the options of a variable from the "item" children of the given element, as in the item
	 * trees this program writes: "id" is the option ID and "text" its name (the ID when absent).
	 * Items nested in an item are its children. Items of a variable named again replace the ones
	 * read before.
	 *
	 * @param element  the variable element, or an item element for its children
	 * @param parentID "0" for the top level, else the ID of the parent option
	 */
	public void loadItems(Element element, String parentID) {
		Iterator<?> iterItem = element.elementIterator("item");
		if ("0".equals(parentID) && iterItem.hasNext()) {
			this.optionList = null;
			this.optionMapByID = null;
		}
		int seqNum = 0;
		while (iterItem.hasNext()) {
			Element itemEle = (Element) iterItem.next();
			String optionID = itemEle.attribute("id").getValue();
			Attribute attribute = itemEle.attribute("text");
			DFL2OptionBean option = new DFL2OptionBean();
			option.setId(optionID);
			option.setParentID(parentID);
			option.setNamespaceID("0");
			option.setOptionName(attribute != null ? attribute.getValue() : optionID);
			seqNum = seqNum + 1;
			option.setSeqNum(seqNum);
			this.addOption(option);
			this.loadItems(itemEle, optionID);
		}
	}

	/**
	 * Copy for one use, such as one record's value. Fields are shared, but the option list and
	 * index are new containers, so options added to the copy do not reach this definition.
	 */
	public BPM2ItemDefineBean cloneMe() {
		try {
			BPM2ItemDefineBean cloned = (BPM2ItemDefineBean) super.clone();
			if (this.optionList != null) {
				cloned.optionList = new ArrayList<DFL2OptionBean>(this.optionList);
			}
			if (this.optionMapByID != null) {
				cloned.optionMapByID = new HashMap<String, DFL2OptionBean>(this.optionMapByID);
			}
			return cloned;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Orders items by ascending display order; a missing order counts as 0.
	 */
	@Override
	public int compareTo(BPM2ItemDefineBean next) {
		int thisOrder = this.order == null ? 0 : this.order.intValue();
		int nextOrder = next.getOrder() == null ? 0 : next.getOrder().intValue();
		return thisOrder < nextOrder ? -1 : (thisOrder == nextOrder ? 0 : 1);
	}

}
