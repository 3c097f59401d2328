<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Warning</title></head><body>
<p class="warning">${PAGE_WARN_MESSAGE}</p>
</body></html>
