<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>Instance</title></head><body>
<h2>Instance ${instObj.instID}: ${instObj.defText}</h2>
<p>State ${instObj.instStateDesc}, at ${instObj.curNodeText}, customer ${instObj.custID}, started ${instObj.startTime} by ${instObj.createBy}, updated ${instObj.updateTime}
<c:if test="${superInstObj != null}">, parent <a href="getInstDetail.action?instID=${superInstObj.instID}">${superInstObj.instID}</a></c:if></p>
<table border="1"><c:forEach var="col" items="${detailRecord.columnList}"><tr><th>${col.name}</th><td><c:out value="${empty col.valueDesc ? col.value : col.valueDesc}"/></td></tr></c:forEach></table>
<h3>Tasks</h3>
<table border="1"><tr><th>Task</th><th>Node</th><th>State</th><th>Acceptor</th><th>Left by</th><th>Memo</th></tr>
<c:forEach var="t" items="${instTaskList}"><tr><td><a href="taskDetail.action?taskID=${t.taskID}">${t.taskID}</a></td><td>${t.nodeText}</td><td>${t.taskStateDesc}</td><td>${t.acceptor}</td><td>${t.leaveTransitionText}</td><td><c:out value="${t.taskMemo}"/></td></tr></c:forEach>
</table>
<h3>Sub-processes</h3>
<c:forEach var="s" items="${subInstList}"><a href="getInstDetail.action?instID=${s.instID}">${s.instID} ${s.defText} ${s.instStateDesc}</a><br/></c:forEach>
<form method="post" action="repeatInst.action"><input type="hidden" name="instID" value="${instObj.instID}"/>Remark <input name="instRemark"/>
 <input type="submit" value="Customer asked again"/> <input type="submit" formaction="upgradeInst.action" value="Upgrade"/></form>
<p><a href="loadRecord.action?instID=${instObj.instID}">Data record</a> | <a href="${pageContext.request.contextPath}/qa/qaFrame.action?qaSrc=inst&amp;srcID=${instObj.instID}">Quality check</a> | <a href="cancelInst.action?instID=${instObj.instID}">Cancel</a> | <a href="deleteInst.action?instID=${instObj.instID}">Delete</a>
 | <a href="startInstance.action?superInstID=${instObj.instID}&amp;instSource=reopen">Reopen</a></p>
<c:forEach var="a" items="${actionList}"><a href="${pageContext.request.contextPath}<c:out value="${a.actionUrl}${fn:contains(a.actionUrl, '?') ? '&' : '?'}instID=${instObj.instID}"/>">${a.actionText}</a> </c:forEach>
</body></html>
