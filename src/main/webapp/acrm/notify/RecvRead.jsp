<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Notice ${recvBean.notifyID}</title></head><body>
<h2>Notice ${recvBean.notifyID}</h2>
<table border="1"><tr><th>notifyTitle</th><td><c:out value="${recvBean.sendNotify.notifyTitle}"/></td></tr><tr><th>notifyContent</th><td><c:out value="${recvBean.sendNotify.notifyContent}"/></td></tr><tr><th>notifyFile</th><td><c:out value="${recvBean.sendNotify.notifyFile}"/></td></tr><tr><th>createBy</th><td><c:out value="${recvBean.sendNotify.createBy}"/></td></tr><tr><th>createTime</th><td><c:out value="${recvBean.sendNotify.createTime}"/></td></tr><tr><th>readCount</th><td><c:out value="${recvBean.readCount}"/></td></tr><tr><th>firstReadTime</th><td><c:out value="${recvBean.firstReadTime}"/></td></tr><tr><th>isReplied</th><td><c:out value="${recvBean.isReplied}"/></td></tr><tr><th>replyContent</th><td><c:out value="${recvBean.replyContent}"/></td></tr></table>
<form method="post" action="reply.action">
<input type="hidden" name="notifyID" value="${recvBean.notifyID}"/>
replyContent <textarea name="replyContent" rows="4" cols="60"><c:out value="${param.replyContent}"/></textarea><br/>
<input type="submit" value="Reply"/></form>
</body></html>
