/*
 * Manual benchmark and demonstration of the spreadsheet API; main reads a fixed .xlsx file through
 * ExcelService, then writes a generated one, printing heap use and elapsed time around each step.
 * writeExcel fills the SheetVO header and row lists and lets ExcelService.writeFile turn them into
 * a file. writeExcelAppend and test1 instead open an existing file through
 * ExcelVO.getExcelVOToAppend and place single Label cells with CellFormat styles before writing.
 * Memory figures come from usedMemory, which requests finalization and garbage collection first.
 * readUseJxl and getWorkBook read a file with the JExcelAPI (jxl) library, and getExcelListData
 * turns a POI sheet into string arrays.
 */
package com.garvatia.acrm.commons.document.service;

import com.garvatia.acrm.commons.document.ExcelConstants;
import com.garvatia.acrm.commons.document.ExcelUtil;
import com.garvatia.acrm.commons.document.model.CellFormat;
import com.garvatia.acrm.commons.document.model.Colour;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.Label;
import com.garvatia.acrm.commons.document.model.SheetVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

import org.apache.poi.ss.usermodel.Row;

public class ExcelExample {

	public static void readExcel(String prefix) {
		ExcelService service = new ExcelService();
	 
        //读取Excel文件
        long t1 = System.currentTimeMillis();
        // The extension picks the file, e.g. "xlsx" gives C:\test\data_read.xlsx.
        String filePath = "C:\\test\\data_read." + prefix;
        ExcelVO excelVo = service.readFile(filePath);
        System.out.println("read file:" + excelVo.getPath());
        long l2 = usedMemory();
        long t2 = System.currentTimeMillis();
        // Counts only the first sheet's data rows; this throws if no sheet is returned or its row
        // list is null.
        int size = excelVo.getSheets().get(0).getRowList().size();
        // l2 is the heap in use after collection in KB, not a difference; dividing by 1000.0 turns
        // milliseconds into seconds.
        System.out.println("total(KB):" + l2 + ",time(s):" + (t2 - t1)/1000.0 + ",size:" + size);
    }
	
	/**
	 * @throws Exception
	 */
	public static void writeExcel(String prefix) throws Exception {
		
		//所有sheet最后写入一次磁盘
		ExcelVO excelVo = new ExcelVO();
		excelVo.setPath("C:\\test\\data_write." + prefix);//生成
		excelVo.setPrefix(prefix);
		System.out.println("write file:" + excelVo.getPath());
		long l1 = 0, l2 = 0, t1 = 0, t2 = 0;
		// totalRow includes the header, so 4999 data rows plus the header make the 5000 rows
		// reported as size.
		int totalRow = 5000;
		int totalColumn = 100;
		
		// Each sample shifts the previous reading into l1 and t1 before taking a new one, so t2 -
		// t1 is the time since the last sample; this first sample only seeds t2 and is not
		// printed.
		l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		
		List<SheetVO> sheetInfoList = new ArrayList<SheetVO>();
		String[] headerTitle = new String[totalColumn];
		for (int i = 0; i < headerTitle.length; i++) {
			headerTitle[i] = "headerTitle-" + i;
		}
		List<String[]> sheetContentList;
		
		int r = 0;
		// The loop runs once, giving one sheet; a higher bound would add sheets that share the
		// same headerTitle array.
		for (int i = 0; i < 1; i++) {
			SheetVO sheetVo = new SheetVO();
			sheetVo.setRowNum(0);
			sheetVo.setHeaderTitle(headerTitle);
			sheetVo.setSheetName("项目名称" + i);
			
			sheetContentList = new ArrayList<String[]>();
			for (r = 0; r < totalRow - 1; r++) {
				String[] array = new String[headerTitle.length];
				for (int c = 0; c < headerTitle.length; c++) {
					array[c] = "content-" + r + "-" + c;
				}
				sheetContentList.add(array);
			}
			sheetVo.setRowList(sheetContentList);
			sheetInfoList.add(sheetVo);
		}
		excelVo.setSheets(sheetInfoList);

		//写入数据后，统计占用内存
		l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		System.out.println("total(KB):" + l2 + ",time(ms):" + (t2 - t1));
    	
	    ExcelService excelService = new ExcelService();
	      
		excelService.writeFile(excelVo);

		//写入数据后，统计占用内存
    	l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		System.out.println("total(KB):" + l2 + ",time(ms):" + (t2 - t1) + ",size:" + totalRow);
    }
	
