/*
 * Converts a string into a Date for BeanUtils by trying three patterns in turn.
 */
package com.garvatia.acrm.commons.util;

import java.text.SimpleDateFormat;

import org.apache.commons.beanutils.Converter;

/**
 * Date converter for BeanUtils
 */
@SuppressWarnings("rawtypes")
public class DateConverter implements Converter {

	private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DATE = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final SimpleDateFormat DATE_SHORT = new SimpleDateFormat(
			"yyyyMMdd");

	public DateConverter() {
	}

	/**
	 * Convert the specified input object into an output object of the specified
	 * type.
	 */
	@SuppressWarnings("unchecked")
	public Object convert(Class type, Object value) {
		// The target type is ignored, and a non-String value fails this cast.
		String dateStr = (String) value;
		if (dateStr == null || dateStr.trim().length() == 0) {
			return null;
		}
		// The shared SimpleDateFormat instances are not thread-safe, so parsing is serialized on
		// the class. Date-time goes first because parse reads only a prefix, and the date pattern
		// would accept the same text but drop the time. Null is returned when no pattern fits.
		synchronized (DateConverter.class) {
			try {
				return DATE_TIME.parse(dateStr.trim());
			} catch (Exception e) {
				try {
					return DATE.parse(dateStr.trim());
				} catch (Exception ex) {
					try {
						return DATE_SHORT.parse(dateStr.trim());
					} catch (Exception ee) {
						return null;
					}
				}
			}
		}
	}
}
