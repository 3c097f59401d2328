<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Program</title></head><body>
<h3>Program</h3>
<c:if test="${not empty errorList}"><ul><c:forEach var="e" items="${errorList}"><li>${e.key}: ${e.value}</li></c:forEach></ul></c:if>
<form action="camProgramSave.action" method="post">
  <input type="hidden" name="operFlag" value="${empty camProgram.id ? 'add' : 'modify'}"/>
  <input type="hidden" name="camProgramID" value="${camProgram.id}"/>
  <table>
    <tr><th>Name</th><td><input type="text" name="progName" value="<c:out value='${camProgram.progName}'/>"/></td></tr>
    <tr><th>Target</th><td><input type="text" name="progTarget" value="<c:out value='${camProgram.progTarget}'/>"/></td></tr>
    <tr><th>Description</th><td><textarea name="progDesc"><c:out value="${camProgram.progDesc}"/></textarea></td></tr>
    <tr><th>Start (yyyy-MM-dd HH:mm:ss)</th><td><input type="text" name="startTime" value="<fmt:formatDate value='${camProgram.startTime}' pattern='yyyy-MM-dd HH:mm:ss'/>"/></td></tr>
    <tr><th>End (yyyy-MM-dd HH:mm:ss)</th><td><input type="text" name="endTime" value="<fmt:formatDate value='${camProgram.endTime}' pattern='yyyy-MM-dd HH:mm:ss'/>"/></td></tr>
  </table>
  <input type="submit" value="Save"/>
</form>
</body></html>
