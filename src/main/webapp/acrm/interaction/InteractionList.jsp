<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Interactions</title></head><body>
<h2>Interactions</h2>
<form method="post" action="list.action">
interactionID <input name="interactionID" value="<c:out value="${param.interactionID}"/>"/><br/>
custID <input name="custID" value="<c:out value="${param.custID}"/>"/><br/>
interactionType <input name="interactionType" value="<c:out value="${param.interactionType}"/>"/><br/>
interactionDir <input name="interactionDir" value="<c:out value="${param.interactionDir}"/>"/><br/>
fromTime <input name="fromTime" value="<c:out value="${empty fromTime ? param.fromTime : fromTime}"/>"/><br/>
toTime <input name="toTime" value="<c:out value="${empty toTime ? param.toTime : toTime}"/>"/><br/>
createBy <input name="createBy" value="<c:out value="${param.createBy}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>interactionTypeDesc</th><th>interactionDirDesc</th><th>stateDesc</th><th>createBy</th><th>createTime</th><th>processBy</th><th>assignType</th><th>assignExpr</th><th>remark</th><th></th></tr>
<c:forEach var="r" items="${interactionList}"><tr><td><c:out value="${r.interactionID}"/></td><td><c:out value="${r.custID}"/></td><td><c:out value="${r.interactionTypeDesc}"/></td><td><c:out value="${r.interactionDirDesc}"/></td><td><c:out value="${r.stateDesc}"/></td><td><c:out value="${r.createBy}"/></td><td><c:out value="${r.createTime}"/></td><td><c:out value="${r.processBy}"/></td><td><c:out value="${r.assignType}"/></td><td><c:out value="${r.assignExpr}"/></td><td><c:out value="${r.remark}"/></td><td><a href="load.action?interactionID=${r.interactionID}">view</a> <a href="viewDetail.action?interactionID=${r.interactionID}">detail</a> <a href="assignStart.action?interactionID=${r.interactionID}">assign</a> <a href="abandon.action?interactionID=${r.interactionID}">abandon</a> <a href="recover.action?interactionID=${r.interactionID}">recover</a></td></tr></c:forEach></table>
<c:if test="${pager != null}"><p>${pager.totalRows} rows, page ${pager.currentPage} of ${pager.totalPages}</p></c:if>
</body></html>
