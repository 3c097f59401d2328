/*
 * Runs once at servlet start to prepare the application, and stops early without registering the
 * context if no "workflow" FTP account is configured. It first clears leftover state: all users
 * are forced to log out, and data2 imports and exports are stopped. It then fills the shared
 * SmartCRMAppContext with parameters, regions, countries, groups, users, process definitions,
 * campaign task statuses and holidays, and last starts optional background work chosen by flags in
 * a properties file. Services are looked up by bean name through SpringContextUtil. Group and user
 * loading failures are only logged, but any other exception ends init at that step, logged and not
 * rethrown, so every later step is skipped.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.accredit.services.iface.ILogService;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.campaign2.data.extraction.scheduling.CamSegcRuleRunner;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.Data2DynamicTaskUtil;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * 应用上下文环境初始化Servlet类
 */
public class ApplicationInit extends HttpServlet {

    private static final long serialVersionUID = -5184598742927508044L;

    private static Logger logger = Logger.getLogger(ApplicationInit.class);
    /**
     * Shared with destroy, and set only when init creates the timer, so running init a second time
     * does not start a second timer.
     */
    public static RefreshTimerTask refreshTimerTask = null;
    public static Timer refreshTimer = null;
    
    @SuppressWarnings("unchecked")
    public void init(ServletConfig config) throws ServletException {

        try {
        	//判断ftp参数：是否存在

            IConfigService configService = (IConfigService)SpringContextUtil.getBean("configService");
            // Checked before anything else because loadProcess_New below needs this account.
            FTPAccountBean workflowFTPAccount = configService.getFTPAccount("workflow");
    		if ( workflowFTPAccount == null ) {
    			logger.error("workflow ftp account not config!");
    			return;
    		}
    		
            //注册应用常量上下文环境
            SmartCRMAppContext.initAppContext(config.getServletContext());

            //强制注销所有登陆用户
            ILogService logService = (ILogService) SpringContextUtil.getBean("logService");
            // The reset steps run before the caches are loaded, so no session or transfer left
            // over from a previous run survives into the new context.
            logService.forceLogoutAll();
            logger.info("\nforceLogoutAll finished!");

            //强制停止数据导入
            IData2ImportService data2ImportService = (IData2ImportService)SpringContextUtil.getBean("data2ImportService");
            data2ImportService.forceStopImport();
            logger.info("\nforceStopImport finished(data2)!");
            
            //强制停止数据导出
            IData2ExportService data2ExportService = (IData2ExportService)SpringContextUtil.getBean("data2ExportService");
            data2ExportService.forceStopExport();
            logger.info("\nforceStopExport finished(data2)!");
            
            //加载jdbc service
            IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
            //加载tree service
            ITreeService treeService = (ITreeService)SpringContextUtil.getBean("treeService");
            //加载所有参数
            SmartCRMAppContext.getAppContext().loadParams_New(jdbcService);
            logger.info("\nloadParams successed!");
            //加载地区树
            SmartCRMAppContext.getAppContext().loadRegions( treeService);
            logger.info("\nloadRegions successed!");
            //加载国家编码
            SmartCRMAppContext.getAppContext().loadCountrys(jdbcService);
            logger.info("\nloadCountrys successed!");
            
            // Wrapped separately so that a failure of the group tree is logged at info level and
            // startup goes on to load users.
            try
            {
                //加载分组树
                SmartCRMAppContext.getAppContext().loadGroups( treeService);
                logger.info("\nloadGroups successed!");
            }
            catch(Exception e)
            {
                logger.info("\nloadGroups failed:" + e.getMessage());
            }
            
            try
            {
            	// The bean lookup sits inside the try, so a missing accreditService bean also only
            	// skips this step.
            	IAccreditService accreditService = (IAccreditService)SpringContextUtil.getBean("accreditService");
                //加载所有用户
                SmartCRMAppContext.getAppContext().loadUsers( accreditService);
                logger.info("\nloadUsers successed!");
            }
            catch(Exception e)
            {
                logger.info("\nloadUsers failed:" + e.getMessage());
            }            
            
            //加载流程定义
            IBPM2DefinitionService bpm2DefinitionService = (IBPM2DefinitionService) SpringContextUtil.getBean("bpm2DefinitionService");
            SmartCRMAppContext.getAppContext().loadProcess_New( bpm2DefinitionService, workflowFTPAccount );
            logger.info("\nloadProcess_New finished!");

            //加载营销任务状态
            ICampaign2Service campaign2Service = (ICampaign2Service) SpringContextUtil.getBean("campaign2Service");
            List<Campaign2TaskStatusBean> taskStatusList2 = campaign2Service.getTaskStatusList();
            // Stored statically on SmartCRMAppContext, not on the instance returned by
            // getAppContext.
            SmartCRMAppContext.setTaskStatusList2(taskStatusList2);
            logger.info("\nload task status finished!");            

            SmartCRMAppContext.getAppContext().loadHolidayMap(jdbcService);
            logger.info("\nloadHolidayMap finished!");            

            //读取全局参数
            Properties paramProp = new Properties();
            // If the resource is missing, this returns null, Properties.load throws a
            // NullPointerException, and the outer catch ends init before any background work
            // starts.
            InputStream paramIn = this.getClass().getResourceAsStream("/conf/acrm_global_param.properties");
            try {
                paramProp.load( paramIn );
            } finally {
                if ( paramIn != null ) {
                    paramIn.close();
                }
            }
            
            //加载定时任务
            String isLoadScheduleTask = paramProp.getProperty("param.isLoadScheduleTask");
	        // Each flag is opt-out: a missing key gives null, which is not "false", so the feature
	        // runs. Only the exact lowercase string "false" turns it off.
	        if ( !"false".equals(isLoadScheduleTask) )
	        {
	        	// The standalone ScheduleTaskRunner asks for the same list with LOGIC_FALSE as the
	        	// second argument.
	        	List<ScheduleTaskBean> scheduleTaskList =  configService.getScheduleTaskList(Constants.LOGIC_TRUE,Constants.LOGIC_TRUE) ;
	            SmartCRMAppContext.getAppContext().setScheduleTaskList(scheduleTaskList);
	            logger.info("\nload scheduleTaskList finished!");
	            // Example: the first RefreshTimerTask tick comes 30 s after init, then every 10 s
	            // (40 s, 50 s, …). If the list is empty, no timer is created.
	            if (  scheduleTaskList!=null && scheduleTaskList.size() >0 && refreshTimer==null ) {
	                refreshTimer = new Timer();
	                refreshTimerTask = new RefreshTimerTask();
	                refreshTimer.scheduleAtFixedRate(refreshTimerTask, 30000L, 10000L);
	            }
	        }
            
            String isLoadData2DynamicTask = paramProp.getProperty("param.isLoadData2DynamicTask");
            if ( !"false".equals(isLoadData2DynamicTask) ) {
	            //加载动态脚本
	            Data2DynamicTaskUtil.loadDynamicTask();
	            logger.info("\nload data2DynamicTaskList finished!");
            }
            
            String isLoadCamSegcRuleRunner = paramProp.getProperty("param.isLoadCamSegcRuleRunner");
            if ( !"false".equals(isLoadCamSegcRuleRunner) ) {
	            //加载取规则数据服务
            	CamSegcRuleRunner.start();
	            logger.info("\nStart CamSegcRuleRunner!");
            }
        } catch (Exception ex) {
            // The exception is swallowed, so the container still treats the servlet as started
            // even when loading stopped partway.
            logger.error(ex.getMessage(),ex);
        }
    }

    /**
     * Clearing the fields after cancel lets a later init pass its refreshTimer==null check and
     * create a new timer.
     */
    public void destroy() {
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTimerTask = null;
        }
        super.destroy();
    }
}
