<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge class</title></head><body>
<h2>Knowledge class</h2>
<c:if test="${not empty delNodeID}"><p class="success">Class ${delNodeID} deleted.</p></c:if>
<table border="1">
<tr><th>ID</th><td>${currentClass.nodeID}</td></tr>
<tr><th>Name</th><td><c:out value="${currentClass.nodeName}"/></td></tr>
<tr><th>Code</th><td><c:out value="${currentClass.nodeCode}"/></td></tr>
<tr><th>Parent</th><td><c:out value="${parentClass.nodeName}"/></td></tr>
</table>
<c:set var="cid" value="${currentClass.nodeID}"/><c:set var="pid" value="${currentClass.parentID}"/>
<p><a href="<c:url value='/repository/classLoad.action?operFlag=add&parentID=${cid}'/>">New sub-class</a>
<c:if test="${cid != '0'}">
 | <a href="<c:url value='/repository/classLoad.action?operFlag=modify&classID=${cid}&parentID=${pid}'/>">Edit</a>
 | <a href="<c:url value='/repository/classDelete.action?classID=${cid}&parentID=${pid}'/>">Delete</a>
</c:if>
 | <a href="<c:url value='/repository/itemList.action?classID=${cid}'/>">Items</a>
 | <a href="<c:url value='/repository/load.action?operFlag=add&classID=${cid}'/>">New item</a>
 | <a href="<c:url value='/repository/loadClassTree.action'/>">Class tree</a></p>
</body></html>
