/*
 * Looks up localized text in the conf/acrm_i18n resource bundle and falls back to the key itself
 * when a key cannot be resolved. getBundle caches one bundle per locale in a shared concurrent
 * map, and both getMessage overloads read through that cache. getMessageByKey instead loads
 * through ResourceBundle directly and uses zh_CN when no locale is given.
 */
package com.garvatia.acrm.commons.util;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 多语言处理工具
 *
 */
public final class ResourceUtil{
    private static final String BUNDLE_NAME = "conf/acrm_i18n";
    /**
     * Used only by the one-argument getMessageByKey; getBundle falls back to the JVM default
     * locale instead.
     */
    private static Locale defaultLocale     = new Locale("zh", "CN");
    private static Map<Locale, ResourceBundle> resourceMap = new ConcurrentHashMap<Locale, ResourceBundle>();
    
    /**
     * A null locale becomes the JVM default before the lookup, which also keeps null keys out of
     * the ConcurrentHashMap, since it rejects them; after the first load, a locale is served from
     * the map.
     */
    public static ResourceBundle getBundle(Locale locale){
        ResourceBundle resource = null;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        resource = resourceMap.get(locale);
        if(resource == null){
            resource = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            resourceMap.put(locale, resource);
        }
        return resource;
    }

    static Object[] empty = null;

    public static String getMessage(String key, Locale locale){
        if(getBundle(locale) == null){
            return key;
        }
        // Passing the null array makes arguments arrive as null, so MessageFormat is skipped and
        // any quotes or braces in the text stay as written.
        return getMessage(key, locale, empty);
    }
    
    public static String getMessage(String key, Locale locale, Object... arguments){
        if(getBundle(locale) == null){
            return key;
        }
        try{
            String message = getBundle(locale).getString(key);
            if (message == null){
                return key;
            }
            if (arguments != null){
                // Example: the pattern "Total {0}" with the argument 5 gives "Total 5".
                message = MessageFormat.format(message, arguments);
            }
            return message;
        }
        catch (MissingResourceException e){
            return key;
        }
    }
    
    /**
     * 根据key获取值
     * @param key
     * @return
     * @throws Exception
     */
    public static String getMessageByKey(final String key) throws Exception{
        return ResourceUtil.getMessageByKey(key, defaultLocale);
    }
    
    /**
     * 根据key获取值
     * @param key
     * @param locale
     * @return
     * @throws Exception
     */
    public static String getMessageByKey(final String key, final Locale locale) throws Exception{
        String informationMsg = key;
        try{
            informationMsg = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
        }
        catch(Exception ex){
            informationMsg = key;
        }
        return informationMsg;
    }
}
