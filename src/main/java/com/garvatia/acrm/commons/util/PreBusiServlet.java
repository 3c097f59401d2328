package com.garvatia.acrm.commons.util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes a call-center entry request, stores its interaction ID in the session and forwards to the
 * page given in POPURL.
 */
public class PreBusiServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor of the object.
     */
    public PreBusiServlet() {
        super();
    }
    
    /**
     * A blank interactionID clears SESSION_INTER_ID so an ID from an earlier request does not
     * carry over. Any failure, including a missing or refused POPURL, goes to the error page with
     * the exception message.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        String interactionID = request.getParameter("interactionID");
        String POPURL = request.getParameter("POPURL");
        try{
            if(!Tools.isBlank(interactionID)){
                request.getSession().setAttribute("SESSION_INTER_ID", interactionID);
            }else{
                request.getSession().removeAttribute("SESSION_INTER_ID");
            }
            if (!isForwardable(request, POPURL)){
                throw new ServletException("Invalid forward path");
            }
            request.getRequestDispatcher(POPURL).forward(request, response);
        }
        catch(Exception ex){
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
        }
    }

    /**
     * Accepts a path only if, once normalized, it stays inside the web application and does not
     * start under WEB-INF or META-INF.
     */
    private static boolean isForwardable(HttpServletRequest request, String path) {
        if (path == null) {
            return false;
        }
        // Cut at the first ?, # or ; so query strings, fragments and path parameters are not
        // checked as path.
        int end = path.length();
        for (char c : new char[]{'?', '#', ';'}) {
            int idx = path.indexOf(c);
            if (idx >= 0 && idx < end) {
                end = idx;
            }
        }
        String target = path.substring(0, end);
        try {
            // Decode before checking so percent-encoded dots or slashes cannot hide a segment.
            target = URLDecoder.decode(target, "UTF-8");
        } catch (Exception e) {
            return false;
        }
        target = target.replace('\\', '/');
        // Relative paths resolve against the servlet path's directory. With servlet path
        // "/svc/pre", "a/../../WEB-INF/x.jsp" becomes "/svc/a/../../WEB-INF/x.jsp", normalizes to
        // "/WEB-INF/x.jsp" and is refused.
        if (!target.startsWith("/")) {
            String servletPath = request.getServletPath();
            int slash = servletPath == null ? -1 : servletPath.lastIndexOf('/');
            target = (slash >= 0 ? servletPath.substring(0, slash + 1) : "/") + target;
        }
        LinkedList<String> segments = new LinkedList<String>();
        for (String segment : target.split("/")) {
            if (segment.length() == 0 || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                // A ".." with nothing left to remove would climb above the root.
                if (segments.isEmpty()) {
                    return false;
                }
                segments.removeLast();
                continue;
            }
            segments.add(segment);
        }
        // A path of only slashes and dots resolves to the root, which is allowed.
        if (segments.isEmpty()) {
            return true;
        }
        // Trimmed and matched case-insensitively so " web-inf" is refused too.
        String first = segments.getFirst().trim();
        return !"WEB-INF".equalsIgnoreCase(first) && !"META-INF".equalsIgnoreCase(first);
    }
}
