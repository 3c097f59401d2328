/*
 * Holds one workflow task row, plus display texts that several setters derive when a value is
 * assigned: the process name from the definition cache, the state and user-level names from
 * parameter tables, user names, and group names, each looked up through the application context.
 * Equality and hashing depend on taskID alone, so two objects for the same task compare equal
 * whatever their other fields hold. setAssignExpr branches on the current assignType, so
 * setAssignType must run first. Otherwise the description falls to the raw value and group lists
 * are not comma-wrapped. cloneMe gives a shallow copy through Object.clone.
 */
package com.garvatia.acrm.bpm2.model.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;

import java.io.Serializable;
import java.util.Date;

public class BPM2TaskPO implements Serializable, Cloneable {

  private static final long        serialVersionUID    = -9053469906633360964L;

  /**
   * Sole identity key: equals and hashCode read no other field.
   */
  private String                   taskID              = null;
  private String                   superTaskID         = null;
  private String                   defKey              = null;
  private String                   instID              = null;
  private String                   nodeName            = null;
  private String                   nodeText            = null;
  /**
   * Raw state code; setTaskState also refreshes taskStateDesc from it.
   */
  private String                   taskState           = null;

  private Date                     startTime           = null;
  private Date                     endTime             = null;
  private String                   createBy            = null;
  private Date                     instStartTime       = null;               //流程实例的起始时间
  private Date                     acceptTime          = null;
  private String                   acceptor            = null;               //指定接收人
  private Date                     dueTime             = null;
  private Date                     expTime             = null;

  private String                   leaveTransitionName = null;
  private String                   leaveTransitionText = null;

  private String                   taskMemo            = null;

  private String                   assignType          = null;               //assignee、group
  /**
   * In the group case the stored value is wrapped in commas by setAssignExpr, e.g. "g1,g2" is kept
   * as ",g1,g2,".
   */
  private String                   assignExpr          = null;               //assignee的时候是登陆ID，group的时候是逗号分隔的组ID
  private String                   assignExcept        = null;               //不希望被分配到的操作员ID
  private Integer                  userLevel           = null;               //用户级别

  private String                   custID              = null;

  private String                   priority            = null;
  private String                   taskType            = null;
  private Long                     formID              = null;               //界面
  private Long                     layoutID            = null;               //布局

  private String                   busiState           = null;

  private Integer                  callCount           = null;               //呼出次数
  private Integer                  maxCallCount        = null;               //最大呼出次数
  private Date                     lastCallTime        = null;               //最后一次呼叫时间

  private String                   defText             = null;               //BPM流程名称
  /**
   * Description fields are filled as side effects of the matching setters. Only acceptorName and
   * busiStateDesc can also be set directly.
   */
  private String                   taskStateDesc       = null;
  private String                   createByName        = null;
  private String                   acceptorName        = null;
  private String                   assignTypeDesc      = null;
  private String                   assignExprDesc      = null;
  private String                   priorityDesc        = null;
  private String                   userLevelDesc       = null;
  private String                   busiStateDesc       = null;
  private BPM2FormRecordBean       formRecord          = null;

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((taskID == null) ? 0 : taskID.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    BPM2TaskPO other = (BPM2TaskPO) obj;
    if (taskID == null) {
      if (other.taskID != null) return false;
    } else if (!taskID.equals(other.taskID)) return false;
    return true;
  }

  public BPM2FormRecordBean getFormRecord() {
    return formRecord;
  }

  public void setFormRecord(BPM2FormRecordBean formRecord) {
    this.formRecord = formRecord;
  }

  public String getTaskID() {
    return taskID;
  }

  public void setTaskID(String taskID) {
    this.taskID = taskID;
  }

  public String getSuperTaskID() {
    return superTaskID;
  }

  public void setSuperTaskID(String superTaskID) {
    this.superTaskID = superTaskID;
  }

  public String getDefKey() {
    return defKey;
  }

  /**
   * Looks the key up in the process-definition cache. defText becomes the definition's display
   * name, or the key itself when the cache has no entry.
   */
  public void setDefKey(String defKey) {
    this.defKey = defKey;

    BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
    if (definition != null)
      defText = definition.getDefText();
    else
      defText = defKey;
  }

  public String getInstID() {
    return instID;
  }

