package com.garvatia.acrm.data2;

import java.util.Locale;

import org.apache.commons.dbcp.BasicDataSource;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import com.garvatia.acrm.AcrmTestCase;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;

/**
 * Import and export through the data2 actions, logged in as the administrator. The business table
 * TBL_D2_CUST (ID key, NAME mandatory, PHONE, AGE number) is made once a test class through the dfl2
 * designer; D2_SRC is a source table and D2_DEST a destination table in this database, which the
 * configurations reach as their own database.
 */
public abstract class Data2TestCase extends AcrmTestCase {
    protected static String tableID, fID, fName, fPhone, fAge;
    protected String dbName;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        BasicDataSource ds = (BasicDataSource) db.getDataSource();
        dbName = ds.getUrl().substring(ds.getUrl().lastIndexOf('/') + 1);
        login("admin", "admin123");
        if (tableID == null) {
            call("/dfl2/table/save.action", "operFlag", "add", "tableCode", "TBL_D2_CUST", "tableName", "Customers",
                    "tableType", "entity", "isEnabled", "0", "seqNum", "1", "seqType", "0", "pkFormat", "1");
            tableID = value("SELECT ID FROM DFL2_TABLE WHERE TABLE_CODE='TBL_D2_CUST'");
            fID = field("ID", "text", "16", "1");
            fName = field("NAME", "text", "50", "1");
            fPhone = field("PHONE", "text", "20", "0");
            fAge = field("AGE", "number", "5", "0");
            call("/dfl2/table/save.action", "operFlag", "modify", "tableID", tableID, "tableCode", "TBL_D2_CUST",
                    "tableName", "Customers", "tableType", "entity", "isEnabled", "0", "seqNum", "1", "seqType", "0",
                    "pkFormat", "1", "pkFieldID", fID);
            call("/dfl2/table/enable.action", "tableID", tableID);
            if (value("SELECT to_regclass('d2_src')") == null) { // or a test class before made them in this database
                db.execute("CREATE TABLE D2_SRC (CKEY VARCHAR(16), CNAME VARCHAR(50), CAGE VARCHAR(10))");
                db.execute("INSERT INTO D2_SRC VALUES ('S1','Dan','22'),('S2',NULL,'33')");
                db.execute("CREATE TABLE D2_DEST (HISTORY_ID VARCHAR(16), CKEY VARCHAR(16), CNAME VARCHAR(50))");
            }
        }
    }

    protected String field(String code, String type, String len, String mandatory) throws Exception {
        call("/dfl2/field/save.action", "operFlag", "add", "tableID", tableID, "fieldCode", code, "fieldName", code,
                "dataType", type, "fieldLength", len, "decimalLength", "0", "isMandatory", mandatory, "isVirtual", "0",
                "isEnabled", "0", "showType", "text", "seqNum", "1", "validateType", type);
        return value("SELECT ID FROM DFL2_TABLE_FIELD WHERE TABLE_ID=? AND FIELD_CODE=?", n(tableID), code);
    }

    protected static Long n(String id) {
        return Long.valueOf(id);
    }

    protected int count(String sql, Object... args) {
        return db.queryForObject(sql, Integer.class, args);
    }

    protected static Scheduler scheduler() throws Exception {
        return StdSchedulerFactory.getDefaultScheduler();
    }

    /** Sends uri from a browser of country ZZ, whose language ZZ has no column of names in the tables. */
    protected String sendInLanguageWithoutNames(String uri, String... params) throws Exception {
        db.update("INSERT INTO TBL_CONFIG_COUNTRY_CODE (COUNTRY_CODE, NAME_CN, LANG_CODE) VALUES ('ZZ', 'ZZ', 'ZZ')");
        try {
            SmartCRMAppContext.getAppContext().loadCountrys((IJDBCService) SpringContextUtil.getBean("jdbcService"));
            next(params).addPreferredLocale(new Locale("zz", "ZZ"));
            return send(uri);
        } finally {
            db.update("DELETE FROM TBL_CONFIG_COUNTRY_CODE WHERE COUNTRY_CODE = 'ZZ'");
        }
    }

    /** Waits up to 20 seconds for the query to count a row. */
    protected boolean waitFor(String sql, Object... args) throws Exception {
        for (int i = 0; i < 40 && count(sql, args) == 0; i++) {
            Thread.sleep(500);
        }
        return count(sql, args) > 0;
    }
}
