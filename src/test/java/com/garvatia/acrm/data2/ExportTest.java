/*
 * Covers export configurations and export runs through the data2 actions, using the inherited
 * call, value and attr helpers against customers E1 and E2. config builds a configuration step by
 * step: it saves the configuration, attaches TBL_D2_CUST as primary table, copies ID and NAME as
 * columns and copies AGE as a filter with the greaterEqual operator. dbConfig then adds a
 * destination database and maps the columns onto D2_DEST. Each test finds its configuration again
 * by a name of its own. The timed tests read triggers from the default Quartz scheduler and poll
 * the history table for the run's result.
 */
package com.garvatia.acrm.data2;

import java.util.List;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;

/** Export configurations (ExportConfigAction) and export runs (ExportExecuteAction). */
public class ExportTest extends Data2TestCase {
    /**
     * C prefixes the configuration actions and X the execution actions; each is joined to an
     * action name.
     */
    private static final String C = "/data2/export/", X = "/data2/exportExec/";

    /** Customers E1 (Eve, 25) and E2 (Ed, 52), added once. */
    @Override
    protected void setUp() throws Exception {
        // Must run first: it logs in and makes TBL_D2_CUST, which the insert below fills.
        super.setUp();
        // Every test method runs setUp against the same database, so this check keeps a second
        // insert from adding E1 and E2 again.
        if (count("SELECT COUNT(*) FROM TBL_D2_CUST WHERE ID='E1'") == 0) {
            // The audit columns are filled by hand because this insert goes straight to the table.
            // The ages 25 and 52 let the AGE filter at 50 keep Ed and drop Eve.
            db.execute("INSERT INTO TBL_D2_CUST (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, NAME, AGE) VALUES"
                    + " ('E1', now(), 'admin', now(), 'admin', 'Eve', 25), ('E2', now(), 'admin', now(), 'admin', 'Ed', 52)");
        }
    }

