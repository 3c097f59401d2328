package com.garvatia.acrm.interaction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.garvatia.acrm.config.ConfigTestCase;

/** The administrator logged in; forms that go through FileUploadServlet and reads of single values. */
public abstract class InteractionTestCase extends ConfigTestCase {

    /** Sends uri as FileUploadServlet forwards a multipart form: the fields in the attribute formFieldMap. */
    protected String upload(String uri, String... fields) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        request.removeAllParameters();
        for (String name : Collections.list(request.getAttributeNames())) {
            request.removeAttribute(name);
        }
        request.setAttribute("formFieldMap", form);
        execute(uri);
        return response.getForwardedUrl();
    }

    protected String value(String sql, Object... args) {
        return db.queryForObject(sql, String.class, args);
    }

    protected String newest(String table) {
        return value("select max(INTERACTION_ID) from " + table);
    }
}
