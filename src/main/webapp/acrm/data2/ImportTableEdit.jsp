<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import table</title></head><body>
<h2>Import table of <c:out value="${configBean.configName}"/></h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="tableSave.action">
<input type="hidden" name="operFlag" value="${empty importTableBean.id ? 'add' : 'modify'}"/>
<input type="hidden" name="configID" value="${configBean.id}"/>
<input type="hidden" name="importTableID" value="${importTableBean.id}"/>
<p>No. <input name="seqNum" value="${importTableBean.seqNum}"/></p>
<c:choose>
<c:when test="${not empty childTableList}">
<p>Table <select name="tableID"><option value=""></option><c:forEach var="t" items="${childTableList}"><option value="${t.id}" ${t.id == importTableBean.tableBean.id ? 'selected' : ''}>${t.tableCode} <c:out value="${t.tableName}"/></option></c:forEach></select></p>
</c:when>
<c:otherwise>
<p>Parent <select name="parentTableID"><option value=""></option><c:forEach var="t" items="${parentTableList}"><option value="${t.id}" ${t.id == importTableBean.parentTableBean.id ? 'selected' : ''}>${t.tableBean.tableCode}</option></c:forEach></select>
 (its child tables: <c:forEach var="t" items="${parentTableList}"><a href="loadContent.action?parentTableID=${t.id}">${t.tableBean.tableCode}</a> </c:forEach>)</p>
<p>Table ID <input name="tableID" value="${importTableBean.tableBean.id}"/> <c:out value="${importTableBean.tableBean.tableCode}"/></p>
</c:otherwise>
</c:choose>
<p>Primary <select name="isPrimary"><option value=""></option><option value="1" ${importTableBean.isPrimary == '1' ? 'selected' : ''}>Yes</option><option value="0" ${importTableBean.isPrimary == '0' ? 'selected' : ''}>No</option></select></p>
<p>Unique rule IDs <input name="userUniqueRules" value="<c:out value='${importTableBean.userUniqueRules}'/>"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
