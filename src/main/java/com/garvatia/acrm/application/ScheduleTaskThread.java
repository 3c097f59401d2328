/*
 * Runnable driving a single task in the standalone runner. It loops: when the period has passed
 * since the last successful start it runs the task, then it waits up to 60 seconds on its own
 * monitor. The loop repeats until the shutdown hook sets isExitRequired. The task class is loaded
 * by name as a ScheduleTask, and the last run time is updated and saved only when run returns
 * true.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class ScheduleTaskThread implements Runnable {

	private static Logger logger = Logger.getLogger(ScheduleTaskThread.class.getName());
	
	private ScheduleTaskBean scheduleTaskBean = null;
	
	private IConfigService configService = null;
	
	/**
	 * Written by the shutdown hook's thread and read by the loop after each wait returns.
	 */
	private boolean isExitRequired = false;
	
	public ScheduleTaskThread ( ScheduleTaskBean scheduleTaskBean , IConfigService configService) {
		this.scheduleTaskBean = scheduleTaskBean;
		this.configService = configService;
		this.isExitRequired = false;
	}
	
	public void setIsExitRequired(Boolean isExitRequired) {
		this.isExitRequired = isExitRequired;
	}
	
	public ScheduleTaskBean getScheduleTaskBean() {
		return this.scheduleTaskBean;
	}

	/**
	 * Must be synchronized because wait requires owning this monitor. The lock is released only
	 * during the wait.
	 */
	public synchronized void run() {
		try
		{
	    	while(! this.isExitRequired ) {
		    	Date curTime = new Date();
		    	boolean bRunFlag = false;
				if ( scheduleTaskBean.getLastRunTime() ==null ) {
					bRunFlag = true;
				}
				else {
					// Example: last run 09:00:00, period 600, checked at 09:10:30 gives 630 > 600,
					// so the task runs. With checks every 60 s, a start can be up to about a
					// minute late.
					long lDuration = (curTime.getTime() - scheduleTaskBean.getLastRunTime().getTime())/1000;
					if (lDuration >scheduleTaskBean.getTaskPeriod().intValue() ) {
						bRunFlag = true;
					}
				}

				if ( bRunFlag ) {
					runTask();
				}
				
				//等待 1分钟后 继续执行
				TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
				Calendar defaultExpTime = Calendar.getInstance(timeZone);
				defaultExpTime.setTime(scheduleTaskBean.getLastRunTime() != null ? scheduleTaskBean.getLastRunTime() : curTime);
				defaultExpTime.add(Calendar.SECOND, scheduleTaskBean.getTaskPeriod());
				String strLogInfo = String.format("%s will wait 60 seconds,next run time pehaps at:%s",
													scheduleTaskBean.getTaskText(),
													DateTimeUtil.convertDateToStr( defaultExpTime.getTime() ) );
				logger.info( strLogInfo );
				// Returns after 60 s or on the hook's notify; either way the loop retests the exit
				// flag.
				this.wait(60*1000);
	    	}
		}
		catch(Exception ex)
		{
			// runTask catches its own errors, so this catches exceptions from the loop itself,
			// such as a null period, and the thread then ends for good.
			logger.error( ex );
		}
	}
	
	private void runTask() {
		try {
			Class<?> c = Class.forName(scheduleTaskBean.getTaskClassName());    					
			ScheduleTask object = (ScheduleTask)c.newInstance();
			Date startTime = new Date();
			// Only a true result moves the last run time forward; false leaves it, so the task
			// runs again on the next pass about 60 s later.
			boolean bRunFlag = object.run(scheduleTaskBean);
			Date endTime = new Date();
			String strRunFlagDesc = "执行成功";
			if ( bRunFlag ) { 
				//修改上次执行时间
				scheduleTaskBean.setLastRunTime(startTime);
				configService.updateScheduleTask(scheduleTaskBean);
			}
			else {
				strRunFlagDesc = "执行失败";
			}
			// Truncated to whole seconds, so a run of 1.9 s is logged as 1.
			long lRunTimeSpan = (endTime.getTime() - startTime.getTime())/1000;
			String logInfo = String.format("任务:%s %s,执行时间从%s-%s,共计%d秒",
										scheduleTaskBean.getTaskText(),
										strRunFlagDesc,
										DateTimeUtil.convertDateToStr(startTime),
										DateTimeUtil.convertDateToStr(endTime),
										lRunTimeSpan);
			logger.info( logInfo );
		}
		catch(Exception ex) {
			logger.error(scheduleTaskBean.getTaskClassName() +":" + ex);
		}
	}
}
