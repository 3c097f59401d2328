/*
 * Loads dynamic form and custom-table configuration, then reads, deletes, inserts and updates
 * records of those tables through the form-instance DAO and the generic JDBC service. The read
 * paths add one joined table per distinct referenced table for virtual fields, with
 * "field=table.field" join expressions in refFieldRelaMap, and hand these to the DAO.
 * saveOrUpdateFormRecord works out the value of each form item, validates it, inserts or updates
 * the main row, then writes each indirect table's row and the link row in its relation table,
 * reusing saveFormRecord and updateFormRecordByPK. No per-call state is kept in fields. Methods do
 * fill the caller's form bean with a cached primary-key field and item list, so later calls skip
 * those lookups. Every collaborator must be injected through its setter before any method runs.
 */
package com.garvatia.acrm.dfl2.view.form.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tags.ResourceUtil;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.dao.IDFL2FormInstanceJdbc;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds only injected collaborators, all null until their setters are called; every public method
 * logs the exception message and rethrows the same exception.
 */
public class DFL2FormInstanceService implements IDFL2FormInstanceService
{
	private Logger logger = Logger.getLogger(DFL2FormInstanceService.class);
	//表单实例操作的dao
    private IDFL2FormInstanceJdbc dfl2FormInstanceJdbc = null;
    //表单服务
    private IDFL2FormService dfl2FormService = null;
    //自定义表数据存取的服务
    private IDFL2DataService dfl2DataService = null;
    //模版配置管理服务
    private IDFL2LayoutService dfl2LayoutService = null;
    //数据导入接口服务
    private IData2ImportService data2ImportService = null;
    //jdbc的公用服务
    private IJDBCService jdbcService = null;
    //流水号服务
    private ISequenceService sequenceService = null;
    
    
    
	/**
	 * Property-style getter/setter pairs, one per collaborator, used for wiring; they do no
	 * checking.
	 */
	public IDFL2FormInstanceJdbc getDfl2FormInstanceJdbc() {
		return dfl2FormInstanceJdbc;
	}

	public void setDfl2FormInstanceJdbc(IDFL2FormInstanceJdbc dfl2FormInstanceJdbc) {
		this.dfl2FormInstanceJdbc = dfl2FormInstanceJdbc;
	}

	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	public IDFL2LayoutService getDfl2LayoutService() {
		return dfl2LayoutService;
	}

