/*
 * Base for report and repository tests, which must run logged in as the administrator.
 */
package com.garvatia.acrm.report;

import com.garvatia.acrm.AcrmTestCase;

/** The administrator logged in. */
public abstract class ReportTestCase extends AcrmTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        login("admin", "admin123");
    }
}
