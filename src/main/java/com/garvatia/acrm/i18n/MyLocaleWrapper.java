/*
 * Wraps a servlet request so that the locale chosen in the session takes priority over the
 * browser's Accept-Language locales. Both overridden methods read the same session attribute
 * through getSessionLocale. When no session exists, or the attribute is not a Locale, the wrapped
 * request's own answers are returned.
 */
package com.garvatia.acrm.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * 语言环境请求包装类: 会话中已选定语言环境(Struts i18n拦截器保存在
 * WW_TRANS_I18N_LOCALE下)时, getLocale/getLocales返回它, 否则返回浏览器的语言环境.
 */
class MyLocaleWrapper extends HttpServletRequestWrapper {

	static final String SESSION_LOCALE = "WW_TRANS_I18N_LOCALE";

	public MyLocaleWrapper(HttpServletRequest request) {
		super(request);
	}

	private Locale getSessionLocale() {
		// Passing false means a lookup never creates a session just to read the locale.
		HttpSession session = getSession(false);
		if (session == null) {
			return null;
		}
		Object locale = session.getAttribute(SESSION_LOCALE);
		// The instanceof check guards against a missing or non-Locale value, so the cast cannot
		// throw.
		return (locale instanceof Locale) ? (Locale) locale : null;
	}

	@Override
	public Locale getLocale() {
		Locale locale = getSessionLocale();
		return locale != null ? locale : super.getLocale();
	}

	@Override
	public Enumeration<Locale> getLocales() {
		Locale locale = getSessionLocale();
		if (locale != null) {
			// When a session locale exists, it is the only locale reported; the browser's list is
			// hidden completely.
			return Collections.enumeration(Collections.singletonList(locale));
		}
		return super.getLocales();
	}
}
