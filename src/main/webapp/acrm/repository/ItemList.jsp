<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge items</title></head><body>
<h2>Knowledge items</h2>
<form method="get" action="<c:url value='/repository/itemSearch.action'/>">
Class <input type="text" name="classID" value="<c:out value='${param.classID}'/>"/>
Words <input type="text" name="searchContent" value="<c:out value='${param.searchContent}'/>"/>
Status <select name="itemStatus"><option value="">all</option><option value="2">Published</option><option value="3">Expired</option><option value="0">Canceled</option></select>
<input type="submit" value="Search"/></form>
<table border="1">
<tr><th>ID</th><th>Class</th><th>Title</th><th>Keywords</th><th>Status</th><th>Read</th><th>Expires</th></tr>
<c:forEach var="i" items="${itemList}">
<tr><td>${i.itemID}</td><td>${i.classID}</td><td><a href="<c:url value='/repository/view.action?itemID=${i.itemID}'/>"><c:out value="${i.itemTitle}"/></a></td>
<td><c:out value="${i.keywords}"/></td><td><c:out value="${i.itemStatusDesc}"/></td><td>${i.readTimes}</td><td>${i.expTime}</td></tr>
</c:forEach>
</table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}
<c:if test="${pager.currentPage < pager.totalPages}"> | <a href="<c:url value=''><c:forEach var="p" items="${param}"><c:if test="${p.key != 'currentPage'}"><c:param name="${p.key}" value="${p.value}"/></c:if></c:forEach><c:param name="currentPage" value="${pager.currentPage + 1}"/></c:url>">Next page</a></c:if></p></c:if>
</body></html>
