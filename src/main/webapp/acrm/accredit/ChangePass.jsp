<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Change password</title></head><body>
<h2>Change password</h2>
<c:if test="${not empty errorMessage}"><ul class="error"><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul></c:if>
<c:set var="uid" value="${not empty userID ? userID : sessionScope.SESSION_AUTHOR_TOKEN.userID}"/>
<%-- Before login (first login, expired password) the form posts where the session filter lets it through. --%>
<form method="post" action="<c:url value='${empty sessionScope.SESSION_AUTHOR_TOKEN ? "/login/accredit/changePassSave.action" : "/acrm/accredit/changePassSave.action"}'/>">
<input type="hidden" name="userID" value="<c:out value='${uid}'/>"/>
<input type="hidden" name="operFlag" value="<c:out value='${operFlag}'/>"/>
<table>
<tr><td>User ID</td><td><c:out value="${uid}"/></td></tr>
<tr><td>Old password</td><td><input type="password" name="oldPass"/></td></tr>
<tr><td>New password</td><td><input type="password" name="newPass1"/></td></tr>
<tr><td>New password again</td><td><input type="password" name="newPass2"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
<p>6 to 14 characters, without the user ID, with three of: capitals, small letters, digits, other signs.</p>
</body></html>
