<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Fields</title></head><body>
<h2>Fields of <c:out value="${tableBean.tableCode} ${tableBean.tableName}"/></h2>
<p><a href="load.action?operFlag=add&amp;tableID=${tableBean.id}">Add a field</a> | <a href="../table/list.action">Tables</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Code</th><th>Name</th><th>Type</th><th>Length</th><th>Show type</th><th>Virtual</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="f" items="${fieldList}"><tr><td>${f.id}</td><td>${f.fieldCode}</td><td><c:out value="${f.fieldName}"/></td><td>${f.dataType}</td><td>${f.fieldLength}</td><td>${f.showType}</td><td>${f.isVirtual}</td><td>${f.isEnabled}</td>
<td><input name="fieldOrder" value="${f.id}:${f.seqNum}" size="8"/></td>
<td><a href="load.action?tableID=${tableBean.id}&amp;fieldID=${f.id}">edit</a> <a href="../option/list.action?fieldID=${f.id}">options</a>
 <a href="fieldEnable.action?fieldID=${f.id}">enable</a> <a href="fieldDisable.action?fieldID=${f.id}">disable</a> <a href="delete.action?tableID=${tableBean.id}&amp;fieldID=${f.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
