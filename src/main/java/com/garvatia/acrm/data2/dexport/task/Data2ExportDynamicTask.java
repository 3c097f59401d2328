/*
 * Runs a scheduled export, as a Quartz job, for one database-type export configuration whose ID
 * comes from the job's data map. execute reads the ID and passes it to executeExport.
 * executeExport fetches the data2ExportService Spring bean and uses it to load the configuration,
 * its sorted export and filter columns, and its destination database. The run is rejected with a
 * message if any of these is missing or a run is already marked running. Blank filter values fall
 * back to their configured default before the service performs the export, and a blank result is
 * logged as success.
 */
package com.garvatia.acrm.data2.dexport.task;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.service.Data2ExportService;
import com.garvatia.acrm.dfl2.DFL2Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Data2ExportDynamicTask implements Job {

    private static Logger logger = Logger.getLogger(Data2ExportDynamicTask.class);

	/**
	 * Export problems come back as a non-blank string from executeExport and are logged as
	 * warnings, not thrown to the scheduler.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Long configId = null;
        //从context.getJobDetail().getJobDataMap()这个Map中获取的就是那个参数的Map
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        configId = dataMap.getLong("configId");
        String result = this.executeExport(configId);
        if (Tools.isBlank(result)) {
        	logger.info(String.format("ID为%s的导出配置执行成功", configId.toString()));
        } else {
        	logger.warn(String.format("ID为%s的导出配置执行失败[%s]", configId.toString(), result));
        }
	}
	
	/**
	 * Returns the service's message, or a Chinese error message from the first failed check. The
	 * checks run in order, so each later lookup can rely on configBean being non-null.
	 */
	private String executeExport(Long configId) {
    	Data2ExportService data2ExportService = (Data2ExportService)SpringContextUtil.getBean("data2ExportService");
		Data2ExportConfigBean configBean = null;
		Data2ExportDestDBBean destDBBean = null;
		List<Data2ExportColumnBean> exportColumnList = null;
		List<Data2ExportFilterColumnBean> filterColumnList = null;
		
		try {
			if (configId == null) {
				return "参数configID不能为空";
			}
			
			// 判断当前导出配置是否合理
			configBean = data2ExportService.getExportConfigBeanByID(configId);
			if (configBean == null) {
				return String.format("ID为%s的导出配置不存在", configId.toString());
			}
			// Only the destination type "database" is accepted, because the export below writes
			// into a destination database.
			if (!"database".equals(configBean.getDestDataType())) {
				return String.format("ID为%s的导出配置非数据库类型", configId.toString());
			}
			exportColumnList = data2ExportService.getExportColumnListByConfigID(configBean.getId());
			if (exportColumnList == null || exportColumnList.size() == 0) {
				return String.format("ID为%s的导出配置没有设置导出列", configId.toString());
			}
			// Sorts by the beans' own natural ordering before they are handed to the service.
			Collections.sort(exportColumnList);
			destDBBean = data2ExportService.getExportDestDBBeanByID(configBean.getId().longValue());
			if (destDBBean == null) {
				return String.format("ID为%s的导出配置没有设置导出目的库", configId.toString());
			}
			filterColumnList = data2ExportService.getExportFilterColumnListByConfigID(configBean.getId());
			// A configuration without filter columns runs with an empty list instead of null.
			if (filterColumnList == null) {
				filterColumnList = new ArrayList<Data2ExportFilterColumnBean>();
			}
			Collections.sort(filterColumnList);
			for (int iColIdx = 0; iColIdx < filterColumnList.size(); iColIdx++) {
				Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iColIdx);
				// Replaces the column name with its Chinese-locale variant, matching the
				// Locale.CHINA passed to the service later.
				filterColumn.setColumnName(filterColumn.getColumnName(Locale.CHINA));
				String columnValue = filterColumn.getColumnValue();
				// The start value and the end value both fall back to the same resolved default.
				// For example, a range filter with only a default becomes a range whose start
				// equals its end.
				if (Tools.isBlank(columnValue) && !Tools.isBlank(filterColumn.getFilterDefaultValue())) {
					columnValue = Tools.formatStringOutput(DFL2Util.getDefaultValue(filterColumn.getFilterDefaultValue()));
				}
				String columnEndValue = filterColumn.getColumnEndValue();
				if (Tools.isBlank(columnEndValue) && !Tools.isBlank(filterColumn.getFilterDefaultValue())) {
					columnEndValue = Tools.formatStringOutput(DFL2Util.getDefaultValue(filterColumn.getFilterDefaultValue()));
				}
				filterColumn.setColumnValue(columnValue);
				filterColumn.setColumnEndValue(columnEndValue);
			}
			// 判断当前导出配置是否存在正在执行的导出记录
			List<Data2ExportHistoryBean> exportHistoryList = data2ExportService.queryExportHistoryList(configBean.getId(), null, "running", null, null, null);
			// Refuses to start while any history record of this configuration has status running,
			// so two runs of one configuration never overlap.
			if (exportHistoryList != null && exportHistoryList.size() > 0) {
				return String.format("ID为%s的导出配置存在正在执行的导入记录", configId.toString());
			}
		} catch (Exception ex) {
			logger.error("", ex);
			// Validation exceptions are logged with their stack trace and turned into a returned
			// message, which skips the export step.
			return String.format("ID为%s的导出配置在执行前的校验过程中出现异常[%s]", configId.toString(), ex.getMessage());
		}
		
		// 调用service执行导出
		String errorMessage = null;
		try {
			configBean.setConfigName(configBean.getConfigName(Locale.CHINA));
			// A new, empty history bean is handed to the service for this run.
			Data2ExportHistoryBean eHistoryBean = new Data2ExportHistoryBean();
			// The row range 1 (rows count from 1) to Integer.MAX_VALUE covers all rows, and the
			// run is recorded under operator "system".
			errorMessage = data2ExportService.executeExportToDestDB(destDBBean, eHistoryBean, exportColumnList, filterColumnList, "1", String.valueOf(Integer.MAX_VALUE), "system", Locale.CHINA);
			
		} catch(Exception ex) {
			logger.error("", ex);
			return String.format("ID为%s的导出配置在执行过程中出现异常[%s]", configId.toString(), ex.getMessage());
		}
		
		// A null or blank value here is treated as success by execute.
		return errorMessage;
    }
}
