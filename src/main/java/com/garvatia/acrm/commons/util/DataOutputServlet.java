/*
 * Writes the request attribute "output", set by whatever code forwarded here, as a UTF-8 HTML
 * response body.
 */
package com.garvatia.acrm.commons.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataOutputServlet extends HttpServlet {

    private static final long serialVersionUID = -8078227591812074308L;

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String paramValue=(String) request.getAttribute("output");
        String output="";
        // A missing attribute or the text "null" writes an empty body. A non-String attribute
        // fails the cast.
        if(paramValue!=null && !"null".equals(paramValue)){
            output=paramValue;
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(output);
    }

}
