<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>Campaign tasks</title></head><body>
<h3>Campaign tasks <c:out value="${campaign.campaignName}"/></h3>
<table border="1">
  <tr><th>Task</th><th>Campaign</th><th>Customer</th><th>User</th><th>Status</th><th>Enabled</th><th>Calls</th><th>Next call</th><th>Batch</th><th></th></tr>
  <c:forEach var="t" items="${taskList}">
  <tr><td><a href="taskDetail.action?taskID=${t.taskID}">${t.taskID}</a></td><td><c:out value="${t.campaign.campaignName}"/></td>
    <td>${t.custID}</td><td>${t.userID}</td><td><c:out value="${empty t.taskStatusDesc ? t.taskStatus : t.taskStatusDesc}"/></td>
    <td>${t.isEnabled}</td><td>${t.callCount}</td><td><fmt:formatDate value="${t.nextCallTime}" pattern="yyyy-MM-dd HH:mm"/></td><td>${t.batchNum}</td>
    <td><a href="taskExecute.action?campaignID=${t.campaignID}&taskID=${t.taskID}">Execute</a>
      <a href="taskLoad.action?taskID=${t.taskID}">Edit</a>
      <a href="taskAssignLoad.action?campaignID=${t.campaignID}&taskID=${t.taskID}">Assign</a>
      <a href="taskUnAssign.action?taskID=${t.taskID}">Unassign</a>
      <a href="taskIsEnable.action?taskID=${t.taskID}">Enable/disable</a>
      <a href="taskDataLoad.action?taskID=${t.taskID}">Data</a></td></tr>
  </c:forEach>
</table>
<c:set var="page" value="${(empty param.currentPage ? 1 : param.currentPage) + (param.pagerMethod == 'next' ? 1 : param.pagerMethod == 'previous' ? -1 : 0)}"/>
<c:if test="${requestScope['javax.servlet.forward.servlet_path'] == '/campaign2/taskList.action'}"><form action="taskList.action" method="post">
  <c:forEach var="n" items="campaignID,taskStatus,isEnabled,taskID,custID,userID,batchNum,callCount,qaResult,createTimeFrom,createTimeTo,callTimeFrom,callTimeTo"><input type="hidden" name="${n}" value="<c:out value='${param[n]}'/>"/></c:forEach>
  <input type="hidden" name="currentPage" value="${page < 1 ? 1 : page}"/> Page ${page < 1 ? 1 : page}
  <input type="submit" name="pagerMethod" value="previous"/> <input type="submit" name="pagerMethod" value="next"/>
</form></c:if>
<c:if test="${not empty campaign}">
<form action="taskAppointReset.action" method="post">
  <input type="hidden" name="campaignID" value="${campaign.campaignID}"/><input type="hidden" name="taskStatus" value="<c:out value='${param.taskStatus}'/>"/>
  <c:forEach var="n" items="isEnabled,taskID,custID,userID,batchNum,callCount,qaResult,createTimeFrom,createTimeTo,callTimeFrom,callTimeTo"><input type="hidden" name="${n}" value="<c:out value='${param[n]}'/>"/></c:forEach>
  <input type="hidden" name="taskListSize" value="${fn:length(taskList) > 0 ? fn:length(taskList) : 1}"/>
  Next call time of these tasks <input type="text" name="nextCallTime"/> <input type="submit" value="Reset"/>
</form>
<form action="taskBatchUnAssign.action" method="post">
  <input type="hidden" name="campaignID" value="${campaign.campaignID}"/><input type="hidden" name="taskStatus" value="<c:out value='${param.taskStatus}'/>"/>
  <c:forEach var="n" items="isEnabled,taskID,custID,userID,batchNum,callCount,qaResult,createTimeFrom,createTimeTo,callTimeFrom,callTimeTo"><input type="hidden" name="${n}" value="<c:out value='${param[n]}'/>"/></c:forEach>
  Unassign up to <input type="text" name="batchUnAssignNum" value="10"/> tasks <input type="submit" value="Unassign"/>
</form>
<p><a href="taskAssignLoad.action?campaignID=${campaign.campaignID}&actionType=batchAssign">Assign in bulk</a>
  <a href="taskDataExport.action?campaignID=${campaign.campaignID}">Export</a></p>
</c:if>
</body></html>
