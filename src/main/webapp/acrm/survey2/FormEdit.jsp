<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Questionnaire</title></head><body>
<h2>Questionnaire</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="formSave.action">
<input type="hidden" name="operFlag" value="${empty surveyForm.id ? 'add' : 'modify'}"/>
<input type="hidden" name="formID" value="${surveyForm.id}"/>
<p>Name <input name="formName" value="${surveyForm.formName}"/></p>
<p>Display <select name="resolveType">
<option value="surveyWhole" ${surveyForm.resolveType == 'surveyWhole' ? 'selected' : ''}>Whole</option>
<option value="surveyOneByOne" ${surveyForm.resolveType == 'surveyOneByOne' ? 'selected' : ''}>One by one</option>
</select></p>
<p>Remark <input name="remark" value="${surveyForm.remark}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
