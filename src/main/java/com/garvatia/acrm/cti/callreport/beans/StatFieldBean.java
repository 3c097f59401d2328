/*
 * Describes one KPI field by its code, name and raw string value, plus a format tag that
 * getFormatValue uses to render the value for display.
 */
package com.garvatia.acrm.cti.callreport.beans;

import com.garvatia.acrm.commons.util.Tools;

/**
 * 座席统计数据中的字段
 * 
 */
public class StatFieldBean {
	private String code = null;
	private String name = null;
	private String value = null;
	private String format = null;	// 格式化方式
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	/**
	 * 返回根据不同类型格式化之后的值
	 * @return
	 */
	public String getFormatValue(){
		// A null or blank value renders as "0" whatever the format.
		if(value == null){
			return "0";
		}
		
		if(Tools.isBlank(value)){
			return "0";
		}
		
		String retValue = value;
		// The value is treated as a fraction. For example, "0.1234" gives 12.34, shown as
		// "12.34%". "0.5" gives "50.00", and the ".00" is trimmed to "50%". A non-numeric value
		// throws NumberFormatException.
		if("percent".equals(format)){	// 百分比
			Float fltKPIValue = Float.parseFloat(retValue) * 100;
			retValue = String.format("%.2f", fltKPIValue);
			if(retValue.endsWith(".00"))
				retValue = retValue.substring(0, retValue.length()-3);
			retValue += "%";
		}else if("time".equals(format)){	// 时分秒显示的时长
			// The value is whole seconds. For example, "3725" gives 1 hour, then 125 seconds left
			// over, which is 2 minutes and 5 seconds, shown as "1:02:05". A non-integer value
			// throws NumberFormatException.
			long lhour = Long.parseLong(retValue) / 3600;
			long lMinute = (Long.parseLong(retValue) % 3600) / 60;
			long lSecond = (Long.parseLong(retValue) % 3600) % 60;
			
			retValue = String.format("%d:%02d:%02d", lhour, lMinute, lSecond);
		}
			
		// Any other format, including null, returns the raw value unchanged.
		return retValue;
	}
}
