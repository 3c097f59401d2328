package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;

/**
 * One message of a process node: the "name" and "text" attributes of a "message" element.
 */
public class MessageVO implements Serializable {
	private static final long serialVersionUID = -6113964807470412862L;

	private String name = null;

	private String text = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
