<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Create tasks</title></head><body>
<h2>Create tasks from ${formDefineBean.tableCode}</h2>
<form method="post" action="taskCreateExecute.action"><input type="hidden" name="tableCode" value="${formDefineBean.tableCode}"/>
 <p>Process <select name="defKey"><c:forEach var="d" items="${defList}"><option value="${d.defKey}">${d.defText}</option></c:forEach></select>
 Node <input name="taskNodeName"/> Leave by <input name="leaveTransition"/></p>
 <c:forEach var="i" items="${allItemList}"><p>${i.name} <input name="${i.code}"/></p></c:forEach>
 <input type="submit" value="Create"/></form></body></html>
