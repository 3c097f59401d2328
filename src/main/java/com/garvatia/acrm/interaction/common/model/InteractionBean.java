package com.garvatia.acrm.interaction.common.model;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.config.model.ParamBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 联系主表实体类.
 */
public class InteractionBean implements Serializable, Cloneable {
	/**
	 * Changing this value makes beans serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -64155198804580069L;

	/** CRM系统生成的联系流水号. */
	private String interactionID = null;

	/** 客户ID. */
	private String custID = null;

	/** 优先级. */
	private Integer priority = null;

	/** 明细联系类型. */
	private String interactionType = null;

	/** 联系方向. */
	private String interactionDir = null;

	/** 创建时间. */
	private Date createTime = null;

	/** 创建者. */
	private String createBy = null;

	/** 当前状态. */
	private String state = null;

	/** 联系处理时间. */
	private Date processTime = null;

	/** 录入人. */
	private String processBy = null;

	/** 备注. */
	private String remark = null;

	/** 任务分配方式. */
	private String assignType = null;

	/** 任务分配要素. */
	private String assignExpr = null;

	/** 联系来源. */
	private String interactionSource = null;
	/** 是否需要审核 */
	private String needAudit = null;

	/** 所属项目信息的ID. */
	private String projectCode = null;

	/** 上级联系 */
	private String superInteractionID = null;

	/** 所属批量任务的批次号 */
	private String batchLockID = null;

	/** 流程实例ID */
	private String instID = null;
	/** 工作流流程节点ID */
	private String taskID = null;

	/** 辅助字段（不对应数据库字段） */
	private String interactionTypeDesc = null;
	/**
	 * These descriptions are filled by fillItemDesc from the matching code fields. Each one falls
	 * back to the raw code, which may be null, when the lookup finds nothing.
	 */
	private String custLevelDesc = null;
	private String interactionDirDesc = null;
	private String stateDesc = null;
	private String assignExprDesc = null;
	private String interactionSourceDesc = null;
	private Set<InteractionFileBean> interactionFiles = null;

	/** 处理动作列表 */
	private List<InteractionActionBean> actionList = null;

	public List<InteractionActionBean> getActionList() {
		return actionList;
	}

	public void setActionList(List<InteractionActionBean> actionList) {
		this.actionList = actionList;
	}

	public Set<InteractionFileBean> getInteractionFiles() {
		return interactionFiles;
	}

	public void setInteractionFiles(Set<InteractionFileBean> interactionFiles) {
		this.interactionFiles = interactionFiles;
	}

	/**
	 * 构造函数. 对联系ID、创建时间和处理时间等赋空值，部分字符串字段赋空字符串，优先级赋-1.
	 */
	public InteractionBean() {
		// Priority starts at -1, so fillItemDesc can still render it when no level entry matches.
		// A null priority would leave that fallback description null.
		this.interactionID = null;
		this.custID = "";
		this.priority = -1;
		this.interactionType = "";
		this.interactionDir = "";
		this.createTime = null;
		this.createBy = "";
		this.state = null;
		this.processTime = null;
		this.processBy = null;
		this.remark = "";
		this.instID = null;
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return interactionID;
	}

	/**
	 * @param interactionID
	 *            the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	/**
	 * @return the custID
	 */
	public String getCustID() {
		return custID;
	}

	/**
	 * @param custID
	 *            the custID to set
	 */
	public void setCustID(String custID) {
		this.custID = custID;
	}

	/**
	 * @return the priority
	 */
	public Integer getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * @return the interactionType
	 */
	public String getInteractionType() {
		return interactionType;
	}

	/**
	 * @param interactionType
	 *            the interactionType to set
	 */
	public void setInteractionType(String interactionType) {
		this.interactionType = interactionType;
	}

	/**
	 * @return the interactionDir
	 */
	public String getInteractionDir() {
		return interactionDir;
	}

