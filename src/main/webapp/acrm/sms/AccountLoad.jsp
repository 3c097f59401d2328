<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>SMS account</title></head><body>
<h2>SMS account</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<p>Vendors: <c:forEach var="v" items="${vendorList}">${v.id}=<c:out value="${v.vendorName}"/>; </c:forEach></p>
<form method="post" action="save.action">
<input type="hidden" name="accountID" value="${accountBean.id}"/>
accountDesc <input name="accountDesc" value="<c:out value="${accountBean.accountDesc}"/>"/><br/>
projectCode <input name="projectCode" value="<c:out value="${accountBean.projectCode}"/>"/><br/>
vendor <input name="vendor" value="<c:out value="${accountBean.vendor}"/>"/><br/>
userID <input name="userID" value="<c:out value="${accountBean.userID}"/>"/><br/>
password <input name="password" value="<c:out value="${accountBean.password}"/>"/><br/>
state <input name="state" value="<c:out value="${accountBean.state}"/>"/><br/>
mtURL <input name="mtURL" value="<c:out value="${accountBean.mtURL}"/>"/><br/>
sendClass <input name="sendClass" value="<c:out value="${accountBean.sendClass}"/>"/><br/>
spsc <input name="spsc" value="<c:out value="${accountBean.spsc}"/>"/><br/>
sa <input name="sa" value="<c:out value="${accountBean.sa}"/>"/><br/>
reportURL <input name="reportURL" value="<c:out value="${accountBean.reportURL}"/>"/><br/>
reportClass <input name="reportClass" value="<c:out value="${accountBean.reportClass}"/>"/><br/>
moURL <input name="moURL" value="<c:out value="${accountBean.moURL}"/>"/><br/>
recvClass <input name="recvClass" value="<c:out value="${accountBean.recvClass}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
