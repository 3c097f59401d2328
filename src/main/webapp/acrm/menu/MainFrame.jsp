<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>acrm</title></head><body>
<c:set var="token" value="${sessionScope.SESSION_AUTHOR_TOKEN}"/>
<c:choose><c:when test="${empty token}"><jsp:forward page="/acrm/commons/ReloginPrompt.jsp"/></c:when><c:otherwise>
<p>Logged in as <b><c:out value="${token.userName}"/></b> (<c:out value="${token.userID}"/>) |
<a href="<c:url value='/acrm/accredit/changePass.action'/>" target="main">Change password</a> |
<a href="<c:url value='/acrm/accredit/refreshUserMessage.action'/>" target="main">Messages</a> |
<a href="<c:url value='/acrm/accredit/refreshMenu.action'/>">Refresh menu</a> |
<a href="<c:url value='/logout.action'/>" target="_top">Log out</a></p>
<table width="100%" height="90%"><tr>
<td valign="top" width="22%"><jsp:include page="/acrm/menu/dhtmlxMenu.jsp"/></td>
<td valign="top"><iframe name="main" src="<c:url value='/acrm/commons/Blank.jsp'/>" width="100%" height="100%" frameborder="0"></iframe></td>
</tr></table>
</c:otherwise></c:choose>
</body></html>
