<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="c" value="${exportColumn}"/>
<html><head><title>Export column</title></head><body>
<h2>Export column ${c.id} (${c.fieldBean.fieldCode})</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="columnSave.action">
<input type="hidden" name="exportColumnID" value="${c.id}"/>
<p>Name <input name="columnName" value="<c:out value='${c.columnName}'/>"/> Width <input name="width" value="${c.width}"/></p>
<p>Background <input name="bkColor" value="<c:out value='${c.bkColor}'/>"/> Font colour <input name="fontColor" value="<c:out value='${c.fontColor}'/>"/></p>
<p>Value <select name="targetValueType"><option value=""></option><c:forEach var="v" items="name,code,all"><option ${v == c.targetValueType ? 'selected' : ''}>${v}</option></c:forEach></select>
 Split <select name="splitColumnType"><option value=""></option><c:forEach var="v" items="default,multiSel"><option ${v == c.splitColumnType ? 'selected' : ''}>${v}</option></c:forEach></select></p>
<p>Column type <select name="destColumnType"><option value=""></option><c:forEach var="p" items="${destColumnTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == c.destColumnType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 length <input name="destColumnMaxLen" value="${c.destColumnMaxLen}"/> decimals <input name="destColumnDecimalLen" value="${c.destColumnDecimalLen}"/></p>
<c:if test="${param.operFlag != 'view'}"><input type="submit" value="Save"/></c:if>
</form>
<p><a href="columnList.action?configID=${c.configBean.id}">Columns</a></p>
</body></html>
