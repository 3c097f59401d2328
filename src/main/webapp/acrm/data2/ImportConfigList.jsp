<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import configurations</title></head><body>
<h2>Import configurations</h2>
<p><a href="configLoad.action?operFlag=add">New configuration</a></p>
<table border="1">
<tr><th>ID</th><th>No.</th><th>Name</th><th>Source</th><th>Launch</th><th>Enabled</th><th>Remark</th><th></th></tr>
<c:forEach var="b" items="${configList}">
<tr><td>${b.id}</td><td>${b.seqNum}</td><td><c:out value="${b.configName}"/></td><td>${b.srcDataType}</td>
<td>${b.launchMode} ${b.launchFreq} ${b.launchTime}</td><td>${b.isEnabled}</td><td><c:out value="${b.remark}"/></td>
<td><a href="configLoad.action?configID=${b.id}">Edit</a>
 <c:if test="${b.srcDataType == 'database'}"><a href="sourceDBLoad.action?configID=${b.id}">Source database</a></c:if>
 <a href="tableList.action?configID=${b.id}">Tables</a>
 <a href="columnConfig.action?configID=${b.id}">Fields</a>
 <a href="columnList.action?configID=${b.id}">Columns</a>
 <a href="enableConfig.action?configID=${b.id}">Enable</a>
 <a href="disableConfig.action?configID=${b.id}">Disable</a>
 <a href="${d}/importExec/importInit.action?configID=${b.id}">Import</a>
 <a href="importHistoryList.action?configID=${b.id}&operFlag=init">History</a>
 <a href="configDelete.action?configID=${b.id}">Delete</a>
 <a href="/acrm/accredit/user/userPublishFunction.action?publishFlag=import&publishID=${b.id}">Publish to menu</a></td></tr>
</c:forEach>
</table>
</body></html>
