<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Call</title></head><body>
<h2>Call</h2>
<table border="1"><tr><th>interactionID</th><td><c:out value="${record.interactionID}"/></td></tr><tr><th>callID</th><td><c:out value="${record.callID}"/></td></tr><tr><th>callDir</th><td><c:out value="${record.callDir}"/></td></tr><tr><th>skillGroupDesc</th><td><c:out value="${record.skillGroupDesc}"/></td></tr><tr><th>callerNum</th><td><c:out value="${record.callerNum}"/></td></tr><tr><th>calledNum</th><td><c:out value="${record.calledNum}"/></td></tr><tr><th>agentID</th><td><c:out value="${record.agentID}"/></td></tr><tr><th>agentExt</th><td><c:out value="${record.agentExt}"/></td></tr><tr><th>startTime</th><td><c:out value="${record.startTime}"/></td></tr><tr><th>connTime</th><td><c:out value="${record.connTime}"/></td></tr><tr><th>endTime</th><td><c:out value="${record.endTime}"/></td></tr><tr><th>talkDuration</th><td><c:out value="${record.talkDuration}"/></td></tr><tr><th>isConnected</th><td><c:out value="${record.isConnected}"/></td></tr><tr><th>stateDesc</th><td><c:out value="${record.interactionBean.stateDesc}"/></td></tr><tr><th>custID</th><td><c:out value="${record.interactionBean.custID}"/></td></tr><tr><th>remark</th><td><c:out value="${record.interactionBean.remark}"/></td></tr></table>
<form method="post" action="/acrm/call/save.action">
<input type="hidden" name="interactionID" value="${record.interactionID}"/>
custID <input name="custID" value="<c:out value="${record.interactionBean.custID}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${record.interactionBean.remark}"/></textarea><br/>
<input type="submit" value="Save"/></form>
</body></html>
