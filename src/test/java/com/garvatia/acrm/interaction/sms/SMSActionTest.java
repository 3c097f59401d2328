/*
 * Tests the SMS account configuration and the outgoing SMS workflow through their actions. The
 * account test saves an invalid and then a valid account, updates it, reads it back, lists it and
 * deletes it. The send test runs one message through validation, a save that needs audit, a locked
 * audit, approval, listing and export, cancel, a refused second cancel, and a resend copy. State
 * is read straight from TBL_INTERACTIONS after each step to confirm each transition.
 */
package com.garvatia.acrm.interaction.sms;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

/** SMS accounts (SMSAccountAction) and outgoing SMS (SendSMSAction): kept, checked, audited, cancelled and sent again. */
public class SMSActionTest extends InteractionTestCase {

    /**
     * The current workflow state of one interaction, used after each action to check the
     * transition it caused.
     */
    private String state(String id) {
        return value("select STATE from TBL_INTERACTIONS where INTERACTION_ID=?", id);
    }

    public void testAccounts() throws Exception {
        // Index 9 holds the password value and index 19 the sa value; both start empty, which
        // gives the two errors checked next.
        String[] account = { "accountDesc", "Backup", "projectCode", "acrm", "vendor", "2", "userID", "sp002", "password", "",
                "state", "2", "mtURL", "http://127.0.0.1:9482/sms", "sendClass", "x.Sender", "spsc", "1001", "sa", "" };
        assertEquals("/acrm/sms/AccountLoad.jsp", call("/acrm/sms/account/save.action", account));
        assertEquals(2, ((Map<?, ?>) attr("errMap")).size());
        account[9] = "pw";
        account[19] = "1069";
        call("/acrm/sms/account/save.action", account);
        // The valid save inserts a row, and the highest ID is taken as that new account.
        String id = value("select max(ID) from TBL_CONFIG_SMS_ACCOUNT");
        // Rows are joined in ID order, so the account with ID 1 comes first and the new one
        // second.
        assertEquals("Wemedia account|Backup", value("select string_agg(ACCOUNT_DESC, '|' order by ID) from TBL_CONFIG_SMS_ACCOUNT where ID in (1, ?)", Integer.valueOf(id)));
        account[1] = "Backup 2";
        // Adding accountID to the same pairs makes the save change the existing row instead of
        // inserting another.
        call("/acrm/sms/account/save.action", concat(account, "accountID", id));
        call("/acrm/sms/account/detail.action", "accountID", id);
        assertEquals("Backup 2", ((SMSAccountBean) attr("accountBean")).getAccountDesc());
        call("/acrm/sms/account/list.action");
        // The second account in the list is expected to carry the vendor name shown.
        assertEquals("EtOne", ((List<SMSAccountBean>) attr("accountList")).get(1).getVendorName());
        call("/acrm/sms/account/delete.action", "accountID", id);
        assertEquals("0", value("select count(*) from TBL_CONFIG_SMS_ACCOUNT where ID=?", Integer.valueOf(id)));
    }

    /**
     * Returns a new array with b appended after a; used to add an ID pair to an existing parameter
     * array without changing it.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    public void testSendSMS() throws Exception {
        // Index 9 is the mobile value (ten digits here) and index 13 is retryTimes (9); these two
        // give the two validation errors.
        String[] sms = { "loadActionType", "create", "saveActionType", "audit", "custID", "100000001", "accountID", "2",
                "mobile", "1380013800", "smsContent", "Your bill is ready", "retryTimes", "9", "needAudit", "1" };
        assertEquals("/acrm/sms/SendSMSLoad.jsp", call("/acrm/sms/sendSave.action", sms));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size());
        // Eleven digits and a retry count of 2 make the save pass; with needAudit 1 the message
        // waits for audit.
        sms[9] = "13800138000";
        sms[13] = "2";
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/acrm/sms/sendSave.action", sms));
        String id = newest("TBL_INTERACTION_SMS_OUT");
        assertEquals("waitAudit", state(id));

        // Loading for audit with lockFlag true takes the lock, which shows as the auditing state.
        assertEquals("/acrm/sms/SendSMSLoad.jsp", call("/acrm/sms/sendLoad.action", "interactionID", id, "loadActionType", "audit", "lockFlag", "true"));
        assertEquals("auditing", state(id));
        // Index 1 is loadActionType and index 3 is saveActionType; an approve save moves the
        // message on to waitSend.
        sms[1] = "audit";
        sms[3] = "approve";
        call("/acrm/sms/sendSave.action", concat(sms, "interactionID", id));
        assertEquals("waitSend", state(id));
        // the search form offers today as the end date: today's messages are listed
        call("/acrm/sms/sendList.action", "mobile", "13800138000", "createTimeFrom", "2000-01-01",
                "createTimeTo", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        assertEquals(id, ((List<SendSMSBean>) attr("recordList")).get(0).getInteractionID());
        // Export returns the columns in the order the exportColumn values are given: mobile first,
        // then content.
        call("/acrm/sms/sendList.action", "operFlag", "export", "mobile", "13800138000", "exportColumn", "mobile", "exportColumn", "smsContent");
        List<Data2ExportColumnBean> row = ((List<List<Data2ExportColumnBean>>) attr("exportDataList")).get(0);
        assertEquals("13800138000|Your bill is ready", row.get(0).getColumnValue() + "|" + row.get(1).getColumnValue());

        call("/acrm/sms/sendCancel.action", "interactionID", id);
        assertEquals("canceled", state(id));
        // A message that is already canceled cannot be canceled again, and the action answers with
        // the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/sms/sendCancel.action", "interactionID", id));
        // A canceled message can still be resent; the copy is a new record that starts in waitSend
        // with source reSend.
        call("/acrm/sms/sendReSend.action", "interactionID", id);
        String copy = newest("TBL_INTERACTION_SMS_OUT");
        assertEquals("waitSend|reSend|13800138000", value("select STATE||'|'||INTERACTION_SOURCE||'|'||MOBILE from TBL_INTERACTIONS"
                + " join TBL_INTERACTION_SMS_OUT using (INTERACTION_ID) where INTERACTION_ID=?", copy));
        call("/acrm/sms/sendDetail.action", "interactionID", copy);
        assertEquals("Your bill is ready", ((SendSMSBean) attr("smsBean")).getSmsContent());
        call("/acrm/sms/sendCancel.action", "interactionID", copy);
    }
}
