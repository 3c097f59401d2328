<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- What can be done with department param.groupID (parent param.parentID). --%>
<c:set var="g" value="${param.groupID}"/>
<a href="view.action?groupID=${g}&amp;parentID=${param.parentID}">view</a>
<a href="list.action?parentID=${g}">sub-departments</a>
<a href="load.action?operFlag=modify&amp;groupID=${g}&amp;parentID=${param.parentID}">edit</a>
<a href="load.action?operFlag=add&amp;parentID=${g}">add sub-department</a>
<a href="delete.action?groupID=${g}&amp;parentID=${param.parentID}">delete</a>
<a href="viewUsers.action?groupID=${g}">users</a>
<a href="<c:url value='/acrm/accredit/user/batchAssignRolesLoad.action'/>?groupID=${g}">roles for its users</a>
<a href="reportGrantLoad.action?groupID=${g}&amp;busiType=report">reports</a>
<a href="processGrantLoad.action?groupID=${g}&amp;busiType=bpm2">processes</a>
<a href="campaignGrantLoad.action?groupID=${g}&amp;busiType=campaign2">campaigns</a>
<a href="formGroupGrantLoad.action?groupID=${g}&amp;busiType=formGroup">form groups</a>
<a href="repositoryClassGrantLoad.action?groupID=${g}&amp;busiType=repoClass">knowledge classes</a>
