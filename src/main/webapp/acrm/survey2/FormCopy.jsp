<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<html><head><title>Copy questionnaire</title></head><body>
<h2>Copy ${formBean.formName}</h2>
<form method="post" action="formCopySave.action">
<input type="hidden" name="formID" value="${formBean.id}"/>
<p>New name <input name="formName"/></p>
<p><input type="checkbox" name="copy_opt" value="itemJump"/> jumps
 <input type="checkbox" name="copy_opt" value="optionShow"/> option display rules</p>
<input type="submit" value="Copy"/>
</form>
</body></html>
