/*
 * Serves dynamic table definitions: table, field, option and option-namespace records are read and
 * written through a Hibernate DAO or a JDBC DAO, while the physical database tables they describe
 * are created and altered through a JDBC service. Most methods pass straight through to one DAO
 * call and wrap it so that any exception is logged by message and rethrown unchanged. New table
 * and field records get their IDs from the sequence service before saving, and enableTable turns a
 * stored definition into real DDL, adding columns and marking records enabled. getNewOptionID
 * builds hierarchical option IDs by appending a two-character counter of digits and capital
 * letters to the parent ID. The four collaborators are set through setters and must be in place
 * before the service methods are used.
 */
package com.garvatia.acrm.dfl2.config.table.services;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate;
import com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoJdbc;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DFL2DataService implements IDFL2DataService {
    
    /**
     * Shared by all instances; every catch block logs only the exception message here, so the
     * stack trace travels only with the rethrown exception.
     */
    private static Logger logger = Logger.getLogger(DFL2DataService.class);

    /**
     * Used for entity reads and writes of tables, fields, options and namespaces; stays null until
     * its setter is called.
     */
    private IDFL2DataDaoHibernate dfl2DataDaoHibernate = null;
    /**
     * Used for the relation list queries over tables and for the key-based option deletes.
     */
    private IDFL2DataDaoJdbc dfl2DataDaoJdbc = null;
    /**
     * Issues new IDs for table and field records and creates per-table key sequences in
     * enableTable.
     */
    private ISequenceService sequenceService = null;
    /**
     * Runs raw SQL: the DDL and column checks in enableTable and the MAX(ID) query in
     * getNewOptionID.
     */
    private IJDBCService jdbcService = null;
    
    public IDFL2DataDaoHibernate getDfl2DataDaoHibernate() {
        return dfl2DataDaoHibernate;
    }

    public void setDfl2DataDaoHibernate(IDFL2DataDaoHibernate dfl2DataDaoHibernate) {
        this.dfl2DataDaoHibernate = dfl2DataDaoHibernate;
    }
    
    public IDFL2DataDaoJdbc getDfl2DataDaoJdbc() {
		return dfl2DataDaoJdbc;
	}

	public void setDfl2DataDaoJdbc(IDFL2DataDaoJdbc dfl2DataDaoJdbc) {
		this.dfl2DataDaoJdbc = dfl2DataDaoJdbc;
	}

	public ISequenceService getSequenceService() {
        return sequenceService;
    }

    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    public IJDBCService getJdbcService() {
        return jdbcService;
    }

    public void setJdbcService(IJDBCService jdbcService) {
        this.jdbcService = jdbcService;
    }

    /**
     * Delegates to the JDBC DAO; the catch block, repeated in every method here, logs the message
     * and rethrows the same exception, so callers see the DAO's failure unchanged.
     */
    public List<DFL2TableBean> getTableList(String tableCode, String tableType, String state, String userID, Pager pager) throws Exception {
        try {
            return this.dfl2DataDaoJdbc.getTableList(tableCode, tableType, state, userID, pager);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Direct children are filtered by type and state; the indirect variant below takes no type
     * filter.
     */
    public List<DFL2TableBean> getDirectChildTableList(String tableCode, String tableType,String state) throws Exception {
        try { 
            return this.dfl2DataDaoJdbc.getDirectChildTableList(tableCode, tableType, state);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public List<DFL2TableBean> getIndirectChildTableList(String tableCode, String state) throws Exception {
        try { 
            return this.dfl2DataDaoJdbc.getIndirectChildTableList(tableCode, state);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Parents are filtered by the isVirtual flag exactly as the caller passes it.
     */
    public List<DFL2TableBean> getDirectParentTableList(String tableCode, String isVirtual) throws Exception {
        try { 
            return this.dfl2DataDaoJdbc.getDirectParentTableList(tableCode, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2TableBean getRelationTableBean(String tableCode1, String tableCode2) throws Exception {
        try { 
            return this.dfl2DataDaoJdbc.getRelationTableBean(tableCode1, tableCode2);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Single-entity lookups by ID or code go through the Hibernate DAO, unlike the relation lists
     * above, which use the JDBC DAO.
     */
    public DFL2TableBean getTableBeanByID(Long tableID) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getTableBeanByID(tableID);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * getPkFieldBeanByCode builds on this same lookup by table code.
     */
    public DFL2TableBean getTableBeanByTabCode(String tableCode) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getTableBeanByTabCode(tableCode);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * A null ID marks a new record: one value is drawn from the DFL2_TABLE sequence and parsed
     * with Long.valueOf before the save, so a non-numeric sequence value throws
     * NumberFormatException. A bean that already has an ID is saved as it is.
     */
    public void saveOrUpdateTableBean(DFL2TableBean tableBean) throws Exception {
        try {
            if(tableBean.getId() == null) {
                String tableID = this.sequenceService.getNewSeq("DFL2_TABLE", 1);
                tableBean.setId(Long.valueOf(tableID));
            }
            
            this.dfl2DataDaoHibernate.saveOrUpdateTableBean(tableBean);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Deletes the given bean directly, with no lookup and no null check, unlike the Long overload
     * below.
     */
    public void deleteTableBean(DFL2TableBean tableBean) throws Exception {
        try {
        	this.dfl2DataDaoHibernate.deleteTableBean(tableBean);        	
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Looks the record up first, so an unknown ID is a silent no-op instead of a DAO delete with
     * nothing to remove.
     */
    public void deleteTableBean(Long tableID) throws Exception {
        try {
            DFL2TableBean tableBean = this.dfl2DataDaoHibernate.getTableBeanByID(tableID);
            if(tableBean != null) {
               this.dfl2DataDaoHibernate.deleteTableBean(tableBean); 
            }
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Each entry has the form id:seqNum, e.g. "105:3" loads table 105 and sets its sequence number
     * to 3. Entries that do not split into exactly two parts, such as "105" or "105:3:1", and IDs
     * with no record are skipped. A non-numeric part throws, which ends the loop after earlier
     * entries were already passed to the DAO. A null or empty array does nothing.
     */
    public void orderTables(String[] tableOrder) throws Exception {
        try {
            if(tableOrder != null && tableOrder.length > 0) {
                
                for(String order : tableOrder) {
                    String[] idOrder = order.split(":");
                    if(idOrder.length == 2) {
                        DFL2TableBean tableBean = this.dfl2DataDaoHibernate.getTableBeanByID(Long.valueOf(idOrder[0]));
                        if(tableBean != null) {
                            tableBean.setSeqNum(Integer.parseInt(idOrder[1]));
                            this.dfl2DataDaoHibernate.saveOrUpdateTableBean(tableBean);
                        }
                    }
                }
            }
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Makes a stored table definition real in the database: creates the table and its primary key
     * only when the table does not exist yet, creates a key sequence for the aCRM sequence type,
     * then adds or widens one column per field and finally marks the definition enabled. Because
     * only the creation step depends on existence, calling this again later pushes newly defined
     * fields to an existing table.
     */
    public void enableTable(DFL2TableBean tableBean, List<DFL2FieldBean> fieldBeanList) throws Exception {
        try {
            // 1. 获取主键对象
            DFL2FieldBean pkFieldBean = tableBean.getPKFieldBean();
            // The PK field bean may not be loaded on the passed bean; it is fetched by the stored
            // PK field ID and cached on the bean so the DDL below can read it. If that lookup
            // finds nothing too, the table is built with the fallback ID column.
            if(pkFieldBean == null) { 
                pkFieldBean = this.dfl2DataDaoHibernate.getFieldBeanByID(tableBean.getPkFieldID());
                tableBean.setPKFieldBean(pkFieldBean);
            }
            
            // With no list supplied, the table's fields with isVirtual "0" are loaded, with no
            // filter on isEnabled.
            if(fieldBeanList == null || fieldBeanList.size() == 0) { 
                fieldBeanList = this.dfl2DataDaoHibernate.getFieldList(tableBean.getId(), null, "0");
            }
            
            // Creation and the key constraint are skipped entirely when the table already exists,
            // so an existing table's key and audit columns are never changed here.
            if(this.jdbcService.isTableExist(tableBean.getTableCode()) == false) { 
                StringBuffer sbSql = new StringBuffer(128);
                // 2. 创建实体表
                sbSql.append("CREATE TABLE ").append(tableBean.getTableCode().toUpperCase());
                // The key column type follows the field's data type through the database converter
                // from the application context; only text keys carry the field's length, e.g. a
                // text key of length 20 gets the string type followed by (20) NOT NULL.
                if(tableBean.getPKFieldBean() != null) { 
                    if("datetime".equals(tableBean.getPKFieldBean().getDataType()) == true) {
                        sbSql.append("(").append(tableBean.getPKFieldBean().getFieldCode().toUpperCase()).append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");
                    }
                    else if("number".equals(tableBean.getPKFieldBean().getDataType()) == true) {
                        sbSql.append("(").append(tableBean.getPKFieldBean().getFieldCode().toUpperCase()).append(SmartCRMAppContext.getDbConvert().getDataTypeForLong()).append(" NOT NULL,");
                    }
                    else if("text".equals(tableBean.getPKFieldBean().getDataType()) == true) {
                        sbSql.append("(").append(tableBean.getPKFieldBean().getFieldCode().toUpperCase()).append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(").append(tableBean.getPKFieldBean().getFieldLength()).append(") NOT NULL,");
                    }
                }
                else { 
                    // Without a PK field, the table gets a 32-character string ID column as its
                    // key.
                    sbSql.append("(ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(32) NOT NULL,");
                }
                // Every created table also gets these five audit columns; the closing parenthesis
                // of the column list is appended with BATCH_NUM.
                sbSql.append("CREATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");
                sbSql.append("CREATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(32) NOT NULL,");
                sbSql.append("UPDATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime()).append(" NOT NULL,");
                sbSql.append("UPDATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(32) NOT NULL,");
                sbSql.append("BATCH_NUM ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(null)).append("(16))");
                String strSql = sbSql.toString();
                this.jdbcService.executeSQL(strSql);
                // The buffer is emptied so it can be reused for the ALTER statement.
                sbSql.delete(0, sbSql.length());
                // 3. 为实体表创建主键约束
                sbSql.append("ALTER TABLE ").append(tableBean.getTableCode().toUpperCase());
                // The constraint name is PK_ followed by the upper-cased table code, e.g.
                // PK_CUSTOMER for the table code customer.
                sbSql.append(" ADD CONSTRAINT PK_").append(tableBean.getTableCode().toUpperCase());
                if(tableBean.getPKFieldBean() != null) { 
                    sbSql.append(" PRIMARY KEY(").append(tableBean.getPKFieldBean().getFieldCode().toUpperCase()).append(")");
                }
                else { 
                    sbSql.append(" PRIMARY KEY(ID)");
                }
                strSql = sbSql.toString();
                this.jdbcService.executeSQL(strSql);
                sbSql = null;
             } 
            // 4. 创建实体表主键序列
            if(DFL2Constants.TABLE_seqType_aCRM.equals(tableBean.getSeqType()) == true) {
                this.sequenceService.createSeq(tableBean.getTableCode(), 
                        tableBean.getSeqName(), 
                        tableBean.getSeqType(), 
                        tableBean.getPkFormat().intValue());
            }
            // 5. 为实体表添加字段
            Collections.sort(fieldBeanList);
            // Fields are sorted by their own natural ordering first, so any new columns are added
            // in that order.
            for(int iFieldIdx = 0; iFieldIdx < fieldBeanList.size(); iFieldIdx ++) { 
                DFL2FieldBean fieldBean = fieldBeanList.get(iFieldIdx);
                // 5.1 系统跳过主键
                if(tableBean.getPKFieldBean() != null && fieldBean.getFieldCode().equals(tableBean.getPKFieldBean().getFieldCode()) == true) { 
                    continue;
                }
                // 5.2 对于非日期型的字段，根据定义的长度和数据库字段是否匹配进行更新(新增/保存)
                // 5.3 对于日期型，则忽略字段长度
                int nColumnLen = this.jdbcService.getColumnLen(tableBean.getTableCode(), fieldBean.getFieldCode());
                // A positive length from getColumnLen means the column already exists; zero or
                // less is taken as absent and leads to addColumn.
                if(nColumnLen > 0) { 
                    // Existing datetime columns are left as they are, since their length is not
                    // compared.
                    if("datetime".equals(fieldBean.getDataType()) == true) { 
                        continue;
                    }
                    // 5.2 修改字段长度
                    if(fieldBean.getFieldLength().intValue() > nColumnLen) { 
                        // Columns are only ever widened: a defined length of 50 over an existing
                        // 30 triggers updateColumn, while a defined length of 20 leaves the column
                        // at 30.
                        this.jdbcService.updateColumn(tableBean.getTableCode(), 
                                fieldBean.getFieldCode(), 
                                fieldBean.getDataType(),
                                fieldBean.getFieldLength(), 
                                fieldBean.getDecimalLength());
                    }
                }
                else { 
                    // Only fields whose column had to be added are flagged enabled and saved here;
                    // fields that already had a column keep their stored flag.
                    this.jdbcService.addColumn(tableBean.getTableCode(), 
                            fieldBean.getFieldCode(), 
                            fieldBean.getDataType(),
                            fieldBean.getFieldLength(), 
                            fieldBean.getDecimalLength());
                    // 更新为已启用
                    fieldBean.setIsEnabled("1");
                    this.dfl2DataDaoHibernate.saveOrUpdateFieldBean(fieldBean);
                }
            }
            
            // 更新表为已启用
            DFL2TableBean tableDefine = this.dfl2DataDaoHibernate.getTableBeanByID(tableBean.getId());
            // The stored definition is reloaded by ID and flagged last, so if any DDL step above
            // throws, the table is left not enabled.
            tableDefine.setIsEnabled("1");
            this.dfl2DataDaoHibernate.saveOrUpdateTableBean(tableDefine);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * The filters pass through as given, e.g. enableTable calls the DAO's version with null for
     * isEnabled and "0" for isVirtual.
     */
    public List<DFL2FieldBean> getFieldList(Long tableID,
            String isEnabled, String isVirtual) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getFieldList(tableID, 
                    isEnabled, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public List<DFL2FieldBean> getFieldListByTabCode(String tableCode, String isEnabled, String isVirtual) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getFieldListByTabCode(tableCode, isEnabled, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
     
    public List<DFL2FieldBean> getFieldListByNamespaceID(String optionNamespaceID) throws Exception { 
        try {
            return this.dfl2DataDaoHibernate.getFieldListByNamespaceID(optionNamespaceID);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Overload by table ID; the next one takes the table code instead, and both are handled by the
     * Hibernate DAO.
     */
    public List<DFL2FieldBean> getRefFieldList(Long tableID, String isEnabled, String isVirtual) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getRefFieldList(tableID, isEnabled, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public List<DFL2FieldBean> getRefFieldList(String tableCode, String isEnabled, String isVirtual) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getRefFieldList(tableCode, isEnabled, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public List<DFL2FieldBean> getTableRefFieldBean(Long tableID, String refTableCode, String refRelaFieldCode, String isVirtual) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getTableRefFieldBean(tableID, refTableCode, refRelaFieldCode, isVirtual);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2FieldBean getFieldBeanByID(Long fieldID) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getFieldBeanByID(fieldID);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Field lookups by ID, by table ID plus field code, or by table code plus field code all use
     * the Hibernate DAO.
     */
    public DFL2FieldBean getFieldBeanByCode(Long tableID, String fieldCode) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getFieldBeanByCode(tableID, fieldCode);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2FieldBean getFieldBeanByTabCode(String tableCode, String fieldCode) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getFieldBeanByTabCode(tableCode, fieldCode);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Two-step lookup: the table by code, then its PK field by the stored PK field ID; returns
     * null when the table is missing or has no PK field ID.
     */
    public DFL2FieldBean getPkFieldBeanByCode(String tableCode) throws Exception {
        try {
        	DFL2FieldBean pkFieldBean = null;
        	DFL2TableBean tableBean = this.dfl2DataDaoHibernate.getTableBeanByTabCode(tableCode);
            if (tableBean != null && tableBean.getPkFieldID() != null) {
            	pkFieldBean = this.dfl2DataDaoHibernate.getFieldBeanByID(tableBean.getPkFieldID());
            }
            return pkFieldBean;
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Same ID rule as saveOrUpdateTableBean, but drawn from the DFL2_TABLE_FIELD sequence.
     */
    public void saveOrUpdateFieldBean(DFL2FieldBean fieldBean) throws Exception {
        try {
            if(fieldBean.getId() == null) {
                String fieldID = this.sequenceService.getNewSeq("DFL2_TABLE_FIELD", 1);
                fieldBean.setId(Long.valueOf(fieldID));
            }
            
            this.dfl2DataDaoHibernate.saveOrUpdateFieldBean(fieldBean);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * A null bean is ignored; the Long overload below instead looks the field up and ignores
     * unknown IDs.
     */
    public void deleteFiledBean(DFL2FieldBean fieldBean) throws Exception {
        try {
        	if (fieldBean != null) {
            	this.dfl2DataDaoHibernate.deleteFiledBean(fieldBean);        		
        	}
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public void deleteFiledBean(Long fieldID) throws Exception { 
        try {
            DFL2FieldBean fieldBean = this.dfl2DataDaoHibernate.getFieldBeanByID(fieldID);
            if(fieldBean != null) { 
                this.dfl2DataDaoHibernate.deleteFiledBean(fieldBean);
            }
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Same id:seqNum format and skipping rules as orderTables, applied to field records.
     */
    public void orderFields(String[] fieldOrder) throws Exception {
        try {
            if(fieldOrder != null && fieldOrder.length > 0) { 
                for(String order : fieldOrder) {
                    String[] idOrder = order.split(":");
                    if(idOrder.length == 2) {
                        DFL2FieldBean fieldBean = this.dfl2DataDaoHibernate.getFieldBeanByID(Long.valueOf(idOrder[0]));
                        if(fieldBean != null) {
                            fieldBean.setSeqNum(Integer.parseInt(idOrder[1]));
                            this.dfl2DataDaoHibernate.saveOrUpdateFieldBean(fieldBean);
                        }
                    }
                }
            }
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }

    /**
     * All filters and the pager go straight to the Hibernate DAO.
     */
    public List<DFL2OptionBean> getOptionList(String parentID,  Long fieldID, String nameSpaceID, String ownerType, String isEnabled, Pager pager) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getOptionList(parentID, fieldID, nameSpaceID, ownerType, isEnabled, pager);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public List<DFL2OptionBean> getAllChildOptionListByParentID(String parentID,  Long fieldID, String nameSpaceID, String ownerType) throws Exception {
        try { 
            return this.dfl2DataDaoHibernate.getAllChildOptionListByParentID(parentID, fieldID, nameSpaceID, ownerType);
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2OptionBean getOptionBean(Long fieldID, String optionID, String namespaceID) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getOptionBean(fieldID, optionID, namespaceID);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Unlike table and field saves, no ID is assigned here; the bean is saved with whatever ID it
     * carries, and getNewOptionID below produces IDs in the option scheme.
     */
    public void saveOrUpdateOptionBean(DFL2OptionBean optionBean) throws Exception {
        try {
            this.dfl2DataDaoHibernate.saveOrUpdateOptionBean(optionBean);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public void deleteOptionBean(DFL2OptionBean optionBean) throws Exception {
        try {
            this.dfl2DataDaoHibernate.deleteOptionBean(optionBean);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Deletes by key through the JDBC DAO rather than loading the entity first as the bean
     * overload's callers must.
     */
    public void deleteOptionBean(Long fieldID, String optionID, String namespaceID) throws Exception {
        try {
            this.dfl2DataDaoJdbc.deleteOptionBean(fieldID, optionID, namespaceID);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Child removal is a separate call from deleteOptionBean, also keyed by field, option and
     * namespace through the JDBC DAO.
     */
    public void deleteChildOptions(Long fieldID, String optionID, String namespaceID) throws Exception {
        try {
            this.dfl2DataDaoJdbc.deleteChildOptions(fieldID, optionID, namespaceID);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Namespace reads and writes all go through the Hibernate DAO; namespace IDs are strings, not
     * Long values.
     */
    public List<DFL2OptionNamespaceBean> getOptionNamespaceList() throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getOptionNamespaceList();
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2OptionNamespaceBean getOptionNamespaceBeanByID(String namespaceID) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getOptionNamespaceBeanByID(namespaceID);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public DFL2OptionNamespaceBean getOptionNamespaceBeanByName(String namespaceName) throws Exception {
        try {
            return this.dfl2DataDaoHibernate.getOptionNamespaceBeanByName(namespaceName);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    public void saveOrUpdateOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception {
        try {
            this.dfl2DataDaoHibernate.saveOrUpdateOptionNamespaceBean(namespaceBean);
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Unknown namespace IDs are ignored.
     */
    public void deleteOptionNamespaceBean(String namespaceID) throws Exception {
        try {
            DFL2OptionNamespaceBean namespaceBean = this.dfl2DataDaoHibernate.getOptionNamespaceBeanByID(namespaceID);
            if(namespaceBean != null) {
                this.dfl2DataDaoHibernate.deleteOptionNamespaceBean(namespaceBean);
            }
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    /**
     * Same id:seqNum format as orderTables, except the namespace ID stays a string and is not
     * parsed, so only the sequence part can throw NumberFormatException.
     */
    public void orderOptionNamespaces(String[] namespaceOrder) throws Exception {
        try {
            if(namespaceOrder != null && namespaceOrder.length > 0) { 
                for(String order : namespaceOrder) {
                    String[] idOrder = order.split(":");
                    if(idOrder.length == 2) {
                        DFL2OptionNamespaceBean namespaceBean = this.dfl2DataDaoHibernate.getOptionNamespaceBeanByID(idOrder[0]);
                        if(namespaceBean != null) {
                            namespaceBean.setSeqNum(Integer.parseInt(idOrder[1]));
                            this.dfl2DataDaoHibernate.saveOrUpdateOptionNamespaceBean(namespaceBean);
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }
    
    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSqlLiteral(String value) {
        // Doubling each single quote keeps a value inside the quoted literal it is placed in, e.g.
        // O'Neil becomes O''Neil; null passes through and the concatenation then writes it as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Builds the next child option ID under parentID: it reads the largest existing ID among
     * options of the same field, parent and namespace, takes its last two characters as the
     * sibling counter, increments that counter and prefixes the parent ID. With no existing child
     * the counter starts from 00, which yields 01.
     */
    public String getNewOptionID(Long fieldID, String parentID, String namespaceID) throws Exception { 
        String strSqlMaxNode = "SELECT MAX(ID) AS MAX_NODE_ID FROM DFL2_TABLE_FIELD_OPTION";
        strSqlMaxNode += " WHERE FIELD_ID=" + String.valueOf(fieldID);
        strSqlMaxNode += " AND PARENT_ID='" + escapeSqlLiteral(parentID) + "'";
        strSqlMaxNode += " AND NAMESPACE_ID='" + escapeSqlLiteral(namespaceID) + "'";
        
        try {
            List<Map<String, Object>> rst = this.jdbcService.selectForList(strSqlMaxNode);
            String strMaxNodeID = null;
            // A missing row, a null value, or a value whose text is null or empty all leave
            // strMaxNodeID null, which means no sibling exists yet.
            if(rst != null && rst.size() > 0) { 
                Map<String, Object> recordMap = rst.get(0);
                Object objValue = recordMap.get("MAX_NODE_ID");
                if(objValue != null) { 
                    String strValue = objValue.toString().trim();
                    if("null".equals(strValue) == false && strValue.length() > 0) { 
                        strMaxNodeID = strValue;
                    }
                }
            }
            rst.clear();
            rst = null;
            String oldSubNodeID = null;
            String strNewNodeID = null;
            
            // The counter is the last two characters of the max ID, or the whole ID when it is one
            // character long, e.g. max ID 0103 gives counter 03.
            if(strMaxNodeID != null) {
                if(strMaxNodeID.length() < 2) {
                    oldSubNodeID = strMaxNodeID;
                }
                else {
                    oldSubNodeID = strMaxNodeID.substring(strMaxNodeID.length() - 2);
                }
            }
            else {
            	oldSubNodeID = "00";
            }
            
            if(oldSubNodeID != null) {
                // The counter is incremented from its rightmost character: 0-8 and A-Y step up by
                // one and stop, 9 becomes A and stops, and Z becomes 0 and carries to the
                // character on its left. Any other character is left as it is and the carry moves
                // left. E.g. 09 becomes 0A, 0Z becomes 10, and ZZ becomes 00, since there is no
                // position left to carry into.
                char[] charSubID = oldSubNodeID.toCharArray();
                for(int i = charSubID.length; i > 0 ; i--) {
                    int charI = charSubID[i - 1];
                    if((charI >= 48 && charI < 57) || (charI >=65 && charI < 90)) {
                        charSubID[i - 1] ++;
                        break;
                    }
                    else if(charI == 57) {
                        //9 之后接 A
                        charSubID[i - 1] = 65;
                        break;
                    }
                    else if(charI == 90) {
                      //Z 归零并向前一位进位
                        charSubID[i - 1] = 48;
                    }
                }  
                
                // A parent ID shorter than two characters is treated as the root, so the counter
                // alone is the new ID; otherwise the counter is appended, e.g. parent 01 with max
                // child 0109 gives 010A.
                if(parentID.length() < 2) {
                    strNewNodeID = String.valueOf(charSubID);
                    return strNewNodeID;
                }
                
                strNewNodeID = parentID + String.valueOf(charSubID);
                return strNewNodeID;
            }
            
            return strNewNodeID;
        }
        catch(Exception ex) { 
            logger.error(ex.getMessage());
            throw ex;
        }
    }
}
