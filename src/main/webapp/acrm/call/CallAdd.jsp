<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Add a call</title></head><body>
<h2>Add a call</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Skill groups: <c:forEach var="g" items="${groupMapByCode}">${g.key}=<c:out value="${g.value}"/>; </c:forEach></p>
<form method="post" action="callAdd.action">
callerID <input name="callerID" value="<c:out value="${param.callerID}"/>"/><br/>
calledID <input name="calledID" value="<c:out value="${param.calledID}"/>"/><br/>
startTime <input name="startTime" value="<c:out value="${param.startTime}"/>"/><br/>
endTime <input name="endTime" value="<c:out value="${param.endTime}"/>"/><br/>
agentID <input name="agentID" value="<c:out value="${param.agentID}"/>"/><br/>
extn <input name="extn" value="<c:out value="${param.extn}"/>"/><br/>
skillGroup <input name="skillGroup" value="<c:out value="${param.skillGroup}"/>"/><br/>
projectCode <input name="projectCode" value="<c:out value="${param.projectCode}"/>"/><br/>
<input type="submit" value="Add"/></form>
</body></html>
