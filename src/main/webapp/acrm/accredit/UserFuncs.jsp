<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Functions of a user</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Functions of <c:out value="${param.userID}"/> (besides those of the roles)</h2>
<form method="post" action="userAssignFunctionSave.action" onsubmit="return joinChecked(this, 'assignedFuncs')">
<input type="hidden" name="userID" value="<c:out value='${param.userID}'/>"/><input type="hidden" name="assignedFuncs"/>
<input type="hidden" name="operFlag" value="<c:out value='${param.operFlag}'/>"/><input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="funcTreeXML"/></jsp:include>
<c:forEach var="n" items="${userHavedReadOnly}"><label><input type="checkbox" name="node" value="<c:out value='${n.nodeID}'/>" checked onclick="return false"/> <c:out value="${n.nodeName}"/> (granted by someone else)</label><br/></c:forEach>
<input type="submit" value="Save"/></form>
</body></html>
