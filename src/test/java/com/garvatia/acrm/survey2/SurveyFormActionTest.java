package com.garvatia.acrm.survey2;

import java.util.List;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;

/** Questionnaires, their questions and options, through SurveyFormAction. */
public class SurveyFormActionTest extends Survey2TestCase {

    public void testFormSave() throws Exception {
        assertEquals("formList", call("/survey2/formSave.action", "operFlag", "add", "formName", "Visit survey",
                "resolveType", "surveyWhole", "remark", "after visits"));
        assertEquals("0", db.queryForObject("SELECT IS_ENABLED FROM DFL2_FORM WHERE FORM_NAME=?", String.class, "Visit survey"));
        // an empty name comes back to the form with its message
        assertEquals("/acrm/survey2/FormEdit.jsp", call("/survey2/formSave.action", "operFlag", "add",
                "formName", "", "resolveType", "surveyWhole"));
        assertNotNull(((java.util.Map<?, ?>) attr("errorList")).get("formName"));
    }
}
