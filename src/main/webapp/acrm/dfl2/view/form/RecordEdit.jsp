<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Record</title></head><body>
<h2><c:out value="${formBean.formName}"/> ${record.recordID}</h2>
<c:forEach var="e" items="${errorList}"><p style="color:red"><c:out value="${e}"/></p></c:forEach>
<form method="post" action="saveRecord.action"><input type="hidden" name="formID" value="${formBean.id}"/><input type="hidden" name="recordID" value="${record.recordID}"/>
<input type="hidden" name="rootLayoutID" value="${param.rootLayoutID}"/><input type="hidden" name="instID" value="${param.instID}"/><input type="hidden" name="taskID" value="${param.taskID}"/>
<table border="1"><c:forEach var="i" items="${formBean.formItemList}"><c:set var="f" value="${record.fieldMapByCode[i.fieldCode]}"/><tr><td><c:out value="${i.itemName}"/>${i.isMandatory == '1' ? ' *' : ''}</td><td>
<c:choose><c:when test="${i.accessType == 'write'}"><c:set var="v" value="${f.value}"/><%@ include file="Item.jspf" %></c:when><c:otherwise><c:out value="${empty f.valueDesc ? f.value : f.valueDesc}"/></c:otherwise></c:choose></td></tr></c:forEach></table>
<c:forEach var="a" items="${formBean.formActionList}"><c:if test="${a.actionCode == 'save'}"><button type="submit" name="formActionID" value="${a.id}"><c:out value="${a.actionName}"/></button> </c:if></c:forEach>
</form></body></html>
