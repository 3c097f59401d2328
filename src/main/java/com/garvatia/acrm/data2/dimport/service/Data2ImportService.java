/*
 * Manages data-import configuration and runs imports from an external database into dynamic-form
 * tables. The CRUD methods for validation rules, configs, import tables, columns, histories and
 * source-DB settings each delegate to the Hibernate DAO; most of them log a failure and rethrow it
 * wrapped in a plain Exception. executeImportSourceDB reads the source rows and copies them into a
 * per-config staging table that createOriginImportTable must already have built. It then turns
 * each row into a positional value array and passes it to addImportRecord. addImportRecord walks
 * the import table tree level by level, starting at the main table, and calls addImportTableRecord
 * for each table to validate, insert or update the row, write history and call the optional
 * extension handler. State shared across rows travels in caller-owned maps: cached table metadata,
 * per-table histories, handler instances, column-type maps, and per-row primary keys for filling
 * foreign keys.
 */
package com.garvatia.acrm.data2.dimport.service;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.Data2DynamicDataSourceUtil;
import com.garvatia.acrm.data2.Data2Util;
import com.garvatia.acrm.data2.dimport.dao.IData2ImportDaoHibernate;
import com.garvatia.acrm.data2.dimport.dao.IData2ImportDaoJdbc;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据导入设置服务实现类;
 */
public class Data2ImportService implements IData2ImportService {
	private Logger logger = Logger.getLogger(Data2ImportService.class);

	//Import Data Hibernate DAO 接口
	private IData2ImportDaoHibernate data2ImportDaoHibernate = null;

	//动态表单服务接口模块
	private IDFL2DataService dfl2DataService = null;
	/**
	 * Used only to load an existing target row by primary key when a row arrives with a primary
	 * key and no uniqueness match.
	 */
	private IDFL2FormInstanceService dfl2FormInstanceService;
	//SequenceService 接口
	private ISequenceService sequenceService = null;
	//JDBC服务接口
	private IJDBCService jdbcService = null;
	//Import Data JDBC DAO 接口
	private IData2ImportDaoJdbc data2ImportDaoJdbc = null;
	public IData2ImportDaoJdbc getData2ImportDaoJdbc() {
		return data2ImportDaoJdbc;
	}
	/**
	 * The JDBC DAO is used only by queryImportOriginRecords, to page through the staging table.
	 */
	public void setData2ImportDaoJdbc(IData2ImportDaoJdbc data2ImportDaoJdbc) {
		this.data2ImportDaoJdbc = data2ImportDaoJdbc;
	}
	
	/**
	 * 获取数据导入Hibernate DAO接口;
	 * @return {@link IData2ImportDaoHibernate}
	 */
	public IData2ImportDaoHibernate getData2ImportDaoHibernate() {
		return data2ImportDaoHibernate;
	}

	/**
	 * 设置数据导入Hibernate DAO接口;
	 * @param data2ImportDaoHibernate {@link IData2ImportDaoHibernate}
	 */
	public void setData2ImportDaoHibernate(IData2ImportDaoHibernate data2ImportDaoHibernate) {
		this.data2ImportDaoHibernate = data2ImportDaoHibernate;
	}

