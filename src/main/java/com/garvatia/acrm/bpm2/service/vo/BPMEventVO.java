/*
 * Serializable description of one process event: its name, type, validation method name, target
 * transition and the listeners to fire. executeListener walks the listener list in order, loads
 * each configured class by name, and calls its notify with the shared engine context.
 */
package com.garvatia.acrm.bpm2.service.vo;

import com.garvatia.acrm.bpm2.BPM2EngineContext;

import java.io.Serializable;
import java.util.List;

public class BPMEventVO implements Serializable {
	private static final long serialVersionUID = -7316749070269243690L;

	private String eventName = null;

	private String eventType = null;

	private String validateMethod = null;

	private List<BPMEventListener> eventListenerList = null;

	private String transitionTo = null;

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public List<BPMEventListener> getEventListenerList() {
		return eventListenerList;
	}

	public void setEventListenerList(List<BPMEventListener> eventListenerList) {
		this.eventListenerList = eventListenerList;
	}

	public String getTransitionTo() {
		return transitionTo;
	}

	public void setTransitionTo(String transitionTo) {
		this.transitionTo = transitionTo;
	}

	public String getValidateMethod() {
		return validateMethod;
	}

	public void setValidateMethod(String validateMethod) {
		this.validateMethod = validateMethod;
	}

	/**
	 * 执行事件通知
	 * 
	 * @param engineContext
	 * @throws Exception
	 */
	public void executeListener(BPM2EngineContext engineContext) throws Exception {
		// A null or empty list does nothing; otherwise listeners run in list order, and the first
		// failure stops the ones after it.
		if (eventListenerList != null && eventListenerList.size() > 0) {
			for (int iEventIdx = 0; iEventIdx < eventListenerList.size(); iEventIdx++) {
				BPMEventListener eventListener = eventListenerList.get(iEventIdx);
				// Class.forName throws ClassNotFoundException for an unknown name, and the cast
				// below throws ClassCastException if the class does not extend BPMEventListener;
				// neither exception is wrapped.
				Class<?> listenerClass = Class.forName(eventListener.getClassName());
				if (listenerClass != null) {
					// newInstance needs an accessible no-arg constructor on the listener class.
					BPMEventListener listener = (BPMEventListener) listenerClass.newInstance();
					if (listener != null) {
						try {
							listener.notify(engineContext);
						} catch (Exception ex) {
							// Exceptions from notify are rethrown wrapped in a plain Exception,
							// with the original as its cause.
							throw new Exception(ex);
						}
					}
				}
			}
		}
	}

}
