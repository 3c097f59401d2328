<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="db" value="${empty sourceDBBean ? destDBBean : sourceDBBean}"/>
<html><head><title>Database</title></head><body>
<h2>${empty sourceDBBean ? 'Destination' : 'Source'} database of <c:out value="${db.configBean.configName}"/></h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="${empty sourceDBBean ? 'destDBSave' : 'sourceDBSave'}.action">
<input type="hidden" name="configID" value="${db.configBean.id}"/>
<p>Type <select name="dbType"><option value=""></option><c:forEach var="p" items="${dbTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == db.dbType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Host <input name="dbIP" value="<c:out value='${db.dbIP}'/>"/> Port <input name="dbPort" value="<c:out value='${db.dbPort}'/>"/></p>
<p>Database <input name="dbName" value="<c:out value='${db.dbName}'/>"/></p>
<p>User <input name="dbUser" value="<c:out value='${db.dbUser}'/>"/> Password <input type="password" name="dbPass" value="<c:out value='${db.dbPass}'/>"/></p>
<p>Table <input name="tableName" value="<c:out value='${db.tableName}'/>"/></p>
<p>Filter <input name="filter" value="<c:out value='${db.filter}'/>"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
