<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>SMS accounts</title></head><body>
<h2>SMS accounts</h2>
<table border="1"><tr><th>id</th><th>accountDesc</th><th>vendorName</th><th>userID</th><th>state</th><th>mtURL</th><th>sendClass</th><th>reportSyncMode</th><th></th></tr>
<c:forEach var="r" items="${accountList}"><tr><td><c:out value="${r.id}"/></td><td><c:out value="${r.accountDesc}"/></td><td><c:out value="${r.vendorName}"/></td><td><c:out value="${r.userID}"/></td><td><c:out value="${r.state}"/></td><td><c:out value="${r.mtURL}"/></td><td><c:out value="${r.sendClass}"/></td><td><c:out value="${r.reportSyncMode}"/></td><td><a href="detail.action?accountID=${r.id}">detail</a> <a href="load.action?accountID=${r.id}&operFlag=modify">edit</a> <a href="delete.action?accountID=${r.id}">delete</a></td></tr></c:forEach></table>
<p><a href="load.action">New account</a></p>
</body></html>
