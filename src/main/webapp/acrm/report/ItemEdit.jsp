<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Report parameter</title></head><body>
<h2>Report parameter</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error"><c:out value="${e.key}"/>: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="<c:url value='/report/itemSave.action'/>">
<input type="hidden" name="operFlag" value="${empty itemDefinition.itemID ? 'add' : 'modify'}"/>
<input type="hidden" name="reportID" value="${itemDefinition.reportID}"/>
<input type="hidden" name="itemID" value="${itemDefinition.itemID}"/>
<table>
<tr><td>Code</td><td><input type="text" name="columnCode" value="<c:out value='${itemDefinition.columnCode}'/>"/></td></tr>
<tr><td>Name</td><td><input type="text" name="columnName" value="<c:out value='${itemDefinition.columnName}'/>"/></td></tr>
<tr><td>Show type</td><td><select name="showType"><c:forEach var="p" items="${showTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == itemDefinition.showType ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></td></tr>
<tr><td>Required</td><td><select name="isRequired"><option value="0">No</option><option value="1" ${itemDefinition.isRequired == '1' ? 'selected' : ''}>Yes</option></select></td></tr>
<tr><td>Access</td><td><select name="isAccess"><option value=""></option><c:forEach var="p" items="${accessList}"><option value="${p.nodeCode}" ${p.nodeCode == itemDefinition.isAccess ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></td></tr>
<tr><td>Default value</td><td><input type="text" name="defaultValue" value="<c:out value='${itemDefinition.defaultValue}'/>"/></td></tr>
<tr><td>Option handler (class)</td><td><input type="text" name="optionHandler" size="60" value="<c:out value='${itemDefinition.optionHandler}'/>"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