    /** A configuration with TBL_D2_CUST as primary table, ID and NAME as columns and AGE as filter. */
    private String config(String name, String destDataType) throws Exception {
        // Hourly cycle at launchTime 15 becomes the cron expression "0 15 * * * ?", which
        // testEnableDisableConfig checks.
        call(C + "configSave.action", "operFlag", "add", "seqNum", "1", "configName", name, "destDataType", destDataType,
                "launchMode", "cycle", "launchFreq", "hourly", "launchTime", "15", "filterRowCols", "2");
        // The id is found by name, so each test passes a name no other test uses.
        String configID = value("SELECT ID FROM DATA2_DEXPORT_CONFIG WHERE CONFIG_NAME=?", name);
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "1", "seqNum", "1",
                "pkFieldCode", "ID", "orderFieldCode", "ID");
        // Both fields go in one call as a comma-joined list of field ids.
        call(C + "columnsCopy.action", "configID", configID, "fieldIDs", fID + "," + fName);
        call(C + "filterColumnCopy.action", "configID", configID, "fieldID", fAge);
        // The filter column made by the copy above is found through filter() and given the
        // greaterEqual operator. The run tests use it with the parameter AGE_<tableID>.
        call(C + "filterColumnSave.action", "exportColumnID", filter(configID, fAge), "columnName", "Age", "width",
                "200", "colSpan", "1", "rowSpan", "1", "isMandatory", "0", "accessType", "write", "filterOperators",
                "greaterEqual");
        return configID;
    }

    /**
     * Finds the export column made for one field of one configuration; both ids are passed as Long
     * through n.
     */
    private String column(String configID, String fieldID) {
        return value("SELECT ID FROM DATA2_DEXPORT_COLUMN WHERE CONFIG_ID=? AND FIELD_ID=?", n(configID), n(fieldID));
    }

    private String filter(String configID, String fieldID) {
        return value("SELECT ID FROM DATA2_DEXPORT_FILTER_COLUMN WHERE CONFIG_ID=? AND FIELD_ID=?", n(configID), n(fieldID));
    }

    /** A configuration that writes CKEY and CNAME of D2_DEST in this database. */
    private String dbConfig(String name) throws Exception {
        String configID = config(name, "database");
        // dbName comes from the test data source URL, so the export writes into this same
        // database, where the base setUp made D2_DEST.
        call(C + "destDBSave.action", "configID", configID, "dbType", "postgresql", "dbIP", "127.0.0.1", "dbPort",
                "5432", "dbName", dbName, "dbUser", "postgres", "dbPass", "-", "tableName", "D2_DEST");
        // Each pair links a field id to the D2_DEST column that receives it.
        String[][] map = { { fID, "CKEY" }, { fName, "CNAME" } };
        for (String[] m : map) {
            call(C + "columnSave.action", "exportColumnID", column(configID, m[0]), "columnName", m[1], "width", "20",
                    "targetValueType", "name", "splitColumnType", "default", "destColumnType", "text",
                    "destColumnMaxLen", "50", "destColumnDecimalLen", "0");
        }
        return configID;
    }

    public void testConfigListLoadSaveDelete() throws Exception {
        // A blank configName is rejected: the action returns the edit page, and errorList holds a
        // configName entry.
        assertEquals("/acrm/data2/ExportConfigEdit.jsp", call(C + "configSave.action", "operFlag", "add", "seqNum",
                "1", "configName", "", "destDataType", "file", "launchMode", "manual", "filterRowCols", "2"));
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("configName"));
        String configID = config("Export listed", "file");
        call(C + "configList.action");
        boolean listed = false;
        // The list also holds configurations of other tests, so every entry is scanned for this
        // name.
        for (Object o : (List<?>) attr("configList")) {
            listed |= "Export listed".equals(((Data2ExportConfigBean) o).getConfigName());
        }
        assertTrue(listed);
        call(C + "configLoad.action", "configID", configID);
        assertEquals("file", ((Data2ExportConfigBean) attr("configBean")).getDestDataType());
        call(C + "configDelete.action", "configID", configID);
        // Deleting the configuration also removes its filter columns, so the count drops to 0.
        assertEquals(0, count("SELECT COUNT(*) FROM DATA2_DEXPORT_FILTER_COLUMN WHERE CONFIG_ID=?", n(configID)));
    }

    public void testDestDBLoadSave() throws Exception {
        String configID = config("Export dest", "database");
        call(C + "destDBSave.action", "configID", configID, "dbType", "postgresql", "dbIP", "", "dbPort", "5432",
                "dbName", dbName, "dbUser", "postgres", "dbPass", "-", "tableName", "D2_DEST");
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("dbIP"));
        call(C + "destDBSave.action", "configID", configID, "dbType", "postgresql", "dbIP", "127.0.0.1", "dbPort",
                "5432", "dbName", dbName, "dbUser", "postgres", "dbPass", "-", "tableName", "D2_DEST");
        assertEquals("/acrm/data2/DBEdit.jsp", call(C + "destDBLoad.action", "configID", configID));
        assertNotNull(attr("destDBBean"));
    }

    public void testTables() throws Exception {
        String configID = config("Export tables", "file");
        call(C + "tableLoad.action", "operFlag", "add", "configID", configID);
        assertNotNull(attr("parentTableList"));
        // Adding the primary table a second time, as non-primary and without a parent, fails
        // validation.
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "0",
                "pkFieldCode", "ID");
        assertFalse(((Map<?, ?>) attr("errorList")).isEmpty()); // the same table twice, and no parent
        call(C + "tableList.action", "configID", configID);
        Data2ExportTableBean table = (Data2ExportTableBean) ((List<?>) attr("exportTableList")).get(0);
        // Loads the first listed table by its id and checks the key field that config stored.
        call(C + "tableLoad.action", "configID", configID, "exportTableID", table.getId().toString());
        assertEquals("ID", ((Data2ExportTableBean) attr("exportTableBean")).getPkFieldCode());
        call(C + "tableDelete.action", "exportTableID", table.getId().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM DATA2_DEXPORT_TABLE WHERE CONFIG_ID=?", n(configID)));
    }

    public void testColumns() throws Exception {
        String configID = config("Export columns", "file");
        assertEquals("/acrm/data2/ExportColumnConfig.jsp", call(C + "columnConfig.action", "configID", configID));
        // AGE is added alone here, giving three columns: ID, NAME, AGE.
        call(C + "columnCopy.action", "configID", configID, "fieldID", fAge);
        // The column set becomes exactly NAME and AGE, as the size of 2 below shows, so ID is
        // gone.
        call(C + "columnsCopy.action", "configID", configID, "fieldIDs", fName + "," + fAge);
        String name = column(configID, fName), age = column(configID, fAge);
        // Each columnOrder value is "columnId:position"; AGE at 1 and NAME at 2 put AGE first in
        // the list.
        call(C + "columnsOrder.action", "columnOrder", age + ":1", "columnOrder", name + ":2");
        call(C + "columnList.action", "configID", configID);
        List<?> columns = (List<?>) attr("exportColumnList");
        assertEquals(2, columns.size());
        assertEquals(Long.valueOf(age), ((Data2ExportColumnBean) columns.get(0)).getId());
        call(C + "columnLoad.action", "exportColumnID", age);
        // Index 7 holds the targetValueType value: empty at first to get the error, then set to
        // "code".
        String[] save = { "exportColumnID", age, "columnName", "Age", "width", "20", "targetValueType", "",
                "splitColumnType", "default", "destColumnType", "number", "destColumnMaxLen", "5", "destColumnDecimalLen", "0" };
        call(C + "columnSave.action", save);
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("targetValueType"));
        save[7] = "code";
        call(C + "columnSave.action", save);
        // The same save from a browser in language zz ends on the error page. The stored value
        // stays "code" from the save before.
        assertEquals("/acrm/commons/ErrorPage.jsp", sendInLanguageWithoutNames(C + "columnSave.action", save));
        assertEquals("code", value("SELECT TARGET_VALUE_TYPE FROM DATA2_DEXPORT_COLUMN WHERE ID=?", n(age)));
        call(C + "columnDelete.action", "exportColumnID", age);
        assertEquals(1, count("SELECT COUNT(*) FROM DATA2_DEXPORT_COLUMN WHERE CONFIG_ID=?", n(configID)));
        // NOTE is a temporary field of TBL_D2_CUST; deleting it in the designer also takes its
        // export column, so one column remains.
        String note = field("NOTE", "text", "10", "0");
        call(C + "columnCopy.action", "configID", configID, "fieldID", note);
        call("/dfl2/field/delete.action", "tableID", tableID, "fieldID", note); // its column goes too
        call(C + "columnList.action", "configID", configID);
        assertEquals(1, ((List<?>) attr("exportColumnList")).size());
    }

    public void testFilterColumns() throws Exception {
        String configID = config("Export filters", "file");
        // After this copy the configuration has two filter columns, NAME and AGE.
        call(C + "filterColumnsCopy.action", "configID", configID, "fieldIDs", fName + "," + fAge);
        String name = filter(configID, fName), age = filter(configID, fAge);
        call(C + "filterColumnsOrder.action", "columnOrder", name + ":0");
        call(C + "filterColumnList.action", "configID", configID);
        assertEquals(2, ((List<?>) attr("filterColumnList")).size());
        assertEquals("/acrm/data2/FilterColumnEdit.jsp", call(C + "filterColumnLoad.action", "exportColumnID", age));
        // An empty filterOperators is rejected, and the stored operator stays greaterEqual.
        call(C + "filterColumnSave.action", "exportColumnID", age, "columnName", "Age", "width", "200", "colSpan", "1",
                "rowSpan", "1", "isMandatory", "0", "accessType", "write", "filterOperators", "");
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("filterOperators"));
        assertEquals("greaterEqual", value("SELECT FILTER_OPERATORS FROM DATA2_DEXPORT_FILTER_COLUMN WHERE ID=?", n(age)));
        // Removing the NAME filter leaves only AGE.
        call(C + "filterColumnDelete.action", "exportColumnID", name);
        assertEquals(1, count("SELECT COUNT(*) FROM DATA2_DEXPORT_FILTER_COLUMN WHERE CONFIG_ID=?", n(configID)));
    }

    public void testEnableDisableConfig() throws Exception {
        String configID = dbConfig("Export timed");
        // The trigger name is a fixed prefix plus the configuration id. The job uses the same name
        // in DATA2_JOB_GROUP.
        TriggerKey key = new TriggerKey("动态任务调度-Data2Export-" + configID, "DATA2_TRIGGER_GROUP");
        call(C + "enableConfig.action", "configID", configID);
        // Second 0, minute 15, every hour: the hourly launch at 15 set in config.
        assertEquals("0 15 * * * ?", ((CronTrigger) scheduler().getTrigger(key)).getCronExpression());
        // Fires the job now instead of waiting for minute 15. It runs on a scheduler thread, so
        // waitFor polls up to 20 seconds for a successful history row by user system.
        scheduler().triggerJob(new JobKey(key.getName(), "DATA2_JOB_GROUP"));
        assertTrue(waitFor("SELECT COUNT(*) FROM DATA2_DEXPORT_HISTORY WHERE USER_ID='system' AND EXPORT_STATE='successed'"
                + " AND CONFIG_ID=?", n(configID)));
        // E1 is 25, below the filter value used elsewhere, so finding it shows that the timed run
        // exports without that filter.
        assertTrue(count("SELECT COUNT(*) FROM D2_DEST WHERE CKEY='E1'") > 0);
        call(C + "disableConfig.action", "configID", configID);
        // Disabling removes the trigger from the scheduler.
        assertNull(scheduler().getTrigger(key));
    }

    public void testQueryRecord() throws Exception {
        String configID = config("Export query", "file");
        // The init step shows the record page with one filter column, the AGE filter from config.
        assertEquals("/acrm/data2/ExportRecords.jsp", call(X + "queryRecord.action", "configID", configID, "operFlag", "init"));
        assertEquals(1, ((List<?>) attr("filterColumnList")).size());
        // The path under /acrm/data2/dexport answers with the X action path and its query, the
        // form used as menu link.
        assertEquals(X + "queryRecord.action?configID=" + configID + "&operFlag=init", // the link published to the menu
                call("/acrm/data2/dexport/queryRecord.action", "configID", configID, "operFlag", "init"));
        // AGE >= 50 keeps Ed (52) and drops Eve (25).
        call(X + "queryRecord.action", "configID", configID, "AGE_" + tableID, "50");
        List<?> records = (List<?>) attr("recordList");
        assertEquals(1, records.size()); // Ed only
        // An empty configID leaves an error message instead of records.
        call(X + "queryRecord.action", "configID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testDataExportToFile() throws Exception {
        String configID = config("Export file", "file");
        // The export step returns the path of dataExportToFile and puts the one filtered record
        // into the session for that next call.
        assertEquals(X + "dataExportToFile.action", call(X + "queryRecord.action", "configID", configID, "operFlag",
                "export", "fileType", "XLSX", "AGE_" + tableID, "50"));
        assertEquals(1, ((List<?>) request.getSession().getAttribute("recordList")).size());
        // The download reads the records left in the session and answers with the download page.
        assertEquals("/acrm/commons/FileDownLoad.jsp", call(X + "dataExportToFile.action"));
        call(C + "exportHistoryList.action", "configID", configID, "operFlag", "init");
        assertNotNull(attr("fromDay"));
        call(C + "exportHistoryList.action", "configID", configID);
        // The first history entry is the run just made.
        Data2ExportHistoryBean history = (Data2ExportHistoryBean) ((List<?>) attr("historyList")).get(0);
        assertEquals("successed", history.getExportState());
        // Page 2 with one row a page: with a single history row the page is empty, while
        // getTotalRows still counts 1.
        Pager pager = new Pager();
        pager.setPageSize(1);
        pager.setCurrentPage(2);
        pager.refresh();
        IData2ExportService service = (IData2ExportService) SpringContextUtil.getBean("data2ExportService");
        assertTrue(service.queryExportHistoryList(n(configID), null, null, null, null, pager).isEmpty()); // one run, one a page
        assertEquals(1, pager.getTotalRows());
        call(C + "exportHistoryDetail.action", "historyID", history.getId().toString());
        assertEquals(history.getSavedFileName(), ((Data2ExportHistoryBean) attr("historyBean")).getSavedFileName());
        // The download before used up the prepared records, so this call only sets an error
        // message.
        call(X + "dataExportToFile.action"); // nothing prepared any more
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    /** A one-time launch that is no date schedules nothing; enabling still succeeds. */
    public void testEnableConfigScheduleNotADate() throws Exception {
        // launchMode schedule takes launchTime as a date; "next week" cannot be read as one.
        call(C + "configSave.action", "operFlag", "add", "seqNum", "1", "configName", "Export once", "destDataType",
                "file", "launchMode", "schedule", "launchTime", "next week", "filterRowCols", "2");
        String configID = value("SELECT ID FROM DATA2_DEXPORT_CONFIG WHERE CONFIG_NAME='Export once'");
        // Enabling still returns the success page and sets IS_ENABLED to 1.
        assertEquals("/acrm/commons/SuccessPage.jsp", call(C + "enableConfig.action", "configID", configID));
        assertEquals("1", value("SELECT IS_ENABLED FROM DATA2_DEXPORT_CONFIG WHERE ID=?", n(configID)));
    }

    public void testDataExportToDestDBAndOriginRecords() throws Exception {
        String fileConfig = config("Export not db", "file");
        // A configuration with a file destination cannot export to a database and gets an error
        // message.
        call(X + "dataExportToDestDB.action", "configID", fileConfig);
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        String configID = dbConfig("Export db");
        // Must come before the export below, which records its rows in that table.
        call(C + "enableConfig.action", "configID", configID); // makes the table of exported rows
        // With AGE >= 50 only E2 is written to D2_DEST, and the result page carries the history
        // bean of the run.
        assertEquals("/acrm/data2/ExportResult.jsp", call(X + "queryRecord.action", "configID", configID, "operFlag",
                "exportToDestDB", "AGE_" + tableID, "50"));
        String historyID = ((Data2ExportHistoryBean) attr("historyBean")).getId().toString();
        // D2_DEST rows are tagged with the run's history id; it is passed as a String because
        // HISTORY_ID is VARCHAR(16).
        assertEquals(1, count("SELECT COUNT(*) FROM D2_DEST WHERE CKEY='E2' AND HISTORY_ID=?", historyID));
        call(X + "exportOriginRecordList.action", "configID", configID, "historyID", historyID);
        List<?> records = (List<?>) attr("originRecordList");
        // EXPORT_RESULT "1" marks the single exported row as written.
        assertEquals("1", ((Map<?, ?>) records.get(0)).get("EXPORT_RESULT"));
        // Disabling removes the trigger that enabling added.
        call(C + "disableConfig.action", "configID", configID);
    }
}
