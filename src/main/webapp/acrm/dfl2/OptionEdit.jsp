<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Option</title></head><body>
<h2>Option <c:out value="${optionBean.id}"/><c:if test="${not empty parentOptionBean}"> under <c:out value="${parentOptionBean.optionName}"/></c:if></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty optionBean.createTime ? 'add' : 'modify'}"/><input type="hidden" name="oldOptionID" value="${oldOptionID}"/>
<input type="hidden" name="fieldID" value="${optionBean.fieldID}"/><input type="hidden" name="namespaceID" value="${optionBean.namespaceID}"/>
<input type="hidden" name="ownerType" value="${optionBean.ownerType}"/><input type="hidden" name="parentID" value="${optionBean.parentID}"/>
<p>ID <input name="optionID" value="${optionBean.id}"/> Name <input name="optionName" value="<c:out value="${optionBean.optionName}"/>"/>
 Enabled <input name="isEnabled" value="${optionBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${optionBean.seqNum}" size="4"/></p>
<input type="submit" value="Save"/></form></body></html>
