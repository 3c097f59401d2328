<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Option namespaces</title></head><body>
<h2>Option namespaces</h2>
<p><a href="namespaceLoad.action?operFlag=add">Add a namespace</a> | <a href="../option/list.action?operFlag=init">Options</a></p>
<form method="post" action="namespaceOrder.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Tree</th><th>Order</th><th></th></tr>
<c:forEach var="n" items="${nameSpaceList}"><tr><td>${n.id}</td><td><c:out value="${n.namespaceName}"/></td><td>${n.isTreeShow}</td>
<td><input name="namespaceOrder" value="${n.id}:${n.seqNum}" size="8"/></td>
<td><a href="namespaceLoad.action?namespaceID=${n.id}">edit</a> <a href="../option/list.action?fieldID=0&amp;namespaceID=${n.id}">options</a> <a href="namespaceDelete.action?namespaceID=${n.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
