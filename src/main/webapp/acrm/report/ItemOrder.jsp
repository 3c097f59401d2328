<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Parameter order</title></head><body>
<h2>Order of the parameters of <c:out value="${reportBean.reportName}"/></h2>
<form method="post" action="<c:url value='/report/itemOrder.action'/>">
<p>Item ID:order, one a line:</p>
<c:forEach var="i" items="${itemList}"><input type="text" name="columnOrder" value="${i.itemID}:${i.columnOrder}"/> <c:out value="${i.columnName}"/><br/></c:forEach>
<input type="submit" value="Save order"/></form>
</body></html>
