<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Departments</title></head><body>
<h2>Departments under <c:out value="${currentGroup.nodeName}"/> (${currentGroup.nodeID})</h2>
<c:if test="${not empty parentGroup}"><p>Parent: <a href="list.action?parentID=${parentGroup.nodeID}"><c:out value="${parentGroup.nodeName}"/></a></p></c:if>
<p><a href="load.action?operFlag=add&amp;parentID=${currentGroup.nodeID}">New department here</a> | <a href="loadGroupTree.action">tree</a></p>
<table border="1"><tr><th>ID</th><th>Name</th><th>Code</th><th></th></tr>
<c:forEach var="s" items="${subGroupList}"><tr><td>${s.nodeID}</td><td><c:out value="${s.nodeName}"/></td><td><c:out value="${s.nodeCode}"/></td>
<td><jsp:include page="GroupLinks.jsp"><jsp:param name="groupID" value="${s.nodeID}"/><jsp:param name="parentID" value="${s.parentID}"/></jsp:include></td></tr></c:forEach>
</table></body></html>
