/*
 * Implements the report service by passing definition, item and option work to a Hibernate DAO and
 * raw report SQL to a JDBC DAO. New definition and item IDs are drawn from a sequence service. The
 * three collaborators are injected through setters and stay null until then, so every call depends
 * on that wiring. Many methods catch any exception, log it and rethrow a plain Exception carrying
 * only the message, so callers lose the original type and stack trace. Option codes are
 * hierarchical: when the parent code has at least two characters, a child's code is that parent
 * code followed by two characters, which getNewOption advances through 0-9 and then A-Z.
 */
package com.garvatia.acrm.report.services;

import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.report.dao.IReportDaoHibernate;
import com.garvatia.acrm.report.dao.IReportDaoJdbc;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBeanPK;

import java.util.List;

import org.apache.log4j.Logger;

/**
  * 类名称：ReportService
  */ 

public class ReportService implements IReportService {

	Logger logger = Logger.getLogger(ReportService.class);

	/**
	 * Carries all definition, item and option persistence; only executeReportSQL uses the JDBC DAO
	 * instead.
	 */
	private IReportDaoHibernate reportDaoHibernate = null;
	
	private IReportDaoJdbc reportDaoJdbc = null;
	
	private ISequenceService sequenceService = null;
	
	public IReportDaoHibernate getReportDaoHibernate() {
		return reportDaoHibernate;
	}

	public void setReportDaoHibernate(IReportDaoHibernate reportDaoHibernate) {
		this.reportDaoHibernate = reportDaoHibernate;
	}

	public IReportDaoJdbc getReportDaoJdbc() {
		return reportDaoJdbc;
	}

