<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Task result</title></head><body>
<c:set var="t" value="${sessionScope.SESSION_SURVEY_TOKEN}"/>
<h2>Result of task ${t.taskBean.taskID}${t.taskObj.taskID}</h2>
<form method="post" action="${pageContext.request.contextPath}/acrm/${empty t.instObj ? 'survey2' : 'bpm2'}/surveySummarySubmit.action">
<input type="hidden" name="taskID" value="${t.taskBean.taskID}${t.taskObj.taskID}"/>
<p>Status <select name="taskStatus"><c:forEach var="s" items="${taskStatusList}">
<option value="${s.statusCode}">${s.statusName}</option></c:forEach></select></p>
<p>Next call (yyyy-MM-dd HH:mm:ss) <input name="nextCallTime"/></p>
<p>Remark <input name="remark"/></p>
<input type="submit" value="Submit"/>
</form>
</body></html>
