<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Functions of a role</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Functions of <c:out value="${roleBean.roleName}"/></h2>
<form method="post" action="assignFuncsSave.action" onsubmit="return joinChecked(this, 'assignedFuncs')">
<input type="hidden" name="roleID" value="${roleBean.roleID}"/><input type="hidden" name="assignedFuncs"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="funcTreeXML"/></jsp:include>
<input type="submit" value="Save"/></form>
</body></html>
