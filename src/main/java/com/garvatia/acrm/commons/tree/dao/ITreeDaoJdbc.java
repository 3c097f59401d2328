package com.garvatia.acrm.commons.tree.dao;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.util.List;

/**
 * Works by table name instead of entity class. Most lookups come in two overloads, with and
 * without a DFL2FieldBean field list.
 */
public interface ITreeDaoJdbc{
	public abstract List<TreeNode> getAllNodes(String tableName,String orderBy,List<DFL2FieldBean> fields);
	public abstract List<TreeNode> getAllTreeNodes(String tableName,String orderBy,List<DFL2FieldBean> fields)throws Exception;
	public abstract List<TreeNode> getChildrens(String tableName,String parentID,String orderBy,List<DFL2FieldBean> fields);
	public abstract TreeNode getNode(String tableName,String parentID,String nodeID,List<DFL2FieldBean> fields);
	public abstract TreeNode getNode(String tableName,String parentID,String nodeID,String nodeName,List<DFL2FieldBean> fields);
	public abstract TreeNode getNodeByCode(String tableName,String parentID,String nodeCode,String nodeType,List<DFL2FieldBean> fields);

	public abstract List<TreeNode> getAllNodes(String tableName,String orderBy);
	public abstract List<TreeNode> getAllTreeNodes(String tableName,String orderBy)throws Exception;
	public abstract List<TreeNode> getChildrens(String tableName,String parentID,String orderBy);
	public abstract TreeNode getNode(String tableName,String parentID,String nodeID);
	public abstract TreeNode getNode(String tableName,String parentID,String nodeID,String nodeName);
	public abstract TreeNode getNodeByCode(String tableName,String parentID,String nodeCode,String nodeType);
	/**
	 * Lookup by name exists only in the form without a field list.
	 */
	public abstract TreeNode getNodeByName(String tableName,String parentID,String nodeName,String nodeType);
	
	public abstract void addNode(String tableName,String nodeClassName, TreeNode node);
	public abstract void updateNode(String tableName,String nodeClassName, TreeNode node);
	/**
	 * Deletion takes a node ID, while add and update take the whole node plus a class name.
	 */
	public abstract void deleteNode(String tableName,String treeClassName, String nodeID);
	
	/**
	 * The caller names the column to take the maximum of: idField for IDs, orderField for
	 * ordering.
	 */
	public abstract String getMaxNodeID(String tableName,String parentID, String idField)throws Exception;
	public abstract Integer getMaxNodeOrder(String tableName,String parentID,String orderField)throws Exception;


	
}
