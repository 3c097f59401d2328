<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form actions</title></head><body>
<h2>Actions of form <c:out value="${formBean.formName}"/></h2>
<p><a href="load.action?operFlag=add&amp;formID=${formBean.id}">Add an action</a> | <a href="../form/list.action?formGroupID=${formBean.formGroupBean.id}">Forms</a> | <a href="/acrm/accredit/user/userPublishFunction.action?publishFlag=batchFormAction&amp;publishID=${formBean.id}">Publish the form to the menu</a></p>
<form method="post" action="order.action">
<table border="1"><tr><th>ID</th><th>Name</th><th>Type</th><th>Code</th><th>URL</th><th>Target form</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="a" items="${formActionList}"><tr><td>${a.id}</td><td><c:out value="${a.actionName}"/></td><td>${a.actionType}</td><td>${a.actionCode}</td><td><c:out value="${a.actionURL}"/></td><td>${a.targetFormID}</td><td>${a.isEnabled}</td>
<td><input name="formActionOrder" value="${a.id}:${a.seqNum}" size="8"/></td>
<td><a href="load.action?formID=${formBean.id}&amp;formActionID=${a.id}">edit</a> <a href="/acrm/dfl2/view/form/formView.action?formActionID=${a.id}">run</a>
 <a href="enable.action?formActionID=${a.id}">enable</a> <a href="disable.action?formActionID=${a.id}">disable</a> <a href="delete.action?formActionID=${a.id}">delete</a> <a href="/acrm/accredit/user/userPublishFunction.action?publishFlag=formAction&publishID=${a.id}">publish to menu</a></td></tr></c:forEach>
</table><input type="submit" value="Save order"/></form></body></html>
