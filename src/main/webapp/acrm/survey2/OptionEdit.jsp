<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Option</title></head><body>
<h2>Option of ${itemBean.itemName}<c:if test="${not empty parentOptionBean}"> under ${parentOptionBean.optionName}</c:if></h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: ${e.value}</p></c:forEach>
<c:set var="ext" value="${optionBean.optionExt}"/>
<form method="post" action="optionSave.action">
<input type="hidden" name="operFlag" value="${empty optionBean.createTime ? 'add' : 'modify'}"/>
<input type="hidden" name="itemID" value="${itemBean.id}"/>
<input type="hidden" name="parentID" value="${optionBean.parentID}"/>
<input type="hidden" name="oldOptionID" value="${oldOptionID}"/>
<p>Code <input name="optionID" value="${optionBean.id}"/></p>
<p>Option <input name="optionName" value="${optionBean.optionName}"/></p>
<p>Order <input name="seqNum" value="${optionBean.seqNum}"/></p>
<p>Type (1 option, 2 option with a blank to fill) <input name="optionType" value="${ext.optionType}"/></p>
<p>Answer check <select name="validateType"><option value=""></option><c:forEach var="p" items="${validateTypeList}">
<option value="${p.nodeCode}" ${p.nodeCode == ext.validateType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Random order <input name="isRandom" value="${ext.isRandom}"/> (1/0)</p>
<p>Exclusive <input name="isExclusive" value="${ext.isExclusive}"/> (1/0)
 excludes <input name="exclusiveOptions" value="${ext.exclusiveOptions}"/>
<c:forEach var="x" items="${exclusiveOptionList}"> ${x.id}=${x.optionName}</c:forEach></p>
<input type="submit" value="Save"/>
</form>
</body></html>
