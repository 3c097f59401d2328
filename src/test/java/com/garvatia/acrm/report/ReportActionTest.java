/*
 * Drives the report module's actions end to end as the logged-in administrator. Each test creates
 * report definitions through the save action, adds parameters (items) and their drop-down options,
 * then checks the forward path each call returns, the request attributes it leaves and the rows in
 * the report tables. The helpers report, item and option each return the ID the next one needs, so
 * a test builds a report first, then its items, then their options. The shared SQL template
 * filters on func_id only when an FID value is passed, and the execute and export tests rely on
 * that.
 */
package com.garvatia.acrm.report;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;

/** Report definitions, their parameters and options, and running a report. */
public class ReportActionTest extends ReportTestCase {

    /**
     * Report text with a template placeholder: when FID has a value, the ${...} expression appends
     * an equality filter on func_id, and otherwise it appends nothing, so an empty FID lists every
     * function under parent '10'.
     */
    private static final String SQL = "select func_id, func_name from tbl_sys_functions where parent_id = '10'"
            + " ${hasFID()?(\" and func_id = '\"+FID+\"'\"):()} order by func_id";

    /** A new report with the given SQL; returns its ID. */
    private String report(String name, String sql) throws Exception {
        // A successful add redirects to the list action; any other path means validation failed,
        // and the assertion stops the test before the ID lookup.
        assertEquals("/report/list.action", upload("/report/save.action", "operFlag", "add", "reportName", name,
                "reportDesc", "d", "reportText", sql));
        // MAX(REPORT_ID) picks the newest report with this name, so a name already present in the
        // table still yields the report just saved, provided IDs grow.
        return value("SELECT MAX(REPORT_ID) FROM TBL_REPORT_DEFINITIONS WHERE REPORT_NAME = ?", name);
    }

    /** A new parameter of the report; returns its ID. */
    private String item(String reportID, String code, String showType) throws Exception {
        // Adds the parameter as optional (isRequired 0) and writable, with the column name derived
        // as code plus " name" (FID gives "FID name"). The forward path is not checked, so a
        // failed save surfaces only in later assertions.
        call("/report/itemSave.action", "operFlag", "add", "reportID", reportID, "columnCode", code,
                "columnName", code + " name", "showType", showType, "isRequired", "0", "isAccess", "write");
        // The code is looked up within one report, because several reports in this class use the
        // same code FID; the report ID is bound as a Long.
        return value("SELECT ITEM_ID FROM TBL_REPORT_ITEM WHERE REPORT_ID = ? AND COLUMN_CODE = ?", Long.valueOf(reportID), code);
    }

