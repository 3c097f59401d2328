/*
 * Extends a tree node with a set of repository classes and a count of removed children; the set
 * stays null until setRepositoryClasses is called.
 */
package com.garvatia.acrm.accredit.model.beans;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;

import java.util.Set;

/**
 * 用户管理组的业务对象
 */
public class GroupBean extends TreeNode {
	
	private static final long serialVersionUID = 6611463439530484694L;

    private Set<RepositoryClassBean> repositoryClasses=null;
	
	
	public Set<RepositoryClassBean> getRepositoryClasses() {
		return repositoryClasses;
	}
	
	/**
	 * No copy is taken: the set passed in is stored and returned as it is.
	 */
	public void setRepositoryClasses(Set<RepositoryClassBean> repositoryClasses) {
		this.repositoryClasses = repositoryClasses;
	}
	
	/**已移除的子节点数**/
	private int removedChildCount = 0;
	/**=-1表示没有生死负荷的人群，该值只在人群包授权使用*/
	public int getRemovedChildCount() {
		return removedChildCount;
	}
	
	public void setRemovedChildCount(int removedChildCount) {
		this.removedChildCount = removedChildCount;
	}
	
}
