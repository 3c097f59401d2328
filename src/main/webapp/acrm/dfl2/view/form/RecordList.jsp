<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Records</title></head><body>
<h2><c:out value="${empty pageFormBean ? formBean.formName : pageFormBean.formName}"/></h2>
<c:set var="s" value="${empty pageFormBean ? formBean : pageFormBean}"/>
<form method="post" action="formView.action"><input type="hidden" name="formID" value="${s.id}"/><input type="hidden" name="rootLayoutID" value="${param.rootLayoutID}"/>
<c:forEach var="i" items="${empty formItemList ? s.formItemList : formItemList}"><p><c:out value="${i.itemName}"/> <c:set var="v" value="${i.itemValue}"/><%@ include file="Item.jspf" %></p></c:forEach>
<c:forEach var="k" items="${classFormItemListMap}"><c:forEach var="i" items="${k.value}"><p><c:out value="${i.itemName}"/> <c:set var="v" value="${i.itemValue}"/><%@ include file="Item.jspf" %></p></c:forEach></c:forEach>
<c:if test="${pager.totalPages > 1}"><p>Page <input name="currentPage" value="${pager.currentPage}" size="3"/> of ${pager.totalPages}</p></c:if>
<c:forEach var="a" items="${s.formActionList}"><button type="submit" name="formActionID" value="${a.id}"><c:out value="${a.actionName}"/></button> </c:forEach>
</form>
<c:if test="${not empty pageFormBean}">
<table border="1"><tr><c:forEach var="g" items="${gridItemList}"><th><c:out value="${g.itemName}"/></th></c:forEach><th></th></tr>
<c:forEach var="r" items="${recordList}"><tr><c:forEach var="g" items="${gridItemList}"><c:set var="f" value="${r.fieldMapByCode[g.fieldCode]}"/><td><c:out value="${empty f.valueDesc ? f.value : f.valueDesc}"/></td></c:forEach>
<td><c:forEach var="a" items="${formBean.formActionList}"><a href="formView.action?formActionID=${a.id}&amp;recordID=${r.recordID}&amp;rootLayoutID=${param.rootLayoutID}&amp;searchFormID=${s.id}"><c:out value="${a.actionName}"/></a> </c:forEach></td></tr></c:forEach></table>
<p>Page ${pager.currentPage} of ${pager.totalPages}, ${pager.totalRows} rows</p></c:if>
</body></html>
