<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Agent report</title></head><body>
<h2>Agent report</h2>
<table border="1">
<c:forEach var="a" items="${statList}"><c:forEach var="r" items="${a.recordList}">
<tr><td><c:out value="${a.agentName}"/> (<c:out value="${a.agentID}"/>)</td><td><c:out value="${r.statTime}"/></td>
<c:forEach var="k" items="${r.KPIList}"><td><c:out value="${k.name}"/>: <c:out value="${k.value}"/></td></c:forEach>
<td><c:forEach var="s" items="${r.splitStatList}"><c:out value="${s.splitName}"/>: <c:forEach var="sr" items="${s.recordList}"><c:forEach var="k" items="${sr.KPIList}"><c:out value="${k.value}"/> </c:forEach></c:forEach><br/></c:forEach></td></tr>
</c:forEach></c:forEach>
</table>
<p>Page ${pager.currentPage} of ${pager.totalPages} (${pager.totalRows} in all)
<c:if test="${pager.currentPage < pager.totalPages}"><c:url var="next" value="/cti/agentReportExecute.action"><c:forEach var="p" items="${paramValues}"><c:if test="${p.key != 'currentPage' && p.key != 'pagerMethod' && p.key != 'reqID'}"><c:forEach var="v" items="${p.value}"><c:param name="${p.key}" value="${v}"/></c:forEach></c:if></c:forEach><c:param name="reqID" value="${reqID}"/><c:param name="currentPage" value="${pager.currentPage + 1}"/></c:url> <a href="${next}">Next</a></c:if></p>
</body></html>
