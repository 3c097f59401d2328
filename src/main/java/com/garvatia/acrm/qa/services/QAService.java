/*
 * Implements the QA service by delegating to a JDBC DAO, a Hibernate DAO, a sequence service and a
 * generic JDBC record service, all injected through setters. Each method logs the failure message
 * and rethrows a new plain Exception that carries only that message, so callers never see the
 * original exception type. Missing IDs are drawn from the QA_INSTANCE and QA_QUESTION_REMARK
 * sequences before saving. saveOrUpdateQARecord chains these steps: it saves the instance, syncs
 * remarks against the old record, writes the form's table row with a history entry, and then
 * inserts new remarks.
 */
package com.garvatia.acrm.qa.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.qa.dao.IQADaoHibernate;
import com.garvatia.acrm.qa.dao.IQADaoJdbc;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.qa.model.beans.QAQuestionRemarkBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class QAService implements IQAService {
	
	private Logger logger = Logger.getLogger(QAService.class);
	/**
	 * These collaborators stay null until the setters run, and every public method dereferences at
	 * least one of them.
	 */
	private IQADaoHibernate qaDaoHibernate = null;
	private IQADaoJdbc qaDaoJdbc = null;
	private ISequenceService  sequenceService = null;
	private IJDBCService jdbcService = null;
	
	public IQADaoHibernate getQaDaoHibernate() {
		return qaDaoHibernate;
	}

	public void setQaDaoHibernate(IQADaoHibernate qaDaoHibernate) {
		this.qaDaoHibernate = qaDaoHibernate;
	}

	public IQADaoJdbc getQaDaoJdbc() {
		return qaDaoJdbc;
	}

	public void setQaDaoJdbc(IQADaoJdbc qaDaoJdbc) {
		this.qaDaoJdbc = qaDaoJdbc;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	public List<DFL2FormBean> getUserAllQAFormList(String userID, String formType, String isEnabled) throws Exception{
		try{
			return this.qaDaoJdbc.getUserAllQAFormList(userID, formType, isEnabled);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}
	
	public List<QAInstanceBean> getQAInstances(List<DFL2FormBean> qaFormList, String qaSrc, String busiKey, String agentID, String fromTime, String toTime, List<DFL2TableBean> tableList, Map<Long, List<DFL2FormItemBean>> queryItemMapByTableID, Pager pager) throws Exception {
		try{
			return this.qaDaoJdbc.getQAInstances(qaFormList, qaSrc, busiKey, agentID, fromTime, toTime, tableList, queryItemMapByTableID, pager);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	public QAInstanceBean getQAInstance(String qaSrc, String srcID) throws Exception {
		try{
			return this.qaDaoHibernate.getQAInstance(qaSrc, srcID);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	public void saveOrUpdateQAInstance(QAInstanceBean qaInstance) throws Exception {
		try{
			//生成QAID
			if(Tools.isBlank(qaInstance.getQaID())){
				String qaID = this.sequenceService.getNewSeq("QA_INSTANCE", 1);
				qaInstance.setQaID(qaID);
			}
			
			this.qaDaoHibernate.saveOrUpdateQAInstance(qaInstance);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	public QAQuestionRemarkBean getQuestionRemarkBeanByFieldID(Long qaID, Long fieldID) throws Exception {
		try{
			return this.qaDaoHibernate.getQuestionRemarkBeanByFieldID(qaID, fieldID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	public Map<Long, String> getQAQuestionRemark(String recordID) throws Exception{
		try{
			return this.qaDaoJdbc.getQAQuestionRemark(recordID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}
	
	public void saveOrUpdateQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception {
		try{
			// Only a null ID gets a new one; if the sequence returns null the ID stays null and
			// the bean is still passed to the DAO.
			if(questionRemark.getId() == null){
				//生成ID
				String remarkID = this.sequenceService.getNewSeq("QA_QUESTION_REMARK", 1);
				if(remarkID != null)
					questionRemark.setId(Long.valueOf(remarkID));
			}
			
			this.qaDaoHibernate.saveOrUpdateQuestionRemark(questionRemark);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}
	
	public void deleteQuestionRemark(QAQuestionRemarkBean questionRemark) throws Exception {
		try{
			this.qaDaoHibernate.deleteQuestionRemark(questionRemark);
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

	public void saveOrUpdateQARecord(DFL2FormBean qaFormBean, QAInstanceBean qaInstance, Map<Long, String> allQueRemarkMap, String userID, String oldRecordID) throws Exception {
		try{
			// A null form returns silently, without saving even the instance.
			if(qaFormBean == null)
				return;
			
			//生成QA_ID
			if(Tools.isBlank(qaInstance.getQaID())){
				String qaID = this.sequenceService.getNewSeq("QA_INSTANCE", 1);
				qaInstance.setQaID(qaID);
			}

			//保存QA_INSTANCE
			qaInstance.setUpdateTime(new Date());
			qaInstance.setUpdateBy(userID);
			this.qaDaoHibernate.saveOrUpdateQAInstance(qaInstance);
			
			//保存考评记录
			Map<String, String> columnValueMap = new HashMap<String, String>();
			Map<Long, String> addQueRemarkMap = new HashMap<Long, String>();
			// One timestamp string is reused for every audit column, so CREATE_TIME and
			// UPDATE_TIME on a new row are identical.
			String strCurTime = DateTimeUtil.convertDateToStr(new Date());
			
			// Each form item puts its field's value under its field code; with no items, only the
			// key and audit columns below are written.
			if(qaFormBean.getFormItemList() != null && qaFormBean.getFormItemList().size() > 0){
				for(int iIdx = 0; iIdx < qaFormBean.getFormItemList().size(); iIdx++){
					DFL2FieldBean fieldBean = qaFormBean.getFormItemList().get(iIdx).getFieldBean();
					String columnValue = Tools.formatStringOutput(fieldBean.getValue());
					columnValueMap.put(fieldBean.getFieldCode(), columnValue);
					
					// Remarks are handled only for fields that have a non-null entry in the map,
					// so an existing remark on a field absent from the map is left untouched.
					if(allQueRemarkMap != null && allQueRemarkMap.get(fieldBean.getId()) != null){
						String queRemark = allQueRemarkMap.get(fieldBean.getId());
						QAQuestionRemarkBean queRemarkBean = null;
						// The existing remark is looked up only when editing, using the old record
						// ID as the QA ID.
						if(!Tools.isBlank(oldRecordID))
							queRemarkBean = this.qaDaoHibernate.getQuestionRemarkBeanByFieldID(Long.valueOf(oldRecordID), fieldBean.getId());
						
						// Four outcomes: an existing remark with blank new text is deleted; an
						// existing remark with different non-blank text is updated; no existing
						// remark with non-blank text is queued for insertion; identical text does
						// nothing.
						if(queRemarkBean != null && Tools.isBlank(queRemark))
							this.qaDaoHibernate.deleteQuestionRemark(queRemarkBean);
						else if(queRemarkBean != null && !Tools.isBlank(queRemark) && !queRemark.equals(queRemarkBean.getRemark())){
							queRemarkBean.setUpdateTime(new Date());
							queRemarkBean.setUpdateBy(userID);
							queRemarkBean.setRemark(queRemark);
							this.qaDaoHibernate.saveOrUpdateQuestionRemark(queRemarkBean);
						}else if(queRemarkBean == null && !Tools.isBlank(queRemark))
							addQueRemarkMap.put(fieldBean.getId(), queRemark);
					}
				}
			}
			
			// The table's primary-key column takes the instance's qaID, so the form record and the
			// QA instance share one ID.
			columnValueMap.put(qaFormBean.getTableBean().getPKFieldBean().getFieldCode(), qaInstance.getQaID());
			columnValueMap.put("UPDATE_TIME", strCurTime);
			columnValueMap.put("UPDATE_BY", userID);
			// A blank oldRecordID inserts a row with the creation columns and logs a "create"
			// history entry; otherwise the existing row is updated and an "update" entry is
			// logged.
			if(Tools.isBlank(oldRecordID)){
				columnValueMap.put("CREATE_TIME", strCurTime);
				columnValueMap.put("CREATE_BY", userID);
				this.jdbcService.addRecord(qaFormBean.getTableBean().getTableCode(), columnValueMap);
				this.jdbcService.saveHistRecord(qaFormBean.getTableBean().getTableCode(), columnValueMap, "edit", "create", userID);
			}
			else{
				// Parsing through Long trims and normalises the ID, so " 0042 " becomes "42";
				// non-numeric input throws NumberFormatException, which the catch rethrows.
				String recordID = String.valueOf(Long.valueOf(oldRecordID.trim()));
				// The condition takes the form PK_CODE=value, with the value formatted for the
				// key's data type by DFL2Util.
				String limitExpr = qaFormBean.getTableBean().getPKFieldBean().getFieldCode() + "=" + DFL2Util.convertValueForJDBC(qaFormBean.getTableBean().getPKFieldBean().getDataType(), recordID);
				this.jdbcService.updateRecord(qaFormBean.getTableBean().getTableCode(), columnValueMap, limitExpr);
				this.jdbcService.saveHistRecord(qaFormBean.getTableBean().getTableCode(), columnValueMap, "edit", "update", userID);
			}
			// New remarks are written only after the record itself, each with its own sequence ID
			// and linked to the instance's qaID, which Long.valueOf requires to be numeric.
			if(addQueRemarkMap.size() > 0){
				for(Map.Entry<Long, String> queRemarkEntry : addQueRemarkMap.entrySet()){
					QAQuestionRemarkBean queRemarkBean = new QAQuestionRemarkBean();
					String remarkID = this.sequenceService.getNewSeq("QA_QUESTION_REMARK", 1);
					queRemarkBean.setId(Long.valueOf(remarkID));
					queRemarkBean.setCreateTime(new Date());
					queRemarkBean.setCreateBy(userID);
					queRemarkBean.setUpdateTime(new Date());
					queRemarkBean.setUpdateBy(userID);
					queRemarkBean.setQaID(Long.valueOf(qaInstance.getQaID()));
					queRemarkBean.setFieldID(queRemarkEntry.getKey());
					queRemarkBean.setRemark(queRemarkEntry.getValue());
					this.qaDaoHibernate.saveOrUpdateQuestionRemark(queRemarkBean);
				}
			}
		}catch(Exception ex){
			logger.info(ex.getMessage());
			throw new Exception(ex.getMessage());
		}
	}

}
