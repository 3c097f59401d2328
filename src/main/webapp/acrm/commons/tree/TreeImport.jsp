<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tree import</title></head><body>
<h2>Import a tree from an Excel file</h2>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/servlet/FileUploadServlet">
<input type="hidden" name="target" value="/commons/importExecute.action"/>
<table>
<tr><td>Table</td><td><input name="tableCode" value="TBL_CONFIG_REGION"/></td></tr>
<tr><td>Column prefix</td><td><input name="columnPrefix" value="REGION"/></td></tr>
<tr><td>File</td><td><input type="file" name="uploadFile"/></td></tr>
</table>
<input type="submit" value="Import"/>
</form></body></html>