	/**
	 * 获取动态表单服务接口;
	 * @return {@link IDFL2DataService}
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * 设置动态表单服务接口;
	 * @param dfl2DataService {@link IDFL2DataService}
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}

	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 获取jdbc服务接口;
	 * @return {@link IJDBCService}
	 */
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * 设置jdbc服务接口;
	 * @param jdbcService {@link IJDBCService}
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	/**
	 * Delegates to the DAO. A failure is logged and rethrown wrapped in a new Exception with the
	 * original as its cause, the same pattern most DAO pass-through methods below follow.
	 */
	@Override
	public void forceStopImport() throws Exception {
		try {
			data2ImportDaoHibernate.forceStopImport();
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	/**
	 * 根据表编码和验证类获得设置的验证规则;
	 * @param tableCode 表编码
	 * @param ruleType 验证类型
	 * @return {@link List<Data2ValidateRuleBean>}
	 */
	@Override
	public List<Data2ValidateRuleBean> getValidateRules(String tableCode, String ruleType) throws Exception {
		// The import code in this class asks for three rule types: "required", "unique" and
		// "customClass". The table code selects which table's rules come back.
		try {
			return data2ImportDaoHibernate.getValidateRules(tableCode, ruleType);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据表编码和验证字段列表返回验证规则;
	 * @param tableCode 表编码
	 * @param ruleType 验证类型
	 * @param userRules 用户自定义验证规则
	 * @return {@link List<Data2ValidateRuleBean>}
	 */
	@Override
	public List<Data2ValidateRuleBean> getValidateRules(String tableCode, String ruleType, String userRules) throws Exception {
		// The extra userRules string is passed to the DAO untouched. The import methods use this
		// overload to replace a table's default "unique" rules when its import table has user
		// unique rules set.
		try {
			return data2ImportDaoHibernate.getValidateRules(tableCode, ruleType, userRules);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据验证规则ID获取验证规则BEAN
	 * @param ruleID 验证规则ID
	 * @return {@link Data2ValidateRuleBean}
	 */
	@Override
	public Data2ValidateRuleBean getValidateRuleBeanByID(Long ruleID) throws Exception {
		try {
			return data2ImportDaoHibernate.getValidateRuleBeanByID(ruleID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 保存或更新验证规则BEAN;
	 * @param validateRule 验证规则BEAN
	 */
	@Override
	public void saveOrUpdateValidateRuleBean(Data2ValidateRuleBean validateRule) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateValidateRuleBean(validateRule);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据验证规则ID删除验证规则;
	 * @param ruleID 验证规则ID
	 */
	@Override
	public void deleteValidateRuleBean(Long ruleID) throws Exception {
		try {
			// The rule is looked up before deletion, so an unknown ID is a silent no-op rather
			// than an error.
			Data2ValidateRuleBean validateRule = data2ImportDaoHibernate.getValidateRuleBeanByID(ruleID);
			if (validateRule != null) {
				data2ImportDaoHibernate.deleteValidateRuleBean(validateRule);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	/**
	 * 获得导入设置集合;
	 * @return {@link List<Data2ImportConfigBean>}
	 */
	@Override
	public List<Data2ImportConfigBean> getImportConfigList() throws Exception {
		try {
			return data2ImportDaoHibernate.getImportConfigList();
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID获得导入设置BEAN;
	 * @return {@link Data2ImportConfigBean}
	 */
	@Override
	public Data2ImportConfigBean getImportConfigBeanByID(Long configID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportConfigBeanByID(configID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 保存或更新导入设置;
	 * @param configBean {@link Data2ImportConfigBean}
	 */
	@Override
	public void saveOrUpdateImportConfigBean(Data2ImportConfigBean configBean) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateImportConfigBean(configBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID删除导入设置;
	 */
	@Override
	public void deleteImportConfigBean(Long configID) throws Exception {
		try {
			// As with rules, a missing config ID does nothing. Only the config bean itself is
			// handed to the DAO for deletion.
			Data2ImportConfigBean configBean = data2ImportDaoHibernate.getImportConfigBeanByID(configID);
			if (configBean != null) {
				data2ImportDaoHibernate.deleteImportConfigBean(configBean);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID获得导入表设置集合;
	 */
	@Override
	public List<Data2ImportTableBean> getImportTableListByConfigID(Long configID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTableListByConfigID(configID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置和表ID获得子表导入设置;
	 */
	@Override
	public List<Data2ImportTableBean> getChildImportTableList(Long configID, Long parentImportTableID)
			throws Exception {
		try {
			return data2ImportDaoHibernate.getChildImportTableList(configID, parentImportTableID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据表ID获得导入表集合;
	 */
	@Override
	public List<Data2ImportTableBean> getImportTableListByTabID(Long tableID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTableListByTabID(tableID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表设置ID获得导入表设置;
	 */
	@Override
	public Data2ImportTableBean getImportTableBeanByID(Long importTabID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTableBeanByID(importTabID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID和表ID获得导入表设置;
	 */
	@Override
	public Data2ImportTableBean getImportTableBeanByTabID(Long configID, Long tabID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTableBeanByTabID(configID, tabID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID获得主表设置;
	 */
	@Override
	public Data2ImportTableBean getPKImportTableByConfigID(Long configID) throws Exception {
		try {
			return data2ImportDaoHibernate.getPKImportTableByConfigID(configID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 保存或更新导入表设置
	 */
	@Override
	public void saveOrUpdateImportTableBean(Data2ImportTableBean importTable) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateImportTableBean(importTable);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表设置ID删除导入表设置
	 */
	@Override
	public void deleteImportTableBean(Long importTabID) throws Exception {
		try {
			// Looks the import table up by its ID first; an unknown ID deletes nothing.
			Data2ImportTableBean importTable = data2ImportDaoHibernate.getImportTableBeanByID(importTabID);
			if (importTable != null) {
				data2ImportDaoHibernate.deleteImportTableBean(importTable);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表设置删除导入表设置
	 */
	@Override
	public void deleteImportTableBean(Data2ImportTableBean importTable) throws Exception {
		try {
			data2ImportDaoHibernate.deleteImportTableBean(importTable);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表设置集合删除导入表设置
	 */
	@Override
	public void deleteImportTables(List<Data2ImportTableBean> importTableList) throws Exception {
		try {
			// A null or empty list is a no-op. Beans are deleted one at a time, so an exception
			// stops the loop after the earlier deletes were already issued.
			if (importTableList != null && importTableList.size() > 0) {
				for (int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++) {
					data2ImportDaoHibernate.deleteImportTableBean(importTableList.get(iTabIdx));
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置ID获得字段集合
	 */
	@Override
	public List<Data2ImportColumnBean> getImportColumnListByConfigID(Long configID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportColumnListByConfigID(configID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表字段ID获得字段集合
	 */
	@Override
	public List<Data2ImportColumnBean> getImportColumnListByFieldID(Long fieldID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportColumnListByFieldID(fieldID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据表ID获得字段集合
	 */
	@Override
	public List<Data2ImportColumnBean> getImportColumnListByTableID(Long configID, Long tableID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportColumnListByTableID(configID, tableID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入表字段ID获得字段BEAN
	 */
	@Override
	public Data2ImportColumnBean getImportColumnBeanByID(Long columnID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportColumnBeanByID(columnID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据表字段ID获得字段BEAN
	 */
	@Override
	public Data2ImportColumnBean getImportColumnBeanByFieldID(Long configID, Long fieldID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportColumnBeanByFieldID(configID, fieldID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 保存或更新字段BEAN
	 */
	@Override
	public void saveOrUpdateImportColumnBean(Data2ImportColumnBean importColumn) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateImportColumnBean(importColumn);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置字段ID删除字段BEAN
	 */
	@Override
	public void deleteImportColumnBean(Long columnID) throws Exception {
		try {
			// Lookup-then-delete; a missing column ID is ignored.
			Data2ImportColumnBean importColumn = data2ImportDaoHibernate.getImportColumnBeanByID(columnID);
			if (importColumn != null) {
				data2ImportDaoHibernate.deleteImportColumnBean(importColumn);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置字段删除字段BEAN
	 */
	@Override
	public void deleteImportColumnBean(Data2ImportColumnBean importColumn) throws Exception {
		try {
			data2ImportDaoHibernate.deleteImportColumnBean(importColumn);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入设置字段集合删除导入设置字段
	 */
	@Override
	public void deleteImportColumns(List<Data2ImportColumnBean> importColumnList) throws Exception {
		try {
			// Same one-by-one pattern as deleteImportTables: a failure part way leaves the earlier
			// columns deleted.
			if (importColumnList != null && importColumnList.size() > 0) {
				for (int iColIdx = 0; iColIdx < importColumnList.size(); iColIdx++) {
					Data2ImportColumnBean importColumn = importColumnList.get(iColIdx);
					data2ImportDaoHibernate.deleteImportColumnBean(importColumn);
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据拖动重新设置字段顺序
	 */
	@Override
	public void orderImportColumns(String[] columnOrder) throws Exception {
		try {
			// Each entry has the form "columnID:seqNum". For example, "1024:3" loads column 1024
			// and saves it with seqNum 3. Entries that do not split into exactly two parts, and
			// IDs with no column, are skipped. A non-numeric part throws NumberFormatException,
			// which is wrapped and ends the loop.
			if (columnOrder != null && columnOrder.length > 0) {
				for (String order : columnOrder) {
					String idOrder[] = order.split(":");
					if (idOrder.length == 2) {
						Data2ImportColumnBean importColumn = data2ImportDaoHibernate.getImportColumnBeanByID(Long.valueOf(idOrder[0]));
						if (importColumn != null) {
							importColumn.setSeqNum(Integer.parseInt(idOrder[1]));
							data2ImportDaoHibernate.saveOrUpdateImportColumnBean(importColumn);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 查询导入日志集合通过导入设置ID
	 */
	@Override
	public List<Data2ImportHistoryBean> queryImportHistoryList(Long configID, String batchNum, String userID,
			String importState, Date fromDay, Date toDay, Pager pager) throws Exception {
		try {
			// All filters and the pager go straight to the DAO; paging state is handled there.
			return data2ImportDaoHibernate.queryImportHistoryList(configID, batchNum, userID, importState, fromDay, toDay, pager);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据导入日志ID获得导入日志BEAN
	 */
	@Override
	public Data2ImportHistoryBean getImportHistoryBeanByID(Long historyID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportHistoryBeanByID(historyID);
		} catch (Exception ex) {
			// Unlike the methods above, the history methods wrap only the message text, so the
			// rethrown Exception carries no cause.
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新导入日志BEAN
	 */
	@Override
	public void saveOrUpdateImportHistory(Data2ImportHistoryBean importHistBean) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateImportHistory(importHistBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 导入表导入历史BEAN集合通过导入日志ID
	 */
	@Override
	public List<Data2ImportTableHistoryBean> getImportTabHistotyListByHistID(Long historyID) throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTabHistotyListByHistID(historyID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 导入表导入历史BEAN集合通过导入表设置ID
	 */
	@Override
	public List<Data2ImportTableHistoryBean> getImportTabHistoryList(Long importTableID, String importState)
			throws Exception {
		try {
			return data2ImportDaoHibernate.getImportTabHistoryList(importTableID, importState);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新导入表导入历史BEAN
	 */
	@Override
	public void saveOrUpdateImportTableHistory(Data2ImportTableHistoryBean importTabHistBean) throws Exception {
		try {
			data2ImportDaoHibernate.saveOrUpdateImportTableHistory(importTabHistBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存导入表导入历史集合
	 */
	@Override
	public void saveImportTableHistory(List<Data2ImportTableHistoryBean> importTableHistList, int nTotalRowCount) throws Exception {
		// Finalises each table history of a finished import. Every entry gets the same total (the
		// overall row count) and the current end time. Its state becomes "failed" if an error
		// message was recorded and "successed" otherwise, and it is saved individually.
		try {
			if (importTableHistList != null && importTableHistList.size() > 0) {
				for (int iTabIdx = 0; iTabIdx < importTableHistList.size(); iTabIdx++) {
					Data2ImportTableHistoryBean importTabHistBean = importTableHistList.get(iTabIdx);
					importTabHistBean.setTotalRecord(nTotalRowCount);
					importTabHistBean.setEndTime(new Date());
					if (Tools.isBlank(importTabHistBean.getErrorMessage()) == false) {
						importTabHistBean.setImportState("failed");
					} else {
						importTabHistBean.setImportState("successed");
					}
					data2ImportDaoHibernate.saveOrUpdateImportTableHistory(importTabHistBean);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据导入表导入历史BEAN集合删除导入表导入历史BEAN集合
	 */
	@Override
	public void deleteImportTableHistoryList(List<Data2ImportTableHistoryBean> importTableHistList) throws Exception {
		try {
			if (importTableHistList != null && importTableHistList.size() > 0) {
				for (int iTabIdx = 0; iTabIdx < importTableHistList.size(); iTabIdx++) {
					Data2ImportTableHistoryBean importTabHistBean = importTableHistList.get(iTabIdx);
					data2ImportDaoHibernate.deleteImportTableHistory(importTabHistBean);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Builds the same import-table tree that addImportRecord walks, but writes no records. Each
	 * recursion level appends one map to list holding references to the shared maps plus that
	 * level's handler. On its first visit a table gets its PK field, sorted fields, validation
	 * rules, import columns and foreign-key fields loaded, and is then cached in
	 * importTableMapByID. Children of all tables at one level are gathered and loaded by one
	 * recursive call.
	 */
	public void loadImportTableList(Data2ImportHistoryBean importHistoryBean, String batchNum, String userID, String campaignID,
								List<Data2ImportTableBean> importTableList, Map<String, Integer> mapSrcColumnName,
								Map<Long, Data2ImportTableHistoryBean> importTableHistoryMap, Map<Long, Data2ImportTableBean> importTableMapByID,
									List<Map<String, Object>> list) throws Exception {
		// The map is added to the list before any loading, so an entry exists even when loading
		// fails. It holds references, so later changes to the shared maps show through it.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("importHistoryBean", importHistoryBean);
		map.put("importTableList", importTableList);
		map.put("mapSrcColumnName", mapSrcColumnName);
		map.put("importTableHistoryMap", importTableHistoryMap); 		//导入表设置ID和导入表导入历史BEAN的MAP
		map.put("importTableMapByID", importTableMapByID); 				//导入表设置ID和导入表设置BEAN的MAP
		list.add(map);

		try {
			if (importTableList != null && importTableList.size() > 0) {
				Data2ImportConfigBean importConfig = importHistoryBean.getConfigBean();	//导入设置BEAN
				Map<Long, Data2ImportTableBean> subImportTableMap = new HashMap<Long, Data2ImportTableBean>();

				for (int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++) {
					Data2ImportTableBean importTableBean = importTableList.get(iTabIdx);
					DFL2TableBean tableBean = importTableBean.getTableBean();

					// importTableMapByID acts as the "already prepared" cache: a table found there
					// keeps the metadata loaded on an earlier visit and skips every DAO and
					// service call in this block.
					if (importTableMapByID.get(importTableBean.getId()) == null) {
						// Attaches the PK field so later code can compare field codes against it
						// and build pkValueMap keys.
						DFL2FieldBean pkFieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
						tableBean.setPKFieldBean(pkFieldBean);
						
						List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), null, null);	//字段集合
						// Fields are sorted with DFL2FieldBean's natural ordering before being set
						// on the table bean.
						Collections.sort(fieldList);
						tableBean.setFieldList(fieldList);

						//设置BATCH_NUM字段的导入批次
						if (tableBean.getFieldByCode("BATCH_NUM") != null) {
							// Stamps the current batch number on the table's BATCH_NUM field
							// definition, if the table has one, so it is carried on the shared
							// bean.
							tableBean.getFieldByCode("BATCH_NUM").setValue(batchNum);
						}

						// Loads the table's three rule sets by table code. They are stored on the
						// table bean, where the record validation reads them.
						List<Data2ValidateRuleBean> notEmptyRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "required");
						List<Data2ValidateRuleBean> uniqueRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "unique");
						List<Data2ValidateRuleBean> customClassRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "customClass");
						tableBean.setNotEmptyRuleList(notEmptyRuleList);
						tableBean.setUniqueRuleList(uniqueRuleList);
						tableBean.setCustomClassRuleList(customClassRuleList);
						// When the import table has user unique rules, the filtered unique list
						// replaces the default one just set.
						if (Tools.isBlank(importTableBean.getUserUniqueRules()) == false) {
							uniqueRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "unique", importTableBean.getUserUniqueRules());
							tableBean.setUniqueRuleList(uniqueRuleList);
						}
						importTableBean.setTableBean(tableBean);

						// Import columns are limited to this config and this table, then sorted so
						// values are handled in a stable order.
						List<Data2ImportColumnBean> importColumnList = data2ImportDaoHibernate.getImportColumnListByTableID(importConfig.getId(), tableBean.getId());
						Collections.sort(importColumnList);
						importTableBean.setImportColumnList(importColumnList);

						// Foreign-key fields of this table; during a record import each one is
						// filled from pkValueMap when the imported value is blank.
						List<DFL2FieldBean> fkFieldList = dfl2DataService.getRefFieldList(tableBean.getId(), "1", "0");
						Collections.sort(fkFieldList);
						importTableBean.setFkFieldList(fkFieldList); 			//外键字段
					}

					try {
						Data2ImportExpandHandler importHandler = null;
						// The handler class is created by reflection on every pass. It must have a
						// public no-argument constructor and implement Data2ImportExpandHandler,
						// or a ClassCastException is thrown. Each table overwrites the same
						// "importHandler" key, so the level's map keeps the last table's handler.
						if (Tools.isBlank(importTableBean.getConfigBean().getImportExpandClass()) == false) {
							importHandler = (Data2ImportExpandHandler) Class.forName(importTableBean.getConfigBean().getImportExpandClass()).newInstance();
						}
						map.put("importHandler",importHandler);

						// Still null on a first visit, because the cache entry is only written in
						// the finally block below.
						if (importTableMapByID.get(importTableBean.getId()) == null) {
							// 取得子表的列表
							Data2ImportTableBean parentTableBean = importTableBean.getParentTableBean();
							// A 1:1 relation: when the table has a parent and a relation table ID,
							// the import table for that relation table in the same config is added
							// as a child.
							if(parentTableBean != null && importTableBean.getRelationTableID() != null) {  //1:1 Relation
								Data2ImportTableBean relaImportTableBean = data2ImportDaoHibernate.getImportTableBeanByTabID(importConfig.getId(), importTableBean.getRelationTableID());
								if (relaImportTableBean != null) {  		//子表
									subImportTableMap.put(relaImportTableBean.getId(), relaImportTableBean);
								}
							}
							// 取得子表的列表
							List<Data2ImportTableBean> subImportTableList = data2ImportDaoHibernate.getChildImportTableList(importConfig.getId(), importTableBean.getId());
							if (subImportTableList != null && subImportTableList.size() > 0) {
								for (int iSubTabIdx = 0; iSubTabIdx < subImportTableList.size(); iSubTabIdx++) {
									Data2ImportTableBean currImportTable =  subImportTableList.get(iSubTabIdx);
									if (!"relation".equals(currImportTable.getTableBean().getTableType())) {
										subImportTableMap.put(currImportTable.getId(), currImportTable);
									}
								}
							}
						} else {
							// On a repeat visit the children saved on the cached bean are reused
							// instead of querying again.
							List<Data2ImportTableBean> childImportTableList = importTableMapByID.get(importTableBean.getId()).getChildTableList();
							if (childImportTableList != null && childImportTableList.size() > 0) {
								for (int iChidTabIdx = 0; iChidTabIdx < childImportTableList.size(); iChidTabIdx++) {
									subImportTableMap.put(childImportTableList.get(iChidTabIdx).getId(), childImportTableList.get(iChidTabIdx));
								}
							}
						}

					} catch (SQLException sqlError) {
						// Single quotes in an SQL error message are doubled before being stored on
						// the table history.
						String errorMessage = sqlError.getMessage().replace("'", "''");
						importTableHistoryMap.get(importTableBean.getId()).setErrorMessage(errorMessage);
						throw sqlError;
					} catch (Exception ex) {
						importTableHistoryMap.get(importTableBean.getId()).setErrorMessage(ex.getMessage());
						throw ex;
					} finally {
						// Runs on success and on failure. A first-visit table is cached with its
						// sorted child list, so the next visit goes down the cached branch.
						if (importTableMapByID.get(importTableBean.getId()) == null) {
							List<Data2ImportTableBean> childImportTableList = new ArrayList<>(subImportTableMap.values());				//所有导入表设置BEAN(子表)
							Collections.sort(childImportTableList);
							importTableBean.setChildTableList(childImportTableList);
							importTableMapByID.put(importTableBean.getId(), importTableBean);
						}
					}
				}

				/**
				 * 递归加载子表设置
				 */
				if (subImportTableMap.size() > 0) {
					// Children of every table at this level are merged by ID, so a child shared by
					// two parents is visited once. Recursion stops at the first level whose tables
					// have no children.
					List<Data2ImportTableBean> subTableList = new ArrayList<>(subImportTableMap.values());
					loadImportTableList(importHistoryBean, batchNum, userID, campaignID, subTableList, mapSrcColumnName,importTableHistoryMap,importTableMapByID,list);
				}
			}
		} catch (Exception ex) {
			// Logged with the full stack trace, then rethrown with the message only.
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 添加导入记录时同时添加字段关联的子表记录
	 * @param importHistoryBean 导入日志BEAN
	 * @param batchNum 批次号
	 * @param userID 用户ID
	 * @param campaignID 活动ID
	 * @param importTableList 导入表设置BEAN集合
	 * @param pkValueMap Map:键为表编码@主键字段编码，值为主键值
	 * @param mapSrcColumnName Map:键为原始字段名称，值为导入表中该字段的数组下标
	 * @param arrValues 每一行数据
	 * @param importTableHistoryMap Map:键为导入表设置BEAN的ID，值为导入表导入历史BEAN
	 * @param fieldErrorList 数据字段类型验证错误描述
	 * @param notEmptyErrorList 数据非空性验证错误描述
	 * @param uniqueErrorList 数据唯一性验证错误描述
	 * @param customClassErrorList 数据自定义类验证错误描述
	 * @param importTableMapByID Map:键为表设置ID，值为导入表设置BEAN
	 * @throws Exception
	 */
	@Override
	public void addImportRecord(Data2ImportHistoryBean importHistoryBean, String batchNum, String userID, String campaignID,
			List<Data2ImportTableBean> importTableList, Map<String, String> pkValueMap, Map<String, Integer> mapSrcColumnName, String[] arrValues,
			Map<Long, Data2ImportTableHistoryBean> importTableHistoryMap, List<String> fieldErrorList,
			List<String> notEmptyErrorList, List<String> uniqueErrorList, List<String> customClassErrorList, Map<Long, Data2ImportTableBean> importTableMapByID,
			String isUpdateFlag, Locale locale,Map<String, Data2ImportExpandHandler> importHandlerMap, Map<String, Map<String, String>> columnTypeMapAll) throws Exception {
		// Imports one source row into every table of the tree, starting from the tables given and
		// recursing into children. Parents are written first, so their primary keys are in
		// pkValueMap when children fill their foreign keys. A field, required or custom-class
		// error on any table stops the rest of the row; uniqueness errors do not, since they mark
		// an existing row to update.
		try {
			if (importTableList != null && importTableList.size() > 0) {
				Data2ImportConfigBean importConfig = importHistoryBean.getConfigBean();		//导入设置BEAN
				Map<Long, Data2ImportTableBean> subImportTableMap = new HashMap<Long, Data2ImportTableBean>();

				for (int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++) {
					Data2ImportTableBean importTableBean = importTableList.get(iTabIdx);
					DFL2TableBean tableBean = importTableBean.getTableBean();

					// Same first-visit metadata loading as in loadImportTableList. It repeats on
					// later rows for any table not yet cached, for example after an earlier row
					// failed validation.
					if (importTableMapByID.get(importTableBean.getId()) == null) {
						DFL2FieldBean pkFieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
						tableBean.setPKFieldBean(pkFieldBean);

						List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), null, null);	//字段集合
						Collections.sort(fieldList);
						tableBean.setFieldList(fieldList);

						//每次获取新的导入字段,都需要设置BATCH_NUM字段的导入批次
						if (tableBean.getFieldByCode("BATCH_NUM") != null) {
							tableBean.getFieldByCode("BATCH_NUM").setValue(batchNum);
						}

						List<Data2ValidateRuleBean> notEmptyRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "required");
						List<Data2ValidateRuleBean> uniqueRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "unique");
						List<Data2ValidateRuleBean> customClassRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "customClass");
						tableBean.setNotEmptyRuleList(notEmptyRuleList);
						tableBean.setUniqueRuleList(uniqueRuleList);
						tableBean.setCustomClassRuleList(customClassRuleList);
						if (Tools.isBlank(importTableBean.getUserUniqueRules()) == false) {
							uniqueRuleList = data2ImportDaoHibernate.getValidateRules(tableBean.getTableCode(), "unique", importTableBean.getUserUniqueRules());
							tableBean.setUniqueRuleList(uniqueRuleList);
						}
						importTableBean.setTableBean(tableBean);

						List<Data2ImportColumnBean> importColumnList = data2ImportDaoHibernate.getImportColumnListByTableID(importConfig.getId(), tableBean.getId());
						Collections.sort(importColumnList);
						importTableBean.setImportColumnList(importColumnList);

						List<DFL2FieldBean> fkFieldList = dfl2DataService.getRefFieldList(tableBean.getId(), "1", "0");
						Collections.sort(fkFieldList);
						importTableBean.setFkFieldList(fkFieldList); 			//外键字段
					}

					try {
						// One table history per import table for the whole import. It is created
						// lazily with a sequence ID and state "running", saved at once, and kept
						// in importTableHistoryMap so later rows update the same counters.
						Data2ImportTableHistoryBean importTabHistBean = importTableHistoryMap.get(importTableBean.getId());
						if (importTabHistBean == null) {
							importTabHistBean = new Data2ImportTableHistoryBean();
							String logID = sequenceService.getNewSeq("DATA2_DIMPORT_TABLE_HISTORY", 1);
							importTabHistBean.setId(Long.valueOf(logID));
							importTabHistBean.setHistoryBean(importHistoryBean);
							importTabHistBean.setImportTableBean(importTableBean);
							importTabHistBean.setUserID(userID);
							importTabHistBean.setStartTime(new Date());
							importTabHistBean.setImportState("running");

							data2ImportDaoHibernate.saveOrUpdateImportTableHistory(importTabHistBean);
							importTableHistoryMap.put(importTableBean.getId(), importTabHistBean);
						}

						// Handlers are cached by class name in importHandlerMap, so a single
						// instance is created and reused for all rows and tables sharing that
						// class.
						Data2ImportExpandHandler importHandler = null;
						if (Tools.isBlank(importTableBean.getConfigBean().getImportExpandClass()) == false) {
							if (importHandlerMap.containsKey(importTableBean.getConfigBean().getImportExpandClass())) {
								importHandler = importHandlerMap.get(importTableBean.getConfigBean().getImportExpandClass());
							}
							if(importHandler == null) {
								importHandler = (Data2ImportExpandHandler) Class.forName(importTableBean.getConfigBean().getImportExpandClass()).newInstance();
								importHandlerMap.put(importTableBean.getConfigBean().getImportExpandClass(), importHandler);
							}

						}

						// Writes this table's part of the row and returns its primary key. The
						// return is null when validation failed and the error lists were filled.
						String pkValue = addImportTableRecord(batchNum,userID,campaignID,importTableBean, pkValueMap, mapSrcColumnName, arrValues,
																						importTabHistBean, fieldErrorList, notEmptyErrorList,
																						uniqueErrorList, customClassErrorList, isUpdateFlag,locale,importHandler, columnTypeMapAll);
						// Ends processing of this row, including the remaining tables at this
						// level and all child levels. The finally block still runs but does not
						// cache the table.
						if (fieldErrorList.size() > 0 || notEmptyErrorList.size() > 0
								|| customClassErrorList.size() > 0) {
							return;
						}

						// Records the key under "tableCode@pkFieldCode". For example, table CUST
						// with PK field ID gives "CUST@ID", which a child's foreign key with ref
						// table CUST and ref field ID looks up.
						pkValueMap.put(tableBean.getTableCode() + "@" + tableBean.getPKFieldBean().getFieldCode(), pkValue);
						if (importTableMapByID.get(importTableBean.getId()) == null) {
							// 取得子表的列表
							Data2ImportTableBean parentTableBean = importTableBean.getParentTableBean();
							// Same child collection as in loadImportTableList, but only reached
							// after the row was written without blocking errors.
							if(parentTableBean != null && importTableBean.getRelationTableID() != null) { //1:1 Relation
								Data2ImportTableBean relaImportTableBean = data2ImportDaoHibernate.getImportTableBeanByTabID(importConfig.getId(), importTableBean.getRelationTableID());
								if (relaImportTableBean != null) {  		//子表
									subImportTableMap.put(relaImportTableBean.getId(), relaImportTableBean);
								}
							}
							// 取得子表的列表
							List<Data2ImportTableBean> subImportTableList = data2ImportDaoHibernate.getChildImportTableList(importConfig.getId(), importTableBean.getId());
							if (subImportTableList != null && subImportTableList.size() > 0) {
								for (int iSubTabIdx = 0; iSubTabIdx < subImportTableList.size(); iSubTabIdx++) {
									Data2ImportTableBean currImportTable =  subImportTableList.get(iSubTabIdx);
									if (!"relation".equals(currImportTable.getTableBean().getTableType())) {
										subImportTableMap.put(currImportTable.getId(), currImportTable);
									}
								}
							}
						} else {
							List<Data2ImportTableBean> childImportTableList = importTableMapByID.get(importTableBean.getId()).getChildTableList();
							if (childImportTableList != null && childImportTableList.size() > 0) {
								for (int iChidTabIdx = 0; iChidTabIdx < childImportTableList.size(); iChidTabIdx++) {
									subImportTableMap.put(childImportTableList.get(iChidTabIdx).getId(), childImportTableList.get(iChidTabIdx));
								}
							}
						}

					} catch (SQLException sqlError) {
						// Single quotes are doubled in SQL errors, as in loadImportTableList. Both
						// catch blocks record the message on this table's history before
						// rethrowing.
						String errorMessage = sqlError.getMessage().replace("'", "''");
						importTableHistoryMap.get(importTableBean.getId()).setErrorMessage(errorMessage);
						throw sqlError;
					} catch (Exception ex) {
						importTableHistoryMap.get(importTableBean.getId()).setErrorMessage(ex.getMessage());
						throw ex;
					} finally {
						// Caches the table only when no blocking error occurred, so a failed row
						// leaves it uncached and the next row reloads its metadata.
						if (importTableMapByID.get(importTableBean.getId()) == null && fieldErrorList.size() == 0
								&& notEmptyErrorList.size() == 0 && customClassErrorList.size() == 0) {
							List<Data2ImportTableBean> childImportTableList = new ArrayList<>(subImportTableMap.values());				//所有导入表设置BEAN(子表)
							Collections.sort(childImportTableList);
							importTableBean.setChildTableList(childImportTableList);
							importTableMapByID.put(importTableBean.getId(), importTableBean);
						}
					}
				}

				/**
				 * 1:n关系子表组合加数据
				 */
				if (subImportTableMap.size() > 0) {
					// By this point only uniqueness errors can remain, because the blocking kinds
					// returned earlier. Clearing them gives the child level fresh lists, so the
					// caller only sees errors from the level that stopped the row.
					fieldErrorList.clear();
					notEmptyErrorList.clear();
					uniqueErrorList.clear();
					customClassErrorList.clear();

					List<Data2ImportTableBean> subTableList = new ArrayList<Data2ImportTableBean>(subImportTableMap.values());
					// Children are sorted so they are imported in the import tables' natural
					// order.
					Collections.sort(subTableList);
					// Same arguments except the table list; pkValueMap now holds the keys of every
					// table written at this level.
					addImportRecord(importHistoryBean, batchNum, userID, campaignID, subTableList,
							pkValueMap, mapSrcColumnName, arrValues, importTableHistoryMap,
							fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList,importTableMapByID,
							isUpdateFlag,locale,importHandlerMap,columnTypeMapAll);
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * <p>Discription:[添加导入记录时同时添加字段关联的子表记录]</p>
	 */
	private String addImportTableRecord(String batchNum, String userID, String campaignID, Data2ImportTableBean importTableBean,
									Map<String, String> pkValueMap, Map<String, Integer> mapSrcColumnName, String[] arrValues,
									Data2ImportTableHistoryBean importTabHistBean, List<String> fieldErrorList,
									List<String> notEmptyErrorList, List<String> uniqueErrorList, List<String> customClassErrorList,
									String isUpdateFlag,Locale locale,Data2ImportExpandHandler importHandler, Map<String, Map<String, String>> columnTypeMapAll) throws Exception {
		// Builds field values for one table from the row, fills foreign keys and defaults, and
		// validates. It then either updates the matched existing row, inserts a new one, or
		// ignores it, counting the outcome on the table history. Any exception adds one failure
		// before being rethrown.
		try {
			Map<String, String> columnTypeMap = null;
			DFL2TableBean tableBean = importTableBean.getTableBean();
			DFL2FieldBean pkFieldBean = tableBean.getPKFieldBean();
			String pkValue = null;

			Map<String, DFL2FieldBean> fieldMapCode = new HashMap<String, DFL2FieldBean>();
			if (importTableBean.getImportColumnList() != null && importTableBean.getImportColumnList().size() > 0) {
				for (int iColIdx = 0; iColIdx < importTableBean.getImportColumnList().size(); iColIdx++) {
					Data2ImportColumnBean importColumn = importTableBean.getImportColumnList().get(iColIdx);
					DFL2FieldBean fieldBean = importColumn.getFieldBean();
					String fieldValue = "";
					// mapSrcColumnName gives each source column's position in arrValues. A column
					// with no source mapping gets an empty value.
					Integer nContentColNo = mapSrcColumnName.get(importColumn.getSrcColumnName());
					if (nContentColNo != null) {
						// Positions line up because getMapSrcColumnNames and getArrayValues walk
						// the same config-wide column list. Columns [NAME, PHONE] give the map
						// {NAME:0, PHONE:1}, and row {NAME:"Alpha", PHONE:"5"} gives
						// ["Alpha","5"].
						fieldValue = arrValues[nContentColNo];
					}

					 //导入的内容为空的字段，如果字段设置了默认值，就采用默认值
					if (Tools.isBlank(fieldValue) && !Tools.isBlank(fieldBean.getDefaultValue())) {
						// A blank imported value takes the field's default. The # { } characters
						// are stripped to get a variable name: "#{sysCurrentUser}" becomes
						// "sysCurrentUser" and resolves to userID. Other system variables are
						// resolved through ExprProcUtil, and any other default is used as written.
						fieldValue = fieldBean.getDefaultValue();
						{
							String purVarName = fieldValue.replaceAll("[#\\{\\}]", "");
							if ("sysCurrentUser".equals(purVarName)) {
								fieldValue = userID;
							} else if (ExprProcUtil.isSysVariable(purVarName)){
								fieldValue = ExprProcUtil.getSysVarValue(purVarName);
							}
						}
					}
					
					// The value type comes from the import column's source setting, and the value
					// is stored on the shared field bean.
					fieldBean.setValueType(importColumn.getSrcValueType());
					fieldBean.setValue(fieldValue);

					// Options are loaded only while the field has none. Because they are added to
					// the field bean, this happens once per field bean. A namespace of "0" loads
					// the field's own options; any other non-blank namespace loads that
					// namespace's options. Option names are set for the given locale.
					if(fieldBean.getOptionList() == null || fieldBean.getOptionList().size() ==0){
						List<DFL2OptionBean> optionList = null;
						if ("0".equals(fieldBean.getOptionNamespaceID()) ) {
							optionList =  dfl2DataService.getOptionList(null, fieldBean.getId(), "0" , "1", "1", null);
						} else if(Tools.isBlank(fieldBean.getOptionNamespaceID()) == false){
							optionList = dfl2DataService.getOptionList(null , Long.valueOf("0"), fieldBean.getOptionNamespaceID() , "0", "1", null);
						}
						if( optionList !=null && optionList.size() > 0) {
							Collections.sort(optionList);
							for( int iOptionIdx = 0 ; iOptionIdx < optionList.size() ; iOptionIdx ++) {
								DFL2OptionBean optionBean = optionList.get(iOptionIdx);
								optionBean.setOptionName(optionBean.getOptionName(locale));
								fieldBean.addOption( optionBean );
							}
						}
					}
					
					// An imported column mapped to the PK field supplies the primary key directly.
					if (fieldBean.getFieldCode().equals(pkFieldBean.getFieldCode())) {
						pkValue = fieldValue;
					}
					// fieldMapCode (field code to field bean) is the working set that validation,
					// insert and update read from.
					fieldMapCode.put(fieldBean.getFieldCode(), fieldBean);
				}
			}

			/**
			 * 获得外键的值,添加到要新增的记录中
			 */
			if (importTableBean.getFkFieldList() != null && importTableBean.getFkFieldList().size() > 0) {
				for (int iColIdx = 0; iColIdx < importTableBean.getFkFieldList().size(); iColIdx++) {
					DFL2FieldBean fkFieldBean = importTableBean.getFkFieldList().get(iColIdx);

					//找到字段中识别已经存在外键字段,导入的内容为空的外键字段
					DFL2FieldBean existFKFieldItem = fieldMapCode.get(fkFieldBean.getFieldCode());
					// A foreign key is filled only when it was not imported or was imported blank.
					// The value comes from pkValueMap under "refTableCode@refRelaFieldCode". When
					// the foreign key is also this table's PK (a 1:1 child), the parent's key
					// becomes this row's key.
					if (existFKFieldItem == null || Tools.isBlank(existFKFieldItem.getValue())) {
						String refPKValue = pkValueMap.get(fkFieldBean.getRefTableCode() + "@" + fkFieldBean.getRefRelaFieldCode());
						if (Tools.isBlank(refPKValue) == false) {
							fkFieldBean.setValue(refPKValue);
							fieldMapCode.put(fkFieldBean.getFieldCode(), fkFieldBean);
							if (fkFieldBean.getFieldCode().equals(pkFieldBean.getFieldCode())) {
								pkValue = refPKValue;
							}
						}
					}
				}
			}

			// Adds BATCH_NUM, set to the current batch, when the table has that field but no
			// import column supplied it.
			if (fieldMapCode.get("BATCH_NUM") == null) {
				if (tableBean.getFieldByCode("BATCH_NUM") != null) {
					tableBean.getFieldByCode("BATCH_NUM").setValue(batchNum);
					fieldMapCode.put("BATCH_NUM", tableBean.getFieldByCode("BATCH_NUM"));
				}
			}

			//先进行基本的有效性验证
			DFL2FormRecordBean existRecord = Data2Util.dataValidate(tableBean, fieldMapCode, null,
																															tableBean.getNotEmptyRuleList(), tableBean.getUniqueRuleList(), 
																															tableBean.getCustomClassRuleList(), fieldErrorList, notEmptyErrorList,
																															uniqueErrorList, customClassErrorList, locale);

			//清空成功信息
			importTabHistBean.getHistoryBean().setSuccesssMessage("");
			// Validation filled the four error lists. The blocking kinds count one failure and
			// return null, and addImportRecord stops the row when it sees them.
			if (fieldErrorList.size() > 0 || notEmptyErrorList.size() > 0 || customClassErrorList.size() > 0) {
				importTabHistBean.setFailRecord(importTabHistBean.getFailRecord() + 1);
				return null;
			}

			// A uniqueness error means the row matches an existing record; that record's ID
			// becomes the key and the row turns into an update. With no matching record, the row
			// is counted failed and an exception is thrown.
			if (uniqueErrorList.size() > 0) {
				if(existRecord == null){
					importTabHistBean.setFailRecord(importTabHistBean.getFailRecord() + 1);
					throw new Exception("未获得当前存在的记录");					
				}
				pkValue = existRecord.getRecordID();
			}

			// With no key from the row or a foreign key, a new one is drawn from the table's
			// sequence settings; the PK format must parse as an Integer. A blank result is
			// reported as a field error and fails the row.
			if (Tools.isBlank(pkValue)) {
				pkValue = sequenceService.getNewSeq(tableBean.getTableCode(),
						tableBean.getSeqName(), tableBean.getSeqType(), Integer.valueOf(tableBean.getPkFormat()));
				if (Tools.isBlank(pkValue)) {
					fieldErrorList.add("表:" + tableBean.getTableCode() + "的seq赋值失败");
					importTabHistBean.setFailRecord(importTabHistBean.getFailRecord() + 1);
					return null;
				}
			}  else if(existRecord == null){
				List<DFL2FieldBean> fieldList = tableBean.getUnVirtualVisibleFieldList();
				if( tableBean.getUnVirtualVisibleFieldByCode("BATCH_NUM") == null) {
					DFL2FieldBean batchFieldBean = new DFL2FieldBean();
					batchFieldBean.setTableBean(tableBean);
					batchFieldBean.setFieldCode("BATCH_NUM");
					fieldList.add(batchFieldBean);
				}
				
				existRecord = dfl2FormInstanceService.getFormRecordByPK(tableBean.getTableCode(), pkFieldBean.getFieldCode(), pkFieldBean.getDataType(),
																		fieldList , pkValue);
				importTabHistBean.getHistoryBean().setSuccesssMessage("忽略数据，主键已存在");
			}

			/**
			 * 执行真正的SQL操作
			 */
			//统一的当前时间
			Map<String, String> fieldValues = new HashMap<String, String>();
			List<DFL2FieldBean> validFieldList = null;
			// One timestamp string is shared by all audit columns written for this table row.
			String curTime =  DateTimeUtil.convertDateToStr(new Date());

			// Update branch: runs when a record was found through a uniqueness match or a PK
			// lookup.
			if (existRecord != null) {
				//先要根据最新的结果字段对应的值更新
				Map<String, String> allImportColumnValues = new HashMap<String, String>();
				// Imported values by field code, covering only fields that have an import column.
				// These are the "new" values passed to update-rule expressions and, later, to the
				// handler.
				for( int iColIdx = 0 ; iColIdx < importTableBean.getImportColumnList().size() ; iColIdx ++) {
					Data2ImportColumnBean importColumn = importTableBean.getImportColumnList().get(iColIdx);
					if(fieldMapCode.get(importColumn.getFieldCode()) != null ){
						allImportColumnValues.put(importColumn.getFieldCode(), fieldMapCode.get(importColumn.getFieldCode()).getValue());
					}
				}

				validFieldList = new ArrayList<DFL2FieldBean>();
				Map<String, String> updateRuleMap = new HashMap<String, String>();
				for (int iColumnIdx = 0; iColumnIdx < importTableBean.getImportColumnList().size(); iColumnIdx++) {
					Data2ImportColumnBean importColumn = importTableBean.getImportColumnList().get(iColumnIdx);
					DFL2FieldBean fieldBean = importColumn.getFieldBean();

					// 虚拟字段不更新
					if ("1".equals(fieldBean.getIsVirtual())) {
						continue;
					}
					String newValue = allImportColumnValues.get(fieldBean.getFieldCode());
					String oldValue = existRecord.getFieldValueByCode(fieldBean.getFieldCode());
					if (Tools.isBlank(oldValue)) {
						oldValue  = "";
					}

					//先进行更新规则的判断
					boolean matchUpdateFlag = true;
					// Each distinct update-rule expression is evaluated once per table row against
					// the new and existing values. Its result is cached in updateRuleMap as "true"
					// or "false", so columns sharing an expression reuse it.
					if (Tools.isBlank(importColumn.getUpdateRuleExpr()) == false) {
						String strUpdateFlag = updateRuleMap.get(importColumn.getUpdateRuleExpr());
						if (strUpdateFlag == null) {
							if (ExprProcUtil.isConditionMatched(importColumn.getUpdateRuleExpr(),
																							allImportColumnValues, existRecord.getFieldValueMapByCode() ,
																							tableBean.getId().toString()) == true) {
								matchUpdateFlag = true;
								updateRuleMap.put(importColumn.getUpdateRuleExpr(), "true");
							} else {
								matchUpdateFlag = false;
								updateRuleMap.put(importColumn.getUpdateRuleExpr(), "false");
							}
						} else if ("true".equals(strUpdateFlag)) {
							matchUpdateFlag = true;
						} else {
							matchUpdateFlag = false;
						}
					}

					boolean updateFlag = false;
					// Update modes. "overlap" replaces the value. "append" joins old and new,
					// using a comma when the field has a validate type other than "0": old "a" and
					// new "b" give "a,b", otherwise "ab". "whenNull" writes only when the old
					// value is blank or the text "null". "specialRule" always writes. An unknown
					// mode, or a failed rule, writes nothing.
					if ("overlap".equals(importColumn.getUpdateMode()) && matchUpdateFlag) {
						updateFlag = true;
					} else if ("append".equals(importColumn.getUpdateMode()) && matchUpdateFlag) {
						updateFlag = true;
						if (Tools.isBlank(newValue) == false) {
							if (Tools.isBlank(fieldBean.getValidateType()) == false
									&& "0".equals(fieldBean.getValidateType()) == false) {
								newValue = oldValue + "," + newValue;
							} else {
								newValue = oldValue + newValue;
							}

							// An appended value longer than the field length adds a field error.
							// The loop continues, and the check after it fails the row before any
							// SQL runs.
							if (newValue.length() > fieldBean.getFieldLength()) { 		//数据过长，无法添加、更新
								String errMsg = String.format("表:%s 的字段:%s 长度不允许超过%d", tableBean.getTableCode(),
																					fieldBean.getFieldName(locale), fieldBean.getFieldLength());
								fieldErrorList.add(errMsg); 		//字段长度错误
							}
						}
					} else if ("whenNull".equals(importColumn.getUpdateMode()) && matchUpdateFlag) {
						oldValue = oldValue.trim();
						if (oldValue.length() == 0 || "null".equals(oldValue)) {
							updateFlag = true;
						}
					} else if ("specialRule".equals(importColumn.getUpdateMode()) && matchUpdateFlag) {
						updateFlag = true;
					}

					// When an update would write a blank, creation audit columns keep their old
					// values, while UPDATE_TIME, UPDATE_BY and BATCH_NUM are filled with now, the
					// user and the batch.
					if (updateFlag && Tools.isBlank(newValue)) {
						if(importColumn.getFieldCode().equals("CREATE_TIME")) {
							updateFlag = false;
						}
						if(importColumn.getFieldCode().equals("CREATE_BY")) {
							updateFlag = false;
						}
						if(importColumn.getFieldCode().equals("UPDATE_TIME")) {
							newValue =  curTime;
						}
						if(importColumn.getFieldCode().equals("UPDATE_BY")) {
							newValue =  userID;
						}
						if(importColumn.getFieldCode().equals("BATCH_NUM")) {
							newValue =  batchNum;
						}
					}

					// Only values that actually change are queued. The column bean and the field
					// bean are both given the new value.
					if (updateFlag == true && oldValue.equals(newValue) == false) {
						importColumn.getFieldBean().setValue(newValue);
						importColumn.setColumnValue(newValue);
						fieldValues.put(fieldBean.getFieldCode(), fieldBean.getValue());			//添加需要更新的字段
					}
				}

				if (fieldErrorList.size() > 0) {
					importTabHistBean.setFailRecord(importTabHistBean.getFailRecord() + 1);	
					return null;
				}

				if (fieldValues.size() > 0) {
					// The WHERE clause matches the PK with the key escaped for quotes. The PK
					// itself is removed from the SET list so it is never rewritten.
					String strLimitExpr = pkFieldBean.getFieldCode() + "='" + StringEscapeUtils.escapeSql(pkValue) + "'";
					fieldValues.remove(pkFieldBean.getFieldCode());

					//更新修改时间和更新人
					if (allImportColumnValues.get("UPDATE_TIME") == null) {
						fieldValues.put("UPDATE_TIME",   curTime);
					}

					if (allImportColumnValues.get("UPDATE_BY") == null) {
						fieldValues.put("UPDATE_BY", userID);
					}
					if (allImportColumnValues.get("BATCH_NUM") == null) {
						fieldValues.put("BATCH_NUM", batchNum);
					}
					// The column-type map for the table, and the one under "tableCode_HIST" for
					// history, are created empty on first use and kept in columnTypeMapAll for the
					// whole import.
					columnTypeMap = getcolumnTypeMap(columnTypeMapAll,tableBean.getTableCode());
					jdbcService.updateRecord(tableBean.getTableCode(), fieldValues, strLimitExpr, columnTypeMap);
					// 记录导入历史
					Map<String, String> histFieldValueMap = new HashMap<String, String>();
					// The history row starts from the existing record's values, overlaid with the
					// updated ones, so it reflects the row after the update.
					for (int iFldIdx = 0; iFldIdx < existRecord.getFieldList().size(); iFldIdx++){
						DFL2FieldBean fieldBean = existRecord.getFieldList().get(iFldIdx);
						String newValue = fieldValues.get(fieldBean.getFieldCode());
						if (newValue != null){
							fieldBean.setValue(newValue);
						}
						histFieldValueMap.put(fieldBean.getFieldCode(), fieldBean.getValue());
					}
					columnTypeMap = getcolumnTypeMap(columnTypeMapAll,tableBean.getTableCode()+"_HIST");
					jdbcService.saveHistRecord(tableBean.getTableCode(), histFieldValueMap, "import", "update", userID, columnTypeMap);
				}

				// A changed row counts as an update; otherwise it counts as ignored.
				if (fieldValues.size() > 0) {
					importTabHistBean.setUpdateRecord(importTabHistBean.getUpdateRecord() + 1);
					importTabHistBean.getHistoryBean().setSuccesssMessage("更新成功");
				} else {
					importTabHistBean.setIgnoreRecord(importTabHistBean.getIgnoreRecord() + 1);
					// An earlier message, such as the primary-key-exists notice, is kept. The
					// generic "nothing to update" text is used only when no message was set.
					if(importTabHistBean.getHistoryBean().getSuccesssMessage().length() == 0) {
						importTabHistBean.getHistoryBean().setSuccesssMessage("忽略数据，该记录没有可更新的值");
					}
				}
				// After an update the handler receives all imported values, not only the changed
				// set.
				fieldValues = allImportColumnValues;

			} else if ("true".equals(isUpdateFlag) == false) { 			// 插入
				validFieldList = new ArrayList<DFL2FieldBean>();
				List<DFL2FieldBean> newFieldList = new ArrayList<DFL2FieldBean>(fieldMapCode.values());
				// Every non-PK field gets audit defaults if blank and is trimmed. validFieldList
				// keeps only the non-blank ones, while fieldValues keeps blanks too.
				for (int iFieldIdx = 0; iFieldIdx < newFieldList.size(); iFieldIdx++) {
					DFL2FieldBean fieldBean = newFieldList.get(iFieldIdx);
					if (fieldBean.getFieldCode().equals(pkFieldBean.getFieldCode()) == false) {
						if ((fieldBean.getFieldCode().equals("CREATE_TIME") ||
								fieldBean.getFieldCode().equals("UPDATE_TIME")) && Tools.isBlank(fieldBean.getValue())) {
							fieldBean.setValue(curTime);
						}
						if ((fieldBean.getFieldCode().equals("CREATE_BY") ||
								fieldBean.getFieldCode().equals("UPDATE_BY")) && Tools.isBlank(fieldBean.getValue())) {
							fieldBean.setValue(userID);
						}
						if (fieldBean.getFieldCode().equals("BATCH_NUM") && Tools.isBlank(fieldBean.getValue())) {
							fieldBean.setValue(batchNum);
						}
						if (Tools.isBlank(fieldBean.getValue()) == false) {
							fieldBean.setValue(fieldBean.getValue().trim());
							validFieldList.add(fieldBean);
						}
						fieldValues.put(fieldBean.getFieldCode(), fieldBean.getValue());
					}
				}

				// These defaults cover audit columns that were not in fieldMapCode at all.
				if (fieldValues.get("CREATE_TIME") == null) {
					fieldValues.put("CREATE_TIME", curTime);
				}
				if (fieldValues.get("CREATE_BY") == null) {
					fieldValues.put("CREATE_BY", userID);
				}
				if (fieldValues.get("UPDATE_TIME") == null) {
					fieldValues.put("UPDATE_TIME", curTime);
				}
				if (fieldValues.get("UPDATE_BY") == null) {
					fieldValues.put("UPDATE_BY", userID);
				}
				if (fieldValues.get("BATCH_NUM") == null) {
					fieldValues.put("BATCH_NUM", batchNum);
				}
				// The PK is added last, after the loop above skipped it.
				fieldValues.put(pkFieldBean.getFieldCode(), pkValue);


				// A row whose non-PK fields are all blank is not inserted, and no counter or
				// message changes for it.
				if (validFieldList.size() > 0 ) {
					columnTypeMap = getcolumnTypeMap(columnTypeMapAll,tableBean.getTableCode());
                    jdbcService.addRecord(tableBean.getTableCode(), fieldValues, columnTypeMap);

                    // 记录导入历史
					columnTypeMap = getcolumnTypeMap(columnTypeMapAll,tableBean.getTableCode() + "_HIST");
                    jdbcService.saveHistRecord(tableBean.getTableCode(), fieldValues, "import", "create", userID, columnTypeMap);

                    importTabHistBean.setInsertRecord(importTabHistBean.getInsertRecord() + 1);
                    importTabHistBean.getHistoryBean().setSuccesssMessage("新增成功");
				}
			} else {
				// Update-only mode with no existing record: the row is counted as ignored.
				importTabHistBean.setIgnoreRecord(importTabHistBean.getIgnoreRecord() + 1);
				importTabHistBean.getHistoryBean().setSuccesssMessage("忽略数据，新增忽略");
			}
			//导入处理
			if (importHandler != null) {
				//获取导入数据行数
				if(columnTypeMapAll != null ){
					// A "paramMap" entry in columnTypeMapAll can pass row counts to the handler.
					// executeImportSourceDB never adds one, so on that path these keys are absent.
					Map<String, String> paramMap = columnTypeMapAll.get("paramMap");
					if(paramMap != null){
						String nTotalRowCount = paramMap.get("nTotalRowCount");
						String rowNo = paramMap.get("rowNo");
						fieldValues.put("paramMap.nTotalRowCount", nTotalRowCount);
						fieldValues.put("paramMap.rowNo", rowNo);
					}
				}
				//更新主键信息
				fieldValues.put(pkFieldBean.getFieldCode(), pkValue);
				if(fieldValues.get("UPDATE_BY") == null) {
					fieldValues.put("UPDATE_BY", userID);
				}
				if(fieldValues.get("BATCH_NUM") == null) {
					fieldValues.put("BATCH_NUM", batchNum);
				}
				//活动ID
				fieldValues.put("CAMPAIGN_ID", campaignID);
				//导入配置ID
				fieldValues.put("IMPORT_CONFIG_ID", importTableBean.getConfigBean().getId().toString());
				//根据当前是否存在判断是add或modify
				if( existRecord == null ) {
					fieldValues.put("IMPORT_ACTION_CODE", "add");
				} else {
					fieldValues.put("IMPORT_ACTION_CODE", "modify");
				}

				//调用扩展处理
				importHandler.handler(fieldValues);
			}
			return pkValue;
		} catch (Exception ex) {
			// Any exception inside this method counts one failure on the table history before
			// being rethrown.
			importTabHistBean.setFailRecord(importTabHistBean.getFailRecord() + 1);
			throw ex;
		}
	}

	/**
	 * 根据导入设置Id获得导入配置源，可能为空
	 */
	@Override
	public Data2ImportSourceDBBean getImportSourceDBBeanByID(Long configID) throws Exception {
		// Returns the first source-DB setting for the config, or null when there is none.
		List<Data2ImportSourceDBBean> list = data2ImportDaoHibernate.getImportSourceDBBeanByID(configID);
		if(list == null || list.size() == 0 ) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public void saveOrUpdateImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception {
		data2ImportDaoHibernate.saveOrUpdateImportSourceDBBean(sourceDBBean);
	}

	@Override
	public void deleteImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception {
		data2ImportDaoHibernate.deleteImportSourceDBBean(sourceDBBean);
	}

	/**
	 * Derives the staging table name from the config ID by dropping its first 8 digits. For
	 * example, 1234567800042 gives "00042", then 42, then "DATA2_DIMPORT_ORIGIN_DATA_42". An ID of
	 * 8 digits or fewer throws.
	 */
	private String getOriginTableName(Long configId) {
		String idText = String.valueOf(configId).substring(8);
		String tableCode  = "DATA2_DIMPORT_ORIGIN_DATA_" + Integer.parseInt(idText);

		return tableCode;
	}
	/**
	 * 检查并创建中间表
	 * @throws Exception 执行错误
	 */
	@Override
	public void createOriginImportTable(Data2ImportSourceDBBean sourceDBBean, List<Data2ImportColumnBean> importColumnList) throws Exception {
		try {
			// Creates the staging table only if it does not exist. Column type names come from the
			// application's DB converter, and the primary key is added by a separate ALTER TABLE.
			String tableCode = this.getOriginTableName(sourceDBBean.getConfigBean().getId());
			if (jdbcService.isTableExist(tableCode) == false) {
				StringBuffer sbSql = new StringBuffer(128);
				String strSql = null;

				sbSql.append("CREATE TABLE ").append(tableCode);
				sbSql.append("(ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(16) NOT NULL,");

				sbSql.append("CREATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");

				sbSql.append("CREATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(32) NOT NULL,");

				sbSql.append("UPDATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");

				sbSql.append("UPDATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(32) NOT NULL,");

				sbSql.append("HISTORY_ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(16),");

				sbSql.append("IMPORT_RESULT ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(1),");

				sbSql.append("ERROR_MESSAGE ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("utf-8")).append("(2000))");
				strSql = sbSql.toString();
				jdbcService.executeSQL(strSql);

				sbSql.delete(0, sbSql.length());
				sbSql.append("ALTER TABLE ").append(tableCode);
				sbSql.append(" ADD CONSTRAINT PK_").append(tableCode);
				sbSql.append(" PRIMARY KEY(ID)");
				strSql = sbSql.toString();
				jdbcService.executeSQL(strSql);
				sbSql = null;
			}

			// Creates the sequence for staging-row IDs keyed by the table name. It is called every
			// time, whether or not the table was just created.
			sequenceService.createSeq(tableCode, null, "0", 1);

			// Brings source columns in line with the config. Blank names and "ID" are skipped;
			// missing columns are added; existing non-datetime columns are widened when the
			// configured length is larger and are never narrowed.
			for (int iFieldIdx = 0; iFieldIdx < importColumnList.size(); iFieldIdx++) {
				Data2ImportColumnBean fieldBean = importColumnList.get(iFieldIdx);
				//判断字段名为null或者为“ID”时，不添加列
				if (!Tools.isBlank(fieldBean.getSrcColumnName()) && !"ID".equals(fieldBean.getSrcColumnName())) {
					// A length greater than zero is taken to mean the column already exists.
					int nColumnLen = jdbcService.getColumnLen(tableCode, fieldBean.getSrcColumnName());
					if (nColumnLen > 0) {
						if (("datetime".equals(fieldBean.getSrcColumnType())) == false
								&& fieldBean.getSrcColumnMaxLen() > nColumnLen) {
							jdbcService.updateColumn(tableCode, fieldBean.getSrcColumnName(),
									fieldBean.getSrcColumnType(), fieldBean.getSrcColumnMaxLen(), fieldBean.getSrcColumnDecimalLen());
						}
					} else {
						jdbcService.addColumn(tableCode, fieldBean.getSrcColumnName(),
								fieldBean.getSrcColumnType(), fieldBean.getSrcColumnMaxLen(), fieldBean.getSrcColumnDecimalLen());
					}
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<Map<String, String>> queryRecordsFromSourceDB(Data2ImportSourceDBBean sourceDBBean, List<Data2ImportColumnBean> importColumnList) throws Exception {
		// Builds "SELECT col1,col2 from table" from the columns with source names. The optional
		// filter is appended verbatim after the table name, so it must carry its own keyword:
		// "WHERE STATUS='1'" gives "... from T WHERE STATUS='1'".
		String tableCode = sourceDBBean.getTableName();
		StringBuffer sbSql = new StringBuffer(128);

		for (Data2ImportColumnBean o : importColumnList){
			if (o.getSrcColumnName() == null || o.getSrcColumnName().length() <= 0) {
				continue;
			}
			if(sbSql.toString().length()==0){
				sbSql.append("SELECT ").append(o.getSrcColumnName());
			} else {
				sbSql.append(",").append(o.getSrcColumnName());
			}
		}
		sbSql.append(" from ").append(tableCode);
		String filter = sourceDBBean.getFilter();
		if (Tools.isBlank(filter) == false) {
			sbSql.append(" " + filter);
		}	
		
		String strSql = sbSql.toString();

		// Queries through the JdbcTemplate built for this source DB rather than the application's
		// own connection.
		JdbcTemplate jdbcTemplate = Data2DynamicDataSourceUtil.getAndRegDynamicJdbcTemplate(sourceDBBean);
		List<Map<String, Object>> list = jdbcTemplate.queryForList(strSql);

		Map<String, ?> map = null;
		Object objValue = null;
		String strValue = null;
		List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
		for(Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
			map = it.next();
			Map<String, String> recordMap = new HashMap<String, String>();
			for (Data2ImportColumnBean o : importColumnList){
				if (o.getSrcColumnName() == null || o.getSrcColumnName().length() <= 0) {
					continue;
				}
				// Spring's queryForList returns case-insensitive row maps, so the lookup matches
				// the column regardless of letter case.
				objValue = map.get(o.getSrcColumnName());
				// Dates become strings. "text" values are trimmed and cut to the column's max
				// length. "datetime" values are re-parsed and formatted, or set to null if
				// unparsable. "number" and other types keep their plain string form.
				if( objValue instanceof Date){
					strValue = DateTimeUtil.convertDateToStr((Date)objValue);
				} else {
					strValue = objValue == null ? null : objValue.toString();
				}
				
				if ("text".equals(o.getSrcColumnType())) {
					strValue = getStrValue(objValue, o.getSrcColumnMaxLen());
				} else if ("datetime".equals(o.getSrcColumnType())) {
					Date d = DateTimeUtil.convertStrToDate(strValue);
					if (d == null) {
						strValue = null;
					} else {
						strValue = DateTimeUtil.convertDateToStr(d);
					}
				} else if ("number".equals(o.getSrcColumnType())) {
				}
				recordMap.put(o.getSrcColumnName(), strValue);
			}
			recordList.add(recordMap);
		}
		return recordList;
	}

	/**
	 * 更新导入原始记录
	 */
	@Override
	public void updateImportOriginRecord(Data2ImportSourceDBBean sourceDBBean, String id, String errorMessage) {
		try {
			// Writes the import outcome back to the staging row. The message is cut to 500
			// characters and is escaped for quotes. IMPORT_RESULT is "1" for an empty message and
			// "0" otherwise. An empty ID skips the update, and failures are only logged, never
			// thrown.
			String tableCode = this.getOriginTableName(sourceDBBean.getConfigBean().getId());

			if (errorMessage.length() > 500) {
				errorMessage = errorMessage.substring(0, 500);
			}

			String importResult = "0";
			if (errorMessage.length() == 0) {
				importResult = "1";
			}
			if (id.length() > 0) {
				errorMessage = StringEscapeUtils.escapeSql(errorMessage);  //防止出现单引号

				String sql = String.format("update " + tableCode + " set ERROR_MESSAGE='%s',IMPORT_RESULT='%s' where " + 
																		"ID" + "='%s'", errorMessage, importResult, id);
				jdbcService.executeSQL(sql);
			}
		} catch(Exception e) {
			logger.error("", e);
		}
	}

	@Override
	public void addImportOriginRecord(String historyID, Data2ImportSourceDBBean sourceDBBean,
			List<Data2ImportColumnBean> importColumnList, List<Map<String, String>> recordList, String user) throws Exception {
		// Gives each source row a fresh ID from the staging table's sequence and stores it with
		// audit columns, the history ID and the source values. It writes all rows in one
		// addRecordList call.
		String tableCode = this.getOriginTableName(sourceDBBean.getConfigBean().getId());
		//特殊要处理的地方记录下来。
		List<Map<String, String>> specialColumnList = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : recordList) {
			Map<String, String> specialColumns = new HashMap<String, String>();
			String id = sequenceService.getNewSeq(tableCode, 1);
			String currentTime = DateTimeUtil.convertDateToStr(new Date());
			specialColumns.put("ID", id);
			specialColumns.put("CREATE_TIME", currentTime);
			specialColumns.put("CREATE_BY", user);
			specialColumns.put("UPDATE_TIME", currentTime);
			specialColumns.put("UPDATE_BY", user);
			specialColumns.put("HISTORY_ID",historyID);

			for (Data2ImportColumnBean columnBean : importColumnList){
				if (columnBean.getSrcColumnName() == null || columnBean.getSrcColumnName().length() <= 0) {
					continue;
				}
				specialColumns.put(columnBean.getSrcColumnName(), record.get(columnBean.getSrcColumnName()));
			}
			// The ID is written back into the caller's record map so dealWithResult can find this
			// staging row later.
			record.put("ID", id);
			specialColumnList.add(specialColumns);
		}
		jdbcService.addRecordList(tableCode, specialColumnList);
	}
	

    @Override
    public Map<String, Integer> getMapSrcColumnNames(List<Data2ImportColumnBean> importColumnList) {
        // Maps each trimmed source name to its index in the full column list, blank entries
        // included, so indexes match getArrayValues. If a name is repeated, the later index wins.
        Map<String, Integer> map = new HashMap<>();
        //循环导入表设置字段，获得字段导入时在原始字段数据中获取值的数组下标
        for (int i = 0; i < importColumnList.size(); i++) {
            if (importColumnList.get(i).getSrcColumnName() != null && importColumnList.get(i).getSrcColumnName().length() > 0) {
                map.put(importColumnList.get(i).getSrcColumnName().toString().trim(), i);
            }
        }
        return map;
    }

    /**
     * 从记录的Map里获取String[]
     * @param importColumnList
     * @param recordMap
     * @return
     */
	@Override
	public String[] getArrayValues(
			List<Data2ImportColumnBean> importColumnList,
			Map<String, String> recordMap) {
		// Blank-named columns get null placeholders, keeping every value at the same index that
		// getMapSrcColumnNames assigned.
		String[] values = null;
		List<String> valueList = new ArrayList<String>();
		for (int i = 0; i < importColumnList.size(); i++) {
			String columnName = importColumnList.get(i).getSrcColumnName();
            if (columnName == null || columnName.length() <= 0) {
            	valueList.add(null);
                continue;
            }
			valueList.add(recordMap.get(columnName));
		}
		values = valueList.toArray(new String[0]);
		return values;
	}
	
	/**
	 * Trims before truncating: "  abcdef " with length 3 becomes "abc". Null stays null.
	 */
	private String getStrValue(Object obj, int length){
		if(obj == null) {
			return null;
		} else {
			String str = obj.toString().trim();
			if(str.length() > length) {
				return str.substring(0, length);
			} else {
				return str;
			}
		}
	}


	/**
	 * 执行从SourceDB中导入的操作
	 * @param sourceDBBean Data2ImportSourceDBBean
	 * @param userId 用户ID
	 * @param batchNum  批次编号
	 * @param remark  备注
	 * @param isUpdateFlag 更新标志
	 * @param locale 语言环境
	 */
    @Override
	public Map<String, Object> executeImportSourceDB(Data2ImportSourceDBBean sourceDBBean, 
									String userId, String batchNum, String remark, String isUpdateFlag, Locale locale) throws Exception {

    	// Runs a full import from the source DB. It saves a "running" history, reads and stages
    	// the rows, then imports each one through addImportRecord starting from the main table.
    	// Finally it saves the overall history and each table's history. It returns a map with
    	// "historyBean" and, when any table was touched, "importTableHistList".
    	Data2ImportConfigBean configBean = sourceDBBean.getConfigBean();
    	Map<String, Object> resultMap = new HashMap<String, Object>();
		long configID = configBean.getId();
		Data2ImportHistoryBean importHistoryBean = new Data2ImportHistoryBean();
		Map<Long, Data2ImportTableHistoryBean> importTableHistoryMap = null;
		List<Data2ImportTableBean> rootImportTableList = null;
		String importFlag = "successed";
		String exceptionMessage = "";
		int nTotalRowCount = 0;

		try{
			//获得主表设置
			rootImportTableList = new ArrayList<>();
			// Only the main table is passed as the root; its children are reached through
			// addImportRecord's recursion.
			Data2ImportTableBean pkImportTable = this.getPKImportTableByConfigID(configBean.getId());
			rootImportTableList.add(pkImportTable);

			//添加导入日志
			String historyID = sequenceService.getNewSeq("DATA2_DIMPORT_HISTORY", 1);
			importHistoryBean.setId(Long.valueOf(historyID));
			importHistoryBean.setConfigBean(configBean); 					//导入设置BEAN
			importHistoryBean.setBatchNum(batchNum);  						//批次号
			importHistoryBean.setUserID(userId);  									//用户ID
			importHistoryBean.setRemark(remark);  									//备注
			importHistoryBean.setOrgFileName(null);
			importHistoryBean.setSavedFileName(null);
			importHistoryBean.setStartTime(new Date());
			importHistoryBean.setImportState("running");
			this.saveOrUpdateImportHistory(importHistoryBean);

			/**
			 * 获得导入设置的字段集合
			 */
			List<Data2ImportColumnBean> importColumnList = data2ImportDaoHibernate.getImportColumnListByConfigID(configID);
			
			//要对filter中的变量进行替换
			String filter = sourceDBBean.getFilter();
			// Replaces variables in the filter; only BATCH_NUM is provided. The result is stored
			// back on sourceDBBean, so the bean keeps the substituted filter after this call.
			if(Tools.isBlank(filter) == false  ) {
				//当前批次号
				Map<String, String> itemMapKeyByColCode = new HashMap<String, String>();
				itemMapKeyByColCode.put("BATCH_NUM", batchNum);
				sourceDBBean.setFilter(ExprProcUtil.replaceVarWithValue(sourceDBBean.getFilter(), itemMapKeyByColCode));
			}
			

			//从数据库中获取表中的记录
			List<Map<String, String>> recordsList = this.queryRecordsFromSourceDB(sourceDBBean, importColumnList);
			// With no rows, nothing is staged or imported, and the import ends as "successed" with
			// a total of 0.
			if (recordsList != null && recordsList.size() > 0) {
				this.addImportOriginRecord(historyID, sourceDBBean, importColumnList, recordsList, userId);
				//用于导入过程中的错误
				Map<String, Integer> mapSrcColumnName = this.getMapSrcColumnNames(importColumnList);
				List<String> fieldErrorList = new ArrayList<String>();
				List<String> notEmptyErrorList = new ArrayList<String>();
				List<String> uniqueErrorList = new ArrayList<String>();
				List<String> customClassErrorList = new ArrayList<String>();
				importTableHistoryMap = new HashMap<Long, Data2ImportTableHistoryBean>();
				Map<String, String> pkValueMap = new HashMap<String, String>();
				Map<Long, Data2ImportTableBean> importTableMapByID = new HashMap<Long, Data2ImportTableBean>();
				Map<String, Map<String, String>> columnTypeMapAll = new HashMap<String, Map<String, String>>();
				Map<String, Data2ImportExpandHandler> importHandlerMap = new HashMap<String, Data2ImportExpandHandler>();
				long startMillis = System.currentTimeMillis();
				// Per-row state (the error lists and pkValueMap) is cleared each time, so keys
				// from one row cannot fill the next row's foreign keys. The metadata cache,
				// histories, handlers and column-type maps are kept across rows.
				for (Map<String, String> recordMap : recordsList){
					clearErrorObject(fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList, pkValueMap);

					String[] arrValues = this.getArrayValues(importColumnList, recordMap);
					// No campaign ID is passed on this path, so handlers receive CAMPAIGN_ID as
					// null.
					this.addImportRecord(importHistoryBean, batchNum, userId, null, 
							rootImportTableList, pkValueMap, mapSrcColumnName, arrValues, importTableHistoryMap,
							fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList,importTableMapByID,isUpdateFlag,locale,importHandlerMap,columnTypeMapAll);					

					// Rows that fail validation still count. An exception leaves the loop before
					// this increment, so the row that threw is not counted.
					nTotalRowCount ++;
					dealWithResult(sourceDBBean, recordMap, 
							fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList);
				}
				logger.info("used time:" + (System.currentTimeMillis()-startMillis)/1000);
			}

		} catch (Exception ex) {
			// Any exception ends the whole import: the remaining rows are skipped and the state
			// becomes "failed" with the message.
			logger.error("", ex);
			exceptionMessage = ex.getMessage();
			importFlag = "failed";
		} 
		try {
			// Runs whether the import succeeded or failed, recording the end time, state, count
			// and error text.
			importHistoryBean.setEndTime(new Date());
			importHistoryBean.setImportState(importFlag);
			importHistoryBean.setTotalRecord(nTotalRowCount);
			importHistoryBean.setErrorMessage(exceptionMessage);
			this.saveOrUpdateImportHistory(importHistoryBean);
			resultMap.put("historyBean", importHistoryBean);
		} catch (Exception ex) {
			throw ex;
		}

		try {
			// Table histories exist only if at least one row reached addImportRecord. They are
			// sorted, then finalised with the overall row count.
			if (importTableHistoryMap != null && importTableHistoryMap.size() > 0) {
				List<Data2ImportTableHistoryBean> importTableHistList = new ArrayList<>(importTableHistoryMap.values());
				Collections.sort(importTableHistList);
				this.saveImportTableHistory(importTableHistList, nTotalRowCount);
				resultMap.put("importTableHistList", importTableHistList);
			}

			return resultMap;
		} catch (Exception ex) {
			throw ex;
		}
	}

    /**
     * Resets the per-row lists and primary-key map in place, because the same instances are passed
     * into addImportRecord for every row.
     */
    private void clearErrorObject(List<String> fieldErrorList, 
                                             List<String> notEmptyErrorList, 
                                             List<String> uniqueErrorList, 
                                             List<String> customClassErrorList,
                                             Map<String, String> pkValueMap){
        fieldErrorList.clear();
        notEmptyErrorList.clear();
        uniqueErrorList.clear();
        customClassErrorList.clear();
        pkValueMap.clear();
    }

    /**
     * Joins field, required and custom-class errors with newlines, in that order. Uniqueness
     * errors are not reported, since they lead to updates. The text is written to the staging row
     * whose ID addImportOriginRecord stored in recordMap.
     */
    private void dealWithResult(Data2ImportSourceDBBean sourceDBBean, 
                                               Map<String, String> recordMap, 
                                               List<String> fieldErrorList, 
                                               List<String> notEmptyErrorList, 
                                               List<String> uniqueErrorList, 
                                               List<String> customClassErrorList){
		String recordErrorMessage = "";
		if (fieldErrorList.size() > 0) {
			for (int idx = 0; idx < fieldErrorList.size(); idx++) {
				if (recordErrorMessage.length() > 0) {
					recordErrorMessage += "\n";
				}
				recordErrorMessage += fieldErrorList.get(idx);
			}
		}

		if (notEmptyErrorList.size() > 0) {
			for (int idx = 0; idx < notEmptyErrorList.size(); idx++) {
				if (recordErrorMessage.length() > 0) {
					recordErrorMessage += "\n";
				}
				recordErrorMessage += notEmptyErrorList.get(idx);
			}
		}

		if (customClassErrorList.size() > 0) {
			for (int idx = 0; idx < customClassErrorList.size(); idx++) {
				if (recordErrorMessage.length() > 0) {
					recordErrorMessage += "\n";
				}
				recordErrorMessage += customClassErrorList.get(idx);
			} 
		}

		//更新到数据库中记录
		String id = recordMap.get("ID") == null ? "" : recordMap.get("ID").toString();
		this.updateImportOriginRecord(sourceDBBean, id, recordErrorMessage);
    }

	@Override
	public List<Map<String, String>> queryImportOriginRecords(Long configID, String historyID,
			List<Data2ImportColumnBean> importColumnList, Pager pager) throws Exception {
		try {
			// Pages through the staging rows of one import history, sorted by CREATE_TIME.
			String strTabs = this.getOriginTableName(configID);
			StringBuffer sb = new StringBuffer("");
			for( Data2ImportColumnBean o : importColumnList){
				if (o.getSrcColumnName() != null && o.getSrcColumnName().length() > 0) {
					// Skips duplicate names by searching the comma-wrapped list. For example, sb
					// "A,B" becomes ",A,B,", which contains ",B,", so B is not added again.
					if (((new StringBuilder(",").append(sb.toString()).append(",").toString())
							.indexOf((new StringBuilder(",").append(o.getSrcColumnName()).append(",").toString()))) < 0) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(o.getSrcColumnName());
					}
				}
			}

			// The status columns come first, then the distinct source columns.
			String strShow = "CREATE_TIME,IMPORT_RESULT,ERROR_MESSAGE," + sb.toString();

			String strWhere = "HISTORY_ID='" + StringEscapeUtils.escapeSql(historyID) + "'";
			String strSort = "CREATE_TIME";

			List<Map<String, Object>> list = data2ImportDaoJdbc.queryImportOriginRecords(strTabs, strShow, strWhere, strSort, pager);
			Map<String, ?> map = null;
			List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
			for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext();) {
				map = it.next();
				Map<String, String> record = new HashMap<String, String>();
				for (Data2ImportColumnBean bean : importColumnList) {
					if (bean.getSrcColumnName() != null && bean.getSrcColumnName().length() > 0) {
						Object fieldObj = map.get(bean.getSrcColumnName());
						String fieldValue = null;
						if(fieldObj == null) {
							fieldValue = "";
						} else if(fieldObj instanceof Date){
							fieldValue = DateTimeUtil.convertDateToStr((Date)fieldObj);
						} else {
							fieldValue = fieldObj.toString();
						}
						// Datetime values are cut to their first 19 characters. Nulls become empty
						// strings and dates are formatted.
						if("datetime".equals(bean.getSrcColumnType()) && fieldValue.length() > 19) {
							fieldValue = fieldValue.substring(0, 19);
						}
						record.put(bean.getSrcColumnName(), fieldValue);
					}
				}
				record.put("ERROR_MESSAGE", map.get("ERROR_MESSAGE") == null ? "": (map.get("ERROR_MESSAGE")).toString());
				record.put("IMPORT_RESULT", map.get("IMPORT_RESULT") == null ? "": map.get("IMPORT_RESULT").toString());
				recordList.add(record);
			}
			return recordList;
		} catch (Exception ex) {
			logger.error("", ex);
			// Failures are logged and null is returned instead of an exception, so callers must
			// handle a null list.
			return null;
		}
	}
	
	/**
	 * Returns the type map stored under the key, creating and storing an empty one on first use.
	 * The same instance is returned on every later row for the rest of the import.
	 */
	private Map<String, String> getcolumnTypeMap(Map<String, Map<String, String>> columnTypeMapAll, String tableCode){
		//获取Map<String, String> columnTypeMap =Map<String,Map<columnCode,columnType>>
		Map<String, String> columnTypeMap = columnTypeMapAll.get(tableCode);
		//不存在时，重新创建columnTypeMap
		if(columnTypeMap == null){
			columnTypeMap = new HashMap<String, String>();
			columnTypeMapAll.put(tableCode, columnTypeMap);
		}
		return columnTypeMap;
	}
}
