/*
 * Pulls mail from a POP3 INBOX and turns each message into a RecvEmailBean, and separately marks
 * chosen messages deleted by UID. ReceiveMail connects, prefetches envelopes, reads sender and
 * recipients through getFrom and getMailAddress, then walks each body with getMailContent.
 * getMailContent recurses into nested multiparts and uses getPartData and readPartData to sort
 * each leaf into plain text, HTML, inline image or attachment. Text collects in one StringBuffer,
 * with HTML placed after a three-character separator that ReceiveMail later splits on. Images and
 * attachments are written under user.dir/recvmail and listed as InteractionFileBean entries.
 */
package com.garvatia.acrm.interaction.email.util;

import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.sun.mail.pop3.POP3Folder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecvEmail {
	protected static final Log logger = LogFactory.getLog(RecvEmail.class);

	/**
	 * 获得发件人的地址
	 * 
	 * @param msg
	 *            邮件
	 * @return String
	 * @throws Exception
	 */
	public String getFrom(MimeMessage msg) throws Exception {
		// Stays null when the message has no From header or when a non-address exception occurs,
		// so callers can receive null.
		String mailaddr = null; 

		try
		{
		    // Only the first From address is used; any further senders are ignored.
		    InternetAddress[] from = (InternetAddress[]) msg.getFrom(); 
		    if(from != null && from.length > 0)
		    	mailaddr = from[0].getAddress();
		} catch (AddressException ex)
		{
			String errMsg = ex.toString();
			logger.error(errMsg);
			
			// 从异常信息中截取 "<" 与 ">''" 之间的地址
			int nStartPos = errMsg.indexOf("<");
			if(nStartPos >= 0)
			{
				errMsg = errMsg.substring(nStartPos + "<".length());
				int nEndPos = errMsg.indexOf(">''");
				if(nEndPos >= 0)
				{
					mailaddr = errMsg.substring(0, nEndPos);
				}
			}
			logger.info("mailaddr=" + mailaddr);
		}
		catch(Exception ex)
		{
		    logger.error(ex);	
		}
		
        if(mailaddr != null)
		{
			//remove the fixed token from sina.com addresses
			int nPos = mailaddr.indexOf("@sina.com");
			// nPos > 0 requires at least one character before "@sina.com", so an address that
			// starts with the domain is left unchanged.
			if(nPos > 0)
			{
				mailaddr = mailaddr.replaceAll("\\+==bGFuZWlnZUBsYW5laWdlLmNvbS5jbg====", "");
			}
		}

		return mailaddr;
	}

	/**
	 * 根据传入的字符串取得邮件地址
	 * 
	 * @param mimeMessage
	 *            邮件
	 * @param type
	 *            邮件地址类型 可以是to、cc、bcc
	 * @return String 根据type返回相应类型的地址
	 * @throws Exception
	 */
	public String getMailAddress(MimeMessage mimeMessage, String type)
			throws Exception {

		// Starts empty rather than null, so a message with no header of the requested kind returns
		// an empty string.
		String mailaddr = ""; 
		// The type is matched case-insensitively, so "to", "Cc" and "BCC" all work; any other
		// value throws before the message is read.
		String addtype = type.toUpperCase();
		InternetAddress[] address = null;
		if (addtype.equals("TO") || addtype.equals("CC")
				|| addtype.equals("BCC")) {
			if (addtype.equals("TO")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.TO);
			} else if (addtype.equals("CC")) {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.CC);
			} else {
				address = (InternetAddress[]) mimeMessage
						.getRecipients(Message.RecipientType.BCC);
			}
		} else {
			throw new Exception("Error mailaddr type!");
		}
		if (address != null) {
			for (int i = 0; i < address.length; i++) {
				String email = address[i].getAddress();
				String personal = address[i].getPersonal();
				String compositeto = null;
				if(!Tools.isBlank(personal))
				  compositeto = personal + "<" + email + ">";
				else
					compositeto = email;
				
			    // Checking the accumulated string instead of the index puts a comma before every
			    // entry except the first.
			    if(Tools.isBlank(mailaddr) == false)
			    	mailaddr += ",";
				
					mailaddr += compositeto;
			}
			return mailaddr;

		} else {
			return mailaddr;
		}
	}

	/**
	 * 获得邮件发送日期
	 * 
	 * @param mimeMessage
	 *            邮件
	 * @return String
	 * @throws Exception
	 */
	public String getSentDate(MimeMessage mimeMessage) throws Exception {
		Date sentdate = mimeMessage.getSentDate();
		// 指定日期格式为四位年/两位月份/两位日期，小时为24进制，分钟和秒。
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// SimpleDateFormat uses the JVM's default time zone, so the same message can format
		// differently on servers with different settings.
		return format.format(sentdate);
	}
	
	/**
	 * Sorts one MIME part, and for a multipart every nested part, appending text to
	 * contentStringBuffer and adding image and attachment parts to the two lists. parentPartNo is
	 * the part's position path: ReceiveMail passes the top-level index, and each nesting level
	 * appends "-index", so the second child of part 1 is "1-1". The path and mailID both go into
	 * the saved file names.
	 */
	public void getMailContent(String mailID,Part part, String parentPartNo,ArrayList<MyMessagePart> attachFileList,
												     ArrayList<MyMessagePart> inlineFileList,StringBuffer contentStringBuffer)throws Exception {

       String contenttype = part.getContentType();
       // Any occurrence of "name" in the Content-Type, such as a name= parameter, sets conname,
       // which stops getPartData from treating a text part as body text.
       int  nameindex = contenttype.indexOf("name");
       boolean conname = false;
       if (nameindex != -1)
           conname = true;    
      
      MyMessagePart myMessagePart = null;
  		String disposition = part.getDisposition();
  		// Parts marked attachment or inline are never recursed into, even if they are multipart.
  		// With a file name they become "attach" entries read fully into memory; without one they
  		// go to getPartData.
  		if (disposition != null && (disposition.equals(Part.ATTACHMENT) || disposition.equals(Part.INLINE))) 
  		{
    			// 如果是attachment、inline，视为附件或者内嵌图片

    			    if(Tools.isBlank(part.getFileName()) == false)
    			    {
    						myMessagePart = new MyMessagePart();
    						String strSrcImageFileName = part.getFileName();
    						byte[] buffer = readPartData(part);
    						int nFileSize = buffer.length;
    						myMessagePart.setByData(buffer);
    		        myMessagePart.setMsgSize(nFileSize);
    		        myMessagePart.setPartNo(parentPartNo);
    		        myMessagePart.setContentType("attach");
    		        myMessagePart.setFileName(strSrcImageFileName);	
    						
    			    }
    			    else
    			    {
    			    	myMessagePart = getPartData(part,conname, parentPartNo);
    			    }
       } else {
  			if (part.isMimeType("multipart/*")) {
  				// 处理multipart邮件
  				Multipart multipart = (Multipart) part.getContent();
  				int counts = multipart.getCount();
  				for (int partNo = 0; partNo < counts; partNo++) {
  					// multipart递归
  					Part innerPart = multipart.getBodyPart(partNo);
  					getMailContent(mailID,innerPart, parentPartNo + "-" + partNo,attachFileList,inlineFileList,contentStringBuffer);
  				}
  				// A container part carries no content of its own; its children were already
  				// handled by the recursive calls.
  				return;
  			} else {
				  myMessagePart = getPartData(part,conname,parentPartNo);
  			}
  	 }
  	 
  	 if(myMessagePart == null)
  		 return ;
  	 
  	 // Plain text is appended as it is, so several plain parts run together with no separator.
  	 if("plain".equals(myMessagePart.getContentType()))
  	 {
  		 contentStringBuffer.append(myMessagePart.getContent());
  	 }
  	 else if("html".equals(myMessagePart.getContentType()))
  	 {
  		// The separator is added only when something precedes the HTML. A plain part followed by
  		// an HTML part yields plain, separator, html, which ReceiveMail splits at the first
  		// separator; HTML alone gets no separator.
  		if(contentStringBuffer.length() > 0)
  		{
  			String strSplitter = "\u32a3\u32a3\u32a3";
  			contentStringBuffer.append(strSplitter);
  		}
  		
  		contentStringBuffer.append(myMessagePart.getContent());
  	 }
  	 else if("image".equals(myMessagePart.getContentType()))
  	 {
  		 // The extension keeps its dot and is taken only when the dot is past position 0, so
  		 // "logo.png" gives ".png" while ".png" gives none. With path 1-0 and mailID m1 the name
  		 // becomes image1-0.m1.png before Tools.replaceIllegalCharOfFilName runs.
  		 int nFileExtSplitPos = myMessagePart.getFileName().lastIndexOf('.');
  		 String fileExt = "";
  		 if(nFileExtSplitPos > 0)
  		   fileExt = myMessagePart.getFileName().substring(nFileExtSplitPos);
  		 
  	   String newFieName = "image" + myMessagePart.getPartNo() + "." + mailID + fileExt;
  	   newFieName = Tools.replaceIllegalCharOfFilName(newFieName);
  	   myMessagePart.setSaveFileName(newFieName);
  		 inlineFileList.add(myMessagePart);
  	 }
  	 else if("attach".equals(myMessagePart.getContentType()))
  	 {
  		 // Same naming as for images but with an "attach" prefix: report.pdf at path 2 in message
  		 // m1 gives attach2.m1.pdf.
  		 int nFileExtSplitPos = myMessagePart.getFileName().lastIndexOf('.');
  		 String fileExt = "";
  		 if(nFileExtSplitPos > 0)
   		   fileExt = myMessagePart.getFileName().substring(nFileExtSplitPos);  		 
  		
  		 String newFieName = "attach" + myMessagePart.getPartNo() + "." + mailID + fileExt;
  	   newFieName = Tools.replaceIllegalCharOfFilName(newFieName);
  		 myMessagePart.setSaveFileName(newFieName);
  		 attachFileList.add(myMessagePart);
  	 }
     else
     {
    	 return;
     }
  }

  /**
   * Reads the whole decoded part stream into a byte array in 4096-byte chunks, so memory use grows
   * with the part size. The stream is closed even when a read fails.
   */
  private static byte[] readPartData(Part part) throws Exception
  {
      InputStream instream = part.getInputStream();
      try
      {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte[] buf = new byte[4096];
          int n;
          while ((n = instream.read(buf)) != -1)
              out.write(buf, 0, n);
          return out.toByteArray();
      }
      finally
      {
          instream.close();
      }
  }

  /*
   * 得到邮件正文内容或内嵌图片
   */
  private MyMessagePart getPartData(Part part,boolean conname,String parentPartNo) throws Exception 
  {
      MyMessagePart myMessagePart = null;
 	    if (part.isMimeType("text/plain") && conname == false)
 	    {
 		    myMessagePart = new MyMessagePart();
 		    String  mailContent = (String) part.getContent();
 		    myMessagePart.setMsgSize(mailContent.getBytes().length);
 		    myMessagePart.setPartNo(parentPartNo);
 		    myMessagePart.setContent(mailContent);
 		    myMessagePart.setContentType("plain");			    
 	    } 
 	    else if (part.isMimeType("text/html") && conname == false)
 	    {
 		   myMessagePart = new MyMessagePart();
 		   String  mailContent = (String) part.getContent();
 		   myMessagePart.setMsgSize(mailContent.getBytes().length);
 		   myMessagePart.setPartNo(parentPartNo);
 		   myMessagePart.setContent(mailContent);
 		   myMessagePart.setContentType("html");	
 	    } 
 	    else if(part.isMimeType("image/*"))
 	    {
 	    	if( Tools.isBlank(part.getFileName()) == false)
 	    	{
    			myMessagePart = new MyMessagePart();
    			String strSrcImageFileName = part.getFileName();
    			byte[] buffer = readPartData(part);
    			int  nFileSize = buffer.length;
		        myMessagePart.setMsgSize(nFileSize);
		        myMessagePart.setByData(buffer);
		        myMessagePart.setPartNo(parentPartNo); 
		        myMessagePart.setContentType("image");     
		        myMessagePart.setFileName(strSrcImageFileName);		
 	    	}
 	    }

      return myMessagePart;			    
  }
    
  /**
   * Marks each INBOX message whose normalised UID is in mailIDList as deleted, then closes the
   * folder with expunge so the server removes them. An error on one message is logged and the loop
   * moves on; connection or open failures are swallowed without logging, and the method returns
   * normally either way.
   */
  public void  deleteMail(String pop3Host,int pop3Port,String username,String password,int overTimeLen,List<String> mailIDList)
  {
  	  Store store = null;
  	  POP3Folder inbox = null;
  	  try
  	  {
  		  Properties prop = new Properties();
            // 设置pop3服务器
  		  prop.put("mail.pop3.host", pop3Host);
  		  prop.put("mail.pop3.port", String.valueOf(pop3Port));
        // 设置连接超时的时间
  		  prop.put("mail.pop3.connectiontimeout", String.valueOf(overTimeLen * 60 * 1000));
  		  Session session = Session.getInstance(prop);
            // 接收pop3服务协议的邮件
  		  store = session.getStore("pop3");
            // 服务器地址/帐号/口令
  		  store.connect(pop3Host, username, password);
            // 得到默认的文件夹对象
  		  inbox = (POP3Folder)store.getDefaultFolder().getFolder("INBOX");
            // 打开文件夹，2 可读写
  		  inbox.open(Folder.READ_WRITE);
  		  Message[] mailMsg = inbox.getMessages();
  		  
          // 取POP3服务器上的默认收件箱内容，构造Fetch Profile对象提前批量取得信封内容，可以提高邮件读取效率
  		  FetchProfile profile = new FetchProfile();
          // ENVELOPE为预先定义的一些内容的组合信息，包括基本信封内容、消息大小，每行大小等
  		  profile.add(FetchProfile.Item.ENVELOPE);
  		  inbox.fetch(mailMsg, profile);
  		  for (int nMsgIdx = 0; nMsgIdx < mailMsg.length; nMsgIdx++) 
  		  {
  			     try
  			     {
                   String mailID = inbox.getUID(mailMsg[nMsgIdx]);
                   //remove "\+" from the id
                   mailID = mailID.replace("\\+", ""); 
   	               mailID = Tools.replaceIllegalCharOfFilName(mailID);           
                   // replace matches literally, not as a regex, so only the two-character sequence
                   // backslash-plus is removed. mailIDList entries must already be in this
                   // normalised form to match.
                   if(mailIDList.contains(mailID))
                   {
     	                // Only the flag is set here; the deletion takes effect when the folder is
     	                // closed with expunge in the finally block.
     	                mailMsg[nMsgIdx].setFlag(Flags.Flag.DELETED, true);                  	
                   }                       
  			     }
  			     catch(Exception ex)
  			     {
  			     	logger.error(ex);
  			     }
  		  }
  	  }
  	  catch(Exception ex)
  	  {
  		  // 忽略异常，资源在finally中关闭
  	  }
  	  finally
  	  {
  		  try
  		  {
              // 关闭资源
              if(inbox != null)
              {
            	  inbox.close(true);
              }
              if(store != null)
              {
             	 store.close(); 
              }
  		  }
  		  catch(Exception ex)
  		  {
  			logger.error("finally error!");
  		    logger.error(ex);  			  
  		  }

  	  }

  }

	/**
	 * Returns one RecvEmailBean per readable INBOX message. A message whose processing throws is
	 * logged and left out, while a failure to connect, open or list the folder is logged and
	 * rethrown wrapped in a new Exception. The returned set is never null, because any exception
	 * before it is created propagates.
	 */
	public Set<RecvEmailBean> ReceiveMail(String pop3Host,int pop3Port,String username,String password,int overTimeLen) throws Exception {
	  // POP3邮件服务 已知用户、邮件主机名、服务端口号
    Store store = null;
    POP3Folder inbox = null;
    Set<RecvEmailBean> recordSet = null;
	try {
		// 设置邮件属性
        Properties props = new Properties();
        // 设置pop3服务器
        props.put("mail.pop3.host", pop3Host);
        props.put("mail.pop3.port", String.valueOf(pop3Port));
        // 设置连接超时的时间
        props.put("mail.pop3.connectiontimeout", String.valueOf(overTimeLen * 60 * 1000));
        MyAuthenticator ma = new MyAuthenticator(username,password);
        // The authenticator receives the same credentials that connect also passes explicitly
        // below.
        Session session = Session.getInstance(props,ma);
        store = session.getStore("pop3");

        //username to use given password to retrieve mails
        store.connect(pop3Host, username, password);

        // 得到默认的文件夹对象
        inbox = (POP3Folder)store.getDefaultFolder().getFolder("INBOX");
        // 打开文件夹，2 可读写
        inbox.open(Folder.READ_WRITE);
        Message[] mailMsg = inbox.getMessages();

        // 取POP3服务器上的默认收件箱内容，构造Fetch Profile对象提前批量取得信封内容，可以提高邮件读取效率
        FetchProfile profile = new FetchProfile();
        // ENVELOPE为预先定义的一些内容的组合信息，包括基本信封内容、消息大小，每行大小等
        profile.add(FetchProfile.Item.ENVELOPE);
        inbox.fetch(mailMsg, profile);
        recordSet = new HashSet<RecvEmailBean>();
        
        for (int nMsgIdx = 0; nMsgIdx < mailMsg.length; nMsgIdx++) 
        {
          try
          {
            // The content is fetched first, so a message whose body is null is skipped before any
            // header work.
            Object out_content = mailMsg[nMsgIdx].getContent();
            if(out_content == null)
        	    continue;     
            
            // The UID feeds the saved file names built in getMailContent and is stored as the
            // bean's mailID.
            String mailID = inbox.getUID(mailMsg[nMsgIdx]);
          
            String from = this.getFrom((MimeMessage) mailMsg[nMsgIdx]);
            
     	      String to = this.getMailAddress((MimeMessage) mailMsg[nMsgIdx], "to");
            String cc = this.getMailAddress((MimeMessage) mailMsg[nMsgIdx], "cc");
            String bcc = this.getMailAddress((MimeMessage) mailMsg[nMsgIdx], "bcc");
            Date sendDate = mailMsg[nMsgIdx].getSentDate();
            String title = mailMsg[nMsgIdx].getSubject();
            String mailContent = "";
            StringBuffer contentStringBuffer = new StringBuffer(4000);     
            
            Set<InteractionFileBean> fileSet = new HashSet<InteractionFileBean>();
            // Taken once per message, before any file is written, and used as the interaction's
            // create time.
            Date curTime = new Date();
            
            if (out_content instanceof Multipart) { // 判断邮件内容是否为multipart内容
                Multipart mp = (Multipart) mailMsg[nMsgIdx].getContent();
                ArrayList<MyMessagePart> attachFileList = new ArrayList<MyMessagePart>();
                ArrayList<MyMessagePart> inlineFileList = new ArrayList<MyMessagePart>();
                // Each top-level part gets its index as its path ("0", "1", ...), which
                // getMailContent extends for nested parts. Attachments and inline images from all
                // parts are collected before anything is written.
                int nStartPartIdx = 0;
                for(int nPartIdx = nStartPartIdx;nPartIdx < mp.getCount();nPartIdx++) 
                {
                  Part part = ((Multipart) out_content).getBodyPart(nPartIdx);
                  getMailContent(mailID, part, String.valueOf(nPartIdx),attachFileList,inlineFileList,contentStringBuffer);
                }
                mailContent = contentStringBuffer.toString();
                contentStringBuffer = null;
                
                // Each attachment is recorded as a FILE_TYPE_MAIL_ATTACH bean and written to
                // user.dir/recvmail. mkdir creates only that last directory, and FileOutputStream
                // overwrites any existing file with the same save name.
                for(int fileIdx = 0;fileIdx < attachFileList.size();fileIdx++)
                {
              	  MyMessagePart myMsgPart = attachFileList.get(fileIdx);
            	    InteractionFileBean fileBean = new InteractionFileBean();
            	    fileBean.setSaveFileName(myMsgPart.getSaveFileName());
            	    fileBean.setOrgFileName(myMsgPart.getFileName());
            	    fileBean.setFileType(InteractionConstants.FILE_TYPE_MAIL_ATTACH);
            	    fileSet.add(fileBean);
            	    
                    String curPath = System.getProperty("user.dir");
                    String fileSeperator = System.getProperty("file.separator");
                    String savePath = curPath + fileSeperator + "recvmail";
                    File  file = new File(savePath);
                    if(file.exists() == false)
                        file.mkdir();
                    file = null;
                    String saveFileName = savePath + fileSeperator + myMsgPart.getSaveFileName(); 
  	                OutputStream bos = new FileOutputStream(saveFileName);
  	                try {
  	                    bos.write(myMsgPart.getByData()); 
  	                } finally {
  	                    bos.close();
  	                }
  		            bos = null;                    
                }
                attachFileList.clear();
                attachFileList = null;  
                
                // Inline images follow the same steps as attachments but are tagged
                // FILE_TYPE_MAIL_INLINE.
                for(int fileIdx = 0;fileIdx < inlineFileList.size();fileIdx++)
                {
              	  MyMessagePart myMsgPart = inlineFileList.get(fileIdx);
            	    InteractionFileBean fileBean = new InteractionFileBean();
            	    fileBean.setSaveFileName(myMsgPart.getSaveFileName());
            	    fileBean.setOrgFileName(myMsgPart.getFileName());
            	    fileBean.setFileType(InteractionConstants.FILE_TYPE_MAIL_INLINE);
            	    fileSet.add(fileBean);
            	    
                    String curPath = System.getProperty("user.dir");
                    String fileSeperator = System.getProperty("file.separator");
                    String savePath = curPath + fileSeperator + "recvmail";
                    File  file = new File(savePath);
                    if(file.exists() == false)
                        file.mkdir();
                    file = null;
                    String saveFileName = savePath + fileSeperator + myMsgPart.getSaveFileName(); 
  	                OutputStream bos = new FileOutputStream(saveFileName);
  	                try {
  	                    bos.write(myMsgPart.getByData()); 
  	                } finally {
  	                    bos.close();
  	                }
  		            bos = null;                    
                }
                inlineFileList.clear();
                inlineFileList = null;  
            } 
            else 
            {
                // A single-part body must be a String. Any other content type throws
                // ClassCastException, which the per-message catch logs, leaving that message out.
                mailContent = (String) mailMsg[nMsgIdx].getContent();
            }
            
            String plainContent = "";
            String htmlContent = "";
            String strSplitter = "\u32a3\u32a3\u32a3";
            // Splits at the first separator: text before it is the plain body and text after it
            // the HTML. Without a separator, the whole content counts as HTML and the plain text
            // is derived from it, which covers plain-only, HTML-only and single-part mail.
            int nSplitCharPos = mailContent.indexOf(strSplitter);
            if(nSplitCharPos >= 0)
            {
               plainContent = 	mailContent.substring(0,nSplitCharPos);
               htmlContent = mailContent.substring(nSplitCharPos + strSplitter.length());	
            }
            else
            {
               plainContent = 	Tools.getPlainTxtFromHtml(mailContent);
               //Html email content should not be shown as plain text without extracting html tags.
               htmlContent = mailContent;
            }                              
            
            // Recorded as an incoming ("I") email interaction in state waitProc, created by
            // "system"; both the original and the working body hold the HTML part.
            RecvEmailBean mailRecord = new RecvEmailBean();
        	  mailRecord.getInteractionBean().setInteractionType("email");
        	  mailRecord.getInteractionBean().setInteractionDir("I");
        	  // 设置创建时间
        	  mailRecord.getInteractionBean().setCreateTime(curTime);
        	  // 设置创建人
        	  mailRecord.getInteractionBean().setCreateBy("system");
        	  mailRecord.getInteractionBean().setState("waitProc");
        	  mailRecord.getInteractionBean().setInteractionFiles(fileSet);
        	  mailRecord.setMailID(mailID);
        	  mailRecord.setSender(from);
        	  mailRecord.setSendTime(sendDate);
        	  
        	  mailRecord.setReceiver(to);
        	  mailRecord.setCc(cc);
        	  mailRecord.setBcc(bcc);        	  
        	  mailRecord.setMailSubject(title);
        	  mailRecord.setPlainText(plainContent);
        	  mailRecord.setOrgMailBody(htmlContent);
        	  mailRecord.setMailBody(htmlContent);
        	  // The size is the byte length of the combined text, separator included, in the
        	  // default charset; attachment bytes are not counted.
        	  mailRecord.setMailSize(new Long(mailContent.getBytes().length));
        	  
        	  recordSet.add(mailRecord);        	   
          }
          catch(Exception ex)
          {
      	     // Logging per account and continuing lets the remaining messages still be read after
      	     // one fails.
      	     String   logMsg = String.format("account:%s recv mail error,error:%s",username,ex.getMessage());
      	     logger.error(logMsg);
      	     logger.error(ex);
          }        
        }
	} 
	catch(Exception ex)
	{
   	    String logMsg = String.format("account:%s recv mail error,error:%s",username,ex.getMessage());
   	    logger.error(logMsg);
   	    logger.error(ex);
   	    // The original exception stays as the cause, and the finally block below still closes the
   	    // folder and store before it propagates.
   	    throw new Exception(ex);
	} 
	finally 
	{
  // The nested try/finally makes store.close run even if inbox.close throws; errors from either
  // are only logged.
  try
  {
      // 关闭资源
      try
      {
      if(inbox != null)
      {
     	 inbox.close(true);  
      }
      }
      finally
      {
      if(store != null)
      {
      	store.close(); 
      }
      }
  }
  catch(Exception ex)
  {
	  String logMsg = String.format("account:%s recv mail error,error:%s",username,ex.getMessage());
	  logger.error(logMsg);
	  logger.error(ex);     	  
  }
	}
	return recordSet;
	}

}
