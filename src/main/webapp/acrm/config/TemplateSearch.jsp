<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Templates</title></head><body>
<h2>Templates</h2>
<form method="get" action="templateList.action">
Type <select name="templateType"><c:forEach var="t" items="${templateTypeList}"><option value="${t.nodeCode}">${t.nodeName}</option></c:forEach></select>
Code <input name="templateCode"/> <input type="submit" value="Search"/>
</form></body></html>
