/*
 * Drives outgoing SMS against local gateway stubs: each test queues messages through
 * sendSave.action, runs a SendSMSThread or ResendSMSThread on a stored account, and then checks
 * the state, send count and send code of each record. Delivery reports come in two ways: pulled
 * with WemediaSMSReport for account 1, and posted as mock HTTP requests into
 * EToneSingleReportReceiver for account 2. The sms field holds the service bean taken from the
 * application context at the start of each test, and the worker threads and report handling share
 * it.
 */
package com.garvatia.acrm.interaction.sms;

import java.util.List;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.sms.jar.ResendSMSThread;
import com.garvatia.acrm.interaction.sms.jar.SMSConfig;
import com.garvatia.acrm.interaction.sms.jar.SendSMSThread;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;
import com.garvatia.acrm.interaction.sms.vendor.etone.EToneSingleReportReceiver;
import com.garvatia.acrm.interaction.sms.vendor.wemedia.ServiceUtils;
import com.garvatia.acrm.interaction.sms.vendor.wemedia.WemediaSMSReport;

/**
 * The threads of ExcuteSendSMS sending through each account's vendor adapter, on the gateways of
 * stubs/ (Wemedia 9481, EtOne 9482), and the delivery reports: fetched from Wemedia
 * (WemediaSMSReport), posted by EtOne to EToneSingleReportReceiver.
 */
public class SMSGatewayTest extends InteractionTestCase {

    /**
     * Assigned at the start of each test that uses it, before any worker is built.
     */
    private ISMSService sms;

    /**
     * Saves with saveActionType send, so no audit step comes between; retryTimes 2 allows the
     * resend that the second test checks.
     */
    private String sms(String account, String mobile) throws Exception {
        call("/acrm/sms/sendSave.action", "loadActionType", "create", "saveActionType", "send", "custID", "100000001",
                "accountID", account, "mobile", mobile, "smsContent", "Bill " + mobile, "retryTimes", "2");
        return newest("TBL_INTERACTION_SMS_OUT");
    }

    /**
     * State, send count and last send code joined with bars, e.g. submitted|1|OK after one
     * accepted send.
     */
    private String row(String id) {
        return value("select STATE||'|'||SEND_TIMES||'|'||SEND_CODE from TBL_INTERACTIONS join TBL_INTERACTION_SMS_OUT"
                + " using (INTERACTION_ID) where INTERACTION_ID=?", id);
    }

    /** Runs the worker until the record leaves the given states, then stops it. */
    private void runUntil(Runnable worker, String id, String... states) throws Exception {
        // The worker runs on its own thread, while this thread polls the database.
        new Thread(worker).start();
        // Polls at most 40 times at 250 ms, about ten seconds, and stops early once the state is
        // none of the listed ones.
        for (int i = 0; i < 40 && java.util.Arrays.asList(states).contains(value("select STATE from TBL_INTERACTIONS where INTERACTION_ID=?", id)); i++) {
            Thread.sleep(250);
        }
        // The exit flag alone does not end a worker that is waiting; the notify below wakes it so
        // it can see the flag.
        if (worker instanceof SendSMSThread) ((SendSMSThread) worker).setIsExitRequired(true); else ((ResendSMSThread) worker).setIsExitRequired(true);
        // notify must be called while holding the worker's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (worker) { worker.notify(); }
    }

