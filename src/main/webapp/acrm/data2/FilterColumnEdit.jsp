<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="c" value="${filterColumn}"/>
<html><head><title>Export filter</title></head><body>
<h2>Filter ${c.id} (${c.fieldBean.fieldCode})</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="filterColumnSave.action">
<input type="hidden" name="exportColumnID" value="${c.id}"/>
<p>Name <input name="columnName" value="<c:out value='${c.columnName}'/>"/> Width <input name="width" value="${c.width}"/>
 Columns <input name="colSpan" value="${c.colSpan}"/> Rows <input name="rowSpan" value="${c.rowSpan}"/></p>
<p>Background <input name="bkColor" value="<c:out value='${c.bkColor}'/>"/> Font colour <input name="fontColor" value="<c:out value='${c.fontColor}'/>"/></p>
<p>Mandatory <select name="isMandatory"><option value=""></option><option value="1" ${c.isMandatory == '1' ? 'selected' : ''}>Yes</option><option value="0" ${c.isMandatory == '0' ? 'selected' : ''}>No</option></select>
 Access <select name="accessType"><option value=""></option><c:forEach var="v" items="write,read"><option ${v == c.accessType ? 'selected' : ''}>${v}</option></c:forEach></select></p>
<p>Operator <select name="filterOperators"><option value=""></option><c:forEach var="p" items="${operatorList}"><option value="${p.nodeCode}" ${p.nodeCode == c.filterOperators ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 Default <input name="filterDefaultValue" value="<c:out value='${c.filterDefaultValue}'/>"/></p>
<p>Check method <input name="validateMethod" value="<c:out value='${c.validateMethod}'/>"/> name <input name="validateMethodName" value="<c:out value='${c.validateMethodName}'/>"/> position <input name="validateMethodPos" value="<c:out value='${c.validateMethodPos}'/>"/></p>
<c:if test="${param.operFlag != 'view'}"><input type="submit" value="Save"/></c:if>
</form>
<p><a href="filterColumnList.action?configID=${c.configBean.id}">Filters</a></p>
</body></html>
