/*
 * Quartz job that reads the long "configId" from its job detail's data map and prints it to
 * standard output, after the current time formatted to seconds and a fixed marker string.
 */
package com.garvatia.acrm.data2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJob implements Job{
	 public void execute(JobExecutionContext context)
	            throws JobExecutionException {
		Long configId = null;
		JobDataMap map = null;
		map = context.getJobDetail().getJobDataMap();
		configId = map.getLong("configId");
	     
	    System.out.println(
	            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
	                    + "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605"+configId);
	}
}
