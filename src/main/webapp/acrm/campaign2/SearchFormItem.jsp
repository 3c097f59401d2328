<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<table>
<c:forEach var="item" items="${queryItemList}">
  <tr><th><c:out value="${item.itemName}"/></th><td><input type="text" name="dataForm_${item.fieldCode}"/></td></tr>
</c:forEach>
</table>
