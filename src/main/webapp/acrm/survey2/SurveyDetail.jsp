<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Survey answers</title></head><body>
<h2>${surveyForm.formName}: answers ${surveyRecord.recordID}</h2>
<table border="1"><tr><th>Question</th><th>Answer</th><th>Remark</th></tr>
<c:forEach var="q" items="${surveyForm.formItemList}">
<c:set var="f" value="${surveyRecord.fieldMapByCode[q.fieldCode]}"/>
<tr><td>${q.itemName}</td><td>${f.value} ${f.valueDesc}
<c:forEach var="o" items="${f.optionList}"><c:if test="${not empty o.optionExt.optionRemark}"> [${o.id}: ${o.optionExt.optionRemark}]</c:if></c:forEach></td>
<td>${q.fieldBean.questionExt.questionRemark}</td></tr>
</c:forEach>
</table>
</body></html>
