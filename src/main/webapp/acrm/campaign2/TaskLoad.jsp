<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Campaign task</title></head><body>
<h3>Task ${taskBean.taskID} <c:out value="${taskBean.campaign.campaignName}"/></h3>
<c:if test="${not empty errorMessage}"><ul><c:forEach var="e" items="${errorMessage}"><li>${e.key}: ${e.value}</li></c:forEach></ul></c:if>
<form action="taskSave.action" method="post">
  <input type="hidden" name="taskID" value="${taskBean.taskID}"/>
  <table>
    <tr><th>Status</th><td><select name="taskStatus">
      <c:forEach var="s" items="${statusList}"><option value="${s.statusCode}" ${s.statusCode == taskBean.taskStatus ? 'selected' : ''}><c:out value="${s.statusName}"/></option></c:forEach></select></td></tr>
    <tr><th>Next call (yyyy-MM-dd HH:mm:ss)</th><td><input type="text" name="nextCallTime" value="<fmt:formatDate value='${taskBean.nextCallTime}' pattern='yyyy-MM-dd HH:mm:ss'/>"/></td></tr>
    <tr><th>Remark</th><td><textarea name="remark"><c:out value="${taskBean.remark}"/></textarea></td></tr>
  </table>
  <input type="submit" value="Save"/>
</form>
</body></html>
