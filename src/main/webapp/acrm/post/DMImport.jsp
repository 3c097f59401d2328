<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Import returned mail</title></head><body>
<h2>Import returned mail</h2>
<form method="post" action="/servlet/FileUploadServlet" enctype="multipart/form-data">
<input type="hidden" name="target" value="/acrm/post/importExecute.action"/>
<input type="hidden" name="targetURL" value="${targetURL}"/>
configID <input name="configID" value="<c:out value="${param.configID}"/>"/><br/>
fieldID <input name="fieldID" value="<c:out value="${param.fieldID}"/>"/><br/>
batchNum <input name="batchNum" value="<c:out value="${param.batchNum}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${param.remark}"/></textarea><br/>
uploadFile <input type="file" name="uploadFile"/><br/>
<input type="submit" value="Import"/></form>
</body></html>
