<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Jumps</title></head><body>
<h2>Jumps after ${itemBean.itemName}</h2>
<p><a href="jumpConfigLoad.action?operFlag=add&amp;itemID=${itemBean.id}">New jump</a>
 <a href="itemList.action?formID=${itemBean.formBean.id}">Questions</a></p>
<table border="1">
<tr><th>ID</th><th>Rule</th><th>Conditions</th><th>Go to</th><th></th></tr>
<c:forEach var="j" items="${jumpConfigList}">
<tr><td>${j.id}</td><td>${j.ruleExpr}</td>
<td><c:forEach var="d" items="${j.jumpConditionList}">${d.exprDesc} </c:forEach></td><td>${j.nextFieldDesc}</td>
<td><a href="jumpConditionLoad.action?itemID=${itemBean.id}&amp;configID=${j.id}">Conditions</a>
 <a href="jumpConfigDelete.action?itemID=${itemBean.id}&amp;configID=${j.id}">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
