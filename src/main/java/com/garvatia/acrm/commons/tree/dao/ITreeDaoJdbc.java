/*
 * Tree storage through direct table access. tableCode and columnPrefix identify the table and its
 * columns, with column names built from the prefix as the getMaxNodeID note shows. Most reads come
 * in two forms, one also taking a list of DFL2FieldBean entries and one without it.
 * getAllTreeNodes and the two max lookups declare a checked Exception; the other methods do not.
 */
package com.garvatia.acrm.commons.tree.dao;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.util.List;

public interface ITreeDaoJdbc{
	/**
	 * The extendColumnList overloads take DFL2FieldBean entries for columns beyond the prefixed
	 * ones; the overloads further down take no such list.
	 */
	public abstract List<TreeNode> getAllNodes(String tableCode,String columnPrefix,List<DFL2FieldBean> extendColumnList);
	public abstract List<TreeNode> getAllTreeNodes(String tableCode,String columnPrefix,List<DFL2FieldBean> extendColumnList)throws Exception;
	public abstract List<TreeNode> getChildrens(String tableCode,String columnPrefix,String parentID,List<DFL2FieldBean> extendColumnList);
	public abstract TreeNode getNode(String tableCode,String columnPrefix,String nodeID,List<DFL2FieldBean> extendColumnList);
	public abstract TreeNode getNode(String tableCode,String columnPrefix,String parentID,String nodeName,List<DFL2FieldBean> extendColumnList);
	public abstract TreeNode getNodeByCode(String tableCode,String columnPrefix,String parentID,String nodeCode,List<DFL2FieldBean> extendColumnList);

	public abstract List<TreeNode> getAllNodes(String tableCode,String columnPrefix);
	public abstract List<TreeNode> getAllTreeNodes(String tableCode,String columnPrefix)throws Exception;
	public abstract List<TreeNode> getChildrens(String tableCode,String columnPrefix,String parentID);
	public abstract TreeNode getNode(String tableCode,String columnPrefix,String nodeID);
	public abstract TreeNode getNode(String tableCode,String columnPrefix,String parentID,String nodeName);
	public abstract TreeNode getNodeByCode(String tableCode,String columnPrefix,String parentID,String nodeCode);
	/**
	 * This name lookup is limited to one parent and returns a single node, while ITreeDaoHibernate
	 * searches by name across the whole class and returns a list.
	 */
	public abstract TreeNode getNodeByName(String tableCode,String columnPrefix,String parentID,String nodeName);
	
	public abstract void addNode(String tableCode,String columnPrefix, TreeNode node);
	public abstract void updateNode(String tableCode,String columnPrefix, TreeNode node);
	/**
	 * Deletion takes a node ID, while add and update take the whole node.
	 */
	public abstract void deleteNode(String tableCode,String columnPrefix, String nodeID);
	
	/**
	 * The maximum is taken of <columnPrefix>_ID for IDs and of <columnPrefix>_ORDER for
	 * ordering, among the children of parentID.
	 */
	public abstract String getMaxNodeID(String tableCode,String columnPrefix, String parentID)throws Exception;
	public abstract Integer getMaxNodeOrder(String tableCode,String columnPrefix,String parentID)throws Exception;


	
}
