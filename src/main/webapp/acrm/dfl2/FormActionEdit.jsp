<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form action</title></head><body>
<h2>Form action <c:out value="${formActionBean.actionName}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="<c:url value='/servlet/FileUploadServlet'/>" enctype="multipart/form-data">
<input type="hidden" name="target" value="/dfl2/formAction/save.action"/>
<input type="hidden" name="operFlag" value="${empty formActionBean.id ? 'add' : 'modify'}"/><input type="hidden" name="formActionID" value="${formActionBean.id}"/>
<input type="hidden" name="formID" value="${formActionBean.formBean.id}"/>
<p>Name <input name="actionName" value="<c:out value="${formActionBean.actionName}"/>"/> Type (0 basic, 1 business) <input name="actionType" value="${formActionBean.actionType}" size="2"/>
 Code <input name="actionCode" value="${formActionBean.actionCode}"/> Enabled <input name="isEnabled" value="${formActionBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${formActionBean.seqNum}" size="4"/></p>
<p>URL <input name="actionURL" value="<c:out value="${formActionBean.actionURL}"/>" size="60"/> Show type <input name="showType" value="${formActionBean.showType}" size="4"/>
 Is action <input name="isAction" value="${formActionBean.isAction}" size="2"/> Position <input name="showPosition" value="${formActionBean.showPosition}" size="4"/> Icon <input type="file" name="actionIcon"/></p>
<p>Target show type (0 form, 1 URL) <input name="targetShowType" value="${formActionBean.targetShowType}" size="2"/>
 Target form <select name="targetFormID"><option value=""></option><c:forEach var="f" items="${targetFormList}"><option value="${f.id}" ${f.id == formActionBean.targetFormID ? 'selected' : ''}><c:out value="${f.formName}"/></option></c:forEach></select>
 Target URL <input name="targetURL" value="<c:out value="${formActionBean.targetURL}"/>"/></p>
<p>Show condition <input name="actionShowCondition" value="<c:out value="${formActionBean.actionShowCondition}"/>"/> Check script <input name="actionValidateJS" value="<c:out value="${formActionBean.actionValidateJS}"/>"/>
 Check before save <input name="actionValidatePreSave" value="<c:out value="${formActionBean.actionValidatePreSave}"/>"/> Remark <input name="remark" value="<c:out value="${formActionBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
