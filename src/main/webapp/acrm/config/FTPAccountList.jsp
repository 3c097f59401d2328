<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>FTP accounts</title></head><body>
<h2>FTP accounts</h2>
<p><a href="ftpAccountEdit.action?operFlag=add">Add</a></p>
<table border="1"><tr><th>ID</th><th>Name</th><th>Server</th><th>Port</th><th>User</th><th></th></tr>
<c:forEach var="a" items="${accountList}"><tr><td>${a.accountID}</td><td><c:out value="${a.displayName}"/></td><td>${a.ftpServer}</td><td>${a.ftpPort}</td><td>${a.userName}</td>
<td><a href="ftpAccountEdit.action?operFlag=modify&amp;account.accountID=${a.accountID}">edit</a>
 <a href="ftpAccountDelete.action?account.accountID=${a.accountID}">delete</a></td></tr></c:forEach>
</table></body></html>
