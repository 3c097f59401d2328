/*
 * Represents a waiting state in a process; its only setting is the notifyTransition name read from
 * its XML element. Entry and named leaves go straight to the base class. leave runs the base leave
 * first and then returns the node the transition points to.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 状态节点
 */
public class StateNode extends BaseNode{
	
	private static final long serialVersionUID = 4613014266630161443L;
	private String notifyTransition = null;
	
	public StateNode(BPM2DefinitionPO defintion,String type,String name)
	{
		super(defintion,type,name);
	}
	
	/**
	 * Without the attribute, notifyTransition stays as it was, which is null for a new node.
	 */
	public void load(Element element)
	{
		Attribute attType = element.attribute("notifyTransition");
		if(attType != null)
		   notifyTransition = attType.getValue();
	}
	
	public List<String> validate()
	{
		// Returns null, not an empty list, to mean there are no validation errors.
		return null;
	}

	public String getNotifyTransition() {
		return notifyTransition;
	}

	public void setNotifyTransition(String notifyTransition) {
		this.notifyTransition = notifyTransition;
	}
	
	public BaseNode leave(BPM2EngineContext engineContext,TransitionVO leaveTransition) throws Exception
	{
		super.leave(engineContext,leaveTransition);
		return this.definition.getNode(leaveTransition.getTo());
	}
	
	public void leaveByGivenName(BPM2EngineContext engineContext,String leaveTransitionName) throws Exception
	{
		super.leaveByGivenName(engineContext,leaveTransitionName);
	}
	
	public void enter(BPM2EngineContext engineContext) throws Exception
	{
		super.enter(engineContext);
	}
}
