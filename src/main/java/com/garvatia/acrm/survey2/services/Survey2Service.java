/*
 * Manages questionnaire forms built on the DFL2 form and table configuration. createSurveyTable
 * turns a form's table and field setup into a database table, its constraints, an optional
 * sequence and its columns, then marks the table, form and form group enabled.
 * saveOrUpdateSurveyRecord writes one filled-in survey as a row through the JDBC service, records
 * history, and keeps per-question and per-option remark beans in step with the answers. The
 * remaining methods pass lookups, saves and deletes of question and option extensions, jump rules,
 * option display rules and remarks to a Hibernate DAO or a JDBC DAO. Each business method logs a
 * failure's message and rethrows it as a plain Exception carrying only that message, so the
 * original exception type and stack trace are lost to callers.
 */
package com.garvatia.acrm.survey2.services;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.survey2.dao.ISurvey2DaoHibernate;
import com.garvatia.acrm.survey2.dao.ISurvey2DaoJdbc;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionRemarkBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionRemarkBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 问卷业务逻辑层
 */
public class Survey2Service implements ISurvey2Service {

	/**
	 * Used only in the catch blocks, which log just the exception message.
	 */
	private Logger logger = Logger.getLogger(Survey2Service.class);

	/**
	 * Collaborators are supplied through the setters below and start as null, so each must be set
	 * before any method that uses it runs, or that method fails with a NullPointerException
	 * wrapped in a plain Exception.
	 */
	private ISurvey2DaoHibernate survey2DaoHibernate = null;
	private ISurvey2DaoJdbc survey2DaoJdbc = null;
	private IDFL2DataService dfl2DataService = null;
	private IDFL2FormService dfl2FormService = null;
	private IJDBCService jdbcService = null;
	private ISequenceService sequenceService = null;

	/**
	 * @return the survey2DaoHibernate
	 */
	public ISurvey2DaoHibernate getSurvey2DaoHibernate() {
		return survey2DaoHibernate;
	}

	/**
	 * @param survey2DaoHibernate
	 *            the survey2DaoHibernate to set
	 */
	public void setSurvey2DaoHibernate(ISurvey2DaoHibernate survey2DaoHibernate) {
		// Replaces the Hibernate DAO used by every later lookup, save and delete of extension,
		// rule and remark beans.
		this.survey2DaoHibernate = survey2DaoHibernate;
	}

	/**
	 * @return the survey2DaoJdbc
	 */
	public ISurvey2DaoJdbc getSurvey2DaoJdbc() {
		return survey2DaoJdbc;
	}

	/**
	 * @param survey2DaoJdbc
	 *            the survey2DaoJdbc to set
	 */
	public void setSurvey2DaoJdbc(ISurvey2DaoJdbc survey2DaoJdbc) {
		// Replaces the JDBC DAO used for the form list queries, child option deletion and the
		// remark maps.
		this.survey2DaoJdbc = survey2DaoJdbc;
	}

