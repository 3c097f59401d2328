<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Extraction rules</title></head><body>
<h3>Extraction rules of <c:out value="${campaign.campaignName}"/></h3>
<%-- Every save posts all the rules the campaign keeps (row 0 of each list is a blank template row). --%>
<c:set var="template"><input type="hidden" name="custRuleId" value=""/><input type="hidden" name="field_connector" value=""/><input type="hidden" name="criteriaId" value=""/><input type="hidden" name="operator" value=""/><input type="hidden" name="refValues" value=""/><input type="hidden" name="activityRuleId" value=""/><input type="hidden" name="connector" value=""/><input type="hidden" name="campID" value=""/><input type="hidden" name="interChan" value=""/><input type="hidden" name="interDir" value=""/><input type="hidden" name="interStatus" value=""/><input type="hidden" name="isAttended" value=""/><input type="hidden" name="timeFormat" value=""/><input type="hidden" name="fromTime" value=""/><input type="hidden" name="toTime" value=""/><input type="hidden" name="timeAround" value=""/><input type="hidden" name="timeVal" value=""/><input type="hidden" name="timeUnit" value=""/></c:set>
<c:set var="custRows"><c:forEach var="r" items="${custRuleList}"><c:if test="${r.ruleType == 'cust'}"><input type="hidden" name="custRuleId" value="${r.id}"/><input type="hidden" name="field_connector" value="${r.connector}"/><input type="hidden" name="criteriaId" value="${r.criteriaId}"/><input type="hidden" name="operator" value="${r.operator}"/><input type="hidden" name="refValues" value="<c:out value='${r.refValues}'/>"/></c:if></c:forEach></c:set>
<c:set var="activityRows"><c:forEach var="a" items="${activityRuleList}"><input type="hidden" name="activityRuleId" value="${a.id}"/><input type="hidden" name="connector" value="${a.connector}"/><input type="hidden" name="campID" value="${a.refCcampaignId}"/><input type="hidden" name="interChan" value="${a.interChan}"/><input type="hidden" name="interDir" value="${a.interDir}"/><input type="hidden" name="interStatus" value="${a.interStatus}"/><input type="hidden" name="isAttended" value="${a.isAttended}"/><input type="hidden" name="timeFormat" value="${a.timeFormat}"/><input type="hidden" name="fromTime" value="${a.fromTime}"/><input type="hidden" name="toTime" value="${a.toTime}"/><input type="hidden" name="timeAround" value="${a.timeAround}"/><input type="hidden" name="timeVal" value="${a.timeVal}"/><input type="hidden" name="timeUnit" value="${a.timeUnit}"/></c:forEach></c:set>
<h4>Customer rules</h4>
<table border="1">
  <tr><th>#</th><th>Connector</th><th>Field</th><th>Operator</th><th>Values</th></tr>
  <c:forEach var="r" items="${custRuleList}"><tr><td>${r.seqNum}</td><td>${r.connector}</td><td><c:out value="${itemFieldMap[r.criteriaId].fieldName}"/> (${itemFieldMap[r.criteriaId].fieldCode})</td><td>${r.operator}</td><td><c:out value="${r.refValues}"/></td></tr></c:forEach>
</table>
<form action="dataLoadRuleSave.action" method="post">
  <input type="hidden" name="campaignID" value="${campaign.campaignID}"/>${template}${custRows}
  <input type="hidden" name="custRuleId" value=""/>
  <select name="field_connector"><option>AND</option><option>OR</option></select>
  <select name="criteriaId"><c:forEach var="f" items="${itemFieldMap}"><option value="${f.key}"><c:out value="${f.value.fieldName}"/> (${f.value.fieldCode})</option></c:forEach></select>
  <select name="operator"><c:forEach var="o" items="equal,notEqual,greaterThan,greaterEqual,lessEqual,lessThan,include,in"><option>${o}</option></c:forEach></select>
  <input type="text" name="refValues"/>
  ${activityRows}<input type="submit" value="Add customer rule"/>
</form>
<h4>Campaign history rules</h4>
<table border="1">
  <tr><th>#</th><th>Connector</th><th>Campaigns</th><th>Channel</th><th>Direction</th><th>Task statuses</th><th>Took part</th><th>Time</th></tr>
  <c:forEach var="a" items="${activityRuleList}"><tr><td>${a.seqNum}</td><td>${a.connector}</td><td>${a.refCcampaignId}</td><td>${a.interChan}</td><td>${a.interDir}</td><td>${a.interStatus}</td><td>${a.isAttended}</td><td>${a.timeFormat} ${a.fromTime} ${a.toTime}</td></tr></c:forEach>
</table>
<form action="dataLoadRuleSave.action" method="post">
  <input type="hidden" name="campaignID" value="${campaign.campaignID}"/>${template}${custRows}${activityRows}
  <input type="hidden" name="activityRuleId" value=""/>
  <select name="connector"><option>AND</option><option>OR</option></select>
  Campaign <select name="campID"><c:forEach var="cp" items="${campaignMap}"><option value="${cp.key}"><c:out value="${cp.value.campaignName}"/></option></c:forEach></select>
  Channel <input type="text" name="interChan" size="6"/> Direction <input type="text" name="interDir" size="3"/>
  Task statuses <input type="text" name="interStatus" size="6"/>
  Took part <select name="isAttended"><option value="1">yes</option><option value="0">no</option></select>
  Time <select name="timeFormat"><option value="">any</option><option value="1">between</option><option value="2">older than</option></select>
  <input type="text" name="fromTime" size="16"/> <input type="text" name="toTime" size="16"/>
  <input type="hidden" name="timeAround" value="before"/><input type="text" name="timeVal" size="3"/>
  <select name="timeUnit"><option>D</option><option>H</option><option>M</option></select>
  <input type="submit" value="Add history rule"/>
</form>
<form action="dataLoadRuleSave.action" method="post"><input type="hidden" name="campaignID" value="${campaign.campaignID}"/><input type="submit" value="Remove all rules"/></form>
<p><a href="loadRuleRunMode.action?campaignID=${campaign.campaignID}">Run mode</a> <a href="manualRunTask.action?campaignID=${campaign.campaignID}">Run now</a></p>
</body></html>
