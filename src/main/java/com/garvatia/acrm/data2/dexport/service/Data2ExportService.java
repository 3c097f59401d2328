/*
 * Manages data-export configurations and runs exports that copy CRM records into an external
 * destination database, keeping a per-row log. Configuration entities (configs, export tables,
 * export columns, filter columns, history entries and destination databases) are read and written
 * through the Hibernate DAO. Most wrappers log a failure and rethrow it as a plain Exception. An
 * export flows through four steps: queryRecords fetches records through the JDBC DAO,
 * dealWithRecords flattens them into maps keyed by column name, addOriginExportRecords stores each
 * row in a per-config origin table, and the private executeExportToDestDB pushes each row to the
 * destination and writes the outcome back onto that origin row. The origin table and its sequence
 * come from createOriginExportTable, so it needs to run before an export writes rows, and
 * queryExportOriginRecords reads those rows back for one history ID.
 */
package com.garvatia.acrm.data2.dexport.service;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.Data2DynamicDataSourceUtil;
import com.garvatia.acrm.data2.dexport.dao.IData2ExportDaoHibernate;
import com.garvatia.acrm.data2.dexport.dao.IData2ExportDaoJdbc;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Every collaborator field is used without a null check, so each one must be supplied through its
 * setter before any method that needs it is called.
 */
public class Data2ExportService implements IData2ExportService {

    /**日志对象*/
    private Logger logger = Logger.getLogger(Data2ExportService.class);
    
    /**数据导出Hibernate*/
    private IData2ExportDaoHibernate data2ExportDaoHibernate = null;
    /**数据导出Jdbc*/
    private IData2ExportDaoJdbc data2ExportDaoJdbc = null;
    
    /**数据中心数据服务*/
    private IDFL2DataService dfl2DataService = null;
    /**sequence服务接口*/
    private ISequenceService sequenceService = null;
    /**jdbc*/
    private IJDBCService jdbcService = null;
    
    /**
     * Getter method
     * @return the data2ExportDaoHibernate
     */
    public IData2ExportDaoHibernate getData2ExportDaoHibernate() {
        return data2ExportDaoHibernate;
    }

    /**
     * Setter method
     * @param data2ExportDaoHibernate the data2ExportDaoHibernate to set
     */
    public void setData2ExportDaoHibernate(IData2ExportDaoHibernate data2ExportDaoHibernate) {
        this.data2ExportDaoHibernate = data2ExportDaoHibernate;
    }

    /**
     * Getter method
     * @return the data2ExportDaoJdbc
     */
    public IData2ExportDaoJdbc getData2ExportDaoJdbc() {
        return data2ExportDaoJdbc;
    }

    /**
     * Setter method
     * @param data2ExportDaoJdbc the data2ExportDaoJdbc to set
     */
    public void setData2ExportDaoJdbc(IData2ExportDaoJdbc data2ExportDaoJdbc) {
        this.data2ExportDaoJdbc = data2ExportDaoJdbc;
    }
    
