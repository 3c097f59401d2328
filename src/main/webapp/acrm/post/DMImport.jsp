<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Import returned mail</title></head><body>
<h2>Import returned mail</h2>
<form method="post" action="/servlet/FileUploadServlet" enctype="multipart/form-data">
<input type="hidden" name="target" value="/acrm/post/importExecute.action"/>
<input type="hidden" name="targetURL" value="${targetURL}"/>
importFile <input type="file" name="importFile"/><br/>
<input type="submit" value="Import"/></form>
</body></html>
