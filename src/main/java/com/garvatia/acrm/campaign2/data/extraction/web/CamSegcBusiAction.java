/*
 * Struts2 action behind the list-extraction settings: it chooses which DFL2 tables are associated
 * with TBL_CUSTOMER, which of their fields become selectable items and in what order, a campaign's
 * customer and activity rules, the campaign's run mode, a manual run, and HTML or XML fragments
 * for ajax pickers and trees. Every method reads its input from the current servlet request, calls
 * the injected services, publishes results as request attributes and returns a result name. Caught
 * exceptions become PAGE_ERROR_MESSAGE and ERROR, except in the three option loaders, which only
 * print them. Items hang off association rows saved by relationTableSave, so columnsSave and the
 * rule screens depend on that data existing first. The list saves match submitted IDs against
 * stored rows, update or create, then delete what was not resubmitted.
 */
package com.garvatia.acrm.campaign2.data.extraction.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.campaign2.data.extraction.scheduling.CamSegcRuleRunner;
import com.garvatia.acrm.campaign2.data.extraction.services.ICamSegcService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.google.gson.Gson;
import com.opensymphony.xwork2.ActionSupport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 名单提取功能
 * Action
 */
public class CamSegcBusiAction extends ActionSupport {

	private static final long serialVersionUID = -5203566529910461563L;
	
	/**
	 * The service references below are set through the public setters and then only read by the
	 * action methods. sequenceService supplies the ID of every new row. jdbcService serves only
	 * the raw lookup in loadOptionList. This treeService field is read only by loadCitys, because
	 * dataLoadRule fetches its own bean by name.
	 */
	private ICamSegcService camSegcService = null;
	
	private ICampaign2Service campaign2Service = null;
	
	private IDFL2DataService dfl2DataService = null;
	
	private ISequenceService sequenceService = null;
	
	private IJDBCService jdbcService = null;
	
	private ITreeService treeService = null;

    public void setCamSegcService(ICamSegcService camSegcService) {
    	this.camSegcService = camSegcService;
    }

	/**
     * @return the camSegcService 
     */
    public ICamSegcService getCamSegcService() {
    	return camSegcService;
    }
    
    public void setCampaign2Service(ICampaign2Service campaign2Service) {
    	this.campaign2Service = campaign2Service;
    }

	/**
     * @return the campaign2Service 
     */
    public ICampaign2Service getCampaign2Service() {
    	return campaign2Service;
    }
    
    public void setDfl2DataService(IDFL2DataService dfl2DataService) {
    	this.dfl2DataService = dfl2DataService;
    }

	/**
     * @return the dfl2DataService 
     */
    public IDFL2DataService getDfl2DataService() {
    	return dfl2DataService;
    }
    
    public void setSequenceService(ISequenceService sequenceService) {
    	this.sequenceService = sequenceService;
    }

	/**
     * @return the sequenceService 
     */
    public ISequenceService getSequenceService() {
    	return sequenceService;
    }
    
    public void setJdbcService(IJDBCService jdbcService) {
    	this.jdbcService = jdbcService;
    }

	/**
     * @return the jdbcService 
     */
    public IJDBCService getJdbcService() {
    	return jdbcService;
    }
    
    public void setTreeService(ITreeService treeService) {
    	this.treeService = treeService;
    }

	/**
     * @return the treeService 
     */
    public ITreeService getTreeService() {
    	return treeService;
    }

	/*
	 * 查询客户标签元素项设置
	 * 函数参数：operFlag - 操作标识（list - 请求列表，order - 排序）
	 * 返回：
	 * 请求参数 - CamSegcIL - List<CamSegcItem>, 客户标签元素项设置参数
	 */
	public String queryConfig() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String operFlag = request.getParameter("operFlag");
		
		try{
			// Any operFlag other than list or order skips the lookup and falls through to SUCCESS
			// without setting CamSegcIL, so the view gets no item list.
			if(Tools.isBlank(operFlag) || (!"list".equals(operFlag) && !"order".equals(operFlag))){
				//nothing
			}
			else{
				String segcVal = request.getParameter("segcVal");
				// Each returned item is enriched in place: its CamSegcTable receives the DFL2
				// table bean for its tableId, and the item receives the DFL2 field bean for its
				// fieldId, so the view can show names without further lookups. A null list skips
				// the loop but is still stored as the attribute.
				List<CamSegcItem> itemList = this.camSegcService.findSegcItem(segcVal);
				
				if(itemList != null){
					long sTblId;
					for(int iIdx=0;iIdx<itemList.size();iIdx++){
						sTblId = itemList.get(iIdx).getCamSegcTable().getTableId();
						itemList.get(iIdx).getCamSegcTable().setTableBean(this.dfl2DataService.getTableBeanByID(sTblId));
						itemList.get(iIdx).setFieldBean(this.dfl2DataService.getFieldBeanByID(itemList.get(iIdx).getFieldId()));
					}
				}
				
				request.setAttribute("CamSegcIL", itemList);
				
				// order selects the separate "order" result, which is the sort screen whose
				// submission goes to itemOrderSave; list returns the ordinary "success" result.
				if("order".equals(operFlag)){
					return "order";
				}
				else{
					return "success";
				}
			}
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}
	
	/*
	 * 载入关联表
	 * 返回：
	 * 请求参数 - TBL_CUSTOMER - List<DFL2TableBean>, TBL_CUSTOMERREF - List<DFL2TableBean>
	 */
	public String relationTableLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			// 获取数据
			Long tblID = null;
			// refTableMap holds the IDs of tables already associated, taken from getSegcRefTable,
			// and serves only to filter the candidate list below.
			Map<Long,DFL2TableBean> refTableMap = new HashMap<Long, DFL2TableBean>();
			List<DFL2TableBean> segcTables = this.camSegcService.getSegcRefTable("TBL_CUSTOMER");
			if(segcTables != null && segcTables.size()>0){
				for(int iTabIdx=0;iTabIdx<segcTables.size();iTabIdx++){
					tblID = segcTables.get(iTabIdx).getId();
					refTableMap.put(tblID, segcTables.get(iTabIdx));
				}
			}
			
			Map<Long,DFL2TableBean> tableMap = new HashMap<Long, DFL2TableBean>();
			// Candidates come from getCustomerRefTable; any ID already in refTableMap is dropped,
			// and duplicates collapse because tableMap is keyed by ID. Example: associated {3} and
			// candidates {3,5,5,7} give TBL_CUSTOMERREF {5,7}, in HashMap order rather than
			// service order.
			List<DFL2TableBean> fieldList = this.camSegcService.getCustomerRefTable("TBL_CUSTOMER");
			// 去除已关联表
			if(fieldList != null && fieldList.size()>0){
				for(int iFieldIdx=0;iFieldIdx<fieldList.size();iFieldIdx++){
					tblID = fieldList.get(iFieldIdx).getId();
					if(!refTableMap.containsKey(tblID)){
						tableMap.put(tblID, fieldList.get(iFieldIdx));
					}
				}
			}
			fieldList = new ArrayList<DFL2TableBean>(tableMap.values());
			
