/*
 * Forwards segmentation calls to two DAOs. getRuleData goes to the JDBC DAO, which runs rule SQL
 * as given, and all other methods go to the Hibernate DAO. Each method calls its DAO once, except
 * deleteRefTable, which first loads and deletes the table's items and then deletes the table. A
 * caught exception comes back as a new Exception whose getCause is the DAO's exception, so callers
 * must unwrap it to see the real type. A DAO left unset fails with a NullPointerException, which
 * is wrapped the same way.
 */
package com.garvatia.acrm.campaign2.data.extraction.services;

import com.garvatia.acrm.campaign2.data.extraction.dao.api.ICamSegcDaoHibernate;
import com.garvatia.acrm.campaign2.data.extraction.dao.api.ICamSegcDaoJdbc;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunLog;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 分群服务: service layer over the segmentation Hibernate and JDBC DAOs; the DAOs are set through
 * setters and stay null until injected. Errors are logged and rethrown wrapped in a plain
 * Exception.
 */
public class CamSegcService implements ICamSegcService {
	/**
	 * One logger per service instance; every catch block writes the caught exception here before
	 * rethrowing.
	 */
	private Logger logger = Logger.getLogger(CamSegcService.class);

	/**
	 * Used by every method except getRuleData.
	 */
	private ICamSegcDaoHibernate camSegcDaoHibernate = null;
	public ICamSegcDaoHibernate getCamSegcDaoHibernate() {
		return camSegcDaoHibernate;
	}
	public void setCamSegcDaoHibernate(ICamSegcDaoHibernate camSegcDaoHibernate) {
		this.camSegcDaoHibernate = camSegcDaoHibernate;
	}

	/**
	 * Used only by getRuleData.
	 */
	private ICamSegcDaoJdbc camSegcDaoJdbc = null;
	public ICamSegcDaoJdbc getCamSegcDaoJdbc() {
		return camSegcDaoJdbc;
	}
	public void setCamSegcDaoJdbc(ICamSegcDaoJdbc camSegcDaoJdbc) {
		this.camSegcDaoJdbc = camSegcDaoJdbc;
	}

	@Override
	public List<DFL2TableBean> getCustomerRefTable(String tableCode) throws Exception {
		try{
			return camSegcDaoHibernate.getCustomerRefTable(tableCode);
		}
		catch(Exception ex){
			logger.error(ex);
			// Exception(Throwable) sets the message to the cause's toString, so the wrapper shows
			// the DAO exception's class and message. Every method below wraps its exceptions the
			// same way.
			throw new Exception(ex);
		}
	}

	@Override
	public void segcRefTableSave(List<CamSegcTable> tablebeans) throws Exception {
		try{
			// The whole list goes to the DAO in one call. This layer neither iterates over it nor
			// checks it, so handling a null or empty list is left to the DAO.
			camSegcDaoHibernate.segcRefTableSave(tablebeans);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<DFL2TableBean> getSegcRefTable(String tableCode) throws Exception {
		try{
			return camSegcDaoHibernate.getSegcRefTable(tableCode);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcTable> getSegcTable() throws Exception {
		try{
			return camSegcDaoHibernate.getSegcTable();
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcItem> getSegcItems(Long id) throws Exception {
		try{
			return camSegcDaoHibernate.getSegcItems(id);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcItem> findSegcItem(String segcVal) throws Exception {
		try{
			return camSegcDaoHibernate.findSegcItem(segcVal);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void segcRefItemSave(List<CamSegcItem> items) throws Exception {
		try{
			camSegcDaoHibernate.segcRefItemSave(items);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * The items of the table point to it, so they are deleted before the table itself.
	 */
	@Override
	public void deleteRefTable(CamSegcTable bean) throws Exception {
		try{
			// getId returns a primitive long that is boxed here, so a table that was never saved
			// looks up items for id 0.
			List<CamSegcItem> items = camSegcDaoHibernate.getSegcItems(bean.getId());
			// A null result means there are no items, and the table is still deleted.
			if(items != null){
				for(int iIdx = 0; iIdx < items.size(); iIdx++){
					// Each item is deleted separately. If one delete throws, the loop stops and
					// the table delete below is not reached, and this method does not restore the
					// items already removed.
					camSegcDaoHibernate.deleteRefItem(items.get(iIdx));
				}
			}
			// Reached only after every item delete has returned normally.
			camSegcDaoHibernate.deleteRefTable(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteRefItem(CamSegcItem bean) throws Exception {
		try{
			camSegcDaoHibernate.deleteRefItem(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void custRuleSave(List<CamSegcCustRule> beanList) throws Exception {
		try{
			camSegcDaoHibernate.custRuleSave(beanList);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void activityRuleSave(List<CamSegcActivityRule> bean) throws Exception {
		try{
			camSegcDaoHibernate.activityRuleSave(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcActivityRule> getActivityRule(String campaignID) throws Exception {
		try{
			return camSegcDaoHibernate.getActivityRule(campaignID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcCustRule> getCustRule(String campaignID) throws Exception {
		try{
			return camSegcDaoHibernate.getCustRule(campaignID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<CamSegcCustRule> getCustRule(String campaignID, String ruleType) throws Exception {
		try{
			// Same as the one-argument form but also passes ruleType to filter the rules; a null
			// ruleType is passed on unchanged.
			return camSegcDaoHibernate.getCustRule(campaignID, ruleType);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteActivityRule(CamSegcActivityRule bean) throws Exception {
		try{
			camSegcDaoHibernate.deleteActivityRule(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteCustRule(CamSegcCustRule bean) throws Exception {
		try{
			camSegcDaoHibernate.deleteCustRule(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void segcRunLogSave(CamSegcRuleRunLog bean) throws Exception {
		try{
			camSegcDaoHibernate.segcRunLogSave(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void segcRunModeSave(CamSegcRuleRunmode bean) throws Exception {
		try{
			camSegcDaoHibernate.segcRunModeSave(bean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public CamSegcRuleRunmode getRuleRunMode(String campaignID) throws Exception {
		try{
			return camSegcDaoHibernate.getRuleRunMode(campaignID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<String> getRuleData(String sql) throws Exception {
		try{
			// The SQL text is passed on unchanged; this method adds no check or rewrite of its
			// own.
			return camSegcDaoJdbc.getRuleData(sql);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<DFL2FieldBean> getRefFieldList(String tableCode, String inStr) throws Exception {
		try{
			// Both arguments reach the DAO unchanged; the DAO's query decides what form inStr must
			// take.
			return camSegcDaoHibernate.getRefFieldList(tableCode, inStr);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
}
