<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Task</title></head><body>
<c:if test="${taskBean != null}"><h2>Task ${taskBean.taskID}: ${taskBean.nodeText} (${taskBean.taskStateDesc})</h2>
<p>Instance <a href="getInstDetail.action?instID=${taskBean.instID}">${taskBean.instID}</a>, acceptor ${taskBean.acceptor}, started ${taskBean.startTime}, ended ${taskBean.endTime}, memo <c:out value="${taskBean.taskMemo}"/></p>
<c:if test="${taskBean.taskType == 'survey'}"><p><a href="${pageContext.request.contextPath}/survey2/surveyDetail.action?instID=${taskBean.instID}&amp;taskID=${taskBean.taskID}">Survey answers</a></p></c:if></c:if>
<h3>Log</h3>
<table border="1"><tr><th>Time</th><th>By</th><th>Action</th><th>Before</th><th>After</th><th>Memo</th><th>Due</th></tr>
<c:forEach var="l" items="${taskLogList}"><tr><td>${l.actionTime}</td><td>${l.actionBy}</td><td>${l.actionType}</td><td>${l.beforeState}</td><td>${l.afterState}</td><td><c:out value="${l.taskMemo}"/></td><td>${l.dueTime}</td></tr></c:forEach>
</table></body></html>
