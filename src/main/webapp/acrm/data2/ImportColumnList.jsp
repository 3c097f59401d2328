<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import columns</title></head><body>
<h2>Columns of <c:out value="${configBean.configName}"/></h2>
<form method="post" action="columnsOrder.action">
<table border="1"><tr><th>ID</th><th>Order (ID:no.)</th><th>Field</th><th>Name</th><th>File column</th><th>Value type</th><th>Update</th><th>Mandatory</th><th></th></tr>
<c:forEach var="c" items="${importColumnList}">
<tr><td>${c.id}</td><td><input name="columnOrder" value="${c.id}:${c.seqNum}"/></td><td>${c.fieldCode}</td><td><c:out value="${c.columnName}"/></td>
<td><c:out value="${c.srcColumnName}"/></td><td>${c.srcValueType}</td><td>${c.updateMode}</td><td>${c.isMandatory}</td>
<td><a href="columnLoad.action?importColumnID=${c.id}">Edit</a> <a href="columnLoad.action?importColumnID=${c.id}&operFlag=view">View</a>
 <a href="columnDelete.action?importColumnID=${c.id}">Delete</a></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save order"/></form>
<p><a href="columnConfig.action?configID=${configBean.id}">Add fields</a></p>
</body></html>
