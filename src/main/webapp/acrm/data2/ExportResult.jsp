<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<c:set var="h" value="${historyBean}"/>
<html><head><title>Export</title></head><body>
<h2>Export ${h.id} of <c:out value="${h.configBean.configName}"/>: ${h.exportState}</h2>
<p>User ${h.userID}, ${h.startTime} to ${h.endTime}, rows ${h.totalRecord}, file <c:out value="${h.savedFileName}"/></p>
<c:if test="${not empty h.errorMessage}"><p class="error"><c:out value="${h.errorMessage}"/></p></c:if>
<p>Query: <c:out value="${h.executeSQL}"/></p>
<c:if test="${not empty h.savedFileName && h.configBean.destDataType != 'database'}"><c:url var="href" value="/servlet/FileDownloadServlet"><c:param name="fileName" value="${h.savedFileName}"/><c:param name="fileDesc" value="${h.configBean.configName}"/><c:param name="fileClass" value="export"/></c:url><p><a href="${href}">Download</a></p></c:if>
<c:if test="${h.configBean.destDataType == 'database'}"><p><a href="${d}/exportExec/exportOriginRecordList.action?configID=${h.configBean.id}&historyID=${h.id}">Exported rows</a></p></c:if>
</body></html>
