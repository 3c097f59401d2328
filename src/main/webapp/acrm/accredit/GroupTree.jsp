<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Departments</title></head><body>
<h2>Departments</h2>
<jsp:include page="TreeChecks.jsp"><jsp:param name="xmlAttr" value="treeXML"/><jsp:param name="input" value="link"/><jsp:param name="href" value="list.action?parentID="/></jsp:include>
<p><a href="list.action">My departments</a></p>
</body></html>
