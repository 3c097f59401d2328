<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Survey</title></head><body>
<c:set var="t" value="${sessionScope.SESSION_SURVEY_TOKEN}"/>
<h2>${t.surveyFormBean.formName}</h2>
<form method="post" action="${pageContext.request.contextPath}/survey2/surveySubmit.action">
<input type="hidden" name="taskID" value="${t.taskBean.taskID}${t.taskObj.taskID}"/>
<input type="hidden" name="campaignID" value="${t.campaignBean.campaignID}"/>
<input type="hidden" name="operFlag" value="${param.operFlag}"/>
<c:forEach var="q" items="${t.questionList}">
<fieldset><legend>${q.seqNum}. ${q.itemName}</legend>
<c:set var="opts" value="${q.fieldBean.optionList}" scope="request"/><c:set var="q" value="${q}" scope="request"/>
<jsp:include page="QuestionInput.jsp"/>
<c:forEach var="j" items="${q.fieldBean.jumpConfigList}"><c:if test="${j.ruleExpr != 'true'}"><br/><small>if ${j.ruleExpr} go to ${j.nextFieldCode}</small></c:if></c:forEach>
</fieldset>
</c:forEach>
<p>Last question answered <select name="lastQuestionCode"><c:forEach var="q" items="${t.questionList}" varStatus="s">
<option value="${q.fieldCode}" ${s.last ? 'selected' : ''}>${q.fieldCode}</option></c:forEach></select></p>
<p><label><input type="checkbox" name="submitType" value="finish"/> finish the task</label></p>
<input type="submit" value="Submit"/>
</form>
</body></html>
