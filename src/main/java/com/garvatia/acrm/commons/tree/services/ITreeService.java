package com.garvatia.acrm.commons.tree.services;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.util.List;
import java.util.Locale;

public interface ITreeService {

	/**
	 * 取得所有节点
	 *
	 */
	public List getAllNodes(Class treeClass);

	/**
	 * 取得子节点列表
	 */
	public List getChildrens(Class treeClass,String parentID);

	/**
	 * 取得节点
	 */
	public TreeNode getNode(Class treeClass, String nodeID);

	/**
	 * 根据名称取得指定父节点下的子节点
	 */
	public TreeNode getNode(Class treeClass, String parentID, String nodeName);

	/**
	 * 通过节点代码获取节点
	 * @param treeClass
	 * @param parentID
	 * @param nodeCode
	 * @return
	 */
	public TreeNode getNodeByCode(Class treeClass, String parentID, String nodeCode);

	/**
	 * 根据节点名称取得树节点
	 *
	 */
	public List<TreeNode> getNodeByName(Class treeClass, String nodeName);

	/**
	 * 新增树节点
	 */
	public void addNode(Class treeClass,TreeNode node);

	/**
	 * 更新节点
	 */
	public void updateNode(Class treeClass,TreeNode node);

	/**
	 * 删除节点
	 */
	public void deleteNode(Class treeClass, String nodeID);

	/**
	 * 获取扩展字段列表
	 * @return
	 */
	public List<DFL2FieldBean> getExtendColumnList(String tableCode,String columnPrefix) throws Exception;

	/**
	 * 取得所有节点
	 * @param tableCode
	 * @param columnPrefix
	 * @return
	 */
	public List getAllNodes(String tableCode,String columnPrefix);
	public List<TreeNode> getAllTreeNodes(String tableCode,String columnPrefix) throws Exception ;

	/**
	 * 取得子节点列表
	 * @return
	 */
	public List getChildrens(String tableCode,String columnPrefix,String parentID);

	/**
	 * 取得节点
	 * @return
	 */
	public TreeNode getNode(String tableCode,String columnPrefix, String nodeID) throws Exception;

	/**
	 * 根据名称取得指定父节点下的子节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @param nodeName
	 * @return
	 */
	public TreeNode getNode(String tableCode,String columnPrefix, String parentID, String nodeName);

	/**
	 * 通过节点代码获取节点
	 * @return
	 */
	public TreeNode getNodeByCode(String tableCode,String columnPrefix, String parentID, String nodeCode);

	/**
	 * 根据名称取得指定父节点下的子节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @param nodeName
	 * @return
	 */
	public TreeNode getNodeByName(String tableCode,String columnPrefix, String parentID, String nodeName);

	/**
	 * 新增树节点
	 * @return
	 */
	public void addNode(String tableCode,String columnPrefix, TreeNode node) throws Exception;

	/**
	 * 更新节点
	 * @return
	 */
	public void updateNode(String tableCode,String columnPrefix, TreeNode node) throws Exception;

	/**
	 * 删除节点
	 * @return
	 */
	public void deleteNode(String tableCode, String columnPrefix, String nodeID) throws Exception;

	/**
	 * 获取当前树中的新节点（节点ID自动生成，排序号自动排一个最大的）
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @return
	 */
	public TreeNode getNewNode(String tableCode,String columnPrefix,String parentID) throws Exception;

	/**
	 * 获取最大排序号
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @return
	 * @throws Exception
	 */
	public Integer getMaxNodeOrder(String tableCode,String columnPrefix,String parentID) throws Exception;

	/**
	 * 保存各语言的名称
	 * @param tableCode
	 * @param columnPrefix
	 * @param node
	 * @param locale
	 */
	public void setNodeName(String tableCode,String columnPrefix,TreeNode node,Locale locale);

}
