<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Tree</title></head><body>
<h2><c:out value="${param.tableCode}"/></h2>
<pre><c:out value="${treeXML}"/></pre>
</body></html>
