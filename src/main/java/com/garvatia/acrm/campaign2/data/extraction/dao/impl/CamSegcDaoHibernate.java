/*
 * Implements ICamSegcDaoHibernate on Spring's HibernateDaoSupport, so each public method works
 * through the inherited HibernateTemplate. Reads are HQL queries with positional or named
 * parameters. Saves use saveOrUpdate or saveOrUpdateAll, so one call inserts new entities and
 * updates existing ones, and deletes take the entity itself. The class keeps no state of its own.
 * Campaign queries sort by seqNum, and the run log is saved before its SQL records.
 */
package com.garvatia.acrm.campaign2.data.extraction.dao.impl;

import com.garvatia.acrm.campaign2.data.extraction.dao.api.ICamSegcDaoHibernate;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunLog;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CamSegcDaoHibernate extends HibernateDaoSupport implements ICamSegcDaoHibernate{

	/**
	 * 取得顧客主表关联表清單
	 * @param tableCode String
	 * @return List<DFL2TableBean>
	 * @throws Exception
	 */
	public List<DFL2TableBean> getCustomerRefTable(String tableCode)throws Exception{
		// Selects the tables that own at least one field whose refTableCode equals tableCode, that
		// is, the tables whose fields point at the given table.
		String strSql ="FROM DFL2TableBean as t where  t.id  in (SELECT tableBean.id FROM DFL2FieldBean where refTableCode = ?)";
		
		return super.getHibernateTemplate().find(strSql,tableCode);
	}

	/**
	 * 取得关联表字段
	 * @param tableCode String
	 * @param inStr String
	 * @return List<DFL2FieldBean>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<DFL2FieldBean> getRefFieldList(String tableCode, String inStr)throws Exception{
		// Without inStr, every field referring to tableCode is returned; with it, the result is
		// further limited to fields of the listed tables.
		String strSql ="FROM DFL2FieldBean where refTableCode = ?";
		if (inStr!=null) {
			// The ids go in as a List<Long> bound to a named parameter, which Hibernate expands
			// into the IN list, so the values are bound instead of being written into the HQL
			// text.
			strSql ="FROM DFL2FieldBean where refTableCode = :tableCode and tableBean.id in (:ids)";
			return getHibernateTemplate().findByNamedParam(strSql,
					new String[]{"tableCode","ids"},
					new Object[]{tableCode,parseIds(inStr)});
		}
		return getHibernateTemplate().find(strSql,tableCode);
	}

	/**
	 * Turns "3, 5,8" into [3, 5, 8] by splitting on commas and trimming each token. An empty
	 * string, or an empty middle token as in "1,,2", makes Long.valueOf throw
	 * NumberFormatException. A trailing comma, as in "1,2,", is dropped by split and gives [1, 2].
	 */
	private static List<Long> parseIds(String inStr) {
		List<Long> ids = new ArrayList<Long>();
		for (String token : inStr.split(",")) {
			ids.add(Long.valueOf(token.trim()));
		}
		return ids;
	}
	/**
	 * 關聯表儲存
	 * @param refTables List<CamSegcTable>
	 * @throws Exception
	 */
	public void segcRefTableSave(List<CamSegcTable> refTables)throws Exception{
		super.getHibernateTemplate().saveOrUpdateAll(refTables);
	}
	/**
	 * 刪除關聯表儲存
	 * @param refTable CamSegcTable
	 * @throws Exception
	 */
	public void deleteRefTable(CamSegcTable refTable)throws Exception{
		super.getHibernateTemplate().delete(refTable);
	}
	/**
	 * 儲存關聯明細
	 * @param refItems List<CamSegcItem>
	 * @throws Exception
	 */
	public void segcRefItemSave(List<CamSegcItem> refItems)throws Exception{
		super.getHibernateTemplate().saveOrUpdateAll(refItems);
	}
	/**
	 * 儲存分群計算記錄
	 * @param runLog CamSegcRuleRunLog
	 * @throws Exception
	 */
	public void segcRunLogSave(final CamSegcRuleRunLog runLog)throws Exception{
		// The log is written first and its SQL records after it; when runSqls is null or empty,
		// only the log row is saved.
		super.getHibernateTemplate().saveOrUpdate(runLog);
		
		if(runLog.getRunSqls()==null||runLog.getRunSqls().size()==0) return ;
		
		super.getHibernateTemplate().saveOrUpdateAll(runLog.getRunSqls());
	}
	/**
	 * 執行模式儲存
	 * @param runMode CamSegcRuleRunmode
	 * @throws Exception
	 */
	public void segcRunModeSave(CamSegcRuleRunmode runMode)throws Exception{
		super.getHibernateTemplate().saveOrUpdate(runMode);
	}
	/**
	 * 顧客特徵規則儲存
	 * @param rules List<CamSegcCustRule>
	 * @throws Exception
	 */
	public void  custRuleSave(List<CamSegcCustRule> rules)throws Exception{
		getHibernateTemplate().saveOrUpdateAll(rules);
	}
	/**
	 * 行為特徵活動規則儲存
	 * @param rules List<CamSegcActivityRule>
	 * @throws Exception
	 */
	public void activityRuleSave(List<CamSegcActivityRule> rules)throws Exception{
		getHibernateTemplate().saveOrUpdateAll(rules);
	}
	/**
	 * 刪除關聯表明細
	 * @param refItem CamSegcItem
	 * @throws Exception
	 */
	public void deleteRefItem(CamSegcItem refItem)throws Exception{
		super.getHibernateTemplate().delete(refItem);
	}
	/**
	 * 刪除行為特徵券規則
	 * @param activityRule CamSegcActivityRule
	 * @throws Exception
	 */
	public void deleteActivityRule(CamSegcActivityRule activityRule)throws Exception{
		super.getHibernateTemplate().delete(activityRule);
	}
	/**
	 * 刪除會員特徵規則
	 * @param custRule CamSegcCustRule
	 * @throws Exception
	 */
	public void deleteCustRule(CamSegcCustRule custRule)throws Exception{
		super.getHibernateTemplate().delete(custRule);
	}
	/**
	 * 取得關聯表清單
	 * @param tableCode String
	 * @return List<DFL2TableBean>
	 * @throws Exception
	 */
	public List<DFL2TableBean> getSegcRefTable(String tableCode)throws Exception{
		// Returns the table coded TBL_CUSTOMER plus every table whose id appears as a tableId in
		// CamSegcTable.
		String strSql ="FROM DFL2TableBean as t where tableCode = 'TBL_CUSTOMER' OR t.id in (SELECT tableId FROM CamSegcTable) ";
		
		return super.getHibernateTemplate().find(strSql);
	}
	/**
	 * 取得特徵規則執行語法
	 * @param campaignID String
	 * @return List<CamSegcActivityRule>
	 * @throws Exception
	 */
	public List<CamSegcActivityRule> getActivityRule(String campaignID)throws Exception{
		String strSql ="FROM CamSegcActivityRule as a where a.campaignId = ? order by a.seqNum";
		
		return super.getHibernateTemplate().find(strSql,campaignID);
	}
	/**
	 * 取得會員特徵規則執行語法
	 * @param campaignID String
	 * @return List<CamSegcCustRule>
	 * @throws Exception
	 */
	public List<CamSegcCustRule> getCustRule(String campaignID)throws Exception{
		String strSql ="FROM CamSegcCustRule as c where c.campaignId = ? order by c.seqNum";
		
		return super.getHibernateTemplate().find(strSql,campaignID);
	}
	/**
	 * 取得會員特徵規則執行語法
	 * @param campaignID String
	 * @param ruleType String
	 * @return List<CamSegcCustRule>
	 * @throws Exception
	 */
	public List<CamSegcCustRule> getCustRule(String campaignID, String ruleType)throws Exception{
		// Works like the one-argument form but also filters on ruleType; both values are bound
		// positionally in the order of the array.
		String strSql ="FROM CamSegcCustRule as c where c.campaignId = ? and ruleType = ? order by c.seqNum";
		
		return super.getHibernateTemplate().find(strSql,new Object[]{campaignID,ruleType});
	}
	/**
	 * 取得分群執行模式設定
	 * @param campaignID String
	 * @return CamSegcRuleRunmode
	 * @throws Exception
	 */
	public CamSegcRuleRunmode getRuleRunMode(String campaignID)throws Exception{
		String strSql ="FROM CamSegcRuleRunmode as c where c.campaignId = ? ";
		
		// If several run modes match the campaign, only the first one the query returns is used,
		// and no match yields null rather than an exception.
		List<CamSegcRuleRunmode> runMode = super.getHibernateTemplate().find(strSql,campaignID);
		if(runMode!=null&&runMode.size()>0){
			return runMode.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 取得關聯表清單
	 * @return List<CamSegcTable>
	 * @throws Exception
	 */
	public List<CamSegcTable> getSegcTable()throws Exception{
		String strSql ="FROM CamSegcTable";
		
		return super.getHibernateTemplate().find(strSql);
	}
	/**
	 * 取得關聯表資料
	 * @return List<CamSegcItem>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<CamSegcItem> getSegcItems( Long segcTableId)throws Exception{
		// A null id returns every item sorted by seqNum; a given id returns only that table's
		// items, with no ordering clause.
		if(segcTableId==null)
			return super.getHibernateTemplate().find("FROM CamSegcItem order by seqNum");
		
		String strSql ="FROM CamSegcItem where camSegcTable.id = "+segcTableId;
		
		return super.getHibernateTemplate().find(strSql);
	}
	/**
	 * 取得關聯表資料
	 * @param segcVal String
	 * @return List<CamSegcItem>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<CamSegcItem> findSegcItem( String segcVal)throws Exception{
		// A blank search value falls back to the full, seqNum-sorted item list from
		// getSegcItems(null).
		if(Tools.isBlank(segcVal)){
			return getSegcItems( null);
		}else{
			// The value is wrapped for a substring match, so "cust" becomes "%cust%", and the same
			// pattern is bound to all six like placeholders.
			String likeVal ="%"+segcVal+"%";
			StringBuilder strSql =new StringBuilder();
			strSql.append("select item ");
			strSql.append("from CamSegcItem as item ,DFL2FieldBean as field ");
			// Joins each item to its field through fieldId and matches the pattern against the
			// table code, both table names, the field code and both field names; an item matches
			// if any one of them contains the value.
			strSql.append("where item.fieldId = field.id and ( ");
			strSql.append("field.tableBean.tableCode like ? ");
			strSql.append("or field.tableBean.tableNameCN like ? ");
			strSql.append("or field.tableBean.tableNameEN like ? ");
			strSql.append("or field.fieldCode like ? ");
			strSql.append("or field.fieldNameCN like ? ");
			strSql.append("or field.fieldNameEN like ? )");
			strSql.append("order by item.seqNum");
			
			return super.getHibernateTemplate().find(strSql.toString(),
					new Object[]{likeVal,likeVal,likeVal,likeVal,likeVal,likeVal});
		}
	}

}
