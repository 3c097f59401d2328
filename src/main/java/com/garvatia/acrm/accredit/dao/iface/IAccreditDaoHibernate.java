package com.garvatia.acrm.accredit.dao.iface;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.GroupBusinessBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessPK;
import com.garvatia.acrm.accredit.model.beans.UserFunctionBean;
import com.garvatia.acrm.accredit.model.beans.UserGroupBeanPK;
import com.garvatia.acrm.accredit.model.beans.UserLoginFailedBean;
import com.garvatia.acrm.accredit.model.beans.UserPassLogBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBeanPK;

import java.util.List;

/**
 * DAO contract for roles, users, groups, grants and login records. Every method is declared to
 * throw Exception, so each call site must handle a checked failure.
 */
public interface IAccreditDaoHibernate { 
	
	public java.util.List<RoleBean>  getAllRoleList() throws Exception;
	public java.util.List<RoleBean> getRoleList(int nRoleLevel) throws Exception;
	/**
	 * Roles are looked up by a Long ID, while users are looked up by a String ID.
	 */
	public RoleBean getRole(java.lang.Long lRoleID) throws Exception;
	public RoleBean getRoleByName(String sRoleName) throws Exception;
	public void addRole(RoleBean bean) throws Exception;
	public void updateRole(RoleBean bean) throws Exception;
	public void deleteRole(RoleBean bean) throws Exception;
	public void removeRoleUser(UserRoleBeanPK beanPK)  throws Exception;
		
	
	public UserBean getUser(java.lang.String sUserID) throws Exception;
	
	/**
	 * 增加用户
	 * @param bean
	 * @throws Exception
	 */
	public void addUser(UserBean bean) throws Exception;
	
	/**
	 * 更新用户资料
	 * @param bean
	 * @throws Exception
	 */
	public void updateUser(UserBean bean) throws Exception;
	
	public void deleteUser(UserBean bean) throws Exception;
	public void removeGroupUser(UserGroupBeanPK beanPK) throws Exception;
	
	/**
	 * 保存指定角色的应用功能关联关系
	 * @param lRoleID 角色ID，设置应用功能组件查询结果时使用的角色ID
	 * @param sFuncID 应用功能组件ID
	 * @throws Exception
	 */
	public void addRoleFunc(java.lang.Long lRoleID, String sFuncID) throws Exception;
	/**
	 * Takes the ID list as a single comma-separated string. saveRoleUsers takes a String array
	 * instead, so the argument form must match the method.
	 */
	public void saveRoleFuncs(Long lRoleID, String sIDs) throws Exception;
	
	/**
	 * 保存指定用户关联角色
	 * @param sUserID 用户ID，设置关联角色时操作的用户
	 * @param sIDs 角色ID串
	 * @throws Exception
	 */
	public void saveUserRoles(String sUserID, String sIDs) throws Exception;
	
	public void saveRoleUsers(Long lRoleID, String[] sIDs) throws Exception;
	public UserRoleBean getUserRoleRela(UserRoleBeanPK paramPK) throws Exception;
	public void addUserRoleRela(UserRoleBean bean) throws Exception;
	public void addUserGroup(String sUserID, String sGroupID) throws Exception;
	public void saveUserGroups(String sUserID, String sIDs) throws Exception;
	public void saveGroupUsers(String sGroupID, String[] sUserIDs) throws Exception;
	/**
	 * The grant set is scoped by group plus sType. deleteGroupGrantByBusiKey is scoped by
	 * business key plus sType instead.
	 */
	public void saveGroupGrant(String sGroupID, String[] sIDs, String sType) throws Exception;
	public void addGroupGrant(String sBusiKey, String[] sGroupIDs, String sType,String[] sOriginalGroupIDs) throws Exception;
	public void deleteGroupGrantByBusiKey(String sBusiKey, String sType) throws Exception;
	public void deleteGroupGrantByGroupID(String sGroupID) throws Exception;
	/**
	 * There are two overloads: one saves a single prepared bean, the other saves many IDs under
	 * one type for a user.
	 */
	public void saveUserGrant(UserBusinessBean busi) throws Exception;
	public void saveUserGrant(String sUserID, String[] sIDs, String sType) throws Exception;
	/**
	 * Argument order is not uniform here. The user IDs come first as an array and one business key
	 * second, where saveUserGrant takes one user ID and an array of keys. The String parameters are
	 * interchangeable to the compiler, so check the order at every call.
	 */
	public void addUserGrant(String[] sUserIDs, String sBusiKey, String sType) throws Exception;
	public UserBusinessBean getUserBusinessByPK(UserBusinessPK paramKey) throws Exception;
	public void deleteUserBusiness(UserBusinessBean bean) throws Exception;
	
	public void deleteUserGrantByBusiKey(String sBusiKey, String sType) throws Exception;
	public void deleteUserGrantByUserID(String sUserID) throws Exception;
	
	public void saveUserFuncs(String sUserID, String[] funcCodes) throws Exception;
	public void addUserFunc(UserFunctionBean bean) throws Exception;
	
	public java.util.List<GroupBusinessBean> getGroupFormAction(String groupId,String busiType) throws Exception;
	/**
	 * Takes the whole group list, so one call covers every group for the given business type.
	 */
	public java.util.List<GroupBusinessBean> getGroupsFormAction(List<GroupBean> groups,String busiType) throws Exception;
	
	public java.util.List<UserBusinessBean> getUserFormAction(String userId,String busiType) throws Exception;
	
	/**
	 * 用户登陆密码日志
	 * @param userId
	 * @throws Exception
	 */
	public java.util.List<UserPassLogBean> getUserPassLogList(String userId) throws Exception;
	public void addUserPassLog(UserPassLogBean bean) throws Exception;
	
	
	public java.util.List<UserLoginFailedBean> getUserLoginFailedList(String userId) throws Exception;
	public void addUserLoginFailed(UserLoginFailedBean bean) throws Exception;
	public void deleteUserLoginFailed(String sUserId) throws Exception;

	
}
