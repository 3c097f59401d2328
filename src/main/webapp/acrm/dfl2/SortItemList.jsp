<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Sort items</title></head><body>
<h2>Sort items of form <c:out value="${formBean.formName}"/></h2>
<p><a href="../form/list.action?formGroupID=${formBean.formGroupBean.id}">Forms</a></p>
<form method="post" action="sortItemsOrder.action">
<table border="1"><tr><th>ID</th><th>Field</th><th>Direction</th><th>Order</th><th></th></tr>
<c:forEach var="s" items="${sortItemList}"><tr><td>${s.id}</td><td>${s.fieldBean.fieldCode}</td><td>${s.sortType}</td>
<td><input name="sortItemOrder" value="${s.id}:${s.seqNum}" size="8"/></td>
<td><a href="sortItemLoad.action?sortItemID=${s.id}">edit</a> <a href="sortItemDelete.action?sortItemID=${s.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form>
<form method="post" action="sortItemsCopy.action"><input type="hidden" name="formID" value="${formBean.id}"/>Sort by field IDs <input name="fieldIDs" size="40"/> <input type="submit" value="Add"/></form>
<form method="post" action="sortItemCopy.action"><input type="hidden" name="formID" value="${formBean.id}"/>Sort by field ID <input name="fieldID"/> <input type="submit" value="Add"/></form>
<form method="post" action="sortItemsDelete.action">Sort item IDs <input name="sortItemIDs" size="40"/> <input type="submit" value="Delete"/></form>
</body></html>
