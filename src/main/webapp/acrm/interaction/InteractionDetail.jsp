<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Interaction</title></head><body>
<h2>Interaction</h2>
<table border="1"><tr><th>interactionID</th><td><c:out value="${interaction.interactionID}"/></td></tr><tr><th>custID</th><td><c:out value="${interaction.custID}"/></td></tr><tr><th>interactionTypeDesc</th><td><c:out value="${interaction.interactionTypeDesc}"/></td></tr><tr><th>interactionDirDesc</th><td><c:out value="${interaction.interactionDirDesc}"/></td></tr><tr><th>stateDesc</th><td><c:out value="${interaction.stateDesc}"/></td></tr><tr><th>createBy</th><td><c:out value="${interaction.createBy}"/></td></tr><tr><th>createTime</th><td><c:out value="${interaction.createTime}"/></td></tr><tr><th>processBy</th><td><c:out value="${interaction.processBy}"/></td></tr><tr><th>assignType</th><td><c:out value="${interaction.assignType}"/></td></tr><tr><th>assignExpr</th><td><c:out value="${interaction.assignExpr}"/></td></tr><tr><th>remark</th><td><c:out value="${interaction.remark}"/></td></tr></table>
<form method="post" action="save.action">
<input type="hidden" name="interactionID" value="${param.interactionID}"/>
remark <textarea name="remark" rows="4" cols="60"><c:out value="${interaction.remark}"/></textarea><br/>
<input type="submit" value="Save remark"/></form>
<form method="post" action="bindInstance.action">
<input type="hidden" name="interactionID" value="${param.interactionID}"/>
instID <input name="instID" value="<c:out value="${param.instID}"/>"/><br/>
<input type="submit" value="Bind to process instance"/></form>
</body></html>
