<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Quality checks</title></head><body>
<h2>Quality checks</h2>
<form method="get" action="qaInstList.action">
<p>Form <select name="qaFormID"><option value=""></option><c:forEach var="f" items="${qaFormList}">
<option value="${f.id}">${f.formName}</option></c:forEach></select></p>
<p>Source <select name="qaSrc"><option value="task">campaign task</option><option value="inst">case</option></select>
 business <select name="busiKey"><option value=""></option>
<c:forEach var="c" items="${campaignList}"><option value="${c.campaignID}">${c.campaignName}</option></c:forEach>
<c:forEach var="d" items="${defList}"><option value="${d.defKey}">${d.defKey}</option></c:forEach></select></p>
<p>Agent <input name="agentID"/> from <input name="fromTime" value="${fromTime}"/> to <input name="toTime" value="${toTime}"/></p>
<p>Data form ID <input name="dataFormID"/> (<a href="loadSearchFormItem.action?qaSrc=task">fields of the search form</a>)</p>
<input type="submit" value="Search"/>
</form>
</body></html>
