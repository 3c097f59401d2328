package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;

/**
 * One argument of a listener method: the "type" and "value" attributes of an "arg" element.
 */
public class ArgumentVO implements Serializable {
	private static final long serialVersionUID = -2260744318395726870L;

	private String argType = null;

	private String argValue = null;

	public ArgumentVO(String argType, String argValue) {
		super();
		this.argType = argType;
		this.argValue = argValue;
	}

	public String getArgType() {
		return argType;
	}

	public void setArgType(String argType) {
		this.argType = argType;
	}

	public String getArgValue() {
		return argValue;
	}

	public void setArgValue(String argValue) {
		this.argValue = argValue;
	}

}
