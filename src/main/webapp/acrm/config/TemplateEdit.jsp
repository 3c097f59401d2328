<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Template</title></head><body>
<h2>Template (${templateBean.templateType})</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="templateSave.action">
<input type="hidden" name="templateID" value="${templateBean.templateID}"/>
<input type="hidden" name="templateType" value="<c:out value="${templateBean.templateType}"/>"/>
<input type="hidden" name="operFlag" value="${empty templateBean.templateID ? 'add' : 'modify'}"/>
<table>
<tr><td>Code</td><td><input name="templateCode" value="<c:out value="${templateBean.templateCode}"/>"/></td></tr>
<tr><td>Name</td><td><input name="templateName" value="<c:out value="${templateBean.templateName}"/>"/></td></tr>
<tr><td>Content (variables as &#35;{name})</td><td><textarea name="templateContent" rows="8" cols="60"><c:out value="${templateBean.templateContent}"/></textarea></td></tr>
</table>
<input type="submit" value="Save"/>
</form></body></html>
