<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Sent notices</title></head><body>
<h2>Sent notices</h2>
<form method="post" action="sendList.action">
sendDateFrom <input name="sendDateFrom" value="<c:out value="${empty sendDateFrom ? param.sendDateFrom : sendDateFrom}"/>"/><br/>
sendDateTo <input name="sendDateTo" value="<c:out value="${empty sendDateTo ? param.sendDateTo : sendDateTo}"/>"/><br/>
status <input name="status" value="<c:out value="${empty status ? param.status : status}"/>"/><br/>
sender <input name="sender" value="<c:out value="${param.sender}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>notifyID</th><th>notifyTitle</th><th>createBy</th><th>createTime</th><th>status</th><th>needReply</th><th></th></tr>
<c:forEach var="r" items="${sendList}"><tr><td><c:out value="${r.notifyID}"/></td><td><c:out value="${r.notifyTitle}"/></td><td><c:out value="${r.createBy}"/></td><td><c:out value="${r.createTime}"/></td><td><c:out value="${r.status}"/></td><td><c:out value="${r.needReply}"/></td><td><a href="detail.action?notifyID=${r.notifyID}">detail</a> <a href="disable.action?notifyID=${r.notifyID}">disable</a> <a href="enable.action?notifyID=${r.notifyID}">enable</a></td></tr></c:forEach></table>
<p><a href="send.action?operFlag=init">New notice</a></p>
</body></html>
