/*
 * Implements ITreeDaoHibernate on Spring's HibernateDaoSupport and builds HQL from the entity
 * class name passed to each method. Reads, saves and updates go through the HibernateTemplate. The
 * delete and the two max queries open a Session directly and close it themselves, wrapping
 * failures in RuntimeException for the delete and in a checked Exception for the max queries.
 */
package com.garvatia.acrm.commons.tree.dao;

import com.garvatia.acrm.commons.tree.TreeConstants;
import com.garvatia.acrm.commons.tree.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class TreeDaoHibernate extends HibernateDaoSupport implements ITreeDaoHibernate{
	
	public List getAllNodes(Class treeClass) {
		// Returns every node except the root ID "0", ordered by parent and then by nodeOrder, so
		// siblings come out together in their set order.
		String sql="FROM "+treeClass.getName()+" where nodeID<>'"+TreeConstants.TREE_ROOT_NODE_ID+"'"+" ORDER BY parentID,nodeOrder";
		return getHibernateTemplate().find(sql);
	}
	
	public List getChildrens(Class treeClass,String parentID) {
		// Children come back sorted by nodeOrder; a parent with no children gives an empty list.
		String sql="FROM "+treeClass.getName()+" where parent_ID=? ORDER BY nodeOrder";
		return getHibernateTemplate().find(sql, parentID);
	}
	
	public TreeNode getNode(Class treeClass,String nodeID) {
		return (TreeNode) getHibernateTemplate().get(treeClass, nodeID);
	}

	public TreeNode getNode(Class treeClass,String parentID,String nodeName) {
		String sql="FROM "+treeClass.getName()+" where parentID=? and nodeName=?";
		List<TreeNode> list=getHibernateTemplate().find(sql, new Object[]{parentID, nodeName});
		// When several nodes share a name under one parent, the first row returned is used, and
		// the query sets no order.
		if(list!=null && list.size()>0) return list.get(0);
		return null;
	}
	
	@Override
	public TreeNode getNodeByCode(Class treeClass,String parentID, String nodeCode) {
		String sql="FROM "+treeClass.getName()+" where 1=1";
		List<Object> params=new ArrayList<Object>();
		// A null, empty or literal "null" parentID drops the parent filter, so the code is matched
		// across the whole class and the first hit is returned.
		if(parentID!=null && parentID.length()>0 && !"null".equals(parentID)){
			sql+=" and parentID=?";
			params.add(parentID);
		}
		sql+=" and nodeCode=?";
		params.add(nodeCode);
		List<TreeNode> list=getHibernateTemplate().find(sql, params.toArray());
		if(list!=null && list.size()>0) return list.get(0);
		return null;
	}

	@Override
	public List<TreeNode> getNodeByName(Class treeClass,String nodeName) {
		String sql="FROM "+treeClass.getName()+" where 1=1";
		List<Object> params=new ArrayList<Object>();
		// Without a usable name, every node of the class is returned, since only the always-true
		// 1=1 condition remains.
		if(nodeName!=null && nodeName.length()>0 && !"null".equals(nodeName)){
			sql+=" and nodeName=?";
			params.add(nodeName);
		}
		return getHibernateTemplate().find(sql, params.toArray());
	}

	public void addNode(Class treeClass,TreeNode node) {
		getHibernateTemplate().save(node);
	}

	public void updateNode(Class treeClass,TreeNode node) {
		getHibernateTemplate().update(node);
	}

	public void deleteNode(Class treeClass, TreeNode node) {
		Session session = null;
		try {
			session=this.getSession(); 
			// 删除该节点及其所有子孙节点
			String hqlDelete = "delete from "+treeClass.getName()+" where nodeID like ?";
			session.createQuery(hqlDelete).setString(0, node.getNodeID()+"%").executeUpdate();

			// The session is closed here on success and in the catch block on failure; the failure
			// is then rethrown inside a RuntimeException.
			session.close();
		} catch (Exception ex) {
			if (session != null) {
				session.close();
				session = null;
			}
			throw new RuntimeException(ex);
		}
	}	

	@Override
	public String getMaxNodeID(Class treeClass,String parentID) throws Exception {
		try{
			String strSql = "select max(nodeID) from "+treeClass.getName()+" treeClass where parentID=?";
			Session session=getSession();
			List list;
			try{
				Query query = session.createQuery(strSql);
				query.setString(0, parentID);
				list=query.list();
			}finally{
				// Closing in finally frees the session even when the query fails, and that failure
				// then reaches the outer catch and is wrapped.
				session.close();
			}
			if(list==null || list.size()<=0) return null;
			String  maxNodeID = String.valueOf(list.get(0));
			// max over no rows still returns one row holding null, which String.valueOf turns into
			// the text "null", so it is mapped back to null here.
			if("null".equals(maxNodeID)) maxNodeID=null;
			return maxNodeID;
		}catch(Exception ex){
			throw new Exception(ex);
		}
	}

	@Override
	public Integer getMaxNodeOrder(Class treeClass, String parentID) throws Exception {
		try{
			String strSql = "select max(nodeOrder) from "+treeClass.getName()+" treeClass where parentID=?";
			Session session=getSession();
			List list;
			try{
				Query query = session.createQuery(strSql);
				query.setString(0, parentID);
				list=query.list();
			}finally{
				session.close();
			}
			if(list==null || list.size()<=0) return null;
			String maxNodeOrder = String.valueOf(list.get(0));
			// Handles an empty result the same way as getMaxNodeID; otherwise the maximum is
			// parsed from its text form, so an order of 7 comes back as the Integer 7.
			if("null".equals(maxNodeOrder)) return null;
			return Integer.parseInt(maxNodeOrder);
		}catch(Exception ex){
			throw new Exception(ex);
		}
	}

}
