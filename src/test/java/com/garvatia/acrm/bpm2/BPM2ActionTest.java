/*
 * Drives the bpm2 actions in process through the mock request of AcrmTestCase, logged in as admin,
 * and checks results through request attributes and direct SQL on the PostgreSQL tables. follow
 * sends one action and keeps sending the /bpm2/ forwards it returns. start, submit and register
 * build instances of the sample process on top of follow. upload writes a small process XML into
 * the context's upload folder and posts it the way the upload servlet does; deployWithDetailForm
 * then saves, deploys and gives it a detail form. Scheduled jobs are called directly with a fresh
 * ScheduleTaskBean, with the session's token registered as an online user and removed again in
 * finally.
 */
package com.garvatia.acrm.bpm2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garvatia.acrm.AcrmTestCase;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.bpm2.scheduling.BPMInstanceOvertimeCheck;
import com.garvatia.acrm.bpm2.scheduling.PersonnalBackedTaskRefresh;
import com.garvatia.acrm.bpm2.scheduling.PersonnalDuetimeCampaignTaskRefresh;
import com.garvatia.acrm.bpm2.scheduling.PoolWaitingTaskRefresh;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

/**
 * Workflow: definitions, their screen actions, the engine on the sample process (src/main/ftp/sample.1.xml),
 * tasks, instances and the scheduled tasks; the administrator logged in.
 */
public class BPM2ActionTest extends AcrmTestCase {

    @Override
    protected void setUp() throws Exception {
        // Logging in after the base setup puts the admin token in the session that every action
        // here reads.
        super.setUp();
        login("admin", "admin123");
    }

    /** One request with the pairs (and the fields an upload hands on), following its forwards to other bpm2 actions. */
    private String follow(String uri, Map<String, String> form, String... params) throws Exception {
        next(params);
        if (form != null) {
            // Upload fields travel as the formFieldMap attribute, not as parameters; a fresh copy
            // is stored so the action does not work on the caller's map.
            request.setAttribute("formFieldMap", new HashMap<String, String>(form));
        }
        String to = send(uri);
        // Loops while the target is another bpm2 path and nothing was redirected; a JSP, another
        // module's path or null ends it and is returned to the caller.
        while (to != null && to.startsWith("/bpm2/") && response.getRedirectedUrl() == null) {
            int q = to.indexOf('?');
            // Query pairs of the forward become request parameters, e.g.
            // "/bpm2/processTask.action?taskID=7" sets taskID to 7 and then sends
            // "/bpm2/processTask.action".
            for (String pair : q < 0 ? new String[0] : to.substring(q + 1).split("&")) {
                // The limit of 2 keeps any '=' inside a value; a pair with no '=' at all throws
                // ArrayIndexOutOfBoundsException.
                request.setParameter(pair.split("=")[0], pair.split("=", 2)[1]);
            }
            to = send(q < 0 ? to : to.substring(0, q));
        }
        return to;
    }

    /** Starts the sample process for a customer; returns the first task (register). */
    private String start(String custID) throws Exception {
        // With skipFlag the start lands straight on the page of the first task, whose object the
        // action leaves in curTaskObj.
        assertEquals("/acrm/bpm2/ProcessTask.jsp", follow("/bpm2/startInstance.action", null, "defKey", "sample", "custID", custID, "skipFlag", "true"));
        return ((BPM2TaskPO) attr("curTaskObj")).getTaskID();
    }

