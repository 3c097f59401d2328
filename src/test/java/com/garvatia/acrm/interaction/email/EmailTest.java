/*
 * Covers the outgoing mail actions, the threads that send and fetch mail, and the incoming mail
 * actions, all against a local GreenMail server. Outgoing mail is saved through a multipart
 * upload, then listed, exported, canceled and resent. The thread tests run SendEmailThread or
 * RecvEmailThread on their own Java threads. They poll the database every half second, up to 30
 * times, for the expected rows, then stop each thread by setting its exit flag and notifying it.
 * New mailboxes are named from the current time, and each gets an account built from the service
 * account's settings with the box as account ID and user name.
 */
package com.garvatia.acrm.interaction.email;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.interaction.InteractionTestCase;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.email.jar.EmailConfig;
import com.garvatia.acrm.interaction.email.jar.RecvEmailThread;
import com.garvatia.acrm.interaction.email.jar.SendEmailThread;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;
import com.garvatia.acrm.interaction.email.util.RecvEmail;

/**
 * Outgoing mail (SendEmailAction), its sending and the fetching of incoming mail by the threads of
 * ExcuteSendRecvEmail through GreenMail (SMTP 3025, POP3 3110), and incoming mail (RecvEmailAction).
 */
public class EmailTest extends InteractionTestCase {

    /**
     * Parameters of a send-save request; index 5 holds the customer ID, index 9 the receiver and
     * index 11 the subject.
     */
    private String[] mail(String receiver, String subject) {
        return new String[] { "loadActionType", "create", "saveActionType", "send", "custID", "100000001",
                "accountID", "service@acrm.local", "receiver", receiver, "mailSubject", subject, "mailBody", "Hello" };
    }

    private String state(String id) {
        return value("select STATE from TBL_INTERACTIONS where INTERACTION_ID=?", id);
    }

    /** A mail from service@acrm.local to the box, sent through GreenMail's SMTP on 127.0.0.1:3025. */
    private static MimeMessage newMail(String box, String subject) throws Exception {
        // Transport.send uses the message's session, so these properties send the mail through the
        // local SMTP server.
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", "3025");
        MimeMessage mail = new MimeMessage(Session.getInstance(smtp));
        mail.setFrom(new InternetAddress("service@acrm.local"));
        mail.setRecipient(Message.RecipientType.TO, new InternetAddress(box));
        mail.setSubject(subject);
        return mail;
    }

