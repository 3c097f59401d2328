<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>User</title></head><body>
<c:set var="flag" value="${empty param.operFlag ? 'add' : param.operFlag}"/>
<h2>${flag == 'add' ? 'New user' : 'Edit user'}</h2>
<c:if test="${not empty errorMessage}"><ul class="error"><c:forEach var="e" items="${errorMessage}"><li><c:out value="${e.key}"/>: <c:out value="${e.value}"/></li></c:forEach></ul></c:if>
<form method="post" action="<c:url value='/acrm/accredit/user/save.action'/>">
<input type="hidden" name="operFlag" value="<c:out value='${flag}'/>"/>
<input type="hidden" name="groupID" value="<c:out value='${param.groupID}'/>"/>
<input type="hidden" name="roleID" value="<c:out value='${param.roleID}'/>"/>
<table>
<tr><td>User ID</td><td><c:choose><c:when test="${flag == 'add'}"><input type="text" name="userID" value="<c:out value='${user.userID}'/>"/> (the first password is shown once saved, and changed at first login)</c:when>
  <c:otherwise><c:out value="${user.userID}"/><input type="hidden" name="userID" value="<c:out value='${user.userID}'/>"/></c:otherwise></c:choose></td></tr>
<tr><td>Name</td><td><input type="text" name="userName" value="<c:out value='${user.userName}'/>"/></td></tr>
<tr><td>Gender</td><td><select name="gender"><option value=""></option><c:forEach var="p" items="${genderList}"><option value="${p.nodeCode}" ${p.nodeCode == user.gender ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></td></tr>
<tr><td>Level</td><td><c:choose><c:when test="${not empty userLevelList}"><select name="userLevel"><c:forEach var="p" items="${userLevelList}"><option value="${p.nodeCode}" ${p.nodeCode == user.userLevel ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></c:when>
  <c:otherwise><input type="text" name="userLevel" value="<c:out value='${user.userLevel}'/>"/></c:otherwise></c:choose></td></tr>
<tr><td>Site</td><td><select name="userSite"><option value=""></option><c:forEach var="p" items="${userSiteList}"><option value="${p.nodeCode}" ${p.nodeCode == user.userSite ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></td></tr>
<tr><td>Title</td><td><select name="userTitle"><option value=""></option><c:forEach var="p" items="${userTitleList}"><option value="${p.nodeCode}" ${p.nodeCode == user.userTitle ? 'selected' : ''}><c:out value="${p.nodeName}"/></option></c:forEach></select></td></tr>
<tr><td>Address</td><td><input type="text" name="address" value="<c:out value='${user.address}'/>"/></td></tr>
<tr><td>Phone</td><td><input type="text" name="phone" value="<c:out value='${user.phone}'/>"/></td></tr>
<tr><td>Mobile</td><td><input type="text" name="mobile" value="<c:out value='${user.mobile}'/>"/></td></tr>
<tr><td>Email</td><td><input type="text" name="email" value="<c:out value='${user.email}'/>"/></td></tr>
<tr><td>Agent ID</td><td><input type="text" name="agentID" value="<c:out value='${user.agentID}'/>"/></td></tr>
<tr><td>Agent phone</td><td><input type="text" name="agentPhone" value="<c:out value='${user.agentPhone}'/>"/></td></tr>
<tr><td>Password valid (days, -1: always)</td><td><input type="text" name="pwdPolicy" value="<c:out value='${empty user.pwdPolicy ? -1 : user.pwdPolicy}'/>"/></td></tr>
<tr><td>Remark</td><td><input type="text" name="remark" value="<c:out value='${user.remark}'/>"/></td></tr>
<tr><td></td><td><input type="submit" value="Save"/></td></tr>
</table></form>
</body></html>
