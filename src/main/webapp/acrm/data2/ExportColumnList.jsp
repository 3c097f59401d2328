<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Export columns</title></head><body>
<h2>Columns of <c:out value="${configBean.configName}"/></h2>
<form method="post" action="columnsOrder.action">
<table border="1"><tr><th>ID</th><th>Order (ID:no.)</th><th>Field</th><th>Name</th><th>Width</th><th>Value</th><th>Split</th><th>Type</th><th></th></tr>
<c:forEach var="c" items="${exportColumnList}">
<tr><td>${c.id}</td><td><input name="columnOrder" value="${c.id}:${c.seqNum}"/></td><td>${c.fieldBean.fieldCode}</td><td><c:out value="${c.columnName}"/></td>
<td>${c.width}</td><td>${c.targetValueType}</td><td>${c.splitColumnType}</td><td>${c.destColumnType}</td>
<td><a href="columnLoad.action?exportColumnID=${c.id}">Edit</a> <a href="columnLoad.action?exportColumnID=${c.id}&operFlag=view">View</a>
 <a href="columnDelete.action?exportColumnID=${c.id}">Delete</a></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save order"/></form>
<p><a href="columnConfig.action?configID=${configBean.id}">Add fields</a></p>
</body></html>
