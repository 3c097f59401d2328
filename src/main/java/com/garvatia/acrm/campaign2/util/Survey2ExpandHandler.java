/*
 * Survey submission handler whose handle method only prints a fixed marker and leaves the task
 * untouched.
 */
package com.garvatia.acrm.campaign2.util;

import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;

/**
 * Survey的答卷信息提交处理
 */
public class Survey2ExpandHandler{
	
	public Survey2ExpandHandler() {
		
	}

	public void handle(Campaign2TaskBean taskBean) throws Exception{
		System.out.println("SurveySubmitHandler");
	}
}
