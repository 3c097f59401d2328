/*
 * Immutable wrapper around a colour string, later parsed as hex RGB by POICustomColorAdapter.
 */
package com.garvatia.acrm.commons.document.model;

import com.garvatia.acrm.commons.util.Tools;

public class Colour {
	
	private String rgbColour;
	
	
	
	public String getRgbColour() {
		return rgbColour;
	}

	private Colour(String rgbColour){
		this.rgbColour = rgbColour;
	}
	
	public static Colour getColour(String rgbColour){
		// Blank input yields null, not a Colour.
		if(Tools.isBlank(rgbColour)){
			return null;
		}
		return new Colour(rgbColour);
	}

}
