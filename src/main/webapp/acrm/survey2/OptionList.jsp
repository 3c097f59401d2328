<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Options</title></head><body>
<h2>Options of ${itemBean.itemName}</h2>
<c:if test="${not empty optionBean}"><p>Under ${optionBean.optionName}
 <a href="optionList.action?itemID=${itemBean.id}&amp;parentID=${optionBean.parentID}">Up</a></p></c:if>
<p><a href="optionLoad.action?operFlag=add&amp;itemID=${itemBean.id}&amp;parentID=${param.parentID}">New option</a>
 <a href="optionList.action?operFlag=order&amp;itemID=${itemBean.id}&amp;parentID=${param.parentID}">Order</a>
 <a href="itemList.action?formID=${itemBean.formBean.id}">Questions</a></p>
<table border="1">
<tr><th>No.</th><th>Code</th><th>Option</th><th>Type</th><th>Random</th><th>Exclusive</th><th>Enabled</th><th></th></tr>
<c:forEach var="o" items="${childOptionBeanList}">
<tr><td>${o.seqNum}</td><td>${o.id}</td><td>${o.optionName}</td><td>${o.optionExt.optionTypeDesc}</td>
<td>${o.optionExt.isRandom}</td><td>${o.optionExt.isExclusive} ${o.optionExt.exclusiveOptions}</td><td>${o.isEnabled}</td>
<td><a href="optionLoad.action?itemID=${itemBean.id}&amp;optionID=${o.id}&amp;parentID=${o.parentID}">Edit</a>
 <a href="optionList.action?itemID=${itemBean.id}&amp;parentID=${o.id}">Children</a>
 <a href="optionShowConfigLoad.action?itemID=${itemBean.id}&amp;optionID=${o.id}">Display rule</a>
 <a href="optionEnable.action?itemID=${itemBean.id}&amp;optionID=${o.id}&amp;parentID=${o.parentID}">Enable</a>
 <a href="optionDisable.action?itemID=${itemBean.id}&amp;optionID=${o.id}&amp;parentID=${o.parentID}">Disable</a>
 <a href="optionDelete.action?itemID=${itemBean.id}&amp;optionID=${o.id}&amp;parentID=${o.parentID}">Delete</a></td></tr>
</c:forEach>
</table>
</body></html>
