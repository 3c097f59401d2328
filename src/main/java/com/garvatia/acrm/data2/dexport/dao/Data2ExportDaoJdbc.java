/*
 * Builds and runs export queries over the platform's own JDBC template, turning an export
 * configuration into SQL text and rows. queryRecords assembles three fragments in order: a FROM
 * clause that left-joins each listed table to its parent under aliases, a select list of aliased
 * columns, and a WHERE clause taken from the filter columns. It then either counts rows and
 * requests a dialect-specific page, or runs one plain query. Each result row is mapped back onto
 * cloned field beans. queryExportOriginRecords runs the same count-and-page sequence on fragments
 * that the caller has already built.
 */
package com.garvatia.acrm.data2.dexport.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class Data2ExportDaoJdbc extends JdbcDaoSupport implements
		IData2ExportDaoJdbc {
	
	@Override
	public List<DFL2FormRecordBean> queryRecords(
			Data2ExportConfigBean configBean,
			Data2ExportHistoryBean exportHistoryBean,
			List<DFL2TableBean> tableList, Map<String, String> refFieldRelaMap,
			List<Data2ExportColumnBean> exportColumnList,
			List<Data2ExportFilterColumnBean> filterColumnList, Pager pager)
			throws Exception {
		// The one buffer is reused, emptied after each fragment: first the FROM clause, then the
		// select list.
		StringBuffer sbSql = new StringBuffer();
		String pkTableCode = configBean.getPkExportTable().getTableCode();
		String pkFieldCode = configBean.getPkExportTable().getTableBean().getPKFieldBean().getFieldCode();
		//PK对应的主查询别名为tab
		Map<String, String> aliasTableCodeMap = new HashMap<String, String>();
		
		//主表名+主表主键不变
		sbSql.append(pkTableCode).append(" tab");
		// Maps each table code to its SQL alias: the primary table is "tab", and every other table
		// is "tab_" plus its index in tableList. Later steps rely on this map to find columns for
		// both the SQL and the result keys.
		aliasTableCodeMap.put(pkTableCode, "tab");
		
		if( tableList!=null && tableList.size()>0 ){
			for( int iTableIdx=0 ; iTableIdx<tableList.size() ; iTableIdx++ ){
				String tableCode = tableList.get(iTableIdx).getTableCode();
				// The primary table is already in the FROM clause, so it is not joined again, but
				// its index is still used up, so aliases can skip a number.
				if( !pkTableCode.equals(tableCode) ){
					String aliasTableCode = new StringBuilder("tab_").append(iTableIdx).toString();
					aliasTableCodeMap.put(tableCode, aliasTableCode);
					
					String refFieldCode = "";
					String aliasParentTableCode = "";
					String parentPKFieldCode = "";
					// The relation value holds "refField,parentTableCode,parentPKField". The
					// parent must already have an alias, so it has to be the primary table or
					// appear earlier in tableList. For example, "CUST_ID,T_CUST,ID" for T_ORDER at
					// index 1, with T_CUST as the primary table, yields " LEFT JOIN T_ORDER tab_1
					// ON tab_1.CUST_ID=tab.ID".
					String refFieldRelaVal = refFieldRelaMap.get(tableCode);
					if( !Tools.isBlank(refFieldRelaVal) ){
						String[] arrFieldRela = refFieldRelaVal.split(",");
						refFieldCode = arrFieldRela[0];
						aliasParentTableCode = aliasTableCodeMap.get(arrFieldRela[1]);
						parentPKFieldCode = arrFieldRela[2];
					}
					
					sbSql.append(" LEFT JOIN ").append(tableCode).append(" ").append(aliasTableCode);
					sbSql.append(" ON ").append(aliasTableCode+".").append(refFieldCode).append("=").append(aliasParentTableCode+".").append(parentPKFieldCode);
				}
			}
		}
		String strTabs = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		if( exportColumnList!=null && exportColumnList.size()>0 ){
			for( int iColIdx=0 ; iColIdx<exportColumnList.size() ; iColIdx++ ){
				DFL2FieldBean fieldBean = exportColumnList.get(iColIdx).getFieldBean();
				
				// Virtual fields are never selected, so they come back later with an empty value.
				if( "1".equals(fieldBean.getIsVirtual()) ){
					//虚拟字段不放到显示字段列表中
					continue;
				}
				
				String aliasTabCode = aliasTableCodeMap.get(fieldBean.getTableBean().getTableCode());
				if( !Tools.isBlank(aliasTabCode) ){
					// Each column is labelled "<alias>_<field>", so identical field names in
					// different tables do not collide; every entry ends in a comma.
					String showFieldCode = new StringBuilder(aliasTabCode).append("_").append(fieldBean.getFieldCode()).toString();
					sbSql.append(aliasTabCode+".").append(fieldBean.getFieldCode()).append(" AS ").append(showFieldCode).append(",");
				}
			}
		}
		String strShow = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		//每个表都自动加入主键字段，主键字段命名规则为“被加入主键的表别名_主键名”
		String strSort = "";
		// With no selectable columns, only the primary key is read and sorted on, and DISTINCT is
		// not used.
		if( Tools.isBlank(strShow) ){
			//字段列表为空则只加入主表主键字段
			strShow = new StringBuilder(" tab.").append(pkFieldCode).append(" AS ").append("tab_").append(pkFieldCode).toString();
			strSort = new StringBuilder("tab_").append(pkFieldCode).append(" asc").toString();
		}else{
			// The leading comma puts commas on both sides of every entry, so the contains check
			// below matches whole entries only. For example, ",tab.NAME AS tab_NAME,tab.ID AS
			// tab_ID," contains ",tab.ID AS tab_ID,".
			strShow = new StringBuilder(",").append( strShow ).toString();
			// Adds every listed table's primary key to the select list unless it is already there,
			// and builds the sort from those keys in tableList order. The column tab_<pk>, which
			// is read for every row, enters here only if the primary table is in tableList or its
			// key is an export column.
			if( tableList!=null && tableList.size()>0 && !Tools.isBlank(strShow) ){
				for( int iTableIdx=0 ; iTableIdx<tableList.size() ; iTableIdx++ ){
					String tableCode = tableList.get(iTableIdx).getTableCode();
					String aliasTabCode = aliasTableCodeMap.get(tableCode);
					
					if( !Tools.isBlank(aliasTabCode) ){
						//表主键不为空
						if( tableList.get(iTableIdx).getPKFieldBean()!=null ){
							String currPKFieldCode = tableList.get(iTableIdx).getPKFieldBean().getFieldCode();
							String currShowFieldCode = new StringBuilder(aliasTabCode).append("_").append(currPKFieldCode).toString();
							if( !strShow.contains(new StringBuilder(",").append(aliasTabCode).append(".").append(currPKFieldCode).append(" AS ").append(currShowFieldCode).append(",").toString()) ){
								strShow += aliasTabCode+"."+currPKFieldCode+" AS "+currShowFieldCode+",";
							}
							
							if( strSort.length()>0 ){
								strSort = new StringBuilder(strSort).append(",").toString();
							}
							strSort = new StringBuilder(strSort).append(currShowFieldCode).toString();
						}
					}
				}
			}
			
			// Drops the leading and trailing commas added above.
			strShow = strShow.substring(1, strShow.length()-1);
			strShow = new StringBuilder(" DISTINCT ").append( strShow ).toString();
		}
		
		String strWhere = Data2ExportUtil.formatFilterString(filterColumnList, aliasTableCodeMap, null); 
		
		if( !Tools.isBlank(strWhere) ){
			strWhere = strWhere.trim();
			// The filter text may begin with a connector; only an all-lower or all-upper
			// "or"/"and" followed by a word boundary is removed. "AND tab.X=1" becomes "tab.X=1",
			// while "ORDER_NO=1" is left as it is.
			if( strWhere.matches("(?s)(or|OR)\\b.*") ){
				strWhere = strWhere.substring(2).trim();
			}else if( strWhere.matches("(?s)(and|AND)\\b.*") ){
				strWhere = strWhere.substring(3).trim();
			}
		}
		
		String searchSql = "";
		if( pager!=null ){
			int nStartRow = pager.getStartRow();
			// The end row is page times size; for example, page 3 with size 20 gives 60. The
			// dialect converter wraps the fragments into a paged query.
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();
			//count sql
			String strCountSql = new StringBuilder("SELECT COUNT(tab.").append(pkFieldCode).append(") AS RECCOUNT").append(" FROM ").append(strTabs).toString();
			if( strWhere.trim().length()>0 ){
				strCountSql += (" WHERE "+strWhere);
			}
	         
			int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql);
			// Ceiling division, so 45 rows at 20 per page gives 2 pages, plus 1 for the remainder,
			// making 3. The page size must be nonzero.
			int nTotalPages = nTotalRecordCount/pager.getPageSize();
			
			if( (nTotalRecordCount%pager.getPageSize())>0 ){
				nTotalPages++;
			}
			pager.setTotalRows(nTotalRecordCount);
			pager.setTotalPages( nTotalPages );
			
			searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShow, strTabs, strWhere, strSort, nStartRow, nEndRow);
		}else{
			searchSql = new StringBuilder("SELECT ").append(strShow).append(" FROM ").append(strTabs).toString();
			if( strWhere.trim().length()>0 ){
				searchSql +=  (" WHERE "+strWhere);
			}
			if( strSort.trim().length()>0 ){
				searchSql +=  (" ORDER BY "+strSort);
			}
		}
		
		// Records the final SQL on the history entry whenever one is given.
		if( exportHistoryBean!=null ){
			exportHistoryBean.setExecuteSQL(searchSql);
		}
		
		// Returns null, not an empty list, when the query yields no rows.
		List<DFL2FormRecordBean> retList = null;
		List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql);
		if( resultList!=null && resultList.size()>0 ){
			retList = new ArrayList<DFL2FormRecordBean>();
			for( int recNo=0 ; recNo<resultList.size() ; recNo++ ){
				Map<String, Object> recordMap = resultList.get(recNo);
				String fieldKey = "";
				Object fieldObj = null;
				String fieldValue = "";
				
				//主表主键的键值为“tab_主键名”
				fieldObj = recordMap.get(new StringBuilder("tab_").append(pkFieldCode).toString());
				fieldValue = fieldObj.toString();
				
				DFL2FormRecordBean record = new DFL2FormRecordBean(configBean.getId(), fieldValue);
				
				//其它字段
				if( exportColumnList!=null && exportColumnList.size()>0 ){
					List<DFL2FieldBean> recordFieldList = new ArrayList<DFL2FieldBean>();
					
					for( int iColIdx=0 ; iColIdx<exportColumnList.size() ; iColIdx++ ){
						// Cloning gives each row its own field beans, so values are not written
						// into the shared column definitions.
						DFL2FieldBean currFieldBean = exportColumnList.get(iColIdx).getFieldBean().cloneMe();
						String aliasTabCode = aliasTableCodeMap.get(currFieldBean.getTableBean().getTableCode());
						
						if( !Tools.isBlank(aliasTabCode) ){
							fieldKey = new StringBuilder(aliasTabCode).append("_").append(currFieldBean.getFieldCode()).toString();
							
							fieldObj = recordMap.get(fieldKey);
							fieldValue = "";
							
							if( fieldObj!=null ){
								// Both date and datetime show types keep the first 19 characters
								// of the converted text when it is that long; a date shorter than
								// 19 characters falls back to its first 10.
								if( fieldObj instanceof java.util.Date ){
									fieldValue = DateTimeUtil.convertDateToStr((java.util.Date)fieldObj);
									
									if( "date".equals(currFieldBean.getShowType()) ){
										if(fieldValue.length()>=19){
											fieldValue = fieldValue.substring(0, 19);
										}else if( fieldValue.length()>=10 ){
											fieldValue = fieldValue.substring(0, 10);
										}
									}else if( "datetime".equals(currFieldBean.getShowType()) ){
										if( fieldValue.length()>=19 ){
											fieldValue = fieldValue.substring(0, 19);
										}
									}
								}else{
									fieldValue = fieldObj.toString();
								}
							}
							
							currFieldBean.setValue(fieldValue);
							recordFieldList.add(currFieldBean);
						}
					}
					
					// The list is set before the key pass so that getTabFieldByCode can see the
					// export columns already added.
					record.setFieldList(recordFieldList);
					
					if( tableList!=null && tableList.size()>0 && !Tools.isBlank(strShow) ){
						for( int iTableIdx=0 ; iTableIdx<tableList.size() ; iTableIdx++ ){
							String tableCode = tableList.get(iTableIdx).getTableCode();
							String aliasTabCode = aliasTableCodeMap.get(tableCode);
							
							if( !Tools.isBlank(aliasTabCode) ){
								if( tableList.get(iTableIdx).getPKFieldBean()!=null ){
									// Appends a table's primary-key field, filled from its
									// "<alias>_<pk>" column, only when getTabFieldByCode finds
									// nothing under "<pk code>_<table id>".
									DFL2FieldBean currPKField = record.getTabFieldByCode(new StringBuilder( tableList.get(iTableIdx).getPKFieldBean().getFieldCode()).append("_").append(tableList.get(iTableIdx).getId()).toString());
									if( currPKField==null ){
										currPKField = tableList.get(iTableIdx).getPKFieldBean().cloneMe();
										String currShowFieldCode = new StringBuilder(aliasTabCode).append("_").append(tableList.get(iTableIdx).getPKFieldBean().getFieldCode()).toString();
										
										fieldObj = recordMap.get(currShowFieldCode);
										fieldValue = "";
										if( fieldObj!=null )
											fieldValue =  fieldObj.toString();
										
										currPKField.setValue(fieldValue);
										recordFieldList.add(currPKField);
									}
								}
							}
						}
					}
					
					record.setFieldList(recordFieldList);
				}
				
				retList.add(record);
			}
			
			return retList;
		}else{
			return retList;
		}
	}
	
	/**
	 * Runs caller-built fragments as is: the count uses COUNT(1) over the same FROM and WHERE.
	 * strWhere must be non-null, and in the unpaged branch ORDER BY is always appended, so strSort
	 * must be non-empty there.
	 */
	@Override
	public List<Map<String, Object>> queryExportOriginRecords(String strTabs,
			String strShow, String strWhere, String strSort, Pager pager)
			throws Exception {
		try{
			String searchSql = null;
			if( pager!=null ){
				int nStartRow = pager.getStartRow();
				int nEndRow = pager.getCurrentPage() * pager.getPageSize();
				//count sql
				String strCountSql = new StringBuilder("SELECT COUNT(1) AS RECCOUNT").append(" FROM ").append(strTabs).toString();
				if( strWhere.trim().length()>0 ){
					strCountSql += (" WHERE "+strWhere);
				}
		         
				int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql);
				int nTotalPages = nTotalRecordCount/pager.getPageSize();
				
				if( (nTotalRecordCount%pager.getPageSize())>0 ){
					nTotalPages++;
				}
				pager.setTotalRows(nTotalRecordCount);
				pager.setTotalPages( nTotalPages );
				
				searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShow, strTabs, strWhere, strSort, nStartRow, nEndRow);
			}else{
				searchSql = new StringBuilder("SELECT ").append(strShow).append(" FROM ").append(strTabs).toString();
				if( strWhere.trim().length()>0 ){
					searchSql +=  (" WHERE "+strWhere);
				}
				searchSql +=  (" ORDER BY "+strSort);
			}
			List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql);
			return resultList;
		}catch(Exception e){
			// Logs the failure, then rethrows the same exception to the caller.
			logger.error("", e);
			throw e;
		}
	}

	
}
