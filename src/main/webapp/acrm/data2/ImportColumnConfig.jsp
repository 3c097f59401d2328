<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import fields</title></head><body>
<h2>Fields to import for <c:out value="${configBean.configName}"/></h2>
<c:forEach var="t" items="${importTableList}">
<h3>${t.tableBean.tableCode} <c:out value="${t.tableBean.tableName}"/></h3>
<table border="1"><tr><th>Field ID</th><th>Code</th><th>Name</th><th></th></tr>
<c:forEach var="f" items="${t.tableBean.fieldList}"><tr><td>${f.id}</td><td>${f.fieldCode}</td><td><c:out value="${f.fieldName}"/></td>
<td><a href="columnCopy.action?configID=${configBean.id}&fieldID=${f.id}">Add</a></td></tr></c:forEach>
</table>
</c:forEach>
<form method="post" action="columnsCopy.action"><input type="hidden" name="configID" value="${configBean.id}"/>
<p>Keep exactly these field IDs (comma separated) <input name="fieldIDs" size="60"/> <input type="submit" value="Save"/></p></form>
<p><a href="columnList.action?configID=${configBean.id}">Columns</a></p>
</body></html>
