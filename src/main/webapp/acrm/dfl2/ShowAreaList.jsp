<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Action areas</title></head><body>
<h2>Where the actions of layout <c:out value="${layoutBean.layoutName}"/> show their results</h2>
<p><a href="showAreaList.action?layoutID=${layoutBean.id}">Areas</a> | <a href="../layout/list.action">Layouts</a></p>
<table border="1"><tr><th>ID</th><th>Action</th><th>Form</th><th>Area</th><th></th></tr>
<c:forEach var="a" items="${actionShowAreaList}"><tr><td>${a.id}</td><td><c:out value="${a.formActionBean.actionName}"/></td><td><c:out value="${a.formActionBean.formBean.formName}"/></td>
<td>${a.areaName} <c:forEach var="d" items="${a.areaDescList}">/ <c:out value="${d}"/> </c:forEach></td><td><a href="showAreaDelete.action?showAreaID=${a.id}">delete</a></td></tr></c:forEach></table>
<c:if test="${not empty layoutItemList}"><h3>Items</h3><table border="1"><tr><th>ID</th><th>Name</th><th>Page</th><th>Content</th><th></th></tr>
<c:forEach var="i" items="${layoutItemList}"><tr><td>${i.id}</td><td><c:out value="${i.itemName}"/></td><td>${i.pageIndex}</td><td>${i.contentType} ${i.contentID}</td><td><a href="childLayoutItemsLoad.action?layoutItemID=${i.id}">actions and children</a></td></tr></c:forEach></table>
<form method="post" action="showAreaSave.action"><input type="hidden" name="layoutID" value="${layoutBean.id}"/>
Action <input name="formAction_0" value="action_"/> shows in item <select name="areaName_0"><c:forEach var="i" items="${layoutItemList}"><option value="item_${i.id}"><c:out value="${i.itemName}"/></option></c:forEach></select>
<input type="submit" value="Save"/></form></c:if>
</body></html>
