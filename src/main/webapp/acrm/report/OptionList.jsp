<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Parameter options</title></head><body>
<h2>Options of <c:out value="${itemDefinition.columnName}"/><c:if test="${not empty optionBean}"> below <c:out value="${optionBean.optionName}"/></c:if></h2>
<p><a href="<c:url value='/report/optionLoad.action?operFlag=add&itemID=${itemDefinition.itemID}&parentID=${empty optionBean ? 0 : optionBean.optionID}'/>">New option</a>
 | <a href="<c:url value='/report/optionList.action?operFlag=order&itemID=${itemDefinition.itemID}&parentID=${empty optionBean ? 0 : optionBean.optionID}'/>">Order</a>
 | <a href="<c:url value='/report/optionListLoad.action?itemID=${itemDefinition.itemID}'/>">Load from a form list</a>
 | <a href="<c:url value='/report/itemList.action?reportID=${itemDefinition.reportID}'/>">Parameters</a></p>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Code</th><th>English name</th><th>Order</th><th></th></tr>
<c:forEach var="o" items="${optionList}">
<tr><td><c:out value="${o.optionID}"/></td><td><c:out value="${o.optionName}"/></td><td><c:out value="${o.optionCode}"/></td><td><c:out value="${o.optionNameEN}"/></td><td>${o.optionOrder}</td>
<td><a href="<c:url value='/report/optionLoad.action?operFlag=modify&itemID=${itemDefinition.itemID}&optionID=${o.optionID}&parentID=${o.parentID}'/>">Edit</a>
 | <a href="<c:url value='/report/optionList.action?itemID=${itemDefinition.itemID}&parentID=${o.optionID}'/>">Sub-options</a>
 | <a href="<c:url value='/report/optionDelete.action?itemID=${itemDefinition.itemID}&optionID=${o.optionID}'/>">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
