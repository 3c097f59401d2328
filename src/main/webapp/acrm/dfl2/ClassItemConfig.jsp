<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Items by class</title></head><body>
<h2>Items by class of form <c:out value="${formBean.formName}"/></h2>
<p style="color:red"><c:out value="${PAGE_ERROR_MESSAGE}"/></p>
<p><a href="classItemList.action?formID=${formBean.id}">Items without a class</a> | <a href="../itemClass/list.action?formID=${formBean.id}&amp;parentID=0">Item classes</a></p>
<table border="1"><tr><th>Class</th><th>Name</th><th></th></tr>
<c:forEach var="k" items="${itemClassList}"><tr><td>${k.id}</td><td><c:out value="${k.className}"/></td><td><a href="itemList.action?formID=${formBean.id}&amp;itemClassID=${k.id}">items</a></td></tr></c:forEach></table>
<c:if test="${not empty sourceItemList}"><form method="post" action="classItemsCopy.action">
<table border="1"><tr><th>Item</th><th>Name</th></tr><c:forEach var="i" items="${sourceItemList}"><tr><td>${i.id}</td><td><c:out value="${i.itemName}"/></td></tr></c:forEach></table>
Put items <input name="itemIDs" size="40"/> into class <input name="itemClassID"/> <input type="submit" value="Put"/></form></c:if>
</body></html>
