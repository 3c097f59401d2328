<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Item class</title></head><body>
<h2>Item class <c:out value="${itemClassBean.className}"/><c:if test="${not empty parentItemClassBean}"> under <c:out value="${parentItemClassBean.className}"/></c:if></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty itemClassBean.id ? 'add' : 'modify'}"/><input type="hidden" name="itemClassID" value="${itemClassBean.id}"/>
<input type="hidden" name="formID" value="${itemClassBean.formBean.id}"/><input type="hidden" name="parentID" value="${itemClassBean.parentID}"/>
<p>Code <input name="classCode" value="${itemClassBean.classCode}"/> Name <input name="className" value="<c:out value="${itemClassBean.className}"/>"/>
 Enabled <input name="isEnabled" value="${itemClassBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${itemClassBean.seqNum}" size="4"/></p>
<input type="submit" value="Save"/></form></body></html>
