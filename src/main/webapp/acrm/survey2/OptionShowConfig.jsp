<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Option display rule</title></head><body>
<h2>Display rule of ${optionBean.optionName} (${itemBean.itemName})</h2>
<p>Shown when: ${empty optionShowConfigBean.ruleExpr ? 'always' : optionShowConfigBean.ruleExpr}</p>
<p><a href="optionShowConditionLoad.action?itemID=${itemBean.id}&amp;itemOptionID=${optionBean.id}&amp;configID=${optionShowConfigBean.id}">Conditions</a>
 <a href="optionList.action?itemID=${itemBean.id}">Options</a></p>
</body></html>
