<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Fields</title></head><body>
<h2>Fields of ${tableBean.tableCode}</h2>
<table border="1"><tr><th>Code</th><th>Name</th><th>Data type</th><th>Show type</th><th>Validation</th></tr>
<c:forEach var="f" items="${fieldList}"><tr><td>${f.fieldCode}</td><td>${f.fieldName}</td><td>${f.dataTypeDesc}</td><td>${f.showTypeDesc}</td><td>${f.validateTypeDesc}</td></tr></c:forEach>
</table></body></html>
