/*
 * Static helpers for blank checks, display formatting, format validation through precompiled
 * patterns, reflection lookup, ids, file names, HTML-to-text and local IPv4 addresses. Validate
 * dispatches on a type code to the validateX methods. Those methods go through matches or
 * DateTimeUtil and so return false for null. isBlank also backs formatStringOutput and
 * validateEmail.
 */
package com.garvatia.acrm.commons.util;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具类: 空值判断、输出格式化和数据格式校验
 */
public class Tools {

	/**
	 * At most 18 digits, so every accepted value fits in a long.
	 */
	private static final Pattern PATTERN_LONG = Pattern.compile("^[-+]?\\d{1,18}$");
	/**
	 * Accepts forms such as 5. and .5, but not a lone dot or an exponent.
	 */
	private static final Pattern PATTERN_NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
	private static final Pattern PATTERN_EMAIL = Pattern.compile("^[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");
	private static final Pattern PATTERN_COLUMN_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");
	private static final Pattern PATTERN_POST_CODE = Pattern.compile("^\\d{6}$");
	/**
	 * Needs at least two digits, first and last, with hyphens only between them and an optional
	 * #digits suffix; a leading plus is allowed.
	 */
	private static final Pattern PATTERN_CALL_DEVICE = Pattern.compile("^\\+?[0-9][0-9\\-]*[0-9](#[0-9]+)?$");
	/**
	 * Checks only the characters used and that one digit appears, not the structure of the
	 * expression.
	 */
	private static final Pattern PATTERN_CALCULATE = Pattern.compile("^[0-9.+\\-*/()\\s]*[0-9][0-9.+\\-*/()\\s]*$");
	private static final Pattern PATTERN_MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * Each part is 0 to 255 without leading zeros, so a part written 01 fails.
	 */
	private static final Pattern PATTERN_IP = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern PATTERN_CLASS = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

	/**
	 * 空值判断: null、空白串和字符串"null"都视为空
	 */
	public static boolean isBlank(Object value) {
		if (value == null) {
			return true;
		}
		// Any object is judged by its trimmed toString; the comparison with "null" is
		// case-sensitive.
		String str = value.toString().trim();
		return str.length() == 0 || "null".equals(str);
	}

	/**
	 * 输出格式化: 空值输出为空串
	 */
	public static String formatStringOutput(Object value) {
		if (isBlank(value)) {
			return "";
		}
		return value.toString();
	}

	/**
	 * 输出格式化, 超过最大长度时截断并以"..."结尾
	 */
	public static String formatStringOutput(Object value, int maxLen) {
		String str = formatStringOutput(value);
		// A maxLen of zero or less disables truncation; a truncated result is maxLen plus three
		// characters long.
		if (maxLen > 0 && str.length() > maxLen) {
			return str.substring(0, maxLen) + "...";
		}
		return str;
	}

	public static String trimToEmpty(String value) {
		return value == null ? "" : value.trim();
	}

	private static boolean matches(Pattern pattern, String value) {
		return value != null && pattern.matcher(value).matches();
	}

	/** 整数校验 */
	public static boolean validateLong(String value) {
		return matches(PATTERN_LONG, value);
	}

	/** 数字(可带小数)校验 */
	public static boolean validateNumber(String value) {
		return matches(PATTERN_NUMBER, value);
	}

	/** 日期或日期时间校验 */
	public static boolean validateDate(String value) {
		return DateTimeUtil.convertStrToDate(value) != null;
	}

	/** 邮件地址校验, 多个地址以分号或逗号分隔 */
	public static boolean validateEmail(String value) {
		if (isBlank(value)) {
			return false;
		}
		// Empty pieces are skipped, so a trailing separator passes, and input made only of
		// separators returns true.
		String[] arrAddress = value.split("[;,]");
		for (int i = 0; i < arrAddress.length; i++) {
			if (arrAddress[i].trim().length() > 0 && !matches(PATTERN_EMAIL, arrAddress[i].trim())) {
				return false;
			}
		}
		return true;
	}

