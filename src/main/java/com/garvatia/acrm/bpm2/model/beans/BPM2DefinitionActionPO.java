package com.garvatia.acrm.bpm2.model.beans;

import java.io.Serializable;

/**
 * 流程定义行为. The ID is the process key and the action name joined by an underscore.
 */
public class BPM2DefinitionActionPO implements Serializable {

	private static final long serialVersionUID = -4185092387113306624L;
	//行为ID
	private String actionID = null;
	//流程定义KEY
	private String defKey = null;
	//行为名称
	private String actionName = null;
	//行为描述
	private String actionText = null;
	//适用的案例状态
	private String instState = null;
	//操作URL
	private String actionUrl = null;
	//操作JS
	private String actionJS = null;

	/**
	 * 构造
	 */
	public BPM2DefinitionActionPO() {
		
	}

	/**
	 * @return the actionID
	 */
	public String getActionID() {
		return actionID;
	}

	/**
	 * @param actionID the actionID to set
	 */
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	/**
	 * @return the defKey
	 */
	public String getDefKey() {
		return defKey;
	}

	/**
	 * @param defKey the defKey to set
	 */
	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @param actionName the actionName to set
	 */
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @return the actionText
	 */
	public String getActionText() {
		return actionText;
	}

	/**
	 * @param actionText the actionText to set
	 */
	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	/**
	 * @return the instState
	 */
	public String getInstState() {
		return instState;
	}

	/**
	 * @param instState the instState to set
	 */
	public void setInstState(String instState) {
		this.instState = instState;
	}

	/**
	 * @return the actionUrl
	 */
	public String getActionUrl() {
		return actionUrl;
	}

	/**
	 * @param actionUrl the actionUrl to set
	 */
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	/**
	 * @return the actionJS
	 */
	public String getActionJS() {
		return actionJS;
	}

	/**
	 * @param actionJS the actionJS to set
	 */
	public void setActionJS(String actionJS) {
		this.actionJS = actionJS;
	}

}