	/**
	 * @param interactionDir
	 *            the interactionDir to set
	 */
	public void setInteractionDir(String interactionDir) {
		this.interactionDir = interactionDir;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the createBy
	 */
	public String getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy
	 *            the createBy to set
	 */
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the processTime
	 */
	public Date getProcessTime() {
		return processTime;
	}

	/**
	 * @param processTime
	 *            the processTime to set
	 */
	public void setProcessTime(Date processTime) {
		this.processTime = processTime;
	}

	/**
	 * @return the processBy
	 */
	public String getProcessBy() {
		return processBy;
	}

	/**
	 * @param processBy
	 *            the processBy to set
	 */
	public void setProcessBy(String processBy) {
		this.processBy = processBy;
	}

	/**
	 * @return the instID
	 */
	public String getInstID() {
		return instID;
	}

	/**
	 * @param instID
	 *            the instID to set
	 */
	public void setInstID(String instID) {
		this.instID = instID;
	}

	/**
	 * @return the taskID
	 */
	public String getTaskID() {
		return taskID;
	}

	/**
	 * @param taskID
	 *            the taskID to set
	 */
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the assignType
	 */
	public String getAssignType() {
		return assignType;
	}

	/**
	 * @param assignType
	 *            the assignType to set
	 */
	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}

	/**
	 * @return the assignExpr
	 */
	public String getAssignExpr() {
		return assignExpr;
	}

	/**
	 * @param assignExpr
	 *            the assignExpr to set
	 */
	public void setAssignExpr(String assignExpr) {
		this.assignExpr = assignExpr;
	}

	/**
	 * @return the custLevelDesc
	 */
	public String getCustLevelDesc() {
		return custLevelDesc;
	}

	/**
	 * @param custLevelDesc
	 *            the custLevelDesc to set
	 */
	public void setCustLevelDesc(String custLevelDesc) {
		this.custLevelDesc = custLevelDesc;
	}

	/**
	 * @return the stateDesc
	 */
	public String getStateDesc() {
		return stateDesc;
	}

	/**
	 * @param stateDesc
	 *            the stateDesc to set
	 */
	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	/**
	 * @return the interactionSource
	 */
	public String getInteractionSource() {
		return interactionSource;
	}

	/**
	 * @param interactionSource
	 *            the interactionSource to set
	 */
	public void setInteractionSource(String interactionSource) {
		this.interactionSource = interactionSource;
	}

	/**
	 * @return the assignExprDesc
	 */
	public String getAssignExprDesc() {
		return assignExprDesc;
	}

	/**
	 * @param assignExprDesc
	 *            the assignExprDesc to set
	 */
	public void setAssignExprDesc(String assignExprDesc) {
		this.assignExprDesc = assignExprDesc;
	}

	/**
	 * @return the interactionTypeDesc
	 */
	public String getInteractionTypeDesc() {
		return interactionTypeDesc;
	}

	/**
	 * @param interactionTypeDesc
	 *            the interactionTypeDesc to set
	 */
	public void setInteractionTypeDesc(String interactionTypeDesc) {
		this.interactionTypeDesc = interactionTypeDesc;
	}

	/**
	 * @return the interactionDirDesc
	 */
	public String getInteractionDirDesc() {
		return interactionDirDesc;
	}

	/**
	 * @param interactionDirDesc
	 *            the interactionDirDesc to set
	 */
	public void setInteractionDirDesc(String interactionDirDesc) {
		this.interactionDirDesc = interactionDirDesc;
	}

	/**
	 * @return the interactionSourceDesc
	 */
	public String getInteractionSourceDesc() {
		return interactionSourceDesc;
	}

	/**
	 * @param interactionSourceDesc
	 *            the interactionSourceDesc to set
	 */
	public void setInteractionSourceDesc(String interactionSourceDesc) {
		this.interactionSourceDesc = interactionSourceDesc;
	}

	/**
	 * @return the needAudit
	 */
	public String getNeedAudit() {
		return needAudit;
	}

	/**
	 * @param needAudit
	 *            the needAudit to set
	 */
	public void setNeedAudit(String needAudit) {
		this.needAudit = needAudit;
	}

	/**
	 * @return the superInteractionID
	 */
	public String getSuperInteractionID() {
		return superInteractionID;
	}

	/**
	 * @param superInteractionID
	 *            the superInteractionID to set
	 */
	public void setSuperInteractionID(String superInteractionID) {
		this.superInteractionID = superInteractionID;
	}

	/**
	 * @return the batchLockID
	 */
	public String getBatchLockID() {
		return batchLockID;
	}

	/**
	 * @param batchLockID
	 *            the batchLockID to set
	 */
	public void setBatchLockID(String batchLockID) {
		this.batchLockID = batchLockID;
	}

	/**
	 * @return the projectCode
	 */
	public String getProjectCode() {
		return projectCode;
	}

