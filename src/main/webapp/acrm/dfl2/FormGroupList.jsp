<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form groups</title></head><body>
<h2>Form groups</h2>
<form method="get" action="list.action">Table code <input name="tableCode" value="${param.tableCode}"/> Type <input name="groupType" value="${param.groupType}"/> <input type="submit" value="Search"/></form>
<p><a href="load.action?operFlag=add">Add a form group</a> | <a href="list.action?operFlag=order">Order</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Type</th><th>Table</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="g" items="${formGroupList}"><tr><td>${g.id}</td><td><c:out value="${g.groupName}"/></td><td>${g.groupType}</td><td>${g.tableBean.tableCode}</td><td>${g.isEnabled}</td>
<td><input name="formGroupOrder" value="${g.id}:${g.seqNum}" size="8"/></td>
<td><a href="load.action?formGroupID=${g.id}">edit</a> <a href="../form/list.action?formGroupID=${g.id}">forms</a>
 <a href="enable.action?formGroupID=${g.id}">enable</a> <a href="disable.action?formGroupID=${g.id}">disable</a> <a href="delete.action?formGroupID=${g.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form>
<p>Page ${pager.currentPage} of ${pager.totalPages}, ${pager.totalRows} rows</p></body></html>
