<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Report parameters</title></head><body>
<h2>Parameters of <c:out value="${reportBean.reportName}"/></h2>
<p><a href="<c:url value='/report/itemLoad.action?operFlag=add&reportID=${reportBean.reportID}'/>">New parameter</a>
 | <a href="<c:url value='/report/itemList.action?operFlag=order&reportID=${reportBean.reportID}'/>">Order</a></p>
<table border="1">
<tr><th>Order</th><th>Code</th><th>Name</th><th>Show type</th><th>Required</th><th>Default</th><th>Option handler</th><th></th></tr>
<c:forEach var="i" items="${itemList}">
<tr><td>${i.columnOrder}</td><td><c:out value="${i.columnCode}"/></td><td><c:out value="${i.columnName}"/></td><td><c:out value="${i.showTypeDesc}"/></td>
<td>${i.isRequired}</td><td><c:out value="${i.defaultValue}"/></td><td><c:out value="${i.optionHandler}"/></td>
<td><a href="<c:url value='/report/itemLoad.action?operFlag=modify&reportID=${i.reportID}&itemID=${i.itemID}'/>">Edit</a>
 | <a href="<c:url value='/report/optionList.action?itemID=${i.itemID}&parentID=0'/>">Options</a>
 | <a href="<c:url value='/report/itemDelete.action?itemID=${i.itemID}'/>">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
