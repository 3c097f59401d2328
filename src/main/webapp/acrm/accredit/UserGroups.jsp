<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Departments of a user</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Departments of <c:out value="${param.userID}"/></h2>
<form method="post" action="assignGroupsSave.action" onsubmit="return joinChecked(this, 'assignedGroups')">
<input type="hidden" name="userID" value="<c:out value='${param.userID}'/>"/><input type="hidden" name="assignedGroups"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="groupTreeXML"/></jsp:include>
<c:forEach var="n" items="${userHavedReadOnly}"><label><input type="checkbox" name="node" value="<c:out value='${n.nodeID}'/>" checked onclick="return false"/> <c:out value="${n.nodeName}"/> (granted by someone else)</label><br/></c:forEach>
<input type="submit" value="Save"/></form>
</body></html>
