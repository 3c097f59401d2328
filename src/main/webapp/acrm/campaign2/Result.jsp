<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Campaigns</title></head><body>
<c:choose>
  <c:when test="${not empty PAGE_ERROR_MESSAGE}"><p class="error">${PAGE_ERROR_MESSAGE}</p></c:when>
  <c:when test="${not empty PAGE_PROMPT_MESSAGE}"><p class="prompt">${PAGE_PROMPT_MESSAGE}</p></c:when>
  <c:when test="${empty errorList}"><p class="prompt">Done.</p></c:when>
</c:choose>
<c:if test="${not empty errorList}"><ul><c:forEach var="e" items="${errorList}"><li>${e}</li></c:forEach></ul></c:if>
<c:if test="${not empty assignFailedCount}"><p>Assignments failed: ${assignFailedCount}</p>
  <table border="1"><c:forEach var="s" items="${userAssignStat}"><tr><td>${s.key}</td><td>${s.value}</td></tr></c:forEach></table></c:if>
<c:if test="${not empty unAssignSuccessCount}"><p>Unassigned: ${unAssignSuccessCount}, failed: ${unAssignFailedCount}</p></c:if>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
