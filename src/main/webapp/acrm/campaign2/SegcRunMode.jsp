<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Run mode</title></head><body>
<h3>Run mode of <c:out value="${Campaign2Bean.campaignName}"/></h3>
<p>Saved: ${runMode.launchMode} ${runMode.launchFreq} ${runMode.launchTime}</p>
<form action="ruleRunModeSave.action" method="post">
  <input type="hidden" name="campaignID" value="${Campaign2Bean.campaignID}"/>
  <table>
    <tr><th>Mode</th><td><select name="launchMode"><c:forEach var="m" items="${launchMode}"><option value="${m[0]}" ${m[0] == runMode.launchMode ? 'selected' : ''}>${m[1]}</option></c:forEach></select></td></tr>
    <tr><th>Time (schedule: yyyy-MM-dd HH:mm:ss)</th><td><input type="text" name="launchTime"/></td></tr>
    <tr><th>Frequency (cycle)</th><td><select name="launchFreq"><option value=""></option><c:forEach var="f" items="${launchFreq}"><option value="${f[0]}" ${f[0] == runMode.launchFreq ? 'selected' : ''}>${f[1]}</option></c:forEach></select></td></tr>
    <tr><th>Day of month</th><td><input type="text" name="monthly"/></td></tr>
    <tr><th>Weekday</th><td><select name="weekly"><option value=""></option><c:forEach var="w" items="${weekly}"><option value="${w[0]}">${w[1]}</option></c:forEach></select></td></tr>
    <tr><th>Hour</th><td><input type="text" name="daily"/></td></tr>
    <tr><th>Minute</th><td><input type="text" name="hourly"/></td></tr>
  </table>
  <input type="submit" value="Save"/>
</form>
</body></html>