  public void setInstID(String instID) {
    this.instID = instID;
  }

  public Date getInstStartTime() {
    return instStartTime;
  }

  public void setInstStartTime(Date instStartTime) {
    this.instStartTime = instStartTime;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getNodeText() {
    return nodeText;
  }

  public void setNodeText(String nodeText) {
    this.nodeText = nodeText;
  }

  public String getTaskState() {
    return taskState;
  }

  /**
   * String.valueOf turns a null state into the key "null" for the BPM task-state parameter lookup.
   * When no parameter matches, the raw state is kept as its description.
   */
  public void setTaskState(String taskState) {
    this.taskState = taskState;

    ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_BPM_TASK_STATE, String.valueOf(taskState));
    if (param != null)
      taskStateDesc = param.getNodeName();
    else
      taskStateDesc = taskState;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public String getAssignType() {
    return assignType;
  }

  /**
   * Any value other than "assignee", including null or "group", gets the group label.
   */
  public void setAssignType(String assignType) {
    this.assignType = assignType;

    if ("assignee".equals(assignType))
      assignTypeDesc = "个人";
    else
      assignTypeDesc = "班组";
  }

  public String getAssignExpr() {
    return assignExpr;
  }

  /**
   * Null, empty or the literal "null" leaves both fields as they were after the first assignment,
   * so any earlier assignExprDesc stays. For an assignee, the description is the user's name, or
   * the login ID when no name is found. For other types except group, it is the raw value.
   */
  public void setAssignExpr(String assignExpr) {
    this.assignExpr = assignExpr;

    if (assignExpr != null && assignExpr.length() > 0 && (!"null".equals(assignExpr))) {
      if ("assignee".equals(getAssignType())) {
        this.assignExprDesc = SmartCRMAppContext.getAppContext().getUserName(assignExpr);
        if (this.assignExprDesc == null) this.assignExprDesc = assignExpr;
      } else if ("group".equals(getAssignType())) {
        // Each comma-separated ID is trimmed, and blank entries and IDs with no known group name
        // are skipped. E.g. "g1, ,g2" with only g1 named "Sales" gives "Sales".
        String[] arrGroups = assignExpr.split(",");
        String assignExprDesc = "";
        if (arrGroups != null && arrGroups.length > 0) {
          for (int i = 0; i < arrGroups.length; i++) {
            String groupID = arrGroups[i].trim();
            if (groupID.length() == 0) continue;
            String groupName = SmartCRMAppContext.getAppContext().getGroupName(groupID);
            if (groupName == null || groupName.length() <= 0) continue;
            if (assignExprDesc.length() > 0) assignExprDesc += ",";
            assignExprDesc += groupName;
          }
        }
        // If no group resolved, the raw input is shown rather than an empty text.
        if (Tools.isBlank(assignExprDesc)) assignExprDesc = assignExpr;
        this.assignExprDesc = assignExprDesc;
        // 组ID列表统一保存为前后带逗号的形式
        if (!assignExpr.startsWith(",")) assignExpr = "," + assignExpr;
        if (!assignExpr.endsWith(",")) assignExpr += ",";
        // Re-setting the stored value is stable: ",g1," already starts and ends with a comma and
        // is kept unchanged.
        this.assignExpr = assignExpr;
      } else {
        this.assignExprDesc = assignExpr;
      }
    }
  }

  public String getAssignExcept() {
    return assignExcept;
  }

  public void setAssignExcept(String assignExcept) {
    this.assignExcept = assignExcept;
  }

  public String getCreateBy() {
    return createBy;
  }

  /**
   * Resolves the creator's display name, falling back to the ID itself when the lookup returns
   * null.
   */
  public void setCreateBy(String createBy) {
    this.createBy = createBy;
    this.createByName = SmartCRMAppContext.getAppContext().getUserName(createBy);
    if (this.createByName == null) this.createByName = createBy;
  }

  public Date getAcceptTime() {
    return acceptTime;
  }

  public void setAcceptTime(Date acceptTime) {
    this.acceptTime = acceptTime;
  }

  public String getAcceptor() {
    return acceptor;
  }

  /**
   * Same name lookup as for the creator; setAcceptorName can override the result afterwards.
   */
  public void setAcceptor(String acceptor) {
    this.acceptor = acceptor;
    this.acceptorName = SmartCRMAppContext.getAppContext().getUserName(acceptor);
    if (this.acceptorName == null) this.acceptorName = acceptor;
  }

  public Date getDueTime() {
    return dueTime;
  }

  public void setDueTime(Date dueTime) {
    this.dueTime = dueTime;
  }

  public Date getExpTime() {
    return expTime;
  }

  public void setExpTime(Date expTime) {
    this.expTime = expTime;
  }

  public String getLeaveTransitionName() {
    return leaveTransitionName;
  }

  public String getTaskStateDesc() {
    return taskStateDesc;
  }

  public void setLeaveTransitionName(String leaveTransitionName) {
    this.leaveTransitionName = leaveTransitionName;
  }

  public String getLeaveTransitionText() {
    return leaveTransitionText;
  }

  public void setLeaveTransitionText(String leaveTransitionText) {
    this.leaveTransitionText = leaveTransitionText;
  }

  public String getAcceptorName() {
    return acceptorName;
  }

  public void setAcceptorName(String acceptorName) {
    this.acceptorName = acceptorName;
  }

  public String getTaskMemo() {
    return taskMemo;
  }

  public void setTaskMemo(String taskMemo) {
    this.taskMemo = taskMemo;
  }

  public String getCustID() {
    return custID;
  }

  /**
   * Stores the ID trimmed of surrounding whitespace; null is stored as null.
   */
  public void setCustID(String custID) throws Exception {
    this.custID = custID;

    if (custID != null) {
      this.custID = custID.trim();
    }
  }

  public String getPriority() {
    return priority;
  }

  /**
   * The priority description is a plain copy of the code, with no lookup.
   */
  public void setPriority(String priority) {
    this.priority = priority;
    this.priorityDesc = priority;
  }

  public String getTaskType() {
    return taskType;
  }

  public void setTaskType(String taskType) {
    this.taskType = taskType;
  }

  public Long getFormID() {
    return formID;
  }

  public void setFormID(Long formID) {
    this.formID = formID;
  }

  public Long getLayoutID() {
    return layoutID;
  }

  public void setLayoutID(Long layoutID) {
    this.layoutID = layoutID;
  }

  public String getBusiState() {
    return busiState;
  }

  public void setBusiState(String busiState) {
    this.busiState = busiState;
  }

  public Integer getCallCount() {
    return callCount;
  }

  public void setCallCount(Integer callCount) {
    this.callCount = callCount;
  }

  public Integer getMaxCallCount() {
    return maxCallCount;
  }

  public void setMaxCallCount(Integer maxCallCount) {
    this.maxCallCount = maxCallCount;
  }

  public Date getLastCallTime() {
    return lastCallTime;
  }

  public void setLastCallTime(Date lastCallTime) {
    this.lastCallTime = lastCallTime;
  }

  public String getDefText() {
    return defText;
  }

  public String getCreateByName() {
    return createByName;
  }

  public String getAssignExprDesc() {
    return assignExprDesc;
  }

  public Integer getUserLevel() {
    return userLevel;
  }

  /**
   * Lookup in the user-level parameter class keyed by the level's text ("null" for a null level).
   * Without a match, the description is the number as text, or null for a null level.
   */
  public void setUserLevel(Integer userLevel) {
    this.userLevel = userLevel;

    ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(userLevel));
    if (param != null)
      userLevelDesc = param.getNodeName();
    else
      userLevelDesc = userLevel == null ? null : userLevel.toString();
  }

  /**
   * Object.clone copies field references, so the Date fields and formRecord are shared with the
   * original. The class implements Cloneable, so the null-returning catch branch is not reached
   * for this class.
   */
  public BPM2TaskPO cloneMe() {
    try {
      return (BPM2TaskPO) this.clone();
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public String getAssignTypeDesc() {
    return assignTypeDesc;
  }

  public String getPriorityDesc() {
    return priorityDesc;
  }

  public String getUserLevelDesc() {
    return userLevelDesc;
  }

  public String getBusiStateDesc() {
    return busiStateDesc;
  }

  public void setBusiStateDesc(String busiStateDesc) {
    this.busiStateDesc = busiStateDesc;
  }

}
