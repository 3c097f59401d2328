<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Quality check</title></head><body>
<h2>Quality check of ${param.qaSrc} ${param.srcID}</h2>
<p>Form ${qaFormID}
 <a href="qaLoad.action?qaSrc=${param.qaSrc}&amp;srcID=${param.srcID}&amp;qaFormID=${qaFormID}">Check</a>
 <a href="qaDetail.action?qaSrc=${param.qaSrc}&amp;srcID=${param.srcID}&amp;qaFormID=${qaFormID}">Result</a></p>
</body></html>
