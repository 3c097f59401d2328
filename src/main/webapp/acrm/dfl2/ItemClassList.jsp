<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Item classes</title></head><body>
<h2>Item classes of form <c:out value="${formBean.formName}"/><c:if test="${not empty parentItemClassBean}"> under <c:out value="${parentItemClassBean.className}"/></c:if></h2>
<p><a href="load.action?operFlag=add&amp;formID=${formBean.id}&amp;parentID=${empty param.parentID ? '0' : param.parentID}">Add a class</a> | <a href="../item/classItemConfig.action?formID=${formBean.id}">Items by class</a></p>
<table border="1"><tr><th>ID</th><th>Code</th><th>Name</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="k" items="${itemClassList}"><tr><td>${k.id}</td><td>${k.classCode}</td><td><c:out value="${k.className}"/></td><td>${k.isEnabled}</td><td>${k.seqNum}</td>
<td><a href="load.action?formID=${formBean.id}&amp;itemClassID=${k.id}&amp;parentID=${k.parentID}">edit</a> <a href="list.action?formID=${formBean.id}&amp;parentID=${k.id}">children</a> <a href="delete.action?itemClassID=${k.id}">delete</a></td></tr></c:forEach></table>
</body></html>
