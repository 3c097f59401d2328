<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>Done</title></head><body>
<h2>Done</h2><p>Record <c:out value="${empty recordID ? param.recordID : recordID}"/> of form <c:out value="${formBean.formName}"/> is done.</p>
<p><a href="<c:url value='/acrm/dfl2/view/form/formView.action'><c:param name="formID" value="${empty param.searchFormID ? formBean.id : param.searchFormID}"/><c:param name="rootLayoutID" value="${param.rootLayoutID}"/></c:url>">Back to the form</a></p>
</body></html>
