/*
 * Reads spreadsheets: getWorkBook loads an xls or xlsx file through WorkbookFactory, and
 * getCellValue turns any cell into a trimmed string, sending numbers through the private double
 * formatter and date-formatted numbers through DateTimeUtil. DateFormatMap adds format ids that
 * count as dates even when DateUtil does not detect them. Load failures are printed and surface as
 * a null workbook.
 */
package com.garvatia.acrm.commons.document;

import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel 导入
 */
public class ExcelUtil {

	/**
	 * Only the keys are consulted, by containsKey in getCellValue; the pattern strings are not
	 * read by the shown code.
	 */
	private static Map<Integer, String> DateFormatMap = new HashMap<Integer, String>();

	static {
		DateFormatMap.put(57, "yyyy年m月");
		DateFormatMap.put(58, "m月d日");
	}

	public static Workbook getWorkBook(String filePath) {

		Workbook book = null;
		InputStream ins = null;

		try {
			// usedMemory forces finalization and a full collection, then reports kilobytes, so the
			// difference divided by 1024 below is printed as megabytes and each load pays for two
			// collections.
			long memoryBefore = usedMemory();
			ins = new FileInputStream(new File(filePath));
			book = WorkbookFactory.create(ins);
			ins.close();
			long memoryAfter = usedMemory();
			System.out.println("filePath:" + filePath + ",usedMemory:"
					+ (memoryAfter - memoryBefore) / 1024 + "MB");
			return book;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String getCellValue(Cell cell) {
		String cellValue = null;
		// Try to extract formatting information
		int format = cell.getCellStyle().getDataFormat();

		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			double db = cell.getNumericCellValue();
			if (format != 0
					&& (DateUtil.isCellDateFormatted(cell) || DateFormatMap
							.containsKey(format))) {
				Date d = DateUtil.getJavaDate(db);
				cellValue = DateTimeUtil.convertDateToStr(d);
				break;
			}
			cellValue = getCellValue(db);
			break;
		case Cell.CELL_TYPE_STRING:
			cellValue = cell.getRichStringCellValue().getString();
			break;
		case Cell.CELL_TYPE_FORMULA:
			cellValue = cell.getCellFormula();
			// A text result is read as the cached string; otherwise the cached result is read as a
			// number, and a NaN result falls back to the cached string.
			if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
				cellValue = cell.getStringCellValue();
				break;
			}
			cellValue = getCellValue(cell.getNumericCellValue());
			if (cellValue.equals("NaN")) // mean : Not a number
				cellValue = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_BLANK:
			cellValue = "";
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			cellValue = Boolean.toString(cell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:
			// The error code is written as its decimal byte value, not as an error text.
			cellValue = Byte.toString(cell.getErrorCellValue());
			break;
		default:
			cellValue = cell.getStringCellValue();
			break;
		}
		// 把第一个单引号替换成右单引号
		cellValue = cellValue.replaceFirst("'", "’");
		return cellValue.trim();
	}

	private static String getTime(Cell cell) {
		String result = null;
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			SimpleDateFormat sdf = null;
			String format = null;
			short dataFormat = cell.getCellStyle().getDataFormat();
			switch (dataFormat) {

			case 14:
				format = "yyyy-MM-dd";
				break;
			case 17:
				format = "yyyy-MM";
				break;
			case 20:
				format = "HH:mm";
				break;
			case 21:
				format = "HH:mm:ss";
				break;
			case 22:
				format = "yyyy-MM-dd HH:mm:ss";
				break;
			default:
				format = null;
				break;

			}
			if (format != null) {
				sdf = new SimpleDateFormat(format);
				double value = cell.getNumericCellValue();
				Date date = DateUtil.getJavaDate(value);
				result = sdf.format(date);
			}

		}
		return result;
	}

	/**
	 * Formats with pattern "0", then keeps that text only if parsing it back with ".0" gives the
	 * same number: 3.0 gives "3", while 3.25 rounds to "3", fails the check and falls back to
	 * "3.25"; 1e20 stays as plain digits instead of "1.0E20".
	 */
	private static String getCellValue(double number) {
		DecimalFormat df = new DecimalFormat("0");
		String cellValue = df.format(number);

		if (Double.parseDouble(cellValue + ".0") != number) {
			cellValue = number + "";
		}

		return cellValue;
	}

	private static long usedMemory() {
		Runtime r = Runtime.getRuntime();
		r.runFinalization();
		r.gc();
		return (r.totalMemory() - r.freeMemory()) / 1024;
	}
}
