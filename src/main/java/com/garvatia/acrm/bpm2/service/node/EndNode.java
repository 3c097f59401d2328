/*
 * Finishes a process instance: on entry it marks the instance ended, stamps the end time, persists
 * it through bpm2DataService and then runs BaseNode.leave with no transition, while its own leave
 * returns no next node.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.Date;
import java.util.List;

import org.dom4j.Element;

public class EndNode extends BaseNode {

    private static final long serialVersionUID = 2234732550424869496L;

    public EndNode(BPM2DefinitionPO defintion, String type, String name) {
        super(defintion, type, name);
    }

    @Override
    public void load(Element element) {

    }

    /**
     * Nothing is validated; the method returns null instead of a list.
     */
    @Override
    public List<String> validate() {
        return null;
    }

    @Override
    public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition) {
        //EndNode是终点 无需去寻找他的下一个节点
        return null;
    }

    @Override
    public void enter(BPM2EngineContext engineContext) throws Exception {
        // BaseNode.enter runs before the instance is marked ended and saved.
        super.enter(engineContext);
        //设置流程实例状态为已结束
        engineContext.getCurInstObj().setInstState("ended");
        //设置流程实例的结束时间
        engineContext.getCurInstObj().setEndTime(new Date());
        //持久化工作流实例
        bpm2DataService.modifyProcessInst(engineContext.getCurInstObj());
        //线程还是要走的
        super.leave(engineContext, null);
    }

    @Override
    public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName) throws Exception {
        super.leaveByGivenName(engineContext, leaveTransitionName);
    }

}
