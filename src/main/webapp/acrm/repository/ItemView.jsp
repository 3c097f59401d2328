<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge item</title></head><body>
<h2><c:out value="${itemBean.itemTitle}"/></h2>
<table border="1">
<tr><th>ID</th><td>${itemBean.itemID}</td></tr>
<tr><th>Class</th><td>${itemBean.classID}</td></tr>
<tr><th>Keywords</th><td><c:out value="${itemBean.keywords}"/></td></tr>
<tr><th>Text</th><td><c:out value="${itemBean.itemText}"/></td></tr>
<tr><th>Content</th><td><c:out value="${itemBean.itemContent}"/></td></tr>
<tr><th>URL</th><td><c:out value="${itemBean.itemUrl}"/></td></tr>
<tr><th>Status</th><td><c:out value="${itemBean.itemStatusDesc}"/></td></tr>
<tr><th>Expires</th><td>${itemBean.expTime}</td></tr>
<tr><th>Read</th><td>${itemBean.readTimes}</td></tr>
<tr><th>Updated</th><td>${itemBean.updateTime} by <c:out value="${itemBean.updateBy}"/></td></tr>
<tr><th>Attachment</th><td><c:if test="${not empty itemBean.itemFile}"><a href="<c:url value='/servlet/FileDownloadServlet'><c:param name='fileClass' value='repository'/><c:param name='fileName' value='${itemBean.itemFile}'/><c:param name='fileDesc' value='${itemBean.itemFile}'/></c:url>"><c:out value="${itemBean.itemFile}"/></a></c:if></td></tr>
</table>
<c:set var="id" value="${itemBean.itemID}"/>
<p><a href="<c:url value='/repository/load.action?operFlag=modify&itemID=${id}'/>">Edit</a>
 | <a href="<c:url value='/repository/invalidate.action?itemID=${id}'/>">Cancel item</a>
 | <a href="<c:url value='/repository/delete.action?itemID=${id}'/>">Delete</a>
 | <a href="<c:url value='/repository/itemList.action?classID=${itemBean.classID}'/>">Items of the class</a></p>
</body></html>
