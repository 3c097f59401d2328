<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import history</title></head><body>
<h2>Import history of <c:out value="${configBean.configName}"/></h2>
<form method="get" action="importHistoryList.action"><input type="hidden" name="configID" value="${configBean.id}"/>
Batch <input name="batchNum" value="<c:out value='${param.batchNum}'/>"/> User <input name="userID" value="<c:out value='${param.userID}'/>"/>
State <input name="importState" value="<c:out value='${param.importState}'/>"/>
From <input name="fromDay" value="${empty fromDay ? param.fromDay : fromDay}"/> to <input name="toDay" value="${empty toDay ? param.toDay : toDay}"/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>ID</th><th>Batch</th><th>User</th><th>File</th><th>Start</th><th>End</th><th>State</th><th>Rows</th><th>Error</th><th></th></tr>
<c:forEach var="h" items="${historyList}">
<tr><td>${h.id}</td><td>${h.batchNum}</td><td>${h.userID}</td><td><c:out value="${h.orgFileName}"/></td><td>${h.startTime}</td><td>${h.endTime}</td>
<td>${h.importState}</td><td>${h.totalRecord}</td><td><c:out value="${h.errorMessage}"/></td>
<td><a href="importHistoryDetail.action?historyID=${h.id}">Detail</a></td></tr>
</c:forEach></table>
</body></html>
