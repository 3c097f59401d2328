<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Outgoing mail</title></head><body>
<h2>Outgoing mail</h2>
<form method="post" action="/acrm/email/sendList.action">
custID <input name="custID" value="<c:out value="${param.custID}"/>"/><br/>
accountID <input name="accountID" value="<c:out value="${param.accountID}"/>"/><br/>
receiver <input name="receiver" value="<c:out value="${param.receiver}"/>"/><br/>
state <input name="state" value="<c:out value="${param.state}"/>"/><br/>
templateID <input name="templateID" value="<c:out value="${param.templateID}"/>"/><br/>
createTimeFrom <input name="createTimeFrom" value="<c:out value="${empty createTimeFrom ? param.createTimeFrom : createTimeFrom}"/>"/><br/>
createTimeTo <input name="createTimeTo" value="<c:out value="${empty createTimeTo ? param.createTimeTo : createTimeTo}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>accountID</th><th>receiver</th><th>mailSubject</th><th>scheduleTime</th><th>sendTimes</th><th>sendTime</th><th>stateDesc</th><th>createBy</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionID}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.accountID}"/></td><td><c:out value="${r.receiver}"/></td><td><c:out value="${r.mailSubject}"/></td><td><c:out value="${r.scheduleTime}"/></td><td><c:out value="${r.sendTimes}"/></td><td><c:out value="${r.sendTime}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><c:out value="${r.interactionBean.createBy}"/></td><td><a href="/acrm/email/sendDetail.action?interactionID=${r.interactionID}">detail</a> <a href="/acrm/email/sendLoad.action?interactionID=${r.interactionID}&actionType=edit&lockFlag=true">edit</a> <a href="/acrm/email/sendLoad.action?interactionID=${r.interactionID}&actionType=audit&lockFlag=true">audit</a> <a href="/acrm/email/sendCancel.action?interactionID=${r.interactionID}">cancel</a> <a href="/acrm/email/sendReSend.action?interactionID=${r.interactionID}">re-send</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
<p><a href="/acrm/email/sendLoad.action?actionType=create">New mail</a></p>
</body></html>
