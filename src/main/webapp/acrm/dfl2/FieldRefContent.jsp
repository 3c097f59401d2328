<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Referenced table</title></head><body>
<h2>Fields of <c:out value="${param.refTableCode}"/></h2>
<p>Relation table: ${relationTable.tableCode}</p>
<table border="1"><tr><th>Key fields</th><th>Shown fields</th></tr><tr>
<td><c:forEach var="f" items="${refRelaFieldList}">${f.fieldCode} </c:forEach></td><td><c:forEach var="f" items="${refDispFieldList}">${f.fieldCode} </c:forEach></td></tr></table>
</body></html>
