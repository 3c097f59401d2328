<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>Campaign</title></head><body>
<h3>Campaign</h3>
<c:if test="${not empty errorMessage}"><ul><c:forEach var="e" items="${errorMessage}"><li>${e.key}: ${e.value}</li></c:forEach></ul></c:if>
<form action="campaignSave.action" method="post">
  <input type="hidden" name="operFlag" value="${empty campaign.campaignID ? 'add' : 'modify'}"/>
  <input type="hidden" name="campaignID" value="${campaign.campaignID}"/>
  <table>
    <tr><th>Program</th><td><select name="campaignProgramID"><option value=""></option>
      <c:forEach var="p" items="${campaignProgramList}"><option value="${p.id}" ${p.id == campaign.campaignProgramID ? 'selected' : ''}><c:out value="${p.progName}"/></option></c:forEach></select></td></tr>
    <tr><th>Type</th><td><select name="campaignType"><option value=""></option>
      <c:forEach var="t" items="${campaignTypeList}"><option value="${t.nodeCode}" ${t.nodeCode == campaign.campaignType ? 'selected' : ''}><c:out value="${t.nodeName}"/></option></c:forEach></select></td></tr>
    <tr><th>Name</th><td><input type="text" name="campaignName" value="<c:out value='${campaign.campaignName}'/>"/></td></tr>
    <tr><th>Description</th><td><textarea name="campaignDesc"><c:out value="${campaign.campaignDesc}"/></textarea></td></tr>
    <tr><th>Status</th><td><select name="campaignStatus"><c:forEach var="s" items="0,1,2"><option value="${s}" ${s == campaign.campaignStatus ? 'selected' : ''}>${s}</option></c:forEach></select></td></tr>
    <tr><th>Priority</th><td><input type="text" name="campaignPriority" value="${campaign.campaignPriority}"/></td></tr>
    <tr><th colspan="2">Outbound (OB) campaigns</th></tr>
    <tr><th>Max calls</th><td><input type="text" name="maxCallTimes" value="${campaign.maxCallTimes}"/></td></tr>
    <tr><th>Survey form</th><td><select name="surveyFormID"><option value=""></option>
      <c:forEach var="f" items="${surveyFormList}"><option value="${f.id}" ${f.id == campaign.surveyFormID ? 'selected' : ''}><c:out value="${f.formName}"/></option></c:forEach></select></td></tr>
    <tr><th>QA form</th><td><select name="qaFormID"><option value=""></option>
      <c:forEach var="f" items="${qaFormList}"><option value="${f.id}" ${f.id == campaign.qaFormID ? 'selected' : ''}><c:out value="${f.formName}"/></option></c:forEach></select></td></tr>
    <tr><th>Data form</th><td><select name="dataFormID"><option value=""></option>
      <c:forEach var="f" items="${dataFormList}"><option value="${f.id}" ${f.id == campaign.dataFormID ? 'selected' : ''}><c:out value="${f.formName}"/></option></c:forEach></select></td></tr>
    <tr><th>Layout</th><td><select name="layoutID"><option value=""></option>
      <c:forEach var="l" items="${layoutList}"><option value="${l.id}" ${l.id == campaign.layoutID ? 'selected' : ''}><c:out value="${l.layoutName}"/></option></c:forEach></select></td></tr>
    <tr><th>Launch type</th><td><select name="launchType">
      <c:forEach var="t" items="${launchTypeList}"><option value="${t.nodeCode}" ${t.nodeCode == campaign.launchType ? 'selected' : ''}><c:out value="${t.nodeName}"/></option></c:forEach></select></td></tr>
    <tr><th>Data load conditions</th><td><input type="text" name="dataLoadConditions" value="<c:out value='${campaign.dataLoadConditions}'/>"/></td></tr>
    <tr><th>Remove duplicate tasks</th><td><select name="isAutoDedupTask"><option value=""></option><option value="1" ${campaign.isAutoDedupTask == '1' ? 'selected' : ''}>yes</option><option value="0" ${campaign.isAutoDedupTask == '0' ? 'selected' : ''}>no</option></select></td></tr>
    <tr><th>Avoid harass (days)</th><td><input type="text" name="avoidHarassInterval" value="${campaign.avoidHarassInterval}"/></td></tr>
    <tr><th>Avoid harass statuses</th><td><c:forEach var="s" items="${taskStatusList}"><label><input type="checkbox" name="avoidHarassStatus" value="${s.statusCode}" ${fn:contains(',' += campaign.avoidHarassStatus += ',', ',' += s.statusCode += ',') ? 'checked' : ''}/><c:out value="${s.statusName}"/></label> </c:forEach></td></tr>
    <tr><th>Excluded campaigns</th><td><c:forEach var="e" items="${campaignList}"><label><input type="checkbox" name="excludeCampaigns" value="${e.campaignID}" ${not empty excludeCampaignMap[e.campaignID] ? 'checked' : ''}/><c:out value="${e.campaignName}"/></label> </c:forEach></td></tr>
    <tr><th>Quota percent</th><td><input type="text" name="quotaPercent" value="${campaign.quotaPercent}"/></td></tr>
    <tr><th>Quota statuses</th><td><c:forEach var="s" items="${taskStatusList}"><label><input type="checkbox" name="quotaStatus" value="${s.statusCode}" ${fn:contains(campaign.quotaStatus, ',' += s.statusCode += ',') ? 'checked' : ''}/><c:out value="${s.statusName}"/></label> </c:forEach></td></tr>
    <tr><th>Assign tasks automatically</th><td><select name="isAutoAssignTask"><option value=""></option><option value="1" ${campaign.isAutoAssignTask == '1' ? 'selected' : ''}>yes</option><option value="0" ${campaign.isAutoAssignTask == '0' ? 'selected' : ''}>no</option></select></td></tr>
    <tr><th colspan="2">Other campaigns</th></tr>
    <tr><th>Template ID</th><td><input type="text" name="templateID" value="<c:out value='${campaign.templateID}'/>"/></td></tr>
    <tr><th>DM pack ID</th><td><input type="text" name="dmPackID" value="${campaign.dmPackID}"/></td></tr>
  </table>
  <input type="submit" value="Save"/>
</form>
</body></html>
