/*
 * Keeps in-memory queues of call tasks for one campaign and hands them out one at a time to agents
 * identified by user ID. Three sources feed dispatch: a pool shared by all users, each user's own
 * new tasks, and each user's appointments due by the end of today. Each source is refilled from
 * the campaign service in pages of up to 1000 when it runs empty, and each task is re-read from
 * the service before it is handed out. When quotas are on, a shared quota map limits how many
 * tasks of one quota key may be out at once, and a key's remaining tasks are disabled in the
 * database once its finished count reaches its amount. Per-user lock objects guard the personal
 * lists and a separate lock guards the pool; the map of one ongoing task per user is cleared
 * whenever that user asks for or submits a task.
 */
package com.garvatia.acrm.campaign2.taskmanager;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2QuotaBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TaskController2 implements Serializable {
	private static final long serialVersionUID = -2073451408345584161L;
    private final Logger logger = Logger.getLogger(TaskController2.class);
	
    private ICampaign2Service campaignService=null;
    private IDFL2FormService dfl2FormService=null;
    private IJDBCService  jdbcService=null;
    private Campaign2Bean campaign=null;
    private List<Campaign2Bean> campaignList=null;//For Campaign Task Service 1 Element
    /**
     * Set only in the constructor, when the quota percent lies strictly between 0 and 100; it
     * switches on every quota check below.
     */
    private boolean bQuotaFlag=false;
    /**
     * Holds only quotas not yet met, keyed by quota key; null while bQuotaFlag is false. It is
     * shared by all users, and the dispatch checks lock on the map itself.
     */
    private Map<String,Campaign2QuotaBean> quotaMap=null;
    /**
     * Sort items of the campaign's data form, passed to both new-task queries; stays null when the
     * campaign has no data form ID.
     */
    private List<DFL2FormSortItemBean> orderItemList=null;
    
    private List<Campaign2TaskBean> poolNewTaskList=null;//新任务池
    private Map<String,List<Campaign2TaskBean>> personalNewTaskList=null;//个人新任务池
    private Map<String,List<Campaign2TaskBean>> personalAppointTaskList=null;//个人预约任务
    /**
     * Removing a user's entry also frees the online slot its quota key held, through
     * decreaseOnlineTaskCount.
     */
    private Map<String,Campaign2TaskBean> ongoingTaskMap=null;//进行中任务(一个坐席接续完成后才允许加载新任务)
    
    /**
     * One zero-length array per user, used only as a monitor around that user's two task lists.
     */
    private Map<String,byte[]> personaTaskLockMap=null;
    /**
     * Monitor for poolNewTaskList, which all users draw from.
     */
    private byte[] poolTaskLock=null;
    
	/**
	 * The services come from the Spring context by bean name, and the campaign is wrapped in a
	 * one-element list because the service queries take a list of campaigns.
	 */
	public TaskController2(Campaign2Bean campaign) {
		this.campaignService=(ICampaign2Service)SpringContextUtil.getBean("campaign2Service");
		this.jdbcService=(IJDBCService)SpringContextUtil.getBean("jdbcService");
		this.dfl2FormService=(IDFL2FormService)SpringContextUtil.getBean("dfl2FormService");
		
		this.campaign=campaign;
		this.campaignList=new ArrayList<Campaign2Bean>();
		this.campaignList.add(campaign);
		
		this.poolNewTaskList=new ArrayList<Campaign2TaskBean>();
		this.personalNewTaskList=Collections.synchronizedMap(new HashMap<String,List<Campaign2TaskBean>>());
		this.personalAppointTaskList=Collections.synchronizedMap(new HashMap<String,List<Campaign2TaskBean>>());
		this.ongoingTaskMap=Collections.synchronizedMap(new HashMap<String,Campaign2TaskBean>());
		
		this.personaTaskLockMap=Collections.synchronizedMap(new HashMap<String,byte[]>());
		this.poolTaskLock=new byte[0];

		// A failure loading quotas or sort items is only logged, so the controller can still be
		// built with an empty quota map or a null orderItemList.
		try{
			// For example, a percent of 50 turns quotas on, while 0 or 100 leaves them off and
			// quotaMap null.
			if(campaign.getQuotaPercent()!=null && campaign.getQuotaPercent().intValue()>0 && campaign.getQuotaPercent().intValue()<100){
				this.bQuotaFlag=true;
				this.quotaMap=Collections.synchronizedMap(new HashMap<String,Campaign2QuotaBean>());
				List<Campaign2QuotaBean> quotaList=campaignService.getNotMeetQuotaList(campaign.getCampaignID());
				if(quotaList!=null && quotaList.size()>0){
					for(int i=0;i<quotaList.size();i++){
						Campaign2QuotaBean quotaObj=quotaList.get(i);
						this.quotaMap.put(quotaObj.getQuotaKey(), quotaObj);
					}
				}
			}
			if(campaign.getDataFormID()!=null){
				this.orderItemList=dfl2FormService.getFormSortItemList(campaign.getDataFormID());
			}
		}
		catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Synchronized on the controller, the same monitor as submitTask, modifyTask, assignTask and
	 * unAssignTask, but not the dispatch methods. After it runs, the lists and the lock map are
	 * null, so it belongs at the end of the controller's life.
	 */
	public synchronized void clearData(){
		if(quotaMap!=null && quotaMap.size()>0){
			List<String> quotaKeyList=new ArrayList<String>(quotaMap.keySet());
			for(int iQuotaKeyIdx=0;iQuotaKeyIdx<quotaKeyList.size();iQuotaKeyIdx++){
				quotaMap.remove(quotaKeyList.get(iQuotaKeyIdx));
			}			
			quotaMap.clear();
		}
		poolNewTaskList.clear();
		poolNewTaskList=null;
		
		List<String> keyList=new ArrayList<String>(personalAppointTaskList.keySet());
		for(int idx=0;idx<keyList.size();idx++){
			String userID=keyList.get(idx);
			List<Campaign2TaskBean> taskList=personalAppointTaskList.get(userID);
			if(taskList!=null){
				taskList.clear();
				taskList=null;
			}					
			personalAppointTaskList.remove(userID);			
		}
		personalAppointTaskList.clear();
		personalAppointTaskList=null;
		
		keyList=new ArrayList<String>(personalNewTaskList.keySet());
		for(int idx=0;idx<keyList.size();idx++){
			String userID=keyList.get(idx);
			List<Campaign2TaskBean> taskList=personalNewTaskList.get(userID);
			if(taskList!=null){
				taskList.clear();
				taskList=null;
			}					
			personalNewTaskList.remove(userID);			
		}
		personalNewTaskList.clear();
		personalNewTaskList=null;

		if(ongoingTaskMap!=null && ongoingTaskMap.size()>0){
			ongoingTaskMap.clear();
			ongoingTaskMap=null;
		}		
		
		personaTaskLockMap.clear();
		personaTaskLockMap=null;
		
		poolTaskLock=null;
	}
	
	/**
	 * Returns at once for a user with no lock; only getPersonalAppointTask and getPersonalNewTask
	 * create one, so a user who only drew from the pool keeps any ongoing entry here.
	 */
	public void clearUserData(String userID)throws Exception{
		if(personaTaskLockMap==null)
			return;
		byte[] lock=personaTaskLockMap.get(userID);
		if(lock!=null){
			synchronized(lock){
				List<Campaign2TaskBean> taskList=null;
				if(personalNewTaskList!=null){
					taskList=personalNewTaskList.get(userID);
					if(taskList!=null){
						taskList.clear();
						taskList=null;
					}					
					personalNewTaskList.remove(userID);
				}
				
				if(personalAppointTaskList!=null){
					taskList=personalAppointTaskList.get(userID);
					if(taskList!=null){						
						taskList.clear();
						taskList=null;
					}					
					personalAppointTaskList.remove(userID);
				}
				
				// Releasing the ongoing task gives back the quota slot it took in
				// validateTaskQuotaKey.
				if(ongoingTaskMap!=null && ongoingTaskMap.size()>0){
					Campaign2TaskBean taskBean=ongoingTaskMap.get(userID);
					if(taskBean!=null && taskBean.getQuotaKey()!=null && taskBean.getQuotaKey().length()>0){
						if(quotaMap!=null && quotaMap.size()>0){
							Campaign2QuotaBean quota=quotaMap.get(taskBean.getQuotaKey());
							if(quota!=null)
								quota.decreaseOnlineTaskCount();
						}
					}
					ongoingTaskMap.remove(userID);
				}
			}
			// The lock is dropped after its monitor is left; the next personal dispatch for this
			// user creates a fresh one.
			personaTaskLockMap.remove(userID);
			lock=null;
		}
	}
	
	/** The lock of one user's task lists, made on first use; looked up and made under the map's lock. */
	private byte[] getPersonalTaskLock(String userID){
		synchronized(personaTaskLockMap){
			byte[] lock=personaTaskLockMap.get(userID);
			if(lock==null){
				lock=new byte[0];
				personaTaskLockMap.put(userID, lock);
			}
			return lock;
		}
	}
	
	/**
	 * isTaskCanBeDispathed runs first and releases the user's previous ongoing task, even when
	 * this call then returns null.
	 */
	public Campaign2TaskBean getPersonalAppointTask(String userID)throws Exception{
		if(!isTaskCanBeDispathed(userID))
			return null;	
		byte[] lock=getPersonalTaskLock(userID);
		
		synchronized(lock){
			List<Campaign2TaskBean> taskList=personalAppointTaskList.get(userID);//Get Last Load Task
			if(taskList==null || taskList.size()==0){
				// The refill asks first for the user's appointments, then, only if there are none,
				// for due-time tasks, both limited to the end of today.
				Pager pager=new Pager();
				pager.setCurrentPage(1);
				pager.setPageSize(1000);
				
				// Today's date in yyyy-MM-dd followed by 23:59:59, so both queries reach to the
				// end of the current day.
				String strDueTime=DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd")+" 23:59:59";
				List<Campaign2TaskBean>  taskBeanList=campaignService.getUserAppointCampaignTasks(campaignList,userID,strDueTime,pager);
				if(taskBeanList==null || taskBeanList.size()==0)
					taskBeanList=campaignService.getDueTimeCampaignTasks(campaignList,userID,strDueTime,pager);
				if(taskBeanList!=null && taskBeanList.size()>0){
					taskList=new ArrayList<Campaign2TaskBean>();
					personalAppointTaskList.put(userID, taskList);
					for(int iTaskBeanIdx=0;iTaskBeanIdx<taskBeanList.size();iTaskBeanIdx++){
						taskList.add(taskBeanList.get(iTaskBeanIdx));					
					}
				}
			}
			if(taskList==null || taskList.size()==0)
				return null;
			
			Campaign2TaskBean taskBean=null;
			// The head is only looked at, not removed, until it is within two minutes of its next
			// call time, so the list must stay ordered by that time. Example: a call set for 10:05
			// checked at 10:02 gives 10:04, which is before 10:05, so null is returned and the
			// task stays queued; checked at 10:03 it is taken.
			while(true){
				taskBean=taskList.get(0);
				long dueTime=taskBean.getNextCallTime().getTime();
				long curTime=new Date().getTime()+2*60*1000;//当前时间为拨打前2分钟
				if(curTime<dueTime) {
					taskBean=null;
					break;
				}
				taskList.remove(0);				
				// The stored task is re-read; if its owner or status changed since the list was
				// loaded, the cached copy is stale and is dropped.
				Campaign2TaskBean oldTaskBean=campaignService.getCampaignTask(taskBean.getTaskID());
				if(!taskBean.getUserID().equals(oldTaskBean.getUserID())
				|| !taskBean.getTaskStatus().equals(oldTaskBean.getTaskStatus())){
					taskBean=null;
					if(taskList.size()==0)
						break;
					continue;
				}
					
				// With quotas on, a task whose quota key has no free slot is dropped and the loop
				// moves on; if the last task fails, null is returned.
				if(!bQuotaFlag) break;
				if(validateTaskQuotaKey(taskBean))
					break;
				else if(taskList.size()==0){
					taskBean=null;
	        		break;
	        	}	
			}
			if(taskBean!=null){
				// The task is only recorded as ongoing and logged as "surveyload"; its stored
				// owner and status are not changed here.
				ongoingTaskMap.put(userID, taskBean);
				String actionRemark=userID+" load personal appoint task";
				campaignService.addCampaignTaskLog(taskBean,taskBean.getTaskStatus(),"surveyload",userID,actionRemark);				
			}
			return taskBean;
		}   	
	}
	
	/**
	 * Works like getPersonalAppointTask, but queries this user's tasks with status "2" and data
	 * "1", ordered by the form's sort items and filtered by quotaMap, and has no time gate.
	 */
	public Campaign2TaskBean getPersonalNewTask(String userID)throws Exception{
		if(!isTaskCanBeDispathed(userID))
			return null;	
		byte[] lock=getPersonalTaskLock(userID);
		
		synchronized(lock){
			List<Campaign2TaskBean> taskList=personalNewTaskList.get(userID);//Get Last Load Task
			if(taskList==null || taskList.size()==0){
				List<Campaign2Bean> campaignList=new ArrayList<Campaign2Bean>();
				campaignList.add(this.campaign);//当前坐席只能拨打当前活动的数据
				Pager pager=new Pager();
				pager.setCurrentPage(1);
				pager.setPageSize(1000);				
				
				String searchStatus="2",searchData="1";//Search New Task
				List<Campaign2TaskBean> taskBeanList=campaignService.getCampaignTaskList(campaignList,
						searchStatus, searchData, userID,
						null,null,null,null,
						null,null,null,null,null,
						null,orderItemList, quotaMap,pager);
				if(taskBeanList!=null && taskBeanList.size()>0){
					taskList=new ArrayList<Campaign2TaskBean>();
					personalNewTaskList.put(userID, taskList);
					for(int iTaskBeanIdx=0;iTaskBeanIdx<taskBeanList.size();iTaskBeanIdx++){
						taskList.add(taskBeanList.get(iTaskBeanIdx));					
					}
				}	
			}
			if(taskList==null || taskList.size()==0)
				return null;
			
			Campaign2TaskBean taskBean=null;
			while(true){				
				// Unlike the appointment list, each head is removed before it is checked, so any
				// task that fails a check is gone from the cache.
				taskBean=taskList.get(0);
				taskList.remove(0);
				Campaign2TaskBean oldTaskBean=campaignService.getCampaignTask(taskBean.getTaskID());
				if(!taskBean.getUserID().equals(oldTaskBean.getUserID())
				|| !taskBean.getTaskStatus().equals(oldTaskBean.getTaskStatus())){
					taskBean=null;
					if(taskList.size()==0)
						break;
					continue;
				}
				
				if(bQuotaFlag){
					if(validateTaskQuotaKey(taskBean))
						break;
					else if(taskList.size()!=0)
						continue;
					else{
						taskBean=null;
		        		break;
		        	}
				}
				break;
			}			
			
			if(taskBean!=null){
				ongoingTaskMap.put(userID, taskBean);			
				String actionRemark=userID+" load personal new task";
				campaignService.addCampaignTaskLog(taskBean,taskBean.getTaskStatus(),"surveyload",userID,actionRemark);
			}
			return taskBean;
		}   	
	}

	/**
	 * The pool is shared by all users under poolTaskLock and is filled with tasks of status "1"
	 * that have no owner in the query.
	 */
	public Campaign2TaskBean getPoolNewTask(String userID)throws Exception{
		if(!isTaskCanBeDispathed(userID))
			return null;	
		synchronized(poolTaskLock){
			if(poolNewTaskList==null || poolNewTaskList.size()==0){
				Pager pager=new Pager();
				pager.setCurrentPage(1);
				pager.setPageSize(1000);
				List<Campaign2TaskBean>  taskBeanList=campaignService.getCampaignTaskList(campaignList,"1","1",null,
										null,null,null,null,
										null,null,null,null,null,
										null,orderItemList, quotaMap,pager);
				if(taskBeanList!=null && taskBeanList.size()>0)	{
					if(poolNewTaskList==null){
						poolNewTaskList=new ArrayList<Campaign2TaskBean>();
					}
					for(int iTaskBeanIdx=0;iTaskBeanIdx<taskBeanList.size();iTaskBeanIdx++){
						poolNewTaskList.add(taskBeanList.get(iTaskBeanIdx));					
					}
				}				
			}
			if(poolNewTaskList==null || poolNewTaskList.size()==0)
				return null;
			
			Campaign2TaskBean taskBean=null;
			while(true){				
				taskBean=poolNewTaskList.get(0);
				poolNewTaskList.remove(0);
				Campaign2TaskBean oldTaskBean=campaignService.getCampaignTask(taskBean.getTaskID());
				// Only the status is compared, because a pool task has no owner yet to check.
				if(!taskBean.getTaskStatus().equals(oldTaskBean.getTaskStatus())){
					taskBean=null;
					if(poolNewTaskList.size()==0)
						break;
					continue;
				}
				
				if(bQuotaFlag){
					if(validateTaskQuotaKey(taskBean))
						break;
					else if(poolNewTaskList.size()!=0)
						continue;
					else{
						taskBean=null;
		        		break;
		        	}
				}
				break;
			}			
			
			// ongoingTaskMap holds the same bean that is then changed, so the map sees the new
			// owner and status.
			if(taskBean!=null){
				ongoingTaskMap.put(userID, taskBean);
				
				// The clone keeps the before-state, which modifyCampaignTask receives alongside
				// the bean now set to this user with status "2".
				Campaign2TaskBean oldTaskBean=taskBean.cloneMe();
				taskBean.setUserID(userID);
				taskBean.setTaskStatus("2");
				
				String actionRemark=userID+" load pool new task";				
				campaignService.modifyCampaignTask(oldTaskBean,taskBean,"surveyload",userID,actionRemark);
			}
			return taskBean;
		}   	
	}	
	
	/**
	 * Releases the user's ongoing task and its quota slot first, then requeues, counts the quota
	 * and writes the task.
	 */
	public synchronized void  submitTask(String userID,Campaign2TaskBean oldTaskBean,Campaign2TaskBean newTaskBean,boolean bAppointFlag) throws Exception{
		if(ongoingTaskMap!=null && ongoingTaskMap.size()>0){
			Campaign2TaskBean taskBean=ongoingTaskMap.get(userID);
			if(taskBean!=null && taskBean.getQuotaKey()!=null && taskBean.getQuotaKey().length()>0){
				if(quotaMap!=null && quotaMap.size()>0){
					Campaign2QuotaBean quota=quotaMap.get(taskBean.getQuotaKey());
					if(quota!=null)
						quota.decreaseOnlineTaskCount();
				}
			}
			ongoingTaskMap.remove(userID);
		}
		 
		try{  	        			
			// An appointment due before today's end goes back into the user's list and the list is
			// sorted, so getPersonalAppointTask can serve it today without another query. This
			// happens only if the user already has a lock.
			if(bAppointFlag){
				String strTodayEndTime=DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd")+" 23:59:59";
				Date dateTodayEndTime=DateTimeUtil.convertStrToDate(strTodayEndTime);
				if(newTaskBean.getNextCallTime().before(dateTodayEndTime)){
					byte[] lock=personaTaskLockMap.get(userID);
					if(lock!=null){
						synchronized(lock){
							List<Campaign2TaskBean> taskList=personalAppointTaskList.get(userID);
							if(taskList==null){
								taskList=new ArrayList<Campaign2TaskBean>();
								personalAppointTaskList.put(userID, taskList);
							}
							taskList.add(newTaskBean);
							Collections.sort(taskList);
						}
					}
				}
			}
					
			// A submit counts toward its quota only when the new status appears in the campaign's
			// quota status string wrapped in commas, as ",X," inside ",X,Y,".
			if(bQuotaFlag){
				Campaign2QuotaBean quotaBean=quotaMap.get(newTaskBean.getQuotaKey());
				if(quotaBean==null)
					quotaBean=campaignService.getQuota(newTaskBean.getCampaignID(),newTaskBean.getQuotaKey());
				if(quotaBean!=null && this.campaign.getQuotaStatus().contains(","+newTaskBean.getTaskStatus()+",")){
					quotaBean.setQuotaFinished(quotaBean.getQuotaFinished().intValue()+1);
					campaignService.modifyQuota(quotaBean);
					// Example: amount 10 with 9 finished becomes 10 finished, which reaches the
					// amount, so the key's remaining tasks are disabled.
					if(quotaBean.getQuotaFinished().intValue()>=quotaBean.getQuotaAmount().intValue())//如果配额完成数达到目标数量,则隔离当前配额下的所有任务
						unloadQuotaBean(newTaskBean.getQuotaKey());					
				}
			}
			// The task is written after the quota update; any failure is logged and rethrown as a
			// plain Exception carrying only the message.
			campaignService.modifyCampaignTask(oldTaskBean,newTaskBean,"surveysubmit",userID,newTaskBean.getRemark());
		}
		catch(Exception ex){	    				   
			logger.error(ex);
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}	    			
	}
	
	/**
	 * Returns false only when quotas are on and no unmet quota can be loaded, meaning every quota
	 * is met; otherwise it releases the user's ongoing task and returns true.
	 */
	private boolean isTaskCanBeDispathed(String userID)throws Exception{
		if(bQuotaFlag){
			synchronized(quotaMap){
				// An empty map is reloaded from the unmet quotas, which lets quotas reopened
				// elsewhere take part again.
				if(quotaMap.size()==0){
					List<Campaign2QuotaBean> quotaList=campaignService.getNotMeetQuotaList(this.campaign.getCampaignID());
					if(quotaList!=null && quotaList.size()>0){
						for(int i=0;i<quotaList.size();i++){
							Campaign2QuotaBean quotaObj=quotaList.get(i);
							this.quotaMap.put(quotaObj.getQuotaKey(), quotaObj);
						}
					}
				}
			}
			if(quotaMap.size()==0)
				return false;
		}
		
		if(ongoingTaskMap!=null && ongoingTaskMap.size()>0){
			Campaign2TaskBean taskBean=ongoingTaskMap.get(userID);
			if(taskBean!=null && taskBean.getQuotaKey()!=null && taskBean.getQuotaKey().length()>0){
				if(quotaMap!=null && quotaMap.size()>0){
					Campaign2QuotaBean quota=quotaMap.get(taskBean.getQuotaKey());
					if(quota!=null)
						quota.decreaseOnlineTaskCount();
				}
			}
			ongoingTaskMap.remove(userID);
		}
		return true;
	}
	
	/**
	 * Takes one online slot for the task's quota key and returns whether it got one. A key missing
	 * from the map is fetched and cached only if its quota is still open.
	 */
	private boolean validateTaskQuotaKey(Campaign2TaskBean taskBean)throws Exception{
		synchronized(quotaMap){
			boolean bQuotaLoaded=true;
			Campaign2QuotaBean quotaBean=quotaMap.get(taskBean.getQuotaKey());
			if(quotaBean==null){
				bQuotaLoaded=false;
				quotaBean=campaignService.getQuota(taskBean.getCampaignID(),taskBean.getQuotaKey());
			}
			if(quotaBean!=null && quotaBean.getQuotaFinished().intValue()<quotaBean.getQuotaAmount().intValue()){
				if(!bQuotaLoaded){
					this.quotaMap.put(taskBean.getQuotaKey(), quotaBean);
				}
				// Example: amount 10 with 6 finished leaves 4; with 3 online the count rises to 4
				// and true is returned, and with 4 online false is returned.
				int nRemainTaskCount=quotaBean.getQuotaAmount().intValue()-quotaBean.getQuotaFinished().intValue();
				if(quotaBean.getOnlineTaskCount().intValue()<nRemainTaskCount){
					quotaBean.increaseOnlineTaskCount();
					return true;
				}				    			
			}
			return false;
		}
	}
	
	/**
	 * Removes the key from the map, so validateTaskQuotaKey fetches it again, then disables this
	 * campaign's enabled tasks for the key whose status is "1" or "2" or a non-final enabled
	 * status other than "11".
	 */
	private void unloadQuotaBean(String quotaKey)throws Exception{
		this.quotaMap.remove(quotaKey);
		String strSql="UPDATE CAMPAIGN2_TASK SET IS_ENABLED='0'";
		// Single quotes in the key are doubled, as SQL string literals require.
		strSql+=" WHERE CAMPAIGN_ID='"+this.campaign.getCampaignID()+"' AND QUOTA_KEY='"+quotaKey.replace("'","''")+"'";
		strSql+=" AND IS_ENABLED='1'";
		strSql+=" AND (TASK_STATUS='1' OR TASK_STATUS='2'" 
			+" OR  (EXISTS (SELECT STATUS_CODE FROM CAMPAIGN2_TASK_STATUS WHERE CAMPAIGN2_TASK.TASK_STATUS=STATUS_CODE AND IS_FINAL='0' AND STATUS_CODE<>'11' AND is_enabled='1')))";
		jdbcService.executeSQL(strSql);
	}
	
	/**
	 * The reverse of unloadQuotaBean: puts the quota back in the map and re-enables the same set
	 * of tasks.
	 */
	private void reloadQuotaBean(Campaign2QuotaBean quotaBean)throws Exception{
		this.quotaMap.put(quotaBean.getQuotaKey(), quotaBean);
		String strSql="UPDATE CAMPAIGN2_TASK SET IS_ENABLED='1'";
		strSql+=" WHERE CAMPAIGN_ID='"+this.campaign.getCampaignID()+"' AND QUOTA_KEY='"+quotaBean.getQuotaKey().replace("'","''")+"'";
		strSql+=" AND IS_ENABLED='0'";
		strSql+=" AND (TASK_STATUS='1' OR TASK_STATUS='2'" 
			+" OR  (EXISTS(SELECT STATUS_CODE FROM CAMPAIGN2_TASK_STATUS WHERE CAMPAIGN2_TASK.TASK_STATUS=STATUS_CODE AND IS_FINAL='0' AND STATUS_CODE<>'11' AND is_enabled='1')))";
		jdbcService.executeSQL(strSql);
	}	
	
	/**
	 * Quotas change only when the status changes, the old or new status is a counted one, and the
	 * old task has a quota key; moving between two counted statuses changes nothing.
	 */
	public synchronized void modifyTask(Campaign2TaskBean oldTaskBean,Campaign2TaskBean newTaskBean,String actionBy,String actionRemark) throws Exception{
		if(bQuotaFlag 
			&& !newTaskBean.getTaskStatus().equals(oldTaskBean.getTaskStatus())
			&&(this.campaign.getQuotaStatus().contains(","+oldTaskBean.getTaskStatus()+",")
				||this.campaign.getQuotaStatus().contains(","+newTaskBean.getTaskStatus()+","))
			&&oldTaskBean.getQuotaKey()!=null
			&&oldTaskBean.getQuotaKey().length()>0){
			
			Campaign2QuotaBean quotaBean=quotaMap.get(oldTaskBean.getQuotaKey());
			if(quotaBean==null)
				quotaBean=campaignService.getQuota(this.campaign.getCampaignID(),oldTaskBean.getQuotaKey());
			if(quotaBean!=null){
				// Leaving a counted status takes one off the finished count, and if that drops
				// below the amount the key's tasks are enabled again.
				if(this.campaign.getQuotaStatus().contains(","+oldTaskBean.getTaskStatus()+",")
					&& !this.campaign.getQuotaStatus().contains(","+newTaskBean.getTaskStatus()+",")){
					quotaBean.setQuotaFinished(quotaBean.getQuotaFinished().intValue()-1);
					campaignService.modifyQuota(quotaBean);
					if(quotaBean.getQuotaFinished().intValue()<quotaBean.getQuotaAmount().intValue())//重新加载之前被卸载的配额任务
						reloadQuotaBean(quotaBean);					
				}
				else if(this.campaign.getQuotaStatus().contains(","+newTaskBean.getTaskStatus()+",")
					&& !this.campaign.getQuotaStatus().contains(","+oldTaskBean.getTaskStatus()+",")){
					// Entering a counted status adds one, and reaching the amount disables the
					// key's remaining tasks.
					quotaBean.setQuotaFinished(quotaBean.getQuotaFinished().intValue()+1);
					campaignService.modifyQuota(quotaBean);
					if(quotaBean.getQuotaFinished().intValue()>=quotaBean.getQuotaAmount().intValue())//如果配额完成数达到目标数量,则隔离当前配额下的所有任务
						unloadQuotaBean(quotaBean.getQuotaKey());					
				}
			}								
		}
		
		assignTask(newTaskBean,"modify",actionBy,actionRemark);
	}
	
	/**
	 * Re-reads the stored task and, for "assign" or "batchAssign", returns false without writing
	 * when its status is final or the task is disabled. Otherwise it removes the task from
	 * whichever cache holds it, so it is not dispatched again from a stale list, then writes it
	 * and returns true.
	 */
	public synchronized boolean assignTask(Campaign2TaskBean newTaskBean,String actionType,String actionBy,String actionRemark) throws Exception{
		Campaign2TaskBean oldTaskBean=campaignService.getCampaignTask(newTaskBean.getTaskID());//Load Old Task
		if("assign".equals(actionType)||"batchAssign".equals(actionType)) {//Assign or BatchAssign
			boolean bCanAssign=true;
			Campaign2TaskStatusBean statusBean=SmartCRMAppContext.getTaskStatus2(oldTaskBean.getTaskStatus());
			if(statusBean!=null && "1".equals(statusBean.getIsFinal()))//任务提交状态改变了
				bCanAssign=false;
			else if("0".equals(oldTaskBean.getIsEnabled()))//任务的配额限制启用标记改变了
				bCanAssign=false;
			if(!bCanAssign)
				return false;
		}	
		
		// A stored status of "1" means the task can only be cached in the pool; any other status
		// means it can only be in its owner's lists.
		if("1".equals(oldTaskBean.getTaskStatus())){//New Task
			synchronized(poolTaskLock){
				Campaign2TaskBean cacheTask=null;
				for(int iTaskIdx=0;iTaskIdx<poolNewTaskList.size();iTaskIdx++){
					cacheTask=poolNewTaskList.get(iTaskIdx);
					if(cacheTask.getTaskID().equals(oldTaskBean.getTaskID())){
						poolNewTaskList.remove(iTaskIdx);
						break;
					}
					cacheTask=null;
				}
			}			
		}
		else{//from personalNewTaskList and personalAppointTaskList
			// The owner has a lock only after a personal dispatch, and without one there are no
			// personal lists to clean.
			byte[] lock=personaTaskLockMap.get(oldTaskBean.getUserID());
			if(lock!=null){
				synchronized(lock){					
					Campaign2TaskBean cacheTask=null;
					List<Campaign2TaskBean> taskList=personalAppointTaskList.get(oldTaskBean.getUserID());//Get Last Load Task
					if(taskList!=null){
						for(int iTaskIdx=0;iTaskIdx<taskList.size();iTaskIdx++){
							cacheTask=taskList.get(iTaskIdx);
							if(cacheTask.getTaskID().equals(oldTaskBean.getTaskID())){
								taskList.remove(iTaskIdx);
								break;
							}
							cacheTask=null;
						}	
					}
					
					// cacheTask is non-null only when the appointment search found the task, so
					// the new-task list is searched only on a miss.
					if(cacheTask==null){//Not Find
						taskList=personalNewTaskList.get(oldTaskBean.getUserID());//Get Last Load Task
						if(taskList!=null){
							for(int iTaskIdx=0;iTaskIdx<taskList.size();iTaskIdx++){
								cacheTask=taskList.get(iTaskIdx);
								if(cacheTask.getTaskID().equals(oldTaskBean.getTaskID())){
									taskList.remove(iTaskIdx);
									break;
								}
								cacheTask=null;
							}
						}					
					}					
				}
			}
		}
				
		campaignService.modifyCampaignTask(oldTaskBean,newTaskBean,actionType,actionBy,actionRemark);
		return true;
	}
	
	/**
	 * Only the owner's new-task list is cleaned, not the appointment list, before the task is
	 * written with action "unassign".
	 */
	public synchronized void unAssignTask(Campaign2TaskBean oldTaskBean,Campaign2TaskBean newTaskBean,String actionBy,String actionRemark) throws Exception{
		byte[] lock=personaTaskLockMap.get(oldTaskBean.getUserID());
		if(lock!=null){
			synchronized(lock){
				List<Campaign2TaskBean> taskList=personalNewTaskList.get(oldTaskBean.getUserID());//check personalNewTaskList
				if(taskList!=null && taskList.size()>0){
					for(int iTaskIdx=0;iTaskIdx<taskList.size();iTaskIdx++){
						Campaign2TaskBean existTask=taskList.get(iTaskIdx);
						if(existTask.getTaskID().equals(oldTaskBean.getTaskID())){
							taskList.remove(iTaskIdx);
							break;
						}																		
					}
				}
			}
		}
		campaignService.modifyCampaignTask(oldTaskBean,newTaskBean,"unassign",actionBy,actionRemark);	
	}	
	
}
