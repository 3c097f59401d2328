<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Search fields</title></head><body>
<table border="1"><tr><th>Field</th><th>Code</th></tr>
<c:forEach var="i" items="${queryItemList}"><tr><td>${i.itemName}</td><td>${i.fieldCode}</td></tr></c:forEach>
</table>
</body></html>
