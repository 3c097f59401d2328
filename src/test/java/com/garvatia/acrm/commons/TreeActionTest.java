/*
 * Exercises the tree actions through call, mainly on the region tree but also on the parameter and
 * repository-class trees, then checks the page returned, the request attributes and the rows left
 * in the database. A tree is named by two parameters, tableCode and columnPrefix, which region
 * puts in front of every region call. Form columns are built from the prefix, such as REGION_ID
 * and REGION_NAME. Node IDs grow by two digits per level, so 0201 and 0202 sit under 02 and 020201
 * under 0202. The import test builds an xlsx workbook and a multipart body by hand, sends them
 * through FileUploadServlet, and then runs the import action on the field map the servlet leaves
 * in the request.
 */
package com.garvatia.acrm.commons;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.mock.web.MockHttpServletResponse;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.util.FileUploadServlet;
import com.garvatia.acrm.config.ConfigTestCase;

/** The tree editor (NewTreeAction) on the region tree, and the tree import (TreeImportAction). */
public class TreeActionTest extends ConfigTestCase {

    /**
     * These are the tableCode and columnPrefix pairs of the region tree. regionField reads them
     * from index 0 and index 2.
     */
    private static final String[] REGION = { "tableCode", "TBL_CONFIG_REGION", "columnPrefix", "REGION" };

    /**
     * The region pairs come first and the caller's pairs follow, so every region call names the
     * same tree.
     */
    private String region(String uri, String... more) throws Exception {
        String[] all = new String[REGION.length + more.length];
        System.arraycopy(REGION, 0, all, 0, REGION.length);
        System.arraycopy(more, 0, all, REGION.length, more.length);
        return call(uri, all);
    }

    /**
     * testDelete expects null here for an ID whose row has been removed.
     */
    private String name(String regionID) {
        return value("SELECT REGION_NAME FROM TBL_CONFIG_REGION WHERE REGION_ID=?", regionID);
    }

    public void testTreeMeanAsyn() throws Exception {
        // The XML names the requested node 02 as the tree and lists 0201 among its items.
        region("/commons/treeMeanAsyn.action", "id", "02");
        String xml = response.getContentAsString();
        assertTrue(xml, xml.contains("<tree id=\"02\"") && xml.contains("id=\"0201\"") && xml.contains("child=\"1\""));
        // A tableCode that carries a where clause is rejected: the action sets PAGE_ERROR_MESSAGE
        // instead of returning tree XML.
        call("/commons/treeMeanAsyn.action", "tableCode", "TBL_CONFIG_REGION where 1=1", "columnPrefix", "REGION");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
    }

    /** The root asked for by its ID 0 is wrapped as the item of the tree -1, as when no ID is given. */
    public void testTreeMeanAsynRoot() throws Exception {
        region("/commons/treeMeanAsyn.action", "id", new String("0")); // a new string, as a parsed request gives it
        String xml = response.getContentAsString();
        assertTrue(xml, xml.contains("<tree id=\"-1\" ID=\"-1\"><item id=\"0\""));
    }

    public void testShowTree() throws Exception {
        // With no forward parameter, the tree XML is put into treeXML for the select page.
        assertEquals("/acrm/commons/tree/TreeSelect.jsp", region("/commons/showTree.action"));
        assertTrue(((String) attr("treeXML")).contains("上海市"));
        // With a forward parameter, the result goes to ActionForwardServlet instead of the select
        // page.
        assertEquals("/servlet/ActionForwardServlet", region("/commons/showTree.action", "forward", "/config/ftpAccountList.action"));
        // a field's column (REGION_ID) names the tree by its prefix at every depth
        assertEquals("/acrm/commons/tree/TreeSelect.jsp", call("/commons/showTree.action", "tableCode", "TBL_CONFIG_REGION", "columnPrefix", "REGION_ID"));
        assertTrue(((String) attr("treeXML")).contains("浦东新区"));
    }

    public void testQueryChildrens() throws Exception {
        region("/commons/queryChildrens.action", "parentID", "02");
        // 02 has two children here, and node holds 02 itself.
        assertEquals(2, ((List<?>) attr("childrens")).size());
        assertEquals("广东省", ((TreeNode) attr("node")).getNodeName());
        // The parameter tree is read with the non-numeric parent ID 0U and still yields its two
        // children.
        assertEquals("/acrm/commons/tree/TreeChildren.jsp", call("/commons/queryChildrens.action",
                "tableCode", "TBL_CONFIG_PARAMS", "columnPrefix", "PARAM", "parentID", "0U"));
        assertEquals(2, ((List<?>) attr("childrens")).size());
    }

