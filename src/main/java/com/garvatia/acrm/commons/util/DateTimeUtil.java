/*
 * Converts between Date and text with a new SimpleDateFormat on every call. Formatting defaults to
 * yyyy-MM-dd HH:mm:ss and gives null for a null date. Parsing tries PARSE_FORMATS in order, or
 * uses one given pattern, and goes through parse, which is strict and returns null instead of
 * throwing.
 */
package com.garvatia.acrm.commons.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间与字符串的转换
 */
public class DateTimeUtil {

	/** 默认日期时间格式 */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 不指定格式时可识别的格式, 依次尝试 */
	private static final String[] PARSE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/**
	 * 按默认格式yyyy-MM-dd HH:mm:ss输出; null输出null
	 */
	public static String convertDateToStr(Date date) {
		return convertDateToStr(date, DEFAULT_FORMAT);
	}

	public static String convertDateToStr(Date date, String format) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * Same as convertDateToStr with the arguments in the opposite order.
	 */
	public static String FormatDate(String format, Date date) {
		return convertDateToStr(date, format);
	}

	/**
	 * 按可识别的格式之一解析日期或日期时间; 无法解析时返回null
	 */
	public static Date convertStrToDate(String strDate) {
		if (strDate == null) {
			return null;
		}
		// The first format that consumes the whole text wins, so text with seconds is never cut
		// short by a shorter pattern.
		for (int i = 0; i < PARSE_FORMATS.length; i++) {
			Date date = parse(strDate.trim(), PARSE_FORMATS[i]);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 按指定格式解析; 无法解析时返回null. 格式的时间部分为固定数字时
	 * (如"yyyy/MM/dd 23:59:59"), 只读日期部分, 时间取格式给定的值.
	 */
	public static Date convertStrToDate(String strDate, String format) {
		if (strDate == null) {
			return null;
		}
		String text = strDate.trim();
		String pattern = format;
		int nSpace = format.indexOf(' ');
		// When the format's time is fixed digits, the text's own time is cut off and replaced by
		// that time; with yyyy/MM/dd 23:59:59 the result is the end of the given day.
		if (nSpace > 0 && format.substring(nSpace + 1).matches("\\d{2}:\\d{2}:\\d{2}")) {
			int nTextSpace = text.indexOf(' ');
			text = (nTextSpace > 0 ? text.substring(0, nTextSpace) : text) + format.substring(nSpace);
			pattern = format.substring(0, nSpace) + " HH:mm:ss";
		}
		return parse(text, pattern);
	}

	private static Date parse(String text, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient, so a month of 13 is rejected rather than rolled into the next year.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(text, pos);
		// The index check rejects trailing characters that parse would otherwise ignore.
		if (date == null || pos.getIndex() != text.length()) {
			return null;
		}
		return date;
	}
}
