/*
 * Exercises the questionnaire, question and option actions end to end. Each test builds data
 * through the shared helpers, posts request parameters to an action path with call, and then
 * checks three things: the view or action path that call returns, the request attributes the
 * action left behind, and table rows read back through db. twoQuestions fills the shared formID,
 * q1 and q2 fields. formValue and optionIDs read from whatever formID or option list the latest
 * setup or call left. Questionnaires are told apart by name, so each test uses its own name.
 */
package com.garvatia.acrm.survey2;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;

/** Questionnaires, their questions and options, through SurveyFormAction. */
public class SurveyFormActionTest extends Survey2TestCase {

    /**
     * Set either by twoQuestions or by a test's own newForm call; formValue reads formID, so
     * formID must be set before formValue is used.
     */
    private String formID, q1, q2;

    /** A questionnaire "name": q1 single choice Y/N, q2 multiple choice A/B/C. */
    private void twoQuestions(String name) throws Exception {
        formID = newForm(name, "surveyWhole");
        // The third argument is the question type, as in testItemSave: "1" makes the single-choice
        // radio and "2" the multiple-choice checkbox; testItemList reads type 2 back from the
        // second question.
        q1 = newItem(formID, name + " q1", "1", "radio");
        q2 = newItem(formID, name + " q2", "2", "checkbox");
        // The codes Y, N, A, B and C are the option IDs that the option actions and optionIDs
        // address, and the last argument is the sequence number that orders the list, so q2 lists
        // as A, B, C.
        newOption(q1, "Y", "Yes", "1");
        newOption(q1, "N", "No", "2");
        newOption(q2, "A", "Price", "1");
        newOption(q2, "B", "Service", "2");
        newOption(q2, "C", "Nothing", "3");
    }

    private String formValue(String column) {
        // The column name is spliced into the SQL, so callers pass only fixed column names; the
        // result is read as a String even for numeric columns such as FORM_GROUP_ID, which
        // testFormSave then binds as a parameter.
        return db.queryForObject("SELECT " + column + " FROM DFL2_FORM WHERE ID=?", String.class, Long.valueOf(formID));
    }

    /**
     * Reads the option list left by the last optionList call, so that call must come first.
     */
    private String optionIDs() {
        StringBuilder ids = new StringBuilder();
        for (Object o : (List<?>) attr("childOptionBeanList")) {
            // Joins each option's code and enabled flag with no separator: three enabled options
            // A, B, C give "A1B1C1", and a disabled N gives "N0". Single-character codes keep the
            // result unambiguous.
            ids.append(((DFL2OptionBean) o).getId()).append(((DFL2OptionBean) o).getIsEnabled());
        }
        return ids.toString();
    }

    public void testFormList() throws Exception {
        formID = newForm("Listed survey", "surveyWhole");
        assertEquals("/acrm/survey2/FormList.jsp", call("/survey2/formList.action"));
        boolean found = false;
        for (Object f : (List<?>) attr("surveyFormList")) {
            // The list may hold other questionnaires, so a match on any entry sets found.
            found |= "Listed survey".equals(((DFL2FormBean) f).getFormName());
        }
        assertTrue(found);
    }

