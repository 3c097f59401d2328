<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge import</title></head><body>
<h2>Knowledge import</h2>
<c:if test="${not empty importHistoryList or not empty importTableHistoryList}"><p class="error">An import of this configuration is still running.</p></c:if>
<c:if test="${importHistoryBean != null}">
<p><c:out value="${configBean.configName}"/>: <c:out value="${importHistoryBean.orgFileName}"/>, ${importHistoryBean.totalRecord} rows, ${importHistoryBean.importState}</p>
<table border="1">
<tr><th>Table</th><th>Inserted</th><th>Updated</th><th>Ignored</th><th>Failed</th><th>State</th></tr>
<c:forEach var="t" items="${importTableHistList}">
<tr><td>${t.importTableBean.tableCode}</td><td>${t.insertRecord}</td><td>${t.updateRecord}</td><td>${t.ignoreRecord}</td><td>${t.failRecord}</td><td>${t.importState}</td></tr>
</c:forEach>
</table>
</c:if>
<p><a href="<c:url value='/repository/loadClassTree.action'/>">Class tree</a></p>
</body></html>
