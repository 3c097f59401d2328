<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Assignment</title></head><body>
<h2>Assigned ${totalSuccess} of ${total}, failed ${totalFailed}</h2>
<table border="1"><c:forEach var="r" items="${assignResultList}"><tr><td>${r.label}</td><td>${r.value}</td></tr></c:forEach></table>
</body></html>
