<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="t" value="${exportTableBean}"/>
<html><head><title>Export table</title></head><body>
<h2>Export table of <c:out value="${configBean.configName}"/></h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="tableSave.action">
<input type="hidden" name="operFlag" value="${empty t.id ? 'add' : 'modify'}"/>
<input type="hidden" name="configID" value="${configBean.id}"/>
<input type="hidden" name="exportTableID" value="${t.id}"/>
<p>No. <input name="seqNum" value="${t.seqNum}"/></p>
<p>Table <select name="tableID"><option value=""></option><c:forEach var="b" items="${tableList}"><option value="${b.id}" ${b.id == t.tableBean.id ? 'selected' : ''}>${b.tableCode} <c:out value="${b.tableName}"/></option></c:forEach></select></p>
<c:if test="${not empty parentTableList}"><p>Parent <select name="parentTableID"><option value=""></option><c:forEach var="b" items="${parentTableList}"><option value="${b.id}" ${b.id == t.parentTableBean.id ? 'selected' : ''}>${b.tableBean.tableCode}</option></c:forEach></select></p></c:if>
<p>Primary <select name="isPrimary"><option value=""></option><option value="1" ${t.isPrimary == '1' ? 'selected' : ''}>Yes</option><option value="0" ${t.isPrimary == '0' ? 'selected' : ''}>No</option></select></p>
<p>Key field <input name="pkFieldCode" value="<c:out value='${t.pkFieldCode}'/>"/> Parent field <input name="refFieldCode" value="<c:out value='${t.refFieldCode}'/>"/></p>
<p>Order field <input name="orderFieldCode" value="<c:out value='${t.orderFieldCode}'/>"/> Max rows <input name="maxRecordCount" value="${t.maxRecordCount}"/></p>
<input type="submit" value="Save"/>
</form>
<c:forEach var="b" items="${tableList}"><p>${b.tableCode}: <c:forEach var="f" items="${b.fieldList}">${f.fieldCode} </c:forEach></p></c:forEach>
</body></html>
