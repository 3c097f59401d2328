<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Publish to the menu</title></head><body>
<h2>Publish <c:out value="${publishFlagDesc}"/> <c:out value="${param.publishID}"/> to my menu</h2>
<form method="post" action="<c:url value='/acrm/accredit/user/userPublishFunctionSave.action'/>">
<input type="hidden" name="publishFlag" value="<c:out value='${param.publishFlag}'/>"/><input type="hidden" name="publishID" value="<c:out value='${param.publishID}'/>"/>
<p>Menu name <input type="text" name="funcName"/></p>
<p>Under (pick one):</p>
<%-- The menu tree, with a radio button for the parent. --%>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="funcTreeXML"/><jsp:param name="input" value="radio"/><jsp:param name="field" value="superFuncID"/></jsp:include>
<input type="submit" value="Publish"/></form>
</body></html>
