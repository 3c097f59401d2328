/*
 * Covers the life of one direct-mail record: a create with a blank receiver is rejected, and a
 * full create is saved. The new record is then found through the list, export and pool views,
 * locked and edited from the personal task list, and sent again as a copy. Each step posts
 * name/value pairs through call and reads the results back from request attributes or straight
 * from the database.
 */
package com.garvatia.acrm.interaction.post;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

/** Direct mail (SendPostAction): created, listed with its interaction, edited and sent again. */
public class SendPostActionTest extends InteractionTestCase {

    /**
     * Alternating parameter names and values; index 5 holds the receiver value, which the first
     * create blanks out.
     */
    public static final String[] POST = { "operFlag", "save", "custID", "100000001", "receiver", "Alice", "receiver_gender", "1",
            "province", "01", "city", "0101", "county", "010101", "address", "1 Main St", "zipCode", "100000",
            "contact_phone", "13800138000", "needAudit", "0" };

    public void testCreateListEditReSend() throws Exception {
        // A clone, so the shared POST array keeps its receiver for the valid create that follows.
        String[] post = POST.clone();
        post[5] = "";
        assertEquals("/acrm/post/PostAdd.jsp", call("/acrm/post/sendCreate.action", post));
        // Only the blanked receiver is reported, so exactly one validation entry comes back.
        assertEquals(1, ((Map<?, ?>) attr("errorMessage")).size());
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/acrm/post/sendCreate.action", POST));
        String id = newest("TBL_INTERACTION_POST_OUT");

        // The date range is wide enough to include the record just created.
        call("/acrm/post/sendList.action", "query_receiver", "Alice", "createTimeFrom", "2000-01-01", "createTimeTo", "2099-12-31");
        @SuppressWarnings("unchecked")
        List<SendPostBean> list = (List<SendPostBean>) attr("recordList");
        assertEquals(id, list.get(0).getInteractionID());
        assertEquals("waitSend", list.get(0).getInteractionBean().getState());
        call("/acrm/post/sendExport.action", "tableCode", "TBL_CUSTOMER", "startRowNo", "1", "endRowNo", "10", "exportColumn", "receiver",
                "query_receiver", "Alice");
        assertEquals("Alice", ((List<List<Data2ExportColumnBean>>) attr("exportDataList")).get(0).get(0).getColumnValue());
        call("/acrm/post/poolSendTaskList.action", "query_state", "waitSend");
        assertFalse(((List<?>) attr("recordList")).isEmpty());

        // Locking for edit moves the record to the editing state, which is what the personal task
        // list filters on next.
        call("/acrm/interaction/lock.action", "interactionID", id, "operFlag", "edit");
        call("/acrm/post/personnalSendTaskList.action", "query_state", "editing");
        assertEquals("100000001", ((List<SendPostBean>) attr("recordList")).get(0).getInteractionBean().getCustID());
        String[] edit = { "interactionID", id, "actionType", "send", "entrance", "personnal", "custID", "100000001", "receiver", "Alice Smith",
                "receiver_gender", "1", "province", "01", "city", "0101", "county", "010101", "address", "2 Main St",
                "zipCode", "100000", "contact_phone", "13800138000", "postTag", "VIP" };
        // actionType send saves the edit and forwards onward; the query then shows the record back
        // in waitSend, with the new receiver and tag.
        assertEquals("/servlet/ActionForwardServlet", call("/acrm/post/sendEdit.action", edit));
        assertEquals("waitSend|Alice Smith|VIP", value("select STATE||'|'||RECEIVER||'|'||POST_TAG from TBL_INTERACTIONS"
                + " join TBL_INTERACTION_POST_OUT using (INTERACTION_ID) where INTERACTION_ID=?", id));

        // The resend makes a new record; its address is the edited one, so the copy is taken from
        // the current row, not from the first create.
        call("/acrm/post/sendReSend.action", "interactionID", id);
        String copy = newest("TBL_INTERACTION_POST_OUT");
        assertEquals("reSend|2 Main St", value("select INTERACTION_SOURCE||'|'||ADDRESS from TBL_INTERACTIONS"
                + " join TBL_INTERACTION_POST_OUT using (INTERACTION_ID) where INTERACTION_ID=?", copy));
    }
}
