<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Running</title></head><body>
<h2>A run of <c:out value="${configBean.configName}"/> is still running</h2>
<ul>
<c:forEach var="h" items="${importHistoryList}"><li>Import ${h.id} by ${h.userID} since ${h.startTime}</li></c:forEach>
<c:forEach var="h" items="${importTableHistoryList}"><li>Import table ${h.importTableBean.tableBean.tableCode} by ${h.userID} since ${h.startTime}</li></c:forEach>
<c:forEach var="h" items="${exportHistoryList}"><li>Export ${h.id} by ${h.userID} since ${h.startTime}</li></c:forEach>
</ul>
</body></html>
