/*
 * Tests quality checks of campaign tasks through QAAction. setUp builds the check form once, with
 * its table, fields, weighted item classes, items and physical data table, and then adds a
 * campaign and task named after the current test. Each test submits scores with check, then reads
 * them back through the frame, load, detail, list and export actions, or straight from
 * QA_INSTANCE, QA_QUESTION_REMARK and the data table. The form rows are shared by all tests, so a
 * test that changes them must put them back.
 */
package com.garvatia.acrm.qa;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.survey2.Survey2TestCase;

/**
 * Quality checks of a campaign task, through QAAction, with a check form of two classes: Manner
 * (weight 0.4, item Greeting) and Skill (weight 0.6, item Solution).
 */
public class QAActionTest extends Survey2TestCase {

    /**
     * formID is fixed and shared by all tests, while setUp sets taskID anew for each test.
     */
    private String formID = "609001", taskID;

    /**
     * Builds one placeholder per value: values.length - 1 NUL characters each become ", ?", so
     * three values give "?, ?, ?". At least one value is needed, or the char array length is
     * negative.
     */
    private void insert(String table, String columns, Object... values) {
        db.update("INSERT INTO " + table + " (" + columns + ") VALUES (?" + new String(new char[values.length - 1]).replace("\0", ", ?") + ")", values);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The form definition is built only when no form with this ID exists, so later tests reuse
        // the same rows and the same table.
        if (db.queryForObject("SELECT COUNT(*) FROM DFL2_FORM WHERE ID=?", Integer.class, Long.valueOf(formID)) == 0) {
            Long id = Long.valueOf(formID);
            insert("DFL2_TABLE", "ID, IS_ENABLED, SEQ_NUM, TABLE_CODE, TABLE_NAME, SEQ_TYPE, PK_FORMAT, PK_FIELD_ID, TABLE_TYPE",
                    id, "1", 1, "QA_DATA_609001", "Call check", "1", 1, id, "entity");
            String[] codes = { "ID", "GREETING", "SOLUTION" };
            // Fields get IDs formID, formID+1 and formID+2, for the codes ID, GREETING and
            // SOLUTION.
            for (int i = 0; i < 3; i++) {
                insert("DFL2_TABLE_FIELD", "ID, IS_ENABLED, SEQ_NUM, FIELD_CODE, FIELD_NAME, DATA_TYPE, FIELD_LENGTH,"
                        + " DECIMAL_LENGTH, IS_MANDATORY, SHOW_TYPE, IS_VIRTUAL, TABLE_ID", id + i, "1", i + 1, codes[i], codes[i],
                        "text", 32, 0, "0", "text", "0", id);
            }
            insert("DFL2_FORM_GROUP", "ID, IS_ENABLED, SEQ_NUM, GROUP_NAME, GROUP_TYPE, TABLE_ID", id, "1", 1, "Call check", "custom", id);
            insert("DFL2_FORM", "ID, IS_ENABLED, SEQ_NUM, FORM_NAME, FORM_TYPE, RESOLVE_TYPE, ROW_COLS, FORM_GROUP_ID, TABLE_ID",
                    id, "1", 1, "Call check", "add", "qa", 1, id, id);
            // CLASS_CODE holds the class weight, 0.4 for Manner and 0.6 for Skill, and PARENT_ID 0
            // makes both top-level classes.
            insert("DFL2_FORM_ITEM_CLASS", "ID, IS_ENABLED, SEQ_NUM, PARENT_ID, CLASS_NAME, CLASS_CODE, FORM_ID", "97", "1", 1, "0", "Manner", "0.4", id);
            insert("DFL2_FORM_ITEM_CLASS", "ID, IS_ENABLED, SEQ_NUM, PARENT_ID, CLASS_NAME, CLASS_CODE, FORM_ID", "98", "1", 2, "0", "Skill", "0.6", id);
            // Items 1 and 2 are Greeting under class 97 and Solution under class 98; each item and
            // its field link share the ID of the field they point to.
            for (int i = 1; i < 3; i++) {
                insert("DFL2_FORM_ITEM", "ID, SEQ_NUM, ITEM_NAME, ACCESS_TYPE, SHOW_TYPE, IS_MANDATORY, ITEM_TYPE, FORM_ID, CLASS_ID,"
                        + " WIDTH, COL_SPAN, ROW_SPAN", id + i, i, codes[i], "write", "text", "0", "single", id, i == 1 ? "97" : "98", 200, 1, 1);
                insert("DFL2_FORM_ITEM_FIELD", "ID, SEQ_NUM, FORM_ITEM_ID, FIELD_ID", id + i, 1, id + i, id + i);
            }
            // Links the user admin to the form's group, the same ID as the form.
            insert("TBL_SYS_USER_BUSINESSES", "USER_ID, BUSI_TYPE, BUSI_KEY", "admin", "formGroup", formID);
            // The physical table that holds the answer values; its ID column takes the check's
            // QA_ID.
            db.execute("CREATE TABLE QA_DATA_609001 (ID VARCHAR(32) PRIMARY KEY, CREATE_TIME TIMESTAMP, CREATE_BY VARCHAR(32),"
                    + " UPDATE_TIME TIMESTAMP, UPDATE_BY VARCHAR(32), GREETING VARCHAR(32), SOLUTION VARCHAR(32))");
        }
        // Gives each test its own campaign and task, e.g. testQaSubmit becomes QQaSubmit.
        taskID = "Q" + getName().substring(4);
        insert("CAMPAIGN2_DEFINITION", "CAMPAIGN_ID, CAMPAIGN_NAME, CAMPAIGN_STATUS, QA_FORM_ID", taskID, taskID, "1", Long.valueOf(formID));
        insert("CAMPAIGN2_TASK", "TASK_ID, CAMPAIGN_ID, USER_ID, TASK_STATUS, IS_ENABLED, CALL_COUNT", taskID, taskID, "admin", "2", "1", 0);
    }

