<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Extraction columns</title></head><body>
<h3>Columns the extraction rules read</h3>
<form action="columnsSave.action" method="post">
<c:forEach var="st" items="${segcTables}">
  <c:set var="rt" value="${refTables[st.tableId]}"/>
  <h4><c:out value="${rt.tableName}"/> (${rt.tableCode})</h4>
  <c:forEach var="f" items="${rt.fieldList}">
    <label><input type="checkbox" name="fieldId" value="${st.id},${f.id}" ${not empty st.itemMap[f.id] ? 'checked' : ''}/><c:out value="${f.fieldName}"/> (${f.fieldCode})</label><br/>
  </c:forEach>
</c:forEach>
<input type="submit" value="Save"/>
</form>
<p><a href="queryConfig.action?operFlag=order">Order the items</a></p>
</body></html>
