<%-- One question's answer fields; the including page sets q (the question) and opts (its options). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="f" value="${q.fieldBean}"/>
<c:choose>
<c:when test="${f.showType == 'radio' || f.showType == 'select'}">
<c:forEach var="o" items="${opts}"><label><input type="radio" name="${f.fieldCode}" value="${o.id}" ${o.id == f.value ? 'checked' : ''}/> ${o.optionName}</label>
<c:if test="${not empty o.optionShowRuleExpr}"><small>(shown when ${o.optionShowRuleExpr})</small></c:if>
<input name="${f.fieldCode}_${o.id}_remark" size="10" value="${o.optionExt.optionRemark}"/><br/></c:forEach>
</c:when>
<c:when test="${f.showType == 'checkbox'}">
<c:forEach var="o" items="${opts}">${o.id}=${o.optionName}
<c:if test="${not empty o.optionShowRuleExpr}"><small>(shown when ${o.optionShowRuleExpr})</small></c:if>
<input name="${f.fieldCode}_${o.id}_remark" size="10" value="${o.optionExt.optionRemark}"/><br/></c:forEach>
codes (comma separated) <input name="${f.fieldCode}" value="${f.value}"/>
</c:when>
<c:otherwise><input name="${f.fieldCode}" size="40" value="${f.value}"/></c:otherwise>
</c:choose>
<c:if test="${f.questionExt.isRemarkRequire == '1'}"><br/>remark <input name="${f.fieldCode}_remark" value="${f.questionExt.questionRemark}"/></c:if>
