/*
 * Holds string and numeric constants for the email module: keys for the search location and the
 * search time type, SMTP verification mode codes, and defaults for ports, server timeout and
 * backup days.
 */
package com.garvatia.acrm.interaction.email;

public class EmailConstants {
	public static final String MAIL_SEARCH_STRING_LOCATION_SUBJECT = "subject";
	public static final String MAIL_SEARCH_STRING_LOCATION_SUBJECT_AND_BODY = "subjectbody";
	
	public static final String MAIL_SEARCH_TIME_TYPE_RECVTIME = "recvtime";
	public static final String MAIL_SEARCH_TIME_TYPE_SENDTIME = "sendtime";
	
	public static final String MAIL_SMTP_VERIFY_TYPE_SAMETO_POP3 = "1";
	public static final String MAIL_SMTP_VERIFY_TYPE_OWNER_LOGINFO = "2";
	public static final String MAIL_SMTP_VERIFY_TYPE_RECV_FIRST = "3";
	
	/**
	 * 110 and 25 are the standard POP3 and SMTP ports.
	 */
	public static final int MAIL_DEFAULT_POP3_PORT = 110;
	public static final int MAIL_DEFAULT_SMTP_PORT = 25;	
	public static final int MAIL_DEFAULT_SERVER_OVERTIME = 1;
	
	public static final int MAIL_DEFAULT_BAK_DAYS = 0;
}
