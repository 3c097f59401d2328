/*
 * Recognizes and evaluates simple function expressions written as NAME[arguments]. isInFunctionLib
 * checks a bare name against the three supported names. executeFunction splits the name from the
 * bracketed text: DATEDIFF returns the whole days between two yyyy-MM-dd dates, LEN returns the
 * length of the bracketed text, and any other name gives null.
 */
package com.garvatia.acrm.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FunctionLibUtil {
	public final static String FUNC_LIB_DATEDIFF = "DATEDIFF";
	public final static String FUNC_LIB_DATEADD = "DATEADD";
	public final static String FUNC_LIB_STR_LEN = "LEN";
	public static boolean isInFunctionLib(String funcName){
		if( funcName.equals(FUNC_LIB_DATEDIFF) ){
			return true;
		}
		if( funcName.equals(FUNC_LIB_DATEADD) ){
			return true;
		}
		if( funcName.equals(FUNC_LIB_STR_LEN) ){
			return true;
		}
		return false;
	}
	public static String executeFunction(String strFunction){
		// The name ends at the first '[' and the arguments are taken to end one character before
		// the end of the string, e.g. "LEN[abc]" gives name "LEN" and "abc", so the result is "3".
		int nMethodStartPos = strFunction.indexOf("[");
		String methodName = strFunction.substring(0,nMethodStartPos);
		if( methodName.equals(FUNC_LIB_DATEDIFF) ){
			String allParams = strFunction.substring(nMethodStartPos + 1, strFunction.length()-1);
			String[] arrParams = allParams.split(",");
			// Arguments are split on commas without trimming and passed in order as datepart,
			// start and end.
			return dateDiff(arrParams[0],arrParams[1],arrParams[2]);
		}
		if( methodName.equals(FUNC_LIB_DATEADD) ){
			return null;
		}
		if( methodName.equals(FUNC_LIB_STR_LEN) ){
			String param = strFunction.substring(nMethodStartPos + 1, strFunction.length()-1);
			if( param == null )
				return "0";
			return String.valueOf(param.length());
		}
		return null;
	}
	
	public static String dateDiff(String datepart, String startdate, String enddate)
	{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing in UTC keeps daylight-saving shifts out of the difference, so two dates
			// always differ by whole days of milliseconds.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dateStart = null;
			Date dateEnd = null;
			// An empty or missing date counts as the epoch day.
			if( startdate == null || startdate.length() == 0){
				startdate = "1970-01-01";
			}
			if( enddate == null || enddate.length() == 0){
				enddate = "1970-01-01";
			}
			try {  
				 dateStart = format.parse(startdate);  
				 dateEnd = format.parse(enddate);  
			} catch (Exception e) {  
				 e.printStackTrace();  
				 return null;
			} 
			long diff = dateEnd.getTime()-dateStart.getTime();  
			// Integer division drops any remainder, and the result is negative when the end date
			// is before the start.
			long diffDays = diff / (24 * 60 * 60 * 1000);    
			return String.valueOf(diffDays);  
	}
}
