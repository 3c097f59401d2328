/*
 * Scheduled task that marks expired repository items. It acts only during hour 0 in GMT+8 and only
 * when at least two hours have passed since the task's last recorded run. It then loads the
 * expired items through the repository service and saves each one with status "3".
 */
package com.garvatia.acrm.repository.scheduling;

import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;
import com.garvatia.acrm.repository.services.IRepositoryService;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ExpireItemChecker extends ScheduleTask {

    public ExpireItemChecker() {
    }

    @Override
	public boolean run(ScheduleTaskBean scheduleTaskBean) throws Exception {

    	// The time zone is fixed, so the midnight check below does not depend on the server's
    	// default zone.
    	Calendar gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
		gmtlocal.setTime(new Date());

		// only run during the midnight hour
		if (gmtlocal.get(Calendar.HOUR_OF_DAY) != 0) {
			return false;
		}

    	// Elapsed milliseconds since the last run; getLastRunTime must not be null here or this
    	// line throws a NullPointerException.
    	Long timeSpan = gmtlocal.getTime().getTime() - scheduleTaskBean.getLastRunTime().getTime();
    	// 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours.
    	if (timeSpan < 2 * 60 * 60 * 1000) {
    		return false;
    	}

    	IRepositoryService repositoryService = (IRepositoryService) SpringContextUtil.getBean("repositoryService");
        List<RepositoryItemBean> itemList = repositoryService.getExpiredItems();
        if (itemList != null && itemList.size() > 0) {
            for (int itemIdx = 0; itemIdx < itemList.size(); itemIdx++) {
                RepositoryItemBean item = itemList.get(itemIdx);
                // Items are saved one at a time, so if modifyItem throws partway through, the
                // items before it stay saved and the exception leaves run.
                item.setItemStatus("3");
                repositoryService.modifyItem(item);
            }
            // Both branches return true, so a null or empty list is reported the same way as a
            // batch that was processed.
            return true;
        }
        else {
            return true;
        }
    }
}
