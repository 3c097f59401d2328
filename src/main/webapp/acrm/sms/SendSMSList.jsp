<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Outgoing SMS</title></head><body>
<h2>Outgoing SMS</h2>
<form method="post" action="/acrm/sms/sendList.action">
custID <input name="custID" value="<c:out value="${param.custID}"/>"/><br/>
accountID <input name="accountID" value="<c:out value="${param.accountID}"/>"/><br/>
mobile <input name="mobile" value="<c:out value="${param.mobile}"/>"/><br/>
state <input name="state" value="<c:out value="${param.state}"/>"/><br/>
templateID <input name="templateID" value="<c:out value="${param.templateID}"/>"/><br/>
createTimeFrom <input name="createTimeFrom" value="<c:out value="${empty createTimeFrom ? param.createTimeFrom : createTimeFrom}"/>"/><br/>
createTimeTo <input name="createTimeTo" value="<c:out value="${empty createTimeTo ? param.createTimeTo : createTimeTo}"/>"/><br/>
sendTimeFrom <input name="sendTimeFrom" value="<c:out value="${param.sendTimeFrom}"/>"/><br/>
sendTimeTo <input name="sendTimeTo" value="<c:out value="${param.sendTimeTo}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>accountID</th><th>mobile</th><th>smsContent</th><th>scheduleTime</th><th>sendTimes</th><th>sendTime</th><th>smsID</th><th>sendCode</th><th>sendDesc</th><th>reportTime</th><th>stateDesc</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionBean.interactionID}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.accountID}"/></td><td><c:out value="${r.mobile}"/></td><td><c:out value="${r.smsContent}"/></td><td><c:out value="${r.scheduleTime}"/></td><td><c:out value="${r.sendTimes}"/></td><td><c:out value="${r.sendTime}"/></td><td><c:out value="${r.smsID}"/></td><td><c:out value="${r.sendCode}"/></td><td><c:out value="${r.sendDesc}"/></td><td><c:out value="${r.reportTime}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><a href="/acrm/sms/sendDetail.action?interactionID=${r.interactionID}">detail</a> <a href="/acrm/sms/sendLoad.action?interactionID=${r.interactionID}&loadActionType=edit&lockFlag=true">edit</a> <a href="/acrm/sms/sendLoad.action?interactionID=${r.interactionID}&loadActionType=audit&lockFlag=true">audit</a> <a href="/acrm/sms/sendCancel.action?interactionID=${r.interactionID}">cancel</a> <a href="/acrm/sms/sendReSend.action?interactionID=${r.interactionID}">re-send</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
<p><a href="/acrm/sms/sendLoad.action?loadActionType=create">New SMS</a></p>
</body></html>
