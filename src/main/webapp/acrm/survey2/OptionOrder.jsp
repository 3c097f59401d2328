<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Option order</title></head><body>
<h2>Order of the options of ${itemBean.itemName}</h2>
<form method="post" action="optionsOrderSave.action">
<input type="hidden" name="itemID" value="${itemBean.id}"/>
<input type="hidden" name="parentID" value="${param.parentID}"/>
<table border="1"><tr><th>Option</th><th>id:order</th></tr>
<c:forEach var="o" items="${childOptionBeanList}">
<tr><td>${o.optionName}</td><td><input name="optionOrder" value="${o.id}:${o.seqNum}"/></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
</body></html>
