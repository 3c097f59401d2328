<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Roles</title></head><body>
<h2>Roles</h2>
<p><a href="load.action?operFlag=add">New role</a></p>
<table border="1"><tr><th>ID</th><th>Name</th><th>Description</th><th>Home page</th><th></th></tr>
<c:forEach var="r" items="${roleList}"><tr><td>${r.roleID}</td><td><c:out value="${r.roleName}"/></td><td><c:out value="${r.roleDesc}"/></td><td><c:out value="${r.homePage}"/></td>
<td><a href="load.action?operFlag=modify&amp;roleID=${r.roleID}">edit</a> <a href="delete.action?roleID=${r.roleID}">delete</a>
 <a href="assignFuncsLoad.action?roleID=${r.roleID}">functions</a> <a href="viewUsers.action?roleID=${r.roleID}">users</a></td></tr></c:forEach>
</table></body></html>
