/*
 * A Quartz job runs one database-sourced import, identified by the "configId" long in its job data
 * map. execute reads that id, passes it to executeImport, and logs success when the returned
 * string is blank, or a warning carrying the string otherwise. executeImport checks, in order,
 * that the configuration exists, has source type "database", has source-database settings, and has
 * no running history at configuration or table level. Only then does it draw a batch number and
 * call executeImportSourceDB. Validation failures and exceptions from the service calls come back
 * as messages rather than being thrown.
 */
package com.garvatia.acrm.data2.dimport.task;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Data2ImportDynamicTask implements Job {

	private static Logger logger = Logger.getLogger(Data2ImportDynamicTask.class);

    @Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
    	Long configId=null;
		
		JobDataMap map = context.getJobDetail().getJobDataMap();
		
		configId = map.getLong("configId");
		
		String result = this.executeImport(configId);
		
		// A blank result means success, because executeImport returns null only after
		// executeImportSourceDB has completed without an exception.
		if (Tools.isBlank(result)) {
			logger.info(String.format("ID为%s的导入配置执行成功", configId.toString()));
		} else {
			logger.warn("执行导入操作失败:" + result);
		}

	}
    
    private String executeImport(Long configId){
    	// Services are looked up by bean name on each run rather than injected. These lookups sit
    	// outside both try blocks, so a failure here propagates out of execute instead of becoming
    	// a message.
    	IData2ImportService data2ImportService = (IData2ImportService) SpringContextUtil.getBean("data2ImportService");
		ISequenceService sequenceService = (ISequenceService) SpringContextUtil.getBean("sequenceService");
		Data2ImportConfigBean configBean=null;
    	Data2ImportSourceDBBean sourceDBBean=null;
    	
    	try {
    		if(configId==null){
    			return "参数configID不能为空";
    		}
    		//判断该配置ID是否存在
    		configBean = data2ImportService.getImportConfigBeanByID(configId);
    		if(configBean==null) return String.format("ID为%s的导入配置不存在", configId.toString());
    		
    		//判断导入来源类型是否为数据库
    		if(!"database".equals(configBean.getSrcDataType())) return String.format("ID为%s的导入配置非数据库来源", configId.toString());

    		//参数验证通过
    		sourceDBBean=data2ImportService.getImportSourceDBBeanByID(configId);
    		if(sourceDBBean==null) return String.format("ID为%s的导入配置没有设置导入来源库", configId.toString());
    		
    		//判断数据是否存在运行中状态
    		List<Data2ImportHistoryBean> importHistoryList = data2ImportService.queryImportHistoryList(configBean.getId(), null,null, "running", null, null, null);
    		// Any history of this configuration still marked "running" aborts the run, so a new
    		// import is refused while an earlier one is recorded as in progress.
    		if(importHistoryList!=null && importHistoryList.size()>0) return String.format("ID为%s的导入配置存在正在执行的导入记录", configId.toString());

			List<Data2ImportTableHistoryBean> importTableHistoryList=new ArrayList<Data2ImportTableHistoryBean>();
    		//判断导入配置针对的数据库表是否存在运行中记录
			List<Data2ImportTableBean> importTableList = data2ImportService.getImportTableListByConfigID(configBean.getId());
			// Each import table of the configuration is checked separately, and its running table
			// histories are collected; a single one is enough to refuse the run.
			for(int iTabIdx=0;iTabIdx<importTableList.size();iTabIdx++){
				Data2ImportTableBean importTable=importTableList.get(iTabIdx);
				
				List<Data2ImportTableHistoryBean> tableHistoryList = data2ImportService.getImportTabHistoryList(importTable.getId(), "running");
				if(tableHistoryList!=null && tableHistoryList.size()>0){
					importTableHistoryList.addAll(tableHistoryList);
				}
			}
			if(importTableHistoryList.size()>0){
				Collections.sort(importTableHistoryList);
				return String.format("ID为%s的导入配置中的各个导入表存在正在执行的导入记录", configId.toString());
			}
				
		}catch (Exception ex){
    		logger.error("",ex);
    		return String.format("ID为%s的导入配置在执行前的校验过程中出现异常[%s]",configId.toString(),ex.getMessage());    	
    	}
    	
    	//*********  开始执行数据库配置信息的导入 ****
    	try{
    		configBean.setConfigName(configBean.getConfigName(Locale.CHINA));
    		//******* 获取新的导入批次号
    		String batchNum = sequenceService.getNewSeq("TBL_BATCH_NUM", 1);
    		// The run is recorded under user "system", with no remark and no update flag.
    		data2ImportService.executeImportSourceDB(sourceDBBean,"system",batchNum,null,null,Locale.CHINA);
    	}catch(Exception ex){
    		logger.error("",ex);
    		// Exceptions during the import itself are logged with their stack trace and reported
    		// through the returned message using ex.getMessage().
    		return String.format("ID为%s的导入配置在执行过程中出现异常[%s]",configId.toString(),ex.getMessage());    	
    	}
    	
    	// Null is the success signal that execute tests with Tools.isBlank.
    	return null;
    }
}
