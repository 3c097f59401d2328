<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Column mapping</title></head><body>
<h2>Columns of the file for <c:out value="${configBean.configName}"/> (${totalRowCount} rows)</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="${d}/importExec/importColumnMappingSave.action">
<input type="hidden" name="configID" value="${configBean.id}"/>
<input type="hidden" name="uploadFileName" value="<c:out value='${uploadFileName}'/>"/>
<input type="hidden" name="batchNum" value="<c:out value='${batchNum}'/>"/>
<input type="hidden" name="remark" value="<c:out value='${remark}'/>"/>
<input type="hidden" name="isUpdateFlag" value="<c:out value='${isUpdateFlag}'/>"/>
<input type="hidden" name="campaignID" value="<c:out value='${campaignID}'/>"/>
<input type="hidden" name="executeUrl" value="/data2/importExec/importExecute.action"/>
<table border="1"><tr><th>Column</th><th>Mandatory</th><th>File column</th></tr>
<c:forEach var="c" items="${importColumnList}">
<tr><td><c:out value="${c.columnName}"/></td><td>${c.isMandatory}</td>
<td><select name="srcColName_${c.id}"><option value=""></option><c:forEach var="t" items="${titleList}"><option value="<c:out value='${t}'/>" ${t == c.srcColumnName || t == c.columnName ? 'selected' : ''}><c:out value="${t}"/></option></c:forEach></select></td></tr>
</c:forEach></table>
<input type="submit" value="Import"/>
</form>
</body></html>
