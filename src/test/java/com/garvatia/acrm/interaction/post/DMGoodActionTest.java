package com.garvatia.acrm.interaction.post;

import java.util.Map;

import com.garvatia.acrm.interaction.InteractionTestCase;

/** Direct-mail goods (DMGoodAction): stock changes with their history, state, removal rules, tasks and returns. */
public class DMGoodActionTest extends InteractionTestCase {

    private String amount() {
        return value("select GOODS_AMOUNT from DM_GOODS where GOODS_ID=1");
    }

    public void testGoodAmount() throws Exception {
        assertEquals("/acrm/post/DMGoodAmount.jsp", call("/acrm/post/modifyGoodAmount.action", "recordID", "1"));
        long before = ((Number) ((Map<?, ?>) attr("DM_GOODS")).get("GOODS_AMOUNT")).longValue();
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "add", "amount", "20");
        assertEquals(String.valueOf(before + 20), amount());
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "subtract", "amount", "5");
        assertEquals(String.valueOf(before + 15), amount());
        assertEquals("6|" + (before + 20) + "|5|" + (before + 15), value("select ACTION_TYPE||'|'||B_GOODS_AMOUNT||'|'||C_GOODS_AMOUTN"
                + "||'|'||A_GOODS_AMOUNT from DM_GOODS_HISTORY where ID=(select max(ID) from DM_GOODS_HISTORY)"));
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "reset");
        assertEquals("0", amount());
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/modifyGoodAmount.action", "recordID", "99"));
    }

    public void testGoodStateAndRemoval() throws Exception {
        call("/acrm/post/modifyGoodState.action", "recordID", "2", "operFlag", "disable");
        assertEquals("2", value("select GOODS_STATE from DM_GOODS where GOODS_ID=2"));
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/removeGood.action", "recordID", "1"));
        call("/acrm/post/removeGood.action", "recordID", "2");
        call("/acrm/post/removeGoodPack.action", "recordID", "1");
        assertEquals("1|0|0", value("select (select count(*) from DM_GOODS)||'|'||(select count(*) from DM_GOODS_PACK)"
                + "||'|'||(select count(*) from DM_GOODS_PACK_RELA)"));
    }

    public void testTaskListAndReturns() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        call("/acrm/post/taskList.action", "operFlag", "list", "createTimeFrom", "2000-01-01", "createTimeTo", "2099-12-31", "query_state", "waitSend");
        assertFalse(((java.util.List<?>) attr("recordList")).isEmpty());
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/dmReturn.action"));
        assertEquals("/acrm/commons/ErrorPage.jsp", upload("/acrm/post/importExecute.action", "configID", "", "fieldID", "1", "uploadFile", "a;b"));
        call("/acrm/post/importInit.action", "targetURL", "/acrm/post/taskList.action");
        assertEquals("/acrm/post/taskList.action", attr("targetURL"));
    }
}