    public void testView() throws Exception {
        region("/commons/view.action", "parentID", "03", "nodeID", "0301");
        assertEquals("上海市", ((TreeNode) attr("node")).getNodeName());
        // view puts the node into node and its parent into parentNode. The parent of 03 is 0, the
        // root.
        assertEquals("0", ((TreeNode) attr("parentNode")).getParentID());
    }

    public void testLoad() throws Exception {
        region("/commons/load.action", "operFlag", "add", "parentID", "03");
        // For add, load proposes the next ID and order under the parent. 03 has the one child
        // 0301, so the new node is 0302 with order 2.
        assertEquals("0302", ((TreeNode) attr("node")).getNodeID());
        assertEquals(Integer.valueOf(2), ((TreeNode) attr("node")).getNodeOrder());
        // For modify, load reads the stored node 0301.
        region("/commons/load.action", "operFlag", "modify", "parentID", "03", "nodeID", "0301");
        assertEquals("上海", ((TreeNode) attr("node")).getNodeCode());
    }

    public void testSave() throws Exception {
        // The node values are repeated as form columns named from the prefix. The last pair is
        // REGION_NAME, and its value is changed in place below.
        String[] fields = { "operFlag", "add", "parentID", "01", "nodeID", "0102", "nodeOrder", "2",
                "REGION_ID", "0102", "PARENT_ID", "01", "REGION_ORDER", "2", "REGION_CODE", "天津", "REGION_NAME", "" };
        assertEquals("/acrm/commons/tree/TreeEdit.jsp", region("/commons/save.action", fields));
        // An empty REGION_NAME fails validation: the edit page comes back with one error.
        assertEquals(1, ((List<?>) attr("errorList")).size());
        fields[fields.length - 1] = "天津市";
        assertEquals("/acrm/commons/tree/TreeView.jsp", region("/commons/save.action", fields));
        assertEquals("天津市", name("0102"));
        // Index 1 is the value of operFlag, so the same node is saved again, this time as a
        // modify.
        fields[1] = "modify";
        fields[fields.length - 1] = "天津";
        region("/commons/save.action", fields);
        assertEquals("天津", name("0102"));
    }

    /** The parameter tree, a menu screen too, has its forms: a value saved carries its type. */
    public void testSaveParameter() throws Exception {
        assertEquals("/acrm/commons/tree/TreeView.jsp", call("/commons/save.action", "tableCode", "TBL_CONFIG_PARAMS",
                "columnPrefix", "PARAM", "operFlag", "add", "parentID", "09", "nodeID", "0909", "nodeOrder", "9",
                "PARAM_ID", "0909", "PARENT_ID", "09", "PARAM_ORDER", "9", "PARAM_NAME", "Lead", "PARAM_CODE", "3", "PARAM_TYPE", "09"));
        // The saved parameter row keeps the PARAM_TYPE sent in its form.
        assertEquals("09", value("SELECT PARAM_TYPE FROM TBL_CONFIG_PARAMS WHERE PARAM_ID='0909' AND PARAM_NAME='Lead'"));
    }

    /** A tree without forms (the repository classes) saves the name and code that its edit page sends. */
    public void testSaveWithoutForm() throws Exception {
        // load runs first only to get the next free ID under 0 for the new class.
        call("/commons/load.action", "tableCode", "TBL_REPOSITORY_CLASS", "columnPrefix", "CLASS", "operFlag", "add", "parentID", "0");
        // Index 5 holds the operFlag value, index 9 the node ID and index 13 the node name. The
        // modify below changes index 5 and index 13.
        String[] fields = { "tableCode", "TBL_REPOSITORY_CLASS", "columnPrefix", "CLASS", "operFlag", "add", "parentID", "0",
                "nodeID", ((TreeNode) attr("node")).getNodeID(), "nodeOrder", "1", "nodeName", "Manuals", "nodeCode", "MAN" };
        assertEquals("/acrm/commons/tree/TreeView.jsp", call("/commons/save.action", fields));
        fields[5] = "modify";
        fields[13] = "Guides";
        call("/commons/save.action", fields);
        assertEquals("Guides", value("SELECT CLASS_NAME FROM TBL_REPOSITORY_CLASS WHERE CLASS_ID=?", fields[9]));
    }

