<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>SMS</title></head><body>
<h2>SMS</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Accounts: <c:forEach var="a" items="${smsAccountList}">${a.id}=<c:out value="${a.accountDesc}"/>; </c:forEach> Templates: <c:forEach var="t" items="${smsTemplateList}">${t.templateID}=<c:out value="${t.templateName}"/>; </c:forEach></p>
<form method="post" action="/acrm/sms/sendSave.action">
<input type="hidden" name="interactionID" value="${smsBean.interactionID}"/>
<input type="hidden" name="loadActionType" value="${param.loadActionType}"/>
<input type="hidden" name="project" value="${smsBean.interactionBean.projectCode}"/>
<input type="hidden" name="instID" value="${param.instID}"/>
custID <input name="custID" value="<c:out value="${smsBean.interactionBean.custID}"/>"/><br/>
accountID <input name="accountID" value="<c:out value="${smsBean.accountID}"/>"/><br/>
mobile <input name="mobile" value="<c:out value="${smsBean.mobile}"/>"/><br/>
smsContent <textarea name="smsContent" rows="4" cols="60"><c:out value="${smsBean.smsContent}"/></textarea><br/>
templateID <input name="templateID" value="<c:out value="${smsBean.templateID}"/>"/><br/>
scheduleTime <input name="scheduleTime" value="<fmt:formatDate value="${smsBean.scheduleTime}" pattern="yyyy-MM-dd HH:mm:ss"/>"/><br/>
retryTimes <input name="retryTimes" value="<c:out value="${smsBean.retryTimes}"/>"/><br/>
needAudit <input name="needAudit" value="<c:out value="${smsBean.interactionBean.needAudit}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${smsBean.interactionBean.remark}"/></textarea><br/>
saveActionType <input name="saveActionType" value="<c:out value="${param.loadActionType == 'audit' ? 'approve' : 'send'}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
