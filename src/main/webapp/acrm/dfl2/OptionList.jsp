<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Options</title></head><body>
<h2>Options<c:if test="${fieldBean.id != 0}"> of field ${fieldBean.fieldCode}</c:if><c:if test="${not empty param.namespaceID}"> in namespace ${param.namespaceID}</c:if><c:if test="${not empty optionBean}"> under <c:out value="${optionBean.optionName}"/></c:if></h2>
<c:if test="${not empty nameSpaceList}"><form method="get" action="list.action"><input type="hidden" name="fieldID" value="0"/>Namespace <select name="namespaceID"><c:forEach var="n" items="${nameSpaceList}"><option value="${n.id}"><c:out value="${n.namespaceName}"/></option></c:forEach></select><input type="submit" value="Show"/></form></c:if>
<c:set var="ns" value="${fieldBean.id == 0 ? param.namespaceID : fieldBean.optionNamespaceID}"/>
<c:if test="${not empty fieldBean}"><p><a href="load.action?operFlag=add&amp;fieldID=${fieldBean.id}&amp;namespaceID=${ns}&amp;parentID=${empty param.parentID ? '0' : param.parentID}">Add an option</a>
<c:if test="${not empty parentOptionBean}"> | <a href="list.action?fieldID=${fieldBean.id}&amp;namespaceID=${ns}&amp;parentID=${parentOptionBean.id}">Up</a></c:if></p></c:if>
<table border="1"><tr><th>ID</th><th>Name</th><th>Parent</th><th>Namespace</th><th>Enabled</th><th>Order</th><th></th></tr>
<c:forEach var="o" items="${childOptionBeanList}"><tr><td>${o.id}</td><td><c:out value="${o.optionName}"/></td><td>${o.parentID}</td><td><c:out value="${o.namespaceDesc}"/></td><td>${o.isEnabled}</td><td>${o.seqNum}</td>
<td><a href="load.action?fieldID=${o.fieldID}&amp;namespaceID=${o.namespaceID}&amp;optionID=${o.id}&amp;parentID=${o.parentID}">edit</a>
 <a href="list.action?fieldID=${fieldBean.id}&amp;namespaceID=${o.namespaceID}&amp;parentID=${o.id}">children</a>
 <a href="enable.action?fieldID=${o.fieldID}&amp;namespaceID=${o.namespaceID}&amp;optionID=${o.id}">enable</a> <a href="disable.action?fieldID=${o.fieldID}&amp;namespaceID=${o.namespaceID}&amp;optionID=${o.id}">disable</a>
 <a href="delete.action?fieldID=${o.fieldID}&amp;namespaceID=${o.namespaceID}&amp;optionID=${o.id}">delete</a></td></tr></c:forEach>
</table></body></html>