    public void testFormLoad() throws Exception {
        formID = newForm("Loaded survey", "surveyOneByOne");
        // An existing questionnaire loads with its stored resolve type.
        call("/survey2/formLoad.action", "formID", formID);
        assertEquals("surveyOneByOne", ((DFL2FormBean) attr("surveyForm")).getResolveType());
        // With "add" and no formID, the action gives a new bean that defaults to surveyWhole.
        call("/survey2/formLoad.action", "operFlag", "add");
        assertEquals("surveyWhole", ((DFL2FormBean) attr("surveyForm")).getResolveType());
        // An empty formID is reported through PAGE_ERROR_MESSAGE instead of loading a
        // questionnaire.
        call("/survey2/formLoad.action", "formID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testFormSave() throws Exception {
        // A successful add returns the list action path.
        assertEquals("/survey2/formList.action", call("/survey2/formSave.action", "operFlag", "add",
                "formName", "Visit survey", "resolveType", "surveyWhole", "remark", "after visits"));
        // queryForObject needs exactly one row, so the name must not exist in DFL2_FORM already.
        formID = db.queryForObject("SELECT ID FROM DFL2_FORM WHERE FORM_NAME=?", String.class, "Visit survey");
        // A new questionnaire starts disabled.
        assertEquals("0", formValue("IS_ENABLED"));
        // Saving also gives the admin user one formGroup business row keyed by the questionnaire's
        // group ID.
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM TBL_SYS_USER_BUSINESSES WHERE USER_ID='admin'"
                + " AND BUSI_TYPE='formGroup' AND BUSI_KEY=?", Integer.class, formValue("FORM_GROUP_ID")));
        // Without operFlag, the save updates the questionnaire named by formID.
        call("/survey2/formSave.action", "formID", formID, "formName", "Visit survey 2", "resolveType", "surveyOneByOne");
        assertEquals("surveyOneByOne", formValue("RESOLVE_TYPE"));
        // an empty name comes back to the form with its message
        assertEquals("/acrm/survey2/FormEdit.jsp", call("/survey2/formSave.action", "operFlag", "add",
                "formName", "", "resolveType", "surveyWhole"));
        // errorList maps each rejected field name to its message.
        assertNotNull(((Map<?, ?>) attr("errorList")).get("formName"));
    }

    public void testFormEnable() throws Exception {
        twoQuestions("Enabled survey");
        // Enabling a questionnaire whose choice questions all have options returns to the list.
        assertEquals("/survey2/formList.action", call("/survey2/formEnable.action", "formID", formID));
        assertEquals("1", formValue("IS_ENABLED"));
        String table = db.queryForObject("SELECT TABLE_CODE FROM DFL2_TABLE t, DFL2_FORM f WHERE t.ID=f.TABLE_ID AND f.ID=?",
                String.class, Long.valueOf(formID));
        // Nothing is asserted here, but the query throws unless enabling left the table with ID,
        // TASK_ID and LAST_QUESTION_CODE columns and one column per question.
        db.queryForList("SELECT ID, TASK_ID, LAST_QUESTION_CODE, " + fieldCode(q1) + ", " + fieldCode(q2) + " FROM " + table);
        // a choice question without options stops it
        formID = newForm("Survey without options", "surveyWhole");
        newItem(formID, "Without options", "1", "radio");
        call("/survey2/formEnable.action", "formID", formID);
        assertTrue(((String) attr("PAGE_ERROR_MESSAGE")).contains("Without options"));
        formID = newForm("Survey without questions", "surveyWhole");
        call("/survey2/formEnable.action", "formID", formID);
        // Enabling is refused for a questionnaire with no questions, and the flag stays at "0".
        assertEquals("0", formValue("IS_ENABLED"));
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        // with its key field deleted on the table's screens, the table gets the ID key column
        twoQuestions("Survey without key");
        Map<String, Object> keyTable = db.queryForMap("SELECT t.ID, t.PK_FIELD_ID FROM DFL2_TABLE t, DFL2_FORM f"
                + " WHERE t.ID=f.TABLE_ID AND f.ID=?", Long.valueOf(formID));
        // Deletes the table's key field through the generic field screens before enabling.
        call("/dfl2/field/delete.action", "tableID", keyTable.get("ID").toString(), "fieldID", keyTable.get("PK_FIELD_ID").toString());
        assertEquals("/survey2/formList.action", call("/survey2/formEnable.action", "formID", formID));
        assertEquals("1", formValue("IS_ENABLED"));
    }

    public void testFormDisable() throws Exception {
        twoQuestions("Disabled survey");
        call("/survey2/formEnable.action", "formID", formID);
        // The questionnaire is enabled first, so the disable has something to undo.
        call("/survey2/formDisable.action", "formID", formID);
        assertEquals("0", formValue("IS_ENABLED"));
        // Disabling resets the flag on both the questionnaire and its table.
        assertEquals("0", db.queryForObject("SELECT t.IS_ENABLED FROM DFL2_TABLE t, DFL2_FORM f WHERE t.ID=f.TABLE_ID AND f.ID=?",
                String.class, Long.valueOf(formID)));
    }

    public void testFormDelete() throws Exception {
        formID = newForm("Deleted survey", "surveyWhole");
        call("/survey2/formDelete.action", "formID", formID);
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM DFL2_FORM WHERE ID=?", Integer.class, Long.valueOf(formID)));
    }

    public void testFormCopy() throws Exception {
        formID = newForm("Copied survey", "surveyWhole");
        // The copy page opens with the source questionnaire in formBean, ready for a new name.
        assertEquals("/acrm/survey2/FormCopy.jsp", call("/survey2/formCopy.action", "formID", formID));
        assertEquals("Copied survey", ((DFL2FormBean) attr("formBean")).getFormName());
    }

    public void testFormCopySave() throws Exception {
        twoQuestions("Original survey");
        // Adds one jump on q1: an answer of N leads to "0", the finish target, so the copy has a
        // jump to carry over.
        call("/survey2/jumpConditionSave.action", "itemID", q1, "nextFieldID", "0", "fieldID", fieldID(q1),
                "operator", "equal", "optionID", "N");
        // copy_opt itemJump asks for the jump rules to be copied along with the questions.
        call("/survey2/formCopySave.action", "formID", formID, "formName", "Copy of the survey", "copy_opt", "itemJump");
        String copyID = db.queryForObject("SELECT ID FROM DFL2_FORM WHERE FORM_NAME=?", String.class, "Copy of the survey");
        assertEquals(Integer.valueOf(2), db.queryForObject("SELECT COUNT(*) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Integer.class, Long.valueOf(copyID)));
        // Selects the jumps whose field belongs to the copy's own table.
        List<Map<String, Object>> jumps = db.queryForList("SELECT c.FIELD_ID, c.RULE_EXPR FROM SURVEY2_JUMP_CONFIG c, DFL2_TABLE_FIELD f, DFL2_FORM n"
                + " WHERE c.FIELD_ID=f.ID AND f.TABLE_ID=n.TABLE_ID AND n.ID=?", Long.valueOf(copyID));
        assertEquals(1, jumps.size());
        // The copied jump points at the copy's field, not at q1's field in the source.
        assertFalse(fieldID(q1).equals(jumps.get(0).get("FIELD_ID").toString()));
        call("/survey2/formCopySave.action", "formID", formID, "formName", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testItemList() throws Exception {
        twoQuestions("Questions survey");
        assertEquals("/acrm/survey2/ItemList.jsp", call("/survey2/itemList.action", "formID", formID));
        List<?> items = (List<?>) attr("surveyItemList");
        assertEquals(2, items.size());
        // Questions are listed in their sequence order, so the second entry is q2, which has
        // question type 2.
        assertEquals(Integer.valueOf(2), ((DFL2FormItemBean) items.get(1)).getFieldBean().getQuestionExt().getQuestionType());
        // The order flag shows the same list on the ordering page.
        assertEquals("/acrm/survey2/ItemOrder.jsp", call("/survey2/itemList.action", "formID", formID, "operFlag", "order"));
    }

    public void testItemLoad() throws Exception {
        twoQuestions("Item load survey");
        call("/survey2/itemLoad.action", "itemID", q2);
        DFL2FormItemBean item = (DFL2FormItemBean) attr("itemBean");
        assertEquals("Item load survey q2", item.getItemName());
        // The loaded bean carries the question extension, here the remark flag stored for the
        // checkbox q2.
        assertEquals("1", item.getFieldBean().getQuestionExt().getIsRemarkRequire());
        call("/survey2/itemLoad.action", "operFlag", "add", "formID", formID);
        // A new question starts as mandatory.
        assertEquals("1", ((DFL2FormItemBean) attr("itemBean")).getIsMandatory());
    }

    public void testItemSave() throws Exception {
        formID = newForm("Item save survey", "surveyWhole");
        String item = newItem(formID, "Why?", "3", "textarea");
        // The question's answer column gets a generated code starting with "F".
        assertTrue(fieldCode(item).startsWith("F"));
        // a fill-in question shows no remark, and gets the long answer column
        assertEquals("0", db.queryForObject("SELECT IS_REMARK_REQUIRE FROM SURVEY2_QUESTION_EXT WHERE FIELD_ID=?",
                String.class, Long.valueOf(fieldID(item))));
        assertEquals(Integer.valueOf(500), db.queryForObject("SELECT FIELD_LENGTH FROM DFL2_TABLE_FIELD WHERE ID=?",
                Integer.class, Long.valueOf(fieldID(item))));
        // Without operFlag, this saves changes to the existing question.
        call("/survey2/itemSave.action", "itemID", item, "itemName", "Why not?", "questionType", "3", "showType", "text",
                "isMandatory", "0", "rowOptionNum", "1", "isRemarkRequire", "0");
        assertEquals("Why not?", db.queryForObject("SELECT ITEM_NAME FROM DFL2_FORM_ITEM WHERE ID=?", String.class, Long.valueOf(item)));
        // an edit keeps the one link of the question to its field
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM DFL2_FORM_ITEM_FIELD WHERE FORM_ITEM_ID=?",
                Integer.class, Long.valueOf(item)));
        // An empty question type sends the add back to the edit page with an error on that field.
        assertEquals("/acrm/survey2/ItemEdit.jsp", call("/survey2/itemSave.action", "operFlag", "add", "formID", formID,
                "itemName", "No type", "questionType", "", "showType", "text", "isMandatory", "1", "rowOptionNum", "1",
                "isRemarkRequire", "0"));
        assertNotNull(((Map<?, ?>) attr("errorList")).get("questionType"));
    }

    public void testItemDelete() throws Exception {
        twoQuestions("Item delete survey");
        // The field ID is read before the delete, so the same field row can be checked afterwards.
        String field = fieldID(q1);
        call("/survey2/itemDelete.action", "itemID", q1, "formID", formID);
        call("/survey2/itemList.action", "formID", formID);
        assertEquals(1, ((List<?>) attr("surveyItemList")).size());
        // Deleting a question removes its table field as well as the list entry.
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM DFL2_TABLE_FIELD WHERE ID=?", Integer.class, Long.valueOf(field)));
    }

    public void testItemsOrderSave() throws Exception {
        twoQuestions("Order survey");
        // Each repeated itemOrder value is "itemID:position"; q1 moves to 2 and q2 to 1, so the
        // list then starts with q2.
        call("/survey2/itemsOrderSave.action", "formID", formID, "itemOrder", q1 + ":2", "itemOrder", q2 + ":1");
        call("/survey2/itemList.action", "formID", formID);
        assertEquals(Long.valueOf(q2), ((DFL2FormItemBean) ((List<?>) attr("surveyItemList")).get(0)).getId());
    }

    public void testOptionList() throws Exception {
        twoQuestions("Option list survey");
        // Lists the options of q2.
        assertEquals("/acrm/survey2/OptionList.jsp", call("/survey2/optionList.action", "itemID", q2));
        assertEquals("A1B1C1", optionIDs());
        assertEquals("1", ((DFL2OptionBean) ((List<?>) attr("childOptionBeanList")).get(0)).getOptionExt().getOptionType());
    }

    public void testOptionLoad() throws Exception {
        twoQuestions("Option load survey");
        call("/survey2/optionLoad.action", "itemID", q1, "optionID", "N");
        assertEquals("No", ((DFL2OptionBean) attr("optionBean")).getOptionName());
        // For a new option the next sequence number is offered: q1 already has two options, so 3.
        call("/survey2/optionLoad.action", "itemID", q1, "operFlag", "add");
        assertEquals(Integer.valueOf(3), ((DFL2OptionBean) attr("optionBean")).getSeqNum());
    }

    public void testOptionSave() throws Exception {
        twoQuestions("Option save survey");
        // an exclusive option needs the options it excludes, and a code is used once
        call("/survey2/optionSave.action", "operFlag", "add", "itemID", q2, "parentID", "0", "optionID", "D", "optionName", "None",
                "seqNum", "4", "optionType", "1", "isRandom", "0", "isExclusive", "1", "exclusiveOptions", "");
        assertNotNull(((Map<?, ?>) attr("errorList")).get("exclusiveOptions"));
        // Adding a code that q2 already has (A) is rejected with an error on optionID.
        call("/survey2/optionSave.action", "operFlag", "add", "itemID", q2, "parentID", "0", "optionID", "A", "optionName", "Again",
                "seqNum", "4", "optionType", "1", "isRandom", "0", "isExclusive", "0");
        assertNotNull(((Map<?, ?>) attr("errorList")).get("optionID"));
        // Stored as the comma list given, keyed by the field and the new code D.
        call("/survey2/optionSave.action", "operFlag", "add", "itemID", q2, "parentID", "0", "optionID", "D", "optionName", "None",
                "seqNum", "4", "optionType", "1", "isRandom", "0", "isExclusive", "1", "exclusiveOptions", "A,B");
        assertEquals("A,B", db.queryForObject("SELECT EXCLUSIVE_OPTIONS FROM SURVEY2_OPTION_EXT WHERE FIELD_ID=? AND OPTION_ID='D'",
                String.class, Long.valueOf(fieldID(q2))));
        // a new code replaces the old option
        call("/survey2/optionSave.action", "itemID", q2, "parentID", "0", "oldOptionID", "C", "optionID", "E", "optionName", "Nothing",
                "seqNum", "3", "optionType", "2", "isRandom", "0", "isExclusive", "0");
        call("/survey2/optionList.action", "itemID", q2);
        // E keeps C's sequence number 3, so it stays before D at 4.
        assertEquals("A1B1E1D1", optionIDs());
        // an option sent with an empty parent is a top-level one
        call("/survey2/optionSave.action", "operFlag", "add", "itemID", q2, "parentID", "", "optionID", "F", "optionName", "Other",
                "seqNum", "5", "optionType", "1", "isRandom", "0", "isExclusive", "0");
        call("/survey2/optionList.action", "itemID", q2);
        // F at sequence 5 lands after D and shows enabled like the rest.
        assertEquals("A1B1E1D1F1", optionIDs());
    }

    public void testOptionDelete() throws Exception {
        twoQuestions("Option delete survey");
        call("/survey2/optionDelete.action", "itemID", q2, "optionID", "B");
        call("/survey2/optionList.action", "itemID", q2);
        assertEquals("A1C1", optionIDs());
        // Deleting an option also removes its extension row.
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_OPTION_EXT WHERE FIELD_ID=? AND OPTION_ID='B'",
                Integer.class, Long.valueOf(fieldID(q2))));
    }

    public void testOptionDisable() throws Exception {
        twoQuestions("Option disable survey");
        call("/survey2/optionDisable.action", "itemID", q1, "optionID", "N");
        call("/survey2/optionList.action", "itemID", q1);
        // A disabled option stays in the list with flag 0.
        assertEquals("Y1N0", optionIDs());
    }

    public void testOptionEnable() throws Exception {
        twoQuestions("Option enable survey");
        call("/survey2/optionDisable.action", "itemID", q1, "optionID", "N");
        call("/survey2/optionEnable.action", "itemID", q1, "optionID", "N");
        call("/survey2/optionList.action", "itemID", q1);
        // Enabling sets the flag back to 1.
        assertEquals("Y1N1", optionIDs());
    }

    public void testOptionsOrderSave() throws Exception {
        twoQuestions("Option order survey");
        // Each optionOrder value is "code:position". A moves to 3 and C to 1 while B keeps 2, so
        // the list reads C, B, A.
        call("/survey2/optionsOrderSave.action", "itemID", q2, "optionOrder", "A:3", "optionOrder", "C:1");
        call("/survey2/optionList.action", "itemID", q2);
        assertEquals("C1B1A1", optionIDs());
    }
}
