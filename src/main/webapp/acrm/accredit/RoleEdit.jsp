<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Role</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<c:set var="flag" value="${empty param.operFlag ? 'add' : param.operFlag}"/>
<h2>${flag == 'add' ? 'New role' : 'Edit role'}</h2>
<c:if test="${not empty errorMessage}"><ul class="error"><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul></c:if>
<form method="post" action="<c:url value='/acrm/accredit/role/save.action'/>" onsubmit="return joinChecked(this, 'assignedFuncs')">
<input type="hidden" name="operFlag" value="<c:out value='${flag}'/>"/><input type="hidden" name="roleID" value="${roleBean.roleID}"/><input type="hidden" name="assignedFuncs"/>
<table>
<tr><td>Name</td><td><input type="text" name="roleName" value="<c:out value='${roleBean.roleName}'/>"/></td></tr>
<tr><td>Description</td><td><input type="text" name="roleDesc" value="<c:out value='${roleBean.roleDesc}'/>"/></td></tr>
<tr><td>Home page</td><td><input type="text" name="homePage" value="<c:out value='${roleBean.homePage}'/>"/></td></tr>
</table>
<p>Functions:</p>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="funcTreeXML"/></jsp:include>
<input type="submit" value="Save"/></form>
</body></html>
