/*
 * Declares the persistence contract for export settings: configurations, the tables, columns and
 * filter columns attached to each, run history, and destination database entries. Each group has
 * lookups by its own id or by owner ids, plus a saveOrUpdate and a delete for a single bean.
 */
package com.garvatia.acrm.data2.dexport.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;

import java.util.Date;
import java.util.List;

/**
 * Lookups that take a configID scope the result to one configuration; the same table or field id
 * can therefore return a list when the config is not given.
 */
public interface IData2ExportDaoHibernate {
	
	/**
	 * Takes no arguments, so any running export it stops is not chosen by configuration.
	 */
	void forceStopExport() throws Exception;
	
	List<Data2ExportConfigBean> getExportConfigList() throws Exception;
	
	Data2ExportConfigBean getExportConfigBeanByID(Long id) throws Exception;
	
	void saveOrUpdateExportConfigBean( Data2ExportConfigBean bean ) throws Exception;
	
	void deleteExportConfigBean( Data2ExportConfigBean bean ) throws Exception;
	
//	--------------------------------------------------------
	
	List<Data2ExportTableBean> getExportTableListByConfigID( Long configID ) throws Exception;
	
	/**
	 * Takes both a configuration id and a table id, so the children returned are scoped to that
	 * configuration.
	 */
	List<Data2ExportTableBean> getChildExportTableList( Long configID, Long tabID ) throws Exception;
	
	List<Data2ExportTableBean> getExportTableListByTabID( Long tabID ) throws Exception;
	
	Data2ExportTableBean getExportTableBeanByID( Long id ) throws Exception;
	
	Data2ExportTableBean getExportTableBeanByTabID( Long configID, Long tabID ) throws Exception;
	
	Data2ExportTableBean getExportTableBeanByTabCode( Long configID, String tabCode ) throws Exception;
	
	/**
	 * Returns a single bean, the one table per configuration that queryRecords treats as the
	 * primary, "tab" table.
	 */
	Data2ExportTableBean getPKExportTableByConfigID( Long configID ) throws Exception;
	
	void saveOrUpdateExportTableBean( Data2ExportTableBean bean ) throws Exception;
	
	void deleteExportTableBean( Data2ExportTableBean bean ) throws Exception;
	
//	--------------------------------------------------------
	
	List<Data2ExportColumnBean> getExportColumnListByConfigID( Long configID ) throws Exception;
	
	List<Data2ExportColumnBean> getExportColumnListByFieldID( Long fieldID ) throws Exception;
	
	List<Data2ExportColumnBean> getExportColumnListByTableID( Long configID, Long tabID ) throws Exception;
	
	Data2ExportColumnBean getExportColumnBeanByID( Long id ) throws Exception;
	
	Data2ExportColumnBean getExportColumnBeanByFieldID( Long configID, Long fieldID ) throws Exception;
	
	void saveOrUpdateExportColumnBean( Data2ExportColumnBean bean ) throws Exception;
	
	void deleteExportColumnBean( Data2ExportColumnBean bean ) throws Exception;
	
//	--------------------------------------------------------
	
	List<Data2ExportFilterColumnBean> getExportFilterColumnListByConfigID( Long configID ) throws Exception;
	
	List<Data2ExportFilterColumnBean> getExportFilterColumnListByFieldID( Long fieldID ) throws Exception;
	
	List<Data2ExportFilterColumnBean> getExportFilterColumnListByTableID( Long configID, Long tabID ) throws Exception;
	
	Data2ExportFilterColumnBean getExportFilterColumnBeanByID( Long id ) throws Exception;
	
	Data2ExportFilterColumnBean getExportFilterColumnBeanByFieldID( Long configID, Long fieldID ) throws Exception;
	
	void saveOrUpdateExportFilterColumnBean( Data2ExportFilterColumnBean bean ) throws Exception;
	
	void deleteExportFilterColumnBean( Data2ExportFilterColumnBean bean ) throws Exception;
	
//	历史相关
	List<Data2ExportHistoryBean> queryExportHistoryList(Long configID, String userCode, 
			String currState, Date fromDate, Date toDate, Pager pager) throws Exception;
	
	/**
	 * History beans are found by id here; listing them goes through the filtered, paged query
	 * declared above.
	 */
	Data2ExportHistoryBean getExportHistoryBeanByID(Long id) throws Exception;
	
	void saveOrUpdateExportHistory( Data2ExportHistoryBean bean ) throws Exception;
	
//	目标数据
	List<Data2ExportDestDBBean> getExportDestDBBeanByID(Long id) throws Exception;
	
	/**
	 * Destination entries are read back as a list for one id but saved and deleted one bean at a
	 * time.
	 */
	void saveOrUpdateExportDestDBBean( Data2ExportDestDBBean bean ) throws Exception;
	
	void deleteExportDestDBBean( Data2ExportDestDBBean bean ) throws Exception;
	
}