    /** Submits a task the way its page does: the fields through the upload servlet, taskID and transition in the URL. */
    private String submit(String taskID, String transition, String... fields) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        // Fields come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return follow("/bpm2/submitTask.action", form, "taskID", taskID, "transitionTo", transition);
    }

    private String register(String custID, String amount) throws Exception {
        String task = start(custID);
        // The amount picks the route: in these tests 1500 and 5000 stop at approve, while 200 runs
        // through to the end with a total of 210.
        submit(task, "submit", "amount", amount, "grade", "1", "mobile", "13800000000", "email", "c@example.com",
                "sender", "service", "mailSubject", "Request", "mailBody", "Body", "smsContent", "Hi", "smsContent2", "Hi2");
        return db.queryForObject("SELECT INST_ID FROM TBL_BPM_TASK WHERE TASK_ID=?", String.class, task);
    }

    private String activeTask(String instID) {
        // Returns the greatest TASK_ID among the instance's open tasks, or null when none is open.
        return value("SELECT TASK_ID FROM TBL_BPM_TASK WHERE INST_ID=? AND TASK_STATE IN ('waiting','processing','appoint','backed') ORDER BY TASK_ID DESC", instID);
    }

    private String instState(String instID) {
        // Yields state and node joined by a colon, e.g. "active:approve", or null once the
        // instance row is gone, which is how deleteInst is checked.
        return value("SELECT INST_STATE || ':' || CUR_NODE_NAME FROM TBL_BPM_INSTANCE WHERE INST_ID=?", instID);
    }

    /** Uploads a definition file with the given key and nodes, as FileUploadServlet hands it on. */
    private String upload(String key, String nodes) throws Exception {
        // The file goes into the upload folder under the context root as key.xml, the second name
        // in uploadFileName below.
        File dir = new File(servletContext.getRealPath("/"), "upload");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, key + ".xml"));
        // The template runs start, then work assigned to the current user, then end through
        // "finish". nodes are spliced inside work just before that transition, so a caller can
        // close work early and add nodes; the template's tail then closes the caller's last task.
        out.write(("<process name=\"" + key + "\" text=\"" + key + "\"><start name=\"start\"><transition to=\"work\"/></start>"
                + "<task name=\"work\" assignType=\"assignee\" assignExpr=\"#{sysCurrentUser}\">" + nodes
                + "<transition name=\"finish\" to=\"end\"/></task><end name=\"end\"/></process>").getBytes("UTF-8"));
        out.close();
        Map<String, String> form = new HashMap<String, String>();
        form.put("operFlag", "add");
        form.put("uploadFileName", "local.xml;" + key + ".xml");
        return follow("/bpm2/definitionUpload.action", form);
    }

    public void testApplicationInitLoadsDeployedDefinitions() throws Exception {
        BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New("sample");
        Set<String> kinds = new HashSet<String>();
        // Twelve node names give 11 distinct types, so exactly two nodes of the sample share a
        // type.
        for (String node : "start init register calc check approve review wait join notify sms end".split(" ")) {
            kinds.add(definition.getNode(node).getType());
        }
        assertEquals(11, kinds.size());
        assertNotNull(SmartCRMAppContext.getAppContext().getProcessFromCache_New("sampleSub"));
    }

    public void testDefinitionList() throws Exception {
        assertEquals("/acrm/bpm2/DefinitionList.jsp", follow("/bpm2/definitionList.action", null));
        // With operFlag createInstance the same list goes to the start page; at least sample and
        // sampleSub must be listed.
        assertEquals("/acrm/bpm2/DefinitionStart.jsp", follow("/bpm2/definitionList.action", null, "operFlag", "createInstance"));
        assertTrue(((List<?>) attr("definitionList")).size() >= 2);
    }

    public void testDefinitionUpload() throws Exception {
        // Stripping everything up to the last '/' leaves the action name; a new upload is stored
        // inactive as version 1, file upDemo.1.xml.
        assertEquals("definitionList.action", upload("upDemo", "").replaceAll(".*/", ""));
        assertEquals("inactive:upDemo.1.xml", value("SELECT STATUS || ':' || DEF_FILE FROM TBL_BPM_DEFINITION WHERE DEF_KEY='upDemo'"));
        // Uploading the same key again is refused with a message naming the key; a request with no
        // uploadFileName is refused too.
        upload("upDemo", "");
        assertTrue(((String) attr("PAGE_ERROR_MESSAGE")).contains("upDemo"));
        follow("/bpm2/definitionUpload.action", Collections.singletonMap("operFlag", "add"));
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testUpdateDefinition() throws Exception {
        upload("updDemo", "");
        assertEquals("/acrm/bpm2/DefinitionUpdate.jsp", follow("/bpm2/updateDefinition.action", null, "defKey", "updDemo", "operFlag", "init"));
        // Stand-alone with an empty data form code is rejected on that field; the second save with
        // a code and isStandAlone 0 is stored.
        follow("/bpm2/updateDefinition.action", null, "defKey", "updDemo", "operFlag", "save", "isStandAlone", "1", "dataFormCode", "");
        assertTrue(((Map<?, ?>) attr("errorMessage")).containsKey("dataFormCode"));
        follow("/bpm2/updateDefinition.action", null, "defKey", "updDemo", "operFlag", "save", "isStandAlone", "0", "dataFormCode", "BPM_DATA_UPD");
        assertEquals("0:BPM_DATA_UPD", value("SELECT IS_STAND_ALONE || ':' || DATA_FORM_CODE FROM TBL_BPM_DEFINITION WHERE DEF_KEY='updDemo'"));
    }

    public void testDeployDefintion() throws Exception {
        upload("depDemo", "<variable name=\"note\" text=\"Note\" access=\"write\"/>");
        // An unknown key yields an error message instead of a deployment.
        follow("/bpm2/deployDefintion.action", null, "defKey", "missing");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        follow("/bpm2/updateDefinition.action", null, "defKey", "depDemo", "operFlag", "save", "isStandAlone", "1", "dataFormCode", "BPM_DATA_DEP");
        follow("/bpm2/deployDefintion.action", null, "defKey", "depDemo");
        assertEquals("active", value("SELECT STATUS FROM TBL_BPM_DEFINITION WHERE DEF_KEY='depDemo'"));
        assertNotNull(SmartCRMAppContext.getAppContext().getProcessFromCache_New("depDemo"));
        // COUNT(NOTE) only runs if deploying created BPM_DATA_DEP with a NOTE column from the
        // variable; no instance was started, so it holds no rows.
        assertEquals(0, db.queryForInt("SELECT COUNT(NOTE) FROM BPM_DATA_DEP"));
    }

    /** Saves and deploys an uploaded definition, then adds its detail form with the given fields in the form designer. */
    private void deployWithDetailForm(String key, String dataFormCode, String fieldCodes) throws Exception {
        follow("/bpm2/updateDefinition.action", null, "defKey", key, "operFlag", "save", "isStandAlone", "1", "dataFormCode", dataFormCode);
        follow("/bpm2/deployDefintion.action", null, "defKey", key);
        // The data table that deploying created for the form code.
        Long table = Long.valueOf(value("SELECT ID FROM DFL2_TABLE WHERE TABLE_CODE=?", dataFormCode));
        // The detail form joins the form group of the table's existing form; seqNum 2 orders it
        // after that form.
        follow("/dfl2/form/save.action", null, "operFlag", "add", "tableID", table.toString(), "formGroupID", value("SELECT FORM_GROUP_ID FROM DFL2_FORM WHERE TABLE_ID=?", table),
                "formName", key + " detail", "formType", "detail", "resolveType", "form", "rowCols", "1", "isEnabled", "1", "seqNum", "2");
        // string_to_array splits the space-separated codes and string_agg joins the matching field
        // IDs with commas, e.g. "qty kind" gives two IDs such as "31,32".
        follow("/dfl2/item/itemsCopy.action", null, "formID", value("SELECT ID FROM DFL2_FORM WHERE TABLE_ID=? AND FORM_TYPE='detail'", table),
                "fieldIDs", value("SELECT string_agg(ID::text, ',') FROM DFL2_TABLE_FIELD WHERE TABLE_ID=? AND FIELD_CODE = ANY(string_to_array(?, ' '))", table, fieldCodes));
    }

    /** A definition of one's own with an and/or decision: uploaded, deployed, its detail form added in the form designer, run. */
    public void testDeployedDefinitionRuns() throws Exception {
        // These nodes close work early with a submit to route, so the template's finish transition
        // and closing tag end the check task. With qty 50 the condition is true for kind A (50 >
        // 10 and A) and false for B, since 50 is not over 100. A therefore reaches check and B the
        // end, as the runs below expect.
        upload("decDemo", "<variable name=\"qty\" validateType=\"number\" access=\"write\"/><variable name=\"kind\" access=\"write\"/>"
                + "<transition name=\"submit\" to=\"route\"/></task><decision name=\"route\"><transition name=\"big\" to=\"check\">"
                + "<condition expr=\"#{qty} &gt; 10 and #{kind} == 'A' or #{qty} &gt; 100\"/></transition><transition name=\"default\" to=\"end\"/>"
                + "</decision><task name=\"check\" assignType=\"assignee\" assignExpr=\"#{sysCurrentUser}\">");
        deployWithDetailForm("decDemo", "BPM_DATA_DEC", "qty kind");
        String[][] runs = { { "A", "active:check" }, { "B", "ended:end" } };
        for (String[] run : runs) {
            assertEquals("/acrm/bpm2/ProcessTask.jsp", follow("/bpm2/startInstance.action", null, "defKey", "decDemo", "skipFlag", "true"));
            String task = ((BPM2TaskPO) attr("curTaskObj")).getTaskID();
            submit(task, "submit", "qty", "50", "kind", run[0]);
            assertEquals(run[1], instState(value("SELECT INST_ID FROM TBL_BPM_TASK WHERE TASK_ID=?", task)));
        }
    }

    /** A mail the process asks to have audited, sent by AddSendEmail, waits for the audit. */
    public void testAddSendEmailNeedAudit() throws Exception {
        String vars = "";
        // Each field the listener reads is declared writable so the submitted form can fill it.
        for (String var : "needAudit sender email mailSubject mailBody".split(" ")) {
            vars += "<variable name=\"" + var + "\" access=\"write\"/>";
        }
        // The listener is attached to the submit transition, so the mail is created when work is
        // submitted.
        upload("auditDemo", vars + "<transition name=\"submit\" to=\"end\"><event-listener class=\"com.garvatia.acrm.bpm2.interaction.AddSendEmail\"/></transition>");
        deployWithDetailForm("auditDemo", "BPM_DATA_AUDIT", "needAudit sender email mailSubject mailBody");
        follow("/bpm2/startInstance.action", null, "defKey", "auditDemo", "skipFlag", "true");
        submit(((BPM2TaskPO) attr("curTaskObj")).getTaskID(), "submit", "needAudit", "1", "sender", "service", "email", "a@example.com",
                "mailSubject", "Audit me", "mailBody", "Body");
        // needAudit 1 keeps the mail interaction in state waitAudit with NEED_AUDIT set, found
        // through its subject.
        assertEquals("waitAudit:1", value("SELECT i.STATE || ':' || i.NEED_AUDIT FROM TBL_INTERACTIONS i, TBL_INTERACTION_EMAIL_OUT o"
                + " WHERE o.INTERACTION_ID=i.INTERACTION_ID AND o.MAIL_SUBJECT='Audit me'"));
    }

    /** A decision named like the end of a reserved word, its condition with a word operator: deployed and run. */
    public void testDeployedWordOperatorDecisionRuns() throws Exception {
        // The condition uses the word operator in: kind A is in 'AB' and reaches check, C is not
        // and ends, as the runs below expect.
        upload("inDemo", "<variable name=\"kind\" access=\"write\"/><transition name=\"submit\" to=\"appoint\"/></task>"
                + "<decision name=\"appoint\"><transition name=\"big\" to=\"check\"><condition expr=\"#{kind} in 'AB'\"/></transition>"
                + "<transition name=\"default\" to=\"end\"/></decision><task name=\"check\" assignType=\"assignee\" assignExpr=\"#{sysCurrentUser}\">");
        deployWithDetailForm("inDemo", "BPM_DATA_IN", "kind");
        // The deployment must succeed despite the decision's name and the word operator.
        assertEquals("active", value("SELECT STATUS FROM TBL_BPM_DEFINITION WHERE DEF_KEY='inDemo'"));
        String[][] runs = { { "A", "active:check" }, { "C", "ended:end" } };
        for (String[] run : runs) {
            follow("/bpm2/startInstance.action", null, "defKey", "inDemo", "skipFlag", "true");
            String task = ((BPM2TaskPO) attr("curTaskObj")).getTaskID();
            submit(task, "submit", "kind", run[0]);
            assertEquals(run[1], instState(value("SELECT INST_ID FROM TBL_BPM_TASK WHERE TASK_ID=?", task)));
        }
    }

    public void testUndeployDefinition() throws Exception {
        upload("undDemo", "");
        follow("/bpm2/updateDefinition.action", null, "defKey", "undDemo", "operFlag", "save", "isStandAlone", "1", "dataFormCode", "BPM_DATA_UND");
        follow("/bpm2/deployDefintion.action", null, "defKey", "undDemo");
        assertNotNull(SmartCRMAppContext.getAppContext().getProcessFromCache_New("undDemo"));
        // Undeploying removes the definition from the cache and sets it back to inactive.
        follow("/bpm2/undeployDefinition.action", null, "defKey", "undDemo");
        assertNull(SmartCRMAppContext.getAppContext().getProcessFromCache_New("undDemo"));
        assertEquals("inactive", value("SELECT STATUS FROM TBL_BPM_DEFINITION WHERE DEF_KEY='undDemo'"));
    }

    public void testDeleteDefinition() throws Exception {
        upload("delDemo", "");
        follow("/bpm2/deleteDefinition.action", null, "defKey", "delDemo");
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_BPM_DEFINITION WHERE DEF_KEY='delDemo'"));
        // Deleting also removes the definition's rows from TBL_SYS_USER_BUSINESSES.
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_SYS_USER_BUSINESSES WHERE BUSI_KEY='delDemo'"));
    }

    public void testOrderDefinition() throws Exception {
        // Each key's order is its position in the list, with the unknown key keeping its slot:
        // sampleSub gets 1 and sample gets 3.
        follow("/bpm2/orderDefinition.action", null, "defKey", "sampleSub", "defKey", "missing", "defKey", "sample");
        assertEquals("1:3", value("SELECT MIN(DEF_ORDER) || ':' || MAX(DEF_ORDER) FROM TBL_BPM_DEFINITION WHERE DEF_KEY IN ('sample','sampleSub')"));
        assertEquals("3", value("SELECT DEF_ORDER FROM TBL_BPM_DEFINITION WHERE DEF_KEY='sample'"));
    }

    public void testItemDefineList() throws Exception {
        follow("/bpm2/itemDefineList.action", null, "tableCode", "BPM_DATA_SAMPLE");
        // The sample data table has 14 fields; an empty table code gives an error message.
        assertEquals(14, ((List<?>) attr("fieldList")).size());
        follow("/bpm2/itemDefineList.action", null, "tableCode", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testDefinitionActionSave() throws Exception {
        // The action ID is the definition key and the action name joined by an underscore, e.g.
        // sample_print.
        String[] print = { "operFlag", "add", "defKey", "sample", "actionName", "print", "actionText", "Print", "instState", "active", "actionUrl", "/bpm2/getInstDetail.action" };
        assertEquals("/acrm/bpm2/ActionList.jsp", follow("/bpm2/save.action", null, print));
        assertEquals("Print", value("SELECT ACTION_TEXT FROM TBL_BPM_DEFINITION_ACTION WHERE ACTION_ID='sample_print'"));
        // The same add again is rejected on actionName as a duplicate.
        follow("/bpm2/save.action", null, print);
        assertTrue(((Map<?, ?>) attr("errorMessage")).containsKey("actionName"));
        follow("/bpm2/save.action", null, "operFlag", "add", "defKey", "sample", "actionName", "mail", "actionText", "", "instState", "active");
        // An empty text with neither a URL nor a script yields three field errors.
        assertEquals(3, ((Map<?, ?>) attr("errorMessage")).size());
    }

    public void testDefinitionActionListLoadDelete() throws Exception {
        follow("/bpm2/save.action", null, "operFlag", "add", "defKey", "sample", "actionName", "copy", "actionText", "Copy", "instState", "ended", "actionJS", "copy()");
        follow("/bpm2/list.action", null, "defKey", "sample");
        assertFalse(((List<?>) attr("actionList")).isEmpty());
        // Only operFlag modify loads the edit page; any other flag sets an error message.
        assertEquals("/acrm/bpm2/ActionEdit.jsp", follow("/bpm2/load.action", null, "defKey", "sample", "operFlag", "modify", "actionID", "sample_copy"));
        follow("/bpm2/load.action", null, "defKey", "sample", "operFlag", "other");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        follow("/bpm2/delete.action", null, "actionID", "sample_copy", "defKey", "sample");
        assertNull(value("SELECT ACTION_ID FROM TBL_BPM_DEFINITION_ACTION WHERE ACTION_ID='sample_copy'"));
    }

    public void testStartInstance() throws Exception {
        String task = start("S01");
        String inst = db.queryForObject("SELECT INST_ID FROM TBL_BPM_TASK WHERE TASK_ID=?", String.class, task);
        // The started instance stays inactive at register until its first submit, and its data
        // record already has SENDTYPE 'M'.
        assertEquals("inactive:register", instState(inst));
        assertEquals("M", value("SELECT SENDTYPE FROM BPM_DATA_SAMPLE WHERE INST_ID=?", inst));
        register("S01", "5000");
        // Without skipFlag the start lands on the instance list page instead of a task.
        assertEquals("/acrm/bpm2/InstList.jsp", follow("/bpm2/startInstance.action", null, "defKey", "sample", "custID", "S01"));
        follow("/bpm2/startInstance.action", null, "defKey", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testSubmitTask() throws Exception {
        String big = register("S02", "1500");
        assertEquals("active:approve", instState(big));
        // The mail created during register is tied to the instance through
        // TBL_INTERACTION_CASE_RELA and carries the submitted subject.
        assertEquals("Request", value("SELECT o.MAIL_SUBJECT FROM TBL_INTERACTION_EMAIL_OUT o, TBL_INTERACTION_CASE_RELA r WHERE o.INTERACTION_ID=r.INTERACTION_ID AND r.CASE_ID=?", big));
        String small = register("S03", "200");
        assertEquals("ended:end", instState(small));
        assertEquals("210", value("SELECT TOTAL FROM BPM_DATA_SAMPLE WHERE INST_ID=?", small));
        // Submitting with an empty transition is refused with this exact message.
        submit(activeTask(big), "");
        assertEquals("transition required", attr("PAGE_ERROR_MESSAGE"));
    }

    public void testResumeInstance() throws Exception {
        String inst = register("S04", "5000");
        // agree starts a sub-process whose survey page is outside /bpm2/, so follow stops and
        // returns that URL with the sub-instance, its task and survey form 60001.
        String to = submit(activeTask(inst), "agree");
        String sub = ((BPM2InstancePO) attr("instObj")).getInstID();
        assertEquals("/survey2/surveyLoad.action?instID=" + sub + "&taskID=" + activeTask(sub) + "&surveyFormID=60001", to);
        // Finishing the sub-process leaves the parent waiting at wait until it is resumed with the
        // go transition.
        submit(activeTask(sub), "finish");
        assertEquals("active:wait", instState(inst));
        follow("/bpm2/resumeInstance.action", null, "instID", inst, "transition", "go");
        assertEquals("ended:end", instState(inst));
        // Two SMS are expected for the customer, one for each of the two texts entered at
        // register.
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM TBL_INTERACTION_SMS_OUT WHERE MOBILE='13800000000' AND SMS_CONTENT IN ('Hi','Hi2')"
                + " AND INTERACTION_ID IN (SELECT INTERACTION_ID FROM TBL_INTERACTIONS WHERE CUST_ID='S04')"));
        // Resuming without a transition is refused with the same message as an empty submit.
        follow("/bpm2/resumeInstance.action", null, "instID", inst);
        assertEquals("transition required", attr("PAGE_ERROR_MESSAGE"));
    }

    public void testCancelTask() throws Exception {
        String inst = register("S05", "5000");
        // Cancelling the approve task sends the instance back to register, where the new task is
        // in state backed.
        follow("/bpm2/cancelTask.action", null, "taskID", activeTask(inst));
        assertEquals("backed", value("SELECT TASK_STATE FROM TBL_BPM_TASK WHERE TASK_ID=?", activeTask(inst)));
        assertEquals("active:register", instState(inst));
    }

    public void testSurveySummarySubmit() throws Exception {
        String inst = register("S06", "5000");
        submit(activeTask(inst), "agree");
        String sub = ((BPM2InstancePO) attr("instObj")).getInstID();
        String task = activeTask(sub);
        // Status 2 with a next call time turns the task into an appointment and counts one call;
        // status 0 then ends the sub-process.
        follow("/bpm2/surveySummarySubmit.action", null, "taskID", task, "taskStatus", "2", "remark", "no answer", "nextCallTime", "2030-01-01 10:00:00");
        assertEquals("appoint:1", value("SELECT TASK_STATE || ':' || CALL_COUNT FROM TBL_BPM_TASK WHERE TASK_ID=?", task));
        follow("/bpm2/surveySummarySubmit.action", null, "taskID", task, "taskStatus", "0", "remark", "done");
        assertEquals("ended:end", instState(sub));
        assertEquals("active:wait", instState(inst));
        // Each of the two survey submits writes one surveysubmit log row.
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM TBL_BPM_TASK_LOG WHERE TASK_ID=? AND ACTION_TYPE='surveysubmit'", task));
    }

    /**
     * Direct mail created from an instance: the receiver the form lacks comes from the customer record. The
     * action reads the form record keyed by the instance ID, so the record takes that ID for the call.
     */
    public void testPostCreateFromInstance() throws Exception {
        db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME) VALUES ('S18', 'Lin')");
        String inst = register("S18", "100");
        String recordID = value("SELECT ID FROM BPM_DATA_SAMPLE WHERE INST_ID=?", inst);
        // The record's own ID is put back right after the call, before the assertion, so queries
        // that use it still find the record.
        db.update("UPDATE BPM_DATA_SAMPLE SET ID=INST_ID WHERE INST_ID=?", inst);
        call("/acrm/post/sendCreate.action", "operFlag", "init", "instID", inst);
        db.update("UPDATE BPM_DATA_SAMPLE SET ID=? WHERE INST_ID=?", recordID, inst);
        // The receiver name comes from the customer row inserted above and the phone from the
        // mobile entered at register.
        assertEquals("Lin|13800000000", attr("receiver") + "|" + attr("contact_phone"));
    }

    /** The survey task of the sub-process, answered and finished, moves the sub-process to its end. */
    public void testSurveyTaskFinished() throws Exception {
        db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME) VALUES ('S17', 'Sam')");
        String inst = register("S17", "5000");
        submit(activeTask(inst), "agree");
        String sub = ((BPM2InstancePO) attr("instObj")).getInstID();
        String task = activeTask(sub);
        // surveyFormID is the attribute left by the previous submit that started the sub-process.
        assertEquals("/acrm/survey2/SurveyWhole.jsp", follow("/survey2/surveyLoad.action", null, "instID", sub, "taskID", task,
                "surveyFormID", (String) attr("surveyFormID")));
        follow("/survey2/surveySubmit.action", null, "taskID", task, "F60003", "Y", "lastQuestionCode", "F60003", "submitType", "finish");
        // Splitting on ?, & and = gives the path followed by name/value pairs, e.g.
        // "/bpm2/a.action?taskID=5" gives "/bpm2/a.action", "taskID", "5", which follow takes as
        // parameters.
        String[] to = ((String) attr("forwardPath")).split("[?&=]");
        follow(to[0], null, Arrays.copyOfRange(to, 1, to.length));
        // After finishing, the task is completed with BUSI_STATE 10 and the survey row holds the
        // answer Y.
        assertEquals("completed:10:Y", value("SELECT TASK_STATE || ':' || BUSI_STATE || ':' || F60003 FROM TBL_BPM_TASK t, SURVEY2_DATA_60001 d"
                + " WHERE d.TASK_ID=t.TASK_ID AND t.TASK_ID=?", task));
        assertEquals("ended:end", instState(sub));
        assertEquals("active:wait", instState(inst));
    }

    public void testLoadAndViewRecord() throws Exception {
        String inst = register("S07", "300");
        follow("/bpm2/loadRecord.action", null, "instID", inst);
        assertEquals(inst, attr("instID"));
        assertNotNull(attr("record"));
        String id = value("SELECT ID FROM BPM_DATA_SAMPLE WHERE INST_ID=?", inst);
        assertEquals("/acrm/bpm2/FormRecord.jsp", follow("/bpm2/viewRecord.action", null, "tableCode", "BPM_DATA_SAMPLE", "recordID", id));
    }

    public void testProcessTask() throws Exception {
        String inst = register("S08", "5000");
        String task = activeTask(inst);
        assertEquals("/acrm/bpm2/ProcessTask.jsp", follow("/bpm2/processTask.action", null, "taskID", task));
        // Opening a task makes it processing by the current user; the approve node offers two
        // transitions.
        assertEquals("processing:admin", value("SELECT TASK_STATE || ':' || ACCEPTOR FROM TBL_BPM_TASK WHERE TASK_ID=?", task));
        assertEquals(2, ((List<?>) attr("transitionList")).size());
        follow("/bpm2/processTaskGuide.action", null, "taskID", task);
        assertEquals(task, ((BPM2TaskPO) attr("curTaskObj")).getTaskID());
        // The lowest TASK_ID is the register task that was already submitted, so opening it is
        // refused.
        follow("/bpm2/processTask.action", null, "taskID", value("SELECT MIN(TASK_ID) FROM TBL_BPM_TASK WHERE INST_ID=?", inst));
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testPersonnalTaskLists() throws Exception {
        String inst = register("S09", "5000");
        // Assigning the task to admin makes it a personal task, so the search by definition and
        // customer finds exactly one, with no form ID.
        follow("/bpm2/assignTaskSubmit.action", null, "taskIDs", activeTask(inst), "destUserID", "admin");
        assertEquals("/acrm/bpm2/TaskSearch.jsp", follow("/bpm2/searchPersonnalActiveTasks.action", null, "operFlag", "init"));
        follow("/bpm2/searchPersonnalActiveTasks.action", null, "defKey", "sample", "custID", "S09");
        assertEquals(1, ((List<?>) attr("taskList")).size());
        assertNull(((List<BPM2TaskPO>) attr("taskList")).get(0).getFormID());
        // A from date after the to date is rejected.
        follow("/bpm2/searchPersonnalActiveTasks.action", null, "fromTime", "2030-01-02", "toTime", "2030-01-01");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        // An expiry one day in the past makes the task show in the overtime list.
        db.update("UPDATE TBL_BPM_TASK SET EXP_TIME=now() - interval '1 day' WHERE TASK_ID=?", activeTask(inst));
        follow("/bpm2/searchPersonnalOvertimeTasks.action", null);
        assertFalse(((List<?>) attr("taskList")).isEmpty());
    }

    public void testPoolTaskLists() throws Exception {
        String inst = register("S10", "5000");
        follow("/bpm2/searchPoolActiveTasks.action", null, "instID", inst);
        assertEquals(1, ((List<?>) attr("taskList")).size());
        // A pool task reports the name of group 01 as its assignment description.
        assertEquals(SmartCRMAppContext.getAppContext().getGroupName("01"), ((List<BPM2TaskPO>) attr("taskList")).get(0).getAssignExprDesc());
        // An appointment whose due time passed an hour ago is listed as due.
        db.update("UPDATE TBL_BPM_TASK SET TASK_STATE='appoint', DUE_TIME=now() - interval '1 hour' WHERE TASK_ID=?", activeTask(inst));
        follow("/bpm2/searchPoolDuetimeTasks.action", null);
        assertFalse(((List<?>) attr("taskList")).isEmpty());
    }

    public void testAssignTaskSubmit() throws Exception {
        String inst = register("S11", "5000");
        String task = activeTask(inst);
        follow("/bpm2/batchTaskAssignLoad.action", null, "defKey", "sample");
        assertFalse(((List<?>) attr("userList")).isEmpty());
        follow("/bpm2/assignTaskSubmit.action", null, "taskIDs", task, "destUserID", "admin");
        // The success count is a string attribute; the assignment writes the single log row
        // checked next.
        assertEquals("1", attr("totalSuccess"));
        assertEquals("admin", value("SELECT ACCEPTOR FROM TBL_BPM_TASK WHERE TASK_ID=?", task));
        follow("/bpm2/taskLogList.action", null, "taskID", task);
        assertEquals(1, ((List<?>) attr("taskLogList")).size());
        follow("/bpm2/taskDetail.action", null, "taskID", task);
        assertEquals(task, ((BPM2TaskPO) attr("taskBean")).getTaskID());
    }

    public void testSearchInsts() throws Exception {
        String inst = register("S12", "5000");
        assertEquals("/acrm/bpm2/InstSearch.jsp", follow("/bpm2/searchInsts.action", null, "operFlag", "init"));
        follow("/bpm2/searchInsts.action", null, "defKey", "sample", "custID", "S12");
        assertEquals(inst, ((BPM2InstancePO) ((List<?>) attr("instList")).get(0)).getInstID());
        follow("/bpm2/getInstDetail.action", null, "instID", inst);
        // The instance has two tasks after register: the submitted register task and the open
        // approve task.
        assertEquals(2, ((List<?>) attr("instTaskList")).size());
        String interaction = value("SELECT INTERACTION_ID FROM TBL_INTERACTION_CASE_RELA WHERE CASE_ID=?", inst);
        assertEquals("/acrm/bpm2/InstDetail.jsp", follow("/bpm2/searchInstsByInteractionID.action", null, "interactionID", interaction));
        assertEquals(inst, ((BPM2InstancePO) attr("instObj")).getInstID());
        assertEquals("/acrm/bpm2/InstExport.jsp", follow("/bpm2/instDataExport.action", null, "defKey", "sample"));
    }

    /** Searched by my groups, an instance whose creator is in two of them is listed once. */
    public void testSearchInstsOfMyGroups() throws Exception {
        register("S20", "5000");
        // Adding admin to a second group puts the creator in two groups; logging in again rebuilds
        // the token with the new group, and finally removes the row for the other tests.
        db.update("INSERT INTO TBL_SYS_USER_GROUPS (USER_ID, GROUP_ID) VALUES ('admin', '0501')");
        try {
            request.getSession().removeAttribute("SESSION_AUTHOR_TOKEN");
            login("admin", "admin123");
            follow("/bpm2/searchInsts.action", null, "defKey", "sample", "custID", "S20", "groupBound", "true");
            assertEquals(1, ((List<?>) attr("instList")).size());
        } finally {
            db.update("DELETE FROM TBL_SYS_USER_GROUPS WHERE USER_ID='admin' AND GROUP_ID='0501'");
        }
    }

    public void testInstanceOperations() throws Exception {
        String inst = register("S13", "5000");
        String interaction = value("SELECT INTERACTION_ID FROM TBL_INTERACTION_CASE_RELA WHERE CASE_ID=?", inst);
        follow("/bpm2/repeatInteraction.action", null, "instID", inst, "instRemark", "again", "interactionID", interaction);
        follow("/bpm2/repeatInst.action", null, "instID", inst, "instRemark", "again", "interactionID", interaction);
        // Two repeats, one per action, bring CUST_REQ_TIMES to 3.
        assertEquals("3", value("SELECT CUST_REQ_TIMES FROM TBL_BPM_INSTANCE WHERE INST_ID=?", inst));
        follow("/bpm2/upgradeInst.action", null, "instID", inst, "instRemark", "urgent", "interactionID", interaction);
        // Upgrading reassigns the open task to group 0501.
        assertEquals(",0501,", value("SELECT ASSIGN_EXPR FROM TBL_BPM_TASK WHERE TASK_ID=?", activeTask(inst)));
        follow("/bpm2/cancelInst.action", null, "instID", inst);
        assertEquals("canceled", instState(inst).split(":")[0]);
        // A cancelled instance cannot be repeated; deleting it then removes the instance row, so
        // instState gives null.
        follow("/bpm2/repeatInst.action", null, "instID", inst, "instRemark", "again", "interactionID", interaction);
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        follow("/bpm2/deleteInst.action", null, "instID", inst);
        assertNull(instState(inst));
    }

    public void testTaskCreateExecute() throws Exception {
        assertEquals("/acrm/bpm2/TaskCreate.jsp", follow("/bpm2/taskCreateGuide.action", null, "tableCode", "BPM_DATA_SAMPLE"));
        start("S14"); // its record has an instance and no batch: skipped
        // Records with no instance are removed so only IMP1, with batch B1, is left for the batch
        // start.
        db.update("DELETE FROM BPM_DATA_SAMPLE WHERE INST_ID IS NULL");
        db.update("INSERT INTO BPM_DATA_SAMPLE (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, BATCH_NUM, CUST_ID, AMOUNT) VALUES ('IMP1', now(), 'admin', now(), 'admin', 'B1', 'S14', 300)");
        follow("/bpm2/taskCreateExecute.action", null, "defKey", "sample", "tableCode", "BPM_DATA_SAMPLE", "taskNodeName", "register");
        // The batch start writes the new instance ID back into the record and leaves it active at
        // register.
        String inst = value("SELECT INST_ID FROM BPM_DATA_SAMPLE WHERE ID='IMP1'");
        assertEquals("active:register", instState(inst));
        assertNotNull(activeTask(inst));
        // An unknown table code gives an error message.
        follow("/bpm2/taskCreateExecute.action", null, "defKey", "sample", "tableCode", "NO_TABLE");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testTaskNodesAndSearchItems() throws Exception {
        follow("/bpm2/refreshTaskNodeList.action", null, "defKey", "sample");
        // The sample process has five task nodes.
        assertEquals(5, ((List<?>) attr("taskNodeList")).size());
        assertEquals("/acrm/bpm2/SearchFormItem.jsp", follow("/bpm2/loadSearchFormItem.action", null, "defKey", "sample"));
        follow("/bpm2/refreshTaskNodeList.action", null, "defKey", "none");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testBPMInstanceOvertimeCheck() throws Exception {
        String inst = register("S15", "5000");
        String task = activeTask(inst);
        db.update("UPDATE TBL_BPM_TASK SET EXP_TIME=now() - interval '1 day' WHERE TASK_ID=?", task);
        // The overdue task is completed through the overTime transition, which takes the instance
        // to its end.
        assertTrue(new BPMInstanceOvertimeCheck().run(new ScheduleTaskBean()));
        assertEquals("completed:overTime", value("SELECT TASK_STATE || ':' || LEAVE_TRANSITION_NAME FROM TBL_BPM_TASK WHERE TASK_ID=?", task));
        assertEquals("ended:end", instState(inst));
    }

    public void testPoolWaitingTaskRefresh() throws Exception {
        register("S16", "5000");
        AuthorToken me = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        // The job only counts messages for online users, so the session's token is registered and
        // removed again in finally.
        SmartCRMAppContext.getAppContext().addOnlineUser(me);
        ScheduleTaskBean task = new ScheduleTaskBean();
        task.setTaskName("bpm2PoolWaitingTask");
        try {
            new PoolWaitingTaskRefresh().run(task);
            // The count is kept in the group message map under the job's task name.
            assertTrue(me.getGroupMsgMap().get("bpm2PoolWaitingTask").getCount() > 0);
        } finally {
            SmartCRMAppContext.getAppContext().removeOnlineUser(me.getUserID());
        }
    }

    /** A task sent back to me and a campaign task of mine whose call is due, counted in my messages. */
    public void testPersonnalTaskRefreshes() throws Exception {
        String inst = register("S18", "5000");
        // Sending the task back with a memo creates a backed task, which
        // PersonnalBackedTaskRefresh counts.
        submit(activeTask(inst), "back", "sysTaskMemo", "redo");
        db.update("INSERT INTO CAMPAIGN2_DEFINITION (CAMPAIGN_ID, CAMPAIGN_NAME, CAMPAIGN_STATUS) VALUES ('C18', 'C18', '1')");
        // A campaign task of admin whose next call is an hour overdue, for
        // PersonnalDuetimeCampaignTaskRefresh to count.
        db.update("INSERT INTO CAMPAIGN2_TASK (TASK_ID, CAMPAIGN_ID, USER_ID, TASK_STATUS, IS_ENABLED, CALL_COUNT, NEXT_CALLTIME)"
                + " VALUES ('T18', 'C18', 'admin', '11', '1', 0, now() - interval '1 hour')");
        AuthorToken me = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        SmartCRMAppContext.getAppContext().addOnlineUser(me);
        try {
            for (ScheduleTask job : new ScheduleTask[] { new PersonnalBackedTaskRefresh(), new PersonnalDuetimeCampaignTaskRefresh() }) {
                ScheduleTaskBean bean = new ScheduleTaskBean();
                // Each job files its count in the user message map under the bean's task name,
                // here the job's simple class name.
                bean.setTaskName(job.getClass().getSimpleName());
                job.run(bean);
                assertTrue(me.getUserMsgMap().get(bean.getTaskName()).getCount() > 0);
            }
        } finally {
            SmartCRMAppContext.getAppContext().removeOnlineUser(me.getUserID());
        }
    }
}
