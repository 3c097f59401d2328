<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Roles of a user</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Roles of <c:out value="${param.userID}"/></h2>
<form method="post" action="assignRolesSave.action" onsubmit="return joinChecked(this, 'userRoleIDs')">
<input type="hidden" name="userID" value="<c:out value='${param.userID}'/>"/><input type="hidden" name="userRoleIDs"/>
<input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/><input type="hidden" name="roleID" value="<c:out value='${param.roleID}'/>"/>
<table border="1"><tr><th></th><th>Role</th><th>Description</th></tr>
<c:forEach var="r" items="${readRoleList}"><tr><td><input type="checkbox" name="node" value="${r.roleID}" checked onclick="return false"/></td><td><c:out value="${r.roleName}"/></td><td>(granted by someone else)</td></tr></c:forEach>
<c:forEach var="r" items="${userRoleList}"><tr><td><input type="checkbox" name="node" value="${r.roleID}" checked/></td><td><c:out value="${r.roleName}"/></td><td><c:out value="${r.roleDesc}"/></td></tr></c:forEach>
<c:forEach var="r" items="${validRoleList}"><tr><td><input type="checkbox" name="node" value="${r.roleID}"/></td><td><c:out value="${r.roleName}"/></td><td><c:out value="${r.roleDesc}"/></td></tr></c:forEach>
</table><input type="submit" value="Save"/></form>
</body></html>
