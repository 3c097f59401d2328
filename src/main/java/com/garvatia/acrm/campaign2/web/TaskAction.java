/*
 * Serves the web pages for campaign tasks. It lists and filters tasks, shows their detail and
 * logs, edits status, turns tasks on and off, assigns and recalls them singly or in batch, resets
 * appointment times, prepares export filters, creates tasks in bulk from a data form's query
 * results, and starts a task on demand. Each public action reads parameters and the
 * "SESSION_AUTHOR_TOKEN" session attribute from the current request, calls the injected services,
 * and stores its results as request attributes. It returns a result name that picks the view. The
 * private searchTaskList turns the list page's filter parameters into one page of decorated tasks.
 * It is shared by the list page, batch assign, batch recall and appointment reset, so each batch
 * action works on exactly the tasks that the submitted filter selects, capped by the page size
 * that the action builds. Almost every action catches any exception, copies its message into
 * "PAGE_ERROR_MESSAGE" and returns "error".
 */
package com.garvatia.acrm.campaign2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.PairBean;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.garvatia.acrm.interaction.call.model.CallBean;
import com.garvatia.acrm.interaction.call.service.ICallService;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.post.dao.IPostDaoHibernate;
import com.garvatia.acrm.interaction.post.model.InteractionDMRelaBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class TaskAction extends ActionSupport {
	
	private static final long serialVersionUID = 86144601096594364L;
	
	/**
	 * Service references stay null until the container injects them through the setters below. An
	 * action that runs before injection fails inside its try block and returns "error".
	 */
	private ICampaign2Service campaign2Service = null;
	private IAccreditService accreditService = null;
	private ICallService callService = null;

	private ISequenceService sequenceService = null;
	private IJDBCService jdbcService = null;
	private IDFL2DataService dfl2DataService = null;
	private IDFL2FormService dfl2FormService = null;
	private IDFL2FormInstanceService dfl2FormInstanceService = null;
	private IData2ExportService data2ExportService = null;
	
	/**
	 * Each getter and setter pair only reads or writes its field. They exist so each service can
	 * be injected by property name.
	 */
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}
	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	public ICallService getCallService() {
		return callService;
	}
	public void setCallService(ICallService callService) {
		this.callService = callService;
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
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}
	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}
	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}
	/**
	 * 任务首页面初始化
	 * @return
	 */
	public String taskList() {
		// Works in two modes chosen by operFlag. "init" and "custSearch" only prepare the search
		// form and return "search" or "custSearch" without running a query. Any other value,
		// including none, runs searchTaskList with a Pager built from this request. It then
		// returns "success" with taskList and statusMap.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String operFlag = request.getParameter("operFlag");
		String entrance = request.getParameter("entrance");
		// Removes SESSION_INTER_ID from the session only when the page is opened with
		// entrance=menu. Other entrances keep whatever value is already stored.
		if("menu".equals(entrance)){
			request.getSession().removeAttribute("SESSION_INTER_ID");
		}
		try {
			if("init".equals(operFlag)||"custSearch".equals(operFlag)){//如果是第一次进入页面，初始化页面
				// Keyed by campaign ID so that a campaign granted both to the user and to one of
				// the user's groups appears only once. User grants are inserted first, and group
				// grants only fill IDs that are still missing, so on a duplicate the user's own
				// bean is kept.
				Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
				//查询用户的项目
				List<Campaign2Bean> userCampaignList = this.accreditService.getUserBusinesses(authorToken.getUserID(), "campaign2");
				if (userCampaignList != null && userCampaignList.size()>0 ) {
					for (int iCampaignIdx = 0; iCampaignIdx < userCampaignList.size(); iCampaignIdx++) {
						campaignMap.put(userCampaignList.get(iCampaignIdx).getCampaignID(), userCampaignList.get(iCampaignIdx));
					}
				}
				
				//查询用户对应的用户组对应的项目
				if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size()>0 ) {
					// Group campaigns are fetched only when the token carries at least one group.
					// A null or empty group list skips this call.
					List<Campaign2Bean> groupCampaignList = this.accreditService.getGroupBusinesses(authorToken.getUserGroups(), "campaign2");
					if (groupCampaignList != null && groupCampaignList.size() > 0) {
						for (int iCampaignIdx = 0; iCampaignIdx < groupCampaignList.size(); iCampaignIdx++) {
							if (campaignMap.get(groupCampaignList.get(iCampaignIdx).getCampaignID()) == null) {
								campaignMap.put(groupCampaignList.get(iCampaignIdx).getCampaignID(), groupCampaignList.get(iCampaignIdx));
							}
						}
					}
				}
				// The map values come out in hash order. The sort that follows gives the drop-down
				// the order defined by Campaign2Bean's own comparison.
				List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>(campaignMap.values());
				Collections.sort(campaignList);
				request.setAttribute("campaignList",campaignList);
				//查询出所有状态代码
				List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
				request.setAttribute("statusList",statusList);
				
				// Both ranges default to the current day as yyyy-MM-dd. searchTaskList later
				// widens a from-day to 00:00:00 and a to-day to 23:59:59. An untouched form
				// therefore searches the whole current day, for example D 00:00:00 to D 23:59:59.
				String currentDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				request.setAttribute("createTimeFrom", currentDay);
				request.setAttribute("createTimeTo", currentDay);

				request.setAttribute("callTimeFrom", currentDay);
				request.setAttribute("callTimeTo", currentDay);
	
			}
			// The init and custSearch modes stop here, so the first visit shows only the form and
			// never a result list.
			if("init".equals(operFlag)){
				return "search";
			}
			
			if("custSearch".equals(operFlag)){
				return "custSearch";
			}
			
			// The same Pager object goes through searchTaskList into the service query, so any
			// paging state the service sets on it is visible to the view.
			Pager pager = new Pager(request);
			List<Campaign2TaskBean> taskList = searchTaskList(pager);
			request.setAttribute("taskList",taskList);
			//多语言显示任务状态
			List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
			if ( statusList != null ) {
				Map<String, Campaign2TaskStatusBean> statusMap = new HashMap<String, Campaign2TaskStatusBean>();
				for (int idx=0;idx<statusList.size();idx++) {
					statusMap.put(statusList.get(idx).getStatusCode(), statusList.get(idx));
				}
				request.setAttribute("statusMap",statusMap);
				return "success";
			}
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 根据页面参数查询任务列表
	 * @param pager
	 * @return
	 */
	private List<Campaign2TaskBean> searchTaskList( Pager pager ) throws Exception{
		
		// Turns the filter parameters into typed values and picks the campaigns to search. When
		// one campaign is chosen, it adds that campaign's data-form query and sort items. It then
		// loads either one task by ID or one page of tasks from the service. Finally it fills each
		// task with a status name and its campaign bean. Exceptions propagate to the calling
		// action, which turns them into "error".
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String campaignID = request.getParameter("campaignID");
		String taskStatus = request.getParameter("taskStatus");
		String isEnabled = request.getParameter("isEnabled");
		String quotaKey = request.getParameter("quotaKey");
		String qaResult = request.getParameter("qaResult");
		String userID = request.getParameter("userID");
		String custID = request.getParameter("custID");
		String createTimeFrom = request.getParameter("createTimeFrom");
		String createTimeTo = request.getParameter("createTimeTo");
		String callTimeFrom = request.getParameter("callTimeFrom");
		String callTimeTo = request.getParameter("callTimeTo");
		String taskID = request.getParameter("taskID");
		String batchNum = request.getParameter("batchNum");
		String callCount = request.getParameter("callCount");
		// Trimmed callCount becomes the Integer filter. A missing or blank value leaves it null,
		// meaning no call-count filter. Text that is not a number makes parseInt throw, and the
		// calling action reports that as "error".
		Integer intCallCount = null;
		
		if(callCount != null){
			callCount = callCount.trim();
			if(callCount.length()>0){
				intCallCount = Integer.parseInt(callCount);
			}
		}

		// Each bound is parsed only when present, non-empty and not the literal text "null". The
		// time-of-day suffix widens a day to its edges, so from and to both set to D select D
		// 00:00:00 through D 23:59:59.
		Date dateCreateTimeFrom = null;
		Date dateCreateTimeTo = null;
		if (createTimeFrom != null && createTimeFrom.length()>0 && !"null".equals(createTimeFrom)) {
			dateCreateTimeFrom = DateTimeUtil.convertStrToDate(createTimeFrom + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
		}
		
		if (createTimeTo != null && createTimeTo.length()>0 && !"null".equals(createTimeTo)) {
			dateCreateTimeTo = DateTimeUtil.convertStrToDate(createTimeTo + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
		}
		
		Date dateCallTimeFrom = null;
		Date dateCallTimeTo = null;
		if (callTimeFrom != null && callTimeFrom.length()>0 && !"null".equals(callTimeFrom)) {
			dateCallTimeFrom = DateTimeUtil.convertStrToDate(callTimeFrom + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
		}
		
		if (callTimeTo != null && callTimeTo.length()>0 && !"null".equals(callTimeTo)) {
			dateCallTimeTo = DateTimeUtil.convertStrToDate(callTimeTo + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
		}
		List<Campaign2Bean> campaignList = null;
		// With an explicit campaign, the search is limited to that single campaign, and the bean
		// is also published as "campaign" for the view.
		if(campaignID != null && campaignID.length()>0 && !"null".equals(campaignID)){
			Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
			campaignList = new ArrayList<Campaign2Bean>();
			campaignList.add(campaign);
			request.setAttribute("campaign", campaign);
		}else{
			// Without a campaign, every campaign the user can reach directly or through a group is
			// searched. These are merged with the same user-first, dedupe-by-ID rule used by
			// taskList.
			Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
			//查询用户的项目
			List<Campaign2Bean> userCampaignList = this.accreditService.getUserBusinesses(authorToken.getUserID(), "campaign2");
			if (userCampaignList != null && userCampaignList.size()>0 ) {
				for (int iCampaignIdx = 0; iCampaignIdx < userCampaignList.size(); iCampaignIdx++) {
					campaignMap.put(userCampaignList.get(iCampaignIdx).getCampaignID(), userCampaignList.get(iCampaignIdx));
				}
			}
			
			//查询用户对应的用户组对应的项目
			if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size()>0 ) {
				List<Campaign2Bean> groupCampaignList = this.accreditService.getGroupBusinesses(authorToken.getUserGroups(), "campaign2");
				if (groupCampaignList != null && groupCampaignList.size() > 0) {
					for (int iCampaignIdx = 0; iCampaignIdx < groupCampaignList.size(); iCampaignIdx++) {
						if (campaignMap.get(groupCampaignList.get(iCampaignIdx).getCampaignID()) == null) {
							campaignMap.put(groupCampaignList.get(iCampaignIdx).getCampaignID(), groupCampaignList.get(iCampaignIdx));
						}
					}
				}
			}
			
			campaignList = new ArrayList<Campaign2Bean>(campaignMap.values());
			Collections.sort(campaignList);
		}
		
		//添加查询条件
		List<DFL2FormItemBean> queryFieldList = null;
		// Both lists stay null unless a campaign is chosen and it has a data form. Null tells the
		// service that no form-specific conditions or ordering apply.
		List<DFL2FormSortItemBean> orderItemList = null;

		Campaign2Bean campaign = null;
		// The campaign is loaded again here because the earlier branch's local variable is out of
		// scope.
		if ( !Tools.isBlank(campaignID) ) {
			campaign = this.campaign2Service.getCampaign(campaignID);
			
			if ( campaign.getDataFormID() != null ) {
				DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(campaign.getDataFormID());
				queryFieldList = this.dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(queryFieldList);
				// Query item values are read from request parameters carrying the "dataForm_"
				// prefix. The data-form fields on the list page must use that prefix to take
				// effect.
				DFL2Util.fillQueryItemValue(queryFieldList,request,"dataForm_",null);
				
				orderItemList = this.dfl2FormService.getFormSortItemList(formBean.getId());
				Collections.sort(orderItemList);
			}
		}
		
		List<Campaign2TaskBean> taskList = null;
		// A task ID overrides every other filter, including the campaign scope. A found task
		// becomes a one-row result.
		if ( taskID != null && taskID.length() > 0 && !"null".equals(taskID) ) {
			taskID = taskID.trim();
			Campaign2TaskBean campaignTask = this.campaign2Service.getCampaignTask(taskID);
			if ( campaignTask != null ) {
				taskList = new ArrayList<Campaign2TaskBean>();
				taskList.add(campaignTask);
				// The pager is forced to one page of one row so the view's paging matches the
				// single task. When the ID matches nothing, taskList stays null and the pager is
				// left as the caller built it.
				pager.setCurrentPage(1);
				pager.setPageSize(1);
				pager.setTotalPages(1);
				pager.setTotalRows(1);
			}
				
		}else{
			// All collected filters, including the possibly null form items and sort items, go to
			// the service together with the caller's pager. The pager's page size is what limits
			// the batch actions.
			taskList = this.campaign2Service.getCampaignTaskList(campaignList, taskStatus,isEnabled, userID, dateCreateTimeFrom, dateCreateTimeTo, dateCallTimeFrom, dateCallTimeTo, custID, qaResult,quotaKey,batchNum,intCallCount,queryFieldList,orderItemList,null, pager);
		}
		
		//多语言显示任务状态
		if (taskList != null && taskList.size() > 0 ) {
			// This map goes from status code to display name and is used only for decorating the
			// tasks below.
			List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
			Map<String, String> statusMap = new HashMap<String, String>();
			if ( statusList != null && statusList.size()>0 ) {
				for (int idx=0;idx<statusList.size();idx++) {
					statusMap.put(statusList.get(idx).getStatusCode(), statusList.get(idx).getStatusName());
				}
			}
			
			// Seeded from campaignList so that most tasks find their campaign without another
			// service call. A miss is fetched once and then cached for later tasks of the same
			// campaign.
			Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
			for (int iCamIdx=0; iCamIdx<campaignList.size(); iCamIdx++) {
				campaignMap.put(campaignList.get(iCamIdx).getCampaignID(), campaignList.get(iCamIdx));
			}
			
			// Decoration happens only when at least one status is defined. With an empty status
			// list, the tasks are returned without a status description or campaign bean.
			if (statusMap.size() > 0) {				
				for (int iTaskIdx = 0; iTaskIdx<taskList.size(); iTaskIdx++) {
					Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
					//显示任务的状态
					String statusName = taskBean.getTaskStatus();
					// An unknown status code falls back to the raw code as its description. For
					// example, "7" with no entry is shown as "7".
					if(statusMap.get(taskBean.getTaskStatus()) != null){
						statusName = statusMap.get(taskBean.getTaskStatus());
					}
					taskBean.setTaskStatusDesc(statusName);
					
					//显示该任务对应的项目信息
					campaign = campaignMap.get(taskBean.getCampaignID());
					// A task whose campaign is not in the searched set is looked up by ID and
					// added to the cache.
					if ( campaign == null ) {
						campaign = this.campaign2Service.getCampaign(taskBean.getCampaignID());
						campaignMap.put(campaign.getCampaignID(), campaign);
					}
					taskBean.setCampaign(campaign);
				}
				
				return taskList;
			}
		}
		return taskList;
	}
		
	/**
	 * 装载自定义查询字段
	 * @return
	 * @throws Exception
	 */
	public String loadSearchFormItem() throws Exception {
		// Finds the search-type form that belongs to the campaign's data form. It publishes that
		// form's items as "queryItemList" with localized names and option lists. When the campaign
		// has no data form, no search form can be found, or the form has no items, it returns
		// "success" without the attribute.
		HttpServletRequest request = ServletActionContext.getRequest();

		String campaignID = request.getParameter("campaignID");

		try {
			// The campaign ID comes straight from the request parameter. A missing campaign
			// surfaces as an exception and returns "error".
			Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
			if ( campaign.getDataFormID() == null ) {
				return "success";
			}
			//查询出查询表单
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(campaign.getDataFormID());
			// When the configured data form is not itself of type "search", the first search form
			// of the same table and form group, after sorting, is used instead. If none exists,
			// formBean keeps its non-search type.
			if ( !"search".equals(formBean.getFormType()) ) {
				List<DFL2FormBean> searchFormList = this.dfl2FormService.getFormList(formBean.getTableBean().getId(), formBean.getFormGroupBean().getId(), "search", null, null);
				Collections.sort(searchFormList);

				if ( searchFormList != null && searchFormList.size()>0 ) {
					formBean = searchFormList.get(0);
				}
			
			}

			// This check catches the case where no search form was found above, so only items of a
			// real search form are ever published.
			if ( !"search".equals(formBean.getFormType()) ) {
				return "success";
			}

			//封装查询项选项值
			List<DFL2FormItemBean> queryItemList = null;
			queryItemList = this.dfl2FormService.getFormItemList(formBean.getId());

			if ( queryItemList == null || queryItemList.size() == 0 ) {
				return "success";
			}
			
			// Every item has its name replaced by the text for the request's locale.
			for (int idx=0; idx<queryItemList.size(); idx++) {
				DFL2FormItemBean item = queryItemList.get(idx);
				item.setItemName(item.getItemName(request.getLocale()));
				// Option lists are filled only for the choice-style show types select, radio,
				// checkbox and tree. Free-entry items are left as they are.
				if ( "select".equals(item.getFieldBean().getShowType()) 
					|| "radio".equals(item.getFieldBean().getShowType()) 
					|| "checkbox".equals(item.getFieldBean().getShowType()) 
					|| "tree".equals(item.getFieldBean().getShowType())){
					DFL2Util.fillItemOptionList(item,null,request.getLocale());
				
				}
			}
			
			// Sorting runs after the names and options are filled, so the view receives items in
			// the form's configured order.
			Collections.sort(queryItemList);
			
			request.setAttribute("queryItemList", queryItemList);			
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

	}
	
	/**
	 * 显示任务明细
	 */
	public String taskDetail() {
		// Loads one task for its detail page, along with its campaign, a status description, its
		// full action log and the calls recorded for it.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String taskID = request.getParameter("taskID");
		
		try {
			//装载任务bean
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			// The campaign bean is attached so the view can show campaign fields next to the task.
			Campaign2Bean campaign = this.campaign2Service.getCampaign(taskBean.getCampaignID());
			Campaign2TaskStatusBean statusBean = this.campaign2Service.getTaskStatus(taskBean.getTaskStatus());
			taskBean.setCampaign(campaign);
			// The description comes from the configured status when one exists. Otherwise the
			// codes "1", "2" and "0" map to localized texts and any other code is shown raw. For
			// example, code "2" with no configured status shows the text for task.status.assigned.
			if(statusBean != null){
				taskBean.setTaskStatusDesc(statusBean.getStatusName());
			}else if("1".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.notAssigned"));
			}else if("2".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.assigned"));
			}else if("0".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.canceled"));
			}else{
				taskBean.setTaskStatusDesc(taskBean.getTaskStatus());
			}
			
			request.setAttribute("taskBean",taskBean);

			// The one-argument log call returns entries of every action type, unlike taskLogList
			// and taskDataLoad, which pass a type.
			List<Campaign2TaskLogBean> taskLogList = this.campaign2Service.getCampaignTaskLog(taskBean.getTaskID());
			request.setAttribute("taskLogList",taskLogList);
			
			// Calls are looked up by the raw taskID parameter rather than by the loaded bean's ID.
			List<CallBean> recordList = this.callService.getCallListByTaskID(taskID);
			request.setAttribute("recordList", recordList);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 切换任务的启用和停用状态
	 */
	public String taskIsEnable() throws Exception {
		// Flips the task's enabled flag between "0" and "1". A reopen is logged as "reopen" and a
		// close as "close", and each log remark starts with the acting user's ID. Any other flag
		// value leaves the task unchanged and still returns "success".
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskID = request.getParameter("taskID");
		try {
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			
			if("0".equals(taskBean.getIsEnabled())){
				taskBean.setIsEnabled("1");
				// The bean is changed in place before the call, so it is passed as both the old
				// and the new task, and both carry the already-flipped flag.
				this.campaign2Service.modifyCampaignTask(taskBean,taskBean,"reopen",authorToken.getUserID(),(authorToken.getUserID())+" reopen task.");
			}else
			if("1".equals(taskBean.getIsEnabled())){
				taskBean.setIsEnabled("0");
				this.campaign2Service.modifyCampaignTask(taskBean,taskBean,"close",authorToken.getUserID(),(authorToken.getUserID())+" close task.");
			}
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 查询操作日志列表
	 * @return
	 */
	public String taskLogList() {
		// Lists a task's log entries, narrowed to the actionType parameter, for the log view.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String taskID = request.getParameter("taskID");
		String actionType = request.getParameter("actionType");
		try {
			List<Campaign2TaskLogBean> taskLogList = this.campaign2Service.getCampaignTaskLog(taskID,actionType);
			
			request.setAttribute("taskLogList",taskLogList);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 初始化修改任务信息页面
	 * @return
	 */
	public String taskLoad() {
		// Prepares the edit page with the task, its campaign, a status description and the full
		// status list for the status choice.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//获取任务id
		String taskID = request.getParameter("taskID");
		
		try {
			//装载任务bean
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			taskBean.setCampaign(this.campaign2Service.getCampaign(taskBean.getCampaignID()));
			//多语言显示任务状态
			Campaign2TaskStatusBean statusBean = this.campaign2Service.getTaskStatus(taskBean.getTaskStatus());
			// This uses the same fallback order as taskDetail: configured status name first, then
			// localized texts for "1", "2" and "0", then the raw code.
			if(statusBean != null){
				taskBean.setTaskStatusDesc(statusBean.getStatusName());
			}else if("1".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.notAssigned"));
			}else if("2".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.assigned"));
			}else if("0".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.canceled"));
			}else{
				taskBean.setTaskStatusDesc(taskBean.getTaskStatus());
			}
			List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
			request.setAttribute("statusList",statusList);
			request.setAttribute("taskBean",taskBean);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 任务保存
	 * @return
	 */
	public String taskSave(){
		// Validates and saves a status change with a remark and an optional next call time.
		// Invalid input redisplays the form with "input" and an errorMessage map keyed by field
		// name. Valid input is saved through the service with both the stored and the edited task,
		// and is logged as "modify" with the remark as its text.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskID = request.getParameter("taskID");
		String taskStatus = request.getParameter("taskStatus");
		// The remark is trimmed before its length checks, so a remark made only of spaces counts
		// as empty.
		String remark = request.getParameter("remark").trim();
		String nextCallTime = request.getParameter("nextCallTime");
		
		// Errors are collected rather than returned at once, so the form can show every failing
		// field together.
		Map<String, String> errorMessage = new HashMap<String, String>();
		//任务状态
		if ( taskStatus.length() == 0 ) {
			errorMessage.put("taskStatus", getText("task.validate.error.taskStatus.required"));
		}
		
		//备注信息
		if ( remark.length() == 0 ) {
			errorMessage.put("remark", getText("task.validate.error.remark.required"));
		} else if ( remark.length() > 256 ) {
			errorMessage.put("remark", getText("task.validate.error.remark.maxLength"));
		}
		
		Date dateNextCallTime = null;
		// An empty nextCallTime stays null. A non-empty one is parsed with DateTimeUtil's default
		// pattern.
		if ( nextCallTime != null && nextCallTime.length() > 0 ) {
			dateNextCallTime = DateTimeUtil.convertStrToDate(nextCallTime);
		}
		
		try {
			Campaign2TaskBean oldTaskBean = this.campaign2Service.getCampaignTask(taskID);	
			//获取任务状态bean
			Campaign2TaskStatusBean taskStatusBean = this.campaign2Service.getTaskStatus(taskStatus);
			// A status whose isFinal is "0" sets this flag. The flag makes a next call time
			// mandatory and is the only case in which the submitted time is saved.
			boolean bAppointFlag = false;
			if("0".equals(taskStatusBean.getIsFinal())){
				bAppointFlag = true;
			}
			
			//预约回访
			if ( bAppointFlag && dateNextCallTime == null ) {
				// This check can run only after the status bean is loaded, which is why it sits
				// inside the try block, apart from the earlier checks.
				errorMessage.put("nextCallTime", getText("task.validate.error.nextCallTime.required"));
			}
			
			if ( errorMessage.size() > 0 ) {
				// The stored task is filled with the submitted values only so the redisplayed form
				// keeps what the user typed. Nothing is saved on this path.
				oldTaskBean.setTaskStatus(taskStatus);
				oldTaskBean.setRemark(remark);
				oldTaskBean.setNextCallTime(dateNextCallTime);
				oldTaskBean.setCampaign(this.campaign2Service.getCampaign(oldTaskBean.getCampaignID()));
				request.setAttribute("taskBean",oldTaskBean);
				List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
				request.setAttribute("statusList",statusList);
				
				request.setAttribute("errorMessage", errorMessage);
				
				return "input";
			}
			
			// The clone gives the service two separate objects, the stored state and the edited
			// state. Editing the original instead would make old and new identical.
			Campaign2TaskBean newTaskBean = oldTaskBean.cloneMe();
			
			newTaskBean.setTaskStatus(taskStatus);
			newTaskBean.setRemark(remark);
			// For a final status, any submitted next call time is discarded and the saved value is
			// cleared.
			if(bAppointFlag){
				newTaskBean.setNextCallTime(dateNextCallTime);
			}else{
				newTaskBean.setNextCallTime(null);
			}
				
			this.campaign2Service.modifyCampaignTask(oldTaskBean,newTaskBean,"modify",authorToken.getUserID(),remark);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 任务分配
	 * @return
	 */
	public String taskAssignLoad() {
		// Builds the list of users who may receive tasks of a campaign by merging group-based and
		// user-based grants, both narrowed by the caller's groups. The list is published as
		// "userList". actionType "batchAssign" selects the batch view, and anything else selects
		// the single-task view.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String campaignID = request.getParameter("campaignID");
		String actionType = request.getParameter("actionType");
		
		try {
			
			List<UserBean> userList = new ArrayList<UserBean>();
			
			List<UserBean> validUserList = null;
			
			//获取项目中设定的用户组
			validUserList = this.accreditService.getGrantGroupUsers(campaignID, "campaign2", authorToken.getUserGroups());
			// Group-granted users are added first. When a user appears in both lists, the dedupe
			// below keeps the group-granted entry.
			if ( validUserList != null && validUserList.size()>0 ) {
				userList.addAll(validUserList);
			}
			
			//获取项目中设定的用户
			validUserList = this.accreditService.getGrantUsers(campaignID, "campaign2", authorToken.getUserGroups());
			if ( validUserList != null && validUserList.size()>0 ) {
				userList.addAll(validUserList);
			}
			
			// Deduplicates by user ID with the first entry winning. The resulting list follows
			// hash order and is not sorted.
			Map<String, UserBean> validUserMap = new HashMap<String, UserBean>();
			if ( userList != null && userList.size() > 0 ) {
				for (int iUserIdx=0; iUserIdx < userList.size() ;iUserIdx++) {
					if ( validUserMap.get(userList.get(iUserIdx).getUserID()) == null ) {
						validUserMap.put(userList.get(iUserIdx).getUserID(), userList.get(iUserIdx));
					}
				}
			}
			userList.clear();
			userList = new ArrayList<UserBean>(validUserMap.values());
	
			request.setAttribute("userList", userList);
			
			if("batchAssign".equals(actionType)){
				return "batchAssign";
			}else{
				return "success";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 任务分配
	 * @return
	 */
	public String taskAssignSave(){
		// Gives one task to the user in the userID parameter, sets its status to "2" and logs the
		// action as "assign".
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskID = request.getParameter("taskID");
		String userID = request.getParameter("userID");
		
		try {
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			
			//如果任务所属用户没发生变化，则直接返回。
			if ( userID.equals(taskBean.getUserID()) ) {
				// Choosing the current owner again writes nothing and no log entry.
				return "success";
			}
			
			Campaign2TaskBean newTaskBean = taskBean.cloneMe();
			newTaskBean.setUserID(userID);
			// Single assignment always sets status "2", whatever the task's current status. Batch
			// assignment instead changes only status "1".
			newTaskBean.setTaskStatus("2");
			
			// The remark names the previous owner only when one is set. A null, empty or literal
			// "null" owner gives "assign task to u2". An owner u1 gives "assign task from u1 to
			// u2".
			String strRemark = "assign task";
			//如果原任务已被分派给一个用户，那么在本次任务分派的备注信息中注明原来的用户
			if ( taskBean.getUserID() != null && taskBean.getUserID().length() > 0 && !"null".equals(taskBean.getUserID()) ) {
				strRemark = strRemark + " from " + taskBean.getUserID();
			}
			
			strRemark = strRemark + " to " + newTaskBean.getUserID();
			
			//修改任务信息
			this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "assign", authorToken.getUserID(), strRemark);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 批量任务分配
	 * @return
	 */
	public String taskBatchAssignSave(){
		// Spreads the tasks that the current list filter selects across the chosen users.
		// batchAssignNum caps how many tasks are taken. It publishes the per-user success counts
		// in "userAssignStat" and the number of skipped disabled tasks in "assignFailedCount".
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String[] arrAssignUserID = request.getParameterValues("assignUserID");
		String pageSize = request.getParameter("batchAssignNum");
		
		try{
			//根据查询条件查出任务
			Pager pager = new Pager();
			pager.setCurrentPage(1);
			pager.setPageSize(Integer.parseInt(pageSize));
			pager.refresh();
			
			List<Campaign2TaskBean> taskList = this.searchTaskList(pager);
			Map<String, Integer> userAssignStat = new HashMap<String, Integer>();
			
			// Every chosen user starts at zero, so the per-user increments below always find an
			// existing entry.
			for (int iUserIdx=0; iUserIdx<arrAssignUserID.length; iUserIdx++) {
				userAssignStat.put(arrAssignUserID[iUserIdx], 0);
			}
			//平均分配
			int nTaskNumPerUser = taskList.size()/arrAssignUserID.length;
			int nAssignFailedCount = 0;
			int nAllTaskIdx = 0;
			if(nTaskNumPerUser>0){
				for (int iUserIdx=0; iUserIdx<arrAssignUserID.length; iUserIdx++) {
					String assignUserID = arrAssignUserID[iUserIdx];
					
					for (int iTaskIdx=0; iTaskIdx<nTaskNumPerUser; iTaskIdx++) {
						// nAllTaskIdx walks the task list once across all users. A disabled task
						// still uses up its slot, so that user ends up with fewer tasks than the
						// share.
						Campaign2TaskBean taskBean = taskList.get(nAllTaskIdx);
						if("1".equals(taskBean.getIsEnabled())){//任务有效才可以分配
							String newTaskStatus = taskBean.getTaskStatus();
							// Only an unassigned status "1" becomes "2". A task in any other
							// status keeps its status and just changes owner.
							if("1".equals(taskBean.getTaskStatus())){
								newTaskStatus = "2";
							}
							Campaign2TaskBean newTaskBean = taskBean.cloneMe();
							newTaskBean.setUserID(arrAssignUserID[iUserIdx]);
							newTaskBean.setTaskStatus(newTaskStatus);
							
							String strRemark = "assign task";
							//如果原任务已被分派给一个用户，那么在本次任务分派的备注信息中注明原来的用户
							if ( taskBean.getUserID() != null && taskBean.getUserID().length() > 0 && !"null".equals(taskBean.getUserID()) ) {
								strRemark = strRemark + " from " + taskBean.getUserID();
							}
							
							strRemark = strRemark + " to " + newTaskBean.getUserID();
							
							this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "batchAssign", authorToken.getUserID(), strRemark);
							int nTaskCount = userAssignStat.get(assignUserID).intValue() + 1;
							userAssignStat.put(assignUserID, nTaskCount);
							
						}else{
							//记录分配失败的任务数
							nAssignFailedCount++;
						}
						nAllTaskIdx++;
					}
				}
			}
			
			//剩余的任务从第一个用户开始依次分派
			int iUserIdx = 0;
			// Fewer tasks remain than there are users, so iUserIdx stays inside the array. With 7
			// tasks and 3 users, task 6 goes to a. When there are fewer tasks than users, the
			// first loop is skipped and each task goes to the next user in turn.
			for (int iTaskIdx=nAllTaskIdx; iTaskIdx<taskList.size(); iTaskIdx++) {
				Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
				if("1".equals(taskBean.getIsEnabled())){//任务有效才可以分配
					String newTaskStatus = taskBean.getTaskStatus();
					if("1".equals(taskBean.getTaskStatus())){
						newTaskStatus = "2";
					}
					Campaign2TaskBean newTaskBean = taskBean.cloneMe();
					newTaskBean.setUserID(arrAssignUserID[iUserIdx]);
					newTaskBean.setTaskStatus(newTaskStatus);
					
					String strRemark = "assign task";
					//如果原任务已被分派给一个用户，那么在本次任务分派的备注信息中注明原来的用户
					if ( taskBean.getUserID() != null && taskBean.getUserID().length() > 0 && !"null".equals(taskBean.getUserID()) ) {
						strRemark = strRemark + " from " + taskBean.getUserID();
					}
					strRemark = strRemark + " to " + newTaskBean.getUserID();
					
					this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "batchAssign", authorToken.getUserID(), strRemark);
					int nTaskCount = userAssignStat.get(arrAssignUserID[iUserIdx]).intValue() + 1;
					userAssignStat.put(arrAssignUserID[iUserIdx], nTaskCount);
					
				}else{
					//记录分配失败的任务数
					nAssignFailedCount++;
				}
				
				iUserIdx++;
			}
			// Only disabled tasks count as failed. Tasks whose service call throws abort the whole
			// batch into "error" instead.
			request.setAttribute("assignFailedCount", nAssignFailedCount);
			request.setAttribute("userAssignStat", userAssignStat);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 任务回收
	 * @return
	 */
	public String taskUnAssign() {
		// Takes one task back from its owner, clears the owner and sets status "1". No check is
		// made on whether it was assigned or enabled.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskID = request.getParameter("taskID");
		
		try {
			//装载任务bean
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			
			Campaign2TaskBean newTaskBean = taskBean.cloneMe();
			newTaskBean.setUserID(null);
			newTaskBean.setTaskStatus("1");
			
			// The remark takes the owner as read before the change. A task with no owner gives the
			// text "unassign task from null".
			String actionRemark = "unassign task from " + taskBean.getUserID();
			
			this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "unassign", authorToken.getUserID(), actionRemark);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 批量任务回收
	 * @return
	 */
	public String taskBatchUnAssign() {
		// Recalls the tasks that the current list filter selects, capped by batchUnAssignNum. It
		// skips disabled tasks and tasks not in status "2", and reports each skip as a message and
		// task ID pair. Successes and failures are published as counts together with the list of
		// failures.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String pageSize = request.getParameter("batchUnAssignNum");
		
		try {
			//根据查询条件查出任务
			Pager pager = new Pager();
			// Page 1 sized by batchUnAssignNum limits the batch, in the same way as batch
			// assignment.
			pager.setCurrentPage(1);
			pager.setPageSize(Integer.parseInt(pageSize));
			pager.refresh();
			
			List<Campaign2TaskBean> taskList = this.searchTaskList(pager);
			
			// All three counts stay 0 when the search finds nothing, so the view always receives
			// numbers.
			Integer unAssignTotal = 0;
			Integer unAssignSuccessCount = 0;
			Integer unAssignFailedCount = 0;
			List<PairBean> unAssignFailedList = new ArrayList<PairBean>();
			if ( taskList != null && taskList.size() > 0 ) {
				unAssignTotal = taskList.size();
				for (int iTaskIdx = 0; iTaskIdx < taskList.size(); iTaskIdx++) {
					Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
					
					//如果任务是无效的
					if ( "0".equals(taskBean.getIsEnabled()) ) {
						// A disabled task, meaning isEnabled "0", is recorded with its reason and
						// skipped.
						PairBean pair = new PairBean(getText("task.batch.unassign.msg.isValid"), taskBean.getTaskID());
						unAssignFailedList.add(pair);
						
						continue;
					}
					
					//如果任务的状态不是已被分配的话，不允许进行回收操作
					if ( !"2".equals(taskBean.getTaskStatus()) ) {
						// Only tasks that are currently assigned (status "2") can be recalled.
						// Other statuses, such as "1", are recorded with their reason and skipped.
						PairBean pair = new PairBean(getText("task.batch.unassign.msg.isNotAssigned"), taskBean.getTaskID());
						unAssignFailedList.add(pair);
						
						continue;
					}
					
					// A recalled task loses its owner and goes back to status "1", and the action
					// is logged as "batchUnAssign".
					Campaign2TaskBean newTaskBean = taskBean.cloneMe();
					newTaskBean.setUserID(null);
					newTaskBean.setTaskStatus("1");
				
					String actionRemark = "batch unassign task from " + taskBean.getUserID();
					this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "batchUnAssign", authorToken.getUserID(), actionRemark);
					
					unAssignSuccessCount += 1;					
				}
				
				// Failures are derived rather than counted. For example, 10 found with 3 disabled
				// and 2 not assigned gives 5 successes, 5 failures and 5 failure pairs.
				unAssignFailedCount = unAssignTotal - unAssignSuccessCount;
				
			}
			
			request.setAttribute("unAssignSuccessCount", unAssignSuccessCount);
			request.setAttribute("unAssignFailedCount", unAssignFailedCount);
			request.setAttribute("unAssignFailedList", unAssignFailedList);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 查出数据
	 * @return
	 */
	public String taskDataLoad() {
		// Prepares the view of the data record behind a task together with the task's
		// "surveysubmit" log entries. A task with no dataID shows a prompt and returns "success".
		// Otherwise it returns "detail" with the record to open.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String taskID = request.getParameter("taskID");
		try {
			//装载任务bean
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			// The campaign decides how the record is opened: by its data form when it has one, or
			// otherwise as a record of TBL_CUSTOMER.
			Campaign2Bean campaignBean = this.campaign2Service.getCampaign(taskBean.getCampaignID());
			Campaign2TaskStatusBean statusBean = this.campaign2Service.getTaskStatus(taskBean.getTaskStatus());
			
			// This uses the same status-description fallback as taskDetail.
			if(statusBean != null){
				taskBean.setTaskStatusDesc(statusBean.getStatusName());
			}else if("1".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.notAssigned"));
			}else if("2".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.assigned"));
			}else if("0".equals(taskBean.getTaskStatus())){
				taskBean.setTaskStatusDesc(getText("task.status.canceled"));
			}else{
				taskBean.setTaskStatusDesc(taskBean.getTaskStatus());
			}
			request.setAttribute("taskBean",taskBean);

			// Only log entries of action type "surveysubmit" are listed here.
			List<Campaign2TaskLogBean> taskLogList = this.campaign2Service.getCampaignTaskLog(taskBean.getTaskID(), "surveysubmit");
			request.setAttribute("taskLogList", taskLogList);
			if (Tools.isBlank(taskBean.getDataID())) {
				request.setAttribute("PAGE_PROMPT_MESSAGE_BEAN", getText("task.msg.notSourceData"));
				return "success";
			}else{
				// Exactly one of formID and tableCode is set, and the detail view receives it
				// together with recordID.
				if(campaignBean.getDataFormID() != null){
					request.setAttribute("formID", campaignBean.getDataFormID().toString());
				}else{
					request.setAttribute("tableCode", "TBL_CUSTOMER");
				}
				// recordID holds the task's dataID, not its customer ID.
				request.setAttribute("recordID", taskBean.getDataID());
			}
			return "detail";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 执行
	 * @return
	 */
	public String taskExecute() {
		// Opens a task for work by building the URL of the layout view in "forwardPath". Unless
		// operFlag is "modify", it first claims the task for the current user and logs an
		// "execute" action.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String campaignID = request.getParameter("campaignID");
		String taskID = request.getParameter("taskID");
		String operFlag = request.getParameter("operFlag");
		
		try {
			// layoutID and surveyFormID in the URL come from the campaign named by the request.
			// The campaignID in the URL comes from the task itself.
			Campaign2Bean campaignBean = this.campaign2Service.getCampaign(campaignID);
			
			Campaign2TaskBean taskBean = this.campaign2Service.getCampaignTask(taskID);
			// Claiming assigns the task to the caller and moves status "1" to "2". Other statuses
			// are kept. Modify mode only views, without changing ownership.
			if (!"modify".equals(operFlag)) {
				
				Campaign2TaskBean newTaskBean = taskBean.cloneMe();
				newTaskBean.setUserID(authorToken.getUserID());
                if ("1".equals(taskBean.getTaskStatus())) {
                	newTaskBean.setTaskStatus("2");
                }
                String actionRemark = newTaskBean.getUserID() + " execute task";
                this.campaign2Service.modifyCampaignTask(taskBean, newTaskBean, "execute", authorToken.getUserID(), actionRemark);				
			}
			
			// The URL is assembled by plain string concatenation in a fixed parameter order. A
			// null value from any getter is appended as the text "null". recordID carries the
			// task's customer ID and dataID its data record.
			String forwardPath = "";
			
				//使用布局设计器
				forwardPath = "/acrm/dfl2/view/layout/layoutView.action";
				
				// layoutID
				forwardPath = forwardPath + "?layoutID=" + campaignBean.getLayoutID();
				
				// campaignID
				forwardPath = forwardPath + "&campaignID=" + taskBean.getCampaignID();
				
				// taskID
				forwardPath = forwardPath + "&taskID=" + taskBean.getTaskID();

				// 客户表的主键
				forwardPath = forwardPath + "&recordID=" + taskBean.getCustID();

				// 数据表单的记录ID
				forwardPath = forwardPath + "&dataID=" + taskBean.getDataID();
				
				// 调查表单ID
				forwardPath = forwardPath + "&surveyFormID=" + campaignBean.getSurveyFormID();
				
				// 处理模式
				forwardPath = forwardPath + "&operFlag=" + operFlag;
			
			
			request.setAttribute("forwardPath", forwardPath);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 预约时间重置
	 */
	public String taskAppointReset(){
		// Sets one next call time on the tasks that the current list filter selects, capped by
		// taskListSize. It skips tasks in status "10" and disabled tasks, and reports the number
		// changed in a localized prompt.
		HttpServletRequest request = ServletActionContext.getRequest();
		String taskCount = request.getParameter("taskListSize");
        String strNextCallTime = request.getParameter("nextCallTime");
        // The new time is parsed with DateTimeUtil's default pattern before the tasks are loaded.
        Date nextCallTime = DateTimeUtil.convertStrToDate(strNextCallTime);
        try {
	        // Page 1 sized by taskListSize, so the number changed is at most that value.
	        Pager pager = new Pager();
			pager.setCurrentPage(1);
	       	pager.setPageSize(Integer.parseInt(taskCount));
	       	pager.refresh();
	       	
	       	List<Campaign2TaskBean> taskList = this.searchTaskList(pager);
	       	int nTotalTaskCount = 0;
	       	if ( taskList != null && taskList.size() > 0 ) {
	       		for (int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++) {
	       			Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
	       			// A task in status "10" or with isEnabled "0" is skipped and not counted.
	       			if("10".equals(taskBean.getTaskStatus())
	       					|| "0".equals(taskBean.getIsEnabled())){
	       				continue;
	       			}
	       			taskBean.setNextCallTime(nextCallTime);
	    			// This single-argument update only saves the bean and passes no action type or
	    			// remark.
	    			this.campaign2Service.modifyCampaignTask(taskBean);	
	    			nTotalTaskCount++;
	       		}
	       	}
            // The count is passed as the only message argument, for example "12" when twelve tasks
            // were changed.
            request.setAttribute("PAGE_PROMPT_MESSAGE", getText("task.appoint.reset.prompt.resetsuccess",new String[] { String.valueOf(nTotalTaskCount) }));
            return "success";
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
	}
	/**
	 * 显示该用户的预约到时任务
	 * @return
	 */
	public String personnalDueTimeTaskList() throws Exception {
		// Lists the caller's tasks whose appointment time is due, within the campaigns in the
		// token's campaign list. Each task gets its campaign and status name, and statusMap is
		// published for the view.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try {
			Pager pager = new Pager();
			// Page size 1000 caps how many due tasks one request can show.
			pager.setPageSize(1000);
			
			List<Campaign2TaskBean> taskList = this.campaign2Service.getDueTimeCampaignTasks(authorToken.getUserCampaign2List(), authorToken.getUserID(), null, pager);
			if (taskList != null && taskList.size()>0) {
				Campaign2Bean campaign = null;
				Campaign2TaskStatusBean taskStatusBean = null;
				for (int iTaskIdx = 0; iTaskIdx<taskList.size(); iTaskIdx++) {
					Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
					// Status and campaign are looked up per task with no caching, so n tasks cost
					// 2n service calls.
					taskStatusBean = this.campaign2Service.getTaskStatus(taskBean.getTaskStatus());
					campaign = this.campaign2Service.getCampaign(taskBean.getCampaignID());
					taskBean.setCampaign(campaign);
					if ( taskStatusBean != null ) {
						taskBean.setTaskStatusDesc(taskStatusBean.getStatusName());
					}
					else {
						taskBean.setTaskStatusDesc(taskBean.getTaskStatus());
					}
				}
				
			}
			//多语言显示任务状态
			List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
			// statusMap maps each code to the full bean, as in taskList.
			if ( statusList != null ) {
				Map<String, Campaign2TaskStatusBean> statusMap = new HashMap<String, Campaign2TaskStatusBean>();
				for (int idx=0;idx<statusList.size();idx++) {
					statusMap.put(statusList.get(idx).getStatusCode(), statusList.get(idx));
				}
				request.setAttribute("statusMap",statusMap);
			}
			
			request.setAttribute("taskList", taskList);
			return "success";
		}catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	/**
	 * 数据导出
	 */
	public String taskDataExport() {
		// Builds the filter list for a data export and does not export anything itself. It
		// publishes "configID" from the campaign's export configuration, "filterColumnList" and
		// "fileType" for the export view. A missing campaign or export configuration yields
		// "error" with a localized message.
		HttpServletRequest request = ServletActionContext.getRequest();
				
		try {
			//根据页面传入参数获取CampaignID
			String campaignID = request.getParameter("campaignID");
			String isEnabled = request.getParameter("isEnabled");
			String qaResult = request.getParameter("qaResult");
			String userID = request.getParameter("userID");
			String createTimeFrom = request.getParameter("createTimeFrom");
			String createTimeTo = request.getParameter("createTimeTo");
			String callTimeFrom = request.getParameter("callTimeFrom");
			String callTimeTo = request.getParameter("callTimeTo");
			String taskID = request.getParameter("taskID");
			String custID = request.getParameter("custID");
			String batchNum = request.getParameter("batchNum");
			String callCount = request.getParameter("callCount");
			String taskStatus = request.getParameter("taskStatus");

			Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
			// The campaign must both exist and have an export configuration. Checking for null
			// first keeps the second test from failing on a missing campaign.
			if ( campaign == null || campaign.getExportConfigID() == null ) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("campaign2.validate.noExportConfig"));
				return "error";
			}
			request.setAttribute("configID", campaign.getExportConfigID().toString());
			
			// The list holds one filter per task column, in a fixed order, followed by one filter
			// per data-form item. Values are added even when they are null or empty, and the
			// export side receives them as they are.
			List<Data2ExportFilterColumnBean> filterColumnList = new ArrayList<Data2ExportFilterColumnBean>();
			
			// One table bean marked CAMPAIGN2_TASK is shared by every task-column field bean built
			// below.
			DFL2TableBean tableBean = new DFL2TableBean();
			tableBean.setTableCode("CAMPAIGN2_TASK");
			// Each filter pairs a field bean, which gives the column code and data type, with an
			// operator and value. Plain text columns use "equal".
			Data2ExportFilterColumnBean filterColumn = new Data2ExportFilterColumnBean();
			DFL2FieldBean fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("CAMPAIGN_ID");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(campaignID);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("IS_ENABLED");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(isEnabled);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("QA_RESULT");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(qaResult);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("USER_ID");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(userID);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("CREATE_TIME");
			fieldBean.setDataType("datetime");
			// Date columns use "between". Each bound is set only when its parameter is not blank,
			// so a range can be one-sided. For example, from-day D alone gives start "D 00:00:00"
			// and no end value.
			filterColumn.setFilterOperators("between");
			if(!Tools.isBlank(createTimeFrom)){
				filterColumn.setColumnValue(createTimeFrom + " 00:00:00");
			}
			if(!Tools.isBlank(createTimeTo)){
				filterColumn.setColumnEndValue(createTimeTo + " 23:59:59");
			}
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("LAST_CALLTIME");
			fieldBean.setDataType("datetime");
			filterColumn.setFilterOperators("between");
			if(!Tools.isBlank(callTimeFrom)){
				filterColumn.setColumnValue(callTimeFrom + " 00:00:00");
			}
			if(!Tools.isBlank(callTimeTo)){
				filterColumn.setColumnEndValue(callTimeTo + " 23:59:59");
			}
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);

			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("TASK_ID");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(taskID);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("CUST_ID");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(custID);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("BATCH_NUM");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(batchNum);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("CALL_COUNT");
			fieldBean.setDataType("text");
			filterColumn.setFilterOperators("equal");
			filterColumn.setColumnValue(callCount);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			filterColumn = new Data2ExportFilterColumnBean();
			fieldBean = new DFL2FieldBean();
			fieldBean.setTableBean(tableBean);
			fieldBean.setFieldCode("TASK_STATUS");
			fieldBean.setDataType("text");
			// Status uses "in" with the raw parameter as its value, unlike the list search, which
			// passes it to the service as a plain string.
			filterColumn.setFilterOperators("in");
			filterColumn.setColumnValue(taskStatus);
			filterColumn.setFieldBean(fieldBean);
			filterColumnList.add(filterColumn);
			
			// Data-form filters are read from the "dataForm_" prefixed parameters, the same ones
			// the list search uses, so an export matches the filters shown on the list.
			if ( campaign.getDataFormID() != null ) {
				DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(campaign.getDataFormID());
				List<DFL2FormItemBean> formItemList = this.dfl2FormService.getFormItemList(formBean.getId());
				Collections.sort(formItemList);
				DFL2Util.fillQueryItemValue(formItemList,request,"dataForm_",null);
				if ( formItemList != null && formItemList.size()>0 ) {
					for ( int idx=0; idx<formItemList.size(); idx++ ) {
						DFL2FormItemBean formItemBean = formItemList.get(idx);
						
						// Form-item filters take their operator from the form item and their
						// values from the filled field bean, including an end value for range
						// items.
						filterColumn = new Data2ExportFilterColumnBean();
						filterColumn.setFieldBean(formItemBean.getFieldBean());
						filterColumn.setFilterOperators(formItemBean.getFilterOperators());
						filterColumn.setColumnValue(formItemBean.getFieldBean().getValue());
						filterColumn.setColumnEndValue(formItemBean.getFieldBean().getEndValue());
						
						filterColumnList.add(filterColumn);
					}
				}
			}
			
			request.setAttribute("filterColumnList", filterColumnList);
			
			// fileType is passed through unchecked from the request.
			request.setAttribute("fileType", request.getParameter("fileType"));
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 手工摘取客户数据(根据DFL数据表单设定的查询条件摘取客户数据，自动为每个客户生成任务)
	 * @return
	 */
	public String taskCreateInfoMenualDFL() throws Exception {
		// Prepares the page for creating tasks from a data form. It checks that the form exists
		// and that its table is the customer table or references it. It loads the form's query
		// items and the campaigns the user may target.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// formID may come from a parameter or, when this action is reached by forwarding, from a
		// request attribute. A blank value in both places is rejected before any lookup.
		String formID = request.getParameter("formID");		
		String campaignIDs = request.getParameter("campaignIDs");		
		if (Tools.isBlank(formID)) {
			formID = (String) request.getAttribute("formID");
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[] { "formID" }));
				return "error";
			}
		}
		
		try {
			//检查formID是否存在
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			// Long.valueOf also rejects a formID that is not numeric, by throwing inside the try
			// block.
			if ( formBean == null ) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.form.exist", new String[] {formID}) );
				return "error";
			}
			request.setAttribute("formBean", formBean);

			//检查表是否引用客户表
			DFL2TableBean custTableBean = formBean.getTableBean();
			// A form on the customer table passes directly. Any other form's table must have at
			// least one field whose REF_TABLE_CODE is TBL_CUSTOMER, checked by the distinct
			// non-empty reference codes of its fields.
			if ( !"TBL_CUSTOMER".equals(custTableBean.getTableCode()) ) {
				String strSql = "SELECT DISTINCT REF_TABLE_CODE " +
							" FROM DFL2_TABLE_FIELD FIELD" +
							" LEFT JOIN DFL2_FORM FORM ON FIELD.TABLE_ID=FORM.TABLE_ID" +
							" WHERE FORM.ID='" + formID + "'" +
							" AND FIELD.REF_TABLE_CODE!='' AND FIELD.REF_TABLE_CODE IS NOT NULL";
				List<Map<String, Object>> tableList = this.jdbcService.selectForList(strSql);
				
				if ( tableList == null || tableList.size() == 0 ) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl.validate.error.createTask.sourceTable.notNull", new String[] { formID, "TBL_CUSTOMER" }));
					return "error";
				}

				// The first matching row ends the scan. No match, like an empty result, gives the
				// same error message.
				boolean isRefCustomerTableFlag = false;
				for (int i=0; i<tableList.size(); i++ ) {
					Map<String, Object> recordMap = tableList.get(i);
					if ( "TBL_CUSTOMER".equals(recordMap.get("REF_TABLE_CODE")) ) {
						isRefCustomerTableFlag = true;
						break;
					}
				}

				if ( !isRefCustomerTableFlag ) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl.validate.error.createTask.sourceTable.notNull", new String[] { formID, "TBL_CUSTOMER" }));
					return "error";
				}
			}
			// The primary-key field bean is attached to the form's table bean so later steps can
			// find the key field from the form.
			custTableBean.setPKFieldBean(this.dfl2DataService.getFieldBeanByID(custTableBean.getPkFieldID()));
			
			//查询表单的查询条件
			List<DFL2FormItemBean> formItemList = this.dfl2FormService.getFormItemList(formBean.getId());
			// Items are sorted before being stored on the form so the page shows them in
			// configured order.
			Collections.sort(formItemList);
			formBean.setFormItemList(formItemList);
			
			//查询项目列表(如果campaignIDs不为空，则将campaignIDs中的项目显示在下拉框中)
			List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>();
			if (!Tools.isBlank(campaignIDs)) {
				// Comma-separated IDs limit the drop-down to those campaigns. Empty pieces are
				// skipped and unknown IDs are dropped. For example, "c1,,c9" with no campaign c9
				// yields only c1.
				String[] arrCampaignID = campaignIDs.split(",");
				for (int iIdx=0; iIdx<arrCampaignID.length; iIdx++) {
					String campaignID = arrCampaignID[iIdx];
					if (campaignID.length() == 0 || ",".equals(campaignID)) {
						continue;
					}
					Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
					if (campaign != null) {
						campaignList.add(campaign);
					}
				}
			}
			else {
				// Without campaignIDs, every campaign the user may access is offered.
				campaignList = this.accreditService.getUserAllBusinesses(authorToken.getUserID(), "campaign2");				
			}
			Collections.sort(campaignList);
			request.setAttribute("campaignList", campaignList);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 创建任务(根据DFL数据表单设定的查询条件摘取客户数据，自动为每个客户生成任务)
	 * @return
	 */
	public String taskCreateMenualDFL() throws Exception {
		// Creates tasks in bulk for the campaign from the records that the form's query returns.
		// It reads the query conditions from unprefixed request parameters and pages through the
		// results 5000 records at a time. The campaign type decides what is created per record,
		// and the prompt reports the created and ignored counts.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String campaignID = request.getParameter("campaignID");
		String formID = request.getParameter("formID");
		String totalRows = request.getParameter("totalRows");
		// campaignID, formID and totalRows each fall back to a request attribute when the
		// parameter is blank. Any of them still blank ends with "error" before the try block.
		if (Tools.isBlank(campaignID)) {
			campaignID = (String) request.getAttribute("campaignID");
			if (Tools.isBlank(campaignID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[] { "campaignID" }));
				return "error";
			}
		}
		if (Tools.isBlank(formID)) {
			formID = (String) request.getAttribute("formID");
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[] { "formID" }));
				return "error";
			}
		}
		if (Tools.isBlank(totalRows)) {
			totalRows = (String) request.getAttribute("totalRows");
			if (Tools.isBlank(totalRows)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.createTask.noData"));
				return "error";
			}
		}
		
		try {
			Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
			if ( campaign == null ) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("campaign.validate.error.ID.notExits", new String[] { campaignID }));
				return "error";
			}
			
			//检查formID是否存在
			DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			if ( formBean == null ) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.view.validateError.form.exist", new String[] {formID}) );
				return "error";
			}
			// Holds the fields the record query must return, keyed by field code so each field
			// appears once.
			Map<String, DFL2FieldBean> userdFieldMap = new HashMap<String, DFL2FieldBean>();
			
			//检查表中是否包含CUST_ID字段
			DFL2FieldBean validField = this.dfl2DataService.getFieldBeanByCode(formBean.getTableBean().getId(), "CUST_ID");
			// The form's table must contain both CUST_ID and BATCH_NUM. Either one missing stops
			// the action with the form name and the missing code in the error.
			if(validField == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl.validate.error.formItemCode.exist", new String[] { formBean.getFormName(request.getLocale()), "CUST_ID"}));
				return "error";
			}
			userdFieldMap.put(validField.getFieldCode(), validField);
			
			validField = this.dfl2DataService.getFieldBeanByCode(formBean.getTableBean().getId(), "BATCH_NUM");
			if(validField == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl.validate.error.formItemCode.exist", new String[] { formBean.getFormName(request.getLocale()), "BATCH_NUM"}));
				return "error";
			}
			userdFieldMap.put(validField.getFieldCode(), validField);

			//查询表单的条件项
			List<DFL2FormItemBean> formItemList = this.dfl2FormService.getFormItemList(formBean.getId());
			Collections.sort(formItemList);				
			
			// The null prefix means the conditions come from parameters named without "dataForm_",
			// unlike the list and export actions.
			DFL2Util.fillQueryItemValue(formItemList,request,null,null);
			formBean.setFormItemList(formItemList);
			
			//查询表单的排序项
			List<DFL2FormSortItemBean> sortItemList = this.dfl2FormService.getFormSortItemList(formBean.getId());
			// Each sort field is added to the query fields when its code is not present yet, so
			// ordering by a column also returns that column.
			if (sortItemList != null && sortItemList.size()>0) {
				for (int iIdx=0; iIdx<sortItemList.size(); iIdx++) {
					DFL2FieldBean fieldBean = sortItemList.get(iIdx).getFieldBean();
					
					if (userdFieldMap.get(fieldBean.getFieldCode()) == null) {
						userdFieldMap.put(fieldBean.getFieldCode(), fieldBean);
					}
				}
			}
			Collections.sort(sortItemList);
			formBean.setSortItemList(sortItemList);
			
			//生成查询的DFL2FieldBean
			List<DFL2FieldBean> gridFieldList = new ArrayList<DFL2FieldBean>(userdFieldMap.values());				
			// The query field list is sorted only after the map is complete, because map values
			// come out in hash order.
			Collections.sort(gridFieldList);
			
			int nTotalTaskCount = 0;
			int nTotalIgnoreCount = 0;
			SequenceBean preLoadSeq = null;
			SequenceBean preLoadSeqHis = null;
			if("OB".equals(campaign.getCampaignType())){
				// totalRows sizes a block of IDs reserved in advance. The same block serves every
				// page, so IDs keep running across pages. The OB type also reserves a history
				// block, DM reserves interaction IDs, and every other type reserves task IDs.
				preLoadSeq = this.sequenceService.getPrLoadingSeq("CAMPAIGN2_TASK", Integer.parseInt(totalRows));
				preLoadSeqHis = this.sequenceService.getPrLoadingSeq("CAMPAIGN2_TASK_HISTORY", Integer.parseInt(totalRows));
			}else if("DM".equals(campaign.getCampaignType())){
				preLoadSeq = this.sequenceService.getPrLoadingSeq("TBL_INTERACTIONS", Integer.parseInt(totalRows));
			}else{
				preLoadSeq = this.sequenceService.getPrLoadingSeq("CAMPAIGN2_TASK", Integer.parseInt(totalRows));
			}
			
			Pager pager = new Pager();
			// Records are fetched 5000 per page. For example, 12000 records give pages of 5000,
			// 5000 and 2000, and then an empty page ends the loop.
			pager.setPageSize(5000);
			// The loop has no other exit than an empty or null page, so it relies on pager.next
			// moving past the last record.
			while(true){
				List<DFL2FormRecordBean> recordList = this.dfl2FormInstanceService.getFormRecords(formBean, gridFieldList, null, pager);
				if(recordList == null || recordList.size() == 0){
					break;
				}
				int nTotalCount = recordList.size(); 
				int nPageTaskCount = 0;
				// OB creates tasks through the service and DM builds post interactions locally.
				// SMS and any other type create nothing, so all their records count as ignored.
				if("OB".equals(campaign.getCampaignType())){
					nPageTaskCount = this.campaign2Service.createCampaignTaskDFL(campaign, formBean, authorToken.getUserID(), recordList, preLoadSeq, preLoadSeqHis);
				}else if("DM".equals(campaign.getCampaignType())){
					nPageTaskCount = this.createCampaignDMTask(campaign, formBean, authorToken.getUserID(), recordList, preLoadSeq);
				}else if("SMS".equals(campaign.getCampaignType())){
					// 短信项目不生成任务
				}
				nTotalTaskCount += nPageTaskCount;
				// Ignored means records fetched but not turned into tasks. For example, a page of
				// 5000 with 4980 created adds 20.
				nTotalIgnoreCount += nTotalCount - nPageTaskCount;
				pager.next();
			}

			request.setAttribute("PAGE_PROMPT_MESSAGE", "");
			// The message arguments are the campaign name, the created count and the ignored
			// count, with each count converted to a string.
			request.setAttribute("PAGE_PROMPT_MESSAGE", getText("task.msg.createTask.success", new String[] { campaign.getCampaignName(),  new StringBuilder().append(nTotalTaskCount).toString(), new StringBuilder().append(nTotalIgnoreCount).toString() }));
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	
	/**
	 * 创建邮件任务
	 * @param campaign
	 * @param formBean
	 * @param userID
	 * @param dflFormRecords
	 * @param preloadSeq
	 * @return
	 */
	public int createCampaignDMTask(Campaign2Bean campaign,DFL2FormBean formBean,String userID,List<DFL2FormRecordBean> dflFormRecords,SequenceBean preloadSeq) throws Exception {
		// Creates one outgoing post interaction per record whose customer exists and allows mail.
		// Each is stored as an interaction, a SendPostBean and a link to the campaign, and the
		// method returns how many it created. Records without a customer row, or with either block
		// flag set, are skipped and not counted.
		campaign = this.campaign2Service.setCampaignProperty(campaign);
		// The campaign is refreshed before the check. A missing or non-positive pack ID, or a
		// blank pack name, throws before any record is written, and the caller turns that into
		// "error".
		if(campaign.getDmPackID()==null||campaign.getDmPackID()<=0||Tools.isBlank(campaign.getDmPackName())){
			throw new Exception(getText("campaign2.validate.dm.noPackID"));
		}
		// One batch number is drawn per call. Since taskCreateMenualDFL calls this once per page,
		// each page of up to 5000 records gets its own batch number.
		String batchNum = this.sequenceService.getNewSeq("TBL_BATCH_NUM", 1);
		// These three beans are taken from the Spring context by name instead of being injected.
		// The local jdbcService shadows the field of the same name.
		IPostDaoHibernate postDaoHibernate = (IPostDaoHibernate)SpringContextUtil.getBean("postDaoHibernate");
		IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		IInteractionDaoHibernate interactionDao=(IInteractionDaoHibernate)SpringContextUtil.getBean("interactionDaoHibernate");
		
		int nTotalTaskCount = 0;
		DFL2FormRecordBean record=null;
		DFL2FieldBean custIDField=null;
		// The %s placeholder receives the record's key value, and only the first returned row is
		// used.
		String sql="SELECT NAME,GENDER,MOBILE_NO,GENDER,COUNTRY,PROVINCE,CITY,COUNTY,ADDRESS,ZIP_CODE,ADDR_STATE,DM_STATE FROM TBL_CUSTOMER T WHERE CUST_ID = '%s'";
		SendPostBean sendPost=null;
		for(int iRecIdx=0;iRecIdx<dflFormRecords.size();iRecIdx++){
			record=dflFormRecords.get(iRecIdx);
			// The value of the form table's primary-key field is treated as the customer ID, both
			// for the lookup and for the interaction.
			custIDField=record.getFieldByCode(formBean.getTableBean().getPKFieldBean().getFieldCode());
			// 转义单引号，避免客户ID中的引号破坏SQL语句
			List<Map<String, Object>> data=jdbcService.selectForList(String.format(sql, String.valueOf(custIDField.getValue()).replace("'", "''")));
			// Mail is created only when neither ADDR_STATE nor DM_STATE is "1". Any other value,
			// including null, allows it.
			if(data!=null&&data.size()>0){
				//判断是否地址和邮寄禁用都未勾选，只有都不勾选时才允许下发
				if(!"1".equals((String)data.get(0).get("ADDR_STATE"))&&
					!"1".equals((String)data.get(0).get("DM_STATE"))){
					// Recipient data is copied as strings from the customer row, and the shared
					// batch number ties all posts of this call together.
					sendPost=new SendPostBean();
					sendPost.setReceiver((String)data.get(0).get("NAME"));
					sendPost.setZipCode((String)data.get(0).get("ZIP_CODE"));
					sendPost.setProvince((String)data.get(0).get("PROVINCE"));
					sendPost.setCity((String)data.get(0).get("CITY"));
					sendPost.setCounty((String)data.get(0).get("COUNTY"));
					sendPost.setContactPhone((String)data.get(0).get("MOBILE_NO"));
					sendPost.setAddress((String)data.get(0).get("ADDRESS"));
					sendPost.setReceiverGender((String)data.get(0).get("GENDER"));
					sendPost.setBatchNum(batchNum);
					// The next ID is taken from the block reserved by the caller, and the same ID
					// is set on the interaction bean. The post record and the campaign link are
					// therefore tied to the same interaction.
					sendPost.setInteractionID(preloadSeq.next(1));
					sendPost.getInteractionBean().setInteractionID(sendPost.getInteractionID());
					sendPost.getInteractionBean().setCustID(custIDField.getValue());
					sendPost.getInteractionBean().setInteractionType("post");
					sendPost.getInteractionBean().setInteractionDir("O");
					sendPost.getInteractionBean().setCreateTime(new Date());
					sendPost.getInteractionBean().setCreateBy(userID);
					sendPost.getInteractionBean().setInteractionSource("new");
					sendPost.getInteractionBean().setState("waitSend");
					// The interaction is stored first, then the post record and the campaign link,
					// which both carry its ID.
					interactionDao.addInteractionBean(sendPost.getInteractionBean());
					
					postDaoHibernate.addSendPostBean(sendPost);
					InteractionDMRelaBean dmRela=new InteractionDMRelaBean(sendPost.getInteractionID(), campaign.getCampaignID());
					postDaoHibernate.saveInteractionDMRelaBean(dmRela);
					
					nTotalTaskCount++;
				}
			}
		}
		// Only records that produced an interaction are counted, and the caller derives the
		// ignored count from this value.
		return nTotalTaskCount;
	}
	
	/**
	 * 根据交互历史记录ID获取当前的任务列表
	 * @return
	 * @throws Exception
	 */
	public String taskListByInteractionID() throws Exception {
		// Lists the tasks linked to one interaction ID. Each task gets its campaign and a status
		// name for the request's locale, and taskList and statusMap are set for the view. With no
		// tasks, taskList is not set at all.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try {
			String interactionID = request.getParameter("interactionID");
			
			List<Campaign2TaskBean> taskList = this.campaign2Service.getCampaignTaskListByInteractionID(interactionID);
			if ( taskList != null && taskList.size() > 0 ) {
				List<Campaign2TaskStatusBean> statusList = this.campaign2Service.getTaskStatusList();
				Map<String, Campaign2TaskStatusBean> statusMap = new HashMap<String, Campaign2TaskStatusBean>();
				if ( statusList != null && statusList.size()>0 ) {
					for (int idx=0; idx<statusList.size(); idx++) {
						statusMap.put(statusList.get(idx).getStatusCode(), statusList.get(idx));
					}
				}
				// statusMap is published whenever tasks exist, even when it is empty.
				request.setAttribute("statusMap", statusMap);
				
				// Campaign cache so that tasks of the same campaign cause only one lookup.
				Map<String, Campaign2Bean> campaignMap = new HashMap<String, Campaign2Bean>();
				
				//为每个任务封装任务状态描述和项目信息
				if (statusMap.size() > 0) {				
					// Decoration runs only when at least one status is defined. A task whose code
					// has no entry keeps an empty description but still gets its campaign.
					for (int iTaskIdx = 0; iTaskIdx<taskList.size(); iTaskIdx++) {
						Campaign2TaskBean taskBean = taskList.get(iTaskIdx);
						
						//显示任务的状态
						if ( statusMap.get(taskBean.getTaskStatus()) != null ) {
							Campaign2TaskStatusBean statusBean = statusMap.get(taskBean.getTaskStatus());
							if ( statusBean != null ) {
								// Uses the locale-aware status name, unlike the other list
								// actions, which use the plain name.
								taskBean.setTaskStatusDesc(statusBean.getStatusName(request.getLocale()));
							}
							else {
								taskBean.setTaskStatusDesc(taskBean.getTaskStatus());
							}
						}
						
						Campaign2Bean campaign = campaignMap.get(taskBean.getCampaignID());
						if ( campaign == null ) {
							campaign = this.campaign2Service.getCampaign(taskBean.getCampaignID());
							campaignMap.put(campaign.getCampaignID(), campaign);
						}
						taskBean.setCampaign(campaign);
					}
				}
				
				request.setAttribute("taskList", taskList);
			}
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	
	/**
	 * 生成外呼任务并执行
	 * @return
	 */
	public String startTask()throws Exception{
		// Creates an assigned task for the given customer in one step and forwards to where it is
		// worked on. When the campaign has a data form, a data record is created first. When it
		// has a survey form, a survey record linked to the task is created after the task.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String campaignID = request.getParameter("campaignID");
		String custID = request.getParameter("custID");
		String executeUrl = request.getParameter("executeUrl");
		
		try {
			// The forms are loaded only when their IDs are set, and a null form bean skips the
			// matching record below.
			Campaign2Bean campaign = this.campaign2Service.getCampaign(campaignID);
			DFL2FormBean dataFormBean = null;
			if(campaign.getDataFormID() != null){
				dataFormBean = this.dfl2FormService.getFormBeanByID(campaign.getDataFormID());
			}
			DFL2FormBean surveyForm = null;
			if(campaign.getSurveyFormID() != null){
				surveyForm = this.dfl2FormService.getFormBeanByID(campaign.getSurveyFormID());
			}
			
			// One timestamp string, in DateTimeUtil's default format, is shared by the create and
			// update columns of both records.
			String currentTime = DateTimeUtil.convertDateToStr(new Date());
			// dataID stays an empty string when the campaign has no data form, and the task stores
			// that empty value.
			String dataID = "";
			if(dataFormBean != null){
				dataID = this.sequenceService.getNewSeq(dataFormBean.getTableBean().getTableCode(), 1);
				
				// Only these system columns and CUST_ID are written. The data record starts with
				// no other fields filled.
				Map<String, String> specialColumns = new HashMap<String, String>();
				specialColumns.put("ID", dataID);
				specialColumns.put("CREATE_TIME", currentTime);
				specialColumns.put("CREATE_BY", authorToken.getUserID());
				specialColumns.put("UPDATE_TIME", currentTime);
				specialColumns.put("UPDATE_BY", authorToken.getUserID());
				specialColumns.put("CUST_ID", custID);
				
				this.jdbcService.addRecord(dataFormBean.getTableBean().getTableCode(), specialColumns);
			}
			
			// The task must exist before the survey record because the survey record stores the
			// task's ID.
			String taskID = this.sequenceService.getNewSeq("CAMPAIGN2_TASK", 1);
			Campaign2TaskBean taskBean = new Campaign2TaskBean();
			taskBean.setTaskID(taskID);
			taskBean.setCreateTime(new Date());
			taskBean.setCreateBy(authorToken.getUserID());
			taskBean.setUpdateTime(new Date());
			taskBean.setUpdateBy(authorToken.getUserID());
			taskBean.setCampaignID(campaignID);
			taskBean.setDataID(dataID);
			taskBean.setCustID(custID);
			taskBean.setUserID(authorToken.getUserID());
			// The new task belongs to the caller straight away with status "2", zero calls, QA
			// result "0" and the enabled flag set.
			taskBean.setTaskStatus("2");
			taskBean.setCallCount(0);
			taskBean.setQaResult("0");
			taskBean.setIsEnabled("1");
			this.campaign2Service.addCampaignTask(taskBean);
			
			if(surveyForm != null){
				String surveyDataID = this.sequenceService.getNewSeq(surveyForm.getTableBean().getTableCode(), 1);
				Map<String, String> surveyFormCols = new HashMap<String, String>();
				surveyFormCols.put("ID", surveyDataID);
				surveyFormCols.put("CREATE_TIME", currentTime);
				surveyFormCols.put("CREATE_BY", authorToken.getUserID());
				surveyFormCols.put("UPDATE_TIME", currentTime);
				surveyFormCols.put("UPDATE_BY", authorToken.getUserID());
				surveyFormCols.put("CAMPAIGN_ID", campaign.getCampaignID());
				surveyFormCols.put("TASK_ID", taskBean.getTaskID());
				this.jdbcService.addRecord(surveyForm.getTableBean().getTableCode(), surveyFormCols);
			}
			String forwardPath = "";
			// A given executeUrl gets the task ID appended with "&", so the URL must already
			// contain a query string. Otherwise the layout view URL is built from the campaign's
			// layout.
			if(!Tools.isBlank(executeUrl)){
				forwardPath = executeUrl +"&taskID="+taskID;
			}else{
				//调用布局模块
				forwardPath = "/acrm/dfl2/view/layout/layoutView.action";
				// Calling toString on the layout ID means a campaign without a layout ends in
				// "error".
				forwardPath = forwardPath + "?layoutID=" + campaign.getLayoutID().toString();
				forwardPath = forwardPath + "&campaignID=" + campaign.getCampaignID();
				forwardPath = forwardPath + "&taskID=" + taskBean.getTaskID();
				forwardPath = forwardPath + "&recordID=" + taskBean.getCustID();
				forwardPath = forwardPath + "&dataID=" + taskBean.getDataID();
			}
			
			request.setAttribute("forwardPath", forwardPath);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
