<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Extraction tables</title></head><body>
<h3>Tables the extraction rules read</h3>
<form action="relationTableSave.action" method="get">
<table border="1">
  <tr><th></th><th>Table</th><th>Code</th></tr>
  <c:forEach var="t" items="${TBL_CUSTOMER}">
  <tr><td><input type="checkbox" name="busiIds" value="${t.id}" checked/></td><td><c:out value="${t.tableName}"/></td><td>${t.tableCode}</td></tr>
  </c:forEach>
  <c:forEach var="t" items="${TBL_CUSTOMERREF}">
  <tr><td><input type="checkbox" name="busiIds" value="${t.id}"/></td><td><c:out value="${t.tableName}"/></td><td>${t.tableCode}</td></tr>
  </c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
<p><a href="columnsLoad.action">Columns</a> <a href="queryConfig.action?operFlag=list">Items</a></p>
</body></html>
