<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import</title></head><body>
<h2>Import with <c:out value="${configBean.configName}"/></h2>
<c:choose>
<c:when test="${configBean.srcDataType == 'database'}">
<form method="post" action="importExecuteSourceDB.action">
</c:when>
<c:otherwise>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/servlet/FileUploadServlet">
<input type="hidden" name="target" value="/data2/importExec/importColumnMappingLoad.action"/>
<p>Excel file <input type="file" name="uploadFile"/></p>
</c:otherwise>
</c:choose>
<input type="hidden" name="configID" value="${configBean.id}"/>
<p>Batch <input name="batchNum"/> (<a href="loadSysBatchNum.action">new batch number</a>)</p>
<p>Remark <input name="remark"/></p>
<p>Rows <select name="isUpdateFlag"><option value="false">Update existing rows and insert new ones</option><option value="true">Update existing rows only, insert none</option></select></p>
<input type="submit" value="Next"/>
</form>
</body></html>