	/**
	 * @return the dfl2DataService
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * @param dfl2DataService
	 *            the dfl2DataService to set
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * @param dfl2FormService
	 *            the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * @return the jdbcService
	 */
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * @param jdbcService
	 *            the jdbcService to set
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		// Replaces the service that runs all DDL and record writes in createSurveyTable and
		// saveOrUpdateSurveyRecord.
		this.jdbcService = jdbcService;
	}

	/**
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * @param sequenceService
	 *            the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		// Replaces the service that creates table sequences and issues new record and remark IDs.
		this.sequenceService = sequenceService;
	}

	/**
	 * 创建问卷数据表
	 * 
	 * @param surveyForm
	 *            问卷表单配置对象
	 * @throws Exception
	 */
	@Override
	public void createSurveyTable(DFL2FormBean surveyForm) throws Exception {
		// Steps run in a fixed order: resolve the primary key field, create the table and its
		// constraints if missing, create the sequence, sync columns for every form item, then
		// enable table, form and group; the constraints need the table to exist, and the enable
		// flags are set only after every column step succeeded.
		try {
			DFL2TableBean tableBean = surveyForm.getTableBean();
			DFL2FieldBean pkFieldBean = tableBean.getPKFieldBean();
			// The table bean may arrive without its primary key field loaded; it is fetched by ID
			// and stored back on the bean so every later check in this method sees it.
			if (pkFieldBean == null) {
				if (tableBean.getPkFieldID() != null) {
					// 加载表主键
					pkFieldBean = dfl2DataService
							.getFieldBeanByID(tableBean.getPkFieldID());
					tableBean.setPKFieldBean(pkFieldBean);
				}
			}

			// When the table already exists all DDL below is skipped, but the column sync still
			// runs, so calling this again on a changed form adds new columns or widens columns to
			// an existing table.
			if (!jdbcService.isTableExist(tableBean.getTableCode())) {
				StringBuffer sbSql = new StringBuffer(128);
				sbSql.append("CREATE TABLE ")
						.append(tableBean.getTableCode().toUpperCase())
						.append("(");
				// 创建主键
				if (tableBean.getPKFieldBean() != null) {
					// The key column type follows the field's data type; only "datetime", "number"
					// and "text" are matched, and the text case uses the configured length, so a
					// text key of length 20 gets the string type followed by "(20)".
					if ("datetime".equals(tableBean.getPKFieldBean()
							.getDataType())) {
						sbSql.append(tableBean.getPKFieldBean().getFieldCode()
								.toUpperCase()).append(
								SmartCRMAppContext.getDbConvert()
										.getDataTypeForDateTime())
								.append(" NOT NULL,");
					} else if ("number".equals(tableBean.getPKFieldBean()
							.getDataType())) {
						sbSql.append(tableBean.getPKFieldBean().getFieldCode()
								.toUpperCase())
								.append(SmartCRMAppContext.getDbConvert()
										.getDataTypeForLong()).append(
										" NOT NULL,");
					} else if ("text".equals(tableBean.getPKFieldBean()
							.getDataType())) {
						sbSql.append(tableBean.getPKFieldBean().getFieldCode()
								.toUpperCase()).append(
								SmartCRMAppContext.getDbConvert()
										.getDataTypeForString(null)).append("(")
								.append(tableBean.getPKFieldBean()
										.getFieldLength()).append(
										") NOT NULL,");
					}
				} else {
					// With no key field configured, a default ID column of string length 32 is
					// created, and the primary key constraint below falls back to ID as well.
					sbSql.append("ID ")
							.append(SmartCRMAppContext.getDbConvert()
									.getDataTypeForString(null)).append(
									"(32) NOT NULL,");
				}
				// These fixed system columns are filled by saveOrUpdateSurveyRecord: CREATE_TIME
				// and CREATE_BY on insert, UPDATE_TIME and UPDATE_BY on both insert and update.
				sbSql.append("CREATE_TIME ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForDateTime()).append(" NOT NULL,");
				sbSql.append("CREATE_BY ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString(null)).append(
						"(32) NOT NULL,");
				sbSql.append("UPDATE_TIME ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForDateTime()).append(" NOT NULL,");
				sbSql.append("UPDATE_BY ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString(null)).append(
						"(32) NOT NULL,");
				sbSql.append("BATCH_NUM ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString(null)).append(
						"(16) NULL,");
				// CAMPAIGN_ID must exist here because the foreign key constraint added after the
				// CREATE refers to it.
				sbSql.append("CAMPAIGN_ID ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString("")).append("(16) NULL,");
				sbSql.append("INST_ID ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString("")).append("(16) NULL,");
				sbSql.append("TASK_ID ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString("")).append("(16) NULL,");
				// The last column ends without a comma and closes the column list, so any new
				// system column must go before this one.
				sbSql.append("LAST_QUESTION_CODE ").append(
						SmartCRMAppContext.getDbConvert()
								.getDataTypeForString("")).append("(32) NULL")
						.append(")");

				String strSql = sbSql.toString();
				// The CREATE must run first; both ALTER statements below refer to the new table.
				jdbcService.executeSQL(strSql);

				// 添加主键和外键
				sbSql.delete(0, sbSql.length());
				sbSql.append("ALTER TABLE ").append(
						tableBean.getTableCode().toUpperCase());
				// The key constraint is named PK_ plus the upper-cased table code, so table
				// survey_a gets PK_SURVEY_A on its key column.
				sbSql.append(" ADD CONSTRAINT PK_").append(
						tableBean.getTableCode().toUpperCase());
				if (tableBean.getPKFieldBean() != null) {
					sbSql.append(" PRIMARY KEY(").append(
							tableBean.getPKFieldBean().getFieldCode()
									.toUpperCase()).append(")");
				} else {
					sbSql.append(" PRIMARY KEY(ID)");
				}
				strSql = sbSql.toString();
				jdbcService.executeSQL(strSql);

				sbSql.delete(0, sbSql.length());
				sbSql.append("ALTER TABLE ").append(
						tableBean.getTableCode().toUpperCase());
				// The foreign key is named FK_<TABLE>_CAMPAIGNID; ON DELETE CASCADE makes the
				// database delete a table's survey rows when the campaign definition row they
				// point to is deleted.
				sbSql.append(" ADD CONSTRAINT FK_").append(
						tableBean.getTableCode().toUpperCase()).append(
						"_CAMPAIGNID");
				sbSql.append(" FOREIGN KEY(CAMPAIGN_ID)");
				sbSql.append(" REFERENCES CAMPAIGN2_DEFINITION(CAMPAIGN_ID)");
				sbSql.append(" ON DELETE CASCADE");
				strSql = sbSql.toString();
				jdbcService.executeSQL(strSql);

				sbSql = null;
			}

			// 创建序列对象
			if ("0".equals(tableBean.getSeqType())) {
				// A sequence is created only for sequence type "0"; the key format must then be
				// set, since intValue() is called on it.
				sequenceService.createSeq(tableBean.getTableCode(), tableBean
						.getSeqName(), tableBean.getSeqType(), tableBean
						.getPkFormat().intValue());
			}

			// 逐个创建字段
			List<DFL2FormItemBean> itemList = surveyForm.getFormItemList();
			// Items are sorted in place by their natural ordering, then renumbered from 1 and
			// saved, so three items end up with seqNum 1, 2 and 3 whatever numbers they had
			// before.
			Collections.sort(itemList);
			for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
				DFL2FormItemBean itemBean = itemList.get(iItemIdx);
				itemBean.setSeqNum(iItemIdx + 1);
				dfl2FormService.saveOrUpdateFormItemBean(itemBean);

				// The key column was already created with the table and virtual fields ("1") have
				// no column, so both are skipped here.
				DFL2FieldBean fieldBean = itemBean.getFieldBean();
				// 非主键且非虚拟字段才创建
				if ((tableBean.getPKFieldBean() == null || !fieldBean.getFieldCode().equals(
						tableBean.getPKFieldBean().getFieldCode()))
						&& !"1".equals(fieldBean.getIsVirtual())) {
					// 检查表里是否已经创建了该字段，如果没有则需要插入
					int nColumnLen = jdbcService.getColumnLen(tableBean
							.getTableCode(), fieldBean.getFieldCode());
					// getColumnLen returning more than 0 is taken as the column already existing.
					if (nColumnLen > 0) {
						// Existing columns are only widened, never narrowed: a field of length 50
						// over a column of length 30 triggers updateColumn, while length 20 leaves
						// it alone; datetime columns are never changed, and a null field length
						// fails here.
						if (!"datetime".equals(fieldBean.getDataType())) {
							if (fieldBean.getFieldLength().intValue() > nColumnLen) {
								jdbcService
										.updateColumn(tableBean.getTableCode(),
												fieldBean.getFieldCode(),
												fieldBean.getDataType(),
												fieldBean.getFieldLength(),
												fieldBean.getDecimalLength());
							}
						}
					} else {
						// A missing column is added with the field's type, length and decimal
						// length, and only then is the field marked enabled and saved; fields
						// whose column already existed keep their current enabled flag.
						jdbcService.addColumn(tableBean.getTableCode(),
								fieldBean.getFieldCode(), fieldBean
										.getDataType(), fieldBean
										.getFieldLength(), fieldBean
										.getDecimalLength());
						// 创建字段以后更新
						fieldBean.setIsEnabled("1");
						dfl2DataService.saveOrUpdateFieldBean(fieldBean);
					}
				}
			}

			// 更新表
			tableBean.setIsEnabled("1");
			// Enabling the table, form and form group comes last, so a failure in any earlier step
			// leaves these flags as they were.
			dfl2DataService.saveOrUpdateTableBean(tableBean);

			// 更新表单
			surveyForm.setIsEnabled("1");
			dfl2FormService.saveOrUpdateFormBean(surveyForm);

			// The form group bean must be attached to the form, otherwise this call fails after
			// the table and form were already saved as enabled.
			surveyForm.getFormGroupBean().setIsEnabled("1");
			dfl2FormService.saveOrUpdateFormGroupBean(surveyForm
					.getFormGroupBean());
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			// Only the message is carried over; callers cannot tell which step failed from the
			// exception type.
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 跟据用户同用户所属组获取所有用户有权限的问卷表单
	 * 
	 * @param userID
	 *            用户ID
	 * @param formType
	 *            表单类型，可为多个，逗号分隔
	 * @param isEnabled
	 *            是否启用。1表示启用，0表示停用，*表示全部
	 * @return 用户可访问的表单列表
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormBean> getUserAllSurveyFormList(String userID,
			String formType, String isEnabled) throws Exception {
		try {
			// Pure pass-through to the JDBC DAO, which does the filtering by user, form type list
			// and enabled flag.
			return survey2DaoJdbc.getUserAllSurveyFormList(userID, formType,
					isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取用户可以访问的问卷表单列表
	 * 
	 * @param userID
	 *            用户ID，系统内部唯一
	 * @param formType
	 *            表单类型，可为多个，逗号分隔，为空时表示全部
	 * @param isEnabled
	 *            是否启用。1表示启用，0表示停用，*表示全部
	 * @return 用户可访问的表单列表
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormBean> getUserSurveyFormList(String userID,
			String formType, String isEnabled) throws Exception {
		try {
			// Pass-through to the JDBC DAO; the difference from getUserAllSurveyFormList lies
			// entirely in the DAO queries.
			return survey2DaoJdbc.getUserSurveyFormList(userID, formType,
					isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取用户组可以访问的问卷表单列表
	 * 
	 * @param groupID
	 *            用户组ID，系统内部唯一
	 * @param formType
	 *            表单类型，可为多个，逗号分隔，为空时表示全部
	 * @param isEnabled
	 *            是否启用。1表示启用，0表示停用，*表示全部
	 * @return 用户组可访问的表单列表
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormBean> getGroupSurveyFormList(String groupID,
			String formType, String isEnabled) throws Exception {
		try {
			// Looks up forms for a single group ID through the JDBC DAO.
			return survey2DaoJdbc.getGroupSurveyFormList(groupID, formType,
					isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取用户组可以访问的问卷表单列表
	 * 
	 * @param groupList
	 *            用户组列表
	 * @param formType
	 *            表单类型，可为多个，逗号分隔，为空时表示全部
	 * @param isEnabled
	 *            是否启用。1表示启用，0表示停用，*表示全部
	 * @return 用户组可访问的表单列表
	 * @throws Exception
	 */
	@Override
	public List<DFL2FormBean> getGroupSurveyFormList(List<GroupBean> groupList,
			String formType, String isEnabled) throws Exception {
		try {
			// Overload that passes a whole list of groups to the DAO in one call.
			return survey2DaoJdbc.getGroupSurveyFormList(groupList, formType,
					isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 跟据字段ID获取对应的扩展信息
	 * 
	 * @param fieldID
	 * @return 扩展信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2QuestionExtBean getQuestionExtBeanByFieldID(Long fieldID)
			throws Exception {
		try {
			// May return null when the field has no extension; callers must check.
			return survey2DaoHibernate.getQuestionExtBeanByFieldID(fieldID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新问题扩展信息对象
	 * 
	 * @param questionExtBean
	 *            问题扩展信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateQuestionExtBean(
			Survey2QuestionExtBean questionExtBean) throws Exception {
		try {
			survey2DaoHibernate.saveOrUpdateQuestionExtBean(questionExtBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 跟据字段ID删除对应的问题扩展信息
	 * 
	 * @param fieldID
	 *            字段ID
	 * @throws Exception
	 */
	@Override
	public void deleteQuestionExtBean(Long fieldID) throws Exception {
		try {
			// The lookup first means a field ID without an extension is a silent no-op rather than
			// an error.
			Survey2QuestionExtBean questionExtBean = survey2DaoHibernate
					.getQuestionExtBeanByFieldID(fieldID);
			if (questionExtBean != null)
				survey2DaoHibernate.deleteQuestionExtBean(questionExtBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除问题扩展信息
	 * 
	 * @param questionExtBean
	 *            问题扩展信息对象
	 * @throws Exception
	 */
	@Override
	public void deleteQuestionExtBean(Survey2QuestionExtBean questionExtBean)
			throws Exception {
		try {
			// Deletes the given bean directly, with no existence check.
			survey2DaoHibernate.deleteQuestionExtBean(questionExtBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据字段ID获取所有选项的扩展信息
	 * 
	 * @param fieldID
	 *            字段ID
	 * @return 对应的选项扩展信息列表
	 * @throws Exception
	 */
	@Override
	public List<Survey2OptionExtBean> getOptionExtListByFieldID(Long fieldID)
			throws Exception {
		try {
			// Returns the option extensions of one question field as the Hibernate DAO lists them.
			return survey2DaoHibernate.getOptionExtListByFieldID(fieldID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据字段ID和选项ID，查找对应的选项扩展信息对象
	 * 
	 * @param fieldID
	 *            字段ID
	 * @param optionID
	 *            选项ID
	 * @return 选项扩展信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2OptionExtBean getOptionExtBean(Long fieldID, String optionID)
			throws Exception {
		try {
			// Option IDs are strings while field IDs are Longs; both together identify one
			// extension.
			return survey2DaoHibernate.getOptionExtBean(fieldID, optionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新选项扩展信息对象
	 * 
	 * @param optionExtBean
	 *            选项扩展信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateOptionExtBean(Survey2OptionExtBean optionExtBean)
			throws Exception {
		try {
			survey2DaoHibernate.saveOrUpdateOptionExtBean(optionExtBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除选项扩展信息对象
	 * 
	 * @param optionExtBean
	 *            选项扩展信息对象
	 * @throws Exception
	 */
	@Override
	public void deleteOptionExtBean(Survey2OptionExtBean optionExtBean)
			throws Exception {
		try {
			// Deletes only this bean; deleteChildOptionExts handles option extensions below an
			// option.
			survey2DaoHibernate.deleteOptionExtBean(optionExtBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除所有的子选项扩展信息对象
	 * 
	 * @param fieldID
	 *            根选择题字段ID
	 * @param optionID
	 *            当前选项ID
	 * @throws Exception
	 */
	@Override
	public void deleteChildOptionExts(Long fieldID, String optionID)
			throws Exception {
		try {
			// Removal of descendant option extensions goes through the JDBC DAO in one call rather
			// than loading beans through Hibernate.
			survey2DaoJdbc.deleteChildOptionExts(fieldID, optionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取问题的跳转配置信息列表
	 * 
	 * @param fieldID
	 *            字段ID
	 * @return 跳转配置信息列表
	 * @throws Exception
	 */
	@Override
	public List<Survey2JumpConfigBean> getJumpConfigList(Long fieldID)
			throws Exception {
		try {
			// Lists the jump rules configured for one question field.
			return survey2DaoHibernate.getJumpConfigList(fieldID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 跟据ID获取问题跳转配置信息对象
	 * 
	 * @param configID
	 *            配置ID
	 * @return 问题跳转配置信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2JumpConfigBean getJumpConfigBeanByID(Long configID)
			throws Exception {
		try {
			return survey2DaoHibernate.getJumpConfigBeanByID(configID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新问题跳转配置信息对象
	 * 
	 * @param jumpConfig
	 *            问题跳转配置信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateJumpConfigBean(Survey2JumpConfigBean jumpConfig)
			throws Exception {
		try {
			// Saves a jump rule header; its conditions are saved separately through
			// saveOrUpdateJumpConditionBean.
			survey2DaoHibernate.saveOrUpdateJumpConfigBean(jumpConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID删除问题跳转配置信息对象
	 * 
	 * @param configID
	 * @throws Exception
	 */
	@Override
	public void deleteJumpConfigBean(Long configID) throws Exception {
		try {
			// A configID with no stored rule is ignored instead of raising an error.
			Survey2JumpConfigBean jumpConfig = survey2DaoHibernate
					.getJumpConfigBeanByID(configID);
			if (jumpConfig != null)
				survey2DaoHibernate.deleteJumpConfigBean(jumpConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除问题跳转配置信息对象
	 * 
	 * @param jumpConfig
	 *            问题跳转配置信息对象
	 * @throws Exception
	 */
	@Override
	public void deleteJumpConfigBean(Survey2JumpConfigBean jumpConfig)
			throws Exception {
		try {
			survey2DaoHibernate.deleteJumpConfigBean(jumpConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据跳转配置信息ID获取对应的跳转条件列表
	 * 
	 * @param ruleID
	 *            跳转配置信息ID
	 * @return 跳转条件列表
	 * @throws Exception
	 */
	@Override
	public List<Survey2JumpConditionsBean> getJumpConditionListByRuleID(
			Long ruleID) throws Exception {
		try {
			// Conditions are looked up by the owning jump rule's ID.
			return survey2DaoHibernate.getJumpConditionListByRuleID(ruleID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID获取问题跳转条件信息配置对象
	 * 
	 * @param conditionID
	 *            跳转条件ID
	 * @return 问题跳转条件信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2JumpConditionsBean getJumpConditionBeanByID(Long conditionID)
			throws Exception {
		try {
			return survey2DaoHibernate.getJumpConditionBeanByID(conditionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新问题跳转条件信息配置对象
	 * 
	 * @param jumpCondition
	 *            问题跳转条件信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateJumpConditionBean(
			Survey2JumpConditionsBean jumpCondition) throws Exception {
		try {
			survey2DaoHibernate.saveOrUpdateJumpConditionBean(jumpCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID删除问题跳转条件信息配置对象
	 * 
	 * @param conditionID
	 *            跳转条件ID
	 * @throws Exception
	 */
	@Override
	public void deleteJumpConditionBean(Long conditionID) throws Exception {
		try {
			// Same lookup-then-delete pattern: an unknown condition ID does nothing.
			Survey2JumpConditionsBean jumpCondition = survey2DaoHibernate
					.getJumpConditionBeanByID(conditionID);
			if (jumpCondition != null)
				survey2DaoHibernate.deleteJumpConditionBean(jumpCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除问题跳转条件信息配置对象
	 * 
	 * @param jumpCondition
	 *            问题跳转条件信息对象
	 * @throws Exception
	 */
	@Override
	public void deleteJumpConditionBean(Survey2JumpConditionsBean jumpCondition)
			throws Exception {
		try {
			survey2DaoHibernate.deleteJumpConditionBean(jumpCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID获取选项显示配置信息对象
	 * 
	 * @param configID
	 *            配置信息ID
	 * @return 选项显示配置信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2OptionShowConfigBean getOptionShowConfigBeanByID(Long configID)
			throws Exception {
		try {
			return survey2DaoHibernate.getOptionShowConfigBeanByID(configID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取选项显示配置信息对象
	 * 
	 * @param fieldID
	 *            字段ID
	 * @param optionID
	 *            选项ID
	 * @return 选项显示配置信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2OptionShowConfigBean getOptionShowConfigBean(Long fieldID,
			String optionID) throws Exception {
		try {
			// Display rules are found per field and option pair, like option extensions.
			return survey2DaoHibernate.getOptionShowConfigBean(fieldID,
					optionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新选项显示配置信息对象
	 * 
	 * @param optionShowConfig
	 *            选项显示配置信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateOptionShowConfigBean(
			Survey2OptionShowConfigBean optionShowConfig) throws Exception {
		try {
			survey2DaoHibernate.saveOrUpdateOptionShowConfigBean(optionShowConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID删除选项显示配置信息对象
	 * 
	 * @param configID
	 *            配置信息ID
	 * @throws Exception
	 */
	@Override
	public void deleteOptionShowConfigBean(Long configID) throws Exception {
		try {
			// An unknown configID is a no-op because the delete runs only when the lookup found a
			// bean.
			Survey2OptionShowConfigBean optionShowConfig = survey2DaoHibernate.getOptionShowConfigBeanByID(configID);
			if (optionShowConfig != null)
				survey2DaoHibernate.deleteOptionShowConfigBean(optionShowConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除选项显示配置信息对象
	 * 
	 * @param optionShowConfig
	 *            要删除的对象
	 * @throws Exception
	 */
	@Override
	public void deleteOptionShowConfigBean(
			Survey2OptionShowConfigBean optionShowConfig) throws Exception {
		try {
			survey2DaoHibernate.deleteOptionShowConfigBean(optionShowConfig);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 跟据选项显示配置信息ID获取对应的显示条件列表
	 * 
	 * @param ruleID
	 *            规则ID
	 * @return 选项显示条件信息列表
	 * @throws Exception
	 */
	@Override
	public List<Survey2OptionShowConditionsBean> getOptionShowConditionListByRuleID(
			Long ruleID) throws Exception {
		try {
			// Conditions belong to a display rule and are fetched by that rule's ID.
			return survey2DaoHibernate
					.getOptionShowConditionListByRuleID(ruleID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID获取选项显示条件信息对象
	 * 
	 * @param conditionID
	 *            条件ID
	 * @return 选项显示条件信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2OptionShowConditionsBean getOptionShowConditionBeanByID(
			Long conditionID) throws Exception {
		try {
			return survey2DaoHibernate
					.getOptionShowConditionBeanByID(conditionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或更新选项显示条件信息对象
	 * 
	 * @param optionShowCondition
	 *            选项显示条件信息对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateOptionShowConditionBean(
			Survey2OptionShowConditionsBean optionShowCondition)
			throws Exception {
		try {
			survey2DaoHibernate
					.saveOrUpdateOptionShowConditionBean(optionShowCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID删除选项显示条件信息配置对象
	 * 
	 * @param conditionID
	 *            条件ID
	 * @throws Exception
	 */
	@Override
	public void deleteOptionShowConditionBean(Long conditionID)
			throws Exception {
		try {
			// Only deletes when the condition exists, so repeated deletes of the same ID are
			// harmless.
			Survey2OptionShowConditionsBean optionShowCondition = 
					survey2DaoHibernate.getOptionShowConditionBeanByID(conditionID);
			if (optionShowCondition != null)
				survey2DaoHibernate
						.deleteOptionShowConditionBean(optionShowCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除选项显示条件信息配置对象
	 * 
	 * @param optionShowCondition
	 *            选项显示条件信息配置对象
	 * @throws Exception
	 */
	@Override
	public void deleteOptionShowConditionBean(
			Survey2OptionShowConditionsBean optionShowCondition)
			throws Exception {
		try {
			survey2DaoHibernate
					.deleteOptionShowConditionBean(optionShowCondition);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据ID获取对应的问题备注信息对象
	 * 
	 * @param surveyID
	 *            问卷ID
	 * @param fieldID
	 *            问题字段ID
	 * @return 问题备注信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2QuestionRemarkBean getQuestionRemarkBeanByFieldID(
			Long surveyID, Long fieldID) throws Exception {
		try {
			// Remarks are keyed by both the survey record ID and the question field ID, so the
			// same question carries separate remarks in each record.
			return survey2DaoHibernate.getQuestionRemarkBeanByFieldID(surveyID,
					fieldID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获取选项备注信息对象
	 * 
	 * @param surveyID
	 *            问卷ID
	 * @param fieldID
	 *            问题字段ID
	 * @param optionID
	 *            选择题选项的ID
	 * @return 选项备注信息对象
	 * @throws Exception
	 */
	@Override
	public Survey2OptionRemarkBean getOptionRemarkBeanByOptionID(Long surveyID,
			Long fieldID, String optionID) throws Exception {
		try {
			// Option remarks add the option ID to the record and field key.
			return survey2DaoHibernate.getOptionRemarkBeanByOptionID(surveyID,
					fieldID, optionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据调查问卷ID，获取问卷中所有问题的备注信息
	 * 
	 * @param recordID
	 *            问卷ID
	 * @return 问题字段ID和问题备注信息配对列表，如果没有则为空
	 * @throws Exception
	 */
	@Override
	public Map<Long, String> getSurveyQuestionRemark(String recordID)
			throws Exception {
		try {
			// Returns the record's question remarks keyed by question field ID, as built by the
			// JDBC DAO.
			return survey2DaoJdbc.getSurveyQuestionRemark(recordID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据调查问卷ID，获取问卷中所有选择题选择的备注信息
	 * 
	 * @param recordID
	 *            问卷ID
	 * @return 选项备注信息配对列表，如果没有则为空
	 * @throws Exception
	 */
	@Override
	public Map<Long, Map<String, String>> getSurveyOptionRemark(String recordID)
			throws Exception {
		try {
			// Returns the record's option remarks keyed first by field ID, then by option ID.
			return survey2DaoJdbc.getSurveyOptionRemark(recordID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 保存或修改问卷记录。根据传入的表单数据，保存（或更新）系统中的记录
	 * 
	 * @param formBean
	 *            表单配置信息对象
	 * @param userID
	 *            用户ID
	 * @param questionList
	 *            问题列表，即表单的数据定义
	 * @param otherValueMap
	 *            表单中其它需要保存的数据
	 * @param oldRecord
	 *            修改前的旧纪录对象
	 * @throws Exception
	 */
	@Override
	public void saveOrUpdateSurveyRecord(DFL2FormBean formBean, String userID,
			List<DFL2FormItemBean> questionList,
			Map<String, String> otherValueMap, DFL2FormRecordBean oldRecord)
			throws Exception {
		// A null form makes the whole call a silent no-op, with nothing saved and no error.
		try {
			if (formBean == null)
				return;

			// 转换值，并保存到Map对象里
			Map<String, String> columnValueMap = new HashMap<String, String>();
			Map<Long, String> surveyQueRemarkMap = new HashMap<Long, String>();
			Map<Long, Map<String, String>> surveyOptRemarkMap = new HashMap<Long, Map<String, String>>();
			if (questionList != null && questionList.size() > 0) {
				for (int iIdx = 0; iIdx < questionList.size(); iIdx++) {
					DFL2FieldBean questionField = questionList.get(iIdx)
							.getFieldBean();
					// Each answer is stored under its field code after formatStringOutput, and
					// these strings are later compared with the old record's values to find
					// changed columns.
					String columnValue = Tools.formatStringOutput(questionField
							.getValue());
					columnValueMap
							.put(questionField.getFieldCode(), columnValue);

					// 获取问题备注信息
					if (questionField.getQuestionExt() != null) {
						String questionRemark = Tools
								.formatStringOutput(questionField
										.getQuestionExt().getQuestionRemark());

						// 检查是否已经存在该问卷的问题备注信息，存在则更新
						Survey2QuestionRemarkBean questionRemarkBean = null;
						// Stored remarks are looked up only when editing an existing record; the
						// record ID must parse as a Long.
						if (oldRecord != null
								&& !Tools.isBlank(oldRecord.getRecordID())) {
							questionRemarkBean = survey2DaoHibernate
									.getQuestionRemarkBeanByFieldID(Long
											.valueOf(oldRecord.getRecordID()),
											questionField.getId());
						}
						// Four cases: stored remark with blank new text is deleted; stored remark
						// with different non-blank text is updated with time and user; no stored
						// remark with non-blank text is queued for insert; unchanged text or blank
						// text with nothing stored does nothing.
						if (questionRemarkBean != null
								&& Tools.isBlank(questionRemark)) {
							// 删除原保存的问题备注信息
							survey2DaoHibernate
									.deleteQuestionRemarkBean(questionRemarkBean);
						} else if (questionRemarkBean != null
								&& !Tools.isBlank(questionRemark)
								&& !questionRemark.equals(questionRemarkBean
										.getRemark())) {
							// 更新存储的问题备注信息的值
							questionRemarkBean.setUpdateTime(new Date());
							questionRemarkBean.setUpdateBy(userID);
							questionRemarkBean.setRemark(questionRemark);
							survey2DaoHibernate
									.saveOrUpdateQuestionRemarkBean(questionRemarkBean);
						} else if (questionRemarkBean == null
								&& !Tools.isBlank(questionRemark)) {
							// 保存新的问题备注信息
							surveyQueRemarkMap.put(questionField.getId(),
									questionRemark);
						}
					}

					// 获取选项扩展信息
					if (questionField.getOptionList() != null
							&& questionField.getOptionList().size() > 0) {
						for (int iOptIdx = 0; iOptIdx < questionField
								.getOptionList().size(); iOptIdx++) {
							DFL2OptionBean option = questionField
									.getOptionList().get(iOptIdx);
							// Options without an extension bean are skipped; for the rest the same
							// delete, update or queue rules apply per option.
							if (option.getOptionExt() != null) {
								String optionRemark = Tools
										.formatStringOutput(option
												.getOptionExt()
												.getOptionRemark());
								// 检查是否已经存在选项备注信息，存在则更新
								Survey2OptionRemarkBean optionRemarkBean = null;
								if (oldRecord != null
										&& !Tools.isBlank(oldRecord
												.getRecordID())) {
									optionRemarkBean = survey2DaoHibernate
											.getOptionRemarkBeanByOptionID(Long
													.valueOf(oldRecord
															.getRecordID()),
													questionField.getId(),
													option.getId());
								}
								if (optionRemarkBean != null
										&& Tools.isBlank(optionRemark)) {
									// 删除原保存的选项备注信息
									survey2DaoHibernate
											.deleteSurveyOptionRemarkBean(optionRemarkBean);
								} else if (optionRemarkBean != null
										&& !Tools.isBlank(optionRemark)
										&& !optionRemark.equals(optionRemarkBean
												.getRemark())) {
									// 更新存储的选项备注信息的值
									optionRemarkBean.setUpdateTime(new Date());
									optionRemarkBean.setUpdateBy(userID);
									optionRemarkBean.setRemark(optionRemark);
									survey2DaoHibernate
											.saveOrUpdateSurveyOptionRemarkBean(optionRemarkBean);
								} else if (optionRemarkBean == null
										&& !Tools.isBlank(optionRemark)) {
									// 保存新的选项备注信息
									Map<String, String> queOptionRemarkMap = surveyOptRemarkMap
											.get(questionField.getId());
									if (queOptionRemarkMap == null)
										queOptionRemarkMap = new HashMap<String, String>();
									queOptionRemarkMap.put(option.getId(),
											optionRemark);
									surveyOptRemarkMap.put(questionField.getId(),
											queOptionRemarkMap);
								}
							}
						}
					}
				}
			}
			// Extra values are merged after the answers, so a key present in both takes the value
			// from otherValueMap.
			if (otherValueMap != null && otherValueMap.size() > 0) {
				columnValueMap.putAll(otherValueMap);
			}

			String tableCode = formBean.getTableBean().getTableCode();
			// The table bean must carry its primary key field here; it supplies both the key
			// column and the type used in the update filter.
			String pkFieldCode = formBean.getTableBean().getPKFieldBean()
					.getFieldCode();
			String recordID = null;

			// 检查是否已经存在该问卷记录，如果存在则更新
			if (oldRecord != null && !Tools.isBlank(oldRecord.getRecordID())) {
				// 更新记录
				recordID = oldRecord.getRecordID();
				Map<String, String> updateColumnValueMap = new HashMap<String, String>();
				Map<String, String> allColumnValueMap = new HashMap<String, String>();
				List<String> columnCodeList = new ArrayList<String>(
						columnValueMap.keySet());
				// Only values that differ from the old record go into the update map, while every
				// value goes into the history map; with new A=1, B=2 and old A=1, B=3, the update
				// holds just B=2 but history gets A and B.
				for (int itemIdx = 0; itemIdx < columnCodeList.size(); itemIdx++) {
					String columnCode = columnCodeList.get(itemIdx);
					String newValue = columnValueMap.get(columnCode);
					String oldValue = oldRecord.getFieldValueByCode(columnCode);
					if (!newValue.equals(oldValue)) {
						updateColumnValueMap.put(columnCode, newValue);
					}
					allColumnValueMap.put(columnCode, newValue);
				}
				// When nothing changed, neither the update nor the history write happens, so
				// UPDATE_TIME stays as it was.
				if (updateColumnValueMap.size() > 0) {
					// 更新记录，再写历史
					String limitExpr = new StringBuilder(String.valueOf(pkFieldCode))
							.append("=")
							.append(
									DFL2Util
											.convertValueForJDBC(formBean
													.getTableBean()
													.getPKFieldBean()
													.getDataType(), recordID))
							.toString();

					// 修改更新时间
					String curTime = DateTimeUtil.convertDateToStr(new Date());
					// The key column is dropped from the update so it is never rewritten, and the
					// update stamp is added to each real change.
					updateColumnValueMap.remove(pkFieldCode);
					updateColumnValueMap.put("UPDATE_TIME", curTime);
					updateColumnValueMap.put("UPDATE_BY", userID);
					jdbcService.updateRecord(tableCode, updateColumnValueMap,
							limitExpr);

					// 写记录日志
					allColumnValueMap.put(pkFieldCode, recordID);
					jdbcService.saveHistRecord(tableCode, allColumnValueMap,
							"edit", "update", userID);
				}
			} else {
				// 保存新纪录
				if (columnValueMap.size() > 0) {
					// The new key comes from the table's configured sequence name, type and key
					// format.
					recordID = sequenceService.getNewSeq(tableCode, formBean
							.getTableBean().getSeqName(), formBean
							.getTableBean().getSeqType(), formBean
							.getTableBean().getPkFormat().intValue());

					// 添加系统字段值
					String strCurTime = DateTimeUtil.convertDateToStr(new Date());
					columnValueMap.put(pkFieldCode, recordID);
					columnValueMap.put("CREATE_TIME", strCurTime);
					columnValueMap.put("CREATE_BY", userID);
					columnValueMap.put("UPDATE_TIME", strCurTime);
					columnValueMap.put("UPDATE_BY", userID);
					// The history entry is written with the full row, key included, right after
					// the insert.
					jdbcService.addRecord(tableCode, columnValueMap);

					// 写记录日志
					jdbcService.saveHistRecord(tableCode, columnValueMap,
							"edit", "create", userID);
				}
			}

			// 保存问题备注信息
			if (surveyQueRemarkMap.size() > 0) {
				for (Map.Entry<Long, String> queRemarkMap : surveyQueRemarkMap
						.entrySet()) {
					Survey2QuestionRemarkBean questionRemarkBean = new Survey2QuestionRemarkBean();

					// Each remark gets its own ID from the SURVEY2_QUESTION_REMARK sequence,
					// converted to Long for the bean.
					String remarkID = sequenceService
							.getNewSeq("SURVEY2_QUESTION_REMARK", Integer
									.valueOf(1));
					questionRemarkBean.setId(Long.valueOf(remarkID));
					// Create and update times come from separate Date objects and can differ by a
					// few milliseconds.
					questionRemarkBean.setCreateTime(new Date());
					questionRemarkBean.setCreateBy(userID);
					questionRemarkBean.setUpdateTime(new Date());
					questionRemarkBean.setUpdateBy(userID);
					questionRemarkBean.setSurveyID(Long.valueOf(recordID));
					questionRemarkBean.setFieldID(queRemarkMap.getKey());
					questionRemarkBean.setRemark(queRemarkMap.getValue());
					survey2DaoHibernate
							.saveOrUpdateQuestionRemarkBean(questionRemarkBean);
				}
			}

			// 保存选项备注信息
			if (surveyOptRemarkMap.size() > 0) {
				for (Map.Entry<Long, Map<String, String>> optRemarkMap : surveyOptRemarkMap
						.entrySet()) {
					for (Map.Entry<String, String> remarkMap : optRemarkMap
							.getValue().entrySet()) {
						Survey2OptionRemarkBean optionRemarkBean = new Survey2OptionRemarkBean();

						String remarkID = sequenceService.getNewSeq(
								"SURVEY2_OPTION_REMARK", Integer.valueOf(1));
						optionRemarkBean.setId(Long.valueOf(remarkID));
						optionRemarkBean.setCreateTime(new Date());
						optionRemarkBean.setCreateBy(userID);
						optionRemarkBean.setUpdateTime(new Date());
						optionRemarkBean.setUpdateBy(userID);
						// Links the remark to the record saved above; field and option IDs come
						// from the two map keys.
						optionRemarkBean.setSurveyID(Long.valueOf(recordID));
						optionRemarkBean.setFieldID(optRemarkMap.getKey());
						optionRemarkBean.setOptionID(remarkMap.getKey());
						optionRemarkBean.setRemark(remarkMap.getValue());
						survey2DaoHibernate
								.saveOrUpdateSurveyOptionRemarkBean(optionRemarkBean);
					}
				}
			}
		} catch (Exception ex) {
			// A failure here leaves any row, history entry or remark change made earlier in this
			// call as this method already wrote it.
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}
}
