<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Direct mail ${record.interactionID}</title></head><body>
<h2>Direct mail ${record.interactionID}</h2>
<c:forEach var="e" items="${not empty errorMessage ? errorMessage : (not empty errorMsg ? errorMsg : errMap)}"><p class="error">${e.key}: <c:out value="${e.value}"/></p></c:forEach>
<table border="1"><tr><th>interactionID</th><td><c:out value="${record.interactionBean.interactionID}"/></td></tr><tr><th>custID</th><td><c:out value="${record.interactionBean.custID}"/></td></tr><tr><th>receiver</th><td><c:out value="${record.receiver}"/></td></tr><tr><th>address</th><td><c:out value="${record.address}"/></td></tr><tr><th>zipCode</th><td><c:out value="${record.zipCode}"/></td></tr><tr><th>contactPhone</th><td><c:out value="${record.contactPhone}"/></td></tr><tr><th>postTag</th><td><c:out value="${record.postTag}"/></td></tr><tr><th>stateDesc</th><td><c:out value="${record.interactionBean.stateDesc}"/></td></tr><tr><th>createBy</th><td><c:out value="${record.interactionBean.createBy}"/></td></tr><tr><th>createTime</th><td><c:out value="${record.interactionBean.createTime}"/></td></tr><tr><th>provinceDesc</th><td><c:out value="${record.provinceDesc}"/></td></tr><tr><th>cityDesc</th><td><c:out value="${record.cityDesc}"/></td></tr><tr><th>countyDesc</th><td><c:out value="${record.countyDesc}"/></td></tr><tr><th>receiverGender</th><td><c:out value="${record.receiverGender}"/></td></tr></table>
<p>Last state: ${lastState}</p>
<c:if test="${record.interactionBean.state == 'sending'}"><form method="post" action="/acrm/interaction/modifySendState.action">
<input type="hidden" name="interactionID" value="${record.interactionID}"/>
state <select name="state"><option value="successed">successed</option><option value="failed">failed</option></select> remark <input name="remark"/>
<input type="submit" value="Set sending result"/></form></c:if>
<form method="post" action="/acrm/post/sendEdit.action">
<input type="hidden" name="interactionID" value="${record.interactionID}"/>
<input type="hidden" name="entrance" value="${param.entrance}"/>
<input type="hidden" name="query_state" value="${param.query_state}"/>
<input type="hidden" name="instID" value="${param.instID}"/>
custID <input name="custID" value="<c:out value="${record.interactionBean.custID}"/>"/><br/>
receiver <input name="receiver" value="<c:out value="${record.receiver}"/>"/><br/>
receiver_gender <input name="receiver_gender" value="<c:out value="${record.receiverGender}"/>"/><br/>
province <input name="province" value="<c:out value="${record.province}"/>"/><br/>
city <input name="city" value="<c:out value="${record.city}"/>"/><br/>
county <input name="county" value="<c:out value="${record.county}"/>"/><br/>
address <input name="address" value="<c:out value="${record.address}"/>"/><br/>
zipCode <input name="zipCode" value="<c:out value="${record.zipCode}"/>"/><br/>
contact_phone <input name="contact_phone" value="<c:out value="${record.contactPhone}"/>"/><br/>
postTag <input name="postTag" value="<c:out value="${record.postTag}"/>"/><br/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${record.interactionBean.remark}"/></textarea><br/>
actionType <input name="actionType" value="<c:out value="${param.operFlag == 'audit' ? 'approve' : 'send'}"/>"/><br/>
<input type="submit" value="Save"/></form>
</body></html>
