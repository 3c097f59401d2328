/*
 * Shared constants for the spreadsheet helpers: the two file suffixes that pick a workbook format,
 * number-format patterns for whole, two-decimal and percent values, and POI palette indexes for
 * fills and borders.
 */
package com.garvatia.acrm.commons.document;

import org.apache.poi.ss.usermodel.IndexedColors;

public class ExcelConstants {
	
	public static final String PREFIX_xlsx = "xlsx";
	public static final String PREFIX_xls = "xls";
	
	
	public static final String DATAFORMAT_INT = "0";
	public static final String DATAFORMAT_FLOAT = "0.00";
	public static final String DATAFORMAT_PERCENT = "0.00%";
	
	
	// color
	public static final short GREY_25_PERCENT = IndexedColors.GREY_25_PERCENT.index;
	public static final short GREY_50_PERCENT = IndexedColors.GREY_50_PERCENT.index;
	public static final short BLACK = IndexedColors.BLACK.index;
	public static final short GOLD = IndexedColors.GOLD.index;
	public static final short ICE_BLUE = IndexedColors.BLUE_GREY.index;

}
