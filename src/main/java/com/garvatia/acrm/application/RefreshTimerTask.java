/*
 * Timer callback that ApplicationInit schedules every 10 seconds. It walks the schedule task list
 * held by SmartCRMAppContext, loads the class of each task whose period has passed by name as a
 * ScheduleTask, runs it, then stores the start time on the bean and persists it through
 * IConfigService.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;

import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 定时执行系统的定期任务
 */
public class RefreshTimerTask extends TimerTask {

	private static Logger logger = Logger.getLogger(RefreshTimerTask.class);
	
    /**
     * 构造函数
     */
    public RefreshTimerTask() {}

    /**
     * 轮询执行列表中的task
     */
    public void run() {
    	IConfigService configService = (IConfigService)SpringContextUtil.getBean("configService");
    	Date curTime = new Date();
    	if ( SmartCRMAppContext.getAppContext().getScheduleTaskList()!=null && SmartCRMAppContext.getAppContext().getScheduleTaskList().size() >0 ) {
    		for(int i=0 ; i <SmartCRMAppContext.getAppContext().getScheduleTaskList().size() ; i++) {
    			ScheduleTaskBean scheduleTask = SmartCRMAppContext.getAppContext().getScheduleTaskList().get(i);
    			boolean bRunFlag = false;
    			// A task that has never run starts on the first tick.
    			if ( scheduleTask.getLastRunTime() ==null ) {
    				bRunFlag = true;
    			}
    			else {
	    			// Whole seconds, truncated. Example: last run 10:00:00, now 10:05:00.9, period
	    			// 300 gives 300, which is not > 300, so the task waits for the next tick 10 s
	    			// later (310 > 300).
	    			long lDuration = (curTime.getTime() - scheduleTask.getLastRunTime().getTime())/1000;
	    			if (lDuration >scheduleTask.getTaskPeriod().intValue() ){
	    				bRunFlag = true;
	    			}
    			}
    			if ( bRunFlag ) {
    				try {
    					// A new instance is made for each run. The class needs a no-arg
    					// constructor and must extend ScheduleTask, otherwise the exception is
    					// caught below.
    					Class c = Class.forName(scheduleTask.getTaskClassName());    					
    					ScheduleTask object = (ScheduleTask)c.newInstance();
    					Date startTime = new Date();
    					object.run(scheduleTask);
    					Date endTime = new Date();
    					//修改上次执行时间
						scheduleTask.setLastRunTime(startTime);
						configService.updateScheduleTask(scheduleTask);
    				}
    				catch(Exception ex) {
    					// On failure the last run time is left unchanged, so the task is tried
    					// again on the next tick, and the loop goes on to the next task.
    					logger.error(scheduleTask.getTaskClassName() +":" + ex);
    				}
    			}
    		}
    	}
    }
}
