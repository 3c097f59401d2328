<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Import of returned mail</title></head><body>
<h2>Import of returned mail</h2>
<p>${importHistoryBean.id} <c:out value="${importHistoryBean}"/></p>
<table border="1"><tr><th>id</th><th>createTime</th><th>createBy</th></tr>
<c:forEach var="r" items="${importHistoryList}"><tr><td><c:out value="${r.id}"/></td><td><c:out value="${r.createTime}"/></td><td><c:out value="${r.createBy}"/></td></tr></c:forEach></table>
</body></html>