    /**
     * Getter method
     * @return the dfl2DataService
     */
    public IDFL2DataService getDfl2DataService() {
        return dfl2DataService;
    }
    /**
     * Setter method
     * @param dfl2DataService the dfl2DataService to set
     */
    public void setDfl2DataService(IDFL2DataService dfl2DataService) {
        this.dfl2DataService = dfl2DataService;
    }    
    /**
     * Getter method
     * @return the sequenceService
     */
    public ISequenceService getSequenceService() {
        return sequenceService;
    }
    /**
     * Setter method
     * @param sequenceService the sequenceService to set
     */
    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }
    /**
     * @return the jdbcService
     */
    public IJDBCService getJdbcService() {
        return jdbcService;
    }

    /**
     * @param jdbcService the jdbcService to set
     */
    public void setJdbcService(IJDBCService jdbcService) {
        this.jdbcService = jdbcService;
    }
    
    /**
     * 强制停止导出
     * @throws Exception
     */
    @Override
    public void forceStopExport() throws Exception {
        // Wrapping with new Exception(ex) keeps the original as the cause, so callers catch a
        // generic Exception but can still reach the DAO's exception through getCause; most
        // wrappers below follow this same pattern.
        try {
            this.data2ExportDaoHibernate.forceStopExport();
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    
//Begin 数据导出配置    
    /**
     * 获得数据导出配置列表
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportConfigBean> getExportConfigList() throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportConfigList();
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }    
    }
    /**
     * 根据ID获得导出配置的业务对象
     * @param configID  导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportConfigBean getExportConfigBeanByID(Long configID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportConfigBeanByID(configID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 保存导出配置业务对象
     * @param configBean 导出配置业务对象
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportConfigBean(Data2ExportConfigBean configBean) throws Exception {
        try {
            //生成导出配置ID
            if( configBean.getId()==null ) {
                String configID= this.sequenceService.getNewSeq("DATA2_DEXPORT_CONFIG", 1);
                // The sequence service hands back the new value as a string, so it is parsed to
                // Long here before being stored on the bean.
                configBean.setId(Long.valueOf(configID));
            }            
            this.data2ExportDaoHibernate.saveOrUpdateExportConfigBean(configBean);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 删除导出配置业务对象
     * @param configID 导出配置ID
     * @throws Exception
     */
    @Override
    public void deleteExportConfigBean(Long configID) throws Exception {
        try {
            // The bean is looked up first, so deleting an ID that does not exist is a silent no-op
            // rather than a DAO error.
            Data2ExportConfigBean configBean = this.data2ExportDaoHibernate.getExportConfigBeanByID(configID);
            if( configBean!=null ) {
                this.data2ExportDaoHibernate.deleteExportConfigBean(configBean);
            }
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
//End 数据导出配置  

//Begin 数据导出表        
    /**
     * 根据数据导出配置ID查询数据导出表列表
     * @param configID 数据导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportTableBean> getExportTableListByConfigID(Long configID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportTableListByConfigID(configID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 根据数据导出配置ID和父表ID查询他的子表
     * @param configID 数据导出配置ID
     * @param parentExportTableID 父表的ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportTableBean> getChildExportTableList(Long configID, Long parentExportTableID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getChildExportTableList(configID, parentExportTableID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 根据表ID查询数据导出表列表
     * @param tableID 表ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportTableBean> getExportTableListByTabID(Long tableID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportTableListByTabID(tableID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 根据导出表对象ID获得数据导出表对象
     * @param exportTabID 导出表对象ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportTableBean getExportTableBeanByID(Long exportTabID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportTableBeanByID(exportTabID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 根据导出配置ID和表ID获得数据导出表对象
     * @param configID 导出配置ID
     * @param tabID 表ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportTableBean getExportTableBeanByTabID(Long configID, Long tabID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportTableBeanByTabID(configID, tabID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 根据导出配置ID和表编码获得数据导出表对象
     * @param configID 导出配置ID
     * @param tableCode 表编码
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportTableBean getExportTableBeanByTabCode(Long configID, String tableCode) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportTableBeanByTabCode(configID, tableCode);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 根据导出配置ID获得主导出表
     * @param configID 导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportTableBean getPKExportTableByConfigID(Long configID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getPKExportTableByConfigID(configID);
        }catch(Exception ex) {
            this.logger.error(ex.getMessage());
            // Unlike most wrappers here, only the message is logged and rethrown, so the caller
            // loses the original exception type, cause and stack trace.
            throw new Exception(ex.getMessage());
        }
    }    
    /**
     * 保存导出表对象
     * @param exportTable 导出表对象
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportTableBean(Data2ExportTableBean exportTable) throws Exception {
        try {
            //生成导出表对象ID
            if( exportTable.getId()==null ) {
                // New export tables get their ID from the DATA2_DEXPORT_TABLE sequence; existing
                // IDs are left untouched.
                String exportTableID= this.sequenceService.getNewSeq("DATA2_DEXPORT_TABLE", 1);
                exportTable.setId( Long.valueOf(exportTableID) );
            }            
            this.data2ExportDaoHibernate.saveOrUpdateExportTableBean(exportTable);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 根据导出表ID删除导出表对象
     * @param exportTabID 导出表ID
     * @throws Exception
     */
    @Override
    public void deleteExportTableBean(Long exportTabID) throws Exception {
        try {
            // Same lookup-then-delete pattern as the config delete: an unknown ID deletes nothing
            // and raises no error.
            Data2ExportTableBean exportTable = this.data2ExportDaoHibernate.getExportTableBeanByID(exportTabID);
            if( exportTable!=null ) {
                this.data2ExportDaoHibernate.deleteExportTableBean(exportTable);
            }
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 删除导出表对象
     * @param exportTable 导出表对象
     * @throws Exception
     */
    @Override
    public void deleteExportTableBean(Data2ExportTableBean exportTable) throws Exception {
        try {
            this.data2ExportDaoHibernate.deleteExportTableBean(exportTable);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 批量删除导出表对象
     * @param exportTableList 导出表对象列表
     * @throws Exception
     */
    @Override
    public void deleteExportTables(List<Data2ExportTableBean> exportTableList) throws Exception {
        try {
            // A null or empty list returns immediately without calling the DAO.
            if( exportTableList==null || exportTableList.size()<=0 ) {
                return;
            }
            // Tables are deleted one at a time; if one delete throws, the loop stops there and the
            // remaining tables in the list are not deleted.
            for( int iTabIdx=0; iTabIdx<exportTableList.size(); iTabIdx++ ) {
                this.data2ExportDaoHibernate.deleteExportTableBean(exportTableList.get(iTabIdx));
            }            
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
//End 数据导出表

//Begin 数据导出字段相关方法    
    /**
     * 根据数据导出配置ID查询数据导出列列表
     * @param configID 数据导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportColumnBean> getExportColumnListByConfigID(Long configID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportColumnListByConfigID(configID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据FieldID查询数据导出列列表
     * @param fieldID 数据字段ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportColumnBean> getExportColumnListByFieldID(Long fieldID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportColumnListByFieldID(fieldID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据数据导出配置ID和表ID查询数据导出列列表
     * @param configID 数据导出配置ID
     * @param tableID 表ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportColumnBean> getExportColumnListByTableID(Long configID, Long tableID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportColumnListByTableID(configID, tableID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出列ID获得导出列对象
     * @param columnID 导出列ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportColumnBean getExportColumnBeanByID(Long columnID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportColumnBeanByID(columnID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出配置ID和字段ID获得导出列对象
     * @param configID 导出配置ID
     * @param fieldID 字段ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportColumnBean getExportColumnBeanByFieldID(Long configID, Long fieldID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportColumnBeanByFieldID(configID, fieldID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 保存导出列对象
     * @param exportColumn 导出列对象
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportColumnBean(Data2ExportColumnBean exportColumn) throws Exception {
        try {          
            this.data2ExportDaoHibernate.saveOrUpdateExportColumnBean(exportColumn);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出列ID删除导出列对象
     * @param columnID 导出列对象ID
     * @throws Exception
     */
    @Override
    public void deleteExportColumnBean(Long columnID) throws Exception {
        try {
            // An unknown column ID makes this lookup return nothing to delete, so the call ends
            // quietly.
            Data2ExportColumnBean exportColumn = this.data2ExportDaoHibernate.getExportColumnBeanByID(columnID);
            if( exportColumn!=null ) {
                this.data2ExportDaoHibernate.deleteExportColumnBean(exportColumn);
            }
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }    
    /**
     * 删除导出列对象
     * @param exportColumn 导出列对象
     * @throws Exception
     */
    @Override
    public void deleteExportColumnBean(Data2ExportColumnBean exportColumn) throws Exception {
        try {
            this.data2ExportDaoHibernate.deleteExportColumnBean(exportColumn);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 批量删除导出列对象
     * @param exportColumnList 导出列对象列表
     * @throws Exception
     */
    @Override
    public void deleteExportColumns(List<Data2ExportColumnBean> exportColumnList) throws Exception {
        try {
            if( exportColumnList==null || exportColumnList.size()<=0 ) {
                return;
            }
            // Each column is deleted individually, so an exception part way through leaves the
            // later entries of the list untouched.
            for( int iIdx=0; iIdx<exportColumnList.size(); iIdx++ ) {
                Data2ExportColumnBean exportColumn = exportColumnList.get(iIdx);
                this.data2ExportDaoHibernate.deleteExportColumnBean(exportColumn);
            }            
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 导出列排序
     * @param columnOrder 导出列排序数组: 数据格式为 导出列ID:配置顺序
     * @throws Exception
     */
    @Override
    public void orderExportColumns(String[] columnOrder) throws Exception {
        try {
            if( columnOrder==null || columnOrder.length<=0 ) {
                return;
            }
            for( String order : columnOrder ) {
                // Each entry has the form "columnID:seq"; for example "105:3" splits into
                // ["105","3"] and gives column 105 the sequence number 3.
                String[] idOrder = order.split(":");
                // Entries that do not split into exactly two parts, such as "105" or "105:3:x",
                // are skipped without error.
                if( idOrder.length==2 ) {
                    Data2ExportColumnBean exportColumn = this.data2ExportDaoHibernate.getExportColumnBeanByID(Long.valueOf(idOrder[0]));
                    // An ID that matches no column is skipped, so stale IDs from the client do not
                    // abort the reordering.
                    if( exportColumn == null ) {
                        continue;
                    }
                    // A non-numeric ID or order value throws NumberFormatException, which ends the
                    // loop and is rethrown wrapped; entries after it are not processed.
                    exportColumn.setSeqNum( Integer.parseInt(idOrder[1]) );
                    this.data2ExportDaoHibernate.saveOrUpdateExportColumnBean(exportColumn);
                }
            }            
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
//End 数据导出字段
//Begin 数据导出筛选字段
   /**
     * 根据数据导出配置ID查询数据导出筛选列列表
     * @param configID 数据导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportFilterColumnBean> getExportFilterColumnListByConfigID(Long configID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportFilterColumnListByConfigID(configID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据FieldID查询数据导出筛选列列表
     * @param fieldID 数据字段ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportFilterColumnBean> getExportFilterColumnListByFieldID(Long fieldID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportFilterColumnListByFieldID(fieldID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据数据导出配置ID和表ID查询数据导出筛选列列表
     * @param configID 数据导出配置ID
     * @param tableID 表ID
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportFilterColumnBean> getExportFilterColumnListByTableID(Long configID, Long tableID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportFilterColumnListByTableID(configID, tableID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出筛选列ID获得导出筛选列对象
     * @param filterColumnID 导出筛选列ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportFilterColumnBean getExportFilterColumnBeanByID(Long filterColumnID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportFilterColumnBeanByID(filterColumnID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出配置ID和字段ID获得导出列筛选列对象
     * @param configID 导出配置ID
     * @param fieldID 字段ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportFilterColumnBean getExportFilterColumnBeanByFieldID(Long configID, Long fieldID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportFilterColumnBeanByFieldID(configID, fieldID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 保存导出筛选列对象
     * @param filterColumn 导出筛选列对象
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportFilterColumnBean(Data2ExportFilterColumnBean filterColumn) throws Exception {
        try {          
            this.data2ExportDaoHibernate.saveOrUpdateExportFilterColumnBean(filterColumn);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据导出筛选列ID删除导出筛选列对象
     * @param filterColumnID 导出筛选列对象ID
     * @throws Exception
     */
    @Override
    public void deleteExportFilterColumnBean(Long filterColumnID) throws Exception {
        try {
            // An unknown filter column ID leaves nothing to delete, so the method returns without
            // error.
            Data2ExportFilterColumnBean filterColumn = this.data2ExportDaoHibernate.getExportFilterColumnBeanByID(filterColumnID);
            if( filterColumn!=null ) {
                this.data2ExportDaoHibernate.deleteExportFilterColumnBean(filterColumn);
            }
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }    
    /**
     * 删除导出筛选列对象
     * @param filterColumn 导出筛选列对象
     * @throws Exception
     */
    @Override
    public void deleteExportFilterColumnBean(Data2ExportFilterColumnBean filterColumn) throws Exception {
        try {
            this.data2ExportDaoHibernate.deleteExportFilterColumnBean(filterColumn);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }    
    /**
     * 批量删除导出筛选列对象
     * @param filterColumnList 导出筛选列对象列表
     * @throws Exception
     */
    @Override
    public void deleteExportFilterColumns(List<Data2ExportFilterColumnBean> filterColumnList) throws Exception {
        try {
            if( filterColumnList==null || filterColumnList.size()<=0 ) {
                return;
            }
            // Filter columns are removed one by one; a failure stops the loop at that element.
            for( int iIdx=0; iIdx<filterColumnList.size(); iIdx++ ) {
                Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iIdx);
                this.data2ExportDaoHibernate.deleteExportFilterColumnBean(filterColumn);
            }            
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }
    }
    /**
     * 导出筛选列排序
     * @param filterColumnOrder 导出筛选列排序数组: 数据格式为 导出筛选列ID:配置顺序
     * @throws Exception
     */
    @Override
    public void orderExportFilterColumns(String[] filterColumnOrder) throws Exception {
        try {
            if( filterColumnOrder==null || filterColumnOrder.length<=0 ) {
                return;
            }
            for( String order : filterColumnOrder ) {
                // Same "filterColumnID:seq" format as orderExportColumns; "7:2" sets filter column
                // 7 to position 2.
                String[] idOrder = order.split(":");
                if( idOrder.length==2 ) {
                    // Missing IDs are skipped below, while unparsable numbers abort the whole call
                    // with a wrapped exception.
                    Data2ExportFilterColumnBean filterColumn = this.data2ExportDaoHibernate.getExportFilterColumnBeanByID(Long.valueOf(idOrder[0]));
                    if( filterColumn == null ) {
                        continue;
                    }
                    filterColumn.setSeqNum( Integer.parseInt(idOrder[1]) );
                    this.data2ExportDaoHibernate.saveOrUpdateExportFilterColumnBean(filterColumn);
                }
            }            
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }

//End 数据导出筛选字段
//Begin 数据导出历史
    /**
     * 查询数据导出历史列表
     * @param configID 导出配置ID
     * @param userID 操作用户ID
     * @param exportState 导出状态
     * @param fromDay 开始日期
     * @param toDay 结束日期
     * @param pager 分页对象
     * @return
     * @throws Exception
     */
    @Override
    public List<Data2ExportHistoryBean> queryExportHistoryList(Long configID, String userID, String exportState,
        Date fromDay, Date toDay, Pager pager) throws Exception {
        try {
            // Pure pass-through: filtering by user, state and date range, and the paging applied
            // through the Pager, happen in the DAO.
            return this.data2ExportDaoHibernate.queryExportHistoryList(configID, userID, exportState, fromDay, toDay, pager);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 根据ID获得数据导出历史
     * @param histID 数据导出历史ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportHistoryBean getExportHistoryBeanByID(Long histID) throws Exception {
        try {
            return this.data2ExportDaoHibernate.getExportHistoryBeanByID(histID);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 保存数据导出历史
     * @param exportHist 数据导出历史
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportHistory(Data2ExportHistoryBean exportHist) throws Exception {
        try {
            this.data2ExportDaoHibernate.saveOrUpdateExportHistory(exportHist);
        }catch(Exception ex) {
            this.logger.error(ex);
            throw new Exception(ex);
        }        
    }
    /**
     * 执行数据查询： 未指定导出表或导出列时按数据导出配置加载并排序
     * @param configBean
     * @param exportHistoryBean
     * @param exportColumnList
     * @param filterColumnList
     * @param pager
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FormRecordBean> queryRecords(Data2ExportConfigBean configBean, Data2ExportHistoryBean exportHistoryBean, 
            List<Data2ExportColumnBean> exportColumnList, List<Data2ExportFilterColumnBean> filterColumnList, Pager pager) throws Exception {
        try {
            //处理要查询的表
            List<Data2ExportTableBean> exportTableList = configBean.getExportTableList();
            // When the config carries no export tables, they are loaded from the DAO by config ID
            // and sorted by their natural ordering before use.
            if( exportTableList==null || exportTableList.size()==0 ) {
                //获得导出表对象
                exportTableList = this.data2ExportDaoHibernate.getExportTableListByConfigID(configBean.getId());
                Collections.sort(exportTableList);
            }
            //处理要导出的字段           
            if( exportColumnList==null || exportColumnList.size()==0 ) {
                exportColumnList = this.data2ExportDaoHibernate.getExportColumnListByConfigID(configBean.getId());
                Collections.sort(exportColumnList);
            }
            //处理主表
            Data2ExportTableBean pkTableBean = this.data2ExportDaoHibernate.getPKExportTableByConfigID(configBean.getId());
            DFL2FieldBean pkFieldBean = this.dfl2DataService.getFieldBeanByID(pkTableBean.getTableBean().getPkFieldID());
            // The primary table's key field is resolved and attached to its table bean, and the
            // primary table is stored on the config, so the JDBC DAO receives both through
            // configBean.
            pkTableBean.getTableBean().setPKFieldBean(pkFieldBean);
            configBean.setPkExportTable(pkTableBean);
            List<DFL2TableBean> tableList = new ArrayList<DFL2TableBean>();
            // The primary table is placed first in tableList; the other tables follow in the order
            // of exportTableList.
            tableList.add(pkTableBean.getTableBean());
            Map<String, String> refFieldRelaMap = new HashMap<String, String>();
            if( exportTableList!=null && exportTableList.size()>0 ) {
                for( int iTabIdx=0; iTabIdx<exportTableList.size(); iTabIdx++ ) {
                    Data2ExportTableBean exportTable = exportTableList.get(iTabIdx);
                    Data2ExportTableBean parentTable = exportTable.getParentTableBean();
                    // Tables flagged "1" as primary are skipped so the primary table is not added
                    // to tableList a second time.
                    if( "1".equals(exportTable.getIsPrimary()) ) {
                        continue;
                    }
                    // The key field bean is resolved only when the table actually has a key field
                    // ID.
                    if( exportTable.getTableBean().getPkFieldID()!=null ) {
                        exportTable.getTableBean().setPKFieldBean( this.dfl2DataService.getFieldBeanByID(exportTable.getTableBean().getPkFieldID()) );
                    }
                    //需要进行关联查询的数据关联关系
                    String refFieldRelaVal = "";
                    if( parentTable==null ) {
                        //无父表时关联主表，关联关系字段值为"[本表关联字段编码],[主表对应数据库表编码],[父表关联字段编码]"
                        refFieldRelaVal = exportTable.getPkFieldCode()+","+pkTableBean.getTableCode()+","+exportTable.getRefFieldCode();
                    }else {
                        //有父表时关联父表，关联关系字段值为"[本表关联字段编码],[父表对应数据库表编码],[父表关联字段编码]"
                        refFieldRelaVal = exportTable.getPkFieldCode()+","+parentTable.getTableCode()+","+exportTable.getRefFieldCode();
                    }
                    // Entries are keyed by table code, so a second export table with the same code
                    // replaces the earlier join description.
                    refFieldRelaMap.put(exportTable.getTableCode(), refFieldRelaVal);
                    tableList.add(exportTable.getTableBean());
                }
            }
            // The ordered table list, the join map, the columns and the filters all go to the JDBC
            // DAO, which builds and runs the query and applies the pager.
            List<DFL2FormRecordBean> records = this.data2ExportDaoJdbc.queryRecords(configBean, exportHistoryBean, tableList, refFieldRelaMap, exportColumnList, filterColumnList, pager);            
            return records;
        }catch(Exception ex) {
            this.logger.error(ex.getMessage());
            // Only the message survives this rethrow, so a NullPointerException from a missing
            // primary table reaches the caller with a null message.
            throw new Exception(ex.getMessage());
        }        
    }    
    /**
     * 根据导出配置ID获得数据库对象
     * @param configID 导出配置ID
     * @return
     * @throws Exception
     */
    @Override
    public Data2ExportDestDBBean getExportDestDBBeanByID(Long configID) throws Exception {
        // No wrapping here: DAO exceptions reach the caller unchanged, and when several
        // destination beans match, only the first one in the DAO's order is used.
        List<Data2ExportDestDBBean> list = this.data2ExportDaoHibernate.getExportDestDBBeanByID(configID);
        if( list!=null && list.size()!=0) {
            return list.get(0);
        }
        return null;
    }
    /**
     * 保存数据库对象
     * @param destDBBean 数据库对象
     * @throws Exception
     */
    @Override
    public void saveOrUpdateExportDestDBBean(Data2ExportDestDBBean destDBBean) throws Exception {
        // Passes straight to the DAO with no ID generation and no exception wrapping.
        this.data2ExportDaoHibernate.saveOrUpdateExportDestDBBean(destDBBean);
    }
    /**
     * 删除数据库对象
     * @param destDBBean 数据库对象
     * @throws Exception
     */
    @Override
    public void deleteExportDestDBBean(Data2ExportDestDBBean destDBBean) throws Exception {
        this.data2ExportDaoHibernate.deleteExportDestDBBean(destDBBean);
    }
    
    /**
     * 执行导出工作
     * 
     * */
    @Override
    public String executeExportToDestDB(Data2ExportDestDBBean destDBBean, Data2ExportHistoryBean exportHistoryBean, 
            List<Data2ExportColumnBean> exportColumnList, List<Data2ExportFilterColumnBean> filterColumnList, String startRow, String endRow, String userId, Locale locale) throws Exception {
        Pager pager = null;
        // A pager is built only when at least one bound is given; with both blank, the pager stays
        // null and the query is unpaged.
        if (!Tools.isBlank(startRow) || !Tools.isBlank(endRow)) {
            pager = new Pager();
            if (!Tools.isBlank(startRow))
                pager.setStartRow(Integer.valueOf(startRow)-1);
            if (!Tools.isBlank(endRow)) {
                pager.setCurrentPage(1);
                // The page size is the count from the start offset up to endRow; with startRow
                // "11" and endRow "20", startRow is 10 and pageSize is 20-10=10, covering rows 11
                // through 20.
                pager.setPageSize(Integer.valueOf(endRow) - pager.getStartRow());
            }
        }
        
        // The destination bean carries the export config that drives both the query and the origin
        // table name.
        Data2ExportConfigBean configBean = destDBBean.getConfigBean();
        
        // Records are fetched before the history row exists, so a query failure throws out of this
        // method and leaves no history entry.
        List<DFL2FormRecordBean> recordList = this.queryRecords(configBean, exportHistoryBean, exportColumnList, filterColumnList, pager);
        List<DFL2FieldBean> exportFieldList = new ArrayList<DFL2FieldBean>();
        // This loop uses exportColumnList exactly as passed, independent of the fallback inside
        // queryRecords, so the list must already hold the export columns.
        for( int iColIdx=0; iColIdx<exportColumnList.size(); iColIdx++ ) { 
            Data2ExportColumnBean exportColumn = exportColumnList.get(iColIdx);
            // Each column's field bean is given the column's target value type before cloning, so
            // the clones used for description filling carry that type.
            exportColumn.getFieldBean().setValueType(exportColumn.getTargetValueType());
            exportFieldList.add( exportColumn.getFieldBean().cloneMe() );
        }
        if( recordList!=null && recordList.size()>0 ) {
            for( int iRecord=0; iRecord<recordList.size(); iRecord++ ) {
                //根据数据配置查找对应的Handler处理记录
                if( !Tools.isBlank(configBean.getExportExpandClass()) ) {
                    // The expand class named in the config is loaded by reflection and a fresh
                    // instance is created for every record; it needs a public no-arg constructor
                    // and must implement Data2ExportExpandHandler, or the cast fails.
                    Data2ExportExpandHandler exportHandler = (Data2ExportExpandHandler)Class.forName(configBean.getExportExpandClass()).newInstance();
                    exportHandler.handler( recordList.get(iRecord) );   
                }    
                // Value descriptions are filled after any handler has changed the record, so
                // descriptions reflect the handled values.
                DFL2Util.fillFieldValueDesc( recordList.get(iRecord), exportFieldList, locale );
            }
        }
        
        //默认导出成功
        String exportState = "successed";
        String executeSQL = exportHistoryBean.getExecuteSQL();
        String errorMessage = null;
        
        // A new history ID is drawn on every run, replacing any ID the passed bean already had, so
        // each run creates a separate history entry.
        String historyID= this.sequenceService.getNewSeq( "DATA2_DEXPORT_HISTORY", 1 );
        exportHistoryBean.setId( Long.valueOf(historyID) );
        exportHistoryBean.setConfigBean(configBean);
        exportHistoryBean.setUserID(userId);
        exportHistoryBean.setSavedFileName(null);
        exportHistoryBean.setStartTime( new Date() );
        // The entry is saved as "running" before any rows are written, so a run in progress is
        // visible in the history list.
        exportHistoryBean.setExportState( "running" );
        exportHistoryBean.setExecuteSQL(executeSQL);
        // totalRecord counts the records fetched, not the rows that later reach the destination.
        if( recordList!=null && recordList.size()>0 ) {
            exportHistoryBean.setTotalRecord(recordList.size());
        }else {
            exportHistoryBean.setTotalRecord(0);
        }
        this.saveOrUpdateExportHistory(exportHistoryBean);
        
        
        try{
            if( recordList!=null && recordList.size()>0 ) {
                // Records are flattened into column-name maps first; any exception here, before
                // any row is written, marks the whole export as failed.
                List<Map<String, String>> originRecordlist = this.dealWithRecords( destDBBean, exportColumnList, recordList );
                //保存原始导出记录
                this.addOriginExportRecords( historyID, destDBBean, exportColumnList, originRecordlist, userId );
                //导出数据到目标库
                this.executeExportToDestDB( destDBBean, exportColumnList, originRecordlist, userId, historyID );
            }        
        }catch(Exception ex) {
            // Some exceptions have a null message, so their toString() is used instead and the
            // stored error is never empty on failure.
            errorMessage = ex.getMessage()==null ? ex.toString() : ex.getMessage();
            exportState = "failed";
            //导出失败
            this.logger.error( ex.getMessage() );
        }finally {
            // The finally block always stamps end time, final state and error message, so the
            // history entry leaves "running" even when the export throws.
            exportHistoryBean.setEndTime( new Date() );
            exportHistoryBean.setExportState(exportState);
            exportHistoryBean.setErrorMessage(errorMessage);
            this.saveOrUpdateExportHistory(exportHistoryBean);
        }
        // A null return means the export finished without an exception at the batch level;
        // individual row results live in the origin table.
        return errorMessage;
    }
    
    private String getOriginTableName(Long configId) {
        // The first eight characters of the config ID are dropped and the rest is parsed as an
        // int, so 1234567890 gives "90" and the table DATA2_DEXPORT_DEST_DATA_90; IDs with eight
        // or fewer digits throw.
        String idStr = String.valueOf(configId).substring(8);
        String tableCode = "DATA2_DEXPORT_DEST_DATA_" + Integer.parseInt(idStr);
        return tableCode;
    }
    
    /**
     * 创建原始导出记录表
     * @param destDBBean
     * @param exportColumnList
     * @throws Exception
     */
    @Override
    public void createOriginExportTable( Data2ExportDestDBBean destDBBean, List<Data2ExportColumnBean> exportColumnList ) throws Exception {
        try {
            // The origin table name is derived from the config ID alone, so every export of the
            // same config shares one origin table.
            String tableCode = this.getOriginTableName( destDBBean.getConfigBean().getId() );
            
            // The table is created only when missing; the sequence named after the table is then
            // created on every call, and addOriginExportRecords draws row IDs from it.
            boolean isTableExist = this.jdbcService.isTableExist( tableCode );
            if( !isTableExist ) {
                StringBuffer sbSql = new StringBuffer(128);
                //S1:创建原始数据表
                sbSql.append( "CREATE TABLE " ).append( tableCode );
                // Column type names come from the application's database converter, so the
                // generated DDL follows the configured database's own type names.
                sbSql.append( "(" ).append( "ID" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(16)").append( " NOT NULL," );
                sbSql.append( "CREATE_TIME" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append( " NOT NULL," );
                sbSql.append( "CREATE_BY" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append( "(32)" ).append( " NOT NULL," );
                sbSql.append( "UPDATE_TIME" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append( " NOT NULL," );
                sbSql.append( "UPDATE_BY" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append( "(32)" ).append( " NOT NULL," );
                //HISTORY_ID 作为关联字段
                sbSql.append( "HISTORY_ID" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append( "(16)," );
                // EXPORT_RESULT holds one character, matching the "0"/"1" flag that
                // updateOriginExportRecord writes.
                sbSql.append( "EXPORT_RESULT" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(1),");
                // ERROR_MESSAGE is the only column typed with the "utf-8" argument and is sized
                // 2000, room enough for the 500-character messages written later even after quote
                // escaping.
                sbSql.append( "ERROR_MESSAGE" ).append( " " ).append(SmartCRMAppContext.getDbConvert().getDataTypeForString("utf-8")).append("(2000))");
                String strSql = sbSql.toString();
                this.jdbcService.executeSQL(strSql);            
                
                // The buffer is cleared and reused for the second statement, which runs only after
                // the table exists.
                sbSql.delete(0, sbSql.length());
                //S2:创建主键
                sbSql.append( "ALTER TABLE " ).append( tableCode );
                // The primary key constraint is named PK_ followed by the table name, for example
                // PK_DATA2_DEXPORT_DEST_DATA_90.
                sbSql.append( " ADD CONSTRAINT PK_" ).append(tableCode );
                sbSql.append( " PRIMARY KEY(" ).append( "ID" ).append( ")" );                
                strSql = sbSql.toString();
                this.jdbcService.executeSQL(strSql);
                sbSql = null;
            }
            
            //创建序列号
            this.sequenceService.createSeq(tableCode, null, "0", 1);
            
            for( int iFieldIdx=0; iFieldIdx<exportColumnList.size(); iFieldIdx++ ) {
                Data2ExportColumnBean fieldBean = exportColumnList.get( iFieldIdx );
                // Null, blank and "ID" column names are skipped, because ID is already the table's
                // fixed key column.
                if( fieldBean.getColumnName() == null || fieldBean.getColumnName().equals("ID") || fieldBean.getColumnName().trim().length() == 0) {
                    //忽略主键及空列名
                    continue;
                }
                // A positive length means the column already exists; zero or less is treated as
                // absent and the column is added.
                int nColumnLen = this.jdbcService.getColumnLen(tableCode, fieldBean.getColumnName());
                if( nColumnLen>0 ) {
                    // Existing datetime columns are never altered, whatever their configured
                    // length.
                    if( !"datetime".equals(fieldBean.getDestColumnType()) ) {
                        // Columns are only widened, never shrunk: an existing length of 50 with a
                        // configured 100 triggers an update, while a configured 30 leaves the
                        // column as it is.
                        if( fieldBean.getDestColumnMaxLen().intValue()>nColumnLen ) {
                            this.jdbcService.updateColumn(tableCode, fieldBean.getColumnName(), 
                                fieldBean.getDestColumnType(), fieldBean.getDestColumnMaxLen(), fieldBean.getDestColumnDecimalLen());
                        }                        
                    }
                }else {
                    //字段列不存在
                    this.jdbcService.addColumn(tableCode, fieldBean.getColumnName(), 
                            fieldBean.getDestColumnType(), fieldBean.getDestColumnMaxLen(), fieldBean.getDestColumnDecimalLen());
                }
            }
        }catch(Exception ex) {
            // The full stack trace is logged here, but the caller receives only the message.
            this.logger.error( "", ex );
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 根据配置ID和导出记录ID，查询执行日志记录
     * @param configID
     * @param historyID
     * @param exportColumnList
     * @param pager
     * @return
     */
    @Override
    public List<Map<String, String>> queryExportOriginRecords( Long configID, String historyID, List<Data2ExportColumnBean> exportColumnList, 
            Pager pager ) throws Exception {
        try {
            // Rows are read from the same per-config table that addOriginExportRecords writes to.
            String strTabs = this.getOriginTableName( configID );
            StringBuffer sb = new StringBuffer("");
            for( Data2ExportColumnBean columnBean : exportColumnList ) {
                // CREATE_TIME is left out because it is already placed first in the select list
                // below, and blank names are dropped.
                if( Tools.isBlank(columnBean.getColumnName()) || "CREATE_TIME".equals(columnBean.getColumnName()) ) {
                    continue;
                }
                if( sb.length()==0 ) {
                    sb.append( columnBean.getColumnName() );
                }else {
                    sb.append(",").append( columnBean.getColumnName() );
                }
            }
            // The fixed log columns come first, followed by the export columns, for example
            // "CREATE_TIME,EXPORT_RESULT,ERROR_MESSAGE,NAME,PHONE".
            String strShow = "CREATE_TIME,EXPORT_RESULT,ERROR_MESSAGE,"+sb.toString();        
            // The history ID has its single quotes doubled before being embedded in the quoted
            // WHERE literal.
            String strWhere = "HISTORY_ID='"+StringEscapeUtils.escapeSql(historyID)+"'";
            String strSort = "CREATE_TIME";
            
            // Rows come back oldest first by CREATE_TIME, with the pager applied by the JDBC DAO.
            List<Map<String, Object>> list = this.data2ExportDaoJdbc.queryExportOriginRecords(strTabs, strShow, strWhere, strSort, pager);
            
            List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
            
            for (Map<String, Object> map : list) {
                Map<String, String> record = new HashMap<String, String>();
                for (Data2ExportColumnBean bean : exportColumnList) {
                    if (bean.getColumnName() != null && bean.getColumnName().length() > 0) {
                        Object fieldObj = map.get(bean.getColumnName());
                        String fieldValue = null;
                        // A missing or null value becomes an empty string, so every export column
                        // with a name has an entry in each returned map.
                        if (fieldObj == null)
                            fieldValue = "";
                        else {
                            if (fieldObj instanceof Date)
                                fieldValue = DateTimeUtil.convertDateToStr((Date)fieldObj);
                            else
                                fieldValue = fieldObj.toString();
                        }
                        // Values of datetime columns are cut to 19 characters when at least that
                        // long, otherwise to 10 when at least 10; a 21-character value keeps its
                        // first 19, and a 12-character value keeps its first 10.
                        if (!Tools.isBlank(fieldValue) && "datetime".equals(bean.getDestColumnType())) {
                            if (fieldValue.length() >= 19) {
                                fieldValue = fieldValue.substring(0, 19);
                            } else if (fieldValue.length() >= 10) {
                                fieldValue = fieldValue.substring(0, 10);
                            }
                        }
                        record.put(bean.getColumnName(), fieldValue);
                    }
                }
                // Result and error are always present in each map, as empty strings when the
                // database value is null.
                record.put("EXPORT_RESULT", map.get("EXPORT_RESULT") == null ? "" : map.get("EXPORT_RESULT").toString());
                record.put("ERROR_MESSAGE", map.get("ERROR_MESSAGE") == null ? "" : map.get("ERROR_MESSAGE").toString());
                recordList.add(record);
            }         
            return recordList;
        }catch(Exception e) {
            this.logger.error( "", e);
            // On any failure the error is logged and null is returned instead of throwing, so
            // callers must handle a null list.
            return null;
        }
    }
    
    /**
     * 处理记录
     * @param recordList
     */
    private List<Map<String, String>> dealWithRecords( Data2ExportDestDBBean exportBean, List<Data2ExportColumnBean> exportColumnList, List<DFL2FormRecordBean> recordList ) 
        throws Exception {

        // The result holds one map per record in record order, keyed by destination column name;
        // an empty or null input yields an empty list.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if( recordList!=null && recordList.size()>0 ) {
            for( int iDataRowIdx=0; iDataRowIdx<recordList.size(); iDataRowIdx++ ) {
                DFL2FormRecordBean record = recordList.get(iDataRowIdx);
                Map<String, String> map = new HashMap<String, String>();
                for( int iDataColIdx=0; iDataColIdx<exportColumnList.size(); iDataColIdx++ ) {
                    Data2ExportColumnBean exportColumn = exportColumnList.get(iDataColIdx);
                    DFL2FieldBean fieldBean = exportColumn.getFieldBean();
                    // The record's field is found by field code plus table ID; for example, field
                    // NAME in table 12 is looked up as "NAME_12".
                    fieldBean = record.getTabFieldByCode( fieldBean.getFieldCode()+"_"+fieldBean.getTableID() );
                    // The raw value is formatted first and is kept unless the rules below choose
                    // the description instead.
                    String fieldValue = Tools.formatStringOutput( fieldBean.getValue() );
                    // For radio, checkbox, select and tree fields, the column's target value type
                    // picks the output: "name" gives the description, "all" gives value and
                    // description, and anything else keeps the raw value.
                    if( "radio".equals(fieldBean.getShowType())||"checkbox".equals(fieldBean.getShowType())
                        ||"select".equals(fieldBean.getShowType())||"tree".equals(fieldBean.getShowType())
                      ) {
                        if( "name".equals(exportColumn.getTargetValueType()) ) {
                            fieldValue = Tools.formatStringOutput( fieldBean.getValueDesc() );
                        }else if( "all".equals(exportColumn.getTargetValueType()) ) {
                            // "all" joins the formatted value and formatted description with a
                            // fixed separator character into one string.
                            fieldValue = fieldValue+"\u32a3"+Tools.formatStringOutput( fieldBean.getValueDesc() );
                        }
                    }else if( !Tools.isBlank(fieldBean.getFormat()) ) {
                        //自定义格式使用name
                        fieldValue = fieldBean.getValueDesc();
                    }
                    // Two columns with the same destination name write the same key, so the later
                    // column's value wins.
                    map.put(exportColumn.getColumnName(), fieldValue);
                }
                list.add(map);
            }
        }
        return list;
    }
    
    /**
     * 导出数据
     */
    private void executeExportToDestDB( Data2ExportDestDBBean destDBBean,
            List<Data2ExportColumnBean> exportColumnList, List<Map<String, String>> recordList,
            String user, String historyID) {
        
        // Each record is written independently, so one failing row does not stop the others.
        for( Map<String, String> record : recordList ) {
            String errorMsg = "";
            try {
                Map<String, String> specialColumns = new HashMap<String, String>();
                Map<String, String> columnTypes = new HashMap<String, String>();
                // HISTORY_ID is always sent as text so destination rows can be matched to this
                // run.
                specialColumns.put("HISTORY_ID", historyID);
                columnTypes.put("HISTORY_ID", "text");
                
                for (Data2ExportColumnBean column : exportColumnList) {
                    // Columns with a null or empty name are not sent to the destination.
                    if (column.getColumnName() != null && column.getColumnName().length() > 0) {
                        specialColumns.put(column.getColumnName(), record.get(column.getColumnName()));
                        columnTypes.put(column.getColumnName(), column.getDestColumnType());
                    }
                }
                // The row is written through the dynamic data source built from destDBBean, with
                // the column types passed alongside the values.
                Data2DynamicDataSourceUtil.addRecord(destDBBean, specialColumns, columnTypes);
            }catch(Exception e) {
                // An empty errorMsg means success; a null exception message falls back to
                // toString() so failures always carry text.
                errorMsg = e.getMessage()==null ? e.toString() : e.getMessage();
                this.logger.error( "", e );   
            }
            
            // The ID comes from addOriginExportRecords, which must run first; a row whose origin
            // insert failed has no ID in its map.
            String id = record.get( "ID" );
            // The outcome is recorded on the origin row whether the destination write succeeded or
            // failed.
            this.updateOriginExportRecord( destDBBean, id, errorMsg );
        }
    }
    
    /**
     * 添加原始导出记录
     * @param historyID
     * @param destDBBean
     * @param exportColumnList
     * @param recordList
     * @param user
     */
    private void addOriginExportRecords(String historyID, Data2ExportDestDBBean destDBBean,
            List<Data2ExportColumnBean> exportColumnList,List<Map<String, String>> recordList, String user) {
        
        // Same derived table name as createOriginExportTable, so that table and its sequence must
        // already exist.
        String tableCode = this.getOriginTableName( destDBBean.getConfigBean().getId() );
        
        for( Map<String, String> record : recordList ) {
            try {
                //保存原始记录
                Map<String, String> specialColumns = new HashMap<String, String>();
                
                // Each row gets its own ID from the sequence named after the origin table.
                String id = this.sequenceService.getNewSeq(tableCode, 1);
                // One timestamp is used for both CREATE_TIME and UPDATE_TIME, so they are equal
                // when the row is inserted.
                String currentTime = DateTimeUtil.convertDateToStr( new Date() );
                
                specialColumns.put("ID", id);
                specialColumns.put("CREATE_TIME", currentTime);
                specialColumns.put("CREATE_BY", user);
                specialColumns.put("UPDATE_TIME", currentTime);
                specialColumns.put("UPDATE_BY", user);
                
                specialColumns.put("HISTORY_ID", historyID);
                
                for( Data2ExportColumnBean column : exportColumnList ) {
                    if( column.getColumnName()!=null && column.getColumnName().length()>0 ) {
                        specialColumns.put( column.getColumnName(), record.get(column.getColumnName()) );
                    }
                }
                // EXPORT_RESULT and ERROR_MESSAGE are left unset here; updateOriginExportRecord
                // fills them after the destination write.
                this.jdbcService.addRecord(tableCode, specialColumns);
                // The new ID is written back into the shared record map only after a successful
                // insert, which is how the later destination step finds the origin row.
                record.put( "ID", id );
            }catch(Exception e) {
                // A failed insert is logged and skipped, so that record keeps no ID and the export
                // continues with the next one.
                this.logger.error( "", e );                
            }
        }
    }
        
    /**
     * 更新记录ERROR_MESSAGE
     * @param destDBBean
     * @param id
     * @param errorMessage
     */
    private void updateOriginExportRecord( Data2ExportDestDBBean destDBBean, String id, String errorMessage ) {
        try {
            //记录更新
            String tableCode = this.getOriginTableName(destDBBean.getConfigBean().getId());            
            
            // Messages are cut to 500 characters; quote escaping below can at most double that,
            // which still fits the 2000-character column.
            if( errorMessage.length()>500 ) {
                errorMessage = errorMessage.substring(0, 500);
            }
            
            // The result flag follows the message: an empty message gives "1", any text gives "0".
            String exportResult = "0";// 0:导出错误，1:导出成功
            if( errorMessage.length()==0 ) {
                exportResult = "1";
            }
            // An empty ID skips the update, since there would be no origin row to match.
            if( id.length()>0 ) {
                // Single quotes are doubled so the message can sit inside the quoted SQL literal
                // built below.
                errorMessage = StringEscapeUtils.escapeSql(errorMessage);
                String sql = String.format(
                    "update "+tableCode+" set "+"ERROR_MESSAGE"+"='%s',"+
                    "EXPORT_RESULT"+"='%s' where "+"ID"+"='%s'", 
                    errorMessage, exportResult, id);
                this.jdbcService.executeSQL(sql);
            }
        }catch(Exception e) {
            // Any failure, including a missing ID, is logged and swallowed so the export loop
            // keeps going.
            this.logger.error( "", e );
        }
    }
}
