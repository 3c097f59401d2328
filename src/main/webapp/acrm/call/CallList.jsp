<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Calls</title></head><body>
<h2>Calls</h2>
<form method="post" action="/acrm/call/callList.action">
fromTime <input name="fromTime" value="<c:out value="${empty fromTime ? param.fromTime : fromTime}"/>"/><br/>
toTime <input name="toTime" value="<c:out value="${empty toTime ? param.toTime : toTime}"/>"/><br/>
callDir <input name="callDir" value="<c:out value="${param.callDir}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
callerID <input name="callerID" value="<c:out value="${param.callerID}"/>"/><br/>
calledID <input name="calledID" value="<c:out value="${param.calledID}"/>"/><br/>
skillGroup <input name="skillGroup" value="<c:out value="${param.skillGroup}"/>"/><br/>
groupBound <input name="groupBound" value="<c:out value="${param.groupBound}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>callID</th><th>callDir</th><th>skillGroupDesc</th><th>callerNum</th><th>calledNum</th><th>agentID</th><th>agentExt</th><th>startTime</th><th>connTime</th><th>endTime</th><th>talkDuration</th><th>isConnected</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionID}"/></td><td><c:out value="${r.callID}"/></td><td><c:out value="${r.callDir}"/></td><td><c:out value="${r.skillGroupDesc}"/></td><td><c:out value="${r.callerNum}"/></td><td><c:out value="${r.calledNum}"/></td><td><c:out value="${r.agentID}"/></td><td><c:out value="${r.agentExt}"/></td><td><c:out value="${r.startTime}"/></td><td><c:out value="${r.connTime}"/></td><td><c:out value="${r.endTime}"/></td><td><c:out value="${r.talkDuration}"/></td><td><c:out value="${r.isConnected}"/></td><td><a href="/acrm/call/load.action?interactionID=${r.interactionID}&operFlag=edit">edit</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
<p><a href="/acrm/call/callAddGuide.action">Add a call</a></p>
</body></html>
