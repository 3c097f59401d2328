/*
 * Stores and loads access-control data through Hibernate: roles, users, user/role and user/group
 * links, function grants, business-data grants for groups and users, password-change logs and
 * failed-login records. Single-row reads and writes go through the Spring HibernateTemplate. Each
 * method that assigns from an ID list or deletes by HQL opens its own session from
 * HibernateDaoSupport, begins a transaction, runs its HQL delete and/or inserts, and commits, so
 * the whole change applies as one unit. Replace-style methods first delete the owner's existing
 * rows, while add-style ones only insert pairs that session.get cannot find; on any failure the
 * transaction is rolled back, the session closed and the error rethrown wrapped in a plain
 * Exception.
 */
package com.garvatia.acrm.accredit.dao.impl;

import com.garvatia.acrm.accredit.AccreditConstants;
import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoHibernate;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.GroupBusinessBean;
import com.garvatia.acrm.accredit.model.beans.GroupBusinessPK;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.RoleFunctionBean;
import com.garvatia.acrm.accredit.model.beans.RoleFunctionBeanPK;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessBean;
import com.garvatia.acrm.accredit.model.beans.UserBusinessPK;
import com.garvatia.acrm.accredit.model.beans.UserFunctionBean;
import com.garvatia.acrm.accredit.model.beans.UserFunctionBeanPK;
import com.garvatia.acrm.accredit.model.beans.UserGroupBean;
import com.garvatia.acrm.accredit.model.beans.UserGroupBeanPK;
import com.garvatia.acrm.accredit.model.beans.UserLoginFailedBean;
import com.garvatia.acrm.accredit.model.beans.UserPassLogBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBeanPK;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Holds no state of its own; every method works through the session factory that
 * HibernateDaoSupport manages, so the class needs that wiring before any call.
 */
public class AccreditDaoHibernate extends HibernateDaoSupport implements IAccreditDaoHibernate {

    public List<RoleBean> getAllRoleList() throws Exception {
        // Returns every role row, sorted by roleID; HibernateTemplate.find runs the string as an
        // HQL query with no parameters.
        String sql = "FROM RoleBean as o order by o.roleID";
        List<RoleBean> roleList = getHibernateTemplate().find(sql);
        return roleList;
    }

    public List<RoleBean> getRoleList(int nRoleLevel) throws Exception {
        // nRoleLevel is an int, so it is concatenated straight into the HQL; with nRoleLevel 2 the
        // query keeps roles whose roleLevel is 0, 1 or 2 and drops level 3 and above.
        String sql = "FROM RoleBean as o where o.roleLevel<=" + nRoleLevel + " order by o.roleID";
        List<RoleBean> roleList = getHibernateTemplate().find(sql);
        return roleList;
    }

    public RoleBean getRole(Long roleID) throws Exception {
        // Hibernate's get returns null rather than throwing when no role has this ID.
        return getHibernateTemplate().get(RoleBean.class, roleID);
    }

    public RoleBean getRoleByName(String roleName) throws Exception {
        String sql = "FROM RoleBean as o where o.roleName=?";
        List<RoleBean> retList = getHibernateTemplate().find(sql, roleName);
        // Role names are not forced to be unique here, so when several roles match only the first
        // row of the result is returned; no match gives null.
        if (retList != null && retList.size() > 0)
            return retList.get(0);
        else
            return null;
    }

    public void addRole(RoleBean role) throws Exception {
        // The role type is overwritten before the insert, so every role created through this
        // method is stored as ROLE_TYPE_GROUP whatever the caller set.
        role.setRoleType(AccreditConstants.ROLE_TYPE_GROUP);
        getHibernateTemplate().save(role);
    }

    public void updateRole(RoleBean role) throws Exception {
        getHibernateTemplate().update(role);
    }

    public void deleteRole(RoleBean role) throws Exception {
        getHibernateTemplate().delete(role);
    }

