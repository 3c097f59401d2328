/*
 * Represents one node of a tree read from a table: its ID, name, parent ID, order number, code,
 * status and optional extra columns. addNode links children to their parent, and keeps a per-node
 * ID map so that the same child ID is listed only once. compareTo sorts nodes by parent ID, then
 * by order number, then by node ID. The locale-aware getNodeName reads a per-language name column
 * for this node's ID and stores any non-blank result in nodeName, so later calls to the plain
 * getNodeName() return the translated text.
 */
package com.garvatia.acrm.commons.tree.model;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 树节点对象
 */
public class TreeNode implements Serializable, Comparable<Object>
{

	private static final long serialVersionUID = -6492032820574203741L;

	private String nodeID = null;
	private String nodeName = null;
	private String parentID = null;
	private Integer nodeOrder = null;
	private String nodeCode = null;
	/**
	 * Text flag kept as loaded; it is separate from isLeaf(), which looks only at the child list.
	 */
	private String isLeaf = null;
	private String nodeStatus = null;//节点状态

	/**
	 * Both collections are created only on the first addNode, so they stay null on a node that has
	 * never had a child added.
	 */
	private List<TreeNode> childrens = null;
	private Map<String, TreeNode> nodeMap = null;

	/**
	 * Set by the parent's addNode, giving a back link that the parentID string alone does not
	 * provide.
	 */
	private TreeNode parent = null;

	private List<DFL2FieldBean> extendColumnList=null;

	//存放上面这个扩展字段列表的Map，以Code为key，则达到了通过Code找到对应的列
	private Map<String, DFL2FieldBean> extendColumnMap = null;


	/**
	 * 添加子节
	 * @param node
	 */
	public void addNode(TreeNode node)
	{
		if (childrens == null)
		{
			childrens = new ArrayList<TreeNode>();
		}

		if (nodeMap == null)
		{
			nodeMap = new HashMap<String, TreeNode>();
		}

		// A second child with an ID already held is not listed again, but the line after this
		// block still makes this node its parent. nodeMap is filled only here, so lists set
		// through setChildrens are not seen by this check.
		if (nodeMap.get(node.getNodeID())==null)
		{
			nodeMap.put(node.getNodeID(),node);
			childrens.add(node);
		}

		node.setParent(this);
	}

	/**
	 * 取子节
	 * @param childIndex
	 * @return
	 */
	public TreeNode getChildAt(int childIndex)
	{
		// Needs at least one child added first; on a node without children the list is null and
		// the call fails.
		return childrens.get(childIndex);
	}

	/**
	 * 判断当前节点是不是叶子节点
	 * @return
	 */
	public boolean isLeaf()
	{
		if (childrens == null)
		{
			return true;
		}
		else if (childrens.size()==0)
		{
			return true;
		}

		return false;
	}

	public TreeNode getParent()
	{
		return parent;
	}

	public void setParent(TreeNode parent)
	{
		this.parent = parent;
	}

	/**
	 * 判断当前节点是否包含有子节点
	 * @return
	 */
	public boolean hasChildrens()
	{
		return childrens != null && childrens.size() > 0;
	}

	/**
	 * 取得子节点列表
	 * @return
	 */
	public List<TreeNode> getChildrens()
	{
		return childrens;
	}

	/**
	 * 设置子节点列表
	 * @param childrens
	 */
	public void setChildrens(List<TreeNode> childrens)
	{
		this.childrens = childrens;
	}

	/**
	 * 取得子节点数量
	 * @return
	 */
	public int getChildCount()
	{
		if (childrens != null)
		{
			return childrens.size();
		}

		return 0;
	}

	/**
	 * 取得当前节点ID
	 * @return
	 */
	public String getNodeID()
	{
		return nodeID;
	}

	/**
	 * 设置NodeID
	 * @param nodeID
	 */
	public void setNodeID(String nodeID)
	{
		this.nodeID = nodeID;
	}

