<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Campaigns</title></head><body>
<h3>Campaigns</h3>
<form action="campaignList.action" method="post">
  Name <input type="text" name="campaignName"/>
  Status <select name="campaignStatus"><option value="">All</option><option value="0">Inactive</option><option value="1">Active</option><option value="2">Dropped</option></select>
  Type <select name="campaignType"><option value="">All</option>
    <c:forEach var="t" items="${campaignTypeList}"><option value="${t.nodeCode}"><c:out value="${t.nodeName}"/></option></c:forEach></select>
  <input type="submit" value="Search"/>
</form>
<p><a href="campaignLoad.action?operFlag=add">New campaign</a></p>
</body></html>
