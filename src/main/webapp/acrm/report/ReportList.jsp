<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Reports</title></head><body>
<h2>Reports</h2>
<p><a href="<c:url value='/report/load.action?operFlag=add'/>">New report</a></p>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Description</th><th></th></tr>
<c:forEach var="r" items="${definitionList}">
<tr><td>${r.reportID}</td><td><c:out value="${r.reportName}"/></td><td><c:out value="${r.reportDesc}"/></td>
<td><a href="<c:url value='/report/extractParams.action?reportID=${r.reportID}'/>">Run</a>
 | <a href="<c:url value='/report/load.action?operFlag=modify&reportID=${r.reportID}'/>">Edit</a>
 | <a href="<c:url value='/report/itemList.action?reportID=${r.reportID}'/>">Parameters</a>
 | <a href="<c:url value='/report/delete.action?reportID=${r.reportID}'/>">Delete</a>
 | <a href="<c:url value='/acrm/accredit/user/userPublishFunction.action?publishFlag=report&publishID=${r.reportID}'/>">Publish to menu</a></td></tr>
</c:forEach>
</table>
</body></html>