    /**
     * Adds an option under parentID ("0" for the top level) and names it "N" + optionID. For
     * example, option "01" is named "N01", which testOptions later reads back as a parent's name.
     */
    private void option(String itemID, String parentID, String optionID, String code) throws Exception {
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/report/optionSave.action", "operFlag", "add", "itemID", itemID,
                "parentID", parentID, "optionID", optionID, "optionName", "N" + optionID, "optionCode", code, "optionOrder", "1"));
    }

    public void testSaveAndList() throws Exception {
        String id = report("Users report", "select 1");
        // A name of a single space and empty report text both fail validation, so the user stays
        // on the edit page with one error per field.
        assertEquals("/acrm/report/ReportEdit.jsp", upload("/report/save.action", "operFlag", "add", "reportName", " ",
                "reportText", ""));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size());
        // Modify reuses the ID from report(), so the list scan below must find the new name on the
        // same definition.
        upload("/report/save.action", "operFlag", "modify", "reportID", id, "reportName", "Users report 2", "reportText", "select 2");
        call("/report/list.action");
        boolean found = false;
        for (Object o : (List<?>) attr("definitionList")) {
            // Using |= keeps found true once any definition matches, so the check does not depend
            // on list order.
            found |= ((ReportDefinitionBean) o).getReportName().equals("Users report 2");
        }
        assertTrue(found);
        // Loading in modify mode exposes the stored definition, which shows that the text was
        // replaced along with the name.
        call("/report/load.action", "operFlag", "modify", "reportID", id);
        assertEquals("select 2", ((ReportDefinitionBean) attr("definition")).getReportText());
    }

    public void testDelete() throws Exception {
        String id = report("Gone", "select 1");
        // The item and its option give the report dependent rows, and the count below shows that
        // its items are removed with it.
        option(item(id, "A", "select"), "0", "01", "a");
        assertEquals("/report/list.action", call("/report/delete.action", "reportID", id));
        assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM TBL_REPORT_ITEM WHERE REPORT_ID = ?", Long.valueOf(id)));
    }

    public void testItemSaveListLoad() throws Exception {
        String id = report("Items", SQL);
        String fid = item(id, "FID", "select");
        item(id, "NAME", "text");
        // FID already exists on this report, so the duplicate code is one of the three errors,
        // along with the empty name and show type.
        assertEquals("/acrm/report/ItemEdit.jsp", call("/report/itemSave.action", "operFlag", "add", "reportID", id,
                "columnCode", "FID", "columnName", "", "showType", ""));
        assertEquals(3, ((Map<?, ?>) attr("errorMessage")).size()); // code taken, no name, no show type
        call("/report/itemList.action", "reportID", id);
        List<?> items = (List<?>) attr("itemList");
        assertEquals(2, items.size());
        // Items are numbered in the order they are added, so NAME, added second, has column order
        // 2.
        assertEquals(Integer.valueOf(2), ((ReportItemDefinitionBean) items.get(1)).getColumnOrder());
        // The FID item was saved with show type "select", which is described as a drop-down list.
        assertEquals("Drop-down list", ((ReportItemDefinitionBean) items.get(0)).getShowTypeDesc());
        call("/report/itemLoad.action", "operFlag", "modify", "reportID", id, "itemID", fid);
        assertEquals("FID", ((ReportItemDefinitionBean) attr("itemDefinition")).getColumnCode());
    }

    public void testItemOrderAndDelete() throws Exception {
        String id = report("Order", "select 1");
        String a = item(id, "A", "text"), b = item(id, "B", "text");
        assertEquals("/acrm/report/ItemOrder.jsp", call("/report/itemList.action", "reportID", id, "operFlag", "order"));
        // Each columnOrder value is itemID:order, so "a:2" and "b:1" swap the two and leave b at
        // COLUMN_ORDER 1.
        call("/report/itemOrder.action", "columnOrder", a + ":2", "columnOrder", b + ":1");
        assertEquals(b, value("SELECT ITEM_ID FROM TBL_REPORT_ITEM WHERE REPORT_ID = ? AND COLUMN_ORDER = 1", Long.valueOf(id)));
        call("/report/itemDelete.action", "itemID", a);
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM TBL_REPORT_ITEM WHERE REPORT_ID = ?", Long.valueOf(id)));
        // An empty itemID forwards to the error page instead of deleting anything.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/report/itemDelete.action", "itemID", ""));
    }

    public void testOptions() throws Exception {
        String item = item(report("Options", "select 1"), "A", "select");
        // Loading the add form proposes the next option ID under parent 0. That ID is used for the
        // first option, and the child added below under "01", together with the "N01" parent name
        // read later, requires it to be "01".
        call("/report/optionLoad.action", "operFlag", "add", "itemID", item, "parentID", "0");
        option(item, "0", ((ReportOptionDefinitionBean) attr("optionBean")).getOptionID(), "x");
        option(item, "0", "02", "y");
        // A child of option 01, so the top level still holds exactly two options.
        option(item, "01", "0101", "z");
        assertEquals("/acrm/report/OptionEdit.jsp", call("/report/optionSave.action", "operFlag", "add", "itemID", item,
                "parentID", "0", "optionID", "03", "optionName", "", "optionCode", "", "optionOrder", "3"));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size());
        // Renames 02 to "Two" with order 1. The order action below then places 02 before 01, so
        // "Two" heads the top-level list.
        call("/report/optionSave.action", "operFlag", "modify", "itemID", item, "optionID", "02", "optionName", "Two",
                "optionCode", "y", "optionOrder", "1");
        // Each optionOrder value is an optionID:order pair, given once per option.
        call("/report/optionOrder.action", "itemID", item, "optionOrder", "01:2", "optionOrder", "02:1");
        call("/report/optionList.action", "itemID", item, "parentID", "0");
        List<?> list = (List<?>) attr("optionList");
        assertEquals(2, list.size());
        assertEquals("Two", ((ReportOptionDefinitionBean) list.get(0)).getOptionName());
        call("/report/optionList.action", "itemID", item, "parentID", "01");
        assertEquals("z", ((ReportOptionDefinitionBean) ((List<?>) attr("optionList")).get(0)).getOptionCode());
        call("/report/optionLoad.action", "operFlag", "modify", "itemID", item, "optionID", "0101", "parentID", "01");
        assertEquals("N01", ((ReportOptionDefinitionBean) attr("parentOptionBean")).getOptionName());
        call("/report/optionDelete.action", "itemID", item, "optionID", "0101");
        // Deleting the child 0101 leaves the item's two top-level options.
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM TBL_REPORT_OPTION WHERE ITEM_ID = ?", Long.valueOf(item)));
    }

    /**
     * Works on item ID 1 and table code T instead of rows it creates. An empty refFormTable goes
     * to the error page, while a filled one succeeds.
     */
    public void testOptionListLoadCopyAndFormItems() throws Exception {
        assertEquals("/acrm/report/OptionListCopy.jsp", call("/report/optionListLoad.action", "itemID", "1"));
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/report/optionListCopy.action", "itemID", "1",
                "refFormTable", "", "refColumnCode", "C"));
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/report/optionListCopy.action", "itemID", "1",
                "refFormTable", "T", "refColumnCode", "C"));
        assertEquals("/acrm/report/FormItems.jsp", call("/report/formItemsLoad.action", "tableCode", "T"));
    }

    public void testExtractParamsAndExecute() throws Exception {
        String id = report("Functions", SQL);
        String item = item(id, "FID", "select");
        option(item, "0", "01", "1003");
        // extractParams lists the report's parameters with their options attached, so the FID item
        // carries the option coded 1003.
        call("/report/extractParams.action", "reportID", id);
        ReportItemDefinitionBean fid = (ReportItemDefinitionBean) ((List<?>) attr("paramItemList")).get(0);
        assertEquals("1003", fid.getOptionList().get(0).getOptionCode());
        // With FID 1003, the template appends func_id = '1003' to the query.
        assertEquals("/acrm/report/ReportResult.jsp", call("/report/execute.action", "reportID", id, "FID", "1003"));
        List<?> rows = (List<?>) attr("reList");
        assertEquals(2, rows.size()); // the column names, then the one function
        // The first row holds the column names; each row prints as a list, so this one shows
        // func_id and func_name.
        assertEquals("[1003, Roles]", rows.get(1).toString());
        // An empty FID drops the filter, so every function under parent 10 is listed, giving more
        // than five rows with the header.
        call("/report/execute.action", "reportID", id, "FID", "");
        assertTrue(((List<?>) attr("reList")).size() > 5);
        assertEquals("/acrm/report/ReportResult.jsp", call("/report/execute.action", "reportID", id, "FID", "10'03"));
        assertEquals(1, ((List<?>) attr("reList")).size()); // the quote is part of the value, which no function has
        // A second report whose template wraps N in like '%...%'. With N = "ole" it matches only
        // "Roles", giving the header row and one data row.
        String like = report("Like", "select func_name from tbl_sys_functions where parent_id = '10'"
                + " ${hasN()?(\" and func_name like '%\"+N+\"%'\"):()} order by func_id");
        item(like, "N", "text");
        call("/report/execute.action", "reportID", like, "N", "ole");
        assertEquals("[[func_name], [Roles]]", attr("reList").toString());
        // Making the FID item required turns an empty FID into a validation error. Execute then
        // returns to the parameters page with a message keyed by column code and built from the
        // column name "FID name".
        db.update("UPDATE TBL_REPORT_ITEM SET IS_REQUIRED = '1' WHERE ITEM_ID = ?", Long.valueOf(item));
        assertEquals("/acrm/report/ReportParams.jsp", call("/report/execute.action", "reportID", id, "FID", ""));
        assertEquals("FID name is required", ((Map<?, ?>) attr("errMsgMap")).get("FID"));
    }

    public void testPublishedReportOpensFromTheMenu() throws Exception {
        String id = report("Published", SQL);
        item(id, "FID", "text");
        call("/acrm/accredit/user/userPublishFunctionSave.action", "publishFlag", "report", "publishID", id,
                "funcName", "Published report", "superFuncID", "90");
        String url = value("SELECT FUNC_URL FROM TBL_SYS_FUNCTIONS WHERE FUNC_CODE = ?", "report." + id);
        // Publishing created a menu function coded "report." + id. Its URL up to '?' is the action
        // path, which must open the parameters page for the report.
        assertEquals("/acrm/report/ReportParams.jsp", call(url.substring(0, url.indexOf('?')), "reportID", id));
    }

    public void testExportToExcel() throws Exception {
        String id = report("Export", SQL);
        item(id, "FID", "text");
        // The export writes under download/ in the web root, so the directory is created first;
        // mkdirs just returns false if it already exists.
        new File(servletContext.getRealPath("/"), "download").mkdirs();
        assertEquals("/acrm/commons/FileDownLoad.jsp", call("/report/exportToExcel.action", "reportID", id, "FID", "", "fileType", "csv"));
        // fileDesc is the report name plus the extension of the requested type, "Export" + ".csv",
        // while fullFileName is the name on disk, read back below.
        assertEquals("Export.csv", attr("fileDesc"));
        File file = new File(servletContext.getRealPath("/"), "download/" + attr("fullFileName"));
        // The file is read as UTF-8. With an empty FID the export holds every function, "Roles"
        // among them.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("Roles"));
    }
}
