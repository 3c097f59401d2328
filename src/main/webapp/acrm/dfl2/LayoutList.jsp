<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Layouts</title></head><body>
<h2>Layouts</h2>
<p><a href="load.action?operFlag=add">Add a layout</a> | <a href="list.action?operFlag=order">Order</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Type</th><th>Page 0</th><th>Page 1</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="l" items="${layoutList}"><tr><td>${l.id}</td><td><c:out value="${l.layoutName}"/></td><td>${l.layoutType}</td><td>${l.page0Type}</td><td>${l.page1Type}</td><td>${l.isEnabled}</td>
<td><input name="layoutOrder" value="${l.id}:${l.seqNum}" size="8"/></td>
<td><a href="load.action?layoutID=${l.id}">edit</a> <a href="../layoutItem/list.action?layoutID=${l.id}">items</a> <a href="../showArea/showAreaConfig.action?layoutID=${l.id}">action areas</a>
 <a href="/acrm/dfl2/view/layout/layoutView.action?layoutID=${l.id}">open</a> <a href="/acrm/dfl2/view/layout/layoutViewNew.action?layoutID=${l.id}">overview</a>
 <a href="enable.action?layoutID=${l.id}">enable</a> <a href="disable.action?layoutID=${l.id}">disable</a> <a href="delete.action?layoutID=${l.id}">delete</a> <a href="/acrm/accredit/user/userPublishFunction.action?publishFlag=layout&publishID=${l.id}">publish to menu</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
