<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>User</title></head><body>
<h2>User <c:out value="${user.userID}"/></h2>
<table border="1">
<tr><td>Name</td><td><c:out value="${user.userName}"/></td></tr>
<tr><td>Gender</td><td><c:out value="${user.gender}"/></td></tr>
<tr><td>Level</td><td><c:out value="${user.userLevelDesc}"/></td></tr>
<tr><td>Site</td><td><c:out value="${user.userSiteDesc}"/></td></tr>
<tr><td>Title</td><td><c:out value="${user.userTitleDesc}"/></td></tr>
<tr><td>Address</td><td><c:out value="${user.address}"/></td></tr>
<tr><td>Phone / mobile</td><td><c:out value="${user.phone}"/> / <c:out value="${user.mobile}"/></td></tr>
<tr><td>Email</td><td><c:out value="${user.email}"/></td></tr>
<tr><td>Agent</td><td><c:out value="${user.agentID}"/> <c:out value="${user.agentPhone}"/></td></tr>
<tr><td>Status</td><td>${user.status == '0' ? 'disabled' : 'enabled'}, password ${user.pwdStatus == '0' ? 'locked' : 'ok'}</td></tr>
<tr><td>Departments</td><td><c:forEach var="g" items="${userGroups}"><c:out value="${g.nodeName}"/> (${g.nodeID}) </c:forEach></td></tr>
<tr><td>Roles</td><td><c:forEach var="r" items="${userRoles}"><c:out value="${r.roleName}"/> </c:forEach></td></tr>
<tr><td>Remark</td><td><c:out value="${user.remark}"/></td></tr>
</table>
<p><a href="load.action?operFlag=modify&amp;userID=${user.userID}">edit</a> | <a href="list.action">users</a></p>
</body></html>
