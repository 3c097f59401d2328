<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Users of a grant</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Users granted <c:out value="${busiTypeDesc}"/> <c:out value="${param.busiKey}"/></h2>
<form method="post" action="assignUsersSave.action" onsubmit="return joinChecked(this, 'userIDs')">
<input type="hidden" name="busiType" value="<c:out value='${param.busiType}'/>"/><input type="hidden" name="busiKey" value="<c:out value='${param.busiKey}'/>"/><input type="hidden" name="userIDs"/>
<table border="1"><tr><th></th><th>User ID</th><th>Name</th></tr>
<c:forEach var="u" items="${busiHavedReadOnly}"><tr><td><input type="checkbox" name="node" value="${u.userID}" checked onclick="return false"/></td><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/> (outside your departments)</td></tr></c:forEach>
<c:forEach var="u" items="${userList}"><tr><td><input type="checkbox" name="node" value="${u.userID}" checked/></td><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td></tr></c:forEach>
<c:forEach var="u" items="${validUserList}"><tr><td><input type="checkbox" name="node" value="${u.userID}"/></td><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td></tr></c:forEach>
</table><input type="submit" value="Save"/></form>
</body></html>
