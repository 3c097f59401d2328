<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Returned goods</title></head><body>
<h2>Returned goods</h2>
<c:forEach var="g" items="${RETURN_GOODS}"><table border="1"><c:forEach var="f" items="${g}"><tr><th>${f.key}</th><td><c:out value="${f.value}"/></td></tr></c:forEach></table></c:forEach>
<form method="post" action="reusedFlagEdit.action">
<input type="hidden" name="recordID" value="${param.recordID}"/>
<input type="hidden" name="operFlag" value="save"/>
REUSED_FLAG <input name="REUSED_FLAG" value="<c:out value="${param.REUSED_FLAG}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
