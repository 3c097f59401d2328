/*
 * Schedules import and export configurations as Quartz jobs. Each config bean is wrapped in a
 * TaskInfo, which gives one shape to both kinds. At startup every config from the two services is
 * examined, and only enabled, database-typed, non-manual entries with a valid launch time become
 * jobs. The save, update and remove methods target the same job, because TaskInfo.getJobName
 * builds the name from the table tag and config id. validateLaunchTime must pass before getJobTime
 * turns the launch time into a cron expression.
 */
package com.garvatia.acrm.data2;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dexport.task.Data2ExportDynamicTask;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.data2.dimport.task.Data2ImportDynamicTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Data2DynamicTaskUtil
{
	private static Logger logger = Logger.getLogger(Data2DynamicTaskUtil.class);

	/**
	 * Loads imports and exports in separate try blocks, so a failure in the import list still lets
	 * exports load. An exception from one config ends the loop for the rest of that list.
	 */
	public static void loadDynamicTask()
	{
		IData2ImportService data2ImportService = (IData2ImportService)SpringContextUtil.getBean("data2ImportService");
		try
		{
			List<Data2ImportConfigBean> importConfigList = data2ImportService.getImportConfigList();
			for (Data2ImportConfigBean configBean : importConfigList)
			{
				TaskInfo taskInfo = new TaskInfo(configBean);
				loadDynamicTask(taskInfo);
			}
		}
		catch(Exception e)
		{
			logger.error("", e);
		}
		
		IData2ExportService data2ExportService = (IData2ExportService)
				SpringContextUtil.getBean("data2ExportService");
		try
		{
			List<Data2ExportConfigBean> exportConfigList = data2ExportService.getExportConfigList();
			for (Data2ExportConfigBean configBean : exportConfigList)
			{
				TaskInfo taskInfo = new TaskInfo(configBean);
				loadDynamicTask(taskInfo);
			}
		}
		catch(Exception e)
		{
			logger.error("", e);
		}	
	}

	/**
	 * Derives the job name exactly as loading does, so this removes the job created for the same
	 * config id.
	 */
	public static void removeDynamicTask(Data2ImportConfigBean configBean)
	{
		TaskInfo taskInfo = new TaskInfo(configBean);
		logger.warn(String.format("删除定时任务[%s]", taskInfo.getConfigName()));
		QuartzManager.removeJob(taskInfo.getJobName());
	}	

	public static void removeDynamicTask(Data2ExportConfigBean configBean)
	{
		TaskInfo taskInfo = new TaskInfo(configBean);
		logger.warn(String.format("删除定时任务[%s]", taskInfo.getConfigName()));
		QuartzManager.removeJob(taskInfo.getJobName());
	}
	
	/**
	 * Unlike startup loading, this skips the enabled, data type and manual checks. An invalid
	 * launch time removes any existing job for this config rather than keeping the old schedule.
	 */
	public static void saveOrUpdateDynamicTask(Data2ImportConfigBean configBean)
	{
		TaskInfo taskInfo = new TaskInfo(configBean);
		if (validateLaunchTime(taskInfo) == false)
		{
			QuartzManager.removeJob(taskInfo.getJobName());
			logger.warn(String.format("定时任务[%s]执行时间不合法[%s],执行频率[%s],执行方式[%s]", 
					taskInfo.getConfigName(), 
					taskInfo.getLaunchTime(), 
					taskInfo.getLaunchFreq(), 
					taskInfo.getLaunchMode()));
			return;
		}

		String timeExpress = getJobTime(taskInfo);
		logger.warn(String.format("修改定时任务[%s],时间表达式[%s]", 
				taskInfo.getConfigName(), timeExpress));
		// Passes the job name, task class, cron expression and config id to
		// QuartzManager.modifyJobTime.
		QuartzManager.modifyJobTime(taskInfo.getJobName(), 
				taskInfo.getCls(), 
				timeExpress, 
				taskInfo.getConfigId());
	}

	public static void saveOrUpdateDynamicTask(Data2ExportConfigBean configBean)
	{
		TaskInfo taskInfo = new TaskInfo(configBean);
		// Same flow as the import overload. Only the job class and name prefix differ, through
		// TaskInfo.
		if (validateLaunchTime(taskInfo) == false)
		{
			QuartzManager.removeJob(taskInfo.getJobName());
			logger.warn(String.format("定时任务[%s]执行时间不合法[%s],执行频率[%s],执行方式[%s]", 
					taskInfo.getConfigName(), 
					taskInfo.getLaunchTime(), 
					taskInfo.getLaunchFreq(), 
					taskInfo.getLaunchMode()));
			return;
		}

		String timeExpress = getJobTime(taskInfo);
		logger.warn(String.format("修改定时任务[%s],时间表达式[%s]", 
				taskInfo.getConfigName(), timeExpress));
		QuartzManager.modifyJobTime(taskInfo.getJobName(), 
				taskInfo.getCls(), 
				timeExpress, 
				taskInfo.getConfigId());
	}
	
	private static void loadDynamicTask(TaskInfo taskInfo)
	{
		// Only the exact string "1" counts as enabled, so a null or any other value skips the
		// config.
		if (!"1".equals(taskInfo.getIsEnabled()))
			return;
		if (!"database".equals(taskInfo.getDataType()))
			return;
		String timeExpress = null;
		
		// Manual configs are run on demand and get no scheduled job.
		if ("manual".equals(taskInfo.getLaunchMode()))
			return;

		if (validateLaunchTime(taskInfo) == false)
		{
			logger.warn(String.format("定时任务[%s]执行时间不合法[%s],执行频率[%s],执行方式[%s]", 
					taskInfo.getConfigName(), 
					taskInfo.getLaunchTime(), 
					taskInfo.getLaunchFreq(), 
					taskInfo.getLaunchMode()));
			return;
		}
	
		timeExpress = getJobTime(taskInfo);		
		// Still null when the mode is neither "schedule" nor "cycle", or when a scheduled time has
		// passed since validation.
		if (timeExpress != null)
		{
			logger.warn(String.format("添加定时任务[%s],时间表达式[%s],confgId[%s]", 
					taskInfo.getConfigName(), timeExpress, taskInfo.getConfigId().toString()));			
			QuartzManager.addJob(taskInfo.getJobName(), 
					taskInfo.getCls(), 
					timeExpress, taskInfo.getConfigId());
		}
		else
		{
			logger.warn(String.format("定时任务[%s]获取时间表达式为空,confgId[%s],LaunchTime[%s]", 
					taskInfo.getConfigName(), 
					taskInfo.getConfigId().toString(),
					taskInfo.getLaunchTime()));
		}
	}	
	
	/**
	 * Builds a Quartz cron expression whose fields are seconds, minutes, hours, day of month,
	 * month, day of week and an optional year. It returns null for a past schedule time or an
	 * unrecognised launch mode.
	 */
	private static String getJobTime(TaskInfo taskInfo)
	{
		String timeExpress = null;		
		if ("schedule".equals(taskInfo.getLaunchMode()))
		{
			Date date = DateTimeUtil.convertStrToDate(taskInfo.getLaunchTime());
			Date currentDate = new Date();
			if (date.before(currentDate))
				return null;
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			// Builds a one-shot expression pinned to a single year. For example, 08:30:00 on the
			// first of the fifth month gives "0 30 8 1 5 ? <year>". One is added because
			// Calendar.MONTH counts from zero.
			timeExpress = "%d %d %d %d %d ? %d";
			timeExpress = String.format(timeExpress, 
					cal.get(Calendar.SECOND),
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.YEAR));
			return timeExpress;
		}
		else if ("cycle".equals(taskInfo.getLaunchMode()))
		{
			// Cycle launch times take the form "[day-or-weekday] [hour:]minute". The first token,
			// when present, is used as the day of month for monthly and as the weekday for weekly.
			String time1 = taskInfo.getLaunchTime().trim();
			String time2 = "";
			String week = "";
			String day = "";
			String hour = "";
			String minutes = "";
			
			String[] array1 = time1.split(" ");
			if (array1.length == 1)
			{
				time2 = array1[0];
			}
			else if (array1.length == 2)
			{
				day = array1[0];
				week = array1[0];
				time2 = array1[1];
			}

			// A value without a colon is read as minutes alone, which is the hourly form.
			String[] array2 = time2.split(":");
			if (array2.length == 1)
			{
				minutes = array2[0];
			}
			else if(array2.length == 2)
			{
				hour = array2[0];
				minutes = array2[1];
			}
			
			timeExpress = "10/2 * * * * ?";
			if ("monthly".equals(taskInfo.getLaunchFreq()))
			{
				timeExpress = "0 %s %s %s * ?";
				timeExpress = String.format(timeExpress, minutes, hour, day);
			}
			else if ("weekly".equals(taskInfo.getLaunchFreq()))
			{
				// For example, "3 14:05" gives "0 05 14 ? * 3". Quartz needs "?" in day of month
				// when day of week is set.
				timeExpress = "0 %s %s ? * %s";
				timeExpress = String.format(timeExpress, minutes, hour, week);
			}
			else if ("daily".equals(taskInfo.getLaunchFreq()))
			{
				timeExpress = "0 %s %s * * ?";
				timeExpress = String.format(timeExpress, minutes, hour);
			}
			else if ("hourly".equals(taskInfo.getLaunchFreq()))
			{
				// For example, "15" fires at minute 15 of every hour, giving "0 15 * * * ?".
				timeExpress = "0 %s * * * ?";
				timeExpress = String.format(timeExpress, minutes);
			}
		}		
		return timeExpress;	
	}
	
	/**
	 * Checks the trimmed launch time against the form that getJobTime expects for its mode or
	 * frequency. Schedule mode is checked first, so its frequency is ignored. An unknown frequency
	 * outside schedule mode fails.
	 */
	private static boolean validateLaunchTime(TaskInfo taskInfo)
	{
		String regex = null;
		String time = taskInfo.getLaunchTime();
		if (time == null || time.trim().length() == 0)
			return false;
		
		time = time.trim();
		if ("schedule".equals(taskInfo.getLaunchMode()))
		{
			if (Tools.validateDate(time) == false)
				return false;
			Date date = DateTimeUtil.convertStrToDate(taskInfo.getLaunchTime());
			Date currentDate = new Date();
			// A past date is rejected here, so such a config gets no job, or has its job removed
			// on update.
			if (date.before(currentDate))
				return false;
			return true;
		}
		else if ("monthly".equals(taskInfo.getLaunchFreq()))
		{
			//天
			regex = "(2[0-8]|[0,1]\\d|\\d)?\\s(2[0-3]|[0,1]\\d|\\d)?:([0-5]\\d|\\d)";
			return Pattern.matches(regex, time);
		}
		else if ("weekly".equals(taskInfo.getLaunchFreq()))
		{
			//周
			regex = "([1-7])?\\s(2[0-3]|[0,1]\\d|\\d)?:([0-5]\\d|\\d)";
			return Pattern.matches(regex, time);
		}
		else if ("daily".equals(taskInfo.getLaunchFreq()))
		{
			regex = "(2[0-3]|[0,1]\\d|\\d)?:([0-5]\\d|\\d)";
			return Pattern.matches(regex, time);
		}	
		else if ("hourly".equals(taskInfo.getLaunchFreq()))
		{
			regex = "([0-5]\\d|\\d)";
			return Pattern.matches(regex, time);
		}	
		else
		{
			return false;
		}
	}
	
	/**
	 * Holds the fields that the scheduling methods read, copied from either an import or an export
	 * config.
	 */
	private static class TaskInfo
	{
		private String dataType = null;
		private String isEnabled = null;
		/**
		 * Serves as the job-name tag that keeps an import and an export with the same id apart.
		 */
		private String tableName = null;
		public Long configId = null;
		private String configName = null;
		private String launchMode = null;
		private String launchFreq = null;
		private String launchTime = null;
		/**
		 * The job class that QuartzManager is given to run.
		 */
		private Class cls = null;
		
		public Long getConfigId()
		{
			return configId;
		}

		public String getConfigName()
		{
			return configName;
		}

		public String getLaunchMode()
		{
			return launchMode;
		}

		public String getLaunchTime()
		{
			return launchTime;
		}

		public String getDataType()
		{
			return dataType;
		}

		public String getIsEnabled()
		{
			return isEnabled;
		}

		public String getLaunchFreq()
		{
			return launchFreq;
		}
		
		public Class getCls()
		{
			return cls;
		}

		public TaskInfo(Data2ImportConfigBean configBean)
		{
			configId = configBean.getId();
			configName = configBean.getConfigName();
			launchMode = configBean.getLaunchMode();
			launchFreq = configBean.getLaunchFreq();
			launchTime = configBean.getLaunchTime();
			// Imports are filtered on their source data type, while exports are filtered on their
			// destination type.
			dataType = configBean.getSrcDataType();
			isEnabled = configBean.getIsEnabled();
			tableName = "Data2Import";
			cls = Data2ImportDynamicTask.class;
		}
		
		public TaskInfo(Data2ExportConfigBean configBean)
		{
			configId = configBean.getId();
			configName = configBean.getConfigName();
			launchMode = configBean.getLaunchMode();
			launchFreq = configBean.getLaunchFreq();
			launchTime = configBean.getLaunchTime();
			dataType = configBean.getDestDataType();
			isEnabled = configBean.getIsEnabled();
			tableName = "Data2Export";
			cls = Data2ExportDynamicTask.class;
		}		
		
		public String getJobName()
		{
			// For example, export config 42 gives "动态任务调度-Data2Export-42". Adding, modifying and
			// removing all depend on this name matching.
			return new StringBuilder("动态任务调度-").append(tableName).append("-").append(configId).toString();
		}
	}
}
