<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Forms</title></head><body>
<h2>Forms of group <c:out value="${formGroupBean.groupName}"/> (table ${formGroupBean.tableBean.tableCode})</h2>
<p><a href="load.action?operFlag=add&amp;formGroupID=${formGroupBean.id}">Add a form</a> | <a href="../formGroup/list.action">Form groups</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Type</th><th>Resolve</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="f" items="${formList}"><tr><td>${f.id}</td><td><c:out value="${f.formName}"/></td><td>${f.formType}</td><td>${f.resolveType}</td><td>${f.isEnabled}</td>
<td><input name="formOrder" value="${f.id}:${f.seqNum}" size="8"/></td>
<td><a href="load.action?formGroupID=${formGroupBean.id}&amp;formID=${f.id}">edit</a> <a href="../item/itemConfig.action?formID=${f.id}">items</a> <a href="../itemClass/list.action?formID=${f.id}&amp;parentID=0">item classes</a>
 <a href="../sortItem/sortItemList.action?formID=${f.id}">sort items</a> <a href="../formAction/list.action?formID=${f.id}">actions</a> <a href="/acrm/dfl2/view/form/formView.action?formID=${f.id}">open</a>
 <a href="enable.action?formID=${f.id}">enable</a> <a href="disable.action?formID=${f.id}">disable</a> <a href="delete.action?formID=${f.id}">delete</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
