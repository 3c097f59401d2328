<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="acrm" uri="/acrm-tags" %>
<html><head><title>Error</title></head><body>
<h2>Error</h2>
<c:if test="${not empty PAGE_ERROR_MESSAGE}"><p class="error"><c:out value="${PAGE_ERROR_MESSAGE}"/></p></c:if>
<c:set var="bean" value="${not empty PAGE_ERROR_MESSAGE_BEAN ? PAGE_ERROR_MESSAGE_BEAN : param.PAGE_ERROR_MESSAGE_BEAN}"/>
<c:if test="${not empty bean}"><p class="error"><acrm:text name="${bean}"/></p></c:if>
<c:choose>
<c:when test="${errorMessage['class'].name == 'java.lang.String'}"><p class="error"><c:out value="${errorMessage}"/></p></c:when>
<c:when test="${not empty errorMessage}"><ul><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul></c:when>
</c:choose>
<c:forEach var="e" items="${errList}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<c:forEach var="e" items="${errorList}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<c:if test="${not empty exception}"><p class="error"><c:out value="${exception}"/></p></c:if>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
