/*
 * Serves a file for a GET request, choosing its source from the fileClass parameter. With no
 * class, the file comes straight from the web app's /download folder. With a class that has an FTP
 * account, the file is first fetched into a matching path under /download with FTPUtil and then
 * streamed. With a class but no account, the file is read from a folder of that name under the
 * process's working directory. Every composed path passes checkInsideBase before use. Any
 * exception forwards the request to the error page with its message.
 */
package com.garvatia.acrm.commons.util;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 5692035826086506090L;
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		String fileName = request.getParameter("fileName");
		String fileDesc = request.getParameter("fileDesc");
		String fileClass = request.getParameter("fileClass");
		
		/*
		 * 如果是 传真转换后的文件要显示pdf文件，不显示 tif/tiff 文件，所以将后缀名改为 pdf 
		 */
		if( "recvfax".equals(fileClass) ){
			// ".tiff" is replaced before ".tif"; the other order would turn "a.tiff" into
			// "a.pdff".
			fileName = fileName.replace(".tiff", ".pdf");
			fileName = fileName.replace(".tif", ".pdf");
		}
		try{
    		fileName = URLDecoder.decode(fileName,"utf-8");
    		fileDesc = URLDecoder.decode(fileDesc,"utf-8");
    		
    		
    		//无类别直接提供下载
    		if( fileClass == null || fileClass.length() == 0 || "null".equals(fileClass)){
				String fileSeperator = System.getProperty("file.separator");

    			String downloadPath = request.getSession().getServletContext().getRealPath("/download")+fileSeperator;
    			String localFileName = downloadPath + fileName;
    			// Rejects names such as "../x" that resolve outside the download folder.
    			checkInsideBase(downloadPath, localFileName);
               	downloadFromLocal(fileDesc,localFileName,response);
               	return;
    		}
       	   	// A class with a configured FTP account is fetched from that server; the lookup
       	   	// returns null when none is configured.
       	   	IConfigService configService = (IConfigService) SpringContextUtil.getBean("configService");
    		FTPAccountBean ftpAccount = configService.getFTPAccount(fileClass);
    		if( ftpAccount != null ){
           	   	FTPUtil ftpUtil = new FTPUtil();
               	if( ftpUtil.connect( ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword()) == true ){
            	   	String fileSeperator = System.getProperty("file.separator");
            	   	String localPath = request.getSession().getServletContext().getRealPath("/download");
            	   	FileUtil.createDir(localPath);
            	   	String localBase = localPath;
            	   	String strPureFileName = fileName;
         	        // Creates each folder of the requested path under the local download folder;
         	        // e.g. "a/b/c.pdf" creates download/a and download/a/b and leaves "c.pdf".
         	        // Each folder is checked before it is created, and a leading separator ends
         	        // the split at once.
         	        for(;;){
         	        	int nPathSplitterPos = strPureFileName.indexOf('/');
         	        	if( nPathSplitterPos == -1 )
         	        		nPathSplitterPos = strPureFileName.indexOf('\\');
         	        	if( nPathSplitterPos > 0 ){
         	        		String subPath = strPureFileName.substring(0,nPathSplitterPos);
         	        		localPath += (fileSeperator + subPath);
         	        		checkInsideBase(localBase, localPath);
          	        		FileUtil.createDir(localPath);
          	        		strPureFileName = strPureFileName.substring(nPathSplitterPos+1);
         	        	}
         	        	else
         	        		break;
         	        }
         	        String localFileName = localPath+ fileSeperator + strPureFileName;
         	        checkInsideBase(localBase, localFileName);
         	        
            		try{
            			// The same relative name is used as the path from the FTP root, so the
            			// local copy mirrors the server layout and later requests can be served as
            			// Local_File_Exist.
            			FTPUtil.DownloadStatus downloadState = ftpUtil.download(fileName,localFileName);//服务器路径与本地一致
            			if( downloadState != FTPUtil.DownloadStatus.Download_New_Success && downloadState != FTPUtil.DownloadStatus.Local_File_Exist ){
            				throw new IOException("FTP download failed: " + downloadState);
            			}
            			downloadFromLocal(fileDesc,localFileName,response);
            		}
            		finally{
        				// The FTP session is closed whether or not streaming to the client
        				// succeeds.
        				ftpUtil.disconnect();
            		}
    				return;
               	} 	
               	// Reached only when connect returned false.
               	throw new IOException("FTP connection failed");
    		}
    		else{//没有FTP帐号时，在应用当前目录下按类别查找
				String curPath = System.getProperty("user.dir");//应用运行的当前目录
				String fileSeperator = System.getProperty("file.separator");
    			String localFileName = curPath + fileSeperator + fileClass + fileSeperator + fileName;
    			// Two checks: the class name must stay inside the working directory, and the file
    			// must stay inside that class folder.
    			checkInsideBase(curPath, curPath + fileSeperator + fileClass);
    			checkInsideBase(curPath + fileSeperator + fileClass, localFileName);
               	downloadFromLocal(fileDesc,localFileName,response);
    		}
		}
		catch(Exception ex){
			// Covers every failure above, including "Invalid file name" from the path checks and a
			// missing file.
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
            request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
		}
	}
    /**
     * Resolves both paths to canonical form, which removes ".." and "." segments, and throws
     * unless the target is the base itself or lies below it. The separator is appended to the
     * prefix so that for base "/srv/download" a target "/srv/download2/x" is rejected.
     */
    private static void checkInsideBase(String baseDir, String fullFileName) throws IOException {
    	String base = new File(baseDir).getCanonicalPath();
    	String target = new File(fullFileName).getCanonicalPath();
    	String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
    	if( !target.equals(base) && !target.startsWith(basePrefix) ){
    		throw new IOException("Invalid file name");
    	}
    }
    private void downloadFromLocal(String orgFileName, String fullFileName, HttpServletResponse response) throws Exception {
        //先打开文件：文件不存在时，错误页不带下载的响应头
        File file = new File(fullFileName);
        FileInputStream input = new FileInputStream(file);
    	// The extension is taken after the last dot of the full path; without a dot it stays
    	// empty.
    	int nExtPos = fullFileName.lastIndexOf('.');
    	String fileExt = "";
    	if( nExtPos > 0 ){
    		fileExt = fullFileName.substring(nExtPos + 1, fullFileName.length());
    	}
        //确保显示的文件名带有扩展名，便于客户端识别文件类型
		if( orgFileName.endsWith("." + fileExt) == false ){
			// e.g. display name "report" for file "x.pdf" becomes "report.pdf".
			orgFileName = orgFileName + "." + fileExt;
		}
        // Images, PDF, Word, Excel and unknown types are sent inline; html, htm, txt and xml are
        // sent as attachments with type text/html.
        if( fileExt.equalsIgnoreCase("gif") ||
            fileExt.equalsIgnoreCase("bmp") ||
        	fileExt.equalsIgnoreCase("JPG") ||
        	fileExt.equalsIgnoreCase("jpeg")){
            response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
            response.setContentType(fileExt.equalsIgnoreCase("gif") ? "image/gif" : (fileExt.equalsIgnoreCase("bmp") ? "image/bmp" : "image/jpeg"));
        }      
        else if( fileExt.equalsIgnoreCase("html") ||
        		fileExt.equalsIgnoreCase("htm") ||
        		fileExt.equalsIgnoreCase("txt") ||
        		fileExt.equalsIgnoreCase("xml") ){
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
            response.setContentType("text/html");        	
        }
        else if( fileExt.equalsIgnoreCase("pdf") ){
            response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
            response.setContentType("application/pdf");        	
        }
        else if( fileExt.equalsIgnoreCase("doc") ||
                 fileExt.equalsIgnoreCase("xmldoc")){
        	response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
        	response.setContentType("application/msword;charset=GBK");        	
        }
        else if( fileExt.equalsIgnoreCase("docx") ){
        	response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
        	response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document;charset=GBK");        	
        }
        else if( fileExt.equalsIgnoreCase("xls") ){
        	response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
        	response.setContentType("application/vnd.ms-excel");
        }
        else if( fileExt.equalsIgnoreCase("xlsx") ){
        	response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
        	response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        }
        else {
            response.setHeader("Content-disposition", "inline;filename=" + URLEncoder.encode(orgFileName,"UTF-8"));
        	response.setContentType("application/octet-stream");
        }
        try {
            // The whole file is buffered in memory one byte at a time, then written to the
            // response in a single call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch = 0;
            while ((ch = input.read()) != -1) {
                baos.write(ch);
            }
            byte[] imageData = baos.toByteArray();
            OutputStream outs = response.getOutputStream();
            outs.write(imageData);
            outs.flush();
        }
        finally {
            input.close();
        }
    }
}
