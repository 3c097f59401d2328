<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Campaign tasks</title></head><body>
<h3>Campaign tasks</h3>
<form action="taskList.action" method="post">
  <table>
    <tr><th>Campaign</th><td><select name="campaignID"><option value="">All</option>
      <c:forEach var="cp" items="${campaignList}"><option value="${cp.campaignID}"><c:out value="${cp.campaignName}"/></option></c:forEach></select></td></tr>
    <tr><th>Status</th><td><select name="taskStatus"><option value="">All</option>
      <c:forEach var="s" items="${statusList}"><option value="${s.statusCode}"><c:out value="${s.statusName}"/></option></c:forEach></select></td></tr>
    <tr><th>Enabled</th><td><select name="isEnabled"><option value="">All</option><option value="1">yes</option><option value="0">no</option></select></td></tr>
    <tr><th>Task ID</th><td><input type="text" name="taskID"/></td></tr>
    <tr><th>Customer ID</th><td><input type="text" name="custID" value="<c:out value='${param.custID}'/>"/></td></tr>
    <tr><th>User ID</th><td><input type="text" name="userID"/></td></tr>
    <tr><th>Batch</th><td><input type="text" name="batchNum"/></td></tr>
    <tr><th>Calls</th><td><input type="text" name="callCount"/></td></tr>
    <tr><th>QA result</th><td><select name="qaResult"><option value="">All</option><option value="1">passed</option><option value="0">not passed</option></select></td></tr>
    <tr><th>Created (yyyy-MM-dd)</th><td><input type="text" name="createTimeFrom"/> - <input type="text" name="createTimeTo"/></td></tr>
    <tr><th>Called (yyyy-MM-dd)</th><td><input type="text" name="callTimeFrom"/> - <input type="text" name="callTimeTo"/></td></tr>
  </table>
  <input type="submit" value="Search"/>
</form>
</body></html>
