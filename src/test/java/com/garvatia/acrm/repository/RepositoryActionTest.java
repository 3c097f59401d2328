/*
 * Exercises the knowledge repository as the administrator: class tree edits; item save, load,
 * view, search and deletion; the Excel import; the XML trees of classes and published classes; and
 * the scheduled expiry task. The helpers addClass and addItem post the same forms the pages send
 * and return the new IDs read from request attributes, so tests create classes first and items
 * inside them. Files that a request refers to are first written under upload/ in the web root
 * through uploaded, and upload parameters name them as display;stored pairs.
 */
package com.garvatia.acrm.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.report.ReportTestCase;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;
import com.garvatia.acrm.repository.scheduling.ExpireItemChecker;
import com.garvatia.acrm.repository.services.PublishedItemLoader;

/** The knowledge repository: classes, items, the Excel import, the menu of published classes and the expiry task. */
public class RepositoryActionTest extends ReportTestCase {

    /** A new class under parentID; returns its ID. */
    private String addClass(String parentID, String name) throws Exception {
        // A successful save shows the class view with the new class as currentClass, whose node ID
        // is returned. The class code is the name in upper case.
        assertEquals("/acrm/repository/ClassView.jsp", call("/repository/classSave.action", "operFlag", "add",
                "parentID", parentID, "className", name, "classCode", name.toUpperCase()));
        return ((TreeNode) attr("currentClass")).getNodeID();
    }

    /** A new item (the add form as FileUploadServlet forwards it, with more fields); returns its ID. */
    private String addItem(String classID, String title, String... more) throws Exception {
        // Default fields of the add form, with empty itemUrl and expTime. Pairs in more are
        // appended after them, and the saved item takes the appended value, as the attachment test
        // shows by overriding itemUrl and expTime.
        String[] fields = { "operFlag", "add", "classID", classID, "itemTitle", title, "keywords", "k " + title,
                "itemText", "text of " + title, "itemContent", "a b", "itemUrl", "", "expTime", "" };
        // copyOf pads the array with nulls to the combined length, and arraycopy fills that tail
        // with more. For example, the 16 default entries plus 6 extras give 22.
        String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        assertEquals("/acrm/repository/ItemView.jsp", upload("/repository/save.action", all));
        // On the item view page, itemBean carries the saved item's ID.
        return ((RepositoryItemBean) attr("itemBean")).getItemID();
    }

    /**
     * Maps a name to upload/<name> under the web root and creates upload/ so the test can write
     * the file before uploading it.
     */
    private File uploaded(String name) {
        File file = new File(servletContext.getRealPath("/"), "upload/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    public void testClassSaveLoadView() throws Exception {
        String top = addClass("0", "Devices");
        String sub = addClass(top, "Phones");
        // A sub-class ID is its parent's ID followed by a two-digit sequence, so the first child
        // of top is top + "01".
        assertEquals(top + "01", sub);
        assertEquals("/acrm/repository/ClassEdit.jsp", call("/repository/classSave.action", "operFlag", "add",
                "parentID", top, "className", "Phones", "classCode", ""));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size()); // name taken, no code
        // Renames the class while keeping its code; the following lookups read the new name from
        // the table, the load form and the view.
        call("/repository/classSave.action", "operFlag", "modify", "classID", sub, "parentID", top, "className", "Mobiles",
                "classCode", "PHONES");
        assertEquals("Mobiles", value("SELECT CLASS_NAME FROM TBL_REPOSITORY_CLASS WHERE CLASS_ID = ?", sub));
        call("/repository/classLoad.action", "operFlag", "modify", "classID", sub, "parentID", top);
        assertEquals("Devices", ((TreeNode) attr("parentClass")).getNodeName());
        call("/repository/classView.action", "classID", sub, "parentID", top);
        assertEquals("Mobiles", ((TreeNode) attr("currentClass")).getNodeName());
    }

    public void testClassDelete() throws Exception {
        String top = addClass("0", "Old");
        // Deleting returns to the class view of the parent, reports the removed node ID and shows
        // parent "0" as current.
        assertEquals("/acrm/repository/ClassView.jsp", call("/repository/classDelete.action", "classID", top, "parentID", "0"));
        assertEquals(top, attr("delNodeID"));
        assertEquals("0", ((TreeNode) attr("currentClass")).getNodeID());
        // No grant row keyed by the deleted class ID remains.
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_SYS_USER_BUSINESSES WHERE BUSI_KEY = ?", top));
    }

