/*
 * Serializable label/value pair of strings, both null until set; the two-argument constructor
 * fills both at once and stores null as given.
 */
package com.garvatia.acrm.commons;

import java.io.Serializable;

/**
 * 标签/值对象
 */
public class PairBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 标签 */
	private String label = null;

	/** 值 */
	private String value = null;

	public PairBean() {
	}

	public PairBean(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
