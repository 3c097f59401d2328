<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tree node</title></head><body>
<c:if test="${not empty deledNodeID}"><p>Deleted: ${deledNodeID}</p></c:if>
<h2><c:out value="${node.nodeName}"/> (${node.nodeID})</h2>
<table border="1">
<tr><td>Parent</td><td>${node.parentID} <c:out value="${parentNode.nodeName}"/></td></tr>
<tr><td>Code</td><td><c:out value="${node.nodeCode}"/></td></tr>
<tr><td>Order</td><td>${node.nodeOrder}</td></tr>
<c:forEach var="f" items="${record.fieldList}"><tr><td><c:out value="${f.fieldName}"/></td><td><c:out value="${empty f.valueDesc ? f.value : f.valueDesc}"/></td></tr></c:forEach>
</table>
<p><a href="queryChildrens.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${node.nodeID}">children</a>
 <a href="queryChildrens.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${node.parentID}">siblings</a>
 <a href="load.action?operFlag=modify&amp;tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${node.parentID}&amp;nodeID=${node.nodeID}">edit</a></p>
</body></html>
