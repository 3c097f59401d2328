<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Skill group report</title></head><body><h2>Skill group report</h2>
<form method="post" action="<c:url value='/cti/splitReportExecute.action'/>">
<input type="hidden" name="projectCode" value="<c:out value='${param.projectCode}'/>"/>
<table>
<tr><td>Report</td><td><select name="reportType"><option value="daily">Daily</option><option value="monthly">Monthly</option><option value="interval" ${param.reportType == 'interval' ? 'selected' : ''}>By time of day</option></select></td></tr>
<tr><td>Interval (minutes)</td><td><input type="text" name="interval" value="${param.reportType == 'interval' ? callInterval : ''}"/> (empty for daily and monthly reports)</td></tr>
<tr><td>Skill groups</td><td><c:forEach var="s" items="${splitList}"><label><input type="checkbox" name="split" value="${s.splitID}"/> <c:out value="${s.splitName}"/></label> </c:forEach></td></tr>

<tr><td>From (yyyy-MM for a monthly report)</td><td><input type="text" name="startTime" value="yyyy-MM-dd"/> hour <input type="text" name="startHour" size="2" value="00"/> minute <input type="text" name="startMinute" size="2" value="00"/></td></tr>
<tr><td>To (yyyy-MM for a monthly report)</td><td><input type="text" name="endTime" value="yyyy-MM-dd"/> hour <input type="text" name="endHour" size="2" value="23"/> minute <input type="text" name="endMinute" size="2" value="59"/></td></tr>
<tr><td></td><td><label><input type="checkbox" name="operFlag" value="export"/> Export to Excel</label> <input type="submit" value="Run"/></td></tr>
</table>
</form></body></html>
