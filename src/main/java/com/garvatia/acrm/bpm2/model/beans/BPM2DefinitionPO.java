/*
 * Holds one process definition: its deployment metadata plus the node graph, variables and
 * process-level events parsed from an XML flow file. load reads the file with dom4j and builds one
 * BaseNode subclass per child element. It attaches transitions, variables, node events and
 * messages, then lets each node load and validate itself before registering it by name. A final
 * pass checks that every transition target exists. Problems are collected into the returned list
 * instead of being thrown. getFormDefine supplies the form items that variables are cloned from,
 * so dataFormID or dataFormCode must be set before load is called.
 */
package com.garvatia.acrm.bpm2.model.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.BPM2Util;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.bpm2.service.node.CustomNode;
import com.garvatia.acrm.bpm2.service.node.DecisionNode;
import com.garvatia.acrm.bpm2.service.node.DefineNode;
import com.garvatia.acrm.bpm2.service.node.EndNode;
import com.garvatia.acrm.bpm2.service.node.JoinNode;
import com.garvatia.acrm.bpm2.service.node.MailNode;
import com.garvatia.acrm.bpm2.service.node.MathNode;
import com.garvatia.acrm.bpm2.service.node.StartNode;
import com.garvatia.acrm.bpm2.service.node.StateNode;
import com.garvatia.acrm.bpm2.service.node.SubProcessNode;
import com.garvatia.acrm.bpm2.service.node.TaskNode;
import com.garvatia.acrm.bpm2.service.vo.ArgumentVO;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.bpm2.service.vo.BPMEventVO;
import com.garvatia.acrm.bpm2.service.vo.ClassFieldVO;
import com.garvatia.acrm.bpm2.service.vo.ClassMethodVO;
import com.garvatia.acrm.bpm2.service.vo.MessageVO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 流程定义对象
 */
