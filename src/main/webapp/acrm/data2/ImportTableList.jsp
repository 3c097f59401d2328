<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import tables</title></head><body>
<h2>Tables of <c:out value="${configBean.configName}"/></h2>
<p><a href="tableLoad.action?operFlag=add&configID=${configBean.id}">Add a table</a></p>
<table border="1">
<tr><th>ID</th><th>No.</th><th>Table</th><th>Primary</th><th>Parent</th><th>Unique rules</th><th></th></tr>
<c:forEach var="t" items="${importTableList}">
<tr><td>${t.id}</td><td>${t.seqNum}</td><td>${t.tableBean.tableCode} <c:out value="${t.tableBean.tableName}"/></td><td>${t.isPrimary}</td>
<td>${t.parentTableBean.tableBean.tableCode}</td><td>${t.userUniqueRules}</td>
<td><a href="tableLoad.action?configID=${configBean.id}&importTableID=${t.id}">Edit</a>
 <a href="loadContent.action?parentTableID=${t.id}">Child tables</a>
 <a href="tableDelete.action?importTableID=${t.id}">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
