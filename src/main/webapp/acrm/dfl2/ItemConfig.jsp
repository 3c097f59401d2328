<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form items</title></head><body>
<h2>Fields for the items of form <c:out value="${formBean.formName}"/></h2>
<p><a href="itemList.action?formID=${formBean.id}">Items</a> | <a href="classItemConfig.action?formID=${formBean.id}">Items by class</a> | <a href="../form/list.action?formGroupID=${formBean.formGroupBean.id}">Forms</a></p>
<table border="1"><tr><th>ID</th><th>Code</th><th>Name</th><th>Type</th><th></th></tr>
<c:forEach var="f" items="${fieldList}"><tr><td>${f.id}</td><td>${f.fieldCode}</td><td><c:out value="${f.fieldName}"/></td><td>${f.dataType}</td>
<td><c:if test="${not empty formBean}"><a href="itemCopy.action?formID=${formBean.id}&amp;fieldID=${f.id}">add as item</a></c:if></td></tr></c:forEach></table>
<c:if test="${not empty formBean}"><form method="post" action="itemsCopy.action"><input type="hidden" name="formID" value="${formBean.id}"/>
Field IDs <input name="fieldIDs" size="80" value="<c:forEach var="f" items="${fieldList}" varStatus="s">${f.id}${s.last ? '' : ','}</c:forEach>"/> <input type="submit" value="Add as items"/></form></c:if>
</body></html>