    /**
     * Scores and remarks are sent per field code as CODE_score and CODE_remark; Solution's remark
     * is always slow.
     */
    private void check(String greeting, String greetingRemark, String solution) throws Exception {
        call("/qa/qaSubmit.action", "qaSrc", "task", "srcID", taskID, "qaFormID", formID, "agentID", "admin",
                "GREETING_score", greeting, "GREETING_remark", greetingRemark, "SOLUTION_score", solution,
                "SOLUTION_remark", "slow", "generalRemark", "good call");
    }

    private QAInstanceBean instance() {
        return (QAInstanceBean) attr("qaInstance");
    }

    public void testQaFrame() throws Exception {
        assertEquals("/acrm/qa/QAFrame.jsp", call("/qa/qaFrame.action", "qaSrc", "task", "srcID", taskID));
        assertEquals(formID, attr("qaFormID"));
        // With no check form on the campaign, the frame shows a warning instead.
        db.update("UPDATE CAMPAIGN2_DEFINITION SET QA_FORM_ID=NULL WHERE CAMPAIGN_ID=?", taskID);
        assertEquals("/acrm/survey2/Warning.jsp", call("/qa/qaFrame.action", "qaSrc", "task", "srcID", taskID));
        call("/qa/qaFrame.action", "qaSrc", "task", "srcID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testQaLoad() throws Exception {
        assertEquals("/acrm/qa/QALoad.jsp", call("/qa/qaLoad.action", "qaSrc", "task", "srcID", taskID, "qaFormID", formID));
        assertEquals("Call check", ((DFL2FormBean) attr("qaFormBean")).getFormName());
        assertEquals(2, ((Map<?, ?>) attr("itemClassMap")).size());
        // No check has been submitted yet, so the loaded instance has no ID.
        assertNull(instance().getQaID());
        call("/qa/qaLoad.action", "qaSrc", "task", "srcID", taskID, "qaFormID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testQaSubmit() throws Exception {
        check("8", "polite", "6");
        assertEquals("/qa/qaDetail.action", response.getForwardedUrl());
        // each class's average times its weight: 8 * 0.4 + 6 * 0.6
        Map<String, Object> qa = db.queryForMap("SELECT * FROM QA_INSTANCE WHERE QA_SRC='task' AND SRC_ID=?", taskID);
        assertEquals(6.8f, ((Number) qa.get("TOTAL_SCORE")).floatValue(), 0.001);
        // Submitting the check also sets QA_RESULT on the task to 1.
        assertEquals("1", db.queryForObject("SELECT QA_RESULT FROM CAMPAIGN2_TASK WHERE TASK_ID=?", String.class, taskID));
        // The Greeting score is stored in the form's data table, in the row whose ID is the
        // check's QA_ID.
        assertEquals("8", db.queryForObject("SELECT GREETING FROM QA_DATA_609001 WHERE ID=?", String.class, qa.get("QA_ID")));
        // a second check changes the same record; an emptied remark goes
        check("10", "", "5");
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM QA_INSTANCE WHERE SRC_ID=?", Integer.class, taskID));
        // 10 * 0.4 + 5 * 0.6 = 4 + 3 = 7.
        assertEquals(7f, ((Number) db.queryForObject("SELECT TOTAL_SCORE FROM QA_INSTANCE WHERE SRC_ID=?", Float.class, taskID)).floatValue(), 0.001);
        // Only Solution's remark, slow, is left, so one remark row remains.
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM QA_QUESTION_REMARK WHERE QA_ID=?", Integer.class,
                Long.valueOf((String) qa.get("QA_ID"))));
        // An empty agentID is rejected with a page error.
        call("/qa/qaSubmit.action", "qaSrc", "task", "srcID", taskID, "qaFormID", formID, "agentID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testQaSubmitUnderUnweightedClass() throws Exception {
        // Solution moves to a sub-class (weight 0.6) of Manner, which loses its weight: Greeting counts as it is
        Long solution = Long.valueOf(formID) + 2;
        // Sub-class 9701 sits under 97 with weight 0.6; 97's weight then goes to 0, and Solution
        // moves into the sub-class.
        insert("DFL2_FORM_ITEM_CLASS", "ID, IS_ENABLED, SEQ_NUM, PARENT_ID, CLASS_NAME, CLASS_CODE, FORM_ID", "9701", "1", 1, "97",
                "Skill", "0.6", Long.valueOf(formID));
        db.update("UPDATE DFL2_FORM_ITEM_CLASS SET CLASS_CODE='0' WHERE ID='97'");
        db.update("UPDATE DFL2_FORM_ITEM SET CLASS_ID='9701' WHERE ID=?", solution);
        try {
            check("8", "", "6");
            // (8 + 6 * 0.6) / 2 scored items
            assertEquals(5.8f, db.queryForObject("SELECT TOTAL_SCORE FROM QA_INSTANCE WHERE SRC_ID=?", Float.class, taskID), 0.001);
        } finally {
            // The form rows are shared by every test, so the weights and class links are put back
            // even if the check fails.
            db.update("UPDATE DFL2_FORM_ITEM SET CLASS_ID='98' WHERE ID=?", solution);
            db.update("UPDATE DFL2_FORM_ITEM_CLASS SET CLASS_CODE='0.4' WHERE ID='97'");
            db.update("DELETE FROM DFL2_FORM_ITEM_CLASS WHERE ID='9701'");
        }
    }

    public void testQaDetail() throws Exception {
        // With no check saved yet, the detail action forwards to the load action instead.
        assertEquals("/qa/qaLoad.action", call("/qa/qaDetail.action", "qaSrc", "task", "srcID", taskID, "qaFormID", formID));
        check("9", "polite", "7");
        assertEquals("/acrm/qa/QADetail.jsp", call("/qa/qaDetail.action", "qaSrc", "task", "srcID", taskID, "qaFormID", formID));
        assertEquals("9", ((DFL2FormRecordBean) attr("qaRecord")).getFieldValueByCode("GREETING"));
        // Remarks are keyed by form item ID; formID + 1 is the Greeting item.
        assertEquals("polite", ((Map<?, ?>) attr("qaRemarkMap")).get(Long.valueOf(formID) + 1));
        assertEquals("admin", instance().getAgentID());
    }

    public void testQaInstList() throws Exception {
        check("9", "polite", "7");
        assertEquals("/acrm/qa/QASearch.jsp", call("/qa/qaInstList.action", "operFlag", "init"));
        // The search form lists the check form; it is expected first in qaFormList.
        assertEquals(Long.valueOf(formID), ((DFL2FormBean) ((List<?>) attr("qaFormList")).get(0)).getId());
        // Filtering by source, task key and agent finds exactly the one check submitted above.
        assertEquals("/acrm/qa/QAInstList.jsp", call("/qa/qaInstList.action", "qaSrc", "task", "busiKey", taskID, "agentID", "admin"));
        List<?> list = (List<?>) attr("instanceList");
        assertEquals(1, list.size());
        assertEquals("Call check", ((QAInstanceBean) list.get(0)).getFormName());
        assertEquals(taskID, ((QAInstanceBean) list.get(0)).getSrcID());
    }

    public void testLoadSearchFormItem() throws Exception {
        assertEquals("/acrm/qa/QASearchItems.jsp", call("/qa/loadSearchFormItem.action", "qaSrc", "task"));
    }

    public void testQaInstExport() throws Exception {
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/qa/qaInstExport.action"));
    }
}
