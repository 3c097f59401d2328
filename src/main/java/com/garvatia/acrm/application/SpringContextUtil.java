package com.garvatia.acrm.application;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.ContextLoader;

/**
 * Spring上下文工具类
 * 
 * Declared as a bean in conf/applicationContext.xml, so that every context that loads it,
 * the web application's and the one each service program builds with
 * FileSystemXmlApplicationContext, hands itself in through setApplicationContext.
 */
public class SpringContextUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext = null;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		SpringContextUtil.applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			// 在Web应用中尚未注入时, 取监听器建立的上下文
			applicationContext = ContextLoader.getCurrentWebApplicationContext();
		}
		return applicationContext;
	}

	public static Object getBean(String name) throws BeansException {
		return getApplicationContext().getBean(name);
	}
}
