<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Jump</title></head><body>
<h2>Jump after ${itemBean.itemName}</h2>
<form method="get" action="jumpConditionLoad.action">
<input type="hidden" name="itemID" value="${itemBean.id}"/>
<input type="hidden" name="configID" value="${jumpConfigBean.id}"/>
<p>Go to <select name="nextFieldID"><c:forEach var="n" items="${nextItemList}">
<option value="${n.fieldBean.id}" ${n.fieldBean.id == jumpConfigBean.nextFieldID ? 'selected' : ''}>${n.itemName}</option></c:forEach></select></p>
<input type="submit" value="Conditions"/>
</form>
</body></html>
