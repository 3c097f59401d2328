package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 联系关联文件表实体类.
 */
public class InteractionFileBean implements Serializable, Cloneable {
	/**
	 * Changing this value makes beans serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 9172266209808376297L;

	/** 主键. */
	private InteractionFilePK pk = null;

	/** 文件存储名. */
	private String saveFileName = null;

	/** 文件原始名. */
	private String orgFileName = null;

	/** 文件类型. */
	private String fileType = null;

	/**
	 * 构造函数，创建空的主键对象，其余字段为空
	 */
	public InteractionFileBean() {
		// The key is created here so that the interaction ID and file index accessors, which
		// delegate to it, work on a fresh bean. After setPk(null) they would throw
		// NullPointerException.
		this.pk = new InteractionFilePK();
	}

	/**
	 * @return the pk
	 */
	public InteractionFilePK getPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(InteractionFilePK pk) {
		// The given key is kept by reference. Later setInteractionID or setFileIndex calls
		// therefore change the object that was passed in.
		this.pk = pk;
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return pk.getInteractionID();
	}

	/**
	 * @param interactionID
	 *            the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		pk.setInteractionID(interactionID);
	}

	/**
	 * @return the fileIndex
	 */
	public Integer getFileIndex() {
		return pk.getFileIndex();
	}

	/**
	 * @param fileIndex
	 *            the fileIndex to set
	 */
	public void setFileIndex(Integer fileIndex) {
		pk.setFileIndex(fileIndex);
	}

	/**
	 * @return the saveFileName
	 */
	public String getSaveFileName() {
		return saveFileName;
	}

	/**
	 * @param saveFileName
	 *            the saveFileName to set
	 */
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	/**
	 * @return the orgFileName
	 */
	public String getOrgFileName() {
		return orgFileName;
	}

	/**
	 * @param orgFileName
	 *            the orgFileName to set
	 */
	public void setOrgFileName(String orgFileName) {
		this.orgFileName = orgFileName;
	}

	/**
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * @param fileType
	 *            the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
