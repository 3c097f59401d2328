<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Layout</title></head><body>
<h2>Layout <c:out value="${layoutBean.layoutName}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty layoutBean.id ? 'add' : 'modify'}"/><input type="hidden" name="layoutID" value="${layoutBean.id}"/>
<p>Name <input name="layoutName" value="<c:out value="${layoutBean.layoutName}"/>"/> Type (0 one page, 1 top-bottom, 2 left-right) <input name="layoutType" value="${layoutBean.layoutType}" size="2"/>
 Enabled <input name="isEnabled" value="${layoutBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${layoutBean.seqNum}" size="4"/></p>
<p>Page 0 <select name="page0Type"><c:forEach var="t" items="form,layout,customize,formAndCustomize"><option ${t == layoutBean.page0Type ? 'selected' : ''}>${t}</option></c:forEach></select>
 width <input name="page0Width" value="${layoutBean.page0Width}" size="4"/> maximized <input name="page0Maximize" value="${layoutBean.page0Maximize}" size="2"/>
 Page 1 <select name="page1Type"><c:forEach var="t" items="form,layout,customize,formAndCustomize"><option ${t == layoutBean.page1Type ? 'selected' : ''}>${t}</option></c:forEach></select></p>
<p>Remark <input name="remark" value="<c:out value="${layoutBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
