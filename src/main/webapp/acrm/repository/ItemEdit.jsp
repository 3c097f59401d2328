<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Knowledge item</title></head><body>
<h2>Knowledge item</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error"><c:out value="${e.key}"/>: <c:out value="${e.value}"/></p></c:forEach>
<%-- FileUploadServlet keeps the attachment under upload/ and forwards the fields to target. --%>
<form method="post" enctype="multipart/form-data" action="<c:url value='/servlet/FileUploadServlet'/>">
<input type="hidden" name="target" value="/repository/save.action"/>
<input type="hidden" name="operFlag" value="${empty itemBean.itemID ? 'add' : 'modify'}"/>
<input type="hidden" name="itemID" value="${itemBean.itemID}"/>
<c:set var="cls" value="${empty itemBean.classID ? (empty classID ? param.classID : classID) : itemBean.classID}"/>
<table>
<tr><td>Class ID</td><td><input type="text" name="classID" value="<c:out value='${cls}'/>"/>
 <c:forEach var="level" items="${allClassList}"><c:forEach var="c" items="${level}"> ${c.nodeID} <c:out value="${c.nodeName}"/>;</c:forEach></c:forEach></td></tr>
<tr><td>Title</td><td><input type="text" name="itemTitle" value="<c:out value='${itemBean.itemTitle}'/>"/></td></tr>
<tr><td>Keywords</td><td><input type="text" name="keywords" value="<c:out value='${itemBean.keywords}'/>"/></td></tr>
<tr><td>Text</td><td><textarea name="itemText" rows="4" cols="80"><c:out value="${itemBean.itemText}"/></textarea></td></tr>
<tr><td>Content</td><td><textarea name="itemContent" rows="8" cols="80"><c:out value="${itemBean.itemContent}"/></textarea></td></tr>
<tr><td>URL</td><td><input type="text" name="itemUrl" value="<c:out value='${itemBean.itemUrl}'/>"/></td></tr>
<tr><td>Expires (yyyy-MM-dd HH:mm:ss)</td><td><input type="text" name="expTime" value="<c:out value='${itemBean.expTime}'/>"/></td></tr>
<tr><td>Attachment</td><td><input type="file" name="itemFile"/> <c:out value="${itemBean.itemFile}"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
