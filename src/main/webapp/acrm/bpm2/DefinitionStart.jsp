<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Start a process</title></head><body>
<h2>Start a process</h2>
<form method="post" action="startInstance.action">
  <input type="hidden" name="superInstID" value="${superInstID}"/>
  <input type="hidden" name="instSource" value="${instSource}"/>
  <input type="hidden" name="operFlag" value="${instSource}"/>
  Process <select name="defKey"><c:forEach var="d" items="${definitionList}"><option value="${d.defKey}">${d.defText} (${d.defKey})</option></c:forEach></select>
  Customer ID <input name="custID"/> <input type="submit" value="Start"/>
</form></body></html>
