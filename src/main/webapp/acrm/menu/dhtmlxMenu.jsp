<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.dom4j.*,com.garvatia.acrm.accredit.model.beans.*" %><%!
  // One nested list of links from a menu tree XML (item: id, text; userdata "url").
  private void items(Element parent, String ctx, StringBuilder out) {
    List<?> children = parent.elements("item");
    if (children.isEmpty()) return;
    out.append("<ul>");
    for (Object o : children) {
      Element item = (Element) o;
      String text = String.valueOf(item.attributeValue("text")).replace("&", "&amp;").replace("<", "&lt;");
      Element url = null;
      for (Object u : item.elements("userdata")) if ("url".equals(((Element) u).attributeValue("name"))) url = (Element) u;
      out.append("<li>");
      if (url != null) out.append("<a href=\"").append(ctx).append(url.getTextTrim().replace("&", "&amp;").replace("\"", "&quot;")).append("\" target=\"main\">").append(text).append("</a>");
      else out.append(text);
      items(item, ctx, out);
      out.append("</li>");
    }
    out.append("</ul>");
  }
%><div id="menu"><%
  AuthorToken token = (AuthorToken) session.getAttribute("SESSION_AUTHOR_TOKEN");
  if (token != null && token.getFirstLevelFunctions() != null) {
    StringBuilder sb = new StringBuilder("<ul>");
    for (FunctionBean top : token.getFirstLevelFunctions()) {
      sb.append("<li>").append(String.valueOf(top.getNodeName()).replace("&", "&amp;").replace("<", "&lt;"));
      String xml = token.getThirdLevelFuncTreeXML() == null ? null : token.getThirdLevelFuncTreeXML().get(top.getNodeID());
      if (xml != null) items(DocumentHelper.parseText(xml).getRootElement(), request.getContextPath(), sb);
      sb.append("</li>");
    }
    sb.append(sb.length() == 4 ? "<li>No functions granted.</li></ul>" : "</ul>");
    out.write(sb.toString());
  }
%></div>
