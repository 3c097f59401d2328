<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Instance search</title></head><body>
<h2>Instance search ${defText}</h2>
<form method="post" action="searchInsts.action">
  <p>Process <select name="defKey"><option value=""></option><c:forEach var="d" items="${defList}"><option value="${d.defKey}" <c:if test="${d.defKey == param.defKey}">selected="selected"</c:if>>${d.defText}</option></c:forEach></select>
  State <select name="instState"><option value=""></option><c:forEach var="s" items="${instStateList}"><option value="${s.nodeCode}">${s.nodeName}</option></c:forEach></select></p>
  <p>Updated from <input name="processFromTime" value="${processFromTime}"/> to <input name="processToTime" value="${processToTime}"/> by <input name="processBy"/></p>
  <p>Created from <input name="createFromTime" value="${createFromTime}"/> to <input name="createToTime" value="${createToTime}"/> by <input name="createBy"/></p>
  <p>Customer <input name="custID"/> Instance <input name="instID"/></p>
  <input type="submit" value="Search"/> <input type="submit" formaction="instDataExport.action" value="Export"/>
</form></body></html>
