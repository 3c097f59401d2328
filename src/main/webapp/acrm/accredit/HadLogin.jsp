<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Already logged in</title></head><body>
<h2>Already logged in</h2>
<p class="error"><c:out value="${errorMessage}"/></p>
<p><a href="<c:url value='/login/accredit/forceLogout.action'><c:param name='userID' value='${userID}'/></c:url>">End the other session of <c:out value="${userID}"/></a>, then <a href="<c:url value='/index.jsp'/>">log in again</a>.</p>
</body></html>