    public void testSendEmailAction() throws Exception {
        // With the receiver empty and the customer ID replaced by 1001, the save returns to the
        // form with two errors.
        String[] bad = mail("", "Prices");
        bad[5] = "1001";
        assertEquals("/acrm/email/SendEmailLoad.jsp", upload("/acrm/email/sendSave.action", bad));
        assertEquals(2, ((Map<?, ?>) attr("errorMessage")).size());
        // The send form is multipart, so the save goes through upload rather than call.
        assertEquals("/acrm/commons/SuccessPage.jsp", upload("/acrm/email/sendSave.action", mail("bob@example.local", "Prices")));
        String id = newest("TBL_INTERACTION_EMAIL_OUT");
        assertEquals("waitSend", state(id));
        call("/acrm/email/sendList.action", "receiver", "bob@example.local", "createTimeFrom", "2000-01-01", "createTimeTo", "2099-12-31");
        assertFalse(((List<?>) attr("recordList")).isEmpty());
        // In export mode with the single column mailSubject, exportDataList holds one list of
        // cells per row, and the first cell of the first row holds the subject.
        call("/acrm/email/sendList.action", "operFlag", "export", "receiver", "bob@example.local", "exportColumn", "mailSubject");
        assertEquals("Prices", ((List<List<Data2ExportColumnBean>>) attr("exportDataList")).get(0).get(0).getColumnValue());
        // Cancel moves the mail from waitSend to canceled, and a second cancel is refused with the
        // error page.
        call("/acrm/email/sendCancel.action", "interactionID", id);
        assertEquals("canceled", state(id));
        assertEquals("/acrm/commons/ErrorPage.jsp", call("/acrm/email/sendCancel.action", "interactionID", id));
        // Resending the canceled mail creates a new outgoing interaction, read as the new maximum
        // ID. It keeps the subject and is waiting to be sent again.
        call("/acrm/email/sendReSend.action", "interactionID", id);
        String copy = newest("TBL_INTERACTION_EMAIL_OUT");
        assertEquals("waitSend|Prices", value("select STATE||'|'||MAIL_SUBJECT from TBL_INTERACTIONS"
                + " join TBL_INTERACTION_EMAIL_OUT using (INTERACTION_ID) where INTERACTION_ID=?", copy));
        call("/acrm/interaction/cancel.action", "interactionID", copy);
        ((AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN")).setUserGroups(new java.util.ArrayList<GroupBean>());
        // The pool list is asked for waitSend mail after the session token's group list was
        // replaced with an empty one.
        assertEquals("a user in no group has an empty pool", "/acrm/email/SendEmailList.jsp",
                call("/acrm/email/poolSendTaskList.action", "query_state", "waitSend"));
    }

    /** The sending thread mails a waiting mail to an account whose fetching thread takes it in as incoming mail. */
    public void testSendAndReceiveThenProcess() throws Exception {
        // A receiver address unique to this run, so the fetch thread finds only the mail sent
        // here.
        String to = "t" + System.currentTimeMillis() + "@acrm.local";
        upload("/acrm/email/sendSave.action", mail(to, "Order 42"));
        String out = newest("TBL_INTERACTION_EMAIL_OUT");
        // The incoming account reuses the service account's server settings under the receiver
        // address, so the fetch thread logs into the box the mail was sent to.
        IEmailService emailService = (IEmailService) applicationContext.getBean("emailService");
        EmailAccountBean inbox = emailService.getMailAccount("service@acrm.local");
        inbox.setAccountID(to);
        inbox.setUserName(to);
        emailService.addMailAccount(inbox);

        EmailConfig config = new EmailConfig();
        config.setLoopTime(1);
        config.setSendPoolSize(20);
        SendEmailThread sender = new SendEmailThread(emailService.getMailAccount("service@acrm.local"), config);
        sender.setEmailService(emailService);
        RecvEmailThread receiver = new RecvEmailThread(inbox, config);
        receiver.setEmailService(emailService);
        new Thread(sender).start();
        new Thread(receiver).start();
        String in = null;
        // Polls up to 30 times, half a second apart, for an incoming row on the new account. If
        // none arrives, in stays null and the assertions below fail.
        for (int i = 0; i < 30 && in == null; i++) {
            Thread.sleep(500);
            in = value("select max(INTERACTION_ID) from TBL_INTERACTION_EMAIL_IN where ACCOUNT_ID=?", to);
        }
        // Setting the flag alone would leave a thread waiting between rounds. notify wakes it so
        // it can see the flag, and notify must be called while holding the thread object's
        // monitor, or it throws IllegalMonitorStateException.
        sender.setIsExitRequired(true);
        receiver.setIsExitRequired(true);
        synchronized (sender) { sender.notify(); }
        synchronized (receiver) { receiver.notify(); }
        // The outgoing mail was sent exactly once and is marked successed.
        assertEquals("successed|1", value("select STATE||'|'||SEND_TIMES from TBL_INTERACTIONS join TBL_INTERACTION_EMAIL_OUT"
                + " using (INTERACTION_ID) where INTERACTION_ID=?", out));
        // The fetched mail becomes a waitProc interaction with the sender and subject of the mail
        // that was sent.
        assertEquals("waitProc|service@acrm.local|Order 42", value("select STATE||'|'||SENDER||'|'||MAIL_SUBJECT"
                + " from TBL_INTERACTIONS join TBL_INTERACTION_EMAIL_IN using (INTERACTION_ID) where INTERACTION_ID=?", in));

        call("/acrm/email/recvList.action", "accountID", to, "fromTime", "2000-01-01", "toTime", "2099-12-31");
        assertEquals(1, ((List<?>) attr("recordList")).size());
        // Locking for process puts the mail in the personal list under processing, and release
        // returns it to waitProc.
        call("/acrm/interaction/lock.action", "interactionID", in, "operFlag", "process");
        call("/acrm/email/personnalRecvTaskList.action", "query_state", "processing");
        assertFalse(((List<?>) attr("recordList")).isEmpty());
        call("/acrm/email/recvRelease.action", "interactionID", in);
        assertEquals("waitProc", state(in));
        // Abandon and recover move the incoming mail to abandoned and back to waitProc.
        call("/acrm/email/recvAbandon.action", "interactionID", in);
        assertEquals("abandoned", state(in));
        call("/acrm/email/recvRecover.action", "interactionID", in);
        assertEquals("waitProc", state(in));
        // The assign guide lists users. Submitting admin stores that user ID as the assign
        // expression, so the mail appears in the personal waitProc list.
        call("/acrm/email/recvAssignGuide.action", "interactionID", in);
        assertFalse(((List<?>) attr("userList")).isEmpty());
        call("/acrm/email/recvAssignSubmit.action", "interactionID", in, "assignUserID", "admin");
        assertEquals("admin", value("select ASSIGN_EXPR from TBL_INTERACTIONS where INTERACTION_ID=?", in));
        call("/acrm/email/personnalRecvTaskList.action", "query_state", "waitProc");
        assertFalse(((List<?>) attr("recordList")).isEmpty());
        assertEquals("/acrm/email/RecvEmailLoad.jsp", call("/acrm/email/recvLoad.action", "interactionID", in, "operFlag", "view"));
    }

    /** POP3 numbers each mailbox's mail from 1: two accounts each keep their two mails, and later fetches store none again. */
    public void testRecvEmailPerAccount() throws Exception {
        IEmailService emailService = (IEmailService) applicationContext.getBean("emailService");
        EmailConfig config = new EmailConfig();
        config.setLoopTime(1);
        String stamp = String.valueOf(System.currentTimeMillis());
        String[] boxes = { "a" + stamp + "@acrm.local", "b" + stamp + "@acrm.local" };
        RecvEmailThread[] receivers = new RecvEmailThread[2];
        // For each of the two boxes, the loop registers an account, delivers two mails through
        // SMTP and starts a fetch thread.
        for (int i = 0; i < 2; i++) {
            EmailAccountBean inbox = emailService.getMailAccount("service@acrm.local");
            inbox.setAccountID(boxes[i]);
            inbox.setUserName(boxes[i]);
            inbox.setBakTimeLen(1); // kept on the server, so every loop fetches both again
            emailService.addMailAccount(inbox);
            for (int n = 1; n <= 2; n++) {
                MimeMessage mail = newMail(boxes[i], "Box " + i + " mail " + n);
                mail.setText("Hello");
                Transport.send(mail);
            }
            receivers[i] = new RecvEmailThread(inbox, config);
            receivers[i].setEmailService(emailService);
            new Thread(receivers[i]).start();
        }
        String count = "select count(*) from TBL_INTERACTION_EMAIL_IN where ACCOUNT_ID in (?, ?)";
        // Waits until the two accounts hold four incoming rows together, checking at most 30
        // times.
        for (int i = 0; i < 30 && !"4".equals(value(count, boxes[0], boxes[1])); i++) {
            Thread.sleep(500);
        }
        // The extra wait lets the threads run further rounds over the mails still on the server,
        // so any mail stored twice would show up in the subjects below.
        Thread.sleep(2500);
        for (RecvEmailThread receiver : receivers) {
            receiver.setIsExitRequired(true);
            synchronized (receiver) { receiver.notify(); }
        }
        // The four subjects in order, each exactly once, show that no mail was filed under the
        // other account and no later fetch added a row.
        assertEquals("Box 0 mail 1|Box 0 mail 2|Box 1 mail 1|Box 1 mail 2", value("select string_agg(MAIL_SUBJECT, '|' order by MAIL_SUBJECT)"
                + " from TBL_INTERACTION_EMAIL_IN where ACCOUNT_ID in (?, ?)", boxes[0], boxes[1]));
    }

    /** A fetched mail's base64 attachment is saved with the bytes that were sent (RecvEmail). */
    public void testReceivedAttachmentKeepsItsBytes() throws Exception {
        String box = "f" + System.currentTimeMillis() + "@acrm.local";
        // The bytes are i times 7 cut to a byte. Because 7 and 256 share no factor, the first 256
        // bytes already take every byte value, which only a correct base64 decode gives back.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        MimeMessage mail = newMail(box, "Price list");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The list is attached");
        MimeBodyPart file = new MimeBodyPart();
        file.setDataHandler(new DataHandler(new ByteArrayDataSource(data, "application/octet-stream")));
        file.setFileName("prices.bin");
        file.setDisposition(Part.ATTACHMENT);
        MimeMultipart body = new MimeMultipart();
        body.addBodyPart(text);
        body.addBodyPart(file);
        mail.setContent(body);
        Transport.send(mail);
        // Calls the fetcher directly on the box, without a thread or an account row, and takes the
        // first mail it returns.
        RecvEmailBean got = new RecvEmail().ReceiveMail("127.0.0.1", 3110, box, "secret", 1).iterator().next();
        InteractionFileBean saved = got.getInteractionBean().getInteractionFiles().iterator().next();
        // The saved file is read back from the recvmail folder under the working directory, by its
        // saved name, and compared byte for byte.
        assertTrue(java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("user.dir"), "recvmail", saved.getSaveFileName()))));
    }

    /** An HTML mail's inline images, named by "cid:" references on one line, point at their uploaded files (RecvEmailThread). */
    public void testRecvEmailInlineImages() throws Exception {
        IEmailService emailService = (IEmailService) applicationContext.getBean("emailService");
        String box = "i" + System.currentTimeMillis() + "@acrm.local";
        EmailAccountBean inbox = emailService.getMailAccount("service@acrm.local");
        inbox.setAccountID(box);
        inbox.setUserName(box);
        emailService.addMailAccount(inbox);
        MimeMessage mail = newMail(box, "Logo and chart");
        // A related multipart holds the HTML and its two inline images. One cid reference has a
        // domain part and the other has none.
        MimeMultipart body = new MimeMultipart("related");
        MimeBodyPart html = new MimeBodyPart();
        html.setContent("<img src=\"cid:logo.png@acrm.local\" alt=\"Logo\"> <img src=\"cid:chart.png\" alt=\"Chart\">", "text/html");
        body.addBodyPart(html);
        for (String name : new String[] { "logo.png", "chart.png" }) {
            MimeBodyPart image = new MimeBodyPart();
            image.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "image/png")));
            image.setFileName(name);
            image.setDisposition(Part.INLINE);
            body.addBodyPart(image);
        }
        mail.setContent(body);
        Transport.send(mail);

        EmailConfig config = new EmailConfig();
        config.setLoopTime(1);
        // The FTP settings tell the fetch thread where to upload the inline images that the stored
        // body links to.
        config.setRecvEmailFTPServer("127.0.0.1");
        config.setRecvEmailFTPPort(2121);
        config.setRecvEmailFTPUserName("workflow");
        config.setRecvEmailFTPPassword("workflow");
        RecvEmailThread receiver = new RecvEmailThread(inbox, config);
        receiver.setEmailService(emailService);
        new Thread(receiver).start();
        String mailBody = null;
        for (int i = 0; i < 30 && mailBody == null; i++) {
            Thread.sleep(500);
            mailBody = value("select MAIL_BODY from TBL_INTERACTION_EMAIL_IN where ACCOUNT_ID=?", box);
        }
        receiver.setIsExitRequired(true);
        synchronized (receiver) { receiver.notify(); }
        // The generated download file names vary, so each one is replaced by F before comparing.
        // Both cid references must have been rewritten to download links, and the expected text
        // has a space after src=.
        assertEquals("<img src= \"../download/F\" alt=\"Logo\"> <img src= \"../download/F\" alt=\"Chart\">",
                mailBody.replaceAll("download/[^\"]+", "download/F").trim());
    }
}
