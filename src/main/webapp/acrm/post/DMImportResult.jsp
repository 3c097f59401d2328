<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Import of returned mail</title></head><body>
<h2>Import of returned mail</h2>
<table border="1"><tr><th>id</th><td><c:out value="${importHistoryBean.id}"/></td></tr><tr><th>batchNum</th><td><c:out value="${importHistoryBean.batchNum}"/></td></tr><tr><th>orgFileName</th><td><c:out value="${importHistoryBean.orgFileName}"/></td></tr><tr><th>importState</th><td><c:out value="${importHistoryBean.importState}"/></td></tr><tr><th>totalRecord</th><td><c:out value="${importHistoryBean.totalRecord}"/></td></tr><tr><th>errorMessage</th><td><c:out value="${importHistoryBean.errorMessage}"/></td></tr><tr><th>successsMessage</th><td><c:out value="${importHistoryBean.successsMessage}"/></td></tr></table>
<p>Still running:</p>
<table border="1"><tr><th>id</th><th>startTime</th><th>importState</th></tr>
<c:forEach var="r" items="${importHistoryList}"><tr><td><c:out value="${r.id}"/></td><td><c:out value="${r.startTime}"/></td><td><c:out value="${r.importState}"/></td></tr></c:forEach></table>
</body></html>
