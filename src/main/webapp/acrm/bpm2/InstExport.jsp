<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Instance export</title></head><body>
<h2>Export of ${busiType} ${busiKey}</h2>
<table border="1"><tr><th>Filter</th><th>Value</th></tr>
<c:forEach var="i" items="${queryItemList}"><tr><td>${empty i.code ? 'qaResult' : i.code}</td><td><c:out value="${i.value}"/></td></tr></c:forEach></table>
</body></html>
