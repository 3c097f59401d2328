/*
 * Converts a form field between three shapes: the table field bean, the stored form item bean, and
 * the item definition used by the form layer. It also fills query items from an HTTP request,
 * turns them into a SQL condition, substitutes #{name} placeholders, loads option lists and
 * display descriptions, and validates a submitted record. Conversions that can find an existing
 * bean by ID or code update that bean instead of creating one, so a blank source attribute keeps
 * the stored value. The option and validation helpers fetch Spring beans by name through
 * SpringContextUtil. fillItemValueDesc calls fillItemOptionList first, because descriptions for
 * select, radio, checkbox and tree values are looked up among the options that call adds.
 */
package com.garvatia.acrm.bpm2;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 功能组件2表单数据 Bean 转换工具类
 */

public class BPM2FormUtil {

	// ---------------------------------------------------------------
	// 功能描述：把字段bean 转换为 表单项 bean
	// 参数说明：@param DFL2FieldBean 字段bean
	// 返 回 值：表单项 bean
	// 异 常：
	// ---------------------------------------------------------------
	public static BPM2ItemDefineBean convertFieldToBPM2Item(DFL2FieldBean fieldBean) throws Exception {
		// A null field gives a null item, so callers can pass an unresolved field straight
		// through.
		if (fieldBean == null) {
			return null;
		}
		// The request locale is used here only to pick the localized field name.
		Locale locale = RequestUtil.getLocale();

		BPM2ItemDefineBean itemDefine = new BPM2ItemDefineBean();

		// Audit fields come from the field itself, so the new item carries the field's own create
		// and update history.
		itemDefine.setCreateTime(fieldBean.getCreateTime());
		itemDefine.setCreateBy(fieldBean.getCreateBy());
		itemDefine.setUpdateTime(fieldBean.getUpdateTime());
		itemDefine.setUpdateBy(fieldBean.getUpdateBy());

		// The table bean is dereferenced without a check, so the field must already be attached to
		// a table.
		itemDefine.setTableCode(fieldBean.getTableBean().getTableCode());
		itemDefine.setCode(fieldBean.getFieldCode());
		itemDefine.setName(fieldBean.getFieldName(locale));
		itemDefine.setOrder(fieldBean.getSeqNum());
		// The primary key type is set only when the table defines a key format; otherwise the item
		// keeps its own default.
		if (fieldBean.getTableBean().getPkFormat() != null) {
			itemDefine.setPKType(fieldBean.getTableBean().getPkFormat().intValue());
		}

		itemDefine.setDataType(fieldBean.getDataType());
		itemDefine.setShowType(fieldBean.getShowType());
		itemDefine.setValidateType(fieldBean.getValidateType());

		// The table's sequence type decides the assign type: "0" gives "auto", and any other
		// value, null included, gives "manual". For example, seqType "1" gives "manual".
		if ("0".equals(fieldBean.getTableBean().getSeqType())) {
			itemDefine.setAssignType("auto"); // 自动赋值
		} else {
			itemDefine.setAssignType("manual"); // 手动赋值
		}

		// Length, decimal length and the three reference settings are copied as they are, nulls
		// included.
		itemDefine.setMaxLen(fieldBean.getFieldLength());
		itemDefine.setDecimalLen(fieldBean.getDecimalLength());

		itemDefine.setRefTable(fieldBean.getRefTableCode());
		itemDefine.setRefRelateColumn(fieldBean.getRefRelaFieldCode());
		itemDefine.setRefDisplayColumn(fieldBean.getRefDispFieldCode());

		itemDefine.setDefaultValue(fieldBean.getDefaultValue());
		itemDefine.setHelpText(fieldBean.getRemark());

		itemDefine.setOptionNamespaceID(fieldBean.getOptionNamespaceID());
		itemDefine.setOptionHandler(fieldBean.getOptionHandler());

		// A bare field has no layout or access settings, so the item gets fixed defaults:
		// read-only access, width 200 and the equal search operator.
		itemDefine.setIsRequired(fieldBean.getIsMandatory());
		itemDefine.setAccess("read"); // 默认是只读
		itemDefine.setWidth(200);
		itemDefine.setSearchOperator("equal"); // 默认是equal
		itemDefine.setShowFormat(fieldBean.getFormat());

		// The item defaults to a single grid cell. Value, end value and description carry over any
		// runtime value already set on the field.
		itemDefine.setRowSpan(1);
		itemDefine.setColSpan(1);
		itemDefine.setValue(fieldBean.getValue());
		itemDefine.setEndValue(fieldBean.getEndValue());
		itemDefine.setValueDesc(fieldBean.getValueDesc());
		itemDefine.setWidth(200);

		// The source field is kept on the item so later steps can reach its table metadata, for
		// example convertBPM2ItemToFormItem and fillItemOptionList.
		itemDefine.setFieldBean(fieldBean);

		return itemDefine;
	}

	// ---------------------------------------------------------------
	// 功能描述：把表单项定义 bean 对象转换为 表单项 bean 对象
	// 参数说明：@param BPM2ItemDefineBean 表单项定义 bean 对象
	// 返 回 值：表单项 bean 对象
	// 异 常：
	// ---------------------------------------------------------------
	public static DFL2FormItemBean convertBPM2ItemToFormItem(BPM2ItemDefineBean itemDefine, IDFL2FormService dfl2FormService) throws Exception {
		// A null definition gives null.
		if (itemDefine == null) {
			return null;
		}

		DFL2FormItemBean formItemBean = null;
		// When the definition has an item ID, the stored form item is loaded and updated in place.
		// Any attribute the definition leaves blank then keeps its stored value.
		if (itemDefine.getItemID() != null) {
			formItemBean = dfl2FormService.getFormItemBeanByID(itemDefine.getItemID());
		}
		// This also covers an ID that no longer resolves. A new bean needs getFormDefine() to be
		// non-null, because it is dereferenced to link the form.
		if (formItemBean == null) {
			formItemBean = new DFL2FormItemBean();
			formItemBean.setCreateTime(itemDefine.getCreateTime());
			formItemBean.setCreateBy(itemDefine.getCreateBy());
			formItemBean.setFormBean(itemDefine.getFormDefine().getFormBean());
		}
		// Update audit fields are always overwritten, even with null.
		formItemBean.setUpdateTime(itemDefine.getUpdateTime());
		formItemBean.setUpdateBy(itemDefine.getUpdateBy());

		formItemBean.setSeqNum(itemDefine.getOrder());
		formItemBean.setRemark(itemDefine.getHelpText());

		// The field link is taken from the definition, and the class link is always cleared.
		formItemBean.setFieldBean(itemDefine.getFieldBean());
		formItemBean.setClassBean(null);

		formItemBean.setItemName(itemDefine.getName()); // 表单项名称

		// Most attributes follow one pattern: a non-blank definition value wins, then a default
		// fills any remaining gap. For example, with width null and a stored width of 150 the
		// result stays 150; for a new bean it becomes 200.
		if (!Tools.isBlank(itemDefine.getAccess())) {
			formItemBean.setAccessType(itemDefine.getAccess());
		}

		if (itemDefine.getWidth() != null) {
			formItemBean.setWidth(itemDefine.getWidth());
		}
		if (formItemBean.getWidth() == null) {
			formItemBean.setWidth(200);
		}
		if (!Tools.isBlank(itemDefine.getBkColor())) {
			formItemBean.setBkColor(itemDefine.getBkColor());
		}
		if (!Tools.isBlank(itemDefine.getFontColor())) {
			formItemBean.setFontColor(itemDefine.getFontColor());
		}
		if (itemDefine.getColSpan() != null) {
			formItemBean.setColSpan(itemDefine.getColSpan());
		}
		if (formItemBean.getColSpan() == null) {
			formItemBean.setColSpan(1);
		}
		if (itemDefine.getRowSpan() != null) {
			formItemBean.setRowSpan(itemDefine.getRowSpan());
		}
		if (formItemBean.getRowSpan() == null) {
			formItemBean.setRowSpan(1);
		}
		// The mandatory flag falls back to the field's own flag only when neither the definition
		// nor the stored item sets it.
		if (!Tools.isBlank(itemDefine.getIsRequired())) {
			formItemBean.setIsMandatory(itemDefine.getIsRequired());
		}
		if (Tools.isBlank(formItemBean.getIsMandatory()) && itemDefine.getFieldBean() != null) {
			formItemBean.setIsMandatory(itemDefine.getFieldBean().getIsMandatory());
		}
		if (!Tools.isBlank(itemDefine.getSearchOperator())) {
			formItemBean.setFilterOperators(itemDefine.getSearchOperator());
		}

		// The validation method and name are copied only when non-blank, so a blank value never
		// clears a stored one.
		if (!Tools.isBlank(itemDefine.getValidateMethod())) {
			formItemBean.setValidateMethod(itemDefine.getValidateMethod());
		}
		if (!Tools.isBlank(itemDefine.getValidateMethodName())) {
			formItemBean.setValidateMethodName(itemDefine.getValidateMethodName());
		}

		if (!Tools.isBlank(itemDefine.getValidateMethodPos())) {
			formItemBean.setValidateMethodPos(itemDefine.getValidateMethodPos());
		}
		// The position defaults to "right" only when a validation method or method name exists but
		// no position does.
		if (Tools.isBlank(formItemBean.getValidateMethodPos()) && (!Tools.isBlank(formItemBean.getValidateMethod()) || !Tools.isBlank(formItemBean.getValidateMethodName()))) {
			formItemBean.setValidateMethodPos("right");
		}

		// The item type never comes from the definition. It is set to "single" only when the
		// stored or new bean has none.
		if (Tools.isBlank(formItemBean.getItemType())) {
			formItemBean.setItemType("single");
		}

		// The show type is resolved in this order: the definition's value, then the stored value,
		// then the field's show type.
		if (!Tools.isBlank(itemDefine.getShowType())) {
			formItemBean.setShowType(itemDefine.getShowType());
		}
		if (Tools.isBlank(formItemBean.getShowType()) && itemDefine.getFieldBean() != null) {
			formItemBean.setShowType(itemDefine.getFieldBean().getShowType());
		}

		return formItemBean;
	}

