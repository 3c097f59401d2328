/*
 * Handles multipart form posts: parses every part, saves each non-empty uploaded file under the
 * web app's /upload folder, and forwards to the page named by the "target" form field. Ordinary
 * fields go into formFieldMap. Each file field's entry is then replaced by "clientName;savedName"
 * so the target page can find the stored file. The target is validated before any file is written,
 * and any exception forwards to the error page with the message in errList.
 */
package com.garvatia.acrm.commons.util;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploadServlet extends HttpServlet {
	
	private static final long serialVersionUID = -668856455188813589L;
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try {
			// The user's token supplies the ID used as the prefix of saved file names.
			AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			// Part headers, and so the client file names, are decoded with the request encoding,
			// or UTF-8 when none is set; charset is never null after this block.
			String charset = request.getCharacterEncoding();
			if (charset != null)
			{
				upload.setHeaderEncoding(charset);
			}
			else
			{
				charset = "UTF-8";
				upload.setHeaderEncoding(charset);
			}
			List items = upload.parseRequest(request);
			Map<String,String> formFieldMap = new HashMap<String,String>();
            Map<String,FileItem> fileFieldMap = new HashMap<String,FileItem>();
			for (int i = 0; i < items.size(); i++) {
				FileItem item = (FileItem) items.get(i);
				String fieldName = item.getFieldName();
				if (item.isFormField()) 
				{
					String value = "";
					if (charset != null)
						value = item.getString(charset);
					else
						value = item.getString();
					// A repeated field name keeps only its last value, since later puts replace
					// earlier ones; the same holds for file fields below.
					formFieldMap.put(fieldName, value);
				} 
				else 
				{
					//暂时放入集合中，等所有上传完毕时再批量处理
					fileFieldMap.put(fieldName, item);
				}
			}
			String target = formFieldMap.get("target");
			// Checked before any file is saved, so a disallowed target writes nothing to disk.
			if (!ActionForwardServlet.isForwardAllowed(request, target))
				throw new ServletException("Invalid forward path");
        	List<String> fileItemKeyList = new ArrayList<String>(fileFieldMap.keySet());
           	long fileSizeInByte = 0;
            for(int i = 0; i < fileItemKeyList.size(); i++){
            	String fileKey = fileItemKeyList.get(i);
            	FileItem fileItem = fileFieldMap.get(fileKey);
            	String fieldName = fileItem.getFieldName();
            	String fileName = fileItem.getName();
            	if( fileName == null || fileName.length() <= 0 || "null".equals(fileName) ){
            		continue;
            	}
            	int nIndex = fileName.lastIndexOf('.');
            	// The extension runs from the last dot to the end and keeps its case, e.g.
            	// "a.b.PDF" gives ".PDF"; a name without a dot gives "".
            	String fileExt = nIndex >= 0 ? fileName.substring(nIndex,fileName.length()) : "";
            	// Lower-casing before the prefix test rejects ".jsp", ".JSP", ".jspx" and similar.
            	if (fileExt.toLowerCase().startsWith(".jsp"))
            		throw new ServletException("Unsupported file type: " + fileExt);
            	InputStream uploadedStream = fileItem.getInputStream();
            	byte[] srcFileData = new byte[(int)fileItem.getSize()];
            	int nRead = 0;
            	// Fills a buffer sized from the item's length, stopping early if the stream ends
            	// first.
            	while (nRead < srcFileData.length) {
            		int n = uploadedStream.read(srcFileData, nRead, srcFileData.length - nRead);
            		if (n < 0)
            			break;
            		nRead += n;
            	}
            	uploadedStream.close();
            	uploadedStream = null;
            	fileSizeInByte += fileItem.getSize();
            	// e.g. user "u1" uploading field "doc" as "a.pdf" saves "u1_doc_" plus the current
            	// yyyyMMddHHmmss time plus ".pdf"; separators in the field name become '_'.
            	String saveFileName = authorToken.getUserID()+"_"+fieldName.replace('/', '_').replace('\\', '_')+"_"+DateTimeUtil.convertDateToStr(new Date(),"yyyyMMddHHmmss") + fileExt;
            	String fileSeperator = System.getProperty("file.separator");
            	String savePath = request.getSession().getServletContext().getRealPath("/upload");
            	FileUtil.createDir(savePath);
            	String fullDestFileName = savePath + fileSeperator + saveFileName;
            	OutputStream bos = new FileOutputStream(fullDestFileName);
            	bos.write(srcFileData);
            	bos.close();
            	bos = null;
            	//去掉路径，只保留客户端的原始文件名
            	int nPos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            	if( nPos >= 0 )
            		fileName = fileName.substring(nPos+1);
            	// Replaces any form value of the same name with the client name and the saved name
            	// joined by ';'.
            	formFieldMap.put(fieldName, fileName+";"+saveFileName);
            }
            request.setAttribute("formFieldMap", formFieldMap);
			//使用转发而非重定向，以保留request中的formFieldMap
			RequestDispatcher rd = request.getRequestDispatcher(target);
            rd.forward(request, response);
			return; 
		} 
		catch (Exception ex) 
		{
			List<String> errList = new ArrayList<String>();
			errList.add(ex.getMessage());
			request.setAttribute("errList",errList);
            request.getRequestDispatcher("/acrm/commons/ErrorPage.jsp").forward(request, response);
		}
	}
}
