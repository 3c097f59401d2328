package com.garvatia.acrm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.sql.DataSource;

import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.garvatia.acrm.application.ApplicationInit;
import com.garvatia.acrm.i18n.I18nFilter;
import com.opensymphony.xwork2.ActionContext;

/**
 * Base of the tests: the program's Spring context (conf/applicationContext.xml) and struts.xml,
 * ApplicationInit run once as the web application runs it, and requests sent through I18nFilter
 * (which logs each action, as OSInterceptor requires) to the Struts actions.
 */
public abstract class AcrmTestCase extends StrutsSpringTestCase {
    private static boolean started = false;

    /** The program's database. */
    protected JdbcTemplate db;

    @Override
    protected String[] getContextLocations() {
        return new String[] { "classpath:conf/applicationContext.xml" };
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (!started) {
            started = true;
            new ApplicationInit().init(new MockServletConfig(servletContext));
        }
        db = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
    }

    /** Runs an action as a browser's request would reach it; returns what the page shows. */
    protected String execute(final String uri) throws Exception {
        response = new MockHttpServletResponse();
        final String[] out = new String[1];
        new I18nFilter().doFilter(request, response, new FilterChain() {
            public void doFilter(ServletRequest req, ServletResponse resp) throws IOException, ServletException {
                out[0] = executeAction(uri);
            }
        });
        return out[0];
    }

    /** Logs a user in through login.action; the session then holds the user's token. */
    protected String login(String userID, String pass) throws Exception {
        request.setParameter("userID", userID);
        request.setParameter("pass", pass);
        String page = execute("/login.action");
        request.removeAllParameters();
        return page;
    }

    /**
     * Starts a new request in the same session with the given name/value pairs: no parameter, attribute
     * or action (on the value stack) of the earlier request is left.
     */
    protected MockHttpServletRequest next(String... params) throws Exception {
        MockHttpServletRequest next = new MockHttpServletRequest(servletContext);
        next.setSession(request.getSession());
        request = next;
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        ActionContext.setContext(null);
        return request;
    }

    /** Runs uri in the request as it stands; returns where the result leads (redirect or forward). */
    protected String send(String uri) throws Exception {
        try {
            execute(uri);
        } catch (ServletException ex) { // a redirect: the test case takes only 200 for an answer
            if (response.getRedirectedUrl() == null) {
                throw ex;
            }
        }
        return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getForwardedUrl();
    }

    /** Sends uri with the name/value pairs as a new request; returns where the result leads. */
    protected String call(String uri, String... params) throws Exception {
        next(params);
        return send(uri);
    }

    /** Sends uri with the name/value pairs as a new request; returns that request. */
    protected MockHttpServletRequest run(String uri, String... params) throws Exception {
        call(uri, params);
        return request;
    }

    /** Sends uri as a new request, as FileUploadServlet forwards a multipart form: the fields in formFieldMap. */
    protected String upload(String uri, String... fields) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        next().setAttribute("formFieldMap", form);
        return send(uri);
    }

    protected Object attr(String name) {
        return request.getAttribute(name);
    }

    /** The first column of the query's first row as text; null without a row or for NULL. */
    protected String value(String sql, Object... args) {
        List<Map<String, Object>> rows = db.queryForList(sql, args);
        Object value = rows.isEmpty() ? null : rows.get(0).values().iterator().next();
        return value == null ? null : String.valueOf(value);
    }
}
