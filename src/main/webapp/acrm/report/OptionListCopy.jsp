<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Load options from a list</title></head><body>
<h2>Load options from a form list</h2>
<form method="post" action="<c:url value='/report/optionListCopy.action'/>">
<table>
<tr><td>Parameter ID</td><td><input type="text" name="itemID" value="<c:out value='${param.itemID}'/>"/></td></tr>
<tr><td>Table code</td><td><input type="text" name="refFormTable"/> <a href="<c:url value='/report/formItemsLoad.action'/>">Columns</a></td></tr>
<tr><td>Column</td><td><input type="text" name="refColumnCode"/></td></tr>
<tr><td></td><td><input type="submit" value="Load"/></td></tr>
</table></form>
</body></html>