	/**
	 * @throws Exception
	 */
	public static void writeExcelAppend(String prefix) throws Exception {
		long l1 = 0, l2 = 0, t1 = 0, t2 = 0;
		int totalRow = 1000;
		int totalColumn = 100;
		
		l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		
		String filePath = "C:\\test\\data_append." + prefix;
		ExcelVO excelVo = ExcelVO.getExcelVOToAppend(filePath, prefix);
        System.out.println("write file:" + excelVo.getPath());
        // Assumes the opened file yields at least one sheet; get(0) throws otherwise.
        SheetVO sheetVo = excelVo.getSheets().get(0);
		
		CellFormat headerFormat = CellFormat.getContentFormat(sheetVo);
		for (int i = 0; i < totalColumn; i++) {
			sheetVo.addCell(new Label(i, 0, "标题", headerFormat));
			// Each of the 100 header columns is set to 20 characters wide.
			sheetVo.setColumnView(i, 20);
		}
		
		CellFormat contentFormat = CellFormat.getContentFormat(sheetVo);
		// Data starts at row index 1 below the header, giving 999 data rows for totalRow 1000.
		for (int r = 0; r < totalRow - 1; r++) {
			for (int c = 0; c < totalColumn; c++) {
				sheetVo.addCell(new Label(c, r + 1, "内容-" + r + "-" + c, contentFormat));
			}
			// With 1000 rows, r % 2000 is zero only at r = 0, so one progress line prints.
			if(r % 2000 == 0) {
				System.out.println(r);
			}
		}

		//写入数据后，统计占用内存
		l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		System.out.println("total(KB):" + l2 + ",time(ms):" + (t2 - t1));
    	
	    ExcelService excelService = new ExcelService();

		excelService.writeFile(excelVo);

		//写入数据后，统计占用内存
    	l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		System.out.println("total(KB):" + l2 + ",time(ms):" + (t2 - t1) + ",size:" + totalRow);
    }

	private static void test1(String prefix) throws IOException {
		long l1 = 0, l2 = 0, t1 = 0, t2 = 0;
		int totalRow = 50000;
		int totalColumn = 100;
		
		l1 = l2; 
		l2 = usedMemory(); 
		t1 = t2; 
		t2 = System.currentTimeMillis();
		
		List<String[]> sheetContentList = new ArrayList<String[]>();
		String[] headerTitle = new String[totalColumn];

		String filePath = "C:\\test\\data_append." + prefix;
		ExcelVO excelVo = ExcelVO.getExcelVOToAppend(filePath, prefix);
        System.out.println("write file:" + excelVo.getPath());
        SheetVO sheetVo = excelVo.getSheets().get(0);
        sheetVo.setSheetName("表格1");
		
		for (int i = 0; i < headerTitle.length; i++) {
			headerTitle[i] = "headerTitle-" + i;
		}

		// New columns start right after the existing ones: if row 0 holds 10 cells, the headers go
		// to columns 10..14.
		int column = sheetVo.getTotalColumns();
		sheetVo.addCell(new Label(column, 0, "标题", CellFormat.getHeaderFormat(sheetVo)));
		sheetVo.addCell(new Label(column + 1, 0, "标题1", CellFormat.getHeaderFormat1(sheetVo)));
		sheetVo.addCell(new Label(column + 2, 0, "标题2", CellFormat.getHeaderFormat2(sheetVo)));
		sheetVo.addCell(new Label(column + 3, 0, "标题3", CellFormat.getHeaderFormat3(sheetVo)));
		sheetVo.addCell(new Label(column + 4, 0, "标题Report", CellFormat.getHeaderFormat_Report(sheetVo)));
		
		// Fills rows 1..3, writing the number 0.78 under the formats "0", "0.00" and "0.00%",
		// which Excel shows as 1, 0.78 and 78.00%.
		for (int i = 0; i < 3; i++) {
			sheetVo.addCell(new Label(column, i + 1, "内容", CellFormat.getContentFormat(sheetVo)));
		
			// A fresh format is fetched for each cell before its background and number format are
			// changed.
			CellFormat contentFormat = CellFormat.getContentFormat_Report(sheetVo);
		    contentFormat.setBgColour(sheetVo, ExcelConstants.GREY_50_PERCENT);
		    contentFormat.setDataFormat(sheetVo, "0");
			sheetVo.addCell(new Label(column + 1, i + 1, 0.78, contentFormat));
			
			contentFormat = CellFormat.getContentFormat_Report(sheetVo);
		    contentFormat.setBgColour(Colour.getColour("eeff00"));
		    contentFormat.setDataFormat(sheetVo, "0.00");
			sheetVo.addCell(new Label(column + 2, i + 1, 0.78, contentFormat));
			
			contentFormat = CellFormat.getContentFormat_Report(sheetVo);
		    contentFormat.setBgColour(Colour.getColour("00ff00"));
		    contentFormat.setDataFormat(sheetVo, "0.00%");
			sheetVo.addCell(new Label(column + 3, i + 1, 0.78, contentFormat));
			
			sheetVo.addCell(new Label(column + 4, i + 1, "内容Report" + i, CellFormat.getContentFormat_Report(sheetVo)));
		
		}

	    ExcelService excelService = new ExcelService();

		excelService.writeFile(excelVo);
    }
	