	/**
	 * 设置当前节点名称（一般用于临时更改显示名称之类的处理）
	 * @param nodeName
	 */
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	/**
	 * 取得当前节点名称
	 * @return
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * 取得当前节点名称（多语言）
	 * @return
	 */
	public String getNodeName(String tableName, String prefix, Locale locale)
	{
		// The language code comes from the locale's country; if no code is found, the stored name
		// is returned without a database query.
		String lang =SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
		
		if(Tools.isBlank(lang)){
			return nodeName;
		}
		String i18nNameCode="";
		String idCode="";
		// Example: prefix "DEPT" and language "EN" read column DEPT_NAME_EN, keyed by DEPT_ID;
		// with no prefix the columns are NAME_EN and ID.
		if(!Tools.isBlank(prefix)){
			i18nNameCode=prefix+"_NAME_"+lang;
			idCode=prefix+"_ID";
		}else{
			i18nNameCode="NAME_"+lang;
			idCode="ID";
		}
		
		IJDBCService jdbcService= (IJDBCService)SpringContextUtil.getBean("jdbcService");
		//单引号转义，避免拼接SQL出错
		String strSql="SELECT "+i18nNameCode+" FROM " + tableName + " WHERE "+idCode+"='"+String.valueOf(nodeID).replace("'","''")+"'";
		try {
			List retList=jdbcService.selectForList(strSql);
			if(retList!=null&&retList.size()>0){
				Map recordMap=(Map)retList.get(0);
				Object objValue=recordMap.get(i18nNameCode);
				if(objValue!=null){
					String strObjValue=objValue.toString();
					if(!Tools.isBlank(strObjValue)){
						// The field is overwritten, not just returned, so this node keeps the
						// translated name from here on.
						nodeName=strObjValue;
					}
				}
			}
		} catch (Exception e) {
			// On a query failure the error is only printed, and the current name is returned.
			e.printStackTrace();
		}
		return nodeName;
	}

	/**
	 * 取得当前节点父节点ID
	 * @return
	 */
	public String getParentID()
	{
		return parentID;
	}

	/**
	 * 设置当前节点父节点ID
	 * @param parentID
	 */
	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	/**
	 * 取得当前节点排序号
	 * @return
	 */
	public Integer getNodeOrder()
	{
		return nodeOrder;
	}

	/**
	 * 设置当前节点排序号
	 * @param nodeOrder
	 */
	public void setNodeOrder(Integer nodeOrder)
	{
		this.nodeOrder = nodeOrder;
	}

	/**
	 * 取得当前节点代码
	 * @return
	 */
	public String getNodeCode()
	{
		return nodeCode;
	}

	/**
	 * 设置当前节点代码
	 * @param nodeCode
	 */
	public void setNodeCode(String nodeCode)
	{
		this.nodeCode = nodeCode;
	}

	/**
	 * 取得当前节点是否为叶子
	 * @return
	 */
	public String getIsLeaf()
	{
		return isLeaf;
	}

	/**
	 * 设置当前节点是否为叶子
	 * @param isLeaf
	 */
	public void setIsLeaf(String isLeaf)
	{
		this.isLeaf = isLeaf;
	}
	
	/**
	 * 获取当前节点的状态
	 * @return
	 */
	public String getNodeStatus() {
		return nodeStatus;
	}
	
	/**
	 * 设置当前节点的状态
	 * @param nodeStatus
	 */
	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	/**
	 * 获取扩展字段列表
	 * @return
	 */
	public List<DFL2FieldBean> getExtendColumnList()
	{
		return extendColumnList;
	}

	/**
	 * 设置扩展字段列表
	 * @param extendColumnList
	 */
	public void setExtendColumnList(List<DFL2FieldBean> extendColumnList)
	{
		this.extendColumnList = extendColumnList;

		// The map is rebuilt from scratch on each call. When two fields share a code, the later
		// one wins in the map, but both stay in the list. The list must not be null.
		extendColumnMap = null;
		if (extendColumnMap==null)
		{
			extendColumnMap = new HashMap<String, DFL2FieldBean>();
			for (int i=0;i<extendColumnList.size();i++)
			{
				extendColumnMap.put(extendColumnList.get(i).getFieldCode(),extendColumnList.get(i));
			}
		}
	}

	/**
	 * 根据列Code获取列对象
	 * @return
	 */
	public DFL2FieldBean getExtendColumn(String columnCode)
	{
		if (extendColumnMap!=null)
		{
			return extendColumnMap.get(columnCode);
		}

		return null;
	}

	/**
	 * 在同一个父节点中的比较顺序（按排序号,排序号相同时按ID串排）
	 */
	public int compareTo(Object next)
	{
		String thisParentID = this.getParentID();
		String nextParentID = ((TreeNode)next).getParentID();

		// Nodes under different parents are ordered by parent ID text, and only siblings compare
		// further. Both parent IDs and node IDs must be non-null, and the argument must be a
		// TreeNode.
		if (thisParentID.equals(nextParentID)) //在同一个父节点中
		{
			Integer thisOrder = this.getNodeOrder();
			Integer nextOrder = ((TreeNode)next).getNodeOrder();

			// Example: siblings with orders 2 and 5 sort as 2 first. Siblings with equal or
			// missing orders fall back to the node ID text, so "002" sorts before "010".
			if (thisOrder != null && nextOrder != null && thisOrder.intValue() != nextOrder.intValue()) //如果排序号都不为空,且排序号不相等时按排序号排
			{
				return thisOrder.compareTo(nextOrder);
			}

			//按照节点ID号排
			String thisNodeID = this.getNodeID();
			String nextNodeID = ((TreeNode)next).getNodeID();

			return thisNodeID.compareTo(nextNodeID);
		}

		return thisParentID.compareTo(nextParentID);
	}

}
