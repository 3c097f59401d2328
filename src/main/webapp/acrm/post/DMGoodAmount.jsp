<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Goods amount</title></head><body>
<h2>Goods amount</h2>
<table border="1"><c:forEach var="f" items="${DM_GOODS}"><tr><th>${f.key}</th><td><c:out value="${f.value}"/></td></tr></c:forEach></table>
<form method="post" action="modifyGoodAmount.action">
<input type="hidden" name="recordID" value="${param.recordID}"/>
<input type="hidden" name="actionView" value="1"/>
openFlag <select name="openFlag"><option value="add">add</option><option value="subtract"${param.openFlag == 'subtract' ? ' selected' : ''}>subtract</option><option value="reset"${param.openFlag == 'reset' ? ' selected' : ''}>reset</option></select><br/>
amount <input name="amount" value="<c:out value="${param.amount}"/>"/><br/>
<input type="submit" value="Change amount"/></form>
</body></html>
