<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Questions</title></head><body>
<h2>Questions of ${surveyForm.formName}</h2>
<p><a href="itemLoad.action?operFlag=add&amp;formID=${surveyForm.id}">New question</a>
 <a href="itemList.action?operFlag=order&amp;formID=${surveyForm.id}">Order</a>
 <a href="formList.action">Questionnaires</a></p>
<table border="1">
<tr><th>No.</th><th>Question</th><th>Code</th><th>Type</th><th>Display</th><th>Mandatory</th><th></th></tr>
<c:forEach var="i" items="${surveyItemList}">
<tr><td>${i.seqNum}</td><td>${i.itemName}</td><td>${i.fieldBean.fieldCode}</td>
<td>${i.fieldBean.questionExt.questionTypeDesc}</td><td>${i.fieldBean.showTypeDesc}</td><td>${i.isMandatory}</td>
<td><a href="itemLoad.action?itemID=${i.id}">Edit</a>
 <a href="optionList.action?itemID=${i.id}">Options</a>
 <a href="jumpConfigList.action?itemID=${i.id}">Jumps</a>
 <a href="itemDelete.action?itemID=${i.id}&amp;formID=${surveyForm.id}">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
