/*
 * Serves the web pages for outgoing postal-mail interactions: task lists for the user or the
 * user's groups, a search list with export, viewing one record, creating one, moving it through
 * review and sending states, and issuing a copy as a new record. Each action reads the AuthorToken
 * stored in the session under SESSION_AUTHOR_TOKEN together with request parameters, then calls
 * the injected post, accredit, table-data and form-define services plus the interaction, tree and
 * process-data services it inherits. Results go back to the page as request attributes, and the
 * returned string is the result name. Export and edit record each state change they make as an
 * interaction log entry holding the state before and after. The services are used with no null
 * check, so the setters must have run before any action is called.
 */
package com.garvatia.acrm.interaction.post.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.web.InteractionAction;
import com.garvatia.acrm.interaction.post.model.SendPostBean;
import com.garvatia.acrm.interaction.post.service.IPostService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Besides the four injected services, it inherits interactionService, treeService and
 * getBpm2DataService() from InteractionAction. Every per-request value lives in locals and request
 * attributes, not in fields.
 */
public class SendPostAction extends InteractionAction {

	private static final long serialVersionUID = 1334679130623354325L;
	
	//面向实体Bean操作的服务类
	private IPostService postService=null;	
	//面向实体Bean操作的权限服务类
	private IAccreditService accreditService=null;
	//业务数据动态表相关的服务类
	private IDFL2DataService dfl2DataService=null;
	//业务数据表单操作服务类
	private IBPM2FormDefineService bpm2FormDefineService=null;
	
	public IPostService getPostService() {
		return postService;
	}

	/**
	 * Setter used for injection. postService is read by every action method except getForwardPath.
	 */
	public void setPostService(IPostService postService) {
		this.postService = postService;
	}

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	public IBPM2FormDefineService getBpm2FormDefineService() {
		return bpm2FormDefineService;
	}

	public void setBpm2FormDefineService(IBPM2FormDefineService bpm2FormDefineService) {
		this.bpm2FormDefineService = bpm2FormDefineService;
	}

