/*
 * Appends campaign task history to an existing exported file as extra columns. appendTaskLogData
 * reads the latest surveysubmit entries from CAMPAIGN2_TASK_LOG for each task ID, taking the IDs
 * in sorted key order, and turns each task's entries oldest-first. It also loads the task status
 * list into a code-to-bean map. For xls or xlsx, the lists and map go to appendDataToExcel. That
 * method opens the existing workbook and writes one header row of numbered column titles to the
 * right of the current columns. It then writes one data row per task, replacing status codes with
 * their names.
 */
package com.garvatia.acrm.campaign2.util;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.document.model.CellFormat;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.Label;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动历史数据追加导出工具类
 */
public class Campaign2DataExport {
	
	/**
	 * 追加导出活动执行记录
	 * @param fileType
	 * @param saveFileName
	 * @param maxCallTimes
	 * @param campaignTaskLogExportCols
	 * @param exportPKValMap
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public static void appendTaskLogData(String fileType, String saveFileName, 
			Integer maxCallTimes, List<Data2ExportColumnBean> campaignTaskLogExportCols, 
			Map<Integer, String> exportPKValMap) throws Exception{
		try {
			IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
			ICampaign2Service campaign2Service = (ICampaign2Service)SpringContextUtil.getBean("campaign2Service");
			//获取检索对象各个字段
			String strSearchCols = "";
			// Builds the SELECT column list from the export columns' field codes, joined by
			// commas.
			for(int iColIdx=0; iColIdx<campaignTaskLogExportCols.size(); iColIdx++){
				Data2ExportColumnBean column = campaignTaskLogExportCols.get(iColIdx);
				strSearchCols += column.getFieldCode() + ",";				
			}
			// Drops the trailing comma; an empty column list leaves an empty string here, so
			// substring(0, -1) throws and surfaces as the Exception rethrown below.
			strSearchCols = strSearchCols.substring(0, strSearchCols.length() - 1);
			String strTableName = "CAMPAIGN2_TASK_LOG";
			String strLimits = "ACTION_TYPE='surveysubmit' AND TASK_ID='%s'";
			String strOrderColumns = " ACTION_TIME DESC";
			// The limit keeps a literal %s, so the built query acts as a format template filled
			// once per task below; rows are ordered newest first and 0 and maxCallTimes are passed
			// as the row range.
			String strSearchSqlFormat = SmartCRMAppContext.getDbConvert().getSqlForQuery(strSearchCols, strTableName, strLimits, strOrderColumns, 0, maxCallTimes.intValue());
			List<List<Map<String, Object>>> taskLogsList = new ArrayList<List<Map<String,Object>>>();
			// Keys are sorted ascending so tasks are queried and later written in key order; for
			// example keys {3, 1} put the task under key 1 on the first data row.
			List<Integer> pkOrder = new ArrayList<Integer>(exportPKValMap.keySet());
			if(pkOrder != null && pkOrder.size()>0){
				Collections.sort(pkOrder);
				for(int iIdx=0; iIdx<pkOrder.size(); iIdx++){
					String taskID = exportPKValMap.get(pkOrder.get(iIdx));
					// 转义单引号，防止SQL注入
					String strSql = String.format(strSearchSqlFormat, taskID == null ? null : taskID.replace("'", "''"));
					List<Map<String, Object>> logList = jdbcService.selectForList(strSql);
					List<Map<String, Object>> ascLogList = new ArrayList<Map<String,Object>>();
					if(logList != null && logList.size() > 0){
						// Reverses the newest-first result so the kept entries run oldest to
						// newest; entries at t3, t2, t1 become t1, t2, t3, so the first-call
						// columns hold the earliest of them.
						for(int iLogIdx=1; iLogIdx<=logList.size(); iLogIdx++){
							ascLogList.add(logList.get(logList.size() - iLogIdx));
						}
					}
					// An empty list is still added so every task keeps its own slot and therefore
					// its own row.
					taskLogsList.add(ascLogList);
				}
			}
			//获取活动的状态列表
			List<Campaign2TaskStatusBean> statusList = campaign2Service.getTaskStatusList();
			Map<String, Campaign2TaskStatusBean> statusMap = new HashMap<String, Campaign2TaskStatusBean>();
			if(statusList != null && statusList.size() > 0){
				for(int idx=0; idx<statusList.size(); idx++){
					// If a status code appears twice, the later bean replaces the earlier one.
					statusMap.put(statusList.get(idx).getStatusCode(), statusList.get(idx));
				}
			}
			// xls and xlsx match in any letter case; a type matching neither branch writes
			// nothing.
			if ("xls".equalsIgnoreCase(fileType) || "xlsx".equalsIgnoreCase(fileType)) {
				appendDataToExcel(fileType, saveFileName, maxCallTimes, campaignTaskLogExportCols, taskLogsList, statusMap);
			}else if ("CSV".equals(fileType)) {
				appendDataToCSV(saveFileName, maxCallTimes, campaignTaskLogExportCols, taskLogsList, statusMap);
			}
		} catch (Exception ex) {
			// Only the message is carried over, so callers receive a plain Exception without the
			// original type or stack trace.
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 追加数据到EXCEL
	 * @param fileType
	 * @param saveFileName
	 * @param maxCallTimes
	 * @param titleItemList
	 * @param taskLogMapListList
	 * @throws Exception
	 */
	private static void appendDataToExcel(String fileType,
			String saveFileName, Integer maxCallTimes,
			List<Data2ExportColumnBean> titleItemList, List<List<Map<String, Object>>> taskLogMapListList, Map<String, Campaign2TaskStatusBean> statusMap) throws Exception{
		try {
			// Opens the previously saved file for appending; only its first sheet is written.
			ExcelVO excelVo = ExcelVO.getExcelVOToAppend(saveFileName, fileType);
			SheetVO sheet = excelVo.getSheets().get(0);
			// New columns start at the sheet's current column count, to the right of the existing
			// ones.
			int orgNCol = sheet.getTotalColumns();
			int nCol = orgNCol;
			int nRow = 0;

			CellFormat headerFormat = CellFormat.getHeaderFormat3(sheet);
			CellFormat contentFormat = CellFormat.getContentFormat(sheet);

			sheet.addRowPageBreak(1);
			if(titleItemList != null && titleItemList.size() > 0){
				// Sorts the caller's list in place; the header and data loops both use this order,
				// so each value lands under its own title.
				Collections.sort(titleItemList);					
				// Repeats every title once per call number; with columns A and B, maxCallTimes 2
				// and 5 existing columns, columns 5 to 8 get 第1次A, 第1次B, 第2次A, 第2次B.
				for(int iNum=0; iNum<maxCallTimes; iNum++){
					for(int iItemIdx=0; iItemIdx<titleItemList.size(); iItemIdx++){
						String columnTitle = "第" + (iNum+1) + "次" + (titleItemList.get(iItemIdx).getColumnName());
						sheet.setColumnView(nCol, 20);
						sheet.addCell(new Label(nCol, nRow, columnTitle, headerFormat));
						nCol ++;
					}						
				}
			}
			// Row 0 holds the headers, so data starts on row 1 back at the first appended column.
			nCol = orgNCol;
			nRow += 1;
			if(taskLogMapListList != null && taskLogMapListList.size()>0){
				for(int iDataIdx=0; iDataIdx<taskLogMapListList.size(); iDataIdx++){
					List<Map<String, Object>> taskLogMapList = taskLogMapListList.get(iDataIdx);
					if(taskLogMapList != null && taskLogMapList.size()>0){
						// Writes at most maxCallTimes entries per task so values never run past
						// the header columns.
						for(int iLogIdx=0; iLogIdx<taskLogMapList.size() && iLogIdx<maxCallTimes; iLogIdx++){
							Map<String, Object> taskLogMap = taskLogMapList.get(iLogIdx);
							for(int iItemIdx=0; iItemIdx<titleItemList.size(); iItemIdx++){
								Data2ExportColumnBean exportColumn = titleItemList.get(iItemIdx);
								// A missing field gives an empty cell; dates go through
								// DateTimeUtil, other values through toString.
								Object objColumnValue = taskLogMap.get(exportColumn.getFieldCode());
								String strColumnValue = "";
								if(objColumnValue != null){
									if(objColumnValue instanceof Date){
										strColumnValue = DateTimeUtil.convertDateToStr((Date)objColumnValue);
									}else{
										strColumnValue = objColumnValue.toString();
									}
								}
								// Status columns show the status name; a code not in the map stays
								// as the raw code.
								if(exportColumn.getFieldCode().equals("AFTER_STATE") || exportColumn.getFieldCode().equals("BEFORE_STATE")){
									Campaign2TaskStatusBean statusBean = statusMap.get(strColumnValue);
									if(statusBean != null){
										strColumnValue = statusBean.getStatusName();
									}
								}
								sheet.addCell(new Label(nCol, nRow, strColumnValue, contentFormat));
								nCol ++;
							}
						}
					}
					// Advances even for a task without logs, so row i+1 always belongs to the i-th
					// task in sorted key order.
					nRow ++;
					nCol = orgNCol;
				}
			}

			// Saves the whole workbook, including the appended cells, through the excelService
			// bean.
			ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
			excelService.writeFile(excelVo);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}
	}	
	
	/**
	 * 追加数据到CSV
	 */
	private static void appendDataToCSV(String saveFileName,
			Integer maxCallTimes, List<Data2ExportColumnBean> titleItemList,
			List<List<Map<String, Object>>> taskLogMapListList, 
			Map<String, Campaign2TaskStatusBean> statusMap) throws Exception{
	}	
}
