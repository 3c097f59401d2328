<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Reports, processes, campaigns or form groups of a user (UserAction) or of a department (GroupAction, which sets
     currentGroup): read* granted by others, user* or group* granted, valid* grantable; for a user, group* through departments. --%>
<c:choose>
<c:when test="${param.busiType == 'report'}"><c:set var="kind" value="Report"/><c:set var="key" value="reportID"/><c:set var="name" value="reportName"/></c:when>
<c:when test="${param.busiType == 'bpm2'}"><c:set var="kind" value="Process"/><c:set var="key" value="defKey"/><c:set var="name" value="defText"/></c:when>
<c:when test="${param.busiType == 'campaign2'}"><c:set var="kind" value="Campaign"/><c:set var="key" value="campaignID"/><c:set var="name" value="campaignName"/></c:when>
<c:otherwise><c:set var="kind" value="FormGroup"/><c:set var="key" value="id"/><c:set var="name" value="groupName"/></c:otherwise>
</c:choose>
<c:set var="dept" value="${not empty currentGroup}"/>
<html><head><title>Grants</title><script src="<c:url value='/acrm/accredit/checks.js'/>"></script></head><body>
<h2><c:out value="${param.busiType}"/> grants of <c:out value="${dept ? currentGroup.nodeName : param.userID}"/></h2>
<form method="post" action="${dept ? 'groupBusinessSave.action' : 'userAssignSave.action'}" onsubmit="return joinChecked(this, 'busiKeys')">
<c:choose><c:when test="${dept}"><input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/></c:when>
<c:otherwise><input type="hidden" name="userID" value="<c:out value='${param.userID}'/>"/><input type="hidden" name="operFlag" value="<c:out value='${param.operFlag}'/>"/><input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/></c:otherwise></c:choose>
<input type="hidden" name="busiType" value="<c:out value='${param.busiType}'/>"/><input type="hidden" name="busiKeys"/>
<table border="1"><tr><th></th><th>ID</th><th>Name</th></tr>
<c:forEach var="b" items="${requestScope['read'.concat(kind).concat('List')]}"><tr><td><input type="checkbox" name="node" value="${b[key]}" checked onclick="return false"/></td><td>${b[key]}</td><td><c:out value="${b[name]}"/> (granted by someone else) <a href="<c:url value='/acrm/accredit/user/assignUsersLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">users</a> <a href="<c:url value='/acrm/accredit/group/assignGroupsLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">departments</a></td></tr></c:forEach>
<c:forEach var="b" items="${requestScope[(dept ? 'group' : 'user').concat(kind).concat('List')]}"><tr><td><input type="checkbox" name="node" value="${b[key]}" checked/></td><td>${b[key]}</td><td><c:out value="${b[name]}"/> <a href="<c:url value='/acrm/accredit/user/assignUsersLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">users</a> <a href="<c:url value='/acrm/accredit/group/assignGroupsLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">departments</a></td></tr></c:forEach>
<c:forEach var="b" items="${requestScope['valid'.concat(kind).concat('List')]}"><tr><td><input type="checkbox" name="node" value="${b[key]}"/></td><td>${b[key]}</td><td><c:out value="${b[name]}"/> <a href="<c:url value='/acrm/accredit/user/assignUsersLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">users</a> <a href="<c:url value='/acrm/accredit/group/assignGroupsLoad.action?busiType=${param.busiType}&busiKey=${b[key]}'/>">departments</a></td></tr></c:forEach>
</table><input type="submit" value="Save"/></form>
<c:if test="${not dept}"><h3>Through the user's departments</h3>
<ul><c:forEach var="b" items="${requestScope['group'.concat(kind).concat('List')]}"><li>${b[key]} <c:out value="${b[name]}"/></li></c:forEach></ul></c:if>
</body></html>
