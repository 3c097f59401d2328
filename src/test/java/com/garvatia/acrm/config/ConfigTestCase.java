package com.garvatia.acrm.config;

import org.apache.struts2.ServletActionContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.garvatia.acrm.AcrmTestCase;
import com.opensymphony.xwork2.util.ValueStack;

/** The administrator logged in; each call is one request with the given name/value pairs. */
public abstract class ConfigTestCase extends AcrmTestCase {

    /** The action of the last call. */
    protected Object action;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        login("admin", "admin123");
        // a session whose web application stands in target/webapp: the servlets' upload and download folders
        MockHttpSession session = new MockHttpSession(new MockServletContext("target/webapp", new FileSystemResourceLoader()));
        session.setAttribute("SESSION_AUTHOR_TOKEN", request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"));
        request.setSession(session);
    }

    /** Sends uri with the pairs; returns the page or action the result leads to. */
    @Override
    protected String call(String uri, String... params) throws Exception {
        String to = super.call(uri, params);
        ValueStack stack = (ValueStack) attr(ServletActionContext.STRUTS_VALUESTACK_KEY);
        action = stack == null ? null : stack.findValue("top");
        return to;
    }
}