    /**
     * Builds a report request in the form the receiver reads, feeds it straight to the servlet's
     * service method, and returns the response body.
     */
    private String report(String password, String msgID, String state, String errCode) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/etone/report");
        req.setParameter("command", "RT_REQUEST");
        req.setParameter("spid", "sp001");
        req.setParameter("sppassword", password);
        req.setParameter("mtmsgid", msgID);
        req.setParameter("mtstat", state);
        req.setParameter("mterrcode", errCode);
        req.setParameter("rttime", "20260105103000");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        new EToneSingleReportReceiver().service(req, resp);
        return resp.getContentAsString();
    }

    /** ServiceUtils sends one message through the Wemedia gateway and logs it. */
    public void testServiceUtilsSend() throws Exception {
        // A reply that begins with OK, counts as accepted, and the content must also appear in the
        // SMS log for that number.
        assertTrue(ServiceUtils.sendSMS("13900000077", "Hello").startsWith("OK,"));
        assertEquals("Hello", value("select CONTENT from TBL_SMS_LOG where MOBILE_NO='13900000077'"));
    }

    public void testWemedia() throws Exception {
        sms = (ISMSService) applicationContext.getBean("smsService");
        String id = sms("1", "13800138001");
        SMSConfig config = new SMSConfig();
        // A send loop time of 1 keeps the worker's polling short, so the record leaves waitSend
        // well within runUntil's limit.
        config.setSendLoopTime(1);
        SendSMSThread sender = new SendSMSThread(sms.getSMSAccountByID(1), config);
        sender.setSmsService(sms);
        runUntil(sender, id, "waitSend", "sending");
        // One send attempt, accepted with the code OK.
        assertEquals("submitted|1|OK", row(id));
        String msgID = sms.getSendSMSBean(id).getSmsID();

        // ReportSyncThread syncs submitted messages older than two minutes.
        int waiting = sms.statSendSMSForStateSync(1);
        // Moving SUBMIT_TIME three minutes back puts the message past the two-minute limit, so the
        // count grows by exactly one.
        db.update("update TBL_INTERACTION_SMS_OUT set SUBMIT_TIME=now() - interval '3 minutes' where INTERACTION_ID=?", id);
        assertEquals(waiting + 1, sms.statSendSMSForStateSync(1));
        boolean listed = false;
        for (SendSMSBean waitingSMS : sms.getSendSMSForStateSync(1)) {
            listed |= id.equals(waitingSMS.getInteractionID());
        }
        assertTrue(listed);

        SMSAccountBean account = sms.getSMSAccountByID(1);
        // The report fetched for account 1 ends with this message, marked as delivered.
        List<SendSMSBean> reports = new WemediaSMSReport().getSendReport(account);
        SendSMSBean last = reports.get(reports.size() - 1);
        assertEquals(msgID + "|DELIVRD", last.getSmsID() + "|" + last.getSendCode());
        // Fetching moves the account's report start ID forward, to within 100000 below the message
        // ID.
        assertTrue(account.getReportStartID() > Integer.parseInt(msgID) - 100000);
    }

    public void testEtoneReportsAndResend() throws Exception {
        sms = (ISMSService) applicationContext.getBean("smsService");
        String ok = sms("2", "13800138002");
        String bad = sms("2", "13800138003");
        SMSConfig config = new SMSConfig();
        config.setSendLoopTime(1);
        SendSMSThread sender = new SendSMSThread(sms.getSMSAccountByID(2), config);
        sender.setSmsService(sms);
        // The worker is run until the later message leaves the pending states, so the earlier one
        // has been sent too.
        runUntil(sender, bad, "waitSend", "sending");
        // The gateway behind account 2 answers with code 000 where the other answers with OK.
        assertEquals("submitted|1|000", row(ok));

        // An empty password is refused with ERROR_RESPONSE, and the next assertion shows that the
        // row is unchanged.
        assertTrue(report("", sms.getSendSMSBean(ok).getSmsID(), "UNDELIV", "500").startsWith("command=ERROR_RESPONSE"));
        assertEquals("a report without the account's password changes nothing", "submitted|1|000", row(ok));
        assertTrue(report("secret", sms.getSendSMSBean(ok).getSmsID(), "DELIVRD", "000").startsWith("command=RT_RESPONSE"));
        assertEquals("successed|1|000", row(ok));
        // An undelivered report marks the message failed with the gateway's error code and sets a
        // next send time for a retry.
        report("secret", sms.getSendSMSBean(bad).getSmsID(), "UNDELIV", "500");
        assertEquals("failed|1|500", row(bad));
        assertNotNull(sms.getSendSMSBean(bad).getNextSendTime());

        // Moving the retry time a minute into the past makes the message due for the resend thread
        // at once.
        db.update("update TBL_INTERACTION_SMS_OUT set NEXT_SEND_TIME=now() - interval '1 minute' where INTERACTION_ID=?", bad);
        ResendSMSThread resender = new ResendSMSThread(sms.getSMSAccountByID(2), config);
        resender.setSmsService(sms);
        runUntil(resender, bad, "failed", "resending");
        // The retry adds a second send attempt and ends in submitted again.
        assertEquals("submitted|2|000", row(bad));
    }
}
