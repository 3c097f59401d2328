/*
 * Post-submission task handler whose handle method only prints a fixed marker and leaves the task
 * untouched.
 */
package com.garvatia.acrm.campaign2.util;

import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;

/**
 * 任务信息提交后置处理
 */
public class TaskPostProcHandler{
	
	public TaskPostProcHandler() {
		
	}

	public void handle(Campaign2TaskBean taskBean) throws Exception{
		System.out.println("TaskPostProcHandler");
	}
}
