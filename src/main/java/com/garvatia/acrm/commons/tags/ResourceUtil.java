/*
 * Looks up texts in the conf/acrm_i18n resource bundle and caches one bundle per locale in a
 * concurrent map. Whenever a text can't be found, it returns the key itself. Messages may carry
 * MessageFormat arguments, such as those TextTag passes from its collected parameters.
 */
package com.garvatia.acrm.commons.tags;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源辅助类，提供I18n资源的获取
 */
public final class ResourceUtil {
	/**默认资源配置文件位置*/
	private final static String BUNDLE_NAME = "conf/acrm_i18n";
	
	private static Map<Locale, ResourceBundle> resourceMap = new ConcurrentHashMap<Locale, ResourceBundle>();
	
	/**
	 * 根据 locale 对象获取 I18n 资源文件，并按 locale 缓存
	 * @param locale
	 * @return
	 */
	public static ResourceBundle getBundle(Locale locale) {
		// A null locale is treated as the JVM default, which then also serves as the cache key.
		if(locale == null) {
			locale = Locale.getDefault();
		}
		ResourceBundle resource = resourceMap.get(locale);
		if(resource == null) {
			// When no bundle exists, ResourceBundle.getBundle throws MissingResourceException; it
			// passes out of getBundle and getMessage treats it as a missing key.
			resource = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			resourceMap.put(locale, resource);
		}
		return resource;
	}
	
	/**
	 * Passing this null array makes the varargs overload skip formatting, so the raw text comes
	 * back with apostrophes and braces untouched.
	 */
	static Object[] empty = null;
	
	/**
	 * 获取 bundle 文件中的指定信息 
	 * @param key
	 * @param locale
	 * @return
	 */
	public static String getMessage(String key, Locale locale) {
		//如果没有配置国际化文件，则直接返回key，而不能返回null
		return getMessage(key, locale, empty);
	}
	
	public static String getMessage(String key, Locale locale, Object... arguments) {
		try{
			if(getBundle(locale) == null) {
				return key;//如果没有配置国际化文件，则直接返回key，而不能返回null
			}
			String message = getBundle(locale).getString(key);
			if(message == null)
				return key;
			// Example: the text "Hello {0}" with the arguments ["x"] gives "Hello x"; with a null
			// array it stays "Hello {0}".
			if(arguments != null){
				return MessageFormat.format(message, arguments);
			}
			return message;
		}catch (MissingResourceException e) {
			return key;//异常其本质就是没有找到此key的配置值，此时返回key
		}
	}
	/**
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getMessageByKey(String key) throws Exception{
		return getMessageByKey(key, Locale.getDefault());
	}
	/**
	 * @param key
	 * @param locale
	 * @return
	 */
	public static String getMessageByKey(String key,Locale locale) throws Exception{
		// Unlike getMessage, this reads the bundle on every call without the cache and does not
		// swap a null locale for the default; any failure, including a null locale, yields the
		// key.
		try{
			ResourceBundle resource = ResourceBundle.getBundle(BUNDLE_NAME,locale);
			return resource.getString(key);
		}catch (Exception e) {
			return key;//异常其本质就是没有找到此key的配置值，此时返回key
		}
	}
}
