/*
 * Downloads and uploads single files over FTP using one commons-net client per instance, and
 * reports each outcome as a status value instead of throwing. connect must succeed first. The
 * login session and the server's working directory then carry over between calls until disconnect.
 * download and upload each reset the working directory to "/" and walk down the remote path one
 * folder at a time. Each then compares the remote file's modification time (and, for uploads, its
 * size) against the local file to decide whether a transfer is needed. Transfers run in passive
 * binary mode and end with completePendingCommand to read the server's final reply.
 */
package com.garvatia.acrm.commons.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtil {
	/**
	 * Outcomes returned by download; Local_File_Exist means the local copy already matched the
	 * remote time and nothing was transferred.
	 */
	public enum DownloadStatus{Remote_File_Noexist,Download_New_Success,Download_New_Failed,Local_File_Exist
						,FTP_CONNECTION_CLOSED,Other_IO_ERROR,Uninterpretable_Protocol,Initial_State};
	/**
	 * Outcomes returned by upload; Remote_File_Exist means the remote copy was judged current and
	 * nothing was sent.
	 */
	public enum UploadStatus{Create_Directory_Fail,Create_Directory_Success,Upload_New_File_Success,Upload_New_File_Failed,Remote_File_Exist,Delete_Remote_Faild,
							FTP_CONNECTION_CLOSED,Other_IO_ERROR,Uninterpretable_Protocol,Initial_State};
						
    /**
     * Holds the connection and the server-side working directory across calls, so an instance is
     * not meant to be shared by concurrent transfers.
     */
    private org.apache.commons.net.ftp.FTPClient ftpClient = new org.apache.commons.net.ftp.FTPClient();
    private static Log logger = LogFactory.getLog(FTPUtil.class);
    
    /**
     * 连接到FTP服务器
     * @param hostname 主机名
     * @param port 端口
     * @param username 用户名
     * @param password 密码
     * @return 是否连接成功
     */
    public boolean connect(String hostname, int port, String username, String password){
        try {
        	// An existing connection is reused as is, so the credentials passed in are ignored
        	// until disconnect is called.
        	if(ftpClient.isConnected()){
        		return true;
        	}
        	// Set before connect so they apply to the whole control session; GBK decides how
        	// non-ASCII file names in commands and replies are encoded.
        	ftpClient.setControlKeepAliveTimeout(300);
            ftpClient.setControlEncoding("GBK");
            ftpClient.connect(hostname, port);
            // A non-positive greeting skips login entirely and falls through to disconnect,
            // returning false.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                if(ftpClient.login(username, password)){
                	return true;
                }
                else{
                	logger.error("ftp login failed,"+"uername:"+username);
                }
            }
            // Closing after a rejected greeting or login keeps a half-open socket from making the
            // isConnected shortcut above return true next time.
            disconnect();
            return false;        	
        } catch (IOException ex) {
            logger.error(ex);
            return false;
        }
    }
    
    /**
     * 从FTP服务器上断开连接
     */
    public void disconnect() {
        try {        	
        	if(ftpClient.isConnected()){
        		ftpClient.disconnect();
        	}
        } catch (IOException ex) {
        	logger.error(ex);
        }
    }
    
    
    public void deleteFTPFile(String remoteFileName){
        try{
            // The path is made absolute so the delete does not depend on the working directory
            // left behind by an earlier download or upload; a false result from deleteFile is
            // silently dropped.
            if(!remoteFileName.startsWith("/")){
                remoteFileName = "/" + remoteFileName;
            }
            ftpClient.deleteFile(remoteFileName);
        }
        catch(IOException ex){
        	logger.error(ex);
        }
    }
    public DownloadStatus download(String remote, String local)
    {
        try {
        	String createPath = "";
        	List<String> localPathNeedCreated = new ArrayList<String>();
        	// Either separator style is accepted for the local path, with '/' tried first.
        	int nPathSplit = local.lastIndexOf("/");
        	if( nPathSplit == -1 )
        		nPathSplit = local.lastIndexOf("\\");
        	createPath = local;
        	// Walks up the parent folders until one exists; e.g. "/a/b/c.txt" with only "/a"
        	// present records "/a/b", then stops at "/a". A separator at index 0 ends the walk.
        	while(nPathSplit > 0){
        		createPath = createPath.substring(0,nPathSplit);
        		File d = new File(createPath);
        		if( d.exists() == true ){
        			break;
        		}
        		else{
        			localPathNeedCreated.add(createPath);
        			nPathSplit = createPath.lastIndexOf("/");
                	if( nPathSplit == -1 )
                		nPathSplit = createPath.lastIndexOf("\\");        			
        		}        		
        	}
            if( localPathNeedCreated.size() > 0 ){
            	// Folders are created from the outermost down, because mkdir creates a single
            	// level and needs its parent to exist.
            	for(int pathIdx = localPathNeedCreated.size() - 1; pathIdx >= 0; pathIdx--){
            		createPath = localPathNeedCreated.get(pathIdx);
            		File d = new File(createPath);
            		d.mkdir();
            	}
            }
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            // The working directory persists from earlier calls, so each download starts again
            // from the root.
            ftpClient.changeWorkingDirectory("/");
            int nPathPos = remote.lastIndexOf("/");
            String remoteFile = "";
            String remotePath = "";
            // Splits the remote path: "x/y/f.txt" gives folder "x/y" and name "f.txt", while
            // "/f.txt" and "f.txt" both give folder "/" and name "f.txt".
            if( nPathPos > 0 ){
            	remotePath = remote.substring(0,nPathPos);
            	remoteFile = remote.substring(nPathPos+1);
            }
            else if( nPathPos == 0 ){
            	remotePath = "/";
            	remoteFile = remote.substring(1);
            }
            else{
            	remotePath = "/";
            	remoteFile = remote;
            }
            // Splitting "/" or a leading slash yields empty segments, which are skipped; each
            // remaining segment is entered relative to the previous one.
            String[] arrRemotePath = remotePath.split("/");
            if( arrRemotePath.length > 0 ){
            	for(int i = 0; i < arrRemotePath.length; i++){
            		if( arrRemotePath[i].length() > 0 ){
            			ftpClient.changeWorkingDirectory(arrRemotePath[i]);
            		}
            	} 
            }
            File localFile = new File(local);
            // The modification-time reply holds a reply code, a space and a yyyyMMddHHmmss stamp;
            // the line break and the code are stripped before parsing.
            String strRemoteModified = ftpClient.getModificationTime(remoteFile);
            if( strRemoteModified != null ){
                strRemoteModified = strRemoteModified.replace("\r\n","");
                int nPos = strRemoteModified.indexOf(' ');
                if( nPos > 0 ){
                	strRemoteModified = strRemoteModified.substring(nPos + 1);
                }
                Date dateRemoteModified = DateTimeUtil.convertStrToDate(strRemoteModified,"yyyyMMddHHmmss");
            	if( localFile.exists() == true ){
            		long lLocalModified;
            		lLocalModified = localFile.lastModified();
            		// Only an exact match in milliseconds counts as up to date; any other local
            		// time causes the local file to be deleted and fetched again.
            		if( lLocalModified == dateRemoteModified.getTime() ){
            			return DownloadStatus.Local_File_Exist;
            		}
            		else{
         			 	localFile.delete();
            		}
            	}            	
            }
            else{
            	// Without a remote time the local file can't be compared, so it is always
            	// replaced.
            	localFile.delete();
            }
            InputStream in = ftpClient.retrieveFileStream(remoteFile);            
            // A null stream means the server refused to open the data transfer; its reply text is
            // logged.
            if( in == null ){
            	logger.error(ftpClient.getReplyString());
            	return DownloadStatus.Download_New_Failed;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(localFile);

                byte[] bytes = new byte[1024];
                int c;
                long localSize = 0;
                while ((c = in.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                    localSize += c;
                }
            } finally {
                // Nested finally blocks make sure the file stream is closed even when closing the
                // network stream throws.
                try {
                    in.close();
                } finally {
                    if( out != null ){
                        out.close();
                    }
                }
            }
            // Must follow closing the stream; it reads the server's final transfer reply, which
            // decides between success and failure.
            boolean result = ftpClient.completePendingCommand();
            return result? DownloadStatus.Download_New_Success:DownloadStatus.Download_New_Failed;
        }
        catch(org.apache.commons.net.ftp.FTPConnectionClosedException ex) {
        	logger.error(ex);
        	return DownloadStatus.FTP_CONNECTION_CLOSED;
        }
        catch(org.apache.commons.net.MalformedServerReplyException ex) {
        	logger.error(ex);
        	return DownloadStatus.Uninterpretable_Protocol;
        }
        catch (IOException ex) {
        	logger.error(ex);
            return DownloadStatus.Other_IO_ERROR;
        }
    }
     
    /**
     * Sends a local file to a remote path, creating remote folders as needed, and skips the
     * transfer when the remote copy is not older and has the same size.
     */
    public UploadStatus upload(String local, String remote) throws IOException
    {
        try {
            ftpClient.enterLocalPassiveMode();
            ftpClient.setControlEncoding("GBK");
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            ftpClient.changeWorkingDirectory("/");
            int nPathPos = remote.lastIndexOf("/");
            String remoteFile = "";
            String remotePath = "";
            if( nPathPos > 0 ){
            	remotePath = remote.substring(0,nPathPos);
            	remoteFile = remote.substring(nPathPos+1);
            }
            else if( nPathPos == 0 ){
            	remotePath = "/";
            	remoteFile = remote.substring(1);
            }
            else{
            	remotePath = "/";
            	remoteFile = remote;
            }
            String[] arrRemotePath = remotePath.split("/");
            if( arrRemotePath.length > 0 ){
            	for(int i = 0; i < arrRemotePath.length; i++){
            		if( arrRemotePath[i].length() > 0 ){
            			// The result of makeDirectory is ignored, so folders that already exist do
            			// not stop the walk down the path.
            			ftpClient.makeDirectory(arrRemotePath[i]);
            			ftpClient.changeWorkingDirectory(arrRemotePath[i]);
            		}
            	} 
            }
    		
            File localFile = new File(local);
            long localSize = localFile.length();
            long lLocalModified = localFile.lastModified();
            //查询远程文件属性
    		FTPFile[] remoteFiles = ftpClient.listFiles(remoteFile);
    		if(remoteFiles != null && remoteFiles.length >= 1){
    			 long lRemoteSize = remoteFiles[0].getSize();
       		 	 String strRemoteModified = ftpClient.getModificationTime(remoteFile);
                 Date dateRemoteModified = null;
                 if( strRemoteModified != null ){
       		 	 strRemoteModified = strRemoteModified.replace("\r\n","");
                 int nPos = strRemoteModified.indexOf(' ');
                 if( nPos > 0 ){
                 	strRemoteModified = strRemoteModified.substring(nPos + 1);
                 }
                 dateRemoteModified = DateTimeUtil.convertStrToDate(strRemoteModified,"yyyyMMddHHmmss");
                 }
     			 // For example, equal sizes with a remote time at or after the local one return
     			 // early; a newer local edit or a missing remote time leads to deleting and
     			 // resending.
     			 if( dateRemoteModified != null && dateRemoteModified.getTime() >= lLocalModified &&
     			 	 lRemoteSize == localSize ){
     				 return UploadStatus.Remote_File_Exist;
     			 }
     			 else{
     			 	 // The delete uses the name reported by the listing; if it fails, nothing is
     			 	 // sent.
     			 	 if( ftpClient.deleteFile(remoteFiles[0].getName()) == false)
	   				 {
	   					//删除远程文件失败
	   					return UploadStatus.Delete_Remote_Faild;
	   				 }
     			 } 
    		}
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            RandomAccessFile raf = new RandomAccessFile(localFile,"r");
            // Because any old copy was just deleted, appending creates the remote file fresh.
            OutputStream out = ftpClient.appendFileStream(remoteFile);            
            logger.info(" out:" + out + " raf:" + raf + "  remoteFile=" + remoteFile);
            if( out == null ){
	      		 	 String message = ftpClient.getReplyString();
	      		 	 logger.error(message);
	      		 	 raf.close();
	      		 	 return UploadStatus.Upload_New_File_Failed;
            }
            
            try {
                byte[] bytes = new byte[1024];
                int c;
                while ((c = raf.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                }
                // Flushed before close so buffered bytes reach the data connection before
                // completePendingCommand waits for the server's reply.
                out.flush();
            } finally {
                try {
                    raf.close();
                } finally {
                    out.close();
                }
            }
            // Reads the final transfer reply; this is only valid after the output stream has been
            // closed.
            boolean result = ftpClient.completePendingCommand();
            UploadStatus status = result? UploadStatus.Upload_New_File_Success:UploadStatus.Upload_New_File_Failed;
            return status;
        }
		catch(org.apache.commons.net.ftp.FTPConnectionClosedException ex)
		{
        	logger.error(ex.getMessage(), ex);
        	// Disconnecting after a lost connection or I/O error lets the next connect open a new
        	// session; a malformed reply leaves the connection as it was.
        	this.disconnect();
			return UploadStatus.FTP_CONNECTION_CLOSED;
		}
		catch(org.apache.commons.net.MalformedServerReplyException ex)
		{
        	logger.error(ex.getMessage(), ex);
			return UploadStatus.Uninterpretable_Protocol;
		}
		catch (IOException ex)
		{
        	logger.error(ex.getMessage(), ex);
        	this.disconnect();
			return UploadStatus.Other_IO_ERROR;
		}
    }    
}
