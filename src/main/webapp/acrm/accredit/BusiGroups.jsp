<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Departments of a grant</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Departments granted <c:out value="${busiTypeDesc}"/> <c:out value="${param.busiKey}"/></h2>
<form method="post" action="assignGroupsSave.action" onsubmit="return joinChecked(this, 'assignedGroups')">
<input type="hidden" name="busiType" value="<c:out value='${param.busiType}'/>"/><input type="hidden" name="busiKey" value="<c:out value='${param.busiKey}'/>"/><input type="hidden" name="assignedGroups"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="groupTreeXML"/></jsp:include>
<input type="submit" value="Save"/></form>
</body></html>
