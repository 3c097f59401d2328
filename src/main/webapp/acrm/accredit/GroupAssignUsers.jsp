<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Add users to a department</title></head><body>
<h2>Add users to <c:out value="${groupBean.nodeName}"/></h2>
<form method="get" action="assignUsersLoad.action"><input type="hidden" name="groupID" value="${groupBean.nodeID}"/>
From department ID <input type="text" name="searchGroupID" value="<c:out value='${param.searchGroupID}'/>"/> <input type="submit" value="Search"/></form>
<form method="post" action="assignUsersSave.action"><input type="hidden" name="groupID" value="${groupBean.nodeID}"/>
<table border="1"><tr><th></th><th>User ID</th><th>Name</th><th>Level</th></tr>
<c:forEach var="u" items="${validUsers}"><tr><td><input type="checkbox" name="groupUserIDs" value="<c:out value='${u.userID}'/>"/></td><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td><td><c:out value="${u.userLevelDesc}"/></td></tr></c:forEach>
</table><input type="submit" value="Add"/></form>
</body></html>
