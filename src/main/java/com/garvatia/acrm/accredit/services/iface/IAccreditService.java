/*
 * Declares the service contract for access management: roles, users, user groups, the links
 * between them, function assignment, and grants of business records to users and to groups.
 * Operations come in read, add, update, delete and bulk-save forms. Every method except
 * isAssociate declares throws Exception, so callers must handle or pass on a checked exception.
 * The contract does not fix storage, transactions or how the bulk-save strings are parsed; those
 * belong to whichever implementation is wired in.
 */
package com.garvatia.acrm.accredit.services.iface;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBean;
import com.garvatia.acrm.commons.Pager;

import java.util.List;
import java.util.Map;

public interface IAccreditService {
	/**
	 * 角色管理
	 */
	//获取所有角色
	public List<RoleBean> getAllRoleList()throws Exception;
	/**
	 * Filters roles by an integer level, unlike getAllRoleList; which levels are valid is left to
	 * the implementation.
	 */
	public List<RoleBean> getRoleList(int nRoleLevel)throws Exception;
	public RoleBean getRole(Long roleID)throws Exception;
	public RoleBean getRoleByName(String roleName)throws Exception;
	public void addRole(RoleBean role)throws Exception;
	public void updateRole(RoleBean role)throws Exception;
	public void deleteRole(Long roleID)throws Exception;
	/**
	 * Unlinks one user from one role by the pair of keys. Role IDs are Long and user IDs are
	 * String throughout this interface, except in getUserListByParam.
	 */
	public void removeRoleUser(Long roleID,String userID)throws Exception;


	/**
	 * 用户管理
	 */
	public List<UserBean> getUserList(String userID, String userName, Integer userLevel,String userSite,Pager pager) throws Exception;
	public UserBean getUser(String userID) throws Exception;
	public void addUser(UserBean user) throws Exception;
	public void updateUser(UserBean user) throws Exception;
	public void deleteUser(String userID)throws Exception;
	/**
	 * This and getUserList(Integer, List) take the same level and group list, and the contract
	 * does not say how their results differ, so check the implementation before swapping one for
	 * the other.
	 */
	public List<UserBean> getUserListBySuper(Integer userLevel,List<GroupBean> groupList)throws Exception;
	public List<UserBean> getUserList(Integer userLevel,List<GroupBean> groupList)throws Exception;
	public List<UserBean> getUserListByFunc(String funcCode) throws Exception;

	/**
	 * 角色功能关联表
	 */
	public List<FunctionBean> getRoleFuncs(Long roleID)throws Exception;
	public List<RoleBean> getUserRoles(String userID)throws Exception;//获取已关联的用户角色
	public List<RoleBean> getRolesExcludeUser(String userID)throws Exception;//获取未被用户关联的角色
	public List<RoleBean> getRolesIsIncludeUserRoles(String userID,Long roleID)throws Exception;//获取指定用户已关联的和未被用户关联的角色
	public List<UserBean> getRoleUsers(Long roleID)throws Exception;//获取角色关联的用户
	public List<UserBean> getUsersExcludeRole(Long roleID)throws Exception;//获取与角色无关联的用户
	/**
	 * Unlike the other role methods, this takes the role ID as a String paired with a group ID, so
	 * a caller holding a Long must convert it first.
	 */
	public List<UserBean> getUserListByParam(String roleID,String groupID)throws Exception;
	public UserRoleBean getUserRoleRela(String userID,Long roleID)throws Exception;
	public void addUserRoleRela(String userID,Long roleID)throws Exception;

	/**
     * 用户组管理
     */
	public List<GroupBean> getUserGroups(String userID) throws Exception;
	public List<UserBean> getGroupUsers(String groupID)throws Exception;
	public List<UserBean> getUsersExcludeGroup(String groupID)throws Exception;
	public void removeGroupUser(String groupID,String userID)throws Exception;

	public void addRoleFunc(Long roleID,String funcID) throws Exception;
	/**
	 * Each save method takes the whole assignment for one owner at once. Here and in saveUserRoles
	 * and saveUserGroups it is a single String, while saveRoleUsers and saveGroupUsers take a
	 * String array, so the caller's input format differs between them.
	 */
	public void saveRoleFuncs(Long roleID, String assignFuncIDs)throws Exception;
	public void saveUserRoles(String userID, String roles)throws Exception;
	public void saveRoleUsers(Long roleID,String[] userIDs)throws Exception;
	public void addUserGroup(String userID,String groupID)throws Exception;
	public void saveUserGroups(String userID, String groups)throws Exception;
	public void saveGroupUsers(String groupID,String[] userIDs)throws Exception;
	/**
	 * This is the only method with no throws clause, and its primitive long parameter cannot be
	 * null.
	 */
	public boolean isAssociate(long id);
	/**
     *用户组业务授权管理
     */
    public List getGroupBusinesses(String groupID,String busiType)throws Exception;
    public List getGroupBusinesses(String groupID,String busiType,String condStr)throws Exception;
    public List getGroupBusinesses(List<GroupBean> groups,String busiType)throws Exception;
    public List<GroupBean> getGrantGroups(String busiKey,String busiType)throws Exception;
    public void saveGroupGrant(String groupID,String[] arrBusiKey,String busiType)throws Exception;
    /**
     * Receives both the newly assigned groups and the original groups for one business key, so an
     * implementation can compare the two sets.
     */
    public void addGroupGrant(String busiKey,String[] assignedGroup,String busiType,String[] originalGroup)throws Exception;
    public void deleteGroupGrantByBusiKey(String busiKey,String busiType)throws Exception;
    public void deleteGroupGrantByGroupID(String groupID)throws Exception;
    /**
     *用户业务授权管理
     */
    public List getUserBusinesses(String userID, String busiType)throws Exception;
    public List getUserBusinesses(String userID, String busiType,String condStr)throws Exception;
    public UserBusinessBean getUserBusiness(String userID, String busiType,String busiKey)throws Exception;
    public List<UserBean> getGrantUserByBusiKey(String busiKey, String busiType)throws Exception;
    public List<UserBean> getGrantUsers(String busiKey, String busiType, List<GroupBean> userGroups)throws Exception;
    public List<UserBean> getGrantGroupUsers(String busiKey, String busiType, List<GroupBean> userGroups)throws Exception;
    public void saveUserGrant(String userID, String busiKey, String busiType)throws Exception;
    public void saveUserGrant(String userID, String[] arrBusiKey, String busiType)throws Exception;
    public void addUserGrant(String[] arrUserID,String busiKey,String busiType)throws Exception;
    public void deleteUserGrantByBusiKey(String busiKey, String busiType)throws Exception;
    public void deleteUserGrantByUserID(String userID)throws Exception;
    public void deleteUserBusiness(String userID, String busiType, String busiKey)throws Exception;
    /**
     *用户功能管理
     */
    public List<FunctionBean> getUserFuncs(String userID)throws Exception;
    public void saveUserFuncs(String userID, String[] arrAssignedFuncIDs)throws Exception;
    public void addUserFunc(String userID, String funcID)throws Exception;

    /**
     *用户综合业务授权查询
     */
    public List getUserAllBusinesses(String userID, String busiType)throws Exception;
    public List getUserGroupBusinesses(String userID, String busiType)throws Exception;
    /**
     *用户综合功能查询
     */
    public List<FunctionBean> getUserAllFuncs(String userID)throws Exception;
    /**
     * Returns nothing, so any menu result has to come back through the passed AuthorToken or
     * allFuncMap, which is keyed by String.
     */
    public void loadMenuTree(AuthorToken authorToken,Map<String, FunctionBean> allFuncMap)throws Exception;

}
