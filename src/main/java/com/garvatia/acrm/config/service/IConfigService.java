/*
 * Declares the configuration operations the web actions call: listing, reading, adding, updating
 * and deleting FTP accounts; listing and updating schedule tasks; and paged listing, saving,
 * reading and deleting templates. Every method declares a plain Exception, so callers catch one
 * general type.
 */
package com.garvatia.acrm.config.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.model.TemplateBean;

import java.util.List;

public interface IConfigService {
	List<FTPAccountBean> getFTPAccountList()throws Exception;

	FTPAccountBean getFTPAccount(String accountID)throws Exception;

	void addFTPAccount(FTPAccountBean account)throws Exception;

	void updateFTPAccount(FTPAccountBean account)throws Exception;

	void deleteFTPAccount(String accountID)throws Exception;
	
	List<ScheduleTaskBean> getScheduleTaskList(String state,String isRealTimeTask)throws Exception;
	
	void updateScheduleTask(ScheduleTaskBean scheduleTask)throws Exception;
	
    List<TemplateBean> getTemplateList(String templateType,String templateCode,Pager page)throws Exception;
    
    /**
     * Covers both insert and update; the implementation decides by whether the template ID is
     * blank.
     */
    void saveTemplate(TemplateBean templateBean)throws Exception;
    
    TemplateBean getTemplateByID(String templateID)throws Exception;
    
    void deleteTemplateByID(String templateID)throws Exception;
}
