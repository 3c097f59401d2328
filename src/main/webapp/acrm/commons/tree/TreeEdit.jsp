<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tree node</title></head><body>
<h2><c:out value="${param.operFlag}"/>: ${node.nodeID} under <c:out value="${parentNode.nodeName}"/></h2>
<c:forEach var="e" items="${errorList}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="<c:out value="${param.operFlag}"/>"/>
<input type="hidden" name="tableCode" value="<c:out value="${param.tableCode}"/>"/>
<input type="hidden" name="columnPrefix" value="<c:out value="${param.columnPrefix}"/>"/>
<input type="hidden" name="parentID" value="<c:out value="${param.parentID}"/>"/>
<input type="hidden" name="nodeID" value="${node.nodeID}"/>
<input type="hidden" name="nodeOrder" value="${node.nodeOrder}"/>
<table>
<c:if test="${empty record.fieldList}">
<tr><td>Name</td><td><input name="nodeName" value="<c:out value="${node.nodeName}"/>"/></td></tr>
<tr><td>Code</td><td><input name="nodeCode" value="<c:out value="${node.nodeCode}"/>"/></td></tr>
</c:if>
<c:forEach var="f" items="${record.fieldList}"><tr><td><c:out value="${f.fieldName}"/></td><td><input name="${f.fieldCode}" value="<c:out value="${empty errorList ? f.value : param[f.fieldCode]}"/>"/></td></tr></c:forEach>
</table>
<input type="submit" value="Save"/>
</form></body></html>
