<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Edit definition</title></head><body>
<h2>Definition ${definitionPO.defKey}: ${definitionPO.defText}</h2>
<c:forEach var="e" items="${errorMessage}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="updateDefinition.action">
  <input type="hidden" name="defKey" value="${definitionPO.defKey}"/><input type="hidden" name="operFlag" value="save"/>
  <p>Stand-alone <select name="isStandAlone"><option value="1">yes</option>
    <option value="0" <c:if test="${definitionPO.isStandAlone == '0'}">selected="selected"</c:if>>no</option></select></p>
  <p>QA form <select name="qaFormID"><option value=""></option><c:forEach var="f" items="${qaFormList}">
    <option value="${f.id}" <c:if test="${f.id == definitionPO.qaFormID}">selected="selected"</c:if>>${f.formName}</option></c:forEach></select></p>
  <p>Case data table <input name="dataFormCode" value="${definitionPO.dataFormCode}"/></p>
  <input type="submit" value="Save"/>
</form></body></html>
