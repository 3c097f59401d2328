/*
 * Implements the accreditation service for roles, users, groups, functions and per-business
 * grants, plus the menu build for a logged-in user. Nearly every method passes its arguments to
 * one of two injected DAOs. Lookups and lists go to either the JDBC or the Hibernate DAO, while
 * every insert, update, save and delete goes to the Hibernate DAO, and new role IDs come from the
 * sequence service. loadMenuTree combines the user's function list with a caller-supplied map of
 * all functions and fills an AuthorToken with the top-level menus, per-menu tree XML and the
 * function list.
 */
package com.garvatia.acrm.accredit.services.impl;

import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoHibernate;
import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoJdbc;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessPK;
import com.garvatia.acrm.accredit.model.beans.UserFunctionBean;
import com.garvatia.acrm.accredit.model.beans.UserGroupBeanPK;
import com.garvatia.acrm.accredit.model.beans.UserRoleBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBeanPK;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.menu.DHXMenuUtil;
import com.garvatia.acrm.commons.menu.MenuTreeLoader;
import com.garvatia.acrm.commons.sequence.ISequenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * Each delegating method below uses the same wrapper: call the DAO inside try, and on any
 * Exception log it and throw a new Exception that holds only the message. Callers therefore see a
 * plain Exception; the original type and stack trace are logged but not attached as the cause.
 */
public class AccreditService implements IAccreditService {

	/**
	 * Not private and not static, so each instance holds its own reference; every catch block logs
	 * through it.
	 */
	Logger logger = Logger.getLogger(AccreditService.class);

	/**
	 * Injected through its setter and null until then. A method called before injection hits a
	 * NullPointerException inside its try block, which is rethrown as an Exception with a null
	 * message.
	 */
	private IAccreditDaoHibernate accreditDaoHibernate = null;

	private IAccreditDaoJdbc accreditDaoJdbc = null;

	/**
	 * Used only by addRole, to draw new role IDs.
	 */
	private ISequenceService sequenceService = null;

	public IAccreditDaoHibernate getAccreditDaoHibernate() {
		return accreditDaoHibernate;
	}

	public void setAccreditDaoHibernate(IAccreditDaoHibernate accreditDaoHibernate) {
		this.accreditDaoHibernate = accreditDaoHibernate;
	}

	public IAccreditDaoJdbc getAccreditDaoJdbc() {
		return accreditDaoJdbc;
	}

