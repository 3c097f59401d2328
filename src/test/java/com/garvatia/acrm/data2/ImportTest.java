/*
 * Covers import configurations and import runs through the data2 actions. config saves a
 * configuration with a daily 23:30 cycle, attaches TBL_D2_CUST as primary table and copies the
 * given comma-separated fields as columns. dbConfig adds D2_SRC of this database as source and
 * maps CKEY, CNAME and CAGE onto ID, NAME and AGE. File runs read sheets that writeSheet puts into
 * the web application's upload folder; the tests name each as "shown name;stored name" in
 * uploadFileName. The base setUp gives D2_SRC the rows S1 (Dan) and S2 (no name), so a database
 * run takes S1 and rejects S2, since NAME is mandatory. Timed runs are started through the default
 * Quartz scheduler, and their results are found by polling the history table.
 */
package com.garvatia.acrm.data2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;

/** Import configurations (ImportConfigAction) and import runs (ImportExecuteAction). */
public class ImportTest extends Data2TestCase {
    /**
     * C prefixes the configuration actions and X the execution actions.
     */
    private static final String C = "/data2/import/", X = "/data2/importExec/";

    /** A configuration with TBL_D2_CUST as primary table and the given fields as columns. */
    private String config(String name, String srcDataType, String fieldIDs) throws Exception {
        // Daily at 23:30 becomes the cron expression "0 30 23 * * ?" checked in
        // testEnableDisableConfig.
        call(C + "configSave.action", "operFlag", "add", "seqNum", "1", "configName", name, "srcDataType", srcDataType,
                "launchMode", "cycle", "launchFreq", "daily", "launchTime", "23:30");
        // Found again by name, so each test passes a name of its own.
        String configID = value("SELECT ID FROM DATA2_DIMPORT_CONFIG WHERE CONFIG_NAME=?", name);
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "1", "seqNum", "1");
        // Sets the columns to exactly these fields; testColumns shows that a later columnsCopy
        // replaces earlier columns.
        call(C + "columnsCopy.action", "configID", configID, "fieldIDs", fieldIDs);
        return configID;
    }

    private String column(String configID, String fieldID) {
        return value("SELECT ID FROM DATA2_DIMPORT_COLUMN WHERE CONFIG_ID=? AND FIELD_ID=?", n(configID), n(fieldID));
    }

    /** A configuration reading D2_SRC of this database: CKEY, CNAME and CAGE go to ID, NAME and AGE. */
    private String dbConfig(String name) throws Exception {
        String configID = config(name, "database", fID + "," + fName + "," + fAge);
        // The source is this same database, read through dbName. dbPass is "-" because an empty
        // password is rejected, as testSourceDBLoadSave shows.
        call(C + "sourceDBSave.action", "configID", configID, "dbType", "postgresql", "dbIP", "127.0.0.1", "dbPort",
                "5432", "dbName", dbName, "dbUser", "postgres", "dbPass", "-", "tableName", "D2_SRC");
        // Each pair links a field id to the D2_SRC column read into it.
        String[][] map = { { fID, "CKEY" }, { fName, "CNAME" }, { fAge, "CAGE" } };
        for (String[] m : map) {
            // columnName and srcColumnName both take the source column name. updateMode overlap,
            // and no mandatory flag on the import column itself.
            call(C + "columnSave.action", "importColumnID", column(configID, m[0]), "columnName", m[1],
                    "srcColumnName", m[1], "srcValueType", "name", "updateMode", "overlap", "srcColumnType", "text",
                    "srcColumnMaxLen", "50", "srcColumnDecimalLen", "0", "isMandatory", "0");
        }
        return configID;
    }

    public void testConfigListLoadSaveDelete() throws Exception {
        // A configName of only a space counts as blank and is rejected.
        assertEquals("/acrm/data2/ImportConfigEdit.jsp", call(C + "configSave.action", "operFlag", "add",
                "seqNum", "1", "configName", " ", "srcDataType", "file", "launchMode", "manual"));
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("configName"));
        String configID = config("Import listed", "file", fName);
        call(C + "configList.action");
        boolean listed = false;
        for (Object o : (List<?>) attr("configList")) {
            listed |= "Import listed".equals(((Data2ImportConfigBean) o).getConfigName());
        }
        assertTrue(listed);
        call(C + "configLoad.action", "configID", configID);
        // A new configuration starts disabled, "0".
        assertEquals("0", ((Data2ImportConfigBean) attr("configBean")).getIsEnabled());
        // With operFlag add, the blank form proposes a sequence number. The assertion expects it
        // above 1, since configurations saved with seqNum 1 already exist.
        call(C + "configLoad.action", "operFlag", "add");
        assertTrue(((Data2ImportConfigBean) attr("configBean")).getSeqNum() > 1);
        call(C + "configDelete.action", "configID", configID);
        // Deleting the configuration also removes its tables.
        assertEquals(0, count("SELECT COUNT(*) FROM DATA2_DIMPORT_TABLE WHERE CONFIG_ID=?", n(configID)));
    }

    public void testSourceDBLoadSave() throws Exception {
        String fileConfig = config("Import file source", "file", fName);
        // A configuration with a file source has no source database, so the load sets an error
        // message.
        call(C + "sourceDBLoad.action", "configID", fileConfig);
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        String configID = config("Import db source", "database", fName);
        // An empty dbPass is rejected, and the page returns to DBEdit.jsp with a dbPass error.
        assertEquals("/acrm/data2/DBEdit.jsp", call(C + "sourceDBSave.action", "configID", configID,
                "dbType", "postgresql", "dbIP", "127.0.0.1", "dbPort", "5432", "dbName", dbName, "dbUser", "postgres",
                "dbPass", "", "tableName", "D2_SRC"));
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("dbPass"));
        call(C + "sourceDBSave.action", "configID", configID, "dbType", "postgresql", "dbIP", "127.0.0.1",
                "dbPort", "5432", "dbName", dbName, "dbUser", "postgres", "dbPass", "-", "tableName", "D2_SRC");
        call(C + "sourceDBLoad.action", "configID", configID);
        // The valid save stores one source database row for the configuration.
        assertEquals(1, count("SELECT COUNT(*) FROM DATA2_DIMPORT_SOURCE_DB WHERE CONFIG_ID=?", n(configID)));
    }

    public void testTables() throws Exception {
        // Saved by hand, without a table, so that the table steps below start from none.
        call(C + "configSave.action", "operFlag", "add", "seqNum", "1", "configName", "Import tables",
                "srcDataType", "file", "launchMode", "manual");
        String configID = value("SELECT ID FROM DATA2_DIMPORT_CONFIG WHERE CONFIG_NAME='Import tables'");
        call(C + "tableLoad.action", "operFlag", "add", "configID", configID);
        assertNotNull(attr("childTableList"));
        // An empty isPrimary is rejected.
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "");
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("isPrimary"));
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "1", "seqNum", "1");
        // The same table a second time is rejected on tableID.
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", tableID, "isPrimary", "0");
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("tableID")); // the same table twice
        call(C + "tableList.action", "configID", configID);
        Data2ImportTableBean table = (Data2ImportTableBean) ((List<?>) attr("importTableList")).get(0);
        assertEquals("TBL_D2_CUST", table.getTableCode());
        call(C + "tableLoad.action", "configID", configID, "importTableID", table.getId().toString());
        assertEquals(table.getId(), ((Data2ImportTableBean) attr("importTableBean")).getId());
        // Given a parent table id, loadContent lists the child tables that could go under it.
        assertEquals("/acrm/data2/ImportTableContent.jsp", call(C + "loadContent.action", "parentTableID",
                table.getId().toString()));
        assertNotNull(attr("childTableList"));
        // A column is added so that the delete below shows it removes the configuration's columns
        // as well as the table.
        call(C + "columnCopy.action", "configID", configID, "fieldID", fName);
        call(C + "tableDelete.action", "importTableID", table.getId().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM DATA2_DIMPORT_COLUMN WHERE CONFIG_ID=?", n(configID)));
    }

    public void testColumns() throws Exception {
        String configID = config("Import columns", "file", fName + "," + fPhone);
        assertEquals("/acrm/data2/ImportColumnConfig.jsp", call(C + "columnConfig.action", "configID", configID));
        call(C + "columnCopy.action", "configID", configID, "fieldID", fAge);
        // Copying AGE twice still leaves three columns (NAME, PHONE, AGE), so the second copy adds
        // no row.
        call(C + "columnCopy.action", "configID", configID, "fieldID", fAge);
        assertEquals(3, count("SELECT COUNT(*) FROM DATA2_DIMPORT_COLUMN WHERE CONFIG_ID=?", n(configID)));
        // Replaces the set with ID and NAME: two columns, with PHONE and AGE gone.
        call(C + "columnsCopy.action", "configID", configID, "fieldIDs", fID + "," + fName);
        assertEquals(2, count("SELECT COUNT(*) FROM DATA2_DIMPORT_COLUMN WHERE CONFIG_ID=?", n(configID)));
        String name = column(configID, fName), key = column(configID, fID);
        // Positions 1 and 2 put the key column first, so the list starts with field code ID.
        call(C + "columnsOrder.action", "columnOrder", key + ":1", "columnOrder", name + ":2");
        call(C + "columnList.action", "configID", configID);
        assertEquals("ID", ((Data2ImportColumnBean) ((List<?>) attr("importColumnList")).get(0)).getFieldCode());
        assertEquals("/acrm/data2/ImportColumnEdit.jsp",
                call(C + "columnLoad.action", "importColumnID", name, "operFlag", "view"));
        // Index 9 holds the updateMode value: empty at first to get the error, then "overlap".
        String[] save = { "importColumnID", name, "columnName", "Name", "srcColumnName", "Name", "srcValueType",
                "name", "updateMode", "", "srcColumnType", "text", "srcColumnMaxLen", "50", "srcColumnDecimalLen",
                "0", "isMandatory", "1" };
        call(C + "columnSave.action", save);
        assertTrue(((Map<?, ?>) attr("errorList")).containsKey("updateMode"));
        save[9] = "overlap";
        call(C + "columnSave.action", save);
        // The same save from a browser in language zz ends on the error page, and the stored mode
        // stays "overlap".
        assertEquals("/acrm/commons/ErrorPage.jsp", sendInLanguageWithoutNames(C + "columnSave.action", save));
        assertEquals("overlap", value("SELECT UPDATE_MODE FROM DATA2_DIMPORT_COLUMN WHERE ID=?", n(name)));
        call(C + "columnDelete.action", "importColumnID", key);
        assertEquals(1, count("SELECT COUNT(*) FROM DATA2_DIMPORT_COLUMN WHERE CONFIG_ID=?", n(configID)));
    }

    public void testEnableDisableConfig() throws Exception {
        String configID = dbConfig("Import timed");
        // Trigger name: a fixed prefix plus the configuration id, in DATA2_TRIGGER_GROUP; the job
        // has the same name in DATA2_JOB_GROUP.
        TriggerKey key = new TriggerKey("动态任务调度-Data2Import-" + configID, "DATA2_TRIGGER_GROUP");
        call(C + "enableConfig.action", "configID", configID);
        // Second 0, minute 30, hour 23, every day.
        assertEquals("0 30 23 * * ?", ((CronTrigger) scheduler().getTrigger(key)).getCronExpression());
        // Enabling makes the table of source rows, named with the configuration id from its ninth
        // character on, parsed as an int. It starts empty.
        assertEquals(0, count("SELECT COUNT(*) FROM DATA2_DIMPORT_ORIGIN_DATA_" + Integer.parseInt(configID.substring(8))));
        // the timed run, started now: S1 goes in, S2 has no name
        scheduler().triggerJob(new JobKey(key.getName(), "DATA2_JOB_GROUP"));
        // The job runs on a scheduler thread, so this polls up to 20 seconds for a successful
        // history row by user system.
        assertTrue(waitFor("SELECT COUNT(*) FROM DATA2_DIMPORT_HISTORY WHERE USER_ID='system' AND IMPORT_STATE='successed'"
                + " AND CONFIG_ID=?", n(configID)));
        // S1 came in with its source name; S2 is rejected for lacking the mandatory NAME.
        assertEquals("Dan", value("SELECT NAME FROM TBL_D2_CUST WHERE ID='S1'"));
        call(C + "disableConfig.action", "configID", configID);
        // Disabling removes the trigger.
        assertNull(scheduler().getTrigger(key));
    }

    public void testImportHistoryListDetail() throws Exception {
        String configID = dbConfig("Import history");
        call(C + "enableConfig.action", "configID", configID);
        // Runs between enable and disable, because enabling makes the table of source rows the run
        // fills. Batch H1 is used to find the history entry below.
        call(X + "importExecuteSourceDB.action", "configID", configID, "batchNum", "H1");
        call(C + "disableConfig.action", "configID", configID);
        call(C + "importHistoryList.action", "configID", configID, "operFlag", "init");
        assertNotNull(attr("fromDay"));
        // Filtering by batch number H1 finds the run; the batch "none" finds nothing.
        call(C + "importHistoryList.action", "configID", configID, "batchNum", "H1");
        Data2ImportHistoryBean history = (Data2ImportHistoryBean) ((List<?>) attr("historyList")).get(0);
        call(C + "importHistoryList.action", "configID", configID, "batchNum", "none");
        assertTrue(((List<?>) attr("historyList")).isEmpty());
        // Page 2 with one row a page: with one history row the page is empty while getTotalRows
        // counts 1.
        Pager pager = new Pager();
        pager.setPageSize(1);
        pager.setCurrentPage(2);
        pager.refresh();
        IData2ImportService service = (IData2ImportService) SpringContextUtil.getBean("data2ImportService");
        assertTrue(service.queryImportHistoryList(n(configID), null, null, null, null, null, pager).isEmpty()); // one run, one a page
        assertEquals(1, pager.getTotalRows());
        assertEquals("/acrm/data2/ImportResult.jsp",
                call(C + "importHistoryDetail.action", "historyID", history.getId().toString()));
        // The configuration has one table, so the run has one table history entry.
        assertEquals(1, ((List<?>) attr("importTableHistList")).size());
    }

    public void testLoadSysBatchNum() throws Exception {
        call(X + "loadSysBatchNum.action");
        // The generated batch number is 16 characters long.
        assertEquals(16, ((String) attr("output")).length());
    }

    public void testImportInit() throws Exception {
        // Saved without any table or column, so importInit reports an error for it.
        call(C + "configSave.action", "operFlag", "add", "seqNum", "1", "configName", "Import empty",
                "srcDataType", "file", "launchMode", "manual");
        call(X + "importInit.action", "configID", value("SELECT ID FROM DATA2_DIMPORT_CONFIG WHERE CONFIG_NAME='Import empty'"));
        assertNotNull(attr("PAGE_ERROR_MESSAGE")); // no columns
        String configID = config("Import init", "file", fName);
        // The path under /acrm/data2/dimport answers with the X action path and configID, the form
        // used as menu link.
        assertEquals(X + "importInit.action?configID=" + configID, // the link published to the menu
                call("/acrm/data2/dimport/importInit.action", "configID", configID, "operFlag", "init"));
        call(X + "importInit.action", "configID", configID);
        assertEquals("file", ((Data2ImportConfigBean) attr("configBean")).getSrcDataType());
        // A configuration with a database source and mapped columns passes init without an error.
        call(X + "importInit.action", "configID", dbConfig("Import init db"));
        assertNull(attr("PAGE_ERROR_MESSAGE"));
    }

    /** Writes the rows as a sheet into the upload folder under the given name. */
    private void writeSheet(String name, String[][] rows) throws Exception {
        // Every value is written as a text cell, numbers such as "30" included. Row 0 is the
        // header row that the mapping matches against.
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("s");
        for (int i = 0; i < rows.length; i++) {
            HSSFRow row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        // Lands in <web root>/upload/<name>; the tests pass that name after the ";" in
        // uploadFileName.
        File upload = new File(new File(servletContext.getRealPath("/"), "upload"), name);
        upload.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(upload);
        book.write(out);
        out.close();
    }

    /** An uploaded sheet: C1 goes in, C2 lacks its name, C3 has an age that is no number. */
    public void testImportExecute() throws Exception {
        String configID = config("Import file", "file", fID + "," + fName + "," + fAge);
        writeSheet("d2test.xls", new String[][] { { "Key", "Name", "Age" }, { "C1", "Ann", "30" }, { "C2", "", "41" },
                { "C3", "Cy", "x" } });
        Map<String, String> form = new HashMap<String, String>();
        form.put("configID", configID);
        // "shown name;stored name"; the stored part is the file written just above.
        form.put("uploadFile", "cust.xls;d2test.xls");
        // Without formFieldMap the mapping load finds no file and sets an error message.
        call(X + "importColumnMappingLoad.action");
        assertNotNull(attr("PAGE_ERROR_MESSAGE")); // no file
        // The form map goes in as a request attribute before the action runs, so it is used
        // through execute.
        request.setAttribute("formFieldMap", form);
        execute(X + "importColumnMappingLoad.action");
        // Three data rows, header excluded: C1, C2 and C3.
        assertEquals("3", attr("totalRowCount"));
        // Index 11 is the source column for ID. Left empty, the save returns to the mapping page;
        // set to "Key", it forwards to importExecute through ActionForwardServlet.
        String[] map = { "configID", configID, "uploadFileName", "cust.xls;d2test.xls", "batchNum", "F1",
                "isUpdateFlag", "false", "executeUrl", X + "importExecute.action", "srcColName_" + column(configID, fID), "",
                "srcColName_" + column(configID, fName), "Name", "srcColName_" + column(configID, fAge), "Age" };
        assertEquals("/acrm/data2/ImportColumnMapping.jsp", call(X + "importColumnMappingSave.action", map));
        map[11] = "Key";
        assertEquals("/servlet/ActionForwardServlet", call(X + "importColumnMappingSave.action", map));
        assertEquals(X + "importExecute.action", attr("forwardPath"));
        // C1 goes in. C2, with no name, and C3, with age "x", fail, so the table history counts 2
        // failed records.
        call(X + "importExecute.action", map);
        assertEquals("Ann", value("SELECT NAME FROM TBL_D2_CUST WHERE ID='C1'"));
        assertEquals(0, count("SELECT COUNT(*) FROM TBL_D2_CUST WHERE ID IN ('C2','C3')"));
        Data2ImportTableHistoryBean tableHistory = (Data2ImportTableHistoryBean) ((List<?>) attr("importTableHistList")).get(0);
        assertEquals(2, tableHistory.getFailRecord().intValue());
        assertNull(attr("PAGE_ERROR_MESSAGE")); // the sheet with its results is kept on the FTP server
    }

    /** A file that is no workbook fails the run, and the configuration can be run again. */
    public void testImportExecuteUnreadableFile() throws Exception {
        String configID = config("Import unreadable", "file", fName);
        // Plain text saved under an .xls name, so the sheet cannot be read.
        File upload = new File(new File(servletContext.getRealPath("/"), "upload"), "d2text.xls");
        upload.getParentFile().mkdirs();
        Files.write(upload.toPath(), "Name\nAnn\n".getBytes("UTF-8"));
        // The run ends with history state failed instead of an exception out of the action.
        call(X + "importExecute.action", "configID", configID, "uploadFileName", "names.xls;d2text.xls",
                "batchNum", "T1", "isUpdateFlag", "false");
        assertEquals("failed", value("SELECT IMPORT_STATE FROM DATA2_DIMPORT_HISTORY WHERE CONFIG_ID=?", n(configID)));
    }

    /** A child table TBL_D2_NOTE (ID key, TEXT) under TBL_D2_CUST: a first row that fails leaves the next row its note. */
    public void testImportExecuteChildTableAfterFailedRow() throws Exception {
        // Builds the child table in the designer the same way the base setUp builds TBL_D2_CUST:
        // add, two mandatory text fields, key set to ID, then enable.
        call("/dfl2/table/save.action", "operFlag", "add", "tableCode", "TBL_D2_NOTE", "tableName", "Notes",
                "tableType", "entity", "isEnabled", "0", "seqNum", "2", "seqType", "0", "pkFormat", "1");
        String noteTable = value("SELECT ID FROM DFL2_TABLE WHERE TABLE_CODE='TBL_D2_NOTE'");
        String[] noteFields = new String[2];
        String[] codes = { "ID", "TEXT" };
        for (int i = 0; i < 2; i++) {
            call("/dfl2/field/save.action", "operFlag", "add", "tableID", noteTable, "fieldCode", codes[i], "fieldName",
                    codes[i], "dataType", "text", "fieldLength", "16", "decimalLength", "0", "isMandatory", "1",
                    "isVirtual", "0", "isEnabled", "0", "showType", "text", "seqNum", "1", "validateType", "text");
            noteFields[i] = value("SELECT ID FROM DFL2_TABLE_FIELD WHERE TABLE_ID=? AND FIELD_CODE=?", n(noteTable), codes[i]);
        }
        call("/dfl2/table/save.action", "operFlag", "modify", "tableID", noteTable, "tableCode", "TBL_D2_NOTE", "tableName",
                "Notes", "tableType", "entity", "isEnabled", "0", "seqNum", "2", "seqType", "0", "pkFormat", "1",
                "pkFieldID", noteFields[0]);
        call("/dfl2/table/enable.action", "tableID", noteTable);
        String configID = config("Import notes", "file", fID + "," + fName);
        // The import table row that config made for TBL_D2_CUST becomes the parent of the note
        // table.
        String custTable = value("SELECT ID FROM DATA2_DIMPORT_TABLE WHERE CONFIG_ID=?", n(configID));
        call(C + "tableSave.action", "operFlag", "add", "configID", configID, "tableID", noteTable, "parentTableID",
                custTable, "isPrimary", "0", "seqNum", "2");
        call(C + "columnCopy.action", "configID", configID, "fieldID", noteFields[0]);
        call(C + "columnCopy.action", "configID", configID, "fieldID", noteFields[1]);
        // Each pair links a field to the sheet header it is read from, for both tables.
        String[][] map = { { fID, "Key" }, { fName, "Name" }, { noteFields[0], "Note key" }, { noteFields[1], "Note" } };
        for (String[] m : map) {
            call(C + "columnSave.action", "importColumnID", column(configID, m[0]), "columnName", m[1],
                    "srcColumnName", m[1], "srcValueType", "name", "updateMode", "overlap", "srcColumnType", "text",
                    "srcColumnMaxLen", "50", "srcColumnDecimalLen", "0", "isMandatory", "0");
        }
        // P1 fails for its empty name; P2 with note N2 must still go in, which the two checks
        // below prove.
        writeSheet("d2notes.xls", new String[][] { { "Key", "Name", "Note key", "Note" }, { "P1", "", "N1", "one" },
                { "P2", "Pat", "N2", "two" } });
        call(X + "importExecute.action", "configID", configID, "uploadFileName", "notes.xls;d2notes.xls",
                "batchNum", "N1", "isUpdateFlag", "false");
        assertEquals("Pat", value("SELECT NAME FROM TBL_D2_CUST WHERE ID='P2'"));
        assertEquals("two", value("SELECT TEXT FROM TBL_D2_NOTE WHERE ID='N2'"));
    }

    public void testImportExecuteSourceDBAndOriginRecords() throws Exception {
        String configID = dbConfig("Import db");
        // The result of this run is not checked; it runs before the table of source rows exists.
        call(X + "importExecuteSourceDB.action", "configID", configID, "batchNum", "D0", "isUpdateFlag", "false"); // not enabled yet
        // makes the table of source rows; its sequence, drawn by the run before, is found
        assertEquals("/acrm/commons/SuccessPage.jsp", call(C + "enableConfig.action", "configID", configID));
        // After enabling, the run succeeds and shows its history bean on the result page.
        assertEquals("/acrm/data2/ImportResult.jsp", call(X + "importExecuteSourceDB.action", "configID", configID,
                "batchNum", "D1", "isUpdateFlag", "false"));
        assertEquals("successed", ((Data2ImportHistoryBean) attr("historyBean")).getImportState());
        String historyID = ((Data2ImportHistoryBean) attr("historyBean")).getId().toString();
        call(X + "importOriginRecordList.action", "configID", configID, "historyID", historyID);
        List<?> records = (List<?>) attr("originRecordList");
        // Both D2_SRC rows are recorded as origin records of the run.
        assertEquals(2, records.size());
        // The records come in no fixed order, so S2's record is picked by its CKEY; IMPORT_RESULT
        // "0" marks it as rejected.
        Map<?, ?> bad = (Map<?, ?>) (("S2".equals(((Map<?, ?>) records.get(0)).get("CKEY"))) ? records.get(0) : records.get(1));
        assertEquals("0", bad.get("IMPORT_RESULT"));
        // Without a historyID the list sets an error message.
        call(X + "importOriginRecordList.action", "configID", configID);
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        call(C + "disableConfig.action", "configID", configID);
    }

    /**
     * The update choice as ImportInit.jsp offers it, over a sheet with the stored K1 and the new K2: the first
     * value updates K1 and inserts K2, the second updates K1 and inserts nothing.
     */
    public void testImportExecuteUpdateChoice() throws Exception {
        // Read by a path relative to the working directory, so the test must run from the project
        // root.
        String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/acrm/data2/ImportInit.jsp")), "UTF-8");
        // Captures the value of each <option> after the first "isUpdateFlag" in the page, so the
        // loop below uses the choices in page order.
        Matcher option = Pattern.compile("<option value=\"(\\w*)\"").matcher(page.substring(page.indexOf("isUpdateFlag")));
        String configID = config("Import update", "file", fID + "," + fName);
        for (String[] m : new String[][] { { fID, "Key" }, { fName, "Name" } }) {
            call(C + "columnSave.action", "importColumnID", column(configID, m[0]), "columnName", m[1],
                    "srcColumnName", m[1], "srcValueType", "name", "updateMode", "overlap", "srcColumnType", "text",
                    "srcColumnMaxLen", "50", "srcColumnDecimalLen", "0", "isMandatory", "0");
        }
        // inserted is the expected count of K2 after each run: the first option inserts it, the
        // second does not.
        for (String inserted : new String[] { "1", "0" }) { // each run moves the sheet to the FTP server
            // Moves to the next option; the assertion fails if the page offers fewer than two.
            assertTrue(option.find());
            // The sheet is written again on every pass because each run moves it away.
            writeSheet("d2update.xls", new String[][] { { "Key", "Name" }, { "K1", "Kim" }, { "K2", "Lee" } });
            // Resets the table to K1 named Old and no K2, so both runs start from the same rows.
            db.update("DELETE FROM TBL_D2_CUST WHERE ID IN ('K1','K2')");
            db.update("INSERT INTO TBL_D2_CUST (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, NAME)"
                    + " VALUES ('K1', now(), 'admin', now(), 'admin', 'Old')");
            call(X + "importExecute.action", "configID", configID, "uploadFileName", "cust.xls;d2update.xls",
                    "batchNum", "U" + inserted, "isUpdateFlag", option.group(1));
            assertEquals("Kim", value("SELECT NAME FROM TBL_D2_CUST WHERE ID='K1'"));
            // The count comes back as a String, so it is compared with "1" or "0".
            assertEquals(inserted, value("SELECT COUNT(*) FROM TBL_D2_CUST WHERE ID='K2'"));
        }
    }
}
