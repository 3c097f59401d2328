<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Assign tasks</title></head><body>
<h3>Assign tasks</h3>
<c:choose>
<c:when test="${param.actionType == 'batchAssign'}">
<form action="taskBatchAssignSave.action" method="post">
  <input type="hidden" name="campaignID" value="<c:out value='${param.campaignID}'/>"/>
  Status of the tasks <input type="text" name="taskStatus" value="1"/>
  Number of tasks <input type="text" name="batchAssignNum" value="10"/><br/>
  <c:forEach var="u" items="${userList}"><label><input type="checkbox" name="assignUserID" value="${u.userID}"/><c:out value="${u.userName}"/> (${u.userID})</label><br/></c:forEach>
  <input type="submit" value="Assign"/>
</form>
</c:when>
<c:otherwise>
<form action="taskAssignSave.action" method="post">
  <input type="hidden" name="taskID" value="<c:out value='${param.taskID}'/>"/>
  <select name="userID"><c:forEach var="u" items="${userList}"><option value="${u.userID}"><c:out value="${u.userName}"/> (${u.userID})</option></c:forEach></select>
  <input type="submit" value="Assign"/>
</form>
</c:otherwise>
</c:choose>
</body></html>
