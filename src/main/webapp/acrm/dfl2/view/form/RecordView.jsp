<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Record</title></head><body>
<h2><c:out value="${formBean.formName}"/> ${record.recordID}</h2>
<table border="1"><c:forEach var="i" items="${formBean.formItemList}"><c:set var="f" value="${record.fieldMapByCode[i.fieldCode]}"/><tr><td><c:out value="${i.itemName}"/></td><td><c:out value="${empty f.valueDesc ? f.value : f.valueDesc}"/></td></tr></c:forEach></table>
<p><c:forEach var="a" items="${formBean.formActionList}"><c:if test="${not empty a.actionURL}"><a href="formView.action?formActionID=${a.id}&amp;recordID=${record.recordID}&amp;rootLayoutID=${param.rootLayoutID}"><c:out value="${a.actionName}"/></a> </c:if></c:forEach></p>
</body></html>
