/*
 * Starts one scheduled run of QuartzJob through QuartzManager.addJob with a fixed cron expression
 * and configId 100, printing any exception's stack trace.
 */
package com.garvatia.acrm.data2;

public class QuartzTest {
	 public static void main(String[] args) {  
		 try {  
			 String job_name = "动态任务调度";  
			 System.out.println("【系统启动】开始(每1秒输出一次)...");  
			 QuartzManager.addJob(job_name, QuartzJob.class, "10 36 17 26 12 ? 2014", 100L); 
		}catch (Exception e) {  
			e.printStackTrace();  
		}  
	 }
}
