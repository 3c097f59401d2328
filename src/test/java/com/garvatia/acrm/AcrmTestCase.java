package com.garvatia.acrm;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.garvatia.acrm.application.ApplicationInit;
import com.garvatia.acrm.i18n.I18nFilter;

/**
 * Base of the tests: the program's Spring context (conf/applicationContext.xml) and struts.xml,
 * ApplicationInit run once as the web application runs it, and requests sent through I18nFilter
 * (which logs each action, as OSInterceptor requires) to the Struts actions.
 */
public abstract class AcrmTestCase extends StrutsSpringTestCase {
    private static boolean started = false;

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
}
