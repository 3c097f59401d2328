/*
 * Base class that scheduled task classes extend; this default run writes to standard output and
 * reports success.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.config.model.ScheduleTaskBean;

public class ScheduleTask {

	public boolean run(ScheduleTaskBean scheduleTaskBean) throws Exception {
		System.out.println("123123");
		return true;
	}
}
