<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Actions and child items</title></head><body>
<h2>Actions and child items</h2>
<table border="1"><tr><th>Value</th><th>Name</th></tr>
<c:forEach var="a" items="${formActionList}"><tr><td>action_${a.id}</td><td><c:out value="${a.actionName}"/></td></tr></c:forEach>
<c:forEach var="i" items="${layoutItemList}"><tr><td>item_${i.id}</td><td><c:out value="${i.itemName}"/></td></tr></c:forEach></table>
</body></html>
