<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ page import="org.dom4j.*,java.util.Iterator" %>
<%!
  // One nested list per level of the tree XML that loadClassTree builds; each class links to its view.
  void items(Element parent, StringBuilder out, String context) {
    out.append("<ul>");
    for (Iterator<?> it = parent.elementIterator("item"); it.hasNext();) {
      Element e = (Element) it.next();
      String id = e.attributeValue("id");
      out.append("<li><a href=\"").append(context).append("/repository/classView.action?classID=").append(id)
         .append("&parentID=").append(parent.attributeValue("id")).append("\">")
         .append(org.apache.commons.lang.StringEscapeUtils.escapeHtml(e.attributeValue("text"))).append("</a> (").append(id).append(")");
      items(e, out, context);
      out.append("</li>");
    }
    out.append("</ul>");
  }
%>
<html><head><title>Knowledge classes</title></head><body>
<h2>Knowledge classes</h2>
<p><a href="<c:url value='/repository/classLoad.action?operFlag=add&parentID=0'/>">New class</a>
 | <a href="<c:url value='/repository/load.action?operFlag=add'/>">New item</a>
 | <a href="<c:url value='/repository/itemSearch.action'/>">Search items</a></p>
<%
  String treeXML = (String) request.getAttribute("treeXML");
  if (treeXML != null) {
    StringBuilder sb = new StringBuilder();
    items(DocumentHelper.parseText(treeXML).getRootElement(), sb, request.getContextPath());
    out.print(sb);
  }
%>
<h3>Import classes and items from Excel</h3>
<p>Columns: 目录1 (目录2 ... 目录10), 标题, 关键字, 内容.</p>
<form method="post" enctype="multipart/form-data" action="<c:url value='/servlet/FileUploadServlet'/>">
<input type="hidden" name="target" value="/repository/importExecute.action"/>
<table>
<tr><td>Import configuration</td><td><input type="text" name="configID" value="90001"/></td></tr>
<tr><td>Batch</td><td><input type="text" name="batchNum"/></td></tr>
<tr><td>Remark</td><td><input type="text" name="remark"/></td></tr>
<tr><td>File</td><td><input type="file" name="uploadFile"/></td></tr>
<tr><td></td><td><input type="submit" value="Import"/></td></tr>
</table></form>
</body></html>
