<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Campaigns</title></head><body>
<h3>Campaigns</h3>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Type</th><th>Status</th><th>Priority</th><th>Program</th><th>Survey</th><th></th></tr>
  <c:forEach var="cp" items="${campaignList}">
  <tr><td>${cp.campaignID}</td><td><a href="campaignDetail.action?campaignID=${cp.campaignID}"><c:out value="${cp.campaignName}"/></a></td>
    <td>${cp.campaignType}</td><td>${cp.campaignStatus}</td><td>${cp.campaignPriority}</td>
    <td><c:out value="${cp.campaignProgramDesc}"/></td><td><c:out value="${cp.surveyFormDesc}"/></td>
    <td><a href="campaignLoad.action?operFlag=modify&campaignID=${cp.campaignID}">Edit</a>
      <a href="campaignEnable.action?campaignID=${cp.campaignID}">Enable</a>
      <a href="campaignDisable.action?campaignID=${cp.campaignID}">Disable</a>
      <a href="campaignDrop.action?campaignID=${cp.campaignID}">Drop</a>
      <a href="campaignDelete.action?campaignID=${cp.campaignID}">Delete</a>
      <a href="taskList.action?campaignID=${cp.campaignID}">Tasks</a>
      <a href="dataLoadRule.action?campaignID=${cp.campaignID}">Extraction rules</a>
      <a href="loadRuleRunMode.action?campaignID=${cp.campaignID}">Run mode</a>
      <a href="manualRunTask.action?campaignID=${cp.campaignID}">Run rules now</a>
      <form action="campaignCopy.action" method="post" style="display:inline">
        <input type="hidden" name="campaignID" value="${cp.campaignID}"/><input type="text" name="campaignName" size="10"/><input type="submit" value="Copy"/></form></td></tr>
  </c:forEach>
</table>
<p><a href="campaignLoad.action?operFlag=add">New campaign</a></p>
</body></html>
