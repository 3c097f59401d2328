/*
 * Describes a workbook to write or append: path, format suffix, SheetVO list and POI workbook.
 * Only the two static factories set the workbook, creating a blank one or loading the file, then
 * bind each sheet to it.
 */
package com.garvatia.acrm.commons.document.model;

import com.garvatia.acrm.commons.document.ExcelUtil;
import com.garvatia.acrm.commons.document.ExcelWriteUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelVO {
	
	private String path;
	private List<SheetVO> sheets;
	private String prefix;
	
	private Workbook wb;
	
	public Workbook getWb() {
		return wb;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<SheetVO> getSheets() {
		return sheets;
	}

	public void setSheets(List<SheetVO> sheet) {
		this.sheets = sheet;
	}
	
	/**
	 * Creates the list on first use; each call appends a new empty SheetVO.
	 */
	public SheetVO addSheet(){
		if (sheets == null){
			sheets = new ArrayList<SheetVO>();
		}
		SheetVO sheet = new SheetVO();
		sheets.add(sheet);
		return sheet;
	}
	
	public boolean isValid(){
		if(Tools.isBlank(getPath())||Tools.isBlank(getPrefix())){
			System.out.println("Excel的路径或后缀不能为空!");
			return false;
		}
		return true;
	}
	
	/**
	 * simply build the ExcelVO
	 */
	public static ExcelVO getExcelVOToWrite(String filePath, String prefix){
		// excel
		ExcelVO excelVo = new ExcelVO();
		// Path and suffix must be set before createBlankWorkBook, which rejects the VO otherwise.
		excelVo.setPath(filePath);
		excelVo.setPrefix(prefix);
		// sheet
		excelVo.addSheet();
		// workbook
		Workbook wb = ExcelWriteUtil.createBlankWorkBook(excelVo);
		excelVo.wb = wb;
		// sheet
		if (excelVo.sheets != null){
			for(SheetVO sheetVo : excelVo.sheets){
				sheetVo.writeInit(wb);
			}
			return excelVo;
		}
		return excelVo;
	}
	
	public static ExcelVO getExcelVOToAppend(String filePath, String prefix){
		// excel
		File file = new File(filePath);
		if(!file.exists()){
			// A missing file falls back to a fresh workbook, so appending to a new path behaves
			// like writing.
			return getExcelVOToWrite(filePath, prefix);
		}
		ExcelVO excelVo = new ExcelVO();
		excelVo.setPath(filePath);
		excelVo.setPrefix(prefix);
		// sheet
		SheetVO sheet = excelVo.addSheet();
		// init
		Workbook wb = ExcelUtil.getWorkBook(filePath);
		sheet.appendInit(wb, 0);
		excelVo.wb = wb;
		return excelVo;
	}
	
}
