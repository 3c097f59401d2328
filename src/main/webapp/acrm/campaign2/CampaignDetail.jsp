<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Campaign</title></head><body>
<h3>Campaign <c:out value="${campaign.campaignName}"/></h3>
<table border="1">
  <tr><th>ID</th><td>${campaign.campaignID}</td></tr>
  <tr><th>Type</th><td>${campaign.campaignType}</td></tr>
  <tr><th>Status</th><td><c:out value="${campaign.campaignStatusDesc}"/></td></tr>
  <tr><th>Description</th><td><c:out value="${campaign.campaignDesc}"/></td></tr>
  <tr><th>Priority</th><td>${campaign.campaignPriority}</td></tr>
  <tr><th>Program</th><td><c:out value="${campaign.campaignProgramDesc}"/></td></tr>
  <tr><th>Launch type</th><td><c:out value="${campaign.launchTypeDesc}"/></td></tr>
  <tr><th>Max calls</th><td>${campaign.maxCallTimes}</td></tr>
  <tr><th>Survey form</th><td><c:out value="${campaign.surveyFormDesc}"/></td></tr>
  <tr><th>QA form</th><td><c:out value="${campaign.qaFormDesc}"/></td></tr>
  <tr><th>Data form</th><td><c:out value="${campaign.dataFormDesc}"/></td></tr>
  <tr><th>Layout</th><td><c:out value="${campaign.layoutDesc}"/></td></tr>
  <tr><th>Avoid harass</th><td>${campaign.avoidHarassInterval} <c:out value="${campaign.avoidHarassStatusDesc}"/></td></tr>
  <tr><th>Excluded campaigns</th><td><c:out value="${campaign.excludeCampaignsDesc}"/></td></tr>
  <tr><th>Quota</th><td>${campaign.quotaPercent}% <c:out value="${campaign.quotaStatusDesc}"/></td></tr>
  <tr><th>Template</th><td>${campaign.templateID} <c:out value="${campaign.templateName}"/></td></tr>
  <tr><th>DM pack</th><td>${campaign.dmPackID} <c:out value="${campaign.dmPackName}"/></td></tr>
</table>
<p><a href="campaignLoad.action?operFlag=modify&campaignID=${campaign.campaignID}">Edit</a>
  <a href="taskList.action?campaignID=${campaign.campaignID}">Tasks</a>
  <a href="taskAssignLoad.action?campaignID=${campaign.campaignID}&actionType=batchAssign">Assign tasks</a>
  <a href="dataLoadRule.action?campaignID=${campaign.campaignID}">Extraction rules</a>
  <a href="loadRuleRunMode.action?campaignID=${campaign.campaignID}">Run mode</a></p>
<c:if test="${not empty campaign.dataFormID}"><p><a href="taskCreateInfoMenualDFL.action?formID=${campaign.dataFormID}&campaignIDs=${campaign.campaignID}">Create tasks from the data form</a></p></c:if>
</body></html>