	/**
	 * @param projectCode the projectCode to set
	 */
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	/**
	 * 实现bean的克隆
	 * 
	 * @return 克隆出的新bean
	 */
	public Object cloneMe() {
		// The class implements Cloneable, so Object.clone does not throw here and the catch is not
		// reached. The copy is shallow: actionList and interactionFiles are shared with the
		// original, not duplicated.
		Object obj = null;
		try {
			obj = this.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	/** 填充字典描述 */
	public void fillItemDesc() {
		// 客户级别描述
		ParamBean param = SmartCRMAppContext.getAppContext().getParam(
				"04",
				String.valueOf(this.getPriority()));
		// The priority is looked up through its decimal text, so the default -1 is looked up as
		// "-1". With no match, that same text becomes the description.
		if (param != null) {
			this.setCustLevelDesc(param.getNodeName());
		} else {
			this.setCustLevelDesc(this.getPriority() == null ? null : this.getPriority().toString());
		}

		// 联系类型描述
		param = SmartCRMAppContext.getAppContext().getParam(
				"0L",
				this.getInteractionType());
		// Every description is overwritten on each call. When the dictionary has no entry, the raw
		// code is shown instead.
		if (param != null) {
			this.setInteractionTypeDesc(param.getNodeName());
		} else {
			this.setInteractionTypeDesc(this.getInteractionType());
		}

		// 联系方向描述
		param = SmartCRMAppContext.getAppContext().getParam(
				"0M",
				this.getInteractionDir());
		if (param != null) {
			this.setInteractionDirDesc(param.getNodeName());
		} else {
			this.setInteractionDirDesc(this.getInteractionDir());
		}

		// 当前状态描述
		if ("O".equals(this.getInteractionDir())) {
			// 呼出联系
			param = SmartCRMAppContext.getAppContext().getParam(
					"0K",
					this.getState());
		} else {
			// 呼入联系
			param = SmartCRMAppContext.getAppContext().getParam(
					"0J",
					this.getState());
		}
		// The state came from the outbound dictionary only when interactionDir is exactly "O". Any
		// other direction, null included, used the inbound one, so the direction must be set
		// before the state is described.
		if (param != null) {
			this.setStateDesc(param.getNodeName());
		} else {
			this.setStateDesc(this.getState());
		}

		// 任务领取方式描述
		this.setAssignExprDesc("");
		// The description was reset to empty just above. It stays empty when the expression is
		// null, blank after trimming, or the literal text "null".
		if (this.getAssignExpr() != null) {
			String expr = this.getAssignExpr().trim();
			if (expr.length() > 0 && !"null".equals(expr)) {
				// The assign type decides how the trimmed expression is read. It is a single user
				// ID for "assignee" and a comma list of group IDs for "group". Any other type is
				// shown as it is.
				if ("assignee".equals(this
						.getAssignType())) {
					// 指定领取人
					String usrName = SmartCRMAppContext.getAppContext()
							.getUserName(expr);
					// A user ID with no known name is shown as the ID itself.
					if (usrName == null) {
						usrName = expr;
					}
					this.setAssignExprDesc(usrName);
				} else if ("group".equals(this
						.getAssignType())) {
					// 指定组领取
					String arrGroups[] = expr.split(",");
					// Example: "g1, ,g2" with only g1 known as Sales gives "Sales". Blank entries
					// are skipped and unknown or empty-named groups are dropped, so when none
					// resolve the description is empty rather than the raw list.
					String groupName = "";
					if (arrGroups != null && arrGroups.length > 0) {
						for (int index = 0; index < arrGroups.length; index++) {
							String gid = arrGroups[index].trim();
							if (gid.length() == 0) {
								continue;
							}
							String name = SmartCRMAppContext.getAppContext()
									.getGroupName(gid);
							if (name != null && name.length() > 0) {
								// A comma is added only between resolved names, so the result
								// never starts or ends with one.
								if (groupName.length() > 0) {
									groupName += ",";
								}
								groupName += name;
							}
						}
					}
					if (groupName == null) {
						groupName = expr;
					}
					this.setAssignExprDesc(groupName);
				} else {
					// Types other than "assignee" and "group" get the trimmed expression
					// unchanged.
					this.setAssignExprDesc(expr);
				}
			}
		}

		// 联系来源描述
		param = SmartCRMAppContext.getAppContext().getParam(
				"0T",
				this.getInteractionSource());
		// Like the other lookups, this falls back to the raw source code when no entry matches.
		if (param != null) {
			this.setInteractionSourceDesc(param.getNodeName());
		} else {
			this.setInteractionSourceDesc(this.getInteractionSource());
		}
	}
}
