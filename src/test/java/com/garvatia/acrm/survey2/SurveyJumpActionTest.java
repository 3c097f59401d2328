/*
 * Exercises the rules that jump between questions and the rules that show an option only after
 * certain answers. Before each test, setUp builds a new one-by-one questionnaire: q1 is a Y/N
 * radio, q2 a checkbox with option A, and q3 a text question. f1 holds q1's field, which every
 * condition tests. jumpIf and showIf post one condition each and return the configID the action
 * leaves behind. An empty ID starts a new rule; passing the ID back appends a condition joined by
 * combiType. The tests then check RULE_EXPR, which reads like "(#{code} equal N) or (#{code} equal
 * Y)", and the condition lists shown on the edit pages.
 */
package com.garvatia.acrm.survey2;

import java.util.List;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;

/** Jumps between questions, and the rules that show an option, through SurveyJumpAction and SurveyOptionShowAction. */
public class SurveyJumpActionTest extends Survey2TestCase {

    /**
     * Reset by setUp for each test; f1 is the field ID of q1.
     */
    private String formID, q1, q2, q3, f1;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // getName() adds the test's name, so each test's questionnaire has a name of its own.
        formID = newForm("Jump survey " + getName(), "surveyOneByOne");
        q1 = newItem(formID, "Satisfied?", "1", "radio");
        q2 = newItem(formID, "What did you like?", "2", "checkbox");
        q3 = newItem(formID, "Why not?", "3", "text");
        newOption(q1, "Y", "Yes", "1");
        newOption(q1, "N", "No", "2");
        newOption(q2, "A", "Price", "1");
        f1 = fieldID(q1);
    }

    /** Adds a condition "q1 equal option" to the jump (new when configID is empty) of q1 to q3. */
    private String jumpIf(String configID, String option, String combiType) throws Exception {
        // The jump always leads to q3's field, and its condition compares q1's field with the
        // given option code.
        call("/survey2/jumpConditionSave.action", "itemID", q1, "configID", configID, "nextFieldID", fieldID(q3),
                "fieldID", f1, "operator", "equal", "optionID", option, "combiType", combiType);
        return (String) attr("configID");
    }

    private String rule(String configID) {
        return db.queryForObject("SELECT RULE_EXPR FROM SURVEY2_JUMP_CONFIG WHERE ID=?", String.class, Long.valueOf(configID));
    }

    public void testJumpConditionSave() throws Exception {
        // The first condition has an empty combiType, so the rule starts without an operator.
        String configID = jumpIf("", "N", "");
        String code = fieldCode(q1);
        assertEquals("(#{" + code + "} equal N)", rule(configID));
        // Passing the ID back adds to the same rule, which gains " or " and the new condition.
        assertEquals(configID, jumpIf(configID, "Y", "or"));
        assertEquals("(#{" + code + "} equal N) or (#{" + code + "} equal Y)", rule(configID));
        // After a save, the request is forwarded to the condition load action.
        assertEquals("/survey2/jumpConditionLoad.action", response.getForwardedUrl());
        // An empty jump target is rejected with a page error.
        call("/survey2/jumpConditionSave.action", "itemID", q1, "nextFieldID", "", "fieldID", f1, "operator", "equal", "optionID", "N");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testJumpConditionLoad() throws Exception {
        String configID = jumpIf("", "N", "");
        call("/survey2/jumpConditionLoad.action", "itemID", q2, "configID", configID);
        List<?> conditions = (List<?>) attr("jumpConditionList");
        // The condition shows the option name with its code, as "No(N)".
        assertEquals("No(N)", ((Survey2JumpConditionsBean) conditions.get(0)).getOptionIDsDesc());
        // only the choice questions up to this one can be tested
        List<?> before = (List<?>) attr("beforeItemList");
        assertEquals(2, before.size());
        // The question being edited is the last of the earlier ones; q3 is a text question and is
        // left out.
        assertEquals(q2, ((DFL2FormItemBean) before.get(1)).getId().toString());
    }

    public void testJumpConfigList() throws Exception {
        jumpIf("", "N", "");
        // A second rule for q1, this one jumping to finish (0) when q1 is Y.
        call("/survey2/jumpConditionSave.action", "itemID", q1, "nextFieldID", "0", "fieldID", f1, "operator", "equal", "optionID", "Y");
        assertEquals("/acrm/survey2/JumpConfigList.jsp", call("/survey2/jumpConfigList.action", "itemID", q1));
        List<?> jumps = (List<?>) attr("jumpConfigList");
        assertEquals(2, jumps.size());
        // The first rule's target is described by q3's question name.
        assertEquals("Why not?", ((Survey2JumpConfigBean) jumps.get(0)).getNextFieldDesc());
        assertTrue(((Survey2JumpConfigBean) jumps.get(0)).getJumpConditionList().get(0).getExprDesc().contains("No"));
        // a condition on a question deleted since still lists, and loads, with its option codes
        call("/survey2/jumpConditionSave.action", "itemID", q2, "nextFieldID", "0", "fieldID", f1, "operator", "equal", "optionID", "N");
        String configID = (String) attr("configID");
        call("/survey2/itemDelete.action", "itemID", q1);
        assertEquals("/acrm/survey2/JumpConfigList.jsp", call("/survey2/jumpConfigList.action", "itemID", q2));
        assertTrue(((Survey2JumpConfigBean) ((List<?>) attr("jumpConfigList")).get(0)).getJumpConditionList().get(0).getExprDesc().contains("N"));
        assertEquals("/acrm/survey2/JumpConditionEdit.jsp", call("/survey2/jumpConditionLoad.action", "itemID", q2, "configID", configID));
        // With q1 gone, the option name can't be found, so the code stands in for both parts:
        // "N(N)".
        assertEquals("N(N)", ((Survey2JumpConditionsBean) ((List<?>) attr("jumpConditionList")).get(0)).getOptionIDsDesc());
    }

    public void testJumpConfigLoad() throws Exception {
        call("/survey2/jumpConfigLoad.action", "itemID", q2, "operFlag", "add");
        List<?> next = (List<?>) attr("nextItemList");
        // the later question, then finish (0) and stop (-1)
        assertEquals(3, next.size());
        // Only q3 comes after q2, so it is the single question listed before the two end targets.
        assertEquals(fieldID(q3), ((DFL2FormItemBean) next.get(0)).getFieldBean().getId().toString());
        assertEquals(Long.valueOf(-1), ((DFL2FormItemBean) next.get(2)).getFieldBean().getId());
    }

    public void testJumpConditionDelete() throws Exception {
        String configID = jumpIf("", "N", "");
        jumpIf(configID, "Y", "or");
        // Ordered by ID, so entry 0 is the N condition and entry 1 the Y condition.
        List<?> ids = db.queryForList("SELECT ID FROM SURVEY2_JUMP_CONDITIONS WHERE CONFIG_ID=? ORDER BY ID", Long.valueOf(configID));
        // Deleting the Y condition removes " or " and its part from the rule text.
        call("/survey2/jumpConditionDelete.action", "itemID", q1, "conditionID", ((java.util.Map<?, ?>) ids.get(1)).get("ID").toString());
        assertEquals("(#{" + fieldCode(q1) + "} equal N)", rule(configID));
        // without conditions the jump goes too
        call("/survey2/jumpConditionDelete.action", "itemID", q1, "conditionID", ((java.util.Map<?, ?>) ids.get(0)).get("ID").toString());
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_JUMP_CONFIG WHERE ID=?", Integer.class, Long.valueOf(configID)));
        // deleting the first condition leaves no leading "or", and the next condition becomes the first
        configID = jumpIf("", "N", "");
        jumpIf(configID, "Y", "or");
        // The IDs are read before any delete, so both entries stay usable after the first one is
        // gone.
        ids = db.queryForList("SELECT ID FROM SURVEY2_JUMP_CONDITIONS WHERE CONFIG_ID=? ORDER BY ID", Long.valueOf(configID));
        call("/survey2/jumpConditionDelete.action", "itemID", q1, "conditionID", ((java.util.Map<?, ?>) ids.get(0)).get("ID").toString());
        assertEquals("(#{" + fieldCode(q1) + "} equal Y)", rule(configID));
        call("/survey2/jumpConditionDelete.action", "itemID", q1, "conditionID", ((java.util.Map<?, ?>) ids.get(1)).get("ID").toString());
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_JUMP_CONFIG WHERE ID=?", Integer.class, Long.valueOf(configID)));
    }

    public void testJumpConfigDelete() throws Exception {
        String configID = jumpIf("", "N", "");
        call("/survey2/jumpConfigDelete.action", "itemID", q1, "configID", configID);
        // Deleting the rule also deletes its conditions.
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_JUMP_CONDITIONS WHERE CONFIG_ID=?", Integer.class, Long.valueOf(configID)));
    }

    public void testLoadOptionContent() throws Exception {
        call("/survey2/loadOptionContent.action", "fieldID", f1);
        List<?> options = (List<?>) attr("optionList");
        // The options of q1's field come back in sequence order: Y, then N.
        assertEquals("Y", ((DFL2OptionBean) options.get(0)).getId());
        assertEquals("No", ((DFL2OptionBean) options.get(1)).getOptionName());
    }

    /** Shows option A of q2 only when q1 is answered Y. */
    private String showIf(String configID, String option, String combiType) throws Exception {
        // The rule is tied to option A of q2 through itemOptionID, and its condition tests q1's
        // field.
        call("/survey2/optionShowConditionSave.action", "itemID", q2, "itemOptionID", "A", "configID", configID,
                "fieldID", f1, "operator", "equal", "optionID", option, "combiType", combiType);
        return (String) attr("configID");
    }

    public void testOptionShowConfigLoad() throws Exception {
        call("/survey2/optionShowConfigLoad.action", "itemID", q2, "optionID", "A");
        // Without a saved rule, the bean still loads, with a null expression.
        assertNull(((com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean) attr("optionShowConfigBean")).getRuleExpr());
        showIf("", "Y", "");
        call("/survey2/optionShowConfigLoad.action", "itemID", q2, "optionID", "A");
        assertEquals("(#{" + fieldCode(q1) + "} equal Y)",
                ((com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean) attr("optionShowConfigBean")).getRuleExpr());
    }

    public void testOptionShowConditionLoad() throws Exception {
        String configID = showIf("", "Y", "");
        call("/survey2/optionShowConditionLoad.action", "itemID", q2, "itemOptionID", "A", "configID", configID);
        // The saved rule has one condition.
        assertEquals(1, ((List<?>) attr("optionShowConditionList")).size());
        // only the choice questions before this one
        assertEquals(1, ((List<?>) attr("beforeItemList")).size());
        // An empty itemOptionID is rejected with a page error.
        call("/survey2/optionShowConditionLoad.action", "itemID", q2, "itemOptionID", "");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        // a condition on a question deleted since still loads, with its option codes
        call("/survey2/itemDelete.action", "itemID", q1);
        assertEquals("/acrm/survey2/OptionShowCondition.jsp", call("/survey2/optionShowConditionLoad.action", "itemID", q2, "itemOptionID", "A", "configID", configID));
        // With q1 deleted, the option's code stands in for its name: "Y(Y)".
        assertEquals("Y(Y)", ((com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean) ((List<?>) attr("optionShowConditionList")).get(0)).getOptionIDsDesc());
    }

    public void testOptionShowConditionSave() throws Exception {
        String configID = showIf("", "Y", "");
        // Passing the ID back joins the second condition with " and ".
        assertEquals(configID, showIf(configID, "N", "and"));
        assertEquals("(#{" + fieldCode(q1) + "} equal Y) and (#{" + fieldCode(q1) + "} equal N)",
                db.queryForObject("SELECT RULE_EXPR FROM SURVEY2_OPTION_SHOW_CONFIG WHERE ID=?", String.class, Long.valueOf(configID)));
    }

    public void testOptionShowConditionDelete() throws Exception {
        String configID = showIf("", "Y", "");
        String conditionID = db.queryForObject("SELECT ID FROM SURVEY2_OPTION_SHOW_CONDITIONS WHERE CONFIG_ID=?", String.class, Long.valueOf(configID));
        call("/survey2/optionShowConditionDelete.action", "itemID", q2, "optionID", "A", "conditionID", conditionID);
        // Deleting the only condition deletes the rule too.
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_OPTION_SHOW_CONFIG WHERE ID=?", Integer.class, Long.valueOf(configID)));
        // deleting the first condition leaves no leading "and", and the next condition becomes the first
        configID = showIf("", "Y", "");
        showIf(configID, "N", "and");
        List<?> ids = db.queryForList("SELECT ID FROM SURVEY2_OPTION_SHOW_CONDITIONS WHERE CONFIG_ID=? ORDER BY ID", Long.valueOf(configID));
        call("/survey2/optionShowConditionDelete.action", "itemID", q2, "optionID", "A", "conditionID", ((java.util.Map<?, ?>) ids.get(0)).get("ID").toString());
        assertEquals("(#{" + fieldCode(q1) + "} equal N)",
                db.queryForObject("SELECT RULE_EXPR FROM SURVEY2_OPTION_SHOW_CONFIG WHERE ID=?", String.class, Long.valueOf(configID)));
        // The second saved ID stays valid after the first delete, and removing it empties the
        // rule, so the rule goes.
        call("/survey2/optionShowConditionDelete.action", "itemID", q2, "optionID", "A", "conditionID", ((java.util.Map<?, ?>) ids.get(1)).get("ID").toString());
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM SURVEY2_OPTION_SHOW_CONFIG WHERE ID=?", Integer.class, Long.valueOf(configID)));
    }
}