			request.setAttribute("TBL_CUSTOMER", segcTables);
			request.setAttribute("TBL_CUSTOMERREF", fieldList);
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}
	
	/*
	 * 保存关联表
	 * 函数参数：busiIds - String，关联表ID串
	 */
	public String relationTableSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String busiIds = request.getParameter("busiIds");
		
		try{
			// busiIds is a comma-joined list of DFL2 table IDs, and one leading and one trailing
			// comma are trimmed, so ",4,9," becomes "4,9". A null or blank value becomes an empty
			// string, which split turns into a single empty token that the loop skips.
			String ids = busiIds == null ? "" : busiIds;
			if(!Tools.isBlank(ids)){
				if(ids.startsWith(",")){
					ids = ids.substring(1);
				}
				if(ids.endsWith(",")){
					ids = ids.substring(0, ids.length()-1);
				}
			}
			// 原关联表
			Map<Long,CamSegcTable> refTableMap = new HashMap<Long, CamSegcTable>();
			// Existing associations are keyed by DFL2 tableId. Each one matched below is removed
			// from this map, so whatever remains afterwards is the set of tables that were not
			// resubmitted.
			List<CamSegcTable> segcTables = this.camSegcService.getSegcTable();
			CamSegcTable segcTable = null;
			if(segcTables != null && segcTables.size()>0){
				for(int iTabIdx=0;iTabIdx<segcTables.size();iTabIdx++){
					segcTable = segcTables.get(iTabIdx);
					refTableMap.put(segcTable.getTableId(), segcTable);
				}
			}
			
			// 新关联表
			String[] idList = ids.split(",");
			Date crrentTime = new Date();
			// split never returns null or an empty array here, so this block always runs. With a
			// blank busiIds nothing is added, segcRefTableSave gets an empty list, and every
			// existing association is passed to deleteRefTable.
			if(idList != null && idList.length>0){
				Map<Long,CamSegcTable> newRefTableMap = new HashMap<Long, CamSegcTable>();
				for(int iIdx = 0;iIdx<idList.length;iIdx++){
					if(idList[iIdx] == null || idList[iIdx].length() == 0 || ",".equals(idList[iIdx])){
						continue;
					}
					
					// A non-numeric token throws NumberFormatException, which the catch turns into
					// ERROR before anything is saved. A table ID listed twice is found on its
					// first occurrence and removed from refTableMap, so the second occurrence
					// builds another new CamSegcTable with its own sequence ID.
					segcTable = refTableMap.get(Long.valueOf(idList[iIdx]));
					// 新增原表中不存在的关联表
					if(segcTable == null){
						segcTable = new CamSegcTable();
						segcTable.setTableId(Long.valueOf(idList[iIdx]));
						// New rows take their primary key from the CAM_SEGC_TABLE sequence and use
						// one shared timestamp and the session user for both the create and update
						// audit fields. A missing SESSION_AUTHOR_TOKEN makes getUserID throw, and
						// the request ends in ERROR.
						segcTable.setId(Long.valueOf(this.sequenceService.getNewSeq("CAM_SEGC_TABLE", 0)));
						segcTable.setCreateTime(crrentTime);
						segcTable.setUpdateTime(crrentTime);
						segcTable.setCreateBy(authorToken.getUserID());
						segcTable.setUpdateBy(authorToken.getUserID());
					}
					else{
						// A matched association is reused unchanged, with its audit fields not
						// refreshed. newRefTableMap is keyed by the row ID, not by the DFL2 table
						// ID.
						refTableMap.remove(Long.valueOf(segcTable.getTableId()));
					}
					
					newRefTableMap.put(segcTable.getId(), segcTable);
				}
				segcTables = new ArrayList<CamSegcTable>(newRefTableMap.values());
				// 保存
				this.camSegcService.segcRefTableSave(segcTables);
				
				// 删除
				if(refTableMap.size()>0){
					// Deletion runs only after the save, with one deleteRefTable call per
					// association that was not resubmitted.
					segcTables = new ArrayList<CamSegcTable>(refTableMap.values());
					for(int iIdx = 0; iIdx < segcTables.size(); iIdx++){
						this.camSegcService.deleteRefTable(segcTables.get(iIdx));
					}
				}
			}
			
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}

	/*
	 * 载入所有已关联表字段
	 * 返回：
	 * 请求参数 - refTables - Map<Long,DFL2TableBean>, segcTables - List<CamSegcTable>
	 */
	public String columnsLoad() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		try{
			// 取已关联表字段
			Map<Long,DFL2TableBean> refTableMap = new HashMap<Long, DFL2TableBean>();
			// Each associated table gets its DFL2 field list sorted by DFL2FieldBean's natural
			// ordering, and is stored in refTables keyed by table ID for the column picker.
			List<DFL2TableBean> refTables = this.camSegcService.getSegcRefTable("TBL_CUSTOMER");
			List<DFL2FieldBean> fieldBeanList;
			
			// 取关联表字段信息
			if(refTables != null && refTables.size()>0){
				for(int iIdx = 0;iIdx<refTables.size();iIdx++){
					fieldBeanList = this.dfl2DataService.getFieldList(refTables.get(iIdx).getId(), "1", "0");
					Collections.sort(fieldBeanList);
					refTables.get(iIdx).setFieldList(fieldBeanList);
					refTableMap.put(refTables.get(iIdx).getId(), refTables.get(iIdx));
				}
			}
			
			List<CamSegcItem> itemList;
			List<CamSegcTable> segcTables = this.camSegcService.getSegcTable();
			if(segcTables != null && segcTables.size()>0){
				for(int iTabIdx=0;iTabIdx<segcTables.size();iTabIdx++){
					// Items are fetched per association row, using the CamSegcTable ID and not the
					// DFL2 table ID. itemMap, keyed by field ID, lets the view test whether a
					// field is already chosen. It is set only when items exist, while itemList is
					// set even when empty or null.
					itemList = this.camSegcService.getSegcItems(segcTables.get(iTabIdx).getId());
					
					// 整理表定义字段
					if(itemList != null && itemList.size()>0){
						Map<Long,CamSegcItem> itemMap = new HashMap<Long, CamSegcItem>();
						for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++){
							itemMap.put(itemList.get(iItemIdx).getFieldId(), itemList.get(iItemIdx));
						}
						segcTables.get(iTabIdx).setItemMap(itemMap);
					}
					segcTables.get(iTabIdx).setItemList(itemList);
				}
			}
			request.setAttribute("segcTables", segcTables);
			request.setAttribute("refTables", refTableMap);
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		return SUCCESS;
	}
	
	/*
	 * 关联字段保存
	 * 函数参数：
	 * 请求参数 - fieldId - String[]
	 */
	public String columnsSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			// 已关联表
			Map<Long,CamSegcTable> tblMap = new HashMap<Long, CamSegcTable>();
			// tblMap is keyed by association row ID, which matches the first half of each
			// submitted "tableId,fieldId" value.
			List<CamSegcTable> segcTables = this.camSegcService.getSegcTable();
			if(segcTables != null && segcTables.size()>0){
				for(int iTabIdx=0;iTabIdx<segcTables.size();iTabIdx++){
					tblMap.put(segcTables.get(iTabIdx).getId(), segcTables.get(iTabIdx));
				}
			}
			
			Map<String,CamSegcItem> itemMap = new HashMap<String, CamSegcItem>();
			List<CamSegcItem> itemList = this.camSegcService.getSegcItems(null);
			if(itemList != null && itemList.size()>0){
				for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++){
					// Existing items are keyed as "associationId,fieldId"; for example,
					// association 21 with field 305 gives "21,305". Submitted fieldId strings must
					// use the same form, because the lookup below is an exact string match.
					itemMap.put(itemList.get(iItemIdx).getCamSegcTable().getId() + "," + itemList.get(iItemIdx).getFieldId(), itemList.get(iItemIdx));
				}
			}
			// 关联字段保存
			String[] fieldIds = request.getParameterValues("fieldId");
			CamSegcItem tempItem;
			// When no fieldId values are submitted, the whole block is skipped, so nothing is
			// saved or deleted. Unlike relationTableSave, an empty submission leaves the existing
			// items in place.
			if(fieldIds != null && fieldIds.length>0){
				Map<String,CamSegcItem> newItemMap = new HashMap<String, CamSegcItem>();
				// 当前用户信息
				AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
				// 当前系统时间
				Date crrentTime = new Date();
				// fieldIds为“表ID,字段ID”
				String[] value;
				for(int iFieldIdx=0;iFieldIdx<fieldIds.length;iFieldIdx++){
					if(fieldIds[iFieldIdx] == null || fieldIds[iFieldIdx].length() == 0){
						continue;
					}
					
					// value[0] is the association row ID and value[1] is the DFL2 field ID. A
					// string without a comma throws ArrayIndexOutOfBoundsException when a new item
					// is built, and the request ends in ERROR. An association ID missing from
					// tblMap leaves the new item with a null CamSegcTable.
					value = fieldIds[iFieldIdx].split(",");
					// 如果原字段中不存在该字段，则为新增字段
					tempItem = itemMap.get(fieldIds[iFieldIdx]);
					if(tempItem == null){
						tempItem = new CamSegcItem();
						tempItem.setFieldId(Long.valueOf(value[1]));
						tempItem.setCamSegcTable(tblMap.get(Long.valueOf(value[0])));
						tempItem.setCreateBy(authorToken.getUserID());
						tempItem.setCreateTime(crrentTime);
						tempItem.setUpdateBy(authorToken.getUserID());
						tempItem.setUpdateTime(crrentTime);
						// New items start with seqNum 0; itemOrderSave later renumbers items from
						// 1 by their submitted position.
						tempItem.setId(Long.valueOf(this.sequenceService.getNewSeq("CAM_SEGC_ITEM", 0)));
						tempItem.setSeqNum(0);
					}
					else{
						itemMap.remove(fieldIds[iFieldIdx]);
					}
					newItemMap.put(fieldIds[iFieldIdx], tempItem);
				}
				// All submitted items, reused or new, are saved together. Items whose keys were
				// not submitted remain in itemMap and are deleted one by one afterwards.
				itemList = new ArrayList<CamSegcItem>(newItemMap.values());
				// 保存
				this.camSegcService.segcRefItemSave(itemList);
				
				// 删除
				if(itemMap.size()>0){
					itemList = new ArrayList<CamSegcItem>(itemMap.values());
					for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++){
						this.camSegcService.deleteRefItem(itemList.get(iItemIdx));
					}
				}
			}
			
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}
	
	/*
	 * 排序数据提交
	 * 函数参数：
	 * 请求参数 - itemOrder - String[], 排序后的字段项ID列表
	 */
	public String itemOrderSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String[] itemOrderStr = request.getParameterValues("itemOrder");
		
		try{
			// 字段集合
			Map<Long,CamSegcItem> itemMap = new HashMap<Long, CamSegcItem>();
			List<CamSegcItem> itemList = this.camSegcService.getSegcItems(null);
			if(itemList != null && itemList.size()>0){
				for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++){
					itemMap.put(itemList.get(iItemIdx).getId(), itemList.get(iItemIdx));
				}
			}
			CamSegcItem itemTemp = null;
			// itemOrder lists item IDs in display order, and each found item gets its 1-based
			// position; for example, ["8","3"] sets item 8 to 1 and item 3 to 2. Unknown IDs are
			// skipped, and unlisted items keep their old seqNum. Every item is then saved, changed
			// or not. A missing itemOrder parameter throws NullPointerException, which ends in
			// ERROR.
			for(int iIdx = 0; iIdx < itemOrderStr.length; iIdx++){
				itemTemp = itemMap.get(Long.valueOf(itemOrderStr[iIdx]));
				if(itemTemp != null){
					itemTemp.setSeqNum(new Integer(iIdx+1));
				}
			}
			// 保存
			this.camSegcService.segcRefItemSave(new ArrayList<CamSegcItem>(itemMap.values()));
			
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}

	/*
	 * 客户标签 数据加载表达式设置
	 * 返回：
	 * 请求参数 - itemFieldMap - Map<Long,DFL2FieldBean>, fieldOptionMap - Map<Long,List<DFL2OptionBean>>,
	 *          custRuleList - List<CamSegcCustRule>, activityRuleList - List<CamSegcActivityRule>,
	 *          statusMap - Map<String,Campaign2TaskStatusBean>, campaignMap - Map<String,Campaign2Bean>,
	 *          dataTypeMap - Map<Long,String>, paramMap - Map<String,String[]>,
	 *          dataTypeJson - JSON, paramJson - JSON, campaign - Campaign2Bean
	 */
	public String dataLoadRule() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			List<CamSegcTable> segcTables = this.camSegcService.getSegcTable();
			List<CamSegcItem> itemList = null;
			// 字段数据类型map(<itemID, "dataType,showType">)
			Map<Long,String> dataTypeMap = new HashMap<Long, String>();
			// 字段选项list Map(<itemID,List<DFL2OptionBean>>)
			Map<Long,List<DFL2OptionBean>> optionListMapByItemID = new HashMap<Long, List<DFL2OptionBean>>();
			Map<Long,DFL2FieldBean> fieldMapByItemID = new HashMap<Long, DFL2FieldBean>();
			DFL2TableBean tableBean = null;
			DFL2FieldBean fieldBean = null;
			// For each association, the DFL2 table bean is attached. Each of its items is then
			// described in three maps keyed by item ID: the field bean, an option list where the
			// field has one, and "dataType,showType". A null table list throws
			// NullPointerException, which the catch reports.
			for(int iTabIdx=0;iTabIdx<segcTables.size();iTabIdx++){
				tableBean = this.dfl2DataService.getTableBeanByID(segcTables.get(iTabIdx).getTableId());
				segcTables.get(iTabIdx).setTableBean(tableBean);
				
				itemList = this.camSegcService.getSegcItems(segcTables.get(iTabIdx).getId());
				
				// 整理表定义字段
				if(itemList != null && itemList.size()>0){
					for(int j=0; j<itemList.size();j++){
						fieldBean = dfl2DataService.getFieldBeanByID(itemList.get(j).getFieldId());
						fieldMapByItemID.put(itemList.get(j).getId(), fieldBean);
						List<DFL2OptionBean> optionList = null;
						
						// 字段下拉list取值，省份及国家特殊取值
						if("provinceCN".equals(fieldBean.getValidateType()) || "cityCN".equals(fieldBean.getValidateType())){
							ITreeService treeService = (ITreeService)SpringContextUtil.getBean("treeService");	
							List<RegionBean> provinceList = treeService.getChildrens(RegionBean.class, "0");
							
							if(provinceList != null){
								optionList = new ArrayList<DFL2OptionBean>();
								DFL2OptionBean optBean = null;
								for(int iRegionIdx = 0; iRegionIdx<provinceList.size(); iRegionIdx++){
									optBean = DFL2Util.convertTreeNodeToOption(fieldBean.getId(),provinceList.get(iRegionIdx));
									optionList.add(optBean);
								}
								optionListMapByItemID.put(itemList.get(j).getId(), optionList);
							}
						}
						else if("countryCode".equals(fieldBean.getValidateType())){
							Map<String, String> mapCountryCode = SmartCRMAppContext.getAppContext().getMapCountryCode();
							
							if(mapCountryCode!=null && mapCountryCode.size()>0){
								List<String> arrCountryCode = new ArrayList<String>(mapCountryCode.keySet());
								// Country codes are sorted as strings. Each becomes an option
								// whose ID is the code, whose name is the map value and whose
								// seqNum is its 1-based position in the sorted list.
								Collections.sort(arrCountryCode);
								
								optionList = new ArrayList<DFL2OptionBean>();
								DFL2OptionBean optBean = null;
								for(int iCountryIdx = 0; iCountryIdx<arrCountryCode.size(); iCountryIdx++){
									optBean = new DFL2OptionBean();
									optBean.setId(arrCountryCode.get(iCountryIdx));
									optBean.setParentID("0");
									optBean.setFieldID(fieldBean.getId());
									optBean.setNamespaceID("0");
									optBean.setOptionName(mapCountryCode.get(arrCountryCode.get(iCountryIdx)));
									optBean.setSeqNum(iCountryIdx+1);
									optionList.add(optBean);
								}
								optionListMapByItemID.put(itemList.get(j).getId(), optionList);
							}
						}
						else if("select".equals(fieldBean.getShowType()) || "radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType())
								 || "tree".equals(fieldBean.getShowType())){
							optionListMapByItemID.put(itemList.get(j).getId(), dfl2DataService.getOptionList("0", fieldBean.getId(), null, "1","1", null));
						}
						
						// Every item gets a dataType entry, whether or not it has options. For
						// example, dataType "number" with showType "text" is stored as
						// "number,text" and also exposed through dataTypeJson.
						dataTypeMap.put(itemList.get(j).getId(), fieldBean.getDataType() + "," + fieldBean.getShowType());
					}
				}
			}
			request.setAttribute("itemFieldMap", fieldMapByItemID);
			request.setAttribute("fieldOptionMap", optionListMapByItemID);
			
			String campaignID = request.getParameter("campaignID");
			
			// 已有规则
			List<CamSegcCustRule> custRuleList = this.camSegcService.getCustRule(campaignID);
			List<CamSegcActivityRule> activityRuleList = this.camSegcService.getActivityRule(campaignID);
			request.setAttribute("custRuleList", custRuleList);
			request.setAttribute("activityRuleList", activityRuleList);
			
			// campaignMap, keyed by campaign ID, and statusMap, keyed by status code, are lookup
			// tables for the page. Both service lists must be non-null, or the loops throw and the
			// request ends in ERROR.
			List<Campaign2Bean> allCampaignList = this.campaign2Service.getCampaignList(null, null);
			Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
			for(int i=0; i<allCampaignList.size(); i++){
				campaignMap.put(allCampaignList.get(i).getCampaignID(), allCampaignList.get(i));
			}
			List<Campaign2TaskStatusBean> taskStatusList = this.campaign2Service.getTaskStatusList();
			Map<String, Campaign2TaskStatusBean> statusMap = new HashMap<String, Campaign2TaskStatusBean>();
			for(int i=0; i<taskStatusList.size(); i++){
				statusMap.put(taskStatusList.get(i).getStatusCode(), taskStatusList.get(i));
			}
			
			Map<String,String[]> paramMap = new HashMap<String,String[]>();
			// These are the operators allowed per data type, each encoded as "code,label" with the
			// label taken from the resource bundle; for example, "equal," is followed by the
			// localized text of campaign.segc.data.equal. Text fields get four operators and
			// number fields get six.
			paramMap.put("text", new String[]{"equal," +this.getText("campaign.segc.data.equal"), 
											  "notEqual," + this.getText("campaign.segc.data.notEqual"),
									          "include," + this.getText("campaign.segc.data.include"),
									          "in," + this.getText("campaign.segc.data.in")
											 });
			
			paramMap.put("number", new String[]{"equal," +this.getText("campaign.segc.data.equal"), 
											  "notEqual," + this.getText("campaign.segc.data.notEqual"),
											  "greaterThan," + this.getText("campaign.segc.data.greaterThan"),
											  "greaterEqual," + this.getText("campaign.segc.data.greaterEqual"),
											  "lessEqual," + this.getText("campaign.segc.data.lessEqual"),
											  "lessThan," + this.getText("campaign.segc.data.lessThan")
											 });
			// datetime shares the very same array object as number, so both offer identical
			// comparison operators.
			paramMap.put("datetime", paramMap.get("number"));
			
			// 请求参数
			request.setAttribute("statusMap", statusMap);
			request.setAttribute("campaignMap", campaignMap);
			request.setAttribute("dataTypeMap", dataTypeMap);
			request.setAttribute("paramMap", paramMap);
			// The same maps are serialized with Gson, so the page script can read the data types
			// and operators as JSON.
			request.setAttribute("dataTypeJson", new Gson().toJson(dataTypeMap));
			request.setAttribute("paramJson", new Gson().toJson(paramMap));
			
			Campaign2Bean bean = this.campaign2Service.getCampaign(campaignID);
			
			request.setAttribute("campaign", bean);
			
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			
			return ERROR;
		}
		return SUCCESS;
	}
	
	/*
	 * 规则保存
	 * 函数参数：campaignID - String
	 * 请求参数 - custRuleId - String[], field_connector - String[], criteriaId - String[],
	 *          operator - String[], refValues - String[]
	 *          activityRuleId - String[], connector - String[], campID - String[],
	 *          interChan - String[], interDir - String[], interStatus - String[],
	 *          isAttended - String[], timeFormat - String[], fromTime - String[],
	 *          toTime - String[], timeAround - String[], timeVal - String[],
	 *          timeUnit - String[]
	 */
	public String dataLoadRuleSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// 当前用户信息
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 营销活动ID
		String campaignID = request.getParameter("campaignID");
		// 当前系统时间
		Date crrentTime = new Date();
		try{
			// 获取原有规则项
			List<CamSegcCustRule> custRuleList = this.camSegcService.getCustRule(campaignID, "cust");
			// 客户标识域规则原有规则项map
			Map<Long, CamSegcCustRule> custRuleMap = new HashMap<Long, CamSegcCustRule>();
			for(int i = 0; i<custRuleList.size(); i++){
				custRuleMap.put(custRuleList.get(i).getId(), custRuleList.get(i));
			}
			
			// 客户标识域规则
			String[] custRuleId = request.getParameterValues("custRuleId"); 
			String[] fieldConnector = request.getParameterValues("field_connector");
			String[] criteriaId = request.getParameterValues("criteriaId");
			String[] operator 	= request.getParameterValues("operator");
			String[] refValues  = request.getParameterValues("refValues");
			
			List<CamSegcCustRule> custRules = new ArrayList<CamSegcCustRule>();
			// Index 0 of each submitted array is never read, because rules start at index 1, so at
			// least two criteriaId values are needed to save anything. With fewer, no customer
			// rule is saved and every existing one is deleted below. fieldConnector[1] is
			// overwritten with AND, so the first saved rule never carries another connector. The
			// other arrays must be at least as long as criteriaId, or the loop throws and ends in
			// ERROR.
			if(criteriaId!=null && criteriaId.length>1){
				CamSegcCustRule newCustRule;
				//第一行数据替换
				fieldConnector[1] = "AND";
				// 从1开始
				for(int i = 1; i<criteriaId.length; i++){
					//如果是编辑，取原有规则项,更新；否则新增
					if(custRuleId[i]!=null && custRuleId[i].length()>0 && custRuleMap.get(Long.valueOf((custRuleId[i]))) != null){
						newCustRule = custRuleMap.remove(Long.valueOf((custRuleId[i])));
					}
					else{
						newCustRule = new CamSegcCustRule();
						newCustRule.setId(Long.valueOf(this.sequenceService.getNewSeq("CAM_SEGC_CUST_RULE",1)));
						newCustRule.setCreateBy(authorToken.getUserID());
						newCustRule.setCreateTime(crrentTime);
					}
					//更新规则数据
					newCustRule.setUpdateBy(authorToken.getUserID());
					newCustRule.setUpdateTime(crrentTime);
					newCustRule.setConnector(fieldConnector[i]);
					newCustRule.setOperator(operator[i]);
					newCustRule.setRefValues(refValues[i]);
					newCustRule.setCampaignId(campaignID);
					newCustRule.setCriteriaId(Long.valueOf(criteriaId[i]));
					// seqNum is the submitted array position, so the saved rules keep the on-page
					// order starting at 1.
					newCustRule.setSeqNum(i);
					newCustRule.setRuleType("cust");
					// 添加至规则项列表
					custRules.add(newCustRule);
				}
				this.camSegcService.custRuleSave(custRules);
			}
			// This runs even when no rules were submitted, and it deletes every existing customer
			// rule that was not reused above.
			if(custRuleMap.size()>0){
				custRuleList = new ArrayList<CamSegcCustRule>(custRuleMap.values());
				for(int i = 0; i<custRuleList.size(); i++){
					this.camSegcService.deleteCustRule(custRuleList.get(i));
				}
			}
			
			// 营销活动关联规则数据
			String[] activityRuleId = request.getParameterValues("activityRuleId");
			String[] connector = request.getParameterValues("connector");
			String[] campID = request.getParameterValues("campID");
			String[] interChan = request.getParameterValues("interChan");
			String[] interDir  = request.getParameterValues("interDir");
			String[] interStatus  = request.getParameterValues("interStatus");
			String[] isAttended = request.getParameterValues("isAttended");
			String[] timeFormat = request.getParameterValues("timeFormat");
			String[] fromTime = request.getParameterValues("fromTime");
			String[] toTime = request.getParameterValues("toTime");
			String[] timeAround = request.getParameterValues("timeAround");
			String[] timeVal = request.getParameterValues("timeVal");
			String[] timeUnit = request.getParameterValues("timeUnit");
			// 获取原有规则项
			List<CamSegcActivityRule> activityRuleList = this.camSegcService.getActivityRule(campaignID);
			// 活动标识域规则原有规则项map
			Map<Long, CamSegcActivityRule> activityRuleMap = new HashMap<Long, CamSegcActivityRule>();
			// activityRuleMap plays the same role as custRuleMap: matched rules are removed from
			// it for update, and the rules left over are deleted after the save.
			for(int i = 0; i<activityRuleList.size(); i++){
				activityRuleMap.put(activityRuleList.get(i).getId(), activityRuleList.get(i));
			}
			
			List<CamSegcActivityRule> activityRules = new ArrayList<CamSegcActivityRule>();
			CamSegcActivityRule newActivityRule;
			// Activity rules follow the same index-from-1 scheme, driven by the length of campID.
			// connector[1] is forced to AND only when no customer rules were built in this
			// request. When customer rules exist, the first activity rule keeps its submitted
			// connector.
			if(campID!=null && campID.length>1){
				// 提交的客户规则为空时，第一条活动规则连接符置为AND
				if(custRules.size()==0){
					connector[1] = "AND";
				}
				
				// 从1开始
				for(int i = 1; i<campID.length; i++){
					//如果是编辑，取原有规则项进行更新；否则新增
					if(activityRuleId[i]!=null && activityRuleId[i].length()>0 && activityRuleMap.get(Long.valueOf((activityRuleId[i]))) != null){
						newActivityRule = activityRuleMap.remove(Long.valueOf((activityRuleId[i])));
					}
					else{
						newActivityRule = new CamSegcActivityRule();
						// New activity rules draw their IDs from the CAM_SEG_ACTIVITY_RULE
						// sequence and record the session user and the shared request timestamp as
						// creator.
						newActivityRule.setId(Long.valueOf(this.sequenceService.getNewSeq("CAM_SEG_ACTIVITY_RULE",1)));
						newActivityRule.setCreateBy(authorToken.getUserID());
						newActivityRule.setCreateTime(crrentTime);
					}
					//更新规则数据
					newActivityRule.setUpdateBy(authorToken.getUserID());
					newActivityRule.setUpdateTime(crrentTime);
					newActivityRule.setRefCcampaignId(campID[i]);
					newActivityRule.setCampaignId(campaignID);
					newActivityRule.setConnector(connector[i]);
					newActivityRule.setInterChan(interChan[i]);
					newActivityRule.setInterDir(interDir[i]);
					newActivityRule.setInterStatus(interStatus[i]);
					newActivityRule.setIsAttended(isAttended[i]);
					// timeFormat "1" stores the submitted range as is. "2" stores one relative
					// expression, "timeAround.timeVal.timeUnit", in both fields; for example, "x",
					// "3" and "y" give "x.3.y". Any other value leaves fromTime and toTime
					// untouched, so a reused rule keeps its old times.
					newActivityRule.setTimeFormat(timeFormat[i]);
					// 按时段
					if("1".equals(timeFormat[i])){
						newActivityRule.setFromTime(fromTime[i]);
						newActivityRule.setToTime(toTime[i]);
					}
					// 指定时点前后
					else if("2".equals(timeFormat[i])){
						newActivityRule.setFromTime(timeAround[i] + "." + timeVal[i] + "." +timeUnit[i]);
						newActivityRule.setToTime(timeAround[i] + "." + timeVal[i] + "." +timeUnit[i]);
					}
					newActivityRule.setSeqNum(i);
					// 添加至规则项列表
					activityRules.add(newActivityRule);
				}
			}
			// activityRuleSave is called even with an empty list, unlike custRuleSave, and it runs
			// before the leftover activity rules are deleted.
			this.camSegcService.activityRuleSave(activityRules);
			// 删除用户不需要的规则项
			if(activityRuleMap.size()>0){
				activityRuleList = new ArrayList<CamSegcActivityRule>(activityRuleMap.values());
				for(int i = 0; i<activityRuleList.size(); i++){
					this.camSegcService.deleteActivityRule(activityRuleList.get(i));
				}
			}
			
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}

	/*
	 * 加载名单提取设置
	 * 函数参数：campaignID - String
	 * 返回：
	 * 请求参数 - weekly - List<String[]>, launchFreq - List<String[]>, launchMode - List<String[]>,
	 *          Campaign2Bean, runMode - CamSegcRuleRunmode
	 */
	public String loadRuleRunMode() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// 条件参数
		String campaignID = request.getParameter("campaignID");
		
		try{
			// The campaign bean and its stored run mode, which may be null when none has been
			// saved, are exposed together with the choice lists built below.
			Campaign2Bean bean = this.campaign2Service.getCampaign(campaignID);
			
			// 获取运行模式和时间信息
			CamSegcRuleRunmode runMode = this.camSegcService.getRuleRunMode(campaignID);
			
			//星期参数
			List<String[]> weekly = new ArrayList<String[]>();
			// Each choice is a {code, localized label} pair. The launchMode and launchFreq codes
			// are the values that ruleRunModeSave tests, and the weekly code is copied into
			// launchTime.
			weekly.add(new String[]{"1",this.getText("campaign.segc.weekly.1")});
			weekly.add(new String[]{"2",this.getText("campaign.segc.weekly.2")});
			weekly.add(new String[]{"3",this.getText("campaign.segc.weekly.3")});
			weekly.add(new String[]{"4",this.getText("campaign.segc.weekly.4")});
			weekly.add(new String[]{"5",this.getText("campaign.segc.weekly.5")});
			weekly.add(new String[]{"6",this.getText("campaign.segc.weekly.6")});
			weekly.add(new String[]{"7",this.getText("campaign.segc.weekly.7")});
			//执行频率参数
			List<String[]> launchFreq = new ArrayList<String[]>();
			launchFreq.add(new String[]{"hourly",this.getText("campaign.segc.launchFreq.hourly")});
			launchFreq.add(new String[]{"daily",this.getText("campaign.segc.launchFreq.daily")});
			launchFreq.add(new String[]{"weekly",this.getText("campaign.segc.launchFreq.weekly")});
			launchFreq.add(new String[]{"monthly",this.getText("campaign.segc.launchFreq.monthly")});
			//执行模式参数
			List<String[]> launchMode = new ArrayList<String[]>();
			launchMode.add(new String[]{"manual",this.getText("campaign.segc.launchMode.manual")});
			launchMode.add(new String[]{"schedule",this.getText("campaign.segc.launchMode.schedule")});
			launchMode.add(new String[]{"cycle",this.getText("campaign.segc.launchMode.cycle")});
			
			// 请求参数
			request.setAttribute("launchMode", launchMode);
			request.setAttribute("launchFreq", launchFreq);
			request.setAttribute("weekly", weekly);
			request.setAttribute("Campaign2Bean", bean);
			request.setAttribute("runMode", runMode);
			
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}
	
	/*
	 * 保存规则运行模式和时间信息
	 */
	public String ruleRunModeSave() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// 当前用户信息
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 条件参数
        String campaignID = request.getParameter("campaignID");
        String launchMode = request.getParameter("launchMode");
        String launchTime = request.getParameter("launchTime");
        String launchFreq = request.getParameter("launchFreq");
		
		try{
			// Validation runs in two passes. The first checks required values and clears those a
			// mode does not use: manual drops both launchFreq and launchTime, schedule drops
			// launchFreq, and cycle requires launchFreq.
			Map<String,String> errList = new HashMap<String,String>();
			if(Tools.isBlank(launchMode)){
				errList.put("launchMode", "[launchMode]" + this.getText("campaign.segc.validate.msg.paramNull"));
			}
			if(Tools.isBlank(campaignID)){
				errList.put("campaignID", "[campaignID]" + this.getText("campaign.segc.validate.msg.paramNull"));
			}

			if("manual".equals(launchMode)){
				launchFreq = null;
				launchTime = null;
			}
			else if("schedule".equals(launchMode)){
				launchFreq = null;
			}
			else if("cycle".equals(launchMode)){
				if(Tools.isBlank(launchFreq)){
					errList.put("launchFreq", "[launchFreq]" +this.getText("campaign.segc.validate.msg.paramNull"));
				}
			}
			
			// errList is never null at this point. Any entry so far returns ERROR, with the map
			// exposed as errorList and keyed by parameter name.
			if(errList != null && errList.size()>0){
				// 错误提示
				request.setAttribute("errorList", errList);
				return ERROR;
			}
			
			// Cleared values become empty strings before saving. A launchMode outside the three
			// known codes keeps the submitted launchFreq and launchTime, but it still needs a
			// non-blank launchTime below.
			if("manual".equals(launchMode)){
				launchFreq = "";
				launchTime = "";
			}
			else if("schedule".equals(launchMode)){
				launchFreq = "";
			}
			else if("cycle".equals(launchMode)){
				// For cycle mode, launchTime is assembled from separate fields, with "daily"
				// before the colon and "hourly" after it. Hourly "30" alone gives "30"; daily "08"
				// with hourly "30" gives "08:30". Weekly adds a leading day code, as in "3 08:30",
				// and monthly adds a leading day of month, as in "15 08:30". A missing part is
				// recorded in errList even though a string such as "08:null" is still built.
				String hourly = request.getParameter("hourly");
				String daily = request.getParameter("daily");
				if("hourly".equals(launchFreq)){
					if(Tools.isBlank(hourly)){
						errList.put("hourly", "[hourly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					launchTime = hourly;
				}
				else if("daily".equals(launchFreq)){
					if(Tools.isBlank(hourly)){
						errList.put("hourly", "[hourly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					if(Tools.isBlank(daily)){
						errList.put("daily", "[daily]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					launchTime = daily + ":" + hourly;
				}
				else if("weekly".equals(launchFreq)){
					String weekly = request.getParameter("weekly");
					if(Tools.isBlank(hourly)){
						errList.put("hourly", "[hourly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					if(Tools.isBlank(daily)){
						errList.put("daily", "[daily]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					if(Tools.isBlank(weekly)){
						errList.put("weekly", "[weekly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					launchTime = weekly + " " + daily + ":" + hourly;
				}
				else if("monthly".equals(launchFreq)){
					String monthly = request.getParameter("monthly");
					if(Tools.isBlank(hourly)){
						errList.put("hourly", "[hourly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					if(Tools.isBlank(daily)){
						errList.put("daily", "[daily]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					if(Tools.isBlank(monthly)){
						errList.put("monthly", "[monthly]" +this.getText("campaign.segc.validate.msg.paramNull"));
					}
					launchTime = monthly + " " + daily + ":" + hourly;
				}
			}
			
			// Every mode except manual must end up with a launchTime. For cycle mode with an
			// unrecognised launchFreq, that is the submitted launchTime.
			if(!"manual".equals(launchMode) && Tools.isBlank(launchTime)){
				errList.put("launchTime", "[launchTime]" +this.getText("campaign.segc.validate.msg.paramNull"));
			}
			
			if(errList != null && errList.size()>0){
				// 错误提示
				request.setAttribute("errorList", errList);
				return ERROR;
			}
			
			// There is one run mode per campaign. The existing row is updated; otherwise a new one
			// gets an ID from the CAM_SEGC_RULE_RUNMODE sequence plus creation audit fields.
			CamSegcRuleRunmode runMode = this.camSegcService.getRuleRunMode(campaignID);
			// 不存在新增
			if(runMode == null){
				runMode = new CamSegcRuleRunmode();
				runMode.setId(Long.valueOf(this.sequenceService.getNewSeq("CAM_SEGC_RULE_RUNMODE", 1)));
				runMode.setCreateBy(authorToken.getUserID());
				runMode.setCreateTime(new Date());
			}
			// 更新信息
			runMode.setUpdateBy(authorToken.getUserID());
			runMode.setUpdateTime(new Date());
			runMode.setCampaignId(campaignID);
			runMode.setLaunchMode(launchMode);
			runMode.setLaunchTime(launchTime);
			runMode.setLaunchFreq(launchFreq);
			// 保存更新信息
			this.camSegcService.segcRunModeSave(runMode);
			
		}
    	catch(Exception ex) {
    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
		
		return SUCCESS;
	}

	/**
	 * 手动执行名单提取任务
	 * 函数参数：campaignID - String
	 */
	public String manualRunTask() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String campaignID = request.getParameter("campaignID");
		
		try{
			// message holds the first failing check. The checks run in order: blank ID, unknown
			// campaign, no saved run mode, campaign status "0", and an already registered run. The
			// task is started and a prompt set only when all of them pass.
			String message = "";
			
			if(Tools.isBlank(campaignID)){
				message = this.getText("campaign.segc.validate.msg.emptyCampaignID");
			}
			else{
				Campaign2Bean bean = this.campaign2Service.getCampaign(campaignID);
				if(bean == null){
					message = MessageFormat.format(this.getText("campaign.segc.validate.msg.campaignExist"), campaignID);
				}
				else{
					CamSegcRuleRunmode runMode = this.camSegcService.getRuleRunMode(campaignID);
					if(runMode == null){
						message = MessageFormat.format(this.getText("campaign.segc.validate.msg.noRunModel"), bean.getCampaignName());
					}
					else if("0".equals(bean.getCampaignStatus())){
						message = this.getText("campaign.segc.validate.msg.requiredEnableCamp");
					}
					else{
						// A non-null executor from CamSegcRuleRunner for this campaign ID makes
						// the method refuse the manual run with the "runed" message instead of
						// starting another one.
						ScheduledExecutorService execService = CamSegcRuleRunner.getService(bean.getCampaignID());
						if(execService != null){
							message = this.getText("campaign.segc.validate.msg.runed");
						}
						else{
							// 当前用户信息
							AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
							// The runner receives the campaign bean and the session user ID. The
							// running prompt is set as soon as the call returns.
							CamSegcRuleRunner.manualRunTask(bean, authorToken.getUserID());
							request.setAttribute("PAGE_PROMPT_MESSAGE", this.getText("campaign.segc.validate.msg.running"));
						}
					}
				}
			}
			
			// A message of more than one character becomes PAGE_ERROR_MESSAGE and the ERROR
			// result; the empty message left by a successful start leads to SUCCESS.
			if(message.length()>1){
				request.setAttribute("PAGE_ERROR_MESSAGE", message);
				return ERROR;
			}
		} catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}
	
	/**
	 * 查询ajax载入被选表单的字段筛选
	 * 函数参数：tableId - String
	 * 返回结果：output - String
	 */
	public String loadFieldList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String tableStr = request.getParameter("tableId");
		String strAlloptions = "";
		
		try{
			DFL2FieldBean fieldBean;
			CamSegcItem record;
			
			// tableId is the association row ID, the same value passed to getSegcItems elsewhere.
			// A blank or non-numeric value is caught below, printed, and yields an empty output.
			if(Tools.isBlank(tableStr)){
				throw new Exception("[tableId] " + this.getText("campaign.segc.validate.msg.paramNull"));
			}
			long tableId = Long.valueOf(tableStr);
			
			List<CamSegcItem> itemList = this.camSegcService.getSegcItems(tableId);
			
			// Each option carries the item ID as its value and "field name(field code)" in the
			// request locale as its label, after a leading "please select" entry. With no items,
			// the output is the empty string, without that entry.
			if(itemList != null && itemList.size()>0){
				strAlloptions = strAlloptions + "<option value=\"\">" + this.getText("common.data.pleaseSel") + "</option>";
				for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++){
					fieldBean = this.dfl2DataService.getFieldBeanByID(itemList.get(iItemIdx).getFieldId());
					
					record = itemList.get(iItemIdx);
					strAlloptions = strAlloptions + "<option value=\"" + record.getId() + "\">" + 
																	  fieldBean.getFieldName(request.getLocale()) + 
																	 "(" + fieldBean.getFieldCode() + ")" +
																	 "</option>";
				}
			}
			
		} catch(Exception ex){
			// Errors are only printed. The method still returns SUCCESS, with whatever options
			// were built before the failure.
			ex.printStackTrace();
		}
		request.setAttribute("output", strAlloptions);
		
		return SUCCESS;
	}
	
	/**
	 * 查询ajax载入被选字段的选项筛选
	 * 函数参数：fieldId - String
	 * 返回结果：output - String
	 */
	public String loadOptionList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String fieldStr = request.getParameter("fieldId");
		
		// The "please select" option is built first, so even a failed lookup returns at least that
		// entry.
		String strAlloptions = "<option value=\"\">" + this.getText("common.data.pleaseSel") + "</option>";
		
		try{
			DFL2FieldBean fieldBean;
			
			if(Tools.isBlank(fieldStr)){
				throw new Exception("[fieldId] " + this.getText(""));
			}
			long fieldId = Long.valueOf(fieldStr);
			
			// The fieldId parameter is an item ID from CAM_SEGC_ITEM, and this query maps it to
			// the DFL2 FIELD_ID; for example, item 12 stored with FIELD_ID 305 resolves to field
			// 305. Only the first row is used.
			List<Map<String, Object>> result = this.jdbcService.selectForList("select FIELD_ID from CAM_SEGC_ITEM where " + " ID = " + fieldId);
			
			if(result == null || result.size()<=0){
				throw new Exception("[fieldId] "+this.getText("campaign.segc.validate.msg.noValidParam"));
			}
			
			fieldId = Long.valueOf(result.get(0).get("FIELD_ID").toString());
			
			fieldBean = this.dfl2DataService.getFieldBeanByID(fieldId);
			
			// cityCN fields get an opening select element placed ahead of the options, whose
			// onchange calls loadCity with the chosen value.
			if("cityCN".equals(fieldBean.getValidateType())){
				strAlloptions = "<select style='width:120px;' onchange='javascript:loadCity(this.options[this.selectedIndex].value);' >" + strAlloptions;
			}
			
			// fillFieldOptionList is called for its effect on fieldBean. The options are then read
			// back from fieldBean.getOptionList() and labelled "name(id)" in the request locale.
			DFL2Util.fillFieldOptionList(fieldBean, null, request.getLocale());
			
			List<DFL2OptionBean> optionList = fieldBean.getOptionList();
			
			if(optionList != null && optionList.size()>0){
				DFL2OptionBean option;
				for(int iOptIdx=0;iOptIdx<optionList.size();iOptIdx++){
					option = optionList.get(iOptIdx);
					
					strAlloptions = strAlloptions + "<option value=\"" +  option.getId() + "\">" +
													option.getOptionName(request.getLocale()) + 
													"("+option.getId()+")"+
													"</option>";
				}
			}
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		request.setAttribute("output", strAlloptions);
		return SUCCESS;
	}
	
	/**
	 * 查询ajax载入parentID的下级省市
	 * 返回结果：output - String,HTML代码
	 */
	public String loadCitys(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String parentID = request.getParameter("parentID");
		String strAlloptions = "";
		try{
			// A missing parentID, or the literal string "null", returns null. Struts then renders
			// no result, and output is not set.
			if(parentID==null || parentID.length()==0 || "null".equals(parentID)){
				return null;
			}
			strAlloptions = strAlloptions + "<option value=\"\">" + this.getText("common.data.pleaseSel") + "</option>";
			List<TreeNode> nodeList = this.treeService.getChildrens(RegionBean.class, parentID);
			
			// The children of parentID become options. When there are none, the parent node itself
			// is offered as the only choice after the heading.
			if(nodeList != null && nodeList.size()>0){
				TreeNode node;
				for(int iIdx=0;iIdx<nodeList.size();iIdx++){
					node = nodeList.get(iIdx);
				
					strAlloptions = strAlloptions + "<option value=\"" +  node.getNodeID() + "\">" +
													node.getNodeName() +
													"</option>";
				}
			}
			else{
				TreeNode node = this.treeService.getNode(RegionBean.class, parentID);
				
				strAlloptions = strAlloptions + "<option value=\"" +  node.getNodeID() + "\">" +
												node.getNodeName() +
												"</option>";
			}
		} catch(Exception ex){
			// As in the other option loaders, failures are printed, and the options built so far
			// are still returned with SUCCESS.
			ex.printStackTrace();
		}
		
		request.setAttribute("output", strAlloptions);
		
		return SUCCESS;
	}
	
	/**
	 * 加载树
	 */
	public String loadTreeAsyn() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String operFlag = request.getParameter("operFlag");
		try{
			// Without operFlag, no tree is built and treeXML is not set. Each tree has a root
			// "tree" element with ID -1 and one first item with ID 0. id and ID carry the same
			// value throughout. im0 to im2 hold icon file names and switch to folder icons once
			// the first item has children.
			if(operFlag != null){
				// XML document对象
				Document document = DocumentHelper.createDocument();
				// 根节点
		    	Element rootElement = document.addElement("tree");
		    	rootElement.addAttribute("id", "-1");
		    	rootElement.addAttribute("ID", "-1");
		    	
		    	// 首节点
		    	Element firstNode = rootElement.addElement("item");
		    	firstNode.addAttribute("id", "0");
		    	firstNode.addAttribute("ID", "0");
		    	firstNode.addAttribute("im0", "leaf.gif");
		    	firstNode.addAttribute("im1", "leaf.gif");
		    	firstNode.addAttribute("im2", "leaf.gif");
		    	
		    	Element childNode = null;
		    	Campaign2Bean bean = null;
		    	
		    	// campaign mode adds one child per campaign, with the campaign ID as its ID and
		    	// the campaign name as its text.
		    	if("campaign".equals(operFlag)){
		       		firstNode.addAttribute("text", this.getText("campaign.segc.title.campflag"));	
		    		List<Campaign2Bean> allCampaignList = this.campaign2Service.getCampaignList(null, null);
		    		for(int idx = 0;idx<allCampaignList.size();idx++){
		    			bean = allCampaignList.get(idx);
		    			
			    		childNode = firstNode.addElement("item");
			    		childNode.addAttribute("id", bean.getCampaignID());
			    		childNode.addAttribute("ID", bean.getCampaignID());
			    		childNode.addAttribute("text", bean.getCampaignName());
		    		}
			    	
		    		if(allCampaignList != null && allCampaignList.size()>0){
		    			firstNode.setAttributeValue("im0","folderClosed.gif");
		    			firstNode.setAttributeValue("im1","folderOpen.gif");
		    			firstNode.setAttributeValue("im2","folderClosed.gif");
		    		}
		    	}
		    	else if("field".equals(operFlag)){
		        	firstNode.addAttribute("text", this.getText("campaign.segc.title.roleflag"));	
		        	// field mode builds three levels. Under the first item is one node per
		        	// association (ID = association row ID, text "table name(table code)"), and
		        	// under each of those is one node per item (ID = item ID, text "field
		        	// name(field code)"). These item IDs are the same values that loadFieldList
		        	// offers.
		        	List<CamSegcTable> segcTables = this.camSegcService.getSegcTable();
		        	if(segcTables != null && segcTables.size()>0){
		        		firstNode.setAttributeValue("im0","folderClosed.gif");
		        		firstNode.setAttributeValue("im1","folderOpen.gif");
		        		firstNode.setAttributeValue("im2","folderClosed.gif");
					
		        		List<CamSegcItem> itemList;
		        		CamSegcTable segcTable = null;
		        		CamSegcItem itemBean;
		        		DFL2TableBean refTable = null;
		        		for(int iFormIdx=0; iFormIdx<segcTables.size();iFormIdx++){
		        			segcTable = segcTables.get(iFormIdx);
		        			refTable = this.dfl2DataService.getTableBeanByID(segcTable.getTableId());
						
		        			childNode = firstNode.addElement("item");
		        			childNode.addAttribute("id", String.valueOf(segcTable.getId()));
		        			childNode.addAttribute("ID", String.valueOf(segcTable.getId()));
		        			childNode.addAttribute("text", refTable.getTableName(request.getLocale())+"("+refTable.getTableCode()+")");
						
		        			Element node = null;
		        			DFL2FieldBean filedBean;
		        			itemList = this.camSegcService.getSegcItems(segcTable.getId());
						
		        			if(itemList != null && itemList.size()>0){
		        				for(int iColIdx=0; iColIdx<itemList.size();iColIdx++){
		        					itemBean = itemList.get(iColIdx);
		        					filedBean = this.dfl2DataService.getFieldBeanByID(itemBean.getFieldId());
		        					node = childNode.addElement("item");
		        					node.addAttribute("id", String.valueOf(itemBean.getId()));
		        					node.addAttribute("ID", String.valueOf(itemBean.getId()));
		        					node.addAttribute("text", filedBean.getFieldName(request.getLocale())+"("+filedBean.getFieldCode()+")");
		        				}
		        			}
		        		}
		        	}
		        }
		    	else if("status".equals(operFlag)){
		    		// status mode adds one child per task status, with the status code as its ID
		    		// and the localized status name as its text. Any other non-null operFlag
		    		// yields only the untitled first item.
		    		firstNode.addAttribute("text", this.getText("campaign.segc.title.listStatus"));	
		    		List<Campaign2TaskStatusBean> taskStatusList = this.campaign2Service.getTaskStatusList();
		    		for(int idx = 0;idx<taskStatusList.size();idx++){
		    			Campaign2TaskStatusBean status = taskStatusList.get(idx);
		    			childNode = firstNode.addElement("item");
		    			childNode.addAttribute("id", status.getStatusCode());
		    			childNode.addAttribute("ID", status.getStatusCode());
		    			childNode.addAttribute("text", status.getStatusName(request.getLocale()));
		    		}
	    		    	
		    		if(taskStatusList != null && taskStatusList.size()>0){
		    			firstNode.setAttributeValue("im0","folderClosed.gif");
		    			firstNode.setAttributeValue("im1","folderOpen.gif");
		    			firstNode.setAttributeValue("im2","folderClosed.gif");
		    		}
		    	}
			    
				// Line breaks are stripped, so treeXML holds the serialized tree as a single-line
				// string.
				String treeXML = document.asXML().replace("\n", "").replace("\r", "");				
				request.setAttribute("treeXML", treeXML);
			}
			
		} catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}

}
