<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Assign mail ${interactionBean.interactionID}</title></head><body>
<h2>Assign mail ${interactionBean.interactionID}</h2>
<form method="post" action="recvAssignSubmit.action">
<input type="hidden" name="interactionID" value="${interactionBean.interactionID}"/>
<select name="assignUserID"><c:forEach var="u" items="${userList}"><option value="${u.userID}"><c:out value="${u.userID} ${u.userName}"/></option></c:forEach></select>
<input type="submit" value="Assign"/></form>
</body></html>
