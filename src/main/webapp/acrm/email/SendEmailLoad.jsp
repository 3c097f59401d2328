<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Mail</title></head><body>
<h2>Mail</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Accounts: <c:forEach var="a" items="${mailAccountList}"><c:out value="${a.accountID}"/>; </c:forEach> Templates: <c:forEach var="t" items="${mailTemplateList}">${t.templateID}=<c:out value="${t.templateName}"/>; </c:forEach></p>
<form method="post" action="/servlet/FileUploadServlet" enctype="multipart/form-data">
<input type="hidden" name="target" value="/acrm/email/sendSave.action"/>
<input type="hidden" name="interactionID" value="${emailBean.interactionID}"/>
<input type="hidden" name="loadActionType" value="${empty param.actionType ? param.loadActionType : param.actionType}"/>
<input type="hidden" name="instID" value="${param.instID}"/>
<input type="hidden" name="recvMailID" value="${param.recvMailID}"/>
custID <input name="custID" value="<c:out value="${emailBean.interactionBean.custID}"/>"/><br/>
accountID <input name="accountID" value="<c:out value="${emailBean.accountID}"/>"/><br/>
receiver <input name="receiver" value="<c:out value="${emailBean.receiver}"/>"/><br/>
mailSubject <input name="mailSubject" value="<c:out value="${emailBean.mailSubject}"/>"/><br/>
mailBody <textarea name="mailBody" rows="4" cols="60"><c:out value="${emailBean.mailBody}"/></textarea><br/>
templateID <input name="templateID" value="<c:out value="${emailBean.templateID}"/>"/><br/>
scheduleTime <input name="scheduleTime" value="<fmt:formatDate value="${emailBean.scheduleTime}" pattern="yyyy-MM-dd HH:mm:ss"/>"/><br/>
retryTimes <input name="retryTimes" value="<c:out value="${emailBean.retryTimes}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${emailBean.interactionBean.remark}"/></textarea><br/>
attachFile <input type="file" name="attachFile"/><br/>
saveActionType <input name="saveActionType" value="<c:out value="${param.actionType == 'audit' ? 'approve' : 'send'}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
