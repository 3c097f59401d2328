/*
 * Wraps one POI CellStyle built for a sheet's workbook. Static factories create a fresh font and
 * style each call for plain content, gold headers and bordered report headers and contents;
 * numbered header variants start from getHeaderFormat and add alignment and thin borders. Instance
 * methods then change that same style in place, with setBgColour(SheetVO, short) and setDataFormat
 * adjusting fill and number format.
 */
package com.garvatia.acrm.commons.document.model;

import com.garvatia.acrm.commons.document.ExcelConstants;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

public class CellFormat {

    private CellStyle style;
    /**
     * bgColour and font are only stored; setting them does not touch the wrapped style.
     */
    private Colour bgColour;
    private Font font;
    
    /**
     * Private, so every instance comes from a factory and owns a style created for that call.
     */
    private CellFormat(CellStyle style){
    	this.style = style;
    }
    
    public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

    public CellStyle getStyle() {
		return style;
	}

	public Colour getBgColour() {
		return bgColour;
	}

	public void setBgColour(Colour bgColour) {
		this.bgColour = bgColour;
	}
	
	/**
	 * 普通表格
	 * @param sheetVo
	 */
	public static CellFormat getContentFormat(SheetVO sheetVo){
		// Each call adds a new style and font to the workbook, so cells with the same look should
		// share one returned instance rather than calling this per cell.
		Workbook wb = sheetVo.getWorkbook();
		CellStyle style =wb.createCellStyle();
		// font
		org.apache.poi.ss.usermodel.Font f = wb.createFont();
		f.setFontHeightInPoints((short)9);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		f.setFontName("ARIAL");
		
		style.setFont(f);
		style.setWrapText(true);
		
		return new CellFormat(style);
	}

	/**
	 * 普通表格,金色背景, BOLD,ARIAL
	 * @param sheetVo
	 */
	public static CellFormat getHeaderFormat(SheetVO sheetVo){
		Workbook wb = sheetVo.getWorkbook();
		CellStyle style =wb.createCellStyle();
		// font
		org.apache.poi.ss.usermodel.Font f = wb.createFont();
		f.setFontHeightInPoints((short)9);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		f.setFontName("ARIAL");
		
		style.setFont(f);
		
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor(ExcelConstants.GOLD);
		
		style.setWrapText(true);
		
		
		CellFormat cellFormat = new CellFormat(style);
		
		return cellFormat;
	}
	
	public static CellFormat getHeaderFormat1(SheetVO sheetVo){
		CellFormat format = getHeaderFormat(sheetVo);
		// Works on the style just created by getHeaderFormat, so no other format is affected.
		format.style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		format.setBorder(CellStyle.BORDER_THIN);
		return format;
	}
	public static CellFormat getHeaderFormat2(SheetVO sheetVo){
		CellFormat format = getHeaderFormat(sheetVo);
		format.style.setAlignment(CellStyle.ALIGN_CENTER);
		format.setBorder(CellStyle.BORDER_THIN);
		return format;
	}
	public static CellFormat getHeaderFormat3(SheetVO sheetVo){
		// Starts from getHeaderFormat1, so it already has thin borders and vertical centring; only
		// horizontal centring is new.
		CellFormat format = getHeaderFormat1(sheetVo);
		format.style.setAlignment(CellStyle.ALIGN_CENTER);
		format.style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		return format;
	}

	/**
	 * 报表表头
	 * @param sheetVo
	 */
	public static CellFormat getHeaderFormat_Report(SheetVO sheetVo){
		Workbook wb = sheetVo.getWorkbook();
		CellStyle style =wb.createCellStyle();
		// font
		org.apache.poi.ss.usermodel.Font f = wb.createFont();
		f.setFontName("TAHOMA");
		f.setFontHeightInPoints((short)9);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);// 加粗
		f.setItalic(false);
		f.setUnderline(HSSFFont.U_NONE);
		
		f.setColor(IndexedColors.BLACK.getIndex()); //设置字体颜色
		
		style.setFont(f);
		
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);// Sets the fill pattern for the cell.
		// ICE_BLUE holds the BLUE_GREY palette index.
		style.setFillForegroundColor(ExcelConstants.ICE_BLUE);// Sets the foreground color for the cell.
		
		style.setWrapText(true);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		CellFormat cellFormat = new CellFormat(style);
		// border black
		cellFormat.setBorder(CellStyle.BORDER_THIN);
		cellFormat.setBorderColor(ExcelConstants.BLACK);
		
		return cellFormat;
	}
	
	/**
	 * 报表内容
	 * @param sheetVo
	 */
	public static CellFormat getContentFormat_Report(SheetVO sheetVo){
		Workbook wb = sheetVo.getWorkbook();
		CellStyle style =wb.createCellStyle();
		// font
		org.apache.poi.ss.usermodel.Font f = wb.createFont();
		f.setFontName("TAHOMA");
		f.setFontHeightInPoints((short)9);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		f.setItalic(false);
		f.setUnderline(HSSFFont.U_NONE);
		
		f.setColor(IndexedColors.BLACK.getIndex()); //设置字体颜色
		
		style.setFont(f);
		
		style.setWrapText(true);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		
		CellFormat cellFormat = new CellFormat(style);
		// border black
		cellFormat.setBorder(CellStyle.BORDER_THIN);
		cellFormat.setBorderColor(ExcelConstants.BLACK);
		return cellFormat;
	}

	/**
	 * Unlike setBgColour(Colour), which only stores a value, this sets a solid fill with the given
	 * palette index on the wrapped style.
	 */
	public void setBgColour(SheetVO sheetVo, short colorIndex){
		//BG Color
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);// Sets the fill pattern for the cell.
		style.setFillForegroundColor(colorIndex);// Sets the foreground color for the cell.
	}
	
	public void setDataFormat(SheetVO sheetVo, String formatStr){
		Workbook wb = sheetVo.getWorkbook();
		// getFormat registers the pattern in the workbook's format table if new and returns its
		// id, e.g. ExcelConstants.DATAFORMAT_PERCENT for 0.00%.
		DataFormat dataformat = wb.createDataFormat();
		style.setDataFormat(dataformat.getFormat(formatStr));
	}
	
	private void setBorder(short border){
		// Applies one border style to all four sides; setBorderColor below does the same for
		// colour.
		style.setBorderTop(border);
		style.setBorderBottom(border);
		style.setBorderLeft(border);
		style.setBorderRight(border);
	}
	
	private void setBorderColor(short color){
		style.setTopBorderColor(color);
		style.setBottomBorderColor(color);
		style.setLeftBorderColor(color);
		style.setRightBorderColor(color);
	}
	
}
