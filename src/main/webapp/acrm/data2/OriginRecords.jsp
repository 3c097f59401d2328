<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="cols" value="${empty importColumnList ? exportColumnList : importColumnList}"/>
<html><head><title>Source rows</title></head><body>
<h2>Rows of run ${historyID} of <c:out value="${configBean.configName}"/></h2>
<table border="1"><tr><th>Result</th><th>Error</th><c:forEach var="c" items="${cols}"><th><c:out value="${c.columnName}"/></th></c:forEach></tr>
<c:forEach var="r" items="${originRecordList}">
<tr><td>${r.IMPORT_RESULT}${r.EXPORT_RESULT}</td><td><c:out value="${r.ERROR_MESSAGE}"/></td>
<c:forEach var="c" items="${cols}"><td><c:out value="${empty importColumnList ? r[c.columnName] : r[c.srcColumnName]}"/></td></c:forEach></tr>
</c:forEach></table>
<p>Page ${pager.currentPage} of ${pager.totalPages} (${pager.totalRows} rows)
<c:if test="${pager.currentPage > 1}"><a href="?configID=${configBean.id}&historyID=${historyID}&currentPage=${pager.currentPage - 1}">Previous</a></c:if>
<c:if test="${pager.currentPage < pager.totalPages}"><a href="?configID=${configBean.id}&historyID=${historyID}&currentPage=${pager.currentPage + 1}">Next</a></c:if></p>
</body></html>
