<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Users</title></head><body>
<h2>Users</h2>
<c:if test="${not empty PAGE_PROMPT_MESSAGE}"><p class="success"><c:out value="${PAGE_PROMPT_MESSAGE}"/></p></c:if>
<form method="get" action="list.action">
User ID <input type="text" name="userID" value="<c:out value='${param.userID}'/>"/>
Name <input type="text" name="userName" value="<c:out value='${param.userName}'/>"/>
Level <select name="userLevel"><option value=""></option><c:forEach var="p" items="${userLevelList}"><option value="${p.nodeCode}" ${p.nodeCode == param.userLevel ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select>
Site <select name="userSite"><option value=""></option><c:forEach var="p" items="${userSiteList}"><option value="${p.nodeCode}" ${p.nodeCode == param.userSite ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select>
<input type="submit" value="Search"/>
</form>
<p><a href="load.action?operFlag=add">New user</a> | <a href="refreshCache.action">Refresh user cache</a></p>
<c:if test="${userList != null}">
<table border="1"><tr><th>User ID</th><th>Name</th><th>Level</th><th>Site</th><th>Title</th><th>Status</th><th>Password</th><th></th></tr>
<c:forEach var="u" items="${userList}"><tr>
<td><a href="detail.action?userID=${u.userID}"><c:out value="${u.userID}"/></a></td><td><c:out value="${u.userName}"/></td>
<td><c:out value="${u.userLevelDesc}"/></td><td><c:out value="${u.userSiteDesc}"/></td><td><c:out value="${u.userTitleDesc}"/></td>
<td>${u.status == '0' ? 'disabled' : 'enabled'}</td><td>${u.pwdStatus == '0' ? 'locked' : 'ok'}</td>
<td><a href="load.action?operFlag=modify&amp;userID=${u.userID}">edit</a>
 <a href="delete.action?userID=${u.userID}">delete</a>
 <a href="assignRolesLoad.action?userID=${u.userID}">roles</a>
 <a href="assignGroupsLoad.action?userID=${u.userID}">departments</a>
 <a href="userAssignFunctionLoad.action?userID=${u.userID}">functions</a>
 <a href="userAssignReportLoad.action?userID=${u.userID}&amp;busiType=report">reports</a>
 <a href="userAssignProcessLoad.action?userID=${u.userID}&amp;busiType=bpm2">processes</a>
 <a href="userAssignCampaignLoad.action?userID=${u.userID}&amp;busiType=campaign2">campaigns</a>
 <a href="userAssignFormGroupLoad.action?userID=${u.userID}&amp;busiType=formGroup">form groups</a>
 <a href="userAssignRepoClassLoad.action?userID=${u.userID}&amp;busiType=repoClass">knowledge classes</a>
 <a href="../${u.status == '0' ? 'userEnable' : 'userDisable'}.action?userID=${u.userID}">${u.status == '0' ? 'enable' : 'disable'}</a>
 <a href="../resetPass.action?userID=${u.userID}">reset password</a>
 <c:if test="${u.pwdStatus == '0'}"><a href="../pwdEnable.action?userID=${u.userID}">unlock password</a></c:if></td>
</tr></c:forEach></table>
<%-- the page shown: the page asked for, moved by pagerMethod as the Pager moves it --%>
<c:set var="cur" value="${(empty param.currentPage ? 1 : param.currentPage) + (param.pagerMethod == 'next' ? 1 : (param.pagerMethod == 'previous' ? -1 : 0))}"/>
<c:if test="${cur < 1}"><c:set var="cur" value="1"/></c:if>
<c:url var="prev" value="list.action"><c:param name="userID" value="${param.userID}"/><c:param name="userName" value="${param.userName}"/><c:param name="userLevel" value="${param.userLevel}"/><c:param name="userSite" value="${param.userSite}"/><c:param name="currentPage" value="${cur}"/><c:param name="pagerMethod" value="previous"/></c:url>
<c:url var="next" value="list.action"><c:param name="userID" value="${param.userID}"/><c:param name="userName" value="${param.userName}"/><c:param name="userLevel" value="${param.userLevel}"/><c:param name="userSite" value="${param.userSite}"/><c:param name="currentPage" value="${cur}"/><c:param name="pagerMethod" value="next"/></c:url>
<p><a href="${prev}">previous page</a> | <a href="${next}">next page</a></p>
</c:if>
</body></html>
