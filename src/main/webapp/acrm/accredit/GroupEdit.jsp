<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Department</title></head><body>
<c:set var="flag" value="${empty param.operFlag ? 'add' : param.operFlag}"/>
<h2>${flag == 'add' ? 'New department' : 'Edit department'}<c:if test="${not empty parentGroup}"> under <c:out value="${parentGroup.nodeName}"/></c:if></h2>
<c:if test="${not empty errorMessage}"><ul class="error"><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul></c:if>
<form method="post" action="<c:url value='/acrm/accredit/group/save.action'/>">
<input type="hidden" name="operFlag" value="<c:out value='${flag}'/>"/>
<input type="hidden" name="parentID" value="<c:out value='${currentGroup.parentID}'/>"/>
<table>
<tr><td>ID</td><td><c:choose><c:when test="${flag == 'add'}">(numbered on save: the parent's ID and two more digits)</c:when>
  <c:otherwise>${currentGroup.nodeID}<input type="hidden" name="groupID" value="<c:out value='${currentGroup.nodeID}'/>"/></c:otherwise></c:choose></td></tr>
<tr><td>Name</td><td><input type="text" name="groupName" value="<c:out value='${currentGroup.nodeName}'/>"/></td></tr>
<tr><td>Code</td><td><input type="text" name="groupCode" value="<c:out value='${currentGroup.nodeCode}'/>"/></td></tr>
<c:forEach var="f" items="${currentGroup.extendColumnList}"><tr><td><c:out value="${f.fieldName}"/></td><td><input type="text" name="${f.fieldCode}" value="<c:out value='${f.value}'/>"/></td></tr></c:forEach>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
