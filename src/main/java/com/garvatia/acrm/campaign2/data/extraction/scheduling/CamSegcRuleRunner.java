/*
 * Polls the campaign list on a background thread every 30 seconds. When a campaign's run mode
 * falls due within the next three minutes, it schedules a one-shot ExecTask on a single-thread
 * scheduler for that campaign. Schedulers are kept in a static map keyed by campaign ID, and all
 * access to the map goes through methods synchronized on this class. runRule turns a campaign's
 * customer rules and activity rules into SQL through parseCustRule and parseActivityRule, runs
 * each statement, merges the returned customer IDs, and records every statement in a run log. The
 * service references are static, so initThread (at the start of run) or the setters must fill them
 * before any other static method is used.
 */
package com.garvatia.acrm.campaign2.data.extraction.scheduling;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunLog;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunSql;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.campaign2.data.extraction.services.ICamSegcService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CamSegcRuleRunner implements Runnable {
	/**
	 * Shared by the polling thread and every static method; each stays null until initThread or a
	 * setter assigns it.
	 */
	private static ICamSegcService camSegcService = null;
	private static ICampaign2Service campaign2Service = null;
	private static IDFL2DataService dfl2DataService = null;
	private static IJDBCService jdbcService = null;
	
	private static ISequenceService sequenceService = null;
	
	/**
	 * Window in minutes: a cycle or schedule launch is picked up only while its launch minute lies
	 * between now and now plus 3.
	 */
	private static final int intervalTime = 3; //3 minutes
	/**
	 * Seconds between polling passes in run().
	 */
	private static final int sleepTime = 30;
	
	/**
	 * Rule type keys passed to getCustRule; parseCustRule loads the default rules first and then
	 * the cust rules.
	 */
	public static final String ruleType_cust = "cust";
	public static final String ruleType_default = "default";

	/**
	 * Accepts one or two characters from < > = !, or like or not like in any case, with optional
	 * surrounding whitespace; ">=" and " NOT LIKE " match, while a word such as "between" does not
	 * and is rejected by setValByOperator.
	 */
	private static final Pattern COMPARISON_OPERATOR = Pattern.compile("^\\s*([<>=!]{1,2}|(?i:(not\\s+)?like))\\s*$");

	public ICamSegcService getCamSegcService() {
		return camSegcService;
	}

	/**
	 * Writes the static field, so the new service is seen by every caller of the static methods.
	 */
	public void setCamSegcService(ICamSegcService camSegcService) {
		CamSegcRuleRunner.camSegcService = camSegcService;
	}

	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		CamSegcRuleRunner.campaign2Service = campaign2Service;
	}

	/**
	 * The single polling thread; start() creates it only while this is null.
	 */
	private static Thread ruleRunner = null;
	
	/**
	 * Instances are created only inside this class, by start().
	 */
	private CamSegcRuleRunner(){}
	
	public static void start(){
		if( ruleRunner == null ){
			ruleRunner = new Thread(new CamSegcRuleRunner());
			ruleRunner.start();
		}
	}
	
	/**
	 * Looks the services up by bean name in the Spring context, replacing any values given earlier
	 * through the setters.
	 */
	public void initThread(){
        camSegcService = (ICamSegcService)SpringContextUtil.getBean("camSegcService");
        campaign2Service = (ICampaign2Service)SpringContextUtil.getBean("campaign2Service");
        dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
        jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
        sequenceService = (ISequenceService)SpringContextUtil.getBean("sequenceService");
	}

	/**
	 * Campaign ID to the scheduler holding that campaign's pending run. While an entry exists,
	 * neither run() nor manualRunTask schedules another run for that campaign.
	 */
	private static Map<String, ScheduledExecutorService> executor = new HashMap<String, ScheduledExecutorService>();
	
	/**
	 * These three accessors lock on the class, which is the same monitor as the block in run() and
	 * the synchronized manualRunTask.
	 */
	public static synchronized ScheduledExecutorService getService(String campaignID){
		ScheduledExecutorService execService = executor.get(campaignID);
		return execService;
	}
	
	public static synchronized ScheduledExecutorService putService(String campaignID, ScheduledExecutorService execService){
		return executor.put(campaignID, execService);
	}

	/**
	 * shutdown() refuses new tasks. Under the default policy of the executor built by
	 * Executors.newScheduledThreadPool, a delayed task that is already scheduled still runs.
	 */
	public static synchronized void removeService(String campaignID){
		ScheduledExecutorService execService = executor.remove(campaignID);
		if( execService != null ){
			execService.shutdown();
			execService = null;
		}
	}	
	
	/**
	 * Prints 3 and then 0: split keeps an empty middle part, which is the shape parseActivityRule
	 * checks for when a relative time has no amount.
	 */
	public static void main(String[] args) throws Exception{
		String[] parts = "A..M".split("\\.");
		System.out.println(parts.length);
		System.out.println(parts[1].length());
	}
	
	@Override
	public void run() {
		// Fills the static services before the loop first uses them; the loop then never ends.
		initThread();
		List<Campaign2Bean> campaignList = null;
		while (true) {
			try {
				// campaignList is declared outside the loop, so if this call throws, the list from
				// the previous pass is processed again.
				campaignList = campaign2Service.getCampaignList(null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (campaignList != null && campaignList.size() > 0) {
				CamSegcRuleRunmode runMode = null;
				for (int idx = 0; idx < campaignList.size(); idx++) {
					// Holding the class lock means a manual trigger and this pass cannot both
					// create a scheduler for the same campaign.
					synchronized (CamSegcRuleRunner.class) {
					try{
						//get runmode for campaign
						runMode = camSegcService.getRuleRunMode(campaignList.get(idx).getCampaignID());
						
						// A campaign with no run mode, a manual launch mode or status "0" loses
						// any pending scheduler and is not scheduled.
						if (runMode == null || "manual".equals(runMode.getLaunchMode())
								|| "0".equals(campaignList.get(idx).getCampaignStatus())) {
							removeService(campaignList.get(idx).getCampaignID());
							continue;
						} else {
							ScheduledExecutorService execService = getService(campaignList.get(idx).getCampaignID());

							// A due launch is seen on several 30-second passes within the 3-minute
							// window; the existing scheduler stops a second one from being
							// created.
							if( execService != null ){
								continue;
							}

							long delay = 0;
							Calendar cal = Calendar.getInstance();
							
							if ("cycle".equals(runMode.getLaunchMode())) {
								if ("hourly".equals(runMode.getLaunchFreq())) {
									// Hourly launchTime is a minute of the hour. For launch 45 at
									// minute 43, the check passes, the delay is 2 minutes, and it
									// becomes 120 seconds at the multiplication below.
									if( (Integer.parseInt(runMode.getLaunchTime())<cal.get(Calendar.MINUTE))
											|| (Integer.parseInt(runMode.getLaunchTime())-cal.get(Calendar.MINUTE)>intervalTime) ){
										continue;
									}
									
									delay = Long.parseLong(runMode.getLaunchTime()) - cal.get(Calendar.MINUTE);
								} else if ("daily".equals(runMode.getLaunchFreq())) {
									// Daily launchTime is "HH:mm"; the hour must equal the current
									// hour and the minute must fall inside the window.
									String[] lt = runMode.getLaunchTime().split(":");
									
									if( (Integer.parseInt(lt[0]) != cal.get(Calendar.HOUR_OF_DAY))
											|| (Integer.parseInt(lt[1])<cal.get(Calendar.MINUTE))
											|| (Integer.parseInt(lt[1])-cal.get(Calendar.MINUTE)>intervalTime) ){
										continue;
									}
									delay = Long.parseLong(lt[1]) - cal.get(Calendar.MINUTE);
								} else if ("weekly".equals(runMode.getLaunchFreq())) {
									// Weekly launchTime is "<weekday> HH:mm"; the part after the
									// first space is split into hour and minute.
									int week = Integer.parseInt(runMode.getLaunchTime().split(" ")[0]);
									String[] lt = runMode.getLaunchTime()
											.substring(runMode.getLaunchTime().indexOf(" ") + 1, runMode.getLaunchTime().length()).split(":");
									
									// DAY_OF_WEEK runs from SUNDAY=1, so after subtracting 1 it
									// is 0 for Sunday through 6 for Saturday; the stored weekday
									// is 1 (Monday) to 7 (Sunday), so 7 is taken as 0.
									if( (week % 7 != cal.get(Calendar.DAY_OF_WEEK)-1)
											|| (Integer.parseInt(lt[0]) != cal.get(Calendar.HOUR_OF_DAY))
											|| (Integer.parseInt(lt[1])<cal.get(Calendar.MINUTE))
											|| (Integer.parseInt(lt[1])-cal.get(Calendar.MINUTE)>intervalTime) ){
										continue;
									}
									delay =  Long.parseLong(lt[1]) - cal.get(Calendar.MINUTE);
								} else if ("monthly".equals(runMode.getLaunchFreq())) {
									// Monthly launchTime is "<day of month> HH:mm"; the day must
									// equal today's DAY_OF_MONTH.
									int day = Integer.parseInt(runMode.getLaunchTime().split(" ")[0]);
									String[] lt = runMode.getLaunchTime()
											.substring(runMode.getLaunchTime().indexOf(" ") + 1, runMode.getLaunchTime().length()).split(":");
									
									if( (day != cal.get(Calendar.DAY_OF_MONTH))
											|| (Integer.parseInt(lt[0]) != cal.get(Calendar.HOUR_OF_DAY))
											|| (Integer.parseInt(lt[1])<cal.get(Calendar.MINUTE))
											|| (Integer.parseInt(lt[1])-cal.get(Calendar.MINUTE)>intervalTime) ){
										continue;
									}
									
									delay = Long.parseLong(lt[1]) - cal.get(Calendar.MINUTE);
								}
								// Minutes to seconds, matching the TimeUnit.SECONDS used when
								// scheduling.
								delay *= 60;
							} else if ("schedule".equals(runMode.getLaunchMode())) {
								// Schedule mode holds a full date and time. It is picked only when
								// not yet past and at most 3 whole minutes ahead; a launch 150000
								// ms away gives a delay of 150 seconds.
								Date lt = DateTimeUtil.convertStrToDate(runMode.getLaunchTime());
								
								if( (cal.getTime().after(lt))
										|| ((lt.getTime()-cal.getTime().getTime())/1000/60 > intervalTime) ){
									continue;
								}
								delay = (lt.getTime() - cal.getTime().getTime()) / 1000;
							}
							
							// Only a non-zero delay schedules a run; a delay left at 0, as when no
							// branch above set it, schedules nothing.
							if( delay != 0 ){
								// One single-thread scheduler per campaign, registered in the map
								// so later passes skip this campaign.
								execService = Executors.newScheduledThreadPool(1);
								Campaign2Bean campaign2Bean = campaignList.get(idx);
								ExecTask eTask = new ExecTask(campaign2Bean, runMode);
								execService.schedule(eTask, delay, TimeUnit.SECONDS);
								putService(campaign2Bean.getCampaignID(), execService);
							}
						}
					} catch (Exception ex) {
						// Any failure for this campaign is written as a failed run log, and the
						// loop moves on to the next campaign.
						instanceLog(campaignList.get(idx).getCampaignID(), ex.getMessage(), (runMode != null && "manual".equals(runMode.getLaunchMode()))?"manual":"auto");
					}
					}
				}
			}
			
			try {
				// 30 seconds between passes; with a 3-minute window, each due launch is seen by
				// about six passes.
				Thread.sleep(sleepTime * 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Saves a failed run record (state "0", group size 0, run by "system") with the given message.
	 * Its own exceptions are printed and not rethrown, so the polling loop keeps going.
	 */
	public static void instanceLog(String camID, String errMsg, String launchMode) {
		try{
			CamSegcRuleRunLog ruleRunLog = new CamSegcRuleRunLog();
			ruleRunLog.setCampaignId(camID);
			ruleRunLog.setId(Long.valueOf(sequenceService.getNewSeq("CAM_SEGC_RULE_RUN_LOG", 1)));
			ruleRunLog.setRunBy("system");
			ruleRunLog.setRunTime(new Date());
			ruleRunLog.setRunMode(launchMode);
			ruleRunLog.setGroupSize(0);
			ruleRunLog.setErrorMsg(errMsg);
			ruleRunLog.setRunState("0");

			camSegcService.segcRunLogSave(ruleRunLog);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Schedules a run one second ahead, tagged with the requesting user. Unlike run(), it does not
	 * check the launch mode, so a campaign in manual mode can be run this way. It does nothing
	 * when a scheduler for the campaign is already present.
	 */
	public static synchronized void manualRunTask(Campaign2Bean bean, String userId){
		CamSegcRuleRunmode runMode = null;
		try{
			//get runmode for campaign
			runMode = camSegcService.getRuleRunMode(bean.getCampaignID());
		} catch (Exception e) {
			// No launch mode is known yet, so null is passed as the log's run mode.
			instanceLog(bean.getCampaignID(), "get runMode Exception:" + e.getMessage(), null);
			return;
		}
		
		ScheduledExecutorService execService = getService(bean.getCampaignID());

		if( execService != null ){
			return;
		}
		
		if (runMode == null || "0".equals(bean.getCampaignStatus())) {
			removeService(bean.getCampaignID());
		} else {
			execService = Executors.newScheduledThreadPool(1);
			ExecTask task = new ExecTask(bean, runMode);
			task.setUserId(userId);
			execService.schedule(task, 1, TimeUnit.SECONDS);
			putService(bean.getCampaignID(), execService);
		}
	}
	
	/**
	 * Does nothing when the campaign has no run mode. Otherwise it runs customer rules first and
	 * then activity rules, folds their results into one customer list, and always saves the run
	 * log together with one SQL record per rule.
	 */
	public static void runRule(Campaign2Bean campaign2Bean, String user) throws Exception{
		CamSegcRuleRunmode runMode = camSegcService.getRuleRunMode(campaign2Bean.getCampaignID());
		
		if( runMode != null ){
			CamSegcRuleRunLog ruleRunLog = new CamSegcRuleRunLog();
			ruleRunLog.setCampaignId(campaign2Bean.getCampaignID());
			// The log ID is taken first so that each SQL record can point back to it through
			// setLogId.
			ruleRunLog.setId(Long.valueOf(sequenceService.getNewSeq("CAM_SEGC_RULE_RUN_LOG", 1)));
			if( user == null ){
				// A null user, as from a scheduled run, is recorded as "system".
				user = "system";
			}
			ruleRunLog.setRunBy(user);
			ruleRunLog.setRunTime(new Date());
			ruleRunLog.setRunMode("manual".equals(runMode.getLaunchMode())?"manual":"auto");
			
			List<CamSegcRuleRunSql> runSqls = new ArrayList<CamSegcRuleRunSql>();
			CamSegcRuleRunSql sqlBean = null;
			List<String> custList = new ArrayList<String>();
			try{
				List<CamSegcCustRule> custRuleList = parseCustRule(campaign2Bean);
				List<CamSegcActivityRule> activityRuleList = parseActivityRule(campaign2Bean);
				
				// Counts every rule so that one preloaded block of IDs covers all SQL records; 3
				// customer rules and 2 activity rules reserve 5 IDs.
				int seqNum = 0;
				if( custRuleList != null ){
					seqNum = custRuleList.size();
				}

				if( activityRuleList != null ){
					seqNum += activityRuleList.size();
				}
				
				SequenceBean preloadSeq = null;
				// With no rules, preloadSeq stays null, but both loops below are then skipped.
				if( seqNum > 0 ){
					preloadSeq = sequenceService.getPrLoadingSeq("CAM_SEGC_RULE_RUN_SQL", seqNum);
				}

				List<String> result = null;
				// Each rule's connector tells how it joins the list built so far: AND keeps the
				// intersection, and anything else adds the IDs not yet present. For example, [A,B]
				// followed by an AND rule returning [B,C] gives [B], and then a rule returning [C]
				// gives [B,C].
				if( custRuleList != null && custRuleList.size() > 0 ){
					for( int iIdx=0; iIdx<custRuleList.size(); iIdx++ ){
						sqlBean = new CamSegcRuleRunSql();
						sqlBean.setLogId(ruleRunLog.getId());
						try{
							sqlBean.setId(Long.valueOf(preloadSeq.next(1)));
							sqlBean.setRuleId(custRuleList.get(iIdx).getId());
							sqlBean.setRunTime(new Date());
							sqlBean.setRuleType(0);
							sqlBean.setRunBy(user);
							sqlBean.setSqlContent(custRuleList.get(iIdx).getRunSQL());
							// Position across both loops, starting at 1, so activity rules
							// continue the numbering after the customer rules.
							sqlBean.setSeqNum(runSqls.size() + 1);
							
							result = camSegcService.getRuleData(custRuleList.get(iIdx).getRunSQL());
							
							if( result != null ){
								sqlBean.setGroupSize(result.size());
								
								if( iIdx == 0 || !"AND".equals(custRuleList.get(iIdx).getConnector()) ){
									result.removeAll(custList);
									custList.addAll(result);
								} else {
									custList.retainAll(result);
								}
							} else {
								sqlBean.setGroupSize(0);
							}
							
							sqlBean.setRunState("1");
						} catch( Exception e ){
							sqlBean.setErrorMsg(e.getMessage());
							sqlBean.setRunState("0");
						}						
						runSqls.add(sqlBean);
					}
				}
				
				// Activity rules use the same union and intersection, applied to the list left by
				// the customer rules.
				if( activityRuleList != null && activityRuleList.size() > 0 ){
					for( int iIdx=0; iIdx<activityRuleList.size(); iIdx++ ){
						sqlBean = new CamSegcRuleRunSql();
						sqlBean.setLogId(ruleRunLog.getId());
						try{
							sqlBean.setId(Long.valueOf(preloadSeq.next(1)));
							sqlBean.setRuleId(activityRuleList.get(iIdx).getId());
							sqlBean.setRunTime(new Date());
							sqlBean.setRuleType(1);
							sqlBean.setRunBy(user);
							sqlBean.setSqlContent(activityRuleList.get(iIdx).getRunSQL());
							sqlBean.setSeqNum(runSqls.size() + 1);
							
							result = camSegcService.getRuleData(activityRuleList.get(iIdx).getRunSQL());
							
							if( result != null  ){
								sqlBean.setGroupSize(result.size());
								
								// An isAttended of "0" selects customers who did not take part:
								// the result becomes the current custList minus those participants
								// (all of custList when nobody took part).
								if( "0".equals(activityRuleList.get(iIdx).getIsAttended())){
										List<String> tempList = new ArrayList<String>(custList);
										tempList.removeAll(result);
										result = tempList;
								}
								// Only when there are no customer rules does the first activity
								// rule seed the list directly; otherwise its own connector
								// decides.
								if( iIdx == 0 && (custRuleList==null||custRuleList.size()==0) ){
									custList.addAll(result);
								} else if( !"AND".equals(activityRuleList.get(iIdx).getConnector()) ){
									result.removeAll(custList);
									custList.addAll(result);
								} else {
									custList.retainAll(result);
								}
							} else {
								sqlBean.setGroupSize(0);
							}
							
							sqlBean.setRunState("1");
						} catch( Exception e ){
							sqlBean.setErrorMsg(e.getMessage());
							sqlBean.setRunState("0");
						}
						runSqls.add(sqlBean);
					}
				}
				
				// The run is marked state "1" even if single statements failed, and the message
				// field carries "batchNum=" followed by a new TBL_BATCH_NUM sequence value.
				ruleRunLog.setGroupSize(custList.size());
				String batchNum = sequenceService.getNewSeq("TBL_BATCH_NUM",1);
				ruleRunLog.setErrorMsg(new StringBuilder("batchNum=").append(batchNum).toString());
				ruleRunLog.setRunState("1");

				// An empty customer list produces no batch work; the chain sets parameters, then
				// services, then calls work().
				if( custList.size() > 0 ){
					Campaign2TaskUtil.instance()
					.initParam(batchNum, user, campaign2Bean, custList)
					.initService(sequenceService, jdbcService, campaign2Service)
					.work();
				}
			} catch(Exception ex){
				// A failure while parsing rules, taking sequences or doing the batch work marks
				// the whole run failed, keeping the SQL records gathered so far.
				ruleRunLog.setRunState("0");
				ruleRunLog.setErrorMsg(ex.getMessage());
				ex.printStackTrace();
			} finally{
				// Saves the log even after a failure; an exception from this save is not caught
				// here and leaves runRule.
				ruleRunLog.setRunSqls(runSqls);
				camSegcService.segcRunLogSave(ruleRunLog);
			}
		}
	}
	
	/**
	 * Loads the default and then the cust rules. It maps each segment item ID to its item, with
	 * field and table attached, finds the customer primary key field, and maps each table ID to
	 * the field linking it to TBL_CUSTOMER. It then stores one SQL statement on every rule.
	 */
	public static List<CamSegcCustRule> parseCustRule(Campaign2Bean campaign2Bean) throws Exception{
		List<CamSegcCustRule> custRuleList = camSegcService.getCustRule(campaign2Bean.getCampaignID(), ruleType_default);
		custRuleList.addAll(camSegcService.getCustRule(campaign2Bean.getCampaignID(), ruleType_cust));

		if( custRuleList == null || custRuleList.size() == 0){
			return custRuleList;
		}
		
		List<CamSegcTable> segcTables = camSegcService.getSegcTable();
		DFL2TableBean tableBean = null;
		DFL2FieldBean fieldBean = null;
		DFL2FieldBean custPkField = null;
		List<CamSegcItem> itemList = null;
		Map<Long, CamSegcItem> itemTableMap = new HashMap<Long, CamSegcItem>();
		Map<Long, DFL2FieldBean> refTblMap = new HashMap<Long,DFL2FieldBean>();
		if( segcTables != null && segcTables.size() > 0 ){
			// Collects the segment table IDs, so tables 3 and 7 give "3,7," before the trailing
			// comma is cut.
			String tblIds = "";
			for( int iTabIdx=0; iTabIdx<segcTables.size(); iTabIdx++ ){
				tblIds += segcTables.get(iTabIdx).getTableId() + ",";
				tableBean = dfl2DataService.getTableBeanByID(segcTables.get(iTabIdx).getTableId());
				if( tableBean != null ){
					segcTables.get(iTabIdx).setTableBean(tableBean);
					
					itemList = camSegcService.getSegcItems(segcTables.get(iTabIdx).getId());
					if( itemList != null && itemList.size() > 0 ){
						for( int iItemIdx=0; iItemIdx<itemList.size(); iItemIdx++ ){
							fieldBean = dfl2DataService.getFieldBeanByID(itemList.get(iItemIdx).getFieldId());
							if( fieldBean != null ){
								itemList.get(iItemIdx).setFieldBean(fieldBean);
								itemList.get(iItemIdx).setCamSegcTable(segcTables.get(iTabIdx));
								itemTableMap.put(itemList.get(iItemIdx).getId(), itemList.get(iItemIdx));
							
								// The customer key field is taken once, from the first
								// TBL_CUSTOMER item whose field is found.
								if(("TBL_CUSTOMER".equals(tableBean.getTableCode())) && custPkField==null ){
									custPkField = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
								}
							}
						}
					}
				}
			}
			
			tblIds = tblIds.substring(0, tblIds.length()-1);
			
			// Fetches the reference fields between TBL_CUSTOMER and the collected tables.
			List<DFL2FieldBean> refList =  camSegcService.getRefFieldList("TBL_CUSTOMER", tblIds);
			
			// Keyed by table ID, so a later reference field for the same table replaces an earlier
			// one.
			for( int idx=0;idx<refList.size(); idx++ ){
				refTblMap.put(refList.get(idx).getTableID(), refList.get(idx));
			}
		}
			
		CamSegcItem tempIm = null;
		CamSegcCustRule custRule = null;
		
		String tableCode=null;
        String runSQL = null;
        
        for( int iIdx=0; iIdx<custRuleList.size(); iIdx++ ){
        	custRule = custRuleList.get(iIdx);
        	
        	// A rule's criteria ID is the ID of the segment item it tests.
        	tempIm = itemTableMap.get(custRule.getCriteriaId());
        	
        	/*
        	 * builds: select distinct mainTbl.<customer pk> from TBL_CUSTOMER as mainTbl
        	 *  	[left join <rule table> as refTbl on mainTbl.<ref field> = refTbl.<field>]
        	 *  	where <criteria field> <condition>
        	 */
        	tableCode = tempIm.getCamSegcTable().getTableBean().getTableCode();
        	
        	// A rule on the customer table filters it directly. For key CUST_ID, field AGE,
        	// operator greaterThan, type number and value 30, this gives "... as mainTbl where
        	// mainTbl.AGE  > 30".
        	if( "TBL_CUSTOMER".equals(tableCode) ){
        		runSQL = MessageFormat.format("select distinct mainTbl.{0} from {1} as mainTbl where mainTbl.{2} {3}", 
        				new Object[]{custPkField.getFieldCode(),"TBL_CUSTOMER",tempIm.getFieldBean().getFieldCode(),
        				setValByOperator(custRule.getOperator(),tempIm.getFieldBean().getDataType(),custRule.getRefValues())});
        	} else {
        		// For other tables, the reference field's refRelaFieldCode is the customer-side
        		// column of the join and its fieldCode is the rule-table column.
        		fieldBean = refTblMap.get(tempIm.getCamSegcTable().getTableId());
        		
        		runSQL = MessageFormat.format("select distinct mainTbl.{0} from {1} as mainTbl left join {2} as refTbl on mainTbl.{3}=refTbl.{4}  where refTbl.{5} {6}",
    				new Object[]{custPkField.getFieldCode(),"TBL_CUSTOMER",
    				tempIm.getCamSegcTable().getTableBean().getTableCode(),fieldBean.getRefRelaFieldCode(),
    				fieldBean.getFieldCode(),tempIm.getFieldBean().getFieldCode(),
    				setValByOperator(custRule.getOperator(),tempIm.getFieldBean().getDataType(),custRule.getRefValues())});
        	}
        	
        	custRule.setRunSQL(runSQL);
        }
		
		return custRuleList;
	}
	
	/**
	 * Each activity rule gets the same base query, distinct t.CUST_ID from CAMPAIGN2_TASK joined
	 * to TBL_INTERACTION_TASK_RELA and TBL_INTERACTIONS, plus a where clause built from that
	 * rule's campaign, time, status, channel and direction fields.
	 */
	public static List<CamSegcActivityRule> parseActivityRule(Campaign2Bean campaign2Bean) throws Exception{
		final String cust = "CUST_ID";
		
		List<CamSegcActivityRule> activityRuleList = camSegcService.getActivityRule(campaign2Bean.getCampaignID());
		
		if( activityRuleList == null || activityRuleList.size() == 0){
			return activityRuleList;
		}

		final String mainTble = "CAMPAIGN2_TASK t";
        final String lTbl = "left join TBL_INTERACTION_TASK_RELA re on t.TASK_ID = re.TASK_ID";
        final String lTbl1 = "left join TBL_INTERACTIONS i on i.INTERACTION_ID = re.INTERACTION_ID";
		
		final String sqlSelect = "select distinct t." + cust + " from ";
		
		final String sqlCriteriaSelect = "where";
		
		// The base ends in a space, so appending "where ..." at the end yields valid text.
		String sqlCmd = sqlSelect + mainTble + " " + lTbl + " " + lTbl1 + " ";
		
		CamSegcActivityRule activityRule = null;
		
		String[] paramArr = null;

		for( int iRuleIdx=0; iRuleIdx<activityRuleList.size(); iRuleIdx++ ){
			activityRule = activityRuleList.get(iRuleIdx);
			
			String runSQL = sqlCriteriaSelect;

			//0.get ref_campaign_id from activityRule
			paramArr = activityRule.getRefCcampaignId().split(",");
			// The campaign condition always comes first because every later condition starts with
			// "and". One ID gives an equality, and "C1,C2" gives t.CAMPAIGN_ID in ('C1','C2').
			if( paramArr != null && paramArr.length != 0 ){
				if( paramArr.length == 1 ){
					runSQL += " t.CAMPAIGN_ID = '" + escapeSql(activityRule.getRefCcampaignId()) + "' ";
				} else if(paramArr.length >= 2){
					runSQL += " t.CAMPAIGN_ID in (" + setParameter("text",activityRule.getRefCcampaignId()) + ")";
				}
			}
			
			//1. scope with time format
			if( "1".equals(activityRule.getTimeFormat()) ){
				// Time format "1" is an absolute range; both bounds go through the
				// database-specific date conversion.
				runSQL += " and i.PROCESS_TIME >= " + SmartCRMAppContext.getDbConvert().convertDate(activityRule.getFromTime());
				runSQL += " and i.PROCESS_TIME <= " + SmartCRMAppContext.getDbConvert().convertDate(activityRule.getToTime());
			} else if( "2".equals(activityRule.getTimeFormat())){
				if( !Tools.isBlank(activityRule.getFromTime()) ){
					// Time format "2" is a relative value split on dots: the second part is an
					// amount and the third a unit M, H or D, and the first part is not read.
					// ".30.D" sets an upper bound of now minus 30 days.
					String[] formTime = activityRule.getFromTime().split("\\.");
					
					// An empty amount, as in "A..M", adds no time condition.
					if( formTime[1].trim().length() > 0 ){
						// The minus sign turns the amount into a step back in time; "30" becomes
						// -30.
						int timeVal = Integer.parseInt("-" + formTime[1]);
						
						Calendar cal = Calendar.getInstance();

		    			if( "M".equals(formTime[2]) ){
		    				cal.add(Calendar.MINUTE, timeVal);
		    			} else if( "H".equals(formTime[2]) ){
		    				cal.add(Calendar.HOUR_OF_DAY, timeVal);
		    			} else if( "D".equals(formTime[2]) ){
		    				cal.add(Calendar.DAY_OF_MONTH, timeVal);
		    			}
						
		    			// Only an upper bound is added, so the rule selects interactions at least
		    			// that old; an unknown unit leaves the bound at the current time.
		    			runSQL += " and i.PROCESS_TIME <= " + SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(cal.getTime()));
					}
				}
			}
			
			//2. +scope with task status
			if( !Tools.isBlank(activityRule.getInterStatus()) ){
				// Status, channel and direction all follow the campaign pattern: one value gives
				// an equality, and several comma-separated values give an IN list.
				paramArr = activityRule.getInterStatus().split(",");
				if( paramArr != null && paramArr.length != 0 ){
					if( paramArr.length == 1 ){
						runSQL += " and t.TASK_STATUS = '" + escapeSql(activityRule.getInterStatus()) + "'";
					} else if(paramArr.length >= 2){
						runSQL += " and t.TASK_STATUS in (" + setParameter("text",activityRule.getInterStatus()) + ")";
					}
				}
			}
			
			//3. +scope with channel
			if( !Tools.isBlank(activityRule.getInterChan()) ){
				paramArr = activityRule.getInterChan().split(",");
				if( paramArr != null && paramArr.length != 0 ){
					if( paramArr.length == 1 ){
						runSQL += " and i.INTERACTION_TYPE = '" + escapeSql(activityRule.getInterChan()) + "'";
					} else if(paramArr.length >= 2){
						runSQL += " and i.INTERACTION_TYPE in (" + setParameter("text",activityRule.getInterChan()) + ")";
					}
				}
			}
			
			//4. +scope with communication direction
			if( !Tools.isBlank(activityRule.getInterDir()) ){
				paramArr = activityRule.getInterDir().split(",");
				if( paramArr != null && paramArr.length != 0 ){
					if( paramArr.length == 1 ){
						runSQL += " and i.INTERACTION_DIR = '" + escapeSql(activityRule.getInterDir()) + "'";
					} else if(paramArr.length >= 2){
						runSQL += " and i.INTERACTION_DIR in (" + setParameter("text",activityRule.getInterDir()) + ")";
					}
				}
			}
			
			// The final statement is the shared base followed by this rule's where clause.
			activityRule.setRunSQL(sqlCmd + runSQL);
		}

		return activityRuleList;
	}
	
	/**
	 * The named operators map to fixed SQL. include always quotes its value, whatever the data
	 * type. in strips one leading and one trailing comma, so ",a,b," with type text gives " in
	 * ('a','b')". An unsupported operator throws IllegalArgumentException, which leaves
	 * parseCustRule and fails the whole run in runRule.
	 */
	private static String setValByOperator(String operator,String dataType,String refVal){
        // maps a rule operator to its SQL condition; other comparison operators are used as given
        String result = null;
        if("equal".equals(operator)){
        	result = " = " + setParameter(dataType,refVal);
        } else if("greaterThan".equals(operator)){
        	result = " > " + setParameter(dataType,refVal);
        } else if("greaterEqual".equals(operator)){
        	result = " >= " + setParameter(dataType,refVal);
        } else if("lessEqual".equals(operator)){
        	result = " <= " + setParameter(dataType,refVal);
        } else if("lessThan".equals(operator)){
        	result = " < " + setParameter(dataType,refVal);
        } else if("notEqual".equals(operator)){
        	result = " <> " + setParameter(dataType,refVal);
        } else if("include".equals(operator)){
        	result = " like '%" + escapeSql(refVal) + "%'";
        } else if("in".equals(operator)){
        	if( refVal.startsWith(",") ){
        		refVal = refVal.substring(1, refVal.length());
        	}
        	if( refVal.endsWith(",") ){
        		refVal = refVal.substring(0, refVal.length() - 1);
        	}
        	
        	result = " in  (" + setParameter(dataType,refVal) + ")";
        } else {
        	if( operator == null || !COMPARISON_OPERATOR.matcher(operator).matches() ){
        		throw new IllegalArgumentException("Unsupported operator: " + operator);
        	}
        	result = " " + operator.trim() + " " + setParameter(dataType,refVal);
        }
        
        return result;
	}
	
    /**
     * number values are checked and then inserted unquoted, so "1,2" can fill an IN list. datetime
     * goes through the database date conversion. text quotes each comma-separated part, so "a,O'B"
     * becomes 'a','O''B'. Any other type becomes a single quoted value.
     */
    private static String setParameter(String dataType,String value){
        String result = null;
        if("number".equals(dataType)){
        	checkNumbers(value);
        	result = value;
        } else if("datetime".equals(dataType)){
    		result = SmartCRMAppContext.getDbConvert().convertDate(value);
        } else if("text".equals(dataType)){
        	String strRetValue = "";
        	String[] arrValue = value.split(",");
        	for( int iIdx=0; iIdx<arrValue.length; iIdx++ ){
        		strRetValue += "'" + escapeSql(arrValue[iIdx]) + "',";
        	}
        	
        	if( strRetValue.endsWith(",") ){
        		strRetValue = strRetValue.substring(0, strRetValue.length()-1);
        	}
        	result = strRetValue;
        } else {
        	result = "'"+escapeSql(value)+"'";
        }
        return result;
    }

    // each comma-separated entry of a numeric value must be a number
    private static void checkNumbers(String value){
        // A null value passes unchecked.
        if( value == null ){
        	return;
        }
        for( String part : value.split(",") ){
        	// BigDecimal throws NumberFormatException for a part that is not a number. Parts are
        	// trimmed only for this check, so "1, 2" passes and is inserted with its space.
        	new BigDecimal(part.trim());
        }
    }

    // doubles single quotes so a value cannot end its SQL string literal
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
}
