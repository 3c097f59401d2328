<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Report</title></head><body>
<h2>Report</h2>
<c:forEach var="e" items="${errorMessage}"><p class="error"><c:out value="${e.key}"/>: <c:out value="${e.value}"/></p></c:forEach>
<%-- FileUploadServlet reads the multipart form, keeps the file under upload/ and forwards the fields to target. --%>
<form method="post" enctype="multipart/form-data" action="<c:url value='/servlet/FileUploadServlet'/>">
<input type="hidden" name="target" value="/report/save.action"/>
<input type="hidden" name="operFlag" value="${empty definition.reportID ? 'add' : 'modify'}"/>
<input type="hidden" name="reportID" value="${definition.reportID}"/>
<table>
<tr><td>Name</td><td><input type="text" name="reportName" value="<c:out value='${definition.reportName}'/>"/></td></tr>
<tr><td>Description</td><td><input type="text" name="reportDesc" size="60" value="<c:out value='${definition.reportDesc}'/>"/></td></tr>
<tr><td>SQL (a parameter CODE as ${"$"}{hasCODE()?(" and X = '"+CODE+"'"):()})</td><td><textarea name="reportText" rows="8" cols="80"><c:out value="${definition.reportText}"/></textarea></td></tr>
<tr><td>Report file</td><td><input type="file" name="reportFile"/> <c:out value="${definition.reportFile}"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
