<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Parameter option</title></head><body>
<h2>Option of <c:out value="${itemDefinition.columnName}"/><c:if test="${not empty parentOptionBean}"> below <c:out value="${parentOptionBean.optionName}"/></c:if></h2>
<c:forEach var="e" items="${errorMessage}"><p class="error"><c:out value="${e.key}"/>: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="<c:url value='/report/optionSave.action'/>">
<input type="hidden" name="operFlag" value="${empty param.operFlag ? 'add' : param.operFlag}"/>
<input type="hidden" name="itemID" value="${itemDefinition.itemID}"/>
<input type="hidden" name="parentID" value="${empty optionBean.parentID ? (empty param.parentID ? '0' : param.parentID) : optionBean.parentID}"/>
<table>
<tr><td>ID</td><td><input type="text" name="optionID" value="<c:out value='${optionBean.optionID}'/>"/></td></tr>
<tr><td>Name</td><td><input type="text" name="optionName" value="<c:out value='${optionBean.optionName}'/>"/></td></tr>
<tr><td>Code</td><td><input type="text" name="optionCode" value="<c:out value='${optionBean.optionCode}'/>"/></td></tr>
<tr><td>English name</td><td><input type="text" name="optionNameEN" value="<c:out value='${optionBean.optionNameEN}'/>"/></td></tr>
<tr><td>Order</td><td><input type="text" name="optionOrder" value="${empty optionBean.optionOrder ? 1 : optionBean.optionOrder}"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