public class BPM2DefinitionPO implements Serializable, Cloneable,
		Comparable<BPM2DefinitionPO> {
	private static final long serialVersionUID = 716545053996707731L;
	/**
	 * Sole identity of the definition: equals and hashCode use only this key, and load copies it
	 * onto every node it builds.
	 */
	private String defKey = null;

	private String defText = null;// 定义名称

	private Integer versionNo = null;// 版本

	private String defFile = null;// 定义文件

	private Date deployTime = null;// 部署时间

	private String deployUserID = null;// 部署用户

	private String status = null;// 部署状态

	private Integer defOrder = null;// 显示顺序

	private String isStandAlone = null;// 独立模式或者嵌入模式

	private String autoCopy = null;// 自动复制

	private Long qaFormID = null;

	private String dataFormCode = null;

	private Long dataFormID = null;

	private Integer id = null;

	private Long exportConfigID = null;// 导出配置id

	private String haveRight = null;// haveRight 是否有流程的权限

	/**
	 * Set by load as soon as a "start" element is read, before that node is validated; with
	 * several start elements the last one read wins.
	 */
	private BaseNode startNode = null;

	/**
	 * Keyed by node name. Only nodes that passed validate and whose name was not already present
	 * are added. load never clears this map, so a second load on the same object still sees the
	 * earlier nodes and reports their names as duplicates.
	 */
	private Map<String, BaseNode> allNodes = new HashMap<String, BaseNode>();

	/**
	 * Nodes are appended when they are created, before validate runs, so this list can hold nodes
	 * that never reach allNodes.
	 */
	private List<BaseNode> taskNodeList = new ArrayList<BaseNode>();// 需要处理的节点(状态、任务、子流程和汇聚节点)

	/**
	 * Keyed by the variable element's name attribute and shared by all nodes: a variable declared
	 * on two nodes is one bean, and the later declaration overwrites its attributes. load clears
	 * it at the start.
	 */
	private Map<String, BPM2ItemDefineBean> varMap = new HashMap<String, BPM2ItemDefineBean>();

	/**
	 * Process-level events keyed by event name; stays null until addEvent first runs, and getEvent
	 * handles that case.
	 */
	protected Map<String, BPMEventVO> eventMap = null;

	public BaseNode getStartNode() {
		return startNode;
	}

	public void setStartNode(BaseNode startNode) {
		this.startNode = startNode;
	}

	/**
	 * Prefers the numeric dataFormID and falls back to dataFormCode. Any exception is printed and
	 * swallowed, returning null, so load then builds variables without form items.
	 */
	public BPM2FormDefineBean getFormDefine() {
		try {
			if (dataFormID != null) {
				return SmartCRMAppContext.getAppContext().getProcessFormDefine(
						dataFormID);
			} else {
				return SmartCRMAppContext.getAppContext().getProcessFormDefine(
						dataFormCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public BPM2ItemDefineBean getVar(String varName) {
		return this.varMap.get(varName);
	}

	/**
	 * Keys by the bean's getName(), whereas load keys by the element's name attribute, stores it
	 * as the code and may set the name from "text" instead, so the two keys can differ.
	 */
	public void addVar(BPM2ItemDefineBean varObj) {
		this.varMap.put(varObj.getName(), varObj);
	}

	public BaseNode getNode(String nodeName) {
		return this.allNodes.get(nodeName);
	}

	public Map<String, BPM2ItemDefineBean> getVarMap() {
		return varMap;
	}

	public List<BaseNode> getTaskNodeList() {
		return taskNodeList;
	}

	public void setTaskNodeList(List<BaseNode> taskNodeList) {
		this.taskNodeList = taskNodeList;
	}

	public String getDefText() {
		return defText;
	}

	public void setDefText(String defText) {
		this.defText = defText;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public Integer getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}

	public String getDefFile() {
		return defFile;
	}

	public void setDefFile(String defFile) {
		this.defFile = defFile;
	}

	public Date getDeployTime() {
		return deployTime;
	}

	public void setDeployTime(Date deployTime) {
		this.deployTime = deployTime;
	}

	public String getDeployUserID() {
		return deployUserID;
	}

	public void setDeployUserID(String deployUserID) {
		this.deployUserID = deployUserID;
	}

	public Integer getDefOrder() {
		return defOrder;
	}

	public void setDefOrder(Integer defOrder) {
		this.defOrder = defOrder;
	}

	public String getIsStandAlone() {
		return isStandAlone;
	}

	public void setIsStandAlone(String isStandAlone) {
		this.isStandAlone = isStandAlone;
	}

	public String getAutoCopy() {
		return autoCopy;
	}

	public void setAutoCopy(String autoCopy) {
		this.autoCopy = autoCopy;
	}

	public String getHaveRight() {
		return haveRight;
	}

	public void setHaveRight(String haveRight) {
		this.haveRight = haveRight;
	}

	public Long getQaFormID() {
		return qaFormID;
	}

	public void setQaFormID(Long qaFormID) {
		this.qaFormID = qaFormID;
	}

	public String getDataFormCode() {
		return dataFormCode;
	}

	public void setDataFormCode(String dataFormCode) {
		this.dataFormCode = dataFormCode;
	}

	public Long getDataFormID() {
		return dataFormID;
	}

	public void setDataFormID(Long dataFormID) {
		this.dataFormID = dataFormID;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getExportConfigID() {
		return exportConfigID;
	}

	public void setExportConfigID(Long exportConfigID) {
		this.exportConfigID = exportConfigID;
	}

	/**
	 * Built only from defKey so it agrees with equals: two definitions with the same key hash
	 * alike whatever their other fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.defKey == null) ? 0 : defKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BPM2DefinitionPO other = (BPM2DefinitionPO) obj;
		if (defKey == null) {
			if (other.defKey != null)
				return false;
		} else if (!defKey.equals(other.defKey))
			return false;
		return true;
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares allNodes, taskNodeList, varMap and
	 * eventMap with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A later event with the same name replaces the earlier one.
	 */
	public void addEvent(BPMEventVO event) {
		if (this.eventMap == null) {
			this.eventMap = new HashMap<String, BPMEventVO>();
		}
		this.eventMap.put(event.getEventName(), event);
	}

	public BPMEventVO getEvent(String eventName) {
		if (this.eventMap != null) {
			return this.eventMap.get(eventName);
		}
		return null;
	}

	/**
	 * An empty returned list means the file loaded cleanly. Errors in one element skip that
	 * element and parsing goes on; a parse or I/O failure, or an exception from a missing required
	 * attribute, ends the load and adds only the exception message, which may be null.
	 */
	public List<String> load(String flowFileName) {
		List<String> errList = new ArrayList<String>();
		this.varMap.clear();
		String errMsg = null;
		BaseNode node = null;
		// Looked up once before parsing; every variable below clones its item from this form when
		// it can.
		BPM2FormDefineBean formDefine = this.getFormDefine();
		try {
			FileInputStream in = new FileInputStream(flowFileName);
			SAXReader saxReader = new SAXReader();
			// 禁止加载外部实体和外部DTD
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document pdDocument;
			// The stream is closed in finally so it is released even when read throws.
			try {
				pdDocument = saxReader.read(in);
			} finally {
				in.close();
			}
			Element pdRootElement = pdDocument.getRootElement();
			// Incremented before each use, so the first new variable gets order 6 and the next 7;
			// variables reused from varMap keep their order.
			Integer varOrder = 5;
			// 读取所有的节点
			Iterator<?> i = pdRootElement.elementIterator();
			// 依次遍历所有的节点
			while (i.hasNext()) {
				Element element = (Element) i.next();
				String nodeType = element.getName();
				// Top-level "on" elements become process-level events, not nodes, so they bypass
				// the name and transition checks.
				if (nodeType.equals("on")) {
					BPMEventVO eventVO = this.loadEvent(element);
					this.addEvent(eventVO);
					continue;
				}
				nodeType = element.getName();
				Attribute attrName = element.attribute("name");
				if (attrName == null) {
					errMsg = String.format(
							"process file:%s nodeType:%s nodeName required!",
							this.defFile, nodeType);
					errList.add(errMsg);
					continue;
				}
				String nodeName = attrName.getValue();
				String nodeText = nodeName;
				// A non-null result is the disallowed string found in the name, quoted in the
				// error.
				String validateResult = BPM2Util.validateNodeName(nodeName);
				if (validateResult != null) {
					errMsg = String
							.format("process file:%s nodeType:%s nodeName:%s must not exist in string:%s!",
									this.defFile, nodeType, nodeName,
									validateResult);
					errList.add(errMsg);
					continue;
				}
				Attribute attrText = element.attribute("text");
				if (attrText != null) {
					nodeText = attrText.getValue();
				}
				Iterator<?> iterTransition = element
						.elementIterator("transition");
				// Every node except "end" needs at least one transition child; an element without
				// one is reported and skipped entirely.
				if ((!"end".equals(nodeType))
						&& (iterTransition == null || !iterTransition.hasNext())) {
					errMsg = String
							.format("process file:%s nodeType:%s nodeName:%s transition required",
									this.defFile, nodeType, nodeName);
					errList.add(errMsg);
					continue;
				}
				Iterator<?> iterVariable = element.elementIterator("variable");
				Iterator<?> iterEvent = element.elementIterator("on");
				Iterator<?> iterMessage = element.elementIterator("message");
				node = null;
				// The element name selects the node class. State, task, sub-process and join nodes
				// also go into taskNodeList. Any other name is reported as unsupported.
				if ("start".equals(nodeType)) {
					node = new StartNode(this, nodeType, nodeName);
					this.startNode = node;
				} else if ("end".equals(nodeType)) {
					node = new EndNode(this, nodeType, nodeName);
				} else if ("state".equals(nodeType)) {
					node = new StateNode(this, nodeType, nodeName);
					this.taskNodeList.add(node);
				} else if ("task".equals(nodeType)) {
					node = new TaskNode(this, nodeType, nodeName);
					this.taskNodeList.add(node);
				} else if ("decision".equals(nodeType)) {
					node = new DecisionNode(this, nodeType, nodeName);
				} else if ("sub-process".equals(nodeType)) {
					node = new SubProcessNode(this, nodeType, nodeName);
					this.taskNodeList.add(node);
				} else if ("math".equals(nodeType)) {
					node = new MathNode(this, nodeType, nodeName);
				} else if ("join".equals(nodeType)) {
					node = new JoinNode(this, nodeType, nodeName);
					this.taskNodeList.add(node);
				} else if ("define".equals(nodeType)) {
					node = new DefineNode(this, nodeType, nodeName);
				} else if ("mail".equals(nodeType)) {
					node = new MailNode(this, nodeType, nodeName);
				} else if ("custom".equals(nodeType)) {
					node = new CustomNode(this, nodeType, nodeName);
				} else {
					errMsg = String
							.format("process file:%s nodeType:%s nodeName:%s,Error:upsuppport nodeType",
									this.defFile, nodeType, nodeName);
					errList.add(errMsg);
					continue;
				}
				node.setDefKey(this.defKey);
				node.setText(nodeText);
				while (iterTransition.hasNext()) {
					Element transitionEle = (Element) iterTransition.next();
					String transitionName = null;
					Attribute attribute = transitionEle.attribute("name");
					// An unnamed transition is named from its position among the transitions
					// already on this node. Example: a named "approve" transition followed by an
					// unnamed one gives "transition2".
					if (attribute == null) {
						int nTransitionCount = 0;
						if (node.getTransitionList() != null) {
							nTransitionCount = node.getTransitionList().size();
						}
						transitionName = String.format("transition%d",
								(nTransitionCount + 1));
					} else {
						transitionName = attribute.getValue();

					}
					String transitionTo = null;
					String text = transitionName;
					attribute = transitionEle.attribute("text");
					if (attribute != null) {
						text = attribute.getValue();
					}
					// "to" is optional; a null or empty target is ignored by the existence check
					// after the loop.
					attribute = transitionEle.attribute("to");
					if (attribute != null) {
						transitionTo = transitionEle.attribute("to").getValue();
					}
					String type = null;
					attribute = transitionEle.attribute("type");
					if (attribute != null) {
						type = attribute.getValue();
					}
					String subProcessKey = null;
					attribute = transitionEle.attribute("subProcessKey");
					if (attribute != null) {
						subProcessKey = attribute.getValue();
					}
					String startNode = null;
					attribute = transitionEle.attribute("startNode");
					if (attribute != null) {
						startNode = attribute.getValue();
					}
					String validateMethod = null;
					attribute = transitionEle.attribute("validateMethod");
					if (attribute != null) {
						validateMethod = attribute.getValue();
					}
					Iterator<?> iterEventListener = transitionEle
							.elementIterator("event-listener");
					List<BPMEventListener> listenerList = new ArrayList<BPMEventListener>();
					while (iterEventListener.hasNext()) {
						Element eventListenerEle = (Element) iterEventListener
								.next();
						BPMEventListener eventListener = this
								.loadEventListener(eventListenerEle);
						listenerList.add(eventListener);
					}
					List<String> conditionExprList = new ArrayList<String>();
					Iterator<?> iterCondition = transitionEle
							.elementIterator("condition");
					// Each condition element must carry an "expr" attribute, or the null attribute
					// throws and the whole load ends in the outer catch.
					if (iterCondition != null) {
						while (iterCondition.hasNext()) {
							Element conditionEle = (Element) iterCondition
									.next();
							attribute = conditionEle.attribute("expr");
							conditionExprList.add(attribute.getValue());
						}
					}
					TransitionVO transitionVO = new TransitionVO(transitionName,
							transitionTo);
					transitionVO.setText(text);
					transitionVO.setType(type);
					transitionVO.setStartNode(startNode);
					transitionVO.setSubProcessKey(subProcessKey);
					transitionVO.setValidateMethod(validateMethod);
					transitionVO.setEventListenerList(listenerList);
					transitionVO.setConditionExprList(conditionExprList);
					node.addTransition(transitionVO);
				}
				while (iterVariable.hasNext()) {
					Element varEle = (Element) iterVariable.next();
					// A variable without a name attribute throws here and ends the load the same
					// way.
					String varName = varEle.attribute("name").getValue();
					BPM2ItemDefineBean varible = this.varMap.get(varName);
					// Reuse order: an existing bean from varMap, else a clone of the form item
					// with this name, else a new empty bean. Order is assigned only when a bean is
					// first created.
					if (varible == null && formDefine != null) {
						BPM2ItemDefineBean itemDefine = formDefine
								.getItem(varName);
						if (itemDefine != null) {
							varible = itemDefine.cloneMe();
							this.varMap.put(varName, varible);
							varOrder = varOrder + 1;
							varible.setOrder(varOrder);
						}
					}
					if (varible == null) {
						varible = new BPM2ItemDefineBean();
						this.varMap.put(varName, varible);
						varOrder = varOrder + 1;
						varible.setOrder(varOrder);
					}
					varible.setCode(varName);
					Attribute attribute = varEle.attribute("text");
					if (attribute != null) {
						varible.setName(attribute.getValue());
					} else {
						varible.setName(varName);
					}
					attribute = varEle.attribute("dataType");
					if (attribute != null) {
						varible.setDataType(attribute.getValue());
					}
					attribute = varEle.attribute("showType");
					if (attribute != null) {
						varible.setShowType(attribute.getValue());
					}
					attribute = varEle.attribute("validateType");
					if (attribute != null) {
						varible.setValidateType(attribute.getValue());
					}
					attribute = varEle.attribute("regularExpr");
					if (attribute != null) {
						varible.setRegularExpr(attribute.getValue());
					}
					// An explicit maxLen wins, and a non-numeric value throws and ends the load.
					// Otherwise a length already set, from the form item or an earlier node, is
					// kept. Failing both, it is 255 for file or textarea and 32 for anything else.
					// This uses the showType just applied from this element.
					attribute = varEle.attribute("maxLen");
					if (attribute != null) {
						varible.setMaxLen(Integer
								.parseInt(attribute.getValue()));
					} else if (varible.getMaxLen() == null) {
						if ("file".equals(varible.getShowType())
								|| "textarea".equals(varible.getShowType())) {
							varible.setMaxLen(255);
						} else {
							varible.setMaxLen(32);
						}
					}
					attribute = varEle.attribute("initExpr");
					if (attribute != null) {
						varible.setDefaultValue(attribute.getValue());
					}
					attribute = varEle.attribute("remark");
					if (attribute != null) {
						varible.setHelpText(attribute.getValue());
					} else {
						varible.setHelpText("");
					}
					// Reset to "0" on every declaration, and only the exact string "true" sets
					// "1", so on a shared variable the last node's declaration decides.
					attribute = varEle.attribute("required");
					varible.setIsRequired("0");
					if (attribute != null
							&& attribute.getValue().equals("true")) {
						varible.setIsRequired("1");
					}
					attribute = varEle.attribute("forcesize");
					varible.setIsForceSize("0");
					if (attribute != null
							&& attribute.getValue().equals("true")) {
						varible.setIsForceSize("1");
					}
					// Access defaults to "read" when the attribute is absent.
					attribute = varEle.attribute("access");
					if (attribute != null) {
						varible.setAccess(attribute.getValue());
					} else {
						varible.setAccess("read");
					}
					attribute = varEle.attribute("showFormat");
					if (attribute != null) {
						varible.setShowFormat(attribute.getValue());
						// matches() needs the whole string to fit one alternative, so "3*4", "3*",
						// "*4", "*" and "all" pass, while "12*4" fails because each side allows
						// one digit. An invalid value is still stored; only an error is added, and
						// the node is not skipped.
						Pattern pattern = Pattern
								.compile("^(\\d\\*\\d)|(\\d\\*)|(\\*\\d)|(\\*)");
						Matcher matcher = pattern.matcher(attribute.getValue());
						if (!matcher.matches()
								&& !attribute.getValue().equals("all")) {
							errMsg = String
									.format("process file:%s nodeType:%s nodeName:%s,showFormat in error format!",
											this.defFile, nodeType, nodeName);
							errList.add(errMsg);
						}
					}
					attribute = varEle.attribute("validateMethod");
					if (attribute != null) {
						varible.setValidateMethod(attribute.getValue());
					}
					attribute = varEle.attribute("validateMethodName");
					if (attribute != null) {
						varible.setValidateMethodName(attribute.getValue());
					}
					attribute = varEle.attribute("validateMethodPos");
					if (attribute != null) {
						varible.setValidateMethodPos(attribute.getValue());
					}
					attribute = varEle.attribute("value");
					if (attribute != null) {
						varible.setValue(attribute.getValue());
					}
					attribute = varEle.attribute("forceTreeLevel");
					// Reset to 0 on each declaration so a shared bean does not keep a level from
					// an earlier node.
					varible.setForceTreeLevel(0);// 设置默认值
					if (attribute != null) {
						int nTreeLevel = Integer.parseInt(attribute.getValue());
						varible.setForceTreeLevel(nTreeLevel);
					}
					// 自动完成输入的特殊字符
					attribute = varEle.attribute("autoCompleteChar");
					if (attribute != null) {
						varible.setAutoCompleteChar(attribute.getValue());
					}

					// Nested content of the variable element is handed to loadItems before the
					// bean is attached to the node.
					varible.loadItems(varEle, "0");
					node.addVarible(varible);
				}
				// loadEvent
				while (iterEvent.hasNext()) {
					Element eventEle = (Element) iterEvent.next();
					BPMEventVO eventVO = this.loadEvent(eventEle);
					node.addEvent(eventVO);
				}
				// loadMessage
				while (iterMessage.hasNext()) {
					Element msgEle = (Element) iterMessage.next();
					// Both name and text are required on a message; a missing one throws and ends
					// the load.
					String msgName = msgEle.attribute("name").getValue();
					String msgText = msgEle.attribute("text").getValue();
					MessageVO message = new MessageVO();
					message.setName(msgName);
					message.setText(msgText);
					node.addMessage(message);
				}
				// Node-specific parsing runs after the shared parts are attached, so validate sees
				// the complete node. A node with validation errors is not registered.
				node.load(element);
				List<String> nodeErrList = node.validate();
				if (nodeErrList != null && nodeErrList.size() > 0) {
					errList.addAll(nodeErrList);
				} else {
					// With duplicate names the first valid node is kept and later ones only
					// produce an error.
					if (allNodes.get(node.getName()) == null) {
						allNodes.put(node.getName(), node);
					} else {
						errMsg = String
								.format("process file:%s nodeType:%s nodeName:%s,the same node name have exist!",
										this.defFile, nodeType, nodeName);
						errList.add(errMsg);
					}
				}
			}
			// Runs after every element is read, so transitions may point forward to nodes that
			// appear later in the file.
			if (allNodes != null && allNodes.size() > 0) {
				// 校验所有节点的transition列表,to中的节点名称不存在时记录错误
				List<String> nodeNameList = new ArrayList<String>(allNodes
						.keySet());
				for (int iNodeIdx = 0; iNodeIdx < nodeNameList.size(); iNodeIdx++) {
					BaseNode nodeObj = allNodes.get(nodeNameList.get(iNodeIdx));
					for (int iTranIdx = 0; iTranIdx < nodeObj
							.getTransitionList().size(); iTranIdx++) {
						TransitionVO transitionObj = nodeObj.getTransitionList()
								.get(iTranIdx);
						if (transitionObj.getTo() != null
								&& transitionObj.getTo().length() > 0
								&& allNodes.get(transitionObj.getTo()) == null) {
							errMsg = String
									.format("process file:%s nodeType:%s nodeName:%s,transition to node:%s is not exist!",
											this.defFile, nodeObj.getType(),
											nodeObj.getName(), transitionObj
													.getTo());
							errList.add(errMsg);
						}
					}
				}
			}
			return errList;
		} catch (Exception ex) {
			errMsg = ex.getMessage();
			errList.add(errMsg);
		}
		return errList;
	}

	private BPMEventVO loadEvent(Element eventEle) {
		BPMEventVO eventVO = new BPMEventVO();
		// The "event" attribute is required. The name defaults to the event type: an unnamed
		// event="end" is named "end", so two unnamed events of one type overwrite each other in
		// the map.
		String eventType = eventEle.attribute("event").getValue();
		String eventName = eventType;
		Attribute attribute = eventEle.attribute("name");
		if (attribute != null) {
			eventName = attribute.getValue();
		}
		attribute = eventEle.attribute("validateMethod");
		if (attribute != null) {
			eventVO.setValidateMethod(attribute.getValue());
		}
		attribute = eventEle.attribute("to");
		if (attribute != null) {
			eventVO.setTransitionTo(attribute.getValue());
		}
		eventVO.setEventType(eventType);
		eventVO.setEventName(eventName);
		Iterator<?> iterEventListener = eventEle
				.elementIterator("event-listener");
		List<BPMEventListener> classList = new ArrayList<BPMEventListener>();
		while (iterEventListener.hasNext()) {
			Element eventListenerEle = (Element) iterEventListener.next();
			BPMEventListener eventListener = this
					.loadEventListener(eventListenerEle);
			classList.add(eventListener);
		}
		eventVO.setEventListenerList(classList);
		return eventVO;
	}

	/**
	 * "class" is required here, as are name, type and value on each field, name on each method,
	 * and type and value on each arg. A missing one throws up to load's catch.
	 */
	private BPMEventListener loadEventListener(Element eventListenerEle) {
		BPMEventListener eventListener = new BPMEventListener();
		// 获取类名称
		Attribute attribute = eventListenerEle.attribute("class");
		eventListener.setClassName(attribute.getValue());
		// 获取类字段列表
		Iterator<?> iterEventListenerField = eventListenerEle
				.elementIterator("field");
		List<ClassFieldVO> fieldList = new ArrayList<ClassFieldVO>();
		while (iterEventListenerField.hasNext()) {
			Element eventFieldEle = (Element) iterEventListenerField.next();
			ClassFieldVO field = new ClassFieldVO();
			attribute = eventFieldEle.attribute("name");
			field.setFieldName(attribute.getValue());
			attribute = eventFieldEle.attribute("type");
			field.setFieldType(attribute.getValue());
			attribute = eventFieldEle.attribute("value");
			field.setFieldValue(attribute.getValue());
			fieldList.add(field);
		}
		eventListener.setFieldList(fieldList);
		// 获取方法列表
		Iterator<?> iterEventListenerMethod = eventListenerEle
				.elementIterator("method");
		List<ClassMethodVO> methodList = new ArrayList<ClassMethodVO>();
		while (iterEventListenerMethod.hasNext()) {
			Element eventMethodEle = (Element) iterEventListenerMethod.next();
			attribute = eventMethodEle.attribute("name");
			String methodName = attribute.getValue();
			Iterator<?> iterMethodArg = eventMethodEle
					.elementIterator("arg");
			List<ArgumentVO> argList = new ArrayList<ArgumentVO>();
			while (iterMethodArg.hasNext()) {
				Element methodArgEle = (Element) iterMethodArg.next();
				attribute = methodArgEle.attribute("type");
				String argType = attribute.getValue();
				attribute = methodArgEle.attribute("value");
				String argValue = attribute.getValue();
				ArgumentVO argVO = new ArgumentVO(argType, argValue);
				argList.add(argVO);
			}
			ClassMethodVO method = new ClassMethodVO();
			method.setMethodName(methodName);
			method.setArgList(argList);
			methodList.add(method);
		}
		eventListener.setMethodList(methodList);
		return eventListener;
	}

	@Override
	public int compareTo(BPM2DefinitionPO o) {
		Integer thisOrder = this.defOrder;
		if (thisOrder == null) {
			thisOrder = 1;
		}
		Integer nextOrder = o.getDefOrder();
		if (nextOrder == null) {
			nextOrder = 1;
		}
		thisOrder = thisOrder.intValue();
		nextOrder = nextOrder.intValue();
		return thisOrder < nextOrder ? -1 : (thisOrder.equals(nextOrder) ? 0 : 1);
	}
}
