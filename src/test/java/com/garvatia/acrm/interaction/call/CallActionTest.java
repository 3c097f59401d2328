/*
 * Drives the call actions through mocked requests and checks the rows they leave in
 * TBL_INTERACTIONS and TBL_INTERACTION_CALL. The first test follows one inbound call from ringing
 * through connect and release, reads it back through the list, save and load actions, and then
 * records an outbound call. The second test submits a hand-entered call three times, changing one
 * field in each round.
 */
package com.garvatia.acrm.interaction.call;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.call.model.CallBean;

/** Calls: the soft phone's events recorded as call interactions, the call list and calls added by hand (CallAction). */
public class CallActionTest extends InteractionTestCase {

    public void testCallEventsRecordCall() throws Exception {
        // The first ring event creates the interaction and returns its ID in the output attribute.
        // The repeated event with the same callID must return that same ID rather than add a row.
        call("/acrm/call/onCallIn.action", "callID", "C-IN-1", "extn", "6001", "callerID", "13800138000", "calledID", "8001", "callSource", "sales");
        String id = (String) attr("output");
        call("/acrm/call/onCallIn.action", "callID", "C-IN-1", "extn", "6001", "callerID", "13800138000");
        assertEquals("the same call is recorded once", id, attr("output"));
        call("/acrm/call/onCallConnect.action", "callID", "C-IN-1", "extn", "6001");
        // A release that carries only the dropped device still closes the call. The row then reads
        // type call, direction I, state processed, connected flag 1 and a set end time.
        call("/acrm/call/onCallRelease.action", "interactionID", id, "callID", "C-IN-1", "droppedDevice", "6001");
        assertEquals("call|I|processed|1|true", value("select i.INTERACTION_TYPE||'|'||i.INTERACTION_DIR||'|'||i.STATE||'|'||c.IS_CONNECTED"
                + "||'|'||(c.END_TIME is not null) from TBL_INTERACTIONS i join TBL_INTERACTION_CALL c using (INTERACTION_ID) where INTERACTION_ID=?", id));
        // A second release carries connect and disconnect times 2 min 30 s apart, so the talk
        // duration becomes 150 seconds.
        call("/acrm/call/onCallRelease.action", "interactionID", id, "callID", "C-IN-1", "connectedTime", "2026-01-05 10:00:00",
                "disconnectTime", "2026-01-05 10:02:30");
        assertEquals("the talk ends at the disconnect time", "150", value("select TALK_DURATION from TBL_INTERACTION_CALL where INTERACTION_ID=?", id));
        // A blank callID gets the message in output instead of an interaction ID.
        call("/acrm/call/onCallOut.action", "callID", " ", "extn", "6001");
        assertEquals("callID invalid", attr("output"));

        call("/acrm/call/callList.action", "callerID", "13800138000", "fromTime", "2000-01-01", "toTime", "2099-12-31");
        @SuppressWarnings("unchecked")
        List<CallBean> calls = (List<CallBean>) attr("recordList");
        // The first row of the list filtered by this caller number must be this call.
        assertEquals(id, calls.get(0).getInteractionID());
        call("/acrm/call/save.action", "interactionID", id, "custID", "100000001", "remark", "asked about the bill");
        call("/acrm/call/load.action", "interactionID", id, "operFlag", "view");
        assertEquals("100000001", ((CallBean) attr("record")).getInteractionBean().getCustID());
        call("/acrm/call/onCallOut.action", "callID", "C-OUT-1", "extn", "6001", "calledID", "13800138001", "callSource", "vip");
        call("/acrm/call/load.action", "interactionID", (String) attr("output"), "operFlag", "view");
        assertEquals("a skill group not in the list shows its code", "vip", ((CallBean) attr("record")).getSkillGroupDesc());
    }

    public void testCallAdd() throws Exception {
        // The array holds parameter name and value pairs. Index 3 is the calledID value, which
        // starts blank, and index 7 is the endTime value, which the later rounds overwrite.
        String[] call = { "callerID", "13800000001", "calledID", "", "startTime", "2026-01-05 10:00:00",
                "endTime", "2026-01-05 10:05:00", "agentID", "admin", "extn", "6001", "skillGroup", "sales" };
        assertEquals("/acrm/call/CallAdd.jsp", call("/acrm/call/callAdd.action", call));
        assertEquals(1, ((Map<?, ?>) attr("errorMsg")).size());
        call[3] = "8001";
        // With the end time set an hour before the start, the errors contain one keyed endTime.
        call[7] = "2026-01-05 09:00:00";
        call("/acrm/call/callAdd.action", call);
        assertTrue(((Map<?, ?>) attr("errorMsg")).containsKey("endTime"));
        // Start and end are now 300.6 seconds apart; the save succeeds and the stored talk
        // duration reads 301.
        call[7] = "2026-01-05 10:05:00.600";
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/acrm/call/callAdd.action", call));
        assertEquals("301", value("select TALK_DURATION from TBL_INTERACTION_CALL where CALLER_NUM='13800000001'"));
    }
}
