<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Grants of a department</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2>Knowledge classes of <c:out value="${currentGroup.nodeName}"/></h2>
<form method="post" action="groupBusinessSave.action" onsubmit="return joinChecked(this, 'busiKeys')">
<input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/><input type="hidden" name="busiType" value="<c:out value='${param.busiType}'/>"/><input type="hidden" name="busiKeys"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="repositoryTreeXML"/></jsp:include>
<input type="submit" value="Save"/></form>
</body></html>
