/*
 * Forwards a GET or POST request inside the web application to the path named by its forward
 * parameter, or else by a forwardPath request attribute. A forward parameter is first normalised
 * and checked by isForwardAllowed, which refuses targets whose first segment is WEB-INF or
 * META-INF. A refused, missing or failing target sends the request to the common error page with a
 * message attribute set.
 */
package com.garvatia.acrm.commons.util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionForwardServlet extends HttpServlet {

	private static final long serialVersionUID = -8863566924265089366L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			/* 准备代转参数并重定向到下一个ACTION或其它页面 */
			String forwardPath = null;
			String params = "";
			// The forward parameter is taken out as the target; when a name repeats, getParameter
			// yields its first value.
			Enumeration enu = request.getParameterNames();
			while (enu.hasMoreElements()) {
				String paraName = (String) enu.nextElement();
				String paramValue = request.getParameter(paraName);

				if ("forward".equals(paraName)) {
					forwardPath = paramValue;
					continue;
				}
				if (params.length() > 0) {
					params += "&";
				}
				params += paraName + "=" + paramValue;
			}
			// A forward parameter that fails the check goes to the error page before the attribute
			// fallback is consulted.
			if (forwardPath != null && !isForwardAllowed(request, forwardPath)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "");
				request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
				return;
			}
			// Without a forward parameter the target may have been set as a request attribute by
			// an earlier component; with neither, the error page is shown.
			if(forwardPath == null)
			{
				forwardPath = (String)request.getAttribute("forwardPath");
			}
			if (forwardPath == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "");
				request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
				return;
			}

			RequestDispatcher rd = request.getRequestDispatcher(forwardPath);
			rd.forward(request, response);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
		}
	}

	/**
	 * Handles POST with the same target selection, check and fallback as doGet.
	 */
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try {
				/* 准备代转参数并重定向到下一个ACTION或其它页面 */
				String forwardPath = null;
				String params = "";
				Enumeration enu = request.getParameterNames();
				while (enu.hasMoreElements()) {
					String paraName = (String) enu.nextElement();
					String paramValue = request.getParameter(paraName);

					if ("forward".equals(paraName)) {
						forwardPath = paramValue;
						continue;
					}
					if (params.length() > 0) {
						params += "&";
					} else {
						params += paraName + "=" + paramValue;
					}
				}
				if (forwardPath != null && !isForwardAllowed(request, forwardPath)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "");
					request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
					return;
				}
				if(forwardPath == null)
				{
					forwardPath = (String)request.getAttribute("forwardPath");
				}
				if (forwardPath == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "");
					request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
					return;
				}

				RequestDispatcher rd = request.getRequestDispatcher(forwardPath);
				rd.forward(request, response);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
		}
	}

	/**
	 * Resolves the path the way the container would before judging it: the query string is cut
	 * off, the rest is percent-decoded as UTF-8 with '+' kept literal by escaping it to %2B first,
	 * and backslashes become slashes. A relative path is joined to the directory of the current
	 * servlet path, e.g. page.jsp under servlet path /acrm/fwd becomes /acrm/page.jsp.
	 */
	static boolean isForwardAllowed(HttpServletRequest request, String path) throws IOException {
		String target = path;
		int queryIdx = target.indexOf('?');
		if (queryIdx >= 0) {
			target = target.substring(0, queryIdx);
		}
		target = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8").replace('\\', '/');
		if (!target.startsWith("/")) {
			String servletPath = request.getServletPath();
			target = servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + target;
		}
		// Segments are rebuilt: text after ';' in a segment is dropped, empty and . segments are
		// skipped, and .. removes the previous segment but never goes above the root. For example
		// /x/%2e%2e/web-inf/a decodes to /x/../web-inf/a, leaving web-inf and a, which is refused
		// because the comparison ignores case.
		LinkedList<String> segments = new LinkedList<String>();
		for (String segment : target.split("/")) {
			int semiIdx = segment.indexOf(';');
			if (semiIdx >= 0) {
				segment = segment.substring(0, semiIdx);
			}
			if (segment.length() == 0 || ".".equals(segment)) {
				continue;
			}
			if ("..".equals(segment)) {
				if (!segments.isEmpty()) {
					segments.removeLast();
				}
				continue;
			}
			segments.add(segment);
		}
		// A path that normalises to the root has no first segment to refuse and is allowed.
		if (segments.isEmpty()) {
			return true;
		}
		String first = segments.getFirst();
		return !"WEB-INF".equalsIgnoreCase(first) && !"META-INF".equalsIgnoreCase(first);
	}

}
