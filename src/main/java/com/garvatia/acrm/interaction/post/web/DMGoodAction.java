/*
 * Runs the direct-mail goods screens of a Struts 2 web layer: stock records and their history,
 * goods packs, the direct-mail task list with its Excel export, and mail returns, entered one at a
 * time or imported from an uploaded Excel sheet. Each action method reads request parameters or
 * attributes and runs SQL through the injected JDBC service, mostly through the Spring
 * JdbcTemplate it reaches by casting to JDBCService. It then puts results or a PAGE_ERROR_MESSAGE
 * into the request and returns a result name such as "success", "error", "init", "search" or
 * "running", or null after forwarding the request itself. The methods share state only through
 * tables such as DM_GOODS, DM_GOODS_HISTORY, DM_GOODS_PACK_RELA, DM_RETURN_DATA, DM_RETURN_GOODS
 * and TBL_INTERACTIONS. IDs for new rows come from the sequence service and are fetched before the
 * insert that uses them.
 */
package com.garvatia.acrm.interaction.post.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.jdbc.JDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.interaction.post.model.SendPostBean;
import com.garvatia.acrm.interaction.post.service.IPostService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Struts 2 action whose service fields are filled through the setters below; every action method
 * takes the current request from the static Struts context rather than from fields.
 */
public class DMGoodAction extends ActionSupport {
	private static final long serialVersionUID = 904092024752789075L;
	
