<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="c" value="${importColumn}"/>
<html><head><title>Import column</title></head><body>
<h2>Import column ${c.id} (${c.fieldCode})</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="columnSave.action">
<input type="hidden" name="importColumnID" value="${c.id}"/>
<p>Name <input name="columnName" value="<c:out value='${c.columnName}'/>"/></p>
<p>File column <input name="srcColumnName" value="<c:out value='${c.srcColumnName}'/>"/></p>
<p>Value type <select name="srcValueType"><option value=""></option><option value="name" ${c.srcValueType == 'name' ? 'selected' : ''}>Name</option><option value="code" ${c.srcValueType == 'code' ? 'selected' : ''}>Code</option></select></p>
<p>Update mode <select name="updateMode"><option value=""></option><option value="leave" ${c.updateMode == 'leave' ? 'selected' : ''}>Keep</option><c:forEach var="p" items="${updateModeList}"><option value="${p.nodeCode}" ${p.nodeCode == c.updateMode ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Update rule <input name="updateRuleExpr" value="<c:out value='${c.updateRuleExpr}'/>"/></p>
<p>Column type <select name="srcColumnType"><option value=""></option><c:forEach var="p" items="${srcColumnTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == c.srcColumnType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 length <input name="srcColumnMaxLen" value="${c.srcColumnMaxLen}"/> decimals <input name="srcColumnDecimalLen" value="${c.srcColumnDecimalLen}"/></p>
<p>Mandatory <select name="isMandatory"><option value=""></option><option value="1" ${c.isMandatory == '1' ? 'selected' : ''}>Yes</option><option value="0" ${c.isMandatory == '0' ? 'selected' : ''}>No</option></select></p>
<c:if test="${param.operFlag != 'view'}"><input type="submit" value="Save"/></c:if>
</form>
<p><a href="columnList.action?configID=${c.configBean.id}">Columns</a></p>
</body></html>
