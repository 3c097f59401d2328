<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Done</title></head><body>
<h2>Done</h2>
<p class="success"><c:out value="${empty PAGE_PROMPT_MESSAGE ? 'The operation succeeded.' : PAGE_PROMPT_MESSAGE}"/></p>
<p><a href="javascript:history.back()">Back</a> | <a href="<c:url value='/acrm/menu/MainFrame.jsp'/>">Start page</a></p>
</body></html>
