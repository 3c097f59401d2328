<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Sort item</title></head><body>
<h2>Sort item ${sortItemBean.id}</h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="sortItemSave.action">
<input type="hidden" name="operFlag" value="${empty sortItemBean.id ? 'add' : 'modify'}"/><input type="hidden" name="sortItemID" value="${sortItemBean.id}"/>
<p>Field ID <input name="fieldID" value="${sortItemBean.fieldBean.id}"/> Direction <select name="sortType"><c:forEach var="t" items="asc,desc"><option ${t == sortItemBean.sortType ? 'selected' : ''}>${t}</option></c:forEach></select>
 Order <input name="seqNum" value="${sortItemBean.seqNum}" size="4"/></p>
<input type="submit" value="Save"/></form></body></html>
