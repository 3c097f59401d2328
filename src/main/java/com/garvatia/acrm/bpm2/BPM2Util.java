/*
 * Static helpers for a workflow engine. They decide whether a user may process a task and link an
 * interaction to a process instance, filling in missing customer data. They also mask display
 * values, turn variable values into strings, match dates against holiday or adjusted-workday lists
 * and check node names against reserved words. Two methods prepare request attributes for
 * instance-detail and task-edit pages. getInstDetail stores "instTaskList" in the request and a
 * form record on the instance, and getFormTaskDetail reads both back, so getFormTaskDetail expects
 * that earlier step in the same request whenever the instance has form variables.
 */
package com.garvatia.acrm.bpm2;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.bpm2.service.node.TaskNode;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.service.IInteractionService;
import com.garvatia.acrm.interaction.common.service.InteractionService;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BPM2Util {
	/**
	 * Used only by getInstDetail, to log an exception it catches before turning it into an error
	 * result.
	 */
	private static Logger logger = Logger.getLogger(BPM2Util.class);
	
	/*
	 * 判断指定用户是否可以操作指定任务
	 */
	public static boolean canProcTask(BPM2TaskPO taskPO,AuthorToken authorToken) {
		// Completed or canceled tasks are closed to everyone, and this is checked before any
		// acceptor or assignment rule.
		if ("completed".equals(taskPO.getBusiState())) {
			return false;
		}
		if ("canceled".equals(taskPO.getBusiState())) {
			return false;
		}
		// Once a task has an acceptor, only that exact user ID may process it; the assignment type
		// is not consulted at all.
		if (!Tools.isBlank(taskPO.getAcceptor())) {
			if (authorToken.getUserID().equals(taskPO.getAcceptor())) return true;
			else return false;
		}
		
		// Group assignment: assignExpr holds comma-separated group IDs, e.g. "g1, ,g2" is checked
		// as g1 then g2 (the blank entry is skipped), and one group held by the token is enough.
		if ("group".equals(taskPO.getAssignType())) {
			String[] arrGroups=taskPO.getAssignExpr().split(",");
			for (int iGroupIdx=0;iGroupIdx<arrGroups.length;iGroupIdx++) {
				String groupID=arrGroups[iGroupIdx].trim();
				if (groupID.isEmpty()) continue;
				if (authorToken.getUserGroup(groupID)!=null) return true;
			}
			return false;
		}
		
		// Assignee assignment needs an exact, case-sensitive match between the user ID and the
		// whole assignExpr.
		if ("assignee".equals(taskPO.getAssignType())) {
			if (authorToken.getUserID().equals(taskPO.getAssignExpr())) return true;
			else return false;
		}
		
		// Any other assignment type grants no access.
		return false;
	}
	
	/*
	 * 为流程实例关联互动，并更新互动的客户与处理状态
	 */
	public static void addInstInteractionRela(String interactionID,BPM2InstancePO instObj,String userID,IInteractionService interactionService) throws Exception {
		// A blank interaction ID means there is nothing to link, and the call changes nothing.
		if (Tools.isBlank(interactionID)) return ;
		
		// The relation and its log entry are created only when no relation exists yet, so repeated
		// calls for the same pair add neither a second relation nor a second log.
		InteractionCaseRelaBean existBean=interactionService.getInteractionCaseRela(instObj.getInstID(),interactionID);
		if (existBean==null) {
			existBean=new InteractionCaseRelaBean();
			existBean.setCaseID(instObj.getInstID());
			existBean.setInteractionID(interactionID);
			interactionService.addInteractionCaseRela(existBean);
			
			InteractionBean interaction=interactionService.getInteractionBean(interactionID);
			// For inbound ("I") interactions, the log records the move from the current state to
			// "processed" when the link is first made; the interaction's own state is changed
			// further down only once the instance has ended.
			if (interaction!=null && interaction.getInteractionDir()!=null && "I".equals(interaction.getInteractionDir())) {
				InteractionLogBean logBean=new InteractionLogBean();
				logBean.setInteractionID(existBean.getInteractionID());
				logBean.setActionTime(new Date());
				logBean.setActionBy(userID);
				logBean.setActionType("process");
				logBean.setBeforeState(interaction.getState());
				logBean.setAfterState("processed");
				interactionService.addInteractionLog(logBean);
			}
		}
		
		// Read again after the relation step, so the checks below see the interaction as currently
		// stored.
		InteractionBean interaction=interactionService.getInteractionBean(interactionID);
		if (interaction!=null) {
			// The customer is taken from the instance when the interaction has none: null, empty
			// after trimming, or the literal text "null". Any other customer ID is kept.
			if (interaction.getCustID()==null) {
				interaction.setCustID(instObj.getCustID());
				interactionService.modifyInteractionBean(interaction);
			}
			else {
				String custID=interaction.getCustID().trim();
				if (custID.length()==0 || "null".equals(custID)) {
					interaction.setCustID(instObj.getCustID());
					interactionService.modifyInteractionBean(interaction);
					
					// Only in the empty or "null" branch: for an inbound email, the sender address
					// is copied to the customer row if the customer table has an EMAIL column
					// (length above zero) and that customer's stored email is blank.
					if ("I".equals(interaction.getInteractionDir()) && "email".equals(interaction.getInteractionType())) {
						IJDBCService jdbcService=(IJDBCService)SpringContextUtil.getBean("jdbcService");
						int nLen=jdbcService.getColumnLen("TBL_CUSTOMER","EMAIL");
						if (nLen>0) {
							// Every value placed inside a quoted SQL literal here goes through
							// escapeSqlValue first.
							String strSql=new StringBuilder("SELECT EMAIL FROM TBL_CUSTOMER WHERE CUST_ID='").append(escapeSqlValue(instObj.getCustID())).append("'").toString();
							List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
							if (retList!=null && retList.size()>0) {
								String email=(String)retList.get(0).get("EMAIL");
								if (Tools.isBlank(email)) {
									IEmailService emailService=(IEmailService)SpringContextUtil.getBean("emailService");
									RecvEmailBean recvEmailBean=emailService.getRecvEmailBean(interactionID);
									strSql=new StringBuilder("UPDATE TBL_CUSTOMER SET EMAIL='").append(escapeSqlValue(recvEmailBean.getSender())).append("' WHERE CUST_ID='").append(escapeSqlValue(instObj.getCustID())).append("'").toString();
									jdbcService.executeSQL(strSql);
								}
							}
						}
					}
				}
			}
			
			// The interaction is marked processed, with time and user, only when it is inbound and
			// the instance state is "ended".
			if (interaction.getInteractionDir()!=null && "I".equals(interaction.getInteractionDir()) && "ended".equals(instObj.getInstState())) {
				interaction.setState("processed");
				interaction.setProcessTime(new Date());
				interaction.setProcessBy(userID);
				interactionService.modifyInteractionBean(interaction);
			}
		}
	}
	
	/*
	 * 转义SQL字符串字面量中的单引号，null保持为null
	 */
	private static String escapeSqlValue(String value) {
		// Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s.
		return value==null ? null : value.replace("'", "''");
	}
	
	/*
	 *	格式化要显示的值
	 *	value 要处理的值
	 *	showFormat 格式 all:表示要全部显示
	 *		*:表示要隐藏全部，
	 *		*2:显示最后面2个字符，其余隐藏掉，
	 *		两位且首位为数字X:显示最前面X个字符，其余隐藏掉，
	 *		1-2:显示最前面1个字符，最后面2个字符，其余隐藏掉
	 */
	public static String formatShowValue(String showFormat,String value) {
		// The value comes back unchanged when the format or the value is null or empty, for "all",
		// or when the value is too short for the chosen format.
		String valueHandled=value;
		if (showFormat!=null && showFormat.length()>0 && value!=null && value.length()>0) {
			if ("all".equals(showFormat)) {
				valueHandled=value;
			}
			else if ("*".equals(showFormat)) {
				// \w matches letters, digits and underscore only, so other characters stay
				// visible: "ab-12@x" becomes "**-**@*".
				valueHandled=value.replaceAll("\\w", "*");
			}
			else {
				// Only one digit is read per count, so counts range from 0 to 9. A non-digit where
				// a count is expected throws NumberFormatException.
				if (showFormat.length()==2) {
					if (showFormat.charAt(0)=='*') {
						//处理比如*5，显示最后5个字符，其余隐藏
						Integer displayCount=Integer.parseInt(String.valueOf(showFormat.charAt(1)));
						if (value.length()>displayCount) {
							String displayValue=value.substring(value.length()-displayCount);
							String hideValue=value.substring(0, value.length()-displayCount);
							String hideValueHandled=hideValue.replaceAll("\\w", "*");
							valueHandled=new StringBuilder(hideValueHandled).append(displayValue).toString();
						}
					}
					else {
						//首位为数字，显示前面相应个数的字符，其余隐藏
						Integer displayCount=Integer.parseInt(String.valueOf(showFormat.charAt(0)));
						if (value.length()>displayCount) {
							String displayValue=value.substring(0,displayCount);
							String hideValue=value.substring(displayCount);
							String hideValueHandled=hideValue.replaceAll("\\w", "*");
							valueHandled=new StringBuilder(displayValue).append(hideValueHandled).toString();
						}
					}
				}
				else {
					//处理比如2-2，显示前面2个字符，末尾2个字符，其余隐藏
					Integer displayHeaderCount=Integer.parseInt(String.valueOf(showFormat.charAt(0)));
					Integer displayTailCount=Integer.parseInt(String.valueOf(showFormat.charAt(2)));
					if (value.length()>displayHeaderCount+displayTailCount) {
						String displayHeaderValue=value.substring(0,displayHeaderCount);
						String displayTailValue=value.substring(value.length()-displayTailCount);
						String hideValue=value.substring(displayHeaderCount,value.length()-displayTailCount);
						String hideValueHandled=hideValue.replaceAll("\\w", "*");
						valueHandled=new StringBuilder(displayHeaderValue).append(hideValueHandled).append(displayTailValue).toString();
					}
				}
			}
		}
		
		return valueHandled;
	}
	
	public static boolean isSysVariable(String varName) {
		// The "sys" prefix check is case-sensitive and is the only test, so "sysDate" counts as a
		// system variable and "SysDate" does not.
		return varName.startsWith("sys");
	}
	
	/**
	 * Dates are formatted by DateTimeUtil's default conversion and strings pass through. Integer,
	 * Long and Double become their decimal text (a Double 2 gives "2.0"). Any other type throws an
	 * Exception naming the class, and a null argument reaches getClass() and throws
	 * NullPointerException.
	 */
	public static String getVarStringValue(Object parValue) throws Exception {
		String retValue=null;
		if (parValue instanceof Date) {
			retValue=DateTimeUtil.convertDateToStr((Date)parValue);
		}
		else if (parValue instanceof String) {
			retValue=(String)parValue;
		}
		else if (parValue instanceof Integer) {
			retValue=String.valueOf(Integer.parseInt(parValue.toString()));
		}
		else if (parValue instanceof Long) {
			retValue=String.valueOf(Long.parseLong(parValue.toString()));
		}
		else if (parValue instanceof Double) {
			retValue=String.valueOf(((Double)parValue).doubleValue());
		}
		else {
			throw new Exception(new StringBuilder("unsupported parameter value type:").append(parValue.getClass().getName()).toString());
		}
		
		return retValue;
	}
	
	/**
	 * 检查传递的日期是否是节假日
	 * @param curDay
	 * @return
	 * @throws Exception
	 */
	public static boolean isHoliday(List<ParamBean> holidayList,Date curDay) throws Exception{
		//节假日判断：
		//1个时间点：代表这个时间点为节假日
		//2个时间点：代表时间段为节假日
		//多个日期和区间都可能发生在节假日节点中,日期与日期之间，日期区间和日期之间用英文的分号隔开，区间用-连接，小者在前，大者在后，
		//例如：2019/01/01;2019/01/02-2019/01/04
		
		boolean bRetFlag=false;
		// A null or empty list returns false without parsing anything.
		if (holidayList!=null && holidayList.size()>0) {
			for (int iHoliday=0;iHoliday<holidayList.size();iHoliday++) {
				ParamBean param=holidayList.get(iHoliday);
				
				//先解析各个时间点
				Date startDate,endDate;
				// Each parameter's node code is a ';'-separated list of units. A unit is either
				// one date or a "start-end" pair of dates.
				String[] arrDateUnit=param.getNodeCode().split(";");
				
				if (arrDateUnit!=null && arrDateUnit.length>0) {
					//遍历每个日期
					for (int iUnit=0;iUnit<arrDateUnit.length;iUnit++) {
						String dateUnit=arrDateUnit[iUnit];
						
						//解析日期区间
						String[] arrDateRange=dateUnit.split("-");
						// A unit with more than one '-' splits into three or more parts and is
						// skipped rather than treated as an error.
						if (arrDateRange==null || arrDateRange.length<=0 || arrDateRange.length>2) {
							continue;
						}
						
						// A range runs from its first date's day-start pattern to its second
						// date's day-end pattern. A single date uses the same day for both bounds,
						// so the whole day matches.
						if (arrDateRange.length==2) {
							startDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 00:00:00");
							endDate=DateTimeUtil.convertStrToDate(arrDateRange[1],"yyyy/MM/dd 23:59:59");
						}
						else {
							startDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 00:00:00");
							endDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 23:59:59");
						}
						
						// Both bounds are inclusive, compared in milliseconds.
						if (curDay.getTime()>=startDate.getTime() && curDay.getTime()<=endDate.getTime()) {
							bRetFlag=true;
							// This break leaves only the unit loop; the outer loop still visits
							// the remaining parameters, but the flag can no longer turn false.
							break;
						}
					}
				}
			}

			// Both returns give the same flag; the empty-list path just never sets it.
			return bRetFlag;
		}
		
		return bRetFlag;
	}
	
	/**
	 * 检查传递的日期是否是调整后的工作日
	 * @param curDay
	 * @return
	 * @throws Exception
	 */
	public static boolean isAdjustWorkday(List<ParamBean> adjustWorkdayList, Date curDay) throws Exception {
		//调整工作日判断：
		//1个时间点：代表这个时间点为工作日
		//2个时间点：代表时间段为工作日
		//多个日期和区间都可能发生在调整工作日节点中,日期与日期之间，日期区间和日期之间用英文的分号隔开，区间用-连接，小者在前，大者在后，
		//例如：2019/01/01;2019/01/02-2019/01/04

		boolean bRetFlag=false;
		// Applies exactly the same unit and range parsing as isHoliday, but to the
		// adjusted-workday list, so true only means the date falls inside one of its listed units.
		if (adjustWorkdayList!=null && adjustWorkdayList.size()>0) {
			for (int iHoliday=0;iHoliday<adjustWorkdayList.size();iHoliday++) {
				ParamBean param=adjustWorkdayList.get(iHoliday);
				
				//先解析各个时间点
				Date startDate,endDate;
				String[] arrDateUnit=param.getNodeCode().split(";");
				
				if (arrDateUnit!=null && arrDateUnit.length>0) {
					//遍历每个日期
					for (int iUnit=0;iUnit<arrDateUnit.length;iUnit++) {
						String dateUnit=arrDateUnit[iUnit];
						
						//解析日期区间
						String[] arrDateRange=dateUnit.split("-");
						if (arrDateRange==null || arrDateRange.length<=0 || arrDateRange.length>2) {
							continue;
						}
						
						if (arrDateRange.length==2) {
							startDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 00:00:00");
							endDate=DateTimeUtil.convertStrToDate(arrDateRange[1],"yyyy/MM/dd 23:59:59");
						}
						else {
							startDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 00:00:00");
							endDate=DateTimeUtil.convertStrToDate(arrDateRange[0],"yyyy/MM/dd 23:59:59");
						}
						
						// Inclusive on both ends, as in isHoliday; the break again exits only the
						// unit loop.
						if (curDay.getTime()>=startDate.getTime() && curDay.getTime()<=endDate.getTime()) {
							bRetFlag=true;
							break;
						}
					}
				}
			}

			return bRetFlag;
		}
		
		return bRetFlag;
	}
	
	public static String validateNodeName(String nodeName) {
		// The reserved list ends with a comma, so every entry is followed by one.
		StringBuffer sbSyswords=new StringBuffer(512);
		sbSyswords.append("save").append(",");
		sbSyswords.append("back").append(",");
		sbSyswords.append("myappoint").append(",");
		sbSyswords.append("groupappoint").append(",");
		sbSyswords.append("sub").append(",");
		
		String strSyswords=sbSyswords.toString();
		sbSyswords=null;
		// Wrapping the list as ",save,...,sub," and the name as ",name," matches whole entries
		// only: "sub" is reserved, "subtask" is not. A null name becomes "null" and is not
		// reserved. The reserved list itself is returned on a match, null otherwise.
		if (new StringBuilder(",").append(strSyswords).toString().contains(new StringBuilder(",").append(String.valueOf(nodeName)).append(",").toString())) {
			return strSyswords;
		}
		else {
			return null;
		}
	}
	
	/**
	 * 读取流程实例的详细信息（包括条件、状态、历史记录、子流程列表等）
	 * @param instObj
	 * @param request
	 * @param bpm2DataService
	 * @param bpm2FormDefineService
	 * @param interactionService
	 * @return
	 * @throws Exception
	 */
	public static String getInstDetail(BPM2InstancePO instObj,HttpServletRequest request,IBPM2DataService bpm2DataService,IBPM2FormDefineService bpm2FormDefineService,InteractionService interactionService,IAccreditService accreditService,IDFL2FormService dfl2FormService,IDFL2FormInstanceService dfl2FormInstanceService) throws Exception{
		// Missing configuration returns "error" with PAGE_ERROR_MESSAGE set, any exception returns
		// "error" with errList set, and "success" is returned only after every attribute below has
		// been stored.
		try {
			// The cached instance form is needed only for its CUST_ID item, published at the end
			// as custColumnDef.
			BPM2FormDefineBean instForm=SmartCRMAppContext.getAppContext().getProcessFormDefine("TBL_BPM_INSTANCE");
			if (instForm==null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现案例表单,请确认表单已启用!");
				return "error";
			}
			
			BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(instObj.getDefKey());
			if (definition==null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", new StringBuilder("在缓存中不能发现流程:").append(instObj.getDefKey()).append(",请确认流程已启用!").toString());
				return "error";
			}
			
			//再从数据表单中取出数据表单的详情表单
			List<DFL2FormBean> detailFormList=dfl2FormService.getFormListByTableCode(definition.getDataFormCode(), "detail");
			DFL2FormBean detailForm=null;
			if (detailFormList==null || detailFormList.size()<=0) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "不能发现工作流数据的详情表单，请确认配置已存在!");
				return "error";
			}
			else {
				// When several detail forms exist for the data form code, only the first one is
				// used.
				detailForm=detailFormList.get(0);
			}
			
			//从数据表单中读取表单项目配置
			List<DFL2FormItemBean> detailFormItemList=dfl2FormService.getFormItemList(detailForm.getId());
			List<BPM2ItemDefineBean> detailItemList=new ArrayList<BPM2ItemDefineBean>();
			BPM2FormDefineBean formDefineBean=definition.getFormDefine();
			if (detailFormItemList!=null) {
				for (int idx=0;idx<detailFormItemList.size();idx++) {
					DFL2FormItemBean dfl2FormItem=detailFormItemList.get(idx);
					// Each data-form item is converted to a workflow item, keeping the order of
					// the form's item list.
					BPM2ItemDefineBean bpm2ItemBean=BPM2FormUtil.convertFormItemToBPM2Item(dfl2FormItem);
					detailItemList.add(bpm2ItemBean);
				}
			}
			
			// Without a form define on the definition, no record is loaded and formDefineBean and
			// detailRecord are published as null.
			if (formDefineBean!=null) {
				formDefineBean.setRowCols(detailForm.getRowCols());
				formDefineBean.setAllItemList(detailItemList);
				
				// Records of the data form are filtered by INST_ID equal to this instance's ID.
				// Only the first record returned is used.
				List<BPM2FormRecordBean> recordList=bpm2FormDefineService.getFormRecords(definition.getDataFormCode(),null,formDefineBean.getAllItemList(),new StringBuilder("INST_ID='").append(instObj.getInstID()).append("'").toString(),null,10);
				if (recordList!=null && recordList.size()>0) {
					// Storing the record on the instance lets getFormTaskDetail skip its own
					// primary-key lookup later in the same request.
					instObj.setFormRecord(recordList.get(0));
					BPM2FormUtil.fillItemValueDesc(instObj.getFormRecord(), formDefineBean.getAllItemList(),request.getLocale());
				}
			}
			
			BPM2InstancePO superInstObj=null;
			// A parent instance is loaded only for sub-process instances; otherwise superInstObj
			// stays null.
			if (instObj.getSuperInstID()!=null) {
				superInstObj=bpm2DataService.getProcessInst(instObj.getSuperInstID());
			}
			//从互动交互表中读取已经添加的互动交互
			List<InteractionBean> interactionList=interactionService.getInteractionsByInstID(instObj.getInstID());
			// This list is published as "instTaskList", the attribute getFormTaskDetail reads back
			// when collecting earlier task variables.
			List<BPM2TaskPO> instTaskList=bpm2DataService.getProcessTasksByInstID(instObj.getInstID(), null);
			List<BPM2InstancePO> subInstList=bpm2DataService.getSubProcessInsts(instObj.getInstID(), null);
			
			request.setAttribute("interactionList", interactionList);
			request.setAttribute("instTaskList", instTaskList);
			request.setAttribute("subInstList", subInstList);
			request.setAttribute("superInstObj", superInstObj);
			request.setAttribute("instObj", instObj);
			request.setAttribute("curNode", instObj.getCurNode());
			request.setAttribute("formDefineBean", formDefineBean);
			BPM2ItemDefineBean custColumnDef=instForm.getItem("CUST_ID");
			request.setAttribute("custColumnDef", custColumnDef);
			request.setAttribute("detailRecord",instObj.getFormRecord());
			
			return "success";
		}
		catch (Exception ex) {
			logger.error("",ex);
			List<String> errList=new ArrayList<String>();
			// Only the exception message reaches the page; the full stack trace goes to the log.
			errList.add(ex.getMessage());
			request.setAttribute("errList", errList);
			return "error";
		}
	}
	
	/**
	 * 读取流程任务的处理详情（包括任务状态、活动列表、编辑界面表单、编辑界面其他信息）
	 * @param instObj
	 * @param request
	 * @throws Exception
	 */
	public static void getFormTaskDetail(BPM2InstancePO instObj,HttpServletRequest request,IBPM2FormDefineService bpm2FormDefineService) throws Exception{
		// The current node name must name a TaskNode in the cached definition, or the cast below
		// fails.
		BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(instObj.getDefKey());
		BPM2EngineContext engineContext=new BPM2EngineContext(request, instObj);
		
		TaskNode curTaskNode=(TaskNode)definition.getNode(instObj.getCurNodeName());
		List<TransitionVO> tranList=new ArrayList<TransitionVO>();
		for (int iTranIdx=0;iTranIdx<curTaskNode.getTransitionList().size();iTranIdx++) {
			// Each transition goes through cloneMe, and only the object it returns gets the
			// rewritten validate method.
			TransitionVO tranVO=(TransitionVO)curTaskNode.getTransitionList().get(iTranIdx).cloneMe();
			if (tranVO.getValidateMethod()!=null && tranVO.getValidateMethod().length()>0) {
				String methodProcessed=engineContext.procUserMethod(tranVO.getValidateMethod());
				// A processed transition method ending in ';' is cut at its first ';': "check(a);"
				// becomes "check(a)" and "a();b();" becomes "a()".
				if (methodProcessed.endsWith(";")) {
					int nEndPos=methodProcessed.indexOf(';');
					if (nEndPos>-1) {
						methodProcessed=methodProcessed.substring(0,nEndPos);
					}
				}
				tranVO.setValidateMethod(methodProcessed);
			}
			
			tranList.add(tranVO);
		}
		
		// Without a form define, only node, transitions, messages and the auto-memo method are
		// published, and no editRecord is set. The same happens below when no record exists.
		if (definition.getFormDefine()==null) {
			request.setAttribute("curNode",curTaskNode);
			request.setAttribute("transitionList",tranList);
			request.setAttribute("messageList",curTaskNode.getMessageList());
			request.setAttribute("autoMemoMethod", engineContext.procUserMethod(curTaskNode.getAutoMemoMethod()));
			return ;
		}
		
		//首先读取工作流数据表单的数据
		if (instObj.getFormRecord()==null) {
			// The record is looked up by primary key with the instance ID only when getInstDetail
			// or an earlier step has not already set one.
			BPM2FormRecordBean formRecord=bpm2FormDefineService.getFormRecordByPK(definition.getFormDefine().getTableCode(),definition.getFormDefine().getPKItem(),definition.getFormDefine().getAllItemList(),String.valueOf(instObj.getInstID()));
			if (formRecord==null) {
				request.setAttribute("curNode",curTaskNode);
				request.setAttribute("transitionList",tranList);
				request.setAttribute("messageList",curTaskNode.getMessageList());
				request.setAttribute("autoMemoMethod", engineContext.procUserMethod(curTaskNode.getAutoMemoMethod()));
				return;
			}
			else {
				instObj.setFormRecord(formRecord);
				BPM2FormUtil.fillItemValueDesc(instObj.getFormRecord(), definition.getFormDefine().getAllItemList(),request.getLocale());
			}
		}
		
		// Read from the request and iterated only when the instance has form variables; a request
		// without this attribute would fail in that loop.
		List<BPM2TaskPO> instTaskList=(List<BPM2TaskPO>)request.getAttribute("instTaskList");
		Map<String,BPM2TaskPO> curInstTaskMap=new HashMap<String, BPM2TaskPO>();
		Map<String,BPM2ItemDefineBean> taskVarMap=new HashMap<String, BPM2ItemDefineBean>();
		// For each distinct node name among the instance's tasks, the instance's values for that
		// node's variables are collected and marked hidden. The first task per node name and the
		// first variable per code win.
		if (instObj.getFormVarMap()!=null && instObj.getFormVarMap().size()>0) {
			//遍历全部任务，抽取其参数
			for (int iNodeIdx=0;iNodeIdx<instTaskList.size();iNodeIdx++) {
				BPM2TaskPO instTask=instTaskList.get(iNodeIdx);
				//先看看是否已经读取了这个节点的参数
				if (curInstTaskMap.get(instTask.getNodeName())!=null) continue;
				
				curInstTaskMap.put(instTask.getNodeName(), instTask);
				
				//从流程缓存中取出此节点的定义
				BaseNode instTaskNode=definition.getNode(instTask.getNodeName());
				if (instTaskNode!=null) {
					//遍历这个节点的全部参数
					for (int iVarIdx=0;iVarIdx<instTaskNode.getVariableList().size();iVarIdx++) {
						BPM2ItemDefineBean taskVarDef=instTaskNode.getVariableList().get(iVarIdx);
						//看看是否已经读取过这个参数
						BPM2ItemDefineBean taskVarExist=taskVarMap.get(taskVarDef.getCode());
						if (taskVarExist==null) {
							BPM2ItemDefineBean instVO=instObj.getVar(taskVarDef.getCode());
							if (instVO!=null) {
								instVO.setAccess("hidden");
								taskVarMap.put(instVO.getCode(), instVO);
							}
						}
					}
				}
			}
		}
		
		//遍历当前任务的全部参数
		for (int iVarIdx=0;iVarIdx<curTaskNode.getVariableList().size();iVarIdx++) {
			BPM2ItemDefineBean taskVarDef=curTaskNode.getVariableList().get(iVarIdx);
			BPM2ItemDefineBean taskVarExist=taskVarMap.get(taskVarDef.getCode());
			BPM2ItemDefineBean newTaskVar=taskVarDef.cloneMe();
			
			if (taskVarExist!=null) {
				//将历史任务中该参数的值填充到当前参数中
				newTaskVar.setValue(taskVarExist.getValue());
				taskVarMap.remove(taskVarDef.getCode());
			}
			// Order is the variable's position in the current node's list, unless the else branch
			// below overrides it.
			newTaskVar.setOrder(iVarIdx);
			taskVarMap.put(newTaskVar.getCode(), newTaskVar);
			
			// Variables that are also items of the process form take item ID, options, validation
			// expression, reference columns and layout from that item.
			BPM2ItemDefineBean varDef=definition.getFormDefine().getItem(taskVarDef.getCode());
			if (varDef!=null) {
				newTaskVar.setItemID(varDef.getItemID());
				newTaskVar.setOptionList(varDef.getOptionList());
				newTaskVar.setRegularExpr(varDef.getRegularExpr());
				newTaskVar.setRefTable(varDef.getRefTable());
				newTaskVar.setRefRelateColumn(varDef.getRefRelateColumn());
				newTaskVar.setRefDisplayColumn(varDef.getRefDisplayColumn());
				newTaskVar.setOptionNamespaceID(varDef.getOptionNamespaceID());
				newTaskVar.setOptionHandler(varDef.getOptionHandler());
				newTaskVar.setWidth(varDef.getWidth());
				newTaskVar.setBkColor(varDef.getBkColor());
				newTaskVar.setFontColor(varDef.getFontColor());
				newTaskVar.setRowSpan(varDef.getRowSpan());
				newTaskVar.setColSpan(varDef.getColSpan());
				newTaskVar.setFieldBean(varDef.getFieldBean());
				newTaskVar.setFormItemBean(varDef.getFormItemBean());
			}
			else {
				//流程参数的顺序排在表单数据的后面
				newTaskVar.setOrder(instObj.getFormVarMap().size());
				
				newTaskVar.setWidth(200);
				newTaskVar.setRowSpan(1);
				newTaskVar.setColSpan(1);
			}	
			
			// Unlike transitions, a processed variable validate method always ends with ';', e.g.
			// "chk()" becomes "chk();".
			if (newTaskVar.getValidateMethod()!=null && newTaskVar.getValidateMethod().length()>0) {
				String methodProcessed=engineContext.procUserMethod(newTaskVar.getValidateMethod());
				if (!methodProcessed.endsWith(";")){
				     methodProcessed+=";";
				}
				newTaskVar.setValidateMethod(methodProcessed);
			}
			
			//检查字段是否配置了默认值，如果有默认值，并且设置了变量为空,则使用默认值
			if ((newTaskVar.getDefaultValue()!=null && newTaskVar.getDefaultValue().length()>0) &&
				(newTaskVar.getValue()==null || newTaskVar.getValue().length()==0 || "null".equals(newTaskVar.getValue()))) {
				// The default expression is resolved through the engine context only when the
				// value is null, empty or the literal "null", so a value carried over from an
				// earlier task is kept.
				String defaultValue=engineContext.getDefaultValue(newTaskVar.getDefaultValue());
				newTaskVar.setValue(defaultValue);
			}
		}
		
		// Hidden earlier variables and current-node variables are merged and sorted by the beans'
		// own ordering before they become the record's columns.
		List<BPM2ItemDefineBean> instVarList=new ArrayList<BPM2ItemDefineBean>(taskVarMap.values());
		Collections.sort(instVarList);
		
		//使用流程表单与流程参数来渲染出全部字段
		BPM2FormRecordBean formRecod=instObj.getFormRecord();
		// formRecod is non-null here, because the branch above returns when no record is found.
		formRecod.setColumnList(instVarList);
		// Descriptions are filled again because the column list was just replaced.
		BPM2FormUtil.fillItemValueDesc(formRecod, definition.getFormDefine().getAllItemList(),request.getLocale());
		
		// editRecord is published only on this full path, after the form define and record checks
		// have both passed.
		request.setAttribute("editRecord", formRecod);
		request.setAttribute("curNode",curTaskNode);
		request.setAttribute("transitionList",tranList);
		request.setAttribute("messageList",curTaskNode.getMessageList());
		request.setAttribute("autoMemoMethod", engineContext.procUserMethod(curTaskNode.getAutoMemoMethod()));
	}
}
