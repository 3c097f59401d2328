<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tree</title></head><body>
<h2><c:out value="${param.tableCode}"/>: <c:out value="${node.nodeName}"/> (${node.nodeID})</h2>
<p><c:if test="${not empty node.parentID and node.nodeID != '0'}"><a href="queryChildrens.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${node.parentID}">up</a></c:if>
 <a href="load.action?operFlag=add&amp;tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${empty node.nodeID ? '0' : node.nodeID}">add a child</a></p>
<table border="1"><tr><th>ID</th><th>Name</th><th>Code</th><th>Order</th><th></th></tr>
<c:forEach var="n" items="${childrens}"><tr><td>${n.nodeID}</td><td><a href="queryChildrens.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${n.nodeID}"><c:out value="${n.nodeName}"/></a></td><td><c:out value="${n.nodeCode}"/></td><td>${n.nodeOrder}</td>
<td><a href="view.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${n.parentID}&amp;nodeID=${n.nodeID}">view</a>
 <a href="load.action?operFlag=modify&amp;tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${n.parentID}&amp;nodeID=${n.nodeID}">edit</a>
 <a href="delete.action?tableCode=<c:out value="${param.tableCode}"/>&amp;columnPrefix=<c:out value="${param.columnPrefix}"/>&amp;parentID=${n.parentID}&amp;nodeID=${n.nodeID}">delete</a></td></tr></c:forEach>
</table></body></html>
