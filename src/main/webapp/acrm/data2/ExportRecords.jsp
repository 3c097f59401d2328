<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%><c:set var="d" value="${pageContext.request.contextPath}/data2"/>
<html><head><title>Export</title></head><body>
<h2>Export with <c:out value="${configBean.configName}"/></h2>
<form method="post" action="queryRecord.action">
<input type="hidden" name="configID" value="${configBean.id}"/>
<c:forEach var="f" items="${filterColumnList}"><c:set var="n" value="${f.fieldBean.fieldCode}_${f.fieldBean.tableID}"/>
<p><c:out value="${f.columnName}"/> (${f.filterOperators}) <input name="${n}" value="<c:out value='${f.columnValue}'/>"/>
<c:if test="${f.filterOperators == 'between'}"> to <input name="${n}_endValue" value="<c:out value='${f.columnEndValue}'/>"/></c:if></p>
</c:forEach>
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
