<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Definition order</title></head><body>
<h2>Definition order</h2>
<form method="post" action="orderDefinition.action">
<c:forEach var="d" items="${definitionList}" varStatus="s">
<p>${s.count}. <select name="defKey"><c:forEach var="o" items="${definitionList}">
<option value="${o.defKey}" <c:if test="${o.defKey == d.defKey}">selected="selected"</c:if>>${o.defText} (${o.defKey})</option></c:forEach></select></p>
</c:forEach>
<input type="submit" value="Save order"/></form></body></html>