	public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
		this.dfl2LayoutService = dfl2LayoutService;
	}

	public IData2ImportService getData2ImportService() {
		return data2ImportService;
	}

	public void setData2ImportService(IData2ImportService data2ImportService) {
		this.data2ImportService = data2ImportService;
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
	 * Looks the table up by ID first and falls back to the table code only when the ID is null or
	 * finds nothing, so with both given the ID wins. Returns null when neither lookup finds a
	 * table. Otherwise it attaches the primary-key field, the sorted field list and three
	 * validation rule lists that saveOrUpdateFormRecord later passes to DFL2Util.dataValidate.
	 */
	@Override
	public DFL2TableBean loadTableBean(Long tableID,String tableCode,Locale locale) throws Exception
	{
		try
		{
			DFL2TableBean tableBean = null;
			if(tableID != null){
				tableBean = dfl2DataService.getTableBeanByID(tableID);				
			}
			if((tableBean == null)&&(!Tools.isBlank(tableCode))){
				tableBean = dfl2DataService.getTableBeanByTabCode(tableCode);
			}
			if(tableBean != null){
				// The PK field is resolved from pkFieldID and cached on the bean, so the other
				// methods' lazy PK lookups are skipped for tables loaded here.
				DFL2FieldBean pKFieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
				tableBean.setPKFieldBean(pKFieldBean);
				List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(),null,null);
				// Sorted in place by the field beans' natural ordering before it is stored on the
				// table bean.
				Collections.sort(fieldList);
				tableBean.setFieldList(fieldList);
				//非空规则
				List<Data2ValidateRuleBean> notEmptyRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "required");
				//惟一性
				List<Data2ValidateRuleBean> uniqueRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "unique");
				//特殊校验
				List<Data2ValidateRuleBean> customClassRuleList = data2ImportService.getValidateRules(tableBean.getTableCode(), "customClass");
				
				// Rule lists are fetched by rule type "required", "unique" and "customClass" for
				// this table code and kept on the bean for later validation.
				tableBean.setNotEmptyRuleList(notEmptyRuleList);
				tableBean.setUniqueRuleList(uniqueRuleList);
				tableBean.setCustomClassRuleList(customClassRuleList);
				
			}
			return tableBean;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}


	

	/**
	 * Builds a fully populated form bean for display and saving. Only the ID of the stored table
	 * bean is used; it is swapped for the table loaded by loadTableBean. Item classes are skipped
	 * for "list" forms and sort items are loaded only for "search" forms. Items and actions get
	 * localized names. An action's show area is attached only when a layout ID is given.
	 */
	@Override
	public DFL2FormBean loadFormBeanByID(Long formID, String layoutID,Locale locale) throws Exception
	{
		try
		{
			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(formID);
			if(formBean != null)
			{
				//加载表的配置
				formBean.setTableBean(this.loadTableBean(formBean.getTableBean().getId(), null,locale));
				//加载表单项分类
				if(!"list".equals(formBean.getFormType())){
					// Only item classes whose status argument is "0" are requested; they are
					// sorted before their names are localized.
					List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(formBean.getId(), "0");
					Collections.sort(itemClassList);
					if((itemClassList != null)&&(itemClassList.size() > 0))
					{
						for(int iIdx = 0; iIdx < itemClassList.size(); iIdx ++){
							DFL2FormItemClassBean itemClassBean = itemClassList.get(iIdx);
							// The localized name is written back onto the bean, so callers read a
							// single resolved name instead of passing a locale again.
							itemClassBean.setClassName(itemClassBean.getClassName(locale));
						}
					}
					formBean.setItemClassList(itemClassList);					
				}
				
				//加载表单项
				List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemList(formID);
				// Items are sorted before numbering, so seqNum reflects the sorted position.
				Collections.sort(formItemList);
				if((formItemList != null)&&(formItemList.size() > 0))
				{
					for(int iIdx = 0; iIdx < formItemList.size(); iIdx ++){
						DFL2FormItemBean itemBean = formItemList.get(iIdx);
						// seqNum is 1-based: three items after sorting get 1, 2 and 3.
						itemBean.setSeqNum(iIdx + 1);			
						itemBean.setItemName(itemBean.getItemName(locale));		
						// Option lists are loaded per item (one lookup per item) and sorted, so
						// option order is fixed before rendering.
						List<DFL2FormItemOptionBean> itemOptionList = dfl2FormService.getFormItemOptionList(itemBean.getId(), null);
						Collections.sort(itemOptionList);
						itemBean.setItemOptionList(itemOptionList);
					}
				}			
				formBean.setFormItemList(formItemList);
				
				
				// Sort items matter only for search forms; for any other type the form keeps
				// whatever sortItemList it already had.
				if("search".equals(formBean.getFormType())){//加载表单排序项
					List<DFL2FormSortItemBean> sortItemList = dfl2FormService.getFormSortItemList(formID);				
					Collections.sort(sortItemList);
					formBean.setSortItemList(sortItemList);
				}
				
				//加载列表动作
				//动作显示在哪个列表或详情界面还需具体的模版决定。在配置模版的时候动作就需要指定好，也就是模版编辑中需有添加动作显示的位置
				List<DFL2FormActionBean> formActionList = dfl2FormService.getFormActionList(formID, "1");	
				// Only actions matching the "1" argument are loaded, then sorted before
				// localizing.
				Collections.sort(formActionList);
				if((formActionList != null)&&(formActionList.size() > 0))
				{
					DFL2LayoutBean layoutBean = null;
					if(!Tools.isBlank(layoutID))
					{	//获取指定的模版
						// layoutID arrives as text; a non-numeric value makes Long.valueOf throw,
						// which the catch below logs and rethrows.
						layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));					
					}
					for(int iActIdx = 0; iActIdx < formActionList.size(); iActIdx ++)
					{
						DFL2FormActionBean actionBean = formActionList.get(iActIdx);			
						actionBean.setActionName(actionBean.getActionName(locale));		
						//获取模版中配置的动作显示位置
						if(layoutBean != null)
						{
							 // One show-area lookup per action, keyed by layout ID and action ID;
							 // without a layout the actions keep no show area.
							 DFL2FormActionShowAreaBean actionShowArea = dfl2LayoutService.getFormActionShowAreaBean(layoutBean.getId(), actionBean.getId());
							 actionBean.setActionShowArea(actionShowArea);
						}				
					}
				}			
				formBean.setFormActionList(formActionList);	
				
				// The form name is localized last, after all child lists are attached.
				formBean.setFormName(formBean.getFormName(locale));
			}
			return formBean;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	

	/**
	 * Fetches one record plus the columns of virtual fields. The main table goes first in
	 * tableList, followed by each distinct table referenced by a direct or indirect virtual field.
	 * refFieldRelaMap maps each joined table code to a "leftField=table.field" join expression.
	 * Indirect virtual fields that have a value under their field code in indirectFieldValMap are
	 * passed on, carrying that value, so the DAO can narrow the indirect rows.
	 */
	@Override
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean formBean, String recordID, Map<String, String> indirectFieldValMap)throws Exception
	{
		try
		{
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			// Lazy PK field lookup; the result is cached on the caller's table bean, so later
			// calls with the same bean skip it.
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			//加载表单项
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			// Items are loaded and sorted only when the bean has none; unlike loadFormBeanByID
			// they are not localized or given options here.
			if((formItemList == null)||(formItemList.size() == 0)){
				formItemList = dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(formItemList);
				formBean.setFormItemList(formItemList);
			}	
			
			//虚拟字段
			if(indirectFieldValMap == null){
				// A null map is swapped for an empty one so the lookups below never dereference
				// null.
				indirectFieldValMap = new HashMap<String, String>();
			}
			//获取虚拟字段关联的表的信息
			//关联字段的名称，通过关联表来获取关联字段的名称
			Map<String,String> refFieldRelaMap = new HashMap<String,String>();//存放表(单表，直接关联)，关联字段和value=关联表名字.关联字段的名称
			// tableList keeps join order and tableMap prevents duplicates: each referenced table
			// code is fetched and added at most once.
			List<DFL2TableBean> tableList = new ArrayList<DFL2TableBean>();
			Map<String,DFL2TableBean> tableMap = new HashMap<String,DFL2TableBean>();
			
			tableList.add(formBean.getTableBean());
			tableMap.put(formBean.getTableBean().getTableCode(), formBean.getTableBean());
			/**
			 * 间接字段，要录入的值放在了传进来的indirectFieldValMap，
			 * 前端传输记录ID，值为关联字段的值，如果有多个间接字段，后面添加，key，value
			 * */
			Map<String, DFL2FieldBean> indirectFieldMapByCode = new HashMap<String, DFL2FieldBean>();
			// Only virtual fields with both a referenced table code and a relation type take part;
			// others add no join.
			List<DFL2FieldBean> virtualFieldList = formBean.getUserdVirtualFieldList();
			if((virtualFieldList != null)&&(virtualFieldList.size() > 0))
			{
				for(int iIdx = 0; iIdx < virtualFieldList.size(); iIdx ++){
					DFL2FieldBean virtualFieldBean = virtualFieldList.get(iIdx);
					if(!Tools.isBlank(virtualFieldBean.getRefTableCode())
						&&(!Tools.isBlank(virtualFieldBean.getRelationType())))
					{						
						if("indirect".equals(virtualFieldBean.getRelationType())){
							// The supplied value is stored on the field bean itself, and only
							// fields with a value reach the DAO's indirect map.
							if(indirectFieldValMap.get(virtualFieldBean.getFieldCode()) != null){
								virtualFieldBean.setValue(indirectFieldValMap.get(virtualFieldBean.getFieldCode()));
								indirectFieldMapByCode.put(virtualFieldBean.getFieldCode(), virtualFieldBean);
							}								
						}
						//获取关联表的名称
						if("direct".equals(virtualFieldBean.getRelationType())){
							// Direct relation: the referenced table is taken from tableMap when
							// already known, otherwise fetched and appended to the join list.
							DFL2TableBean refTabBean = tableMap.get(virtualFieldBean.getRefTableCode());
							if(refTabBean == null){
								refTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRefTableCode());
								//获取用于关联字段的名称
								if(refTabBean != null){
									tableList.add(refTabBean);
									tableMap.put(refTabBean.getTableCode(), refTabBean);
								}
							}
							// Only the first virtual field that reaches a given table defines its
							// join; later fields pointing at the same table reuse it.
							if((refTabBean != null)&&(refFieldRelaMap.get(refTabBean.getTableCode()) == null)){
								DFL2FieldBean relaFieldBean = null;
								List<DFL2FieldBean> relaFieldList = null;
								// For an entity table the linking field lives in the main table
								// (fields of the virtual field's own table that reference the
								// target by refRelaFieldCode). For any other type it lives in the
								// referenced table, as a field that references the main table's
								// PK. Only the first match is used.
								if("entity".equals(refTabBean.getTableType())){
									//实体表，关联键值是自身的字段，与单表关联不同，后者展示字段是关联表的字段 ，而且关联键值字段在关联表中没有，通过主键代替
									relaFieldList = dfl2DataService.getTableRefFieldBean(virtualFieldBean.getTableID(), virtualFieldBean.getRefTableCode(), virtualFieldBean.getRefRelaFieldCode(), "0");
								}
								else{
									//单表，关联键值是关联表的字段(外键)
									relaFieldList = dfl2DataService.getTableRefFieldBean(refTabBean.getId(), virtualFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
								}
								if((relaFieldList != null)&&(relaFieldList.size() > 0)){
									relaFieldBean = relaFieldList.get(0);
								}
								if(relaFieldBean != null)
								{
									// Join expression format: with refRelaFieldCode "CUST_ID",
									// main table "T_MAIN" and found field "ID", the entry is
									// "CUST_ID=T_MAIN.ID", keyed by the referenced table code.
									String refFieldRelaVal = virtualFieldBean.getRefRelaFieldCode() + "=" + virtualFieldBean.getTableBean().getTableCode()+".";
									refFieldRelaVal += relaFieldBean.getFieldCode();
									refFieldRelaMap.put(refTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
								}
							}
						}else if("indirect".equals(virtualFieldBean.getRelationType())){
							//如果是间接字段，需要获取关联表的数据记录以及间接表的数据记录
							DFL2TableBean relationTabBean = tableMap.get(virtualFieldBean.getRelationTableCode());
							// Indirect relation: the relation (link) table is joined first, then
							// the indirect table through it, so both are added to tableList in
							// that order.
							if(relationTabBean == null){
								relationTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRelationTableCode());
								//获取用于关联字段的名称
								if(relationTabBean != null){
									tableList.add(relationTabBean);
									tableMap.put(relationTabBean.getTableCode(), relationTabBean);
								}
							}
							
							// The relation table joins on its field that references the main PK,
							// for example "MAIN_ID=T_MAIN.ID".
							if((relationTabBean != null)&&(refFieldRelaMap.get(relationTabBean.getTableCode()) == null)){
								DFL2FieldBean relationFieldBean = null;
								//获取关联表中关联主表的字段
								List<DFL2FieldBean> relationFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), virtualFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
								if((relationFieldList != null)&&(relationFieldList.size() > 0)){
									relationFieldBean = relationFieldList.get(0);
								}
								if((relationFieldBean != null)){
									String refFieldRelaVal = relationFieldBean.getFieldCode() + "=" + virtualFieldBean.getTableBean().getTableCode()+".";
									refFieldRelaVal += pKFieldBean.getFieldCode();
									
									refFieldRelaMap.put(relationTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
								}
							}
							// The indirect table is reached only when the relation table exists,
							// because its join expression points at a column of the relation
							// table.
							if(relationTabBean != null){
								DFL2TableBean indirectTabBean = tableMap.get(virtualFieldBean.getRefTableCode());
								if(indirectTabBean == null){
									indirectTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRefTableCode());
									if(indirectTabBean != null){
										tableList.add(indirectTabBean);
										tableMap.put(indirectTabBean.getTableCode(), indirectTabBean);
									}
								}
								if((indirectTabBean != null)&&(refFieldRelaMap.get(indirectTabBean.getTableCode()) == null)){
									DFL2FieldBean indirectFieldBean = null;
									//获取间接关联表的主键
									DFL2FieldBean indirectPKFieldBean = null;
									// The indirect table's PK field is needed to find the
									// relation-table column that references it; without it no join
									// is recorded for the indirect table.
									indirectPKFieldBean = dfl2DataService.getFieldBeanByID(indirectTabBean.getPkFieldID());
									if(indirectPKFieldBean != null)
									{
										//获取关联表中管理间接表的字段
										List<DFL2FieldBean> indirectFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), indirectTabBean.getTableCode(), indirectPKFieldBean.getFieldCode(), "0");
										if((indirectFieldList != null)&&(indirectFieldList.size() > 0)){
											indirectFieldBean = indirectFieldList.get(0);
										}
									}
									if((indirectFieldBean != null)){									
										// Format: "refRelaFieldCode=relationTable.linkField",
										// where linkField is the relation-table column that
										// references the indirect table's PK.
										String refFieldRelaVal = virtualFieldBean.getRefRelaFieldCode() + "=" + relationTabBean.getTableCode()+".";
										refFieldRelaVal += indirectFieldBean.getFieldCode();									
										refFieldRelaMap.put(indirectTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
									}
								}
							}
						}
					}
					
				}
			}
			// The DAO receives the join order, the join expressions and the valued indirect
			// fields; all SQL is built there.
			return this.dfl2FormInstanceJdbc.getFormRecordByPK(formBean, recordID,indirectFieldMapByCode, tableList, refFieldRelaMap);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Direct pass-through for reading by raw table code, PK column, PK data type and field list,
	 * with no form configuration or joins.
	 */
	@Override
	public DFL2FormRecordBean getFormRecordByPK(String tableCode,String pkFieldCode,String pkFieldDataType,List<DFL2FieldBean> fieldList, String pkValue) throws Exception
	{
		try
		{
			return this.dfl2FormInstanceJdbc.getFormRecordByPK(tableCode, pkFieldCode, pkFieldDataType, fieldList, pkValue);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * A blank recordID is a no-op. With a non-empty indirectFieldMap only link rows in the
	 * relation tables are deleted, and the main record is kept. Each of those rows is matched on
	 * the main-record ID and the indirect field's value. Without indirect fields the main record
	 * is deleted by PK through the DAO.
	 */
	@Override
	public void deleteFormRecordByPK(DFL2FormBean formBean, String recordID, Map<String, DFL2FieldBean> indirectFieldMap)throws Exception
	{
		try
		{
			if(Tools.isBlank(recordID)){
				return;
			}
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			//加载表单项
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			if((formItemList == null)||(formItemList.size() == 0)){
				formItemList = dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(formItemList);
				formBean.setFormItemList(formItemList);
			}
			/**
			 * 间接字段，要删除的值放在了传进来的indirectFieldMap，
			 * 如果有多个间接字段，逐个处理，key，value
			 * */
			
			if(indirectFieldMap != null &&indirectFieldMap.size()>0){
				List<DFL2FieldBean> indirectFieldList = new ArrayList<DFL2FieldBean>(indirectFieldMap.values());
				for(int iIdx = 0; iIdx < indirectFieldList.size(); iIdx ++){
					DFL2FieldBean indirectFieldBean = indirectFieldList.get(iIdx);
					//如果间接字段有输入值，才能去删除间接的表
					if(Tools.isBlank(indirectFieldBean.getValue())){
						continue;
					}
					//如果是间接字段，需要获取关联表的数据记录以及间接表的数据记录
					DFL2TableBean relationTabBean = dfl2DataService.getTableBeanByTabCode(indirectFieldBean.getRelationTableCode());
					
					DFL2FieldBean relationFieldBean = null;
					//获取关联表中关联主表的字段
					List<DFL2FieldBean> relationFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), indirectFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
					if((relationFieldList != null)&&(relationFieldList.size() > 0)){
						relationFieldBean = relationFieldList.get(0);
					}
					DFL2FieldBean relationFieldBean2 = null;
					//获取关联表中管理间接表的字段
					relationFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), indirectFieldBean.getRefTableCode(), 
																			indirectFieldBean.getRefRelaFieldCode(), "0");
					if((relationFieldList != null)&&(relationFieldList.size() > 0)){
						relationFieldBean2 = relationFieldList.get(0);
					}
					
					
					
					// Values are converted per column data type by DFL2Util.convertValueForJDBC
					// before being placed in the expression; a blank result on either side skips
					// that field.
					recordID = DFL2Util.convertValueForJDBC(relationFieldBean.getDataType(), recordID);
					String indirectFieldVal = DFL2Util.convertValueForJDBC(relationFieldBean2.getDataType(), indirectFieldBean.getValue());

					if(Tools.isBlank(recordID)||Tools.isBlank(indirectFieldVal)){
						continue;
					}

					
					// Deletes by a two-column condition, "MAIN_ID=<recordID> AND REF_ID=<value>"
					// in shape, so only the link between this record and that indirect value goes.
					String limitsExpr = relationFieldBean.getFieldCode() + "=" + recordID + " AND " + relationFieldBean2.getFieldCode() + "=" + indirectFieldVal;
					this.dfl2FormInstanceJdbc.deleteFormRecords(relationTabBean.getTableCode(), limitsExpr);
					
				}
				
			}else{
				// No indirect fields given: the main record itself is deleted by primary key.
				this.dfl2FormInstanceJdbc.deleteFormRecordByPK(formBean, recordID);
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
		
	}
	
	/**
	 * Direct pass-through; the caller's limitsExpr is used as the delete condition unchanged.
	 */
	@Override
	public void deleteFormRecords(String tableCode,String limitsExpr) throws Exception
	{
		try
		{
			this.dfl2FormInstanceJdbc.deleteFormRecords(tableCode, limitsExpr);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Grid listing. It builds the same join list and join expressions as the single-record read,
	 * with no indirect values, and hands them to the DAO with the grid columns, joinMode and
	 * pager. When items are loaded here they also get their sorted option lists, which the
	 * single-record read does not do.
	 */
	@Override
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, List<DFL2FieldBean> gridFieldList,String joinMode, Pager pager)throws Exception
	{
		try
		{
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			//加载表单项
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			if((formItemList == null)||(formItemList.size() == 0)){
				formItemList = dfl2FormService.getFormItemList(formBean.getId());
				// Sorting and option loading happen only for a non-empty list; an empty or null
				// result is still stored on the form bean.
				if((formItemList != null)&&(formItemList.size() > 0)){
					Collections.sort(formItemList);
					for(int iIdx = 0; iIdx < formItemList.size(); iIdx ++){
						DFL2FormItemBean itemBean = formItemList.get(iIdx);					
						List<DFL2FormItemOptionBean> itemOptionList = dfl2FormService.getFormItemOptionList(itemBean.getId(), null);
						Collections.sort(itemOptionList);
						itemBean.setItemOptionList(itemOptionList);
					}
				}					
				formBean.setFormItemList(formItemList);
			}
			
			//虚拟字段
			//获取虚拟字段关联的表的信息
			//关联字段的名称，通过关联表来获取关联字段的名称
			Map<String,String> refFieldRelaMap = new HashMap<String,String>();//存放表(单表，直接关联)，关联字段和value=关联表名字.关联字段的名称
			List<DFL2TableBean> tableList = new ArrayList<DFL2TableBean>();
			Map<String,DFL2TableBean> tableMap = new HashMap<String,DFL2TableBean>();
			
			tableList.add(formBean.getTableBean());
			tableMap.put(formBean.getTableBean().getTableCode(), formBean.getTableBean());
			List<DFL2FieldBean> virtualFieldList = formBean.getUserdVirtualFieldList();
			if((virtualFieldList != null)&&(virtualFieldList.size() > 0))
			{
				for(int iIdx = 0; iIdx < virtualFieldList.size(); iIdx ++){
					DFL2FieldBean virtualFieldBean = virtualFieldList.get(iIdx);
					if(!Tools.isBlank(virtualFieldBean.getRefTableCode())
						&&(!Tools.isBlank(virtualFieldBean.getRelationType())))
					{						
						//获取关联表的名称
						if("direct".equals(virtualFieldBean.getRelationType())){
							DFL2TableBean refTabBean = tableMap.get(virtualFieldBean.getRefTableCode());
							if(refTabBean == null){
								refTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRefTableCode());
								//获取用于关联字段的名称
								if(refTabBean != null){
									tableList.add(refTabBean);
									tableMap.put(refTabBean.getTableCode(), refTabBean);
								}
							}
							if((refTabBean != null)&&(refFieldRelaMap.get(refTabBean.getTableCode()) == null)){
								DFL2FieldBean relaFieldBean = null;
								List<DFL2FieldBean> relaFieldList = null;
								// Entity table: first look among the virtual field's own table
								// fields for one referencing the target by refRelaFieldCode.
								if("entity".equals(refTabBean.getTableType())){
									//实体表，关联键值是自身的字段，与单表关联不同，后者展示字段是关联表的字段 ，而且关联键值字段在关联表中没有，通过主键代替
									relaFieldList = dfl2DataService.getTableRefFieldBean(virtualFieldBean.getTableID(), virtualFieldBean.getRefTableCode(), virtualFieldBean.getRefRelaFieldCode(), "0");
									
								}
								else{
									// Non-entity table: the linking column is the referenced
									// table's field that points at the main table's PK.
									relaFieldList = dfl2DataService.getTableRefFieldBean(refTabBean.getId(), virtualFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
								}
								if((relaFieldList != null)&&(relaFieldList.size() > 0)){
									relaFieldBean = relaFieldList.get(0);
								}
								if(relaFieldBean != null)
								{
									String refFieldRelaVal = virtualFieldBean.getRefRelaFieldCode() + "=" + virtualFieldBean.getTableBean().getTableCode()+".";
									refFieldRelaVal += relaFieldBean.getFieldCode();
									refFieldRelaMap.put(refTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
								}
								
								
								// Fallback for an entity table when the first search found
								// nothing: look in the entity table for a field referencing the
								// main PK instead.
								if((relaFieldList ==null||relaFieldList.size() == 0)&&"entity".equals(refTabBean.getTableType())){									
									relaFieldList = dfl2DataService.getTableRefFieldBean(refTabBean.getId(), virtualFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
									if((relaFieldList != null)&&(relaFieldList.size() > 0)){
										relaFieldBean = relaFieldList.get(0);
									}
									if(relaFieldBean != null)
									{
										// The fallback reverses the sides: the entity table's
										// column goes on the left and the found field's
										// refRelaFieldCode is used on the main table, for example
										// "OWNER_ID=T_MAIN.ID".
										String refFieldRelaVal = relaFieldBean.getFieldCode() + "=" + virtualFieldBean.getTableBean().getTableCode()+".";
										//单表，关联键值是关联表的字段(外键)
										refFieldRelaVal += relaFieldBean.getRefRelaFieldCode();
										refFieldRelaMap.put(refTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
									}
								}
								
							
							
							}
						}else if("indirect".equals(virtualFieldBean.getRelationType())){
							//如果是间接字段，需要获取关联表的数据记录以及间接表的数据记录
							DFL2TableBean relationTabBean = tableMap.get(virtualFieldBean.getRelationTableCode());
							if(relationTabBean == null){
								relationTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRelationTableCode());
								//获取用于关联字段的名称
								if(relationTabBean != null){
									tableList.add(relationTabBean);
									tableMap.put(relationTabBean.getTableCode(), relationTabBean);
								}
							}
							
							// The indirect branch repeats the single-record read: relation table
							// joined to the main PK, then the indirect table joined through the
							// relation table's column.
							if((relationTabBean != null)&&(refFieldRelaMap.get(relationTabBean.getTableCode()) == null)){
								DFL2FieldBean relationFieldBean = null;
								//获取关联表中关联主表的字段
								List<DFL2FieldBean> relationFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), virtualFieldBean.getTableBean().getTableCode(), pKFieldBean.getFieldCode(), "0");
								if((relationFieldList != null)&&(relationFieldList.size() > 0)){
									relationFieldBean = relationFieldList.get(0);
								}
								if((relationFieldBean != null)){
									String refFieldRelaVal = relationFieldBean.getFieldCode() + "=" + virtualFieldBean.getTableBean().getTableCode()+".";
									refFieldRelaVal += pKFieldBean.getFieldCode();
									
									refFieldRelaMap.put(relationTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
								}
							}
							if(relationTabBean != null){
								DFL2TableBean indirectTabBean = tableMap.get(virtualFieldBean.getRefTableCode());
								if(indirectTabBean == null){
									indirectTabBean = dfl2DataService.getTableBeanByTabCode(virtualFieldBean.getRefTableCode());
									if(indirectTabBean != null){
										tableList.add(indirectTabBean);
										tableMap.put(indirectTabBean.getTableCode(), indirectTabBean);
									}
								}
								if((indirectTabBean != null)&&(refFieldRelaMap.get(indirectTabBean.getTableCode()) == null)){
									DFL2FieldBean indirectFieldBean = null;
									//获取间接关联表的主键
									DFL2FieldBean indirectPKFieldBean = null;
									indirectPKFieldBean = dfl2DataService.getFieldBeanByID(indirectTabBean.getPkFieldID());
									if(indirectPKFieldBean != null)
									{
										//获取关联表中管理间接表的字段
										List<DFL2FieldBean> indirectFieldList = dfl2DataService.getTableRefFieldBean(relationTabBean.getId(), indirectTabBean.getTableCode(), indirectPKFieldBean.getFieldCode(), "0");
										if((indirectFieldList != null)&&(indirectFieldList.size() > 0)){
											indirectFieldBean = indirectFieldList.get(0);
										}
									}
									if((indirectFieldBean != null)){									
										String refFieldRelaVal = virtualFieldBean.getRefRelaFieldCode() + "=" + relationTabBean.getTableCode()+".";
										refFieldRelaVal += indirectFieldBean.getFieldCode();									
										refFieldRelaMap.put(indirectTabBean.getTableCode(), refFieldRelaVal);//用于生成jdbc
									}
								}
							}
						}
						
						
					}
					
				}
			}
			
			// Pager and joinMode are passed through untouched; paging and join style are applied
			// in the DAO.
			return dfl2FormInstanceJdbc.getFormRecords(formBean,gridFieldList, tableList, refFieldRelaMap, joinMode, pager);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Loads the PK field and items only when missing, then lets the DAO filter the main table by
	 * the caller's limitsExpr; no virtual-field joins are prepared.
	 */
	@Override
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, String limitsExpr)throws Exception
	{
		try
		{
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			//加载表单项
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			if((formItemList == null)||(formItemList.size() == 0)){
				formItemList = dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(formItemList);
				formBean.setFormItemList(formItemList);
			}	
			
			return dfl2FormInstanceJdbc.getFormRecords(formBean, limitsExpr);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
		
	}
	
	
    /**
     * Writes only changed columns of one row. A blank recordID is a no-op. A used field is skipped
     * only when oldRecord has that field with a non-null value equal to the new value. A field
     * missing from oldRecord, or whose old value is null, is always written. oldRecord is read for
     * every used field, so it must be non-null whenever the form has used fields.
     */
    @Override
	public void updateFormRecordByPK(DFL2FormBean formBean, String userID, String recordID, DFL2FormRecordBean oldRecord)throws Exception
	{
		try
		{
			if(Tools.isBlank(recordID)){
				return;
			}
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			
			Map<String, String> updateFieldValues = new HashMap<String, String>();
			
			List<DFL2FieldBean> userdFieldList = formBean.getUserdFieldList();
			if((userdFieldList != null)&&(userdFieldList.size() > 0))
			{
				//需要更新的字段
				for(int iFiedIdx = 0; iFiedIdx < userdFieldList.size(); iFiedIdx ++)
				{
					DFL2FieldBean fieldBean = userdFieldList.get(iFiedIdx);
					DFL2FieldBean oldFieldBean = oldRecord.getFieldByCode(fieldBean.getFieldCode());
					// Example: old "A", new "A" is skipped; old "A", new "B" is written; old null,
					// new null is still written.
					if((oldFieldBean != null)&&(oldFieldBean.getValue() != null)&&(oldFieldBean.getValue().equals(fieldBean.getValue()))){
						continue;
					}
					updateFieldValues.put(fieldBean.getFieldCode(), fieldBean.getValue());
				}
				if(updateFieldValues.size() > 0)
				{
					//更新到自定义表中
					String curTime = DateTimeUtil.convertDateToStr(new Date());
					// The PK column is dropped after the size check. A form whose only difference
					// is the PK still issues an update, but it sets only UPDATE_TIME and
					// UPDATE_BY.
					updateFieldValues.remove(pKFieldBean.getFieldCode());
					updateFieldValues.put("UPDATE_TIME", curTime);
					updateFieldValues.put("UPDATE_BY", userID);
					// The record ID is converted per the PK data type before it goes into the
					// "PK=value" condition.
					recordID = DFL2Util.convertValueForJDBC(pKFieldBean.getDataType(), recordID);
					String limitExpr = pKFieldBean.getFieldCode() + "=" + recordID;
					jdbcService.updateRecord(formBean.getTableBean().getTableCode(), updateFieldValues, limitExpr);
				}
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	

    /**
     * Inserts one row holding only the used fields with non-blank values. If none are non-blank,
     * nothing is inserted. The PK column is always the form bean's own ID, so callers set that ID
     * to a freshly generated key first, as saveOrUpdateFormRecord does for indirect and relation
     * tables.
     */
    @Override
	public void saveFormRecord(DFL2FormBean formBean, String userID)throws Exception
	{
		try
		{
			//加载表单中的表信息
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			
			Map<String, String> fieldValueMap = new HashMap<String, String>();
			
			List<DFL2FieldBean> userdFieldList = formBean.getUserdFieldList();
			if((userdFieldList != null)&&(userdFieldList.size() > 0))
			{
				for(int iFiedIdx = 0; iFiedIdx < userdFieldList.size(); iFiedIdx ++)
				{
					DFL2FieldBean fieldBean = userdFieldList.get(iFiedIdx);
					if(!Tools.isBlank(fieldBean.getValue())){
						fieldValueMap.put(fieldBean.getFieldCode(), fieldBean.getValue());	
					}				
				}
				if(fieldValueMap.size() > 0)
				{
					//保存到自定义表中
					String curTime = DateTimeUtil.convertDateToStr(new Date());
					// Any PK value placed in the map by the loop above is overwritten here with
					// the form bean's ID.
					fieldValueMap.put(formBean.getTableBean().getPKFieldBean().getFieldCode(), String.valueOf(formBean.getId()));
					fieldValueMap.put("CREATE_TIME", curTime);
					fieldValueMap.put("CREATE_BY", userID);
					fieldValueMap.put("UPDATE_TIME", curTime);
					fieldValueMap.put("UPDATE_BY", userID);
					jdbcService.addRecord(formBean.getTableBean().getTableCode(), fieldValueMap);
				}
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	


    /**
     * Validates and saves one submitted form, returning the main record's key. Problems are
     * reported mostly by adding to the error lists, not by throwing. Stages: resolve each item's
     * value (submitted value, then default value or system variable); run rule validation and the
     * optional action validator; insert or update the main row and record history. After that,
     * each indirect table's row and its link row in the relation table are inserted or updated.
     * The caller's fieldErrorList, notEmptyErrorList, uniqueErrorList and customClassErrorList are
     * read with size(), so they must not be null.
     */
    @SuppressWarnings("unchecked")
	@Override
	public String saveOrUpdateFormRecord(DFL2FormBean formBean, DFL2FormActionBean formActionBean,String userID, String recordID, DFL2FormRecordBean oldRecord,
			 Map<String, DFL2FieldBean> fieldMapByCode, List<String> fieldErrorList,
			List<String> notEmptyErrorList, List<String> uniqueErrorList,
			List<String> customClassErrorList,List<String> formDataErrorList,Locale locale)
			throws Exception
	{
		
		try
		{
			//表单对应的数据表
			DFL2FieldBean pKFieldBean = formBean.getTableBean().getPKFieldBean();
			if(pKFieldBean == null){
				pKFieldBean = dfl2DataService.getFieldBeanByID(formBean.getTableBean().getPkFieldID());
				formBean.getTableBean().setPKFieldBean(pKFieldBean);
			}
			//表单对应的表项
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			if((formItemList == null)||(formItemList.size() == 0)){
				formItemList = dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(formItemList);
				// Item names are localized only when a locale is given and only for items loaded
				// here.
				if((formItemList != null)&&(formItemList.size() > 0)&&(locale != null)){
					for(int iIdx = 0; iIdx < formItemList.size(); iIdx ++){
						DFL2FormItemBean itemBean = formItemList.get(iIdx);
						itemBean.setItemName(itemBean.getItemName(locale));
					}
				}	
				formBean.setFormItemList(formItemList);
			}
			//记录ID
			String pkValue = recordID;
			//fieldMapByCode：表单项求得的字段值，通过字段编码和dataItem对象，key，value
			//表单项的配置字段和表单相匹配的表字段，必须字段和值在不在map中都要处理
			if(fieldMapByCode == null){
				// A null value map means nothing was submitted; every item then falls back to its
				// default value or blank.
				fieldMapByCode = new HashMap<String, DFL2FieldBean>();
			}
			//需要保存的虚拟字段（间接字段）关联表，即需要保存的间接表，key和value都是关联表编码
			//即表单保存需要一起保存的间接表
			Map<String,String> indirectTableMap = new HashMap<String,String>();
			//需要处理的表单中的虚拟字段，key值是表名字，值是表单中配置的虚拟字段
			Map<String,List<DFL2FieldBean>> refFieldsMapByTabCode = new HashMap<String,List<DFL2FieldBean>>();
			//遍历字段表单项过程中，将表单配置中需要落地的字段保存再这个map中---------------------------------后面就过滤这个map了，不需要每次都去执行if语句了
			Map<String, DFL2FieldBean> fieldMapKeyByCode = new HashMap<String, DFL2FieldBean>();
			//表单项
			if((formItemList != null)&&(formItemList.size() > 0))
			{
			
				for(int iItemIdx = 0; iItemIdx < formItemList.size(); iItemIdx ++)
				{
					DFL2FormItemBean itemBean = formItemList.get(iItemIdx);
					DFL2FieldBean fieldBean = itemBean.getFieldBean(); //获取关联的字段
					String fieldValue = "";
					// The submitted value is looked up by the item's field code; an item without
					// an entry starts as "".
					if(fieldMapByCode.get(fieldBean.getFieldCode()) != null){
						//获取这个字段编码的值（用户输入）
						fieldValue = fieldMapByCode.get(fieldBean.getFieldCode()).getValue();
					}
					//如果用户没有给值，并且默认值为非空时，就是用默认值，如果字段是变量需要对应的读取变量的值
					if(Tools.isBlank(fieldValue) && (!Tools.isBlank(fieldBean.getDefaultValue())))
					{
						// A default is used only when no value was submitted. Braces and '#' are
						// stripped to test for a system variable: "#{sysCurrentUser}" becomes
						// "sysCurrentUser" and resolves to userID. A default that is not a system
						// variable is kept exactly as written.
						fieldValue = fieldBean.getDefaultValue();
						String purVarName = fieldValue.replaceAll("[#\\{\\}]", "");
						//是否是系统变量，如果是取出变量值
						if(ExprProcUtil.isSysVariable(purVarName)){
							//当前用户变量
							if("sysCurrentUser".equals(purVarName)){
								fieldValue = userID;
							}
							else{
								//系统变量
								fieldValue = ExprProcUtil.getSysVarValue(purVarName);
							}
						}
					}
					// The PK item and recordID fill each other's gaps: a blank item takes
					// recordID, and a blank recordID takes the item's value. If both are set and
					// differ, the item keeps its value and pkValue stays recordID.
					if(fieldBean.getFieldCode().equals(formBean.getTableBean().getPKFieldBean().getFieldCode()))
					{
						if((Tools.isBlank(fieldValue))&&(!Tools.isBlank(pkValue))){
							fieldValue = pkValue;
						}
						if((!Tools.isBlank(fieldValue))&&(Tools.isBlank(pkValue))) {
							pkValue = fieldValue;
						}
					}
					//用字段对象去保存表单配置中的字段和对用的值
					fieldBean.setIsMandatory(itemBean.getIsMandatory());
					// The item's field bean is mutated with the resolved value, mandatory flag and
					// item name. Keying by field code means two items on the same field leave only
					// the later one.
					fieldBean.setValue(fieldValue);
					fieldBean.setFieldName(itemBean.getItemName());	
					fieldMapKeyByCode.put(fieldBean.getFieldCode(), fieldBean);//可以求出而来表单中的字段和值的对应关系
					
					//记录虚拟字段对应的表名，并将这些虚拟字段都放在一起
					if(("1".equals(fieldBean.getIsVirtual()))&&(!Tools.isBlank(fieldBean.getRefTableCode())
					 &&(!Tools.isBlank(fieldBean.getRelationType()))))
					{
						// Indirect target tables are collected for the post-save step. Virtual
						// fields of either relation type are grouped by referenced table code;
						// those lists become the columns written to indirect and relation tables.
						if("indirect".equals(fieldBean.getRelationType())){
							indirectTableMap.put(fieldBean.getRefTableCode(), fieldBean.getRefTableCode());
						}
						
						List<DFL2FieldBean> refTabfieldList = refFieldsMapByTabCode.get(fieldBean.getRefTableCode());
						if(refTabfieldList == null){
							refTabfieldList = new ArrayList<DFL2FieldBean>();
						}
						refTabfieldList.add(fieldBean);
						refFieldsMapByTabCode.put(fieldBean.getRefTableCode(), refTabfieldList);
					}
				}
			}
			// When a key is known, the table's PK bean, carrying that key, replaces any item entry
			// for the PK code before validation.
			if(!Tools.isBlank(pkValue)){
				formBean.getTableBean().getPKFieldBean().setValue(pkValue);
				fieldMapKeyByCode.put(formBean.getTableBean().getPKFieldBean().getFieldCode(), formBean.getTableBean().getPKFieldBean());
			}
			
			
			//一系列校验
			DFL2FormRecordBean existRecord = DFL2Util.dataValidate(formBean, fieldMapKeyByCode, oldRecord,
					formBean.getTableBean().getNotEmptyRuleList(),
					formBean.getTableBean().getUniqueRuleList(),
					formBean.getTableBean().getCustomClassRuleList(),fieldErrorList, 
					notEmptyErrorList, uniqueErrorList, customClassErrorList);
			// dataValidate fills the error lists and returns a record that the code below treats
			// as the existing row. Any field, not-empty or custom-class error stops here before
			// anything is written.
			if((fieldErrorList.size() > 0)||(notEmptyErrorList.size() > 0)
				||(customClassErrorList.size() > 0)){
				//这里就是校验，必须非空 ，特殊字符，类型的校验，必然有对应的提示的
				return pkValue;
			}
			// A unique-rule hit needs the matching record. If its ID equals pkValue the form is
			// updating itself, so the error is cleared. Otherwise pkValue switches to that record:
			// with pkValue "12" and existing ID "7", the save updates "7" and the unique errors
			// remain listed.
			if(uniqueErrorList.size() > 0)
			{
				//唯一性规则 --- 如果求出的pkValue就是map中的对应的唯一记录的ID，这里不在进行保存 ，需要校验每个配置的唯一校验都满足
				if(existRecord == null){
					throw new Exception("未获得当前存在的记录");
				}
				if((!Tools.isBlank(pkValue))&&pkValue.equals(existRecord.getRecordID())){
					uniqueErrorList.clear();//如果当前表单已经有数据，并且ID等于同一字段值求出的记录值，就是相当于更新自身
				}
				else{				
					pkValue = existRecord.getRecordID();
				}
			}
			boolean validateFlag = true;
			//表单业务逻辑校验
			if(formActionBean != null&&!Tools.isBlank(formActionBean.getActionValidatePreSave())){
				// The validator class is named by the action, loaded by name and instantiated
				// through its public no-argument constructor on every save; it must implement
				// FormDataValidate.
				Class<?> viewProcCls = Class.forName(formActionBean.getActionValidatePreSave());
				FormDataValidate obj = (FormDataValidate)viewProcCls.newInstance();
				validateFlag = obj.validate(fieldMapKeyByCode,formDataErrorList);
			}
			// Either a false result or any added message stops the save; formDataErrorList may be
			// null here.
			if(!validateFlag||formDataErrorList != null&&formDataErrorList.size()>0){
				return pkValue;
			}
			//接下来是真正的保存数据
			if(fieldMapKeyByCode.get("pkValue") != null){
				// A validator may choose the record key by adding a "pkValue" entry; it is removed
				// so it is not written as a column.
				pkValue = fieldMapKeyByCode.get("pkValue").getValue();
				fieldMapKeyByCode.remove("pkValue");
			}
			// Still no key means a new row. Only tables with the aCRM sequence type can have one
			// generated; other types report a missing primary key instead.
			if(Tools.isBlank(pkValue))
			{
				//上边还是没有获得记录值，就是新增一条记录
				if(!DFL2Constants.TABLE_seqType_aCRM.equals(formBean.getTableBean().getSeqType())){
					//返回，当前表的主键不能为空
					fieldErrorList.add("当前表的主键不能为空");
					return pkValue;
				}
				//获得主键值
	    		pkValue = sequenceService.getNewSeq(formBean.getTableBean().getTableCode(), formBean.getTableBean().getSeqName(), 
	    											formBean.getTableBean().getSeqType(),(formBean.getTableBean().getPkFormat()).intValue());
	    		// A blank generated key is reported as a failed sequence assignment and nothing is
	    		// written.
	    		if(Tools.isBlank(pkValue)){
	    			fieldErrorList.add("当前表seq赋值失败");
	    			return pkValue;
	    		}
			}
			else{
				//上边获得了记录
				if(existRecord == null){
					// A known key with no record from validation is looked up by PK without joins;
					// if none is found the row is inserted with that key.
					existRecord = this.dfl2FormInstanceJdbc.getFormRecordByPK(formBean, pkValue, null,null,null);
				}
			}
			HashMap<String, String> fieldValueMap = new HashMap<String, String>();
			List<DFL2FieldBean> fieldList = new ArrayList<DFL2FieldBean>(fieldMapKeyByCode.values());
			String curTime = DateTimeUtil.convertDateToStr(new Date());
			// Insert: PK and virtual fields are skipped, and every other field is written, blanks
			// included. The insert and its "create" history entry happen only when at least one
			// field has a non-blank value.
			if(existRecord == null)
			{
				//保存一下当行的值（table），key是字段编码，值是表单页表单项的数据值
				fieldValueMap.put(formBean.getTableBean().getPKFieldBean().getFieldCode(), pkValue);
				fieldValueMap.put("CREATE_TIME", curTime);
				fieldValueMap.put("CREATE_BY", userID);
				fieldValueMap.put("UPDATE_TIME", curTime);
				fieldValueMap.put("UPDATE_BY", userID);	
				List<DFL2FieldBean> validFieldList = new ArrayList<DFL2FieldBean>();
				for(int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx ++)
				{
					DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
					if((fieldBean.getFieldCode().equals(formBean.getTableBean().getPKFieldBean().getFieldCode()))
					 ||("1".equals(fieldBean.getIsVirtual()))){
						continue;
					}
					if(!Tools.isBlank(fieldBean.getValue())){
						validFieldList.add(fieldBean);
					}
					fieldValueMap.put(fieldBean.getFieldCode(), fieldBean.getValue());
				}
				if(validFieldList.size() > 0){//校验合理性
					jdbcService.addRecord(formBean.getTableBean().getTableCode(), fieldValueMap);
					jdbcService.saveHistRecord(formBean.getTableBean().getTableCode(), fieldValueMap,"edit", "create", userID);					
				}	
			}
			else{
				// Update: only columns whose value differs from the existing record are collected;
				// the PK and virtual fields are never updated.
				for(int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx ++)
				{
					//更新一行记录   从existRecord中，获得旧的值
					DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
					//主键和虚拟字段不能更新
					if((fieldBean.getFieldCode().equals(formBean.getTableBean().getPKFieldBean().getFieldCode()))
					 ||("1".equals(fieldBean.getIsVirtual()))){
						continue;
					}
					String newValue = fieldBean.getValue();
					//过来旧的记录
					String oldValue = existRecord.getFieldByCode(fieldBean.getFieldCode()).getValue();
					// A null old value counts as "": old null with new "" is unchanged, while old
					// "5" with new "6" is written.
					if(oldValue == null){ 
						oldValue = "";
					}
					if(!oldValue.equals(newValue))
					{
						//如果新旧值不一样，才更新到数据库中
						fieldBean.setValue(newValue);
						fieldValueMap.put(fieldBean.getFieldCode(), fieldBean.getValue());
					}
				}
				// Nothing is written, and no history saved, when no column changed.
				if(fieldValueMap.size() > 0)
				{
					//更新到自定义表中
					String strPkValue = DFL2Util.convertValueForJDBC(formBean.getTableBean().getPKFieldBean().getDataType(), pkValue);
					String strLimitExpr = formBean.getTableBean().getPKFieldBean().getFieldCode() + "="+strPkValue;
					fieldValueMap.remove(formBean.getTableBean().getPKFieldBean().getFieldCode());
					fieldValueMap.put("UPDATE_TIME", curTime);
					fieldValueMap.put("UPDATE_BY", userID);
					jdbcService.updateRecord(formBean.getTableBean().getTableCode(), fieldValueMap, strLimitExpr);//更新
					//保存更新后的表项值到历史记录
					Map<String,String> histFieldValueMap = new HashMap<String,String>();
					// History is the existing row with the changed values overlaid. Only codes
					// present in the existing record's field list are copied, so the audit columns
					// added above are not carried over.
					for(int iFieldIdx = 0; iFieldIdx < existRecord.getFieldList().size(); iFieldIdx ++)
					{
						DFL2FieldBean fieldBean = existRecord.getFieldList().get(iFieldIdx);
						if(fieldValueMap.get(fieldBean.getFieldCode()) != null){
							fieldBean.setValue(fieldValueMap.get(fieldBean.getFieldCode()));
						}
						histFieldValueMap.put(fieldBean.getFieldCode(), fieldBean.getValue());
					}
					// The history PK is the existing record's ID, which is the row actually
					// updated.
					histFieldValueMap.put(formBean.getTableBean().getPKFieldBean().getFieldCode(), existRecord.getRecordID());
					jdbcService.saveHistRecord(formBean.getTableBean().getTableCode(), 
												histFieldValueMap,"edit", "update", userID);					
				}
			}
			fieldValueMap.clear();
			// Indirect and relation rows need the main key, so a blank key stops here.
			if(Tools.isBlank(pkValue))
			{
				return pkValue;
			}
			//根据需要保存的间接字段处理
			//虚拟字段的记录表名，key是表名，值也是表名且唯一
			List<String> indirectTableList = new ArrayList<String>(indirectTableMap.keySet());
			//已经将表单配置中，所有间接相关的表，都放在一个map中
			//间接字段的表只要配置的时候填写了值，就会将其保存
			if((indirectTableList != null)&&(indirectTableList.size() > 0))
			{
				// Each collected indirect table is processed in turn. Its row is found or created,
				// then the link row joining it to the main record is found or created. An error on
				// any table returns at once and leaves later tables unprocessed.
				for(int iTab = 0; iTab < indirectTableList.size(); iTab ++)
				{
					DFL2TableBean indirectTableBean = dfl2DataService.getTableBeanByTabCode(indirectTableList.get(iTab));//获得当前bean自定义表对象
					// Tables without a PK field ID are skipped, because their rows cannot be
					// addressed by key.
					if((indirectTableBean != null)&&(indirectTableBean.getPkFieldID() != null))
					{
						//主键所在的字段
						indirectTableBean.setPKFieldBean(dfl2DataService.getFieldBeanByID(indirectTableBean.getPkFieldID()));
						DFL2FieldBean indirectFieldBean = null;
						//间接表的关联字段在主表中时，主表的字段，是外键
						List<DFL2FieldBean> indirectFieldList = dfl2DataService.getTableRefFieldBean(formBean.getTableBean().getId(),
																	indirectTableBean.getTableCode(),
																	indirectTableBean.getPKFieldBean().getFieldCode(),"1");
						// The linking column is the main table's field that references the
						// indirect table's PK (flag "1"). It must name a relation table, or this
						// indirect table is skipped.
						if((indirectFieldList != null)&&(indirectFieldList.size() > 0)){
							indirectFieldBean = indirectFieldList.get(0);
						}
						if((indirectFieldBean != null)&&(!Tools.isBlank(indirectFieldBean.getRelationTableCode())))
						{
							//用关联的间接字段，可以确定间接表的主键值
							String indirectPKValue = "";
							// The indirect row's key is whatever value the form submitted for that
							// linking field.
							if(fieldMapKeyByCode.get(indirectFieldBean.getFieldCode()) != null){
								indirectPKValue = fieldMapKeyByCode.get(indirectFieldBean.getFieldCode()).getValue();
							}
							
							// A transient form bean stands in for the indirect table so
							// saveFormRecord and updateFormRecordByPK can be reused; its columns
							// are the grouped virtual fields plus the table's PK.
							DFL2FormBean indirectFormBean = new DFL2FormBean();	//创建一个bean
							indirectFormBean.setId(formBean.getId());
							indirectFormBean.setTableBean(indirectTableBean);
							
							List<DFL2FieldBean> usedRelaFieldList = refFieldsMapByTabCode.get(indirectTableBean.getTableCode());//用于保存的字段
							if(usedRelaFieldList == null){
								usedRelaFieldList = new ArrayList<DFL2FieldBean>();
							}
							// On insert the PK column is overwritten with the form bean's ID
							// anyway, so the PK field's own value does not matter there.
							usedRelaFieldList.add(indirectTableBean.getPKFieldBean());//主键字段
							indirectFormBean.setUserdFieldList(usedRelaFieldList);
							//根据主键配置查询记录
							DFL2FormRecordBean indirectOldRecord = null;
							// The key is converted per PK data type before the "PK=value" lookup;
							// a blank key skips the lookup and leads to creating a new row.
							indirectPKValue = DFL2Util.convertValueForJDBC(indirectTableBean.getPKFieldBean().getDataType(), indirectPKValue);
							if(!Tools.isBlank(indirectPKValue))
							{
								String limitsExpr = indirectTableBean.getPKFieldBean().getFieldCode() + "=" + indirectPKValue;
								List<DFL2FormRecordBean>  recordList = this.dfl2FormInstanceJdbc.getFormRecords(indirectFormBean, limitsExpr);
								if((recordList != null)&&(recordList.size() > 0)){
									indirectOldRecord = recordList.get(0);
								}
							}
							//如果没有查询到记录
							
							if(indirectOldRecord == null)
							{
								//对于间接字段，如果无法找到对应的记录进行更新，就从新生成唯一主键
								if(!DFL2Constants.TABLE_seqType_aCRM.equals(indirectTableBean.getSeqType())){
									//返回,当前所对应的表不存在相应的记录，请检查主键配置
									fieldErrorList.add(ResourceUtil.getMessage("dfl2.view.validateError.refTable.noSeq", locale, indirectTableBean.getTableCode()));
									return pkValue;
								}
								indirectPKValue = sequenceService.getNewSeq(indirectTableBean.getTableCode(), indirectTableBean.getSeqName(), 
	    											indirectTableBean.getSeqType(),(indirectTableBean.getPkFormat()).intValue());
	    					    if(Tools.isBlank(indirectPKValue)){
	    					    	//返回当前表seq赋值失败,当前所对应的表不存在相应的记录，请检查主键配置。
	    						    fieldErrorList.add(ResourceUtil.getMessage("dfl2.view.validateError.refTable.noSeq", locale, indirectTableBean.getTableCode()));
	    					    	return pkValue;
	    					    }
								//获得ID
								indirectFormBean.setId(Long.valueOf(indirectPKValue));
								this.saveFormRecord(indirectFormBean, userID);
							}else{
								//对于间接字段，如果查询到记录，就直接进行更新
								indirectPKValue = String.valueOf(indirectOldRecord.getRecordID());
								updateFormRecordByPK(indirectFormBean, userID, indirectPKValue, indirectOldRecord);
							}
							
							//以下数据会存人关联表中，关联表 用于关联直接字段和间接的字段，直接字段放在主表中。关联表需要一个唯一的主键，另外还需要位于主表中的字段。关联表要记录位于主表中的字段，
							DFL2TableBean relationTableBean = dfl2DataService.getTableBeanByTabCode(indirectFieldBean.getRelationTableCode());
							// The relation table holds the link rows; without it, or without its
							// PK field ID, no link is written for this indirect table.
							if((relationTableBean != null)&&(relationTableBean.getPkFieldID() != null))
							{
								relationTableBean.setPKFieldBean(dfl2DataService.getFieldBeanByID(relationTableBean.getPkFieldID()));
								DFL2FieldBean relationFieldBean = null;
								//获取关联表中关联主表的字段
								List<DFL2FieldBean> relationFieldList = dfl2DataService.getTableRefFieldBean(relationTableBean.getId(), formBean.getTableBean().getTableCode(), 
														pKFieldBean.getFieldCode(), "0");
								if((relationFieldList != null)&&(relationFieldList.size() > 0)){
									relationFieldBean = relationFieldList.get(0);
								}
								if((relationFieldBean != null))
								{
									// First link column: the relation table's field referencing
									// the main PK, set to the main record's key.
									relationFieldBean.setValue(pkValue);
									DFL2FieldBean relationFieldBean2 = null;
									//获取关联表中管理间接表的字段
									relationFieldList = dfl2DataService.getTableRefFieldBean(relationTableBean.getId(), indirectTableBean.getTableCode(), 
																	indirectTableBean.getPKFieldBean().getFieldCode(), "0");
									if((relationFieldList != null)&&(relationFieldList.size() > 0)){
										relationFieldBean2 = relationFieldList.get(0);
									}
									if((relationFieldBean2 != null))
									{
										// Second link column: the relation table's field
										// referencing the indirect PK, set to the indirect row's
										// key.
										relationFieldBean2.setValue(indirectPKValue);//间接表的主键值
										DFL2FormBean relationFormBean = new DFL2FormBean();										
										relationFormBean.setId(formBean.getId());
										relationFormBean.setTableBean(relationTableBean);
										
										usedRelaFieldList = refFieldsMapByTabCode.get(relationTableBean.getTableCode());//用于保存的字段
										if(usedRelaFieldList == null){
											usedRelaFieldList = new ArrayList<DFL2FieldBean>();
										}
										for(int iFieldIdx = 0; iFieldIdx < usedRelaFieldList.size(); iFieldIdx++){
											DFL2FieldBean currFieldBean = usedRelaFieldList.get(iFieldIdx);
											// Grouped virtual fields for the relation table are
											// renamed to their display column and moved onto the
											// relation table. These are the same bean objects held
											// in fieldMapKeyByCode, so those entries change too,
											// although their map keys stay the same.
											currFieldBean.setFieldCode(currFieldBean.getRefDispFieldCode());
											currFieldBean.setTableBean(relationTableBean);
										}
										//需要三个字段，主键，和需要关联的字段
										usedRelaFieldList.add(relationFieldBean);
										usedRelaFieldList.add(relationFieldBean2);
										usedRelaFieldList.add(relationTableBean.getPKFieldBean());
										
										relationFormBean.setUserdFieldList(usedRelaFieldList);
										DFL2FormRecordBean relaOldRecord = null;
										
										String relationRecordID = DFL2Util.convertValueForJDBC(relationFieldBean.getDataType(), relationFieldBean.getValue());
										String relationRecordID2 = DFL2Util.convertValueForJDBC(relationFieldBean2.getDataType(), relationFieldBean2.getValue());

										// The existing link row is looked up only when both link
										// values are non-blank, using "mainLink=value AND
										// indirectLink=value".
										if(!Tools.isBlank(relationRecordID) && !Tools.isBlank(relationRecordID2)){
											//查询关联字段的记录，通过主表的主键值和间接表的主键值两个联合
											String limitsExpr = relationFieldBean.getFieldCode() + "=" + relationRecordID +
													" AND " + relationFieldBean2.getFieldCode() + "=" + relationRecordID2;
											List<DFL2FormRecordBean>  recordList = this.dfl2FormInstanceJdbc.getFormRecords(relationFormBean, limitsExpr);
											if((recordList != null)&&(recordList.size() > 0)){
												relaOldRecord = recordList.get(0);
											}
										}
										String relaRecordID = null;
										//将关联表的数据保存下
										if(relaOldRecord == null){
											// A new link row needs a generated key; any other
											// sequence type, or a blank generated key, adds a
											// localized error and returns.
											if(DFL2Constants.TABLE_seqType_aCRM.equals(relationTableBean.getSeqType()))
											{
												//relaRecordID---通过流水号生成关联表的主键
												relaRecordID = sequenceService.getNewSeq(relationTableBean.getTableCode(), relationTableBean.getSeqName(), 
								    											relationTableBean.getSeqType(),(relationTableBean.getPkFormat()).intValue());
												if(Tools.isBlank(relaRecordID)){
													//返回
													fieldErrorList.add(ResourceUtil.getMessage("dfl2.view.validateError.relaTable.noSeq", locale, relationTableBean.getTableCode()));
									    			return pkValue;
												}
												else{
													relationFormBean.setId(Long.valueOf(relaRecordID));
													//最后将关联表的需要保存的字段值[关联主表的主键值,关联间接表的主键值,关联表自己的主键],绑定到关联表的field对象里面，并保存
													this.saveFormRecord(relationFormBean, userID);
												}	
											}
											else{
												//返回
												fieldErrorList.add(ResourceUtil.getMessage("dfl2.view.validateError.relaTable.noSeq", locale, relationTableBean.getTableCode()));
								    			return pkValue;
											}	
										}else{
											// An existing link row is updated in place with only
											// its changed columns.
											relaRecordID = String.valueOf(relaOldRecord.getRecordID());
											updateFormRecordByPK(relationFormBean, userID, relaRecordID, relaOldRecord);
										}										
									}									
								}								
							}							
						}
					}					
				}
			}
			// The main record's key is returned even when indirect processing reported errors, so
			// callers must inspect the error lists to know whether every part was saved.
			return pkValue;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			throw ex;
		}
	}
}
