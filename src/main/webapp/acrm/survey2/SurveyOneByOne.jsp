<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Survey</title></head><body>
<c:set var="t" value="${sessionScope.SESSION_SURVEY_TOKEN}"/>
<c:set var="q" value="${t.lastQuestion}" scope="request"/>
<h2>${t.surveyFormBean.formName}</h2>
<form method="post" action="${pageContext.request.contextPath}/survey2/surveySubmitOneByOne.action">
<input type="hidden" name="taskID" value="${t.taskBean.taskID}${t.taskObj.taskID}"/>
<input type="hidden" name="campaignID" value="${t.campaignBean.campaignID}"/>
<input type="hidden" name="currQuestionCode" value="${q.fieldCode}"/>
<c:forEach var="p" items="${t.lastSelectQuestionList}"><c:set var="prev" value="${p.fieldCode}"/></c:forEach>
<input type="hidden" name="lastQuestionCode" value="${prev}"/>
<fieldset><legend>${q.seqNum}. ${q.itemName}</legend>
<c:forEach var="r" items="${q.questionRelaItemList}"><p>${r.itemName}: ${r.fieldBean.value}</p></c:forEach>
<c:set var="opts" value="${q.fieldBean.showOptionList}" scope="request"/>
<jsp:include page="QuestionInput.jsp"/>
</fieldset>
<c:if test="${not empty prev}"><button name="submitType" value="last">Back</button></c:if>
<button name="submitType" value="next">Next</button>
<button name="submitType" value="stop">Stop</button>
<button name="submitType" value="finish">Finish</button>
</form>
</body></html>
