/*
 * Reads the access-control tables (users, roles, groups, functions, and the user and group
 * business-grant tables) through Spring's JdbcTemplate and turns each result row into a bean with
 * DataMappingConvertUtils.toBean. Every query method builds its SQL in a StringBuffer from fixed
 * clauses plus optional filters, passes any bind values as an Object array in placeholder order,
 * and returns the converted list. Two methods delete grant rows instead of reading. The
 * business-list methods share one dispatch on busiType that picks the joined table, the column
 * matched against BUSI_KEY, the sort column and the bean class, and they return null for any other
 * type. The class declares no fields of its own, so its methods can be called in any order.
 */
package com.garvatia.acrm.accredit.dao.impl;

import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoJdbc;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Gets its JdbcTemplate from JdbcDaoSupport, so a DataSource or JdbcTemplate must be set on the
 * bean before any method here runs.
 */
public class AccreditDaoJdbc extends JdbcDaoSupport implements IAccreditDaoJdbc {

	/**
	 * Matches ID and name by prefix, level and site exactly, and skips a filter when its argument
	 * is null or empty. When a pager is given, it runs a count query first to fill the pager's
	 * totals, then runs the paged search; with no pager it returns every matching row.
	 */
	public List<UserBean> getUserList(String userID, String userName, Integer userLevel, String userSite,
			Pager pager) throws Exception {
		// The fragment and args are built in step: each "?" appended is paired with one value
		// added in the same order. The count query and the search both reuse args.toArray().
		StringBuffer sbSql = new StringBuffer(256);
		List<Object> args = new ArrayList<Object>();

		if (userID != null && userID.length() > 0) {
			sbSql.append(" and USER_ID like ?");
			// The trailing % turns the LIKE into a prefix match, so "ad" finds "admin" and
			// "adm01".
			args.add(userID + "%");
		}
		if (userName != null && userName.length() > 0) {
			sbSql.append(" and USER_NAME like ?");
			args.add(userName + "%");
		}
		if (userLevel != null) {
			// The level is written into the SQL text as a quoted literal rather than bound, so it
			// adds no entry to args.
			sbSql.append(" and USER_LEVEL = '").append(userLevel.intValue())
					.append("'");
		}
		if (userSite != null && userSite.length() > 0) {
		    sbSql.append(" and USER_SITE = ?");
		    args.add(userSite);
		}
		// The collected filter fragment is captured here. It starts with " and", so it only fits
		// after a clause such as WHERE 1=1.
		String strLimit = sbSql.toString();
		if (sbSql.length() > 0) {
			sbSql.delete(0, sbSql.length());
		}
		
		//构造查询语句
		String strCountSql = new StringBuilder("SELECT COUNT(USER_ID) AS RECCOUNT FROM TBL_SYS_USERS WHERE 1=1").append(strLimit).toString();
		// Both queries start with WHERE 1=1 so that the fragment can be appended whether or not it
		// is empty.
		String strInnerSql = new StringBuilder("SELECT * FROM TBL_SYS_USERS WHERE 1=1").append(strLimit).toString();

		// 如果需要分页
		String searchSql = null;
		if (pager != null) {
			int nStartRow = pager.getStartRow();
			// The end row is currentPage times pageSize, so page 3 of size 10 gives 30. The start
			// row comes from the pager itself.
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();
			// The database converter builds the paged SELECT from the table name, the same filter
			// fragment and USER_ID. It is later run with the same args array as the count query.
			searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(null,
					"TBL_SYS_USERS", strLimit, "USER_ID", nStartRow, nEndRow);
		} else {
			searchSql = strInnerSql;
		}
		
		try {
			// The count runs only when paging, and it runs before the search so that the pager
			// holds the totals when the list comes back.
			String strCurSql = strCountSql;
			//如果需要分页
			if(pager != null){
				//用count语句，计算出用户数量
				int nTotalRecordCount = getJdbcTemplate().queryForInt(strCurSql, args.toArray());
				// Integer division rounds down, and a remainder adds one page. For example, 23
				// rows at page size 10 give 2, plus 1 for the remainder, so 3 pages. A page size
				// of 0 would throw ArithmeticException.
				int nTotalPages = nTotalRecordCount / pager.getPageSize();
				if ((nTotalRecordCount % pager.getPageSize())>0) {
					nTotalPages++;
				}
				pager.setTotalRows(nTotalRecordCount);
				pager.setTotalPages(nTotalPages);
			}
			
			// The SQL is either the paged query or the unpaged inner query, both bound with the
			// same args.
			strCurSql = searchSql;
			//执行查询
			List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql, args.toArray());

			List<UserBean> retList = DataMappingConvertUtils.toBean(
					resultList, UserBean.class);

			return retList;
		} catch (Exception ex) {
			// Any failure from the count, the search or the bean conversion is rethrown as a plain
			// Exception that carries the original as its cause.
			throw new Exception(ex);
		}
	}
	
	/**
	 * 通过FUNC_CODE 查询用户列表
	 * @param funcCode
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getUserListByFunc(String funcCode) throws Exception {

		// Collects users who hold the function by direct grant in tbl_sys_user_funcs. A second
		// query adds users who hold it through a role. The rela.func_id filter in the WHERE clause
		// drops rows where the left join found no match, so only linked users come back.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select users.*,rela.func_id from tbl_sys_users users");
		sbSql.append(" left join tbl_sys_user_funcs rela on users.user_id=rela.user_id");
		sbSql.append(" where rela.func_id in(").append("select func_id from tbl_sys_functions where func_code=?)");
		String strSql = sbSql.toString();
		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, new Object[]{funcCode});
		List<UserBean>  retList1 = DataMappingConvertUtils.toBean(queryList, UserBean.class);
		// The buffer is emptied and reused for the role-based query, which binds the same
		// funcCode.
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("select users.*,rela.role_id from tbl_sys_users users");
		sbSql.append(" left join tbl_sys_user_roles rela on users.user_id=rela.user_id");
		// Goes from function code to function IDs, then to the roles granted those functions, then
		// to the users holding those roles.
		sbSql.append(" where rela.role_id in(").append("select role_id from tbl_sys_role_funcs where func_id in");
		sbSql.append("(select func_id from tbl_sys_functions where func_code=?))");
		strSql = sbSql.toString();
		queryList = getJdbcTemplate().queryForList(strSql, new Object[]{funcCode});
		List<UserBean>  retList2 = DataMappingConvertUtils.toBean(queryList, UserBean.class);
		retList1.addAll(retList2);
		// Keying by user ID removes duplicates between the two queries. A user found by both keeps
		// the later, role-based entry, because put overwrites the earlier one.
		Map<String, UserBean> userMap = new HashMap<String, UserBean>();
		for(int idx = 0; idx < retList1.size(); idx ++){
			UserBean userBean = retList1.get(idx);
			userMap.put(userBean.getUserID(), userBean);
		}
		List<String> userIDList = new ArrayList<String>(userMap.keySet());
		// Sorts by user ID as strings, so "U10" comes before "U2". The result holds one bean per
		// distinct ID in that order.
		Collections.sort(userIDList);
		List<UserBean> retUserList = new ArrayList<UserBean>();
		for(int idx = 0; idx < userIDList.size(); idx ++){
			String userID = userIDList.get(idx);
			retUserList.add(userMap.get(userID));
		}
		return retUserList;
	}

	/**
	 * 根据角色取角色权限
	 * 
	 * @param roleID
	 * @return List<FunctionBean>
	 * @throws Exception
	 */
	public List<FunctionBean> getRoleFuncs(Long roleID) throws Exception {
		// roleID is appended as a long literal, so a null roleID throws NullPointerException
		// before any query runs. Only functions linked to the role come back, sorted by FUNC_ID
		// and then FUNC_ORDER.
		StringBuffer sbSql = new StringBuffer();
		sbSql
				.append("select funcs.*,rela.role_id from tbl_sys_functions funcs");
		sbSql.append(" left join tbl_sys_role_funcs rela on funcs.func_id=rela.func_id");
		sbSql.append(" where rela.role_id=").append(roleID.longValue());
		sbSql.append(" order by funcs.FUNC_ID,funcs.FUNC_ORDER");
		String strSql = sbSql.toString();
		// Dropping the buffer reference has no effect on the result. Only strSql is used from here
		// on.
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql);

		List<FunctionBean> retList = DataMappingConvertUtils.toBean(queryList,
				FunctionBean.class);

		return retList;
	}

	/**
	 * 根据用户取角色列表
	 * 
	 * @param userID
	 * @return List<RoleBean>
	 * @throws Exception
	 */
	public List<RoleBean> getUserRoles(String userID) throws Exception {
		// Returns the roles linked to the user in tbl_sys_user_roles. The condition on
		// rela.user_id excludes unmatched join rows, so a user with no roles gives an empty list.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select role.* from tbl_sys_roles role");
		sbSql
				.append(" left join tbl_sys_user_roles rela on role.role_id=rela.role_id");
		sbSql.append(" where rela.user_id=?");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List<RoleBean> retList = DataMappingConvertUtils.toBean(queryList,
				RoleBean.class);

		return retList;
	}

	/**
	 * 根据角色取对应用户列表
	 * 
	 * @param roleID
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getRoleUsers(Long roleID) throws Exception {
		// Lists the users linked to the role. As in getRoleFuncs, a null roleID fails at
		// longValue().
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select users.*,rela.role_id from tbl_sys_users users");
		sbSql
				.append(" left join tbl_sys_user_roles rela on users.user_id=rela.user_id");
		sbSql.append(" where rela.role_id=").append(roleID.longValue());
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql);

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}

	/**
	 * 根据用户id,取未选择的角色列表
	 * 
	 * @param userID
	 * @return List<RoleBean>
	 * @throws Exception
	 */
	public List<RoleBean> getRolesExcludeUser(String userID) throws Exception {
		// Returns the complement of getUserRoles: every role with no tbl_sys_user_roles row for
		// this user. A user who holds every role gets an empty list.
		StringBuffer sbSql = new StringBuffer();
		sbSql
				.append("select * from tbl_sys_roles where role_id not in(select role_id from tbl_sys_user_roles");
		sbSql.append(" where user_id=?)");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List<RoleBean> retList = DataMappingConvertUtils.toBean(queryList,
				RoleBean.class);

		return retList;
	}

	/**
	 * 根据角色id,取未选择的用户列表
	 * 
	 * @param roleID
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getUsersExcludeRole(Long roleID) throws Exception {
		// Lists every user who has no row for this role in tbl_sys_user_roles, ordered by user_id.
		// roleID is inlined as a number.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from tbl_sys_users");
		sbSql
				.append(" where user_id not in(select user_id from tbl_sys_user_roles where role_id=")
				.append(roleID.longValue()).append(")");
		sbSql.append(" order by user_id");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql);

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}

	/**
	 * 获得用户已有的角色列表
	 * 
	 * @param userID
	 * @param roleID
	 * @return List<RoleBean>
	 * @throws Exception
	 */
	public List<RoleBean> getRolesIsIncludeUserRoles(String userID, Long roleID)
			throws Exception {
		// Narrows the user's roles to the one given. The result is that role if the user holds it,
		// or an empty list if not. roleID is appended into quotes, so a null Long becomes the text
		// 'null' in the query.
		StringBuffer sbSql = new StringBuffer();
		sbSql
				.append("select * from tbl_sys_roles where role_id in(select role_id from tbl_sys_user_roles");
		sbSql.append(" where user_id=?");
		sbSql.append(" and role_id='").append(roleID).append("')");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List<RoleBean> retList = DataMappingConvertUtils.toBean(queryList,
				RoleBean.class);

		return retList;
	}

	/**
	 * 根据userID，取关联用户组列表
	 * 
	 * @param userID
	 * @return List<GroupBean>
	 * @throws Exception
	 */
	public List<GroupBean> getUserGroups(String userID) throws Exception {
		// Lists the groups the user belongs to, ordered by GROUP_ID.
		StringBuffer sbSql = new StringBuffer();
		sbSql
				.append("select org.*,rela.user_id from tbl_sys_groups org");
		sbSql
				.append(" left join TBL_SYS_USER_GROUPS rela on org.group_id=rela.group_id");
		sbSql.append(" where rela.user_id=? order by org.GROUP_ID");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List<GroupBean> retList = DataMappingConvertUtils.toBean(queryList,
				GroupBean.class);

		return retList;
	}

	/**
	 * 根据组ID，取关联的用户列表
	 * 
	 * @param groupID
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getGroupUsers(String groupID) throws Exception {
		// Lists the users who are members of the group, bound by groupID.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select users.*,rela.group_id from tbl_sys_users users");
		sbSql
				.append(" left join tbl_sys_user_groups rela on users.user_id=rela.user_id");
		sbSql.append(" where rela.group_id=?");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{groupID});

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}

	/**
	 * 根据组id,取未关联的用户列表
	 * 
	 * @param groupID
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getUsersExcludeGroup(String groupID) throws Exception {
		// Lists the users who are not members of the group, ordered by user_id. This is the
		// complement of getGroupUsers.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select * from tbl_sys_users");
		sbSql.append(" where user_id not in(select user_id from tbl_sys_user_groups where group_id=?)");
		sbSql.append(" order by user_id");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{groupID});

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}

	/**
	 * 根据级别、用户组列表,取用户列表
	 * 
	 * @param userLevel
	 * @param groupList
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getUserListBySuper(Integer userLevel,
			List<GroupBean> groupList) throws Exception {
		// Keeps users whose level is strictly below userLevel and whose group is in groupList. A
		// user in two listed groups appears twice, because each join row is kept. A null userLevel
		// throws NullPointerException.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select users.*,rela.group_id from tbl_sys_users users");
		sbSql
				.append(" left join tbl_sys_user_groups rela on users.user_id=rela.user_id");
		sbSql.append(" where users.USER_LEVEL<").append(userLevel.intValue());
		String groupIDs = "";
		if (groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				groupIDs = groupIDs + groupList.get(i).getNodeID() + ",";
			}
		}
		// Wraps the comma-ended ID list in commas and quotes. Groups A and B become the literal
		// ',A,B,'. The charindex test below then looks for ',A,' inside it, so a group ID only
		// matches whole, and "A" does not match "AB".
		groupIDs = "'," + groupIDs + "'";
		// With a null or empty groupList the literal is ',' and no ','+id+',' fits inside it, so
		// the result is empty.
		sbSql.append(" and charindex(','+rela.group_id+',',").append(groupIDs)
				.append(",0)>0");
		sbSql.append(" order by users.user_id");

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql);

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}
	
	/**
	 * 根据组取用户列表
	 * 
	 * @param userLevel
	 * @param groupList
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getUserList(Integer userLevel,
			List<GroupBean> groupList) throws Exception {
		// Does the same as getUserListBySuper, but matches users.USER_LEVEL exactly instead of
		// strictly below. The group filter is the same comma-delimited charindex test.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select users.*,rela.group_id from tbl_sys_users users");
		sbSql
				.append(" left join tbl_sys_user_groups rela on users.user_id=rela.user_id");
		sbSql.append(" where users.USER_LEVEL=").append(userLevel.intValue());
		String groupIDs = "";
		if (groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				groupIDs = groupIDs + groupList.get(i).getNodeID() + ",";
			}
		}
		groupIDs = "'," + groupIDs + "'";
		sbSql.append(" and charindex(','+rela.group_id+',',").append(groupIDs)
				.append(",0)>0");
		sbSql.append(" order by users.user_id");

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql);

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList, UserBean.class);

		return retList;
	}
	
	/**
	 * 验证角色是否被关联使用。
	 * 
	 * @param role_id
	 * @return boolean
	 */
	public boolean isAssociate(Long role_id) {
		// Counts the role's function links whose function still exists in tbl_sys_functions. The
		// method returns true if there is at least one.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select count(1) from tbl_sys_functions funcs, tbl_sys_role_funcs rela where funcs.func_id=rela.func_id and rela.role_id=?");
		String strSql = sbSql.toString();

		int count = getJdbcTemplate().queryForInt(strSql, new Object[]{role_id});
		 	
		return count > 0;
	}

	/**
	 * Both filters are optional, and an empty value or the literal string "null" counts as absent.
	 * DISTINCT removes the repeated user rows that the two joins produce. With no filter, every
	 * user comes back once, ordered by user_id.
	 */
	public List<UserBean> getUserListByParam(String roleID, String groupID) throws Exception {
		StringBuffer sbSql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sbSql.append("select distinct users.* from tbl_sys_users users");
		sbSql
				.append(" left join tbl_sys_user_roles role on users.user_id = role.user_id");
		sbSql
				.append(" left join tbl_sys_user_groups groups on users.user_id = groups.user_id");
		sbSql.append(" where 1=1");
		if(roleID != null && roleID.length() > 0 && !"null".equals(roleID)){
			sbSql.append(" and role.role_id = ?");
			args.add(roleID);
		}
		if(groupID != null && groupID.length() > 0 && !"null".equals(groupID)){
			sbSql.append(" and groups.group_id = ?");
			args.add(groupID);
		}
		sbSql.append(" order by users.user_id");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, args.toArray());

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}
	
	/**
	 * 根据组id+业务类取业务列表
	 * 
	 * @param groupID
	 * @param busiType
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getGroupBusinesses(String groupID, String busiType)
			throws Exception {
		// Each recognised busiType sets the table, key column, sort column and bean class. For
		// report and formGroup the key column goes through the converter's convertDataTypeToString
		// before it is compared with BUSI_KEY. The other types compare the column directly.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			// bpm2 sorts by DEF_ORDER rather than by its key column DEF_KEY.
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			// An unrecognised or null busiType returns null, not an empty list, so callers must
			// check for null.
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);

		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode)
				.append(" refTable");
		sbSql
				.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON ")
				.append(refColumnCode).append("=groupBusi.BUSI_KEY");
		// busiType is written as a quoted literal. Execution only gets this far for one of the
		// five fixed values, because any other value has already returned.
		sbSql.append(" WHERE groupBusi.BUSI_TYPE = '").append(busiType).append(
				"'");
		sbSql.append(" AND groupBusi.GROUP_ID = ?");

		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{groupID});

		// The element type depends on busiType. For example, "campaign2" yields Campaign2Bean
		// objects, which is why the list is raw.
		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}
	
	/**
	 * 根据组id+ 业务类+查询条件取业务列表
	 * @param groupID
	 * @param busiType
	 * @param condStr
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getGroupBusinesses(String groupID, String busiType, String condStr)
			throws Exception {
		// Does the same as the two-argument getGroupBusinesses, but adds a caller-supplied
		// condition after the group filter.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);

		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode)
				.append(" refTable");
		sbSql
				.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON ")
				.append(refColumnCode).append("=groupBusi.BUSI_KEY");
		sbSql.append(" WHERE groupBusi.BUSI_TYPE = '").append(busiType).append(
				"'");
		sbSql.append(" AND groupBusi.GROUP_ID = ?");
		if(condStr != null && condStr.length() > 0){
			// condStr goes into the SQL exactly as given, between the GROUP_ID test and ORDER BY.
			// It must therefore start with its own leading space and AND. Any "?" inside it has no
			// bound value, because only groupID is passed.
			sbSql.append(condStr);
		}
		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{groupID});

		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}
	
	/**
	 * 根据组列表+业务类取业务列表
	 * 
	 * @param groupList
	 * @param busiType
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getGroupBusinesses(List<GroupBean> groupList, String busiType) throws Exception {
		
		// Uses the same busiType dispatch, but filters by a list of groups instead of one. An
		// unknown type still returns null before the list is checked.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode)
				.append(" refTable");
		sbSql
				.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON ")
				.append(refColumnCode).append("=groupBusi.BUSI_KEY");
		sbSql.append(" WHERE groupBusi.BUSI_TYPE = '").append(busiType).append(
				"'");
		if(groupList != null && groupList.size() > 0){
			String strGroupLimits = "";
			// Builds an OR chain of quoted IDs. Groups A and B give "groupBusi.GROUP_ID='A' OR
			// groupBusi.GROUP_ID='B'", wrapped in AND(...) so that the OR cannot escape the
			// BUSI_TYPE condition.
			for(int iGroupIdx = 0; iGroupIdx < groupList.size(); iGroupIdx ++){
				if(strGroupLimits.length() > 0){
					strGroupLimits = strGroupLimits + " OR ";
				}
				strGroupLimits = strGroupLimits
					+ "groupBusi.GROUP_ID='"
					+ groupList.get(iGroupIdx).getNodeID()
					+ "'";
			}
			sbSql.append(" AND(").append(strGroupLimits).append(")");
		}
		else {
			// A null or empty group list returns an empty list without querying.
			return new ArrayList();
		}
		
		sbSql.append(" ORDER BY ").append(orderColumnCode);
		
		String strSql = sbSql.toString();
		sbSql = null;

		// No values are bound, because the group IDs are inlined.
		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql);
		
		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}
	
	/**
	 * 根据业务键业务类 查询组列表
	 * @param busiKey
	 * @param busiType
	 * @return List<GroupBean>
	 * @throws Exception
	 */
	public List<GroupBean> getGrantGroups(String busiKey, String busiType) throws Exception{
		
		// Lists the groups granted a business key of a given type. The bind order is busiType then
		// busiKey, matching the placeholder order. There is no DISTINCT or ORDER BY here.
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT groups.* FROM TBL_SYS_GROUPS groups");
		sbSql.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON groups.GROUP_ID = groupBusi.GROUP_ID");
		sbSql.append(" WHERE groupBusi.BUSI_TYPE=?");
		sbSql.append(" AND groupBusi.BUSI_KEY=?");
		
		String strSql = sbSql.toString();
		sbSql = null;
		
		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, new Object[]{busiType, busiKey});
		
		List<GroupBean> retList = DataMappingConvertUtils.toBean(queryList, GroupBean.class);

		return retList;
	}
	
	
	/**
	 * 根据用户id+业务类取业务列表
	 * 
	 * @param userID
	 * @param busiType
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getUserBusinesses(String userID, String busiType)
			throws Exception {
		// Mirrors getGroupBusinesses, but reads direct user grants from TBL_SYS_USER_BUSINESSES
		// and binds userID.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);

		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode)
				.append(" refTable");
		sbSql
				.append(" LEFT JOIN TBL_SYS_USER_BUSINESSES userBusi ON ")
				.append(refColumnCode).append("=userBusi.BUSI_KEY");
		sbSql.append(" WHERE userBusi.BUSI_TYPE = '").append(busiType).append(
				"'");
		sbSql.append(" AND userBusi.USER_ID = ?");

		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}
	
	/**
	 * 根据用户id+业务类+查询条件取业务列表
	 * @param userID
	 * @param busiType
	 * @param condStr
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getUserBusinesses(String userID, String busiType, String condStr)
			throws Exception {
		// Mirrors getUserBusinesses, plus a raw condStr appended before ORDER BY under the same
		// rules as the group version: it needs its own leading " AND", and any extra "?" has no
		// bound value.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);

		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode)
				.append(" refTable");
		sbSql
				.append(" LEFT JOIN TBL_SYS_USER_BUSINESSES userBusi ON ")
				.append(refColumnCode).append("=userBusi.BUSI_KEY");
		sbSql.append(" WHERE userBusi.BUSI_TYPE = '").append(busiType).append(
				"'");
		sbSql.append(" AND userBusi.USER_ID = ?");
		if(condStr != null && condStr.length() > 0){
			sbSql.append(condStr);
		}

		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}
	
	/**
	 * 根据业务键业务类 查询用户列表
	 * @param busiKey
	 * @param busiType
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getGrantUserByBusiKey(String busiKey, String busiType) throws Exception{
		// Lists the users holding a direct grant on the key, ordered by USER_ID. Grants that come
		// only through a group are not included.
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT users.* FROM TBL_SYS_USERS users");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_BUSINESSES userBusi on users.USER_ID=userBusi.USER_ID");
		sbSql.append(" WHERE userBusi.BUSI_TYPE=?");
		sbSql.append(" AND userBusi.BUSI_KEY=?");
		sbSql.append(" ORDER BY users.USER_ID");
		
		String strSql = sbSql.toString();
		sbSql = null;
		
		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, new Object[]{busiType, busiKey});
		
		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList, UserBean.class);

		return retList;		
	}
	
	/**
	 * 根据用户id查询权限列表
	 * @param userID
	 * @return List<FunctionBean>
	 * @throws Exception
	 */
	public List<FunctionBean> getUserFuncs(String userID) throws Exception{

		// Returns only the functions granted directly to the user. Role-derived functions come
		// from getUserAllFuncs.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT funcs.* FROM TBL_SYS_FUNCTIONS funcs");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_FUNCS userFuncs ON funcs.FUNC_ID=userFuncs.FUNC_ID");
		sbSql.append(" WHERE userFuncs.USER_ID=?");
		sbSql.append(" ORDER BY funcs.FUNC_ID,funcs.FUNC_ORDER");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List<FunctionBean> retList = DataMappingConvertUtils.toBean(queryList,
				FunctionBean.class);

		return retList;
	}
	
	/**
	 * 根据组、业务键、业务类查询用户列表
	 * @param busiKey
	 * @param busiType
	 * @param userGroups
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getGrantUsers(String busiKey, String busiType, List<GroupBean> userGroups) 
		throws Exception
	{
		// With groups given, the direct-grant holders are limited to members of those groups. With
		// a null or empty list no group filter is added and all holders come back, unlike
		// getGroupBusinesses(list), which returns empty. Two groups give " userGroup.GROUP_ID =
		// 'A' OR  userGroup.GROUP_ID = 'B'".
		String strGroups = "";
		if(userGroups != null && userGroups.size() > 0){
			for(int iGroupIdx = 0; iGroupIdx < userGroups.size(); iGroupIdx ++){
				if(strGroups.length() > 0){
					strGroups = strGroups + " OR ";
				}
				strGroups = strGroups + " userGroup.GROUP_ID = '" + 
				userGroups.get(iGroupIdx).getNodeID() + "'";
			}
		}
		StringBuffer sbSql = new StringBuffer();
		// DISTINCT is needed because a user in several groups yields one join row per group.
		sbSql.append("SELECT DISTINCT sysUser.* FROM TBL_SYS_USERS sysUser");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_GROUPS userGroup ON sysUser.USER_ID = userGroup.USER_ID");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_BUSINESSES userBusi ON sysUser.USER_ID = userBusi.USER_ID");
		sbSql.append(" WHERE userBusi.BUSI_TYPE = ?");
		sbSql.append(" AND userBusi.BUSI_KEY = ?");
		if(strGroups.length() > 0){
			sbSql.append(" AND (").append(strGroups).append(")");
		}
		
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{busiType, busiKey});

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}
	
	/**
	 * 根据组、业务键、业务类查询组下用户列表
	 * @param busiKey
	 * @param busiType
	 * @param userGroups
	 * @return List<UserBean>
	 * @throws Exception
	 */
	public List<UserBean> getGrantGroupUsers(String busiKey, String busiType, List<GroupBean> userGroups) 
		throws Exception
	{
		// Finds users through their groups' grants: user, then membership, then group grant on
		// busiKey. The optional group list narrows this to grants held by the listed groups.
		String strGroups = "";
		if(userGroups != null && userGroups.size() > 0){
			for(int iGroupIdx = 0; iGroupIdx < userGroups.size(); iGroupIdx ++){
				if(strGroups.length() > 0){
					strGroups = strGroups + " OR ";
				}
				strGroups = strGroups + " userGroup.GROUP_ID = '" + 
				userGroups.get(iGroupIdx).getNodeID() + "'";
			}
		}
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT DISTINCT sysUser.* FROM TBL_SYS_USERS sysUser");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_GROUPS userGroup ON sysUser.USER_ID = userGroup.USER_ID");
		sbSql.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON userGroup.GROUP_ID = groupBusi.GROUP_ID");
		sbSql.append(" WHERE groupBusi.BUSI_TYPE = ?");
		sbSql.append(" AND groupBusi.BUSI_KEY = ?");
		if(strGroups.length() > 0){
			sbSql.append(" AND (").append(strGroups).append(")");
		}
		
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{busiType, busiKey});

		List<UserBean> retList = DataMappingConvertUtils.toBean(queryList,
				UserBean.class);

		return retList;
	}
	
	/**
	 * 根据用户id+业务类取所有业务列表（通过用户,取对应的组与用户的业务并集）
	 * 
	 * @param userID
	 * @param busiType
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getUserAllBusinesses(String userID, String busiType)
			throws Exception {
		// Returns the business rows the user reaches either by a direct grant or through any of
		// their groups.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT DISTINCT refTable.* FROM ").append(refTableCode).append(" refTable,");
		sbSql.append(" (SELECT DISTINCT BUSI_KEY from");
		// The inner UNION merges the direct and group-derived keys and drops duplicates. The two
		// "?" both take userID, which is why userID is bound twice below.
		sbSql.append(" (SELECT DISTINCT BUSI_KEY from TBL_SYS_USER_BUSINESSES  WHERE  BUSI_TYPE='").append(busiType).append("' and USER_ID=? union");
		sbSql.append(" SELECT DISTINCT BUSI_KEY from TBL_SYS_GROUP_BUSINESSES,(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?) curUserGroups WHERE  BUSI_TYPE='").append(busiType).append("' and TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID)");
		sbSql.append(" as auth1)");
		sbSql.append(" AS auth");
		// The derived key table is joined to the business table by comparing auth.BUSI_KEY with
		// the chosen key column. The report and formGroup types use the converted column here as
		// well.
		sbSql.append(" where auth.BUSI_KEY=").append(refColumnCode);
		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, new Object[]{userID, userID});

		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}	
	
	/**
	 * 根据用户id+业务类取业务列表（取用户所属组的业务并集）
	 * 
	 * @param userID
	 * @param busiType
	 * @return List<Object>
	 * @throws Exception
	 */
	public List getUserGroupBusinesses(String userID, String busiType)
			throws Exception {
		// Like getUserAllBusinesses, but only the keys granted to the user's groups are used, with
		// one userID bound.
		String refTableCode = "";
		String refColumnCode = "";
		String orderColumnCode = "";
		Class className = null;
		if ("repoClass".equals(busiType)) {
			refTableCode = "TBL_REPOSITORY_CLASS";
			refColumnCode = "refTable.CLASS_ID";
			orderColumnCode = "refTable.CLASS_ID";
			className = RepositoryClassBean.class;
		} else if ("report".equals(busiType)) {
			refTableCode = "TBL_REPORT_DEFINITIONS";
			refColumnCode = SmartCRMAppContext.getDbConvert()
					.convertDataTypeToString("refTable.REPORT_ID");
			orderColumnCode = "refTable.REPORT_ID";
			className = ReportDefinitionBean.class;
		} else if ("bpm2".equals(busiType)) {
			refTableCode = "TBL_BPM_DEFINITION";
			refColumnCode = "refTable.DEF_KEY";
			orderColumnCode = "refTable.DEF_ORDER";
			className = BPM2DefinitionPO.class;
		} else if ("campaign2".equals(busiType)) {
			refTableCode = "CAMPAIGN2_DEFINITION";
			refColumnCode = "refTable.CAMPAIGN_ID";
			orderColumnCode = "refTable.CAMPAIGN_ID";
			className = Campaign2Bean.class;
		} else if("formGroup".equals(busiType)) {
			refTableCode = "DFL2_FORM_GROUP";			
            refColumnCode = SmartCRMAppContext.getDbConvert().convertDataTypeToString("refTable.ID");
            orderColumnCode = "refTable.SEQ_NUM";
            className = DFL2FormGroupBean.class;						
		} else {
			return null;
		}

		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT DISTINCT refTable.* FROM  ").append(refTableCode).append(" refTable,");
		sbSql.append("(SELECT DISTINCT BUSI_KEY from TBL_SYS_GROUP_BUSINESSES,(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?) curUserGroups WHERE  BUSI_TYPE='").append(busiType).append("' and TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID) as auth");
		sbSql.append(" where auth.BUSI_KEY=").append(refColumnCode);
		sbSql.append(" ORDER BY ").append(orderColumnCode);

		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID});

		List retList = DataMappingConvertUtils.toBean(queryList, className);

		return retList;
	}	
	
	/**
	 * 根据用户id查询权限列表(用户分配权限+角色所分权限)
	 * @param userID
	 * @return List<FunctionBean>
	 * @throws Exception
	 */
	public List<FunctionBean> getUserAllFuncs(String userID) throws Exception{

		// Merges direct function grants with the functions of every role the user holds. The UNION
		// leaves each FUNC_ID once, and userID fills both placeholders.
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT * FROM TBL_SYS_FUNCTIONS funcs,");
		sbSql.append(" (select distinct FUNC_ID from(");
		sbSql.append(" SELECT FUNC_ID FROM TBL_SYS_USER_FUNCS WHERE USER_ID=?");
		sbSql.append(" union ");
		sbSql.append("SELECT DISTINCT rolefuncs.FUNC_ID FROM TBL_SYS_ROLE_FUNCS rolefuncs,TBL_SYS_USER_ROLES userroles WHERE rolefuncs.ROLE_ID=userroles.ROLE_ID and userroles.USER_ID=?");
		sbSql.append(" ) mytab) mytab1");
		sbSql.append(" where funcs.FUNC_ID=mytab1.FUNC_ID");
		// Sorts by PARENT_ID and then FUNC_ORDER, which groups child functions under their parent.
		// getUserFuncs sorts by FUNC_ID instead.
		sbSql.append(" ORDER BY funcs.PARENT_ID,funcs.FUNC_ORDER");
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(
				strSql, new Object[]{userID, userID});

		List<FunctionBean> retList = DataMappingConvertUtils.toBean(queryList,
				FunctionBean.class);

		return retList;
	}
	
	/**
	 * 根据业务类、业务键，删除关联表数据. BUSI_KEY like THE ID||'%'
	 * @param busiType
	 * @param formID
	 * @throws Exception
	 */
	public void deleteUserFormActionGrantByFormID(String busiType, String formID) throws Exception{		
		// Removes every user grant of this type whose key starts with formID. "F1" matches "F1",
		// "F1_edit" and also "F10". A null formID becomes the pattern "null%".
		String strSql = "DELETE FROM TBL_SYS_USER_BUSINESSES WHERE BUSI_TYPE=? AND BUSI_KEY LIKE ?";
		getJdbcTemplate().update(strSql, new Object[]{busiType, formID + "%"});
	}
	
	/**
	 * 根据业务类、业务键，删除关联表数据. BUSI_KEY like THE ID||'%'
	 * @param busiType
	 * @param formID
	 * @throws Exception
	 */
	public void deleteGroupFormActionGrantByFormID(String busiType, String formID) throws Exception{
		// Applies the same prefix delete to the group grant table.
		String strSql = "DELETE FROM TBL_SYS_GROUP_BUSINESSES WHERE BUSI_TYPE=? AND BUSI_KEY LIKE ?";
		getJdbcTemplate().update(strSql, new Object[]{busiType, formID + "%"});
	}

	//根据用户组列表 获取活动
	public List<Campaign2Bean> getGroupCampaigns(List<GroupBean> groupList, String campaignName, String campaignStatus) throws Exception {
		// groupList is read before any check, so null throws NullPointerException. An empty list
		// leaves the filter blank, and the method then returns an empty list further down.
		String strGroupLimits = "";
		for (int iGroupIdx = 0; iGroupIdx < groupList.size(); iGroupIdx ++){
			GroupBean group = groupList.get(iGroupIdx);			
			if(strGroupLimits.length() > 0){
				strGroupLimits = strGroupLimits + " or ";
			}
			strGroupLimits = strGroupLimits
				+ " groupBusi.GROUP_ID='"
				+ group.getNodeID()
				+ "'";
		}
		
		StringBuffer sbSql = new StringBuffer(256);
		List<Object> args = new ArrayList<Object>();

		sbSql.append("SELECT distinct campaign.* FROM CAMPAIGN2_DEFINITION campaign");
		sbSql.append(" LEFT JOIN TBL_SYS_GROUP_BUSINESSES groupBusi ON campaign.CAMPAIGN_ID=groupBusi.BUSI_KEY");
		sbSql.append(" WHERE 1=1");
		sbSql.append(" AND groupBusi.BUSI_TYPE = 'campaign2'");
		if(campaignName != null && campaignName.length() > 0 && !"null".equals(campaignName)){
			sbSql.append(" AND campaign.CAMPAIGN_NAME like ?");
			// The name matches anywhere in CAMPAIGN_NAME because of the wrapping % signs. The
			// status is matched exactly, and either filter is skipped when it is empty or the
			// string "null".
			args.add("%" + campaignName + "%");
		}
		if(campaignStatus != null && campaignStatus.length() > 0 && !"null".equals(campaignStatus)){
			sbSql.append(" AND campaign.CAMPAIGN_STATUS = ?");
			args.add(campaignStatus);
		}
		if(strGroupLimits.length() > 0){
			// The group IDs are inlined, so args holds only the optional name and status values,
			// in the order they were added.
			sbSql.append(" AND (").append(strGroupLimits).append(")");
		}
		else {
			return new ArrayList<Campaign2Bean>();
		}
		
		sbSql.append(" ORDER BY campaign.CAMPAIGN_ID");
		
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, args.toArray());
		
		List<Campaign2Bean> retList = DataMappingConvertUtils.toBean(queryList, Campaign2Bean.class);

		return retList;
	}

	//通过用户Id 获取该用户可查看的活动
	public List<Campaign2Bean> getUserCampaigns(
			String userID, String campaignName, String campaignStatus) throws Exception {
		// Returns the campaigns granted directly to the user, with the same optional name and
		// status filters as getGroupCampaigns. userID is added first to match the first
		// placeholder. There is no ORDER BY, so the row order is whatever the database returns.
		StringBuffer sbSql = new StringBuffer(256);
		List<Object> args = new ArrayList<Object>();

		sbSql.append("SELECT DISTINCT campaign.* FROM CAMPAIGN2_DEFINITION campaign");
		sbSql.append(" LEFT JOIN TBL_SYS_USER_BUSINESSES userBusi ON campaign.CAMPAIGN_ID=userBusi.BUSI_KEY");
		sbSql.append(" WHERE userBusi.BUSI_TYPE='campaign2'");
		sbSql.append(" AND userBusi.USER_ID=?");
		args.add(userID);
		if(campaignName != null && campaignName.length() > 0 && !"null".equals(campaignName)){
			sbSql.append(" AND campaign.CAMPAIGN_NAME LIKE ?");
			args.add("%" + campaignName + "%");
		}
		if(campaignStatus != null && campaignStatus.length() > 0 && !"null".equals(campaignStatus)){
			sbSql.append(" AND campaign.CAMPAIGN_STATUS = ?");
			args.add(campaignStatus);
		}
		
		String strSql = sbSql.toString();
		sbSql = null;

		List<Map<String, Object>> queryList = getJdbcTemplate().queryForList(strSql, args.toArray());
		
		List<Campaign2Bean> retList = DataMappingConvertUtils.toBean(queryList, Campaign2Bean.class);

		return retList;
	}
}
