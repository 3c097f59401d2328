<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Business table</title></head><body>
<h2>Business table <c:out value="${tableBean.tableCode}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty tableBean.id ? 'add' : 'modify'}"/><input type="hidden" name="tableID" value="${tableBean.id}"/>
<p>Code <input name="tableCode" value="<c:out value="${tableBean.tableCode}"/>"/> Name <input name="tableName" value="<c:out value="${tableBean.tableName}"/>"/></p>
<p>Type <select name="tableType"><c:forEach var="t" items="entity,relation"><option ${t == tableBean.tableType ? 'selected' : ''}>${t}</option></c:forEach></select>
 Enabled <input name="isEnabled" value="${tableBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${tableBean.seqNum}" size="4"/></p>
<p>Key sequence type (0 sequence, blank none) <input name="seqType" value="${tableBean.seqType}" size="2"/>
 Key format <select name="pkFormat"><c:forEach var="p" items="${pkFormatList}"><option value="${p.nodeCode}" ${p.nodeCode == tableBean.pkFormat ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select></p>
<p>Key field <select name="pkFieldID"><option value=""></option><c:forEach var="f" items="${tableBean.fieldList}"><option value="${f.id}" ${f.id == tableBean.pkFieldID ? 'selected' : ''}>${f.fieldCode}</option></c:forEach></select></p>
<p>Remark <input name="remark" value="<c:out value="${tableBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
