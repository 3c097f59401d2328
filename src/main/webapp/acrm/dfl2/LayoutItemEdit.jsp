<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Layout item</title></head><body>
<h2>Layout item <c:out value="${layoutItemBean.itemName}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty layoutItemBean.id ? 'add' : 'modify'}"/><input type="hidden" name="layoutItemID" value="${layoutItemBean.id}"/><input type="hidden" name="layoutID" value="${layoutItemBean.layoutID}"/>
<p>Name <input name="itemName" value="<c:out value="${layoutItemBean.itemName}"/>"/> Page <input name="pageIndex" value="${layoutItemBean.pageIndex}" size="2"/> Order <input name="seqNum" value="${layoutItemBean.seqNum}" size="4"/></p>
<p>Content <select name="contentType"><c:forEach var="t" items="form,layout,customize"><option ${t == layoutItemBean.contentType ? 'selected' : ''}>${t}</option></c:forEach></select>
 ID <input name="contentID" value="${layoutItemBean.contentID}"/> (<c:forEach var="k" items="layout,formGroup"><a href="contentList.action?operFlag=${k}&amp;layoutItemID=${layoutItemBean.id}">${k}s</a> </c:forEach>)
 URL <input name="contentURL" value="<c:out value="${layoutItemBean.contentURL}"/>"/></p>
<p>Load action <input name="loadActionID" value="${layoutItemBean.loadActionID}"/> URL parameters <input name="urlParams" value="<c:out value="${layoutItemBean.urlParams}"/>"/> Load at once <input name="isAutoLoad" value="${layoutItemBean.isAutoLoad}" size="2"/></p>
<input type="submit" value="Save"/></form></body></html>
