/*
 * Manages stored form configuration: form groups, forms, item classes, form items, sort items,
 * actions, item options and the links between items and fields. Every method hands off to one of
 * two data access objects and adds little logic of its own. Before saving, groups, forms, items,
 * actions and item-field links that have no id get one from the sequence service. The item getters
 * attach each item's field list through getFormItemFieldList, and most of them sort it. The four
 * reorder methods parse "id:seq" strings and save each matched record in turn.
 */
package com.garvatia.acrm.dfl2.config.form.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.dfl2.config.form.dao.IDFL2FormDaoHibernate;
import com.garvatia.acrm.dfl2.config.form.dao.IDFL2FormDaoJdbc;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class DFL2FormService implements IDFL2FormService {

	/**
	 * All methods share this logger. Each catch block logs only the exception message at error
	 * level and then rethrows the same exception. Callers therefore get the original type and
	 * stack trace, but the log has no stack trace.
	 */
	private static Logger logger = Logger.getLogger(DFL2FormService.class);

	/**
	 * Main data access object. Every save, every reorder and most reads and deletes go through it.
	 */
	private IDFL2FormDaoHibernate dfl2FormDaoHibernate = null;

	/**
	 * Second data access object. It is used only for user group listing, form lookup by name, item
	 * class deletes, item search by field and item lookup by field code.
	 */
	private IDFL2FormDaoJdbc dfl2FormDaoJdbc = null;

	/**
	 * Returns new ids as strings. They are used only when a group, form, item, action or
	 * item-field link arrives with a null id.
	 */
	private ISequenceService sequenceService = null;

	public IDFL2FormDaoHibernate getDfl2FormDaoHibernate() {
		return dfl2FormDaoHibernate;
	}

	/**
	 * All three dependency fields start null, so each setter must be called before any method that
	 * uses that dependency. Otherwise the call throws NullPointerException, which the catch block
	 * logs and rethrows.
	 */
	public void setDfl2FormDaoHibernate(
			IDFL2FormDaoHibernate dfl2FormDaoHibernate) {
		this.dfl2FormDaoHibernate = dfl2FormDaoHibernate;
	}

	public IDFL2FormDaoJdbc getDfl2FormDaoJdbc() {
		return dfl2FormDaoJdbc;
	}

	public void setDfl2FormDaoJdbc(IDFL2FormDaoJdbc dfl2FormDaoJdbc) {
		this.dfl2FormDaoJdbc = dfl2FormDaoJdbc;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	// 获取用户所有的表单分组
	@Override
	public List<DFL2FormGroupBean> getUserAllFormGroup(String userID,String tableCode,String formGroupType,Pager pager)throws Exception{
		try{
			// Reads through the JDBC object, not the Hibernate one. The pager is passed through
			// unchanged for the data access object to apply.
			return dfl2FormDaoJdbc.getUserAllFormGroup(userID, tableCode, formGroupType,pager);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormGroupBean> getFormGroupList(Long tableID,
			String tableCode, String groupType,Pager pager)
			throws Exception {
		try {
			// Same delegate, log and rethrow shape as the other plain reads below. A null or empty
			// result is returned exactly as the data access object gives it.
			return dfl2FormDaoHibernate.getFormGroupList(tableID, tableCode,
					groupType,pager);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormGroupBean getFormGroupBeanByID(Long formGroupID)
			throws Exception {
		try {
			return dfl2FormDaoHibernate.getFormGroupBeanByID(formGroupID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormGroupBean(DFL2FormGroupBean formGroupBean)
			throws Exception {
		try {
			// A null id marks a new group, so it takes the next "DFL2_FORM_GROUP" sequence value.
			// The value arrives as a string, and Long.valueOf throws NumberFormatException if it
			// is not numeric. A bean that already has an id keeps it and is only updated.
			if (formGroupBean.getId() == null) {
				String formGroupID = sequenceService.getNewSeq(
						"DFL2_FORM_GROUP", 1);
				formGroupBean.setId(Long.valueOf(formGroupID));
			}
			// The bean is changed in place, so after this call the caller's object holds the new
			// id.
			this.dfl2FormDaoHibernate.saveOrUpdateFormGroupBean(formGroupBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormGroupBean(DFL2FormGroupBean formGroupBean)
			throws Exception {
		try {
			// Deletes the given object as it is, without first checking that it still exists.
			this.dfl2FormDaoHibernate.deleteFormGroupBean(formGroupBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormGroupBean(Long formGroupID) throws Exception {
		try {
			// Loads the group by id first, so an unknown id is a silent no-op instead of an error.
			DFL2FormGroupBean formGroupBean = this.dfl2FormDaoHibernate
					.getFormGroupBeanByID(formGroupID);
			if (formGroupBean != null) {
				this.dfl2FormDaoHibernate.deleteFormGroupBean(formGroupBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderFormGroups(String[] formGroupOrder) throws Exception {
		try {
			// Each entry has the form "id:seq". For example, "15:3" loads group 15 and sets its
			// seqNum to 3. Entries that do not split into exactly two parts are skipped, such as
			// "15" or "15:3:1". "15:" is also skipped, because split drops trailing empty strings
			// and leaves one part. Ids with no matching group are skipped too.
			if (formGroupOrder != null && formGroupOrder.length > 0) {
				for (String order : formGroupOrder) {
					String[] idOrder = order.split(":");
					if (idOrder.length == 2) {
						DFL2FormGroupBean formGroupBean = this.dfl2FormDaoHibernate
								.getFormGroupBeanByID(Long.valueOf(idOrder[0]));
						if (formGroupBean != null) {
							// Each group is saved as soon as its entry is parsed. If a later entry
							// has a non-numeric part, NumberFormatException ends the loop, and the
							// groups already processed stay saved.
							formGroupBean
									.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2FormDaoHibernate
									.saveOrUpdateFormGroupBean(formGroupBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormBean> getFormList(Long tableID, Long formGroupID,
			String formType, String resolveType, String isEnabled)
			throws Exception {
		try {
			// All filter values, including isEnabled, are passed through unchanged. No defaults
			// are applied here.
			return this.dfl2FormDaoHibernate.getFormList(tableID, formGroupID,
					formType, resolveType, isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormBean> getFormListByTableCode(String tableCode,
			String formType) throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormListByTableCode(tableCode,
					formType);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormBean getFormBeanByID(Long formID) throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormBeanByID(formID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormBean getFormBeanByName(Long formGroupID, String formName)
			throws Exception {
		try {
			// Name lookup goes through the JDBC object and is scoped to one form group.
			return this.dfl2FormDaoJdbc.getFormBeanByName(formGroupID, formName);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormBean(DFL2FormBean formBean) throws Exception {
		try {
			if (formBean.getId() == null) {
				// Same id rule as for groups, using the "DFL2_FORM" sequence.
				String formID = sequenceService.getNewSeq("DFL2_FORM", 1);
				formBean.setId(Long.valueOf(formID));
			}
			this.dfl2FormDaoHibernate.saveOrUpdateFormBean(formBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormBean(DFL2FormBean formBean) throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormBean(formBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormBean(Long formID) throws Exception {
		try {
			// Loads first, so deleting a missing form does nothing.
			DFL2FormBean formBean = this.dfl2FormDaoHibernate
					.getFormBeanByID(formID);
			if (formBean != null) {
				this.dfl2FormDaoHibernate.deleteFormBean(formBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderForms(String[] formOrder) throws Exception {
		try {
			// Uses the same "id:seq" format and skip rules as orderFormGroups. A bad number also
			// stops the loop after the earlier forms were saved.
			if (formOrder != null && formOrder.length > 0) {
				for (String order : formOrder) {
					String[] idOrder = order.split(":");
					if (idOrder.length == 2) {
						DFL2FormBean formBean = this.dfl2FormDaoHibernate
								.getFormBeanByID(Long.valueOf(idOrder[0]));
						if (formBean != null) {
							formBean.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2FormDaoHibernate
									.saveOrUpdateFormBean(formBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemClassBean> getFormItemClassList(Long formID,
			String parentID) throws Exception {
		try {
			// Item classes are keyed by string ids, and parentID selects which level of classes is
			// returned.
			return this.dfl2FormDaoHibernate.getFormItemClassList(formID,
					parentID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormItemClassBean getFormItemClassBeanByID(
			String itemClassID) throws Exception {
		try {
			return this.dfl2FormDaoHibernate
					.getFormItemClassBeanByID(itemClassID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormItemClassBean(
			DFL2FormItemClassBean itemClassBean) throws Exception {
		try {
			// No id is generated here. Item class ids are strings and must be set by the caller
			// before saving.
			this.dfl2FormDaoHibernate
					.saveOrUpdateFormItemClassBean(itemClassBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemClassBean(DFL2FormItemClassBean itemClassBean)
			throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormItemClassBean(itemClassBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemClassBean(String itemClassID) throws Exception {
		try {
			// Deletes by id directly through JDBC, without loading the bean. This differs from the
			// overload above, which goes through Hibernate.
			dfl2FormDaoJdbc.deleteFormItemClassBean(itemClassID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemClassByFormID(Long formID) throws Exception {
		try {
			// Removes every item class of the given form in a single call.
			dfl2FormDaoJdbc.deleteFormItemClassByFormID(formID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemBean> getFormItemList(Long formID) throws Exception {
		try {
			// Unlike the other item getters, this one attaches each item's field list without
			// sorting it. A failure in getFormItemFieldList is logged twice: once there and once
			// again here.
			List<DFL2FormItemBean> formItemList = this.dfl2FormDaoHibernate.getFormItemList(formID);
			if (formItemList != null && formItemList.size() > 0) {
				for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
					DFL2FormItemBean itemBean = formItemList.get(iIdx);
					List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean.getId());
					itemBean.setItemFieldList(itemFieldList);
				}
			}
			return formItemList;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

//根据字域ID和表单ID获取表单元素列表
	@Override
	public List<DFL2FormItemBean> getFormItemListByFieldID(
			Long fieldID,Long formID)
			throws Exception {
		try{
			// The result is always a new list. It is empty when the JDBC search finds nothing.
			List<DFL2FormItemBean> formItemList = new ArrayList<DFL2FormItemBean>();
			List<DFL2FormItemBean> fieldFormItemList = this.dfl2FormDaoJdbc.getFormItemListByFieldID(fieldID,formID);
			if(fieldFormItemList!=null&&fieldFormItemList.size()>0)
			{
				for(int iIdx=0;iIdx<fieldFormItemList.size();iIdx++)
				{
					//根据元素id获取元素
					DFL2FormItemBean itemBean = this.dfl2FormDaoHibernate.getFormItemBeanByID(fieldFormItemList.get(iIdx).getId());
					List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean.getId());
					// Sorts in place by the natural ordering of DFL2FormItemFieldBean. That class
					// must therefore be Comparable, and the sort order is whatever its compareTo
					// defines.
					Collections.sort(itemFieldList);//对布局序列进行排序
					itemBean.setItemFieldList(itemFieldList);
					//将元素填充到列表中
					formItemList.add(itemBean);
				}
			}
			return formItemList;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	@Override
	public List<DFL2FormItemBean> getFormItemListByClassID(
			Long formID, String classID) throws Exception {
		try {
			// Items are filtered by form and by one item class. Each gets its sorted field list
			// attached.
			List<DFL2FormItemBean> formItemList = this.dfl2FormDaoHibernate
					.getFormItemListByClassID(formID, classID);
			if (formItemList != null && formItemList.size() > 0) {
				for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
					DFL2FormItemBean itemBean = formItemList.get(iIdx);
					List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean.getId());
					Collections.sort(itemFieldList);//对布局序列进行排序
					itemBean.setItemFieldList(itemFieldList);
				}
			}
			return formItemList;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemBean> getAllChildItemListByClassID(
			Long formID, String classID) throws Exception {
		try {
			// Same enrichment as getFormItemListByClassID, but the item set comes from the
			// all-children query for the class.
			List<DFL2FormItemBean> formItemList = this.dfl2FormDaoHibernate
					.getAllChildItemListByClassID(formID, classID);
			if (formItemList != null && formItemList.size() > 0) {
				for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
					DFL2FormItemBean itemBean = formItemList.get(iIdx);
					List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean.getId());
					Collections.sort(itemFieldList);//对布局序列进行排序
					itemBean.setItemFieldList(itemFieldList);
				}
			}
			return formItemList;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemBean> getNoClassFormItemList(Long formID)
			throws Exception {
		try {
			// Returns the form's items that have no item class, with sorted field lists attached.
			List<DFL2FormItemBean> formItemList = this.dfl2FormDaoHibernate
					.getNoClassFormItemList(formID);
			if (formItemList != null && formItemList.size() > 0) {
				for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
					DFL2FormItemBean itemBean = formItemList.get(iIdx);
					List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean.getId());
					Collections.sort(itemFieldList);//对布局序列进行排序
					itemBean.setItemFieldList(itemFieldList);
				}
			}
			return formItemList;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormItemBean getFormItemBeanByID(Long itemID)
			throws Exception {
		try {
			DFL2FormItemBean itemBean = this.dfl2FormDaoHibernate
					.getFormItemBeanByID(itemID);
			// An unknown id returns null without a field lookup.
			if (itemBean != null) {
				List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean
						.getId());
				Collections.sort(itemFieldList);//对布局序列进行排序
				itemBean.setItemFieldList(itemFieldList);
			}
			return itemBean;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}

	}

	@Override
	public DFL2FormItemBean getFormItemBeanByFieldCode(
			Long formID, String fieldCode) throws Exception {
		try {
			// Finds the item by field code through JDBC. Its field list then comes through
			// Hibernate and is sorted the same way as in the other getters.
			DFL2FormItemBean itemBean = this.dfl2FormDaoJdbc
					.getFormItemBeanByFieldCode(formID, fieldCode);
			if (itemBean != null) {
				List<DFL2FormItemFieldBean> itemFieldList = getFormItemFieldList(itemBean
						.getId());
				Collections.sort(itemFieldList);//对布局序列进行排序
				itemBean.setItemFieldList(itemFieldList);
			}
			return itemBean;
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormItemBean(DFL2FormItemBean itemBean)
			throws Exception {
		try {
			// New items take the next "DFL2_FORM_ITEM" sequence value when their id is null.
			if (itemBean.getId() == null) {
				String itemID = sequenceService
						.getNewSeq("DFL2_FORM_ITEM", 1);
				itemBean.setId(Long.valueOf(itemID));
			}
			this.dfl2FormDaoHibernate.saveOrUpdateFormItemBean(itemBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemBean(DFL2FormItemBean itemBean)
			throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormItemBean(itemBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemBean(Long itemID) throws Exception {
		try {
			// Loads first, so a missing item is ignored.
			DFL2FormItemBean itemBean = this.dfl2FormDaoHibernate
					.getFormItemBeanByID(itemID);
			if (itemBean != null) {
				this.dfl2FormDaoHibernate.deleteFormItemBean(itemBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItems(List<DFL2FormItemBean> formItemList)
			throws Exception {
		try {
			// Null entries are skipped. If a delete fails, the loop stops, and items earlier in
			// the list stay deleted.
			if (formItemList != null && formItemList.size() > 0) {
				for (int iItemIdx = 0; iItemIdx < formItemList.size(); iItemIdx++) {
					DFL2FormItemBean itemBean = formItemList.get(iItemIdx);
					if (itemBean != null) {
						this.dfl2FormDaoHibernate.deleteFormItemBean(itemBean);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderFormItems(String[] itemOrder) throws Exception {
		try {
			// Same "id:seq" parsing and skip rules as orderFormGroups, applied to form items.
			if (itemOrder != null && itemOrder.length > 0) {
				for (String order : itemOrder) {
					String[] idOrder = order.split(":");
					if (idOrder.length == 2) {
						DFL2FormItemBean itemBean = this.dfl2FormDaoHibernate
								.getFormItemBeanByID(Long.valueOf(idOrder[0]));
						if (itemBean != null) {
							itemBean.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2FormDaoHibernate
									.saveOrUpdateFormItemBean(itemBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormSortItemBean> getFormSortItemList(Long formID)
			throws Exception {
		try {
			// Sort items are returned as loaded. Nothing is attached to them and they are not
			// re-sorted.
			return this.dfl2FormDaoHibernate.getFormSortItemList(formID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	//根据字域ID和表单ID获取排序元素列表
	@Override
	public List<DFL2FormSortItemBean> getFormSortItemListByFieldID(
			Long fieldID, Long formID) throws Exception {
		try {
			// Both ids are passed to the Hibernate object, unlike getFormItemListByFieldID, which
			// searches through JDBC.
			return this.dfl2FormDaoHibernate.getFormSortItemListByFieldID(fieldID,formID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormSortItemBean getFormSortItemBeanByID(
			Long sortItemID) throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormSortItemBeanByID(sortItemID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormSortItemBean getFormSortItemBean(Long formID, Long fieldID)
			throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormSortItemBean(formID, fieldID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception {
		try {
			// No id is generated for sort items, so the caller or the data access object must
			// supply one.
			this.dfl2FormDaoHibernate.saveOrUpdateFormSortItemBean(sortItemBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormSortItemBean(sortItemBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormSortItemBean(Long sortItemID) throws Exception {
		try {
			// Loads first, so an unknown sort item id does nothing.
			DFL2FormSortItemBean sortItemBean = this.dfl2FormDaoHibernate.getFormSortItemBeanByID(sortItemID);
			if(sortItemBean != null){
				this.dfl2FormDaoHibernate.deleteFormSortItemBean(sortItemBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderFormSortItems(String[] sortItemOrder) throws Exception {
		try {
			// Same "id:seq" format as the other reorder methods. A bad number stops the loop after
			// the earlier saves.
			if(sortItemOrder!=null && sortItemOrder.length>0){
				for(String order:sortItemOrder){
					String[] idOrder = order.split(":");
					if(idOrder.length == 2){
						DFL2FormSortItemBean sortItemBean = this.dfl2FormDaoHibernate.getFormSortItemBeanByID(Long.valueOf(idOrder[0]));
						if(sortItemBean != null){
							sortItemBean.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2FormDaoHibernate.saveOrUpdateFormSortItemBean(sortItemBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
		
	}

	@Override
	public List<DFL2FormActionBean> getFormActionList(Long formID,String isEnabled)
			throws Exception {
		try {
			// isEnabled is passed through as a string filter for the action list.
			return this.dfl2FormDaoHibernate.getFormActionList(formID,isEnabled);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormActionBean getFormActionBeanByID(Long formActionID)
			throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormActionBeanByID(formActionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormActionBean getFormActionBean(Long formID, String actionCode)
			throws Exception {
		try {
			// Looks up a single action by its code within one form.
			return this.dfl2FormDaoHibernate.getFormActionBean(formID, actionCode);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormActionBean(DFL2FormActionBean formActionBean) throws Exception {
		try {
			// New actions take the next "DFL2_FORM_ACTION" sequence value when their id is null.
			if(formActionBean.getId()==null){
				String formActionID = sequenceService.getNewSeq("DFL2_FORM_ACTION", 1);
				formActionBean.setId(Long.valueOf(formActionID));
			}
			this.dfl2FormDaoHibernate.saveOrUpdateFormActionBean(formActionBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormActionBean(DFL2FormActionBean formActionBean) throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormActionBean(formActionBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormActionBean(Long formActionID) throws Exception {
		try {
			// Loads first, so a missing action is a no-op.
			DFL2FormActionBean formActionBean = this.dfl2FormDaoHibernate.getFormActionBeanByID(formActionID);
			if(formActionBean != null){
				this.dfl2FormDaoHibernate.deleteFormActionBean(formActionBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderFormActions(String[] formActionOrder) throws Exception {
		try {
			// Same "id:seq" format and partial-save behavior as orderFormGroups, applied to
			// actions.
			if(formActionOrder!=null && formActionOrder.length>0){
				for(String order:formActionOrder){
					String[] idOrder = order.split(":");
					if(idOrder.length == 2){
						DFL2FormActionBean formActionBean = this.dfl2FormDaoHibernate.getFormActionBeanByID(Long.valueOf(idOrder[0]));
						if(formActionBean != null){
							formActionBean.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2FormDaoHibernate.saveOrUpdateFormActionBean(formActionBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemOptionBean> getFormItemOptionList(Long formItemID,String parentID)
			throws Exception {
		try {
			// Options are selected by item and by parentID. Both are passed to the data access
			// object unchanged.
			return this.dfl2FormDaoHibernate.getFormItemOptionList(formItemID,parentID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormItemOptionBean getFormItemOptionBean(Long formItemID,
			String optionID) throws Exception {
		try {
			return this.dfl2FormDaoHibernate.getFormItemOptionBean(formItemID, optionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormItemOptionBean(DFL2FormItemOptionBean itemOptionBean) throws Exception {
		try {
			// No id is generated for options. The bean is saved with whatever id it already holds.
			this.dfl2FormDaoHibernate.saveOrUpdateFormItemOptionBean(itemOptionBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemOptionBean(	DFL2FormItemOptionBean itemOptionBean) throws Exception {
		try {
			this.dfl2FormDaoHibernate.deleteFormItemOptionBean(itemOptionBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormItemFieldBean> getFormItemFieldList(Long formItemID) throws Exception {
		try {
			// Every item getter calls this to build its field lists. Sorting is left to each
			// caller.
			return this.dfl2FormDaoHibernate.getFormItemFieldList(formItemID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	
	@Override
	public List<DFL2FormItemFieldBean> getFormItemFieldListByFormID(Long formID) throws Exception {
		try {
			// Returns the field links of every item in the form at once, unsorted.
			return this.dfl2FormDaoHibernate.getFormItemFieldListByFormID(formID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception {
		try {
			// Returns silently without saving when the link lacks either its field or its form
			// item. Because this check comes before id assignment, no sequence value is used up
			// for a rejected link.
			if(itemFieldBean.getFieldBean()==null||itemFieldBean.getFormItemBean()==null){
				return;
			}
			if (itemFieldBean.getId() == null) {
				// New links take the next "DFL2_FORM_ITEM_FIELD" sequence value when their id is
				// null.
				String itemFieldID = sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
				itemFieldBean.setId(Long.valueOf(itemFieldID));
			}
			this.dfl2FormDaoHibernate.saveOrUpdateFormItemFieldBean(itemFieldBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception {
		try {
			// Deletes the given link directly, without checking that it exists.
			this.dfl2FormDaoHibernate.deleteFormItemFieldBean(itemFieldBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}
	

}
