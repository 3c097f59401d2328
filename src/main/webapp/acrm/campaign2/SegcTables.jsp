<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Extraction tables</title></head><body>
<h3>Tables the extraction rules read</h3>
<table border="1">
  <tr><th>ID</th><th>Table</th><th>Code</th><th>Read</th></tr>
  <c:forEach var="t" items="${TBL_CUSTOMER}"><tr><td>${t.id}</td><td><c:out value="${t.tableName}"/></td><td>${t.tableCode}</td><td>yes</td></tr></c:forEach>
  <c:forEach var="t" items="${TBL_CUSTOMERREF}"><tr><td>${t.id}</td><td><c:out value="${t.tableName}"/></td><td>${t.tableCode}</td><td>no</td></tr></c:forEach>
</table>
<form action="relationTableSave.action" method="post">
  IDs of the tables to read, comma separated
  <input type="text" name="busiIds" size="40" value="<c:forEach var="t" items="${TBL_CUSTOMER}">,${t.id}</c:forEach>,"/>
  <input type="submit" value="Save"/>
</form>
<p><a href="columnsLoad.action">Columns</a> <a href="queryConfig.action?operFlag=list">Items</a></p>
</body></html>
