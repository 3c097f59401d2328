/*
 * Node that merges concurrent branches. Loading reads nothing and validate returns null instead of
 * an error list. Leaving runs the base-class leave first and then returns the node that the
 * transition's target names in the definition. Entering and leaving by name go straight to the
 * base class.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.List;

import org.dom4j.Element;

/********************************************************
 * 流程定义的join节点，只能用于并发分支汇总
 * 不具备自动等待的能力
 *
 ********************************************************/
public class JoinNode extends BaseNode {

	private static final long serialVersionUID = -3560965027759721474L;

	public JoinNode(BPM2DefinitionPO defintion, String type, String name) {
		super(defintion, type, name);
	}

	@Override
	public void load(Element pElement) {
	}

	@Override
	public List<String> validate() {
		// Returns null rather than an empty list, unlike MailNode, so callers that read this
		// result must allow for null.
		return null;
	}

	@Override
	public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition) throws Exception {
		super.leave(engineContext, leaveTransition);
		
		// The next node is looked up after super.leave has run, the reverse of MailNode's order.
		return definition.getNode(leaveTransition.getTo());
	}

	@Override
	public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName) throws Exception {
		super.leaveByGivenName(engineContext, leaveTransitionName);
	}

	@Override
	public void enter(BPM2EngineContext engineContext) throws Exception {
		super.enter(engineContext);
	}

}
