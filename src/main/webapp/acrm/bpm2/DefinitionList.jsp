<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Process definitions</title></head><body>
<h2>Process definitions</h2>
<form method="post" action="${pageContext.request.contextPath}/servlet/FileUploadServlet" enctype="multipart/form-data">
  <input type="hidden" name="target" value="/bpm2/definitionUpload.action"/>
  <select name="operFlag"><option value="add">new definition</option><option value="modify">new version</option></select>
  <input type="file" name="uploadFileName"/> <input type="submit" value="Upload"/>
</form>
<p><a href="definitionList.action?operFlag=order">Order</a> | <a href="definitionList.action?operFlag=createInstance">Start a process</a>
 | <a href="searchInsts.action?operFlag=init">Instances</a> | <a href="searchPersonnalActiveTasks.action?operFlag=init">My tasks</a>
 | <a href="searchPoolActiveTasks.action?operFlag=init">Pool tasks</a></p>
<table border="1">
<tr><th>Key</th><th>Name</th><th>Version</th><th>File</th><th>Status</th><th>Data table</th><th>Deployed</th><th>Order</th><th></th></tr>
<c:forEach var="d" items="${definitionList}">
<tr><td>${d.defKey}</td><td>${d.defText}</td><td>${d.versionNo}</td><td>${d.defFile}</td><td>${d.status}</td><td>${d.dataFormCode}</td>
<td>${d.deployTime}</td><td>${d.defOrder}</td>
<td><a href="updateDefinition.action?operFlag=init&amp;defKey=${d.defKey}">edit</a>
 <a href="deployDefintion.action?defKey=${d.defKey}">deploy</a>
 <a href="undeployDefinition.action?defKey=${d.defKey}">undeploy</a>
 <a href="deleteDefinition.action?defKey=${d.defKey}">delete</a>
 <a href="list.action?defKey=${d.defKey}">actions</a>
 <a href="itemDefineList.action?tableCode=${d.dataFormCode}">fields</a>
 <a href="refreshTaskNodeList.action?defKey=${d.defKey}">task nodes</a>
 <a href="loadSearchFormItem.action?defKey=${d.defKey}">search items</a>
 <a href="startInstance.action?defKey=${d.defKey}">start</a>
 <a href="taskCreateGuide.action?tableCode=${d.dataFormCode}">create tasks</a></td></tr>
</c:forEach>
</table></body></html>
