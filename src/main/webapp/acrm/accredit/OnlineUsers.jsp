<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Online users</title></head><body>
<h2>Online users</h2>
<table border="1"><tr><th>User ID</th><th>Name</th><th>Logged in</th><th>IP</th><th></th></tr>
<c:forEach var="u" items="${onlineUsers}"><tr><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td><td><c:out value="${u.loginTime}"/></td><td><c:out value="${u.loginIP}"/></td>
<td><a href="<c:url value='forceLogout.action'><c:param name='userID' value='${u.userID}'/></c:url>">force logout</a></td></tr></c:forEach>
</table></body></html>
