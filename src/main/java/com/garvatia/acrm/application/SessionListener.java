/*
 * Keeps SmartCRMAppContext's registry of online users in step with the SESSION_AUTHOR_TOKEN
 * session attribute. Adding the attribute registers its token, and removing or replacing it
 * unregisters the old token by user ID. When a session is destroyed, a logged-in user's access log
 * entry also gets a logout time and type.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.accredit.model.beans.AccessLogBean;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.ILogService;
import com.garvatia.acrm.commons.Constants;

import java.util.Date;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 在线用户 HttpSession事件监听器
 */
public class SessionListener implements HttpSessionListener, HttpSessionAttributeListener {

	/* HttpSessionAttributeListener 实现代码 */
	public void attributeAdded(HttpSessionBindingEvent hsbe)
	{
		String attributeName = hsbe.getName();
		if ( attributeName.equals( "SESSION_AUTHOR_TOKEN" ) )
		{
			// Read back from the session instead of from the event; on an add, both give the new
			// token.
			AuthorToken authorToken = (AuthorToken)hsbe.getSession().getAttribute( "SESSION_AUTHOR_TOKEN" );
			if ( authorToken != null )
			{
				SmartCRMAppContext.getAppContext().addOnlineUser( authorToken );
			}
		}
	}

	public void attributeRemoved(HttpSessionBindingEvent hsbe)
	{
		String attributeName = hsbe.getName();
		if ( attributeName.equals( "SESSION_AUTHOR_TOKEN" ) )
		{
			// On removal, the event value is the token that was just removed.
			AuthorToken authorToken = (AuthorToken)hsbe.getValue();
			if ( authorToken != null )
			{
				SmartCRMAppContext.getAppContext().removeOnlineUser( authorToken.getUserID() );
			}
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent hsbe)
	{
		String attributeName = hsbe.getName();
		if ( attributeName.equals( "SESSION_AUTHOR_TOKEN" ) ) 
		{
			// On replacement, the event value is the old token and the session holds the new one.
			// The old one is removed first, so when both share a user ID, that user ends up
			// registered.
			AuthorToken oldToken = (AuthorToken)hsbe.getValue();
			if ( oldToken != null )
			{
				SmartCRMAppContext.getAppContext().removeOnlineUser( oldToken.getUserID() );
			}
			AuthorToken authorToken = (AuthorToken)hsbe.getSession().getAttribute( "SESSION_AUTHOR_TOKEN" );
			if ( authorToken != null )
			{
				SmartCRMAppContext.getAppContext().addOnlineUser( authorToken );
			}
		}
	}

	/* HttpSessionListener 实现代码 */
	public void sessionCreated(HttpSessionEvent hse)
	{
	}

	public void sessionDestroyed(HttpSessionEvent hse)
	{
		AuthorToken authorToken = (AuthorToken)hse.getSession().getAttribute( "SESSION_AUTHOR_TOKEN" );
		if ( authorToken != null )
		{
			// The access log is updated only when the token has a user name, but removal from the
			// registry below happens either way.
			if ( authorToken.getUserName() != null )
			{
				ILogService logService = (ILogService)SpringContextUtil.getBean("logService");

				// The log entry is found by the token's log ID; if none is found, no logout is
				// recorded.
				AccessLogBean accessLog = logService.getAccessLog( authorToken.getLogID() );
				if ( accessLog != null )
				{
					accessLog.setLogoutType( Constants.LOGOUT_TYPE_SESSION_DESTROY );
					accessLog.setLogoutTime( new Date() );
	
					logService.updateAccessLog( accessLog );
				}
			}
			SmartCRMAppContext.getAppContext().removeOnlineUser( authorToken.getUserID() );
		}
	}
}
