/*
 * Reads and deletes rows of a form's underlying table through Spring's JdbcTemplate, building the
 * SQL text at call time from the form, field and table beans. The two form-driven readers follow
 * one pattern: the main table gets the alias "tab", and each related table that has an entry in
 * refFieldRelaMap is LEFT JOINed under the alias "tab_<index>". Their select list comes from the
 * used fields, with the primary key column added when it is missing. Each result row is a column
 * map that becomes a DFL2FormRecordBean holding beans from cloneMe whose values are strings, with
 * dates cut to 10 or 19 characters by show type. keyValue converts a string key to the type its
 * column expects before it is bound.
 */
package com.garvatia.acrm.dfl2.view.form.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Gets its JdbcTemplate from JdbcDaoSupport, so a DataSource or JdbcTemplate must be set on it
 * before any method runs.
 */
public class DFL2FormInstanceJdbc extends JdbcDaoSupport implements IDFL2FormInstanceJdbc {

	/**
	 * Loads one form record by primary key, joining related tables so virtual fields that show
	 * another table's column can be read. Returns null for a blank recordID or when no row
	 * matches.
	 */
	@Override
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean formBean, String recordID, Map<String, DFL2FieldBean> indirectFieldMapByCode, List<DFL2TableBean> tableList, Map<String, String> refFieldRelaMap) throws Exception {
		if (Tools.isBlank(recordID)) {
			return null;
		}
		StringBuffer sbSql  = new StringBuffer();
		String pkTableCode  = formBean.getTableBean().getTableCode();
		String pkFieldCode  = formBean.getTableBean().getPKFieldBean().getFieldCode();
		//包含了可以直接关联过来显示字段。
		List<DFL2FieldBean> userdFieldList = formBean.getUserdFieldList();
		// With no table list, or only one table, nothing is joined, so virtual fields are dropped
		// and only real columns are selected.
		if(tableList == null || tableList.size() == 1){
			userdFieldList = formBean.getUserdUnVirtualFieldList();
		}
		//根据关联表的关联条件（用于生成SQL中FROM后面的语句，结果是别名生成的表单）
		if(refFieldRelaMap == null){
			refFieldRelaMap = new HashMap<String, String>();
		}
		//父表无需传参。
		if(indirectFieldMapByCode == null){
			indirectFieldMapByCode = new HashMap<String, DFL2FieldBean>();
		}
		//key是表名，value是别名
		Map<String, String> aliasTabCodeMap =new HashMap<String, String>();
		//---------------根据TableList（即：Form涉及到的表单集合）生成SQL中的FROM语句。
		//	如：SELECT A.COL,B.COL FROM T_USER A LEFT JOIN T_CUSTOMCOL B ON A.COL=B.TD 
		//1、首先加入主表的表名，并设置成别名为tab：
		//	 得到语句：表名 tab
		sbSql.append(pkTableCode).append(" tab");
		// The main table is registered first so that relations pointing at it can resolve to "tab"
		// in the loop below.
		aliasTabCodeMap.put(pkTableCode, "tab");
		//2、依次加入关联表，先设置关联关系
		if(tableList != null && tableList.size()>0){
			// Table order matters: a relation is rewritten only when its parent table was already
			// aliased, either as the main table or earlier in this loop. A child listed before its
			// parent is skipped without a join.
			for(int iTableIdx=0; iTableIdx<tableList.size(); iTableIdx++){
				String tableCode = tableList.get(iTableIdx).getTableCode();
				// The main table is already in the FROM text.
				if(pkTableCode.equals(tableCode)){
					continue;
				}
				String refFieldRelaVal = refFieldRelaMap.get(tableCode);
				// A table with no relation entry is not joined, so its fields find no alias below
				// and are left out of the select list.
				if(Tools.isBlank(refFieldRelaVal)){
					continue;
				}
				// The alias uses the list index rather than a running count, so aliases stay
				// unique but may skip numbers, e.g. tab_2 directly after tab_0 when index 1 was
				// skipped.
				String aliasTabCode = new StringBuilder("tab_").append(iTableIdx).toString();
				aliasTabCodeMap.put(tableCode, aliasTabCode);
				//将关联关系中的实体表名，变成其对应的别名。
				//	即：关联关系的格式为:关联字段=主表名.主表字段
				//		需要将主表名变换成别名
				String parentTableCode = refFieldRelaVal.substring(refFieldRelaVal.indexOf("=")+1, refFieldRelaVal.indexOf("."));
				String aliasParentTableCode = aliasTabCodeMap.get(parentTableCode);
				if(Tools.isBlank(aliasParentTableCode)){
					continue;
				}
				// For example, CUST_ID=T_CUST.ID becomes CUST_ID=tab.ID when T_CUST is the main
				// table. The ON clause below then prefixes the child alias, giving
				// tab_1.CUST_ID=tab.ID.
				refFieldRelaVal = refFieldRelaVal.substring(0, refFieldRelaVal.indexOf("=")+1) + aliasParentTableCode + refFieldRelaVal.substring(refFieldRelaVal.indexOf("."));
				sbSql.append(" LEFT JOIN ").append(tableCode).append(" ").append(aliasTabCode);
				sbSql.append(" ON ").append(aliasTabCode+".").append(refFieldRelaVal);
			}
		}
		//-------将SB中的FROM语句，放入临时变量strTabs中
		String strTabs = sbSql.toString();
		// The one buffer is cleared after each part, so the FROM text, the select list and the
		// final statement are built in turn.
		sbSql.delete(0, sbSql.length());
		//---------------根据fieldList生成显示字段
		if(userdFieldList!=null && userdFieldList.size()>0){
			for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
				DFL2FieldBean fieldBean = userdFieldList.get(iFieldIdx);
				// A virtual field with neither a referenced table nor a relation type has no
				// column in any table, so naming it would break the SQL.
				if("1".equals(fieldBean.getIsVirtual()) && Tools.isBlank(fieldBean.getRefTableCode())
						&& Tools.isBlank(fieldBean.getRelationType())){
					//没有任何关联的虚拟字段，不参与查询
					continue;
				}
				String aliasTabCode = aliasTabCodeMap.get(fieldBean.getTableBean().getTableCode());
				String showFieldCode = fieldBean.getFieldCode();
				// The linked field reads its referenced table's display column and is renamed with
				// AS to its own field code. The result map below then finds it under the same key
				// as a real column.
				if("1".equals(fieldBean.getIsVirtual()) && !Tools.isBlank(fieldBean.getRefTableCode())
					&& !Tools.isBlank(fieldBean.getRelationType())){
					//可以直接显示其他表属性的字段，其表名是那个字段的refTableCode
					aliasTabCode = aliasTabCodeMap.get(fieldBean.getRefTableCode());
					//这些字段指定的自己关联表的字段名
					showFieldCode = fieldBean.getRefDispFieldCode() + " AS " + fieldBean.getFieldCode();
				}
				// A field whose table was never joined has no alias. Leaving it out keeps the SQL
				// valid, and its value comes back as an empty string.
				if(Tools.isBlank(aliasTabCode)){
					continue;
				}
				sbSql.append(aliasTabCode+ ".").append(showFieldCode).append(",");
			}
		}
		//--------将SB中的显示字段，放入临时变量 strShows中。
		String strShow = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strShow)){
			//当前显示字段为空，则设置成 *
			strShow = " tab.* ";
		}else{
			// The leading comma lets the contains check match the first column as well: ",tab.ID,"
			// is found whether ID comes first or last.
			strShow = "," + strShow;
			//判断记录ID等列是否加入到了当前字段列表中
			if(!strShow.contains(new StringBuilder(",tab.").append(pkFieldCode).append(",").toString())){
				//没有，需要添加--要求记录ID主键列始终要显示，否则更新时，不能对上
				strShow += "tab." + pkFieldCode + ",";
			}
			//首尾去逗号
			strShow = strShow.substring(1, strShow.length()-1);
		}
		//---------拼接完成的SQL语句，完整格式如下：
		//SELECT [strShows] FROM [strTabs] WHERE tab.[pkFieldCode]=?
		//其中 [strTabs]格式为：
		//	[tab1]A LEFT JOIN [tab2]B ON A.Col=B.Co;[tab3]C ON B.Col1=C.Col2
		List<Object> sqlParams = new ArrayList<Object>();
		sbSql.append("SELECT ").append(strShow).append(" FROM ").append(strTabs);
		sbSql.append(" WHERE tab.").append(pkFieldCode).append("=?");
		// The key is converted to the key column's data type before binding, e.g. a number key
		// goes in as a BigDecimal.
		sqlParams.add(keyValue(formBean.getTableBean().getPKFieldBean().getDataType(), recordID));
		//多表关联的情况下，补充可直接关联过来的限制条件
		//如：父表的字段限制条件。
		//防止生成出来的记录有多个主表记录能够对上，需要增加父表记录的条件
		if(tableList!=null && tableList.size()>1 && formBean.getUserdInDirectVirtuaFieldList()!=null && formBean.getUserdInDirectVirtuaFieldList().size()>0){
			for(int iIdx=0; iIdx<formBean.getUserdInDirectVirtuaFieldList().size(); iIdx++){
				DFL2FieldBean indirectFieldBean = formBean.getUserdInDirectVirtuaFieldList().get(iIdx);
				// The form's bean supplies only the field code; the caller's map supplies the bean
				// that carries the value. A field that was not passed in adds no condition.
				indirectFieldBean = indirectFieldMapByCode.get(indirectFieldBean.getFieldCode());
				if(indirectFieldBean == null){
					//没有传入此字段，则跳过
					continue;
				}
				//找到此字段对应的父表别名是什么
				String indirectAliasTabCode = aliasTabCodeMap.get(indirectFieldBean.getRefTableCode());
				if(Tools.isBlank(indirectFieldBean.getValue()) || Tools.isBlank(indirectAliasTabCode)){
					//如果没有传递此参数，则跳过
					continue;
				}
				//拼接出 C.COL2 = ? 这样的条件（C是父表的别名），由AND关联
				sbSql.append(" AND ").append(indirectAliasTabCode+".").append(indirectFieldBean.getRefDispFieldCode()).append("=?");
				// These values are bound as plain strings, unlike the key, and each is added right
				// after its "?" is appended, so parameters stay in step with the markers.
				sqlParams.add(indirectFieldBean.getValue());
			}
		}
		String searchSql = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		//---------执行查询语句，返回结果
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, sqlParams.toArray());
		//--------将查询到的结果，进行封装，返回
		DFL2FormRecordBean record = null;
		// Only the first row is used; any further rows produced by the joins are dropped.
		if(resultList!=null && resultList.size()>0){
			Map<String, Object> recordMap = resultList.get(0);
			Object objValue = recordMap.get(pkFieldCode);
			String strValue = objValue.toString();
			// The record ID is the key column's value as text, paired with the form's ID.
			record = new DFL2FormRecordBean(formBean.getId(), strValue);
			if(userdFieldList!=null && userdFieldList.size()>0){
				List<DFL2FieldBean> recordFieldList = new ArrayList<DFL2FieldBean>();
				for(int iIdx=0; iIdx<userdFieldList.size(); iIdx++){
					// Values are set on the bean returned by cloneMe, not on the entry of the
					// form's field list.
					DFL2FieldBean currFieldBean = userdFieldList.get(iIdx).cloneMe();
					objValue = recordMap.get(currFieldBean.getFieldCode());
					strValue = null;
					if(objValue!=null){
						if(objValue instanceof Date){
							// Dates are formatted by DateTimeUtil and then cut: a "date" field
							// keeps the first 10 characters and a "datetime" field the first 19.
							// Shorter text is kept whole, and other show types keep the full text.
							strValue = DateTimeUtil.convertDateToStr((Date)objValue);
							if("date".equals(currFieldBean.getShowType())){
								if(strValue.length() >= 10){
									strValue = strValue.substring(0, 10);
								}
							}else if("datetime".equals(currFieldBean.getShowType())){
								if(strValue.length() >= 19){
									strValue = strValue.substring(0, 19);
								}
							}
						}else{
							strValue = objValue.toString();
						}
						currFieldBean.setValue(strValue);
					}else{
						// A null column becomes an empty string, the same as a field that was not
						// selected at all.
						currFieldBean.setValue("");
					}
					recordFieldList.add(currFieldBean);
				}
				record.setFieldList(recordFieldList);
			}
			return record;
		}
		return record;
	}
	
	/**
	 * Single-table variant: selects the listed columns, or every column when the list is empty,
	 * from tableCode by key. The record gets form ID 0 because no form bean is given.
	 */
	@Override
	public DFL2FormRecordBean getFormRecordByPK(String tableCode,String pkFieldCode,String pkFieldDataType,
			List<DFL2FieldBean> fieldList, String pkValue) throws Exception {
		if (Tools.isBlank(pkValue)) {
			return null;
		}
		//根据fieldList生成显示字段
		StringBuffer sbSql  = new StringBuffer();
		if(fieldList!=null && fieldList.size()>0){
			for(int iFieldIdx=0; iFieldIdx<fieldList.size(); iFieldIdx++){
				DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
				// Field codes are used bare, without an alias, because only one table is queried.
				sbSql.append(fieldBean.getFieldCode()).append(",");
			}
		}
		//--------将SB中的显示字段，放入临时变量 strShows中。
		String strShow = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strShow)){
			//当前显示字段为空，则设置成 *
			strShow = " * ";
		}else{
			strShow = "," + strShow;
			//判断记录ID等列是否加入到了当前字段列表中
			if(!strShow.contains(new StringBuilder(",").append(pkFieldCode).append(",").toString())){
				//没有，需要添加--要求记录ID主键列始终要显示，否则更新时，不能对上
				strShow += pkFieldCode + ",";
			}
			//首尾去逗号
			strShow = strShow.substring(1, strShow.length()-1);
		}
		//---------拼接完成的SQL语句，完整格式如下：
		//SELECT [strShows] FROM [tableCode] WHERE [pkFieldCode]=?
		sbSql.append("SELECT ").append(strShow).append(" FROM ").append(tableCode);
		sbSql.append(" WHERE ").append(pkFieldCode).append("=?");
		String searchSql = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		//---------执行查询语句，返回结果
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, new Object[]{keyValue(pkFieldDataType, pkValue)});
		//--------将查询到的结果，进行封装，返回
		DFL2FormRecordBean record = null;
		if(resultList!=null && resultList.size()>0){
			Map<String, Object> recordMap = resultList.get(0);
			Object objValue = recordMap.get(pkFieldCode);
			// The record ID is the key as the row returns it, turned into text.
			String strValue = objValue.toString();
			record = new DFL2FormRecordBean(Long.valueOf(0L), strValue);
			if(fieldList!=null && fieldList.size()>0){
				List<DFL2FieldBean> recordFieldList = new ArrayList<DFL2FieldBean>();
				for(int iIdx=0; iIdx<fieldList.size(); iIdx++){
					DFL2FieldBean currFieldBean = fieldList.get(iIdx).cloneMe();
					objValue = recordMap.get(currFieldBean.getFieldCode());
					strValue = null;
					if(objValue!=null){
						if(objValue instanceof Date){
							strValue = DateTimeUtil.convertDateToStr((Date)objValue);
							if("date".equals(currFieldBean.getShowType())){
								if(strValue.length() >= 10){
									strValue = strValue.substring(0, 10);
								}
							}else if("datetime".equals(currFieldBean.getShowType())){
								if(strValue.length() >= 19){
									strValue = strValue.substring(0, 19);
								}
							}
						}else{
							strValue = objValue.toString();
						}
						currFieldBean.setValue(strValue);
					}else{
						currFieldBean.setValue("");
					}
					recordFieldList.add(currFieldBean);
				}
				record.setFieldList(recordFieldList);
			}
			return record;
		}
		return record;
	}

	/**
	 * Deletes the one row whose key equals recordID, in the form's main table only; joined tables
	 * are not touched. A blank recordID does nothing.
	 */
	@Override
	public void deleteFormRecordByPK(DFL2FormBean formBean, String recordID) throws Exception{
		if (Tools.isBlank(recordID)) {
			return;
		}
		String strSql = "DELETE FROM "+formBean.getTableBean().getTableCode()
				+" WHERE "+formBean.getTableBean().getPKFieldBean().getFieldCode()
				+"=?";
		this.getJdbcTemplate().update(strSql, new Object[]{keyValue(formBean.getTableBean().getPKFieldBean().getDataType(), recordID)});
	}

	/** The key's value as the column of its field's data type takes it (DFL2DataService: number BIGINT, datetime TIMESTAMP). */
	private static Object keyValue(String dataType, String value) {
		// A datetime key of ten or fewer characters is taken as a day and gets " 00:00:00"
		// appended, as Timestamp.valueOf needs a time part. Text in any other layout throws
		// IllegalArgumentException.
		if ("datetime".equals(dataType)) {
			return Timestamp.valueOf(value.trim().length() <= 10 ? value.trim() + " 00:00:00" : value.trim());
		}
		// Number keys go through BigDecimal, so long digit strings and decimals keep their exact
		// value and non-numeric text throws NumberFormatException. Any other data type is bound as
		// the untrimmed string.
		return "number".equals(dataType) ? new BigDecimal(value.trim()) : value;
	}
	
	
	/**
	 * Deletes every row of tableCode that matches the given condition text, which is placed in the
	 * SQL as written. A blank condition deletes nothing.
	 */
	@Override
	public void deleteFormRecords(String tableCode, String limitsExpr) throws Exception {
		if (Tools.isBlank(limitsExpr)) {
			return;
		}
		String strSql = "DELETE FROM "+tableCode+" WHERE "+limitsExpr;
		this.getJdbcTemplate().execute(strSql);
	}

	/**
	 * Lists the form's records with joins, using the form's query items as WHERE, its sort items
	 * as ORDER BY, and paging when a pager is given. Returns null, not an empty list, when no row
	 * matches.
	 */
	@Override
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, List<DFL2FieldBean> gridFieldList,
			List<DFL2TableBean> tableList, Map<String, String> refFieldRelaMap,String joinMode,Pager pager) throws Exception {
		StringBuffer sbSql  = new StringBuffer();
		String pkTableCode  = formBean.getTableBean().getTableCode();
		String pKFieldCode  = formBean.getTableBean().getPKFieldBean().getFieldCode();
		List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
		List<DFL2FormSortItemBean> sortItemList = formBean.getSortItemList();
		//包含了可以直接关联过来显示字段。
		List<DFL2FieldBean> userdFieldList = gridFieldList;
		// A null or empty grid list falls back to the form's default field list.
		if(gridFieldList==null || gridFieldList.size()==0){
			//如果本次调用，没有要求使用特殊的显示字段列表，则采用表单默认的
			userdFieldList = formBean.getUserdFieldList();
		}
		//将排序用到的字段，加入到 showFields中，二次显示
		if(sortItemList!=null && sortItemList.size()>0){
			for(int iItemIdx=0; iItemIdx<sortItemList.size(); iItemIdx++){
				// Sort fields are added so they are selected too, since the query uses DISTINCT
				// and databases commonly require ORDER BY columns to appear in a DISTINCT select
				// list.
				userdFieldList.add(sortItemList.get(iItemIdx).getFieldBean());
			}
		}
		// LinkedHashMap keeps first-seen order, and a later bean with the same code replaces the
		// earlier value in place, e.g. codes A,B,A give A,B holding the second A's bean.
		Map<String, DFL2FieldBean> userdFieldMap = new LinkedHashMap<String, DFL2FieldBean>();
		//加入排序字段后可能出现重复字段，需要按字段编码去重。
		for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
			userdFieldMap.put(userdFieldList.get(iFieldIdx).getFieldCode(), userdFieldList.get(iFieldIdx));
		}
		userdFieldList = new ArrayList<DFL2FieldBean>(userdFieldMap.values());
		//根据关联表的关联条件（用于生成SQL中FROM后面的语句，结果是别名生成的表单）
		if(refFieldRelaMap == null){
			refFieldRelaMap = new HashMap<String, String>();
		}
		//key是表名，value是别名
		Map<String, String> aliasTabCodeMap =new HashMap<String, String>();
		//---------------根据TableList（即：Form涉及到的表单集合）生成SQL中的FROM语句。
		//	如：SELECT DISTINCT A.COL,B.COL FROM T_USER A LEFT JOIN T_CUSTOMCOL B ON A.COL=B.TD 
		//1、首先加入主表的表名，并设置成别名为tab：
		//	 得到语句：表名 tab
		sbSql.append(pkTableCode).append(" tab");
		aliasTabCodeMap.put(pkTableCode, "tab");
		//2、依次加入关联表，先设置关联关系
		for(int iTableIdx=0; iTableIdx<tableList.size(); iTableIdx++){
			String tableCode = tableList.get(iTableIdx).getTableCode();
			if(pkTableCode.equals(tableCode)){
				continue;
			}
			String refFieldRelaVal = refFieldRelaMap.get(tableCode);
			if(Tools.isBlank(refFieldRelaVal)){
				continue;
			}
			String aliasTabCode = new StringBuilder("tab_").append(iTableIdx).toString();
			aliasTabCodeMap.put(tableCode, aliasTabCode);
			//将关联关系中的实体表名，变成其对应的别名。
			//	即：关联关系的格式为:关联字段=主表名.主表字段
			//		需要将主表名变换成别名
			String parentTableCode = refFieldRelaVal.substring(refFieldRelaVal.indexOf("=")+1, refFieldRelaVal.indexOf("."));
			String aliasParentTableCode = aliasTabCodeMap.get(parentTableCode);
			if(Tools.isBlank(aliasParentTableCode)){
				continue;
			}
			refFieldRelaVal = refFieldRelaVal.substring(0, refFieldRelaVal.indexOf("=")+1) + aliasParentTableCode + refFieldRelaVal.substring(refFieldRelaVal.indexOf("."));
			sbSql.append(" LEFT JOIN ").append(tableCode).append(" ").append(aliasTabCode);
			sbSql.append(" ON ").append(aliasTabCode+".").append(refFieldRelaVal);
		}
		//-------将SB中的FROM语句，放入临时变量strTabs中
		String strTabs = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		//---------------根据fieldList生成显示字段
		if(userdFieldList!=null && userdFieldList.size()>0){
			for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
				DFL2FieldBean fieldBean = userdFieldList.get(iFieldIdx);
				// Here a virtual field is skipped only when it has no referenced table. One that
				// has a table but no relation type falls through to its own table's alias and
				// field code.
				if("1".equals(fieldBean.getIsVirtual()) && Tools.isBlank(fieldBean.getRefTableCode())){
					//没有关联表的虚拟字段，不参与查询
					continue;
				}
				String aliasTabCode = aliasTabCodeMap.get(fieldBean.getTableBean().getTableCode());
				String showFieldCode = fieldBean.getFieldCode();
				if("1".equals(fieldBean.getIsVirtual()) && !Tools.isBlank(fieldBean.getRefTableCode())
						&& !Tools.isBlank(fieldBean.getRelationType())){
					//可以直接显示其他表属性的字段，其表名是那个字段的refTableCode
					aliasTabCode = aliasTabCodeMap.get(fieldBean.getRefTableCode());
					//这些字段指定的自己关联表的字段名
					showFieldCode = fieldBean.getRefDispFieldCode() + " AS " + fieldBean.getFieldCode();
				}
				if(Tools.isBlank(aliasTabCode)){
					continue;
				}
				sbSql.append(aliasTabCode+".").append(showFieldCode).append(",");
			}
		}
		//--------将SB中的显示字段，放入临时变量 strShows中。
		String strShow = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strShow)){
			//当前显示字段为空，则设置成 *
			strShow = " tab.* ";
		}else{
			strShow = "," + strShow;
			//判断记录ID等列是否加入到了当前字段列表中
			if(!strShow.contains(new StringBuilder(",tab.").append(pKFieldCode).append(",").toString())){
				//没有，需要添加--要求记录ID主键列始终要显示，否则更新时，不能对上
				strShow += "tab." + pKFieldCode + ",";
			}
			//首尾去逗号
			strShow = strShow.substring(1, strShow.length()-1);
			// DISTINCT is added only when columns are named; the "tab.*" fallback runs without it.
			// Joins can repeat a main row once per matching child, and DISTINCT folds rows that
			// are identical.
			strShow = " DISTINCT "+strShow;
		}
		//-------将拼接出来的条件（注意，是拼好的条件串）对应的条件串 放入临时变量strWheres中
		//--------查询条件中字段相关的格式化转换，在 FormatQueryString（）中完成。
		String strWhere = DFL2Util.formatQueryString(formItemList,aliasTabCodeMap);
		//-------当格式化转换后的查询条件串，由and/or打头时，需要将此and/or删除，否则在拼WHERE SQL语句时，会多出来一个，导致语法错误。
		if(!Tools.isBlank(strWhere)){
			strWhere = strWhere.trim();
			// (?s) lets "." match newlines, and \b requires a word break, so "OR a=1" becomes
			// "a=1" while "ORDER_NO=1" is kept. Mixed case such as "Or" is not stripped.
			if(strWhere.matches("(?s)(or|OR)\\b.*")){
				strWhere = strWhere.substring(2).trim();
			}else if(strWhere.matches("(?s)(and|AND)\\b.*")){
				strWhere = strWhere.substring(3).trim();
			}
		}
		//----------拼装完成排序相关语句
		if(sortItemList != null && sortItemList.size()>0){
			for(int iItemIdx=0; iItemIdx<sortItemList.size(); iItemIdx++){
				DFL2FieldBean fieldBean = sortItemList.get(iItemIdx).getFieldBean();
				// Sort items use the bare field code plus the sort type, e.g. " NAME desc, AGE
				// asc" once the trailing comma is cut.
				sbSql.append(" ").append(fieldBean.getFieldCode()).append(" ").append(sortItemList.get(iItemIdx).getSortType()).append(",");
			}
		}
		String strSort = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strSort)){
			//当前排序字段为空，则设置成 按主键ASC排序
			strSort = new StringBuilder(" ").append(pKFieldCode).append(" asc").toString();
		}else{
			//去尾部逗号即可
			strSort = strSort.substring(0, strSort.length()-1);
		}
		String searchSql = "";
		if(pager!=null){
			//------分页相关内容
			int nStartRow = pager.getStartRow();
			// Rows run from the pager's start row to currentPage*pageSize, e.g. page 3 with a size
			// of 20 ends at row 60.
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			//------查询满足条件的总记录条数
			String strCountSql = "SELECT COUNT(*) AS RECCOUNT FROM "+strTabs;
			if(strWhere.trim().length()>0){
				strCountSql += " WHERE "+strWhere;
			}
			int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql);
			// Pages round up: 45 rows at 20 per page give 45/20 = 2, plus 1 for the remainder of
			// 5, so 3 pages. The page size must be above zero.
			int nTotalPages = nTotalRecordCount/pager.getPageSize();
			if(nTotalRecordCount%pager.getPageSize()>0){
				nTotalPages += 1;
			}
			pager.setTotalRows(nTotalRecordCount);
			pager.setTotalPages(nTotalPages);
			// The paged statement is built by the converter from SmartCRMAppContext, so its SQL
			// form follows the configured database.
			searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShow, strTabs, strWhere, strSort, nStartRow, nEndRow);
		}else{
			//---------拼接完成的SQL语句，完整格式如下：
			//SELECT DISTINCT [strShows] FROM [strTabs] WHERE [strWheres] ORDER BY [strSorts]
			//其中 [strTabs]格式为：
			//	[tab1]A LEFT JOIN [tab2]B ON A.Col=B.Co;[tab3]C ON B.Col1=C.Col2
			searchSql = new StringBuilder("SELECT ").append(strShow)
					.append(" FROM ").append(strTabs).toString();
			if(strWhere.trim().length()>0){
				searchSql += " WHERE "+strWhere;
			}
			searchSql += " ORDER BY "+strSort;
		}
		List<DFL2FormRecordBean> retList = null;
		// All values are already inline in the SQL text, so no bind parameters are passed.
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql);
		if(resultList!=null && resultList.size()>0){
			retList = new ArrayList<DFL2FormRecordBean>();
			for(int recNo=0; recNo<resultList.size(); recNo++){
				Map<String, Object> recordMap = resultList.get(recNo);
				// The key column is always selected, through either the appended tab.<key> or
				// tab.*, so every row yields a record ID.
				Object obj = recordMap.get(pKFieldCode);
				String objValue = obj.toString();
				DFL2FormRecordBean record = new DFL2FormRecordBean(formBean.getId(), objValue);
				if(userdFieldList != null && userdFieldList.size()>0){
					List<DFL2FieldBean> recordFieldList = new ArrayList<DFL2FieldBean>();
					for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
						DFL2FieldBean currFieldBean = userdFieldList.get(iFieldIdx).cloneMe();
						obj = recordMap.get(currFieldBean.getFieldCode());
						// A null column keeps this empty string, so every field bean gets a
						// non-null value.
						objValue = "";
						if(obj!=null){
							if(obj instanceof Date){
								objValue = DateTimeUtil.convertDateToStr((Date)obj);
								if("date".equals(currFieldBean.getShowType())){
									if(objValue.length() >= 10){
										objValue = objValue.substring(0, 10);
									}
								}else if("datetime".equals(currFieldBean.getShowType())){
									if(objValue.length() >= 19){
										objValue = objValue.substring(0, 19);
									}
								}
							}else{
								objValue = obj.toString();
							}
						}
						currFieldBean.setValue(objValue);
						recordFieldList.add(currFieldBean);
					}
					record.setFieldList(recordFieldList);
				}
				retList.add(record);
			}
			return retList;
		}
		return retList;
	}

	/**
	 * Lists rows of the form's main table only, with no joins, filtered by the caller's condition
	 * text and ordered by the form's sort items. Returns null for a blank condition or when no row
	 * matches.
	 */
	@Override
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, String limitsExpr) throws Exception {
		if (Tools.isBlank(limitsExpr)) {
			return null;
		}
		StringBuffer sbSql  = new StringBuffer();
		String pKFieldCode  = formBean.getTableBean().getPKFieldBean().getFieldCode();
		//包含了可以直接关联过来显示字段。
		List<DFL2FieldBean> userdFieldList = formBean.getUserdFieldList();
		List<DFL2FormSortItemBean> sortItemList = formBean.getSortItemList();
		//---------------根据fieldList生成显示字段（虚拟字段不参与查询）
		if(userdFieldList!=null && userdFieldList.size()>0){
			for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
				DFL2FieldBean fieldBean = userdFieldList.get(iFieldIdx);
				// Every virtual field is skipped, linked or not, because no related table is
				// joined. Its bean below therefore gets an empty value.
				if("1".equals(fieldBean.getIsVirtual())){
					continue;
				}
				sbSql.append(fieldBean.getFieldCode()).append(",");
			}
		}
		//--------将SB中的显示字段，放入临时变量 strShows中。
		String strShow = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strShow)){
			//当前显示字段为空，则设置成 *
			strShow = " * ";
		}else{
			strShow = "," + strShow;
			//判断记录ID等列是否加入到了当前字段列表中
			if(!strShow.contains(new StringBuilder(",").append(pKFieldCode).append(",").toString())){
				//没有，需要添加--要求记录ID主键列始终要显示，否则更新时，不能对上
				strShow += pKFieldCode + ",";
			}
			//首尾去逗号
			strShow = strShow.substring(1, strShow.length()-1);
		}
		//----------拼装排序相关语句
		if(sortItemList != null && sortItemList.size()>0){
			for(int iItemIdx=0; iItemIdx<sortItemList.size(); iItemIdx++){
				DFL2FieldBean fieldBean = sortItemList.get(iItemIdx).getFieldBean();
				// Same sort text as the joined reader; the field codes need no alias because only
				// the main table is queried.
				sbSql.append(" ").append(fieldBean.getFieldCode()).append(" ").append(sortItemList.get(iItemIdx).getSortType()).append(",");
			}
		}
		String strSort = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		if(Tools.isBlank(strSort)){
			//当前排序字段为空，则设置成 按主键ASC排序
			strSort = new StringBuilder(" ").append(pKFieldCode).append(" asc").toString();
		}else{
			//去尾部逗号即可
			strSort = strSort.substring(0, strSort.length()-1);
		}
		//SELECT [strShows] FROM [tableCode] WHERE [limitsExpr] ORDER BY [strSorts]
		String searchSql = "SELECT "+strShow+" FROM "+formBean.getTableBean().getTableCode();
		if(!Tools.isBlank(limitsExpr)){
			searchSql += " WHERE "+limitsExpr;
		}
		searchSql += " ORDER BY "+strSort;
		List<DFL2FormRecordBean> retList = null;
		// The condition text is inline, so the query runs without bind parameters.
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql);
		if(resultList!=null && resultList.size()>0){
			retList = new ArrayList<DFL2FormRecordBean>();
			for(int recNo=0; recNo<resultList.size(); recNo++){
				Map<String, Object> recordMap = resultList.get(recNo);
				Object obj = recordMap.get(pKFieldCode);
				String objValue = obj.toString();
				DFL2FormRecordBean record = new DFL2FormRecordBean(formBean.getId(), objValue);
				if(userdFieldList != null && userdFieldList.size()>0){
					List<DFL2FieldBean> recordFieldList = new ArrayList<DFL2FieldBean>();
					for(int iFieldIdx=0; iFieldIdx<userdFieldList.size(); iFieldIdx++){
						DFL2FieldBean currFieldBean = userdFieldList.get(iFieldIdx).cloneMe();
						obj = recordMap.get(currFieldBean.getFieldCode());
						objValue = "";
						if(obj!=null){
							if(obj instanceof Date){
								objValue = DateTimeUtil.convertDateToStr((Date)obj);
								if("date".equals(currFieldBean.getShowType())){
									if(objValue.length() >= 10){
										objValue = objValue.substring(0, 10);
									}
								}else if("datetime".equals(currFieldBean.getShowType())){
									if(objValue.length() >= 19){
										objValue = objValue.substring(0, 19);
									}
								}
							}else{
								objValue = obj.toString();
							}
						}
						currFieldBean.setValue(objValue);
						recordFieldList.add(currFieldBean);
					}
					record.setFieldList(recordFieldList);
				}
				retList.add(record);
			}
			return retList;
		}
		return retList;
	}
	
}
