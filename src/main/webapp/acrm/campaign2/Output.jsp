<%@ page contentType="text/html; charset=UTF-8" %><%
Object out1 = request.getAttribute("output");
Object tree = request.getAttribute("treeXML");
Object err = request.getAttribute("PAGE_ERROR_MESSAGE");
out.print(out1 != null ? out1 : tree != null ? tree : err != null ? err : "");
%>
