<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Options</title></head><body>
<h2>Options of ${fieldBean.fieldName}</h2>
<c:if test="${not empty optionTreeXML}"><pre><c:out value="${optionTreeXML}"/></pre></c:if>
<table border="1"><tr><th>Code</th><th>Option</th></tr>
<c:forEach var="o" items="${optionList}"><tr><td>${o.id}</td><td>${o.optionName}</td></tr></c:forEach>
</table>
</body></html>
