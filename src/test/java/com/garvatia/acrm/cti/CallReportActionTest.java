/*
 * Runs the call report actions and checks the statistics they return: the query pages for each
 * object type, split and agent reports by day and by interval, paging through agents, and export
 * to Excel. Report parameters travel as name/value pairs. DAILY is the one-day daily report for
 * split 1, and with appends extra pairs to such a base. kpis flattens a record's figures to
 * space-separated text, so a whole row is compared in one assert.
 */
package com.garvatia.acrm.cti;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.cti.callreport.beans.AgentStatBean;
import com.garvatia.acrm.cti.callreport.beans.SplitConfigBean;
import com.garvatia.acrm.cti.callreport.beans.SplitStatBean;
import com.garvatia.acrm.cti.callreport.beans.StatFieldBean;
import com.garvatia.acrm.report.ReportTestCase;

/** The call report, computed by the CTI statistics service (the stand-in stubs/cti on 8091, from its calls.csv). */
public class CallReportActionTest extends ReportTestCase {

    /**
     * The start and end are the same day, with split 1 and project acrm.
     */
    private static final String[] DAILY = { "projectCode", "acrm", "reportType", "daily", "split", "1",
            "startTime", "2026-12-01", "endTime", "2026-12-01" };

    private static String kpis(List<StatFieldBean> list) {
        // Joins the values in list order with single spaces; trim removes the trailing space.
        StringBuilder sb = new StringBuilder();
        for (StatFieldBean f : list) {
            sb.append(f.getValue()).append(' ');
        }
        return sb.toString().trim();
    }

    private String[] with(String[] base, String... more) {
        // copyOf pads base with nulls, which arraycopy then fills with the extra pairs.
        String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    public void testCallReportInit() throws Exception {
        // Split objects lead to the split query page, with the configured splits in splitList.
        // Agent objects lead to the agent query page.
        assertEquals("/acrm/cti/SplitReportQuery.jsp", call("/cti/callReportInit.action", "statObjType", "split",
                "reportType", "daily", "projectCode", "acrm"));
        List<?> splits = (List<?>) attr("splitList");
        assertEquals("Sales", ((SplitConfigBean) splits.get(0)).getSplitName());
        assertEquals("/acrm/cti/AgentReportQuery.jsp", call("/cti/callReportInit.action", "statObjType", "agent",
                "reportType", "interval", "projectCode", "acrm"));
    }

    public void testSplitReportExecute() throws Exception {
        assertEquals("/acrm/cti/SplitReport.jsp", call("/cti/splitReportExecute.action", DAILY));
        // The first entry of statList is the Sales split.
        SplitStatBean sales = (SplitStatBean) ((List<?>) attr("statList")).get(0);
        assertEquals("6 4 2 180", kpis(sales.getRecordList().get(0).getKPIList())); // offered, answered, abandoned, talk
        // A 30-minute interval over 10:00 to 10:59 gives two records, one per half hour. The
        // second holds one answered call.
        call("/cti/splitReportExecute.action", "projectCode", "acrm", "reportType", "interval", "interval", "30", "split", "1",
                "startTime", "2026-12-01", "startHour", "10", "startMinute", "00", "endTime", "2026-12-01", "endHour", "10", "endMinute", "59");
        sales = (SplitStatBean) ((List<?>) attr("statList")).get(0);
        assertEquals(2, sales.getRecordList().size());
        assertEquals("1 1 0 72", kpis(sales.getRecordList().get(1).getKPIList()));
        // An interval report with no hours or minutes ends on the error page.
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/cti/splitReportExecute.action", "projectCode", "acrm",
                "reportType", "interval", "split", "1", "startTime", "2026-12-01", "endTime", "2026-12-01"));
        // A daily report for a day outside the data ends on the success page, not on an empty
        // report.
        assertEquals("/acrm/commons/SuccessPage.jsp", call("/cti/splitReportExecute.action", "projectCode", "acrm",
                "reportType", "daily", "split", "1", "startTime", "2025-01-01", "endTime", "2025-01-01"));
    }

    /** Eleven agents on 2026-12-10: two packs, the second fetched with the request ID of the first. */
    public void testAgentReportExecute() throws Exception {
        String[] day10 = { "projectCode", "acrm", "reportType", "daily", "split", "1", "startTime", "2026-12-10", "endTime", "2026-12-10" };
        assertEquals("/acrm/cti/AgentReport.jsp", call("/cti/agentReportExecute.action", day10));
        // At ten agents per page, eleven agents give two pages.
        assertEquals(10, ((List<?>) attr("statList")).size());
        assertEquals(2, ((Pager) attr("pager")).getTotalPages());
        // Page 2 is fetched with the reqID from the first answer, so the same result is paged. It
        // holds only the eleventh agent, 8111.
        call("/cti/agentReportExecute.action", with(day10, "reqID", (String) attr("reqID"), "currentPage", "2"));
        AgentStatBean last = (AgentStatBean) ((List<?>) attr("statList")).get(0);
        assertEquals("8111", last.getAgentID());
        assertEquals("1 1 0 110", kpis(last.getRecordList().get(0).getKPIList()));
        // agentID narrows the daily report to that one agent.
        call("/cti/agentReportExecute.action", with(DAILY, "agentID", "8002"));
        assertEquals("Bob", ((AgentStatBean) ((List<?>) attr("statList")).get(0)).getAgentName());
    }

    public void testExportToExcel() throws Exception {
        // The download folder has to exist before the export writes its file.
        new File(servletContext.getRealPath("/"), "download").mkdirs();
        assertEquals("/acrm/commons/FileDownLoad.jsp", call("/cti/agentReportExecute.action", "projectCode", "acrm",
                "reportType", "daily", "split", "1", "startTime", "2026-12-01", "endTime", "2026-12-02", "operFlag", "export"));
        HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(servletContext.getRealPath("/download"),
                (String) attr("fullFileName")))).getSheetAt(0);
        String agents = ""; // each agent's ID on the first row of its block, Carol's first call on the second day
        // The loop starts at row 2, below the two rows above the data.
        for (int row = 2; row <= sheet.getLastRowNum(); row++) {
            // A row whose first cell is empty continues an agent's block and adds nothing.
            agents += sheet.getRow(row).getCell(0) == null ? "" : sheet.getRow(row).getCell(0) + " ";
        }
        assertEquals("8001 8002 8003 ", agents);
        // The split report exports into the same folder, and only the file being non-empty is
        // checked.
        call("/cti/splitReportExecute.action", with(DAILY, "operFlag", "export"));
        assertTrue(new File(servletContext.getRealPath("/download"), (String) attr("fullFileName")).length() > 0);
    }
}
