<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Extraction items</title></head><body>
<h3>Extraction items</h3>
<form action="queryConfig.action" method="get">
  <input type="hidden" name="operFlag" value="list"/> Search <input type="text" name="segcVal"/> <input type="submit" value="Search"/>
</form>
<form action="itemOrderSave.action" method="post">
<table border="1">
  <tr><th>Item</th><th>Table</th><th>Field</th><th>Order</th></tr>
  <c:forEach var="it" items="${CamSegcIL}">
  <tr><td>${it.id}<input type="${param.operFlag == 'order' ? 'text' : 'hidden'}" name="itemOrder" value="${it.id}" size="4"/></td><td>${it.camSegcTable.tableBean.tableCode}</td>
    <td><c:out value="${it.fieldBean.fieldName}"/> (${it.fieldBean.fieldCode})</td><td>${it.seqNum}</td></tr>
  </c:forEach>
</table>
<c:if test="${param.operFlag == 'order'}">Type the item IDs from top to bottom in the order wanted. <input type="submit" value="Save this order"/></c:if>
</form>
</body></html>