	public void setReportDaoJdbc(IReportDaoJdbc reportDaoJdbc) throws Exception {
		this.reportDaoJdbc = reportDaoJdbc;
	}
	
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}	
	
	// =================================
	// 报表基础数据相关方法
	// =================================
	public List<ReportDefinitionBean> getDefinitionList() throws Exception{
		return reportDaoHibernate.getDefinitionList();
	}
	
	public ReportDefinitionBean getDefinition(Long reportID) throws Exception{
		return reportDaoHibernate.getDefinition(reportID);		
	}
	
	public void addDefinition(ReportDefinitionBean definitionBean) throws Exception{
		// The ID comes from the sequence named after the definitions table and overwrites any ID
		// already on the bean, so the caller can read the new ID from the bean once this returns.
		definitionBean.setReportID(new Long(sequenceService.getNewSeq("TBL_REPORT_DEFINITIONS", 0)));
		reportDaoHibernate.addDefinition(definitionBean);
	}
	
	public void updateDefinition(ReportDefinitionBean definitionBean) throws Exception{
		reportDaoHibernate.updateDefinition(definitionBean);
	}
	
	public void deleteDefinition(Long reportID) throws Exception{
		// The entity is loaded first because the DAO deletes by bean, not by ID.
		ReportDefinitionBean definitionBean = reportDaoHibernate.getDefinition(reportID);
		reportDaoHibernate.deleteDefinition(definitionBean);
	}
	
	public List<List<String>> executeReportSQL(String strSQL, Object... args) throws Exception{
		return reportDaoJdbc.executeReportSQL(strSQL, args);
	}
	
	// =================================
	// 报表项维护相关方法
	// =================================	
	public List<ReportItemDefinitionBean> getItemListByReportID(Long reportID) throws Exception{
		try{
			return reportDaoHibernate.getItemListByReportID(reportID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}
	
	public void addItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception{
		// Same sequence pattern as addDefinition, using the item table's sequence.
		itemDefinition.setItemID(new Long(sequenceService.getNewSeq("TBL_REPORT_ITEM", 0)));
		reportDaoHibernate.addItemDefinition(itemDefinition);
	}
	
	public ReportItemDefinitionBean getItemDefinitionByID(Long itemID) throws Exception{
		return reportDaoHibernate.getItemDefinitionByID(itemID);
	}
	
	public void updateItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception{
		reportDaoHibernate.updateItemDefinition(itemDefinition);
	}
	
	public void deleteItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception{
		reportDaoHibernate.deleteItemDefinition(itemDefinition);
	}
	
	/**
	 * 排序
	 * @param columnOrder 每项格式为 项ID:顺序
	 */
	public void orderItemDefinition(String[] columnOrder) throws Exception{
		try{
			for(String order : columnOrder){
				// Entries that do not split into exactly two parts, such as "15" or "15:3:1", are
				// skipped silently; a non-numeric part throws and stops the loop after earlier
				// entries have already been passed to the DAO.
				String idOrder[] = order.split(":");
				if( idOrder.length == 2){
					// Each entry costs one read and one update; for example "15:3" loads item 15,
					// sets its column order to 3 and writes it back.
					ReportItemDefinitionBean item = reportDaoHibernate.getItemDefinitionByID(Long.parseLong(idOrder[0]));
					item.setColumnOrder(Integer.parseInt(idOrder[1]));
					reportDaoHibernate.updateItemDefinition(item);
				}
			}
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}		
	}

	public List<ReportItemDefinitionBean> getitemListByParams(Long reportID, String columnCode, String columnName) throws Exception{
		try{
			return reportDaoHibernate.getitemListByParams(reportID, columnCode, columnName);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}		
	}
	
	// =================================
	// 报表选项维护相关方法
	// =================================
	public ReportOptionDefinitionBean getOptionDefine(Long itemID, String optionID) throws Exception{
		try{
			ReportOptionDefinitionBeanPK pk = new ReportOptionDefinitionBeanPK(itemID, optionID);
			return reportDaoHibernate.getOptionDefine(pk);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}
	
	public List<ReportOptionDefinitionBean> getOptionDefineList(Long itemID, String parentID) throws Exception{
		try{
			return reportDaoHibernate.getOptionDefineList(itemID,parentID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}		
	}
	
	/**
	 * Builds the next sibling option under parentID but does not store it; saving is left to
	 * addOptionDefinition.
	 */
	public ReportOptionDefinitionBean getNewOption(Long itemID, String parentID) throws Exception{
		// 获取最大的同级子节点的代码
		String strMaxNodeID = reportDaoHibernate.getMaxOptionID(itemID, parentID);
		// 获取最大的同级子节点的顺序
		Integer nMaxNodeOrder = reportDaoHibernate.getMaxOptionOrder(itemID, parentID);
        
		String oldSubNodeID = null;
		Integer nNewNodeOrder = 1;
		String strNewNodeID = null;
		
		// Only the last two characters of the largest sibling code are advanced; with no siblings
		// the counter starts at "00", so the first child gets "01".
		if(strMaxNodeID != null){
			// 取新的同级节点的代码
			oldSubNodeID = strMaxNodeID.substring(strMaxNodeID.length()-2);
		}else{
			oldSubNodeID = "00";
		}
		
		// The new option goes after the highest existing order, or takes order 1 when there are no
		// siblings.
		if(nMaxNodeOrder != null){
			nNewNodeOrder = nMaxNodeOrder+1;
		}else{
			nNewNodeOrder = 1;
		}
		// 计算新的同级选项的代码
		if(oldSubNodeID != null){
			char[] charSubID = oldSubNodeID.toCharArray();
			// Increments the two-character code from its rightmost character: '0'-'8' and 'A'-'Y'
			// step up by one and stop, '9' becomes 'A' and stops, and 'Z' becomes '0' and carries
			// to the character on its left. Any other character is left as is and the step moves
			// left. For example, "09" becomes "0A" and "0Z" becomes "10".
			for(int i=charSubID.length;i>0;i--){
				int charI = charSubID[i-1];
				if( ( charI >= 0x30 && charI < 0x39 ) || ( charI >= 0x41 && charI < 0x5A )){
					charSubID[i-1] ++;
					break;
				}else if(charI == 0x39){		// 0 - 9
					charSubID[i-1] = 0x41;		// 9 => A
					break;
				}else if(charI == 0x5A){		// A - Z
					charSubID[i-1] = 0x30;		// Z => 0
				}
			}
			
			// A parent code shorter than two characters is not used as a prefix, so the new code
			// is just the two counter characters. Otherwise the parent code is prepended; for
			// example, parent "01" with largest sibling "0109" yields "010A".
			if(parentID.length()<2){
				strNewNodeID = String.valueOf(charSubID);
			}else{
				strNewNodeID = parentID + String.valueOf(charSubID);
			}
		}
		
		ReportOptionDefinitionBean newOption = new ReportOptionDefinitionBean();
		
		// The option ID in the key and the option code are set to the same string.
		ReportOptionDefinitionBeanPK pk = new ReportOptionDefinitionBeanPK(itemID, strNewNodeID);
		newOption.setPk(pk);
		newOption.setParentID(parentID);
		newOption.setOptionOrder(nNewNodeOrder);
		newOption.setOptionCode(strNewNodeID);
		return newOption;
	}
	
	public void addOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception{
		try{
			reportDaoHibernate.addOptionDefinition(optionBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}			
	}
	
	public void updateOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception{
		try{
			reportDaoHibernate.updateOptionDefinition(optionBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}		
	}
	
    public void deleteOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception{
    	try{
    		reportDaoHibernate.deleteOptionDefinition(optionBean);
    	}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}    	
    }
    
    public void orderOptionDefinition(Long itemID, String[] optionOrder) throws Exception{
    	try{
			// Uses the same itemID:order format as orderItemDefinition, but the ID part stays a
			// string because options are keyed by item ID plus string option ID. Entries without
			// exactly two parts are skipped.
			for(int idx=0;idx<optionOrder.length;idx++){
				String idOrder[] = optionOrder[idx].split(":");
				if( idOrder.length == 2){
					ReportOptionDefinitionBeanPK pk = new ReportOptionDefinitionBeanPK(itemID, idOrder[0]);
					ReportOptionDefinitionBean option = reportDaoHibernate.getOptionDefine(pk);
					option.setOptionOrder(Integer.parseInt(idOrder[1]));
					reportDaoHibernate.updateOptionDefinition(option);
				}
			}
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
    }
}
