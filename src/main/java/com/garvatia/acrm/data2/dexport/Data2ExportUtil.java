/*
 * Turns export settings into SQL filter text and writes form records to Excel or CSV files.
 * fillFilterColumnValue copies each configured filter column and fills in its value from the HTTP
 * request, and formatFilterString then turns those columns into condition text joined by AND or
 * OR. exportToExcel makes two passes over the export columns. The header pass builds per-field
 * lookup maps for survey questions, remark columns and tree levels, and the content pass reads
 * those maps so that each row lines up with its header. exportToCSV writes a plain one-row header
 * with descriptions, convertToExportList reads record values through reflected getters, and
 * dmBuildExcelFile writes fixed direct-mail columns. All methods are static and share no state.
 */
package com.garvatia.acrm.data2.dexport;

import au.com.bytecode.opencsv.CSVWriter;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.util.Campaign2DataExport;
import com.garvatia.acrm.commons.document.model.CellFormat;
import com.garvatia.acrm.commons.document.model.Colour;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.Font;
import com.garvatia.acrm.commons.document.model.Label;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;
import com.garvatia.acrm.qa.model.beans.QAQuestionRemarkBean;
import com.garvatia.acrm.qa.services.QAService;
import com.garvatia.acrm.survey2.Survey2Constants;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionRemarkBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionRemarkBean;
import com.garvatia.acrm.survey2.services.Survey2Service;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据导出工具类
 */
public class Data2ExportUtil {

