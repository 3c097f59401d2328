<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Assign interaction ${interactionBean.interactionID}</title></head><body>
<h2>Assign interaction ${interactionBean.interactionID}</h2>
<c:forEach var="level" items="${cascadeGroups}"><p>Groups: <c:forEach var="g" items="${level}">${g.nodeID} <c:out value="${g.nodeName}"/>; </c:forEach></p></c:forEach>
<form method="post" action="/acrm/interaction/assign.action">
<input type="hidden" name="interactionID" value="${interactionBean.interactionID}"/>
<input type="hidden" name="entrance" value="${param.entrance}"/>
custID <input name="custID" value="<c:out value="${interactionBean.custID}"/>"/><br/>
assignType <input name="assignType" value="<c:out value="group"/>"/><br/>
assignExpr <input name="assignExpr" value="<c:out value=""/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${interactionBean.remark}"/></textarea><br/>
<input type="submit" value="Assign"/></form>
</body></html>
