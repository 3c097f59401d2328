/*
 * Reads and writes tree-shaped records stored in a flat database table through Spring's
 * JdbcTemplate. Each row carries its own ID, a PARENT_ID, and name, order and code columns that
 * share a prefix. Callers pass the table name and column prefix on every call; the methods build
 * the SQL text from them and bind only data values as parameters. Every read maps rows through
 * getTreeNodeRecord, which can also fill extension columns described by DFL2FieldBean objects,
 * while addNode and updateNode write the same fixed columns plus the node's own extension fields.
 */
package com.garvatia.acrm.commons.tree.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Every query and update goes through getJdbcTemplate() inherited from JdbcDaoSupport, so a
 * DataSource or JdbcTemplate must be set on this bean before any method is called; the class keeps
 * no other state between calls.
 */
public class TreeDaoJdbc extends JdbcDaoSupport implements ITreeDaoJdbc{
	
	/**
	 * Turns one row map from queryForList into a TreeNode. Column names come from columnPrefix:
	 * prefix "DEPT" reads DEPT_ID, DEPT_NAME, DEPT_ORDER and DEPT_CODE, while PARENT_ID is read
	 * without a prefix. tableCode is accepted but not used here.
	 */
	private TreeNode getTreeNodeRecord(String tableCode,String columnPrefix,
											List<DFL2FieldBean> extendColumnList,Map recordMap){
		TreeNode node=new TreeNode();
		
		Object objValue;
		// ID and PARENT_ID are converted without a null check, so every row must hold non-null
		// values for both, or toString throws NullPointerException.
		objValue=recordMap.get(columnPrefix+"_ID");
		node.setNodeID(objValue.toString());
		
		objValue=recordMap.get(columnPrefix+"_NAME");
		if (objValue!=null) {
			node.setNodeName(objValue.toString());
		}
		
		objValue=recordMap.get("PARENT_ID");
		node.setParentID(objValue.toString());
		
		objValue=recordMap.get(columnPrefix+"_ORDER");
		if (objValue!=null) {
			// The order value is parsed from its string form, so the column must yield integer
			// text such as "3"; a value that prints as "3.0" throws NumberFormatException.
			node.setNodeOrder(Integer.parseInt(objValue.toString()));
		}
		
		objValue=recordMap.get(columnPrefix+"_CODE");
		if (objValue!=null) {
			node.setNodeCode(objValue.toString());
		}
		
		// Extension columns are filled only when a non-empty list is given; otherwise the node's
		// extension list is left as the TreeNode constructor set it.
		if (extendColumnList!=null && extendColumnList.size()>0) {
			List<DFL2FieldBean> columnList=new ArrayList<DFL2FieldBean>();
			
			for (int iColIdx=0; iColIdx<extendColumnList.size(); iColIdx++) {
				// The value is set on the object returned by cloneMe, not on the caller's
				// definition, so the same extendColumnList can be passed for every row.
				DFL2FieldBean valueColumn=extendColumnList.get(iColIdx).cloneMe();
				
				objValue=recordMap.get(valueColumn.getFieldCode());
				// A missing or null column value becomes an empty string, never null.
				String strValue="";
				if (objValue!=null) {
					if (objValue instanceof java.util.Date) {
						strValue=DateTimeUtil.convertDateToStr((java.util.Date)objValue);
						// Date values are cut by validate type. "date" keeps the first 10
						// characters of the formatted text and "datetime" the first 19, so a
						// 23-character string becomes 10 or 19 characters long. Any other type
						// keeps the full text, and text shorter than the limit is left unchanged.
						if ("date".equals(valueColumn.getValidateType())) {
							if (strValue.length()>=10) {
								strValue=strValue.substring(0,10);
							}
						}else{
							if ("datetime".equals(valueColumn.getValidateType())) {
								if (strValue.length()>=19) {
									strValue=strValue.substring(0,19);
								}
							}
						}
					}else{
						strValue=objValue.toString();
					}
				} // end of if (objValue!=null)
				valueColumn.setValue(strValue);
				columnList.add(valueColumn);
			}
			
			node.setExtendColumnList(columnList);
			return node;
		}	
		
		return node;
	}

