<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Task search</title></head><body>
<h2>Task search</h2>
<form method="post" action="${requestScope['javax.servlet.forward.request_uri']}">
  <p>Process <select name="defKey"><option value=""></option><c:forEach var="d" items="${defList}"><option value="${d.defKey}">${d.defText}</option></c:forEach></select>
  Node <select name="taskNodeName"><option value=""></option><c:forEach var="n" items="${taskNodeList}"><option value="${n.name}">${n.text}</option></c:forEach></select>
  State <input name="taskState"/></p>
  <p>From <input name="fromTime" value="${fromTime}"/> to <input name="toTime" value="${toTime}"/> Customer <input name="custID"/> Instance <input name="instID"/></p>
  <input type="submit" value="Search"/>
</form></body></html>
