/*
 * Sets up and maintains the storage behind business-process definitions, and passes definition and
 * action reads and writes to a DAO. createBPMDataTable does the main work. It creates a physical
 * table, its sequence and its key constraints through JDBC. It then records table, form group,
 * form, save action, field and hidden form item metadata through DFL2 services fetched from the
 * Spring context. Last, it writes the new form ID back onto the definition. The other methods wrap
 * single DAO calls: they log any failure and rethrow a new Exception carrying only the message.
 * All three collaborator fields start null, so their setters must be called before any method here
 * runs. addDefinition assigns the dataFormCode that createBPMDataTable later uses as the table
 * name.
 */
package com.garvatia.acrm.bpm2.service.impl;

import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2FormUtil;
import com.garvatia.acrm.bpm2.dao.api.IBPM2DefinitionDaoHibernate;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tags.ResourceUtil;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class BPM2DefinitionService implements IBPM2DefinitionService {
	
	/**
	 * The logger is keyed on the interface's class name, so log output from this implementation
	 * appears under the interface's category.
	 */
	private static Logger logger = Logger.getLogger(IBPM2DefinitionService.class.getName());
	
	/**
	 * Persists definitions and their actions. createBPMDataTable also uses it to store the
	 * resolved form code and form ID back on the definition.
	 */
	private IBPM2DefinitionDaoHibernate bpm2DaoHibernate = null;
	/**
	 * Used by createBPMDataTable to test whether the table exists, to run the CREATE/ALTER
	 * statements, and to drop a table this call created when a later step fails.
	 */
	private IJDBCService jdbcService = null;
	/**
	 * Supplies new definition IDs in addDefinition and creates the per-table sequence after CREATE
	 * TABLE.
	 */
	private ISequenceService sequenceService = null;
	
	
	public IBPM2DefinitionDaoHibernate getBpm2DaoHibernate() {
		return bpm2DaoHibernate;
	}

	public void setBpm2DaoHibernate(IBPM2DefinitionDaoHibernate bpm2DaoHibernate) {
		this.bpm2DaoHibernate = bpm2DaoHibernate;
	}
	
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}
	
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 创建数据表
	 * @param definition 流程配置信息
	 * @param locale 区域语言
	 * @return 表单配置信息
	 */
	@SuppressWarnings("unchecked")
	public BPM2FormDefineBean createBPMDataTable(BPM2DefinitionPO definition, Locale locale) throws Exception {
		// These three services are looked up by bean name on every call instead of being injected,
		// so they must be registered in the Spring context under exactly these names.
		IDFL2FormService dfl2FormService = (IDFL2FormService)SpringContextUtil.getBean("dfl2FormService");
		IDFL2DataService dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
		IAccreditService accreditService = (IAccreditService)SpringContextUtil.getBean("accreditService");
		Long dataFormID = definition.getDataFormID();
		StringBuffer sbSql = new StringBuffer(128);
		String strSql = null;
		DFL2TableBean tableBean = null;
		DFL2FormGroupBean formGroupBean = null;
		DFL2FormBean formBean = null;
		DFL2FormActionBean formActionBean = null;
		DFL2FormItemBean formItemBean = null;
		DFL2FormItemFieldBean itemFieldBean = null;
		List<DFL2FormItemFieldBean> itemFieldList = null;
		DFL2FieldBean fieldBean = null;
		BPM2FormDefineBean bpm2FormBean = null;
		// Set only after CREATE TABLE succeeds, so the catch block drops the table only when this
		// call created it and never drops one that already existed.
		boolean bTableCreated = false;
		
		try {
			//首先检查是否已经有指定的表单存在
			//如果有已经存在的表单定义，则直接返回，不需要创建新的内容
			if(dataFormID != null) {
				// If the definition already points to a form that still exists, nothing is
				// created. The definition's code is resynced and a bean describing that form is
				// returned. When the ID is set but no form is found, control falls through to the
				// full creation path.
				formBean = dfl2FormService.getFormBeanByID(dataFormID);
				if(formBean != null) {
					// The stored data code is overwritten with the code of the table the form is
					// really bound to, so later lookups by code reach that table.
					definition.setDataFormCode(formBean.getTableBean().getTableCode());
					this.bpm2DaoHibernate.updateDefinition(definition);
					
					bpm2FormBean = new BPM2FormDefineBean();
					bpm2FormBean.setFormID(formBean.getId());
					bpm2FormBean.setTableCode(formBean.getTableBean().getTableCode());
					bpm2FormBean.setTableName(formBean.getTableBean().getTableName(locale));
					// On this path the state mirrors the form's enabled flag. The creation path
					// below always reports "1".
					bpm2FormBean.setState(formBean.getIsEnabled());
					bpm2FormBean.setRowCols(formBean.getRowCols());
					// The PK item is built only when the table has a PK field ID but no loaded PK
					// field bean. In that case the field is fetched by ID and converted; otherwise
					// setPKItem is not called.
					if(formBean.getTableBean() != null && formBean.getTableBean().getPkFieldID() != null) {
						if(formBean.getTableBean().getPKFieldBean() == null) {
							DFL2FieldBean pkFieldBean = 
								dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
							BPM2ItemDefineBean pkItem = 
								BPM2FormUtil.convertFieldToBPM2Item(pkFieldBean); 
							bpm2FormBean.setPKItem(pkItem);
						}
					}
					bpm2FormBean.setTableBean(formBean.getTableBean());
					bpm2FormBean.setFormBean(formBean);
					
					return bpm2FormBean;
				}
			}
			
			//判断表是否已经存在
			boolean bTableExist = this.jdbcService.isTableExist(definition.getDataFormCode());
			// DDL runs only when the table is missing. If the table already exists, the CREATE,
			// the sequence and the constraints are all skipped, and only the metadata steps below
			// run against it.
			if(!bTableExist) {
				//创建表语句
				sbSql.append("CREATE TABLE ").append(definition.getDataFormCode()).append("(");
				// Column types come from the database-specific converter; the length is appended
				// as text. For example, a converter that returns VARCHAR2 gives "ID VARCHAR2(16)
				// NOT NULL,". The final TASK_ID column closes the parenthesis.
				sbSql.append("ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(16) NOT NULL,");
				sbSql.append("CREATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime())
					.append(" NOT NULL,");
				sbSql.append("CREATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(32) NOT NULL,");
				sbSql.append("UPDATE_TIME ").append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime())
					.append(" NOT NULL,");
				sbSql.append("UPDATE_BY ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(32) NOT NULL,");
				sbSql.append("BATCH_NUM ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(16),");
				sbSql.append("CUST_ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(32),");
				sbSql.append("INST_ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(16),");
				sbSql.append("TASK_ID ").append(SmartCRMAppContext.getDbConvert().getDataTypeForString(""))
					.append("(16))");
				strSql = sbSql.toString();
				// If this statement throws, bTableCreated stays false and the catch block leaves
				// the database untouched.
				this.jdbcService.executeSQL(strSql);
				bTableCreated = true;
				
				//创建相应的SEQ
				this.sequenceService.createSeq(definition.getDataFormCode(), 1);
				
				//添加主键约束
				sbSql.delete(0, sbSql.length());
				// The shared buffer is emptied before each statement. The primary key constraint
				// is named PK_ plus the table code; for BPM_DATA_42 that is PK_BPM_DATA_42.
				sbSql.append("ALTER TABLE ").append(definition.getDataFormCode());
				sbSql.append(" ADD CONSTRAINT ")
					.append("PK_").append(definition.getDataFormCode());
				sbSql.append(" PRIMARY KEY(ID)");
				strSql = sbSql.toString();
				this.jdbcService.executeSQL(strSql);
				
				//添加外键约束
				//INST_ID
				sbSql.delete(0, sbSql.length());
				// With ON DELETE CASCADE, deleting a row in TBL_BPM_INSTANCE also deletes the data
				// rows tied to that instance. For BPM_DATA_42 the constraint is
				// FK_BPM_DATA_42_INSTID.
				sbSql.append("ALTER TABLE ").append(definition.getDataFormCode());
				sbSql.append(" ADD CONSTRAINT ")
					.append("FK_").append(definition.getDataFormCode())
					.append("_INSTID");
				sbSql.append(" FOREIGN KEY(INST_ID)");
				sbSql.append(" REFERENCES TBL_BPM_INSTANCE(INST_ID) ON DELETE CASCADE");
				strSql = sbSql.toString();
				this.jdbcService.executeSQL(strSql);
				
				//CUST_ID
				sbSql.delete(0, sbSql.length());
				// CUST_ID gets the same cascading link to TBL_CUSTOMER, so removing a customer
				// removes its rows in this table.
				sbSql.append("ALTER TABLE ").append(definition.getDataFormCode());
				sbSql.append(" ADD CONSTRAINT ")
					.append("FK_").append(definition.getDataFormCode())
					.append("_CUSTID");
				sbSql.append(" FOREIGN KEY(CUST_ID)");
				sbSql.append(" REFERENCES TBL_CUSTOMER(CUST_ID) ON DELETE CASCADE");
				strSql = sbSql.toString();
				this.jdbcService.executeSQL(strSql);
				
				sbSql = null;
			}
			
			//检查数据表定义信息
			tableBean = dfl2DataService.getTableBeanByTabCode(definition.getDataFormCode());
			// Table metadata is looked up by code and reused if found, even when the physical
			// table was just created. A new record is made only when none exists.
			if(tableBean == null) {
				//不存在，创建新的表定义
				tableBean = new DFL2TableBean();
				tableBean.setCreateTime(new Date());
				tableBean.setCreateBy(definition.getDeployUserID());
				tableBean.setUpdateTime(new Date());
				tableBean.setUpdateBy(definition.getDeployUserID());
				tableBean.setIsEnabled("0");
				
				// The next sequence number is the last element's seqNum plus one after sorting
				// with the beans' own ordering. For example, if the sorted list ends with seqNum
				// 9, the new table gets 10; an empty or null list gives 1.
				Integer tableSeqNum = 1;
				List<DFL2TableBean> tableList = dfl2DataService.getTableList(null, null, null, null, null);
				if(tableList != null && tableList.size() > 0) {
					//重新整理顺序号
					Collections.sort(tableList);
					tableSeqNum = tableList.get(tableList.size() - 1).getSeqNum() + 1;
				}
				
				tableBean.setSeqNum(tableSeqNum);
				tableBean.setTableCode(definition.getDataFormCode());
				tableBean.setTableName(definition.getDefText() + "-数据表");
				// Sequence name rule: a TBL_ prefix becomes SEQ_, a T_ prefix becomes SEQ_, and
				// any other code gets SEQ_ prepended. So TBL_X gives SEQ_X and BPM_DATA_42 gives
				// SEQ_BPM_DATA_42.
				String seqName = "";
				if(tableBean.getTableCode().startsWith("TBL_")) {
					seqName = tableBean.getTableCode().replaceFirst("TBL_", "SEQ_");
				} else if(tableBean.getTableCode().startsWith("T_")) {
					seqName = tableBean.getTableCode().replaceFirst("T_", "SEQ_");
				} else {
					seqName = "SEQ_" + tableBean.getTableCode();
				}
				tableBean.setSeqName(seqName);
				tableBean.setSeqType("0");
				tableBean.setPkFormat(0);
				tableBean.setTableType("entity");
				// The record is saved first; the locale-aware name is then set only on the
				// in-memory bean used for the rest of this call.
				dfl2DataService.saveOrUpdateTableBean(tableBean);
				tableBean.setTableName(tableBean.getTableName(), locale);
			}
			
			//创建表单分组信息
			//这里不检查是否已经存在，直接创建新的分组定义
			formGroupBean = new DFL2FormGroupBean();
			formGroupBean.setCreateTime(new Date());
			formGroupBean.setCreateBy(definition.getDeployUserID());
			formGroupBean.setUpdateTime(new Date());
			formGroupBean.setUpdateBy(definition.getDeployUserID());
			formGroupBean.setIsEnabled("0");
			
			// Group ordering uses the same rule as tables: the highest existing seqNum after
			// sorting plus one, or 1 when no groups exist.
			Integer groupSeqNum = 1;
			List<DFL2FormGroupBean> formGroupList = 
				dfl2FormService.getFormGroupList(null, null, null, null);
			if(formGroupList != null && formGroupList.size() > 0) {
				//重新整理顺序号
				Collections.sort(formGroupList);
				groupSeqNum = formGroupList.get(formGroupList.size() - 1).getSeqNum() + 1;
			}
			
			formGroupBean.setSeqNum(groupSeqNum);
			formGroupBean.setTableBean(tableBean);
			formGroupBean.setGroupName(definition.getDefText() + "-表单分组");
			formGroupBean.setGroupType("bpm");
			// The group must be saved before the grant, because the grant uses the ID that
			// saveOrUpdateFormGroupBean assigns.
			dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);
			formGroupBean.setGroupName(formGroupBean.getGroupName(), locale);
			//创建完成后要做相应的授权
			//默认将创建人与该分组授权
			accreditService.saveUserGrant(definition.getDeployUserID(), formGroupBean.getId().toString(), "formGroup");
			
			//创建表单定义信息
			//直接创建新的表单定义
			formBean = new DFL2FormBean();
			// A new form is always created, disabled ("0") and with one column per row. The
			// action, items and returned bean all reference it.
			formBean.setCreateTime(new Date());
			formBean.setCreateBy(definition.getDeployUserID());
			formBean.setUpdateTime(new Date());
			formBean.setUpdateBy(definition.getDeployUserID());
			formBean.setIsEnabled("0");
			formBean.setSeqNum(1);
			formBean.setFormGroupBean(formGroupBean);
			formBean.setTableBean(tableBean);
			formBean.setFormName(definition.getDefText() + "-表单");
			formBean.setFormType("modify");	//可修改类型
			formBean.setResolveType("form");	//表单呈现
			formBean.setRowCols(1);
			// Saved here so that the action and the items below can point to a persisted form.
			dfl2FormService.saveOrUpdateFormBean(formBean);
			formBean.setFormName(formBean.getFormName(), locale);
			
			//创建保存按钮
			//直接创建按钮，不检测是否已经存在按钮
			formActionBean = new DFL2FormActionBean();
			formActionBean.setCreateTime(new Date());
			formActionBean.setCreateBy(definition.getDeployUserID());
			formActionBean.setUpdateTime(new Date());
			formActionBean.setUpdateBy(definition.getDeployUserID());
			// The save action is enabled ("1"), while the group and form it belongs to are created
			// disabled ("0").
			formActionBean.setIsEnabled("1");
			formActionBean.setSeqNum(1);
			formActionBean.setRemark(null);
			formActionBean.setFormBean(formBean);
			formActionBean.setActionName(
					ResourceUtil.getMessageByKey("dfl2.formAction.actionCode.save", locale));
			formActionBean.setActionType("0");
			formActionBean.setActionCode("save");
			formActionBean.setActionValidateJS(null);
			formActionBean.setActionValidatePreSave(null);
			// Submitting posts the record to the generic DFL2 save endpoint; the result is then
			// shown on the common success page.
			formActionBean.setActionURL("/acrm/dfl2/view/form/saveRecord.action");
			formActionBean.setTargetShowType("1");
			formActionBean.setTargetFormID(null);
			formActionBean.setTargetURL("/acrm/commons/SuccessPage.jsp");
			formActionBean.setShowType("button");
			formActionBean.setShowPosition("default");
			formActionBean.setActionShowCondition(null);
			formActionBean.setIsAction("1");
			formActionBean.setActionIcon(null);
			dfl2FormService.saveOrUpdateFormActionBean(formActionBean);
			formActionBean.setActionName(formActionBean.getActionName(), locale);
			
			//创建ID字段
			//查询是否已经存在
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBean.getId(), "ID");
			if(fieldBean == null) {
			//如果不存在，则创建新的存在
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());
				fieldBean.setCreateBy(definition.getDeployUserID());
				fieldBean.setUpdateTime(new Date());
				fieldBean.setUpdateBy(definition.getDeployUserID());
				fieldBean.setIsEnabled("1");
				fieldBean.setSeqNum(1);
				fieldBean.setTableBean(tableBean);
				fieldBean.setFieldCode("ID");
				fieldBean.setFieldName("数据ID");
				fieldBean.setDataType("text");
				fieldBean.setFieldLength(32);
				fieldBean.setDecimalLength(0);
				fieldBean.setIsMandatory("1");
				fieldBean.setShowType("text");
				fieldBean.setValidateType("0");
				fieldBean.setIsVirtual("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				fieldBean.setFieldName(fieldBean.getFieldName(), locale);
			}
			
			//如果不存在主要字段，则进行设置
			if(tableBean.getPkFieldID() == null) {
				// The ID field becomes the primary key only when the table has none. Because the
				// field bean is also attached to the table bean, the return builder below then
				// finds a loaded PK bean and does not call setPKItem.
				tableBean.setPkFieldID(fieldBean.getId());
				dfl2DataService.saveOrUpdateTableBean(tableBean);
				tableBean.setPKFieldBean(fieldBean);
			}
			
			//建立元素
			formItemBean = new DFL2FormItemBean();
			// Each system column gets one hidden, optional, single-value item. Item seqNum runs 1
			// to 5 in the order ID, BATCH_NUM, CUST_ID, INST_ID, TASK_ID, matching the fields'
			// seqNum.
			formItemBean.setCreateTime(new Date());
			formItemBean.setCreateBy(definition.getDeployUserID());
			formItemBean.setUpdateTime(new Date());
			formItemBean.setUpdateBy(definition.getDeployUserID());
			formItemBean.setSeqNum(1);
			formItemBean.setFormBean(formBean);
			formItemBean.setItemName(fieldBean.getFieldName());
			formItemBean.setAccessType("hidden");
			formItemBean.setWidth(200);
			formItemBean.setColSpan(1);
			formItemBean.setRowSpan(1);
			formItemBean.setIsMandatory("0");
			formItemBean.setItemType("single");
			formItemBean.setShowType(fieldBean.getShowType());
			dfl2FormService.saveOrUpdateFormItemBean(formItemBean);
			formItemBean.setItemName(formItemBean.getItemName(), locale);
			
			//建立属性
			itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId()); 
			// A freshly saved item usually has no field links yet, so one link to the field is
			// made. The empty check stops a second link from being added if the service already
			// created one.
			if(itemFieldList == null || itemFieldList.size() == 0) {
				//不存在对应字段，则创建新的字段
				itemFieldBean = new DFL2FormItemFieldBean();
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(definition.getDeployUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(definition.getDeployUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(formItemBean);
				itemFieldBean.setFieldBean(fieldBean);
				dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}
			
			//创建数据批次号基本信息
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBean.getId(), "BATCH_NUM");
			// BATCH_NUM is optional here, with length 16, matching its nullable 16-wide column in
			// the CREATE TABLE above.
			if(fieldBean == null) {
			//如果不存在，则创建新的存在
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());
				fieldBean.setCreateBy(definition.getDeployUserID());
				fieldBean.setUpdateTime(new Date());
				fieldBean.setUpdateBy(definition.getDeployUserID());
				fieldBean.setIsEnabled("1");
				fieldBean.setSeqNum(2);
				fieldBean.setTableBean(tableBean);
				fieldBean.setFieldCode("BATCH_NUM");
				fieldBean.setFieldName("数据批次号");
				fieldBean.setDataType("text");
				fieldBean.setFieldLength(16);
				fieldBean.setDecimalLength(0);
				fieldBean.setIsMandatory("0");
				fieldBean.setShowType("text");
				fieldBean.setValidateType("0");
				fieldBean.setIsVirtual("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				fieldBean.setFieldName(fieldBean.getFieldName(), locale);
			}
			//建立元素
			formItemBean = new DFL2FormItemBean();
			formItemBean.setCreateTime(new Date());
			formItemBean.setCreateBy(definition.getDeployUserID());
			formItemBean.setUpdateTime(new Date());
			formItemBean.setUpdateBy(definition.getDeployUserID());
			formItemBean.setSeqNum(2);
			formItemBean.setFormBean(formBean);
			formItemBean.setItemName(fieldBean.getFieldName());
			formItemBean.setAccessType("hidden");
			formItemBean.setWidth(200);
			formItemBean.setColSpan(1);
			formItemBean.setRowSpan(1);
			formItemBean.setIsMandatory("0");
			formItemBean.setItemType("single");
			formItemBean.setShowType(fieldBean.getShowType());
			dfl2FormService.saveOrUpdateFormItemBean(formItemBean);
			formItemBean.setItemName(formItemBean.getItemName(), locale);
			
			//建立属性
			itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId()); 
			if(itemFieldList == null || itemFieldList.size() == 0) {
				//不存在对应字段，则创建新的字段
				itemFieldBean = new DFL2FormItemFieldBean();
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(definition.getDeployUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(definition.getDeployUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(formItemBean);
				itemFieldBean.setFieldBean(fieldBean);
				dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}
			
			//创建客户基本信息
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBean.getId(), "CUST_ID");
			// CUST_ID is mandatory in the metadata and carries a direct reference to
			// TBL_CUSTOMER.CUST_ID, matching the foreign key added to the physical table.
			if(fieldBean == null) {
			//如果不存在，则创建新的存在
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());
				fieldBean.setCreateBy(definition.getDeployUserID());
				fieldBean.setUpdateTime(new Date());
				fieldBean.setUpdateBy(definition.getDeployUserID());
				fieldBean.setIsEnabled("1");
				fieldBean.setSeqNum(3);
				fieldBean.setTableBean(tableBean);
				fieldBean.setFieldCode("CUST_ID");
				fieldBean.setFieldName("客户编号");
				fieldBean.setDataType("text");
				fieldBean.setFieldLength(32);
				fieldBean.setDecimalLength(0);
				fieldBean.setIsMandatory("1");
				fieldBean.setShowType("text");
				fieldBean.setValidateType("0");
				fieldBean.setRefTableCode("TBL_CUSTOMER");
				fieldBean.setRefRelaFieldCode("CUST_ID");
				fieldBean.setRefDispFieldCode("CUST_ID");
				fieldBean.setRelationType("direct");
				fieldBean.setIsVirtual("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				fieldBean.setFieldName(fieldBean.getFieldName(), locale);
			}
			//建立元素
			formItemBean = new DFL2FormItemBean();
			formItemBean.setCreateTime(new Date());
			formItemBean.setCreateBy(definition.getDeployUserID());
			formItemBean.setUpdateTime(new Date());
			formItemBean.setUpdateBy(definition.getDeployUserID());
			formItemBean.setSeqNum(3);
			formItemBean.setFormBean(formBean);
			formItemBean.setItemName(fieldBean.getFieldName());
			formItemBean.setAccessType("hidden");
			formItemBean.setWidth(200);
			formItemBean.setColSpan(1);
			formItemBean.setRowSpan(1);
			formItemBean.setIsMandatory("0");
			formItemBean.setItemType("single");
			formItemBean.setShowType(fieldBean.getShowType());
			dfl2FormService.saveOrUpdateFormItemBean(formItemBean);
			formItemBean.setItemName(formItemBean.getItemName(), locale);
			
			//建立属性
			itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId()); 
			if(itemFieldList == null || itemFieldList.size() == 0) {
				//不存在对应字段，则创建新的字段
				itemFieldBean = new DFL2FormItemFieldBean();
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(definition.getDeployUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(definition.getDeployUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(formItemBean);
				itemFieldBean.setFieldBean(fieldBean);
				dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}
			
			//创建案例编号基本信息
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBean.getId(), "INST_ID");
			// INST_ID is mandatory and refers directly to TBL_BPM_INSTANCE.INST_ID, the same
			// target as the cascading foreign key on the column.
			if(fieldBean == null) {
			//如果不存在，则创建新的存在
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());
				fieldBean.setCreateBy(definition.getDeployUserID());
				fieldBean.setUpdateTime(new Date());
				fieldBean.setUpdateBy(definition.getDeployUserID());
				fieldBean.setIsEnabled("1");
				fieldBean.setSeqNum(4);
				fieldBean.setTableBean(tableBean);
				fieldBean.setFieldCode("INST_ID");
				fieldBean.setFieldName("案例编号");
				fieldBean.setDataType("text");
				fieldBean.setFieldLength(16);
				fieldBean.setDecimalLength(0);
				fieldBean.setIsMandatory("1");
				fieldBean.setShowType("text");
				fieldBean.setValidateType("0");
				fieldBean.setRefTableCode("TBL_BPM_INSTANCE");
				fieldBean.setRefRelaFieldCode("INST_ID");
				fieldBean.setRefDispFieldCode("INST_ID");
				fieldBean.setRelationType("direct");
				fieldBean.setIsVirtual("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				fieldBean.setFieldName(fieldBean.getFieldName(), locale);
			}
			//建立元素
			formItemBean = new DFL2FormItemBean();
			formItemBean.setCreateTime(new Date());
			formItemBean.setCreateBy(definition.getDeployUserID());
			formItemBean.setUpdateTime(new Date());
			formItemBean.setUpdateBy(definition.getDeployUserID());
			formItemBean.setSeqNum(4);
			formItemBean.setFormBean(formBean);
			formItemBean.setItemName(fieldBean.getFieldName());
			formItemBean.setAccessType("hidden");
			formItemBean.setWidth(200);
			formItemBean.setColSpan(1);
			formItemBean.setRowSpan(1);
			formItemBean.setIsMandatory("0");
			formItemBean.setItemType("single");
			formItemBean.setShowType(fieldBean.getShowType());
			dfl2FormService.saveOrUpdateFormItemBean(formItemBean);
			formItemBean.setItemName(formItemBean.getItemName(), locale);
			
			//建立属性
			itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId()); 
			if(itemFieldList == null || itemFieldList.size() == 0) {
				//不存在对应字段，则创建新的字段
				itemFieldBean = new DFL2FormItemFieldBean();
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(definition.getDeployUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(definition.getDeployUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(formItemBean);
				itemFieldBean.setFieldBean(fieldBean);
				dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}
			
			//创建任务编号基本信息
			fieldBean = dfl2DataService.getFieldBeanByCode(tableBean.getId(), "TASK_ID");
			// TASK_ID is optional and has no reference metadata, just as its column has no foreign
			// key in the DDL.
			if(fieldBean == null) {
			//如果不存在，则创建新的存在
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());
				fieldBean.setCreateBy(definition.getDeployUserID());
				fieldBean.setUpdateTime(new Date());
				fieldBean.setUpdateBy(definition.getDeployUserID());
				fieldBean.setIsEnabled("1");
				fieldBean.setSeqNum(5);
				fieldBean.setTableBean(tableBean);
				fieldBean.setFieldCode("TASK_ID");
				fieldBean.setFieldName("任务编号");
				fieldBean.setDataType("text");
				fieldBean.setFieldLength(16);
				fieldBean.setDecimalLength(0);
				fieldBean.setIsMandatory("0");
				fieldBean.setShowType("text");
				fieldBean.setValidateType("0");
				fieldBean.setIsVirtual("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				fieldBean.setFieldName(fieldBean.getFieldName(), locale);
			}
			//建立元素
			formItemBean = new DFL2FormItemBean();
			formItemBean.setCreateTime(new Date());
			formItemBean.setCreateBy(definition.getDeployUserID());
			formItemBean.setUpdateTime(new Date());
			formItemBean.setUpdateBy(definition.getDeployUserID());
			formItemBean.setSeqNum(5);
			formItemBean.setFormBean(formBean);
			formItemBean.setItemName(fieldBean.getFieldName());
			formItemBean.setAccessType("hidden");
			formItemBean.setWidth(200);
			formItemBean.setColSpan(1);
			formItemBean.setRowSpan(1);
			formItemBean.setIsMandatory("0");
			formItemBean.setItemType("single");
			formItemBean.setShowType(fieldBean.getShowType());
			dfl2FormService.saveOrUpdateFormItemBean(formItemBean);
			formItemBean.setItemName(formItemBean.getItemName(), locale);
			
			//建立属性
			itemFieldList = dfl2FormService.getFormItemFieldList(formItemBean.getId()); 
			if(itemFieldList == null || itemFieldList.size() == 0) {
				//不存在对应字段，则创建新的字段
				itemFieldBean = new DFL2FormItemFieldBean();
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(definition.getDeployUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(definition.getDeployUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(formItemBean);
				itemFieldBean.setFieldBean(fieldBean);
				dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}

			// The form ID is persisted on the definition only after the action and items are built.
			// After that, a later call takes the early-return path above.
			definition.setDataFormID(formBean.getId());
			// This update is inside the same try block, so if it fails, a table created earlier in
			// this call is still dropped by the catch.
			this.bpm2DaoHibernate.updateDefinition(definition);

			//创建BPM配置对象
			bpm2FormBean = new BPM2FormDefineBean();
			bpm2FormBean.setFormID(formBean.getId());
			bpm2FormBean.setTableCode(formBean.getTableBean().getTableCode());
			// Unlike the early-return path, the name is read without a locale here, and the state
			// is fixed at "1" rather than taken from the form.
			bpm2FormBean.setTableName(formBean.getTableBean().getTableName());
			bpm2FormBean.setState("1");
			bpm2FormBean.setRowCols(formBean.getRowCols());
			if(formBean.getTableBean() != null && formBean.getTableBean().getPkFieldID() != null) {
				if(formBean.getTableBean().getPKFieldBean() == null) {
					DFL2FieldBean pkFieldBean = 
						dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
					BPM2ItemDefineBean pkItem = 
						BPM2FormUtil.convertFieldToBPM2Item(pkFieldBean); 
					bpm2FormBean.setPKItem(pkItem);
				}
			}
			bpm2FormBean.setTableBean(formBean.getTableBean());
			bpm2FormBean.setFormBean(formBean);
			
			return bpm2FormBean;
		} catch(Exception ex) {
			//出错时删除本次新建的数据表
			if(bTableCreated) {
				// The table is dropped using the same dataFormCode that was used to create it, so
				// it must not change between creation and cleanup.
				this.jdbcService.dropTable(definition.getDataFormCode());
			}
			
			logger.error("", ex);
			// Unlike the other methods, this wraps the whole exception as the cause, so the
			// original stack trace stays available to callers.
			throw new Exception(ex);
		}
	}
	/**
	 * 获取流程配置列表
	 * @param defKey 定义KEY
	 * @param defText 流程标签
	 * @param defState 流程状态
	 * @return 流程定义列表
	 */
	public List<BPM2DefinitionPO> getDefinitionList(String defKey, String defText, String defState)
		throws Exception {
		try {
			// The three filters are passed to the DAO unchanged. On failure only the message
			// survives in the rethrown Exception; the original cause is logged but not chained.
			return this.bpm2DaoHibernate.getDefinitionList(defKey, defText, defState);
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 按照定义列表返回流程定义列表	
	 * @param defList 流程配置列表
	 * @param defText 流程标签
	 * @param defState 流程状态
	 * @return 流程定义列表
	 */
	public List<BPM2DefinitionPO> getDefinitionDefList(List<BPM2DefinitionPO> defList, String defText, String defState) 
			throws Exception {
		try {
			// Works like getDefinitionList, but narrows the given list of definitions instead of
			// querying all of them.
			return this.bpm2DaoHibernate.getDefinitionDefList(defList, defText, defState);
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 按照定义KEY返回流程定义
	 * @param defKey 定义KEY
	 * @return 流程定义对象
	 */
	public BPM2DefinitionPO getDefinitionByKey(String defKey) throws Exception {
		try {
			// deleteDefinition treats a null result from this DAO lookup as "nothing to delete".
			return this.bpm2DaoHibernate.getDefinitionByKey(defKey);
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 增加流程定义
	 * @param defPO 流程定义对象
	 * 此流程的数据表单的CODE会自动按照预定义的格式生成
	 * 表编码为 BPM_DATA_(流程配置编号)
	 */
	public void addDefinition(BPM2DefinitionPO defPO) throws Exception {
		try {
			// The new ID comes from the TBL_BPM_DEFINITION sequence and must be numeric. For
			// example, "42" sets ID 42 and code BPM_DATA_42. A non-numeric value throws
			// NumberFormatException, which is rethrown with only its message.
			String newID = this.sequenceService.getNewSeq("TBL_BPM_DEFINITION", 0);
			defPO.setId(Integer.parseInt(newID));
			defPO.setDataFormCode("BPM_DATA_" + newID);
			this.bpm2DaoHibernate.addDefinition(defPO);
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 更新流程定义
	 * @param defPO 流程定义对象
	 */
	public void updateDefinition(BPM2DefinitionPO defPO) throws Exception {
		try {
			this.bpm2DaoHibernate.updateDefinition(defPO);
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	/**
	 * 删除流程定义
	 * @param defKey 定义KEY
	 */
	public void deleteDefinition(String defKey) throws Exception {
		try {
			// An unknown key is a silent no-op; no exception is raised.
			BPM2DefinitionPO defPO = this.bpm2DaoHibernate.getDefinitionByKey(defKey);
			if(defPO != null) {
				this.bpm2DaoHibernate.deleteDefinition(defPO);
			}
		} catch(Exception ex) {
			logger.error("", ex);
			throw new Exception(ex.getMessage());
		}
	}
	//流程执行部署
		/**
		 * 执行流程部署
		 * @param defKey 定义KEY
		 * @return 部署后的定义
		 * <相当于直接更新流程定义状态为active，并返回更新后的定义>
		 */
		public BPM2DefinitionPO deployProcess(String defKey) throws Exception {
			try {
				// There is no null check here. An unknown key causes a NullPointerException, which
				// reaches the caller as a plain Exception with that exception's message.
				BPM2DefinitionPO deployPO = this.bpm2DaoHibernate.getDefinitionByKey(defKey);
				deployPO.setStatus("active");
				this.bpm2DaoHibernate.updateDefinition(deployPO);
				
				// Callers receive the result of clone() rather than the DAO's own instance.
				return (BPM2DefinitionPO)deployPO.clone();
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
	//流程动作逻辑
		/**
		 * 获取流程动作列表
		 * @param defKey 定义KEY
		 * @return 流程动作列表
		 */
		@SuppressWarnings("unchecked")
		public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey) throws Exception {
			try {
				// Returns every action of the definition; the overload below adds a filter on the
				// instance state.
				return this.bpm2DaoHibernate.getDefinitionActionList(defKey);
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
		/**
		 * 根据定义的KEY和案例状态检索流程动作列表
		 * @param defKey 定义KEY
		 * @param instState 案例状态
		 * @return 流程动作列表
		 */
		@SuppressWarnings("unchecked")
		public List<BPM2DefinitionActionPO> getDefinitionActionList(String defKey, String instState) throws Exception {
			try {
				// Both the key and the instance state are passed straight to the DAO query.
				return this.bpm2DaoHibernate.getDefinitionActionList(defKey, instState);
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
		/**
		 * 根据动作ID返回对应的流程动作对象
		 * @param actionID 动作ID
		 * @return 流程动作对象
		 */
		public BPM2DefinitionActionPO getDefinitionActionByID(String actionID) throws Exception {
			try {
				// The action ID is passed as a string. deleteDefinitionAction relies on a null
				// result meaning the action does not exist.
				return this.bpm2DaoHibernate.getDefinitionActionByID(actionID);
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
		/**
		 * 增加流程动作定义
		 * @param actionPO 流程动作定义
		 */
		public void addDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception {
			try {
				// No ID is assigned here, unlike addDefinition; any key must already be set on the
				// bean or be supplied by the DAO.
				this.bpm2DaoHibernate.addDefinitionAction(actionPO);
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
		/**
		 * 更新流程动作定义
		 * @param actionPO 流程动作定义对象
		 */
		public void updateDefinitionAction(BPM2DefinitionActionPO actionPO) throws Exception {
			try {
				// The whole bean is written through the DAO, so every field the caller leaves
				// unset is saved as it stands.
				this.bpm2DaoHibernate.updateDefinitionAction(actionPO);
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
		/**
		 * 删除流程动作定义
		 * @param actionID 动作ID
		 */
		public void deleteDefinitionAction(String actionID) throws Exception {
			try {
				// Like deleteDefinition, the action is loaded first and deleted only if found, so
				// an unknown ID does nothing.
				BPM2DefinitionActionPO actionPO = this.bpm2DaoHibernate.getDefinitionActionByID(actionID);
				if(actionPO != null) {
					this.bpm2DaoHibernate.deleteDefinitionAction(actionPO);
				}
			} catch(Exception ex) {
				logger.error("", ex);
				throw new Exception(ex.getMessage());
			}
		}
}
