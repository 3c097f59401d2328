<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form record</title></head><body>
<h2>${formBean.formName}: record ${record.recordID}</h2>
<table border="1"><tr><th>Field</th><th>Value</th></tr>
<c:forEach var="f" items="${record.fieldList}"><tr><td>${f.fieldCode}</td><td><c:out value="${f.value}"/></td></tr></c:forEach></table>
<p>Instance <a href="getInstDetail.action?instID=${instID}">${instID}</a></p>
</body></html>
