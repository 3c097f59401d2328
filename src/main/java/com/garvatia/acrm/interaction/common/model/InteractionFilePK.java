package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 联系关联文件表主键类.
 */
public class InteractionFilePK implements Serializable {
	/**
	 * Changing this value makes keys serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6556366225883463785L;

	/** 联系号. */
	private String interactionID = null;

	/** 文件序号. */
	private Integer fileIndex = null;

	public InteractionFilePK() {
	}

	/**
	 * @param interactionID interactionID
	 * @param fileIndex fileIndex
	 */
	public InteractionFilePK(String interactionID, Integer fileIndex) {
		// A file row is identified by its interaction ID together with its file index. The no-arg
		// constructor leaves both null until they are set.
		super();
		this.interactionID = interactionID;
		this.fileIndex = fileIndex;
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return interactionID;
	}

	/**
	 * @param interactionID
	 *            the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	/**
	 * @return the fileIndex
	 */
	public Integer getFileIndex() {
		return fileIndex;
	}

	/**
	 * @param fileIndex
	 *            the fileIndex to set
	 */
	public void setFileIndex(Integer fileIndex) {
		this.fileIndex = fileIndex;
	}
}
