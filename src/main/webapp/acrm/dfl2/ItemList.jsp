<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form items</title></head><body>
<h2>Items of form <c:out value="${formBean.formName}"/> (${formBean.formType})</h2>
<p><a href="itemLoad.action?operFlag=add&amp;formID=${formBean.id}&amp;itemClassID=${itemClassID}">Add an item</a> | <a href="itemConfig.action?formID=${formBean.id}">Fields</a></p>
<form method="post" action="itemsOrder.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Field</th><th>Class</th><th>Show type</th><th>Access</th><th>Operators</th><th>Order</th><th></th></tr>
<c:forEach var="i" items="${itemList}"><tr><td>${i.id}</td><td><c:out value="${i.itemName}"/></td><td>${i.fieldCode}</td><td>${i.classBean.id}</td><td>${i.showType}</td><td>${i.accessType}</td><td>${i.filterOperators}</td>
<td><input name="itemOrder" value="${i.id}:${i.seqNum}" size="8"/></td>
<td><a href="itemLoad.action?formID=${formBean.id}&amp;itemID=${i.id}">edit</a> <a href="itemDelete.action?itemID=${i.id}&amp;itemClassID=${itemClassID}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form>
<form method="post" action="itemsDelete.action"><input type="hidden" name="itemClassID" value="${itemClassID}"/>Item IDs <input name="itemIDs" size="60"/> <input type="submit" value="Delete items"/></form>
</body></html>
