<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>FTP account</title></head><body>
<h2>FTP account</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<c:forEach var="e" items="${fieldErrors}"><p class="error">${e.key}: <c:out value="${e.value[0]}"/></p></c:forEach>
<form method="post" action="ftpAccountSave.action">
<input type="hidden" name="operFlag" value="<c:out value="${param.operFlag}"/>"/>
<table>
<tr><td>ID</td><td><c:choose><c:when test="${param.operFlag == 'modify'}">${account.accountID}<input type="hidden" name="account.accountID" value="${account.accountID}"/></c:when>
<c:otherwise><input name="account.accountID" value="<c:out value="${account.accountID}"/>"/></c:otherwise></c:choose></td></tr>
<tr><td>Name</td><td><input name="account.displayName" value="<c:out value="${account.displayName}"/>"/></td></tr>
<tr><td>Server (IP address)</td><td><input name="account.ftpServer" value="<c:out value="${account.ftpServer}"/>"/></td></tr>
<tr><td>Port</td><td><input name="account.ftpPort" value="${account.ftpPort}"/></td></tr>
<tr><td>User</td><td><input name="account.userName" value="<c:out value="${account.userName}"/>"/></td></tr>
<tr><td>Password</td><td><input type="password" name="account.password" value="<c:out value="${account.password}"/>"/></td></tr>
</table>
<input type="submit" value="Save"/> <a href="ftpAccountList.action">Back</a>
</form></body></html>
