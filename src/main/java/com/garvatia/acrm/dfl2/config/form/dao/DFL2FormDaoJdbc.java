/*
 * A JDBC data-access class that builds SQL strings to read and delete form configuration rows,
 * then maps result rows to beans with DataMappingConvertUtils.toBean. getUserAllFormGroup lists
 * the form groups a user may use, granted either directly or through the user's groups, and can
 * page the results. When a Pager is given it first runs a count query to fill the pager's totals
 * and then fetches one page. String inputs are either bound as ? parameters or quote-escaped,
 * while Long ids are concatenated into the SQL text. Single-row lookups return null for a blank
 * key or no match, and otherwise return the first row.
 */
package com.garvatia.acrm.dfl2.config.form.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class DFL2FormDaoJdbc  extends JdbcDaoSupport implements IDFL2FormDaoJdbc{

	/**
	 * 取用户授权的表单组列表
	 * @param userID
	 * @param tableCode
	 * @param formGroupType
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormGroupBean> getUserAllFormGroup(String userID,String tableCode,String formGroupType,Pager pager) throws Exception{
		StringBuffer sbSql=new StringBuffer(256);
		// The trailing comma makes a comma join with the auth derived table, so the join condition
		// between them lives in strLimits rather than here.
		sbSql.append(" DFL2_FORM_GROUP formGroup LEFT JOIN DFL2_TABLE tab ON tab.ID=formGroup.TABLE_ID,");
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM");
		//1.表单组的直接授权
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_USER_BUSINESSES  WHERE  BUSI_TYPE='formGroup' AND USER_ID='"+escapeSqlLiteral(userID)+"' union");
		//2.组中表单组授权
		sbSql.append(" SELECT DISTINCT BUSI_KEY FROM TBL_SYS_GROUP_BUSINESSES,"
				+   "(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID='"+escapeSqlLiteral(userID)+"') curUserGroups" 
				+   " WHERE  BUSI_TYPE='formGroup' AND TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID");
		// auth1 wraps the union of direct grants and group grants, and the outer SELECT DISTINCT
		// collapses a key granted both ways into one row.
		sbSql.append(" )AS auth1");
		sbSql.append(" )AS auth"); 
		
		String strTableName=sbSql.toString();
		sbSql=null;
		String strShowColumns="DISTINCT formGroup.*";
		// BUSI_KEY goes through the database-specific long conversion so it can be compared with
		// formGroup.ID.
		String strLimits=SmartCRMAppContext.getDbConvert().convertDataTypeToLong("auth.BUSI_KEY")+
				"=formGroup.ID";
		if(!Tools.isBlank(tableCode)){
			// Quotes are escaped, but % and _ inside tableCode still act as LIKE wildcards around
			// the substring match.
			strLimits+=" AND tab.TABLE_CODE like '%"+escapeSqlLiteral(tableCode)+"%'";
		}
		if(!Tools.isBlank(formGroupType)){
			strLimits+=" AND formGroup.GROUP_TYPE ='"+escapeSqlLiteral(formGroupType)+"'";
		}
		
		// Passed unqualified to the paging helper, unlike the formGroup.SEQ_NUM used in
		// strInnerSql.
		String strOrderColumns="SEQ_NUM";
				
		
		String strCountSql="SELECT COUNT(formGroup.ID) AS RECCOUNT"+
		" FROM "+strTableName+ " WHERE " +strLimits;
			
		String strInnerSql="SELECT "+strShowColumns+" FROM "+strTableName+ " WHERE " +strLimits
		+" ORDER BY formGroup.SEQ_NUM";
		
		String searchSql=null;
		
		//是否分页
		if(pager!=null){
			int nStartRow=pager.getStartRow();
			// The end row is an inclusive page bound, for example page 3 with size 10 gives 30,
			// and the start row comes from the pager itself.
			int nEndRow=pager.getCurrentPage()*pager.getPageSize();
			searchSql=SmartCRMAppContext.getDbConvert().getSqlForQuery(
					strShowColumns,strTableName,strLimits,
					strOrderColumns,nStartRow,nEndRow);
		}
		else{
			searchSql=strInnerSql;
		}
		
		try {
			
			if (pager != null) {
				// The count runs before the page query, so the pager totals are set even when the
				// requested page has no rows.
				int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql);
				// Ceiling division: 25 rows with size 10 gives 2, and the remainder of 5 adds one
				// for 3 pages. A page size of zero would throw ArithmeticException here.
				int nTotalPages = nTotalRecordCount / pager.getPageSize();
				if ((nTotalRecordCount % pager.getPageSize()) > 0) {
					nTotalPages += 1;
				}
				pager.setTotalRows(nTotalRecordCount);
				pager.setTotalPages(nTotalPages);
			}
			
			List<Map<String,Object>> resultList=getJdbcTemplate().queryForList(searchSql);
			List<DFL2FormGroupBean> retList=DataMappingConvertUtils.toBean(resultList, DFL2FormGroupBean.class);
			return retList;
			
		} 
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSqlLiteral(String value){
		// Doubles each single quote, so O'Neil becomes O''Neil and the value stays inside its
		// quoted literal. null is returned as is.
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * 根据名称从表单列表中取表单Bean 对象
	 * @param formName：FORM_NAME或FORM_NAME_CN或FORM_NAME_EN
	 * @return DFL2FormBean
	 */
	@Override
	public DFL2FormBean getFormBeanByName(Long formGroupID,String formName) throws Exception{
		
		if(!Tools.isBlank(formName) && formGroupID!=null){
			String searchSql="SELECT * FROM DFL2_FORM"+
			" WHERE FORM_GROUP_ID="+formGroupID;
			searchSql+=" AND(FORM_NAME=?";
			searchSql+=" OR FORM_NAME_CN=?";
			searchSql+=" OR FORM_NAME_EN=?)";
			// The same name is bound three times so it matches any of the three name columns. When
			// several forms match, only the first row is returned.
			List<Map<String,Object>> resultList=getJdbcTemplate().queryForList(searchSql, new Object[]{formName, formName, formName});
			List<DFL2FormBean> retList=DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
			if(retList!=null && retList.size()>0)
				return retList.get(0);
			else
				return null;
		}
		else
			return null;
					
	}
	
	/**
	 * 删除表单域分类Bean对象，以及子节点分类
	 * @param itemClassID
	 * @throws Exception
	 */
	@Override
	public void deleteFormItemClassBean(String itemClassID) throws Exception{
		if(Tools.isBlank(itemClassID)){
			return;
		}
		String delSql="DELETE FROM DFL2_FORM_ITEM_CLASS"+
		" WHERE ID=?"+
		" OR PARENT_ID LIKE ?";
		
		// Removes the class itself and its subtree: every row whose PARENT_ID starts with the given id.
		getJdbcTemplate().update(delSql, new Object[]{itemClassID, itemClassID+"%"});
	}
	
	/**
	 * 根据表单ID，删除表单域分类Bean对象
	 * @param formID
	 * @throws Exception
	 */
	@Override
	public void deleteFormItemClassByFormID(Long formID) throws Exception{
		if(formID==null){
			return;
		}
		
		String delSql="DELETE FROM DFL2_FORM_ITEM_CLASS"+
		" WHERE FORM_ID="+formID;
		
		// formID is inlined as a number, which is why the null check above must come first.
		getJdbcTemplate().execute(delSql);
	}
	
	/**
	 * 根据字段ID，取字段授权的表单项列表
	 * @param fieldID
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormItemBean> getFormItemListByFieldID(Long fieldID,Long formID) throws Exception{
		
		// A null fieldID yields null rather than an empty list.
		if(fieldID==null)
			return null;
		
		
		StringBuffer sbSql=new StringBuffer(256);
		sbSql.append("SELECT item.* FROM DFL2_FORM_ITEM item");
		sbSql.append(" LEFT JOIN DFL2_FORM_ITEM_FIELD field ON item.ID=field.FORM_ITEM_ID");
		// Filtering on field.FIELD_ID discards items with no field link, so the LEFT JOIN behaves
		// like an inner join.
		sbSql.append(" WHERE 1=1 AND field.FIELD_ID="+fieldID);
		if(formID!=null){
			sbSql.append(" AND item.FORM_ID="+formID);
		}
		
		String searchSql=sbSql.toString();
		sbSql=null;
		
		List<Map<String,Object>> resultList=getJdbcTemplate().queryForList(searchSql);
		List<DFL2FormItemBean> retList=DataMappingConvertUtils.toBean(resultList, DFL2FormItemBean.class);
		return retList;
		
	}
	
	/**
	 * 按表单ID和字段代码获取表单项Bean
	 * @param formID
	 * @param fieldCode
	 * @return
	 * @throws Exception
	 */
	@Override
	public DFL2FormItemBean getFormItemBeanByFieldCode(Long formID,String fieldCode) throws Exception{
		if(formID!=null && !Tools.isBlank(fieldCode)){
			StringBuffer sbSql=new StringBuffer(256);
			sbSql.append("SELECT item.* FROM DFL2_FORM_ITEM item");
			sbSql.append(" LEFT JOIN DFL2_FORM_ITEM_FIELD itemField ON item.ID=itemField.FORM_ITEM_ID");
			sbSql.append(" LEFT JOIN DFL2_TABLE_FIELD field ON field.ID=itemField.FIELD_ID");
			sbSql.append(" WHERE item.FORM_ID="+formID);
			// fieldCode is bound, and formID above is inlined. If one item maps to the code more
			// than once, the duplicate rows are possible, and the first is used below.
			sbSql.append(" AND field.FIELD_CODE=?");
			
			String searchSql=sbSql.toString();
			sbSql=null;
			
			List<Map<String,Object>> resultList=getJdbcTemplate().queryForList(searchSql, new Object[]{fieldCode});
			List<DFL2FormItemBean> retList=DataMappingConvertUtils.toBean(resultList, DFL2FormItemBean.class);
			if(retList!=null && retList.size()>0)
				return retList.get(0);
			else
				return null;
		}
		else
			return null;
	}
}
