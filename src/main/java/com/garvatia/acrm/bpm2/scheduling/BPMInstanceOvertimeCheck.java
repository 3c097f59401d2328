/*
 * Scheduled job that fires the "overTime" event of workflow nodes. It fetches every task the data
 * service reports as overtime. For each one whose instance still sits on that task's node, it runs
 * the node's overTime listeners with the instance and its form record loaded. When the event names
 * a target transition, it closes the task as completed via "overTime" and starts the instance at
 * the target node. Tasks whose instance has moved on, or whose definition, node or event is
 * missing, are skipped.
 */
package com.garvatia.acrm.bpm2.scheduling;

import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.bpm2.service.vo.BPMEventVO;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.Date;
import java.util.List;

public class BPMInstanceOvertimeCheck extends ScheduleTask{

  @Override
  public boolean run(ScheduleTaskBean scheduleTaskBean) throws Exception {
    IBPM2DataService bpm2DataService = (IBPM2DataService) SpringContextUtil.getBean("bpm2DataService");
    List<BPM2TaskPO> taskList = bpm2DataService.getAllOvertimeTasks();
    // Nothing overtime counts as a successful run.
    if ( taskList == null || taskList.size() <= 0 )
      return true;
    for ( int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++ ) {
      BPM2TaskPO taskPO = taskList.get(iTaskIdx);
      BPM2InstancePO instPO = bpm2DataService.getProcessInst(taskPO.getInstID());
      // Only acts when the instance's current node matches the task's node, so a stale task of an
      // earlier node is not acted on.
      if ( instPO.getCurNodeName().equals(taskPO.getNodeName()) ) {
        //处理instance当前所在node的超时事件
        BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(taskPO.getDefKey());
        if (definition == null)
          continue;
        BaseNode taskNode = definition.getNode(taskPO.getNodeName());
        if ( taskNode == null )
          continue;
        BPMEventVO eventVO = taskNode.getEvent("overTime");
        if ( eventVO == null )
          continue;
        BPM2EngineContext engineContext = new BPM2EngineContext(null, instPO);
        // The form record is fetched by the instance ID before listeners run, so they see the
        // instance's business data.
        if ( definition.getFormDefine() != null ) {
          IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
          BPM2FormRecordBean formRecord = bpm2FormDefineService.getFormRecordByPK(definition.getFormDefine().getTableCode(), definition.getFormDefine().getPKItem(), definition.getFormDefine().getAllItemList(), String.valueOf(instPO.getInstID()));
          instPO.setFormRecord(formRecord);
        }
        // Listeners run even when the event defines no transition. Then the task is left open and
        // is found again on the next run.
        eventVO.executeListener(engineContext);
        // A transition target counts only if non-empty and not the literal "null".
        if ( eventVO.getTransitionTo() != null && eventVO.getTransitionTo().length() > 0 && ( ! "null".equals(eventVO.getTransitionTo()) ) ) {
          // 设置当前taskPO的结束状态
          taskPO.setTaskState("completed");
          taskPO.setEndTime(new Date());
          taskPO.setLeaveTransitionName("overTime");
          taskPO.setLeaveTransitionText("超时");
          // The task is persisted as completed before the next node starts.
          bpm2DataService.modifyProcessTask(taskPO);
          BaseNode nextNode = definition.getNode(eventVO.getTransitionTo());
          engineContext.runInstance(nextNode, null, "start");
        }
      }
    }
    return true;
  }

}
