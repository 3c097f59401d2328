<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>New direct mail</title></head><body>
<h2>New direct mail</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Provinces: <c:forEach var="p" items="${provinceList}">${p.nodeID}=<c:out value="${p.nodeName}"/>; </c:forEach></p>
<form method="post" action="sendCreate.action">
<input type="hidden" name="operFlag" value="save"/>
<input type="hidden" name="instID" value="${param.instID}"/>
<input type="hidden" name="recordID" value="${param.recordID}"/>
custID <input name="custID" value="<c:out value="${custID}"/>"/><br/>
receiver <input name="receiver" value="<c:out value="${receiver}"/>"/><br/>
receiver_gender <input name="receiver_gender" value="<c:out value="${receiver_gender}"/>"/><br/>
province <input name="province" value="<c:out value="${province}"/>"/><br/>
city <input name="city" value="<c:out value="${city}"/>"/><br/>
county <input name="county" value="<c:out value="${county}"/>"/><br/>
address <input name="address" value="<c:out value="${address}"/>"/><br/>
zipCode <input name="zipCode" value="<c:out value="${zipCode}"/>"/><br/>
contact_phone <input name="contact_phone" value="<c:out value="${contact_phone}"/>"/><br/>
needAudit <input name="needAudit" value="<c:out value="${param.needAudit}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${param.remark}"/></textarea><br/>
<input type="submit" value="Create"/></form>
</body></html>
