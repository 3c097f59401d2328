/*
 * Pairs a POI font with a Colour; the factory creates the font in the sheet's workbook.
 */
package com.garvatia.acrm.commons.document.model;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.ss.usermodel.Workbook;

public class Font {
	
	private org.apache.poi.ss.usermodel.Font font;
	private Colour colour;
	
	public Colour getColour() {
		return colour;
	}

	public void setColour(Colour colour) {
		this.colour = colour;
	}

	public org.apache.poi.ss.usermodel.Font getFont() {
		return font;
	}
	
	private Font(org.apache.poi.ss.usermodel.Font font){
		this.font = font;
	}

	
    /**
     * BOLD,ARIAL
     */
	public static Font getFontDefault(SheetVO sheetVo, Colour colour){
		// Creates a new 9pt bold Arial font each call; the Colour is only recorded here, and
		// POICustomColorAdapter.setColor is what applies one to a POI font.
		Workbook wb = sheetVo.getWorkbook();
		org.apache.poi.ss.usermodel.Font f = wb.createFont();
		f.setFontHeightInPoints((short)9);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		f.setFontName("ARIAL");
		f.setUnderline(HSSFFont.U_NONE);
		f.setItalic(false);
		Font font = new Font(f);
		font.setColour(colour);
		
		return font;
	}
	
}
