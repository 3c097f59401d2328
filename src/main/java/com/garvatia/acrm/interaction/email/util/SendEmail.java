/*
 * Sends one HTML mail over SMTP. The caller sets host, port, credentials, addresses, subject, body
 * and attachments through the setters, then calls sendout. sendout builds a multipart message with
 * the body first and one part per file, connects, sends to all TO and CC addresses and closes.
 * Errors are logged and reported as false, never thrown.
 */
package com.garvatia.acrm.interaction.email.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过SMTP发送一封邮件：HTML正文，可带抄送和附件
 */
public class SendEmail {
	protected static final Log logger = LogFactory.getLog(SendEmail.class);

	private String smtpHost = null;		//SMTP服务器
	private Integer smtpPort = null;	//SMTP端口，为空时使用默认端口
	private String userName = null;		//验证用户名
	private String password = null;		//验证密码
	private boolean needAuth = false;	//是否需要验证
	private String from = null;			//发件人
	private String to = null;			//收件人，多个以逗号分隔
	private String copyTo = null;		//抄送，多个以逗号分隔
	private String subject = null;		//主题
	private String body = null;			//正文(HTML)
	/**
	 * Each entry is a two-element array. Entries accumulate across addFileAffix calls and are
	 * never cleared, so a reused instance sends earlier attachments again.
	 */
	private List<String[]> fileAffixList = new ArrayList<String[]>();	//附件：{本地文件, 原始文件名}

	public SendEmail(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setSmtpPort(Integer smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setNamePass(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setNeedAuth(boolean needAuth) {
		this.needAuth = needAuth;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setCopyTo(String copyTo) {
		this.copyTo = copyTo;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 增加附件
	 * @param fileName-本地文件全路径
	 * @param orgFileName-邮件中显示的附件名
	 */
	public void addFileAffix(String fileName, String orgFileName) {
		// A null orgFileName is allowed; sendout then falls back to the local file's own name.
		fileAffixList.add(new String[] { fileName, orgFileName });
	}

	/**
	 * 发送邮件
	 * @return 发送成功返回true，失败返回false
	 */
	public boolean sendout() {
		Transport transport = null;
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", smtpHost);
			if (smtpPort != null) {
				// The property is set only when a port was given, leaving JavaMail's default SMTP
				// port otherwise.
				props.put("mail.smtp.port", String.valueOf(smtpPort));
			}
			props.put("mail.smtp.auth", String.valueOf(needAuth));
			// The authenticator is attached only when needAuth is true, matching the
			// mail.smtp.auth flag set just above.
			Session session = Session.getInstance(props, needAuth ? new MyAuthenticator(userName, password) : null);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (copyTo != null && copyTo.trim().length() > 0) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(copyTo));
			}
			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();
			MimeBodyPart bodyPart = new MimeBodyPart();
			// A null body becomes an empty HTML part, so the message always has its body part
			// first.
			bodyPart.setContent(body == null ? "" : body, "text/html;charset=UTF-8");
			mp.addBodyPart(bodyPart);
			for (String[] affix : fileAffixList) {
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.setDataHandler(new DataHandler(new FileDataSource(affix[0])));
				// Example: for the entry {"/tmp/up/123.dat", null} the attachment is named
				// "123.dat"; non-ASCII names are MIME-encoded so they survive in mail headers.
				String name = affix[1] != null ? affix[1] : new File(affix[0]).getName();
				filePart.setFileName(MimeUtility.encodeText(name, "UTF-8", null));
				mp.addBodyPart(filePart);
			}
			msg.setContent(mp);
			msg.saveChanges();

			transport = session.getTransport("smtp");
			if (needAuth) {
				transport.connect(smtpHost, userName, password);
			} else {
				transport.connect();
			}
			// getAllRecipients returns both the TO and the CC addresses, so copies go out in the
			// same send.
			transport.sendMessage(msg, msg.getAllRecipients());
			return true;
		} catch (Exception ex) {
			logger.error("send mail to " + to + " failed", ex);
			return false;
		} finally {
			// Runs after both the success path and the failure path; an error while closing is
			// only logged and does not change the returned value.
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
	}
}
