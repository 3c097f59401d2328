<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Department</title></head><body>
<c:if test="${not empty delNodeID}"><p class="success">Department <c:out value="${delNodeID}"/> deleted.</p></c:if>
<h2>Department <c:out value="${currentGroup.nodeName}"/></h2>
<table border="1">
<tr><td>ID</td><td>${currentGroup.nodeID}</td></tr>
<tr><td>Code</td><td><c:out value="${currentGroup.nodeCode}"/></td></tr>
<tr><td>Parent</td><td><c:out value="${parentGroup.nodeName}"/></td></tr>
<c:forEach var="f" items="${currentGroup.extendColumnList}"><tr><td><c:out value="${f.fieldName}"/></td><td><c:out value="${f.value}"/></td></tr></c:forEach>
</table>
<p><jsp:include page="GroupLinks.jsp"><jsp:param name="groupID" value="${currentGroup.nodeID}"/><jsp:param name="parentID" value="${currentGroup.parentID}"/></jsp:include></p>
</body></html>
