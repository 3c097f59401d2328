/*
 * Gives tree operations in two forms. Operations that take a mapped class go to the Hibernate DAO.
 * Operations that take a table code and column prefix go to the JDBC DAO, which builds column
 * names such as PREFIX_ID and PREFIX_ORDER from the prefix. The sequence service supplies new node
 * IDs and order numbers, and the injected JDBC service writes per-language names. All four
 * collaborators are set through setters and must be injected before any method that uses them is
 * called.
 */
package com.garvatia.acrm.commons.tree.services;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.dao.ITreeDaoHibernate;
import com.garvatia.acrm.commons.tree.dao.ITreeDaoJdbc;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2DataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class TreeService implements ITreeService  {

	/**
	 * Used by getMaxNodeOrder and setNodeName to log failures.
	 */
	private Logger logger = Logger.getLogger(TreeService.class);
	
	private ITreeDaoHibernate treeDaoHibernate = null;

	private ITreeDaoJdbc treeDaoJdbc = null;

	private ISequenceService sequenceService = null;

	private IJDBCService jdbcService=null;
	
	public ITreeDaoHibernate getTreeDaoHibernate() {
		return treeDaoHibernate;
	}
	public void setTreeDaoHibernate(ITreeDaoHibernate treeDaoHibernate) {
		this.treeDaoHibernate = treeDaoHibernate;
	}
	public ITreeDaoJdbc getTreeDaoJdbc() {
		return treeDaoJdbc;
	}
	public void setTreeDaoJdbc(ITreeDaoJdbc treeDaoJdbc) {
		this.treeDaoJdbc = treeDaoJdbc;
	}
	public ISequenceService getSequenceService() {
		return sequenceService;
	}
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IJDBCService getJdbcService() {
		return jdbcService;
	}
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}
	/**
	 * 取得所有节点
	 */
	public List getAllNodes(Class treeClass) {
		return treeDaoHibernate.getAllNodes(treeClass);
	}
	/**
	 * 取得子节点列表
	 */
	public List getChildrens(Class treeClass,String parentID) {
		return treeDaoHibernate.getChildrens(treeClass, parentID);
	}
	/**
	 * 取得节点
	 */
	public TreeNode getNode(Class treeClass, String nodeID) {
		return treeDaoHibernate.getNode(treeClass, nodeID);
	}
	/**
	 * 根据名称取得指定父节点下的子节点
	 */
	public TreeNode getNode(Class treeClass, String parentID, String nodeName) {
		return treeDaoHibernate.getNode(treeClass, parentID, nodeName);
	}

	/**
	 * 通过节点代码获取节点
	 * @param treeClass
	 * @param parentID
	 * @param nodeCode
	 * @return
	 */
	public TreeNode getNodeByCode(Class treeClass, String parentID,
			String nodeCode) {

		return treeDaoHibernate.getNodeByCode(treeClass, parentID, nodeCode);
	}

	/**
	 * 新增树节点
	 */
	public void addNode(Class treeClass,TreeNode node) {
		treeDaoHibernate.addNode(treeClass,node);
	}
	/**
	 * 更新节点
	 */
	public void updateNode(Class treeClass,TreeNode node) {
		treeDaoHibernate.updateNode(treeClass,node);
	}
	/**
	 * 删除节点
	 */
	public void deleteNode(Class treeClass, String nodeID) {
		// The node is loaded first because the DAO deletes by entity, not by ID.
		TreeNode node = treeDaoHibernate.getNode(treeClass, nodeID);
		treeDaoHibernate.deleteNode(treeClass,node);
	}
	/**
	 * 取得节点列表
	 */
	public List<TreeNode> getNodeByName(Class treeClass, String nodeName) {
		return treeDaoHibernate.getNodeByName(treeClass, nodeName);
	}
	
	
	
	/**
	 * 获取扩展字段列表
	 * @param tableCode
	 * @param columnPrefix
	 * @return
	 */
	public List<DFL2FieldBean> getExtendColumnList(String tableCode,String columnPrefix) throws Exception
	{
		// Example: prefix "ORG" gives the base columns ORG_ID, ORG_NAME, ORG_ORDER and ORG_CODE;
		// the parent column is always PARENT_ID, with no prefix.
		String nodeIDCol = columnPrefix+"_ID";
		String nodeNameCol = columnPrefix+"_NAME";
		String nodeParentCol = "PARENT_ID";
		String nodeOrderCol = columnPrefix+"_ORDER";
		String nodeCodeCol = columnPrefix+"_CODE";

		List<DFL2FieldBean> extendColumnList = new ArrayList<DFL2FieldBean>();

		//查询当前表中所有字段
		DFL2DataService dfl2DataService = (DFL2DataService)SpringContextUtil.getBean("dfl2DataService");
		List<DFL2FieldBean> tableAllFieldList =  dfl2DataService.getFieldListByTabCode(tableCode, null, "0");
		// With no field data the method returns an empty list, not null, so callers can iterate
		// over it without a check.
		if (tableAllFieldList==null || tableAllFieldList.size()<=0)
		{
			return extendColumnList;
		}

		//跳过ID、名称、父节点、排序号、代码这些基本字段，其余的是树上的扩展字段
		for (int iItemIdx=0;iItemIdx<tableAllFieldList.size();iItemIdx++)
		{
			DFL2FieldBean fieldBean = tableAllFieldList.get(iItemIdx);
			if (fieldBean.getFieldCode().equals(nodeIDCol) || fieldBean.getFieldCode().equals(nodeNameCol) || fieldBean.getFieldCode().equals(nodeParentCol) || fieldBean.getFieldCode().equals(nodeOrderCol) || fieldBean.getFieldCode().equals(nodeCodeCol))
			{
				continue;
			}

			extendColumnList.add(fieldBean);
		}

		return extendColumnList;
	}

	/**
	 * 取得所有节点
	 * @param tableCode
	 * @param columnPrefix
	 * @return
	 */
	public List getAllNodes(String tableCode,String columnPrefix)
	{
		return treeDaoJdbc.getAllNodes(tableCode,columnPrefix);
	}

	/**
	 * 取得树节点列表（同上个函数类似，但返回的是TreeNode类型的列表）
	 * @param tableCode
	 * @param columnPrefix
	 * @return
	 */
	public List<TreeNode> getAllTreeNodes(String tableCode,String columnPrefix) throws Exception
	{
		return treeDaoJdbc.getAllTreeNodes(tableCode,columnPrefix);
	}

	/**
	 * 取得子节点列表
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @return
	 */
	public List getChildrens(String tableCode,String columnPrefix,String parentID)
	{
		return treeDaoJdbc.getChildrens(tableCode,columnPrefix,parentID);
	}

	/**
	 * 取得节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param nodeID
	 * @return
	 */
	public TreeNode getNode(String tableCode,String columnPrefix, String nodeID) throws Exception
	{
		// Each single-node read also reloads the table's field list, so every call adds a metadata
		// lookup.
		return treeDaoJdbc.getNode(tableCode,columnPrefix,nodeID,getExtendColumnList(tableCode,columnPrefix));
	}

	/**
	 * 取得指定父节点下的指定名称的子列表（返回值应该只有一个）
	 * @param tableCode 表名
	 * @param columnPrefix 字段前缀
	 * @param parentID 父节点ID
	 * @param nodeName 节点名称
	 * @return
	 */
	public TreeNode getNode(String tableCode,String columnPrefix, String parentID, String nodeName)
	{
		return treeDaoJdbc.getNode(tableCode, columnPrefix, parentID, nodeName);
	}

	/**
	 * 通过节点代码获取节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @param nodeCode
	 * @return
	 */
	public TreeNode getNodeByCode(String tableCode,String columnPrefix, String parentID, String nodeCode) {

		return treeDaoJdbc.getNodeByCode(tableCode, columnPrefix, parentID, nodeCode);
	}

	/**
	 * 取得指定父节点下的指定名称的子列表（返回值应该只有一个）
	 * @param tableCode 表名
	 * @param columnPrefix 字段前缀
	 * @param parentID 父节点ID
	 * @param nodeName 节点名称
	 * @return
	 */
	public TreeNode getNodeByName(String tableCode,String columnPrefix, String parentID, String nodeName)
	{
		return treeDaoJdbc.getNodeByName(tableCode, columnPrefix, parentID, nodeName);
	}

	/**
	 * 新增树节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param node
	 */
	public void addNode(String tableCode,String columnPrefix, TreeNode node) throws Exception
	{
		//如果当前节点ID为空，则重新给节点自动分配一个节点ID
		if (node.getNodeID() == null || "null".equals(node.getNodeID()) || node.getNodeID().length()==0)
		{
			String nodeID = sequenceService.getNewTreeNodeID(tableCode,columnPrefix+"_ID",node.getParentID());
			node.setNodeID(nodeID);
		}
		treeDaoJdbc.addNode(tableCode,columnPrefix, node);
	}

	/**
	 * 更新节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param node
	 */
	public void updateNode(String tableCode,String columnPrefix, TreeNode node)
	{
		treeDaoJdbc.updateNode(tableCode,columnPrefix,node);
	}

	/**
	 * 删除节点
	 * @param tableCode
	 * @param columnPrefix
	 * @param nodeID
	 */
	public void deleteNode(String tableCode, String columnPrefix, String nodeID)
	{
		treeDaoJdbc.deleteNode(tableCode, columnPrefix, nodeID);
	}

	/**
	 * 获取最大排序号
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @return
	 * @throws Exception
	 */
	public Integer getMaxNodeOrder(String tableCode,String columnPrefix,String parentID) throws Exception
	{
		try
		{
			// Errors are logged and then rethrown as a plain Exception that carries only the
			// message, so callers see neither the original type nor its cause.
			return treeDaoJdbc.getMaxNodeOrder(tableCode,columnPrefix,parentID);
		}
		catch(Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取当前树中的新节点（节点ID自动生成，排序号自动排一个最大的）
	 * @param tableCode
	 * @param columnPrefix
	 * @param parentID
	 * @return
	 */
	public TreeNode getNewNode(String tableCode,String columnPrefix,String parentID) throws Exception
	{
		String idColumnCode = columnPrefix+"_ID";
		String orderColumnCode = columnPrefix+"_ORDER";

		// The order number comes from the sequence service, not from getMaxNodeOrder.
		String strNewNodeID = sequenceService.getNewTreeNodeID(tableCode,idColumnCode,parentID);
		Integer nNewNodeOrder = sequenceService.getNewTreeNodeOrder(tableCode,orderColumnCode,parentID);

		// Only the parent ID, node ID and order are filled in, and nothing is saved. Because the
		// ID is already set, a later addNode keeps it instead of generating a new one.
		TreeNode newNode = new TreeNode();
		newNode.setParentID(parentID);
		newNode.setNodeID(strNewNodeID);
		newNode.setNodeOrder(nNewNodeOrder);

		return newNode;
	}
	/**
	 * 保存各语言的名称
	 * @param tableCode
	 * @param columnPrefix
	 * @param node
	 * @param locale
	 */
	public void setNodeName(String tableCode,String columnPrefix,TreeNode node,Locale locale){
		// The language comes from the locale's country. With no match, nothing is written, and the
		// same column naming is used as in the locale-aware TreeNode.getNodeName.
		String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		if(Tools.isBlank(lang)){
			return ;
		}
		String i18nNameCode="";
		String idCode="";
		if(!Tools.isBlank(columnPrefix)){
			i18nNameCode=columnPrefix+"_NAME_"+lang;
			idCode=columnPrefix+"_ID";
		}else{
			i18nNameCode="NAME_"+lang;
			idCode="ID";
		}
		try{
			//单引号转义，避免拼接SQL出错
			String strNodeID=String.valueOf(node.getNodeID()).replace("'","''");
			// String.valueOf turns a null name into the text null, which is then written as the
			// value.
			String strNodeName=String.valueOf(node.getNodeName()).replace("'","''");
			String strSql="SELECT "+i18nNameCode+" FROM " + tableCode + " WHERE "+idCode+"='"+strNodeID+"'";
			List retList=jdbcService.selectForList(strSql);
			// The update runs only if a row with this ID exists, so this method never inserts a
			// node and only changes the one language column.
			if(retList!=null&&retList.size()>0){
				strSql="UPDATE "+tableCode+" SET "+i18nNameCode+"='"+strNodeName+"'"+" WHERE "+idCode+"='"+strNodeID+"'";
				jdbcService.executeSQL(strSql);
			}
		}catch(Exception ex){
			// Failures are logged and not rethrown, so the caller cannot tell whether the name was
			// saved.
			logger.error(ex);
		}
	}
	
	
}
