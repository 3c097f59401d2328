/*
 * Stores one transition of a process node as a serializable value object with no behaviour beyond
 * storage and copying. The constructor fixes the name and the target node. Every other attribute,
 * including both lists, stays null until its setter runs, so readers of getEventListenerList or
 * getConditionExprList must handle null. cloneMe gives a new object with the same field values but
 * does not duplicate the lists.
 */
package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One transition of a process node, read from a "transition" element of the process definition:
 * its name, target node, text, type, sub-process start, validate method, listeners and conditions.
 */
public class TransitionVO implements Serializable, Cloneable {
	/**
	 * Fixed so that serialized transitions still deserialize after compatible changes to the
	 * class; changing it makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 3520694391768142409L;

	private String name = null;

	private String to = null;

	private String text = null;

	private String type = null;

	private String subProcessKey = null;

	private String startNode = null;

	private String validateMethod = null;

	/**
	 * Stored by reference, so a caller that keeps the list and later adds to it changes this
	 * transition and every clone made from it; the condition list behaves the same way.
	 */
	private List<BPMEventListener> eventListenerList = null;

	private List<String> conditionExprList = null;

	/**
	 * Neither argument is checked, so a transition may carry a null name or a null target.
	 */
	public TransitionVO(String name, String to) {
		super();
		this.name = name;
		this.to = to;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubProcessKey() {
		return subProcessKey;
	}

	public void setSubProcessKey(String subProcessKey) {
		this.subProcessKey = subProcessKey;
	}

	public String getStartNode() {
		return startNode;
	}

	public void setStartNode(String startNode) {
		this.startNode = startNode;
	}

	public String getValidateMethod() {
		return validateMethod;
	}

	public void setValidateMethod(String validateMethod) {
		this.validateMethod = validateMethod;
	}

	public List<BPMEventListener> getEventListenerList() {
		return eventListenerList;
	}

	public void setEventListenerList(List<BPMEventListener> eventListenerList) {
		this.eventListenerList = eventListenerList;
	}

	public List<String> getConditionExprList() {
		return conditionExprList;
	}

	public void setConditionExprList(List<String> conditionExprList) {
		this.conditionExprList = conditionExprList;
	}

	/**
	 * Shallow copy: the clone shares the listener and condition lists with this transition.
	 */
	public Object cloneMe() {
		try {
			// Object.clone cannot throw here while the class implements Cloneable, so the catch
			// branch is reached only if that interface is dropped.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
