<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Export</title></head><body>
<h2>Export with <c:out value="${configBean.configName}"/></h2>
<form method="post" action="queryRecord.action">
<input type="hidden" name="configID" value="${configBean.id}"/>
<c:forEach var="f" items="${filterColumnList}"><c:set var="n" value="${f.fieldBean.fieldCode}_${f.fieldBean.tableID}"/>
<p><c:out value="${f.columnName}"/> (${f.filterOperators}) <input name="${n}" value="<c:out value='${f.columnValue}'/>"/>
<c:if test="${f.filterOperators == 'between'}"> to <input name="${n}_endValue" value="<c:out value='${f.columnEndValue}'/>"/></c:if></p>
</c:forEach>
<c:if test="${empty filterColumnList}"><%-- the results: the filters as they were sent, and the page to show --%>
<c:forEach var="p" items="${param}"><c:if test="${not (p.key == 'configID' or p.key == 'operFlag' or p.key == 'currentPage' or p.key == 'startRow' or p.key == 'endRow' or p.key == 'fileType')}">
<p><c:out value="${p.key}"/> <input name="<c:out value='${p.key}'/>" value="<c:out value='${p.value}'/>"/></p></c:if></c:forEach>
<p>Page <input name="currentPage" value="<c:out value='${empty param.currentPage ? 1 : param.currentPage}'/>" size="3"/></p></c:if>
<p>Rows from <input name="startRow" size="5"/> count <input name="endRow" size="5"/>
 File type <select name="fileType"><option>XLS</option><option>XLSX</option><option>CSV</option></select></p>
<button name="operFlag" value="query">Search</button> <button name="operFlag" value="export">Export to file</button>
<c:if test="${configBean.destDataType == 'database'}"><button name="operFlag" value="exportToDestDB">Export to the database</button></c:if>
</form>
<c:if test="${not empty exportColumnList}">
<table border="1"><tr><c:forEach var="c" items="${exportColumnList}"><th><c:out value="${c.columnName}"/></th></c:forEach></tr>
<c:forEach var="r" items="${recordList}"><tr>
<c:forEach var="c" items="${exportColumnList}"><c:set var="k" value="${c.fieldBean.fieldCode}_${c.fieldBean.tableID}"/>
<c:set var="f" value="${empty r.tabFieldMapByCode[k] ? r.fieldMapByCode[c.fieldBean.fieldCode] : r.tabFieldMapByCode[k]}"/>
<td><c:out value="${empty f.valueDesc ? f.value : f.valueDesc}"/></td></c:forEach></tr>
</c:forEach></table>
<c:if test="${not empty pager}"><p>Page ${pager.currentPage} of ${pager.totalPages} (${pager.totalRows} rows)</p></c:if>
</c:if>
</body></html>
