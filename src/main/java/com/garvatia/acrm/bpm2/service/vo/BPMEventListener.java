/*
 * Serializable holder for an event listener's setup: the class name to load, plus lists of field
 * and method descriptors. BPMEventVO.executeListener creates the class named here by reflection
 * through its no-arg constructor and casts it to this type. Listener classes must therefore extend
 * it and override notify, which here returns null.
 */
package com.garvatia.acrm.bpm2.service.vo;

import com.garvatia.acrm.bpm2.BPM2EngineContext;

import java.io.Serializable;
import java.util.List;

public class BPMEventListener implements Serializable {
	private static final long serialVersionUID = -8837518018169481653L;

	private String className = null;

	private List<ClassFieldVO> fieldList = null;

	private List<ClassMethodVO> methodList = null;

	public BPMEventListener() {
		super();
		className = null;
		fieldList = null;
		methodList = null;
	}

	/**
	 * 执行通知，返回操作者列表
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public List<String> notify(BPM2EngineContext context) throws Exception {
		return null;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<ClassFieldVO> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<ClassFieldVO> fieldList) {
		this.fieldList = fieldList;
	}

	public List<ClassMethodVO> getMethodList() {
		return methodList;
	}

	public void setMethodList(List<ClassMethodVO> methodList) {
		this.methodList = methodList;
	}

}
