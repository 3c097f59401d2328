<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><head><title>Campaign task</title></head><body>
<c:if test="${not empty taskBean}">
<h3>Task ${taskBean.taskID}</h3>
<table border="1">
  <tr><th>Campaign</th><td>${taskBean.campaignID} <c:out value="${taskBean.campaign.campaignName}"/></td></tr>
  <tr><th>Customer</th><td>${taskBean.custID}</td></tr>
  <tr><th>Data</th><td>${taskBean.dataID}</td></tr>
  <tr><th>User</th><td>${taskBean.userID}</td></tr>
  <tr><th>Status</th><td><c:out value="${taskBean.taskStatusDesc}"/></td></tr>
  <tr><th>Enabled</th><td>${taskBean.isEnabled}</td></tr>
  <tr><th>Calls</th><td>${taskBean.callCount}</td></tr>
  <tr><th>Next call</th><td><fmt:formatDate value="${taskBean.nextCallTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td></tr>
  <tr><th>Remark</th><td><c:out value="${taskBean.remark}"/></td></tr>
</table>
</c:if>
<c:if test="${not empty PAGE_PROMPT_MESSAGE_BEAN}"><p>${PAGE_PROMPT_MESSAGE_BEAN}</p></c:if>
<c:if test="${not empty recordID}"><p><a href="/acrm/dfl2/view/form/loadRecord.action?formID=${formID}&tableCode=${tableCode}&recordID=${recordID}&operFlag=view">Task data ${recordID}</a></p></c:if>
<h4>Log</h4>
<table border="1">
  <tr><th>Time</th><th>Action</th><th>By</th><th>Before</th><th>After</th><th>Remark</th></tr>
  <c:forEach var="l" items="${taskLogList}">
  <tr><td><fmt:formatDate value="${l.actionTime}" pattern="yyyy-MM-dd HH:mm:ss"/></td><td>${l.actionType}</td><td>${l.actionBy}</td>
    <td>${l.beforeState}</td><td>${l.afterState}</td><td><c:out value="${l.remark}"/></td></tr>
  </c:forEach>
</table>
<c:if test="${not empty recordList}"><h4>Calls</h4>
<table border="1"><c:forEach var="r" items="${recordList}"><tr><td>${r.interactionID}</td></tr></c:forEach></table></c:if>
</body></html>
