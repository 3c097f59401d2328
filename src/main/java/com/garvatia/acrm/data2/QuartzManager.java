/*
 * Creates Quartz cron jobs by name in one shared scheduler and changes or deletes them. A job and
 * its trigger both take jobName, in fixed separate groups, so the name alone finds either.
 * modifyJobTime is the general entry point: blank time removes, a missing trigger adds and a
 * changed expression rebuilds. Scheduler errors are logged and rethrown as RuntimeException.
 */
package com.garvatia.acrm.data2;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 动态任务调度管理：按任务名添加、修改、删除Quartz定时任务(cron表达式)。
 * 任务参数configId放入JobDataMap，由任务类通过getLong("configId")读取。
 */
public class QuartzManager {
	private static Logger logger = Logger.getLogger(QuartzManager.class);

	private static final String JOB_GROUP_NAME = "DATA2_JOB_GROUP";
	private static final String TRIGGER_GROUP_NAME = "DATA2_TRIGGER_GROUP";

	private static Scheduler scheduler = null;

	/**
	 * Synchronized so concurrent first calls create only one scheduler; it is the
	 * StdSchedulerFactory default, started on first use.
	 */
	private static synchronized Scheduler getScheduler() throws SchedulerException {
		if (scheduler == null) {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
		}
		if (!scheduler.isStarted()) {
			scheduler.start();
		}
		return scheduler;
	}

	/**
	 * 添加定时任务
	 * @param jobName 任务名(同时作为触发器名)
	 * @param cls 任务类
	 * @param time cron时间表达式
	 * @param configId 传给任务的配置ID
	 */
	public static void addJob(String jobName, Class<? extends Job> cls, String time, Long configId) {
		try {
			JobDetail jobDetail = JobBuilder.newJob(cls).withIdentity(jobName, JOB_GROUP_NAME).build();
			// Put in before scheduling, so every firing of the job sees this configId in its data
			// map.
			jobDetail.getJobDataMap().put("configId", configId);
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName, TRIGGER_GROUP_NAME)
					.withSchedule(CronScheduleBuilder.cronSchedule(time)).build();
			getScheduler().scheduleJob(jobDetail, trigger);
		} catch (Exception e) {
			logger.error("添加定时任务失败:" + jobName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 修改定时任务的时间，任务不存在时则添加；时间表达式为空时删除任务
	 */
	public static void modifyJobTime(String jobName, Class<? extends Job> cls, String time, Long configId) {
		if (time == null || time.trim().length() == 0) {
			removeJob(jobName);
			return;
		}
		try {
			Scheduler sched = getScheduler();
			// Every trigger in this group is built here as a cron trigger, so the cast holds.
			CronTrigger trigger = (CronTrigger) sched.getTrigger(new TriggerKey(jobName, TRIGGER_GROUP_NAME));
			if (trigger == null) {
				addJob(jobName, cls, time, configId);
				return;
			}
			// Matching ignores case; when the expression is unchanged, a new cls or configId is
			// not applied.
			if (!time.equalsIgnoreCase(trigger.getCronExpression())) {
				// 重建任务，以使任务类与参数同时更新
				removeJob(jobName);
				addJob(jobName, cls, time, configId);
			}
		} catch (SchedulerException e) {
			logger.error("修改定时任务失败:" + jobName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除定时任务
	 */
	public static void removeJob(String jobName) {
		try {
			Scheduler sched = getScheduler();
			TriggerKey triggerKey = new TriggerKey(jobName, TRIGGER_GROUP_NAME);
			// unscheduleJob and deleteJob report a missing trigger or job by returning false,
			// which is ignored here.
			sched.pauseTrigger(triggerKey);
			sched.unscheduleJob(triggerKey);
			sched.deleteJob(new JobKey(jobName, JOB_GROUP_NAME));
		} catch (SchedulerException e) {
			logger.error("删除定时任务失败:" + jobName, e);
			throw new RuntimeException(e);
		}
	}
}
