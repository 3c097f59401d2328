<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Export filters</title></head><body>
<h2>Filters of <c:out value="${configBean.configName}"/></h2>
<form method="post" action="filterColumnsOrder.action">
<table border="1"><tr><th>ID</th><th>Order (ID:no.)</th><th>Field</th><th>Name</th><th>Operator</th><th>Default</th><th>Mandatory</th><th>Access</th><th></th></tr>
<c:forEach var="c" items="${filterColumnList}">
<tr><td>${c.id}</td><td><input name="columnOrder" value="${c.id}:${c.seqNum}"/></td><td>${c.fieldBean.fieldCode}</td><td><c:out value="${c.columnName}"/></td>
<td>${c.filterOperators}</td><td><c:out value="${c.filterDefaultValue}"/></td><td>${c.isMandatory}</td><td>${c.accessType}</td>
<td><a href="filterColumnLoad.action?exportColumnID=${c.id}">Edit</a> <a href="filterColumnLoad.action?exportColumnID=${c.id}&operFlag=view">View</a>
 <a href="filterColumnDelete.action?exportColumnID=${c.id}">Delete</a></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save order"/></form>
<p><a href="columnConfig.action?configID=${configBean.id}">Add fields</a></p>
</body></html>
