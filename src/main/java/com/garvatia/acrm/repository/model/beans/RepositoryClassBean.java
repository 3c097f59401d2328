package com.garvatia.acrm.repository.model.beans;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.tree.model.TreeNode;

import java.util.Set;

/**
 * 知识库分类树节点对象 (TBL_REPOSITORY_CLASS, prefix CLASS). The groups that may see the class are
 * the other side of GroupBean.repositoryClasses.
 */
public class RepositoryClassBean extends TreeNode {

	private static final long serialVersionUID = 2871054763180215466L;

	/**
	 * Null until set; no empty set is created.
	 */
	private Set<GroupBean> groups = null;

	public Set<GroupBean> getGroups() {
		return groups;
	}

	public void setGroups(Set<GroupBean> groups) {
		this.groups = groups;
	}
}
