<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Layout items</title></head><body>
<h2>Items of layout <c:out value="${layoutBean.layoutName}"/></h2>
<p><a href="load.action?operFlag=add&amp;layoutID=${layoutBean.id}">Add an item</a> | <a href="../layout/list.action">Layouts</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Page</th><th>Content</th><th>Content ID</th><th>URL</th><th>Order</th><th></th></tr>
<c:forEach var="i" items="${layoutItemList}"><tr><td>${i.id}</td><td><c:out value="${i.itemName}"/></td><td>${i.pageIndex}</td><td>${i.contentType}</td><td>${i.contentID}</td><td><c:out value="${i.contentURL}"/></td>
<td><input name="layoutItemOrder" value="${i.id}:${i.seqNum}" size="8"/></td>
<td><a href="load.action?layoutID=${layoutBean.id}&amp;layoutItemID=${i.id}">edit</a> <a href="delete.action?layoutItemID=${i.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