	/**
	 * Returns every node except the row whose ID is the string '0'. Rows are ordered by PARENT_ID
	 * and then by the order column, so siblings come out together in display order. Returns null,
	 * not an empty list, when no row matches, as every list method in this class does.
	 */
	public List<TreeNode> getAllNodes(String tableCode, String columnPrefix,
			List<DFL2FieldBean> extendColumnList) {
		String nodeIDCol=columnPrefix+"_ID";
		String nodeOrderCol=columnPrefix+"_ORDER";
		String strSql="SELECT * FROM "+tableCode+" where "+nodeIDCol+"<>'0' ORDER BY PARENT_ID,"+nodeOrderCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql);
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}		
	}

	/**
	 * Unlike getAllNodes, includes the '0' row and sorts only by the ID column.
	 */
	public List<TreeNode> getAllTreeNodes(String tableCode, String columnPrefix,
			List<DFL2FieldBean> extendColumnList) throws Exception {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="SELECT * FROM "+tableCode+" ORDER BY "+nodeIDCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql);
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}	
	}

	/**
	 * Returns the direct children of parentID sorted by the order column, or null when there are
	 * none.
	 */
	public List<TreeNode> getChildrens(String tableCode, String columnPrefix,
			String parentID, List<DFL2FieldBean> extendColumnList) {
		String nodeOrderCol=columnPrefix+"_ORDER";
		String strSql="SELECT * FROM "+tableCode+" where PARENT_ID=? ORDER BY "+nodeOrderCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{parentID});
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}		
	}

	/**
	 * Looks up a node by ID and maps only the first row returned; returns null when there is none.
	 */
	public TreeNode getNode(String tableCode, String columnPrefix,
			String nodeID, List<DFL2FieldBean> extendColumnList) {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="SELECT * FROM "+tableCode+" where "+nodeIDCol+"=?";
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{nodeID});
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(0));
		}
		return node;		
	}

	/**
	 * Both conditions are always applied. Because PARENT_ID = NULL is never true in SQL, a null
	 * parentID finds nothing here, whereas getNodeByCode and getNodeByName drop the parent
	 * condition in that case.
	 */
	public TreeNode getNode(String tableCode, String columnPrefix,
			String parentID, String nodeName,
			List<DFL2FieldBean> extendColumnList) {
		String nodeNameCol=columnPrefix+"_NAME";
		String nodeParentCol="PARENT_ID";
		String strSql="SELECT * FROM "+tableCode+" where "
				+nodeParentCol+"=? and "
				+nodeNameCol+"=?";
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{parentID,nodeName});
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(0));
		}
		return node;		
	}

	/**
	 * Finds a node by code and limits it to one parent only when parentID is non-null, non-empty
	 * and not the literal text "null". For example, parentID "null" with code "A1" runs "... where
	 * 1=1 and <prefix>_CODE=?" with the single argument "A1", which searches the whole table and
	 * keeps the first row.
	 */
	public TreeNode getNodeByCode(String tableCode, String columnPrefix,
			String parentID, String nodeCode,
			List<DFL2FieldBean> extendColumnList) {
		String nodeParentCol="PARENT_ID";
		String nodeCodeCol=columnPrefix+"_CODE";
		// "1=1" lets each optional condition be appended beginning with " and ".
		String strSql="SELECT * FROM "+tableCode+" where 1=1";
		List<Object> args=new ArrayList<Object>();
		if (parentID!=null && parentID.length()>0 && !"null".equals(parentID)) {
			strSql=strSql+" and "+nodeParentCol+"=?";
			args.add(parentID);
		}
		strSql=strSql+" and "+nodeCodeCol+"=?";
		args.add(nodeCode);
		TreeNode node=null;
		// args must stay in the same order as the ? marks appended above, because values are bound
		// by position.
		List resultList=this.getJdbcTemplate().queryForList(strSql,args.toArray());
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,extendColumnList,(Map)resultList.get(0));
		}
		return node;		
	}

	/**
	 * Same filter as the three-argument getAllNodes, but without extension columns and sorted by
	 * ID instead of by parent and order.
	 */
	public List<TreeNode> getAllNodes(String tableCode, String columnPrefix) {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="SELECT * FROM "+tableCode+" where "+nodeIDCol+"<>'0' ORDER BY "+nodeIDCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql);
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}		
	}

	/**
	 * The overloads without extendColumnList pass null to getTreeNodeRecord, so their nodes carry
	 * only the fixed fields.
	 */
	public List<TreeNode> getChildrens(String tableCode, String columnPrefix,
			String parentID) {
		String nodeOrderCol=columnPrefix+"_ORDER";
		String strSql="SELECT * FROM "+tableCode+" where PARENT_ID=? ORDER BY "+nodeOrderCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{parentID});
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}		
	}

	public TreeNode getNode(String tableCode, String columnPrefix,
			String nodeID) {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="SELECT * FROM "+tableCode+" where "+nodeIDCol+"=?";
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{nodeID});
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(0));
		}
		return node;		
	}

	
	public TreeNode getNode(String tableCode, String columnPrefix,
			String parentID, String nodeName) {
		String nodeNameCol=columnPrefix+"_NAME";
		String nodeParentCol="PARENT_ID";
		String strSql="SELECT * FROM "+tableCode+" where "
				+nodeParentCol+"=? and "
				+nodeNameCol+"=?";
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{parentID,nodeName});
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(0));
		}
		return node;	
	}

	/**
	 * Applies the same parent rule as the overload that takes extension columns: a null, empty or
	 * "null" parentID searches the whole table.
	 */
	public TreeNode getNodeByCode(String tableCode, String columnPrefix,
			String parentID, String nodeCode) {
		String nodeParentCol="PARENT_ID";
		String nodeCodeCol=columnPrefix+"_CODE";
		String strSql="SELECT * FROM "+tableCode+" where 1=1";
		List<Object> args=new ArrayList<Object>();
		if (parentID!=null && parentID.length()>0 && !"null".equals(parentID)) {
			strSql=strSql+" and "+nodeParentCol+"=?";
			args.add(parentID);
		}
		strSql=strSql+" and "+nodeCodeCol+"=?";
		args.add(nodeCode);
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,args.toArray());
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(0));
		}
		return node;		
	}

	/**
	 * Inserts one row. The column list and the value placeholders are built in the same order (ID,
	 * name, parent, order, code, then each extension field in list order), and args must follow
	 * that order exactly because JdbcTemplate binds by position.
	 */
	public void addNode(String tableCode, String columnPrefix, TreeNode node) {
		String nodeIDCol=columnPrefix+"_ID";
		String nodeNameCol=columnPrefix+"_NAME";
		String nodeParentCol="PARENT_ID";
		String nodeOrderCol=columnPrefix+"_ORDER";
		String nodeCodeCol=columnPrefix+"_CODE";
		StringBuffer sbColumns=new StringBuffer();
		StringBuffer sbValues=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		sbColumns.append(nodeIDCol).append(",");
		sbColumns.append(nodeNameCol).append(",");
		sbColumns.append(nodeParentCol).append(",");
		sbColumns.append(nodeOrderCol).append(",");
		sbColumns.append(nodeCodeCol);
		// Extension field codes are taken from the node's own list, so each one must name a real
		// column of tableCode.
		if (node.getExtendColumnList()!=null && node.getExtendColumnList().size()>0) {
			for (int i=0; i<node.getExtendColumnList().size(); i++) {
				DFL2FieldBean item=node.getExtendColumnList().get(i);
				sbColumns.append(",").append(item.getFieldCode());
			}
		}
		
		sbValues.append("?,");
		args.add(node.getNodeID());
		sbValues.append("?,");
		args.add(node.getNodeName());
		sbValues.append("?,");
		args.add(node.getParentID());
		sbValues.append("?,");
		args.add(node.getNodeOrder());
		sbValues.append("?");
		args.add(node.getNodeCode());
		if (node.getExtendColumnList()!=null && node.getExtendColumnList().size()>0) {
			for (int i=0; i<node.getExtendColumnList().size(); i++) {
				DFL2FieldBean item=node.getExtendColumnList().get(i);
				// Every data-type branch binds item.getValue() unchanged with one placeholder, so
				// converting the value to the column's type is left to the JDBC driver.
				if ("text".equals(item.getDataType())) {
					sbValues.append(",?");
					args.add(item.getValue());
				}else if ("number".equals(item.getDataType())) {
					sbValues.append(",?");
					args.add(item.getValue());
				}else if ("datetime".equals(item.getDataType())) {
					sbValues.append(",?");
					args.add(item.getValue());
				}else{
					sbValues.append(",?");
					args.add(item.getValue());
				}
			}
		}
		
		StringBuffer sbSql=new StringBuffer();
		sbSql.append("INSERT INTO ").append(tableCode).append("(").append(sbColumns.toString()).append(")")
			.append(" VALUES(").append(sbValues.toString()).append(")");
		String strSql=sbSql.toString();
		this.getJdbcTemplate().update(strSql,args.toArray());
	}

	/**
	 * Overwrites name, parent, order, code and every extension field of the row whose ID equals
	 * node.getNodeID(); the ID column itself is never changed.
	 */
	public void updateNode(String tableCode, String columnPrefix, TreeNode node) {
		String nodeIDCol=columnPrefix+"_ID";
		String nodeNameCol=columnPrefix+"_NAME";
		String nodeParentCol="PARENT_ID";
		String nodeOrderCol=columnPrefix+"_ORDER";
		String nodeCodeCol=columnPrefix+"_CODE";
		
		StringBuffer sbUpdateCols=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		
		sbUpdateCols.append(nodeNameCol).append("=");
		sbUpdateCols.append("?,");
		args.add(node.getNodeName());
		sbUpdateCols.append(nodeParentCol).append("=");
		sbUpdateCols.append("?,");
		args.add(node.getParentID());
		sbUpdateCols.append(nodeOrderCol).append("=");
		sbUpdateCols.append("?,");
		args.add(node.getNodeOrder());
		sbUpdateCols.append(nodeCodeCol).append("=");
		sbUpdateCols.append("?");
		args.add(node.getNodeCode());
		
		List<DFL2FieldBean> extendColumnList=node.getExtendColumnList();
		if (extendColumnList!=null && extendColumnList.size()>0) {
			for (int iExtendColIdx=0; iExtendColIdx<extendColumnList.size(); iExtendColIdx++) {
				DFL2FieldBean itemDefine=extendColumnList.get(iExtendColIdx);
				sbUpdateCols.append(",").append(itemDefine.getFieldCode()).append("=");
				sbUpdateCols.append("?");
				args.add(itemDefine.getValue());
			}
		}
		
		StringBuffer sbSql=new StringBuffer();
		sbSql.append("UPDATE ").append(tableCode).append(" SET ").append(sbUpdateCols.toString())
			.append(" WHERE ").append(nodeIDCol).append("=?");
		// The ID is added last because its WHERE placeholder follows all the SET placeholders.
		// Adding it earlier would shift every bound value by one position.
		args.add(node.getNodeID());
		
		String strSql=sbSql.toString();
		sbUpdateCols=null;
		sbSql=null;
		this.getJdbcTemplate().update(strSql,args.toArray());
	}

	/**
	 * For example, nodeID "0102" binds "0102%", which matches "0102" and "010203" alike.
	 */
	public void deleteNode(String tableCode, String columnPrefix, String nodeID) {
		String nodeIDCol=columnPrefix+"_ID";
		StringBuffer sbSql=new StringBuffer();
		// deletes the node together with all descendants (their IDs start with the node's ID)
		sbSql.append("DELETE FROM  ").append(tableCode).append(" WHERE ")
		.append(nodeIDCol).append(" like ?");
		String strSql=sbSql.toString();
		sbSql=null;
		this.getJdbcTemplate().update(strSql,new Object[]{nodeID+"%"});
		
	}

	/**
	 * Returns the largest ID among the children of parentID as trimmed text, or null when there
	 * are no children. MAX over no rows still returns one row holding NULL, so the null and "null"
	 * checks produce the null result, not the size check.
	 */
	public String getMaxNodeID(String tableCode, String columnPrefix,
			String parentID) throws Exception {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="select max("+nodeIDCol+") AS MAX_NODE_ID from "+tableCode+" where PARENT_ID=?";
		List resultList=this.getJdbcTemplate().queryForList(strSql,new Object[]{parentID});
		String retValue=null;
		if (resultList!=null && resultList.size()>0) {
			Map recordMap=(Map)resultList.get(0);
			Object objValue=recordMap.get("MAX_NODE_ID");
			if (objValue!=null) {
				String strValue=objValue.toString().trim();
				if (!"null".equals(strValue) && strValue.length()>0) {
					retValue=strValue;
				}
			}
		}
		return retValue;	
	}

	/**
	 * Follows the same pattern for the order column. The result is null when parentID has no
	 * children, so a caller computing the next order must handle null before adding to it.
	 */
	public Integer getMaxNodeOrder(String tableCode, String columnPrefix,
			String parentID) throws Exception {
		String nodeOrderCol=columnPrefix+"_ORDER";
		String strSql="select max("+nodeOrderCol+") AS MAX_NODE_ORDER from "+tableCode+" where PARENT_ID=?";
		List resultList=getJdbcTemplate().queryForList(strSql,new Object[]{parentID});
		Integer retValue=null;
		if (resultList!=null && resultList.size()>0) {
			Map recordMap=(Map)resultList.get(0);
			Object objValue=recordMap.get("MAX_NODE_ORDER");
			if (objValue!=null) {
				String strValue=objValue.toString().trim();
				// The maximum must print as an integer such as "7"; otherwise parseInt throws
				// NumberFormatException.
				if (!"null".equals(strValue) && strValue.length()>0) {
					retValue=Integer.parseInt(objValue.toString());
				}
			}
		}
		return retValue;	
	}

	/**
	 * Same as the getAllTreeNodes overload that takes extension columns but fills none of them; it
	 * also includes the '0' row and orders by ID.
	 */
	public List<TreeNode> getAllTreeNodes(String tableCode, String columnPrefix)
			throws Exception {
		String nodeIDCol=columnPrefix+"_ID";
		String strSql="SELECT * FROM "+tableCode+" ORDER BY "+nodeIDCol;
		List<TreeNode> retList=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql);
		if (resultList!=null && resultList.size()>0) {
			retList=new ArrayList<TreeNode>();
			for (int recNo=0; recNo<resultList.size(); recNo++) {
				retList.add(getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(recNo)));
			}
			return retList;
		}else{
			return retList;
		}
	}

	/**
	 * Finds a node by name and limits it to parentID only when that value is non-null, non-empty
	 * and not "null"; otherwise it searches the whole table and maps the first matching row.
	 */
	public TreeNode getNodeByName(String tableCode, String columnPrefix,
			String parentID, String nodeName) {
		String nodeNameCol=columnPrefix+"_NAME";
		String nodeParentCol="PARENT_ID";
		String strSql="SELECT * FROM "+tableCode+" where 1=1";
		List<Object> args=new ArrayList<Object>();
		if (parentID!=null && parentID.length()>0 && !"null".equals(parentID)) {
			strSql=strSql+" and "+nodeParentCol+"=?";
			args.add(parentID);
		}
		strSql=strSql+" and "+nodeNameCol+"=?";
		args.add(nodeName);
		TreeNode node=null;
		List resultList=this.getJdbcTemplate().queryForList(strSql,args.toArray());
		if (resultList!=null && resultList.size()>0) {
			node=getTreeNodeRecord(tableCode,columnPrefix,null,(Map)resultList.get(0));
		}
		return node;		
	}
}
