<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Task nodes</title></head><body><h2>Task nodes</h2>
<table border="1"><tr><th>Name</th><th>Text</th><th>Type</th></tr>
<c:forEach var="n" items="${taskNodeList}"><tr><td>${n.name}</td><td>${n.text}</td><td>${n.type}</td></tr></c:forEach></table></body></html>
