<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Contents</title></head><body>
<h2>Contents for layout item <c:out value="${layoutItemBean.itemName}"/></h2>
<table border="1"><tr><th>Kind</th><th>ID</th><th>Name</th><th></th></tr>
<c:forEach var="l" items="${layoutList}"><tr><td>layout</td><td>${l.id}</td><td><c:out value="${l.layoutName}"/></td><td></td></tr></c:forEach>
<c:forEach var="g" items="${formGroupList}"><tr><td>form group</td><td>${g.id}</td><td><c:out value="${g.groupName}"/></td><td><a href="contentList.action?operFlag=form&amp;formGroupID=${g.id}&amp;layoutItemID=${param.layoutItemID}">forms</a></td></tr></c:forEach>
<c:forEach var="f" items="${formList}"><tr><td>form</td><td>${f.id}</td><td><c:out value="${f.formName}"/></td><td><a href="contentList.action?operFlag=formAction&amp;formID=${f.id}&amp;layoutItemID=${param.layoutItemID}">actions</a></td></tr></c:forEach>
<c:forEach var="a" items="${formActionList}"><tr><td>action</td><td>${a.id}</td><td><c:out value="${a.actionName}"/></td><td></td></tr></c:forEach>
</table></body></html>
