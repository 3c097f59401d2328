/*
 * Adds one string argument to the shared page argument list, which a following tag such as TextTag
 * consumes, and can also publish that string under its own page-scope name.
 */
package com.garvatia.acrm.commons.tags;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * 获取标签之间的内容或value属性值并保存，提供TextTag或其它标签做参数使用。
 */
public class ParamTag  extends ACRMTagSupport{
	
	private static final long serialVersionUID = 4609314387436956379L;
	/** 参数在页面范围内保存时使用的名称 */
	private String name;
	/** 参数的值，也可以从标签内容内获取 */
	private String value;
	
	/**
	 * The value attribute wins over the body. With neither, an empty string is still appended, so
	 * the positions of later arguments stay aligned.
	 */
	public int doEndTag() throws JspException {
		String paramStr = "";
		//属性值优先
		if (this.value != null) {
			paramStr = this.value;
		} else if (getBodyContent() != null) {
			paramStr = this.getBody();
		}
		List<Object> args = super.getArgsList();
		args.add(paramStr);
		//用户自定义了名称就存到页面范围中
		if(name != null && (name = name.trim()).length() > 0){
			this.pageContext.setAttribute(name, paramStr, PageContext.PAGE_SCOPE);
		}
		return EVAL_PAGE;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public void setName(String name) {
		this.name = name;
	}
}
