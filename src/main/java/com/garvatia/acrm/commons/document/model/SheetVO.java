/*
 * Holds one worksheet's data for a spreadsheet export: before a workbook is bound, a header array
 * and a list of string rows; afterwards, a POI Workbook and Sheet that the cell, merge, width,
 * height and break calls write into. The package-private writeInit or appendInit must run first,
 * because every write method dereferences sheet and throws a NullPointerException until one of
 * them has bound it. The row and column counts come from the bound sheet when there is one, and
 * otherwise from the header and the row list. Background and font colours from CellFormat and Font
 * go through a per-instance POICustomColorAdapter.
 */
package com.garvatia.acrm.commons.document.model;

import com.garvatia.acrm.commons.document.ExcelWriteUtil;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class SheetVO {
    public String getUnicodeId() {
        return unicodeId;
    }

    private String[] headerTitle;

    private List<String[]> rowList;

    private int rowNum;
    /**
     * SHEET名称
     */
    private String sheetName;
    
    private Workbook wb;
    private Sheet sheet;
    /**
     * Cached counts; each getter recomputes and overwrites them, and appendInit seeds them from
     * the opened sheet.
     */
    private int totalRows;
    private int totalColumns;
    
    private POICustomColorAdapter colorAdapter;
    private String unicodeId;
    
    /**
     * 构造方法
     */
    public SheetVO() {
    	colorAdapter = new POICustomColorAdapter();
    }

    /**
     * 总列数
     */
    public int getTotalColumns() {
    	if(sheet != null) {
    		// getLastCellNum is one past the last cell index, so cells A..E in row 0 give 5; row 0
    		// must exist, since getRow returns null otherwise and this throws.
    		totalColumns = sheet.getRow(0).getLastCellNum();
    	}else {
    		if(headerTitle != null && headerTitle.length > 0) {
    			// Without a sheet, the header length wins over the first data row's length; if
    			// neither exists, the previously cached value is returned (0 for a fresh
    			// instance).
    			totalColumns = headerTitle.length;
    		}else if(rowList != null && rowList.size() > 0 && rowList.get(0) != null) {
    			totalColumns = rowList.get(0).length;
    		}
    	}
        return totalColumns;
    }

    /**
     * 总行数
     */
    public int getTotalRows() {
    	if(sheet != null) {
    		//注意无数据时，getLastRowNum() + 1 结果为1
            int physicalRows = sheet.getPhysicalNumberOfRows();
            if(physicalRows == 0) {
            	totalRows = 0;
            }else {
            	// getLastRowNum is zero-based, so rows 0..4 give 5, and gaps of never-created rows
            	// still count.
            	totalRows = sheet.getLastRowNum() + 1;
            }
    	}else {
    		// The header counts as one row ahead of the data rows, e.g. a header plus 4999 rows
    		// gives 5000.
    		if(headerTitle != null && headerTitle.length > 0) {
    			totalRows = 1;
    		}else {
    			totalRows = 0;
    		}
    		if(rowList != null && rowList.size() > 0 ) {
    			totalRows += rowList.size();
    		}
    	}
        return totalRows;
    }
    
    /**
     * @return the headerTitle
     */
    public String[] getHeaderTitle() {
        return headerTitle;
    }

    /**
     * @param headerTitle
     *            the headerTitle to set
     */
    public void setHeaderTitle(String[] headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * @return the rowList
     */
    public List<String[]> getRowList() {
        return rowList;
    }

    /**
     * @param rowList
     *            the rowList to set
     */
    public void setRowList(List<String[]> rowList) {
        this.rowList = rowList;
    }

    /**
     * @return the rowNum
     */
    public int getRowNum() {
        return rowNum;
    }

    /**
     * @param rowNum
     *            the rowNum to set
     */
    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    /**
     * @return the sheetName
     */
    public String getSheetName() {
        return sheetName;
    }

    /**
     * @param sheetName
     *            the sheetName to set
     */
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }
    
    public Workbook getWorkbook() {
    	return wb;
    }
    
	void writeInit(Workbook wb) {
		Sheet sheet = ExcelWriteUtil.createBlankSheet(wb, this);
    	this.wb = wb;
    	this.sheet = sheet;
	}
	
	void appendInit(Workbook wb, int sheetIndex) {
		Sheet sheet = wb.getSheetAt(sheetIndex);
    	this.wb = wb;
    	this.sheet = sheet;
    	// Seeds the counts from the opened sheet, e.g. a last row index of 999 gives 1000 rows;
    	// row 0 must exist or getRow(0) returns null and this throws.
    	this.totalRows = sheet.getLastRowNum() + 1;
    	this.totalColumns = sheet.getRow(0).getLastCellNum();
	}
    
    public void addCell(Label label) {
    	int rownum = label.getRow();
    	int columnnum = label.getColumn();
    	// createNewCell starts a new cell at the label's position, so any earlier value there is
    	// not kept, unlike updateCellStyle.
    	Cell cell = ExcelWriteUtil.createNewCell(sheet, rownum, columnnum);
    	ExcelWriteUtil.setCellValue(wb, cell, label.getContent());
    	setCellFormat(cell, label.getCellFormat());
	}

    public void updateCellStyle(int rownum, int columnnum, CellFormat cellformat) {
    	// getOrCreateCell reuses an existing cell, so its value stays and only the style changes.
    	Cell cell = ExcelWriteUtil.getOrCreateCell(sheet, rownum, columnnum);
    	setCellFormat(cell, cellformat);
    }
    
    public void mergeCells(int nCol1, int nRow1, int nCol2, int nRow2) {
    	// Columns come first in this method's signature, but CellRangeAddress takes rows first, so
    	// mergeCells(0, 2, 3, 2) covers A3:D3.
    	CellRangeAddress region = new CellRangeAddress(nRow1, nRow2, nCol1, nCol2);
        sheet.addMergedRegion(region);
        Row row = sheet.getRow(nRow1);
        Cell cell = null;
        CellStyle cellStyle = null;
        if(row != null) {
        	cell = row.getCell(nCol1);
        }
        if(cell != null) {
        	cellStyle = cell.getCellStyle();
        }
        // The top-left cell's border sides and colours are copied onto the whole region; when that
        // row, cell or style is absent, the region gets no borders.
        if (cellStyle != null) {
        	cellStyle = cell.getCellStyle();
            RegionUtil.setBorderBottom(cellStyle.getBorderBottom(), region,
                    sheet, wb);
            RegionUtil.setBorderLeft(cellStyle.getBorderLeft(), region, sheet,
                    wb);
            RegionUtil.setBorderRight(cellStyle.getBorderRight(), region,
                    sheet, wb);
            RegionUtil
                    .setBorderTop(cellStyle.getBorderTop(), region, sheet, wb);

            RegionUtil.setBottomBorderColor(cellStyle.getBottomBorderColor(),
                    region, sheet, wb);
            RegionUtil.setLeftBorderColor(cellStyle.getLeftBorderColor(),
                    region, sheet, wb);
            RegionUtil.setRightBorderColor(cellStyle.getRightBorderColor(),
                    region, sheet, wb);
            RegionUtil.setTopBorderColor(cellStyle.getTopBorderColor(), region,
                    sheet, wb);
        }
    }
    
    public void setColumnView(int nCol, int nColWidth) {
    	// Column width is in 1/256 of a character, so a width of 20 becomes 5120.
    	sheet.setColumnWidth(nCol, nColWidth * 256);
    }
    
    public void setRowView(int nRow, int nRowHeight, boolean f) {
    	Row row = ExcelWriteUtil.getOrCreateRow(sheet, nRow);
      // POI row height is in twentieths of a point, so 400 is 20 points; the cast to short wraps
      // values above 32767.
      row.setHeight((short)nRowHeight);
    }
    
    /**
     * 目前仅支持列分页
     * @param nCol
     */
    public void addRowPageBreak(int nCol) {
    	// Only the HSSF and XSSF sheet classes receive the break; any other Sheet implementation
    	// is left unchanged.
    	if(sheet instanceof HSSFSheet) {
    		((HSSFSheet)sheet).setColumnBreak(nCol);
        } else if(sheet instanceof XSSFSheet) {
        	((XSSFSheet)sheet).setColumnBreak(nCol);
        }
    }
    
    private void setCellFormat(Cell cell, CellFormat cellFormat) {
    	// The CellFormat's style object itself is set on the cell, so the colour and font changes
    	// below also alter every other cell that shares that style.
    	CellStyle cellStyle = cellFormat.getStyle();
    	cell.setCellStyle(cellStyle);
        if(cellFormat.getBgColour() != null) {
    		colorAdapter.setColor(wb, cellStyle, cellFormat.getBgColour());
    	}
        if(cellFormat.getFont() != null) {
            //设置字体颜色
            setFontColour(cell, cellFormat.getFont());
        	// The font colour is set on the font before the font is attached to the style.
        	cellStyle.setFont(cellFormat.getFont().getFont());
    	}
    }
    
	private void setFontColour(Cell cell, Font font) {
		// A null colour leaves the font's existing colour in place.
		if(font.getColour() != null) {
    		colorAdapter.setColor(wb, font.getFont(), font.getColour());
    	}
    }
}