	/**
	 * 根据配置的过滤列及前端页面传入的参数，获取过滤列的值
	 * 
	 * @param filterColumnList
	 *            配置的过滤条件
	 * @param request
	 *            HTTP请求
	 * @return 返回带过滤列值的对象列表
	 * @throws Exception
	 */
	public static List<Data2ExportFilterColumnBean> fillFilterColumnValue(List<Data2ExportFilterColumnBean> filterColumnList, HttpServletRequest request) throws Exception {
		// The result is a new list built from copies, so request values never land on the caller's
		// configured beans; null or empty input gives an empty list.
		List<Data2ExportFilterColumnBean> validFilterColumnList = new ArrayList<Data2ExportFilterColumnBean>();
		if (filterColumnList != null && filterColumnList.size() > 0) {
			for (int iColIdx = 0; iColIdx < filterColumnList.size(); iColIdx++) {
				Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iColIdx).cloneMe();
				DFL2FieldBean fieldBean = filterColumn.getFieldBean();
				// The request parameter name joins field code and table id, e.g. field NAME in
				// table 12 is read from "NAME_12".
				String paramColumnName = fieldBean.getFieldCode() + "_" + fieldBean.getTableID();
				String columnValue = DFL2Util.getQueryValue(paramColumnName, fieldBean.getShowType(), fieldBean, request);
				filterColumn.setColumnValue(columnValue);
				if ("between".equals(filterColumn.getFilterOperators())) {// 对于between过滤，需要处理columnEndValue
					// The upper bound of a between range comes from a second parameter with the
					// suffix "_endValue", e.g. "NAME_12_endValue".
					String columnEndValue = request.getParameter(paramColumnName + "_endValue");
					filterColumn.setColumnEndValue(Tools.formatStringOutput(columnEndValue));
				}
				// Every column is kept even when its value is blank; formatFilterString drops the
				// blank ones later.
				validFilterColumnList.add(filterColumn);
			}
		}
		return validFilterColumnList;
	}

	/**
	 * 根据过滤字段生成SQL过滤条件
	 * 
	 * @param filterColumnList
	 *            过滤字段列表
	 * @param aliasTableCodeMap
	 *            表代码与别名的map
	 * @param joinMode
	 *            多个过滤条件拼接方式 AND或OR
	 * @return 组合好的SQL语句
	 * @throws Exception
	 */
	public static String formatFilterString(List<Data2ExportFilterColumnBean> filterColumnList, Map<String, String> aliasTableCodeMap, String joinMode) throws Exception {
		// Every condition starts with the padded join word, so the trimmed result begins with it,
		// e.g. "AND t.NAME = ..."; it can therefore be appended after an existing condition.
		StringBuffer sbSql = new StringBuffer();
		if (filterColumnList != null && filterColumnList.size() > 0) {
			// With an empty alias map no table has an alias, and every column is skipped by the
			// alias check below.
			if (aliasTableCodeMap == null) {
				aliasTableCodeMap = new HashMap<String, String>();
			}
			if (Tools.isBlank(joinMode)) {
				joinMode = "AND";
			}
			// Padding with spaces lets each condition be appended directly, giving " AND t.F = v".
			joinMode = " " + joinMode + " ";
			for (int iColIdx = 0; iColIdx < filterColumnList.size(); iColIdx++) {
				Data2ExportFilterColumnBean filterColumn = filterColumnList.get(iColIdx);
				DFL2FieldBean fieldBean = filterColumn.getFieldBean();
				// A column yields no condition when its field is flagged virtual ("1"), when its
				// table code has no alias, or when its value is blank.
				if ("1".equals(fieldBean.getIsVirtual())) {
					continue;
				}
				String aliasTableCode = aliasTableCodeMap.get(fieldBean.getTableBean().getTableCode());
				if (Tools.isBlank(aliasTableCode)) {
					continue;
				}
				aliasTableCode = aliasTableCode + ".";
				String showFieldCode = fieldBean.getFieldCode();
				if (Tools.isBlank(filterColumn.getColumnValue())) {
					continue;
				}
				// The type-converted value is used by the comparison operators, while the like
				// operators build their own quoted literal from the raw text.
				String columnValue = DFL2Util.convertValueForJDBC(fieldBean.getDataType(), filterColumn.getColumnValue()); // 对不同类型数据，进行转换
				// like条件中的原始值，单引号转义
				String likeValue = filterColumn.getColumnValue().replace("'", "''");
				// Tree fields ignore the configured operator and match by prefix. Value "0102"
				// becomes like '0102%', which matches that node and every code that starts with
				// it.
				if ("tree".equals(fieldBean.getShowType())) {// tree
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" like ").append("'" + likeValue + "%'");
				} else if ("equal".equals(filterColumn.getFilterOperators())) {// 相等
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" = ").append(columnValue);
				} else if ("notEqual".equals(filterColumn.getFilterOperators())) {// 不等
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <> ").append(columnValue);
				} else if ("greaterEqual".equals(filterColumn.getFilterOperators())) {// >=
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" >= ").append(columnValue);
				} else if ("greaterThan".equals(filterColumn.getFilterOperators())) {// >
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(">").append(columnValue);
				} else if ("lessEqual".equals(filterColumn.getFilterOperators())) {// <=
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <= ").append(columnValue);
				} else if ("lessThan".equals(filterColumn.getFilterOperators())) {// <
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <").append(columnValue);
				} else if ("include".equals(filterColumn.getFilterOperators())) {// like
																					// '%xxx%'
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" like ").append("'%" + likeValue + "%'");
				} else if ("exclude".equals(filterColumn.getFilterOperators())) {// not
																					// like
																					// '%xxx%'
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" not like ").append("'%" + likeValue + "%'");
				} else if ("in".equals(filterColumn.getFilterOperators())) {// 多选，解析成
																			// OR
																			// 条件
					String[] arrValue = filterColumn.getColumnValue().split(",");
					// For "in", the comma-separated values become one OR group. Values a,b on
					// alias t and field F give "(t.F=a' OR t.F=b')", where a' and b' are the
					// converted values.
					String tempLimit = "";
					for (int iValIdx = 0; iValIdx < arrValue.length; iValIdx++) {
						String singleValue = DFL2Util.convertValueForJDBC(fieldBean.getDataType(), arrValue[iValIdx]); // 对不同类型数据，进行转换
						// Values that convert to nothing are skipped; if all of them are skipped,
						// no group is added (checked below).
						if (singleValue.length() == 0 || ",".equals(singleValue)) {
							continue;
						}
						if (tempLimit.length() > 0) {
							tempLimit += " OR ";
						}
						tempLimit += aliasTableCode + showFieldCode + "=" + singleValue;
					}
					if (tempLimit.length() > 0) {
						sbSql.append(joinMode).append("(").append(tempLimit).append(")");
					}
				} else if ("between".equals(filterColumn.getFilterOperators())) {// between
					// Between opens a parenthesis for the lower bound. Without an end value it
					// closes right away as "(t.F >= v)".
					sbSql.append(joinMode).append("(").append(aliasTableCode).append(showFieldCode).append(" >= ").append(columnValue);
					if (!Tools.isBlank(filterColumn.getColumnEndValue())) {
						String endValue = filterColumn.getColumnEndValue();
						// An end value of exactly 10 characters on a datetime field is treated as
						// date-only, and " 23:59:59" is appended so that the whole end day is
						// included.
						if ("datetime".equals(fieldBean.getDataType()) && endValue.length() == 10) {
							endValue += " 23:59:59";
						}
						endValue = DFL2Util.convertValueForJDBC(fieldBean.getDataType(), endValue); // 对不同类型数据，进行转换
						sbSql.append(" AND ").append(aliasTableCode).append(showFieldCode).append(" <= ").append(endValue).append(")");
					} else {
						sbSql.append(")");
					}
				}
			}
		}
		// The trim removes the leading space. When no column qualified, the result is an empty
		// string.
		String strWhere = sbSql.toString().trim();
		sbSql = null;
		return strWhere;
	}

	/**
	 * 数据导出成Excel文件
	 * 
	 * @param orgFileName
	 *            原始文件名称
	 * @param saveFileName
	 *            保存文件在服务器上的路径
	 * @param exportColumnList
	 *            导出列信息
	 * @param recordList
	 *            数据记录
	 * @throws Exception
	 */
	public static void exportToExcel(String fileType, String orgFileName, String saveFileName, List<Data2ExportColumnBean> exportColumnList, List<DFL2FormRecordBean> recordList , Locale locale) throws Exception {
		// 获取问卷调查服务
		Survey2Service survey2Service = (Survey2Service) SpringContextUtil.getBean("survey2Service");
		// 获取QA服务
		QAService qaService = (QAService) SpringContextUtil.getBean("qaService");

		// 声明一个sheet ***************************************************************************
		ExcelVO excelVo = ExcelVO.getExcelVOToWrite(saveFileName, fileType);
		// Only the first sheet of the workbook is filled.
		SheetVO sheet = excelVo.getSheets().get(0);

		CellFormat headerFormat = CellFormat.getHeaderFormat(sheet); // 标题格式
		CellFormat contentFormat = CellFormat.getContentFormat(sheet); // 内容的格式

		// These cursors are shared by the header and content passes. nRow becomes 1 when the first
		// split column appears, and the header then uses rows 0 and 1.
		int nCol = 0;
		int nRow = 0;

		// 生成标题行 ***************************************************************************
		sheet.addCell(new Label(nCol, nRow, "序号", headerFormat));
		nCol++;

		// 系统字段ID和问卷题目备注字段之间的对应关系
		Map<Long, Survey2QuestionExtBean> surveyQuestionMap = new HashMap<Long, Survey2QuestionExtBean>();
		Map<Long, Survey2QuestionExtBean> surveyRemarkRequireFieldMap = new HashMap<Long, Survey2QuestionExtBean>();
		// tree类型的字段，level的对应关系
		Map<Long, Integer> treeFieldLevelMap = new HashMap<Long, Integer>();
		for (int iTitleColIdx = 0; iTitleColIdx < exportColumnList.size(); iTitleColIdx++) {
			Data2ExportColumnBean exportColumn = exportColumnList.get(iTitleColIdx);
			// The localized name is stored back on the column bean, so the header labels below
			// read it without a locale.
			exportColumn.setColumnName(exportColumn.getColumnName(locale));
			DFL2FieldBean fieldBean = exportColumn.getFieldBean();
			// 根据字段编号，获取第一条记录中该字段对应的元素(DFL2FieldBean)
			fieldBean = recordList.get(0).getTabFieldByCode(fieldBean.getFieldCode() + "_" + fieldBean.getTableID());

			Survey2QuestionExtBean questionExtBean = null;
			// Survey tables are recognised by the table code prefix SURVEY2_DATA_.
			if (fieldBean.getTableBean().getTableCode().startsWith("SURVEY2_DATA_")) {
				questionExtBean = survey2Service.getQuestionExtBeanByFieldID(fieldBean.getId());
			}
			if (questionExtBean != null) {// 设置问卷题目与字段ID之间的关系
				surveyQuestionMap.put(fieldBean.getId(), questionExtBean);
				// A question with remark-required "1" gets an extra "_备注" column after its value
				// column(s).
				if ("1".equals(questionExtBean.getIsRemarkRequire())) {
					surveyRemarkRequireFieldMap.put(fieldBean.getId(), questionExtBean);
				}
			}

			// New formats are created for each column, so colour changes here do not carry over to
			// other columns.
			CellFormat headerFormat1 = CellFormat.getHeaderFormat1(sheet);
			CellFormat headerFormat2 = CellFormat.getHeaderFormat2(sheet);
			// 设置单元格背景颜色
			if (!Tools.isBlank(exportColumn.getBkColor())) {
				Colour colour = Colour.getColour(exportColumn.getBkColor());
				if (colour != null) {
					headerFormat1.setBgColour(colour);
					headerFormat2.setBgColour(colour);
				}
			}
			// 设置单元格字体颜色
			if (!Tools.isBlank(exportColumn.getFontColor())) {
				Colour colour = Colour.getColour(exportColumn.getFontColor());
				if (colour != null) {
					Font font = Font.getFontDefault(sheet, colour); // 字体
					// 设置字体颜色
					headerFormat1.setFont(font);
					headerFormat2.setFont(font);
				}
			}

			// The width is capped at 40 and padded by 2, e.g. 55 becomes 42 and 10 becomes 12.
			int nColWidth = exportColumn.getWidth();
			if (nColWidth > 40) {
				nColWidth = 40;
			}
			nColWidth += 2;
			// 设置列宽度
			sheet.setColumnView(nCol, nColWidth);
			// 添加标题
			if ("multiSel".equals(exportColumn.getSplitColumnType())// 多选分字段展示
					&& !("tree".equals(fieldBean.getShowType()) && questionExtBean != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.equals(questionExtBean.getQuestionType())) // 树形结构多选，分字段展示效果一样
					&& fieldBean.getOptionList() != null && fieldBean.getOptionList().size() > 0) {
				// A column is split only when its type is multiSel, it has options, and it is not
				// a tree-shown multi-option survey question. The first split column turns the
				// header into two rows: the columns before it are merged across rows 0–1, and from
				// then on nRow-1 is the group-title row and nRow the sub-header row.
				if (nRow == 0) {
					for (int iSheetIdx = 0; iSheetIdx < nCol; iSheetIdx++) {// 合并前面的列，如序号
						sheet.mergeCells(iSheetIdx, nRow, iSheetIdx, nRow + 1);
					}
					nRow++;
				}
				// 合并列处理
				int toNCol = nCol + fieldBean.getOptionList().size() - 1;
				// 合并列处理
				int maxLevel = 1;
				// A tree field takes one column per level instead of one per option. With
				// totalLevel 3 starting at column 5, it spans columns 5–7, labelled "1级" to "3级".
				if ("tree".equals(fieldBean.getShowType())) {// tree类型的字段
					maxLevel = fieldBean.getTotalLevel(); // 获取当前字段的tree的最大级
					toNCol = nCol + maxLevel - 1;
					treeFieldLevelMap.put(fieldBean.getId(), maxLevel);
				}
				// The group title is merged across the whole span in the upper header row.
				sheet.mergeCells(nCol, nRow - 1, toNCol, nRow - 1);

				sheet.addCell(new Label(nCol, nRow - 1, exportColumn.getColumnName(), headerFormat2));
				if ("tree".equals(fieldBean.getShowType())) {// tree类型的字段
					for (int iLevIdx = 0; iLevIdx < maxLevel; iLevIdx++) {
						// The width is split evenly by integer division, e.g. 42 over 3 levels
						// gives 14 per level column.
						sheet.setColumnView(nCol, nColWidth / maxLevel); // 设置每个级的列宽度是相同的，均分
						sheet.addCell(new Label(nCol, nRow, (iLevIdx + 1) + "级", headerFormat1));
						nCol++;
					}
				} else {// 普通的多选类型字段
					for (int iOptIdx = 0; iOptIdx < fieldBean.getOptionList().size(); iOptIdx++) {
						sheet.setColumnView(nCol, nColWidth / fieldBean.getOptionList().size());// 设置每个选项的列宽度是相同的，均分
						sheet.addCell(new Label(nCol, nRow, fieldBean.getOptionList().get(iOptIdx).getOptionName(locale), headerFormat1));
						nCol++;
					}
				}
				// The survey remark column follows the split columns and covers both header rows
				// when the header has two.
				if (surveyRemarkRequireFieldMap.get(fieldBean.getId()) != null) {// 是否设置了问题备注列
					// 合并号标题
					if (nRow > 0) {
						sheet.mergeCells(nCol, nRow - 1, nCol, nRow);
						sheet.setColumnView(nCol, nColWidth);
						sheet.addCell(new Label(nCol, nRow - 1, exportColumn.getColumnName() + "_备注", headerFormat1));
					} else {
						sheet.setColumnView(nCol, nColWidth);
						sheet.addCell(new Label(nCol, nRow, exportColumn.getColumnName() + "_备注", headerFormat1));
					}
					nCol++;
				}
			} else {
				// 合并号标题
				if (nRow > 0) {
					// In a two-row header, an unsplit column is merged vertically so that its
					// title covers both rows.
					sheet.mergeCells(nCol, nRow - 1, nCol, nRow);
					sheet.addCell(new Label(nCol, nRow - 1, exportColumn.getColumnName(), headerFormat1));
				} else {
					sheet.addCell(new Label(nCol, nRow, exportColumn.getColumnName(), headerFormat1));
				}
				nCol++;
				// QA tables (prefix QA_DATA_) always get a remark column; survey fields get one
				// only when remarks are required. The content pass adds the same columns in the
				// same order.
				if (surveyRemarkRequireFieldMap.get(fieldBean.getId()) != null || fieldBean.getTableBean().getTableCode().startsWith("QA_DATA_")) {// 是否设置了问题备注列
					// 合并号标题
					if (nRow > 0) {
						sheet.mergeCells(nCol, nRow - 1, nCol, nRow);
						sheet.addCell(new Label(nCol, nRow - 1, exportColumn.getColumnName() + "_备注", headerFormat1));
					} else {
						sheet.addCell(new Label(nCol, nRow, exportColumn.getColumnName() + "_备注", headerFormat1));
					}
					nCol++;
				}
			}
		}

		// 追加活动任务日志数据
		Campaign2Bean campaignBean = new Campaign2Bean();
		Campaign2TaskLogBean taskLogBean = new Campaign2TaskLogBean();
		List<Data2ExportColumnBean> campaignTaskLogExportCols = new ArrayList<Data2ExportColumnBean>();
		if (campaignBean != null && taskLogBean != null && campaignTaskLogExportCols != null && campaignTaskLogExportCols.size() > 0) {
			int nMaxCallTimes = 3;
			if(campaignBean.getMaxCallTimes() != null) {
				nMaxCallTimes = campaignBean.getMaxCallTimes();
			}
			Map<Integer, String> exportPKValMap = new HashMap<Integer, String>();
			Campaign2DataExport.appendTaskLogData("xls", saveFileName, nMaxCallTimes, campaignTaskLogExportCols, exportPKValMap);
		}
		
		// 生成内容行 ***************************************************************************
		nRow++;
		if (recordList != null && recordList.size() > 0) {
			for (int iDataRowIdx = 0; iDataRowIdx < recordList.size(); iDataRowIdx++) {
				DFL2FormRecordBean record = recordList.get(iDataRowIdx);
				nCol = 0;
				// Column 0 holds the 1-based record number.
				sheet.addCell(new Label(nCol, nRow, String.valueOf(iDataRowIdx + 1), contentFormat));
				nCol++;
				for (int iDataColIdx = 0; iDataColIdx < exportColumnList.size(); iDataColIdx++) {
					Data2ExportColumnBean exportColumn = exportColumnList.get(iDataColIdx);
					DFL2FieldBean fieldBean = exportColumn.getFieldBean();
					// The field is looked up per record by "<code>_<tableID>", so every record
					// must contain each exported field.
					fieldBean = record.getTabFieldByCode(fieldBean.getFieldCode() + "_" + fieldBean.getTableID());
					String fieldValue = Tools.formatStringOutput(fieldBean.getValue());

					String surveyID = null;
					Survey2QuestionExtBean questionExtBean = surveyQuestionMap.get(fieldBean.getId());
					if (questionExtBean != null) {
						// The survey answer id is read from the same record's "ID_<tableID>" field
						// and is used for all remark lookups in this row.
						DFL2FieldBean surveyIDField = record.getTabFieldByCode("ID_" + fieldBean.getTableID());
						if (surveyIDField != null) {
							surveyID = surveyIDField.getValue();
						}
					}

					boolean addCellFlag = true;
					if ("radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType()) || "select".equals(fieldBean.getShowType()) || "tree".equals(fieldBean.getShowType())) {// 选项字段
						if ("multiSel".equals(exportColumn.getSplitColumnType())) {// 多选分字段展示
							// This repeats the header's split condition, so the number of cells
							// written equals the number of header columns.
							if (!("tree".equals(fieldBean.getShowType()) && questionExtBean != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.equals(questionExtBean.getQuestionType())) && fieldBean.getOptionList() != null && fieldBean.getOptionList().size() > 0) {
								if ("tree".equals(fieldBean.getShowType())) {// tree类型的字段
									// A tree value encodes its path with two characters per level.
									// With 3 levels, "010203" gives "01" at level 1, "0102" at
									// level 2 and "010203" at level 3. Level 1 is searched among
									// the root options and deeper levels among the parent's
									// children. A value that is too short, or an id that is not
									// found, gives an empty cell.
									int maxLevel = treeFieldLevelMap.get(fieldBean.getId());
									for (int iLevIdx = 1; iLevIdx <= maxLevel; iLevIdx++) {
										String curNodeID = "";
										List<DFL2OptionBean> optionList = null;
										if (fieldValue.length() >= 2 * iLevIdx) {
											curNodeID = fieldValue.substring(0, 2 * iLevIdx);
											if (iLevIdx == 1) {// 1级，取所有根节点
												optionList = fieldBean.getOptionList();
											} else {// 2级以上，取父节点的子选项列表
												String parentID = curNodeID.substring(0, curNodeID.length() - 2);
												if (fieldBean.getOptionByID(parentID) != null) {
													optionList = fieldBean.getOptionByID(parentID).getChildrens();
												}
											}
										}
										String tempVal = "";
										// 在optionList中，查询节点ID是curNodeID的选项
										if (optionList != null && optionList.size() > 0) {
											for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
												DFL2OptionBean option = optionList.get(iOptionIdx);
												if (option.getId().equals(curNodeID)) {
													tempVal = option.getOptionName();
													break;
												}
											}
										}
										sheet.addCell(new Label(nCol, nRow, tempVal, contentFormat));
										nCol++;
									}
								} else {// 普通的多选类型字段
									// The value is wrapped in commas, so "1,12" becomes ",1,12,".
									// Option id 1 then matches ",1," without also matching 12.
									for (int iOptIdx = 0; iOptIdx < fieldBean.getOptionList().size(); iOptIdx++) {
										DFL2OptionBean option = fieldBean.getOptionList().get(iOptIdx);
										String optionValue = Tools.formatStringOutput(fieldBean.getValue());
										if (!Tools.isBlank(optionValue)) {
											optionValue = optionValue.trim();
											if (!optionValue.startsWith(",")) {
												optionValue = "," + optionValue;
											}
											if (!optionValue.endsWith(",")) {
												optionValue = optionValue + ",";
											}
										}
										if (optionValue.contains("," + option.getId() + ",")) {
											// A selected option is marked "是"; when an option
											// remark exists it is appended after a fixed separator
											// character.
											optionValue = "是";
											if (!Tools.isBlank(surveyID)) {
												Survey2OptionRemarkBean optionRemarkBean = survey2Service.getOptionRemarkBeanByOptionID(Long.valueOf(surveyID), fieldBean.getId(), option.getId());
												if (optionRemarkBean != null) {
													optionValue += "\u32a3" + Tools.formatStringOutput(optionRemarkBean.getRemark());
												}
											}
										} else {
											optionValue = "";
										}
										sheet.addCell(new Label(nCol, nRow, optionValue, contentFormat));
										nCol++;
									}
								}
								// The split cells are already written, so the single value cell
								// below is skipped.
								addCellFlag = false;
							}
						} else {
							// The target type "name" shows only the description, "all" shows code,
							// separator and description, and any other type keeps the raw code.
							if ("name".equals(exportColumn.getTargetValueType())) {
								fieldValue = Tools.formatStringOutput(fieldBean.getValueDesc());
							} else if ("all".equals(exportColumn.getTargetValueType())) {
								fieldValue = fieldValue + "\u32a3" + Tools.formatStringOutput(fieldBean.getValueDesc());
							}
							if (!Tools.isBlank(surveyID)) {
								// The raw field value is passed as the option id when looking up a
								// single-choice option remark.
								Survey2OptionRemarkBean optionRemarkBean = survey2Service.getOptionRemarkBeanByOptionID(Long.valueOf(surveyID), fieldBean.getId(), fieldBean.getValue());
								if (optionRemarkBean != null) {
									fieldValue += "\u32a3" + Tools.formatStringOutput(optionRemarkBean.getRemark());
								}
							}
						}
					} else {
						// For a non-virtual reference field, the description replaces the raw
						// value when one is present.
						if (!Tools.isBlank(fieldBean.getRefTableCode()) && "0".equals(fieldBean.getIsVirtual())) {// 参照字段
							if (!Tools.isBlank(fieldBean.getValueDesc())) {// 右侧显示参考字段
								fieldValue = Tools.formatStringOutput(fieldBean.getValueDesc());
							}
						}
					}
					if (addCellFlag) {
						sheet.addCell(new Label(nCol, nRow, fieldValue, contentFormat));
						nCol++;
					}
					// The remark cells follow the order used in the header: survey remark first,
					// then QA remark.
					if (surveyRemarkRequireFieldMap.get(fieldBean.getId()) != null) {// 是否设置了问题备注列
						String questionRemarkValue = null;
						if (!Tools.isBlank(surveyID)) {
							Survey2QuestionRemarkBean questionRemarkBean = survey2Service.getQuestionRemarkBeanByFieldID(Long.valueOf(surveyID), fieldBean.getId());
							if (questionRemarkBean != null) {
								questionRemarkValue = questionRemarkBean.getRemark();
							}
						}
						sheet.addCell(new Label(nCol, nRow, Tools.formatStringOutput(questionRemarkValue), contentFormat));
						nCol++;
					}
					if (fieldBean.getTableBean().getTableCode().startsWith("QA_DATA_")) {// 是否设置了QA字段的备注列(QA_DATA_XXX)
						String qaID = null;
						// The QA record id comes from the same record's "ID_<tableID>" field;
						// without it, the remark cell is written empty.
						DFL2FieldBean qaDField = record.getTabFieldByCode("ID_" + fieldBean.getTableID());
						if (qaDField != null) {
							qaID = qaDField.getValue();
						}
						String questionRemarkValue = null;
						if (!Tools.isBlank(qaID)) {
							QAQuestionRemarkBean questionRemarkBean = qaService.getQuestionRemarkBeanByFieldID(Long.valueOf(qaID), fieldBean.getId());
							if (questionRemarkBean != null) {
								questionRemarkValue = questionRemarkBean.getRemark();
							}
						}
						sheet.addCell(new Label(nCol, nRow, Tools.formatStringOutput(questionRemarkValue), contentFormat));
						nCol++;
					}
				}

				nRow++;
			}
		}

		// 生成Excel文件 ***************************************************************************
		ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
		// Nothing reaches the file before this call; the whole sheet is built in memory first.
		excelService.writeFile(excelVo);
	}

	/**
	 * 数据导出成CSV文件
	 * 
	 * @param orgFileName
	 *            原始文件名称
	 * @param saveFileName
	 *            保存文件在服务器上的路径
	 * @param exportColumnList
	 *            导出列信息
	 * @param recordList
	 *            数据记录
	 * @throws Exception
	 */
	public static void exportToCSV(String orgFileName, String saveFileName, List<Data2ExportColumnBean> exportColumnList, List<DFL2FormRecordBean> recordList , Locale locale) throws Exception {
		// The CSV has one header row with no split or remark columns: the record number plus one
		// column per export column.
		List<String[]> csvDataList = new ArrayList<String[]>();
		String[] csvTitle = new String[exportColumnList.size() + 1];
		csvTitle[0] = "序号";
		// 标题行
		for (int iTitleColIdx = 0; iTitleColIdx < exportColumnList.size(); iTitleColIdx++) {
			Data2ExportColumnBean exportColumn = exportColumnList.get(iTitleColIdx);
			csvTitle[iTitleColIdx + 1] = exportColumn.getColumnName(locale);
		}
		csvDataList.add(csvTitle);
		// 标题行后数据行（内容行）
		if (recordList != null && recordList.size() > 0) {
			String[] csvData = null;
			for (int iDataRowIdx = 0; iDataRowIdx < recordList.size(); iDataRowIdx++) {
				DFL2FormRecordBean record = recordList.get(iDataRowIdx);
				csvData = new String[exportColumnList.size() + 1];
				csvData[0] = String.valueOf(iDataRowIdx + 1);
				for (int iDataColIdx = 0; iDataColIdx < exportColumnList.size(); iDataColIdx++) {
					Data2ExportColumnBean exportColumn = exportColumnList.get(iDataColIdx);
					DFL2FieldBean fieldBean = exportColumn.getFieldBean();
					fieldBean = record.getTabFieldByCode(fieldBean.getFieldCode() + "_" + fieldBean.getTableID());
					// Option fields export their description. Other fields export their
					// description only when a format is set, and their raw value otherwise.
					String fieldValue = fieldBean.getValue();
					if ("select".equals(fieldBean.getShowType()) || "radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType()) || "tree".equals(fieldBean.getShowType())) {// 选项字段
						fieldValue = fieldBean.getValueDesc();
					} else {
						if (!Tools.isBlank(fieldBean.getFormat())) {
							fieldValue = fieldBean.getValueDesc();
						}
					}
					csvData[iDataColIdx + 1] = fieldValue;
				}
				csvDataList.add(csvData);
			}
		}

		// 写入数据到文件中
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(saveFileName, true), "GBK"); // 以追加的方式写入
		CSVWriter writer = new CSVWriter(osw);
		writer.writeAll(csvDataList);
		osw.close();
		writer.close();

	}

	/**
	 * 转化成二维导出格式，供下载使用
	 * 
	 * @param recordList
	 *            记录列表
	 * @param exportColumns
	 *            导出字段列表
	 * @param beanClass
	 *            记录对应的Class
	 * @param tableBean
	 *            表定义
	 * @return 导出列表
	 * @throws Exception
	 */
	public static List<List<Data2ExportColumnBean>> convertToExportList(List recordList, String[] exportColumns, Class beanClass, DFL2TableBean tableBean) throws Exception {
		// Each record becomes one list of beans, one per export column whose getter can be found.
		List<List<Data2ExportColumnBean>> exportRowList = new ArrayList<List<Data2ExportColumnBean>>();
		for (int iRecIdx = 0; iRecIdx < recordList.size(); iRecIdx++) {
			Object record = recordList.get(iRecIdx);
			List<Data2ExportColumnBean> columnList = new ArrayList<Data2ExportColumnBean>();
			exportRowList.add(columnList);
			for (int iColIdx = 0; iColIdx < exportColumns.length; iColIdx++) {
				String columnName = exportColumns[iColIdx];
				// fieldBean is null when no table definition is given or the table has no field
				// with that code.
				DFL2FieldBean fieldBean = tableBean == null ? null : tableBean.getFieldByCode(columnName);
				// 首字母大写
				String firstChar = columnName.substring(0, 1).toUpperCase();
				columnName = firstChar + columnName.substring(1);
				String methodName = String.format("get%s", columnName);
				if (fieldBean != null && ("select".equals(fieldBean.getShowType()) || "radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType()) || "tree".equals(fieldBean.getShowType()))) {// 选项字段
					methodName = String.format("get%sDesc", columnName);
				}
				Method methodObj = Tools.getMethod(beanClass, methodName);
				// Columns without a matching getter are left out, so a row can have fewer entries
				// than exportColumns.
				if (methodObj != null) {
					Object varValue = methodObj.invoke(record, null);
					String strValue = "";
					if (varValue != null) {
						// Dates are formatted through DateTimeUtil, other values use toString, and
						// null becomes "".
						if (varValue instanceof Date) {
							strValue = DateTimeUtil.convertDateToStr((Date) varValue);
						} else {
							strValue = varValue.toString();
						}
					}
					Data2ExportColumnBean newColumn = new Data2ExportColumnBean();
					if (fieldBean != null) {
						newColumn.setColumnName(fieldBean.getFieldName());
					} else {
						// Without a field definition, the column is named by its zero-based index,
						// e.g. "第0列".
						newColumn.setColumnName(String.format("第%d列", iColIdx));
					}
					newColumn.setColumnValue(strValue);
					columnList.add(newColumn);
				}
			}
		}
		return exportRowList;
	}
	
	/**
	 * DM营销批量分发：生成EXCEL文件
	 * 
	 * @param fileType
	 *            文件类型
	 * @param orgFileName
	 *            文件原始名称
	 * @param saveFileName
	 *            导出的文件路径
	 * @param recordList
	 *            记录列表
	 * @param campaignMap
	 *            活动map,用于获取相应活动的物品清单信息
	 * @throws Exception
	 */
	public static void dmBuildExcelFile(String fileType, String orgFileName, String saveFileName, List<SendPostBean> recordList, Map<String, Campaign2Bean> campaignMap)throws Exception {
		// 声明一个sheet ***************************************************************************
		ExcelVO excelVo = ExcelVO.getExcelVOToWrite(saveFileName, fileType);
		SheetVO sheet = excelVo.getSheets().get(0);
	
		CellFormat headerFormat = CellFormat.getHeaderFormat(sheet); // 标题格式
		CellFormat contentFormat = CellFormat.getContentFormat(sheet); // 内容的格式
	
		int nCol = 0;
		int nRow = 0;
	
		// 生成标题行 ***************************************************************************
		String[] firstRow = { "直邮ID", "物品包ID", "客户ID", "国家", "省份", "城市", "区县", "地址", "邮编", "收件人名称", "收件人性别", "收件人联系电话", "物品明细" };
	
		for (int iTitleColIdx = 0; iTitleColIdx < firstRow.length; iTitleColIdx++) {
			// The width comes from the title's byte length in the platform default charset, capped
			// at 40 and padded by 2.
			int nColWidth = firstRow[iTitleColIdx].getBytes().length;
			if (nColWidth > 40) {
				nColWidth = 40;
			}
			nColWidth += 2;
			// 设置列宽度
			sheet.setColumnView(nCol, nColWidth);
			// 添加标题
			sheet.addCell(new Label(nCol, nRow, firstRow[iTitleColIdx], headerFormat));
			nCol++;
		}
	
		// 循环生成内容行***************************************************************************
		nRow++;

		SendPostBean record = null;
		for (int iDataRowIdx = 0; iDataRowIdx < recordList.size(); iDataRowIdx++) {
			record = recordList.get(iDataRowIdx);
			// Each record's campaign must be present in campaignMap, because its pack id and goods
			// list are read below.
			Campaign2Bean campaign = campaignMap.get(record.getCampaignID());
			nCol = 0;
			// The twelve value cells and the goods cell follow the order of the titles in
			// firstRow.
			sheet.addCell(new Label(nCol, nRow, record.getInteractionID(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, campaign.getDmPackID()+"", contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getInteractionBean().getCustID(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getCountry(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getProvince(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getCity(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getCounty(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getAddress(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getZipCode(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getReceiver(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getReceiverGender(), contentFormat));
			nCol++;
			sheet.addCell(new Label(nCol, nRow, record.getContactPhone(), contentFormat));
			nCol++;
	
			String goodListStr = "";
			// Goods are listed only when the campaign has a pack id; each entry with a GOODS_NAME
			// adds a line "GOODS_ID-GOODS_NAME".
			if (campaign.getDmPackID() != null && campaign.getGoodList() != null) {
				// 获取物品包信息
				for (int i = 0; i < campaign.getGoodList().size(); i++) {
					Map<String, Object> data = campaign.getGoodList().get(i);
					if (data.get("GOODS_NAME") != null) {
						goodListStr += data.get("GOODS_ID") + "-" + data.get("GOODS_NAME") + "\n";
					}
				}
			}
			// 写入物品包信息至文件
	
			sheet.addCell(new Label(nCol, nRow, goodListStr, contentFormat));
	
			nRow++;
		}
	
		// 生成Excel文件 ***************************************************************************
		ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
		// The sheet is written to the file only here, after all rows are built.
		excelService.writeFile(excelVo);
	}
}
