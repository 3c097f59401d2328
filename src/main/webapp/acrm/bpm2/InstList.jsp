<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Instances</title></head><body>
<h2>Instances</h2>
<c:if test="${haveActiveInst == 'true'}"><p>The customer ${custID} has active instances.
 <a href="startInstance.action?defKey=${empty defKey ? param.defKey : defKey}&amp;custID=${custID}&amp;superInstID=${empty superInstID ? param.superInstID : superInstID}&amp;instSource=${param.instSource}&amp;operFlag=${param.operFlag}&amp;skipFlag=true">Start a new one anyway</a></p></c:if>
<table border="1"><tr><th>ID</th><th>Process</th><th>Customer</th><th>State</th><th>Node</th><th>Started</th><th>By</th><th>Updated</th></tr>
<c:forEach var="i" items="${instList}"><tr><td><a href="getInstDetail.action?instID=${i.instID}">${i.instID}</a></td><td>${i.defText}</td><td>${i.custID}</td>
<td>${i.instStateDesc}</td><td>${i.curNodeText}</td><td>${i.startTime}</td><td>${i.createBy}</td><td>${i.updateTime}</td></tr></c:forEach>
</table>
<%@ include file="/acrm/commons/Pager.jspf" %>
</body></html>