    // 删除用户,角色关联数据
    public void removeRoleUser(UserRoleBeanPK pk) throws Exception {
        // The link row is loaded by its composite key first because the template's delete takes an
        // entity instance, not a key.
        UserRoleBean bean = getHibernateTemplate().get(UserRoleBean.class, pk);
        getHibernateTemplate().delete(bean);
    }

    public UserBean getUser(String userID) throws Exception {
        return getHibernateTemplate().get(UserBean.class, userID);
    }

    public void addUser(UserBean user) throws Exception {
        getHibernateTemplate().save(user);
    }

    public void updateUser(UserBean user) throws Exception {
        getHibernateTemplate().update(user);
    }

    public void deleteUser(UserBean user) throws Exception {
        getHibernateTemplate().delete(user);
    }

    // 删除该用户组织关联数据
    public void removeGroupUser(UserGroupBeanPK pk) throws Exception {
        // Same load-then-delete pattern as removeRoleUser, keyed by the user/group composite key.
        UserGroupBean bean = getHibernateTemplate().get(UserGroupBean.class, pk);
        getHibernateTemplate().delete(bean);
    }

    // 角色权限分配
    public void addRoleFunc(Long roleID, String funcID) throws Exception {
        // Inserts one role-function pair without checking whether it exists; saveRoleFuncs is the
        // variant that replaces a role's whole set.
        RoleFunctionBean bean = new RoleFunctionBean(roleID, funcID);
        getHibernateTemplate().save(bean);
    }

    public void saveRoleFuncs(Long roleID, String assignFuncIDs) throws Exception {
        // These flags record how far setup got, so the catch block only rolls back a transaction
        // that was begun and only closes a session that was opened.
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        RoleFunctionBean roleFunc = null;
        RoleFunctionBeanPK pk = null;

        try {
            // The session comes from HibernateDaoSupport and the transaction is begun by hand here
            // rather than left to the template.
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // 删除之前权限
            String hqlDelete = "delete from RoleFunctionBean where pk.roleID = :roleID";
            // The bulk delete runs first, inside the same transaction as the inserts, so after
            // commit the role holds exactly the listed functions and a failure part-way restores
            // the old set.
            session.createQuery(hqlDelete).setLong("roleID", roleID).executeUpdate();

            if (!Tools.isBlank(assignFuncIDs)) {
                // Splitting "F1,,F2" gives ["F1", "", "F2"]; the empty element is skipped below.
                // Entries are not trimmed here, so " F2" would be stored with its leading space.
                String arrFuncID[] = assignFuncIDs.split(",");
                for (int i = 0; i < arrFuncID.length; i++) {
                    String funcID = arrFuncID[i];
                    if (funcID.length() == 0)
                        continue;

                    pk = new RoleFunctionBeanPK(roleID, funcID);
                    // After the bulk delete, the only rows this lookup can find are ones saved
                    // earlier in this loop and held in the session's first-level cache, so a
                    // repeated ID such as "F1,F1" is inserted once.
                    roleFunc = (RoleFunctionBean) session.get(RoleFunctionBean.class, pk);
                    if (roleFunc == null) {
                        roleFunc = new RoleFunctionBean(pk);
                        session.save(roleFunc);
                    }
                }
            }
            // Commit flushes the queued inserts; the flag is cleared right after so a later
            // failure while closing does not try to roll back a committed transaction.
            tx.commit();
            bTransactionStart = false;

            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            // The original exception is kept as the cause, but callers only see the checked type
            // Exception.
            throw new Exception(ex);
        }
    }

    // 用户角色分配，先删除该用户原有角色
    public void saveUserRoles(String userID, String assignRoleIDs) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // 删除之前角色
            String hqlDelete = "delete from UserRoleBean where pk.userID = :userID";
            // All of the user's current roles are removed first, so the list below replaces the
            // user's roles instead of adding to them.
            session.createQuery(hqlDelete).setString("userID", userID).executeUpdate();

