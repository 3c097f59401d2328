/*
 * Reads and deletes rows of form tables named at run time through Spring's JdbcTemplate, and turns
 * rows into form record beans. One query lists a table's field definitions that are not yet among
 * a set of form items; the others load many records under a caller-supplied condition, load one
 * record by primary key, or delete one by primary key. Table names, key column names, the
 * condition and the order clause go into the SQL text as given, while key values and field codes
 * are bound as parameters.
 */
package com.garvatia.acrm.bpm2.dao.impl;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.BPM2FormUtil;
import com.garvatia.acrm.bpm2.dao.api.IBPM2FormDefineDaoJdbc;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class BPM2FormDefineDaoJdbc extends JdbcDaoSupport implements
		IBPM2FormDefineDaoJdbc{

	/**
	 * Lists the table's field definitions whose codes match none of the given form items,
	 * converted to item beans; the result is an empty list, not null, when nothing matches.
	 */
	@Override
	public List<BPM2ItemDefineBean> getDiscardItemDefineList(
			String tableCode,List<BPM2ItemDefineBean> formVarList) throws Exception {
		StringBuffer sbSql = new StringBuffer (255);
		List<Object> params = new ArrayList<Object>();
		sbSql.append("SELECT field.* FROM DFL2_TABLE_FIELD field");
		sbSql.append(" LEFT JOIN DFL2_TABLE tab ON field.TABLE_ID=tab.ID");
		// Filtering on tab.TABLE_CODE drops fields without a matching table, so the left join acts
		// like an inner join.
		sbSql.append(" WHERE tab.TABLE_CODE=?");
		params.add(tableCode);
		// One inequality is added per item, so an empty item list returns every field of the
		// table; items coded a and b end the clause with AND field.FIELD_CODE!=? AND
		// field.FIELD_CODE!=? bound to a and b.
		for (BPM2ItemDefineBean itemDefineBean : formVarList) {
			sbSql.append(" AND field.FIELD_CODE!=?");
			params.add(itemDefineBean.getCode());
		}
		String searchSql = sbSql.toString();
		sbSql = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
		List<DFL2FieldBean> retList = DataMappingConvertUtils.toBean(resultList,DFL2FieldBean.class);
		List<BPM2ItemDefineBean> itemList = new ArrayList<BPM2ItemDefineBean>();
		if (retList!=null && retList.size() > 0) {
			// Sorting uses DFL2FieldBean's own natural order, so the items follow that comparison
			// rather than database row order.
			Collections.sort(retList);
			for (int iIdx=0;iIdx < retList.size(); iIdx++) {
				BPM2ItemDefineBean itemBean = BPM2FormUtil.convertFieldToBPM2Item(retList.get(iIdx));
				itemList.add(itemBean);
			}
			return itemList;
			
		}
		return itemList;
	}
	
	/**
	 * Returns null when the query finds no rows; otherwise a list that stays empty if allitemList
	 * is null or empty, since records are only added inside that branch.
	 */
	@Override
	public List<BPM2FormRecordBean> getFormRecords(
			String tableCode, String pkCode,
			List<BPM2ItemDefineBean> allitemList, 
			String limitsExpr,String orderColumns, Integer maxSize) throws Exception {
		StringBuffer sbSql = new StringBuffer ();
		sbSql.append("SELECT * FROM ").append(tableCode).append(" WHERE ").append(limitsExpr);
		if (orderColumns != null) {
			sbSql.append(" ORDER BY ").append(orderColumns);
		}		
		String strSql = sbSql.toString();
		sbSql = null;
		// A positive maxSize discards the statement built above and asks the database converter
		// for a paged query of the first maxSize rows from the same table, condition and order.
		if (maxSize !=null && maxSize.intValue() > 0) {
			strSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(null, tableCode, limitsExpr, orderColumns, 0, maxSize.intValue());
		} 					
		List<BPM2FormRecordBean> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql);
		if (resultList !=null && resultList.size() > 0) {
			retList = new ArrayList<BPM2FormRecordBean>();
			for (int recNo=0; recNo < resultList.size(); recNo++) {
				Map<String, Object> recordMap = resultList.get(recNo);				
				// Every row must carry a non-null value under pkCode, since its string form
				// becomes the record's key.
				Object itemObj = recordMap.get(pkCode);
				String strValue = itemObj.toString();
				BPM2FormRecordBean record = new  BPM2FormRecordBean(tableCode,strValue);
				if (allitemList !=null && allitemList.size() > 0) {
					List<BPM2ItemDefineBean> columnList = new ArrayList<BPM2ItemDefineBean>();
					for (int iItemIdx=0;iItemIdx < allitemList.size() ; iItemIdx ++) {
						BPM2ItemDefineBean column = allitemList.get(iItemIdx);
						// Values go on a clone so the definitions in allitemList stay untouched
						// and serve every row.
						BPM2ItemDefineBean valueColumn = column.cloneMe();
						itemObj = recordMap.get(column.getCode());
						strValue = "";
						if (itemObj !=null) {
							// A formatted date of, say, 23 characters keeps its first 10 for show
							// type date, its first 19 for datetime, and stays whole for any other
							// show type; null values become an empty string.
							if (itemObj instanceof Date) {
								strValue = DateTimeUtil.convertDateToStr((Date)itemObj);
								if ("date".equals(valueColumn.getShowType())) {
									if (strValue.length() >= 10) {
										strValue = strValue.substring(0, 10);
									}
								} else if ("datetime".equals(valueColumn.getShowType())) {
									if (strValue.length() >= 19) {
										strValue = strValue.substring(0, 19);
									}
								}
							} else {
								strValue = itemObj.toString();
							}							
						} 
						valueColumn.setValue(strValue);
						columnList.add(valueColumn);
					}
					record.setColumnList(columnList);
					retList.add(record);
				}	
			}
			return retList;
		}
		return retList;
	}

	/**
	 * Binds pkValue as a parameter and builds the record from the first row only; returns null
	 * when no row matches, and a record with no column list when allitemList is null or empty.
	 */
	@Override
	public BPM2FormRecordBean getFormRecordByPK(String tableCode,
			String pkCode, List<BPM2ItemDefineBean> allitemList, String pkValue)
			throws Exception {
		StringBuffer sbSql = new StringBuffer ();
		sbSql.append("SELECT * FROM ").append(tableCode).append(" WHERE ");
		sbSql.append(pkCode).append("=?");
		String strSql = sbSql.toString();
		sbSql = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, pkValue);
		BPM2FormRecordBean record = null;
		List<BPM2ItemDefineBean> recordColumnList = null;
		if (resultList !=null && resultList.size() > 0) {
			recordColumnList = new ArrayList<BPM2ItemDefineBean>();
			Map<String, Object> recordMap = resultList.get(0);	
			Object itemObj = recordMap.get(pkCode);
			String strValue = itemObj.toString();
			record = new  BPM2FormRecordBean(tableCode,strValue);			
			if (allitemList !=null && allitemList.size() > 0) {
				for (int i=0;i < allitemList.size() ; i ++) {
					BPM2ItemDefineBean newColumn = allitemList.get(i).cloneMe();
					itemObj = recordMap.get(newColumn.getCode());
					strValue = null;
					if (itemObj !=null) {
						if (itemObj instanceof Date) {
							strValue = DateTimeUtil.convertDateToStr((Date)itemObj);
							if ("date".equals(newColumn.getShowType())) {
								if (strValue.length() >= 10) {
									strValue = strValue.substring(0, 10);
								}
							} else if ("datetime".equals(newColumn.getShowType())) {
								if (strValue.length() >= 19) {
									strValue = strValue.substring(0, 19);
								}
							}
						} else {
							strValue = itemObj.toString();
						}
						newColumn.setValue(strValue);
					} else {
						newColumn.setValue("");
					}
					recordColumnList.add(newColumn);
				}
				record.setColumnList(recordColumnList);
				return record;
			}
		}
		return record;
	}
		
	/**
	 * Removes every row whose pkCode column equals recordID; the affected row count is not
	 * returned.
	 */
	@Override
	public void deleteFormRecord(String tableCode, String pkCode,
			String recordID) throws Exception {
		StringBuffer sbSql = new StringBuffer ();
		sbSql.append("DELETE FROM ").append(tableCode).append(" WHERE ").append(pkCode).append("=?");
		String strSql = sbSql.toString();
		sbSql = null;
		this.getJdbcTemplate().update(strSql, recordID);
	}
}
