/*
 * Saves a mail account through the account actions, first with invalid fields and then corrected.
 * It checks the defaults filled in on save, that a duplicate save is refused, and that a load, a
 * delete and a list follow. The parameter array holds name and value pairs, so the odd indexes are
 * the values that the test overwrites.
 */
package com.garvatia.acrm.interaction.email;

import java.util.List;

import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.opensymphony.xwork2.ActionContext;

/** Mail accounts (EmailAccountAction): kept with their defaults, checked, changed and deleted. */
public class EmailAccountActionTest extends InteractionTestCase {

    private Object found(String expr) {
        return ActionContext.getContext().getValueStack().findValue(expr);
    }

    public void testAccounts() throws Exception {
        // Index 7 is the POP3 server, which starts blank, and index 11 is the SMTP verify flag.
        // With these values the first save returns to the load page with three errors.
        String[] account = { "mailAccount.accountID", "sales@acrm.local", "mailAccount.userName", "sales@acrm.local",
                "mailAccount.password", "x", "mailAccount.pop3Server", "", "mailAccount.smtpServer", "127.0.0.1",
                "mailAccount.smtpNeedVerify", "1", "mailAccount.smtpVerifyType", "2", "mailAccount.state", "3" };
        assertEquals("/acrm/email/AccountLoad.jsp", call("/acrm/email/account/save.action", account));
        assertEquals(3, ((List<?>) found("errList")).size());
        account[7] = "127.0.0.1";
        account[11] = "0";
        // The corrected save redirects to the list. The stored row gets the account ID as its
        // display name, POP3 port 110, SMTP port 25 and a backup time of 0.
        assertEquals("/acrm/email/account/list.action", call("/acrm/email/account/save.action", account));
        assertEquals("sales@acrm.local|110|25|0", value("select DISPLAY_NAME||'|'||POP3_PORT||'|'||SMTP_PORT||'|'||BAK_TIME_LEN"
                + " from TBL_CONFIG_EMAIL_ACCOUNT where ACCOUNT_ID='sales@acrm.local'"));
        // Saving the same account ID a second time is refused back to the load page.
        assertEquals("/acrm/email/AccountLoad.jsp", call("/acrm/email/account/save.action", account));

        call("/acrm/email/account/load.action", "operFlag", "modify", "mailAccount.accountID", "sales@acrm.local");
        assertEquals("127.0.0.1", ((EmailAccountBean) found("mailAccount")).getPop3Server());
        call("/acrm/email/account/delete.action", "mailAccount.accountID", "sales@acrm.local");
        call("/acrm/email/account/list.action");
        // The deleted account must be absent from every entry of the list.
        for (EmailAccountBean a : (List<EmailAccountBean>) found("mailAccountList")) {
            assertFalse(a.getAccountID().equals("sales@acrm.local"));
        }
    }
}
