<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Incoming mail</title></head><body>
<h2>Incoming mail</h2>
<form method="post" action="/acrm/email/recvList.action">
accountID <input name="accountID" value="<c:out value="${param.accountID}"/>"/><br/>
sender <input name="sender" value="<c:out value="${param.sender}"/>"/><br/>
subject <input name="subject" value="<c:out value="${param.subject}"/>"/><br/>
state <input name="state" value="<c:out value="${param.state}"/>"/><br/>
custID <input name="custID" value="<c:out value="${param.custID}"/>"/><br/>
fromTime <input name="fromTime" value="<c:out value="${empty fromTime ? param.fromTime : fromTime}"/>"/><br/>
toTime <input name="toTime" value="<c:out value="${empty toTime ? param.toTime : toTime}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>accountID</th><th>sender</th><th>sendTime</th><th>mailSubject</th><th>custID</th><th>stateDesc</th><th>processBy</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionID}"/></td><td><c:out value="${r.accountID}"/></td><td><c:out value="${r.sender}"/></td><td><c:out value="${r.sendTime}"/></td><td><c:out value="${r.mailSubject}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><c:out value="${r.interactionBean.processBy}"/></td><td><a href="/acrm/email/recvLoad.action?interactionID=${r.interactionID}&operFlag=view">view</a> <a href="/acrm/interaction/lock.action?interactionID=${r.interactionID}&operFlag=process">process</a> <a href="/acrm/email/recvAssignGuide.action?interactionID=${r.interactionID}">assign</a> <a href="/acrm/email/recvAbandon.action?interactionID=${r.interactionID}">abandon</a> <a href="/acrm/email/recvRecover.action?interactionID=${r.interactionID}">recover</a> <a href="/acrm/email/recvRelease.action?interactionID=${r.interactionID}">release</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
</body></html>