	/** 表名、字段名校验 */
	public static boolean validateColumnName(String value) {
		return matches(PATTERN_COLUMN_NAME, value);
	}

	/** 邮政编码校验 */
	public static boolean validatePostCode(String value) {
		return matches(PATTERN_POST_CODE, value);
	}

	/** 电话号码校验 */
	public static boolean validateCallDevice(String value) {
		return matches(PATTERN_CALL_DEVICE, value);
	}

	/** 算术计算式校验: 只含数字、小数点、括号和四则运算符 */
	public static boolean validateCalculateString(String value) {
		return matches(PATTERN_CALCULATE, value);
	}

	/** 手机号码校验 */
	public static boolean validateMobile(String value) {
		return matches(PATTERN_MOBILE, value);
	}

	/** IPv4地址校验 */
	public static boolean validateIPAddress(String value) {
		return matches(PATTERN_IP, value);
	}

	/** 类名校验 */
	public static boolean validateClassString(String value) {
		return matches(PATTERN_CLASS, value);
	}

	/**
	 * 按验证类型(参数类型07)校验数据; 不校验("0")和未知的类型总是通过
	 */
	public static boolean Validate(String value, String validateType) {
		if (isBlank(validateType)) {
			return true;
		}
		// number allows only integers while money allows decimals; date and datetime share one
		// parser and accept either form.
		if ("number".equals(validateType)) {
			return validateLong(value);
		} else if ("money".equals(validateType)) {
			return validateNumber(value);
		} else if ("date".equals(validateType) || "datetime".equals(validateType)) {
			return validateDate(value);
		} else if ("email".equals(validateType)) {
			return validateEmail(value);
		} else if ("mobile".equals(validateType)) {
			return validateMobile(value);
		} else if ("phone".equals(validateType)) {
			return validateCallDevice(value);
		} else if ("postCode".equals(validateType)) {
			return validatePostCode(value);
		} else if ("ipAddress".equals(validateType)) {
			return validateIPAddress(value);
		}
		return true;
	}

	/**
	 * 取类的公有方法, 优先无参数的同名方法; 没有时返回null
	 */
	public static Method getMethod(Class<?> clazz, String methodName) {
		Method found = null;
		// getMethods includes inherited public methods in no fixed order, so when several
		// overloads all take parameters the one returned is not predictable.
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				if (methods[i].getParameterTypes().length == 0) {
					return methods[i];
				}
				if (found == null) {
					found = methods[i];
				}
			}
		}
		return found;
	}

	/** 32位无分隔符的UUID */
	public static String getUUID() {
		// Removing the four hyphens leaves 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 把文件名中的非法字符替换为下划线 */
	public static String replaceIllegalCharOfFilName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Each listed character becomes one underscore, so the length is unchanged.
		return fileName.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
	}

	/**
	 * 从HTML中取出纯文本: 去掉脚本、样式和标签, 换行标签转为换行, 还原常用实体
	 */
	public static String getPlainTxtFromHtml(String html) {
		if (html == null) {
			return null;
		}
		// Scripts and styles are removed first with their contents, since stripping tags alone
		// would keep their code as text; the backreference makes the closing tag match the opening
		// name.
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		// Break-like tags become newlines before all tags are stripped, so the line structure
		// survives.
		text = text.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</tr>", "\n");
		text = text.replaceAll("(?s)<[^>]*>", "");
		// &amp; is decoded last, so text such as &amp;lt; ends as &lt; rather than <.
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return text.trim();
	}

	/**
	 * 本机所有IPv4地址, 以分号分隔
	 */
	public static String getLocalIP() {
		StringBuilder sb = new StringBuilder();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Four-byte addresses are IPv4; IPv6 addresses are skipped, while loopback
					// addresses are not filtered out.
					if (address.getAddress().length == 4) {
						if (sb.length() > 0) {
							sb.append(";");
						}
						sb.append(address.getHostAddress());
					}
				}
			}
		} catch (Exception ex) {
			// 取不到网卡信息时返回已取得的部分
		}
		return sb.toString();
	}
}
