/*
 * Pre-submission handler for a form record; handle prints a fixed marker and always returns 0.
 */
package com.garvatia.acrm.campaign2.util;

import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

/**
 * 任务信息提交前置处理
 */
public class TaskPreProcHandler{
	
	public TaskPreProcHandler() {
		
	}

	public int handle(DFL2FormRecordBean record) throws Exception{
		System.out.println("TaskPreProcHandler");
		return 0;
	}
}
