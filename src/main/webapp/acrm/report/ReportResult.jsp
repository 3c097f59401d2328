<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Report</title></head><body>
<h2><c:out value="${definition.reportName}"/></h2>
<c:if test="${not empty file}"><p>Report file: <c:out value="${file}"/> (<c:out value="${attributeParams}"/>)</p></c:if>
<%-- The first row of reList holds the column labels. --%>
<table border="1">
<c:forEach var="row" items="${reList}" varStatus="s">
<tr><c:forEach var="v" items="${row}"><c:choose><c:when test="${s.first}"><th><c:out value="${v}"/></th></c:when><c:otherwise><td><c:out value="${v}"/></td></c:otherwise></c:choose></c:forEach></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/report/extractParams.action?reportID=${param.reportID}'/>">Other values</a></p>
</body></html>