	/**
	 * 执行gc后返回已用内存(KB)
	 */
	private static long usedMemory() {
		Runtime rt = Runtime.getRuntime();
        // Finalization and collection are requested before sampling so the figure leans toward
        // live objects; gc is only a request, so readings can vary between runs.
        rt.runFinalization();
        rt.gc();
        return (rt.totalMemory() - rt.freeMemory()) / 1024;
	}
	
	private static long usedMemory(long l1, int indexRow) {
		Runtime rt = Runtime.getRuntime();
        rt.runFinalization();
        rt.gc();
        long l2 = (rt.totalMemory() - rt.freeMemory()) / 1024;
		// Prints the growth since l1 and the current total heap, both in KB.
		System.out.println("used(" + indexRow + "):" + (l2 - l1) + ",total(" + rt.totalMemory() / 1024 + ")");
		return l2;
	}
	
	private static void readUseJxl() {
		FileInputStream in = null;
		Workbook readWorkbook = null;
		try {
			File file = new File("C:/test/test.xls");
			in = new FileInputStream(file);
			
			readWorkbook = getWorkBook(in);
			//1.取得第一个sheet页
			Sheet readSheet;
			// Only the first sheet is read, and every cell's text is collected into one flat list.
			readSheet = readWorkbook.getSheet(0);
			
			// 接收单元格内容
			List<Object> list = new ArrayList<Object>();
			
			
			//2.Excel的页容量
			//行数
			int rows = readSheet.getRows();
			long l1 = usedMemory();
			System.out.println("rows:" + rows);
			if (rows > 0) {
				// 定义存放列的数组
				Cell[] headCells = null;

				// 逐行读取
				for (int i = 0; i < rows; i++) {
					headCells = readSheet.getRow(i);// 行
					for (int j = 0; j < headCells.length; j++) {
						// getContents为cell的值
						String content = headCells[j].getContents();
						list.add(content);
					}
					// Every 1000th row, starting at row 0, prints the memory growth since reading
					// began.
					if(i % 1000 == 0) {
						usedMemory(l1, i);
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed; the finally block still closes the workbook and the stream.
			e.printStackTrace();
		} finally {
			if (readWorkbook != null) {
				readWorkbook.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成工作簿
	 */
	public static Workbook getWorkBook(InputStream inputStream) throws Exception {
		WorkbookSettings workbooksetting = new WorkbookSettings();
		workbooksetting.setCellValidationDisabled(true);
		// getWorkbook parses the whole stream with these settings before returning.
		return Workbook.getWorkbook(inputStream, workbooksetting);
	}

	private List<String[]> getExcelListData(org.apache.poi.ss.usermodel.Sheet sheet, int columnLength) {
		int startRow = sheet.getFirstRowNum();
		int lastRow = sheet.getLastRowNum();
		List<String[]> allRowData = new ArrayList<String[]>();
		// A sheet whose first and last row numbers match yields an empty list.
		if (startRow != lastRow) {
			for (int indexRow = startRow; indexRow < lastRow; indexRow++) {
				Row row = sheet.getRow(indexRow);
				if (row != null) {
					int firstCellNum = row.getFirstCellNum();
					int lastCellNum = row.getLastCellNum();
					// 超出指定列数的单元格不读取
					if (lastCellNum > columnLength) {
						lastCellNum = columnLength;
					}
					// Values are stored by absolute column index: for a row with cells in columns
					// 2..7 and columnLength 5, lastCellNum 8 is clipped to 5, so indices 2..4 are
					// filled and 0..1 stay null.
					String[] arrayValues = new String[columnLength];
					for (int indexCol = firstCellNum; indexCol < lastCellNum; indexCol++) {
						org.apache.poi.ss.usermodel.Cell cell = row.getCell(indexCol);
						if (cell != null) {
							arrayValues[indexCol] = ExcelUtil.getCellValue(cell);
						}
					}
					allRowData.add(arrayValues);
				}
			}
			return allRowData;
		}
		return allRowData;
	}

	public static void main(String[] args) throws Exception {
		// Both steps use fixed paths under C:\test, so the read file must exist there.
		readExcel("xlsx");
		System.out.println();
		writeExcel("xlsx");
		System.out.println();
		System.out.println();
		System.out.println("end");
	}
}
