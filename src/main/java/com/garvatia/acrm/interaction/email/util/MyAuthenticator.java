/*
 * Supplies the stored user name and password to JavaMail whenever a Session built with this
 * authenticator asks for credentials; the same pair is returned on every request.
 */
package com.garvatia.acrm.interaction.email.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务器登录验证：以用户名和密码应答服务器的验证请求
 */
public class MyAuthenticator extends Authenticator {
	private String userName = null;
	private String password = null;

	public MyAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