	/**
	 * Lists the interactions tied to the logged-in user's ID, filtered by query_state and paged by
	 * a Pager built from the request parameters. The token is read outside the try, but
	 * getUserID() is called inside it, so a missing session token ends as "error" rather than
	 * escaping the method.
	 */
	public String personnalTaskList() {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		//获取查询参数
		String state=request.getParameter("query_state");
		//取分页器对象
		Pager pager=new Pager(request);
		try{
			//从数据库中查询对象集(实体Bean对象List)
			List<SendPostBean> recordList=this.postService.getPersonnalSendPostTaskList(authorToken.getUserID(), state, pager);
			// A null or empty result skips the fill loop and is still published as recordList, so
			// the page must handle null. Each record's interaction gets fillItemDesc() so the page
			// has its description fields.
			if((recordList!=null)&&(recordList.size()>0)){
				for(int i=0;i<recordList.size();i++){
					//填充其它扩展描述属性
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			//设置返回参数
			request.setAttribute("recordList", recordList);
			return "success";
		}
		catch(Exception ex){
			// Every action in this class catches all exceptions this way. The message can be null,
			// for example for a NullPointerException.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Same flow as personnalTaskList, except that the token's group list is passed to
	 * getPoolSendPostTaskList instead of the user ID. So the same query_state can give different
	 * rows here than in the personal list.
	 */
	public String poolTaskList() {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		//获取查询参数
		String state=request.getParameter("query_state");
		//取分页器对象
		Pager pager=new Pager(request);
		try{
			//从数据库中查询对象集(实体Bean对象List)
			List<SendPostBean> recordList=this.postService.getPoolSendPostTaskList(authorToken.getUserGroups(), state, pager);
			if((recordList!=null)&&(recordList.size()>0)){
				for(int i=0;i<recordList.size();i++){
					//填充其它扩展描述属性
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			//设置返回参数
			request.setAttribute("recordList", recordList);
			return "success";
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	//数据导出处理
	public String export() {
		// Exports one page of the same query that list() runs, with the columns named by the
		// exportColumn parameters. When afterState is given, every exported record is also moved
		// to that state and logged with action type export.
		HttpServletRequest request=ServletActionContext.getRequest();
		//从Session中取得当前用户的登录验证Bean
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try{
			String createTimeFrom=request.getParameter("createTimeFrom");
			String createTimeTo=request.getParameter("createTimeTo");
			String createBy=request.getParameter("createBy");
			String processTimeFrom=request.getParameter("processTimeFrom");
			String processTimeTo=request.getParameter("processTimeTo");
			String processBy=request.getParameter("processBy");
			//客户编码
			String custID=request.getParameter("query_custID");
			//客户等级
			String custLevel=request.getParameter("query_custLevel");
			//交互状态
			String state=request.getParameter("query_state");
			//收件人姓名
			String receiver=request.getParameter("query_receiver");
			//查询列表中选定的所属省份编码,如果列表中没有选定具体的省份时将不传省份参数
			String province=request.getParameter("query_province");
			//市
			String city=request.getParameter("query_city");
			//区/县
			String county=request.getParameter("query_county");
			
			// startRowNo and endRowNo must both be integers. If either is missing or not numeric,
			// Integer.parseInt below throws and the action ends as "error" before any query runs.
			String startRowNo=request.getParameter("startRowNo");
			String endRowNo=request.getParameter("endRowNo");
			//表单定义编码
			String tableCode=request.getParameter("tableCode");
			//流程定义编码(仅在待办任务模块中传递过来)
			String defKey=request.getParameter("defKey");
			
			//需要设置分页器
			String totalPages="1";
			// The pager is driven by fixed values here, not by request parameters. Total pages is
			// 1, the current page is 1 and the method is first, and only the page size comes from
			// the request.
			String pagerMethod="first";
			String currentPage="1";
			
			// The page size is the inclusive row span. For example, startRowNo 21 and endRowNo 40
			// give 40 - 21 + 1 = 20. Equal values give 1, and an end below the start gives zero or
			// a negative size.
			int nPageSize=Integer.parseInt(endRowNo)-Integer.parseInt(startRowNo)+1;
			String pageSize=String.valueOf(nPageSize);
			
			Pager pager=new Pager();
			// Each guard rejects null, empty and the literal text null. With the constants set
			// above, all four guards pass, so every setter runs before refresh().
			if((totalPages!=null)&&(totalPages.length()>0)&&(!"null".equals(totalPages))){
				pager.setTotalPages(Integer.parseInt(totalPages));
			}
			if((currentPage!=null)&&(currentPage.length()>0)&&(!"null".equals(currentPage))){
				pager.setCurrentPage(Integer.parseInt(currentPage));
			}
			if((pageSize!=null)&&(pageSize.length()>0)&&(!"null".equals(pageSize))){
				pager.setPageSize(Integer.parseInt(pageSize));
			}
			if((pagerMethod!=null)&&(pagerMethod.length()>0)&&(!"null".equals(pagerMethod))){
				pager.setPagerMethod(pagerMethod);
			}
			pager.refresh();
			
			// customer level becomes the numeric priority filter. A value that does not parse,
			// such as "A", is swallowed and leaves priority null, so the export runs without that
			// filter instead of failing.
			Integer priority=null;
			if((custLevel!=null)&&(custLevel.length()>0)&&(!"null".equals(custLevel))){
				try{
					priority=Integer.parseInt(custLevel);
				}
				catch(Exception ex){
					
				}
			}
			//获取表单配置Bean
			DFL2TableBean tableBean=dfl2DataService.getTableBeanByTabCode(tableCode);
			// The table definition for tableCode drives the column conversion. Without it nothing
			// can be exported, so the page gets an error that names the code.
			if(tableBean==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "未发现该表单:"+tableCode+"的配置信息");
				return "error";
			}
			//从数据库中查询对象集(实体Bean对象List)
			List<SendPostBean> recordList=this.postService.getSendPostList(defKey,custID,priority,createTimeFrom, createTimeTo, createBy, processTimeFrom, processTimeTo, processBy, state,province,city,county,receiver,pager);
			
			// These column names go to Data2ExportUtil together with SendPostBean.class and the
			// table definition. It returns a list of column-bean lists that is published as
			// exportDataList.
			String[] arrExportColumns=request.getParameterValues("exportColumn");
			
			String afterState=request.getParameter("afterState");
			
			List<List<Data2ExportColumnBean>> exportDataList=Data2ExportUtil.convertToExportList(recordList, arrExportColumns,SendPostBean.class,tableBean);
			//设置返回参数
			request.setAttribute("fileName", "等待发送直邮任务");
			request.setAttribute("exportDataList",exportDataList);
			//需要修改交互状态
			if((afterState!=null)&&(afterState.length()>0)&&(!"null".equals(afterState))){
				// Records are changed one at a time: set the state, stamp the processor and time,
				// save, then log. There is no per-record catch, so if a save fails part way, the
				// records already handled stay changed and the action returns "error".
				for(int iRecIdx=0;iRecIdx<recordList.size();iRecIdx++){
					SendPostBean record=recordList.get(iRecIdx);
					// The state is captured before setState overwrites it, so the log holds the
					// real transition. For example, a record in waitSend exported with afterState
					// sent logs waitSend to sent.
					String beforeState=record.getInteractionBean().getState();
					//设置交互状态
					record.getInteractionBean().setState(afterState);
					//设置处理人
					record.getInteractionBean().setProcessBy(authorToken.getUserID());
					//设置处理时间
					record.getInteractionBean().setProcessTime(new Date());
					//修改交互对象
					this.interactionService.modifyInteractionBean(record.getInteractionBean());
					//添加交互日志记录Bean
					InteractionLogBean logBean=new InteractionLogBean();
					//设置交互编码
					logBean.setInteractionID(record.getInteractionBean().getInteractionID());
					//设置操作时间
					logBean.setActionTime(record.getInteractionBean().getProcessTime());
					//设置操作人
					logBean.setActionBy(authorToken.getUserID());
					//设置操作类型
					logBean.setActionType("export");
					//设置操作前状态
					logBean.setBeforeState(beforeState);
					//设置操作后状态
					logBean.setAfterState(afterState);
					// The log's action time is the processTime just set on the interaction, so the
					// saved interaction and its log entry share one timestamp.
					this.interactionService.addInteractionLog(logBean);
				}
				return "success";
			}
			else{
				return "success";
			}
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Prepares the search page: state, customer-level and province lists, the process definitions
	 * the user may see, and default creation dates. Unless operFlag is init, it then runs the
	 * paged query with the request's filters, using the same service call that export() uses.
	 */
	@Override
	public String list() {
		HttpServletRequest request=ServletActionContext.getRequest();
		//从Session中取得当前用户的登录验证Bean
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try{
			String operFlag=request.getParameter("operFlag");
			//流程定义编码(接受选择了具体流程后的传入参数)
			String defKey=request.getParameter("defKey");
			//客户编码
			String custID=request.getParameter("query_custID");
			//客户等级
			String custLevel=request.getParameter("query_custLevel");
			//创建时间
			String createTimeFrom=request.getParameter("createTimeFrom");
			String createTimeTo=request.getParameter("createTimeTo");
			//创建人
			String createBy=request.getParameter("createBy");
			//处理时间
			String processTimeFrom=request.getParameter("processTimeFrom");
			String processTimeTo=request.getParameter("processTimeTo");
			//处理人
			String processBy=request.getParameter("processBy");
			//交互状态
			String state=request.getParameter("query_state");
			//收件人姓名
			String receiver=request.getParameter("query_receiver");
			//查询列表中选定的所属省份编码,如果列表中没有选定具体的省份时将不传省份参数
			String province=request.getParameter("query_province");
			String city=request.getParameter("query_city");
			String county=request.getParameter("query_county");
			//设置默认的创建起始时间为1个月前
			if((createTimeFrom==null)||(createTimeFrom.length()==0)||("null".equals(createTimeFrom))){
				// With no start date given, the filter starts on the same day of the previous
				// month, computed in GMT+8 and formatted yyyy-MM-dd. The value is put back on the
				// request so the form shows the date that was actually used.
				TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
				Calendar curCalTime=Calendar.getInstance(timeZone);
				curCalTime.setTime(new Date());
				curCalTime.add(Calendar.MONTH, -1);
				createTimeFrom=DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
				request.setAttribute("createTimeFrom", createTimeFrom);
			}
			// A missing end date defaults to today as yyyy-MM-dd. This uses new Date() through
			// DateTimeUtil, not the GMT+8 calendar used for the start date.
			if((createTimeTo==null)||(createTimeTo.length()==0)||("null".equals(createTimeTo))){
				createTimeTo=DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				request.setAttribute("createTimeTo", createTimeTo);
			}
			//交互状态列表类
			List<ParamBean> stateList=SmartCRMAppContext.getAppContext().getParams("0K");
			request.setAttribute("stateList", stateList);
			//客户等级列表类
			List<ParamBean> custLevelList=SmartCRMAppContext.getAppContext().getParams("04");
			request.setAttribute("custLevelList", custLevelList);
			//省份列表类
			List<RegionBean> provinceList=this.treeService.getChildrens(RegionBean.class,"0");
			request.setAttribute("provinceList", provinceList);
			//流程集合列表类(同时具有个人和组授权的对个人的权限优先)
			Map<String,BPM2DefinitionPO> definitionMap=new HashMap<String,BPM2DefinitionPO>();
			//取得用户授权的流程集合
			List<BPM2DefinitionPO> userBPMDefinitionPOs=accreditService.getUserBusinesses(authorToken.getUserID(), "bpm2");
			// Definitions are keyed by defKey, so a process granted both to the user and to one of
			// the user's groups appears once. User grants are stored first and cannot be replaced
			// by group grants.
			if(userBPMDefinitionPOs!=null&&userBPMDefinitionPOs.size()>0){
				for(int iProcessIdx=0;iProcessIdx<userBPMDefinitionPOs.size();iProcessIdx++){
					definitionMap.put(userBPMDefinitionPOs.get(iProcessIdx).getDefKey(), userBPMDefinitionPOs.get(iProcessIdx));
				}
			}
			//对工组进行循环处理
			if((authorToken.getUserGroups()!=null)&&(authorToken.getUserGroups().size()>0)){
				for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++){
					GroupBean group=authorToken.getUserGroups().get(iGroupIdx);
					
					// Group grants fill only the keys still absent. If two groups grant the same
					// defKey, the first group in the token's list supplies the stored definition.
					List<BPM2DefinitionPO> groupBPMDefinitionPOs=accreditService.getGroupBusinesses(group.getNodeID(), "bpm2");
					if((groupBPMDefinitionPOs!=null)&&(groupBPMDefinitionPOs.size()>0)){
						for(int iProcessIdx=0;iProcessIdx<groupBPMDefinitionPOs.size();iProcessIdx++){
							//缓存中没有增加，有的跳过，不改变之前的，这里时个人和组归属冲突时，取个人的。
							if(definitionMap.get(groupBPMDefinitionPOs.get(iProcessIdx).getDefKey())==null){
								definitionMap.put(groupBPMDefinitionPOs.get(iProcessIdx).getDefKey(), groupBPMDefinitionPOs.get(iProcessIdx));
							}
						}
					}
				}
			}
			//定义流程集合列表并放入对应HttpServletRequest对象作用域，返回视图使用
			List<BPM2DefinitionPO> defList=new ArrayList<BPM2DefinitionPO>(definitionMap.values());
			//对流程集合排序
			Collections.sort(defList);
			// The list is sorted by BPM2DefinitionPO's natural order, so the page does not get
			// HashMap iteration order.
			request.setAttribute("defList", defList);
			//直接转向至查询页面
			if("init".equals(operFlag)){
				// On the first visit, the page shows the empty search form with its lists and
				// defaulted dates, and no query is run.
				return "search";
			}
			//取分页器对象
			Pager pager=new Pager(request);
			Integer priority=null;
			if((custLevel!=null)&&(custLevel.length()>0)&&(!"null".equals(custLevel))){
				try{
					priority=Integer.parseInt(custLevel);
				}
				catch(Exception ex){
					
				}
			}
			//从数据库中查询对象集(实体Bean对象List)
			List<SendPostBean> recordList=this.postService.getSendPostList(defKey,custID,priority,createTimeFrom, createTimeTo, createBy, processTimeFrom, processTimeTo, processBy, state,province,city,county,receiver,pager);
			if((recordList!=null)&&(recordList.size()>0)){
				for(int i=0;i<recordList.size();i++){
					//填充其它扩展描述属性
					recordList.get(i).getInteractionBean().fillItemDesc();
				}
			}
			//设置返回参数
			request.setAttribute("recordList", recordList);
			return "success";
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Loads one post interaction by interactionID and returns operFlag itself as the result name.
	 * The value must therefore match a configured result, and if the parameter is absent the
	 * method returns null.
	 */
	@Override
	public String load() {
		HttpServletRequest request=ServletActionContext.getRequest();
		//获取查询条件
		String interactionID=request.getParameter("interactionID");
		//获取操作类型
		String operFlag=request.getParameter("operFlag");
		try{
			//从数据库中查询对象
			SendPostBean record=this.postService.getSendPostBean(interactionID);
			//填充其它扩展描述属性
			record.getInteractionBean().fillItemDesc();
			//设置返回参数
			request.setAttribute("record", record);
			//设置省份描述
			RegionBean region=SmartCRMAppContext.getAppContext().getRegionByID(record.getProvince());
			// Each region code is replaced by its cached name for display. An unknown code falls
			// back to the code itself, so a county code missing from the region cache is shown as
			// that raw code.
			if(region!=null){
				record.setProvinceDesc(region.getNodeName());
			}
			else{
				record.setProvinceDesc(record.getProvince());
			}
			//设置城市描述
			region=SmartCRMAppContext.getAppContext().getRegionByID(record.getCity());
			if(region!=null){
				record.setCityDesc(region.getNodeName());
			}
			else{
				record.setCityDesc(record.getCity());
			}
			//设置区县描述
			region=SmartCRMAppContext.getAppContext().getRegionByID(record.getCounty());
			if(region!=null){
				record.setCountyDesc(region.getNodeName());
			}
			else{
				record.setCountyDesc(record.getCounty());
			}
			// This is the same object already stored under record, so the descriptions set above
			// are visible whether or not this second call is made.
			request.setAttribute("record", record);
			//提取页面返回时的交互状态
			List<InteractionLogBean> logList=this.interactionService.getInteractionLogList(interactionID);
			InteractionLogBean logBean=null;
			// lastState is the beforeState of the last element in the log list. It stays unset
			// when the interaction has no log entries.
			if((logList!=null)&&(logList.size()>0)){
				logBean=logList.get(logList.size()-1);
			}
			if(logBean!=null){
				request.setAttribute("lastState", logBean.getBeforeState());
			}
			//编辑或者审核操作时
			if(("audit".equals(operFlag))||("edit".equals(operFlag))){
				//客户等级列表类
				List<ParamBean> custLevelList=SmartCRMAppContext.getAppContext().getParams("04");
				//性别列表类
				List<ParamBean> genderList=SmartCRMAppContext.getAppContext().getParams("02");
				//城市列表
				List<RegionBean> cityList=null;
				//区县列表
				List<RegionBean> countyList=null;
				// City and county options are loaded only when the record has a province or city
				// code. Otherwise cityList or countyList is published as null.
				if(record.getProvince()!=null){
					cityList=this.treeService.getChildrens(RegionBean.class, record.getProvince());
				}
				if(record.getCity()!=null){
					countyList=this.treeService.getChildrens(RegionBean.class, record.getCity());
				}
				//设置返回参数
				request.setAttribute("custLevelList", custLevelList);
				request.setAttribute("genderList", genderList);
				request.setAttribute("provinceList", SmartCRMAppContext.getAppContext().getProvinceList());
				request.setAttribute("cityList", cityList);
				request.setAttribute("countyList", countyList);
			}
			return operFlag;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Works in two steps chosen by operFlag. init prepares the form and returns add. save
	 * validates the posted fields, then either returns input with errors or stores a new
	 * interaction and returns success. Any other flag returns error.
	 */
	public String create() {
		HttpServletRequest request=ServletActionContext.getRequest();
		//获取操作类型
		String operFlag=request.getParameter("operFlag");
		//流程实例编码
		String instID=request.getParameter("instID");
		//客户编码
		String custID=request.getParameter("custID");
		request.getParameter("recordID");
		try{
			//初始化创建页面
			if("init".equals(operFlag)){

				
				//性别列表类
				List<ParamBean> genderList=SmartCRMAppContext.getAppContext().getParams("02");
				//设置页面返回参数
				request.setAttribute("genderList", genderList);
				request.setAttribute("provinceList", SmartCRMAppContext.getAppContext().getProvinceList());
				//有流程实例时，进入直邮相关信息自动填充邮寄信息阶段的主要核心代码
				if((instID!=null)&&(instID.length()>0)&&(!"null".equals(instID))){
					//从数据库中取得流程对象(需要提取业务数据)
					BPM2InstancePO instObj=super.getBpm2DataService().getProcessInst(instID);
					//从缓存中获取流程对象
					BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(instObj.getDefKey());
					// The process definition must be in the application cache, because its form
					// definition names the table, key column and items used to read the form
					// record. If the process is not enabled there, the page errors with the
					// defKey.
					if(definition==null){
						request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+instObj.getDefKey()+",请确认流程已启用!");
						return "error";
					}
					//取得业务数据记录实体对象
					BPM2FormRecordBean formRecord=bpm2FormDefineService.getFormRecordByPK(definition.getFormDefine().getTableCode(), definition.getFormDefine().getPKItem(), definition.getFormDefine().getAllItemList(),String.valueOf(instObj.getInstID()));
					//放入流程实例对象
					instObj.setFormRecord(formRecord);
					//设置客户编码(考虑业务数据表单中没有定义需要对象传递过来的客户编码的情况)
					request.setAttribute("custID", instObj.getCustID());
					//提取省份元素
					BPM2ItemDefineBean provinceItem=formRecord.getColumn("province");
					// Each mailing field prefers the form record's column and falls back to the
					// customer's data when the column is missing, empty or the text null.
					// Province, city and county cascade: a city is read only once a province is
					// found, and a county only once a city is found.
					if((provinceItem!=null)&&(provinceItem.getValue()!=null)&&(provinceItem.getValue().length()>0)&&(!"null".equals(provinceItem.getValue()))){
						request.setAttribute("province", provinceItem.getValue());
						//加载该省份下的城市列表
						List<RegionBean> cityList=this.treeService.getChildrens(RegionBean.class, provinceItem.getValue());
						if(cityList!=null){
							request.setAttribute("cityList", cityList);
						}
						//提取城市元素
						BPM2ItemDefineBean cityItem=formRecord.getColumn("city");
						if((cityItem!=null)&&(cityItem.getValue()!=null)&&(cityItem.getValue().length()>0)&&(!"null".equals(cityItem.getValue()))){
							request.setAttribute("city", cityItem.getValue());
							//加载该城市下的区县列表
							List<RegionBean> countyList=this.treeService.getChildrens(RegionBean.class, cityItem.getValue());
							if(countyList!=null){
								request.setAttribute("countyList", countyList);
							}
							//提取区县元素
							BPM2ItemDefineBean countyItem=formRecord.getColumn("county");
							if((countyItem!=null)&&(countyItem.getValue()!=null)&&(countyItem.getValue().length()>0)&&(!"null".equals(countyItem.getValue()))){
								request.setAttribute("county", countyItem.getValue());
							}
						}
					}
					else {

						//获取省份编码
						String province =instObj.getCustomer().getItemValue("PROVINCE");
						// Fallback to the customer's PROVINCE. getItemValue must not return null
						// here, because length() is called on it directly. No county is taken from
						// customer data on this path.
						if(province.length() > 0){
							request.setAttribute("province",province);
							//加载该省份下的城市列表
							List<RegionBean> cityList = this.treeService.getChildrens(RegionBean.class,province);
							if (cityList!=null){
								request.setAttribute("cityList",cityList);
							}
							//获取城市编码
							String city =instObj.getCustomer().getItemValue("CITY");
							// The customer city needs more than one character, so a one-character
							// value is skipped along with its county list. The province check
							// above needs only one character.
							if(city.length() > 1){
								request.setAttribute("city",city);
								//加载该城市下的区县列表
								List<RegionBean> countyList=this.treeService.getChildrens(RegionBean.class, city);
								if (countyList!=null){
									request.setAttribute("countyList",countyList);
								}
							}

						}


					}
					//提取地址元素
					BPM2ItemDefineBean addressItem=formRecord.getColumn("address");
					// Customer fallback values are published as they are, even when empty. Only
					// the form value goes through the empty and null checks.
					if((addressItem!=null)&&(addressItem.getValue()!=null)&&(addressItem.getValue().length()>0)&&(!"null".equals(addressItem.getValue()))){
						request.setAttribute("address", addressItem.getValue());
					}
					else {
						//获取地址元素
						request.setAttribute("address", instObj.getCustomer().getItemValue("ADDRESS"));


					}
					//提取邮编元素
					BPM2ItemDefineBean postCodeItem=formRecord.getColumn("postcode");
					if((postCodeItem!=null)&&(postCodeItem.getValue()!=null)&&(postCodeItem.getValue().length()>0)&&(!"null".equals(postCodeItem.getValue()))){
						// The form column postcode is published as zipCode, which is the parameter
						// name that save reads back.
						request.setAttribute("zipCode", postCodeItem.getValue());
					}
					else {
						//获取邮编编码
						request.setAttribute("zipCode", instObj.getCustomer().getItemValue("ZIP_CODE"));
					}
					//提取收件人元素
					BPM2ItemDefineBean receiverItem=formRecord.getColumn("receiver");
					if((receiverItem!=null)&&(receiverItem.getValue()!=null)&&(receiverItem.getValue().length()>0)&&(!"null".equals(receiverItem.getValue()))){
						request.setAttribute("receiver", receiverItem.getValue());
					}
					else {
						//获取客户姓名
						request.setAttribute("receiver", instObj.getCustomer().getItemValue("NAME"));

					}
					//提取收件人称谓元素
					BPM2ItemDefineBean genderItem=formRecord.getColumn("receiver_gender");
					if((genderItem!=null)&&(genderItem.getValue()!=null)&&(genderItem.getValue().length()>0)&&(!"null".equals(genderItem.getValue()))){
						request.setAttribute("receiver_gender", genderItem.getValue());
					}
					else {
						//收件人称谓
						request.setAttribute("receiver_gender", instObj.getCustomer().getItemValue("GENDER"));

					}
					//提取联系电话元素
					BPM2ItemDefineBean mobileItem=formRecord.getColumn("mobile");
					if((mobileItem!=null)&&(mobileItem.getValue()!=null)&&(mobileItem.getValue().length()>0)&&(!"null".equals(mobileItem.getValue()))){
						// The form column mobile, or the customer's MOBILE_NO, is published as
						// contact_phone, which is the parameter name that save reads.
						request.setAttribute("contact_phone", mobileItem.getValue());
					}
					else {
						//联系电话
						request.setAttribute("contact_phone", instObj.getCustomer().getItemValue("MOBILE_NO"));


					}
				}
				// Without an instID, the add page gets only the gender and province lists, with no
				// pre-filled values.
				return "add";
			}
			//保存直邮任务类型
			else if("save".equals(operFlag)){
				// The token is needed only on save, for createBy and the group assignment. A
				// missing token leads to a NullPointerException there, which the catch turns into
				// "error".
				AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

				//获取运行期参数
				custID=request.getParameter("custID");
				//是否需要审核
				String needAudit=request.getParameter("needAudit");
				//备注信息
				String remark=request.getParameter("remark");

				//省份编码
				String province=request.getParameter("province");
				//城市编码
				String city=request.getParameter("city");
				//区县编码
				String county=request.getParameter("county");
				//地址信息
				String address=request.getParameter("address");
				//邮政编码
				String zipCode=request.getParameter("zipCode");
				//收件人姓名
				String receiver=request.getParameter("receiver");
				//收件人性别
				String receiver_gender=request.getParameter("receiver_gender");
				//辅助联系电话
				String contact_phone=request.getParameter("contact_phone");

				//格式化流程实例编码
				String instIDFormatted=null;
				// instID is trimmed. A blank value or the text null leaves instIDFormatted null,
				// so the interaction is stored without a process instance.
				if(instID!=null){
					instID=instID.trim();
					if((instID.length()>0)&&(!"null".equals(instID))){
						instIDFormatted=instID;
					}
				}
				//新建时需要知道是否需要审核
				boolean needAuditDefined=false;
				if(needAudit!=null){
					needAudit=needAudit.trim();
					if((needAudit.length()>0)&&(!"null".equals(needAudit))){
						needAuditDefined=true;
					}
				}
				// needAudit defaults to "1" when absent, blank or the text null. Any other given
				// value is kept as sent, and only "1" leads to waitAudit below.
				if(!needAuditDefined){
					//默认需要审核
					needAudit="1";
				}
				//1.数据校验
				Map<String,String> errorMessage=new HashMap<String,String>();
					
				//1.1客户编码校验
				boolean bValidCustID=false;
				// Errors are keyed by field name, and each field's checks add at most one message.
				// The map is handed to the page so each message can sit beside its field.
				if(custID==null){
					errorMessage.put("custID", getText("cust.validate.custID.required"));
				}
				else{
					custID=custID.trim();
					if((custID.length()==0)||("null".equals(custID))){
						errorMessage.put("custID", getText("cust.validate.custID.required"));
					}
					else{
						//客户编码必须9 - 14位数字
						Pattern pattern=Pattern.compile("^[0-9]{9,14}$");
						Matcher matcher=pattern.matcher(custID);
						if(!matcher.matches()){
							errorMessage.put("custID", getText("cust.validate.custID.pattern"));
						}
						else{
							bValidCustID=true;
						}
					}
				}
				//1.2邮政编码校验
				if(zipCode==null){
					errorMessage.put("zipCode", "邮政编码不允许为空");
				}
				else{
					zipCode=zipCode.trim();
					if((zipCode.length()==0)||("null".equals(zipCode))){
						errorMessage.put("zipCode", "邮政编码不允许为空");
					}
					else{
						if(!Tools.validatePostCode(zipCode)){
							errorMessage.put("zipCode", "邮政编码格式不正确");
						}
						else{
							bValidCustID=true;
						}
					}
				}
				//1.3校验省份是否为空
				if(province==null){
					errorMessage.put("province", "省份不允许为空");
				}
				else{
					province=province.trim();
					if((province.length()==0)||("null".equals(province))){
						errorMessage.put("province", "省份不允许为空");
					}
				}
				//城市校验
				if(city==null){
					errorMessage.put("city", "城市不允许为空");
				}
				else{
					city=city.trim();
					if((city.length()==0)||("null".equals(city))){
						errorMessage.put("city", "城市不允许为空");
					}
				}
				//1.4区县/市辖区校验是否为空
				if(county==null){
					errorMessage.put("county", "县/市辖区不允许为空");
				}
				else{
					county=county.trim();
					if((county.length()==0)||("null".equals(county))){
						errorMessage.put("county", "县/市辖区不允许为空");
					}
				}
				//1.4地址校验
				if(address==null){
					errorMessage.put("address", "地址不允许为空");
				}
				else{
					address=address.trim();
					if((address.length()==0)||("null".equals(address))){
						errorMessage.put("address", "地址不允许为空");
					}
					else{
						// Length limits count characters after trimming. A 255-character address
						// passes and a 256-character one is rejected. The same rule applies to the
						// receiver's 50 and the remark's 255.
						if(address.length()>255){
							errorMessage.put("address", "地址长度不允许超过255");
						}
					}
				}
				//1.5收件人姓名校验
				if(receiver==null){
					errorMessage.put("receiver", "收件人姓名不允许为空");
				}
				else{
					receiver=receiver.trim();
					if((receiver.length()==0)||("null".equals(receiver))){
						errorMessage.put("receiver", "收件人姓名不允许为空");
					}
					else{
						if(receiver.length()>50){
							errorMessage.put("receiver", "收件人姓名长度不允许超过50");
						}
					}
				}
				//1.6收件人称谓校验
				if(receiver_gender==null){
					errorMessage.put("receiver_gender", "收件人称谓不允许为空");
				}
				else{
					receiver_gender=receiver_gender.trim();
					if((receiver_gender.length()==0)||("null".equals(receiver_gender))){
						errorMessage.put("receiver_gender", "收件人称谓不允许为空");
					}
				}
				//1.7联系电话校验
				if(contact_phone!=null){
					// The contact phone is optional, so null or blank passes. A non-empty value
					// must pass validateCallDevice and then be at most 20 characters. The text
					// null is not treated as blank here; it is handed to validateCallDevice.
					contact_phone=contact_phone.trim();
					if(contact_phone.length()>0){
						if(!Tools.validateCallDevice(contact_phone)){
		    				errorMessage.put("contact_phone", "联系电话格式不正确");
		    			} 
		    			else{
		    				//联系电话不超过20位
		        			if(contact_phone.length()>20){
		            			errorMessage.put("contact_phone", "联系电话长度不允许超过20");
		        			} 
		    			}
					}
				}
				//备注信息校验
				if(remark!=null){
					// A blank remark or the text null becomes null, so no remark is stored.
					// Otherwise, more than 255 characters is an error.
					remark=remark.trim();
					if((remark.length()==0)||("null".equals(remark))){
						remark=null;
					}
					else{
						if(remark.length()>255){
							errorMessage.put("remark", "备注长度不允许超过255个字符");
						}
					}
				}
				//2.条件处理
				if(errorMessage.size()>0){
					//从内存缓存中提取性别列表
					List<ParamBean> genderList=SmartCRMAppContext.getAppContext().getParams("02");
					//设置页面返回参数
					request.setAttribute("genderList", genderList);
					//加载省列表
					request.setAttribute("provinceList", SmartCRMAppContext.getAppContext().getProvinceList());
					//加载市列表
					if((province!=null)&&(province.length()>0)&&(!"null".equals(province))){
						// On failure the form is rebuilt. City options are loaded only if a
						// province was posted, and county options only if a city was posted too,
						// so the cascading selects get their option lists again. Nothing is saved
						// on this path.
						List<RegionBean> cityList=this.treeService.getChildrens(RegionBean.class, province);
						if(cityList!=null){
							//设置完整的地址信息
							request.setAttribute("cityList", cityList);
						}
						//加载区县列表
						if((city!=null)&&(city.length()>0)&&(!"null".equals(city))){
							List<RegionBean> countyList=this.treeService.getChildrens(RegionBean.class, city);
							if(countyList!=null){
								//设置完整的地址信息
								request.setAttribute("countyList", countyList);
							}
						}
					}
					request.setAttribute("errorMessage", errorMessage);
					// input redisplays the form with errorMessage. The posted values are not put
					// back as attributes here.
					return "input";
				}
				else{
					SendPostBean record=new SendPostBean();
					record.getInteractionBean().setInstID(instIDFormatted);
					record.getInteractionBean().setCustID(custID);
					//设置交互方式
					record.getInteractionBean().setInteractionType("post");
					record.getInteractionBean().setInteractionDir("O");
					record.getInteractionBean().setCreateTime(new Date());
					record.getInteractionBean().setCreateBy(authorToken.getUserID());
					record.getInteractionBean().setNeedAudit(needAudit);
					//设置分配信息
					record.getInteractionBean().setAssignType("group");
					// assignExpr is the user's group node IDs wrapped in commas. For example,
					// groups 12 and 34 give ",12,34,", and a user with no groups gets ",". A null
					// group list throws here.
					String groupIDs=",";
					for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++){
						groupIDs=groupIDs+authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
					}
					record.getInteractionBean().setAssignExpr(groupIDs);
					//根据是否需要审核进行初始状态设定
					if(needAudit.equals("1")){
						record.getInteractionBean().setState("waitAudit");
					}
					else{
						record.getInteractionBean().setState("waitSend");
					}
					//设置备注信息
					record.getInteractionBean().setRemark(remark);
					//设置邮政编码
					record.setZipCode(zipCode);
					//设置所属省份
					record.setProvince(province);
					//设置所属城市
					record.setCity(city);
					//设置所属区县
					record.setCounty(county);
					//设置地址信息
					record.setAddress(address);
					//设置接收人姓名
					record.setReceiver(receiver);
					//设置收件人称谓
					record.setReceiverGender(receiver_gender);
					//设置联系电话
					record.setContactPhone(contact_phone);
					
					
					// The second argument names the operation. reSend passes "reSend" to the same
					// method.
					this.postService.addSendPostBean(record,"create");
					return "success";
				}
			}
			else{
				request.setAttribute("PAGE_ERROR_MESSAGE", "无法识别的操作类型!");
				return "error";
			}
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 修改(设置处理数据及中转状态)
	 */
	public String edit() {
		// Applies one of four actions to an existing interaction. approve and send set waitSend,
		// audit sets waitAudit and assigns the record to the user's groups, and refuse sets backed
		// and assigns it back to its creator. The change is saved and logged, and then the
		// entrance decides whether to skip or forward to a task list.
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		//修改操作类型
		String actionType=request.getParameter("actionType");
		//交互编码
		String interactionID=request.getParameter("interactionID");
		//提取处理入口
		String entrance=request.getParameter("entrance");
		try{
			//校验操作类型
			if(!("approve".equals(actionType)||("refuse".equals(actionType)||("audit".equals(actionType))||("send".equals(actionType))))){
				request.setAttribute("PAGE_ERROR_MESSAGE", "无法识别的操作类型!");
				return "error";
			}
			//获取运行期参数
			//流程实例编码
			String instID=request.getParameter("instID");
			
			//客户编码
			String custID=request.getParameter("custID");
			//备注信息
			String remark=request.getParameter("remark");
			//省份编码
			String province=request.getParameter("province");
			//城市编码
			String city=request.getParameter("city");
			//区县编码
			String county=request.getParameter("county");
			//地址信息
			String address=request.getParameter("address");
			//邮政编码
			String zipCode=request.getParameter("zipCode");
			//收件人姓名
			String receiver=request.getParameter("receiver");
			//收件人称谓
			String receiver_gender=request.getParameter("receiver_gender");
			//联系电话
			String contact_phone=request.getParameter("contact_phone");
			//直邮类型
			String postTag=request.getParameter("postTag");
			//定义错误信息容器
			Map<String,String> errorMessage=new HashMap<String,String>();
			//格式化流程实例编码
			String instIDFormatted=null;
			// Same normalisation as in create: a blank instID or the text null is stored as null.
			if(instID!=null){
				instID=instID.trim();
				if((instID.length()>0)&&(!"null".equals(instID))){
					instIDFormatted=instID;
				}
			}
				
			//校验字段的数量不同以业务类型有关
			if(!"refuse".equals(actionType)){
				//1.数据校验
				
				//1.1客户编码校验
				if(custID==null){
					// Reached only for approve, audit and send. A refusal skips every field check,
					// so it can never return input and never changes the address data.
					errorMessage.put("custID", getText("cust.validate.custID.required"));
				}
				else{
					custID=custID.trim();
					if((custID.length()==0)||("null".equals(custID))){
						errorMessage.put("custID", getText("cust.validate.custID.required"));
					}
					else{
						//客户编码必须9 - 14位数字
						Pattern pattern=Pattern.compile("^[0-9]{9,14}$");
						Matcher matcher=pattern.matcher(custID);
						if(!matcher.matches()){
							errorMessage.put("custID", getText("cust.validate.custID.pattern"));
						}
					}
				}
				//1.2邮政编码校验
				if(zipCode==null){
					errorMessage.put("zipCode", "邮政编码不允许为空");
				}
				else{
					zipCode=zipCode.trim();
					if((zipCode.length()==0)||("null".equals(zipCode))){
						errorMessage.put("zipCode", "邮政编码不允许为空");
					}
					else{
						if(!Tools.validatePostCode(zipCode)){
							errorMessage.put("zipCode", "邮政编码格式不正确");
						}
					}
				}
				//1.3校验省份是否为空
				if(province==null){
					errorMessage.put("province", "省份不允许为空");
				}
				else{
					province=province.trim();
					if((province.length()==0)||("null".equals(province))){
						errorMessage.put("province", "省份不允许为空");
					}
				}
				//城市校验
				if(city==null){
					errorMessage.put("city", "城市不允许为空");
				}
				else{
					city=city.trim();
					if((city.length()==0)||("null".equals(city))){
						errorMessage.put("city", "城市不允许为空");
					}
				}
				//1.4区县/市辖区校验是否为空
				if(county==null){
					errorMessage.put("county", "县/市辖区不允许为空");
				}
				else{
					county=county.trim();
					if((county.length()==0)||("null".equals(county))){
						errorMessage.put("county", "县/市辖区不允许为空");
					}
				}
				//1.4地址校验
				if(address==null){
					errorMessage.put("address", "地址不允许为空");
				}
				else{
					address=address.trim();
					if((address.length()==0)||("null".equals(address))){
						errorMessage.put("address", "地址不允许为空");
					}
					else{
						if(address.length()>255){
							errorMessage.put("address", "地址长度不允许超过255");
						}
					}
				}
				//1.5收件人姓名校验
				if(receiver==null){
					errorMessage.put("receiver", "收件人姓名不允许为空");
				}
				else{
					receiver=receiver.trim();
					if((receiver.length()==0)||("null".equals(receiver))){
						errorMessage.put("receiver", "收件人姓名不允许为空");
					}
					else{
						if(receiver.length()>50){
							errorMessage.put("receiver", "收件人姓名长度不允许超过50");
						}
					}
				}
				//1.6收件人称谓校验
				if(receiver_gender==null){
					errorMessage.put("receiver_gender", "收件人称谓不允许为空");
				}
				else{
					receiver_gender=receiver_gender.trim();
					if((receiver_gender.length()==0)||("null".equals(receiver_gender))){
						errorMessage.put("receiver_gender", "收件人称谓不允许为空");
					}
				}
				//1.7联系电话校验
				if(contact_phone!=null){
					contact_phone=contact_phone.trim();
					if(contact_phone.length()>0){
						if(!Tools.validateCallDevice(contact_phone)){
		    				errorMessage.put("contact_phone", "联系电话格式不正确");
		    			} 
		    			else{
		    				//联系电话不超过20位
		        			if(contact_phone.length()>20){
		            			errorMessage.put("contact_phone", "联系电话长度不允许超过20");
		        			} 
		    			}
					}
				}
				//备注信息校验
				if(remark!=null){
					// Trimming and blank-to-null conversion of remark happen only inside
					// validation. For refuse, the raw remark parameter is stored as sent.
					remark=remark.trim();
					if((remark.length()==0)||("null".equals(remark))){
						remark=null;
					}
					else{
						if(remark.length()>255){
							errorMessage.put("remark", "备注长度不允许超过255个字符");
						}
					}
				}
			}
			//2.业务处理
			//提取交互对象
			SendPostBean record=this.postService.getSendPostBean(interactionID);
			//设置备注信息
			record.getInteractionBean().setRemark(remark);
			//设置处理者
			record.getInteractionBean().setProcessBy(authorToken.getUserID());
			//设置处理时间
			record.getInteractionBean().setProcessTime(new Date());
			//退回类型不需要维护数据
			if(!"refuse".equals(actionType)){
				//设置流程实例编码
				record.getInteractionBean().setInstID(instIDFormatted);
				//设置客户编码
				record.getInteractionBean().setCustID(custID);
				//设置邮政编码
				record.setZipCode(zipCode);
				//设置所属省份
				record.setProvince(province);
				//设置所属城市
				record.setCity(city);
				//设置所属区县
				record.setCounty(county);
				//设置地址信息
				record.setAddress(address);
				//设置接收人姓名
				record.setReceiver(receiver);
				//设置收件人称谓
				record.setReceiverGender(receiver_gender);
				//设置联系电话
				record.setContactPhone(contact_phone);
				//设置直邮类型
				record.setPostTag(postTag);
			}
			//提取页面返回时的交互状态
			List<InteractionLogBean> logList=this.interactionService.getInteractionLogList(interactionID);
			InteractionLogBean logBean=null;
			if((logList!=null)&&(logList.size()>0)){
				logBean=logList.get(logList.size()-1);
			}
			if(logBean!=null){
				request.setAttribute("lastState", logBean.getBeforeState());
			}
			// The loaded record has already been patched in memory with the posted values, so
			// publishing it lets the input page show them. No modify call or log is made on this
			// path.
			if(errorMessage.size()>0){
				//从内存缓存中提取性别列表
				List<ParamBean> genderList=SmartCRMAppContext.getAppContext().getParams("02");
				//设置页面返回参数
				request.setAttribute("genderList", genderList);
				//加载省列表
				request.setAttribute("provinceList", SmartCRMAppContext.getAppContext().getProvinceList());
				//加载市列表
				if((province!=null)&&(province.length()>0)&&(!"null".equals(province))){
					List<RegionBean> cityList=this.treeService.getChildrens(RegionBean.class, province);
					if(cityList!=null){
						//设置完整的地址信息
						request.setAttribute("cityList", cityList);
					}
					//加载区县列表
					if((city!=null)&&(city.length()>0)&&(!"null".equals(city))){
						List<RegionBean> countyList=this.treeService.getChildrens(RegionBean.class, city);
						if(countyList!=null){
							//设置完整的地址信息
							request.setAttribute("countyList", countyList);
						}
					}
				}
				request.setAttribute("errorMessage", errorMessage);
				
				request.setAttribute("record", record);
				return "input";
			}
			else{
				// The state is read before any branch changes it, so the log keeps the real
				// transition. For example, approving a waitAudit record logs waitAudit to
				// waitSend.
				String beforeState=record.getInteractionBean().getState();
				String afterState=null;
				if("approve".equals(actionType)){
					//设置交互状态(待处理状态)
					afterState="waitSend";
					record.getInteractionBean().setState(afterState);
					//直接修改实体Bean对象
					this.postService.modifySendPostBean(record);
				}
				else if("refuse".equals(actionType)){
					//设置交互状态(退回状态)
					afterState="backed";
					//修改分配信息
					record.getInteractionBean().setAssignType("assignee");
					// A refusal hands the task back to its creator's user ID, using assign type
					// assignee instead of group.
					record.getInteractionBean().setAssignExpr(record.getInteractionBean().getCreateBy());
					record.getInteractionBean().setState(afterState);
					//直接修改实体Bean对象
					this.postService.modifySendPostBean(record);
				}
				//将待审核的任务分配到当前用户的所属工组
				else if("audit".equals(actionType)){
					//设置交互状态(待审核状态)
					afterState="waitAudit";
					//设置分配信息
					record.getInteractionBean().setAssignType("group");
					String groupIDs=",";
					for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++){
						groupIDs=groupIDs+authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
					}
					record.getInteractionBean().setAssignExpr(groupIDs);
					//设置交互状态
					record.getInteractionBean().setState(afterState);
					//直接修改实体Bean对象
					this.postService.modifySendPostBean(record);
				}
				//待处理任务修改
				else if("send".equals(actionType)){
					//设置交互状态(待发送状态)
					afterState="waitSend";
					//设置交互状态
					record.getInteractionBean().setState(afterState);
					//直接修改实体Bean对象
					this.postService.modifySendPostBean(record);
				}
				//添加交互日志记录Bean
				logBean=new InteractionLogBean();
				//设置交互编码
				logBean.setInteractionID(record.getInteractionBean().getInteractionID());
				//设置操作时间
				logBean.setActionTime(record.getInteractionBean().getProcessTime());
				//设置操作人
				logBean.setActionBy(authorToken.getUserID());
				//设置操作类型
				logBean.setActionType(actionType);
				//设置操作前状态
				logBean.setBeforeState(beforeState);
				//设置操作后状态
				logBean.setAfterState(afterState);
				// The log is written only after modifySendPostBean returns. If the save throws, no
				// log entry is written and the action returns error.
				this.interactionService.addInteractionLog(logBean);
				//提取回退地址
				String forwardPath=getForwardPath(entrance,request);
				//如果为空代表没有后续页面
				if(forwardPath.length()<=0){
					// An entrance other than personnal or pool gives an empty path, which returns
					// skip. Otherwise the page is given the list URL to go back to.
					return "skip";
				}
				else{
					request.setAttribute("forwardPath", forwardPath);
					return "success";
				}
			}
			
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Builds the URL of the task list the user came from, carrying its state filter and pager
	 * parameters so the list can reopen on the same page. For example, entrance pool with state
	 * waitSend, totalPages 3, method next, page 2 and size 20 gives the pool list path plus
	 * "?query_state=waitSend&totalPages=3&pagerMethod=next&currentPage=2&pageSize=20". A missing
	 * parameter is appended as the text null, and values are concatenated without encoding.
	 */
	private String getForwardPath(String entrance,HttpServletRequest request){
		String forwardPath="";
		//个人任务
		if("personnal".equals(entrance)){
			String query_state=request.getParameter("query_state");
			String totalPages=request.getParameter("totalPages");
			String pagerMethod=request.getParameter("pagerMethod");
			String currentPage=request.getParameter("currentPage");
			String pageSize=request.getParameter("pageSize");
			forwardPath="/acrm/post/personnalSendTaskList.action";
			//增加查询状态
			forwardPath=forwardPath+"?query_state="+query_state;
			//增加分页参数
			forwardPath=forwardPath+"&totalPages="+totalPages;
			forwardPath=forwardPath+"&pagerMethod="+pagerMethod;
			forwardPath=forwardPath+"&currentPage="+currentPage;
			forwardPath=forwardPath+"&pageSize="+pageSize;
		}
		//工组任务
		else if("pool".equals(entrance)){
			String query_state=request.getParameter("query_state");
			String totalPages=request.getParameter("totalPages");
			String pagerMethod=request.getParameter("pagerMethod");
			String currentPage=request.getParameter("currentPage");
			String pageSize=request.getParameter("pageSize");
			forwardPath="/acrm/post/poolSendTaskList.action";
			//增加查询状态
			forwardPath=forwardPath+"?query_state="+query_state;
			//增加分页参数
			forwardPath=forwardPath+"&totalPages="+totalPages;
			forwardPath=forwardPath+"&pagerMethod="+pagerMethod;
			forwardPath=forwardPath+"&currentPage="+currentPage;
			forwardPath=forwardPath+"&pageSize="+pageSize;
		}
		return forwardPath;
	}
	
	//重发直邮任务
	public String reSend() {
		// Creates a new post interaction that copies the instance, customer, priority and all
		// mailing fields of an existing one. The copy skips review (needAudit "0"), starts in
		// waitSend and is assigned to the current user's groups. The existing record is only read,
		// and no log entry is written here.
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		//交互编码
		String interactionID=request.getParameter("interactionID");
		//提取处理入口
		String entrance=request.getParameter("entrance");
		try{
			//提取直邮实体对象
			SendPostBean recordExist=this.postService.getSendPostBean(interactionID);
			//重试创建交互对象
			SendPostBean newRecord=new SendPostBean();
			// recordExist is dereferenced without a check. If no bean comes back for
			// interactionID, the NullPointerException ends the action as "error".
			newRecord.getInteractionBean().setInstID(recordExist.getInteractionBean().getInstID());
			newRecord.getInteractionBean().setCustID(recordExist.getInteractionBean().getCustID());
			newRecord.getInteractionBean().setPriority(recordExist.getInteractionBean().getPriority());
			//设置交互方式
			newRecord.getInteractionBean().setInteractionType("post");
			newRecord.getInteractionBean().setInteractionDir("O");
			newRecord.getInteractionBean().setCreateTime(new Date());
			newRecord.getInteractionBean().setCreateBy(authorToken.getUserID());
			//设置分配信息
			newRecord.getInteractionBean().setAssignType("group");
			String groupIDs=",";
			for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++){
				groupIDs=groupIDs+authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
			}
			newRecord.getInteractionBean().setAssignExpr(groupIDs);
			//设置交互状态(待处理状态)
			newRecord.getInteractionBean().setState("waitSend");
			//设置接收人姓名
			newRecord.setReceiver(recordExist.getReceiver());
			//设置无需审核标记
			newRecord.getInteractionBean().setNeedAudit("0");
			//设置邮政编码
			newRecord.setZipCode(recordExist.getZipCode());
			//设置所属省份
			newRecord.setProvince(recordExist.getProvince());
			//设置所属城市
			newRecord.setCity(recordExist.getCity());
			//设置所属区县
			newRecord.setCounty(recordExist.getCounty());
			//设置地址信息
			newRecord.setAddress(recordExist.getAddress());
			//设置接收人姓名
			newRecord.setReceiver(recordExist.getReceiver());
			//设置收件人称谓
			newRecord.setReceiverGender(recordExist.getReceiverGender());
			//设置联系电话
			newRecord.setContactPhone(recordExist.getContactPhone());
			//设置直邮类型
			newRecord.setPostTag(recordExist.getPostTag());
			//添加实体Bean对象
			this.postService.addSendPostBean(newRecord,"reSend");
			//提取回退地址
			String forwardPath=getForwardPath(entrance,request);
			//如果为空代表没有后续页面
			if(forwardPath.length()>0){
				// The test is the reverse of the one in edit but gives the same result: a
				// non-empty path forwards to the list, and an empty one returns skip.
				request.setAttribute("forwardPath", forwardPath);
				return "success";
			}
			else{
				return "skip";
			}
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
