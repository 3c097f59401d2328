<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Programs</title></head><body>
<h3>Programs</h3>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Target</th><th>Start</th><th>End</th><th></th></tr>
  <c:forEach var="p" items="${camProgramList}">
  <tr><td>${p.id}</td><td><a href="camProgramDetail.action?camProgramID=${p.id}"><c:out value="${p.progName}"/></a></td>
    <td><c:out value="${p.progTarget}"/></td>
    <td><fmt:formatDate value="${p.startTime}" pattern="yyyy-MM-dd"/></td><td><fmt:formatDate value="${p.endTime}" pattern="yyyy-MM-dd"/></td>
    <td><a href="camProgramLoad.action?operFlag=modify&camProgramID=${p.id}">Edit</a>
      <a href="camProgramDelete.action?camProgramID=${p.id}">Delete</a></td></tr>
  </c:forEach>
</table>
<p><a href="camProgramLoad.action?operFlag=add">New program</a></p>
</body></html>