	/**
	 * Collaborating services; the action methods call them without a null check, so an unset
	 * service surfaces as a NullPointerException inside the action that uses it.
	 */
	private IPostService postService = null;
	private IDFL2DataService dfl2DataService = null;
	private IAccreditService accreditService = null;
	private IConfigService configService = null;
	private ISequenceService sequenceService = null;
	private IJDBCService jdbcService = null;
	private IData2ExportService data2ExportService = null;
	private IData2ImportService data2ImportService = null;
	public IPostService getPostService() {
		return postService;
	}
	public void setPostService(IPostService postService) {
		this.postService = postService;
	}
	
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	
	public IConfigService getConfigService() {
		return configService;
	}
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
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
	
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}
	
	public IData2ImportService getData2ImportService() {
		return data2ImportService;
	}
	public void setData2ImportService(IData2ImportService data2ImportService) {
		this.data2ImportService = data2ImportService;
	}
	
	/**
	 * 物品操作 历史记录
	 * @return
	 * @throws Exception
	 */
	public String goodSaveHist() throws Exception{
		
		// Reads recordID from a request attribute, not a parameter, so it has a value only when an
		// earlier step in the same request stored it; a blank value returns "error" before any SQL
		// runs.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String recordID = (String)request.getAttribute("recordID");
		if(Tools.isBlank(recordID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "recordID 参数不能为空");
			return "error";
		}
		
		try {
			// Copies the current DM_GOODS row, matched on GOODS_ID, into a history row with action
			// type '2'. The three amount columns follow the order modifyGoodAmount writes (amount
			// before, change, amount after), so a goods row holding 50 yields 0, 50, 50.
			String sql =  "INSERT INTO DM_GOODS_HISTORY (ID,ACTION_TIME,ACTION_BY,ACTION_TYPE,GOODS_ID,GOODS_NAME,GOODS_TYPE,REMARK,B_GOODS_AMOUNT,C_GOODS_AMOUTN,A_GOODS_AMOUNT)";
			sql += "SELECT %s,UPDATE_TIME,UPDATE_BY,'2',GOODS_ID,GOODS_NAME,GOODS_TYPE,REMARK,0,GOODS_AMOUNT,GOODS_AMOUNT ";
			sql += "FROM DM_GOODS WHERE GOODS_ID = %s";
			
			// The history ID is fetched first because it is formatted into the INSERT text
			// together with recordID; both values are spliced into the SQL rather than bound.
			String histID = this.sequenceService.getNewSeq("DM_GOODS_HISTORY", 1);
			
			this.jdbcService.executeSQL(String.format(sql,histID,recordID));
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		return "success";
	}
	
	/**
	 * 修改物品状态
	 * @return
	 * @throws Exception
	 */
	public String modifyGoodState() throws Exception{
		// Both recordID and operFlag are required; recordID must parse as a long, otherwise
		// Long.valueOf throws inside the try and the method returns "error".
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String recordID = request.getParameter("recordID");
		if(Tools.isBlank(recordID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "recordID 参数不能为空");
			return "error";
		}
		
		//operFlag
		String operFlag = request.getParameter("operFlag");
		if(Tools.isBlank(operFlag)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "operFlag 参数不能为空");
			return "error";
		}
		
		// operFlag "enable" stores GOODS_STATE '1', and any other non-blank value stores '2'; the
		// row is matched on GOODS_ID.
		try {
			((JDBCService)jdbcService).getJdbcTemplate().update("update DM_GOODS set GOODS_STATE = ? where GOODS_ID = ? "
					, new Object[] { "enable".equals(operFlag) ? "1" : "2" , Long.valueOf(recordID) });
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * 修改物品 数量
	 * @return
	 * @throws Exception
	 */
	public String modifyGoodAmount() throws Exception{
		
		// Works in two passes on the same action. Without actionView it only loads the goods row
		// into the DM_GOODS attribute and returns "init" for the edit form. With actionView it
		// applies openFlag and amount to the stock and logs the change.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//动作标识 add subtract reset
		String openFlag = request.getParameter("openFlag");
		String recordID = request.getParameter("recordID");
		if(Tools.isBlank(recordID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "recordID 不能为空");
			return "error";
		}
		
		
		if(Tools.isBlank(request.getParameter("actionView"))){
			List<Map<String, Object>> result;
			try {
				result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList("select * from DM_GOODS where GOODS_ID = ?", new Object[] { Long.valueOf(recordID) });
				if(result != null && result.size() > 0){
					request.setAttribute("DM_GOODS", result.get(0));
					return "init";
				}else{
					request.setAttribute("PAGE_ERROR_MESSAGE", "没有该物品信息");
					return "error";
				}
			} catch (Exception e) {
				request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
				return "error";
			}
		}
		
		
		// The session token is dereferenced only inside the update try below, so a missing token
		// ends in "error" there, after the stock has been read.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String amountTxt = request.getParameter("amount");
		
		// A blank amount counts as 0. A non-blank value that is not a whole number makes
		// Long.parseLong throw outside any try, so the exception leaves the method instead of
		// becoming "error".
		long amount = 0;
		if(!Tools.isBlank(amountTxt)){
			amount = Long.parseLong(amountTxt);  
		}
		
		
		//旧的库存
		long oldAmount = 0;
		// The row is read again, so the arithmetic below starts from the stock as it is at this
		// moment; the cast expects GOODS_AMOUNT to come back as a Long.
		try {
			List<Map<String, Object>> result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList("select * from DM_GOODS where GOODS_ID = ?", new Object[] { Long.valueOf(recordID) });
			if(result != null && result.size() > 0){
				oldAmount = (Long)result.get(0).get("GOODS_AMOUNT");
			}else{
				request.setAttribute("PAGE_ERROR_MESSAGE", "没有该物品信息");
				return "error";
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		
		//最新库存
		long newAmount = 0;
		
		//操作类型 5增加 6减少 10重置
		String actionType = null;
		// With a stored amount of 10 and an amount of 3: add gives type 5 and 13, subtract gives
		// type 6 and 7, and reset gives type 10 and 0 whatever amount says. Results are stored as
		// computed, so 2 minus 5 stores -3. Any other openFlag leaves actionType null and
		// newAmount 0.
		if("add".equals(openFlag)){
			actionType = "5";
			newAmount = oldAmount + amount;
		}else if("subtract".equals(openFlag)){
			actionType = "6";
			newAmount = oldAmount - amount ;
		}else if("reset".equals(openFlag)){
			//重置
			actionType = "10";
			//重置为0
			newAmount = 0;
		}
		
		// The current time is converted once into a database date expression and used for both
		// UPDATE_TIME and the history ACTION_TIME, so the two rows carry the same timestamp; it is
		// concatenated into the SQL text.
		String actionTime = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date()));
		
		// The stock update runs before the history insert. The history records oldAmount, the
		// requested amount and newAmount, so a reset of 10 sent with amount 3 logs 10, 3, 0.
		try {
			((JDBCService)jdbcService).getJdbcTemplate().update("update DM_GOODS set GOODS_AMOUNT = "+newAmount+" ,UPDATE_TIME = " + actionTime + " , UPDATE_BY = ? where GOODS_ID = ?", new Object[] { authorToken.getUserID(), Long.valueOf(recordID) });
			
			String histID = this.sequenceService.getNewSeq("DM_GOODS_HISTORY", 1);
			
			String sql =  "INSERT INTO DM_GOODS_HISTORY (ID,ACTION_TIME,ACTION_BY,ACTION_TYPE,GOODS_ID,B_GOODS_AMOUNT,C_GOODS_AMOUTN,A_GOODS_AMOUNT)";
			// Format slots are filled in order: histID, actionTime, the quoted actionType, then
			// the three longs. The two ? placeholders bind the user ID and recordID.
			sql += "values(%s,%s,?,'%s',?,%d,%d,%d )";
			
			((JDBCService)jdbcService).getJdbcTemplate().update(String.format(sql,histID,actionTime,actionType,oldAmount,amount,newAmount), new Object[] { authorToken.getUserID(), recordID });
			
			return "success";
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			e.printStackTrace();
			return "error";
		}
	}
	
	/**
	 * 删除物品包
	 * @return
	 * @throws Exception
	 */
	public String removeGoodPack() throws Exception{
		// recordID is the DM_GOODS_PACK primary key; a missing or non-numeric value fails in
		// Long.valueOf and is reported as "error".
		HttpServletRequest request = ServletActionContext.getRequest();
		//DM_GOODS_PACK 主键  
		String recordID = request.getParameter("recordID");
		
		int result;
		try {
			// A pack is deleted only when no campaign definition references it through DM_PACK_ID.
			// The pack row goes first, then its goods links in DM_GOODS_PACK_RELA. When the count
			// is positive, nothing is deleted and the in-use message is shown.
			result = ((JDBCService)jdbcService).getJdbcTemplate().queryForInt("SELECT COUNT(*)AS RECORD FROM CAMPAIGN2_DEFINITION WHERE DM_PACK_ID = ?", new Object[] { Long.valueOf(recordID) });
			if(result <= 0){
				((JDBCService)jdbcService).getJdbcTemplate().update("DELETE FROM DM_GOODS_PACK WHERE ID = ?", new Object[] { recordID });
				((JDBCService)jdbcService).getJdbcTemplate().update("DELETE FROM DM_GOODS_PACK_RELA WHERE PACK_ID = ?", new Object[] { Long.valueOf(recordID) });
				return "success";
			}else{
				request.setAttribute("PAGE_ERROR_MESSAGE", "查询到该直邮物品包已被直邮任务使用，不可直接删除");
				return "error";
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除直邮物品 
	 * 在没有被任何物品包绑定的情况下，才可进行删除
	 * @return
	 * @throws Exception
	 */
	public String removeGood() throws Exception{
		
		// A goods row is deleted only when no DM_GOODS_PACK_RELA link names it. The check matches
		// recordID against GOODS_ID, and the delete matches it against ID.
		HttpServletRequest request = ServletActionContext.getRequest();
		String recordID = request.getParameter("recordID");
		List<Map<String, Object>> result;
		try {
			result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList("SELECT * FROM DM_GOODS_PACK_RELA WHERE GOODS_ID = ?", new Object[] { Long.valueOf(recordID) });
			if(result == null || result.size() == 0){
				((JDBCService)jdbcService).getJdbcTemplate().update("DELETE FROM DM_GOODS WHERE ID = ?", new Object[] { Long.valueOf(recordID) });
				return "success";
			}else{
				request.setAttribute("PAGE_ERROR_MESSAGE", "一个直邮物品直邮在没有被任何物品包绑定的情况下，才可进行删除");
				return "error";
			}
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		
	}
	
	/**
	 * 直邮任务列表
	 * 主要是展示 直邮物品清单
	 * @return
	 * @throws Exception
	 */
	public String taskList() throws Exception{
		
		// operFlag chooses the mode. Blank or "init" prepares the search form. "export" writes the
		// matching tasks to an Excel file and streams it. Any other value shows one page of
		// matching tasks.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		
		
		try {
			
		
			if("init".equals(operFlag) || Tools.isBlank(operFlag)){
				
				// Merges the campaign2 businesses granted to the user and to the user's groups,
				// keyed by campaign ID. User entries go in first, and a group entry is added only
				// when its ID is absent, so on a duplicate the user's bean wins.
				Map<String,Campaign2Bean> campaignMap = new HashMap<String,Campaign2Bean>();
				List<Campaign2Bean> userCampaignList = this.accreditService.getUserBusinesses(authorToken.getUserID(), "campaign2");
				
				if(userCampaignList != null && userCampaignList.size() > 0){
					for (int iCampaignIdx = 0; iCampaignIdx < userCampaignList.size(); iCampaignIdx++) {
						campaignMap.put(userCampaignList.get(iCampaignIdx).getCampaignID(), userCampaignList.get(iCampaignIdx));
					}
				}
				
				// 用户所在的组
				if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size() > 0) {
					List<Campaign2Bean> groupCampaignList = this.accreditService.getGroupBusinesses(authorToken.getUserGroups(), "campaign2");
					if (groupCampaignList != null && groupCampaignList.size() > 0) {
						for (int iCampaignIdx = 0; iCampaignIdx < groupCampaignList.size(); iCampaignIdx++) {
							if(campaignMap.get(groupCampaignList.get(iCampaignIdx).getCampaignID()) == null){
								campaignMap.put(groupCampaignList.get(iCampaignIdx).getCampaignID(), groupCampaignList.get(iCampaignIdx));
							}
						}
					}
				}
				
				List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>( campaignMap.values());
				
				request.setAttribute("campaignList", campaignList);
				
				// State options come from the application parameter group with this key; both date
				// bounds default to today.
				List<ParamBean> stateList = SmartCRMAppContext.getAppContext().getParams("0K");
				
				request.setAttribute("stateList", stateList);
				
				//默认当前日期
				String currentDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				
				request.setAttribute("createTimeFrom", currentDay);
				request.setAttribute("createTimeTo", currentDay);
				
				return "search";
			
			}else{
				
				// Pager reads its paging fields from the request; in export mode it is replaced by
				// null before the query, so getSendPostList is called without a pager.
				Pager pager = new Pager(request);
				
				String createTimeFrom = request.getParameter("createTimeFrom");
				String createTimeTo = request.getParameter("createTimeTo");
				String createBy = request.getParameter("createBy");
				String campaignID  = request.getParameter("campaignID");
				String state = request.getParameter("query_state");
				
				// 筛选参数
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("createTimeFrom", createTimeFrom);
				params.put("createTimeTo", createTimeTo);
				params.put("createBy", createBy);
				params.put("state", state);
				params.put("defKey", campaignID);
				
				
				if("export".equals(operFlag)){
					pager = null;
				}
				List<SendPostBean> recordList = this.postService.getSendPostList(params,pager);
				
				
				
				// Rebuilds the same user-then-group merge as the init branch. The list page
				// receives it as campaignMap, and the export passes it to the Excel builder.
				Map<String,Campaign2Bean> campaignMap = new HashMap<String,Campaign2Bean>();
				List<Campaign2Bean> userCampaignList = this.accreditService.getUserBusinesses(authorToken.getUserID(), "campaign2");
				
				
				if(userCampaignList != null && userCampaignList.size() > 0){
					for (int iCampaignIdx = 0; iCampaignIdx < userCampaignList.size(); iCampaignIdx++) {
						campaignMap.put(userCampaignList.get(iCampaignIdx).getCampaignID(), userCampaignList.get(iCampaignIdx));
					}
				}
				
				// 用户所在的组
				if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size() > 0) {
					List<Campaign2Bean> groupCampaignList = this.accreditService.getGroupBusinesses(authorToken.getUserGroups(), "campaign2");
					if (groupCampaignList != null && groupCampaignList.size() > 0) {
						for (int iCampaignIdx = 0; iCampaignIdx < groupCampaignList.size(); iCampaignIdx++) {
							if(campaignMap.get(groupCampaignList.get(iCampaignIdx).getCampaignID()) == null){
								campaignMap.put(groupCampaignList.get(iCampaignIdx).getCampaignID(), groupCampaignList.get(iCampaignIdx));
							}
						}
					}
				}
				
				// Export runs only when operFlag is "export" and the query found at least one
				// task. An export with no tasks falls through and renders the normal list page
				// with "success".
				if("export".equals(operFlag) && (recordList != null && recordList.size() > 0)){
					
					String configID = request.getParameter("configID");
					
					if(Tools.isBlank(configID)){
						request.setAttribute("PAGE_ERROR_MESSAGE", "导出配置ID不能为空");
						return "error";
					}
					
					// configID must be numeric; a failing Long.valueOf here is caught by the outer
					// try and returns "error".
					Data2ExportConfigBean exportConfigBean = this.data2ExportService.getExportConfigBeanByID(Long.valueOf(configID));
					if(exportConfigBean == null){
						request.setAttribute("PAGE_ERROR_MESSAGE", "编号为["+configID+"]的导出配置不存在");
						return "error";
					}
					
					
					// The history bean gets its config before the inner try, so the finally block
					// below saves a history row for every export that reaches this point,
					// successful or failed.
					Data2ExportHistoryBean exportHistoryBean = new Data2ExportHistoryBean();
					exportHistoryBean.setConfigBean(exportConfigBean);
					exportHistoryBean.setUserID(authorToken.getUserID());
					exportHistoryBean.setStartTime(new Date());
					
					try {
						
						//装填物品清单到活动
						Iterator<String> it = campaignMap.keySet().iterator();
						Campaign2Bean camp;
						while(it.hasNext()){
							camp = campaignMap.get(it.next());
							if("DM".equals(camp.getCampaignType()) && camp.getDmPackID() != null){
								List<Map<String, Object>> goodList = jdbcService.selectForList("SELECT rela.GOODS_ID,goods.GOODS_NAME FROM DM_GOODS_PACK_RELA rela LEFT JOIN DM_GOODS goods ON goods.ID = rela.GOODS_ID WHERE rela.PACK_ID = " + camp.getDmPackID());
							    camp.setGoodList(goodList);
							}
						}
						
										
						String fileSeperator = System.getProperty("file.separator");
						
						String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
						
						String fileName = "直邮任务";
						String fileType = "xls";
						// The relative name has the form
						// <yyyy-MM-dd><separator><fileName>_<yyyyMMddHHmmss>_<userID>.xls, so
						// files land in a per-day folder under /download. Two exports by the same
						// user in the same second get the same name.
						String uniqueFileName = createDay+fileSeperator+fileName+"_" + DateTimeUtil.convertDateToStr(new Date(), "yyyyMMddHHmmss") + "_" + authorToken.getUserID() + ".xls";
						
						String downloadPath = ServletActionContext.getServletContext().getRealPath("/download")+fileSeperator;
						
						// The day folder is created on demand before the workbook is written;
						// mkdirs also creates the missing parent folders.
						File dateDir = new File(downloadPath + fileSeperator + createDay);
						if (!dateDir.exists()) {
							dateDir.mkdirs();
						}
						
						Data2ExportUtil.dmBuildExcelFile(fileType,fileName,downloadPath+uniqueFileName,recordList,campaignMap);
					
						request.setAttribute("fullFileName", uniqueFileName);
						
						request.setAttribute("fileDesc",fileName +".xls");
						
						
						//导出记录保存
						exportHistoryBean.setSavedFileName(uniqueFileName);
						// The success state is set before the forward; if forwarding throws, the
						// catch overwrites it with "failed".
						exportHistoryBean.setEndTime(new Date());
						exportHistoryBean.setExportState("successed");
						exportHistoryBean.setTotalRecord(recordList.size());
						exportHistoryBean.setTotalRecord(recordList.size());
						exportHistoryBean.setErrorMessage(null);
						
						// The file is sent by forwarding to the download page with fullFileName
						// and fileDesc in the request. The response is produced there, so the
						// method returns null and Struts renders no result of its own.
						RequestDispatcher rd = request.getRequestDispatcher("/acrm/commons/FileDownLoad.jsp");
						rd.forward(request, ServletActionContext.getResponse());
					    
						// The exported tasks move from 'waitSend' to 'sending' only after the
						// download forward. The STATE condition leaves tasks in any other state
						// untouched, and a forward that throws leaves every state unchanged.
						String updateState = "update TBL_INTERACTIONS set STATE = 'sending'  WHERE INTERACTION_ID = '%s' AND STATE = 'waitSend'";
						//直邮任务的状态自动修改为 '邮寄中'
						for(int i = 0 ; i < recordList.size() ; i++){
							jdbcService.executeSQL(String.format(updateState,recordList.get(i).getInteractionID()));
						}
						
						
						return null;
					}catch(Exception e){
						request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
						exportHistoryBean.setErrorMessage(e.getMessage());
						exportHistoryBean.setExportState("failed");
						e.printStackTrace();
						request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
						return "error";
					}finally{
						// Runs on success and on failure, including after the catch has chosen
						// "error". The filter values are stored as newline-separated name:value
						// text in the executed-SQL field, and the history ID is drawn from its own
						// sequence just before saving.
						if(exportHistoryBean.getConfigBean() != null){
							String queryParam = "createTimeFrom:" + createTimeFrom ;
							queryParam += "\ncreateTimeTo:" + createTimeTo;
							queryParam += "\nstate:" + state;
							queryParam += "\ncampaignID:" + campaignID;
							exportHistoryBean.setExecuteSQL(queryParam);
							
							String historyID = this.sequenceService.getNewSeq("DATA2_DEXPORT_HISTORY", 1);
							exportHistoryBean.setId(Long.valueOf(historyID));
							this.data2ExportService.saveOrUpdateExportHistory(exportHistoryBean);
						}
					}
				}
				
				// List mode puts both the merged campaign map and the task list into the request
				// for the page.
				request.setAttribute("campaignMap", campaignMap);
				request.setAttribute("recordList", recordList);
				
			}
	    					
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		
	}
	
	
	/**
	 * 处理 居民退邮 事件
	 */
	public String dmReturn() throws Exception{
		
		// recordID is a DM_RETURN_DATA key read from a request attribute, so an earlier step must
		// have stored it; it is concatenated into the query text.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//退邮记录主键
		String recordID = (String)request.getAttribute("recordID");

		if(Tools.isBlank(recordID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "recordID 参数不能为空");
			return "error";	
		}
		
		try {
			
			Object dmID = null;
			Object packID = null;
			List<Map<String, Object>> result = null;
			// Walks from the return record to the interaction-to-campaign link to the campaign
			// definition to find the mailing ID and its goods pack. The LEFT JOINs keep the return
			// row when the link or campaign is missing, which leaves those values null. Only the
			// first row is used.
			String queryPackID = "select dr.CAMPAIGN_ID,rd.DM_ID,def.DM_PACK_ID,rd.RET_REASON from DM_RETURN_DATA rd " 
								+ "LEFT JOIN TBL_INTERACTION_DM_RELA dr on dr.INTERACTION_ID = rd.DM_ID "
								+ "LEFT JOIN CAMPAIGN2_DEFINITION def ON dr.CAMPAIGN_ID = def.CAMPAIGN_ID " +
								 "WHERE rd.ID = " + recordID;
			result = jdbcService.selectForList(queryPackID);
			
			
			if(result != null && result.size() > 0){
				//直邮 编号
				dmID = result.get(0).get("DM_ID");
				//直邮物品 包编号
				packID = result.get(0).get("DM_PACK_ID");
			}
			
			//修改该任务的状态为 已退
			if(dmID != null){
				// The interaction is marked 'returned' only when a DM_ID was found.
				jdbcService.executeSQL("update TBL_INTERACTIONS SET STATE = 'returned' where INTERACTION_ID = '"+dmID+"'");
			}
			
			if(packID != null){
				// The pack's goods are found through its DM_GOODS_PACK_RELA rows, joined on
				// good.ID.
				String queryGoodList = "select good.* from DM_GOODS good LEFT JOIN DM_GOODS_PACK_RELA pr ON good.ID = pr.GOODS_ID where pr.PACK_ID = '"+packID+"'";
				result = jdbcService.selectForList(queryGoodList);
				
				if(result != null && result.size() > 0){
					
					AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
					
					// Reserves a block of IDs as large as the goods list in one call and hands
					// them out one at a time with next(1), so a pack of three goods takes three
					// IDs from that block.
					SequenceBean sequenBean = this.sequenceService.getPrLoadingSeq("DM_RETURN_GOODS", result.size());
					
					Object goodID = null;
					String currentTime = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date()));
					
					// Each goods item of the returned pack gets a DM_RETURN_GOODS row linking the
					// return, the mailing and the item, with REUSED_FLAG '01', the starting value
					// reusedFlagEdit checks for. Creator and updater are the current user at the
					// same timestamp.
					String insertGoodList = "INSERT INTO DM_RETURN_GOODS(ID,CREATE_TIME,CREATE_BY,UPDATE_TIME,UPDATE_BY,RET_ID,DM_ID,GOODS_ID,REUSED_FLAG) VALUES (%s,%s,'%s',%s,'%s',%s,%s,%s,'01');";
					for(int index = 0 ; index< result.size() ; index++){
							goodID = result.get(index).get("GOODS_ID");
							jdbcService.executeSQL(String.format(insertGoodList,sequenBean.next(1),currentTime,authorToken.getUserID(),currentTime,authorToken.getUserID(),recordID,dmID,goodID));
					}
					return "success";
				}
			}
			
			// A missing return row, no pack, or an empty pack all still count as success.
			return "success";
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
	}
	
	/**
	 * 退邮信息 详情查询 
	 * @return
	 * @throws Exception
	 */
	public String returnDetailView() throws Exception{
		// Looks up the return record of an interaction and hands over to the generic layout view
		// for it. With several return records, only the first one the query returns is shown.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String interactionID = request.getParameter("interactionID");
		if(Tools.isBlank(interactionID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "直邮任务ID 不能为空");
			return "error";
		}
		
		String layoutID = request.getParameter("layoutID");
		String sql = "select * from DM_RETURN_DATA where DM_ID = ?";
		Object returnID = null;
		
		try {
			List<Map<String, Object>> result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList(sql, new Object[] { interactionID });
			if(result == null || result.size() == 0){
				request.setAttribute("PAGE_ERROR_MESSAGE", "退邮信息不存在");
				return "error";
			}
			
			returnID =  result.get(0).get("ID"); 
			
			// layoutID is concatenated as received, so a missing parameter is forwarded as the
			// text "null"; the method returns null because the forward has produced the response.
			RequestDispatcher rd = request.getRequestDispatcher("/acrm/dfl2/view/layout/layoutView.action?layoutID="+layoutID+"&recordID="+returnID);
			rd.forward(request, ServletActionContext.getResponse());
			return null;
			
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
	}
	
	/**
	 * 直邮退信息导入初始化 
	 * @return
	 * @throws Exception
	 */
	public String importInit() throws Exception{
		// Only copies targetURL from the parameters into the request attributes for the upload
		// form; the request is taken from the ActionContext map under its servlet-request key.
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
				.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		String targetURL = request.getParameter("targetURL");
		try {
			request.setAttribute("targetURL", targetURL);
			return "success";
		}
		catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 执行直邮退信息导入
	 * @return
	 * @throws Exception
	 */
	public String importExecute() throws Exception{
		// The upload fields arrive as a map in the formFieldMap request attribute, stored by an
		// earlier step; configID, fieldID and uploadFile are required, while batchNum and remark
		// are optional.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		@SuppressWarnings("unchecked")
		Map<String, String> formFieldMap = (Map<String, String>) request.getAttribute("formFieldMap");
		
		if (formFieldMap == null) {
			request.setAttribute("PAGE_ERROR_MESSAGE", "导入变量不存在");
			return "error";
		}
		
		//配置信息ID
		String configID = formFieldMap.get("configID"); 
		String fieldID = formFieldMap.get("fieldID");//选项字段ID
		
		//保存到服务器的文件名
		String uploadFileName = formFieldMap.get("uploadFile");
		String batchNum  = formFieldMap.get("batchNum");//批次
		String remark = formFieldMap.get("remark");//备注
		
		// 导入配置主键编号不能为空
		if (Tools.isBlank(configID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText(
					"data2.common.validateError.paramNotNull",
					new String[] { "configID" }));
			return "error";
		}
		
		if (Tools.isBlank(fieldID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText(
					"data2.common.validateError.paramNotNull",
					new String[] { "fieldID" }));
			return "error";
		}
		
		// 上传Excel文件不能为空
		if (Tools.isBlank(uploadFileName)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText(
					"data2.common.validateError.paramNotNull",
					new String[] { "uploadFileName" }));
			return "error";
		}
		
		
		int nTotalColCount = 0;
		int nTotalRowCount = 0;
		String[] arrTitle = null;
		String fullSavedFile = null;
		String remoteFileName = null;
		
		List<String[]> appendRow = new ArrayList<String[]>(); 
		String[] appendTitle = new String[2];
		
		// 导入配置信息
		Data2ImportConfigBean configBean = null;
		
		Data2ImportTableBean importTabBean = null;
		
		// 导入执行时，生成的导入历史记录
		Data2ImportHistoryBean importHistoryBean = new Data2ImportHistoryBean();
		
		Date begindt = new Date();
		
		try {
			// 加载导入配置信息bean
			configBean = data2ImportService.getImportConfigBeanByID(Long.valueOf(configID));
			if (configBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"data2.importConfig.validateError.configID.notExist",
						new String[] { configID }));
				return "error";
			}
			
			// 导入配置名称
			configBean.setConfigName(configBean
					.getConfigName(request.getLocale()));
			request.setAttribute("configBean", configBean);
			
			// 验证导入配置是否有正在执行的导入历史记录
			List<Data2ImportHistoryBean> importHistoryList = data2ImportService
					.queryImportHistoryList(configBean.getId(), null, null,
							"running", null, null, null);
			// A new import is refused with the "running" result while this config, or any of its
			// tables, still has a history row in the running state; the table-level rows are
			// sorted before being shown.
			if (importHistoryList != null && importHistoryList.size() > 0) {
				// 存在正在执行的导入历史记录，则不能执行新的导入
				request.setAttribute("importHistoryList", importHistoryList);
				return "running";
			}
			
			// 验证导入配置下各表是否正在执行导入操作
			List<Data2ImportTableHistoryBean> importTableHistoryList = new ArrayList<Data2ImportTableHistoryBean>();
			List<Data2ImportTableBean> importTableList = data2ImportService.getImportTableListByConfigID(configBean.getId());
			for (int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++) {
				Data2ImportTableBean importTable = importTableList.get(iTabIdx);
				// 存在正在执行的表数据导入历史记录
				List<Data2ImportTableHistoryBean> tableHistoryList = data2ImportService.getImportTabHistoryList(importTable.getId(),"running");
				
				if (tableHistoryList != null && tableHistoryList.size() > 0) {
					importTableHistoryList.addAll(tableHistoryList);
				}
			}
			if (importTableHistoryList.size() > 0) {
				// 排序
				Collections.sort(importTableHistoryList);
				request.setAttribute("importTableHistoryList",importTableHistoryList);
				return "running";
			}
			
			// The config's DM_RETURN_DATA table entry is kept for the table history written at the
			// end; if the config has no such table it stays null.
			for(int iTabIdx = 0 ; iTabIdx < importTableList.size() ; iTabIdx++){
				if("DM_RETURN_DATA".equals(importTableList.get(iTabIdx).getTableCode())){
					importTabBean = importTableList.get(iTabIdx);
					break;
				}
			}
			
			//数据库中的  退邮原因的配置
			Map<String, String> fieldCodeMap = new HashMap<String, String>();
			// fieldCodeMap turns the return-reason text in the sheet into option IDs. A field
			// whose option namespace is "0" supplies its own options, and any other non-blank
			// namespace supplies that namespace's options. A missing field or a blank namespace
			// leaves the map empty.
			DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			
			List<DFL2OptionBean> childOptionBeanList = null;
			if (fieldBean != null){
				if("0".equals(fieldBean.getOptionNamespaceID())){
					childOptionBeanList = this.dfl2DataService.getOptionList("0", fieldBean.getId(), "0", "1", null, null);
				}else if(!Tools.isBlank(fieldBean.getOptionNamespaceID())){
					childOptionBeanList = this.dfl2DataService.getOptionList("0", Long.valueOf("0"), fieldBean.getOptionNamespaceID(), "0", null, null);
				}
			}
			
			if (childOptionBeanList != null && childOptionBeanList.size() > 0) {
				// 选项排序
				Collections.sort(childOptionBeanList);
				DFL2OptionBean optionBean = null;
				for(int iOptIdx = 0; iOptIdx < childOptionBeanList.size(); iOptIdx++) {
					optionBean = childOptionBeanList.get(iOptIdx);
					// Keys are option names in the request locale, so the sheet must use the names
					// as shown in that language; if two options share a name, the later one in
					// sorted order wins.
					fieldCodeMap.put(optionBean.getOptionName(request.getLocale()), optionBean.getId());
				}
			}
			
			// uploadFile holds "original name;saved path". For "orig.xls;dir/saved.xls", the base
			// name is saved.xls, the FTP target is /<yyyy-MM-dd>/saved.xls, and the local file is
			// read from the web app's /upload folder under that base name. A value without ';'
			// fails on arrFiles[1] and ends in the outer catch.
			String[] arrFiles = uploadFileName.split(";");
			arrFiles[1] = new File(arrFiles[1]).getName();
			
			String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
			
			remoteFileName = "/" + createDay + "/" + arrFiles[1];
			fullSavedFile = request.getSession().getServletContext().getRealPath("/upload") + System.getProperty("file.separator") + arrFiles[1];
			
			// 保存导入执行历史记录
			String historyID = this.sequenceService.getNewSeq("DATA2_DIMPORT_HISTORY", 1);
			importHistoryBean.setId(Long.valueOf(historyID));
			importHistoryBean.setConfigBean(configBean);
			importHistoryBean.setBatchNum(batchNum);
			importHistoryBean.setUserID(authorToken.getUserID());
			importHistoryBean.setRemark(remark);
			importHistoryBean.setOrgFileName(arrFiles[0]);
			importHistoryBean.setSavedFileName(remoteFileName);
			importHistoryBean.setStartTime(begindt);
			importHistoryBean.setImportState("running");
			this.data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
			
			// 读取上传的Excel文件，逐行插入退邮记录
			ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
			// Only the first sheet is read; its header titles name the columns, and its row list
			// supplies the records.
			ExcelVO excelVo = excelService.readFile(fullSavedFile);
			SheetVO sheetVo = excelVo.getSheets().get(0);
			List<String[]> rowList = sheetVo.getRowList();
			arrTitle = sheetVo.getHeaderTitle();
			
			nTotalRowCount = rowList.size();
			nTotalColCount = arrTitle.length;
			
			// The two appended columns carry a per-row result label and description, written back
			// into the uploaded file after the loop.
			appendTitle[0] = getText("common.label.importResult");
			appendTitle[1] = getText("common.label.importDesc");
			
			// 失败和成功
			String failureStr = getText("common.importResult.failure");
			String sucessStr = getText("common.importResult.success");
			
			// Excel列标题 - 列索引
			Map<String, Integer> mapFieldKeyByName = new HashMap<String, Integer>();
			
			for (int iColIdx = 0; iColIdx < arrTitle.length; iColIdx++) {
				mapFieldKeyByName.put(arrTitle[iColIdx].trim(), iColIdx);
			}
			
			String exceptionMessage = "";
			String importFlag = "successed";
			int failRecord = 0;
			int insertRecord = 0;
			Map<String, Object> dataMap = null;
			// One ID per sheet row is reserved up front. Rows that fail validation never call
			// next, so their IDs go unused.
			SequenceBean reSequenBean = this.sequenceService.getPrLoadingSeq("DM_RETURN_DATA", nTotalRowCount);
			for (int rowNo = 0; rowNo < nTotalRowCount; rowNo++) {
				
				// The result slot is added before any check, so each row the loop reaches has an
				// entry in appendRow, in sheet order.
				String[] appendValues = new String[2];
				appendRow.add(appendValues);
				
				String[] arrValues = rowList.get(rowNo);
				
				
				// Cells are keyed by their untrimmed header title, so the four columns read below
				// are found only when the header text matches exactly.
				dataMap = new HashMap<String, Object>();
				for (int colNo = 0; colNo < nTotalColCount; colNo++) {
					dataMap.put(arrTitle[colNo], arrValues[colNo]);
				}
				
				
				String dmID = (String)dataMap.get("直邮编号");
				
				String returnReason = (String)dataMap.get("退邮原因");
				
				
				String dateTime = (String)dataMap.get("退邮日期");
				
				String reRemark = (String)dataMap.get("备注说明");
				
				// Only the last message survives, so a row with both the ID and the reason blank
				// reports the blank reason. A reason matching an option name is replaced by that
				// option's ID; any other text is stored as typed.
				if(Tools.isBlank(dmID)){
					exceptionMessage = "直邮编号为空";
				}
				
				if(Tools.isBlank(returnReason)){
					exceptionMessage = "退邮原因为空";
				}else if(fieldCodeMap.get(returnReason) != null){
					returnReason = fieldCodeMap.get(returnReason);
				}
				
				List<Map<String, Object>> result = null;
				try{
					// Only rows that passed the blank checks reach this check: the ID must belong
					// to an interaction of type 'post' that is not already 'returned'.
					if(exceptionMessage.length() == 0){
						result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList("select * from TBL_INTERACTIONS where INTERACTION_ID = ? AND INTERACTION_TYPE = 'post'", new Object[] { dmID });
						if(result == null || result.size() == 0){
							exceptionMessage = "直邮编号不存在";
						}else if("returned".equals(((String)result.get(0).get("STATE") ))){
							exceptionMessage = "已存在退邮信息";
						}
					}
					
								
					//没有错误信息  则执行数据存入 
					if(exceptionMessage.length() == 0){
						
						if(Tools.isBlank(dateTime)){
							dateTime = DateTimeUtil.convertDateToStr(new Date());
						}
						
						Object packID = null;
						
						// The new row's ID and timestamp are formatted into the SQL text, while
						// the user, mailing ID, reason and remark are bound as parameters.
						Object recordID = reSequenBean.next(1);
						String currentTime = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date()));
						((JDBCService)jdbcService).getJdbcTemplate().update(String.format("INSERT INTO DM_RETURN_DATA (ID,CREATE_TIME,CREATE_BY,UPDATE_TIME,UPDATE_BY,DM_ID,RET_REASON,REMARK)"
								+ "VALUES(%s,%s,?,%s,?,?,?,?)", recordID,currentTime,currentTime),
								new Object[] { authorToken.getUserID(), authorToken.getUserID(), dmID, returnReason, reRemark });
						
						//居民地址不对的话  修改居民信息中的 地址状态
						if("01".equals(returnReason)){
							// Reason ID "01" sets ADDR_STATE to 1 on the interaction's customer.
							// This must run before result is reused for the pack query, because
							// CUST_ID is read from the interaction row still held in result.
							this.jdbcService.executeSQL("update TBL_CUSTOMER set ADDR_STATE = 1 where CUST_ID = " + result.get(0).get("CUST_ID") );
						}
						
						
						// Repeats dmReturn for the new return record: find its pack, mark the
						// interaction returned, and add one DM_RETURN_GOODS row per pack item.
						// Here the goods are joined on good.GOODS_ID instead of good.ID.
						String queryPackID = "select dr.CAMPAIGN_ID,rd.DM_ID,def.DM_PACK_ID,rd.RET_REASON from DM_RETURN_DATA rd " 
											+ "LEFT JOIN TBL_INTERACTION_DM_RELA dr on dr.INTERACTION_ID = rd.DM_ID "
											+ "LEFT JOIN CAMPAIGN2_DEFINITION def ON dr.CAMPAIGN_ID = def.CAMPAIGN_ID " +
											 "WHERE rd.ID = " + recordID;
						result = this.jdbcService.selectForList(queryPackID);
						
						
						if(result != null && result.size() > 0){
							packID = result.get(0).get("DM_PACK_ID");
						}
						
						//修改该任务的状态为 已退
						if(dmID != null){
							this.jdbcService.executeSQL("update TBL_INTERACTIONS SET STATE = 'returned' where INTERACTION_ID = '"+dmID+"'");
						}
						
						if(packID != null){
							String queryGoodList = "select good.* from DM_GOODS good LEFT JOIN DM_GOODS_PACK_RELA pr ON good.GOODS_ID = pr.GOODS_ID where pr.PACK_ID = '"+packID+"'";
							result = this.jdbcService.selectForList(queryGoodList);
							
							if(result != null && result.size() > 0){
								
							
								
								SequenceBean sequenBean = this.sequenceService.getPrLoadingSeq("DM_RETURN_GOODS", result.size());
								
								Object goodID = null;
								String insertGoodList = "INSERT INTO DM_RETURN_GOODS(ID,CREATE_TIME,CREATE_BY,UPDATE_TIME,UPDATE_BY,RET_ID,DM_ID,GOODS_ID,REUSED_FLAG) VALUES (%s,%s,'%s',%s,'%s',%s,%s,%s,'01');";
								for(int index = 0 ; index< result.size() ; index++){
									goodID = result.get(index).get("GOODS_ID");
									this.jdbcService.executeSQL(String.format(insertGoodList,sequenBean.next(1),currentTime,authorToken.getUserID(),currentTime,authorToken.getUserID(),recordID,dmID,goodID));
								}
							}
						}
					}
				}catch(Exception e){
					// A database error on any row ends the whole loop. The run is marked failed
					// and that row counts once as failed. Its result cells stay null because the
					// assignment below is skipped, later rows get no entry, and the error text
					// becomes the history's error message. An error on row 3 of 5 leaves three
					// entries in appendRow.
					exceptionMessage = e.getMessage();
					importFlag = "failed";
					failRecord++;
					break;
				}
				
		
				
				// Validation failures do not stop the import: with 5 rows, one of them with an
				// unknown ID, the run ends as "successed" with insertRecord 4 and failRecord 1.
				if (!Tools.isBlank(exceptionMessage)) {
					appendValues[0] = failureStr;
					appendValues[1] = exceptionMessage;
					failRecord++;
				} else {
					appendValues[0] = sucessStr;
					appendValues[1] = "";
					insertRecord++;
				}
				
				// Cleared after every row, so a loop that ends without a database error leaves the
				// history error message empty.
				exceptionMessage = "";
				
			}
			
			// 回写Excel文件
			excelService.appendDataToFile(fullSavedFile, appendTitle, appendRow,arrTitle.length);
			// 保存导入执行历史记录
			importHistoryBean.setEndTime(new Date());
			importHistoryBean.setImportState(importFlag);
			importHistoryBean.setTotalRecord(nTotalRowCount);
			importHistoryBean.setErrorMessage(exceptionMessage);
			this.data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
			
			//导入记录保存
			Data2ImportTableHistoryBean tableHistory = new Data2ImportTableHistoryBean();
			// One table history row summarizes the run; update and ignore counts are set to 0
			// because each record is either inserted or counted as failed.
			String logID = this.sequenceService.getNewSeq("DATA2_DIMPORT_TABLE_HISTORY",1);
			tableHistory.setId(Long.valueOf(logID));
			tableHistory.setHistoryBean(importHistoryBean);
			tableHistory.setImportTableBean(importTabBean);
			tableHistory.setUserID(authorToken.getUserID());
			tableHistory.setStartTime(begindt);
			tableHistory.setEndTime(new Date());
			tableHistory.setImportState(importFlag);
			tableHistory.setTotalRecord(importHistoryBean.getTotalRecord());
			tableHistory.setInsertRecord(insertRecord);
			tableHistory.setUpdateRecord(0);
			tableHistory.setIgnoreRecord(0);
			tableHistory.setFailRecord(failRecord);
			this.data2ImportService.saveOrUpdateImportTableHistory(tableHistory);
			
			// 查询导入历史记录
			List<Data2ImportTableHistoryBean> tblHist = this.data2ImportService
					.getImportTabHistotyListByHistID(importHistoryBean.getId());
			
			
			request.setAttribute("importHistoryBean", importHistoryBean);
			request.setAttribute("importTableHistList", tblHist);
			request.setAttribute("configBean", configBean);
			
		} catch (Exception ex) {
			// Any failure outside the row loop marks the history failed with the exception text; a
			// second failure while saving is only printed, so the original message stays on the
			// page.
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			try {
				// 保存导入执行历史记录
				importHistoryBean.setEndTime(new Date());
				importHistoryBean.setImportState("failed");
				importHistoryBean.setTotalRecord(nTotalRowCount);
				importHistoryBean.setErrorMessage(ex.getMessage());
				this.data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
			}catch(Exception betweenEX){
				betweenEX.printStackTrace();
			}
			
			return "error";
		}
		
		// 上传Excel文件至FTP
		try {
			// The FTP upload runs after the rows and histories are written, so an FTP error
			// returns "error" although the imported rows remain in the database.
			FTPAccountBean ftpAccount = this.configService.getFTPAccount("import");
			FTPUtil ftpUtil = new FTPUtil();
			FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
			if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword())) {
				try {
					uploadStatus = ftpUtil.upload(fullSavedFile, remoteFileName);
				} finally {
					// 关闭FTP连接
					ftpUtil.disconnect();
				}
			}
			
			// A refused connection leaves the status at Initial_State and counts as failure; a new
			// upload and an already existing remote file both count as success. The local copy is
			// deleted only on success.
			if (FTPUtil.UploadStatus.Remote_File_Exist != uploadStatus && FTPUtil.UploadStatus.Upload_New_File_Success != uploadStatus) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "文件上传失败!");
				return "error";
			}
			
			// 删除上传服务器文件
			FileUtil.deleteFile(fullSavedFile);
			
		}catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
		return "success";
	}

	/**
	 * 物品重用标识修改
	 * @return
	 */
	public String reusedFlagEdit(){
		
		// recordID is a DM_RETURN_GOODS ID. The row is joined with its goods row and loaded in
		// every mode, and the form mode (blank or "init") only shows it.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String recordID = request.getParameter("recordID");
		if(Tools.isBlank(recordID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "recordID 不能为空");
			return "error";
		}
		
		String operFlag = request.getParameter("operFlag");

		
		int resultNum = 0;
		
		List<Map<String, Object>> result ;
		try {
			result = ((JDBCService)jdbcService).getJdbcTemplate().queryForList("select * from DM_RETURN_GOODS re,DM_GOODS  gd WHERE re.GOODS_ID = gd.ID and re.ID = ?", new Object[] { recordID });
			if(Tools.isBlank(operFlag) || "init".equals(operFlag)){
				
				request.setAttribute("RETURN_GOODS", result);
						
				return "init";
				
			}else if("save".equals(operFlag)){
			
				//重用标识
				String reusedFlag = request.getParameter("REUSED_FLAG");
				
				// Saving with no matching return-goods row changes nothing and still returns
				// "success", as does any operFlag other than blank, "init" or "save".
				if(result != null && result.size() > 0 ){
					
					AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"); 
					
					// Any submitted REUSED_FLAG other than "02" is stored as "01".
					String actionTime = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date()));
					
					
					((JDBCService)jdbcService).getJdbcTemplate().update("update DM_RETURN_GOODS set REUSED_FLAG = '" +("02".equals(reusedFlag) ? "02" : "01")  + "' ,UPDATE_TIME = " + actionTime + " , UPDATE_BY = ? WHERE ID = ?", new Object[] { authorToken.getUserID(), recordID });		
					
					//   原始重用标识为 01 转换为 02 的时候  库存数量加 1
					if("01".equals(result.get(0).get("REUSED_FLAG")) && "02".equals(reusedFlag)){
						// Stock rises by one only on a change from '01' to '02', judged by the
						// flag read before the update; changing back from '02' to '01' does not
						// lower it. The goods row is matched on the GOODS_ID from the joined row.
						resultNum = jdbcService.executeSQL("update DM_GOODS set goodS_amount+=1 ,UPDATE_TIME = " + actionTime + " , UPDATE_BY = '" + authorToken.getUserID() + "' where  GOODS_ID = " + result.get(0).get("GOODS_ID"));
						
						// A history row is written only when exactly one goods row was updated. It
						// uses action type "3" and the amount read before the increment, so a
						// stock of 7 logs 7, 1, 8.
						if(resultNum == 1){
							
							long amount = (Long) result.get(0).get("GOODS_AMOUNT");
							
							String histID = this.sequenceService.getNewSeq("DM_GOODS_HISTORY", 1);
							
							String sql =  "INSERT INTO DM_GOODS_HISTORY (ID,ACTION_TIME,ACTION_BY,ACTION_TYPE,GOODS_ID,B_GOODS_AMOUNT,C_GOODS_AMOUTN,A_GOODS_AMOUNT)";
							sql += "values(%s,%s,?,'%s',?,%d,%d,%d )";
							
							
							((JDBCService)jdbcService).getJdbcTemplate().update(String.format(sql,histID,actionTime,"3",amount,1,amount + 1), new Object[] { authorToken.getUserID(), result.get(0).get("GOODS_ID") });
						}
					}
				}
			}
			return "success";
		} catch (Exception e) {
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
		
	}
}
