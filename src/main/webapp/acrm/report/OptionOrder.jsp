<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Option order</title></head><body>
<h2>Order of the options of <c:out value="${itemDefinition.columnName}"/></h2>
<form method="post" action="<c:url value='/report/optionOrder.action'/>">
<input type="hidden" name="itemID" value="${itemDefinition.itemID}"/>
<p>Option ID:order, one a line:</p>
<c:forEach var="o" items="${optionList}"><input type="text" name="optionOrder" value="<c:out value='${o.optionID}'/>:${o.optionOrder}"/> <c:out value="${o.optionName}"/><br/></c:forEach>
<input type="submit" value="Save order"/></form>
</body></html>
