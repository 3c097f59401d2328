<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Quality check</title></head><body>
<h2>${qaFormBean.formName}: ${param.qaSrc} ${param.srcID}</h2>
<p class="error">${PAGE_ERROR_MESSAGE}</p>
<table border="1"><tr><th>Call</th><th>Agent</th><th>Caller</th><th>Called</th><th>Start</th><th>End</th></tr>
<c:forEach var="k" items="${callList}"><tr><td>${k.callID}</td><td>${k.agentID}</td><td>${k.callerNum}</td><td>${k.calledNum}</td><td>${k.startTime}</td><td>${k.endTime}</td></tr></c:forEach>
</table>
<form method="post" action="qaSubmit.action">
<input type="hidden" name="qaSrc" value="${param.qaSrc}"/>
<input type="hidden" name="srcID" value="${param.srcID}"/>
<input type="hidden" name="qaFormID" value="${param.qaFormID}"/>
<p>Agent checked <input name="agentID" value="${qaInstance.agentID}"/><c:forEach var="u" items="${userList}"> ${u.userID}=${u.userName}</c:forEach></p>
<table border="1"><tr><th>Class</th><th>Item</th><th>Score</th><th>Remark</th></tr>
<c:forEach var="i" items="${qaFormBean.formItemList}">
<tr><td>${itemClassMap[i.classBean.id].className}</td><td>${i.itemName}</td>
<td><input name="${i.fieldCode}_score" value="${qaRecord.fieldValueMapByCode[i.fieldCode]}"/></td>
<td><input name="${i.fieldCode}_remark" value="${qaRemarkMap[i.fieldBean.id]}"/></td></tr>
</c:forEach>
</table>
<p>General remark <input name="generalRemark" size="60" value="${qaInstance.generalRemark}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
