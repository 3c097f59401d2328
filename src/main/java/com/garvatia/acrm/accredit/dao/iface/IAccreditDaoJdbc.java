package com.garvatia.acrm.accredit.dao.iface;

import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Pager;

import java.util.List;

/**
 * Read-side queries over the accredit data, plus two form-action deletions. All but isAssociate
 * declare Exception.
 */
public interface IAccreditDaoJdbc {
	public java.util.List<UserBean>  getUserListByFunc(String sFuncCode) throws Exception;
	public java.util.List<FunctionBean>  getRoleFuncs(java.lang.Long lRoleID) throws Exception;
	public java.util.List<RoleBean>  getUserRoles(String sUserID) throws Exception;
	public java.util.List<UserBean>  getRoleUsers(Long lRoleID) throws Exception;
	public java.util.List<UserBean>  getUsersExcludeRole(Long lRoleID) throws Exception;
	public java.util.List<RoleBean>  getRolesExcludeUser(String sUserID) throws Exception;
	
	/**
	 * 查找产品的服务角色并且判断当前用户是否已经关联该某且与用户是否被关联该角色
	 * @param sUserID
	 * @param lRoleID 角色ID
	 * @return
	 * @throws Exception
	 */
	public java.util.List<RoleBean>  getRolesIsIncludeUserRoles(String sUserID,Long lRoleID) throws Exception;
	public java.util.List<GroupBean>  getUserGroups(String sUserID) throws Exception;
	public java.util.List<UserBean>  getGroupUsers(String sGroupID) throws Exception;
	public java.util.List<UserBean>  getUsersExcludeGroup(String sGroupID) throws Exception;
	
	/**
	 * 如果用户的级别为超级用户时则加载所有的用户。
	 * <br>如果在用户的二级分组中不为超级用户，用户等级为0
	 * <br>则在获取管理员用户时，要加载所有的子等级用户
	 * <br>如在“客户经理-1”组中有一个管理等级为0的用户，则此用户为“客户经理断级”
	 * <br>此用户应加载级别为1的服务号码用户列表
	 * <br>在异级授权时不加此判断，仍然加载同级用户（即级别为0的用户）
	 * @param iUserLevel
	 * @param userGroups
	 * @return
	 * @throws Exception
	 */
	public java.util.List<UserBean> getUserListBySuper(Integer iUserLevel,List<GroupBean> userGroups) throws Exception;

	
	/**
	 *加载用户的权限列表
	 */
	public java.util.List<UserBean> getUserList(Integer iUserLevel, List<GroupBean> userGroups) throws Exception;
	
	
	/**
	 * Here the user ID, name, level and site filter the list instead of a List of GroupBean as
	 * in the overloads above. A Pager is passed for paged results.
	 */
	public java.util.List<UserBean>  getUserList(String sUserID, String sUserName, Integer iUserLevel, String sUserSite, Pager pager) throws Exception;
	public java.util.List<UserBean>  getUserListByParam(String sRoleID, String sGroupID) throws Exception;
	/**
	 * This is the only method here declared without a checked exception. The boolean is its whole
	 * result.
	 */
	public boolean isAssociate(java.lang.Long lRoleID);
	/**
	 * These overloads return raw Lists with no declared element type, so callers must cast each
	 * element.
	 */
	public java.util.List  getGroupBusinesses(String sGroupID, String sType) throws Exception;
	public java.util.List  getGroupBusinesses(String sGroupID, String sType,String condStr) throws Exception;
	public java.util.List  getGroupBusinesses( List<GroupBean> userGroups,String formId) throws Exception;
	
		public java.util.List<GroupBean>  getGrantGroups(String sBusiKey, String sType) throws Exception;
	public java.util.List getUserBusinesses(String userId, String sType) throws Exception;
	public java.util.List getUserBusinesses(String userId, String sType,String condStr) throws Exception;
	/**
	 * sBusiKey is one business key, matched exactly.
	 */
	public java.util.List<UserBean> getGrantUserByBusiKey(String sBusiKey,String sType) throws Exception;
	public java.util.List<UserBean> getGrantUsers(String sBusiKey, String sType, List<GroupBean> userGroups) throws Exception;
	
	/**
	 * Takes the business key and type and the group list; only users of those groups whose
	 * group holds the grant are returned.
	 */
	public java.util.List<UserBean> getGrantGroupUsers(String sBusiKey, String sType,List<GroupBean> userGroups) throws Exception;
	public java.util.List<FunctionBean>  getUserFuncs(String userId) throws Exception;
	public java.util.List getUserAllBusinesses(String sUserID, String sType) throws Exception;
	public java.util.List getUserGroupBusinesses(String sUserID,String sType) throws Exception;
	public java.util.List<FunctionBean>  getUserAllFuncs(String userId) throws Exception;
	
	//删除表单业务动作
	public void deleteUserFormActionGrantByFormID(String busiType,String formID)throws Exception;
	public void deleteGroupFormActionGrantByFormID(String busiType,String formID)throws Exception;
	
	//获取用户组权限营销活动
//	过该方法所传入的组信息集合查询关联到的营销活动ID，该具体的业务ID归入指定的集合中
	public java.util.List<Campaign2Bean> getGroupCampaigns(List<GroupBean> userGroups,String campaignName,String campaignStatus) throws Exception;
	//通过该方法根据用户信息查询关联到的营销活动ID，该具体的业务ID归入指定的集合中
	public java.util.List<Campaign2Bean> getUserCampaigns(String userID,String campaignName,String campaignStatus) throws Exception;
}
