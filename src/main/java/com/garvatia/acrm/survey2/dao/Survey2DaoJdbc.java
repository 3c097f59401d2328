/*
 * Reads and deletes survey data through the JdbcTemplate inherited from JdbcDaoSupport, which
 * needs a DataSource or JdbcTemplate set before any call. The four form-list queries share one
 * shape. A derived table of permitted form-group keys comes from user grants, group grants or
 * both. It is cross-joined with forms and their groups, then filtered to survey resolve types, one
 * form type and an optional enabled flag. The rows are then mapped to DFL2FormBean. The other
 * methods delete option extension rows by ID prefix and load one survey's question and option
 * remarks into maps keyed by field ID.
 */
package com.garvatia.acrm.survey2.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class Survey2DaoJdbc extends JdbcDaoSupport implements ISurvey2DaoJdbc {

	/**
	 * 获取某一类型，指定用户及其所属群组权限内的所有表单列表<br>
	 *
	 * 只包括可整份处理和逐条处理类型的问卷
	 * 
	 * @param userID	当前用户登录ID
	 * @param formType	表单类型
	 * @param isEnabled	启用标志
	 * @return			查询结果
	 */
	@Override
	public List<DFL2FormBean> getUserAllSurveyFormList(String userID, String formType, String isEnabled) throws Exception {
		
		// A blank user or form type returns null, not an empty list, so callers must check for
		// null.
		if (Tools.isBlank(userID)||Tools.isBlank(formType)) {
			return null;
		}

		// 查询参数，顺序与SQL中的占位符一致
		List<Object> params = new ArrayList<Object>();
		// One buffer builds the SQL in three passes: the FROM sources, then the WHERE conditions,
		// then the whole statement. Values go into params in the order their placeholders appear,
		// because the FROM part comes before the WHERE part in the final text.
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append(" DFL2_FORM form LEFT JOIN DFL2_FORM_GROUP formGroup ON formGroup.ID=form.FORM_GROUP_ID,");
		// The auth table unions form-group keys granted directly to the user with keys granted to
		// any group the user belongs to. UNION also removes keys found in both branches. userID is
		// bound twice, once for each branch.
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM");
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_USER_BUSINESSES  WHERE  BUSI_TYPE='formGroup' AND USER_ID=?");
		params.add(userID);
		sbSql.append(" union");
		sbSql.append(" SELECT DISTINCT BUSI_KEY FROM TBL_SYS_GROUP_BUSINESSES,(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?");
		params.add(userID);
		sbSql.append(") curUserGroups WHERE  BUSI_TYPE='formGroup' AND TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID");
		sbSql.append(" )AS auth1");
		sbSql.append(" )AS auth");
		String strTableName = sbSql.toString();
		// strTableName already holds its own copy, so the buffer can be cleared and reused for the
		// conditions.
		sbSql.delete(0, sbSql.length());

		// BUSI_KEY goes through the configured database converter's long conversion before it is
		// compared with the group ID. formGroup comes from a LEFT JOIN, so a form with no group
		// has a null formGroup.ID, and this equality drops it.
		sbSql.append(SmartCRMAppContext.getDbConvert().convertDataTypeToLong("auth.BUSI_KEY"));
		sbSql.append("=formGroup.ID");
		// Only forms resolved as a whole survey or one question at a time are returned.
		sbSql.append(" AND (form.RESOLVE_TYPE='surveyWhole' OR form.RESOLVE_TYPE='surveyOneByOne')");
		sbSql.append(" AND form.FORM_TYPE=?");
		params.add(formType);
		// A blank isEnabled adds no filter, so enabled and disabled forms both come back. Its
		// value is added last, matching its place at the end of the SQL.
		if (!Tools.isBlank(isEnabled)) {
			sbSql.append(" AND form.IS_ENABLED=?");
			params.add(isEnabled);
		}
		String strLimits = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		// DISTINCT over form.* collapses the repeats a form gets when it matches more than one
		// auth row. Results are ordered by SEQ_NUM.
		sbSql.append("SELECT DISTINCT form.* FROM ");
		sbSql.append(strTableName);
		sbSql.append(" WHERE ");
		sbSql.append(strLimits);
		sbSql.append(" ORDER BY form.SEQ_NUM");
		String searchSql = sbSql.toString();
		
		try {
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
			List<DFL2FormBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
			
			return retList;
		}catch(Exception ex) {
			throw new Exception(ex);
		}
		
	}

	/**
	 * 获取某一类型，指定用户用户权限内的所有表单列表
	 * 
	 * @param userID		当前用户登录ID
	 * @param formType	表单类型
	 * @param isEnabled	启用标志
	 * @return			查询结果
	 */
	@Override
	public List<DFL2FormBean> getUserSurveyFormList(String userID, String formType, String isEnabled) throws Exception {
		
		if (Tools.isBlank(userID)||Tools.isBlank(formType)) {
			return null;
		}

		// 查询参数，顺序与SQL中的占位符一致
		List<Object> params = new ArrayList<Object>();
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append(" DFL2_FORM form LEFT JOIN DFL2_FORM_GROUP formGroup ON formGroup.ID=form.FORM_GROUP_ID,");
		// Only direct user grants count here. BUSI_KEY is compared with formGroup.ID without the
		// converter used in getUserAllSurveyFormList.
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_USER_BUSINESSES WHERE");
		sbSql.append(" BUSI_TYPE='formGroup' AND USER_ID=?");
		params.add(userID);
		sbSql.append(")AS auth");
		String strTableName = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("auth.BUSI_KEY=formGroup.ID");
		sbSql.append(" AND (form.RESOLVE_TYPE='surveyWhole' OR form.RESOLVE_TYPE='surveyOneByOne')");
		sbSql.append(" AND form.FORM_TYPE=?");
		params.add(formType);
		if (!Tools.isBlank(isEnabled)) {
			sbSql.append(" AND form.IS_ENABLED=?");
			params.add(isEnabled);
		}
		String strLimits = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("SELECT DISTINCT form.* FROM ");
		sbSql.append(strTableName);
		sbSql.append(" WHERE ");
		sbSql.append(strLimits);
		sbSql.append(" ORDER BY form.SEQ_NUM");
		String searchSql = sbSql.toString();
		
		try {
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
			List<DFL2FormBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
			
			return retList;
		}catch(Exception ex) {
			throw new Exception(ex);
		}
		
	}

	/**
	 * 获取某一类型，指定群组用户权限内的所有表单列表
	 * 
	 * @param groupList	群组列表
	 * @param formType	表单类型
	 * @param isEnabled	启用标志
	 * @return			查询结果
	 */
	@Override
	public List<DFL2FormBean> getGroupSurveyFormList(List<GroupBean> groupList, String formType, String isEnabled) throws Exception {
		
		// A null or empty list returns null. The loop below would otherwise leave an empty
		// condition inside the parentheses.
		if (groupList == null||groupList.size() == 0 || Tools.isBlank(formType)) {
			return null;
		}
		
		// 查询参数，顺序与SQL中的占位符一致
		List<Object> params = new ArrayList<Object>();
		String strGroups = "";
		// Builds one "GROUP_ID = ?" per group, joined with OR, and binds each group's node ID as a
		// string. For example, node IDs 5 and 9 give " GROUP_ID = ? OR  GROUP_ID = ?" with params
		// ["5","9"], followed by formType and, when set, isEnabled.
		for (int iGroupIdx = 0; iGroupIdx < groupList.size(); iGroupIdx++) {
			if (strGroups.length() > 0) {
				strGroups += " OR ";
			}
			strGroups += " GROUP_ID = ?";
			params.add(String.valueOf(groupList.get(iGroupIdx).getNodeID()));
		}

		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append(" DFL2_FORM form LEFT JOIN DFL2_FORM_GROUP formGroup ON formGroup.ID=form.FORM_GROUP_ID,");
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_GROUP_BUSINESSES WHERE");
		// The parentheses keep the OR chain from splitting away from the BUSI_TYPE condition.
		sbSql.append(" BUSI_TYPE='formGroup' and (").append(strGroups);
		sbSql.append("))AS auth");
		String strTableName = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("auth.BUSI_KEY=formGroup.ID");
		sbSql.append(" AND (form.RESOLVE_TYPE='surveyWhole' OR form.RESOLVE_TYPE='surveyOneByOne')");
		sbSql.append(" AND form.FORM_TYPE=?");
		params.add(formType);
		if (!Tools.isBlank(isEnabled)) {
			sbSql.append(" AND form.IS_ENABLED=?");
			params.add(isEnabled);
		}
		String strLimits = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("SELECT DISTINCT form.* FROM ");
		sbSql.append(strTableName);
		sbSql.append(" WHERE ");
		sbSql.append(strLimits);
		sbSql.append(" ORDER BY form.SEQ_NUM");
		String searchSql = sbSql.toString();
		
		try {
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
			List<DFL2FormBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
			
			return retList;
		}catch(Exception ex) {
			throw new Exception(ex);
		}
		
	}

	/**
	 * 获取某一类型，指定群组用户权限内的所有表单列表
	 * 
	 * @param groupID	群组ID
	 * @param formType	表单类型
	 * @param isEnabled	启用标志
	 * @return			查询结果
	 */
	@Override
	public List<DFL2FormBean> getGroupSurveyFormList(String groupID, String formType, String isEnabled) throws Exception {
		
		if (Tools.isBlank(groupID)||Tools.isBlank(formType)) {
			return null;
		}

		// 查询参数，顺序与SQL中的占位符一致
		List<Object> params = new ArrayList<Object>();
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append(" DFL2_FORM form LEFT JOIN DFL2_FORM_GROUP formGroup ON formGroup.ID=form.FORM_GROUP_ID,");
		sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_GROUP_BUSINESSES WHERE");
		// This variant binds a single group ID and otherwise builds the same query as the list
		// version.
		sbSql.append(" BUSI_TYPE='formGroup' and GROUP_ID=?");
		params.add(groupID);
		sbSql.append(")AS auth");
		String strTableName = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("auth.BUSI_KEY=formGroup.ID");
		sbSql.append(" AND (form.RESOLVE_TYPE='surveyWhole' OR form.RESOLVE_TYPE='surveyOneByOne')");
		sbSql.append(" AND form.FORM_TYPE=?");
		params.add(formType);
		if (!Tools.isBlank(isEnabled)) {
			sbSql.append(" AND form.IS_ENABLED=?");
			params.add(isEnabled);
		}
		String strLimits = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		sbSql.append("SELECT DISTINCT form.* FROM ");
		sbSql.append(strTableName);
		sbSql.append(" WHERE ");
		sbSql.append(strLimits);
		sbSql.append(" ORDER BY form.SEQ_NUM");
		String searchSql = sbSql.toString();
		
		try {
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
			List<DFL2FormBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
			
			return retList;
		}catch(Exception ex) {
			throw new Exception(ex);
		}
		
	}

	/**
	 * 根据字段ID，选项ID，删除选项子项和子项的扩展设定数据
	 * 
	 * @param fieldID	字段ID
	 * @param optionID	父选项ID
	 */
	@Override
	public void deleteChildOptionExts(Long fieldID, String optionID) throws Exception {

		// If either key is missing, the method returns without deleting anything.
		if (fieldID == null || Tools.isBlank(optionID)) {
			return;
		}

		// optionID + "%" matches optionID itself and every ID that starts with it. For optionID
		// "A1" under the given field, rows with "A1", "A1-1" and "A10" are all deleted.
		String delSql = "DELETE FROM SURVEY2_OPTION_EXT WHERE FIELD_ID=? AND(OPTION_ID=? OR OPTION_ID LIKE ?)";
		this.getJdbcTemplate().update(delSql, fieldID, optionID, optionID + "%");
		
	}

	/**
	 * 获取问卷题目的备注数据
	 * 
	 * @param recordID	问卷主键
	 * @return			备注数据
	 */
	@Override
	public Map<Long, String> getSurveyQuestionRemark(String recordID) throws Exception {

		// A blank ID returns null. Otherwise the ID is trimmed and parsed as a Long, so a
		// non-numeric value throws NumberFormatException before any query runs.
		if (Tools.isBlank(recordID)) {
			return null;
		}

		String strSql = "SELECT ID,SURVEY_ID,FIELD_ID,REMARK FROM SURVEY2_QUESTION_REMARK WHERE SURVEY_ID=?";
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, Long.valueOf(recordID.trim()));
		// Maps field ID to remark. When a field has several rows, the last one read overwrites the
		// earlier ones. No rows gives an empty map, not null.
		Map<Long, String> questionRemarkMap = new HashMap<Long, String>();
		if (resultList != null && resultList.size() > 0) {
			for (int iIdx = 0; iIdx < resultList.size(); iIdx++) {
				Map<String, Object> resultMap = resultList.get(iIdx);
				// The casts throw ClassCastException if the driver returns FIELD_ID as some type
				// other than Long, or REMARK as something other than String.
				Long fieldID = (Long)resultMap.get("FIELD_ID");
				String remark = (String)resultMap.get("REMARK");
				questionRemarkMap.put(fieldID, remark);	
			}
			return questionRemarkMap;
		}
		return questionRemarkMap;
	}

	/**
	 * 获取问卷选项的备注数据
	 * 
	 * @param recordID	问卷主键
	 * @return			备注数据
	 */
	@Override
	public Map<Long, Map<String, String>> getSurveyOptionRemark(String recordID) throws Exception {

		if (Tools.isBlank(recordID)) {
			return null;
		}

		String strSql = "SELECT ID,SURVEY_ID,FIELD_ID,OPTION_ID,REMARK FROM SURVEY2_OPTION_REMARK WHERE SURVEY_ID=?";
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, Long.valueOf(recordID.trim()));
		// Nested map of field ID to option ID to remark. For example, rows (7,"a","x"),
		// (7,"b","y") and (8,"a","z") give {7:{a:x, b:y}, 8:{a:z}}.
		Map<Long, Map<String, String>> optionRemarkMap = new HashMap<Long, Map<String, String>>();
		if (resultList != null && resultList.size() > 0) {
			for (int iIdx = 0; iIdx < resultList.size(); iIdx++) {
				Map<String, Object> resultMap = resultList.get(iIdx);
				Long fieldID = (Long)resultMap.get("FIELD_ID");
				String optionID = (String)resultMap.get("OPTION_ID");
				String remark = (String)resultMap.get("REMARK");
				// Fetches the field's inner map, or creates it for the field's first row. If the
				// same option ID appears twice for one field, the later remark wins.
				Map<String, String> fieldOptionRemarkMap = optionRemarkMap.get(fieldID);
				if (fieldOptionRemarkMap == null) {
					fieldOptionRemarkMap = new HashMap<String, String>();
				}
				fieldOptionRemarkMap.put(optionID, remark);
				optionRemarkMap.put(fieldID, fieldOptionRemarkMap);
			}
			return optionRemarkMap;
		}
		return optionRemarkMap;
	}

}
