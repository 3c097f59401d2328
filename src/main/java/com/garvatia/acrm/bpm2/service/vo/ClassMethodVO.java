/*
 * Serializable descriptor of a method, holding its name and a list of argument descriptors;
 * BPMEventListener carries a list of these next to its field descriptors.
 */
package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;
import java.util.List;

public class ClassMethodVO implements Serializable {
	private static final long serialVersionUID = 7508329800360450127L;

	private String methodName = null;

	private List<ArgumentVO> argList = null;

	public ClassMethodVO() {
		super();
		methodName = null;
		argList = null;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<ArgumentVO> getArgList() {
		return argList;
	}

	public void setArgList(List<ArgumentVO> argList) {
		this.argList = argList;
	}

}
