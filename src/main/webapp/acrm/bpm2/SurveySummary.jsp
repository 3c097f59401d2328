<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Survey summary</title></head><body><h2>Survey summary of task ${param.taskID}</h2>
<c:forEach var="e" items="${errorMessage}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="surveySummarySubmit.action"><input type="hidden" name="taskID" value="${empty taskID ? param.taskID : taskID}"/>
 <p>Status <select name="taskStatus"><option value=""></option><c:forEach var="s" items="${taskStatusList}"><option value="${s.statusCode}">${s.statusName}</option></c:forEach></select></p>
 <p>Next call (yyyy-MM-dd HH:mm:ss) <input name="nextCallTime"/></p><p>Remark <input name="remark"/></p>
 <input type="submit" value="Submit"/> <input type="submit" name="submitType" value="finish"/></form></body></html>
