package com.garvatia.acrm.survey2;

import com.garvatia.acrm.AcrmTestCase;

/**
 * Builds questionnaires through the designer's own actions: each call sends one request with the
 * given parameters and returns the page or action it leads to.
 */
public abstract class Survey2TestCase extends AcrmTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        login("admin", "admin123");
    }

    /** A new questionnaire, saved through formSave; returns its ID. */
    protected String newForm(String name, String resolveType) throws Exception {
        call("/survey2/formSave.action", "operFlag", "add", "formName", name, "resolveType", resolveType);
        return db.queryForObject("SELECT ID FROM DFL2_FORM WHERE FORM_NAME=?", String.class, name);
    }

    /** A new question of the form; questionType 1 single choice, 2 multiple choice, 3 fill in. */
    protected String newItem(String formID, String name, String questionType, String showType) throws Exception {
        call("/survey2/itemSave.action", "operFlag", "add", "formID", formID, "itemName", name,
                "questionType", questionType, "showType", showType, "isMandatory", "1",
                "rowOptionNum", "1", "isRemarkRequire", "1");
        return db.queryForObject("SELECT ID FROM DFL2_FORM_ITEM WHERE FORM_ID=? AND ITEM_NAME=?", String.class,
                Long.valueOf(formID), name);
    }

    protected void newOption(String itemID, String optionID, String name, String seqNum) throws Exception {
        call("/survey2/optionSave.action", "operFlag", "add", "itemID", itemID, "parentID", "0",
                "optionID", optionID, "optionName", name, "seqNum", seqNum, "optionType", "1",
                "isRandom", "0", "isExclusive", "0");
    }

    /** The field code (F...) and field ID of a question. */
    protected String fieldCode(String itemID) {
        return db.queryForObject("SELECT f.FIELD_CODE FROM DFL2_TABLE_FIELD f, DFL2_FORM_ITEM_FIELD i"
                + " WHERE f.ID=i.FIELD_ID AND i.FORM_ITEM_ID=?", String.class, Long.valueOf(itemID));
    }

    protected String fieldID(String itemID) {
        return db.queryForObject("SELECT FIELD_ID FROM DFL2_FORM_ITEM_FIELD WHERE FORM_ITEM_ID=?", String.class,
                Long.valueOf(itemID));
    }
}
