package com.garvatia.acrm.config;

import java.util.Collections;

import javax.sql.DataSource;

import org.apache.struts2.ServletActionContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.garvatia.acrm.AcrmTestCase;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.ValueStack;

/** The administrator logged in; each call is one request with the given name/value pairs. */
public abstract class ConfigTestCase extends AcrmTestCase {

    protected JdbcTemplate db;

    /** The action of the last call. */
    protected Object action;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        db = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
        login("admin", "admin123");
        // a session whose web application stands in target/webapp: the servlets' upload and download folders
        MockHttpSession session = new MockHttpSession(new MockServletContext("target/webapp", new FileSystemResourceLoader()));
        session.setAttribute("SESSION_AUTHOR_TOKEN", request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"));
        request.setSession(session);
    }

    /** Sends uri with the pairs; returns the page or action the result leads to. */
    protected String call(String uri, String... params) throws Exception {
        request.removeAllParameters();
        for (String name : Collections.list(request.getAttributeNames())) {
            request.removeAttribute(name);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        ActionContext.setContext(null); // no action of an earlier call on the value stack
        try {
            execute(uri);
        } catch (javax.servlet.ServletException ex) { // a redirect: the test case takes only 200 for an answer
            if (response.getRedirectedUrl() == null) {
                throw ex;
            }
        }
        ValueStack stack = (ValueStack) attr(ServletActionContext.STRUTS_VALUESTACK_KEY);
        action = stack == null ? null : stack.findValue("top");
        return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getForwardedUrl();
    }

    protected Object attr(String name) {
        return request.getAttribute(name);
    }
}
