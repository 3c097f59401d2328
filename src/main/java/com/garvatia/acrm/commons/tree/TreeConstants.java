/*
 * Constants shared by the tree code; TreeUtil compares a parent's ID with TREE_ROOT_NODE_ID, and
 * TreeDaoHibernate leaves that ID out when listing all nodes.
 */
package com.garvatia.acrm.commons.tree;

/**
 * 树结构常量定义
 */

public interface TreeConstants {
	public static final String TREE_ROOT_NODE_ID = "0";
	
	public static final int TREE_NODE_LEN = 2;
	
	public static final int TREE_NODE_MAXLEN = 64;
	
	public static final String TREE_NODE_NAME_DELIMITER="|";
	
	public static final String GROUP_AUDIT_PARENT = "05";
	
}
