/*
 * Supplies campaign options from CAMPAIGN2_DEFINITION to the option-list framework. loadOptionList
 * turns each matching campaign into an option whose ID is the campaign ID and whose name is the
 * campaign name. parseOptionName maps a comma-separated list of campaign IDs to their names, one
 * query per ID.
 */
package com.garvatia.acrm.campaign2.util;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获得活动名称列表对象
 */
public class Campaign2ListHandler extends DFL2OptionListHandler {
	private static final long serialVersionUID = 2351649863388933815L;

	/**
	 * 获得活动名称列表
	 */
	public List<DFL2OptionBean> loadOptionList(String limitExpr) throws Exception {
		List<DFL2OptionBean> retList = null;
		IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		try{
			// limitExpr is placed verbatim after WHERE, so it must be a complete condition; an
			// empty one leaves an invalid statement.
			String strSql = "SELECT CAMPAIGN_ID,CAMPAIGN_NAME FROM CAMPAIGN2_DEFINITION WHERE " + limitExpr;
			List<Map<String, Object>> selectList = jdbcService.selectForList(strSql);
			// No matching rows yields null rather than an empty list.
			if(selectList != null && selectList.size() > 0){
				retList = new ArrayList<DFL2OptionBean>();
				for(int i=0; i<selectList.size(); i++){
					Map<String, Object> mapRecord = selectList.get(i);
					String campaignID = mapRecord.get("CAMPAIGN_ID").toString();
					String campaignName = mapRecord.get("CAMPAIGN_NAME").toString();
					
					DFL2OptionBean option = new DFL2OptionBean();
					option.setId(campaignID);
					// Field, namespace and parent are fixed to 0, and seqNum numbers options from
					// 1 in query order.
					option.setFieldID(Long.valueOf("0"));
					option.setNamespaceID("0");
					option.setParentID("0");
					option.setOptionName(campaignName);
					option.setSeqNum(i+1);
					retList.add(option);
				}				
			}
		}catch(Exception ex){
			throw new Exception(ex);
		}
		return retList;
	}
	
	/**
	 * 解析字段选项数据。
	 */
	@Override
	public String parseOptionName(String optionCodes, String limitExpr) throws Exception {
		String[] arrOptionCodes = optionCodes.split(",");
		String statusName = ",";
		IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		try{
			// Empty entries from doubled or trailing commas are skipped.
			for(int iOptIdx=0; iOptIdx<arrOptionCodes.length; iOptIdx++){
				if(arrOptionCodes[iOptIdx].length() == 0){
					continue;
				}
				String strSql = "SELECT CAMPAIGN_NAME FROM CAMPAIGN2_DEFINITION " +
								"WHERE CAMPAIGN_ID='" + arrOptionCodes[iOptIdx].replace("'", "''") + "'";
				// The extra condition is added unless it is null, empty or the literal text null.
				if(limitExpr != null && limitExpr.length() > 0 && !"null".equals(limitExpr)){
					strSql += " and " + limitExpr;
				}
				List<Map<String, Object>> selectList = jdbcService.selectForList(strSql);
				if(selectList != null && selectList.size() > 0){
					Map<String, Object> mapRecord = selectList.get(0);
					statusName += mapRecord.get("CAMPAIGN_NAME").toString() + ",";
				}else{
					statusName += arrOptionCodes[iOptIdx] + ",";
				}
			}
		}catch(Exception ex){
			throw new Exception(ex);
		}
		
		// Strips the leading and trailing commas, turning ",Spring,C9," into "Spring,C9"; input
		// with no non-empty IDs ends as an empty string.
		if(statusName.startsWith(",")){
			statusName = statusName.substring(1, statusName.length());
		}
		if(statusName.endsWith(",")){
			statusName = statusName.substring(0, statusName.length() - 1);
		}
		return statusName;
	}
}
