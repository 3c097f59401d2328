/*
 * Handles the web requests that list, load, create, edit, delete, enable, disable and reorder
 * table definitions. It extends the XWork ActionSupport, so localized messages come from getText.
 * Each public method reads its inputs from the current servlet request, often branching on the
 * operFlag parameter. It then calls the service references held in this class's fields, puts
 * results into request attributes and returns a result name such as "success", "error", "input",
 * "search" or "order". save depends on the private validateInput, which both checks and normalizes
 * the bean before anything is persisted; exceptions inside each method's try block are logged and
 * turned into the "error" result, with the exception message in PAGE_ERROR_MESSAGE.
 */
package com.garvatia.acrm.dfl2.config.table.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 表定义配置
 */
public class TableDefineAction extends ActionSupport{

	/** 序列化ID */
	private static final long serialVersionUID = 4901135533298039448L;
	
	/**
	 * Used by every catch block below, which logs the full exception with an empty message before
	 * returning "error".
	 */
	private static Logger logger = Logger.getLogger(TableDefineAction.class);
	
	/** 表字段服务接口 **/
	private IDFL2DataService dfl2DataService = null;
	/** 表单配置服务接口 **/
	private IDFL2FormService dfl2FormService = null;
	/** 数据导入服务接口 **/
	private IData2ImportService data2ImportService = null;
	/** 数据导出服务接口 **/
	private IData2ExportService data2ExportService = null;
	/** 序列服务接口 **/
	private ISequenceService sequenceService = null;
	/** JDBC 服务接口 **/
	private IJDBCService jdbcService = null;
	
	/**
	 * 获取 表字段服务接口
	 * @return 表字段服务接口
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * 设置 表字段服务接口
	 * @param dfl2DataService 表字段服务接口
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * 获取 表单配置服务接口
	 * @return 表单配置服务接口
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * 设置 表单配置服务接口
	 * @param dfl2FormService 表单配置服务接口
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * 获取 数据导入服务接口
	 * @return 数据导入服务接口
	 */
	public IData2ImportService getData2ImportService() {
		return data2ImportService;
	}

	/**
	 * 设置 数据导入服务接口
	 * @param data2ImportService 数据导入服务接口
	 */
	public void setData2ImportService(IData2ImportService data2ImportService) {
		this.data2ImportService = data2ImportService;
	}

