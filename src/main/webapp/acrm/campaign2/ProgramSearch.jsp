<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Programs</title></head><body>
<h3>Programs</h3>
<form action="camProgramList.action" method="post">
  Name <input type="text" name="progName"/> <input type="submit" value="Search"/>
</form>
<p><a href="camProgramLoad.action?operFlag=add">New program</a></p>
</body></html>