    public void testDelete() throws Exception {
        region("/commons/delete.action", "parentID", "02", "nodeID", "0202");
        // Deleting 0202 also removes its child 020201. The action reports the deleted ID and
        // reloads the parent 02 as node.
        assertNull(name("0202"));
        assertNull(name("020201"));
        assertEquals("0202", attr("deledNodeID"));
        assertEquals("广东省", ((TreeNode) attr("node")).getNodeName());
    }

    public void testImportExecute() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sheet = book.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("");
        // The import below writes Imported as the name of both new nodes, 04 and 0401.
        sheet.createRow(1).createCell(0).setCellValue("Imported");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        book.write(file);
        // Each part is --, the boundary, its headers, a blank line and the value. The body ends
        // with the boundary followed by --, as multipart/form-data requires.
        String boundary = "----acrm";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // These fields are the forward target and the two region pairs taken by regionField.
        for (String[] field : new String[][] { { "target", "/commons/importExecute.action" }, regionField(0), regionField(2) }) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"tree.xlsx\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(file.toByteArray());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        request.setMethod("POST");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        response = new MockHttpServletResponse();
        new FileUploadServlet().doPost(request, response);
        assertEquals("/commons/importExecute.action", response.getForwardedUrl());
        Map<?, ?> formFieldMap = (Map<?, ?>) attr("formFieldMap");
        // The servlet forwards to the target field and leaves the fields in formFieldMap. The
        // file's entry is the sent name, a semicolon, and a stored name beginning
        // admin_uploadFile_.
        assertTrue(((String) formFieldMap.get("uploadFile")).startsWith("tree.xlsx;admin_uploadFile_"));
        request.setContent(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"target\"\r\n\r\n/WEB-INF/web.xml\r\n--"
                + boundary + "--\r\n").getBytes("UTF-8"));
        response = new MockHttpServletResponse();
        new FileUploadServlet().doPost(request, response);
        // The same servlet refuses a target inside WEB-INF.
        assertEquals("/acrm/commons/ErrorPage.jsp", response.getForwardedUrl()); // no forward into WEB-INF
        // The body is cleared before the action runs, because the action takes its fields from the
        // formFieldMap left in the request by the servlet.
        request.setContent(null);
        response = new MockHttpServletResponse();
        execute("/commons/importExecute.action");
        assertEquals("Imported", name("04"));
        assertEquals("Imported", name("0401"));
        // With tableCode removed from that same map, the import fails with PAGE_ERROR_MESSAGE.
        // This shows the action takes the tree from the map.
        formFieldMap.remove("tableCode");
        response = new MockHttpServletResponse();
        execute("/commons/importExecute.action");
        assertNotNull(attr("PAGE_ERROR_MESSAGE"));
        // A real workbook is placed at the web root, so the refusal below comes from the .. in the
        // stored name and not from a missing file.
        FileOutputStream outside = new FileOutputStream(new File(request.getSession().getServletContext().getRealPath("/"), "tree.xlsx"));
        book.write(outside);
        outside.close();
        assertEquals("/acrm/commons/ErrorPage.jsp", upload("/commons/importExecute.action", "tableCode", REGION[1],
                "columnPrefix", REGION[3], "uploadFile", "tree.xlsx;../tree.xlsx")); // only files under upload/ are read
    }

    private static String[] regionField(int at) {
        // Gives the pair at index at and at + 1 of REGION: 0 gives tableCode and 2 gives
        // columnPrefix.
        return new String[] { REGION[at], REGION[at + 1] };
    }

    /** Tree beans read by JDBC take their node fields from their own columns (GROUP_ID, GROUP_NAME ...). */
    public void testTreeBeansFromJdbc() throws Exception {
        // The GroupBean rows read over JDBC expose GROUP_ID and GROUP_NAME through the node
        // getters.
        List<GroupBean> groups = ((IAccreditService) applicationContext.getBean("accreditService")).getUserGroups("admin");
        assertEquals("01", groups.get(0).getNodeID());
        assertEquals("Head office", groups.get(0).getNodeName());
    }
}
