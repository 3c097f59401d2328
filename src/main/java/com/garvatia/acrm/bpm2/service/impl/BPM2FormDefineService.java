/*
 * Bridges process-form definitions to the dynamic table and form configuration services and to
 * direct JDBC access. A definition bean is assembled from a form or table bean, its field list,
 * validation rules from the import service and the items of the first search form; updates write
 * state, name and layout back through the same services. enableFormDefine creates the physical
 * table with fixed audit columns and a primary key when it is missing, then adds or widens columns
 * and creates a sequence. Record methods resolve the key column, defaulting to "ID", then hand
 * reads and deletes to the DAO and writes to the JDBC service, stamping audit columns and saving
 * history. All five collaborators arrive through setters and must be set before any service method
 * runs; each service method logs a failure and rethrows a plain Exception that carries only the
 * message.
 */
package com.garvatia.acrm.bpm2.service.impl;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2FormUtil;
import com.garvatia.acrm.bpm2.dao.api.IBPM2FormDefineDaoJdbc;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state: apart from the logger, the only fields are the injected collaborators,
 * all null until their setters run.
 */
public class BPM2FormDefineService implements IBPM2FormDefineService {
    /**
     * Used by every catch block below with an empty message, so the stack trace is recorded only
     * here before the exception is rewrapped.
     */
    private static Logger logger = Logger.getLogger(BPM2FormDefineService.class.getName());
    /**
     * Runs the record queries, record deletes and the discard-item lookup against the physical
     * form tables.
     */
    private IBPM2FormDefineDaoJdbc bpm2FormDefineDaoJdbc = null;
    /**
     * Supplies table and field metadata: lookups by id or code, the key field, field lists, and
     * saving or deleting table and field beans.
     */
    private IDFL2DataService dfl2DataService = null;
    /**
     * Supplies form beans, form items and the links between form items and fields, and saves or
     * deletes them.
     */
    private IDFL2FormService dfl2FormService = null;
    /**
     * Issues the physical statements: table existence checks, column length lookups, adding or
     * altering columns, and inserting, updating and archiving records.
     */
    private IJDBCService jdbcService = null;
    /**
     * Creates per-table sequences in enableFormDefine and issues new ids for form item to field
     * links.
     */
    private ISequenceService sequenceService = null;

    public IBPM2FormDefineDaoJdbc getBpm2FormDefineDaoJdbc() {
        return this.bpm2FormDefineDaoJdbc;
    }

    public void setBpm2FormDefineDaoJdbc(IBPM2FormDefineDaoJdbc bpm2FormDefineDaoJdbc) {
        this.bpm2FormDefineDaoJdbc = bpm2FormDefineDaoJdbc;
    }

    public IDFL2DataService getDfl2DataService() {
        return this.dfl2DataService;
    }

    public void setDfl2DataService(IDFL2DataService dfl2DataService) {
        this.dfl2DataService = dfl2DataService;
    }

    public IDFL2FormService getDfl2FormService() {
        return this.dfl2FormService;
    }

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
     * @param jdbcService the jdbcService to set
     */
    public void setJdbcService(IJDBCService jdbcService) {
        this.jdbcService = jdbcService;
    }

    /**
     * @return the sequenceService
     */
    public ISequenceService getSequenceService() {
        return sequenceService;
    }

