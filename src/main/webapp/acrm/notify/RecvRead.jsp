<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Notice ${recvBean.notifyID}</title></head><body>
<h2>Notice ${recvBean.notifyID}</h2>
<table border="1"><tr><th>notifyTitle</th><td><c:out value="${recvBean.sendNotify.notifyTitle}"/></td></tr><tr><th>notifyContent</th><td><c:out value="${recvBean.sendNotify.notifyContent}"/></td></tr><tr><th>notifyFile</th><td><c:if test="${not empty recvBean.sendNotify.notifyFile}"><a href="<c:url value='/servlet/FileDownloadServlet'><c:param name='fileClass' value='notify'/><c:param name='fileName' value='${recvBean.sendNotify.notifyFile}'/><c:param name='fileDesc' value='${recvBean.sendNotify.notifyFile}'/></c:url>"><c:out value="${recvBean.sendNotify.notifyFile}"/></a></c:if></td></tr><tr><th>createBy</th><td><c:out value="${recvBean.sendNotify.createBy}"/></td></tr><tr><th>createTime</th><td><c:out value="${recvBean.sendNotify.createTime}"/></td></tr><tr><th>readCount</th><td><c:out value="${recvBean.readCount}"/></td></tr><tr><th>firstReadTime</th><td><c:out value="${recvBean.firstReadTime}"/></td></tr><tr><th>isReplied</th><td><c:out value="${recvBean.isReplied}"/></td></tr><tr><th>replyContent</th><td><c:out value="${recvBean.replyContent}"/></td></tr></table>
<form method="post" action="reply.action">
<input type="hidden" name="notifyID" value="${recvBean.notifyID}"/>
replyContent <textarea name="replyContent" rows="4" cols="60"><c:out value="${param.replyContent}"/></textarea><br/>
<input type="submit" value="Reply"/></form>
</body></html>
