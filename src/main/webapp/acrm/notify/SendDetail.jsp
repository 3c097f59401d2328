<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Notice ${sendBean.notifyID}</title></head><body>
<h2>Notice ${sendBean.notifyID}</h2>
<p class="success"><c:out value="${PAGE_PROMPT_MESSAGE}"/></p>
<table border="1"><tr><th>notifyID</th><td><c:out value="${sendBean.notifyID}"/></td></tr><tr><th>notifyTitle</th><td><c:out value="${sendBean.notifyTitle}"/></td></tr><tr><th>notifyContent</th><td><c:out value="${sendBean.notifyContent}"/></td></tr><tr><th>notifyFile</th><td><c:out value="${sendBean.notifyFile}"/></td></tr><tr><th>needReply</th><td><c:out value="${sendBean.needReply}"/></td></tr><tr><th>status</th><td><c:out value="${sendBean.status}"/></td></tr><tr><th>createBy</th><td><c:out value="${sendBean.createBy}"/></td></tr><tr><th>createTime</th><td><c:out value="${sendBean.createTime}"/></td></tr></table>
<table border="1"><tr><th>userID</th><th>readCount</th><th>firstReadTime</th><th>isReplied</th><th>replyTime</th><th>replyContent</th></tr>
<c:forEach var="r" items="${recvList}"><tr><td><c:out value="${r.userID}"/></td><td><c:out value="${r.readCount}"/></td><td><c:out value="${r.firstReadTime}"/></td><td><c:out value="${r.isReplied}"/></td><td><c:out value="${r.replyTime}"/></td><td><c:out value="${r.replyContent}"/></td></tr></c:forEach></table>
</body></html>
