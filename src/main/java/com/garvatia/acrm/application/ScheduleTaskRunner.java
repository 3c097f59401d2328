/*
 * Standalone entry point that runs scheduled tasks outside the web application. It builds a Spring
 * context from a classpath XML file, initialises SmartCRMAppContext with no servlet context,
 * registers a shutdown hook, and then starts one ScheduleTaskThread per task returned for flags
 * LOGIC_TRUE and LOGIC_FALSE. main and the hook share threadList, and the hook uses it to tell
 * each thread to stop.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 定时执行系统的定期任务
 *
 */
public class ScheduleTaskRunner {

	private static Logger logger = Logger.getLogger(ScheduleTaskRunner.class);
	
	/**
	 * Stays null until main finds at least one task; while it is null, the hook returns at once.
	 */
	private static List<ScheduleTaskThread> threadList = null;
	
	private static IConfigService configService=null;
	
	private static void doShutDownWork() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					logger.info("system exit");
					if ( threadList ==null ) {
						return;
					}
					
					for(int iThreadIdx=0 ; iThreadIdx<threadList.size() ; iThreadIdx++) {
						ScheduleTaskThread thread = threadList.get(iThreadIdx);
						//通知线程执行结束
						thread.setIsExitRequired(true);
						// ScheduleTaskThread.run holds this monitor except while it waits, so this
						// blocks while a task is executing. notify cuts the 60-second wait short,
						// and the woken thread can only resume after this block, including its 500
						// ms sleep, exits.
						synchronized(thread) {
							thread.notify();
							//等待修改完成
							sleep(500);
							logger.info("end thread for task:" +thread.getScheduleTaskBean().getTaskClassName() );
						}
					}
				} 
				catch (Exception ex) {
					// An exception here stops the loop, so the threads after it are not told to
					// stop.
					ex.printStackTrace();
					return;
				}
			}
		});
	 }
	
    public static void main(String[] args) {
        ScheduleTaskBean scheduleTaskBean = null;
        try
        {
    	    ApplicationContext applicationContext = new FileSystemXmlApplicationContext("classpath:conf/applicationContext_task.xml");
    	    configService = (IConfigService)applicationContext.getBean("configService");
    	    //注册上下文环境
    	    SmartCRMAppContext.initAppContext(null);                
    	    //注册关闭时的处理函数
    	    doShutDownWork();
    	    //读取定时任务
    		 List<ScheduleTaskBean> scheduleTaskList =  configService.getScheduleTaskList(Constants.LOGIC_TRUE,Constants.LOGIC_FALSE) ;
    		 // The hook is already registered when main returns here with no tasks, and it then
    		 // finds threadList null.
    		 if ( scheduleTaskList ==null || scheduleTaskList.size() <=0 ){
    			 return;
    		 }
    	    threadList = new ArrayList<ScheduleTaskThread>();
    	    for(int i=0 ; i<scheduleTaskList.size() ; i++) {
	            scheduleTaskBean = scheduleTaskList.get(i);
	            ScheduleTaskThread threadClass = new ScheduleTaskThread(scheduleTaskBean,configService);
	            // These are ordinary non-daemon threads, so the JVM keeps running after main
	            // returns until they end.
	            Thread recvThread = new Thread(threadClass);
	            recvThread.start();
	            threadList.add(threadClass);
    	    }
	    }
        catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
        }
    }
}
