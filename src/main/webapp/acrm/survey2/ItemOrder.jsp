<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Question order</title></head><body>
<h2>Order of ${surveyForm.formName}</h2>
<form method="post" action="itemsOrderSave.action">
<input type="hidden" name="formID" value="${surveyForm.id}"/>
<table border="1"><tr><th>Question</th><th>id:order</th></tr>
<c:forEach var="i" items="${surveyItemList}">
<tr><td>${i.itemName}</td><td><input name="itemOrder" value="${i.id}:${i.seqNum}"/></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
</body></html>
