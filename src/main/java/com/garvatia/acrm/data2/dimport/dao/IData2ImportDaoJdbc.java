package com.garvatia.acrm.data2.dimport.dao;

import com.garvatia.acrm.commons.Pager;

import java.util.List;
import java.util.Map;

/**
 * 会员导入JDBCDao IFACE类
 */
public interface IData2ImportDaoJdbc {
    
    /**
     * 查询导入源数据列表
     * 
     * @param strTabs FROM
     * @param strShow SHOW
     * @param strWhere WHERE      
     * @param strSort 排序信息
     * @param pager 分页信息
     */
    public List<Map<String,Object>> queryImportOriginRecords(String strTabs,String strShow,String strWhere,String strSort,
                                                                    Pager pager) throws Exception;
}
