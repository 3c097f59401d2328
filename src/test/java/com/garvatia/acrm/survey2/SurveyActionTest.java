/*
 * Runs the survey-answering actions against a questionnaire built afresh in setUp: three questions
 * with options, a jump rule and an option-show rule, enabled and attached to a new campaign,
 * customer and task assigned to admin. Each test first loads the survey, which puts a token into
 * the session, then submits answers one question at a time or as a whole form. Results are read
 * from that token, request attributes, CAMPAIGN2_TASK and the form's answer table, whose name
 * comes from the form's DFL2 table and whose columns are the questions' field codes.
 */
package com.garvatia.acrm.survey2;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.survey2.models.beans.Survey2Token;

/**
 * Answering a questionnaire in a campaign task, through SurveyAction: q1 (Y/N) jumps to q3 on N;
 * option A of q2 is shown only when q1 is N.
 */
public class SurveyActionTest extends Survey2TestCase {

    /**
     * Set by setUp for every test. The campaign and task IDs reuse formID from index 8 on, so each
     * test's rows get keys that differ with the form ID.
     */
    private String formID, q1, q2, q3, campaignID, taskID;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // getName() is the test method's name, and dropping "test" gives a form name per test; for
        // example, testSurveySubmit gives "SurveySubmit", which newForm then looks up by name.
        String name = getName().substring(4);
        // The resolve type surveyOneByOne makes surveyLoad lead to the one-question loader;
        // testSurveySubmit switches it to surveyWhole.
        formID = newForm(name, "surveyOneByOne");
        q1 = newItem(formID, "Satisfied?", "1", "radio");
        q2 = newItem(formID, "What did you like?", "2", "checkbox");
        q3 = newItem(formID, "Why not?", "3", "text");
        newOption(q1, "Y", "Yes", "1");
        newOption(q1, "N", "No", "2");
        newOption(q2, "A", "Price", "1");
        newOption(q2, "B", "Service", "2");
        // The jump rule on q1 names the field to go to (q3's) and compares q1's field with option
        // N.
        call("/survey2/jumpConditionSave.action", "itemID", q1, "nextFieldID", fieldID(q3), "fieldID", fieldID(q1),
                "operator", "equal", "optionID", "N");
        // The show condition is attached to option A of q2 but tests q1's field ID, not its item
        // ID.
        call("/survey2/optionShowConditionSave.action", "itemID", q2, "itemOptionID", "A", "fieldID", fieldID(q1),
                "operator", "equal", "optionID", "N");
        // The form is enabled before a campaign uses it.
        call("/survey2/formEnable.action", "formID", formID);
        campaignID = "S" + formID.substring(8);
        taskID = "T" + formID.substring(8);
        // An active campaign with priority 1, automatic task assignment and at most 3 calls,
        // linked to the form by its numeric ID.
        db.update("INSERT INTO CAMPAIGN2_DEFINITION (CAMPAIGN_ID, CAMPAIGN_NAME, CAMPAIGN_STATUS, CAMPAIGN_PRIORITY,"
                + " IS_AUTO_ASSIGN_TASK, SURVEY_FORM_ID, MAX_CALL_TIMES) VALUES (?, ?, '1', 1, '1', ?, 3)",
                campaignID, name, Long.valueOf(formID));
        // The customer shares the task's ID, which the task row then references as CUST_ID.
        db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME) VALUES (?, ?)", taskID, name);
        // The task is assigned to admin with status 2 and no calls yet; testSurveySummarySubmit
        // sees CALL_COUNT become 1.
        db.update("INSERT INTO CAMPAIGN2_TASK (TASK_ID, CAMPAIGN_ID, CUST_ID, USER_ID, TASK_STATUS, IS_ENABLED, CALL_COUNT)"
                + " VALUES (?, ?, ?, 'admin', '2', '1', 0)", taskID, campaignID, taskID);
    }

    private Survey2Token token() {
        // The survey in progress lives in the session under SESSION_SURVEY_TOKEN, and this returns
        // null once the summary has been submitted.
        return (Survey2Token) request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
    }

    private Map<String, Object> answers() {
        String table = db.queryForObject("SELECT TABLE_CODE FROM DFL2_TABLE t, DFL2_FORM f WHERE t.ID=f.TABLE_ID AND f.ID=?",
                String.class, Long.valueOf(formID));
        // The answer table's name is joined into the SQL because it cannot be bound. queryForMap
        // requires exactly one row for the task.
        return db.queryForMap("SELECT * FROM " + table + " WHERE TASK_ID=?", taskID);
    }

    private String taskValue(String column) {
        // The column name is joined into the SQL, and the task ID is bound.
        return db.queryForObject("SELECT " + column + " FROM CAMPAIGN2_TASK WHERE TASK_ID=?", String.class, taskID);
    }

    /** Answers the current question one by one; returns the question it leads to. */
    private DFL2FormItemBean answer(String itemID, String value, String submitType) throws Exception {
        String code = fieldCode(itemID);
        // The answer is sent under the field code as parameter name, with currQuestionCode naming
        // the question; submitType "next" moves on and "finish" ends the survey.
        call("/survey2/surveySubmitOneByOne.action", "taskID", taskID, "currQuestionCode", code, code, value,
                "submitType", submitType);
        // The request attribute question holds the question the submit leads to.
        return (DFL2FormItemBean) attr("question");
    }

    public void testGetSurveyTask() throws Exception {
        // Grants admin the campaign so getSurveyTask can hand out its task.
        db.update("INSERT INTO TBL_SYS_USER_BUSINESSES (USER_ID, BUSI_TYPE, BUSI_KEY) VALUES ('admin', 'campaign2', ?)", campaignID);
        // A fresh session and a new login leave no survey token from earlier calls.
        request.setSession(new org.springframework.mock.web.MockHttpSession(servletContext));
        login("admin", "admin123");
        assertEquals("/servlet/ActionForwardServlet", call("/survey2/getSurveyTask.action"));
        // The forward goes to the layout view with the task's ID in the query.
        assertTrue(((String) attr("forwardPath")).startsWith("/acrm/dfl2/view/layout/layoutView.action"));
        assertTrue(((String) attr("forwardPath")).contains("&taskID="));
        // a pool task of a campaign that hands them out, though the campaign sorted last hands out none
        db.update("UPDATE CAMPAIGN2_TASK SET USER_ID=NULL, TASK_STATUS='1' WHERE TASK_ID=?", taskID);
        String manualID = "9" + formID.substring(8); // numeric, as campaigns of equal priority compare their IDs as numbers
        db.update("INSERT INTO CAMPAIGN2_DEFINITION (CAMPAIGN_ID, CAMPAIGN_NAME, CAMPAIGN_STATUS, CAMPAIGN_PRIORITY,"
                + " IS_AUTO_ASSIGN_TASK, SURVEY_FORM_ID, MAX_CALL_TIMES) VALUES (?, ?, '1', 0, '0', ?, 3)",
                manualID, "Manual" + campaignID, Long.valueOf(formID));
        db.update("INSERT INTO TBL_SYS_USER_BUSINESSES (USER_ID, BUSI_TYPE, BUSI_KEY) VALUES ('admin', 'campaign2', ?)", manualID);
        request.setSession(new org.springframework.mock.web.MockHttpSession(servletContext));
        login("admin", "admin123");
        assertEquals("/servlet/ActionForwardServlet", call("/survey2/getSurveyTask.action"));
        // The task of the auto-assigning campaign is chosen, and its campaign and task IDs appear
        // in the forward path.
        assertTrue(((String) attr("forwardPath")).contains("&campaignID=" + campaignID + "&taskID=" + taskID));
        // Handing out the pool task assigns it to the user who asked, admin.
        assertEquals("admin", taskValue("USER_ID"));
    }

    public void testSurveyLoad() throws Exception {
        // surveyLoad forwards to the one-question loader and leaves a token that holds the task,
        // q1 as the current question and all three questions.
        assertEquals("/survey2/surveyLoadOneByOne.action", call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID));
        assertEquals(taskID, token().getTaskBean().getTaskID());
        assertEquals(fieldCode(q1), token().getLastQuestion().getFieldCode());
        assertEquals(3, token().getQuestionList().size());
        // An empty form ID sets PAGE_ERROR_MESSAGE.
        call("/survey2/surveyLoad.action", "surveyFormID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        // a task whose customer record is gone
        db.update("DELETE FROM TBL_CUSTOMER WHERE CUST_ID=?", taskID);
        // Loading still forwards to the one-question loader after the customer row is deleted.
        assertEquals("/survey2/surveyLoadOneByOne.action", call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID));
    }

    public void testSurveyLoadOneByOne() throws Exception {
        call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
        // Y takes no jump, so q2 follows q1.
        DFL2FormItemBean next = answer(q1, "Y", "next");
        assertEquals(fieldCode(q2), next.getFieldCode());
        // The loader runs on a request that carries only the task ID and, as an attribute, the
        // question that the submit returned.
        request.removeAllParameters();
        request.addParameter("taskID", taskID);
        request.setAttribute("question", next);
        execute("/survey2/surveyLoadOneByOne.action");
        // A is shown only after N
        List<DFL2OptionBean> shown = token().getLastQuestion().getFieldBean().getShowOptionList();
        // With q1 answered Y, q2 shows only option B.
        assertEquals(1, shown.size());
        assertEquals("B", shown.get(0).getId());
        // A task ID other than the one in the token sets a page error.
        call("/survey2/surveyLoadOneByOne.action", "taskID", "other");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testSurveySubmitOneByOne() throws Exception {
        call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
        // N jumps over q2
        assertEquals(fieldCode(q3), answer(q1, "N", "next").getFieldCode());
        // Finishing on the last question saves the answers row.
        answer(q3, "Too slow", "finish");
        Map<String, Object> row = answers();
        assertEquals("N", row.get(fieldCode(q1)));
        assertEquals("Too slow", row.get(fieldCode(q3)));
        // LAST_QUESTION_CODE records q3, the question answered last.
        assertEquals(fieldCode(q3), row.get("LAST_QUESTION_CODE"));
        // Finishing forwards to the summary submit with task status 10.
        assertTrue(((String) attr("forwardPath")).startsWith("/acrm/survey2/surveySummarySubmit.action?taskStatus=10&taskID=" + taskID));
    }

    public void testSurveySubmit() throws Exception {
        // Saving the form with resolve type surveyWhole makes surveyLoad show every question on
        // one page.
        call("/survey2/formSave.action", "formID", formID, "formName", "Whole", "resolveType", "surveyWhole");
        assertEquals("/acrm/survey2/SurveyWhole.jsp", call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID));
        String c1 = fieldCode(q1), c2 = fieldCode(q2);
        // A question's remark is sent as <code>_remark and an option's remark as
        // <code>_<option>_remark; the two choices are joined with a comma, as "A,B".
        assertEquals("/survey2/surveySummaryLoad.action", call("/survey2/surveySubmit.action", "taskID", taskID,
                c1, "Y", c1 + "_remark", "mostly", c2, "A,B", c2 + "_B_remark", "quick", "lastQuestionCode", c2));
        Map<String, Object> row = answers();
        assertEquals("A,B", row.get(c2));
        // The question remark is stored under the answers row ID and q1's field ID.
        assertEquals("mostly", db.queryForObject("SELECT REMARK FROM SURVEY2_QUESTION_REMARK WHERE SURVEY_ID=? AND FIELD_ID=?",
                String.class, Long.valueOf((String) row.get("ID")), Long.valueOf(fieldID(q1))));
        // The option remark is stored with the same keys plus the option ID, B.
        assertEquals("quick", db.queryForObject("SELECT REMARK FROM SURVEY2_OPTION_REMARK WHERE SURVEY_ID=? AND FIELD_ID=? AND OPTION_ID='B'",
                String.class, Long.valueOf((String) row.get("ID")), Long.valueOf(fieldID(q2))));
        // A task that is not the one in the session sets a page error.
        call("/survey2/surveySubmit.action", "taskID", "other");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testSurveySummaryLoad() throws Exception {
        call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
        assertEquals("/acrm/survey2/SurveySummary.jsp", call("/survey2/surveySummaryLoad.action", "taskID", taskID));
        // The summary page offers task statuses to choose from.
        assertFalse(((List<?>) attr("taskStatusList")).isEmpty());
    }

    public void testSurveySummarySubmit() throws Exception {
        call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
        // an appointment keeps the task open for the next call
        call("/survey2/surveySummarySubmit.action", "taskID", taskID, "taskStatus", "11",
                "nextCallTime", "2030-01-05 10:00:00", "remark", "call again");
        // Status 11 with a next call time keeps the task enabled and counts the call.
        assertEquals("11", taskValue("TASK_STATUS"));
        assertEquals("1", taskValue("IS_ENABLED"));
        assertEquals("1", taskValue("CALL_COUNT"));
        // Submitting the summary removes the token from the session.
        assertNull(token());
        // With the token gone, a second submit for the task sets a page error.
        call("/survey2/surveySummarySubmit.action", "taskID", taskID, "taskStatus", "10");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testSurveyDetail() throws Exception {
        // Before any answer is saved, the detail view forwards to the warning page.
        call("/survey2/surveyDetail.action", "campaignID", campaignID, "taskID", taskID);
        assertEquals("/acrm/survey2/Warning.jsp", response.getForwardedUrl());
        call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
        String c1 = fieldCode(q1);
        // submitType "stop" saves q1's answer and remark taken so far.
        call("/survey2/surveySubmitOneByOne.action", "taskID", taskID, "currQuestionCode", c1, c1, "Y",
                c1 + "_remark", "fine", "submitType", "stop");
        assertEquals("/acrm/survey2/SurveyDetail.jsp", call("/survey2/surveyDetail.action", "campaignID", campaignID, "taskID", taskID));
        com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean record =
                (com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean) attr("surveyRecord");
        assertEquals("Y", record.getFieldValueByCode(c1));
        // The remark is read back onto the first question's field bean.
        assertEquals("fine", ((com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean) attr("surveyForm"))
                .getFormItemList().get(0).getFieldBean().getQuestionExt().getQuestionRemark());
        db.update("DELETE FROM TBL_CUSTOMER WHERE CUST_ID=?", taskID);
        // The detail view still opens after the customer row is deleted.
        assertEquals("/acrm/survey2/SurveyDetail.jsp", call("/survey2/surveyDetail.action", "campaignID", campaignID, "taskID", taskID));
    }
}
