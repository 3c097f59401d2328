<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Run report</title></head><body>
<h2><c:out value="${definition.reportName}"/></h2>
<p><c:out value="${definition.reportDesc}"/></p>
<c:forEach var="e" items="${errMsgMap}"><p class="error"><c:out value="${e.value}"/></p></c:forEach>
<form method="post" action="<c:url value='/report/execute.action'/>">
<input type="hidden" name="reportID" value="${definition.reportID}"/>
<input type="hidden" name="file" value="<c:out value='${reportFile}'/>"/>
<table>
<c:forEach var="i" items="${paramItemList}">
<tr><td><c:out value="${i.columnName}"/><c:if test="${i.isRequired == '1'}"> *</c:if></td><td>
<c:choose>
<c:when test="${not empty i.optionList}"><select name="${i.columnCode}"><option value=""></option><c:forEach var="o" items="${i.optionList}"><option value="<c:out value='${o.optionCode}'/>" ${o.optionCode == i.value ? 'selected' : ''}><c:out value="${o.optionName}"/></option></c:forEach></select></c:when>
<c:otherwise><input type="text" name="${i.columnCode}" value="<c:out value='${i.value}'/>"/></c:otherwise>
</c:choose></td></tr>
</c:forEach>
<tr><td></td><td><input type="submit" value="Run"/>
 <input type="submit" value="Excel" formaction="<c:url value='/report/exportToExcel.action?fileType=xls'/>"/></td></tr>
</table></form>
</body></html>
