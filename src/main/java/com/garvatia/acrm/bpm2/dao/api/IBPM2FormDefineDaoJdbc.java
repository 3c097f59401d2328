package com.garvatia.acrm.bpm2.dao.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;

import java.util.List;

/**
  * Title: IBPM2FormDefineDaoJdbc
  * Description: BPM2表单定义DAO接口
  */

public interface IBPM2FormDefineDaoJdbc
{
	//获取被废弃的表单项定义
	public List<BPM2ItemDefineBean> getDiscardItemDefineList(String tableCode, List<BPM2ItemDefineBean> formVarList) throws Exception;

	//获取表单记录列表
	public List<BPM2FormRecordBean> getFormRecords(String tableCode, String pkCode, List<BPM2ItemDefineBean> allitemList, String limitsExpr, String orderColumns, Integer maxSize) throws Exception;
	//获取表单记录
	public BPM2FormRecordBean getFormRecordByPK(String tableCode, String pkCode, List<BPM2ItemDefineBean> allitemList, String pkValue) throws Exception;
	//删除表单记录
	public void deleteFormRecord(String tableCode, String pkCode, String recordID) throws Exception;

}
