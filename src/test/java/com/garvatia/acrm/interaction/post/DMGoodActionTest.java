/*
 * Checks the direct-mail goods actions against goods rows 1 and 2 and their packs, which the tests
 * expect to exist. Actions that a saved dfl2 form would forward to are run through afterSave, with
 * the record ID as a request attribute; the other actions are called with parameters. Stock
 * changes are checked by reading GOODS_AMOUNT before and after and by reading the newest
 * DM_GOODS_HISTORY row. The task tests create post interactions, link them to campaigns through
 * TBL_INTERACTION_DM_RELA, and drive returns, exports and imports from them.
 */
package com.garvatia.acrm.interaction.post;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.garvatia.acrm.interaction.InteractionTestCase;

/** Direct-mail goods (DMGoodAction): stock changes with their history, state, removal rule, tasks and imports. */
public class DMGoodActionTest extends InteractionTestCase {

    /** Sends uri as a saved dfl2 form forwards to its action: the record's ID in the attribute recordID. */
    private void afterSave(String uri, String recordID) throws Exception {
        // The attribute is set on the request that next() returns, and send then runs the action
        // on that same request.
        next().setAttribute("recordID", recordID);
        send(uri);
    }

    public void testGoodSaveHist() throws Exception {
        // Saving goods 1 logs action type 2, with the current amount as both the changed and the
        // after amount.
        afterSave("/acrm/post/goodSaveHist.action", "1");
        assertEquals("2|1|" + amount() + "|" + amount(), value("select ACTION_TYPE||'|'||GOODS_ID||'|'||C_GOODS_AMOUTN||'|'||A_GOODS_AMOUNT"
                + " from DM_GOODS_HISTORY where ID=(select max(ID) from DM_GOODS_HISTORY)"));
    }

    private String amount() {
        return value("select GOODS_AMOUNT from DM_GOODS where GOODS_ID='1'");
    }

