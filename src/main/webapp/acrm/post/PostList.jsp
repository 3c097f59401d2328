<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Direct mail</title></head><body>
<h2>Direct mail</h2>
<form method="post" action="/acrm/post/sendList.action">
query_custID <input name="query_custID" value="<c:out value="${param.query_custID}"/>"/><br/>
query_state <input name="query_state" value="<c:out value="${param.query_state}"/>"/><br/>
query_receiver <input name="query_receiver" value="<c:out value="${param.query_receiver}"/>"/><br/>
query_province <input name="query_province" value="<c:out value="${param.query_province}"/>"/><br/>
query_city <input name="query_city" value="<c:out value="${param.query_city}"/>"/><br/>
query_county <input name="query_county" value="<c:out value="${param.query_county}"/>"/><br/>
createTimeFrom <input name="createTimeFrom" value="<c:out value="${empty createTimeFrom ? param.createTimeFrom : createTimeFrom}"/>"/><br/>
createTimeTo <input name="createTimeTo" value="<c:out value="${empty createTimeTo ? param.createTimeTo : createTimeTo}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
defKey <input name="defKey" value="<c:out value="${param.defKey}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>receiver</th><th>address</th><th>zipCode</th><th>contactPhone</th><th>postTag</th><th>stateDesc</th><th>createBy</th><th>createTime</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionBean.interactionID}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.receiver}"/></td><td><c:out value="${r.address}"/></td><td><c:out value="${r.zipCode}"/></td><td><c:out value="${r.contactPhone}"/></td><td><c:out value="${r.postTag}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><c:out value="${r.interactionBean.createBy}"/></td><td><c:out value="${r.interactionBean.createTime}"/></td><td><a href="/acrm/post/sendLoad.action?interactionID=${r.interactionID}&operFlag=view">view</a> <a href="/acrm/post/sendReSend.action?interactionID=${r.interactionID}">re-send</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
<form method="post" action="/acrm/post/sendExport.action">
<input type="hidden" name="query_state" value="${param.query_state}"/>
<input type="hidden" name="query_custID" value="${param.query_custID}"/>
tableCode <input name="tableCode" value="<c:out value="${param.tableCode}"/>"/><br/>
startRowNo <input name="startRowNo" value="<c:out value="1"/>"/><br/>
endRowNo <input name="endRowNo" value="<c:out value="100"/>"/><br/>
exportColumn <input name="exportColumn" value="<c:out value="${param.exportColumn}"/>"/><br/>
afterState <input name="afterState" value="<c:out value="${param.afterState}"/>"/><br/>
<input type="submit" value="Export"/></form>
<p><a href="/acrm/post/sendCreate.action?operFlag=init">New direct mail</a></p>
</body></html>
