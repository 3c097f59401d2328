<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="acrm" uri="/acrm-tags" %>
<html><head><title>Log in again</title></head><body>
<h2>Log in again</h2>
<c:set var="bean" value="${not empty PAGE_ERROR_MESSAGE_BEAN ? PAGE_ERROR_MESSAGE_BEAN : param.PAGE_ERROR_MESSAGE_BEAN}"/>
<p class="error"><c:choose><c:when test="${not empty bean}"><acrm:text name="${bean}"/></c:when><c:otherwise>Your session has ended.</c:otherwise></c:choose></p>
<p><a href="<c:url value='/index.jsp'/>" target="_top">Log in</a></p>
</body></html>
