<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="h" value="${historyBean}"/>
<html><head><title>Import</title></head><body>
<h2>Import ${h.id} of <c:out value="${h.configBean.configName}"/>: ${h.importState}</h2>
<p>Batch ${h.batchNum}, user ${h.userID}, file <c:out value="${h.orgFileName}"/> (${h.savedFileName}), ${h.startTime} to ${h.endTime}, rows ${h.totalRecord}</p>
<c:if test="${not empty h.errorMessage}"><p class="error"><c:out value="${h.errorMessage}"/></p></c:if>
<c:if test="${not empty PAGE_ERROR_MESSAGE}"><p class="error"><c:out value="${PAGE_ERROR_MESSAGE}"/></p></c:if>
<table border="1"><tr><th>Table</th><th>State</th><th>Rows</th><th>Inserted</th><th>Updated</th><th>Ignored</th><th>Failed</th><th>Error</th></tr>
<c:forEach var="t" items="${importTableHistList}">
<tr><td>${t.importTableBean.tableBean.tableCode}</td><td>${t.importState}</td><td>${t.totalRecord}</td><td>${t.insertRecord}</td><td>${t.updateRecord}</td>
<td>${t.ignoreRecord}</td><td>${t.failRecord}</td><td><c:out value="${t.errorMessage}"/></td></tr>
</c:forEach></table>
<c:if test="${h.configBean.srcDataType == 'database'}"><p><a href="${d}/importExec/importOriginRecordList.action?configID=${h.configBean.id}&historyID=${h.id}">Source rows</a></p></c:if>
</body></html>
