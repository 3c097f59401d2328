<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Jump conditions</title></head><body>
<h2>Jump conditions of ${itemBean.fieldBean.fieldCode}</h2>
<p>Rule: ${jumpConfigBean.ruleExpr}</p>
<table border="1"><tr><th>ID</th><th>Join</th><th>Question</th><th>Operator</th><th>Options</th><th></th></tr>
<c:forEach var="d" items="${jumpConditionList}">
<tr><td>${d.id}</td><td>${d.combiType}</td><td>${d.fieldBean.fieldName}</td><td>${d.operatorDesc}</td><td>${d.optionIDsDesc}</td>
<td><a href="jumpConditionDelete.action?itemID=${itemBean.id}&amp;conditionID=${d.id}">Delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="jumpConditionSave.action">
<input type="hidden" name="itemID" value="${itemBean.id}"/>
<input type="hidden" name="configID" value="${jumpConfigBean.id}"/>
<p>Go to (field ID, 0 finish, -1 stop) <input name="nextFieldID" value="${empty jumpConfigBean ? param.nextFieldID : jumpConfigBean.nextFieldID}"/></p>
<p>Join <select name="combiType"><c:if test="${empty jumpConditionList}"><option value=""></option></c:if>
<c:if test="${not empty jumpConditionList}"><option value="and">and</option><option value="or">or</option></c:if></select></p>
<p>Question <select name="fieldID"><c:forEach var="b" items="${beforeItemList}">
<option value="${b.fieldBean.id}" ${b.fieldBean.id == jumpConditionBean.fieldID ? 'selected' : ''}>${b.itemName}</option></c:forEach></select>
 (<a href="loadOptionContent.action?fieldID=${jumpConditionBean.fieldID}">options</a>)</p>
<p>Operator <select name="operator"><c:forEach var="p" items="${operatorList}">
<option value="${p.nodeCode}">${p.nodeName}</option></c:forEach></select></p>
<p>Option codes (comma separated) <input name="optionID"/></p>
<input type="submit" value="Add condition"/>
</form>
</body></html>
