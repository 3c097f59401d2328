<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>${fileName}</title></head><body>
<h2>${fileName}</h2>
<table border="1"><c:forEach var="row" items="${exportDataList}" varStatus="s"><c:if test="${s.first}"><tr><c:forEach var="col" items="${row}"><th><c:out value="${col.columnName}"/></th></c:forEach></tr></c:if><tr><c:forEach var="col" items="${row}"><td><c:out value="${col.columnValue}"/></td></c:forEach></tr></c:forEach></table>
</body></html>
