<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Inbox</title></head><body>
<h2>Inbox</h2>
<form method="post" action="recvList.action">
sendDateFrom <input name="sendDateFrom" value="<c:out value="${empty sendDateFrom ? param.sendDateFrom : sendDateFrom}"/>"/><br/>
sendDateTo <input name="sendDateTo" value="<c:out value="${empty sendDateTo ? param.sendDateTo : sendDateTo}"/>"/><br/>
isHaveRead <input name="isHaveRead" value="<c:out value="${param.isHaveRead}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>notifyID</th><th>notifyTitle</th><th>createBy</th><th>createTime</th><th>readCount</th><th>isReplied</th><th></th></tr>
<c:forEach var="r" items="${recvList}"><tr><td><c:out value="${r.notifyID}"/></td><td><c:out value="${r.sendNotify.notifyTitle}"/></td><td><c:out value="${r.sendNotify.createBy}"/></td><td><c:out value="${r.sendNotify.createTime}"/></td><td><c:out value="${r.readCount}"/></td><td><c:out value="${r.isReplied}"/></td><td><a href="read.action?notifyID=${r.notifyID}">read</a></td></tr></c:forEach></table>
</body></html>
