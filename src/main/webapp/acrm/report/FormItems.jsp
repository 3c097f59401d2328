<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form columns</title></head><body>
<h2>Columns of <c:out value="${param.tableCode}"/></h2>
<form method="get" action="<c:url value='/report/formItemsLoad.action'/>">Table code <input type="text" name="tableCode" value="<c:out value='${param.tableCode}'/>"/> <input type="submit" value="Show"/></form>
</body></html>
