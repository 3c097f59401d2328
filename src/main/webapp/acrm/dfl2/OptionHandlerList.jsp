<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Options of ${targetFieldCode}</title></head><body>
<h2>Options of field <c:out value="${targetFieldCode}"/> (${showType})</h2>
<table border="1"><tr><th>ID</th><th>Name</th><th>Parent</th></tr>
<c:forEach var="o" items="${optionList}"><tr><td>${o.id}</td><td><c:out value="${o.optionName}"/></td><td>${o.parentID}</td></tr></c:forEach></table>
</body></html>
