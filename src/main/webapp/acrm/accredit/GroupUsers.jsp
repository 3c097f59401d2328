<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Users of a department</title></head><body>
<h2>Users of <c:out value="${groupBean.nodeName}"/></h2>
<c:if test="${not empty PAGE_PROMPT_MESSAGE}"><p class="success"><c:out value="${PAGE_PROMPT_MESSAGE}"/></p></c:if>
<p><a href="assignUsersLoad.action?groupID=${groupBean.nodeID}">Add users</a> |
<a href="<c:url value='/acrm/accredit/user/load.action'/>?operFlag=add&amp;groupID=${groupBean.nodeID}">New user here</a></p>
<table border="1"><tr><th>User ID</th><th>Name</th><th>Level</th><th></th></tr>
<c:forEach var="u" items="${groupUsers}"><tr><td><c:out value="${u.userID}"/></td><td><c:out value="${u.userName}"/></td><td><c:out value="${u.userLevelDesc}"/></td>
<td><a href="removeUser.action?groupID=${groupBean.nodeID}&amp;userID=${u.userID}">remove</a>
 <a href="<c:url value='/acrm/accredit/user/userAssignFunctionLoad.action'/>?userID=${u.userID}&amp;operFlag=groupUserFlag&amp;groupID=${groupBean.nodeID}">functions</a></td></tr></c:forEach>
</table></body></html>
