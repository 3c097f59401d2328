/*
 * Tree storage through Hibernate, where each method takes the mapped entity class to query, so one
 * implementation can serve several tree classes. In TreeDaoHibernate, single-node lookups return
 * null when nothing matches, and the two max queries return null for a parent without children.
 */
package com.garvatia.acrm.commons.tree.dao;

import com.garvatia.acrm.commons.tree.model.TreeNode;

import java.util.List;

public interface ITreeDaoHibernate{
	
	public abstract List getAllNodes(Class treeClass);
	public abstract List getChildrens(Class treeClass,String parentID);
	public abstract TreeNode getNode(Class treeClass,String nodeID);
	public abstract TreeNode getNode(Class treeClass,String parentID,String nodeName);
	public abstract TreeNode getNodeByCode(Class treeClass,String parentID,String nodeCode);
	public abstract List<TreeNode> getNodeByName(Class treeClass,String nodeName);
	public abstract void addNode(Class treeClass,TreeNode node);
	public abstract void updateNode(Class treeClass,TreeNode node);
	public abstract void deleteNode(Class treeClass,TreeNode node);

	public abstract String getMaxNodeID(Class treeClass, String parentID)throws Exception;
	public abstract Integer getMaxNodeOrder(Class treeClass, String parentID)throws Exception;

	
}
