<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Mail account</title></head><body>
<h2>Mail account</h2>
<c:forEach var="e" items="${errList}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${operFlag}"/>
mailAccount.accountID <input name="mailAccount.accountID" value="<c:out value="${mailAccount.accountID}"/>"/><br/>
mailAccount.displayName <input name="mailAccount.displayName" value="<c:out value="${mailAccount.displayName}"/>"/><br/>
mailAccount.userName <input name="mailAccount.userName" value="<c:out value="${mailAccount.userName}"/>"/><br/>
mailAccount.password <input name="mailAccount.password" value="<c:out value="${mailAccount.password}"/>"/><br/>
mailAccount.loginSPA <input name="mailAccount.loginSPA" value="<c:out value="${mailAccount.loginSPA}"/>"/><br/>
mailAccount.pop3Server <input name="mailAccount.pop3Server" value="<c:out value="${mailAccount.pop3Server}"/>"/><br/>
mailAccount.pop3Port <input name="mailAccount.pop3Port" value="<c:out value="${mailAccount.pop3Port}"/>"/><br/>
mailAccount.pop3SSL <input name="mailAccount.pop3SSL" value="<c:out value="${mailAccount.pop3SSL}"/>"/><br/>
mailAccount.smtpServer <input name="mailAccount.smtpServer" value="<c:out value="${mailAccount.smtpServer}"/>"/><br/>
mailAccount.smtpPort <input name="mailAccount.smtpPort" value="<c:out value="${mailAccount.smtpPort}"/>"/><br/>
mailAccount.smtpSSL <input name="mailAccount.smtpSSL" value="<c:out value="${mailAccount.smtpSSL}"/>"/><br/>
mailAccount.smtpNeedVerify <input name="mailAccount.smtpNeedVerify" value="<c:out value="${mailAccount.smtpNeedVerify}"/>"/><br/>
mailAccount.smtpVerifyType <input name="mailAccount.smtpVerifyType" value="<c:out value="${mailAccount.smtpVerifyType}"/>"/><br/>
mailAccount.verifyUserName <input name="mailAccount.verifyUserName" value="<c:out value="${mailAccount.verifyUserName}"/>"/><br/>
mailAccount.verifyPassowd <input name="mailAccount.verifyPassowd" value="<c:out value="${mailAccount.verifyPassowd}"/>"/><br/>
mailAccount.verifySPA <input name="mailAccount.verifySPA" value="<c:out value="${mailAccount.verifySPA}"/>"/><br/>
mailAccount.overTimeLen <input name="mailAccount.overTimeLen" value="<c:out value="${mailAccount.overTimeLen}"/>"/><br/>
mailAccount.bakTimeLen <input name="mailAccount.bakTimeLen" value="<c:out value="${mailAccount.bakTimeLen}"/>"/><br/>
mailAccount.state <input name="mailAccount.state" value="<c:out value="${mailAccount.state}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
