<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Templates</title></head><body>
<h2>Templates: <c:out value="${param.templateType}"/></h2>
<p><a href="templateLoad.action?templateType=<c:out value="${param.templateType}"/>">Add</a> <a href="templateList.action?operFlag=init">Search</a></p>
<table border="1"><tr><th>ID</th><th>Code</th><th>Name</th><th>Content</th><th></th></tr>
<c:forEach var="t" items="${templateList}"><tr><td>${t.templateID}</td><td><c:out value="${t.templateCode}"/></td><td><c:out value="${t.templateName}"/></td><td><c:out value="${t.templateContent}"/></td>
<td><a href="templateLoad.action?templateID=${t.templateID}">edit</a>
 <a href="loadTemplateContent.action?templateID=${t.templateID}">content</a>
 <a href="templateDelete.action?templateID=${t.templateID}&amp;templateType=${t.templateType}">delete</a></td></tr></c:forEach>
</table>
<p>Page ${pager.currentPage} of ${pager.totalPages} (${pager.totalRows} rows)
<c:if test="${pager.currentPage > 1}"><a href="templateList.action?templateType=<c:out value="${param.templateType}"/>&amp;templateCode=<c:out value="${param.templateCode}"/>&amp;currentPage=${pager.currentPage - 1}">previous</a></c:if>
<c:if test="${pager.currentPage < pager.totalPages}"><a href="templateList.action?templateType=<c:out value="${param.templateType}"/>&amp;templateCode=<c:out value="${param.templateCode}"/>&amp;currentPage=${pager.currentPage + 1}">next</a></c:if></p>
</body></html>
