/*
 * Runs plain SQL through Spring's JdbcTemplate for table-definition queries that join DFL2_TABLE
 * with DFL2_TABLE_FIELD, and for deleting rows of DFL2_TABLE_FIELD_OPTION. Each query method
 * builds its SQL in a StringBuffer and passes the '?' values in the order they appear. It then
 * runs queryForList and maps each column map to a DFL2TableBean through
 * DataMappingConvertUtils.toBean. Parent, child and relation lookups follow fields whose
 * REF_TABLE_CODE names another table, using the 'relation' and 'entity' table types to tell link
 * tables from the tables they join.
 */
package com.garvatia.acrm.dfl2.config.table.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 数据表操作 JDBCDAOimpl(采用JDBC方式访问数据库)
 * @ClassName: DFL2DataDaoJdbc
 * @Description:JDBCDAO
 */
public class DFL2DataDaoJdbc extends JdbcDaoSupport implements IDFL2DataDaoJdbc {
    
    
    /**
     * 获取数据表列表
     * @Title: getTableList
     * @param tableCode
     *          数据表编码
     * @param tableType
     *          数据表类型
     * @param state
     *          表状态（启用/停用）
     * @return
     * @throws Exception
     *          List<DFL2TableBean>
     */
    @Override
    public List<DFL2TableBean> getTableList(String tableCode,String tableType, String state,String userID,Pager pager) throws Exception {
        
        // The filters are first collected as a fragment of ' AND ...' clauses, so the same text
        // can follow 'WHERE 1=1' in both the count query and the data query.
        StringBuffer sbSql = new StringBuffer(255);
        List<Object> params = new ArrayList<Object>();
        
        if(!Tools.isBlank(tableCode)){
            sbSql.append(" AND TABLE_CODE like ?");
            // The table code is a substring match: 'cust' finds codes such as 'cust_info' and
            // 'my_cust'.
            params.add("%" + tableCode + "%");
        }
        if(!Tools.isBlank(tableType)){
            sbSql.append(" AND TABLE_TYPE=?");
            params.add(tableType);
        }
        if(!Tools.isBlank(state)){
            sbSql.append(" AND IS_ENABLED=?");
            params.add(state);
        }
        
        String strWhere = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        String searchSql = "";
        
        if(pager!=null  ){
            // The start row is read as already set on the pager, while the end row is derived
            // here: page 3 at 10 rows per page ends at row 30.
            int nStartRow = pager.getStartRow();
            int nEndRow = pager.getCurrentPage() * pager.getPageSize();
            //获取总记录数
            String strCountSql = "SELECT COUNT(*) AS RECCOUNT FROM DFL2_TABLE WHERE 1=1 " + strWhere;
            // The count binds the same parameters as the data query because both share strWhere. A
            // page size of 0 would make the division below throw ArithmeticException.
            int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql, params.toArray());
            
            //总页数
            int nTotalPages = nTotalRecordCount /pager.getPageSize();
            //如果有余数，则应增加1页
            if(nTotalRecordCount % pager.getPageSize()>0){
                // A remainder means a partly filled last page: 25 rows at 10 per page give 2 full
                // pages, raised here to 3.
                nTotalPages++;
            }
            
            // Totals are stored on the pager before the page is fetched. The paged SQL is then
            // produced by the database converter from the column list, table name, filter
            // fragment, SEQ_NUM ordering and the start and end rows.
            pager.setTotalRows(nTotalRecordCount);
            pager.setTotalPages(nTotalPages);
            
            //查询满足条件的数据
            searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery("*",
                    "DFL2_TABLE", strWhere, "SEQ_NUM", nStartRow, nEndRow);
            
            sbSql = null;
        }else{
        	 // Without a pager, every matching table is returned, ordered by SEQ_NUM.
        	 searchSql = "SELECT * FROM DFL2_TABLE WHERE 1=1 " + strWhere + " ORDER BY SEQ_NUM ASC";
        }
        
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, params.toArray());
        // Each row's column map becomes a DFL2TableBean; which column fills which property is
        // decided by DataMappingConvertUtils.
        List<DFL2TableBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2TableBean.class);
        
        
        return retList;
    }
    
    
    /**
     * 获取指定code数据表的直接子表列表
     * @Title: getDirectChildTableList
     * @Description:根据表名称，获取表的直接子表列表
     * @param tableCode
     *          数据表编码
     * @param tableType
     *          数据表类型
     * @param state
     *          表状态（启用/停用）
     * @return
     * @throws Exception
     *          List<DFL2TableBean>
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoJdbc#getDirectChildTableList(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public List<DFL2TableBean> getDirectChildTableList(String tableCode,String tableType, String state) throws Exception {
        StringBuffer sbSql = new StringBuffer(255);
        List<Object> params = new ArrayList<Object>();
        
        // A child table owns a non-virtual field whose REF_TABLE_CODE is the given code. The WHERE
        // conditions on field columns drop rows without such a field, so the join behaves as an
        // inner join, and a table with two such fields is listed twice.
        sbSql.append("SELECT tab.* FROM DFL2_TABLE tab");
        sbSql.append(" LEFT JOIN DFL2_TABLE_FIELD field ON field.TABLE_ID=tab.ID");
        sbSql.append(" WHERE field.IS_VIRTUAL='").append("0").append("'");
        sbSql.append(" AND field.REF_TABLE_CODE=?");
        params.add(tableCode);
        
        // The optional type and state filters apply to the child table, not to the table it refers
        // to.
        if(!Tools.isBlank(tableType)){
            sbSql.append(" AND tab.TABLE_TYPE=?");
            params.add(tableType);
        }
        if(!Tools.isBlank(state)){
            sbSql.append(" AND tab.IS_ENABLED=?");
            params.add(state);
        }
        
        String searchSql = sbSql.toString();
        sbSql = null;
        
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, params.toArray());
        List<DFL2TableBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2TableBean.class);
        
        return retList;
    }
    
    
    /**
     * 获取指定code数据表的间接子表列表（子表的子表）
     * @Title: getIndirectChildTableList
     * @param tableCode
     *          数据表编码
     * @param state
     *          表状态（启用/停用）
     * @return
     * @throws Exception
     *          List<DFL2TableBean>
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoJdbc#getIndirectChildTableList(java.lang.String, java.lang.String)
     */
    @Override
    public List<DFL2TableBean> getIndirectChildTableList(String tableCode,String state) throws Exception {        
        StringBuffer sbSql = new StringBuffer(255);
        List<Object> params = new ArrayList<Object>();
        
        // The innermost query finds relation tables that hold a non-virtual field referring to
        // tableCode. The middle query collects every other non-empty REF_TABLE_CODE from the
        // fields of those tables, and the outer query returns the entity tables with those codes.
        // Example: relation table R refers to A and B, so a call with A returns B.
        sbSql.append("SELECT * FROM DFL2_TABLE WHERE TABLE_CODE IN(");
        
        sbSql.append("\t\tSELECT REF_TABLE_CODE FROM DFL2_TABLE_FIELD WHERE TABLE_ID IN(");
        sbSql.append("\t\t\tSELECT tab.ID FROM DFL2_TABLE tab");
        sbSql.append("\t\t\tLEFT JOIN DFL2_TABLE_FIELD field ON tab.ID=field.TABLE_ID");
        sbSql.append("\t\t\tWHERE field.IS_VIRTUAL='").append("0").append("'");
        sbSql.append("\t\t\tAND field.REF_TABLE_CODE=?");
        params.add(tableCode);
        
        // When given, the state filter applies to the relation tables, and its value sits between
        // the two tableCode values in the bind order.
        if(!Tools.isBlank(state)){
            sbSql.append("\t\tAND tab.IS_ENABLED=?");
            params.add(state);
        }
        sbSql.append("\t\t\tAND tab.TABLE_TYPE='").append("relation").append("'");
        sbSql.append(" \t)");
        sbSql.append(" \tAND (REF_TABLE_CODE IS NOT NULL AND REF_TABLE_CODE!='')");
        // Excluding tableCode itself keeps the starting table out of its own result.
        sbSql.append(" \tAND REF_TABLE_CODE!=?");
        params.add(tableCode);
        sbSql.append(") AND TABLE_TYPE='").append("entity").append("'");
        
        String searchSql = sbSql.toString();
        sbSql = null;
        
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, params.toArray());
        List<DFL2TableBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2TableBean.class);
        
        return retList;
    }
    
    
    /**
     * 获取指定code数据表的直接父表列表
     * @Title: getDirectParentTableList
     * @param tableCode
     *          数据表编码
     * @param isVirtual
     *          关联字段是否虚拟
     * @return
     * @throws Exception
     *          List<DFL2TableBean>
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoJdbc#getDirectParentTableList(java.lang.String, java.lang.String)
     */
    @Override
    public List<DFL2TableBean> getDirectParentTableList(String tableCode,String isVirtual)  throws Exception{   
        StringBuffer sbSql = new StringBuffer(255);
        List<Object> params = new ArrayList<Object>();
        
        // Parents are the tables named by REF_TABLE_CODE on the fields of the table with this
        // code.
        sbSql.append("SELECT * FROM DFL2_TABLE WHERE TABLE_CODE IN(");
        sbSql.append(" SELECT field.REF_TABLE_CODE FROM DFL2_TABLE_FIELD field");
        sbSql.append(" LEFT JOIN DFL2_TABLE tab ON tab.ID=field.TABLE_ID");
        sbSql.append(" WHERE tab.TABLE_CODE=?");
        params.add(tableCode);
        // Comparing with '' also leaves out NULL references, since a comparison with NULL is never
        // true in SQL.
        sbSql.append(" AND field.REF_TABLE_CODE<>''");
        if(!Tools.isBlank(isVirtual)){
            // A blank isVirtual counts both virtual and non-virtual references.
            sbSql.append(" AND field.IS_VIRTUAL=?");
            params.add(isVirtual);
        }
        sbSql.append(")");
        
        String searchSql = sbSql.toString();
        sbSql = null;
        
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, params.toArray());
        List<DFL2TableBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2TableBean.class);
        
        return retList;
    }
    
    
    /**
     * 获取两张表的关联中间表
     * @Title: getRelationTableBean
     * @param tableCode1
     * @param tableCode2
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoJdbc#getRelationTableBean(java.lang.String, java.lang.String)
     */
    @Override
    public DFL2TableBean getRelationTableBean(String tableCode1,String tableCode2) throws Exception{
        StringBuffer sbSql = new StringBuffer(255);
        
        // Matches a relation table with at least 2 non-virtual fields referring to either code.
        // Both codes must be referred to; when the two codes are equal, two fields referring to
        // that code are enough.
        sbSql.append("SELECT * FROM DFL2_TABLE WHERE ID IN (");
        sbSql.append("\t\tSELECT TABLE_ID FROM DFL2_TABLE_FIELD");
        sbSql.append("\t\tWHERE IS_VIRTUAL='").append("0").append("'");
        sbSql.append(" \tAND (REF_TABLE_CODE=?").
        append(" OR REF_TABLE_CODE=?)");
        // Example: a relation table with fields referring to A and B gives DISTINCT REF_TABLE_CODE
        // a count of 2 for the pair (A, B). A null tableCode1 also takes the DISTINCT branch.
        sbSql.append(" \tGROUP BY TABLE_ID HAVING COUNT(")
            .append(tableCode1 != null && tableCode1.equals(tableCode2) ? "TABLE_ID" : "DISTINCT REF_TABLE_CODE")
            .append(")>=2");
        sbSql.append(") AND TABLE_TYPE='").append("relation").append("'");
        
        String searchSql = sbSql.toString();
        sbSql = null;
        
        // The two codes are bound in the order of the OR condition. When several relation tables
        // qualify, only the first row returned is used, and no match yields null.
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, new Object[]{tableCode1, tableCode2});
        List<DFL2TableBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2TableBean.class);
        
        if(retList!=null && retList.size()>0){
            return retList.get(0);
        }
        
        return null;
    }
    
    /**
     * 根据主键删除指定的选项信息
     * @Title: deleteOptionBean
     */
    @Override
    public void deleteOptionBean(Long fieldID, String optionID, String namespaceID) throws Exception{
        // If any key part is missing, the call returns without deleting anything.
        if(fieldID==null || Tools.isBlank(optionID) || Tools.isBlank(namespaceID)){
            return;
        }
        // fieldID is a Long and is written into the SQL as its number, while the namespace and
        // option IDs are bound as parameters, in that order.
        String delSql = "DELETE FROM DFL2_TABLE_FIELD_OPTION WHERE FIELD_ID=" + fieldID 
                        + " AND NAMESPACE_ID=?"
                        + " AND ID=?";
        getJdbcTemplate().update(delSql, new Object[]{namespaceID, optionID});
    }


    
    
    /**
     * 删除指定的选项及其所有子选项
     * @Title: deleteChildOptions
     * @param fieldID
     * @param optionID 
     * @param namespaceID
     * @throws Exception
     */
    @Override
    public void deleteChildOptions(Long fieldID, String optionID, String namespaceID) throws Exception{
        // The guard returns early on any missing key part, so the LIKE pattern below always has an
        // option ID in front of its '%'.
        if(fieldID==null || Tools.isBlank(optionID) || Tools.isBlank(namespaceID)){
            return;
        }
        // Deletes the option itself plus every row whose PARENT_ID starts with its ID: for
        // optionID '01', the row with ID '01' goes, along with rows whose PARENT_ID is '01' or
        // '0105'.
        String delSql = "DELETE FROM DFL2_TABLE_FIELD_OPTION WHERE FIELD_ID=" + fieldID 
                        + " AND NAMESPACE_ID=?"
                        + " AND (ID=?"
                        + " OR PARENT_ID LIKE ?)";
        getJdbcTemplate().update(delSql, new Object[]{namespaceID, optionID, optionID + "%"});
    }

}
