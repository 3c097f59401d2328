<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Mail accounts</title></head><body>
<h2>Mail accounts</h2>
<table border="1"><tr><th>accountID</th><th>displayName</th><th>userName</th><th>pop3Server</th><th>pop3Port</th><th>smtpServer</th><th>smtpPort</th><th>state</th><th></th></tr>
<c:forEach var="r" items="${mailAccountList}"><tr><td><c:out value="${r.accountID}"/></td><td><c:out value="${r.displayName}"/></td><td><c:out value="${r.userName}"/></td><td><c:out value="${r.pop3Server}"/></td><td><c:out value="${r.pop3Port}"/></td><td><c:out value="${r.smtpServer}"/></td><td><c:out value="${r.smtpPort}"/></td><td><c:out value="${r.state}"/></td><td><a href="load.action?operFlag=modify&mailAccount.accountID=${r.accountID}">edit</a> <a href="delete.action?mailAccount.accountID=${r.accountID}">delete</a></td></tr></c:forEach></table>
<p><a href="load.action">New account</a></p>
</body></html>
