package com.garvatia.acrm.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.garvatia.acrm.AcrmTestCase;
import com.opensymphony.xwork2.ActionContext;

/** The administrator logged in; each call is one request, as a form or as FileUploadServlet forwards it. */
public abstract class ReportTestCase extends AcrmTestCase {

    protected JdbcTemplate db;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        db = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
        login("admin", "admin123");
    }

    /** Sends uri with the name/value pairs; returns the page or action the result leads to. */
    protected String call(String uri, String... params) throws Exception {
        return send(uri, null, params);
    }

    /** Sends uri as FileUploadServlet forwards a multipart form: the pairs in formFieldMap. */
    protected String upload(String uri, String... fields) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return send(uri, form);
    }

    private String send(String uri, Map<String, String> form, String... params) throws Exception {
        request.removeAllParameters();
        for (String name : Collections.list(request.getAttributeNames())) {
            request.removeAttribute(name);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        if (form != null) {
            request.setAttribute("formFieldMap", form);
        }
        ActionContext.setContext(null);
        try {
            execute(uri);
        } catch (javax.servlet.ServletException ex) { // a redirect: the test case takes only 200 for an answer
            if (response.getRedirectedUrl() == null) {
                throw ex;
            }
        }
        return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getForwardedUrl();
    }

    protected Object attr(String name) {
        return request.getAttribute(name);
    }

    protected String one(String sql, Object... args) {
        return db.queryForObject(sql, args, String.class);
    }
}
