<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Form item</title></head><body>
<h2>Item <c:out value="${itemBean.itemName}"/> of form <c:out value="${itemBean.formBean.formName}"/></h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="itemSave.action">
<input type="hidden" name="operFlag" value="${empty itemBean.id ? 'add' : 'modify'}"/><input type="hidden" name="itemID" value="${itemBean.id}"/><input type="hidden" name="formID" value="${itemBean.formBean.id}"/>
<p>Name <input name="itemName" value="<c:out value="${itemBean.itemName}"/>"/> Type <input name="itemType" value="${itemBean.itemType}" size="6"/>
 Field IDs <input name="itemFieldIDs" value="${itemBean.itemFieldIDs}"/> Order <input name="seqNum" value="${itemBean.seqNum}" size="4"/></p>
<p>Class <select name="classID"><option value=""></option><c:forEach var="k" items="${itemClassList}"><option value="${k.id}" ${k.id == itemBean.classBean.id ? 'selected' : ''}><c:out value="${k.className}"/></option></c:forEach></select>
 Show type <select name="showType"><c:forEach var="p" items="${showTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == itemBean.showType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 Access (0 read, 1 write) <input name="accessType" value="${itemBean.accessType}" size="2"/> Mandatory <input name="isMandatory" value="${itemBean.isMandatory}" size="2"/></p>
<p>Search operators <select name="filterOperators"><option value=""></option><c:forEach var="p" items="${operatorList}"><option value="${p.nodeCode}" ${p.nodeCode == itemBean.filterOperators ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 default <input name="filterDefaultValue" value="<c:out value="${itemBean.filterDefaultValue}"/>"/>
</p>
<p>Options of the item <c:forEach var="o" items="${optionList}"><input type="checkbox" name="itemOptionID" value="${o.id}" ${o.isItemOption == '1' ? 'checked' : ''}/><c:out value="${o.optionName}"/>
<input type="hidden" name="parentID_${o.id}" value="${o.parentID}"/><input type="hidden" name="oldOptionName_${o.id}" value="<c:out value="${o.optionName}"/>"/> </c:forEach></p>
<p>Width <input name="width" value="${itemBean.width}" size="4"/> Columns <input name="colSpan" value="${itemBean.colSpan}" size="2"/> Rows <input name="rowSpan" value="${itemBean.rowSpan}" size="2"/>
 Background <input name="bkColor" value="${itemBean.bkColor}" size="8"/> Font <input name="fontColor" value="${itemBean.fontColor}" size="8"/></p>
<p>Check method <input name="validateMethod" value="<c:out value="${itemBean.validateMethod}"/>"/> name <input name="validateMethodName" value="<c:out value="${itemBean.validateMethodName}"/>"/> position <input name="validateMethodPos" value="${itemBean.validateMethodPos}" size="4"/>
 Remark <input name="remark" value="<c:out value="${itemBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
