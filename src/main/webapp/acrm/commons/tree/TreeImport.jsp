<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="acrm" uri="/acrm-tags" %>
<html><head><title>Tree import</title></head><body>
<h2>Import a tree from an Excel file</h2>
<acrm:param name="tableCode" value="${empty param.tableCode ? 'TBL_CONFIG_REGION' : param.tableCode}"/><acrm:param name="columnPrefix" value="${empty param.columnPrefix ? 'REGION' : param.columnPrefix}"/>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/servlet/FileUploadServlet">
<input type="hidden" name="target" value="/commons/importExecute.action"/>
<table>
<tr><td>Table</td><td><input name="tableCode" value="<c:out value="${tableCode}"/>"/></td></tr>
<tr><td>Column prefix</td><td><input name="columnPrefix" value="<c:out value="${columnPrefix}"/>"/></td></tr>
<tr><td>File</td><td><input type="file" name="uploadFile"/></td></tr>
</table>
<p>Two columns are added to the file: <acrm:text name="common.label.importResult"/>, <acrm:text name="common.label.importDesc"/>.</p>
<input type="submit" value="Import"/>
</form></body></html>
