/*
 * Builds workbooks for writing: createBlankWorkBook picks the format from an ExcelVO suffix,
 * createBlankSheet adds a sheet, the row and cell helpers locate targets, and setCellValue writes
 * a Java value with a type-dependent cell type and style.
 */
package com.garvatia.acrm.commons.document;

import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriteUtil {
	
	public static Workbook createBlankWorkBook(ExcelVO excelVo){
		// Rejects a null or invalid ExcelVO, meaning a blank path or suffix, before any workbook
		// exists.
		if(excelVo == null || !excelVo.isValid()){
			throw new RuntimeException("创建Excel失败,数据无效");
		}
		Workbook wb = null;
		// Only "xlsx", in any letter case, gives an XSSF workbook; "xls" and every other suffix
		// give HSSF.
		if(ExcelConstants.PREFIX_xlsx.equalsIgnoreCase(excelVo.getPrefix())){
			wb = new XSSFWorkbook();
		}else{
			wb = new HSSFWorkbook();
		}
		return wb;
	}
	
	public static Sheet createBlankSheet(Workbook wb, SheetVO sheetVo){
		Sheet sheet = null;
		String sheetName = sheetVo.getSheetName();
		if(Tools.isBlank(sheetName)){
			sheet = wb.createSheet();
		}else{
			sheet = wb.createSheet(sheetName);
		}
		return sheet;
	}
	
	public static Row getOrCreateRow(Sheet sheet, int rownum){
		Row row  = sheet.getRow(rownum);
		if(row == null){
			row = sheet.createRow(rownum);
		}
		return row;
	}
	
	public static Cell getOrCreateCell(Sheet sheet, int rownum, int columnnum){
		Row row = getOrCreateRow(sheet, rownum);
		Cell cell = row.getCell(columnnum);
		if(cell == null){
			cell = row.createCell(columnnum);
		}
		return cell;
	}

    public static Cell createNewCell(Sheet sheet,int rownum, int columnnum){
        Row row = getOrCreateRow(sheet,rownum);
        // Unlike getOrCreateCell, no existing cell at this column is looked up first.
        return row.createCell(columnnum);
    }

	public static void setCellValue(Workbook wb, Cell cell, Object cellValue){
		CreationHelper createHelper = wb.getCreationHelper();
		
		if(cellValue instanceof String){
			cell.setCellValue(createHelper.createRichTextString((String)cellValue));
		}else if(cellValue instanceof Integer || cellValue instanceof Long){
			 // Integer and Long are written as text cells, not numeric ones.
			 cell.setCellValue(createHelper.createRichTextString(cellValue.toString()));
		}else if(cellValue instanceof Double || cellValue instanceof Float){
			// Going through toString keeps a Float's short decimal form: 1.1f is stored as 1.1
			// rather than 1.100000023841858.
			cell.setCellValue(Double.valueOf(cellValue.toString()));
		    CellStyle style =cell.getCellStyle();
		    
		    if (style ==null){
		        style =wb.createCellStyle();
		    }
		    DataFormat dataformat = wb.createDataFormat();
		    // The two-decimal format is set on the cell's current style object, so every other
		    // cell sharing that style shows it too.
		    style.setDataFormat(dataformat.getFormat(ExcelConstants.DATAFORMAT_FLOAT));
		    cell.setCellStyle(style);
		}else if(cellValue instanceof Date){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Dates are stored as text in this pattern, not as date serial numbers.
			String newdate = sdf.format((Date)cellValue);

			cell.setCellValue(createHelper.createRichTextString(newdate));
		}else if(cellValue instanceof Boolean){
			cell.setCellValue((Boolean)cellValue);
		}
	}
}
