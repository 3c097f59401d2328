<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Program</title></head><body>
<h3>Program <c:out value="${camProgram.progName}"/></h3>
<table border="1">
  <tr><th>ID</th><td>${camProgram.id}</td></tr>
  <tr><th>Target</th><td><c:out value="${camProgram.progTarget}"/></td></tr>
  <tr><th>Description</th><td><c:out value="${camProgram.progDesc}"/></td></tr>
  <tr><th>Start</th><td><fmt:formatDate value="${camProgram.startTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
  <tr><th>End</th><td><fmt:formatDate value="${camProgram.endTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
</table>
<p><a href="camProgramLoad.action?operFlag=modify&camProgramID=${camProgram.id}">Edit</a></p>
</body></html>