    public void testGoodAmount() throws Exception {
        // Without actionView the action only shows the amount page and exposes the row as
        // DM_GOODS, which gives the starting amount.
        assertEquals("/acrm/post/DMGoodAmount.jsp", call("/acrm/post/modifyGoodAmount.action", "recordID", "1"));
        long before = ((Number) ((Map<?, ?>) attr("DM_GOODS")).get("GOODS_AMOUNT")).longValue();
        // Worked example: from a start of 10, adding 20 gives 30 and subtracting 5 gives 25. The
        // newest history row then reads action 6, before 30, changed 5, after 25.
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "add", "amount", "20");
        assertEquals(String.valueOf(before + 20), amount());
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "subtract", "amount", "5");
        assertEquals(String.valueOf(before + 15), amount());
        assertEquals("6|" + (before + 20) + "|5|" + (before + 15), value("select ACTION_TYPE||'|'||B_GOODS_AMOUNT||'|'||C_GOODS_AMOUTN"
                + "||'|'||A_GOODS_AMOUNT from DM_GOODS_HISTORY where ID=(select max(ID) from DM_GOODS_HISTORY)"));
        // Reset sets the amount to 0 whatever it was before.
        call("/acrm/post/modifyGoodAmount.action", "recordID", "1", "actionView", "1", "openFlag", "reset");
        assertEquals("0", amount());
        // A goods ID with no row goes to the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/modifyGoodAmount.action", "recordID", "99"));
    }

    public void testGoodStateAndRemoval() throws Exception {
        // Disabling goods 2 sets its state to 2.
        call("/acrm/post/modifyGoodState.action", "recordID", "2", "operFlag", "disable");
        assertEquals("2", value("select GOODS_STATE from DM_GOODS where GOODS_ID='2'"));
        // Removing goods 1 is refused with the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/removeGood.action", "recordID", "1"));
        // Goods 2 is put in pack 2, and pack 2 is named by a campaign. The pack cannot be removed
        // while the campaign row exists; once that row is deleted, the pack and then the goods are
        // removed, leaving only goods 1.
        db.update("insert into DM_GOODS_PACK_RELA (PACK_ID, GOODS_ID) values ('2', '2')");
        db.update("insert into CAMPAIGN2_DEFINITION (CAMPAIGN_ID, DM_PACK_ID) values ('dm2', 2)");
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/removeGoodPack.action", "recordID", "2"));
        db.update("delete from CAMPAIGN2_DEFINITION where CAMPAIGN_ID='dm2'");
        call("/acrm/post/removeGoodPack.action", "recordID", "2");
        call("/acrm/post/removeGood.action", "recordID", "2");
        assertEquals("1", value("select string_agg(ID::text, ',') from DM_GOODS"));
    }

    public void testTaskListAndReturns() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        call("/acrm/post/taskList.action", "operFlag", "list", "createTimeFrom", "2000-01-01", "createTimeTo", "2099-12-31", "query_state", "waitSend");
        assertFalse(((java.util.List<?>) attr("recordList")).isEmpty());
        // The return action without a record ID is refused.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/dmReturn.action"));
        String dm = newest("TBL_INTERACTION_POST_OUT");
        // Links the post to campaign dm1, which uses pack 1, and adds return record 7 with reason
        // 02. The return action then marks the post returned and writes a returned-goods row for
        // goods 1.
        db.update("insert into CAMPAIGN2_DEFINITION (CAMPAIGN_ID, CAMPAIGN_TYPE, DM_PACK_ID) values ('dm1', 'DM', 1)");
        db.update("insert into TBL_INTERACTION_DM_RELA values (?, 'dm1')", dm);
        db.update("insert into DM_RETURN_DATA (ID, DM_ID, RET_REASON) values (7, ?, '02')", dm);
        afterSave("/acrm/post/dmReturn.action", "7");
        assertEquals("returned|7|1", value("select STATE||'|'||RET_ID||'|'||GOODS_ID from TBL_INTERACTIONS"
                + " join DM_RETURN_GOODS on DM_ID=INTERACTION_ID where INTERACTION_ID=?", dm));
        String ret = value("select ID from DM_RETURN_GOODS where DM_ID=?", dm);
        // The reused-flag edit without a record ID is refused; with the ID it lists that one
        // returned-goods row.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/post/reusedFlagEdit.action"));
        call("/acrm/post/reusedFlagEdit.action", "recordID", ret);
        assertEquals(1, ((java.util.List<?>) attr("RETURN_GOODS")).size());
        // The flag is set to 02 first. Saving 01 then changes the flag, but the stock read just
        // before must stay the same.
        db.update("update DM_RETURN_GOODS set REUSED_FLAG='02' where ID=?", ret);
        String stock = amount();
        call("/acrm/post/reusedFlagEdit.action", "recordID", ret, "operFlag", "save", "REUSED_FLAG", "01");
        assertEquals("01|" + stock, value("select REUSED_FLAG from DM_RETURN_GOODS where ID=?", ret) + "|" + amount());
        // An import with an empty configID goes to the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", upload("/acrm/post/importExecute.action", "configID", "", "fieldID", "1", "uploadFile", "a;b"));
        call("/acrm/post/importInit.action", "targetURL", "/acrm/post/taskList.action");
        assertEquals("/acrm/post/taskList.action", attr("targetURL"));
    }

    public void testTaskListShowsEveryState() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        String dm = newest("TBL_INTERACTION_POST_OUT");
        call("/acrm/interaction/cancel.action", "interactionID", dm);
        // pageSize 1000 keeps the canceled post on the returned page. The loop passes only if that
        // post is listed with the state description Canceled, since no state filter is sent.
        assertEquals("/acrm/post/DMTaskList.jsp", call("/acrm/post/taskList.action", "operFlag", "list", "createTimeFrom", "2000-01-01",
                "createTimeTo", "2099-12-31", "pageSize", "1000"));
        boolean listed = false;
        for (Object r : (java.util.List<?>) attr("recordList")) {
            com.garvatia.acrm.interaction.post.model.SendPostBean post = (com.garvatia.acrm.interaction.post.model.SendPostBean) r;
            listed |= dm.equals(post.getInteractionID()) && "Canceled".equals(post.getInteractionBean().getStateDesc());
        }
        assertTrue(listed);
    }

    /** A campaign's tasks go out with the goods of its pack; a sheet of returned mail brings them back. */
    public void testExportAndImport() throws Exception {
        call("/acrm/post/sendCreate.action", SendPostActionTest.POST);
        String dm = newest("TBL_INTERACTION_POST_OUT");
        db.update("insert into CAMPAIGN2_DEFINITION (CAMPAIGN_ID, CAMPAIGN_TYPE, DM_PACK_ID) values ('dm3', 'DM', 1)");
        // Grants admin the campaign dm3 so the export, filtered by that campaign, includes its
        // task.
        db.update("insert into TBL_SYS_USER_BUSINESSES values ('admin', 'campaign2', 'dm3')");
        db.update("insert into TBL_INTERACTION_DM_RELA values (?, 'dm3')", dm);
        db.update("insert into DATA2_DEXPORT_CONFIG (ID, SEQ_NUM, CONFIG_NAME) values (3, 1, 'DM tasks')");
        // The export writes its file under the download folder, so the folder must exist first.
        new File(servletContext.getRealPath("/"), "download").mkdirs();
        assertEquals("/acrm/commons/FileDownLoad.jsp", call("/acrm/post/taskList.action", "operFlag", "export", "configID", "3",
                "campaignID", "dm3", "createTimeFrom", "2000-01-01", "createTimeTo", "2099-12-31", "query_state", "waitSend"));
        db.update("delete from TBL_SYS_USER_BUSINESSES where BUSI_KEY='dm3'"); // campaign2 reads the pack name of a granted DM campaign from DM_GOOD_PACK
        File sheet = new File(servletContext.getRealPath("/download"), (String) attr("fullFileName"));
        // The export is read with jxl. Column 12 of the first data row carries the goods of the
        // campaign's pack.
        assertEquals("1-Brochure", jxl.Workbook.getWorkbook(sheet).getSheet(0).getCell(12, 1).getContents().trim());
        // Builds an .xls sheet with a header row and one data row holding the post's ID and return
        // reason 02.
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFRow row = book.createSheet("s").createRow(0);
        row.createCell(0).setCellValue("直邮编号");
        row.createCell(1).setCellValue("退邮原因");
        row = book.getSheetAt(0).createRow(1);
        row.createCell(0).setCellValue(dm);
        row.createCell(1).setCellValue("02");
        // The sheet is saved in the upload folder as dmtest.xls, the second name given in the
        // uploadFile parameter below.
        File upload = new File(request.getSession().getServletContext().getRealPath("/upload"), "dmtest.xls");
        upload.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(upload);
        book.write(out);
        out.close();
        assertEquals("/acrm/post/DMImportResult.jsp", upload("/acrm/post/importExecute.action", "configID", "1", "fieldID", "0",
                "uploadFile", "returns.xls;dmtest.xls"));
        // The imported row marks the post returned with goods 1, and the newest table history row
        // counts one total and one inserted record with no failures.
        assertEquals("returned|1", value("select STATE||'|'||GOODS_ID from TBL_INTERACTIONS join DM_RETURN_GOODS on DM_ID=INTERACTION_ID"
                + " where INTERACTION_ID=?", dm));
        assertEquals("the table history counts the row", "successed|1|1|0", value("select IMPORT_STATE||'|'||TOTAL_RECORD||'|'||INSERT_RECORD"
                + "||'|'||FAIL_RECORD from DATA2_DIMPORT_TABLE_HISTORY where ID=(select max(ID) from DATA2_DIMPORT_TABLE_HISTORY)"));
    }
}
