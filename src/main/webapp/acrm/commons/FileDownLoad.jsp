<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Download</title></head><body>
<h2>Download</h2>
<c:url var="href" value="/servlet/FileDownloadServlet"><c:param name="fileName" value="${fullFileName}"/><c:param name="fileDesc" value="${fileDesc}"/><c:param name="fileClass" value="${fileClass}"/></c:url>
<p><a href="${href}"><c:out value="${fileDesc}"/></a></p>
</body></html>