	public void setAccreditDaoJdbc(IAccreditDaoJdbc accreditDaoJdbc) {
		this.accreditDaoJdbc = accreditDaoJdbc;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	@Override
	public List<RoleBean> getAllRoleList() throws Exception {
		try {
			return accreditDaoHibernate.getAllRoleList();
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}		
	}

	@Override
	public List<RoleBean> getRoleList(int nRoleLevel) throws Exception {
		try {
			return accreditDaoHibernate.getRoleList(nRoleLevel);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public RoleBean getRole(Long roleID) throws Exception {
		try {
			return accreditDaoHibernate.getRole(roleID); 
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public RoleBean getRoleByName(String roleName) throws Exception {
		try {
			return accreditDaoHibernate.getRoleByName(roleName); 
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void addRole(RoleBean roleBean) throws Exception {
		try {
			// The ID always comes from the sequence keyed by the role table name, overwriting any
			// roleID the caller set. If the sequence call throws, the DAO insert is never reached.
			roleBean.setRoleID(new Long(sequenceService.getNewSeq("TBL_SYS_ROLES", 0)));
			// roleBean is changed in place, so after a successful call the caller's own bean
			// carries the generated ID.
			accreditDaoHibernate.addRole(roleBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void updateRole(RoleBean roleBean) throws Exception {
		try {
			// No ID is assigned here; the bean must already carry the roleID of the role to
			// update.
			accreditDaoHibernate.updateRole(roleBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void deleteRole(Long roleID) throws Exception {
		try {
			// The role is loaded first, and deleteRole receives that loaded bean rather than the
			// bare ID.
			RoleBean orgRoleBean = accreditDaoHibernate.getRole(roleID);
			accreditDaoHibernate.deleteRole(orgRoleBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void removeRoleUser(Long roleID, String userID)
			throws Exception {
		try {
			// Builds the composite key of the role-user link with setters, then hands only the key
			// to the DAO.
			UserRoleBeanPK pk = new UserRoleBeanPK();
			pk.setRoleID(roleID);
			pk.setUserID(userID);
			accreditDaoHibernate.removeRoleUser(pk);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<UserBean> getUserList(String userID, String userName, Integer userLevel, String userSite, Pager pager) throws Exception {
		try {
			// The Pager and all filters are handed straight to the JDBC DAO; no filtering or
			// paging happens here.
			return accreditDaoJdbc.getUserList(userID, userName, userLevel, userSite, pager);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public UserBean getUser(String userID) throws Exception {
		try {
			return accreditDaoHibernate.getUser(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}	
	}

	@Override
	public void addUser(UserBean userBean) throws Exception {
		try {
			// Unlike addRole, no sequence is drawn, so the stored userID is whatever the caller
			// put in the bean.
			accreditDaoHibernate.addUser(userBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}		
	}
	
	@Override
	public void updateUser(UserBean userBean) throws Exception {
		try {
			accreditDaoHibernate.updateUser(userBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void deleteUser(String userID) throws Exception {
		try {
			// Same load-then-delete order as deleteRole: the DAO receives the bean found for
			// userID.
			UserBean orgUserBean = accreditDaoHibernate.getUser(userID);
			accreditDaoHibernate.deleteUser(orgUserBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<UserBean> getUserListBySuper(Integer userLevel, List<GroupBean> groupList) throws Exception {
		try {
			// Takes the same arguments as getUserList(Integer, List) below but runs a different
			// DAO query.
			return accreditDaoJdbc.getUserListBySuper(userLevel, groupList);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<UserBean> getUserList(Integer userLevel, List<GroupBean> groupList) throws Exception {
		try {
			return accreditDaoJdbc.getUserList(userLevel, groupList);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getUserListByFunc(String funcCode) throws Exception {
		try {
			return accreditDaoJdbc.getUserListByFunc(funcCode);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<FunctionBean> getRoleFuncs(Long roleID) throws Exception {
		try {
			return accreditDaoJdbc.getRoleFuncs(roleID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<RoleBean> getUserRoles(String userID) throws Exception {
		try {
			return accreditDaoJdbc.getUserRoles(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<RoleBean> getRolesExcludeUser(String userID) throws Exception {
		try {
			return accreditDaoJdbc.getRolesExcludeUser(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<RoleBean> getRolesIsIncludeUserRoles(String userID, Long roleID) throws Exception {
	    try {
	      return accreditDaoJdbc.getRolesIsIncludeUserRoles(userID,roleID);
	    }catch(Exception ex){
	      logger.error(ex);
	      throw new Exception(ex.getMessage());
	    }
	  }


	@Override
	public List<UserBean> getRoleUsers(Long roleID) throws Exception {
		try {
			return accreditDaoJdbc.getRoleUsers(roleID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getUsersExcludeRole(Long roleID) throws Exception {
		try {
			return accreditDaoJdbc.getUsersExcludeRole(roleID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getUserListByParam(String roleID, String groupID) throws Exception{
		try {
			return accreditDaoJdbc.getUserListByParam(roleID, groupID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public UserRoleBean getUserRoleRela(String userID, Long roleID) throws Exception {
		try {
			// The two-argument key constructor takes userID first, then roleID, which is the
			// reverse of the setter order used in removeRoleUser.
			UserRoleBeanPK pk = new UserRoleBeanPK(userID, roleID);
			return accreditDaoHibernate.getUserRoleRela(pk);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void addUserRoleRela(String userID, Long roleID) throws Exception {
		try {
			UserRoleBeanPK pk = new UserRoleBeanPK(userID, roleID);
			// The relation bean carries only its key; no other field is set before it is stored.
			UserRoleBean bean = new UserRoleBean();
			bean.setPk(pk);
			accreditDaoHibernate.addUserRoleRela(bean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<GroupBean> getUserGroups(String userID) throws Exception {
		try {
			return accreditDaoJdbc.getUserGroups(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getGroupUsers(String groupID) throws Exception {
		try {
			return accreditDaoJdbc.getGroupUsers(groupID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<UserBean> getUsersExcludeGroup(String groupID) throws Exception {
		try {
			return accreditDaoJdbc.getUsersExcludeGroup(groupID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void removeGroupUser(String groupID, String userID)
			throws Exception {
		try {
			// The group-user key is built the same way as the role-user key in removeRoleUser.
			UserGroupBeanPK pk = new UserGroupBeanPK();
			pk.setGroupID(groupID);
			pk.setUserID(userID);
			accreditDaoHibernate.removeGroupUser(pk);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void addRoleFunc(Long roleID, String funcID) throws Exception {
		try {
			accreditDaoHibernate.addRoleFunc(roleID, funcID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void saveRoleFuncs(Long roleID, String assignFuncIDs) throws Exception {
		try {
			// assignFuncIDs is a single String that holds all the function IDs; the DAO parses it.
			accreditDaoHibernate.saveRoleFuncs(roleID, assignFuncIDs);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void saveUserRoles(String userID, String assignRoleIDs) throws Exception {
		try {
			// Like saveRoleFuncs, the role IDs arrive packed in one String that the DAO parses.
			accreditDaoHibernate.saveUserRoles(userID, assignRoleIDs);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void saveRoleUsers(Long roleID, String[] arrRoleUserID) throws Exception {
		try {
			// Unlike saveUserRoles, the user IDs arrive already split into an array.
			accreditDaoHibernate.saveRoleUsers(roleID, arrRoleUserID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void addUserGroup(String userID, String groupID) throws Exception {
		try {
			accreditDaoHibernate.addUserGroup(userID, groupID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void saveUserGroups(String userID, String assignGroupIDs) throws Exception {
		try {
			accreditDaoHibernate.saveUserGroups(userID, assignGroupIDs);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void saveGroupUsers(String groupID, String[] arrGroupUserID) throws Exception {
		try {
			accreditDaoHibernate.saveGroupUsers(groupID, arrGroupUserID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	//判断当前角色是否还关联有用户
	@Override
	public boolean isAssociate(long role_id){
		// The only method without the try/log/rethrow wrapper and without a throws clause. Any
		// runtime exception from the DAO reaches the caller unchanged and is not logged here.
		return  accreditDaoJdbc.isAssociate(role_id);
	}
	
	@Override
	public List getGroupBusinesses(String groupID, String busiType) throws Exception
	{
		try {
			// Returns a raw List; the element type depends on the DAO query for busiType.
			return accreditDaoJdbc.getGroupBusinesses(groupID, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List getGroupBusinesses(String groupID, String busiType, String condStr) throws Exception
	{
		try {
			// condStr is forwarded exactly as given; the DAO applies any extra condition.
			return accreditDaoJdbc.getGroupBusinesses(groupID, busiType, condStr);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List getGroupBusinesses(List<GroupBean> groupList, String busiType) throws Exception
	{
		try {
			// Overload over several groups at once; the group list goes to the DAO as given.
			return accreditDaoJdbc.getGroupBusinesses(groupList, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<GroupBean> getGrantGroups(String busiKey, String busiType) throws Exception {
		try {
			return accreditDaoJdbc.getGrantGroups(busiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void saveGroupGrant(String groupID, String[] arrBusiKey, String busiType) throws Exception {
		try {
			// Grant writes go to the Hibernate DAO, while the matching reads, getGroupBusinesses
			// and getGrantGroups, go to the JDBC DAO.
			accreditDaoHibernate.saveGroupGrant(groupID, arrBusiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override	
	public void addGroupGrant(String busiKey, String[] assignedGroup, String busiType, String[] originalGroup) throws Exception {
		try {
			// Both group arrays are forwarded as given; nothing is compared between them here.
			accreditDaoHibernate.addGroupGrant(busiKey, assignedGroup, busiType, originalGroup);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}	
	}

	@Override
	public void deleteGroupGrantByBusiKey(String busiKey, String busiType) throws Exception{
		try {
			accreditDaoHibernate.deleteGroupGrantByBusiKey(busiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}	
	}
	
	@Override
	public void deleteGroupGrantByGroupID(String groupID) throws Exception{
		try {
			accreditDaoHibernate.deleteGroupGrantByGroupID(groupID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}		
	}
	
	@Override
	public List getUserBusinesses(String userID, String busiType) throws Exception {
		try {
			return accreditDaoJdbc.getUserBusinesses(userID, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List getUserBusinesses(String userID, String busiType, String condStr) throws Exception {
		try {
			return accreditDaoJdbc.getUserBusinesses(userID, busiType, condStr);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}	
	}
	
	@Override
	public UserBusinessBean getUserBusiness(String userID, String busiType, String busiKey) throws Exception{
		try {
			// A grant row is identified by user, business type and business key together, so all
			// three must be set.
			UserBusinessPK pk = new UserBusinessPK();
			pk.setUserID(userID);
			pk.setBusiType(busiType);
			pk.setBusiKey(busiKey);
			return accreditDaoHibernate.getUserBusinessByPK(pk);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}	
	}
	
	@Override
	public List<UserBean> getGrantUserByBusiKey(String busiKey, String busiType) throws Exception {
		try {
			return accreditDaoJdbc.getGrantUserByBusiKey(busiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getGrantUsers(String busiKey, String busiType, List<GroupBean> userGroups) throws Exception {
		try {
			return accreditDaoJdbc.getGrantUsers(busiKey, busiType, userGroups);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<UserBean> getGrantGroupUsers(String busiKey, String busiType, List<GroupBean> userGroups) throws Exception {
		try {
			return accreditDaoJdbc.getGrantGroupUsers(busiKey, busiType, userGroups);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void saveUserGrant(String userID, String busiKey, String busiType) throws Exception {
		try {
			// UserBusinessBean's constructor takes (userID, busiType, busiKey), so busiKey and
			// busiType are passed in the reverse of this method's parameter order.
			UserBusinessBean bean = new UserBusinessBean(userID, busiType, busiKey);
			accreditDaoHibernate.saveUserGrant(bean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void saveUserGrant(String userID, String[] arrBusiKey, String busiType) throws Exception {
		try {
			// Array overload: grants one user many business keys of a single type in one DAO call.
			accreditDaoHibernate.saveUserGrant(userID, arrBusiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void addUserGrant(String[] arrUserID, String busiKey, String busiType) throws Exception {
		try {
			// Counterpart of the overload above: many users, one business key.
			accreditDaoHibernate.addUserGrant(arrUserID, busiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void deleteUserGrantByBusiKey(String busiKey, String busiType) throws Exception{
		try {
			accreditDaoHibernate.deleteUserGrantByBusiKey(busiKey, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}	
	
	@Override
	public void deleteUserGrantByUserID(String userID) throws Exception{
		try {
			accreditDaoHibernate.deleteUserGrantByUserID(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void deleteUserBusiness(String userID, String busiType, String busiKey) throws Exception{
		try {
			// Builds the bean with the same argument order as saveUserGrant, and the DAO deletes
			// by that bean.
			UserBusinessBean bean = new UserBusinessBean(userID, busiType, busiKey);
			accreditDaoHibernate.deleteUserBusiness(bean);	
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List<FunctionBean> getUserFuncs(String userID) throws Exception {
		try {
			return accreditDaoJdbc.getUserFuncs(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void saveUserFuncs(String userID, String[] arrAssignedFuncIDs) throws Exception {
		try {
			accreditDaoHibernate.saveUserFuncs(userID, arrAssignedFuncIDs);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public void addUserFunc(String userID, String funcID) throws Exception {
		try {
			// The relation bean is built from the user and function IDs only.
			UserFunctionBean bean = new UserFunctionBean(userID, funcID);
			accreditDaoHibernate.addUserFunc(bean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List getUserAllBusinesses(String userID, String busiType) throws Exception
	{
		try {
			return accreditDaoJdbc.getUserAllBusinesses(userID, busiType);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	@Override
	public List getUserGroupBusinesses(String userID, String busiType) throws Exception
	{
	    try {
	      return accreditDaoJdbc.getUserGroupBusinesses(userID, busiType);
	    }catch(Exception ex){
	      logger.error(ex);
	      throw new Exception(ex.getMessage());
	    }
	}
	
	@Override
	public List<FunctionBean> getUserAllFuncs(String userID) throws Exception
	{
		try {
			return accreditDaoJdbc.getUserAllFuncs(userID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	public List<Campaign2Bean> getGroupCampaigns(List<GroupBean> groupList, String campaignName, String campaignStatus) throws Exception{
		try {
			// Declared without @Override, unlike the methods above, but uses the same
			// log-and-rethrow wrapper.
			return accreditDaoJdbc.getGroupCampaigns(groupList, campaignName, campaignStatus);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	public List<Campaign2Bean> getUserCampaigns(String userID, String campaignName, String campaignStatus) throws Exception{
		try {
			return accreditDaoJdbc.getUserCampaigns(userID, campaignName, campaignStatus);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * Needs an active Struts request, because URL tree menus read the locale through
	 * ServletActionContext. allFuncMap should map every function ID to its bean so that ancestors
	 * missing from the user's list can be filled in.
	 */
	@Override
	public void loadMenuTree(AuthorToken authorToken, Map<String, FunctionBean> allFuncMap) throws Exception{

		// Goes through the wrapped getter, so DAO failures arrive already logged. This method has
		// no try block of its own, so exceptions from later steps such as reflection or XML
		// building propagate directly.
		List<FunctionBean> userAllFuncList = getUserAllFuncs(authorToken.getUserID());
		// userFuncMap is keyed by node ID and later gains ancestors; allFuncIDList keeps each
		// distinct ID from the DAO list in first-seen order.
		Map<String,FunctionBean> userFuncMap = new HashMap<String,FunctionBean>();
		List<String> allFuncIDList = new ArrayList<String>();
		// With a null or empty list both collections stay empty, and the token ends with no top
		// menus and an empty XML map.
		if (userAllFuncList != null && userAllFuncList.size() > 0)
		{
			FunctionBean function = null;
			FunctionBean parent = null;
			for (int iFuncIdx = 0; iFuncIdx < userAllFuncList.size(); iFuncIdx++)
			{
				function = userAllFuncList.get(iFuncIdx);
				// Only the first bean seen for an ID goes into the map; a repeated ID never
				// replaces it.
				if (userFuncMap.get(function.getNodeID()) == null)
				{
					userFuncMap.put(function.getNodeID(), function);
					allFuncIDList.add(function.getNodeID());
				}
				// A parent is found only if it appeared earlier in the list, so a child is linked
				// only when the DAO returns its parent before it.
				parent = userFuncMap.get(function.getParentID());
				if (parent != null){
					parent.addNode(function);	// 填充目录结构
				}
			}	
		}	
		
		//特殊处理：将功能的父功能补齐
		for (int i = 0; i < allFuncIDList.size(); i++)
		{
			// IDs grow by two characters per level, so "0102" is a child of "01"; the loop below
			// walks each ID's prefixes and pulls every ancestor found from allFuncMap.
			String funcID = allFuncIDList.get(i);
			
			// A two-character ID is top level; its parent is the root entry keyed "0", added only
			// if allFuncMap contains it.
			if (funcID.length() == 2)
			{
				// 一级菜单：取其父ID
				String superFuncID = "0";
				FunctionBean funcBean = allFuncMap.get(superFuncID);
				if (funcBean != null)
				{
					userFuncMap.put(superFuncID, funcBean);
				}
			}
			else if (funcID.length() > 2)
			{
				//其他级别菜单：取其父ID
				int nLevel = 1;
				// Trace for "010203": nLevel 1 gives "0102", nLevel 2 gives "01", and nLevel 3
				// gives "", which ends the loop. An odd length such as "01020" yields "010", then
				// "0", which also stops it. This branch never adds the root "0".
				String superFuncID = funcID.substring(0, funcID.length() - 2 * nLevel);
				while (superFuncID.length() >= 2)
				{
					FunctionBean funcBean = allFuncMap.get(superFuncID);
					if (funcBean != null)
					{
						// Overwrites any existing entry, including one from the user's own list
						// that already had children linked above. Ancestors are added to the map
						// only, not to allFuncIDList, and are not linked as children.
						userFuncMap.put(superFuncID, funcBean);						
					}
					nLevel++;
					superFuncID = funcID.substring(0, funcID.length() - 2 * nLevel);
				}

			}
		}		
		// 根据权限ID排序所有节点，便于构造树形菜单
		List<FunctionBean> allFuncList = new ArrayList<FunctionBean>();
		// Rebuilt from the map, so it now includes the filled-in ancestors. A plain String sort
		// puts each parent before its descendants: "0" < "01" < "0101" < "02".
		allFuncIDList = new ArrayList<String>(userFuncMap.keySet());
		Collections.sort(allFuncIDList);
		for (int i = 0; i < allFuncIDList.size(); i++)
		{
			allFuncList.add(userFuncMap.get(allFuncIDList.get(i)));
		}
		
		//构造功能树
		// 一级菜单（顶级菜单）
		Map<String, FunctionBean> topFuncMap = new HashMap<String, FunctionBean>();
		//除顶级以外的子菜单，按顶级菜单分组
		Map<String, List<FunctionBean>> functionListMapKeyByTopFuncID = new HashMap<String, List<FunctionBean>>();

		FunctionBean function = null;
		for (int iFuncIdx = 0; iFuncIdx < allFuncList.size(); iFuncIdx++)
		{
			function = allFuncList.get(iFuncIdx);
			// Only entries whose isMenu is "1" become menus. The root "0" has length 1, so it
			// falls into neither branch below.
			if ("1".equals(function.getIsMenu()))
			{
				//一级菜单（功能的ID的长度为2）
				if (function.getNodeID().length() == 2)
				{
					topFuncMap.put(function.getNodeID(), function);
				}
				else if (function.getNodeID().length() > 2)	//一级菜单的子菜单（功能的ID的长度大于2）
				{
					//子菜单需要按顶级菜单分组
					List<FunctionBean> functionList = functionListMapKeyByTopFuncID.get(function.getNodeID().substring(0, 2)); //获取顶级节点的ID
					// Groups are keyed by the first two characters, the top-level ancestor's ID.
					// Because allFuncList is sorted, each group's list stays in ID order.
					if (functionList == null)
					{
						functionList = new ArrayList<FunctionBean>();
						functionListMapKeyByTopFuncID.put(function.getNodeID().substring(0, 2), functionList);  
					}
					functionList.add(function);
				}
			}
		}
		
		//三级菜单功能树
		Map<String,String> funcTreeXMLByTopFuncID = new HashMap<String,String>();
		// HashMap values come in no fixed order; here that affects only the order of puts into
		// funcTreeXMLByTopFuncID.
		List<FunctionBean> topFuncList = new ArrayList<FunctionBean>(topFuncMap.values());
		FunctionBean topFunc = null;
		for (int idx = 0; idx < topFuncList.size(); idx++) { //主功能(1级菜单)
			// viewType and implType must be non-null on every top menu, since intValue is called
			// on them. Top menus of any other view type get no tree XML entry.
			topFunc = topFuncList.get(idx);
			// 依据菜单的不同类型，加载不同的子树
			if (topFunc.getViewType().intValue() == Constants.MENU_VIEW_TYPE_TREE){//三级菜单
				// A tree-view top menu whose impl type is neither URL nor plugin also gets no
				// entry.
				if (topFunc.getImplType().intValue() == Constants.MENU_IMPL_TYPE_URL){//URL类型
					// 子菜单全部显示(树形)
					List<FunctionBean> nodeList = functionListMapKeyByTopFuncID.get(topFunc.getNodeID());
					// A top menu with no child menus gets no XML entry.
					if (nodeList != null && nodeList.size()>0){
						for(int nodeIdx = 0; nodeIdx < nodeList.size(); nodeIdx++){
							FunctionBean funNode = nodeList.get(nodeIdx);
							// The returned name is discarded. The call needs an active Struts
							// request, because getRequest() supplies the locale.
							funNode.getNodeName("TBL_SYS_FUNCTIONS", "FUNC", ServletActionContext.getRequest().getLocale());
						}
						//三级菜单功能树
						funcTreeXMLByTopFuncID.put(topFunc.getNodeID(), DHXMenuUtil.convertTreeListToXMLString(nodeList));
					}
				} 
				else if (topFunc.getImplType().intValue() == Constants.MENU_IMPL_TYPE_PLUGIN) { // 插件
					// For plugin menus funcURL holds a class name. That class needs an accessible
					// no-argument constructor and must implement MenuTreeLoader; otherwise
					// reflection or the cast throws and the whole menu build fails.
					MenuTreeLoader treeLoader = (MenuTreeLoader) Class.forName(topFunc.getFuncURL()).newInstance();
					//以插件形式加载树形结构的菜单
					funcTreeXMLByTopFuncID.put(topFunc.getNodeID(), treeLoader.loadXMLTree(authorToken.getUserID()));
				}
			}
		}
		
		//第一层菜单功能，主界面的导航栏使用
		List<FunctionBean> firstLevelFunctions = new ArrayList<FunctionBean>(topFuncMap.values());
		//一级菜单功能
		Collections.sort(firstLevelFunctions);
		// Top menus are sorted by FunctionBean's own ordering, since the map gave them in no fixed
		// order. The token's user function list is the DAO's original list, not the
		// ancestor-filled map, and it stays null when the DAO returned null.
		authorToken.setFirstLevelFunctions(firstLevelFunctions);
		//三级XML菜单功能树
		authorToken.setThirdLevelFuncTreeXML(funcTreeXMLByTopFuncID);
		//用户功能列表
		authorToken.setUserFuncs(userAllFuncList);
	}
}
