<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Child tables</title></head><body>
<c:if test="${not empty importTableBean}"><p>Import table ${importTableBean.id}: ${importTableBean.tableBean.tableCode} (primary ${importTableBean.isPrimary})</p></c:if>
<c:if test="${not empty param.parentTableID}">
<h2>Tables under import table ${param.parentTableID}</h2>
<table border="1"><tr><th>Table ID</th><th>Code</th><th>Name</th></tr>
<c:forEach var="t" items="${childTableList}"><tr><td>${t.id}</td><td>${t.tableCode}</td><td><c:out value="${t.tableName}"/></td></tr></c:forEach>
</table>
</c:if>
</body></html>
