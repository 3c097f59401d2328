<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Grants of a user</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2><c:out value="${busiTypeDesc}"/> of <c:out value="${param.userID}"/></h2>
<form method="post" action="userAssignSave.action" onsubmit="return joinChecked(this, 'busiKeys')">
<input type="hidden" name="userID" value="<c:out value='${param.userID}'/>"/><input type="hidden" name="busiType" value="<c:out value='${param.busiType}'/>"/><input type="hidden" name="busiKeys"/>
<input type="hidden" name="operFlag" value="<c:out value='${param.operFlag}'/>"/><input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="repositoryTreeXML"/></jsp:include>
<c:forEach var="n" items="${userHavedReadOnly}"><label><input type="checkbox" name="node" value="<c:out value='${n.nodeID}'/>" checked onclick="return false"/> <c:out value="${n.nodeName}"/> (granted by someone else)</label><br/></c:forEach>
<input type="submit" value="Save"/></form>
</body></html>
