<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Quality check result</title></head><body>
<h2>${qaFormBean.formName}: ${qaInstance.qaSrc} ${qaInstance.srcID}</h2>
<p>Agent ${qaInstance.agentName}, total score ${qaInstance.totalScore}, by ${qaInstance.updateByName} ${qaInstance.updateTime}</p>
<p>${qaInstance.generalRemark}</p>
<table border="1"><tr><th>Class</th><th>Item</th><th>Score</th><th>Remark</th></tr>
<c:forEach var="i" items="${qaFormBean.formItemList}">
<tr><td>${itemClassMap[i.classBean.id].className}</td><td>${i.itemName}</td>
<td>${qaRecord.fieldValueMapByCode[i.fieldCode]}</td><td>${qaRemarkMap[i.fieldBean.id]}</td></tr>
</c:forEach>
</table>
<p><a href="qaLoad.action?qaSrc=${qaInstance.qaSrc}&amp;srcID=${qaInstance.srcID}&amp;qaFormID=${qaInstance.formID}">Change</a></p>
</body></html>
