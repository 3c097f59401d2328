<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Screen actions</title></head><body>
<h2>Screen actions of ${definitionPO.defKey}: ${definitionPO.defText}</h2>
<p><a href="load.action?operFlag=add&amp;defKey=${definitionPO.defKey}">Add</a></p>
<table border="1"><tr><th>ID</th><th>Name</th><th>Text</th><th>Instance state</th><th>URL</th><th>JS</th><th></th></tr>
<c:forEach var="a" items="${actionList}"><tr><td>${a.actionID}</td><td>${a.actionName}</td><td>${a.actionText}</td><td>${a.instState}</td><td><c:out value="${a.actionUrl}"/></td><td><c:out value="${a.actionJS}"/></td>
<td><a href="load.action?operFlag=modify&amp;defKey=${definitionPO.defKey}&amp;actionID=${a.actionID}">edit</a>
 <a href="delete.action?defKey=${definitionPO.defKey}&amp;actionID=${a.actionID}">delete</a></td></tr></c:forEach>
</table></body></html>
