<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tasks</title></head><body>
<h2>Tasks</h2>
<form method="post" action="batchTaskAssignLoad.action">
<table border="1"><tr><th></th><th>Task</th><th>Process</th><th>Node</th><th>State</th><th>Customer</th><th>Assigned to</th><th>Acceptor</th><th>Started</th><th>Due</th><th>Expires</th><th></th></tr>
<c:forEach var="t" items="${taskList}"><tr><td><input type="checkbox" name="taskID" value="${t.taskID}"/></td><td>${t.taskID}</td><td>${t.defText}</td><td>${t.nodeText}</td><td>${t.taskStateDesc}</td>
<td>${t.custID}</td><td>${t.assignTypeDesc} ${t.assignExprDesc}</td><td>${t.acceptor}</td><td>${t.startTime}</td><td>${t.dueTime}</td><td>${t.expTime}</td>
<td><a href="processTask.action?taskID=${t.taskID}">process</a> <a href="taskDetail.action?taskID=${t.taskID}">detail</a></td></tr></c:forEach>
</table>
<input type="hidden" name="defKey" value="${param.defKey}"/><input type="submit" value="Assign the ticked tasks"/></form>
<%@ include file="/acrm/commons/Pager.jspf" %>
</body></html>
