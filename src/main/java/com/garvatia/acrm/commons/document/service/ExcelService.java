/*
 * Reads spreadsheet files into SheetVO matrices and writes ExcelVO models back to disk. It also
 * adds columns to the first sheet of an existing file and checks whether an export file already
 * holds its expected row count. readFile and readFirstSheet load the workbook through ExcelUtil
 * and pass sheets to readSheet. writeFile builds a workbook through createSheet and createCell,
 * and appendDataToFile reopens a file, fills columns through appendColumn and appendCell, then
 * overwrites the same path.
 */
package com.garvatia.acrm.commons.document.service;

import com.garvatia.acrm.commons.document.ExcelConstants;
import com.garvatia.acrm.commons.document.ExcelUtil;
import com.garvatia.acrm.commons.document.ExcelWriteUtil;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelService implements IExcelService {

	/**
	 * 读取excel文件全部的内容，抽取出成矩阵对象，用于更底层的处理业务逻辑
	 */
	@Override
	public ExcelVO readFile(String filePath) {
		Workbook workbook = ExcelUtil.getWorkBook(filePath);
		// sheetNum is fixed at 1, so the loop below reads only sheet 0 even when the workbook has
		// more sheets.
		int sheetNum = 1;
		ExcelVO excel = new ExcelVO();
		List<SheetVO> sheetList =new ArrayList<SheetVO>();
		excel.setSheets(sheetList);
		excel.setPath(filePath);
		// The prefix follows the runtime workbook class: HSSFWorkbook is the binary .xls format,
		// and any other implementation is treated as xlsx.
		if (workbook instanceof HSSFWorkbook){
			excel.setPrefix(ExcelConstants.PREFIX_xls);
		}else{
			excel.setPrefix(ExcelConstants.PREFIX_xlsx);
		}
		if(sheetNum>0){
			for (int index = 0; index < sheetNum; index++) {
				Sheet sheet = workbook.getSheetAt(index); 
				SheetVO sheetVO = readSheet(sheet);//读取一个页面的内容封装成sheet模型
				sheetList.add(sheetVO);
				sheet = null;
			}
		}
		return excel;
	}
	
	/**
	 * 读取excel文件第一页面的内容，抽取出成矩阵对象，用于更底层的处理业务逻辑
	 */
	@Override
	public SheetVO readFirstSheet(String filePath) {
		Workbook workbook = ExcelUtil.getWorkBook(filePath);	
		Sheet sheet = workbook.getSheetAt(0);
		return readSheet(sheet);
	}
	
	/**
	 * 读取sheet页，将sheet抽取成实体对象
	 * @param sheet
	 * @return
	 */
	private SheetVO readSheet(Sheet sheet){
		int startRow = sheet.getFirstRowNum();
		int lastRow = sheet.getLastRowNum();
		String sheetName = sheet.getSheetName();
		int columnLength=0;
		List<String[]> allRowData=new ArrayList<String[]>();
		String[] arrTitle = {};
		// When the first and last row numbers are equal, as in a sheet with one row, nothing is
		// read and the result has an empty header and no data rows.
		if(startRow!=lastRow){
			for (int indexRow = startRow; indexRow <= lastRow; indexRow++) {
				org.apache.poi.ss.usermodel.Row row = sheet.getRow(indexRow);
				if (row==null) continue;
				int firstCellNum = row.getFirstCellNum();
				int lastCellNum = row.getLastCellNum();
				// While no header has been taken, each row resets the width from getLastCellNum,
				// which is one past the last cell index. For a row with no cells it is -1, which
				// Math.max clamps to 0.
				if(arrTitle.length==0){
					columnLength = Math.max(lastCellNum, 0);//以标题行来制定，限定长度，防止其它行出错
				}
				// Data rows are clipped to the header width: with a header lastCellNum of 5, a row
				// whose lastCellNum is 7 loses cells 5 and 6.
				if(lastCellNum>columnLength){
					lastCellNum = columnLength ;//处理多余的列数
				}
				String[] arrayValues =  new String[columnLength] ;//列数
				for (int indexCol = firstCellNum; indexCol < lastCellNum; indexCol++) {
					Cell cell = row.getCell(indexCol);
					if(cell==null) continue;
					// Values sit at their absolute column index, so missing cells and columns
					// before firstCellNum stay null.
					arrayValues[indexCol] = ExcelUtil.getCellValue(cell);
				}
				// A header row of width 0 leaves arrTitle empty, so the next row is taken as the
				// header candidate instead.
				if(arrTitle.length==0){
					arrTitle = arrayValues;//勾选出标题行
				}else{
					allRowData.add(arrayValues);
				}			
			}
		}
		
		SheetVO SheetBean =new SheetVO();
		SheetBean.setHeaderTitle(arrTitle);
		SheetBean.setRowList(allRowData);
		SheetBean.setSheetName(sheetName);
		return SheetBean;
	}
	
	/**
	 * 修改excel文件中的内容
	 */
	@Override
	public void writeFile(ExcelVO excelVo) throws IOException {
		// releaseData is false here, so the SheetVO row lists keep their contents after writing.
		writeFile(excelVo, false);
	}
	
	
	private void writeFile(ExcelVO excelVo,boolean releaseData) throws IOException {
		Workbook wb = excelVo.getWb();
		// A workbook already attached to the ExcelVO is written unchanged, and its sheet list is
		// used only when no workbook is present.
		if(wb==null){
			wb = ExcelWriteUtil.createBlankWorkBook(excelVo);
			List<SheetVO> sheetList = excelVo.getSheets();
			if (sheetList != null && sheetList.size() > 0) {
				for (int sheetNum = 0; sheetNum < sheetList.size(); sheetNum++) {
					createSheet(wb, sheetList, sheetNum,releaseData);//写，创建页面
				}
			}
		}
		FileOutputStream fileOut = new FileOutputStream(excelVo.getPath());
		wb.write(fileOut);
		fileOut.flush();
		Runtime rt = Runtime.getRuntime();
		// Prints used heap in kilobytes to standard output.
		System.out.println("usedMemory:"+(rt.totalMemory()-rt.freeMemory())/1024);
		fileOut.close();
	}
	
    /**
     * 创建一个页面
     * @param wb
     * @param sheetList
     * @param sheetNum
     */
	private void createSheet(Workbook wb, List<SheetVO> sheetList, int sheetNum,boolean releaseData) {
		
		SheetVO sheetVo = sheetList.get(sheetNum);
		// One DataFormat, helper and CellStyle are created per sheet and shared by every cell
		// written on it.
		DataFormat dataformat = wb.createDataFormat(); 
		CreationHelper createHelper = wb.getCreationHelper();
		CellStyle style = wb.createCellStyle();
		
		String sheetName = sheetVo.getSheetName();
		Sheet sheet = null;
		if (Tools.isBlank(sheetName)) {
			sheet = wb.createSheet();
		} else {
			sheet = wb.createSheet(sheetName);
		}

		// The header goes on this starting row and data follows directly below, e.g. start 3 gives
		// header row 3 and data from row 4.
		int rowNum = sheetVo.getRowNum();//写到excel的起始行
		String[] headerTitles = sheetVo.getHeaderTitle();
		// headerTitle must be non-null, since its length is read before the emptiness check. Its
		// length also caps every data row, so an empty header yields rows with no cells.
		int columnLength = headerTitles.length;
		if (!ArrayUtils.isEmpty(headerTitles)) { //写标题头
			Row row = sheet.createRow(rowNum);
			createCell(wb, headerTitles, row,columnLength,createHelper,dataformat,style);
			rowNum++;
		}

		List<String[]> rowList = sheetVo.getRowList();
		if (rowList != null && rowList.size() != 0) {
			
			int size = rowList.size();
			for (int index = 0; index < size; index++) {
				String[] rowValues = rowList.get(index);
				// With releaseData, each fetched row is removed and index and size step back, so
				// every pass reads position 0. A list of 3 rows is read at index 0 three times and
				// ends empty.
				if(releaseData){
					rowList.remove(index);//释放掉数据
					index--;
					size--;
				}
				Row row = sheet.createRow(rowNum);
				createCell(wb, rowValues, row,columnLength,createHelper,dataformat,style);
				rowValues = null;
				// Logs progress whenever rowNum+1 is a multiple of 2000, e.g. at rowNum 1999.
				if((rowNum+1)%2000==0){
					Runtime rt = Runtime.getRuntime();
					System.out.println((rowNum+1)+",usedMemory:"+(rt.totalMemory()-rt.freeMemory())/1024);
				}
				rowNum++;
			}
		}
	}

	/**
	 * 创建一行
	 * @param wb
	 * @param rowValues
	 * @param row
	 * @param columnLength
	 */
	private void createCell(Workbook wb, Object[] rowValues, Row row,int columnLength,CreationHelper createHelper,DataFormat dataformat,CellStyle style) {
		if(rowValues!=null&&rowValues.length>0){
			// Writes min(rowValues.length, columnLength) cells from column 0, so a 6-value row
			// under a 4-column header writes 4 cells.
			int length = rowValues.length<columnLength?rowValues.length:columnLength;
			for (int cellNum = 0; cellNum < length; cellNum++) {
				Cell cell = row.createCell(cellNum);
				Object cellValue = rowValues[cellNum];
				// Strings, Integers, Longs and Dates (formatted yyyy-MM-dd) are stored as text.
				// Null or other types leave an empty created cell.
				if (cellValue instanceof String) {
					cell.setCellValue(createHelper.createRichTextString((String) cellValue));
				} else if (cellValue instanceof Integer||cellValue instanceof Long) {
					cell.setCellValue(createHelper.createRichTextString(cellValue.toString()));
				} else if (cellValue instanceof Double||cellValue instanceof Float) {
					cell.setCellValue(Double.valueOf(cellValue.toString()).doubleValue());
					// The shared style is changed here, so every float or double cell on the sheet
					// carries the "#.##" format.
					style.setDataFormat(dataformat.getFormat("#.##"));
					cell.setCellStyle(style);
				} else if (cellValue instanceof Date) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String newdate = sdf.format((Date) cellValue);
					cell.setCellValue(createHelper.createRichTextString(newdate));
				} else if (cellValue instanceof Boolean) {
					cell.setCellValue(((Boolean) cellValue).booleanValue());
				}
			}
		}
	}
	
	/////////////////////////// 给原有excel添加列
	
	
	@Override
	public void appendDataToFile(String filePath,String[] headerTitles, List<String[]> rowList,int beginColumn) throws Exception{
		// Only the first sheet is changed, and the result replaces the file at the same path.
		Workbook wb = ExcelUtil.getWorkBook(filePath);	
		appendColumn(wb, headerTitles, rowList, beginColumn);
		FileOutputStream fileOut = new FileOutputStream(filePath);
		wb.write(fileOut);
		fileOut.flush();
		fileOut.close();
	}
	
	private void appendColumn(Workbook wb,String[] headerTitles, List<String[]> rowList,int beginColumn) {
		Sheet sheet = wb.getSheetAt(0);//只处理第一页
		// Writing always starts at row 0: the header goes there and data starts at row 1, or at
		// row 0 when the header is empty.
		int rowNum =0;//写到excel的起始行
		int columnLength = headerTitles.length;
		if (!ArrayUtils.isEmpty(headerTitles)) { //写标题头
			// Existing rows are reused, so cells in other columns of that row stay in place.
			Row row = ExcelWriteUtil.getOrCreateRow(sheet, rowNum);
			appendCell(wb, headerTitles, row,beginColumn,columnLength);
			rowNum++;
		}
		if (rowList != null && rowList.size() != 0) {
			int size = rowList.size();
			for (int index = 0; index < size; index++) {
				String[] rowValues = rowList.get(index);
				Row row =ExcelWriteUtil.getOrCreateRow(sheet, rowNum);
				appendCell(wb, rowValues, row,beginColumn,columnLength);
				rowNum++;
			}
		}
	}

	
	
	private void appendCell(Workbook wb, Object[] rowValues, Row row,int beginColumn,int columnLength) {
		if(rowValues!=null&&rowValues.length>0){
			int length = rowValues.length<columnLength?rowValues.length:columnLength;
			for (int cellNum = 0; cellNum < length; cellNum++) {
				// Values go to beginColumn plus their offset: beginColumn 5 with 3 values fills
				// columns 5, 6 and 7.
				Cell cell = row.createCell(beginColumn+cellNum);
				Object cellValue = rowValues[cellNum];
				ExcelWriteUtil.setCellValue(wb, cell, cellValue);
			}
		}
	}
	
	@Override
	public boolean isNeedWriteFile(String fullFileName,int totalRecordCount,int timeSize,int objSize) throws Exception{
		
		// A missing file always needs writing, so the method returns true without opening
		// anything.
		if(FileUtil.isFileExists(fullFileName)){//检测是否有当前的导出文件,如有，计算行数，进行判定
			//获取excel文件的实际行数。
			Workbook book = ExcelUtil.getWorkBook(fullFileName);	
			Sheet sheet = book.getSheetAt(0);
			// getLastRowNum is zero-based, so adding 1 gives the row count compared below.
			int length = sheet.getLastRowNum()+1;
			book.close();
			
			//预期总的行数
			int nExportRow = 0;
	    	// For 100 records: timeSize 1 with objSize 1 expects 101 rows, and timeSize 1 or
	    	// objSize 2 expects 102. Otherwise, e.g. timeSize 4, it expects 100+2+25=127. A
	    	// timeSize of 0 reaches the division only in the last branch and throws
	    	// ArithmeticException.
	    	if(timeSize == 1 && objSize ==1){
	    		nExportRow = totalRecordCount + 1; //总记录数+标题行
	    	}else if(timeSize == 1 || objSize ==2){
	    		nExportRow = totalRecordCount + 2; //总记录数+标题行+汇总行
	    	}else{
	    		nExportRow = totalRecordCount + 2 + totalRecordCount/timeSize;//总记录数+标题行+汇总行+小计行
	    	}
	    	
			//按照实际的行数来控制。
			if(length>=nExportRow){//已完整导出，不需要重复写入
				return false;
			}else{//不完整，进行写入操作。
				return true;
			}
		}
		return true;
	}
}
