<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Process</title></head><body>
<h2>${PAGE_PROMPT_MESSAGE}</h2>
<p>Instance ${instObj.instID} (${instObj.defText}), state ${instObj.instStateDesc}, at ${instObj.curNodeText}</p>
<table border="1"><tr><th>Task</th><th>Node</th><th>State</th><th>Left by</th><th>Acceptor</th><th>Memo</th></tr>
<c:forEach var="t" items="${taskList}"><tr><td><a href="taskDetail.action?taskID=${t.taskID}">${t.taskID}</a></td><td>${t.nodeText}</td><td>${t.taskStateDesc}</td><td>${t.leaveTransitionText}</td><td>${t.acceptor}</td><td><c:out value="${t.taskMemo}"/></td></tr></c:forEach>
</table>
<p><a href="getInstDetail.action?instID=${instObj.instID}">Instance detail</a> | <a href="searchPersonnalActiveTasks.action">My tasks</a></p>
</body></html>