    public void testItemSaveLoadViewAndAttachment() throws Exception {
        String cls = addClass("0", "Billing");
        // The attachment must exist in upload/ before the save that refers to it.
        FileOutputStream out = new FileOutputStream(uploaded("kbatt.txt"));
        out.write("fees".getBytes());
        out.close();
        String id = addItem(cls, "Late fee", "itemUrl", "example.com", "expTime", "2030-01-01 00:00:00", "itemFile", "fee.txt;kbatt.txt");
        assertEquals("http://example.com", value("SELECT ITEM_URL FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
        // Only the stored name is kept in ITEM_FILE.
        assertEquals("kbatt.txt", value("SELECT ITEM_FILE FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
        assertFalse(uploaded("kbatt.txt").exists()); // on the FTP server now
        // Reuses the title in the same class and leaves the text empty, so the form returns to the
        // edit page.
        assertEquals("/acrm/repository/ItemEdit.jsp", upload("/repository/save.action", "operFlag", "add", "classID", cls,
                "itemTitle", "Late fee", "keywords", "", "itemText", "", "itemContent", ""));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size()); // title taken, no text
        upload("/repository/save.action", "operFlag", "modify", "itemID", id, "classID", cls, "itemTitle", "Late fees",
                "keywords", "fee", "itemText", "t", "itemContent", "");
        call("/repository/load.action", "operFlag", "modify", "itemID", id);
        assertEquals("Late fees", ((RepositoryItemBean) attr("itemBean")).getItemTitle());
        call("/repository/view.action", "itemID", id);
        // A saved item reads as "Published".
        assertEquals("Published", ((RepositoryItemBean) attr("itemBean")).getItemStatusDesc());
        assertEquals(3, db.queryForInt("SELECT READ_TIMES FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
    }

    public void testItemInvalidateDelete() throws Exception {
        String id = addItem(addClass("0", "Misc"), "Temporary");
        call("/repository/invalidate.action", "itemID", id);
        // Invalidating sets ITEM_STATUS to "0", unlike the "2" a saved item has and the "3" the
        // expiry task sets in testExpireItemChecker.
        assertEquals("0", value("SELECT ITEM_STATUS FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
        // Deleting redirects to the search action.
        assertEquals("/repository/itemSearch.action", call("/repository/delete.action", "itemID", id));
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
    }

    public void testItemSearchAndList() throws Exception {
        String top = addClass("0", "Network");
        String sub = addClass(top, "Routers");
        addItem(top, "Outage map");
        addItem(sub, "Router reboot");
        addItem(sub, "Router lights");
        // pageSize 1 bounds the page to one item.
        call("/repository/itemSearch.action", "searchContent", "reboot", "pageSize", "1");
        assertEquals(1, ((List<?>) attr("itemList")).size());
        // pageSize 2 bounds only the page, while the pager's total counts every match.
        call("/repository/itemSearch.action", "classID", top, "searchContent", "Router lights", "pageSize", "2");
        assertEquals(2, ((com.garvatia.acrm.commons.Pager) attr("pager")).getTotalRows()); // any word, in the sub-class too
        call("/repository/itemSearch.action", "classID", top, "searchContent", "reboot  lights");
        assertEquals(2, ((List<?>) attr("itemList")).size()); // a double space adds no word
        // No item here has been invalidated, so filtering by status "0" finds none.
        call("/repository/itemSearch.action", "classID", top, "itemStatus", "0");
        assertEquals(0, ((List<?>) attr("itemList")).size());
        // The personal view forwards to the list page and lists the sub-class's two items, not the
        // one in top.
        assertEquals("/acrm/repository/ItemList.jsp", call("/repository/itemList.action", "classID", sub, "operFlag", "personnalItemView"));
        assertEquals(2, ((List<?>) attr("itemList")).size());
    }

    public void testLoadClassTree() throws Exception {
        String top = addClass("0", "Products");
        String sub = addClass(top, "Tablets");
        call("/repository/loadClassTree.action");
        // In the full tree, sub's item element must follow directly after the opening tag of top's
        // item, inside it; the regex checks that nesting.
        assertTrue(((String) attr("treeXML")).matches(".*<item id=\"" + top + "\"[^>]*><item id=\"" + sub + "\".*"));
        call("/repository/loadClassTreeAsyn.action", "id", top);
        // The asynchronous loader returns an XML document for one node, whose children are
        // self-closed items carrying id, ID and text.
        assertTrue(response.getContentAsString().matches("<\\?xml.*<tree id=\"" + top + "\".*<item id=\"" + sub + "\" ID=\"" + sub + "\" text=\"Tablets\"/></tree>"));
    }

    public void testImportExecute() throws Exception {
        // Builds the import workbook in memory, a header row and then data rows. Cells given as
        // null are not created, so they are absent rather than empty.
        HSSFWorkbook book = new HSSFWorkbook();
        book.createSheet();
        // By position, the columns are two class levels, then title, keywords and content, as the
        // assertions below read them back.
        String[][] rows = { { "目录1", "目录2", "标题", "关键字", "内容" }, { "Imported", "Cards", "Lost card", "card", "Call us" },
                { "Imported", "", "Opening hours", "hours", "Nine to five" }, { "", "", "No class", "", "" },
                { "Untitled", "", null, "orphan", "No title" } }; // a title cell left out
        for (int i = 0; i < rows.length; i++) {
            HSSFRow row = book.getSheetAt(0).createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                if (rows[i][j] != null) {
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
        }
        FileOutputStream out = new FileOutputStream(uploaded("kbimport.xls"));
        book.write(out);
        out.close();
        // configID 90001 selects the import configuration that the history tables record as
        // IMPORT_TABLE_ID, and batchNum K1 tags this run.
        assertEquals("/acrm/repository/ImportResult.jsp", upload("/repository/importExecute.action", "configID", "90001",
                "batchNum", "K1", "uploadFile", "kb.xls;kbimport.xls"));
        String top = value("SELECT CLASS_ID FROM TBL_REPOSITORY_CLASS WHERE CLASS_NAME = 'Imported' AND PARENT_ID = '0'");
        // Content is stored with its space removed, so "Call us" becomes "Callus".
        assertEquals("Callus", value("SELECT i.ITEM_CONTENT FROM TBL_REPOSITORY_ITEM i JOIN TBL_REPOSITORY_CLASS c"
                + " ON c.CLASS_ID = i.CLASS_ID WHERE c.PARENT_ID = ? AND c.CLASS_NAME = 'Cards'", top));
        // Only "Opening hours" sits directly in Imported, since "Lost card" goes into its
        // sub-class Cards.
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM TBL_REPOSITORY_ITEM WHERE CLASS_ID = ?", top));
        // A row without a title cell is still imported, under its own class Untitled.
        assertEquals("orphan", value("SELECT i.KEY_WORDS FROM TBL_REPOSITORY_ITEM i JOIN TBL_REPOSITORY_CLASS c"
                + " ON c.CLASS_ID = i.CLASS_ID WHERE c.CLASS_NAME = 'Untitled'"));
        assertEquals("1", value("SELECT t.FAIL_RECORD FROM DATA2_DIMPORT_TABLE_HISTORY t JOIN DATA2_DIMPORT_HISTORY h"
                + " ON h.ID = t.HISTORY_ID WHERE h.BATCH_NUM = 'K1' AND t.IMPORT_TABLE_ID = 90001")); // the row without 目录1
        // A stored name containing ../ is refused with the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", upload("/repository/importExecute.action", "configID", "90001",
                "uploadFile", "kb.xls;../kbimport.xls"));
        // 目录5 without 目录4
        book.getSheetAt(0).getRow(0).createCell(5).setCellValue("目录3");
        book.getSheetAt(0).getRow(0).createCell(6).setCellValue("目录5");
        // The altered workbook overwrites kbimport.xls, so the same upload parameters now send the
        // new header.
        out = new FileOutputStream(uploaded("kbimport.xls"));
        book.write(out);
        out.close();
        assertEquals("/acrm/commons/ErrorPage.jsp", upload("/repository/importExecute.action", "configID", "90001",
                "uploadFile", "kb.xls;kbimport.xls"));
    }

    public void testPublishedItemLoader() throws Exception {
        String top = addClass("0", "Published");
        String sub = addClass(top, "Guides");
        ((IAccreditService) applicationContext.getBean("accreditService")).saveGroupGrant("01", new String[] { sub }, "repoClass");
        // Loads the tree of published classes for admin after sub was granted to group 01 as a
        // repoClass business.
        String xml = new PublishedItemLoader().loadXMLTree("admin");
        // The granted class carries a link ending in itemView.action?nodeID=<sub>.
        assertTrue(xml, xml.matches(".*<item id=\"" + sub + "\" [^>]*text=\"Guides\".*itemView.action\\?nodeID=" + sub + "<.*"));
        // Its parent appears around it, with a userdata element before the child item.
        assertTrue(xml, xml.matches(".*<item id=\"" + top + "\" [^>]*><userdata[^<]*</userdata><item id=\"" + sub + "\" .*"));
        // itemView redirects to the personal item list of that class.
        assertEquals("/repository/itemList.action?operFlag=personnalItemView&classID=" + sub,
                call("/acrm/repository/itemView.action", "nodeID", sub));
    }

    /** Runs only in the hour after midnight (GMT+8), and then expires the items whose date was yesterday. */
    public void testExpireItemChecker() throws Exception {
        // Today and yesterday are taken in GMT+8, so the midnight check below uses that zone's
        // hour.
        Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);
        // %tF formats the date as yyyy-MM-dd, and noon that day is the item's expiry time.
        String day = String.format("%tF", yesterday.getTime()); // as the task takes it
        String id = addItem(addClass("0", "Expiring"), "Offer", "expTime", day + " 12:00:00");
        ScheduleTaskBean task = new ScheduleTaskBean();
        // A last run at the epoch makes the task due.
        task.setLastRunTime(new Date(0));
        // The result depends on the clock: run returns true and sets the item to "3" only when the
        // hour is 0; otherwise the item keeps "2".
        boolean midnight = now.get(Calendar.HOUR_OF_DAY) == 0;
        assertEquals(midnight, new ExpireItemChecker().run(task));
        assertEquals(midnight ? "3" : "2", value("SELECT ITEM_STATUS FROM TBL_REPOSITORY_ITEM WHERE ITEM_ID = ?", id));
        // A last run of now makes the task not due, so run returns false whatever the hour.
        task.setLastRunTime(new Date());
        assertFalse(new ExpireItemChecker().run(task));
    }
}
