<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Messages</title></head><body>
<h2>Messages</h2>
<table border="1"><tr><th>For</th><th>ID</th><th>Message</th></tr>
<c:forEach var="m" items="${userMsgMap}"><tr><td>me</td><td><c:out value="${m.key}"/></td><td><a href="<c:url value="${m.value.searchUrl}"/>"><c:out value="${m.value.title}"/></a>: ${m.value.count}</td></tr></c:forEach>
<c:forEach var="m" items="${groupMsgMap}"><tr><td>my departments</td><td><c:out value="${m.key}"/></td><td><a href="<c:url value="${m.value.searchUrl}"/>"><c:out value="${m.value.title}"/></a>: ${m.value.count}</td></tr></c:forEach>
</table></body></html>
