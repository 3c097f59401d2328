package com.garvatia.acrm.report;

import java.util.HashMap;
import java.util.Map;

import com.garvatia.acrm.AcrmTestCase;

/** The administrator logged in; a multipart form reaches its action as FileUploadServlet forwards it. */
public abstract class ReportTestCase extends AcrmTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        login("admin", "admin123");
    }

    /** Sends uri as a new request with the name/value pairs in formFieldMap; returns where the result leads. */
    protected String upload(String uri, String... fields) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        next().setAttribute("formFieldMap", form);
        return send(uri);
    }
}
