/*
 * Applies hex RGB Colours to cell fills and fonts. For HSSF workbooks each distinct string gets a
 * custom palette slot from getIndex and that palette entry is overwritten; XSSF styles and fonts
 * take the RGB directly. The index maps live in the adapter, so one adapter should serve a whole
 * HSSF workbook.
 */
package com.garvatia.acrm.commons.document.model;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class POICustomColorAdapter {
	
	private Map<String, Short> indexMap;
	/**
	 * Records which palette slots this adapter has handed out; a second adapter on the same
	 * workbook starts again at 10 and overwrites earlier colours.
	 */
	private Map<Short, Boolean> indexUsedMap;
	
	public POICustomColorAdapter(){
		indexMap = new HashMap<String, Short>();
		indexUsedMap = new HashMap<Short, Boolean>();
	}
	
    /**
     * Hands out indexes 10 to 63, and the same string always gets the same index. Returns -1 once
     * all are taken. Keys are raw strings, so "#336699" and "336699" take two slots.
     */
    private short getIndex(String rgb){
    	if(indexMap.containsKey(rgb)){
    		return indexMap.get(rgb);
    	}
    	for(short i=10; i<64; i++){
    		if(!indexUsedMap.containsKey(i)){
    			indexUsedMap.put(i, true);
    			indexMap.put(rgb, i);
    			return i;
    		}
    	}
    	return -1;
    	
    }

	public void setColor(Workbook wb, CellStyle cellStyle, Colour colour) {
		// The string is hex with an optional leading #: "#336699" parses to red 51, green 102,
		// blue 153.
		Color rgbColor = new Color(Integer.parseInt(colour.getRgbColour().replace("#", ""), 16));
		
		byte[] rgb = new byte[3];
		rgb[0] = (byte) rgbColor.getRed();
		rgb[1] = (byte) rgbColor.getGreen();
		rgb[2] = (byte) rgbColor.getBlue();

		// color
		if (wb instanceof HSSFWorkbook) {
			short colourIndex = getIndex(colour.getRgbColour());
			// Slots start at 10, so only the -1 from an exhausted getIndex reaches this check.
			if(colourIndex <= 0){
				throw new RuntimeException("超过自定义颜色数量(最多54种)");
			}
			HSSFWorkbook hssfWb = (HSSFWorkbook) wb;
			HSSFPalette customPalette = hssfWb.getCustomPalette();
			customPalette.setColorAtIndex(colourIndex, rgb[0],
					rgb[1], rgb[2]);
			cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
			cellStyle.setFillForegroundColor(colourIndex);
		} else {
			// Any non-HSSF workbook is treated as XSSF here, and no palette slot is used.
			XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cellStyle;
			xssfCellStyle.setFillForegroundColor(new XSSFColor(
					rgbColor));
			xssfCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}
	}
	
	public void setColor(Workbook wb, org.apache.poi.ss.usermodel.Font font, Colour colour){
    	Color rgbColor = new Color(Integer.parseInt(colour.getRgbColour().replace("#", ""), 16));
    	
		byte[] rgb = new byte[3];
		rgb[0] = (byte) rgbColor.getRed();
		rgb[1] = (byte) rgbColor.getGreen();
		rgb[2] = (byte) rgbColor.getBlue();
    	
		if(wb instanceof HSSFWorkbook){
			// Shares getIndex with the fill method, so a font and a fill of the same string use
			// the same slot.
			short colourIndex = getIndex(colour.getRgbColour());
			if(colourIndex <= 0){
				throw new RuntimeException("超过自定义颜色数量(最多54种)");
			}
			HSSFWorkbook hssfWb = (HSSFWorkbook) wb;
			HSSFPalette customPalette = hssfWb.getCustomPalette();
			customPalette.setColorAtIndex(colourIndex, rgb[0], rgb[1], rgb[2]);
			font.setColor(colourIndex);
		}else{
			XSSFFont xssfFont = (XSSFFont) font;
			xssfFont.setColor(new XSSFColor(
					rgbColor));
		}
    }

}