	/**
	 * Builds an item definition from a stored form item. Layout, access and validation settings
	 * come from the form item; data type, lengths, references, defaults and options come from its
	 * field. Returns null when the item has no field.
	 */
	public static BPM2ItemDefineBean convertFormItemToBPM2Item(DFL2FormItemBean formItemBean) throws Exception {
		if (formItemBean == null) {
			return null;
		}

		// With no field attached, the item's field list is loaded by item ID, sorted in the beans'
		// natural order and attached to the item.
		if (formItemBean.getFieldBean() == null) {
			IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");

			// 获取表单项包含的字段
			List<DFL2FormItemFieldBean> itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId());
			Collections.sort(itemFieldList);
			formItemBean.setItemFieldList(itemFieldList);
		}
		// The check runs again after the list is attached, and null is returned if the item still
		// reports no field.
		if (formItemBean.getFieldBean() == null) {
			return null;
		}

		Locale locale = RequestUtil.getLocale();

		BPM2ItemDefineBean itemDefine = new BPM2ItemDefineBean();
		// The item ID is kept so convertBPM2ItemToFormItem can later reload and update this same
		// stored form item.
		itemDefine.setItemID(formItemBean.getId());
		// Audit fields come from the field, not from the form item.
		itemDefine.setCreateTime(formItemBean.getFieldBean().getCreateTime());
		itemDefine.setCreateBy(formItemBean.getFieldBean().getCreateBy());
		itemDefine.setUpdateTime(formItemBean.getFieldBean().getUpdateTime());
		itemDefine.setUpdateBy(formItemBean.getFieldBean().getUpdateBy());

		itemDefine.setTableCode(formItemBean.getFieldBean().getTableBean().getTableCode());
		// The code comes from the form item's field code and the name from its localized item
		// name.
		itemDefine.setCode(formItemBean.getFieldCode());
		itemDefine.setName(formItemBean.getItemName(locale));
		itemDefine.setOrder(formItemBean.getSeqNum());
		if (formItemBean.getFieldBean().getTableBean().getPkFormat() != null) {
			itemDefine.setPKType(formItemBean.getFieldBean().getTableBean().getPkFormat().intValue());
		}

		itemDefine.setDataType(formItemBean.getFieldBean().getDataType());
		// The show type comes from the form item here, while convertFieldToBPM2Item takes it from
		// the field.
		itemDefine.setShowType(formItemBean.getShowType());
		itemDefine.setValidateType(formItemBean.getFieldBean().getValidateType());

		if ("0".equals(formItemBean.getFieldBean().getTableBean().getSeqType())) {
			itemDefine.setAssignType("auto"); // 自动赋值
		} else {
			itemDefine.setAssignType("manual"); // 手动赋值
		}

		itemDefine.setMaxLen(formItemBean.getFieldBean().getFieldLength());
		itemDefine.setDecimalLen(formItemBean.getFieldBean().getDecimalLength());

		itemDefine.setRefTable(formItemBean.getFieldBean().getRefTableCode());
		itemDefine.setRefRelateColumn(formItemBean.getFieldBean().getRefRelaFieldCode());
		itemDefine.setRefDisplayColumn(formItemBean.getFieldBean().getRefDispFieldCode());

		itemDefine.setDefaultValue(formItemBean.getFieldBean().getDefaultValue());
		itemDefine.setHelpText(formItemBean.getFieldBean().getRemark());

		itemDefine.setOptionNamespaceID(formItemBean.getFieldBean().getOptionNamespaceID());
		itemDefine.setOptionHandler(formItemBean.getFieldBean().getOptionHandler());

		// The required flag comes from the field's mandatory flag, not from the form item's own
		// isMandatory.
		itemDefine.setIsRequired(formItemBean.getFieldBean().getIsMandatory());
		// Access, width, operator, colours, spans and validation settings are copied from the form
		// item as they are and may be null.
		itemDefine.setAccess(formItemBean.getAccessType());
		itemDefine.setWidth(formItemBean.getWidth());
		itemDefine.setSearchOperator(formItemBean.getFilterOperators());
		itemDefine.setShowFormat(formItemBean.getFieldBean().getFormat());

		itemDefine.setBkColor(formItemBean.getBkColor());
		itemDefine.setFontColor(formItemBean.getFontColor());
		itemDefine.setRowSpan(formItemBean.getRowSpan());
		itemDefine.setColSpan(formItemBean.getColSpan());

		itemDefine.setValidateMethod(formItemBean.getValidateMethod());
		itemDefine.setValidateMethodName(formItemBean.getValidateMethodName());
		itemDefine.setValidateMethodPos(formItemBean.getValidateMethodPos());

		itemDefine.setValue(formItemBean.getFieldBean().getValue());
		itemDefine.setEndValue(formItemBean.getFieldBean().getEndValue());
		itemDefine.setValueDesc(formItemBean.getFieldBean().getValueDesc());

		// Both source beans are kept, so a later convertBPM2ItemToFormItem or
		// convertBPM2ItemToField can reach them.
		itemDefine.setFieldBean(formItemBean.getFieldBean());

		itemDefine.setFormItemBean(formItemBean);