	/**
	 * 获取 数据导出服务接口
	 * @return 数据导出服务接口
	 */
	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}

	/**
	 * 设置 数据导出服务接口
	 * @param data2ExportService 数据导出服务接口
	 */
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}

	/**
	 * 获取 序列服务接口
	 * @return 序列服务接口
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * 设置 序列服务接口
	 * @param sequenceService 序列服务接口
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 获取 JDBC 服务接口
	 * @return JDBC 服务接口
	 */
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * 设置 JDBC 服务接口
	 * @param jdbcService JDBC 服务接口
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	/**
	 * 验证输入信息
	 * @param tableBean 表Bean
	 * @return 错误信息
	 * @throws Exception 执行过程中异常
	 */
	private Map<String, String> validateInput(DFL2TableBean tableBean) throws Exception {
		// The operFlag is read here rather than passed in, so the uniqueness check below runs only
		// for an "add" request; on edit the code is trimmed and checked for length and format, but
		// it is neither upper-cased nor checked for duplicates.
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		// Maps a field name to one localized message; an empty map means the bean passed, and save
		// treats any entry as a reason to redisplay the form.
		Map<String, String> errMessage = new HashMap<String, String>();
		
		if(Tools.isBlank(tableBean.getTableCode())) {
			//请输入表编号
			errMessage.put("tableCode", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.table.tableCode")}));
		} else {
			//表编号，最大长度30，且须符合列名格式
			tableBean.setTableCode(tableBean.getTableCode().trim());
			//表编号最大长度30
			if(tableBean.getTableCode().length() > 30) {
				//表编号，最大长度30
				errMessage.put("tableCode", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.table.tableCode"), "30"}));
			} else if(!Tools.validateColumnName(tableBean.getTableCode())) {
				//表编号格式不正确
				errMessage.put("tableCode", this.getText("dfl2.table.validateError.tableCode.format"));
			} else if("add".equals(operFlag)) {
				//检查表编号是否存在
				tableBean.setTableCode(tableBean.getTableCode().toUpperCase());
				// Upper-casing happens before the lookup, so an input of "tbl_order" is both
				// checked and stored as "TBL_ORDER".
				String tableCode = tableBean.getTableCode();
				DFL2TableBean newTableBean = dfl2DataService.getTableBeanByTabCode(tableCode);
				if(newTableBean != null) {
					//表编号已存在，请输入其它编号
					errMessage.put("tableCode", this.getText("dfl2.table.validateError.tableCode.exist"));
				} else {
					//变更编号前缀
					if(tableCode.startsWith("TBL_")) {
						// Checking the swapped prefix keeps apart codes that save would turn into
						// the same sequence name, because save replaces either "TBL_" or "T_" with
						// "SEQ_". For example, "TBL_ORDER" is also checked as "T_ORDER", and both
						// would give "SEQ_ORDER"; a code with neither prefix is simply looked up a
						// second time unchanged.
						tableCode = tableCode.replaceFirst("TBL_", "T_");
					} else if(tableCode.startsWith("T_")) {
						tableCode = tableCode.replaceFirst("T_", "TBL_");
					}
					//再次检查表编号是否存在
					newTableBean = dfl2DataService.getTableBeanByTabCode(tableCode);
					if(newTableBean != null) {
						//表编号已存在，请输入其它编号
						errMessage.put("tableCode", this.getText("dfl2.table.validateError.tableCode.exist"));
					}
				}
			}
		}
		
		// The length limit applies to the trimmed value, so a 50-character name with surrounding
		// spaces still passes.
		if(Tools.isBlank(tableBean.getTableName())) {
			//请输入表名称
			errMessage.put("tableName", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.table.tableName")}));
		} else {
			//表名称，最大长度50
			tableBean.setTableName(tableBean.getTableName().trim());
			//表名称，最大长度50
			if(tableBean.getTableName().length() > 50) {
				//表名称，最大长度50
				errMessage.put("tableName", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.table.tableName"), "50"}));
			}
		}
		
		// A blank seqType clears pkFormat in the else branch, so a key format is kept only
		// together with a one-character sequence type; a non-blank seqType with a null pkFormat is
		// reported as an error.
		if(!Tools.isBlank(tableBean.getSeqType())) {
			//序列生成方式
			tableBean.setSeqType(tableBean.getSeqType().trim());
			if(tableBean.getSeqType().length() > 1) {
				//序列生成方式，最大长度为1
				errMessage.put("seqType", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.table.seqType"), "1"}));
			} else if(tableBean.getPkFormat() == null) {
				//请选择ID生成方式
				errMessage.put("pkFormat", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.table.pkFormat")}));
			} else {
				tableBean.setPkFormat(tableBean.getPkFormat());
			}
		} else {
			//如果序列生成方式为空，则主键生成方式为空
			tableBean.setPkFormat(null);
		}
		
		// pkFieldID is non-null only when save parsed a non-blank parameter into it or the stored
		// bean already had one; null means no key field, which validation accepts but enable
		// rejects.
		if(tableBean.getPkFieldID() != null) {
			//检查pkFieldID是否为数字
			if(!Tools.validateLong(String.valueOf(tableBean.getPkFieldID()))) {
				//主键字段ID必须为数字
				errMessage.put("pkFieldID", this.getText("dfl2.table.validateError.pkFieldID.mustNumber"));
			} else {
				//pkFieldID必须为本表中的字段
				DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
				// The field must exist and its tableID must equal this bean's id. An added bean
				// has no id yet, so any pkFieldID sent with an add request lands in this error
				// branch.
				if(fieldBean == null || tableBean.getId() == null || !tableBean.getId().equals(fieldBean.getTableID())) {
					//pkFieldID必须为本表中的字段
					errMessage.put("pkFieldID", this.getText("dfl2.table.validateError.pkFieldID.mustTableID"));
				}
			}
		}
		
		// The table type is mandatory; load pre-fills "entity" for new tables, so the value is
		// present unless the user clears it.
		if(Tools.isBlank(tableBean.getTableType())) {
			//请输入表类型
			errMessage.put("tableType", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.table.tableType")}));
		} else {
			//表类型，最大长度20
			tableBean.setTableType(tableBean.getTableType().trim());
			//表类型，最大长度20
			if(tableBean.getTableType().length() > 20) {
				errMessage.put("tableType", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.table.tableType"), "20"}));
			}
		}
		
		// On add, seqNum is null here when the request sent a blank value, because save only
		// parses non-blank input; on edit, a blank keeps the stored number and passes.
		if(tableBean.getSeqNum() == null) {
			//请输入序号
			errMessage.put("seqNum", this.getText("dfl2.common.validateError.notNull", new String[]{this.getText("dfl2.common.seqNum")}));
		}
		
		if(!Tools.isBlank(tableBean.getRemark())) {
			//备注，最大长度200
			tableBean.setRemark(tableBean.getRemark().trim());
			//备注，最大长度200
			if(tableBean.getRemark().length() > 200) {
				errMessage.put("remark", this.getText("dfl2.common.validateError.maxLength", new String[]{this.getText("dfl2.common.remark"), "200"}));
			}
		}
		
		// The returned map is never null. The bean has been trimmed and, for an add, upper-cased
		// in place, and save persists those normalized values.
		return errMessage;
	}
	
	/**
	 * 分页查询表列表数据
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String list() throws Exception {
		// Serves three modes chosen by operFlag: "init" shows the search page without querying,
		// "order" fetches every matching table unpaged for the reorder page, and any other value
		// fetches one page chosen by the Pager built from the request.
		HttpServletRequest request = ServletActionContext.getRequest();
		// If the session holds no token, getUserID throws inside the try block, which ends in the
		// "error" result.
		AuthorToken authorToken = (AuthorToken)(request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"));
		String tableCode = request.getParameter("tableCode");
		String isEnabled = request.getParameter("isEnabled");
		String operFlag = request.getParameter("operFlag");
		Pager pager = new Pager(request);
		try {
			if("init".equals(operFlag)) {
				//初始化界面
				request.setAttribute("pager", pager);
				return "search";
			} else {
				if(!Tools.isBlank(tableCode)) {
					tableCode = tableCode.trim();
				}
				List<DFL2TableBean> tableList = null;
				if("order".equals(operFlag)) {
					//修改排序
					tableList = dfl2DataService.getTableList(tableCode, null, isEnabled, authorToken.getUserID(), null);
				} else {
					tableList = dfl2DataService.getTableList(tableCode, null, isEnabled, authorToken.getUserID(), pager);
				}
				
				if(tableList != null && tableList.size() > 0) {
					for(int iTabIdx = 0; iTabIdx < tableList.size(); iTabIdx++) {
						DFL2TableBean tableBean = tableList.get(iTabIdx);
						// Replaces each name with its form for the request locale before the beans
						// reach the view.
						tableBean.setTableName(tableBean.getTableName(request.getLocale()));
					}
				}
				request.setAttribute("tableList", tableList);
				// The pager is set in both modes, though only the non-order branch passes it to
				// the service query.
				request.setAttribute("pager", pager);
				if(!"order".equals(operFlag)) {
					return "success";
				} else {
					return "order";
				}
			}
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载表数据
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String load() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)(request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"));
		String tableID = request.getParameter("tableID");
		String operFlag = request.getParameter("operFlag");
		try {
			DFL2TableBean tableBean = null;
			// For "add", a new bean is prefilled as disabled, with the aCRM sequence type, key
			// format 0 and type "entity"; any other operFlag loads the stored table by tableID.
			if("add".equals(operFlag)) {
				//新建表信息
				Integer seqNum = 1;
				//查找表信息，生成序号
				List<DFL2TableBean> tableList = dfl2DataService.getTableList(null, null, null, authorToken.getUserID(), null);
				if(tableList != null && tableList.size() > 0) {
					Collections.sort(tableList);
					// The proposed seqNum is one more than that of the last bean after the
					// natural-order sort. For example, if the last value is 7 the form offers 8,
					// and with no tables it stays 1.
					seqNum = tableList.get(tableList.size() - 1).getSeqNum() + 1;
				}
				tableBean = new DFL2TableBean();
				tableBean.setIsEnabled("0");
				tableBean.setSeqNum(seqNum);
				tableBean.setSeqType(DFL2Constants.TABLE_seqType_aCRM);
				tableBean.setPkFormat(0);
				tableBean.setTableType("entity");
			} else {
				//检查tableID是否为空
				if(Tools.isBlank(tableID)) {
					//参数【tableID】不能为空
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"tableID"}));
					return "error";
				}
				// A non-numeric tableID makes Long.valueOf throw, which the catch turns into the
				// "error" result.
				tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
				tableBean.setTableName(tableBean.getTableName(request.getLocale()));
			}
			
			// Only a stored table has an id, so a new bean reaches the view without a field list.
			// The list is fetched with "0" as the third argument, the same arguments enable uses
			// for what its comment calls non-virtual fields, and is sorted by the field bean's
			// natural order.
			if(tableBean.getId() != null) {
				//获取字段信息
				List<DFL2FieldBean> fieldBeanList = dfl2DataService.getFieldList(tableBean.getId(), null, "0");
				Collections.sort(fieldBeanList);
				tableBean.setFieldList(fieldBeanList);
			}
			
			request.setAttribute("tableBean", tableBean);
			
			//获取ID生成方式参数
			List<ParamBean> pkFormatList = SmartCRMAppContext.getAppContext().getParams("12");
			request.setAttribute("pkFormatList", pkFormatList);
			
			return "success";
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存数据 
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String save() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)(request.getSession().getAttribute("SESSION_AUTHOR_TOKEN"));
		String operFlag = request.getParameter("operFlag");
		try {
			DFL2TableBean tableBean = null;
			// On add, a new bean gets both creator and updater stamps. On edit, the stored bean is
			// loaded and only its update stamps change, so its id and creation data are kept.
			if("add".equals(operFlag)) {
				tableBean = new DFL2TableBean();
				tableBean.setCreateTime(new Date());
				tableBean.setCreateBy(authorToken.getUserID());
				tableBean.setUpdateTime(new Date());
				tableBean.setUpdateBy(authorToken.getUserID());
			} else {
				String tableID = request.getParameter("tableID");
				if(Tools.isBlank(tableID)) {
					//参数【tableID】不能为空
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"tableID"}));
					return "error";
				}
				tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
				tableBean.setUpdateTime(new Date());
				tableBean.setUpdateBy(authorToken.getUserID());
			}
			//是否启用
			tableBean.setIsEnabled(request.getParameter("isEnabled"));
			//序号
			String seqNum = request.getParameter("seqNum");
			// The enabled flag, remark, code, name, sequence type and table type are always
			// overwritten with the raw parameters, even when a parameter is absent. By contrast,
			// seqNum, pkFieldID and pkFormat keep their previous values on edit when the parameter
			// is blank.
			if(!Tools.isBlank(seqNum)) {
				seqNum = seqNum.trim();
				// A non-numeric seqNum throws NumberFormatException here, which reaches the catch
				// and the "error" result instead of producing a validation message.
				tableBean.setSeqNum(Integer.valueOf(seqNum));
			}
			//备注
			tableBean.setRemark(request.getParameter("remark"));
			//表编号
			tableBean.setTableCode(request.getParameter("tableCode"));
			//表名称
			tableBean.setTableName(request.getParameter("tableName"));
			//序列生成方式
			tableBean.setSeqType(request.getParameter("seqType"));
			//主键字段ID
			String pkFieldID = request.getParameter("pkFieldID");
			if(!Tools.isBlank(pkFieldID)) {
				pkFieldID = pkFieldID.trim();
				tableBean.setPkFieldID(Long.valueOf(pkFieldID));
			}
			//主键生成方式
			String strPKFormat = request.getParameter("pkFormat");
			if(!Tools.isBlank(strPKFormat)) {
				tableBean.setPkFormat(Integer.parseInt(strPKFormat));
			}
			//表类型
			tableBean.setTableType(request.getParameter("tableType"));
			//输入信息验证
			Map<String, String> errList = this.validateInput(tableBean);
			// Validation runs only after every parameter has been copied, so the form can be
			// redisplayed with the user's input. On failure, the same attributes that load sets
			// (table bean, sorted field list and key format list) are rebuilt, so the "input" page
			// can redraw the form with errorList.
			if(errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				if(tableBean.getId() != null) {
					List<DFL2FieldBean> fieldBeanList = dfl2DataService.getFieldList(tableBean.getId(), null, "0");
					Collections.sort(fieldBeanList);
					tableBean.setFieldList(fieldBeanList);
				}
				request.setAttribute("tableBean", tableBean);
				//获取ID生成方式参数
				List<ParamBean> pkFormatList = SmartCRMAppContext.getAppContext().getParams("12");
				request.setAttribute("pkFormatList", pkFormatList);
				return "input";
			}
			
			//生成序列名称
			if(DFL2Constants.TABLE_seqType_aCRM.equals(tableBean.getSeqType())) {
				// The sequence name is derived only for the aCRM sequence type: "TBL_ORDER" and
				// "T_ORDER" both become "SEQ_ORDER", and "CUSTOMER" becomes "SEQ_CUSTOMER". Other
				// sequence types store an empty name; replaceFirst hits the leading prefix because
				// startsWith has already confirmed it is there.
				String seqName = "";
				if(tableBean.getTableCode().startsWith("TBL_")) {
					seqName = tableBean.getTableCode().replaceFirst("TBL_", "SEQ_");
				} else if(tableBean.getTableCode().startsWith("T_")) {
					seqName = tableBean.getTableCode().replaceFirst("T_", "SEQ_");
				} else {
					seqName = new StringBuilder("SEQ_").append(tableBean.getTableCode()).toString();
				}
				tableBean.setSeqName(seqName);
			} else {
				tableBean.setSeqName("");
			}
			
			// The id is drawn only after validation passes, so a rejected add takes no value from
			// the "DFL2_TABLE" sequence.
			if("add".equals(operFlag)) {
				//表ID
				String newTableID = sequenceService.getNewSeq("DFL2_TABLE", 1);
				// A null or "0" result is treated as no value available, and the request ends with
				// the noSeq message.
				if(newTableID == null || newTableID.equals("0")) {
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.noSeq"));
					return "error";
				}
				tableBean.setId(Long.valueOf(newTableID));
			}
			dfl2DataService.saveOrUpdateTableBean(tableBean);
			tableBean.setTableName(tableBean.getTableName(), request.getLocale());
			
			return "success";
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除表信息
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		try {
			// Dependents are removed before the table itself, in this order: form items, forms and
			// form groups, then import histories and import tables, then export tables, and
			// finally the table definition.
			if(Tools.isBlank(tableID)) {
				//参数【tableID】不能为空
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"tableID"}));
				return "error";
			}
			//如果已经配置了启用表单，则删除对应的表单信息
			//获取表单组
			List<DFL2FormGroupBean> formGroupList = dfl2FormService.getFormGroupList(Long.valueOf(tableID), null, null, null);
			if(formGroupList != null && formGroupList.size() > 0) {
				for(int iIdx = 0; iIdx < formGroupList.size(); iIdx++) {
					// Forms are looked up by the group's own table id and group id, and each
					// form's items are deleted before the form, before the group goes.
					DFL2FormGroupBean formGroupBean = formGroupList.get(iIdx);
					//获取表单信息
					List<DFL2FormBean> formList = dfl2FormService.getFormList(formGroupBean.getTableBean().getId(), formGroupBean.getId(), null, null, null);
					if(formList != null && formList.size() > 0) {
						for(int iFormIdx = 0; iFormIdx < formList.size(); iFormIdx++) {
							DFL2FormBean formBean = formList.get(iFormIdx);
							//删除表单项信息
							dfl2FormService.deleteFormItemClassByFormID(formBean.getId());
							//删除表单信息
							dfl2FormService.deleteFormBean(formBean.getId());
						}
					}
					//删除表单组信息
					dfl2FormService.deleteFormGroupBean(formGroupBean);
				}
			}
			//如果已经配置导入表，则删除对应的导入表信息
			//获取导入表信息
			List<Data2ImportTableBean> importTableList = data2ImportService.getImportTableListByTabID(Long.valueOf(tableID));
			if(importTableList != null && importTableList.size() > 0) {
				for(int iTabIdx = 0; iTabIdx < importTableList.size(); iTabIdx++) {
					Data2ImportTableBean importTable = importTableList.get(iTabIdx);
					//删除导入表历史信息
					List<Data2ImportTableHistoryBean> importTabHistoryList = data2ImportService.getImportTabHistoryList(importTable.getId(), null);
					// The history rows of each import table are removed before that import table's
					// definition.
					data2ImportService.deleteImportTableHistoryList(importTabHistoryList);
					//删除导入表定义信息
					data2ImportService.deleteImportTableBean(importTable);
				}
			}
			//如果已经配置导出表，则删除对应的导出表信息
			List<Data2ExportTableBean> exportTableList = data2ExportService.getExportTableListByTabID(Long.valueOf(tableID));
			//删除导出表信息
			data2ExportService.deleteExportTables(exportTableList);
			//删除表定义信息
			dfl2DataService.deleteTableBean(Long.valueOf(tableID));
			return "success";
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 启用表定义信息
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String enable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		//检查tableID是否为空
		if(Tools.isBlank(tableID)) {
			//参数【tableID】不能为空
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"tableID"}));
			return "error";
		}
		// Enabling requires a stored table, at least one field from the "0" filter, and a set
		// pkFieldID whose field exists. Each failure sets its own message and returns "error"
		// without changing anything.
		try {
			DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
			if(tableBean == null) {
				//表不存在
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.table.validateError.table.notExist"));
				return "error";
			}
			//获取非虚拟字段
			List<DFL2FieldBean> fieldBeanList = dfl2DataService.getFieldList(tableBean.getId(), null, "0");
			// A null or empty field list stops here, so a table without such fields can never be
			// enabled.
			if(fieldBeanList == null || fieldBeanList.size() == 0) {
				//表中至少需要一个非虚拟的字段
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.table.validateError.unVirtualField.required", new String[]{tableBean.getTableCode()}));
				return "error";
			}
			Collections.sort(fieldBeanList);
			//主键字段必须存在
			if(tableBean.getPkFieldID() != null) {
				// Only existence is checked here; membership of the field in this table was
				// checked when the definition was saved.
				DFL2FieldBean pkFieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
				if(pkFieldBean == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.table.validateError.pkFieldID.required", new String[]{tableBean.getTableCode()}));
					return "error";
				}
				tableBean.setPKFieldBean(pkFieldBean);
				//必须设置PKFieldID字段为启用，且设置为必填
				DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(tableBean.getPkFieldID());
				// The key field is forced to enabled and mandatory, and saved, before enableTable
				// runs with the sorted field list, whatever its earlier settings were.
				fieldBean.setIsEnabled("1");
				fieldBean.setIsMandatory("1");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				//启用表
				dfl2DataService.enableTable(tableBean, fieldBeanList);
				// A successful enable reports through PAGE_PROMPT_MESSAGE instead of the error
				// attribute.
				request.setAttribute("PAGE_PROMPT_MESSAGE", this.getText("dfl2.table.prompt.tableEnable"));
				return "success";
			} else {
				//未设置主键字段
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.table.validateError.pkFieldID.required", new String[]{tableBean.getTableCode()}));
				return "error";
			}
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 禁用表定义信息
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String disable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		try {
			// A missing or non-numeric tableID makes Long.valueOf throw, which gives "error". An
			// unknown id returns "success" with no change; otherwise only the enabled flag is
			// reset to "0" and saved.
			DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
			if(tableBean != null) {
				//将表设置为无效
				tableBean.setIsEnabled("0");
				//保存表数据
				dfl2DataService.saveOrUpdateTableBean(tableBean);
			}
			return "success";
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存表排序信息
	 * @return 页面跳转指令
	 * @throws Exception 异常信息
	 */
	public String order() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String[] tableOrder = request.getParameterValues("tableOrder");
		try {
			// The parameter values go to orderTables in the order the request carries them; when
			// there are no values the call is skipped, but the result is still "success".
			if(tableOrder != null && tableOrder.length > 0) {
				dfl2DataService.orderTables(tableOrder);
			}
			return "success";
		} catch(Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
}
