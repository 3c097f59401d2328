<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Questionnaires</title></head><body>
<h2>Questionnaires</h2>
<p><a href="formLoad.action?operFlag=add">New questionnaire</a></p>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Display</th><th>Enabled</th><th>Remark</th><th></th></tr>
<c:forEach var="f" items="${surveyFormList}">
<tr><td>${f.id}</td><td>${f.formName}</td><td>${f.resolveType}</td><td>${f.isEnabled}</td><td>${f.remark}</td>
<td><a href="formLoad.action?formID=${f.id}">Edit</a>
 <a href="itemList.action?formID=${f.id}">Questions</a>
 <a href="formEnable.action?formID=${f.id}">Enable</a>
 <a href="formDisable.action?formID=${f.id}">Disable</a>
 <a href="formCopy.action?formID=${f.id}">Copy</a>
 <a href="formDelete.action?formID=${f.id}">Delete</a>
 <a href="surveyLoad.action?surveyFormID=${f.id}">Answer</a></td></tr>
</c:forEach>
</table>
</body></html>
