/*
 * Prints one localized text from the i18n bundle, chosen by the name attribute and read in the
 * request's locale, with placeholders filled from arguments that ParamTag collected earlier on the
 * page. After printing, it clears the shared argument list so later texts start fresh.
 */
package com.garvatia.acrm.commons.tags;

import java.util.List;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * 此标签主要提供文本的资源国际化支持。资源配置文件为 conf/acrm_i18n。
 */
public class TextTag extends ACRMTagSupport {

	private static final long serialVersionUID = -3998616150107645613L;
	/**配置属性文件里文本的key*/
	private String name;
	
	@Override
	public int doEndTag() throws JspException {
		// A missing or blank name stops the tag with a NullPointerException; otherwise the trimmed
		// name is kept.
		if(name == null || (name = name.trim()).length() == 0){
			throw new NullPointerException("tag's property name is null!");
		}
		String message = null;
		List<Object> params = this.getArgsList();
		Locale locale = this.pageContext.getRequest().getLocale();
		// Without collected parameters, the message is returned without a MessageFormat pass.
		if(params != null && params.size() > 0){
			message = ResourceUtil.getMessage(name, locale, params.toArray());
		}else{
			message = ResourceUtil.getMessage(name, locale);
		}
		if(message == null){
			message = name;
		}
		super.print(message);
		super.removeArgs();
		return EVAL_PAGE;
	}
	/**
	 * 资源配置文件里文本的key
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
}
