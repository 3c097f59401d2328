/*
 * Declares the two JDBC reads used for exporting: one built from configuration beans, returning
 * form records, and one built from ready-made SQL fragments, returning raw rows.
 */
package com.garvatia.acrm.data2.dexport.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.List;
import java.util.Map;

public interface IData2ExportDaoJdbc {
	/**
	 * The map gives, for each table code, its reference field, parent table code and parent key,
	 * in that order.
	 */
	List<DFL2FormRecordBean> queryRecords( Data2ExportConfigBean configBean,
			Data2ExportHistoryBean exportHistoryBean,
			List<DFL2TableBean> tableList,
			Map<String, String> refFieldCodeMap,
			List<Data2ExportColumnBean> exportColumnList,
			List<Data2ExportFilterColumnBean> filterColumnList,
			Pager pager ) throws Exception;
	
	/**
	 * The fragments are placed into SQL unchanged, and the pager is filled with totals when given.
	 */
	List<Map<String, Object>> queryExportOriginRecords( String strTabs, String strShow, String strWhere,
			String strSort, Pager pager ) throws Exception;
}
