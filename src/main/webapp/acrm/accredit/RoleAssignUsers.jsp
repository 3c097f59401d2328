<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Add users to a role</title></head><body>
<h2>Add users to <c:out value="${roleBean.roleName}"/></h2>
<form method="get" action="assignUsersLoad.action"><input type="hidden" name="roleID" value="${roleBean.roleID}"/>
From department ID <input type="text" name="groupID" value="<c:out value='${param.groupID}'/>"/> <input type="submit" value="Search"/></form>
<form method="post" action="assignUsersSave.action"><input type="hidden" name="roleID" value="${roleBean.roleID}"/>
<table border="1"><tr><th></th><th>User ID</th><th>Name</th></tr>
<c:forEach var="u" items="${validUsers}"><tr><td><input type="checkbox" name="roleUserIDs" value="<c:out value='${u.userID}'/>"/></td><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td></tr></c:forEach>
</table><input type="submit" value="Add"/></form>
</body></html>
