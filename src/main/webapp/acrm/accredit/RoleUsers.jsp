<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Users of a role</title></head><body>
<h2>Users of <c:out value="${roleBean.roleName}"/></h2>
<p><a href="assignUsersLoad.action?roleID=${roleBean.roleID}">Add users</a></p>
<table border="1"><tr><th>User ID</th><th>Name</th><th></th></tr>
<c:forEach var="u" items="${roleUsers}"><tr><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td>
<td><a href="removeUser.action?roleID=${roleBean.roleID}&amp;userID=${u.userID}">remove</a></td></tr></c:forEach>
</table></body></html>
