/*
 * Drives the FTP account and template actions through call, and reads the results from the action
 * of the last call, from request attributes and from the database. with builds the form for the
 * sendfax account and lets each test change or add fields, so a save test names only what it
 * changes. The save tests first check the error map returned for bad input, then save a valid
 * record and read it back by SQL.
 */
package com.garvatia.acrm.config;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.TemplateBean;
import com.garvatia.acrm.config.web.FTPAccountAction;

/** FTP accounts (FTPAccountAction) and message templates (TemplateAction). */
public class ConfigActionTest extends ConfigTestCase {

    /**
     * Name/value pairs of a complete sendfax account. with clones this array, so it stays
     * unchanged between calls.
     */
    private static final String[] FAX = { "account.accountID", "sendfax", "account.displayName", "Fax out",
            "account.ftpServer", "127.0.0.1", "account.ftpPort", "2121", "account.userName", "workflow",
            "account.password", "workflow" };

    /** The fields of the account sendfax, some replaced by the given pairs. */
    private String[] with(String... more) {
        String[] all = FAX.clone();
        // Each pair replaces the value that follows its name, or is appended as a new name and
        // value when the name is absent. For example, operFlag and add grow the array from 12
        // items to 14.
        for (int i = 0; i < more.length; i += 2) {
            int at = java.util.Arrays.asList(all).indexOf(more[i]);
            if (at < 0) {
                all = java.util.Arrays.copyOf(all, all.length + 2);
                at = all.length - 2;
                all[at] = more[i];
            }
            all[at + 1] = more[i + 1];
        }
        return all;
    }

    public void testFtpAccountList() throws Exception {
        assertEquals("/acrm/config/FTPAccountList.jsp", call("/config/ftpAccountList.action"));
        // The list is read from the action of the last call, not from a request attribute.
        List<FTPAccountBean> list = ((FTPAccountAction) action).getAccountList();
        assertTrue(list.size() >= 9);
    }

    public void testFtpAccountEdit() throws Exception {
        call("/config/ftpAccountEdit.action", "operFlag", "modify", "account.accountID", "report");
        // modify loads the stored report account, whose port is 2121.
        assertEquals(Integer.valueOf(2121), ((FTPAccountAction) action).getAccount().getFtpPort());
        call("/config/ftpAccountEdit.action", "operFlag", "add");
        // add starts from an empty account, so it has no ID.
        assertNull(((FTPAccountAction) action).getAccount().getAccountID());
    }

    public void testFtpAccountSave() throws Exception {
        // The three bad values, an ID with a space, an empty display name and an address part
        // above 255, give three errors.
        assertEquals("/acrm/config/FTPAccountEdit.jsp", call("/config/ftpAccountSave.action",
                with("operFlag", "add", "account.accountID", "send fax", "account.displayName", "", "account.ftpServer", "10.0.0.300")));
        Map<String, String> errors = ((FTPAccountAction) action).getErrorMessage();
        assertEquals(3, errors.size());
        // workflow is an ID already in use, and the port is empty, which gives errors keyed
        // accountID and ftpPort.
        call("/config/ftpAccountSave.action", with("operFlag", "add", "account.accountID", "workflow", "account.ftpPort", ""));
        errors = ((FTPAccountAction) action).getErrorMessage();
        assertEquals(2, errors.size());
        assertNotNull(errors.get("accountID"));
        assertNotNull(errors.get("ftpPort"));
        // A valid add leads on to the list action.
        assertEquals("/config/ftpAccountList.action", call("/config/ftpAccountSave.action", with("operFlag", "add")));
        // modify with the same ID updates the row in place.
        call("/config/ftpAccountSave.action", with("operFlag", "modify", "account.displayName", "Fax sent"));
        assertEquals("Fax sent", db.queryForObject("SELECT DISPLAY_NAME FROM TBL_CONFIG_FTP_ACCOUNT WHERE ACCOUNT_ID='sendfax'", String.class));
    }

    public void testFtpAccountDelete() throws Exception {
        // The account is added first so the delete has a row to remove.
        call("/config/ftpAccountSave.action", with("operFlag", "add", "account.accountID", "recvfax"));
        call("/config/ftpAccountDelete.action", "account.accountID", "recvfax");
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_CONFIG_FTP_ACCOUNT WHERE ACCOUNT_ID='recvfax'"));
    }

    public void testTemplateList() throws Exception {
        assertEquals("/acrm/config/TemplateSearch.jsp", call("/config/templateList.action", "operFlag", "init"));
        // init shows the search page with two template types.
        assertEquals(2, ((List<?>) attr("templateTypeList")).size());
        // Filtering by type sms and code reminder finds one template, with ID 2.
        assertEquals("/acrm/config/TemplateList.jsp", call("/config/templateList.action", "templateType", "sms", "templateCode", "reminder"));
        List<?> list = (List<?>) attr("templateList");
        assertEquals(1, list.size());
        assertEquals("2", ((TemplateBean) list.get(0)).getTemplateID());
    }

    public void testTemplateLoad() throws Exception {
        call("/config/templateLoad.action", "templateID", "1");
        assertEquals("welcome", ((TemplateBean) attr("templateBean")).getTemplateCode());
        call("/config/templateLoad.action", "templateType", "fax");
        // A load with only a type and no ID ends with a page error.
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    public void testTemplateSave() throws Exception {
        // An empty template name gives one validation error, reported through the errorMessage
        // attribute.
        call("/config/templateSave.action", "templateType", "sms", "templateCode", "notice", "templateName", "",
                "templateContent", "Hi #{name}");
        assertEquals(1, ((Map<?, ?>) attr("errorMessage")).size());
        assertEquals("/acrm/config/TemplateList.jsp", call("/config/templateSave.action", "templateType", "sms",
                "operFlag", "add", "templateCode", "notice", "templateName", "Notice", "templateContent", "Hi #{name}"));
        // The ID is assigned on insert, so it is read back by code.
        String id = db.queryForObject("SELECT TEMPLATE_ID FROM TBL_CONFIG_TEMPLATE WHERE TEMPLATE_CODE='notice'", String.class);
        call("/config/templateSave.action", "templateID", id, "templateType", "sms", "operFlag", "modify",
                "templateCode", "notice", "templateName", "Notice", "templateContent", "Hello #{name}");
        // loadTemplateContent puts the content into output and forwards to DataOutputServlet,
        // which writes it unchanged.
        call("/config/loadTemplateContent.action", "templateID", id);
        assertEquals("Hello #{name}", attr("output"));
        assertEquals("/servlet/DataOutputServlet", response.getForwardedUrl());
    }

    public void testTemplateDelete() throws Exception {
        // This save sends no operFlag, and the ID read back below shows it still inserts a row.
        call("/config/templateSave.action", "templateType", "email", "templateCode", "bye", "templateName", "Bye",
                "templateContent", "Bye");
        String id = db.queryForObject("SELECT TEMPLATE_ID FROM TBL_CONFIG_TEMPLATE WHERE TEMPLATE_CODE='bye'", String.class);
        call("/config/templateDelete.action", "templateID", id, "templateType", "email");
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_CONFIG_TEMPLATE WHERE TEMPLATE_ID=?", id));
    }
}
