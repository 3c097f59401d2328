<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Notice</title></head><body><h2>Notice</h2><p><c:out value="${PAGE_WARN_MESSAGE}"/></p></body></html>
