/*
 * Base for the JSP tags, giving them a shared argument list kept as one page-scope attribute,
 * trimmed access to the tag body, and output through the page writer. Parameter tags append to the
 * list through getArgsList. A consuming tag reads the list and then calls removeArgs, so the next
 * consumer on the page starts with an empty list.
 */
package com.garvatia.acrm.commons.tags;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class ACRMTagSupport extends BodyTagSupport {

	private static final long serialVersionUID = -3090569810730098468L;
	
	/**缓存标签参数List的标示值*/
	private static final String KEY_VALUE = "_aCRM1.0_TAG_PARAMS_";

	@Override
	public void setBodyContent(BodyContent b) {
		super.setBodyContent(b);
	}

	/**
	 * 获取标签参数
	 * @return
	 */
	public List<Object> getArgsList() {
		// The list is created on first use and stored under KEY_VALUE, so every tag on the page
		// sees the same instance until removeArgs drops it.
		List<Object> args = (List<Object>)pageContext.getAttribute(KEY_VALUE, PageContext.PAGE_SCOPE);
		if(args == null) {
			args = new ArrayList<Object>();
			pageContext.setAttribute(KEY_VALUE, args, PageContext.PAGE_SCOPE);
		}
		return args;
	}
	/** 释放ArgsList非常重要 */
	public void removeArgs() {
		pageContext.removeAttribute(KEY_VALUE, PageContext.PAGE_SCOPE);
	}
	
	/**
	 * 获取标签内容
	 * @return
	 */
	protected String getBody() {
		// A tag without body content gets an empty string instead of null.
		if (bodyContent == null) {
			return "";
		}
		return bodyContent.getString().trim();
	}
	/**
	 * 输出内容
	 * @param content
	 * @param params
	 */
	public void print(String content,Object... params) {
		try {
			// Placeholders such as {0} are filled from params in order; write failures are printed
			// and swallowed, so the tag carries on.
			pageContext.getOut().write(MessageFormat.format(content, params));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes content unchanged, without a MessageFormat pass, so braces and quotes stay literal.
	 */
	public void print(String content) {
		try {
			pageContext.getOut().write(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
