<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>New notice</title></head><body>
<h2>New notice</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Groups: <c:forEach var="g" items="${groupList}">${g.nodeID}=<c:out value="${g.nodeName}"/>; </c:forEach> Levels: <c:forEach var="l" items="${userLevelList}">${l.nodeCode}=<c:out value="${l.nodeName}"/>; </c:forEach></p>
<form method="post" action="/servlet/FileUploadServlet" enctype="multipart/form-data">
<input type="hidden" name="target" value="/acrm/notify/send.action"/>
indiOrOrga <input name="indiOrOrga" value="<c:out value="${empty formFieldMap ? 1 : formFieldMap.indiOrOrga}"/>"/><br/>
receivePeople <input name="receivePeople" value="<c:out value="${formFieldMap.receivePeople}"/>"/><br/>
receiverGroups <input name="receiverGroups" value="<c:out value="${formFieldMap.receiverGroups}"/>"/><br/>
receiverLevels <input name="receiverLevels" value="<c:out value="${formFieldMap.receiverLevels}"/>"/><br/>
notifyTitle <input name="notifyTitle" value="<c:out value="${formFieldMap.notifyTitle}"/>"/><br/>
notifyContent <textarea name="notifyContent" rows="4" cols="60"><c:out value="${formFieldMap.notifyContent}"/></textarea><br/>
needReply <input name="needReply" value="<c:out value="${formFieldMap.needReply}"/>"/><br/>
notifyFile <input type="file" name="notifyFile"/><br/>
<input type="submit" value="Send"/></form>
</body></html>
