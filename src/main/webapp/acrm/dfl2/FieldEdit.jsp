<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Field</title></head><body>
<h2>Field <c:out value="${fieldBean.fieldCode}"/> of table ${fieldBean.tableBean.tableCode}</h2>
<c:forEach var="e" items="${errorList}"><p style="color:red">${e.key}: ${e.value}</p></c:forEach>
<form method="post" action="save.action">
<input type="hidden" name="operFlag" value="${empty fieldBean.id ? 'add' : 'modify'}"/><input type="hidden" name="fieldID" value="${fieldBean.id}"/>
<input type="hidden" name="tableID" value="${empty fieldBean.tableBean ? param.tableID : fieldBean.tableBean.id}"/>
<p>Code <input name="fieldCode" value="${fieldBean.fieldCode}"/> Name <input name="fieldName" value="<c:out value="${fieldBean.fieldName}"/>"/>
 Enabled <input name="isEnabled" value="${fieldBean.isEnabled}" size="2"/> Order <input name="seqNum" value="${fieldBean.seqNum}" size="4"/></p>
<p>Data type <select name="dataType"><c:forEach var="p" items="${dataTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == fieldBean.dataType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 Length <input name="fieldLength" value="${fieldBean.fieldLength}" size="4"/> Decimals <input name="decimalLength" value="${fieldBean.decimalLength}" size="2"/>
 Mandatory <input name="isMandatory" value="${fieldBean.isMandatory}" size="2"/> Virtual <input name="isVirtual" value="${empty fieldBean.isVirtual ? '0' : fieldBean.isVirtual}" size="2"/></p>
<p>Show type <select name="showType"><c:forEach var="p" items="${showTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == fieldBean.showType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 Validation <select name="validateType"><option value="text">none</option><c:forEach var="p" items="${validateTypeList}"><option value="${p.nodeCode}" ${p.nodeCode == fieldBean.validateType ? 'selected' : ''}>${p.nodeName}</option></c:forEach></select>
 Regular expression <input name="regularExpr" value="<c:out value="${fieldBean.regularExpr}"/>"/></p>
<p>Option namespace <select name="optionNamespaceID"><option value=""></option><c:forEach var="n" items="${optionNameSpaceList}"><option value="${n.id}" ${n.id == fieldBean.optionNamespaceID ? 'selected' : ''}><c:out value="${n.namespaceName}"/></option></c:forEach></select>
 Option handler class <input name="optionHandler" value="${fieldBean.optionHandler}" size="50"/></p>
<p>Referenced table <select name="refTableCode"><option value=""></option><c:forEach var="t" items="${refTableList}"><option ${t.tableCode == fieldBean.refTableCode ? 'selected' : ''}>${t.tableCode}</option></c:forEach></select>
 key field <input name="refRelaFieldCode" value="${fieldBean.refRelaFieldCode}"/> shown field <input name="refDispFieldCode" value="${fieldBean.refDispFieldCode}"/>
 (<c:forEach var="k" items="refRela,refDisp,relaTabCode"><a href="loadRefContent.action?operFlag=${k}&amp;tableCode=${fieldBean.tableBean.tableCode}&amp;refTableCode=${fieldBean.refTableCode}">${k}</a> </c:forEach>)</p>
<p>Relation type <input name="relationType" value="${fieldBean.relationType}"/> relation table <input name="relationTableCode" value="${fieldBean.relationTableCode}"/></p>
<p>Default <input name="defaultValue" value="<c:out value="${fieldBean.defaultValue}"/>"/> Format <input name="format" value="<c:out value="${fieldBean.format}"/>"/> Remark <input name="remark" value="<c:out value="${fieldBean.remark}"/>"/></p>
<input type="submit" value="Save"/></form></body></html>