    /**
     * @param sequenceService the sequenceService to set
     */
    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getFormDefine(java.lang.Long)
     */
    @Override
    public BPM2FormDefineBean getFormDefine(Long dataFormID) throws Exception {
        // Stays null when no form exists for the ID, so callers get null rather than an exception
        // for an unknown form.
        BPM2FormDefineBean formDefine = null;

        try {
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(dataFormID);

            if (formBean != null) {
                // The locale of the current request selects which localized table name is copied
                // into the definition.
                Locale locale = RequestUtil.getLocale();

                formDefine = new BPM2FormDefineBean();
                formDefine.setFormID(formBean.getId());
                formDefine.setTableCode(formBean.getTableBean().getTableCode());
                formDefine.setTableName(formBean.getTableBean().getTableName(locale));
                formDefine.setState(formBean.getIsEnabled());
                formDefine.setRowCols(formBean.getRowCols());

                // 查找主键项
                if ((formBean.getTableBean() != null) &&
                        (formBean.getTableBean().getPkFieldID() != null)) {
                    // The key item is set only when the table names a key field id. If the table
                    // bean has no key field bean attached, the field is fetched by that id;
                    // otherwise the attached bean is used. Both paths go through the same
                    // converter, so the key item has the same shape either way.
                    if (formBean.getTableBean().getPKFieldBean() == null) {
                        DFL2FieldBean pkFieldBean = this.dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
                        BPM2ItemDefineBean pkItem = BPM2FormUtil.convertFieldToBPM2Item(pkFieldBean);

                        formDefine.setPKItem(pkItem);
                    } else {
                        formDefine.setPKItem(BPM2FormUtil.convertFieldToBPM2Item(formBean.getTableBean().getPKFieldBean()));
                    }
                }

                // Both raw beans are kept on the definition because updateFormDefine writes its
                // changes back through them.
                formDefine.setTableBean(formBean.getTableBean());
                formDefine.setFormBean(formBean);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            // Only the message is carried into the new exception; the cause and its stack trace
            // survive only in the log line above.
            throw new Exception(ex.getMessage());
        }

        return formDefine;
    }

    /**
     * (non-Javadoc)
     *
     * @param formDefine
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#updateFormDefine(com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean)
     */
    @Override
    public void updateFormDefine(BPM2FormDefineBean formDefine) throws Exception {
        try {
            // A null definition is a no-op rather than an error.
            if (formDefine != null) {
                // 更新表定义属性
                if (formDefine.getTableBean() != null) {
                    Locale locale = RequestUtil.getLocale();
                    DFL2TableBean tableBean = formDefine.getTableBean();

                    // The definition's state drives both the table's enabled flag here and the
                    // form's flag below, so enabling or disabling a definition changes both when
                    // both beans are attached.
                    tableBean.setIsEnabled(formDefine.getState());
                    tableBean.setTableName(formDefine.getTableName());
                    this.dfl2DataService.saveOrUpdateTableBean(tableBean);

                    // 更新数据库对应的表名称
                    tableBean.setTableName(tableBean.getTableName(), locale);
                }

                // The form is saved separately and only when one is attached; a definition built
                // by loadFormDefine has none, so only the table is updated in that case.
                if (formDefine.getFormBean() != null) {
                    DFL2FormBean formBean = formDefine.getFormBean();

                    formBean.setIsEnabled(formDefine.getState());
                    formBean.setRowCols(formDefine.getRowCols());
                    this.dfl2FormService.saveOrUpdateFormBean(formBean);
                }
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param formDefine
     * @param itemList
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#enableFormDefine(com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean, java.util.List)
     */
    @Override
    public void enableFormDefine(BPM2FormDefineBean formDefine, List<BPM2ItemDefineBean> itemList) throws Exception {
        // Both the definition and the item list must be non-null. Null entries in the list are
        // skipped. Table creation runs only for a missing table, while the column pass runs on
        // every call, so the method can be repeated to add new items to an existing table.
        try {
            // 如果表不存在,则创建
            if (!jdbcService.isTableExist(formDefine.getTableCode())) {
                StringBuffer sbSql = new StringBuffer(128);

                // For example, table code T1 with key item CID produces "CREATE TABLE T1(CID"
                // followed by the database's string type with length 32 NOT NULL, then the audit
                // columns; without a key item the first column is ID instead. Column types come
                // from the database converter, so the text varies with the database in use.
                sbSql.append("CREATE TABLE ").append(formDefine.getTableCode());

                // The key column is always a 32-length string, whatever data type the key item
                // itself declares.
                if (formDefine.getPKItem() != null) {
                    // 按照已有定义建表
                    sbSql.append("(").append(formDefine.getPKItem().getCode()).append(" ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("")).append("(32) NOT NULL,");
                } else {
                    // 按照默认字段建表
                    sbSql.append("(ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("")).append("(32) NOT NULL,");
                }

                // Four of the five fixed audit columns are NOT NULL; BATCH_NUM is nullable and its
                // line closes the column list.
                sbSql.append("CREATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");
                sbSql.append("CREATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("")).append("(32) NOT NULL,");
                sbSql.append("UPDATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");
                sbSql.append("UPDATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("")).append("(32) NOT NULL,");
                sbSql.append("BATCH_NUM ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString("")).append("(16))");

                String strSql = sbSql.toString();

                jdbcService.executeSQL(strSql);

                // 创建主键
                sbSql.delete(0, sbSql.length());
                // The key constraint is added by a second statement after the table exists and is
                // named PK_ plus the table code, e.g. PK_T1. It covers the same column chosen for
                // the CREATE statement.
                sbSql.append("ALTER TABLE ").append(formDefine.getTableCode());
                sbSql.append(" ADD CONSTRAINT PK_").append(formDefine.getTableCode());

                if (formDefine.getPKItem() != null) {
                    sbSql.append(" PRIMARY KEY(").append(formDefine.getPKItem().getCode()).append(")");
                } else {
                    sbSql.append(" PRIMARY KEY(ID)");
                }

                strSql = sbSql.toString();
                jdbcService.executeSQL(strSql);

                // The buffer is dropped once both statements have run.
                sbSql = null;
            }

            // 给表添加新字段,同时初始化序号
            boolean bPKColumnFound = false;

            // The loop either creates the key sequence or adds and widens columns, and sets a flag
            // when the key column is found among the items.
            for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
                BPM2ItemDefineBean itemDefine = itemList.get(iItemIdx);

                if (itemDefine == null) {
                    continue;
                }

                if (formDefine.getPKItem() != null) {
                    // 主键项
                    if (formDefine.getPKItem().getCode().equals(itemDefine.getCode())) {
                        // The key item is matched by exact code. It never reaches the column step
                        // because it was created with the table. Its key type, which must be
                        // non-null, decides how the table's sequence is created.
                        sequenceService.createSeq(formDefine.getTableCode(), itemDefine.getPKType().intValue());
                        bPKColumnFound = true;

                        continue;
                    }
                } else {
                    // 默认ID为主键
                    if ("ID".equals(itemDefine.getCode())) {
                        // Without a key item, an item coded exactly "ID" is treated as the key,
                        // matching the default ID column created above.
                        sequenceService.createSeq(formDefine.getTableCode(), itemDefine.getPKType().intValue());
                        bPKColumnFound = true;

                        continue;
                    }
                }

                // 创建或者扩充字段
                int nColumnLen = jdbcService.getColumnLen(formDefine.getTableCode(), itemDefine.getCode());

                // A positive length means the column already exists; zero or a negative result is
                // treated as absent and the column is added.
                if (nColumnLen > 0) {
                    // 扩充字段长度
                    if ("text".equals(itemDefine.getDataType())) {
                        // Only "text" columns are widened, and only upward: with a current length
                        // of 50, a max length of 100 alters the column while 40 leaves it as is.
                        // Existing columns of other types are never changed.
                        if (itemDefine.getMaxLen().intValue() > nColumnLen) {
                            jdbcService.updateColumn(formDefine.getTableCode(), itemDefine.getCode(), itemDefine.getDataType(), itemDefine.getMaxLen(), itemDefine.getDecimalLen());
                        }
                    }
                } else {
                    // 新增字段
                    jdbcService.addColumn(formDefine.getTableCode(), itemDefine.getCode(), itemDefine.getDataType(), itemDefine.getMaxLen(), itemDefine.getDecimalLen());
                }
            }

            // 主键项中没有序号，则默认添加
            if (bPKColumnFound == false) {
                // When no item matched the key column, the sequence is still created, with type 0,
                // so every enabled table ends up with one.
                sequenceService.createSeq(formDefine.getTableCode(), 0);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#disableFormDefine(java.lang.Long)
     */
    @Override
    public void disableFormDefine(Long dataFormID) throws Exception {
        try {
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(dataFormID);

            if (formBean != null) {
                // Only the form's enabled flag is set to "0"; the table bean, the physical table
                // and its rows are left untouched. An unknown form ID is a no-op.
                formBean.setIsEnabled("0");
                this.dfl2FormService.saveOrUpdateFormBean(formBean);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param tableCode
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#loadFormDefine(java.lang.String)
     */
    @Override
    public BPM2FormDefineBean loadFormDefine(String tableCode) throws Exception {
        // Builds a definition from the table alone, with no form: the form ID and form bean stay
        // unset and the layout is fixed at one column per row.
        try {
            DFL2TableBean tableBean = this.dfl2DataService.getTableBeanByTabCode(tableCode);

            // An unknown table code returns null instead of an empty definition.
            if (tableBean == null) {
                return null;
            }

            Locale locale = RequestUtil.getLocale();
            BPM2FormDefineBean formDefine = new BPM2FormDefineBean();

            formDefine.setTableCode(tableBean.getTableCode());
            formDefine.setTableName(tableBean.getTableName(locale));
            formDefine.setState(tableBean.getIsEnabled());
            formDefine.setRowCols(1);
            // The key item comes from a separate lookup by table code and may be null when the
            // table has no key field.
            formDefine.setPKItem(getPKItem(tableBean.getTableCode()));
            formDefine.setTableBean(tableBean);

            // 加载表校验规则
            IData2ImportService data2ImportService = (IData2ImportService) SpringContextUtil.getBean("data2ImportService");
            // The import service is fetched from the Spring context by bean name on each call
            // rather than injected. Three rule kinds are loaded for the table: "required",
            // "unique" and "customClass".
            List<Data2ValidateRuleBean> notEmptyRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "required");
            List<Data2ValidateRuleBean> uniqueRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "unique");
            List<Data2ValidateRuleBean> customClassRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "customClass");

            formDefine.setNotEmptyRuleList(notEmptyRuleList);
            formDefine.setUniqueRuleList(uniqueRuleList);
            formDefine.setCustomClassRuleList(customClassRuleList);

            // The four item collections are emptied so they hold only what the steps below add.
            formDefine.getAllItemList().clear();
            formDefine.getItemMap().clear();
            formDefine.getVisibleItemList().clear();
            formDefine.getSearchItemList().clear();

            // 加载表数据项定义
            List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), "1", "0");
            // Fields use the same two filter flags as the other field lookups in this class and
            // follow their natural sort order. Each field becomes both a data item and a visible
            // item, since without a form every field is shown.
            Collections.sort(fieldList);
            if (fieldList != null && fieldList.size() > 0) {
                for (int iIdx = 0; iIdx < fieldList.size(); iIdx++) {
                    BPM2ItemDefineBean item = BPM2FormUtil.convertFieldToBPM2Item(fieldList.get(iIdx));

                    formDefine.addItem(item);
                    formDefine.addVisibleItem(item);
                }
            }

            // 查找第一个搜索表单定义
            List<DFL2FormBean> searchFormList = this.dfl2FormService.getFormListByTableCode(tableCode, "search");

            // Only the first search form after sorting is used; any others for the table are
            // ignored. Each search item has its option list filled for the request locale, with
            // null as the second argument.
            Collections.sort(searchFormList);

            if ((searchFormList != null) && (searchFormList.size() > 0)) {
                List<DFL2FormItemBean> searchItemList = this.dfl2FormService.getFormItemList(searchFormList.get(0).getId());

                Collections.sort(searchItemList);
                if ((searchItemList != null) && (searchItemList.size() > 0)) {
                    for (int iItemIdx = 0; iItemIdx < searchItemList.size(); iItemIdx++) {
                        BPM2ItemDefineBean searchItem = BPM2FormUtil.convertFormItemToBPM2Item(searchItemList.get(iItemIdx));

                        BPM2FormUtil.fillItemOptionList(searchItem, null, locale);
                        formDefine.addSearchItem(searchItem);
                    }
                }
            }

            return formDefine;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#loadFormDefineByFormID(java.lang.Long)
     */
    @Override
    public BPM2FormDefineBean loadFormDefineByFormID(Long dataFormID) throws Exception {
        // Returns null for an unknown form. Otherwise it starts from loadFormDefine's table-level
        // definition and overwrites the form-specific values, so a form's own state and layout win
        // over the table's.
        try {
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(dataFormID);

            if (formBean == null) {
                return null;
            }

            Locale locale = RequestUtil.getLocale();
            // The rules, search items and item lists loaded by this call are rebuilt below, so
            // only its scalar values carry over before being overwritten.
            BPM2FormDefineBean formDefine = loadFormDefine(formBean.getTableBean().getTableCode());

            formDefine.setFormID(formBean.getId());
            formDefine.setTableCode(formBean.getTableBean().getTableCode());
            formDefine.setTableName(formBean.getTableBean().getTableName(locale));
            formDefine.setState(formBean.getIsEnabled());
            formDefine.setRowCols(formBean.getRowCols());
            formDefine.setPKItem(getPKItem(formBean.getTableBean().getTableCode()));
            formDefine.setTableBean(formBean.getTableBean());
            formDefine.setFormBean(formBean);

            // 加载表校验规则
            IData2ImportService data2ImportService = (IData2ImportService) SpringContextUtil.getBean("data2ImportService");
            // The same three rule kinds are reloaded here, replacing the lists set by
            // loadFormDefine.
            List<Data2ValidateRuleBean> notEmptyRuleList = data2ImportService.getValidateRules(formBean.getTableBean().getTableCode(), "required");
            List<Data2ValidateRuleBean> uniqueRuleList = data2ImportService.getValidateRules(formBean.getTableBean().getTableCode(), "unique");
            List<Data2ValidateRuleBean> customClassRuleList = data2ImportService.getValidateRules(formBean.getTableBean().getTableCode(), "customClass");

            formDefine.setNotEmptyRuleList(notEmptyRuleList);
            formDefine.setUniqueRuleList(uniqueRuleList);
            formDefine.setCustomClassRuleList(customClassRuleList);

            // Clearing discards the table fields that loadFormDefine registered as visible, so
            // only this form's own items end up visible.
            formDefine.getAllItemList().clear();
            formDefine.getItemMap().clear();
            formDefine.getVisibleItemList().clear();
            formDefine.getSearchItemList().clear();

            // 查找第一个搜索表单定义
            List<DFL2FormBean> searchFormList = this.dfl2FormService.getFormListByTableCode(formBean.getTableBean().getTableCode(), "search");

            // Search items are taken from the first search form of the table, as in
            // loadFormDefine.
            Collections.sort(searchFormList);

            if ((searchFormList != null) && (searchFormList.size() > 0)) {
                List<DFL2FormItemBean> searchItemList = this.dfl2FormService.getFormItemList(searchFormList.get(0).getId());

                Collections.sort(searchItemList);
                if ((searchItemList != null) && (searchItemList.size() > 0)) {
                    for (int iItemIdx = 0; iItemIdx < searchItemList.size(); iItemIdx++) {
                        BPM2ItemDefineBean searchItem = BPM2FormUtil.convertFormItemToBPM2Item(searchItemList.get(iItemIdx));

                        BPM2FormUtil.fillItemOptionList(searchItem, null, locale);
                        formDefine.addSearchItem(searchItem);
                    }
                }
            }

            // 加载表单项定义
            List<DFL2FormItemBean> visibleItemList = this.dfl2FormService.getFormItemList(formBean.getId());

            // Form items come first, in sorted order, and each is both visible and a data item.
            Collections.sort(visibleItemList);
            if ((visibleItemList != null) && (visibleItemList.size() > 0)) {
                for (int iIdx = 0; iIdx < visibleItemList.size(); iIdx++) {
                    BPM2ItemDefineBean visibleItem = BPM2FormUtil.convertFormItemToBPM2Item(visibleItemList.get(iIdx));

                    formDefine.addVisibleItem(visibleItem);
                    formDefine.addItem(visibleItem);
                }
            }

            // 加载表所有数据项定义
            List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(formBean.getTableBean().getId(), "1", "0");
            // Remaining table fields are then added as data items only, skipping any code already
            // registered by a form item. For example, with table fields A, B and C and form items
            // B and A, the visible list is B, A and the full list is B, A, C.
            Collections.sort(fieldList);
            if (fieldList != null && fieldList.size() > 0) {
                for (int iIdx = 0; iIdx < fieldList.size(); iIdx++) {
                    if (formDefine.getItem(fieldList.get(iIdx).getFieldCode()) != null) {
                        continue;
                    }

                    BPM2ItemDefineBean item = BPM2FormUtil.convertFieldToBPM2Item(fieldList.get(iIdx));

                    formDefine.addItem(item);
                }
            }

            return formDefine;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataTableCode
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getItemDefineList(java.lang.String)
     */
    @Override
    public List<BPM2ItemDefineBean> getItemDefineList(String dataTableCode) throws Exception {
        try {
            // Returns null for an unknown table code, and an empty list when the table has no
            // fields that pass the filter flags.
            DFL2TableBean tableBean = this.dfl2DataService.getTableBeanByTabCode(dataTableCode);

            if (tableBean == null) {
                return null;
            }

            List<BPM2ItemDefineBean> itemList = new ArrayList<BPM2ItemDefineBean>();

            List<DFL2FieldBean> fieldList = dfl2DataService.getFieldListByTabCode(dataTableCode, "1", "0");
            // One item per table field, in the fields' sorted order, built by the field converter.
            Collections.sort(fieldList);
            if (fieldList != null && fieldList.size() > 0) {
                BPM2ItemDefineBean bpm2Item = null;

                for (int iIdx = 0; iIdx < fieldList.size(); iIdx++) {
                    bpm2Item = BPM2FormUtil.convertFieldToBPM2Item(fieldList.get(iIdx));
                    itemList.add(bpm2Item);
                }
            }

            return itemList;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getItemDefineList(java.lang.Long)
     */
    @Override
    public List<BPM2ItemDefineBean> getItemDefineList(Long dataFormID) throws Exception {
        try {
            // Returns null for an unknown form. Only the form's own items are converted, so table
            // fields not placed on the form are absent, unlike in loadFormDefineByFormID.
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(dataFormID);

            if (formBean == null) {
                return null;
            }

            List<BPM2ItemDefineBean> itemList = new ArrayList<BPM2ItemDefineBean>();

            // 加载表单项定义
            List<DFL2FormItemBean> formItemList = this.dfl2FormService.getFormItemList(formBean.getId());

            // One item per form item, in sorted order, built by the form-item converter.
            Collections.sort(formItemList);
            if ((formItemList != null) && (formItemList.size() > 0)) {
                BPM2ItemDefineBean bpm2Item = null;

                for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
                    bpm2Item = BPM2FormUtil.convertFormItemToBPM2Item(formItemList.get(iIdx));
                    itemList.add(bpm2Item);
                }
            }

            return itemList;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @param formVarList
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getDiscardItemDefineList(java.lang.Long, java.util.List)
     */
    @Override
    public List<BPM2ItemDefineBean> getDiscardItemDefineList(Long dataFormID, List<BPM2ItemDefineBean> formVarList) throws Exception {
        try {
            // The caller's list must be non-null and mutable; it is returned as null only when the
            // form is unknown.
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(dataFormID);

            if (formBean == null) {
                return null;
            }

            // 加载表单项定义
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "ID"));
            // Nine system column entries are appended to the caller's list in place: the columns
            // enableFormDefine creates, plus INST_ID, TASK_ID and CUST_ID. The list grows on every
            // call, and the DAO receives these columns together with the caller's items.
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "CREATE_TIME"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "CREATE_BY"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "UPDATE_TIME"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "UPDATE_BY"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "BATCH_NUM"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "INST_ID"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "TASK_ID"));
            formVarList.add(new BPM2ItemDefineBean(formBean.getTableBean().getTableCode(), "CUST_ID"));

            return this.bpm2FormDefineDaoJdbc.getDiscardItemDefineList(formBean.getTableBean().getTableCode(), formVarList);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param dataFormID
     * @param columnCode
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getItemDefine(java.lang.Long, java.lang.String)
     */
    @Override
    public BPM2ItemDefineBean getItemDefine(Long dataFormID, String columnCode) throws Exception {
        try {
            // No null check is made here; whatever the lookup returns for the form ID and column
            // code goes straight to the converter.
            DFL2FormItemBean formItemBean = this.dfl2FormService.getFormItemBeanByFieldCode(dataFormID, columnCode);
            return BPM2FormUtil.convertFormItemToBPM2Item(formItemBean);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param tableCode
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getPKItem(java.lang.String)
     */
    @Override
    public BPM2ItemDefineBean getPKItem(String tableCode) throws Exception {
        try {
            // Returns null when the table has no key field; the record methods then fall back to
            // the column "ID".
            DFL2FieldBean pkField = this.dfl2DataService.getPkFieldBeanByCode(tableCode);

            if (pkField == null) {
                return null;
            }

            return BPM2FormUtil.convertFieldToBPM2Item(pkField);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param fieldID
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getItemDefineByFieldID(java.lang.Long)
     */
    @Override
    public BPM2ItemDefineBean getItemDefineByFieldID(Long fieldID) throws Exception {
        try {
            // Returns null for an unknown field ID instead of converting nothing.
            DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(fieldID);

            if (fieldBean == null) {
                return null;
            }

            return BPM2FormUtil.convertFieldToBPM2Item(fieldBean);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param itemDefine
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#saveOrUpdateItemDefine(com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean)
     */
    @Override
    public void saveOrUpdateItemDefine(BPM2ItemDefineBean itemDefine) throws Exception {
        try {
            // 先更新表字段
            DFL2FieldBean newFieldBean = BPM2FormUtil.convertBPM2ItemToField(itemDefine, this.dfl2DataService);
            // The field is saved first, and the saved bean is attached to the definition before
            // the form item is converted from that same definition.
            this.dfl2DataService.saveOrUpdateFieldBean(newFieldBean);
            itemDefine.setFieldBean(newFieldBean);

            /* 更新表单项
             */
            DFL2FormItemBean newFormItemBean = BPM2FormUtil.convertBPM2ItemToFormItem(itemDefine, this.dfl2FormService);
            // The form item must carry an id after saving, because the link lookup below is made
            // by that id.
            this.dfl2FormService.saveOrUpdateFormItemBean(newFormItemBean);

            // 如果对应关系不存在,则建立相应的对应关系
            List<DFL2FormItemFieldBean> itemFieldList = this.dfl2FormService.getFormItemFieldList(newFormItemBean.getId());

            {
                // A link is created only when the form item has none; existing links are reused
                // unchanged, so repeated saves never duplicate them.
                if ((itemFieldList == null) || (itemFieldList.size() == 0)) {
                    DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();
                    // The link id is taken from the "DFL2_FORM_ITEM_FIELD" sequence and parsed as
                    // a Long, so the sequence must yield a numeric string. The link gets position
                    // 1 and the item definition's audit values.
                    String itemFieldID = sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);

                    itemFieldBean.setId(Long.valueOf(itemFieldID));
                    itemFieldBean.setCreateTime(itemDefine.getCreateTime());
                    itemFieldBean.setCreateBy(itemDefine.getCreateBy());
                    itemFieldBean.setUpdateTime(itemDefine.getUpdateTime());
                    itemFieldBean.setUpdateBy(itemDefine.getUpdateBy());
                    itemFieldBean.setSeqNum(1);
                    itemFieldBean.setFormItemBean(newFormItemBean);
                    itemFieldBean.setFieldBean(newFieldBean);
                    this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);

                    itemFieldList = new ArrayList<DFL2FormItemFieldBean>();
                    itemFieldList.add(itemFieldBean);
                }

                // 设定项字段关联关系集合
                newFormItemBean.setItemFieldList(itemFieldList);
                // Either way, the links are attached to the saved form item and the form item to
                // the definition, so the caller holds the persisted beans afterwards.
                itemDefine.setFormItemBean(newFormItemBean);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param deleteItems
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#deleteItemDefines(java.util.List)
     */
    @Override
    public void deleteItemDefines(List<BPM2ItemDefineBean> deleteItems) throws Exception {
        // A null or empty list is a no-op, and list entries must be non-null. For each item the
        // form item is deleted before the field, and each deletion happens only when that bean is
        // attached.
        try {
            if ((deleteItems != null) && (deleteItems.size() > 0)) {
                for (int iItemidx = 0; iItemidx < deleteItems.size(); iItemidx++) {
                    BPM2ItemDefineBean item = deleteItems.get(iItemidx);

                    if (item.getFormItemBean() != null) {
                        this.dfl2FormService.deleteFormItemBean(item.getFormItemBean());
                    }
                    if (item.getFieldBean() != null) {
                        this.dfl2DataService.deleteFiledBean(item.getFieldBean());
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param tableCode
     * @param pkItem
     * @param allitemList
     * @param limitsExpr
     * @param orderColumns
     * @param maxSize
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getFormRecords(java.lang.String, com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean, java.util.List, java.lang.String, java.lang.String, java.lang.Integer)
     */
    @Override
    public List<BPM2FormRecordBean> getFormRecords(String tableCode, BPM2ItemDefineBean pkItem, List<BPM2ItemDefineBean> allitemList, String limitsExpr, String orderColumns, Integer maxSize) throws Exception {
        try {
            // The key column is resolved in three steps: the given item, else the table's key
            // field, else "ID".
            if (pkItem == null) {
                pkItem = getPKItem(tableCode);
            }

            String pkCode = "ID";

            if (pkItem != null) {
                pkCode = pkItem.getCode();
            }

            // A table without a physical table yields null rather than an empty list; the key
            // lookup above still runs first.
            if (!jdbcService.isTableExist(tableCode)) {
                return null;
            }

            return this.bpm2FormDefineDaoJdbc.getFormRecords(tableCode, pkCode, allitemList, limitsExpr, orderColumns, maxSize);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param tableCode
     * @param pkItem
     * @param allitemList
     * @param pkValue
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#getFormRecordByPK(java.lang.String, com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean, java.util.List, java.lang.String)
     */
    @Override
    public BPM2FormRecordBean getFormRecordByPK(String tableCode, BPM2ItemDefineBean pkItem, List<BPM2ItemDefineBean> allitemList, String pkValue) throws Exception {
        try {
            // Same key resolution as getFormRecords: the given item, else the table's key field,
            // else "ID".
            if (pkItem == null) {
                pkItem = getPKItem(tableCode);
            }

            String pkCode = "ID";

            if (pkItem != null) {
                pkCode = pkItem.getCode();
            }

            // Null for a missing physical table, just as for a missing record.
            if (!jdbcService.isTableExist(tableCode)) {
                return null;
            }

            return this.bpm2FormDefineDaoJdbc.getFormRecordByPK(tableCode, pkCode, allitemList, pkValue);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param userID
     * @param tableCode
     * @param columnValues
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#addFormRecord(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public void addFormRecord(String userID, String tableCode, Map<String, String> columnValues) throws Exception {
        try {
            // The caller's map is modified in place. The four audit values overwrite any the
            // caller supplied, and the create and update times share one timestamp string. History
            // is written only after the insert succeeds, because a failed insert throws before it.
            String strCurTime = DateTimeUtil.convertDateToStr(new Date());

            columnValues.put("CREATE_TIME", strCurTime);
            columnValues.put("CREATE_BY", userID);
            columnValues.put("UPDATE_TIME", strCurTime);
            columnValues.put("UPDATE_BY", userID);

            // 添加记录
            jdbcService.addRecord(tableCode, columnValues);

            // 保存历史数据
            jdbcService.saveHistRecord(tableCode, columnValues, "edit", "create", userID);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param userID
     * @param tableCode
     * @param itemList
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#addFormRecord(java.lang.String, java.lang.String, java.util.List)
     */
    @Override
    public void addFormRecord(String userID, String tableCode, List<BPM2ItemDefineBean> itemList) throws Exception {
        try {
            // Column keys are the upper-cased item codes, so items whose codes differ only in case
            // collapse to the later one. The audit values are put afterwards, so an item coded
            // e.g. create_by is overwritten by the user ID.
            Map<String, String> columnValues = new HashMap<String, String>();

            for (int itemIdx = 0; itemIdx < itemList.size(); itemIdx++) {
                BPM2ItemDefineBean itemBean = itemList.get(itemIdx);

                columnValues.put(itemBean.getCode().toUpperCase(), itemBean.getValue());
            }

            // One timestamp string serves both the create and the update time, so a new record
            // starts with equal times.
            String strCurTime = DateTimeUtil.convertDateToStr(new Date());

            columnValues.put("CREATE_TIME", strCurTime);
            columnValues.put("CREATE_BY", userID);
            columnValues.put("UPDATE_TIME", strCurTime);
            columnValues.put("UPDATE_BY", userID);

            // 添加记录
            jdbcService.addRecord(tableCode, columnValues);

            // 保存历史数据
            jdbcService.saveHistRecord(tableCode, columnValues, "edit", "create", userID);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @param userID
     * @param tableCode
     * @param pkCode
     * @param oldRecord
     * @param columnValues
     * @param limitsExpr
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#updateFormRecord(java.lang.String, java.lang.String, java.lang.String, com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean, java.util.Map, java.lang.String)
     */
    @Override
    public int updateFormRecord(String userID, String tableCode, String pkCode, BPM2FormRecordBean oldRecord, Map<String, String> columnValues, String limitsExpr) throws Exception {
        try {
            // Two maps are built: one with only the changed columns for the update, and one with
            // every submitted column for the history record. Both use upper-cased keys.
            Map<String, String> updateColumnValues = new HashMap<String, String>();
            Map<String, String> allColumnValues = new HashMap<String, String>();

            // Keys are copied to a list so they can be walked by index.
            List<String> columnCodeList = new ArrayList<String>(columnValues.keySet());

            for (int itemIdx = 0; itemIdx < columnCodeList.size(); itemIdx++) {
                String columnCode = columnCodeList.get(itemIdx);
                String newValue = columnValues.get(columnCode);
                BPM2ItemDefineBean oldItemBean = oldRecord.getColumn(columnCode);

                // 查找变动列
                if ((oldItemBean != null) && (oldItemBean.getValue() != null)) {
                    if (!oldItemBean.getValue().equals(newValue)) {
                        updateColumnValues.put(columnCode.toUpperCase(), newValue);
                    }
                } else {
                    updateColumnValues.put(columnCode.toUpperCase(), newValue);
                }

                allColumnValues.put(columnCode.toUpperCase(), newValue);
            }

            // When nothing changed, neither history nor an update is written, and the method falls
            // through to return 0.
            if (updateColumnValues.size() > 0) {
                // The record ID is stored under pkCode as given, not upper-cased, so history
                // carries the key even when it was not submitted.
                allColumnValues.put(pkCode, oldRecord.getRecordID());
                // 保存历史数据
                jdbcService.saveHistRecord(tableCode, allColumnValues, "edit", "update", userID);

                String curTime = DateTimeUtil.convertDateToStr(new Date());

                // Keys were upper-cased above, so this removes the key column only when pkCode is
                // itself upper case. The audit values are added after the removal.
                updateColumnValues.remove(pkCode);
                updateColumnValues.put("UPDATE_TIME", curTime);
                updateColumnValues.put("UPDATE_BY", userID);

                // 更新记录
                return jdbcService.updateRecord(tableCode, updateColumnValues, limitsExpr);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }

        // Reached only when no column changed.
        return 0;
    }

    /**
     * (non-Javadoc)
     *
     * @param userID
     * @param tableCode
     * @param pkCode
     * @param oldRecord
     * @param itemList
     * @param limitsExpr
     * @return
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#updateFormRecord(java.lang.String, java.lang.String, java.lang.String, com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean, java.util.List, java.lang.String)
     */
    @Override
    public int updateFormRecord(String userID, String tableCode, String pkCode, BPM2FormRecordBean oldRecord, List<BPM2ItemDefineBean> itemList, String limitsExpr) throws Exception {
        try {
            // Same logic as the map-based overload, but the new values and column codes come from
            // the items; the old value is looked up with the item code as given, before
            // upper-casing.
            Map<String, String> updateColumnValues = new HashMap<String, String>();
            Map<String, String> allColumnValues = new HashMap<String, String>();

            for (int itemIdx = 0; itemIdx < itemList.size(); itemIdx++) {
                BPM2ItemDefineBean itemBean = itemList.get(itemIdx);
                BPM2ItemDefineBean oldItemBean = oldRecord.getColumn(itemBean.getCode());

                // 查找变动列
                if ((oldItemBean != null) && (oldItemBean.getValue() != null)) {
                    if (!oldItemBean.getValue().equals(itemBean.getValue())) {
                        updateColumnValues.put(itemBean.getCode().toUpperCase(), itemBean.getValue());
                    }
                } else {
                    updateColumnValues.put(itemBean.getCode().toUpperCase(), itemBean.getValue());
                }

                allColumnValues.put(itemBean.getCode().toUpperCase(), itemBean.getValue());
            }

            // As in the map overload, an unchanged record returns 0 with no history or update.
            if (updateColumnValues.size() > 0) {
                allColumnValues.put(pkCode, oldRecord.getRecordID());
                // 保存历史数据
                jdbcService.saveHistRecord(tableCode, allColumnValues, "edit", "update", userID);

                String curTime = DateTimeUtil.convertDateToStr(new Date());

                // The key column is removed only when pkCode matches an upper-cased item code, and
                // the audit values are then set with a fresh timestamp.
                updateColumnValues.remove(pkCode);
                updateColumnValues.put("UPDATE_TIME", curTime);
                updateColumnValues.put("UPDATE_BY", userID);

                // 更新记录
                return jdbcService.updateRecord(tableCode, updateColumnValues, limitsExpr);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }

        // Reached only when no item value changed.
        return 0;
    }

    /**
     * (non-Javadoc)
     *
     * @param tableCode
     * @param pkItem
     * @param recordID
     * @throws Exception
     * @see com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService#deleteFormRecord(java.lang.String, com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean, java.lang.String)
     */
    @Override
    public void deleteFormRecord(String tableCode, BPM2ItemDefineBean pkItem, String recordID) throws Exception {
        try {
            // Same key resolution as the read methods: the given item, else the table's key field,
            // else "ID".
            if (pkItem == null) {
                pkItem = getPKItem(tableCode);
            }

            String pkCode = "ID";

            if (pkItem != null) {
                pkCode = pkItem.getCode();
            }

            // When the physical table does not exist the call returns quietly, with no error and
            // nothing deleted.
            if (jdbcService.isTableExist(tableCode)) {
                // 删除记录
                this.bpm2FormDefineDaoJdbc.deleteFormRecord(tableCode, pkCode, recordID);
            }
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex.getMessage());
        }
    }
}
