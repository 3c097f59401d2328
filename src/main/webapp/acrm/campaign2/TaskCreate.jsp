<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Create campaign tasks</title></head><body>
<h3>Create tasks from <c:out value="${formBean.formName}"/></h3>
<form action="taskCreateMenualDFL.action" method="post">
  <input type="hidden" name="formID" value="${formBean.id}"/>
  <table>
    <tr><th>Campaign</th><td><select name="campaignID"><c:forEach var="cp" items="${campaignList}"><option value="${cp.campaignID}"><c:out value="${cp.campaignName}"/></option></c:forEach></select></td></tr>
    <c:forEach var="item" items="${formBean.formItemList}">
    <tr><th><c:out value="${item.itemName}"/></th><td><input type="text" name="${item.fieldCode}"/></td></tr>
    </c:forEach>
    <tr><th>Records found</th><td><input type="text" name="totalRows" value="100"/></td></tr>
  </table>
  <input type="submit" value="Create tasks"/>
</form>
</body></html>
