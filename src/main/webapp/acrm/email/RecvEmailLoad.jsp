<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Incoming mail ${record.interactionID}</title></head><body>
<h2>Incoming mail ${record.interactionID}</h2>
<table border="1"><tr><th>interactionID</th><td><c:out value="${record.interactionID}"/></td></tr><tr><th>accountID</th><td><c:out value="${record.accountID}"/></td></tr><tr><th>sender</th><td><c:out value="${record.sender}"/></td></tr><tr><th>sendTime</th><td><c:out value="${record.sendTime}"/></td></tr><tr><th>mailSubject</th><td><c:out value="${record.mailSubject}"/></td></tr><tr><th>custID</th><td><c:out value="${record.interactionBean.custID}"/></td></tr><tr><th>stateDesc</th><td><c:out value="${record.interactionBean.stateDesc}"/></td></tr><tr><th>processBy</th><td><c:out value="${record.interactionBean.processBy}"/></td></tr><tr><th>receiver</th><td><c:out value="${record.receiver}"/></td></tr><tr><th>cc</th><td><c:out value="${record.cc}"/></td></tr><tr><th>plainText</th><td><c:out value="${record.plainText}"/></td></tr></table>
<div>${record.mailBody}</div>
<table border="1"><tr><th>fileIndex</th><th>orgFileName</th><th>saveFileName</th></tr>
<c:forEach var="r" items="${attachFileList}"><tr><td><c:out value="${r.fileIndex}"/></td><td><c:out value="${r.orgFileName}"/></td><td><a href="<c:url value='/servlet/FileDownloadServlet'><c:param name='fileClass' value='recvmail'/><c:param name='fileName' value='${r.saveFileName}'/><c:param name='fileDesc' value='${r.orgFileName}'/></c:url>"><c:out value="${r.saveFileName}"/></a></td></tr></c:forEach></table>
<p><a href="/acrm/email/sendLoad.action?actionType=reply&recvMailID=${record.interactionID}">Reply</a></p>
</body></html>
