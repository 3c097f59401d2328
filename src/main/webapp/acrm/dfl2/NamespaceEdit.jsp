<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Option namespace</title></head><body>
<h2>Option namespace <c:out value="${namespaceBean.id}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="namespaceSave.action">
<input type="hidden" name="operFlag" value="${empty namespaceBean.createTime ? 'add' : 'modify'}"/>
<p>ID <input name="namespaceID" value="${namespaceBean.id}"/> Name <input name="namespaceName" value="<c:out value="${namespaceBean.namespaceName}"/>"/>
 Tree (1/0) <input name="isTreeShow" value="${namespaceBean.isTreeShow}" size="2"/> Order <input name="seqNum" value="${namespaceBean.seqNum}" size="4"/></p>
<input type="submit" value="Save"/></form></body></html>
