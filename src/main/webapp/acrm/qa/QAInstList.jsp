<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Quality checks</title></head><body>
<h2>Quality checks</h2>
<table border="1"><tr><th>ID</th><th>Source</th><th>Record</th><th>Form</th><th>Agent</th><th>Score</th><th>By</th><th>Time</th></tr>
<c:forEach var="q" items="${instanceList}">
<tr><td><a href="qaDetail.action?qaSrc=${q.qaSrc}&amp;srcID=${q.srcID}&amp;qaFormID=${q.formID}">${q.qaID}</a></td>
<td>${q.qaSrcDesc}</td><td>${q.srcID}</td><td>${q.formName}</td><td>${q.agentName}</td><td>${q.totalScore}</td><td>${q.createByName}</td><td>${q.createTime}</td></tr>
</c:forEach>
</table>
<%@ include file="/acrm/commons/Pager.jspf" %>
</body></html>
