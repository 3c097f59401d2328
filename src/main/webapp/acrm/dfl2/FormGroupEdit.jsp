<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form group</title></head><body>
<h2>Form group <c:out value="${formGroupBean.groupName}"/></h2>
<c:forEach var="e" items="${PAGE_ERROR_MESSAGE}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty formGroupBean.id ? 'add' : 'modify'}"/><input type="hidden" name="formGroupID" value="${formGroupBean.id}"/>
<p>Name <input name="groupName" value="<c:out value="${formGroupBean.groupName}"/>"/> Type <input name="groupType" value="${formGroupBean.groupType}"/>
 Enabled <input name="isEnabled" value="${formGroupBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${formGroupBean.seqNum}" size="4"/></p>
<p>Table <c:choose><c:when test="${empty formGroupBean.tableBean}"><select name="tableID"><c:forEach var="t" items="${tableList}"><option value="${t.id}">${t.tableCode} <c:out value="${t.tableName}"/></option></c:forEach></select></c:when>
<c:otherwise>${formGroupBean.tableBean.tableCode}</c:otherwise></c:choose></p>
<p>Remark <input name="remark" value="<c:out value="${formGroupBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
