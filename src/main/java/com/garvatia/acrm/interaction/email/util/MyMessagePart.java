/*
 * Carries one part of a parsed received mail between the parsing code and whatever stores it. Text
 * parts use content; image and attachment parts use byData with an original and a saved file name.
 * It is a mutable holder with no checks, so which fields are filled depends wholly on the caller
 * and on contentType.
 */
package com.garvatia.acrm.interaction.email.util;

/**
 * 接收邮件时解析出的一个邮件部分：正文(plain/html)、内嵌图片(image)或附件(attach)
 */
public class MyMessagePart {
	private String partNo = null;		//部分编号
	private String contentType = null;	//部分类型：plain/html/image/attach
	private String content = null;		//正文内容
	private int msgSize = 0;			//大小(字节)
	private byte[] byData = null;		//图片或附件数据
	private String fileName = null;		//原始文件名
	private String saveFileName = null;	//保存文件名

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMsgSize(int msgSize) {
		this.msgSize = msgSize;
	}

	public byte[] getByData() {
		return byData;
	}

	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setByData(byte[] byData) {
		this.byData = byData;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
