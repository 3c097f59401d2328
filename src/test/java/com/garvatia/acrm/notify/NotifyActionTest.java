/*
 * Tests notices from sending through the inbox: one sent to a named user is read and answered, and
 * one sent to a group level reaches that level's users. Also covered are the send form's group
 * list, validation of a blank title and blank levels, disabling and re-enabling a notice, and the
 * sent list's need for dates. Sends go through upload and the other steps through call; notifyID,
 * left as a request attribute by the send, ties the later steps together.
 */
package com.garvatia.acrm.notify;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;

/** Notices: sent to users or to a group's levels (SendNotifyAction), read and answered in the inbox (RecvNotifyAction). */
public class NotifyActionTest extends InteractionTestCase {

    /**
     * Reloads the inbox of the current user and scans it for the notice ID; used to see whether
     * disable and enable change what the user is shown.
     */
    @SuppressWarnings("unchecked")
    private boolean inInbox(String notifyID) throws Exception {
        call("/acrm/notify/recvList.action");
        for (RecvNotifyBean r : (List<RecvNotifyBean>) attr("recvList")) {
            if (r.getNotifyID().equals(notifyID)) {
                return true;
            }
        }
        return false;
    }

    public void testSendReadReply() throws Exception {
        // indiOrOrga 1 sends to the users named in receivePeople; a successful send forwards to
        // the notice's detail action.
        assertEquals("/acrm/notify/detail.action", upload("/acrm/notify/send.action", "indiOrOrga", "1",
                "receivePeople", "admin", "notifyTitle", "Meeting", "notifyContent", "at three", "needReply", "1"));
        String id = (String) attr("notifyID");
        assertEquals("Meeting", value("select NOTIFY_TITLE from TBL_NOTIFY where NOTIFY_ID=?", id));
        assertTrue(inInbox(id));
        call("/acrm/notify/read.action", "notifyID", id);
        assertEquals("at three", ((RecvNotifyBean) attr("recvBean")).getSendNotify().getNotifyContent());
        // The read before the reply is what sets READ_COUNT to 1 in the row checked next.
        call("/acrm/notify/reply.action", "notifyID", id, "replyContent", "coming");
        assertEquals("1|1|coming", value("select READ_COUNT||'|'||IS_REPLIED||'|'||REPLY_CONTENT from TBL_NOTIFY_RECV"
                + " where NOTIFY_ID=? and USER_ID='admin'", id));
    }

    public void testSendFormListsOwnGroups() throws Exception {
        assertEquals("/acrm/notify/Send.jsp", call("/acrm/notify/send.action", "operFlag", "init"));
        assertFalse(((List<?>) attr("groupList")).isEmpty());
        for (Object g : (List<?>) attr("groupList")) { // admin's group 01 and its subgroups, not the other top groups
            assertTrue(((com.garvatia.acrm.accredit.model.beans.GroupBean) g).getNodeID().startsWith("01"));
        }
    }

    public void testSendToGroupLevel() throws Exception {
        // indiOrOrga 0 sends by group and level; group 01 at level 9 reaches only the user admin
        // here.
        upload("/acrm/notify/send.action", "indiOrOrga", "0", "receiverGroups", "01", "receiverLevels", "9",
                "notifyTitle", "All admins", "notifyContent", "");
        String id = (String) attr("notifyID");
        assertEquals("admin", value("select string_agg(USER_ID, ',') from TBL_NOTIFY_RECV where NOTIFY_ID=?", id));
    }

    public void testSendWithoutTitleOrReceivers() throws Exception {
        // Blank values count as missing: the title and the levels each give an error, and the
        // level error is keyed receiverLevel, not receiverLevels.
        assertEquals("/acrm/notify/Send.jsp", upload("/acrm/notify/send.action", "indiOrOrga", "0",
                "receiverGroups", "01", "receiverLevels", " ", "notifyTitle", " ", "notifyContent", "x"));
        Map<?, ?> errors = (Map<?, ?>) attr("errorMessage");
        assertEquals(2, errors.size());
        assertTrue(errors.containsKey("notifyTitle") && errors.containsKey("receiverLevel"));
    }

    public void testDisableAndEnable() throws Exception {
        upload("/acrm/notify/send.action", "indiOrOrga", "1", "receivePeople", "admin", "notifyTitle", "Old", "notifyContent", "");
        String id = (String) attr("notifyID");
        // A disabled notice leaves the recipient's inbox, and enabling it brings it back.
        call("/acrm/notify/disable.action", "notifyID", id);
        assertFalse(inInbox(id));
        call("/acrm/notify/enable.action", "notifyID", id);
        assertTrue(inInbox(id));
    }

    public void testSentListNeedsDates() throws Exception {
        // Empty date bounds are refused with the error page before any search runs.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/notify/sendList.action", "sendDateFrom", "", "sendDateTo", ""));
        upload("/acrm/notify/send.action", "indiOrOrga", "1", "receivePeople", "admin", "notifyTitle", "Listed", "notifyContent", "");
        call("/acrm/notify/sendList.action", "sendDateFrom", "2000-01-01", "sendDateTo", "2099-12-31", "sender", "admin");
        assertFalse(((List<?>) attr("sendList")).isEmpty());
    }
}
