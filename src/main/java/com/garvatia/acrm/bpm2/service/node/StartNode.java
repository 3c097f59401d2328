/*
 * Marks where a process begins: it reads nothing from its XML element and does nothing on entry.
 * On leaving, it resolves the transition's target node before handing the leave to the base class.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.List;

import org.dom4j.Element;

/**
 * 开始节点
 */
public class StartNode extends BaseNode{

	private static final long serialVersionUID = -1879181751981006699L;

	public StartNode(BPM2DefinitionPO defintion,String type,String name)
	{
		super(defintion,type,name);
	}
	
	public void load(Element element)
	{
	}
	
	/**
	 * 校验，不进行校验
	 */
	public List<String> validate()
	{
		// Returns null instead of an empty list, so a caller reading the result has to treat null
		// as no errors.
		return null;
	}
	
	public void enter()
	{
		
	}
	
	/**
	 * Does not call the base enter, unlike the other node types shown here.
	 */
	public void enter(BPM2EngineContext engineContext) throws Exception
	{
		
	}
	
	public BaseNode leave(BPM2EngineContext engineContext,TransitionVO leaveTransition) throws Exception
	{
	    BaseNode nextNode = this.definition.getNode(leaveTransition.getTo());

		super.leave(engineContext,leaveTransition);
		return nextNode;
	}
	
	public void leaveByGivenName(BPM2EngineContext engineContext,String leaveTransitionName) throws Exception
	{
		super.leaveByGivenName(engineContext,leaveTransitionName);
	}
}
