<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Search items</title></head><body><h2>Search items</h2>
<table border="1"><tr><th>Code</th><th>Name</th><th>Show type</th></tr>
<c:forEach var="i" items="${queryItemList}"><tr><td>${i.code}</td><td>${i.name}</td><td>${i.showType}</td></tr></c:forEach></table></body></html>
