/*
 * Runs a native SQL query built from caller-supplied select list, FROM, WHERE and sort fragments,
 * pasted in verbatim, and returns each row as a column-name map. With a Pager, it first counts
 * matches and stores total rows and pages on the pager, then has the app context's DB converter
 * build the page query.
 */
package com.garvatia.acrm.data2.dimport.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 会员导入JDBCDao类
 */
public class Data2ImportDaoJdbc extends JdbcDaoSupport implements IData2ImportDaoJdbc{
    
    public List<Map<String, Object>> queryImportOriginRecords(String strTabs, String strShow, String strWhere, String strSort, Pager pager) throws Exception {
        try{                  
            String searchSql = null;
            if (pager!= null) {
            	
                int nStartRow = pager.getStartRow();
                // Example page bounds: page 3 with size 20 gives an end row of 60. The start row
                // comes from the Pager, and both bounds go to getSqlForQuery.
                int nEndRow = pager.getCurrentPage() * pager.getPageSize();
                
                String strCountSql = "SELECT COUNT(1) AS RECCOUNT FROM " + strTabs;                
                if (strWhere.trim().length() > 0) {
                    strCountSql += " WHERE " + strWhere;
                }
                int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql);
                // Ceiling division: 45 rows at size 20 gives 2, plus 1 for the remainder, so 3
                // pages. A page size of 0 throws ArithmeticException.
                int nTotalPages = nTotalRecordCount / pager.getPageSize();
                if (nTotalRecordCount % pager.getPageSize() > 0) {
                    nTotalPages++;
                }
                pager.setTotalRows(nTotalRecordCount);
                pager.setTotalPages(nTotalPages);
                searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShow,strTabs,strWhere,strSort,nStartRow,nEndRow);
            } else {
                searchSql = "SELECT " + strShow + " FROM " + strTabs;
                if (strWhere.trim().length() > 0) {
                    searchSql += " WHERE " + strWhere;
                }
                // Without a pager strSort is required, because ORDER BY is always appended.
                searchSql += " ORDER BY " + strSort;                
            }            
           
            List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql);
                      
            return resultList;
        }catch(Exception e){
            logger.error("",e);
            throw e;
        }
    }
}
