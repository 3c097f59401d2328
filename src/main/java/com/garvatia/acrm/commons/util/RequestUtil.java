/*
 * Reads request values, preferring attributes over parameters, and takes the locale from the
 * current XWork ActionContext.
 */
package com.garvatia.acrm.commons.util;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import com.opensymphony.xwork2.ActionContext;

/**
 * 请求相关工具
 */
public class RequestUtil {

	/**
	 * 取请求中的值: 先取前一个Action转发时放入的属性, 没有时取请求参数
	 */
	public static String getParamValueFromRequest(HttpServletRequest request, String name) {
		Object value = request.getAttribute(name);
		// Attributes that Tools.isBlank rejects, including the text "null", fall through to the
		// parameter.
		if (!Tools.isBlank(value)) {
			return value.toString();
		}
		return request.getParameter(name);
	}

	/**
	 * 当前Action上下文的语言环境; 不在Action中执行时为JVM默认语言环境
	 */
	public static Locale getLocale() {
		ActionContext context = ActionContext.getContext();
		if (context != null && context.getLocale() != null) {
			return context.getLocale();
		}
		return Locale.getDefault();
	}
}
