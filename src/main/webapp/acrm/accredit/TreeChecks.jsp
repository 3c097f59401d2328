<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.dom4j.*" %><%!
  // The tree XML the actions build (item: id, text, checked), as nested check boxes named "node"
  // (checks.js joins the checked IDs into the form's comma-separated field), or with input=radio
  // as radio buttons named by the parameter field, or with input=link as links to href + ID.
  private void items(Element parent, StringBuilder sb, String type, String name) {
    List<?> children = parent.elements("item");
    if (children.isEmpty()) return;
    sb.append("<ul>");
    for (Object o : children) {
      Element item = (Element) o;
      String id = String.valueOf(item.attributeValue("id")).replace("\"", "&quot;");
      if (type == null) sb.append("<li><a href=\"").append(name).append(id).append("\">")
        .append(String.valueOf(item.attributeValue("text")).replace("&", "&amp;").replace("<", "&lt;")).append("</a> (").append(id).append(")");
      else sb.append("<li><label><input type=\"").append(type).append("\" name=\"").append(name).append("\" value=\"").append(id).append("\"")
        .append("1".equals(item.attributeValue("checked")) ? " checked" : "").append("/> ")
        .append(String.valueOf(item.attributeValue("text")).replace("&", "&amp;").replace("<", "&lt;")).append("</label>");
      items(item, sb, type, name);
      sb.append("</li>");
    }
    sb.append("</ul>");
  }
%><%
  String xml = (String) request.getAttribute(request.getParameter("xmlAttr"));
  if (xml != null && xml.length() > 0) {
    StringBuilder sb = new StringBuilder();
    String input = request.getParameter("input");
    if ("link".equals(input)) items(DocumentHelper.parseText(xml).getRootElement(), sb, null, request.getParameter("href"));
    else if ("radio".equals(input)) items(DocumentHelper.parseText(xml).getRootElement(), sb, "radio", request.getParameter("field"));
    else items(DocumentHelper.parseText(xml).getRootElement(), sb, "checkbox", "node");
    out.write(sb.toString());
  }
%>