		return itemDefine;
	}

	// ---------------------------------------------------------------
	// 功能描述：把表单项 bean 对象转换为 字段 bean 对象
	// 参数说明：@param BPM2ItemDefineBean 表单项 bean 对象
	// 返 回 值：字段 bean 对象
	// 异 常：
	// ---------------------------------------------------------------
	public static DFL2FieldBean convertBPM2ItemToField(BPM2ItemDefineBean itemDefine, IDFL2DataService dfl2DataService) throws Exception {
		// A null definition gives null.
		if (itemDefine == null) {
			return null;
		}
		// The table is looked up only when a table code is given. The field is then looked up by
		// table ID plus the item code.
		DFL2TableBean tableBen = null;
		if (!Tools.isBlank(itemDefine.getTableCode())) {
			tableBen = dfl2DataService.getTableBeanByTabCode(itemDefine.getTableCode());
		}
		DFL2FieldBean fieldBean = null;
		if (tableBen != null) {
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBen.getId(), itemDefine.getCode());
		}
		// A new field takes the definition's field ID, which may be null. Its table may also be
		// null when the code was blank or unknown.
		if (fieldBean == null) {
			fieldBean = new DFL2FieldBean();
			fieldBean.setId(itemDefine.getFieldID());
			fieldBean.setCreateTime(itemDefine.getCreateTime());
			fieldBean.setCreateBy(itemDefine.getCreateBy());
			fieldBean.setTableBean(tableBen);
		}
		fieldBean.setUpdateTime(itemDefine.getUpdateTime());
		fieldBean.setUpdateBy(itemDefine.getUpdateBy());

		// The field is always marked enabled, whether it is new or existing.
		fieldBean.setIsEnabled("1");
		fieldBean.setSeqNum(itemDefine.getOrder());
		fieldBean.setRemark(itemDefine.getHelpText());

		fieldBean.setFieldCode(itemDefine.getCode());
		fieldBean.setFieldName(itemDefine.getName());
		// Missing values fall back to defaults: data type "text", length 32, decimals 0, mandatory
		// "0", show type "text", validate type "0". For example, a new field with maxLen null gets
		// 32, while an existing field with length 64 keeps 64.
		if (!Tools.isBlank(itemDefine.getDataType())) {
			fieldBean.setDataType(itemDefine.getDataType());
		}
		if (Tools.isBlank(fieldBean.getDataType())) {
			fieldBean.setDataType("text");
		}
		if (itemDefine.getMaxLen() != null) {
			fieldBean.setFieldLength(itemDefine.getMaxLen());
		}
		if (fieldBean.getFieldLength() == null) {
			fieldBean.setFieldLength(32);
		}
		if (itemDefine.getDecimalLen() != null) {
			fieldBean.setDecimalLength(itemDefine.getDecimalLen());
		}
		if (fieldBean.getDecimalLength() == null) {
			fieldBean.setDecimalLength(0);
		}
		if (!Tools.isBlank(itemDefine.getIsRequired())) {
			fieldBean.setIsMandatory(itemDefine.getIsRequired());
		}
		if (Tools.isBlank(fieldBean.getIsMandatory())) {
			fieldBean.setIsMandatory("0");
		}
		if (!Tools.isBlank(itemDefine.getShowType())) {
			fieldBean.setShowType(itemDefine.getShowType());
		}
		if (Tools.isBlank(fieldBean.getShowType())) {
			fieldBean.setShowType("text");
		}
		if (!Tools.isBlank(itemDefine.getValidateType())) {
			fieldBean.setValidateType(itemDefine.getValidateType());
		}
		if (Tools.isBlank(fieldBean.getValidateType())) {
			fieldBean.setValidateType("0");
		}
		// Reference settings are copied only when non-blank, so a blank definition never clears a
		// stored reference.
		if (!Tools.isBlank(itemDefine.getRefTable())) {
			fieldBean.setRefTableCode(itemDefine.getRefTable());
		}
		if (!Tools.isBlank(itemDefine.getRefRelateColumn())) {
			fieldBean.setRefRelaFieldCode(itemDefine.getRefRelateColumn());
		}
		if (!Tools.isBlank(itemDefine.getRefDisplayColumn())) {
			fieldBean.setRefDispFieldCode(itemDefine.getRefDisplayColumn());
		}

		// The relation type becomes "direct" only when the field has none and the definition names
		// a reference table. An existing relation type is kept.
		if (Tools.isBlank(fieldBean.getRelationType()) && !Tools.isBlank(itemDefine.getRefTable())) {
			fieldBean.setRelationType("direct");
		}

		// New fields default to non-virtual "0". An existing flag is never changed here.
		if (Tools.isBlank(fieldBean.getIsVirtual())) {
			fieldBean.setIsVirtual("0");
		}

		// The default value is overwritten without a blank check, so a null here clears a stored
		// default, unlike most attributes above.
		fieldBean.setDefaultValue(itemDefine.getDefaultValue());

		if (!Tools.isBlank(itemDefine.getOptionNamespaceID())) {
			fieldBean.setOptionNamespaceID(itemDefine.getOptionNamespaceID());
		}
		if (!Tools.isBlank(itemDefine.getOptionHandler())) {
			fieldBean.setOptionHandler(itemDefine.getOptionHandler());
		}

		if (!Tools.isBlank(itemDefine.getShowFormat())) {
			fieldBean.setFormat(itemDefine.getShowFormat());
		}
		// Runtime value, end value and description are always overwritten from the definition.
		fieldBean.setValue(itemDefine.getValue());
		fieldBean.setEndValue(itemDefine.getEndValue());
		fieldBean.setValueDesc(itemDefine.getValueDesc());

		return fieldBean;
	}

	// ---------------------------------------------------------------
	// 功能描述：把查询组件上的meta或var参数数据转换为查询项的值
	// 参数说明：@param List<BPM2ItemDefineBean> 数据源查询项集
	// 参数说明：@param HttpServletRequest 客户端请求参数
	// 返 回 值：检验过的查询项清单 List<BPM2ItemDefineBean>
	// 异 常：
	// ---------------------------------------------------------------
	public static List<BPM2ItemDefineBean> fillQueryItemValue(List<BPM2ItemDefineBean> queryItemList, HttpServletRequest request) throws Exception {
		// A null list gives null, and an empty list gives an empty list.
		if (queryItemList == null) {
			return null;
		}

		// Every input item produces one output item, whether or not the request had a value for
		// it.
		List<BPM2ItemDefineBean> validQueryItemList = new ArrayList<BPM2ItemDefineBean>();
		for (int iItemIdx = 0; iItemIdx < queryItemList.size(); iItemIdx++) {
			// Request values are set on the object cloneMe returns, not on the list entry itself.
			BPM2ItemDefineBean item = queryItemList.get(iItemIdx).cloneMe();
			String itemVale = "";

			// A tree item without a reference table is submitted as one parameter per level, named
			// code_0, code_1 and so on. The loop stops at the first missing, empty or "null" level
			// and keeps the deepest value. For example, AREA_0=01, AREA_1=0102 with no AREA_2
			// gives 0102.
			if ("tree".equals(item.getShowType())) {
				// 如果树形节点字段没有设置参照表，则按层级参数逐级取值，取最深一级的值
				if (item.getRefTable() == null || item.getRefTable().length() <= 0 || "null".equals(item.getRefTable())) {
					int iTreeLevel;
					String treeValue;
					for (iTreeLevel = 0; true; iTreeLevel++) {
						String fieldName = item.getCode() + "_" + iTreeLevel;
						treeValue = request.getParameter(fieldName);
						if (treeValue == null || treeValue.length() == 0 || "null".equals(treeValue)) {
							break;
						}
						itemVale = treeValue;
					}
				} else {
					itemVale = request.getParameter(item.getCode());
				}
			} else {
				itemVale = request.getParameter(item.getCode());
			}

			// Single quotes are doubled so the value can sit inside the single-quoted literals
			// that formatQueryString builds. For example, O'Brien becomes O''Brien.
			if (!Tools.isBlank(itemVale)) {
				itemVale = itemVale.replaceAll("'", "''");
				item.setValue(itemVale);

				String operator = item.getSearchOperator();
				// A blank operator becomes equal and is written back to the clone, so
				// formatQueryString sees it.
				if (Tools.isBlank(operator)) {
					operator = "equal";
					item.setSearchOperator(operator);
				}
				// The end value is read only for between, and only when a start value was found.
				// It comes from the parameter code_endValue.
				if ("between".equals(operator)) {
					String itemEndVale = null;
					itemEndVale = request.getParameter(item.getCode() + "_endValue");
					if (itemEndVale != null && itemEndVale.length() > 0 && !"null".equals(itemEndVale)) {
						itemEndVale = itemEndVale.replaceAll("'", "''");
						item.setEndValue(itemEndVale);
					}
				}
			}

			validQueryItemList.add(item);
		}

		return validQueryItemList;
	}

	// ---------------------------------------------------------------
	// 功能描述：格式化输出查询条件字符串
	// 参数说明：@param List<BPM2ItemDefineBean> 检验过的查询项清单
	// 返 回 值：查询条件字符串，不需要带"WHERE"关键字
	// 异 常：
	// ---------------------------------------------------------------
	public static String formatQueryString(List<BPM2ItemDefineBean> queryItemList) throws Exception {
		// Every clause starts with the join word, so after the final trim a non-empty result
		// begins with AND. For example, NAME equal a and AGE greaterThan 3 give AND NAME = 'a' AND
		// AGE > '3'.
		String queryItemJoinMode = " AND ";

		StringBuffer sbSql = new StringBuffer();
		// A null or empty list gives an empty string.
		if (queryItemList != null && queryItemList.size() > 0) {
			for (int iItemIdx = 0; iItemIdx < queryItemList.size(); iItemIdx++) {
				BPM2ItemDefineBean column = queryItemList.get(iItemIdx);

				// Items with a null or empty value add nothing. So does any operator not listed
				// below.
				if (column.getValue() != null && column.getValue().length() > 0) {
					if ("greaterThan".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" > ").append("'").append(column.getValue()).append("'");
					} else if ("greaterEqual".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" >= ").append("'").append(column.getValue()).append("'");
					} else if ("equal".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" = ").append("'").append(column.getValue()).append("'");
					} else if ("lessEqual".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" <= ").append("'").append(column.getValue()).append("'");
					} else if ("lessThan".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" <").append("'").append(column.getValue()).append("'");
					} else if ("notEqual".equals(column.getSearchOperator())) {
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" <> ").append("'").append(column.getValue()).append("'");
					} else if ("include".equals(column.getSearchOperator())) {
						// include matches the value anywhere in the column through surrounding %
						// wildcards.
						sbSql.append(queryItemJoinMode).append(column.getCode()).append(" like ").append("'%").append(column.getValue()).append("%'");
					} else if ("in".equals(column.getSearchOperator())) {
						// in tests whether the column's value appears inside the given literal
						// using CHARINDEX. For example, value 'A,B' matches a row whose column
						// holds B.
						sbSql.append(queryItemJoinMode).append("CHARINDEX(").append(column.getCode()).append(",'").append(column.getValue()).append("')>0");
					} else if ("between".equals(column.getSearchOperator())) {
						// between always emits the lower bound. It adds the upper bound only when
						// the end value is present and not "null": (C >='a' and C <='b') or (C
						// >='a').
						sbSql.append(queryItemJoinMode).append("(").append(column.getCode()).append(" >='").append(column.getValue()).append("'");
						if (column.getEndValue() != null && column.getEndValue().length() > 0 && !"null".equals(column.getEndValue())) {
							sbSql.append(" and ").append(column.getCode()).append(" <='").append(column.getEndValue()).append("')");
						} else {
							sbSql.append(")");
						}
					}
				}
			}
		}
		String strWhere = sbSql.toString().trim();

		return strWhere;
	}

	// ---------------------------------------------------------------
	// 功能描述：替换参数字符串里的变量值
	// 参数说明：@param orgParamString 原来的参数字符串，形式如 key1=value&key2=#{varable1}&key3=世界
	// 参数说明：@param varList 已经经过校验的变量信息列表
	// 返 回 值：替换了变量的参数字符串
	// 异 常：
	// ---------------------------------------------------------------
	public static String replaceVarValue(String orgParamString, Map<String, BPM2ItemDefineBean> varList) throws Exception {
		// The string is split only to find which values are placeholders. Each replacement runs on
		// the whole string, so every occurrence of that #{name} is replaced.
		String retParamString = orgParamString;

		// orgParamString must be non-null, because it is split directly.
		String[] arrAllParams = orgParamString.split("&");
		for (int iParamIdx = 0; iParamIdx < arrAllParams.length; iParamIdx++) {
			String singleParam = arrAllParams[iParamIdx];
			String[] arrParamUnit = singleParam.split("=");
			// A parameter with no '=' or an empty value is skipped, since split drops trailing
			// empty parts: "key=" gives one part.
			if (arrParamUnit.length > 1) {
				String paramValue = arrParamUnit[1].trim();
				// Only values starting with #{ after trimming count as placeholders. The name is
				// what remains once every #, { and } is removed, for example "#{custId}" gives
				// custId.
				if (paramValue.startsWith("#{")) {
					String purVarName = paramValue.replaceAll("[#\\{\\}]", "");

					// varList must be non-null. An unknown name leaves its placeholder in the
					// result unchanged.
					BPM2ItemDefineBean itemBean = varList.get(purVarName);
					if (itemBean != null) {
						String itemValue = itemBean.getValue();
						// A null value or the literal "null" is substituted as an empty string.
						if (itemValue == null) {
							itemValue = "";
						} else {
							if ("null".equals(itemValue)) {
								itemValue = "";
							}
						}

						// The name is quoted into the pattern and the value through
						// quoteReplacement, so regex characters, $ and backslashes are taken
						// literally. For example, a value of $5 stays $5.
						String regExp = "#\\{" + Pattern.quote(purVarName) + "\\}";
						retParamString = retParamString.replaceAll(regExp, Matcher.quoteReplacement(itemValue));
					}
				}
			}
		}

		return retParamString;
	}

	// ---------------------------------------------------------------
	// 功能描述：为表单的下拉框设置选项
	// 参数说明：@param itemBean 表单项定义参数
	// 参数说明：@param record 表单记录
	// 参数说明：@param locale 本地化参数
	// 异 常：
	// 返 回 值：
	// ---------------------------------------------------------------
	public static void fillItemOptionList(BPM2ItemDefineBean itemBean, BPM2FormRecordBean record, Locale locale) throws Exception {
		// The item's own trimmed value is used first. If it is blank and the record has a column
		// with this code, that column's value is used instead.
		String itemValue = "";
		if (itemBean.getValue() != null) {
			itemValue = itemBean.getValue().trim();
		}
		if (Tools.isBlank(itemValue) && record != null && record.getColumn(itemBean.getCode()) != null) {
			itemValue = record.getColumn(itemBean.getCode()).getValue();
		}

		// Only one branch of this chain runs, in this priority: a full reference table setting,
		// provinceCN, countryCode, a custom option handler, a tree show type, then plain namespace
		// options.
		if (!Tools.isBlank(itemBean.getRefTable()) && !Tools.isBlank(itemBean.getRefRelateColumn()) && !Tools.isBlank(itemBean.getRefDisplayColumn())) {
			// 如果表单项设置了“参照表、参照关联字段、参照显示字段”三个字段内容，则实施自动查询参照表获得下拉框选项列表
			IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");

			List<Map<String, Object>> retList = null;

			// 获取当前显示值的功能描述
			if (!Tools.isBlank(itemValue)) {
				String strSql = "SELECT " + itemBean.getRefRelateColumn() + "," + itemBean.getRefDisplayColumn() + " FROM " + itemBean.getRefTable();
				// Quotes in the value are doubled for the literal. The table and column names go
				// into the SQL as configured.
				strSql += " WHERE " + itemBean.getRefRelateColumn() + "='" + itemValue.replace("'", "''") + "'";

				retList = jdbcService.selectForList(strSql);
				if (retList != null && retList.size() > 0) {
					Map<String, Object> recordMap = retList.get(0);
					Object objDispValue = recordMap.get(itemBean.getRefDisplayColumn());
					String strDispValue = "";
					if (objDispValue != null) {
						strDispValue = objDispValue.toString();
					}
					itemBean.setValueDesc(strDispValue);
				}
			}

			// Options are loaded only for select and radio. Other show types with a reference
			// table get only the description above.
			if ("select".equals(itemBean.getShowType()) || "radio".equals(itemBean.getShowType())) {
				// 如果是下拉框或单选框，还需要获取备选的值列表
				String strSql = "SELECT " + itemBean.getRefRelateColumn() + "," + itemBean.getRefDisplayColumn() + " FROM " + itemBean.getRefTable();
				retList = jdbcService.selectForList(strSql);
				for (int iRecordIdx = 0; iRecordIdx < retList.size(); iRecordIdx++) {
					Map<String, Object> retRecord = retList.get(iRecordIdx);

					DFL2OptionBean optionBean = new DFL2OptionBean();
					optionBean.setFieldBean(itemBean.getFieldBean());
					// Namespace and parent "0" mark these rows as flat options not tied to a
					// namespace tree.
					optionBean.setNamespaceID("0");
					optionBean.setParentID("0");

					// Rows whose relate column is null are skipped. A null display value falls
					// back to the ID, so a row {ID=7, NAME=null} gives option 7 named "7".
					Object obj = retRecord.get(itemBean.getRefRelateColumn());
					if (obj != null) {
						optionBean.setId(obj.toString());

						obj = retRecord.get(itemBean.getRefDisplayColumn());
						if (obj != null) {
							optionBean.setOptionName(obj.toString());
						} else {
							optionBean.setOptionName(optionBean.getId());
						}

						itemBean.addOption(optionBean);
					}
				}
				return;
			}
		} else if ("provinceCN".equals(itemBean.getValidateType())) {
			// 系统内置功能，如果是省份名称，则自动填写省份名称下拉框
			ITreeService treeService = (ITreeService) SpringContextUtil.getBean("treeService");
			List<RegionBean> provinceList = treeService.getChildrens(RegionBean.class, "0");
			if (provinceList != null) {
				for (int iRegionIdx = 0; iRegionIdx < provinceList.size(); iRegionIdx++) {
					DFL2OptionBean option = DFL2Util.convertTreeNodeToOption(itemBean.getFieldID(), provinceList.get(iRegionIdx));
					itemBean.addOption(option);
				}
				return;
			}
		} else if ("countryCode".equals(itemBean.getValidateType())) {
			// 系统内置功能，国家名称/国家代码，则自动填写国家名称下拉框
			Map<String, String> mapCountryCode = SmartCRMAppContext.getAppContext().getMapCountryCode();
			if (mapCountryCode != null && mapCountryCode.size() > 0) {
				List<String> arrCountryCode = new ArrayList<String>(mapCountryCode.keySet());
				Collections.sort(arrCountryCode);

				for (int iCountryIdx = 0; iCountryIdx < arrCountryCode.size(); iCountryIdx++) {
					DFL2OptionBean option = new DFL2OptionBean();

					option.setId(arrCountryCode.get(iCountryIdx));
					option.setParentID("0");
					option.setFieldID(itemBean.getFieldID());
					option.setNamespaceID("0");
					option.setOptionName(mapCountryCode.get(arrCountryCode.get(iCountryIdx)));
					option.setSeqNum(iCountryIdx + 1);

					itemBean.addOption(option);
				}
				return;
			}
		} else if (!Tools.isBlank(itemBean.getOptionHandler())) {
			// 如果是自定义的下拉选项列表实现类
			String optionHandler = itemBean.getOptionHandler();
			String className = optionHandler;
			String params = null;

			// 如果选项列表实现类指定了自定义的传入参数
			int nSplitPos = optionHandler.indexOf('?');
			if (nSplitPos > 0) {
				className = optionHandler.substring(0, nSplitPos);
				params = optionHandler.substring(nSplitPos + 1);
			}
			// 解析参数
			if (params != null) {
				params = DFL2Util.localParseParams(params);
			}

			// The handler class is created through reflection with its no-arg constructor on every
			// call. It must implement DFL2OptionListHandler.
			DFL2OptionListHandler optionListInitClass = (DFL2OptionListHandler) Class.forName(className).newInstance();
			// The handler receives the current value and the parsed params. Its options are sorted
			// and their names resolved for the locale before they are added.
			List<DFL2OptionBean> optionList = optionListInitClass.loadOptionList(itemValue, params);
			if (optionList != null && optionList.size() > 0) {
				Collections.sort(optionList);
				for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
					DFL2OptionBean option = optionList.get(iOptionIdx);
					option.setOptionName(option.getOptionName(locale));

					itemBean.addOption(option);
				}
			}

			// For a tree item with a value, the handler also refreshes a dependent target item.
			// The params must name that target with targetFieldID, otherwise the method returns.
			if ("tree".equals(itemBean.getShowType()) && !Tools.isBlank(itemValue)) {
				// 树形控件实时刷新单项数据的情况
				IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");

				Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
				String targetFieldID = paramMap.get("targetFieldID");
				if (Tools.isBlank(targetFieldID)) {
					return;
				}

				// 获取目标控件及其对应的值
				BPM2ItemDefineBean targetItemBean = null;
				// The target is taken from the record by field ID when a record is given,
				// otherwise from the form definition service. An ID that is not numeric makes
				// Long.valueOf throw.
				if (record != null) {
					targetItemBean = record.getColumnByFieldID(Long.valueOf(targetFieldID));
				} else {
					targetItemBean = bpm2FormDefineService.getItemDefineByFieldID(Long.valueOf(targetFieldID));
				}
				if (targetItemBean == null) {
					return;
				}

				// 如果没有设置目标值，则不再加载下拉框选项
				if (!Tools.isBlank(targetItemBean.getValue())) {
					// 加入父ID号，重新获取子节点树
					params = "parentID=" + itemValue + "&" + params;
					// 重新转译参数
					params = DFL2Util.localParseParams(params);

					optionList = optionListInitClass.loadOptionList(targetItemBean.getValue(), params);
					if (optionList != null && optionList.size() > 0) {
						Collections.sort(optionList);
						for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
							DFL2OptionBean optionBean = optionList.get(iOptionIdx);
							optionBean.setOptionName(optionBean.getOptionName(locale));

							// These options go onto the target item, not onto the item passed in.
							targetItemBean.addOption(optionBean);
						}
						return;
					}
				}
			}
		} else if ("tree".equals(itemBean.getShowType())) {
			// 如果本项已经被设置成树型控件，且既未指定参照表，也没有指定自定义树形结构获取接口
			IDFL2DataService dfl2DataService = (IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
			List<DFL2OptionBean> optionList = null;
			// Namespace "0" loads this field's own options; any other non-blank namespace loads
			// that namespace's options with field ID 0; a blank namespace loads nothing.
			if ("0".equals(itemBean.getOptionNamespaceID())) {
				optionList = dfl2DataService.getOptionList(null, itemBean.getFieldID(), "0", "1", "1", null);
			} else if (!Tools.isBlank(itemBean.getOptionNamespaceID())) {
				optionList = dfl2DataService.getOptionList(null, Long.valueOf("0"), itemBean.getOptionNamespaceID(), "0", "1", null);
			}

			if (optionList != null && optionList.size() > 0) {
				Collections.sort(optionList);
				for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
					DFL2OptionBean optionBean = optionList.get(iOptionIdx);
					optionBean.setOptionName(optionBean.getOptionName(locale));

					itemBean.addOption(optionBean);
				}
				return;
			}
		} else {
			IDFL2DataService dfl2DataService = (IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
			List<DFL2OptionBean> optionList = null;
			if ("0".equals(itemBean.getOptionNamespaceID())) {
				// Same lookup as the tree branch, except the first argument here is "0" where the
				// tree branch passes null.
				optionList = dfl2DataService.getOptionList("0", itemBean.getFieldID(), "0", "1", "1", null);
			} else if (!Tools.isBlank(itemBean.getOptionNamespaceID())) {
				optionList = dfl2DataService.getOptionList("0", Long.valueOf("0"), itemBean.getOptionNamespaceID(), "0", "1", null);
			}

			if (optionList != null && optionList.size() > 0) {
				Collections.sort(optionList);
				for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
					DFL2OptionBean optionBean = optionList.get(iOptionIdx);
					optionBean.setOptionName(optionBean.getOptionName(locale));

					itemBean.addOption(optionBean);
				}
				return;
			}
		}
	}

	// ---------------------------------------------------------------
	// 功能描述：为表单字段值填充对应的功能描述值
	// 参数说明：@param record 表单记录
	// 参数说明：@param itemList 需要填值的表单项清单
	// 参数说明：@param locale 本地化参数
	// 异 常：
	// 返 回 值：
	// ---------------------------------------------------------------
	public static void fillItemValueDesc(BPM2FormRecordBean record, List<BPM2ItemDefineBean> itemList, Locale locale) throws Exception {
		// Returns without work when the record has no columns or the item list is empty. Otherwise
		// each item is handled on its own by the single-item overload.
		if (record == null || record.getColumnList() == null || record.getColumnList().size() == 0 || itemList == null || itemList.size() <= 0) {
			return;
		}

		for (int iIdx = 0; iIdx < itemList.size(); iIdx++) {
			fillItemValueDesc(record, itemList.get(iIdx), locale);
		}
	}

	// ---------------------------------------------------------------
	// 功能描述：为表单字段值填充对应的功能描述值（单项）
	// 参数说明：@param record 表单记录
	// 参数说明：@param itemBean 需要填值的表单项
	// 参数说明：@param locale 本地化参数
	// 异 常：
	// 返 回 值：
	// ---------------------------------------------------------------
	public static void fillItemValueDesc(BPM2FormRecordBean record, BPM2ItemDefineBean itemBean, Locale locale) throws Exception {
		// The record's column with the same code is what gets updated, not the itemBean argument.
		// record must be non-null here, since this overload does not check it.
		BPM2ItemDefineBean item = record.getColumn(itemBean.getCode());
		if (item == null) {
			return;
		}
		// Options must be loaded first, because the ID lookups below search the item's option
		// list.
		fillItemOptionList(item, record, locale);

		// A null or whitespace-only value leaves valueDesc untouched.
		if (item.getValue() != null) {
			String value = item.getValue().trim();
			if (value.length() == 0) {
				return;
			}

			// Region and country validate types take their description from the application
			// context's region or country data. When no match is found, the raw value is used.
			if ("select".equals(item.getShowType()) || "radio".equals(item.getShowType()) || "checkbox".equals(item.getShowType())) {
				if ("provinceCN".equals(item.getValidateType())) {
					RegionBean regionObj = SmartCRMAppContext.getAppContext().getRegionByID(item.getValue());
					if (regionObj != null) {
						item.setValueDesc(regionObj.getNodeName());
					} else {
						item.setValueDesc(item.getValue());
					}
				} else if ("cityCN".equals(item.getValidateType())) {
					RegionBean regionObj = SmartCRMAppContext.getAppContext().getRegionByID(item.getValue());
					if (regionObj != null) {
						item.setValueDesc(regionObj.getNodeName());
					} else {
						item.setValueDesc(item.getValue());
					}

					// 加载城市选项
					if (!Tools.isBlank(item.getValue()) && item.getValue().length() >= 2) {
						ITreeService treeService = (ITreeService) SpringContextUtil.getBean("treeService");
						List<RegionBean> cityList = treeService.getChildrens(RegionBean.class, item.getValue().substring(0, item.getValue().length() - 2));
						if (cityList != null) {
							List<DFL2OptionBean> optionList = new ArrayList<DFL2OptionBean>();
							for (int iRegionIdx = 0; iRegionIdx < cityList.size(); iRegionIdx++) {
								DFL2OptionBean option = DFL2Util.convertTreeNodeToOption(item.getFieldID(), cityList.get(iRegionIdx));
								optionList.add(option);
							}
							item.setOptionList(optionList);
						}
					}
				} else if ("countyCN".equals(item.getValidateType())) {
					RegionBean regionObj = SmartCRMAppContext.getAppContext().getRegionByID(item.getValue());
					if (regionObj != null) {
						item.setValueDesc(regionObj.getNodeName());
					} else {
						item.setValueDesc(item.getValue());
					}

					// 加载县级辖区选项
					if (!Tools.isBlank(item.getValue()) && item.getValue().length() >= 4) {
						ITreeService treeService = (ITreeService) SpringContextUtil.getBean("treeService");
						List<RegionBean> countyList = treeService.getChildrens(RegionBean.class, item.getValue().substring(0, item.getValue().length() - 2));
						if (countyList != null) {
							List<DFL2OptionBean> optionList = new ArrayList<DFL2OptionBean>();
							for (int iRegionIdx = 0; iRegionIdx < countyList.size(); iRegionIdx++) {
								DFL2OptionBean option = DFL2Util.convertTreeNodeToOption(item.getFieldID(), countyList.get(iRegionIdx));
								optionList.add(option);
							}
							item.setOptionList(optionList);
						}
					}
				} else if ("countryCode".equals(item.getValidateType())) {
					String countryName = SmartCRMAppContext.getAppContext().getCountryByCode(item.getValue());
					if (countryName != null) {
						item.setValueDesc(countryName);
					} else {
						item.setValueDesc(item.getValue());
					}
				} else if (!Tools.isBlank(item.getValue())) {
					// Comma-separated IDs are each mapped to their localized option name. Unknown
					// IDs stay raw, empty pieces are skipped and the trailing comma is removed.
					// For example, ",2,5," with option 2 named Red gives "Red,5".
					String[] arrOptionIDs = item.getValue().split(",");
					String strOptionName = "";
					for (int iOptionIdx = 0; iOptionIdx < arrOptionIDs.length; iOptionIdx++) {
						if (arrOptionIDs[iOptionIdx].length() == 0 || ",".equals(arrOptionIDs[iOptionIdx])) {
							continue;
						}

						DFL2OptionBean option = item.getOptionByID(arrOptionIDs[iOptionIdx]);
						if (option != null) {
							strOptionName += option.getOptionName(locale) + ",";
						} else {
							strOptionName += arrOptionIDs[iOptionIdx] + ",";
						}
					}
					if (strOptionName.endsWith(",")) {
						strOptionName = strOptionName.substring(0, strOptionName.length() - 1);
					}
					item.setValueDesc(strOptionName);
				} else {
					item.setValueDesc("");
				}
			} else if ("tree".equals(item.getShowType())) {
				// 树形选项的功能描述
				String valueDesc = "";
				String orgValue = item.getValue();
				// Without a handler, each level's code is two characters: prefixes of length 2, 4,
				// 6 and so on are looked up and their names joined with "|". For example, 010203
				// gives A|B|C. Levels with no option are skipped, and an odd last character is
				// ignored.
				if (Tools.isBlank(item.getOptionHandler())) {
					// 按照标准的节点机制拼接功能描述，每级节点编码占两位
					for (int nLevel = 1;; nLevel++) {
						int nNodeLen = 2 * nLevel;
						if (nNodeLen > item.getValue().length()) {
							break;
						}
						String optionID = orgValue.substring(0, nNodeLen);
						DFL2OptionBean option = item.getOptionByID(optionID);
						if (option != null) {
							if (valueDesc.length() > 0) {
								valueDesc += "|";
							}
							valueDesc += option.getOptionName(locale);
						}
					}
				} else {
					// 获取初始化类传入的参数
					String optionHandler = item.getOptionHandler();
					String className = optionHandler;
					String params = null;

					int nSplitPos = optionHandler.indexOf('?');
					if (nSplitPos > 0) {
						className = optionHandler.substring(0, nSplitPos);
						params = optionHandler.substring(nSplitPos + 1);
					}
					// 解析参数
					if (params != null) {
						params = DFL2Util.localParseParams(params);
					}

					DFL2OptionListHandler optionListInitClass = (DFL2OptionListHandler) Class.forName(className).newInstance();
					valueDesc = optionListInitClass.parseOptionName(orgValue, params);
				}

				// An empty description falls back to the raw value.
				if (!Tools.isBlank(valueDesc)) {
					item.setValueDesc(valueDesc);
				} else {
					item.setValueDesc(item.getValue());
				}
			}

			// A show format replaces any description computed above, for every show type,
			// including plain text.
			if (!Tools.isBlank(item.getValue()) && !Tools.isBlank(item.getShowFormat())) {
				item.setValueDesc(DFL2Util.formatValue(item.getValue(), item.getShowFormat(), item.getShowType()));
			}
		}
	}

	/**
	 * Validates submitted item values in stages: per-item checks, the province, city and county
	 * chain, not-empty rules, custom class rules, then unique rules. Each stage returns null as
	 * soon as it records errors. A unique-rule conflict returns the clashing existing record.
	 * Callers therefore tell pass from fail by the error lists, not by whether the result is null.
	 */
	public static BPM2FormRecordBean dataValidate(BPM2FormDefineBean formDefine, Map<String, BPM2ItemDefineBean> itemMapKeyByColCode, BPM2FormRecordBean oldRecord,
			List<Data2ValidateRuleBean> notEmptyRuleList, List<Data2ValidateRuleBean> uniqueRuleList, List<Data2ValidateRuleBean> customClassRuleList, List<String> errorList,
			List<String> notEmptyErrorList, List<String> uniqueErrorList, List<String> customClassErrorList, Locale locale) throws Exception {
		// A null error list is replaced with a local list so the stages below can add to it.
		if (errorList == null) {
			errorList = new ArrayList<String>();
		}

		IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");

		// ---------------------------------------------------------------
		// 第一步，先根据属性定义逐一验证参数取值是否满足定义的要求，如长度、数字格式等
		// ---------------------------------------------------------------
		Map<String, String> valueMapKeyByCode = new HashMap<String, String>();
		Iterator<BPM2ItemDefineBean> itemIterator = itemMapKeyByColCode.values().iterator();
		BPM2ItemDefineBean provinceItem = null;
		BPM2ItemDefineBean cityItem = null;
		BPM2ItemDefineBean countyItem = null;

		while (itemIterator.hasNext()) {
			BPM2ItemDefineBean item = itemIterator.next();

			// Reference lookup applies only to non-virtual fields and to virtual fields with an
			// indirect relation, so every item must carry a field bean. A match replaces the value
			// with the stored relate value and sets its display text.
			if (!Tools.isBlank(item.getRefTable()) && ("0".equals(item.getFieldBean().getIsVirtual()) || ("1".equals(item.getFieldBean().getIsVirtual()) && "indirect".equals(item.getFieldBean().getRelationType()))) ) {
				// 如果这个字段设置了参照表，且是实体字段或间接关联型虚拟字段，则在验证前先反向查询一下参照表，以便于获取字典代码值
				String referenceValue = item.getValue();
				if (!Tools.isBlank(referenceValue)) {
					IDFL2DataService dfl2DataService = (IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
					DFL2TableBean referencetableBean = dfl2DataService.getTableBeanByTabCode(item.getRefTable());
					if (referencetableBean == null) {
						// A missing reference table records an error, but the remaining checks
						// still run for this item.
						String errMsg = String.format("没有发现表[%s]，请确认该表是否被启用!", item.getRefTable());
						errorList.add(errMsg);
					} else {
						String strSql = "SELECT " + item.getRefRelateColumn() + "," + item.getRefDisplayColumn() + " FROM " + item.getRefTable();
						strSql += " WHERE " + item.getRefRelateColumn() + "='" + item.getValue().replace("'", "''") + "'";
						List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
						String strValue = "";
						String strValueDesc = "";
						if (retList != null && retList.size() > 0) {
							Map<String, Object> recordMap = retList.get(0);
							Object objValue = recordMap.get(item.getRefRelateColumn());
							if (objValue != null) {
								strValue = objValue.toString();
							}

							objValue = recordMap.get(item.getRefDisplayColumn());
							if (objValue != null) {
								strValueDesc = objValue.toString();
							}
						}

						// A value with no matching row records an error and keeps the submitted
						// value.
						if (Tools.isBlank(strValue)) {
							String errMsg = String.format("属性:%s的值:%s在引用表:%s不存在!", item.getName(), referenceValue, item.getRefTable());
							errorList.add(errMsg);
						} else {
							item.setValue(strValue);
							item.setValueDesc(strValueDesc);
						}
					}
				}
			}

			if (!Tools.isBlank(item.getValue())) {
				if (!Tools.isBlank(item.getValidateType())) {
					// Region items are only collected here and checked together after the loop. If
					// several items share one region type, the last one seen is kept.
					if ("provinceCN".equals(item.getValidateType())) {
						provinceItem = item;
					} else if ("cityCN".equals(item.getValidateType())) {
						cityItem = item;
					} else if ("countyCN".equals(item.getValidateType())) {
						countyItem = item;
					} else if ("countryCode".equals(item.getValidateType())) {
						if (SmartCRMAppContext.getAppContext().getCountryByCode(item.getValue()) == null) {
							String errMsg = String.format("属性:%s 不是合法的国家代码", item.getName());
							errorList.add(errMsg);
						}
					} else if ("regularExpr".equals(item.getValidateType())) {
						// The expression must match the whole value, because matches() is used. A
						// blank expression skips the check.
						if (!Tools.isBlank(item.getRegularExpr())) {
							Pattern pattern = Pattern.compile(item.getRegularExpr());
							Matcher matcher = pattern.matcher(item.getValue());
							if (!matcher.matches()) {
								String errMsg = String.format("属性:%s 格式不正确", item.getName());
								errorList.add(errMsg);
							}
						}
					} else if (!Tools.Validate(item.getValue(), item.getValidateType())) {
						String errMsg = String.format("属性:%s 格式不正确", item.getName());
						errorList.add(errMsg);
					}
				}

				if ("tree".equals(item.getShowType())) {
					// A level of -1 requires a leaf: the chosen option must have no children. A
					// value with no matching option passes.
					if (item.getForceTreeLevel() == -1) {
						// 如果数据强制选至最后一级，则需要判断一下是否为的最后一级
						DFL2OptionBean selOption = item.getOptionByID(item.getValue());
						List<DFL2OptionBean> childrens = selOption != null ? selOption.getChildrens() : null;
						if (childrens != null && childrens.size() > 0) {
							String errMsg = String.format("属性:%s 必须选定到最后1级", item.getName());
							errorList.add(errMsg);
						}
					} else if (item.getForceTreeLevel() > 0) {
						// 验证强制选到固定等级
						if (item.getValue().length() / 2 != item.getForceTreeLevel()) {
							String errMsg = String.format("属性:%s 必须选定到最第%d级", item.getName(), item.getForceTreeLevel());
							errorList.add(errMsg);
						}
					}
				} else if ("checkbox".equals(item.getShowType())) {
					// 对多选的选项值，按照两头加逗号的标准进行加工
					String destOptValue = item.getValue();
					if (!Tools.isBlank(destOptValue)) {
						if (!destOptValue.startsWith(",")) {
							destOptValue = "," + destOptValue;
						}
						if (!destOptValue.endsWith(",")) {
							destOptValue = destOptValue + ",";
						}
					}
					item.setValue(destOptValue);
				}

				// 验证长度
				if ("1".equals(item.getIsForceSize())) {
					if (item.getValue().length() < item.getMaxLen() && !Tools.isBlank(item.getAutoCompleteChar())) {
						// 尝试自动补齐长度
						String filledValue = item.getValue();
						for (int i = item.getValue().length(); i < item.getMaxLen(); i++) {
							filledValue = item.getAutoCompleteChar() + filledValue;
						}
						item.setValue(filledValue);
					}

					if (item.getValue().length() != item.getMaxLen()) {
						String errMsg = String.format("属性:%s 长度必须等于%d", item.getName(), item.getMaxLen());
						errorList.add(errMsg);
					}
				} else {
					// Without forced size, only the maximum length is checked.
					if (item.getValue().length() > item.getMaxLen()) {
						String errMsg = String.format("属性:%s 长度不允许超过%d", item.getName(), item.getMaxLen());
						errorList.add(errMsg);
					}
				}
			} else {
				// 验证非空
				if ("1".equals(item.getIsRequired())) {
					String errMsg = String.format("属性:%s 不允许为空", item.getName());
					errorList.add(errMsg);
				}
			}
			try {
				// Values are keyed by field code here, which is the key the not-empty and custom
				// class rules look up.
				valueMapKeyByCode.put(item.getFieldBean().getFieldCode(), item.getValue());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		// 验证省市区信息
		RegionBean provinceRegion = null;
		// Each region item is looked up by ID when numeric and by name otherwise. Cities are only
		// checked under a valid province, and counties under a valid city. Any failure returns at
		// once and skips every later stage.
		if (provinceItem != null) {
			if (Tools.validateLong(provinceItem.getValue())) {
				provinceRegion = SmartCRMAppContext.getAppContext().getRegionByID(provinceItem.getValue());
			} else {
				provinceRegion = SmartCRMAppContext.getAppContext().getProvinceByName(provinceItem.getValue());
			}
			if (provinceRegion == null) {
				String errMsg = String.format("属性:%s 不是合法的省份名称", provinceItem.getName());
				errorList.add(errMsg);
				return null;
			}

			// A valid region item's value is replaced with its node ID, in both the item and the
			// value map.
			provinceItem.setValue(provinceRegion.getNodeID());
			valueMapKeyByCode.put(provinceItem.getFieldBean().getFieldCode(), provinceItem.getValue());

			if (cityItem != null) {
				RegionBean cityRegion = null;
				if (Tools.validateLong(cityItem.getValue())) {
					cityRegion = SmartCRMAppContext.getAppContext().getRegionByID(cityItem.getValue());
				} else {
					cityRegion = SmartCRMAppContext.getAppContext().getCity(provinceRegion, cityItem.getValue());
				}
				if (cityRegion == null) {
					String errMsg = String.format("属性:%s 不是合法的城市名称", cityItem.getName());
					errorList.add(errMsg);
					return null;
				}

				cityItem.setValue(cityRegion.getNodeID());
				valueMapKeyByCode.put(cityItem.getFieldBean().getFieldCode(), cityItem.getValue());

				RegionBean countyRegion = null;
				if (countyItem != null) {
					if (Tools.validateLong(countyItem.getValue())) {
						countyRegion = SmartCRMAppContext.getAppContext().getRegionByID(countyItem.getValue());
					} else {
						countyRegion = SmartCRMAppContext.getAppContext().getCounty(cityRegion, countyItem.getValue());
					}
					if (countyRegion == null) {
						String errMsg = String.format("属性:%s 不是合法县级辖区名称", countyItem.getName());
						errorList.add(errMsg);
						return null;
					}

					countyItem.setValue(countyRegion.getNodeID());
					valueMapKeyByCode.put(countyItem.getFieldBean().getFieldCode(), countyItem.getValue());
				}
			}
		}

		// Errors from the basic checks end validation before any configured rule runs.
		if (errorList != null && errorList.size() > 0) {
			// 如果验证的基本信息未能通过，则直接返回校验失败结果，不再进行后面的逻辑分析评判判断
			return null;
		}

		// 开始调用功能配置的规则校验对象的验证
		// 验证非空规则
		DFL2Util.validateNotEmpty(valueMapKeyByCode, notEmptyRuleList, notEmptyErrorList);
		if (notEmptyErrorList != null && notEmptyErrorList.size() > 0) {
			for (int iIdx = 0; iIdx < notEmptyErrorList.size(); iIdx++) {
				errorList.add(notEmptyErrorList.get(iIdx));
			}
			return null;
		}

		// 调用功能组件配置的自定义类进行验证
		Map<String, DFL2FieldBean> fieldMapKeyByCode = new HashMap<String, DFL2FieldBean>();
		List<String> keyList = null;

		if (itemMapKeyByColCode != null && itemMapKeyByColCode.size() > 0) {
			keyList = new ArrayList<String>(itemMapKeyByColCode.keySet());
			for (int iValIdx = 0; iValIdx < keyList.size(); iValIdx++) {
				String keyValue = keyList.get(iValIdx);
				fieldMapKeyByCode.put(keyValue, itemMapKeyByColCode.get(keyValue).getFieldBean());
			}
		}

		DFL2Util.validateClass(fieldMapKeyByCode, valueMapKeyByCode, customClassRuleList, customClassErrorList);
		if (customClassErrorList != null && customClassErrorList.size() > 0) {
			for (int iIdx = 0; iIdx < customClassErrorList.size(); iIdx++) {
				errorList.add(customClassErrorList.get(iIdx));
			}
			return null;
		}

		// 验证唯一规则
		valueMapKeyByCode = new HashMap<String, String>();
		if (keyList != null && keyList.size() > 0) {
			for (int iValIdx = 0; iValIdx < keyList.size(); iValIdx++) {
				String keyValue = keyList.get(iValIdx);
				valueMapKeyByCode.put(keyValue, itemMapKeyByColCode.get(keyValue).getValue());
			}
		}

		// A conflict adds the rule's description to the errors and returns the existing record it
		// matched.
		BPM2FormRecordBean existRecord = validatUnique(jdbcService, formDefine, valueMapKeyByCode, oldRecord, uniqueRuleList, uniqueErrorList);
		if (uniqueErrorList != null && uniqueErrorList.size() > 0) {
			for (int iIdx = 0; iIdx < uniqueErrorList.size(); iIdx++) {
				errorList.add(uniqueErrorList.get(iIdx));
			}
			return existRecord;
		}

		return null;
	}

	/**
	 * Copies the map with single quotes doubled, keeping nulls, so values can be substituted into
	 * SQL literals. The caller's map is not modified.
	 */
	private static Map<String, String> quoteSqlValues(Map<String, String> valueMap) {
		Map<String, String> quotedMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : valueMap.entrySet()) {
			String value = entry.getValue();
			quotedMap.put(entry.getKey(), value == null ? null : value.replace("'", "''"));
		}
		return quotedMap;
	}

	/**
	 * Runs each unique rule in sorted order as a SELECT against the form's table. The first rule
	 * that finds a row adds its description as an error and returns that row as a record with all
	 * its items. Returns null when no rule finds a row.
	 */
	private static BPM2FormRecordBean validatUnique(IJDBCService jdbcService, BPM2FormDefineBean formDefine, Map<String, String> valueMapKeyByCode, BPM2FormRecordBean oldRecord,
			List<Data2ValidateRuleBean> uniqueRuleList, List<String> uniqueErrorList) throws Exception {
		if (uniqueRuleList == null || uniqueRuleList.size() <= 0) {
			return null;
		}

		// The caller's rule list is sorted in place.
		Collections.sort(uniqueRuleList);

		if (uniqueErrorList == null) {
			uniqueErrorList = new ArrayList<String>();
		}
		for (int iRuleIdx = 0; iRuleIdx < uniqueRuleList.size(); iRuleIdx++) {
			Data2ValidateRuleBean ruleBean = uniqueRuleList.get(iRuleIdx);
			// Rules with a blank expression are skipped, as are rules whose match condition is
			// false for the raw, unquoted values.
			if (StringUtils.isBlank(ruleBean.getRuleExpr())) {
				// 如果验证规则表达式为空，则跳过该规则
				continue;
			}

			// 判断条件表达式是否成立，如果成立，则真正执行进行验证
			boolean matchFlag = true;
			String matchRuleExpr = ruleBean.getMatchRuleExpr();

			if (!Tools.isBlank(matchRuleExpr)) {
				matchRuleExpr = matchRuleExpr.trim();
				matchFlag = ExprProcUtil.isVarConditionMatched(matchRuleExpr, valueMapKeyByCode);
			}

			// 只有在条件表达式成立的情况下，才进行实际的验证校验逻辑执行
			if (!matchFlag) {
				continue;
			}

			String ruleExpr = ruleBean.getRuleExpr().trim();

			// 将表达式中的字段替换为实际值
			ruleExpr = ExprProcUtil.replaceVarWithValue(ruleExpr, quoteSqlValues(valueMapKeyByCode));
			if (ruleExpr == null || ruleExpr.length() <= 0) {
				continue;
			}

			// 判断存不存在这样的数据
			String pkColumnCode = formDefine.getPKItem().getCode();

			StringBuffer sbSql = new StringBuffer(256);
			// The query has the form SELECT * FROM table [join] WHERE rule [AND table.pk<>'id'].
			// For example: SELECT * FROM CUST WHERE CUST.CODE='A1' AND CUST.ID<>'9'.
			sbSql.append("SELECT * FROM ").append(formDefine.getTableCode());

			String joinExpr = ruleBean.getJoinExpr();
			if (!Tools.isBlank(joinExpr)) {
				sbSql.append(" ").append(joinExpr.trim());
			}
			sbSql.append(" WHERE ").append(ruleExpr);

			// When updating, the record being edited is excluded so its unchanged values do not
			// count as a clash with itself.
			if (oldRecord != null) {
				// 更新模式 ，根据主键排除掉本记录
				sbSql.append(" AND ").append(formDefine.getTableCode()).append(".");
				sbSql.append(pkColumnCode).append("<>'").append(String.valueOf(oldRecord.getRecordID()).replace("'", "''")).append("'");
			}
			String strSql = sbSql.toString();
			sbSql = null;
			List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
			if (retList != null && retList.size() > 0) {
				// Only the first matching row is used, and its primary key column must be
				// non-null.
				Map<String, Object> recordMap = retList.get(0);
				Object objValue = recordMap.get(pkColumnCode);

				BPM2FormRecordBean record = new BPM2FormRecordBean(formDefine.getTableCode(), objValue.toString());

				IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
				// Items come from the form definition, or are loaded by form ID when that list is
				// empty.
				List<BPM2ItemDefineBean> oldItemList = formDefine.getAllItemList();
				if (oldItemList == null || oldItemList.size() == 0) {
					oldItemList = bpm2FormDefineService.getItemDefineList(formDefine.getFormID());
				}

				boolean bCreateTimeFound = false;
				boolean bCreateByFound = false;
				boolean bUpdateTimeFound = false;
				boolean bUpdateByFound = false;
				boolean bBatchNumFound = false;

				List<BPM2ItemDefineBean> newItemBeanList = new ArrayList<BPM2ItemDefineBean>();
				if (oldItemList != null && oldItemList.size() > 0) {
					for (int iColIdx = 0; iColIdx < oldItemList.size(); iColIdx++) {
						// Each item is cloned and given the row's column with the same code. A
						// missing column gives an empty string.
						BPM2ItemDefineBean itemBean = oldItemList.get(iColIdx).cloneMe();
						objValue = recordMap.get(itemBean.getCode());
						String value = "";
						if (objValue != null) {
							value = objValue.toString();
						}
						itemBean.setValue(value);

						newItemBeanList.add(itemBean);
						// These flags track which audit columns the form already defines. Each
						// missing one is appended below, so the record always ends up with all
						// five.
						if ("CREATE_TIME".equals(itemBean.getCode())) {
							bCreateTimeFound = true;
						} else if ("CREATE_BY".equals(itemBean.getCode())) {
							bCreateByFound = true;
						} else if ("UPDATE_TIME".equals(itemBean.getCode())) {
							bUpdateTimeFound = true;
						} else if ("UPDATE_BY".equals(itemBean.getCode())) {
							bUpdateByFound = true;
						} else if ("BATCH_NUM".equals(itemBean.getCode())) {
							bBatchNumFound = true;
						}
					}
				}

				if (!bCreateTimeFound) {
					BPM2ItemDefineBean newItem = new BPM2ItemDefineBean();
					newItem.setTableCode(formDefine.getTableCode());
					newItem.setCode("CREATE_TIME");
					newItem.setName("createTime");
					// Appended audit items take the row's value, or null when the column is
					// absent. BATCH_NUM is left unset instead.
					newItem.setValue(recordMap.get("CREATE_TIME") != null ? recordMap.get("CREATE_TIME").toString() : null);
					newItemBeanList.add(newItem);
				}
				if (!bCreateByFound) {
					BPM2ItemDefineBean newItem = new BPM2ItemDefineBean();
					newItem.setTableCode(formDefine.getTableCode());
					newItem.setCode("CREATE_BY");
					newItem.setName("createBy");
					newItem.setValue(recordMap.get("CREATE_BY") != null ? recordMap.get("CREATE_BY").toString() : null);
					newItemBeanList.add(newItem);
				}
				if (!bUpdateTimeFound) {
					BPM2ItemDefineBean newItem = new BPM2ItemDefineBean();
					newItem.setTableCode(formDefine.getTableCode());
					newItem.setCode("UPDATE_TIME");
					newItem.setName("upateTime");
					newItem.setValue(recordMap.get("UPDATE_TIME") != null ? recordMap.get("UPDATE_TIME").toString() : null);
					newItemBeanList.add(newItem);
				}
				if (!bUpdateByFound) {
					BPM2ItemDefineBean newItem = new BPM2ItemDefineBean();
					newItem.setTableCode(formDefine.getTableCode());
					newItem.setCode("UPDATE_BY");
					newItem.setName("upateBy");
					newItem.setValue(recordMap.get("UPDATE_BY") != null ? recordMap.get("UPDATE_BY").toString() : null);
					newItemBeanList.add(newItem);
				}
				if (!bBatchNumFound) {
					BPM2ItemDefineBean newItem = new BPM2ItemDefineBean();
					newItem.setTableCode(formDefine.getTableCode());
					newItem.setCode("BATCH_NUM");
					newItem.setName("batchNum");
					if (recordMap.get("BATCH_NUM") != null) {
						newItem.setValue(recordMap.get("BATCH_NUM").toString());
					}
					newItemBeanList.add(newItem);
				}

				record.setColumnList(newItemBeanList);

				// Returning here means later rules are not checked once one conflict is found.
				uniqueErrorList.add(ruleBean.getRuleDesc());
				return record;
			}
		}

		return null;
	}
}
