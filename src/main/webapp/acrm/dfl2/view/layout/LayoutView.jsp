<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>Layout</title></head><body>
<h2><c:out value="${layoutBean.layoutName}"/></h2>
<%-- the task the layout is opened for goes on to each page and item --%>
<c:set var="task"><c:forEach var="n" items="campaignID,taskID,instID,recordID,custID,dataID,surveyFormID,operFlag"><c:if test="${not empty param[n]}">&amp;${n}=<c:out value="${param[n]}"/></c:if></c:forEach></c:set>
<c:set var="root" value="${empty rootLayoutID ? layoutBean.id : rootLayoutID}"/>
<c:if test="${empty layoutItemList and empty layoutItemMapByPageIdx}"><c:forEach var="p" items="0,1"><iframe src="<c:url value='/acrm/dfl2/view/layout/layoutItemView.action'/>?layoutID=${layoutBean.id}&amp;pageIndex=${p}&amp;rootLayoutID=${root}${task}" width="${p == 0 ? '30%' : '68%'}" height="600"></iframe></c:forEach></c:if>
<c:forEach var="i" items="${layoutItemList}"><h3><c:out value="${i.itemName}"/></h3>
<c:choose><c:when test="${i.contentType == 'form'}"><iframe src="<c:url value='/acrm/dfl2/view/form/formView.action'/>?formID=${i.contentID}&amp;rootLayoutID=${root}${task}" width="100%" height="400"></iframe></c:when>
<c:otherwise><iframe src="<c:url value='${i.contentURL}'/>${fn:contains(i.contentURL, '?') ? '' : '?'}${task}" width="100%" height="400"></iframe></c:otherwise></c:choose></c:forEach>
<c:forEach var="p" items="${layoutItemMapByPageIdx}"><h3>Page ${p.key}</h3><ul><c:forEach var="i" items="${p.value}"><li><c:out value="${i.itemName}"/> (${i.contentType} ${i.contentID})</li></c:forEach></ul></c:forEach>
</body></html>
