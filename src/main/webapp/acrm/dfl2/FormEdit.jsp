<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form</title></head><body>
<h2>Form <c:out value="${formBean.formName}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty formBean.id ? 'add' : 'modify'}"/><input type="hidden" name="formID" value="${formBean.id}"/>
<input type="hidden" name="formGroupID" value="${formBean.formGroupBean.id}"/><input type="hidden" name="tableID" value="${formBean.tableBean.id}"/>
<p>Name <input name="formName" value="<c:out value="${formBean.formName}"/>"/>
 Type <select name="formType"><c:forEach var="t" items="search,list,add,modify,detail"><option ${t == formBean.formType ? 'selected' : ''}>${t}</option></c:forEach></select>
 Resolve <select name="resolveType"><c:forEach var="t" items="form,surveyWhole,surveyOneByOne,qa"><option ${t == formBean.resolveType ? 'selected' : ''}>${t}</option></c:forEach></select></p>
<p>Columns <input name="rowCols" value="${formBean.rowCols}" size="3"/> Page size <input name="pageSize" value="${formBean.pageSize}" size="3"/>
 Enabled <input name="isEnabled" value="${formBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${formBean.seqNum}" size="4"/></p>
<p>Remark <input name="remark" value="<c:out value="${formBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
