<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Call event</title></head><body>
<h2>Call event</h2>
<p id="output"><c:out value="${output}"/></p>
</body></html>
