<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Import configuration</title></head><body>
<h2>Import configuration</h2>
<c:forEach var="e" items="${errorList}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="configSave.action">
<input type="hidden" name="operFlag" value="${empty configBean.id ? 'add' : 'modify'}"/>
<input type="hidden" name="configID" value="${configBean.id}"/>
<p>No. <input name="seqNum" value="${configBean.seqNum}"/></p>
<p>Name <input name="configName" value="<c:out value='${configBean.configName}'/>"/></p>
<p>Source <select name="srcDataType"><option value=""></option><c:forEach var="p" items="${srcDataTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == configBean.srcDataType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Launch mode <select name="launchMode"><option value=""></option><c:forEach var="p" items="${launchModeList}"><option value="${p.nodeCode}" ${p.nodeCode == configBean.launchMode ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Frequency <select name="launchFreq"><option value=""></option><c:forEach var="p" items="${launchFreqList}"><option value="${p.nodeCode}" ${p.nodeCode == configBean.launchFreq ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Launch time <input name="launchTime" value="<c:out value='${configBean.launchTime}'/>"/></p>
<p>Expand class <input name="importExpandClass" value="<c:out value='${configBean.importExpandClass}'/>"/></p>
<p>Row pause (ms) <input name="rowElapsedTime" value="${configBean.rowElapsedTime}"/></p>
<p>Remark <input name="remark" value="<c:out value='${configBean.remark}'/>"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