            // A null or empty list skips the inserts, so the call leaves the user with no roles
            // once it commits.
            if (assignRoleIDs != null && assignRoleIDs.length() > 0) {
                String arrRoleID[] = assignRoleIDs.split(",");
                for (int i = 0; i < arrRoleID.length; i++) {
                    // Each entry is trimmed and parsed as a Long, so "3, 7" assigns roles 3 and 7.
                    // An empty or non-numeric entry, as in "3,,7", throws NumberFormatException,
                    // which reaches the catch block and rolls back the delete too, leaving the old
                    // roles in place.
                    UserRoleBeanPK pk = new UserRoleBeanPK(userID, Long.parseLong(arrRoleID[i].trim()));
                    UserRoleBean userRole = new UserRoleBean(pk);
                    session.save(userRole);
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    // 角色用户分配
    public void saveRoleUsers(Long roleID, String arrRoleUserID[]) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserRoleBeanPK pk = null;
        UserRoleBean userRole = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Only adds rows for this role. Users already holding it are not removed, and existing
            // pairs are not saved again.
            if (arrRoleUserID != null && arrRoleUserID.length > 0) {
                for (int i = 0; i < arrRoleUserID.length; i++) {
                    // The key is built as (userID, roleID); user IDs are trimmed, so " u1" and
                    // "u1" name the same user.
                    pk = new UserRoleBeanPK(arrRoleUserID[i].trim(), roleID);
                    userRole = (UserRoleBean) session.get(UserRoleBean.class, pk);
                    if (userRole == null) {
                        userRole = new UserRoleBean(pk);
                        session.save(userRole);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;

        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    public UserRoleBean getUserRoleRela(UserRoleBeanPK pk) throws Exception {
        // Returns null when this user/role pair has no row.
        return getHibernateTemplate().get(UserRoleBean.class, pk);
    }

    public void addUserRoleRela(UserRoleBean bean) throws Exception {
        // Saves the given link row as is, with no lookup for an existing pair.
        getHibernateTemplate().save(bean);
    }

    // /////////////用户组织关联/////////////////
    public void addUserGroup(String userID, String groupID) {
        // Builds the (userID, groupID) key and saves the link directly; unlike saveUserGroups,
        // nothing is deleted or looked up first.
        UserGroupBeanPK pk = new UserGroupBeanPK(userID, groupID);
        UserGroupBean userGroup = new UserGroupBean(pk);

        getHibernateTemplate().save(userGroup);
    }

    // 用户组织分配
    public void saveUserGroups(String userID, String assignGroupIDs) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserGroupBeanPK pk = null;
        UserGroupBean userOrg = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // 删除之前的组织
            String hqlDelete = "delete from UserGroupBean where pk.userID = :userID";
            // Every group link of the user is removed first, so the list below becomes the user's
            // complete group set.
            session.createQuery(hqlDelete).setString("userID", userID).executeUpdate();

            // Only null skips the loop. An empty string splits to [""], which is blank after
            // trimming and skipped, so passing "" clears all of the user's groups.
            if (assignGroupIDs != null) {
                String arrGroupID[] = assignGroupIDs.split(",");
                for (int i = 0; i < arrGroupID.length; i++) {
                    String groupID = arrGroupID[i].trim();
                    if (groupID.length() == 0)
                        continue;

                    pk = new UserGroupBeanPK(userID, groupID);
                    // Finds only pairs saved earlier in this loop, so a group listed twice is
                    // linked once.
                    userOrg = (UserGroupBean) session.get(UserGroupBean.class, pk);
                    if (userOrg == null) {
                        userOrg = new UserGroupBean(pk);
                        session.save(userOrg);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();

            throw new Exception(ex);
        }
    }

    // 组织用户分配
    public void saveGroupUsers(String groupID, String arrGroupUserID[]) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserGroupBeanPK pk = null;
        UserGroupBean oldBean = null;
        String userID = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Add-only: users already in the group but absent from the array keep their
            // membership. Entries are trimmed, and blank or whitespace-only ones are skipped.
            if (arrGroupUserID != null && arrGroupUserID.length > 0) {
                for (int i = 0; i < arrGroupUserID.length; i++) {
                    userID = arrGroupUserID[i].trim();
                    if (userID.length() == 0)
                        continue;

                    // The key takes the user first and the group second, the same order that
                    // saveUserGroups uses.
                    pk = new UserGroupBeanPK(userID, groupID);
                    oldBean = (UserGroupBean) session.get(UserGroupBean.class, pk);
                    if (oldBean == null) {
                        UserGroupBean userOrg = new UserGroupBean(pk);
                        session.save(userOrg);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;

        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    // / 分配数据权限///////////////////////////////////////////////////////
    // 用于修改组织权限，当分配的权限发生变化的时候，删除原先的权限，添加新的权限
    // 首先删除所有此组织发生此类业务的权限
    public void saveGroupGrant(String groupID, String arrBusiKey[], String busiType) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        GroupBusinessPK pk = null;
        GroupBusinessBean bean = null;
        int iArrIdx = 0;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // The delete is scoped to this group and this busiType only, so the group's grants for
            // other business types are left untouched.
            String hqlDelete = "DELETE FROM GroupBusinessBean WHERE pk.groupID = :groupID AND pk.busiType = :busiType";
            session.createQuery(hqlDelete).setString("groupID", groupID).setString("busiType", busiType)
                    .executeUpdate();

            if (arrBusiKey != null && arrBusiKey.length > 0) {
                for (iArrIdx = 0; iArrIdx < arrBusiKey.length; iArrIdx++) {
                    // Only an exact empty string is skipped; keys are not trimmed, so a key of " "
                    // would still be stored.
                    if ("".equals(arrBusiKey[iArrIdx]))
                        continue;

                    pk = new GroupBusinessPK(groupID, busiType, arrBusiKey[iArrIdx]);
                    // The lookup stops a key repeated in the array from being inserted twice
                    // within this transaction.
                    bean = (GroupBusinessBean) session.get(GroupBusinessBean.class, pk);
                    if (bean == null) {
                        bean = new GroupBusinessBean(pk);
                        session.save(bean);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    /**
     *权限分配	
     *parameter 
     * 		busiKey -- 业务ID
     * 		assignedGroup []-- 新分配的权限组织
     * 		busiType  -- 业务类型
     * 		originalGroup []--原先已授权的权限组织
     *
     * 	首先删除A中所有组织对该业务的权限R(i,busiKey)
     *  添加B中尚不存在的R(i,busiKey)
     *
     */	
	public void addGroupGrant(String busiKey, String[] assignedGroup, String busiType, String[] originalGroup) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        GroupBusinessPK pk = null;
        GroupBusinessBean bean = null;
        String groupID =null;
        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // delete the grants of every group in A
            String hqlDelete= null;		
            // One delete runs per original group, each limited to this busiType and busiKey.
            // Example: originalGroup [G1, G2] and assignedGroup [G2, G3] remove G1, delete and
            // re-insert G2, and add G3; a group that is in neither array keeps any grant it
            // already has.
            if(originalGroup!=null && originalGroup.length >0){
            	for(int iAuthGroupIdx=0;iAuthGroupIdx<originalGroup.length;iAuthGroupIdx++){
            	hqlDelete= "DELETE FROM GroupBusinessBean WHERE pk.busiType = :busiType AND pk.busiKey = :busiKey AND pk.groupID = :groupID";
                session.createQuery(hqlDelete).setString("busiType", busiType).setString("busiKey", busiKey).setString("groupID", originalGroup[iAuthGroupIdx])
                .executeUpdate();            		
            	}
            }
            hqlDelete=null;
            	
				// add the grants of B that do not exist yet.
				if (assignedGroup != null && assignedGroup.length > 0) {
					for (int i = 0; i < assignedGroup.length; i++) {

						// Group IDs are trimmed, and entries that end up empty are skipped.
						groupID = assignedGroup[i].trim();
						if (groupID.length() == 0)
							continue;

						// check whether the grant already exists.
						pk = new GroupBusinessPK(groupID, busiType, busiKey);
						// After the deletes, a hit here means the group held the grant without
						// being listed in originalGroup, or it appears twice in assignedGroup.
						bean = (GroupBusinessBean) session.get(GroupBusinessBean.class, pk);
						if (bean == null) {
							bean = new GroupBusinessBean(pk);
							session.save(bean);
						}
					}
				}
            tx.commit();
            bTransactionStart = false;

            session.close();
            bSessionStart = false;

        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();            
            if (bSessionStart == true)
                session.close();
            throw new Exception(ex);
        }		
	}
	

    public void deleteGroupGrantByBusiKey(String busiKey, String busiType) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Removes this business item's grant from every group at once, whatever the group;
            // useful when the item itself is withdrawn.
            String hqlDelete = "DELETE FROM GroupBusinessBean WHERE pk.busiType = :busiType AND pk.busiKey = :busiKey";
            session.createQuery(hqlDelete).setString("busiType", busiType).setString("busiKey", busiKey)
                    .executeUpdate();

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart == true)
                session.close();
            throw new Exception(ex);
        }
    }
    
    // 删除某组织的所有权限
    public void deleteGroupGrantByGroupID(String groupID) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Unlike saveGroupGrant, no busiType filter applies, so the group loses its grants of
            // every business type.
            String hqlDelete = "DELETE FROM GroupBusinessBean WHERE pk.groupID = :groupID";
            session.createQuery(hqlDelete).setString("groupID", groupID).executeUpdate();

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart == true)
                session.close();
            throw new Exception(ex);
        }
    }


    public void saveUserGrant(UserBusinessBean bean) throws Exception {
    	
    	// Inserts a single user grant row without checking for an existing one; the overload below
    	// replaces a user's whole set for a business type.
    	getHibernateTemplate().save(bean);
    }
    
    // 保存用户某类业务数据的授权，并将原来相关数据清空
    public void saveUserGrant(String userID, String arrBusiKey[], String busiType) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserBusinessPK pk = null;
        UserBusinessBean bean = null;
        int iArrIdx = 0;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Scoped to this user and busiType, so the user's grants for other business types
            // survive.
            String hqlDelete = "DELETE FROM UserBusinessBean WHERE pk.userID = :userID AND pk.busiType = :busiType";
            session.createQuery(hqlDelete).setString("userID", userID).setString("busiType", busiType).executeUpdate();

            if (arrBusiKey != null && arrBusiKey.length > 0) {
                for (iArrIdx = 0; iArrIdx < arrBusiKey.length; iArrIdx++) {
                    // Only exact empty strings are skipped; keys are used untrimmed.
                    if ("".equals(arrBusiKey[iArrIdx]))
                        continue;

                    pk = new UserBusinessPK(userID, busiType, arrBusiKey[iArrIdx]);
                    bean = (UserBusinessBean) session.get(UserBusinessBean.class, pk);
                    if (bean == null) {
                        bean = new UserBusinessBean(pk);
                        session.save(bean);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    // 新增加一项用户的授权，先清空该业务原有的所有用户授权，之后新增即可
    public void addUserGrant(String[] arrUserID, String busiKey, String busiType) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserBusinessPK pk = null;
        UserBusinessBean bean = null;
        int iArrIdx = 0;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            // Scoped by business item rather than by user, so the array replaces the complete list
            // of users granted this item; users left out of the array lose the grant.
            String hqlDelete = "DELETE FROM UserBusinessBean WHERE pk.busiKey = :busiKey AND pk.busiType = :busiType";
            session.createQuery(hqlDelete).setString("busiKey", busiKey).setString("busiType", busiType).executeUpdate();

            if (arrUserID != null && arrUserID.length > 0) {
                for (iArrIdx = 0; iArrIdx < arrUserID.length; iArrIdx++) {
                    // User IDs are not trimmed here, unlike the group methods, so " u1" would be
                    // stored as a distinct user ID.
                    if ("".equals(arrUserID[iArrIdx]))
                        continue;

                    pk = new UserBusinessPK(arrUserID[iArrIdx], busiType, busiKey);
                    // Keeps a user ID that is repeated in the array from being saved twice.
                    bean = (UserBusinessBean) session.get(UserBusinessBean.class, pk);
                    if (bean == null) {
                        bean = new UserBusinessBean(pk);
                        session.save(bean);
                    }
                }
            }

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    public void deleteUserGrantByBusiKey(String busiKey, String busiType) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            String hqlDelete = "DELETE FROM UserBusinessBean WHERE pk.busiType = :busiType AND pk.busiKey = :busiKey";
            // Removes the grant of this business item from all users, the user-side counterpart of
            // deleteGroupGrantByBusiKey.
            session.createQuery(hqlDelete).setString("busiType", busiType).setString("busiKey", busiKey)
                    .executeUpdate();

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart == true)
                session.close();
            throw new Exception(ex);
        }
    }

    public void deleteUserGrantByUserID(String userID) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            String hqlDelete = "DELETE FROM UserBusinessBean WHERE pk.userID = :userID";
            // No busiType filter, so every business grant the user holds is removed.
            session.createQuery(hqlDelete).setString("userID", userID).executeUpdate();

            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart == true)
                session.close();
            throw new Exception(ex);
        }
    }

    public void deleteUserBusiness(UserBusinessBean bean) throws Exception {
        // Deletes one grant row given as an entity; the caller supplies the instance, for example
        // from getUserBusinessByPK.
        getHibernateTemplate().delete(bean);
    }

    // 保存用户功能权限配置,先将原来数据全部删除，再一条一条增加
    public void saveUserFuncs(String userID, String arrAssignedFuncIDs[]) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;
        UserFunctionBeanPK pk = null;
        UserFunctionBean bean = null;
        int iArrIdx = 0;

        try {

            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            String hqlDelete = "DELETE FROM UserFunctionBean WHERE pk.userID = :userID";
            // All of the user's function rows are cleared before the inserts, so the array becomes
            // the user's complete function set.
            session.createQuery(hqlDelete).setString("userID", userID).executeUpdate();

            if (arrAssignedFuncIDs != null && arrAssignedFuncIDs.length > 0) {
                for (iArrIdx = 0; iArrIdx < arrAssignedFuncIDs.length; iArrIdx++) {
                    // Empty IDs are skipped; a null element would throw NullPointerException here,
                    // which rolls back the delete as well.
                    if (arrAssignedFuncIDs[iArrIdx].length() == 0)
                        continue;

                    pk = new UserFunctionBeanPK(userID, arrAssignedFuncIDs[iArrIdx]);
                    // Catches IDs repeated in the array, since rows saved earlier in this loop
                    // stay in the session cache.
                    bean = (UserFunctionBean) session.get(UserFunctionBean.class, pk);
                    if (bean == null) {
                        bean = new UserFunctionBean(pk);
                        session.save(bean);
                    }
                }
            }
            tx.commit();
            bTransactionStart = false;
            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }

    public void addUserFunc(UserFunctionBean bean) throws Exception {

        // Single insert with no existence check; saveUserFuncs is the replace-style alternative.
        getHibernateTemplate().save(bean);
    }

    public List<GroupBusinessBean> getGroupFormAction(String groupID, String busiType) throws Exception {

        // The parameters are added in the same order as the ? placeholders, because find binds
        // them by position.
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM GroupBusinessBean as o WHERE o.pk.groupID=? AND o.pk.busiType=?";
        params.add(groupID);
        params.add(busiType);

        List<GroupBusinessBean> list = (List<GroupBusinessBean>) getHibernateTemplate().find(strSql, params.toArray());

        return list;
    }

    public List<GroupBusinessBean> getGroupsFormAction(List<GroupBean> groupList, String busiType) throws Exception {

        List<Object> params = new ArrayList<Object>();
        // The busiType filter is always present, and the group filter is appended after it, so
        // busiType is the first parameter.
        String strSql = "FROM GroupBusinessBean as o WHERE o.pk.busiType=?";
        params.add(busiType);

        if (groupList != null && groupList.size() > 0) {
            String groupSql = "";

            // With groups G1 and G2 the loop builds "o.pk.groupID=? OR o.pk.groupID=?" and the
            // parameters become [busiType, G1, G2]; the OR clause is then wrapped in parentheses
            // so it binds after the AND.
            for (int iIdx = 0; iIdx < groupList.size(); iIdx++) {
                GroupBean groupBean = groupList.get(iIdx);
                if (groupSql.length() > 0)
                    groupSql += " OR ";
                groupSql += "o.pk.groupID=?";
                // Each group's node ID is used as the groupID value in the grant key.
                params.add(groupBean.getNodeID());
            }

            // With a null or empty group list no group filter is added, so the query returns the
            // grants of every group for this busiType.
            if (groupSql.length() > 0)
                strSql += " AND (" + groupSql + ")";
        }

        List<GroupBusinessBean> list = (List<GroupBusinessBean>) getHibernateTemplate().find(strSql, params.toArray());

        return list;
    }

    public List<UserBusinessBean> getUserFormAction(String userID, String busiType) throws Exception {

        List<Object> params = new ArrayList<Object>();
        // Returns the user's own grants for one business type; grants the user gets through groups
        // are not part of this query.
        String strSql = "FROM UserBusinessBean as o WHERE o.pk.userID=? AND o.pk.busiType=?";
        params.add(userID);
        params.add(busiType);

        List<UserBusinessBean> list = (List<UserBusinessBean>) getHibernateTemplate().find(strSql, params.toArray());

        return list;
    }

    public List<UserPassLogBean> getUserPassLogList(String userID) throws Exception {
        // Sorted newest first, so index 0 holds the latest password change.
        String sql = "FROM UserPassLogBean where userID=? order by lastChange desc";
        List<UserPassLogBean> lst = getHibernateTemplate().find(sql, userID);
        return lst;
    }

    public void addUserPassLog(UserPassLogBean userPassLogBean) throws Exception {
        getHibernateTemplate().save(userPassLogBean);
    }

    public List<UserLoginFailedBean> getUserLoginFailedList(String userID) throws Exception {
        // The current time is converted to a string and back with the same day-only pattern, so
        // the cutoff falls at the start of the current day.
        Date today = DateTimeUtil.convertStrToDate(DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd"),
                "yyyy-MM-dd");
        Object[] args = new Object[2];
        args[0] = userID;
        args[1] = today;

        // Only failures recorded today are returned, newest first; the size of the list gives
        // today's failure count.
        String sql = "FROM UserLoginFailedBean where userID=? and loginDate>=? order by loginDate desc";
        List<UserLoginFailedBean> lst = getHibernateTemplate().find(sql, args);
        return lst;
    }

    public void addUserLoginFailed(UserLoginFailedBean userLoginFaileBean) throws Exception {
        getHibernateTemplate().save(userLoginFaileBean);
    }

    public void deleteUserLoginFailed(String userID) throws Exception {
        boolean bSessionStart = false;
        boolean bTransactionStart = false;
        Session session = null;
        Transaction tx = null;

        try {
            // Uses the same start-of-day cutoff as getUserLoginFailedList, so only today's
            // failures for the user are deleted and earlier days stay.
            Date today = DateTimeUtil.convertStrToDate(DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd"),
                    "yyyy-MM-dd");
            session = this.getSession();
            bSessionStart = true;
            tx = session.beginTransaction();
            bTransactionStart = true;

            String hqlDelete = "DELETE FROM UserLoginFailedBean WHERE userID = :userID and loginDate>=:loginDate";
            // setDate binds the cutoff as a date value, matching how the loginDate filter is
            // compared in the lookup query.
            session.createQuery(hqlDelete).setString("userID", userID).setDate("loginDate", today).executeUpdate();

            tx.commit();
            bTransactionStart = false;

            session.close();
            bSessionStart = false;
        } catch (Exception ex) {
            if (bTransactionStart)
                tx.rollback();
            if (bSessionStart)
                session.close();
            throw new Exception(ex);
        }
    }
    
    public UserBusinessBean getUserBusinessByPK(UserBusinessPK pk)throws Exception{

    	// Returns null when no grant row matches this user, business type and key.
    	return getHibernateTemplate().get(UserBusinessBean.class, pk);
    }

}
