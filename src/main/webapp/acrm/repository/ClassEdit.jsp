<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge class</title></head><body>
<h2>Knowledge class</h2>
<c:if test="${parentClass != null}"><p>Under: <c:out value="${parentClass.nodeName}"/> (${parentClass.nodeID})</p></c:if>
<c:forEach var="e" items="${errorMessage}"><p class="error"><c:out value="${e.key}"/>: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="<c:url value='/repository/classSave.action'/>">
<input type="hidden" name="operFlag" value="${empty currentClass.nodeID ? 'add' : 'modify'}"/>
<c:if test="${not empty currentClass.nodeID}"><input type="hidden" name="classID" value="${currentClass.nodeID}"/></c:if>
<input type="hidden" name="parentID" value="${currentClass.parentID}"/>
<table>
<tr><td>Name</td><td><input type="text" name="className" value="<c:out value='${currentClass.nodeName}'/>"/></td></tr>
<tr><td>Code</td><td><input type="text" name="classCode" value="<c:out value='${currentClass.nodeCode}'/>"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
