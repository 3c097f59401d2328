<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>acrm - log in</title></head><body>
<h2>Log in</h2>
<c:if test="${not empty PAGE_PROMPT_MESSAGE}"><p class="success"><c:out value="${PAGE_PROMPT_MESSAGE}"/></p></c:if>
<c:if test="${not empty errorMessage}"><ul class="error"><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.value}"/></li></c:forEach></ul></c:if>
<form method="post" action="<c:url value='/login.action'/>">
<table>
<tr><td>User ID</td><td><input type="text" name="userID" value="<c:out value='${param.userID}'/>"/></td></tr>
<tr><td>Password</td><td><input type="password" name="pass"/></td></tr>
<tr><td></td><td><input type="submit" value="Log in"/></td></tr>
</table></form>
</body></html>
