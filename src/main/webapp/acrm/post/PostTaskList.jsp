<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Direct mail tasks</title></head><body>
<h2>Direct mail tasks</h2>
<c:set var="entrance" value="${param.entrance == 'pool' || requestScope['javax.servlet.forward.servlet_path'] == '/acrm/post/poolSendTaskList.action' ? 'pool' : 'personnal'}"/>
<form method="post" action="${empty param.entrance ? '' : (param.entrance == 'pool' ? '/acrm/post/poolSendTaskList.action' : '/acrm/post/personnalSendTaskList.action')}">
query_state <input name="query_state" value="<c:out value="${param.query_state}"/>"/><br/>
currentPage <input name="currentPage" value="<c:out value="${empty param.currentPage ? 1 : param.currentPage}"/>"/><br/>
<input type="submit" value="Search"/></form>
<table border="1"><tr><th>interactionID</th><th>custID</th><th>receiver</th><th>address</th><th>zipCode</th><th>contactPhone</th><th>postTag</th><th>stateDesc</th><th>createBy</th><th>createTime</th><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><td><c:out value="${r.interactionBean.interactionID}"/></td><td><c:out value="${r.interactionBean.custID}"/></td><td><c:out value="${r.receiver}"/></td><td><c:out value="${r.address}"/></td><td><c:out value="${r.zipCode}"/></td><td><c:out value="${r.contactPhone}"/></td><td><c:out value="${r.postTag}"/></td><td><c:out value="${r.interactionBean.stateDesc}"/></td><td><c:out value="${r.interactionBean.createBy}"/></td><td><c:out value="${r.interactionBean.createTime}"/></td><td><a href="/acrm/interaction/lock.action?interactionID=${r.interactionID}&operFlag=edit&entrance=${entrance}&query_state=${param.query_state}">edit</a> <a href="/acrm/interaction/lock.action?interactionID=${r.interactionID}&operFlag=send&entrance=${entrance}&query_state=${param.query_state}">send</a> <a href="/acrm/interaction/lock.action?interactionID=${r.interactionID}&operFlag=audit&entrance=${entrance}&query_state=${param.query_state}">audit</a></td></tr></c:forEach></table>
</body></html>
