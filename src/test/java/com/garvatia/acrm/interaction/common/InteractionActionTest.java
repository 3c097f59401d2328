/*
 * Checks the shared interaction actions on outgoing post interactions made by the post send
 * action. One long test walks a single interaction through lock, assign, abandon, recover, send,
 * remark and case binding. It asserts the state or forward path after each step and, at the end,
 * the order of the log entries. Two short tests cover the assign screen for a group with
 * sub-groups and the log row written on cancel. Each test takes the newest ID from
 * TBL_INTERACTION_POST_OUT right after creating the post.
 */
package com.garvatia.acrm.interaction.common;

import java.util.List;

import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.post.SendPostActionTest;

/** The steps every interaction goes through (InteractionAction): lock, assign, abandon, recover, send, remark, binding. */
public class InteractionActionTest extends InteractionTestCase {

    /**
     * Reads the interaction's STATE column; the assertions below use it after each step.
     */
    private String state(String id) {
        return value("select STATE from TBL_INTERACTIONS where INTERACTION_ID=?", id);
    }

    public void testLifeCycle() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        String id = newest("TBL_INTERACTION_POST_OUT");
        call("/acrm/interaction/list.action", "interactionID", id, "fromTime", "2000-01-01");
        assertEquals("post", ((List<InteractionBean>) attr("interactionList")).get(0).getInteractionType());

        // Locking with operFlag assign forwards through the forward servlet, and the forward path
        // points at the post load action for the same ID.
        assertEquals("/servlet/ActionForwardServlet", call("/acrm/interaction/lock.action", "interactionID", id, "operFlag", "assign"));
        assertTrue(((String) attr("forwardPath")).startsWith("/acrm/post/sendLoad.action?interactionID=" + id));
        call("/acrm/interaction/assignStart.action", "interactionID", id);
        assertEquals("/acrm/interaction/common/InteractionAssign.jsp", attr("forwardPath"));
        // Assigning to group 01 from the pool sets the state to waitProc and stores the expression
        // wrapped in commas as ,01,. The forward then goes back to the pool list of outgoing
        // posts.
        call("/acrm/interaction/assign.action", "interactionID", id, "assignType", "group", "assignExpr", "01", "entrance", "pool");
        assertEquals("waitProc|,01,", value("select STATE||'|'||ASSIGN_EXPR from TBL_INTERACTIONS where INTERACTION_ID=?", id));
        assertTrue(((String) attr("forwardPath")).startsWith("/acrm/post/poolSendTaskList.action?"));

        call("/acrm/interaction/abandon.action", "interactionID", id);
        assertEquals("abandoned", state(id));
        call("/acrm/interaction/recover.action", "interactionID", id);
        assertEquals("waitAssign", state(id));
        // A second recover is refused with the error page, because the interaction is no longer
        // abandoned.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/interaction/recover.action", "interactionID", id));

        call("/acrm/interaction/lock.action", "interactionID", id, "operFlag", "send");
        call("/acrm/interaction/modifySendState.action", "interactionID", id, "state", "processed", "remark", "posted");
        assertEquals("processed", state(id));
        // After the state is processed, both cancel and a lock for look go to the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/interaction/cancel.action", "interactionID", id));
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/interaction/lock.action", "interactionID", id, "operFlag", "look"));

        call("/acrm/interaction/save.action", "interactionID", id, "remark", "checked");
        call("/acrm/interaction/bindInstance.action", "interactionID", id, "instID", "42");
        // Binding the same instance a second time must not add a second relation row.
        call("/acrm/interaction/bindInstance.action", "interactionID", id, "instID", "42");
        assertEquals("1", value("select count(*) from TBL_INTERACTION_CASE_RELA where INTERACTION_ID=?", id));
        call("/acrm/interaction/load.action", "interactionID", id);
        assertEquals("checked", ((InteractionBean) attr("interaction")).getRemark());
        // The log, without its create entry and ordered by time, holds seven entries. The remark
        // save is logged as edit, and neither the two bindings nor the load add an entry.
        assertEquals("assign,assign,abandon,recover,send,send,edit", value("select string_agg(ACTION_TYPE, ',' order by ACTION_TIME)"
                + " from TBL_INTERACTION_LOG where INTERACTION_ID=? and ACTION_TYPE<>'create'", id));
    }

    public void testAssignStartOfGroupWithSubGroups() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        String id = newest("TBL_INTERACTION_POST_OUT");
        // The interaction is assigned to group 05 with no entrance. assignStart then goes through
        // the forward servlet and fills cascadeGroups instead of forwarding straight to the page.
        call("/acrm/interaction/assign.action", "interactionID", id, "assignType", "group", "assignExpr", "05");
        assertEquals("/servlet/ActionForwardServlet", call("/acrm/interaction/assignStart.action", "interactionID", id));
        assertEquals("the top groups and those of 05", 2, ((List<?>) attr("cascadeGroups")).size());
    }

    public void testCancelIsLogged() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        String id = newest("TBL_INTERACTION_POST_OUT");
        // Canceling a freshly created post sets it to canceled and writes a cancel log entry whose
        // after-state is canceled.
        call("/acrm/interaction/cancel.action", "interactionID", id);
        assertEquals("canceled", state(id));
        assertEquals("cancel|canceled", value("select ACTION_TYPE||'|'||AFTER_STATE from TBL_INTERACTION_LOG where INTERACTION_ID=?"
                + " and ACTION_TYPE='cancel'", id));
    }
}
