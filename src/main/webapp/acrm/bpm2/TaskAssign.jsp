<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Assign tasks</title></head><body>
<h2>Assign tasks</h2>
<form method="post" action="assignTaskSubmit.action">
  <p>Tasks (comma separated) <input name="taskIDs" value="${empty taskIDs ? paramValues.taskID[0] : taskIDs}<c:forEach var="t" items="${paramValues.taskID}" begin="1">,${t}</c:forEach>"/></p>
  <input type="hidden" name="transitionType" value="${transitionType}"/>
  <p>To <select name="destUserID"><c:forEach var="u" items="${userList}"><option value="${u.userID}">${u.userName} (${u.userID})</option></c:forEach></select></p>
  <input type="submit" value="Assign"/>
</form></body></html>
