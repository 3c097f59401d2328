<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>Task</title></head><body>
<h2>Task ${curTaskObj.taskID}: ${curTaskObj.nodeText} (${curTaskObj.taskStateDesc})</h2>
<p>Instance <a href="getInstDetail.action?instID=${instObj.instID}">${instObj.instID}</a> ${instObj.defText}, customer ${instObj.custID}</p>
<c:forEach var="m" items="${messageList}"><p>${m.text}</p></c:forEach>
<form method="post" action="${pageContext.request.contextPath}/servlet/FileUploadServlet" enctype="multipart/form-data">
  <c:forEach var="v" items="${curNode.variableList}"><c:if test="${v.access != 'read'}">
   <p>${v.name} <input name="${v.code}" value="<c:out value="${instObj.formVarMap[v.code].value}"/>"/></p></c:if></c:forEach>
  <p>Memo <input name="sysTaskMemo"/> Due time (yyyy-MM-dd HH:mm:ss) <input name="sysTaskDueTime"/></p>
  <p><c:forEach var="t" items="${transitionList}"><button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=${t.name}">${t.text}</button> </c:forEach></p>
  <p><button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=save">save</button>
  <button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=back">back</button>
  <button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=myappoint">appoint for me</button>
  <button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=groupappoint">appoint for the group</button>
  <button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=transfer">transfer</button>
  <button type="submit" name="target" value="/bpm2/submitTask.action?taskID=${curTaskObj.taskID}&amp;transitionTo=assign&amp;defKey=${curTaskObj.defKey}">assign</button></p>
</form>
<c:if test="${curTaskObj.taskType == 'survey'}"><p><a href="processTaskGuide.action?taskID=${curTaskObj.taskID}">Answer the survey</a></p><form method="post" action="surveySummarySubmit.action"><input type="hidden" name="taskID" value="${curTaskObj.taskID}"/>
  Call result <input name="taskStatus"/> Next call (yyyy-MM-dd HH:mm:ss) <input name="nextCallTime"/> Remark <input name="remark"/>
  <input type="submit" value="Save the call"/> <input type="submit" name="submitType" value="finish"/></form></c:if>
<p><a href="cancelTask.action?taskID=${curTaskObj.taskID}">Cancel the task</a> | <a href="taskDetail.action?taskID=${curTaskObj.taskID}">Log</a></p>
<c:forEach var="a" items="${actionList}"><a href="${pageContext.request.contextPath}<c:out value="${a.actionUrl}${fn:contains(a.actionUrl, '?') ? '&' : '?'}instID=${instObj.instID}"/>">${a.actionText}</a> </c:forEach>
</body></html>
