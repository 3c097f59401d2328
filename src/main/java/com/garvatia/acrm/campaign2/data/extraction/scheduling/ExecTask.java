/*
 * Runnable that runs the segmentation rule for one campaign as the user set through setUserId. It
 * records the message of any exception as a run log, then calls removeService for the campaign
 * whether the run succeeded or failed.
 */
package com.garvatia.acrm.campaign2.data.extraction.scheduling;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;

public class ExecTask implements Runnable {

	private Campaign2Bean bean;
	private CamSegcRuleRunmode runMode;
	private String userId;
	
	public ExecTask() {
		super();
	}
	
	public ExecTask(Campaign2Bean cbean, CamSegcRuleRunmode runMode) {
		super();
		this.bean = cbean;
		this.runMode = runMode;
	}
	
	@Override
	public void run() {
		// 导入数据
		try {
			CamSegcRuleRunner.runRule(bean, userId);
		} catch (Exception e) {
			// Any launch mode other than "manual" is logged as "auto".
			CamSegcRuleRunner.instanceLog(bean.getCampaignID(), e.getMessage(), "manual".equals(runMode.getLaunchMode())?"manual":"auto");
		} 
		CamSegcRuleRunner.removeService(bean.getCampaignID());
	}
	
	/**
	 * 设置用户id
	 * @param userId 用户账号
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
