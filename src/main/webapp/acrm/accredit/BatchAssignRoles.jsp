<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Roles for a department's users</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Add roles to every user of department <c:out value="${param.groupID}"/></h2>
<form method="post" action="batchAssignRolesSave.action" onsubmit="return joinChecked(this, 'userRoleIDs')">
<input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/><input type="hidden" name="userRoleIDs"/>
<table border="1"><tr><th></th><th>Role</th><th>Description</th></tr>
<c:forEach var="r" items="${validRoleList}"><tr><td><input type="checkbox" name="node" value="${r.roleID}"/></td><td><c:out value="${r.roleName}"/></td><td><c:out value="${r.roleDesc}"/></td></tr></c:forEach>
</table><input type="submit" value="Save"/></form>
</body></html>
