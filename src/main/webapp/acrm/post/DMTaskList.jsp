<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Direct mail tasks by campaign</title></head><body>
<h2>Direct mail tasks by campaign</h2>
<form method="post" action="taskList.action">
<input type="hidden" name="operFlag" value="list"/>
campaignID <input name="campaignID" value="<c:out value="${param.campaignID}"/>"/><br/>
query_state <input name="query_state" value="<c:out value="${param.query_state}"/>"/><br/>
createTimeFrom <input name="createTimeFrom" value="<c:out value="${empty createTimeFrom ? param.createTimeFrom : createTimeFrom}"/>"/><br/>
createTimeTo <input name="createTimeTo" value="<c:out value="${empty createTimeTo ? param.createTimeTo : createTimeTo}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>receiver</th><th>address</th><th>zipCode</th><th>contactPhone</th><th>postTag</th><th>stateDesc</th><th>createBy</th><th>createTime</th><th>campaignID</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionBean.interactionID}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.receiver}"/></td><td><c:out value="${r.address}"/></td><td><c:out value="${r.zipCode}"/></td><td><c:out value="${r.contactPhone}"/></td><td><c:out value="${r.postTag}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><c:out value="${r.interactionBean.createBy}"/></td><td><c:out value="${r.interactionBean.createTime}"/></td><td><c:out value="${r.campaignID}"/></td><td><a href="/acrm/post/sendLoad.action?interactionID=${r.interactionID}&operFlag=view">view</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
</body></html>
