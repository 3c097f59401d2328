package com.garvatia.acrm.application;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.util.Tools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 页面访问过滤
 */
public class SessionFilter implements Filter {

  public void destroy() {
  }

  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    // The wrapper is used only to send redirects through to the underlying response.
    HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(
        httpResponse);

    AuthorToken authorToken = (AuthorToken) httpRequest.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
    if ( authorToken==null ) {
    	//获取contextPath
    	String contextPath = httpRequest.getContextPath();
    	String requestURI = httpRequest.getRequestURI();
    	// The trailing slash is stripped so that "/app/" matches a context path of "/app".
    	if ( requestURI.endsWith("/") ) {
    		requestURI = requestURI.substring(0,requestURI.length()-1);
    	}
    	//允许增加例外
    	String servletPath = httpRequest.getServletPath();
    	if ( contextPath.equals(requestURI) || servletPath.equals("/login.action") || servletPath.startsWith("/login/") ) {
    		chain.doFilter(request, response);
    		return;
		}
    	
    	String localIP = Tools.getLocalIP();
    	String requestURL = httpRequest.getRequestURL().toString();
    	String remoteIP = httpRequest.getRemoteAddr();
    	boolean bNeedLogin = false;
    	
    	// These are substring tests on the whole request URL, including its path and query.
    	if ( requestURL.contains("localhost") || requestURL.contains("127.0.0.1") ) {
    		bNeedLogin = true;
    	}
    	else {
    		// The local IP string is split on ';' and each part is tested against the URL in turn.
    		String[] arrLocalIP = localIP.split(";");
    		for(int i=0 ; i<arrLocalIP.length ; i++) {
    			if ( requestURL.contains(arrLocalIP[i]) )
    			{
    				bNeedLogin = true;
    				break;
    			}
    		}	
    	}
    	
    	if ( bNeedLogin ) {
            wrapper.sendRedirect(contextPath + "/acrm/commons/ReloginPrompt.jsp?PAGE_ERROR_MESSAGE_BEAN=accredit.auth.error.nologin");
            return;
    	}
    	else {	    	
	        //尝试从服务器上加载一个用户
	        String remoteUserID = remoteIP;
	        //单点登陆时增加custID
	    	String custID = request.getParameter("custID");
	    	if ( custID !=null ) {
	    		custID = custID.trim();
	    		if ( custID.length() >0 && !"null".equals(custID) ) {
	    			remoteUserID += "_" + custID;
	    		}
	    	}	        
	        authorToken = SmartCRMAppContext.getAppContext().getOnlineUser(remoteUserID);
	        if ( authorToken==null ) {
	        	wrapper.sendRedirect(contextPath + "/acrm/commons/ReloginPrompt.jsp?PAGE_ERROR_MESSAGE_BEAN=accredit.auth.error.nologin");
	        	return;
	        }
	        // Once the token is stored, later requests in this session take the token branch and
	        // skip the lookup.
	        httpRequest.getSession().setAttribute("SESSION_AUTHOR_TOKEN", authorToken);
	    	
	        chain.doFilter(request, response);
        }
    }
    else {
        chain.doFilter(request, response);
    }
  }

  public void init(FilterConfig config) throws ServletException {

  }

}
