<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Question</title></head><body>
<h2>Question of ${itemBean.formBean.formName}</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: ${e.value}</p></c:forEach>
<c:set var="ext" value="${itemBean.fieldBean.questionExt}"/>
<form method="post" action="itemSave.action">
<input type="hidden" name="operFlag" value="${empty itemBean.id ? 'add' : 'modify'}"/>
<input type="hidden" name="formID" value="${itemBean.formBean.id}"/>
<input type="hidden" name="itemID" value="${itemBean.id}"/>
<p>Question <input name="itemName" size="60" value="${itemBean.itemName}"/></p>
<p>Type (1 single choice, 2 multiple choice, 3 fill in, 4 closing words)
 <input name="questionType" value="${ext.questionType}"/></p>
<p>Display <select name="showType"><c:forEach var="p" items="${showTypeList}">
<option value="${p.nodeCode}" ${p.nodeCode == itemBean.fieldBean.showType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Mandatory <input name="isMandatory" value="${itemBean.isMandatory}"/> (1/0)</p>
<p>Background <input name="bkColor" value="${itemBean.bkColor}"/></p>
<p>Options per row <input name="rowOptionNum" value="${ext.rowOptionNum}"/></p>
<p>Remark shown <input name="isRemarkRequire" value="${ext.isRemarkRequire}"/> (1/0)</p>
<p>Answer check <select name="validateType"><option value=""></option><c:forEach var="p" items="${validateTypeList}">
<option value="${p.nodeCode}" ${p.nodeCode == itemBean.fieldBean.validateType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Default <input name="defaultValue" value="${itemBean.fieldBean.defaultValue}"/></p>
<p>Related questions <input name="relaQuestions" value="${ext.relaQuestions}"/>
<c:forEach var="r" items="${relaItemList}"> ${r.fieldBean.fieldCode}=${r.itemName}</c:forEach></p>
<p>Help <input name="remark" value="${itemBean.remark}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
