<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Business tables</title></head><body>
<h2>Business tables</h2>
<form method="get" action="list.action">Code <input name="tableCode" value="${param.tableCode}"/>
 Enabled <select name="isEnabled"><option value=""></option><option value="1">yes</option><option value="0">no</option></select>
 <input type="submit" value="Search"/></form>
<p><a href="load.action?operFlag=add">Add a table</a> | <a href="list.action?operFlag=order">Order</a>
 | <a href="../namespace/namespaceList.action">Option namespaces</a> | <a href="../formGroup/list.action">Form groups</a> | <a href="../layout/list.action">Layouts</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Code</th><th>Name</th><th>Type</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="t" items="${tableList}"><tr><td>${t.id}</td><td>${t.tableCode}</td><td><c:out value="${t.tableName}"/></td><td>${t.tableType}</td><td>${t.isEnabled}</td>
<td><input name="tableOrder" value="${t.id}:${t.seqNum}" size="8"/></td>
<td><a href="load.action?tableID=${t.id}">edit</a> <a href="../field/list.action?tableID=${t.id}">fields</a>
 <a href="enable.action?tableID=${t.id}">enable</a> <a href="disable.action?tableID=${t.id}">disable</a> <a href="delete.action?tableID=${t.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form>
<p>Page ${pager.currentPage} of ${pager.totalPages}, ${pager.totalRows} rows</p>
</body></html>
