<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Screen action</title></head><body>
<h2>Screen action of ${empty definitionPO ? param.defKey : definitionPO.defKey}</h2>
<c:forEach var="e" items="${errorMessage}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
  <input type="hidden" name="defKey" value="${empty definitionPO ? param.defKey : definitionPO.defKey}"/>
  <input type="hidden" name="actionID" value="${actionPO.actionID}"/>
  <input type="hidden" name="operFlag" value="${param.operFlag}"/>
  <p>Name <input name="actionName" value="${actionPO.actionName}"/></p>
  <p>Text <input name="actionText" value="${actionPO.actionText}"/></p>
  <p>Instance state <input name="instState" value="${actionPO.instState}"/></p>
  <p>URL <input name="actionUrl" value="<c:out value="${actionPO.actionUrl}"/>"/></p>
  <p>JS <input name="actionJS" value="<c:out value="${actionPO.actionJS}"/>"/></p>
  <input type="submit" value="Save"/>
</form></body></html>
