/*
 * Tree node for parameters: each node carries ID, name, code, status, order and type fields plus a
 * lazily created list of children. addNode keeps that list and an ID-keyed map in step, so each
 * child ID is accepted once. compareTo orders sibling nodes by nodeOrder.
 */
package com.garvatia.acrm.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamBean implements Serializable, Comparable<Object> {
	private static final long serialVersionUID = -8220175271575213879L;
	private String nodeID = null;
	private String nodeName = null;
	private Integer nodeOrder = null;
	private String nodeCode = null;
	private String nodeStatus = null;
	private String paramType = null;
	private String paramTypeDesc = null;
	//孩子节点列表
	private List<ParamBean> childrens = null;
	//孩子节点表示符
	private Map<String,ParamBean> nodeMap = null;

	public ParamBean(){
	}

	protected ParamBean(String nodeID,String nodeName){
		this.setNodeID(nodeID);
		this.setNodeName(nodeName);
	}
	
	/**
	  * 增加节点
	  * @param _node ParamBean
	  */
	public void addNode(ParamBean _node){
		// Both collections are created on the first add, so a node that never received children
		// keeps null here, which isLeaf, hasChildrens and getChildCount treat as empty.
		if (childrens == null){
			childrens = new ArrayList<ParamBean>();
		}
		if (nodeMap == null){
			nodeMap = new HashMap<String,ParamBean>();
		}
		// A child whose ID is already present is silently ignored, so the first node added under
		// an ID wins; a null ID is a valid HashMap key and is likewise accepted once.
		if (nodeMap.get(_node.getNodeID()) == null){
			nodeMap.put(_node.getNodeID(),_node);
			childrens.add(_node);
		}
	}

	/**
	  * 获得指定的子节点
	  * @param index int
	  * @return ParamBean
	  */
	public ParamBean getChildAt(int index){
		// Children must exist first: with none added, childrens is null and this throws
		// NullPointerException; an out-of-range index throws IndexOutOfBoundsException.
		return childrens.get(index);
	}

	/**
	  * 判断该节点是否为叶子节点
	  * @return boolean
	  */
	public boolean isLeaf(){
		if (childrens == null){
			return true;
		}
		if (childrens.size() == 0){
			return true;
		}
		return false;
	}

	/**
	  * 判断是否存在子节点
	  * @return boolean
	  */
	public boolean hasChildrens(){
		return (childrens != null && childrens.size() > 0);
	}

	/**
	 * 获得孩子节点
	 * @return List
	 */
	public List<ParamBean> getChildrens(){
		return childrens;
	}

	/**
	 * 设置孩子节点
	 * @param childrens List
	 */
	public void setChildrens(List<ParamBean> childrens){
		// This replaces the list without touching nodeMap, so later addNode calls check duplicates
		// only against IDs that went through addNode.
		this.childrens = childrens;
	}
	
	/**
	  * 获得子节点数
	  * @return int
	  */
	public int getChildCount(){
		if (childrens != null){
			return childrens.size();
		}
		return 0;
	}
	
	public String getNodeID() {
		return nodeID;
	}
	
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Integer getNodeOrder() {
		return nodeOrder;
	}
	
	public void setNodeOrder(Integer nodeOrder) {
		this.nodeOrder = nodeOrder;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getParamTypeDesc() {
		return paramTypeDesc;
	}

	public void setParamTypeDesc(String paramTypeDesc) {
		this.paramTypeDesc = paramTypeDesc;
	}
	
	public String getNodeStatus() {
		return nodeStatus;
	}
	
	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
	
	/**
	  * 排序
	  * @param o Object
	  * @return int
	  */
	@Override
	public int compareTo(Object o){
		ParamBean nextNode = (ParamBean) o;
		// Both nodes need nodeOrder set, since unboxing a null throws, and o must be a ParamBean;
		// example: orders 2 and 5 give -1, so sorting puts the order-2 node first.
		int thisOrder = nodeOrder.intValue();
		int oppositeOrder = nextNode.getNodeOrder().intValue();
		if (thisOrder < oppositeOrder){
			return -1;
		}
		if (thisOrder == oppositeOrder){
			return 0;
		}
		return 1;
	}
}
