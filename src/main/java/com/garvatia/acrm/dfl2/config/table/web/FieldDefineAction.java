/*
 * Struts2 action behind the screens that manage the fields of a configured table: listing,
 * showing, editing, validating, saving, deleting, enabling, disabling and reordering them. Each
 * public method reads its inputs from the current servlet request, works through the injected
 * services, publishes results as request attributes and returns a result name such as SUCCESS,
 * ERROR, INPUT, "order" or "detail". save copies request parameters onto a new or stored bean,
 * then validateInput trims and normalises that bean in place and collects errors, and only an
 * empty error map lets it persist and push changes to form items. Caught exceptions are logged and
 * their message published as PAGE_ERROR_MESSAGE with an ERROR result.
 */
package com.garvatia.acrm.dfl2.config.table.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * The action keeps no per-call state in fields; everything a call needs comes from the request,
 * the session token or the five service references wired in through the setters below.
 */
public class FieldDefineAction extends ActionSupport {

	private static final long serialVersionUID = 751615030365559025L;
	
	/**
	 * Shared by every catch block, which logs the exception with an empty message before turning
	 * it into PAGE_ERROR_MESSAGE.
	 */
	private static Logger logger = Logger.getLogger(FieldDefineAction.class); 
	
	/**
	 * Service references start as null and must be injected through their setters before any
	 * action runs; every public action method dereferences dfl2DataService.
	 */
	private IDFL2DataService dfl2DataService = null;
	/**
	 * Used by save, delete and fieldDisable to find, update and remove form items and form sort
	 * items that point at a field.
	 */
	private IDFL2FormService dfl2FormService = null;
	/**
	 * Only fieldDisable uses the import and export services, to drop column mappings of a field
	 * being disabled.
	 */
	private IData2ImportService data2ImportService = null;
	private IData2ExportService data2ExportService = null;
	/**
	 * Only save uses this, to draw a new field id from the "DFL2_TABLE_FIELD" sequence when
	 * adding.
	 */
	private ISequenceService sequenceService = null;
	
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	public IData2ImportService getData2ImportService() {
		return data2ImportService;
	}
	public void setData2ImportService(IData2ImportService data2ImportService) {
		this.data2ImportService = data2ImportService;
	}

	public IData2ExportService getData2ExportService() {
		return data2ExportService;
	}
	public void setData2ExportService(IData2ExportService data2ExportService) {
		this.data2ExportService = data2ExportService;
	}
	
	public ISequenceService getSequenceService() {
		return sequenceService;
	}
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	/**
	 * Checks a bean that save has just filled from the request and normalises it in the same pass:
	 * strings are trimmed, dependent properties are cleared or defaulted, and fieldLength and
	 * decimalLength are parsed from raw request parameters. Returns a map from form field name to
	 * a localized message; an empty map means the bean may be stored. Each key holds only the last
	 * message written for it, so a later check on the same field replaces an earlier one.
	 */
	private Map<String, String> validateInput(DFL2FieldBean fieldBean) throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");

		Map<String, String> errMessage = new HashMap<String, String>();
		
		if (fieldBean.getTableBean() == null) {
			errMessage.put("tableID", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.table.id")}));
		}
		
		// Trimming happens before the length check, so surrounding spaces never count against the
		// 300-character limit.
		if (Tools.isBlank(fieldBean.getFieldName())) {
			errMessage.put("fieldName", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.fieldName")}));
		} else {
			fieldBean.setFieldName(fieldBean.getFieldName().trim());
			if (fieldBean.getFieldName().length() > 300) {
				errMessage.put("fieldName", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.fieldName"), "300"}));
			}
		}
		
		// The code checks run in order, blank, longer than 30, column-name rule, then duplicate,
		// and stop at the first failure, so only one message per code is reported.
		if (Tools.isBlank(fieldBean.getFieldCode())) {
			errMessage.put("fieldCode", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.fieldCode")}));
		} else {
			fieldBean.setFieldCode(fieldBean.getFieldCode().trim());
			if (fieldBean.getFieldCode().length() > 30) {
				errMessage.put("fieldCode", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.fieldCode"), "30"}));
			} else if (!Tools.validateColumnName(fieldBean.getFieldCode())) {
				errMessage.put("fieldCode", getText("dfl2.field.validateError.invalid"));
			} else if ("add".equals(operFlag)) {
				DFL2FieldBean newField = dfl2DataService.getFieldBeanByCode(fieldBean.getTableID(), fieldBean.getFieldCode());
				if (newField != null) {
					errMessage.put("fieldCode", getText("dfl2.field.validateError.exist"));
				}
			}
		}
		
		// isEnabled, isMandatory and isVirtual are stored as a single character, so any trimmed
		// value longer than one is rejected.
		if (Tools.isBlank(fieldBean.getIsEnabled())) {
			errMessage.put("isEnabled", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.common.isEnabled")}));
		} else {
			fieldBean.setIsEnabled(fieldBean.getIsEnabled().trim());
			if (fieldBean.getIsEnabled().length()>1) {
				errMessage.put("isEnabled", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.common.isEnabled"), "1"}));
			}
		}
		
		if (Tools.isBlank(fieldBean.getDataType())) {
			errMessage.put("dataType", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.dataType")}));
		} else {
			fieldBean.setDataType(fieldBean.getDataType().trim());
			if (fieldBean.getDataType().length()>10) {
				errMessage.put("dataType", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.dataType"), "10"}));
			}
		}
		if (Tools.isBlank(fieldBean.getIsMandatory())) {
			errMessage.put("isMandatory", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.isMandatory")}));
		} else {
			fieldBean.setIsMandatory(fieldBean.getIsMandatory().trim());
			if (fieldBean.getIsMandatory().length() > 1) {
				errMessage.put("isMandatory", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.isMandatory"), "1"}));
			}
		}
		
		// The length comes from the request parameter, not the bean, because save never copies it
		// onto the bean; the bean still holds the stored length, captured as text before
		// setFieldLength overwrites it.
		String fieldLength = request.getParameter("fieldLength");
		String oldFieldLength = String.valueOf(fieldBean.getFieldLength());
		if (Tools.isBlank(fieldLength)) {
			errMessage.put("fieldLength", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.fieldLength")}));
		} else {
			if (Tools.validateLong(fieldLength)) {
				fieldBean.setFieldLength(Integer.valueOf(fieldLength));
				
				//修改主键字段长度时，提示无法修改
				if (fieldBean.getTableBean()!=null && fieldBean.getTableBean().getPKFieldBean() != null) {
					if (fieldBean.getTableBean().getPKFieldBean().getId().equals(fieldBean.getId())) {
						if (!oldFieldLength.equals(fieldLength)) {
							errMessage.put("fieldLength", getText("dfl2.field.validateError.pkField.NOEditLength"));
						}
					}
				}
				//字段长度不能减少
				if (!Tools.isBlank(oldFieldLength)) {
					if (Integer.valueOf(oldFieldLength) > Integer.valueOf(fieldLength)) {
						errMessage.put("fieldLength", getText("dfl2.field.validateError.pkField.NOAddLength"));
					}
				}
				
			} else {
				errMessage.put("fieldLength", getText("dfl2.common.validateError.mustNumber", new String[] {getText("dfl2.field.fieldLength")}));
			}
		}
		// A blank decimal length is not an error; it becomes 0, matching the default that load
		// sets for a new field.
		String decimalLength = request.getParameter("decimalLength");
		if (Tools.isBlank(decimalLength)) {
			fieldBean.setDecimalLength(0);
		} else {
			if (Tools.validateLong(decimalLength)) {
				fieldBean.setDecimalLength(Integer.valueOf(decimalLength));
			} else {
				errMessage.put("decimalLength", getText("dfl2.common.validateError.mustNumber", new String[] {getText("dfl2.field.decimalLength")}));
			}
		}
		if (Tools.isBlank(fieldBean.getShowType())) {
			errMessage.put("showType", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.showType")}));
		} else {
			fieldBean.setShowType(fieldBean.getShowType().trim());
			if (fieldBean.getShowType().length() > 20) {
				errMessage.put("showType", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.showType"), "20"}));
			}
		}
		
		// A regular expression is required and kept only when the validate type is "regularExpr";
		// for any other type it is set to null, so a stale expression cannot survive a type
		// change.
		if (Tools.isBlank(fieldBean.getValidateType())) {
			errMessage.put("validateType", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.validateType")}));
		} else {
			fieldBean.setValidateType(fieldBean.getValidateType().trim());
			if (fieldBean.getValidateType().length() > 20) {
				errMessage.put("validateType", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.validateType"), "20"}));
			} else if ("regularExpr".equals(fieldBean.getValidateType())) {
				if (Tools.isBlank(fieldBean.getRegularExpr())) {
					errMessage.put("regularExpr", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.regularExpr")}));
				} else {
					fieldBean.setRegularExpr(fieldBean.getRegularExpr().trim());
					if (fieldBean.getRegularExpr().length() > 100) {
						errMessage.put("regularExpr", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.regularExpr"), "100"}));
					}
				}
			} else {
				fieldBean.setRegularExpr(null);
			}
		}
		
		// Blank namespace ids become null here so the show-type rule below sees one consistent
		// empty value.
		if (!Tools.isBlank(fieldBean.getOptionNamespaceID())) {
			fieldBean.setOptionNamespaceID(fieldBean.getOptionNamespaceID().trim());
			if (fieldBean.getOptionNamespaceID().length() > 30) {
				errMessage.put("optionNamespaceID", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.optionNamespaceID"), "30"}));
			}
		} else {
			fieldBean.setOptionNamespaceID(null);
		}
		// Only the option-based show types select, radio, checkbox and tree keep a namespace,
		// falling back to the default namespace id when none was given; every other show type has
		// its namespace removed, e.g. a "text" field submitted with a namespace is stored without
		// one.
		if (!Tools.isBlank(fieldBean.getShowType())) {
			if ("select".equals(fieldBean.getShowType())
					|| "radio".equals(fieldBean.getShowType())
					|| "checkbox".equals(fieldBean.getShowType())
					|| "tree".equals(fieldBean.getShowType())
					) {
				if (Tools.isBlank(fieldBean.getOptionNamespaceID())) {
					fieldBean.setOptionNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
				}
			} else {
				fieldBean.setOptionNamespaceID(null);
			}
		}
		if (!Tools.isBlank(fieldBean.getOptionHandler())) {
			fieldBean.setOptionHandler(fieldBean.getOptionHandler().trim());
			if (fieldBean.getOptionHandler().length() > 200) {
				errMessage.put("optionHandler", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.optionHandler"), "200"}));
			}
		}
		// The reference table code is trimmed first so the three blocks below test the same
		// trimmed value when deciding whether a reference is configured.
		if (!Tools.isBlank(fieldBean.getRefTableCode())) {
			fieldBean.setRefTableCode(fieldBean.getRefTableCode().trim());
			if (fieldBean.getRefTableCode().length() > 30) {
				errMessage.put("refTableCode", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.refTableCode"), "30"}));
			}
		}
		// A reference table makes both the relating field code and the display field code
		// mandatory, each limited to 30 characters.
		if (!Tools.isBlank(fieldBean.getRefTableCode())) {
			if (Tools.isBlank(fieldBean.getRefRelaFieldCode())) {
				errMessage.put("refRelaFieldCode", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.refRelaFieldCode")}));
			} else {
				fieldBean.setRefRelaFieldCode(fieldBean.getRefRelaFieldCode().trim());
				if (fieldBean.getRefRelaFieldCode().length() > 30) {
					errMessage.put("refRelaFieldCode", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.refRelaFieldCode"), "30"}));
				}
			}
		}
		if (!Tools.isBlank(fieldBean.getRefTableCode())) {
			if (Tools.isBlank(fieldBean.getRefDispFieldCode())) {
				errMessage.put("refDispFieldCode", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.refDispFieldCode")}));
			} else {
				fieldBean.setRefDispFieldCode(fieldBean.getRefDispFieldCode().trim());
				if (fieldBean.getRefDispFieldCode().length() > 30) {
					errMessage.put("refDispFieldCode", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.refDispFieldCode"), "30"}));
				}
			}
		}
		// With a reference table the relation type decides the rest: "direct" drops any relation
		// table, "indirect" marks the field virtual and requires a relation table, and any other
		// value clears both type and relation table. Without a reference table both are always
		// cleared.
		if (!Tools.isBlank(fieldBean.getRefTableCode())) {
			if (Tools.isBlank(fieldBean.getRelationType())) {
				errMessage.put("relationType", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.relationType")}));
			} else  {
				fieldBean.setRelationType(fieldBean.getRelationType().trim());
				if (fieldBean.getRelationType().length() > 16) {
					errMessage.put("relationType", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.relationType"), "16"}));
				} else if ("direct".equals(fieldBean.getRelationType())) {
					fieldBean.setRelationTableCode(null);
				} else if ("indirect".equals(fieldBean.getRelationType())) {
					// Forcing "1" here comes before the isVirtual check below, so an indirect
					// reference passes that check even when the request sent isVirtual blank.
					fieldBean.setIsVirtual("1");//关联字段是虚字段
					if (Tools.isBlank(fieldBean.getRelationTableCode())) {
						errMessage.put("relationTableCode", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.relationTableCode")}));
					} else {
						fieldBean.setRelationTableCode(fieldBean.getRelationTableCode().trim());
						if (fieldBean.getRelationTableCode().length() > 30) {
							errMessage.put("relationTableCode", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.relationTableCode"), "30"}));
						}
					}
				} else {
					fieldBean.setRelationType(null);
					fieldBean.setRelationTableCode(null);
				}
			}
		} else {
			fieldBean.setRelationType(null);
			fieldBean.setRelationTableCode(null);
		}
		if (Tools.isBlank(fieldBean.getIsVirtual())) {
			errMessage.put("isVirtual", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.field.isVirtual")}));
		} else {
			fieldBean.setIsVirtual(fieldBean.getIsVirtual().trim());
			if (fieldBean.getIsVirtual().length() > 1) {
				errMessage.put("isVirtual", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.isVirtual"), "1"}));
			}
		}
		
		if (!Tools.isBlank(fieldBean.getDefaultValue())) {
			fieldBean.setDefaultValue(fieldBean.getDefaultValue().trim());
			if (fieldBean.getDefaultValue().length() > 100) {
				errMessage.put("defaultValue", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.defaultValue"), "100"}));
			}
		}
		if (!Tools.isBlank(fieldBean.getFormat())) {
			fieldBean.setFormat(fieldBean.getFormat().trim());
			if (fieldBean.getFormat().length() > 50) {
				errMessage.put("format", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.field.format"), "50"}));
			}
		}
		// save sets seqNum only when the parameter is non-blank, so this fails only when neither
		// the request nor the stored bean supplies a number.
		if (fieldBean.getSeqNum() == null) {
			errMessage.put("seqNum", getText("dfl2.common.validateError.notNull", new String[] {getText("dfl2.common.seqNum")}));
		} 
		if (!Tools.isBlank(fieldBean.getRemark())) {
			fieldBean.setRemark(fieldBean.getRemark().trim());
			if (fieldBean.getRemark().length()>200) {
				errMessage.put("remark", getText("dfl2.common.validateError.maxLength", new String[] {getText("dfl2.common.remark"), "200"}));
			}
		}

		return errMessage;
	}
	
	/**
	 * Shows all fields of the table named by tableID, sorted by the beans' own ordering and
	 * decorated with localized names and descriptions. A blank id or unknown table gives ERROR
	 * with a message; a non-numeric id throws in Long.valueOf and ends in the catch block with
	 * ERROR. operFlag "order" selects the "order" result over the same data instead of SUCCESS.
	 */
	public String list() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		String operFlag = request.getParameter("operFlag");
		try {

			if (Tools.isBlank(tableID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"tableID"}));
				return ERROR;
			}			
			
			DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
			if (tableBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.field.validateError.noTable"));
				return ERROR;
			}
			request.setAttribute("tableBean", tableBean);
			
			List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), null, null);
			
			if (fieldList != null && fieldList.size() > 0) {
				//排序
				Collections.sort(fieldList);
				
				for (int iFieldIdx=0; iFieldIdx<fieldList.size(); iFieldIdx++) {
					DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
					//字段名称
					fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
					//数据类型
					if (!Tools.isBlank(fieldBean.getDataType())) {
						// Descriptions come from parameter group "05" for the data type, "06" for
						// the show type and "07" for the validate type; a code with no parameter
						// entry is shown as the raw code.
						ParamBean param = SmartCRMAppContext.getAppContext().getParam("05", fieldBean.getDataType());
						if (param != null) {
							fieldBean.setDataTypeDesc(param.getNodeName());
						} else {
							fieldBean.setDataTypeDesc(fieldBean.getDataType());
						}
					} else {
						fieldBean.setDataTypeDesc(fieldBean.getDataType());
					}
					//显示类型
					if (!Tools.isBlank(fieldBean.getShowType())) {
						ParamBean param = SmartCRMAppContext.getAppContext().getParam("06", fieldBean.getShowType());
						if (param != null) {
							fieldBean.setShowTypeDesc(param.getNodeName());
						} else {
							fieldBean.setShowTypeDesc(fieldBean.getShowType());
						}
					} else {
						fieldBean.setShowTypeDesc(fieldBean.getShowType());
					}
					//验证类型
					if (!Tools.isBlank(fieldBean.getDataType())) {
						ParamBean param = SmartCRMAppContext.getAppContext().getParam("07", fieldBean.getValidateType());
						if (param != null) {
							fieldBean.setValidateTypeDesc(param.getNodeName());
						} else if ("0".equals(fieldBean.getValidateType())) {
							fieldBean.setValidateTypeDesc(getText("dfl2.field.validateType.no"));
						} else {
							fieldBean.setValidateTypeDesc(fieldBean.getValidateType());
						}
					} else {
						fieldBean.setValidateTypeDesc(fieldBean.getValidateType());
					}
					
					// The default namespace is skipped, so fields using it get no namespace
					// description in the list, unlike the detail view in load, which looks up any
					// non-blank id.
					if (!Tools.isBlank(fieldBean.getOptionNamespaceID())
							&& !DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID())) {
						DFL2OptionNamespaceBean namespace = dfl2DataService.getOptionNamespaceBeanByID(fieldBean.getOptionNamespaceID());
						if (namespace != null) {
							fieldBean.setOptionNamespaceDesc(namespace.getNamespaceName(request.getLocale()));
						} else {
							fieldBean.setOptionNamespaceDesc(fieldBean.getOptionNamespaceID());
						}
					}
					
				}
			}
			request.setAttribute("fieldList", fieldList);
			if ("order".equals(operFlag)) {
				return "order";
			}
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}		
	}	
	/**
	 * Prepares one field for the add form, the edit form or the detail view, chosen by operFlag.
	 * "add" builds an unsaved bean with defaults for the given table; any other flag loads the
	 * stored field by fieldID. "view" then fills descriptions and returns "detail"; otherwise the
	 * option lists for the form's selects are published and SUCCESS is returned.
	 */
	public String load() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		String fieldID = request.getParameter("fieldID");
		String operFlag = request.getParameter("operFlag");
		try {
			
			DFL2FieldBean fieldBean = null;
			
			if ("add".equals(operFlag)) {
				
				if (Tools.isBlank(tableID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"tableID"}));
					return ERROR;
				}
				
				DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
				if (tableBean == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.field.validateError.noTable"));
					return ERROR;
				}
				
				// A new field is placed after the existing ones: after sorting, the last bean's
				// seqNum plus one, so a last value of 7 gives 8, and a table with no fields starts
				// at 1.
				Integer seqNum = 1;
				List<DFL2FieldBean> fieldList = dfl2DataService.getFieldList(tableBean.getId(), null, null);
				if (fieldList != null && fieldList.size() > 0) {
					//排序
					Collections.sort(fieldList);
					seqNum = fieldList.get(fieldList.size()-1).getSeqNum()+1;
				}
				
				fieldBean = new DFL2FieldBean();
				fieldBean.setTableBean(tableBean);
				//默认为启用
				fieldBean.setIsEnabled("1");
				//默认为表字段列表的最大序号+1
				fieldBean.setSeqNum(seqNum);
				//默认为字符类型
				fieldBean.setDataType("text");
				//默认是整型0
				fieldBean.setDecimalLength(0);
				//默认不是必输
				fieldBean.setIsMandatory("0");
				//默认显示为文本框
				fieldBean.setShowType("text");
				//默认不需要进行验证
				fieldBean.setValidateType("0");
				//默认不是虚字段
				fieldBean.setIsVirtual("0");
				
			} else {
				
				if (Tools.isBlank(fieldID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"fieldID"}));
					return ERROR;
				}
				
				// Only the data type description is filled while editing; the other descriptions
				// are computed solely for the "view" branch.
				fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				
				//字段名称
				fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
				//数据类型
				if (!Tools.isBlank(fieldBean.getDataType())) {
					ParamBean param = SmartCRMAppContext.getAppContext().getParam("05", fieldBean.getDataType());
					if (param != null) {
						fieldBean.setDataTypeDesc(param.getNodeName());
					} else {
						fieldBean.setDataTypeDesc(fieldBean.getDataType());
					}
				} else {
					fieldBean.setDataTypeDesc(fieldBean.getDataType());
				}
				
			}
			
			
			//显示国际化的表名称
			if (fieldBean.getTableBean() != null) {
				// The table name is localized for both branches, since add and edit forms both
				// show which table the field belongs to.
				fieldBean.getTableBean().setTableName(fieldBean.getTableBean().getTableName(request.getLocale()));
			}
			request.setAttribute("fieldBean", fieldBean);
			
			if ("view".equals(operFlag)) {
				
				//数据类型
				if (Tools.isBlank(fieldBean.getDataTypeDesc())) {
					if (!Tools.isBlank(fieldBean.getDataType())) {
						ParamBean param = SmartCRMAppContext.getAppContext().getParam("05", fieldBean.getDataType());
						if (param != null) {
							fieldBean.setDataTypeDesc(param.getNodeName());
						} else {
							fieldBean.setDataTypeDesc(fieldBean.getDataType());
						}
					} else {
						fieldBean.setDataTypeDesc(fieldBean.getDataType());
					}
				}
				//显示类型
				if (!Tools.isBlank(fieldBean.getShowType())) {
					ParamBean param = SmartCRMAppContext.getAppContext().getParam("06", fieldBean.getShowType());
					if (param != null) {
						fieldBean.setShowTypeDesc(param.getNodeName());
					} else {
						fieldBean.setShowTypeDesc(fieldBean.getShowType());
					}
				} else {
					fieldBean.setShowTypeDesc(fieldBean.getShowType());
				}
				//验证类型
				if (!Tools.isBlank(fieldBean.getDataType())) {
					ParamBean param = SmartCRMAppContext.getAppContext().getParam("07", fieldBean.getValidateType());
					if (param != null) {
						fieldBean.setValidateTypeDesc(param.getNodeName());
					} else if ("0".equals(fieldBean.getValidateType())) {
						fieldBean.setValidateTypeDesc(getText("dfl2.field.validateType.no"));
					} else {
						fieldBean.setValidateTypeDesc(fieldBean.getValidateType());
					}
				} else {
					fieldBean.setValidateTypeDesc(fieldBean.getValidateType());
				}
				
				// Unlike list, the default namespace is looked up too, and a blank id leaves the
				// description blank.
				if (!Tools.isBlank(fieldBean.getOptionNamespaceID())) {
					DFL2OptionNamespaceBean namespaceBean = dfl2DataService.getOptionNamespaceBeanByID(fieldBean.getOptionNamespaceID());
					if (namespaceBean != null) {
						fieldBean.setOptionNamespaceDesc(namespaceBean.getNamespaceName(request.getLocale()));
					} else {
						fieldBean.setOptionNamespaceDesc(fieldBean.getOptionNamespaceID());
					}					
				} else {
					fieldBean.setOptionNamespaceDesc(fieldBean.getOptionNamespaceID());
				}
				
				return "detail";
			} else {
				
				// The form needs the three parameter groups, the namespaces and the tables for its
				// selects; save rebuilds the same lists when it sends the form back with errors.
				List<ParamBean> dataTypeList = SmartCRMAppContext.getAppContext().getParams("05");
				List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");
				List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
				List<DFL2OptionNamespaceBean> optionNameSpaceList = dfl2DataService.getOptionNamespaceList();
				//排序
				Collections.sort(optionNameSpaceList);
				if (optionNameSpaceList != null && optionNameSpaceList.size() > 0) {
					for (int iIdx=0; iIdx<optionNameSpaceList.size(); iIdx++) {
						DFL2OptionNamespaceBean namespaceBean = optionNameSpaceList.get(iIdx);
						namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(request.getLocale()));
					}
				}
				request.setAttribute("dataTypeList", dataTypeList);
				request.setAttribute("showTypeList", showTypeList);
				request.setAttribute("validateTypeList", validateTypeList);
				request.setAttribute("optionNameSpaceList", optionNameSpaceList);
				// Every table is offered as a reference target, with its name localized for the
				// request.
				List<DFL2TableBean> refTableList = dfl2DataService.getTableList(null, null, null, null, null);
				//排序
				Collections.sort(refTableList);
				if (refTableList != null && refTableList.size()>0) {
					for (int iIdx=0; iIdx<refTableList.size(); iIdx++) {
						DFL2TableBean tableBean = refTableList.get(iIdx);
						tableBean.setTableName(tableBean.getTableName(request.getLocale()));
					}
				}
				request.setAttribute("refTableList", refTableList);
				return SUCCESS;
				
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}		
		
	}
		
	/**
	 * Returns the options that depend on a chosen reference table, picked by operFlag: "refRela"
	 * gives the fields that may relate to it, "refDisp" the fields that may be displayed, and
	 * "relaTabCode" the relation table between tableCode and it. A blank refTableCode, an unknown
	 * flag or, for "relaTabCode", a blank tableCode publishes nothing and still returns SUCCESS.
	 */
	public String loadRefContent() throws Exception {

		HttpServletRequest request = ServletActionContext.getRequest();
		String tableCode = request.getParameter("tableCode");
		String refTableCode = request.getParameter("refTableCode");
		String operFlag = request.getParameter("operFlag");
		try {
			
			if (!Tools.isBlank(refTableCode)) {
				if ("refRela".equals(operFlag)) {
					//引用关联字段
					List<DFL2FieldBean> refRelaFieldList = dfl2DataService.getRefFieldList(refTableCode,"1","0");
					// A null result becomes an empty list so the primary-key field can still be
					// offered on its own.
					if (refRelaFieldList == null) {
						refRelaFieldList = new ArrayList<DFL2FieldBean>();
					}
					
					DFL2FieldBean pkFieldBean = dfl2DataService.getPkFieldBeanByCode(refTableCode);
					if (pkFieldBean != null) {
						// The key field is inserted at the front, but the sort that follows
						// decides its final place in the list.
						refRelaFieldList.add(0,pkFieldBean);
					}
					
					if (refRelaFieldList != null && refRelaFieldList.size()>0) {
						//排序
						Collections.sort(refRelaFieldList);

						for (int iIdx=0; iIdx<refRelaFieldList.size(); iIdx++) {
							DFL2FieldBean fieldBean = refRelaFieldList.get(iIdx);
							//字段名称
							fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
						}
					}
					request.setAttribute("refRelaFieldList", refRelaFieldList);
				} else if ("refDisp".equals(operFlag)) {
					List<DFL2FieldBean> refDispFieldList = dfl2DataService.getFieldListByTabCode(refTableCode,"1","0");
					if (refDispFieldList != null && refDispFieldList.size()>0) {
						Collections.sort(refDispFieldList);
						for (int iIdx=0; iIdx<refDispFieldList.size(); iIdx++) {
							DFL2FieldBean fieldBean = refDispFieldList.get(iIdx);
							//字段名称
							fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
						}						
					}
					request.setAttribute("refDispFieldList", refDispFieldList);
				} else if ("relaTabCode".equals(operFlag)) {
					//关联关系表
					if (!Tools.isBlank(tableCode)) {
						DFL2TableBean relationTable = dfl2DataService.getRelationTableBean(tableCode, refTableCode);
						//国际化
						if (relationTable != null) {
							relationTable.setTableName(relationTable.getTableName(request.getLocale()));
						}
						// The attribute is set even when no relation table exists, so the page
						// receives null in that case.
						request.setAttribute("relationTable", relationTable);
					}
				}
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * Creates or updates a field from the form. The author token is read from the session to stamp
	 * creator and updater. Request values overwrite the bean, validateInput checks and normalises
	 * it, and errors send the form back with INPUT without persisting. On success the bean is
	 * stored, and form items are cleaned or updated to follow the enabled flag, the mandatory flag
	 * and the show type.
	 */
	public String save() throws Exception {
		
		HttpServletRequest request = ServletActionContext.getRequest();
		
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String tableID = request.getParameter("tableID");
		String operFlag = request.getParameter("operFlag");
		try {
			
			DFL2FieldBean fieldBean = null;
			if ("add".equals(operFlag)) {
				
				if (Tools.isBlank(tableID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"tableID"}));
					return ERROR;
				}
				
				DFL2TableBean tableBean = dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
				if (tableBean == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.field.validateError.noTable"));
					return ERROR;
				}
				
				// Creation and update stamps are both set for a new field; the id is assigned only
				// after validation.
				fieldBean = new DFL2FieldBean();
				fieldBean.setCreateTime(new Date());					
				fieldBean.setCreateBy(authorToken.getUserID());				
				fieldBean.setUpdateTime(new Date());					
				fieldBean.setUpdateBy(authorToken.getUserID());							
				fieldBean.setTableBean(tableBean);	
				
			} else {
				
				//#### 修改表字段
				String fieldID = request.getParameter("fieldID");
				// An edit starts from the stored bean, so properties the form does not send, such
				// as the field length and create stamps, keep their stored values until
				// validateInput parses the length.
				fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				fieldBean.setUpdateTime(new Date());					
				fieldBean.setUpdateBy(authorToken.getUserID());	
				
			}
			
			// Values are copied raw; trimming, defaults and clearing of dependent properties
			// happen in validateInput.
			fieldBean.setIsEnabled(request.getParameter("isEnabled"));
			String seqNum = request.getParameter("seqNum");
			if (!Tools.isBlank(seqNum)) {
				fieldBean.setSeqNum(Integer.valueOf(seqNum));
			}
			fieldBean.setRemark(request.getParameter("remark"));
			fieldBean.setFieldCode(request.getParameter("fieldCode"));
			fieldBean.setFieldName(request.getParameter("fieldName"));
			fieldBean.setDataType(request.getParameter("dataType"));
			
			// The previous mandatory flag and show type are kept because the form-item updates
			// after saving react only to a change between old and new value.
			String oldIsMandatory = fieldBean.getIsMandatory();
			fieldBean.setIsMandatory(request.getParameter("isMandatory"));
			
			String oldShowType = fieldBean.getShowType();
			fieldBean.setShowType(request.getParameter("showType"));
			fieldBean.setValidateType(request.getParameter("validateType"));
			fieldBean.setRegularExpr(request.getParameter("regularExpr"));
			fieldBean.setRefTableCode(request.getParameter("refTableCode"));
			fieldBean.setRefRelaFieldCode(request.getParameter("refRelaFieldCode"));
			fieldBean.setRefDispFieldCode(request.getParameter("refDispFieldCode"));
			fieldBean.setRelationType(request.getParameter("relationType"));
			fieldBean.setRelationTableCode(request.getParameter("relationTableCode"));
			fieldBean.setIsVirtual(request.getParameter("isVirtual"));
			fieldBean.setDefaultValue(request.getParameter("defaultValue"));
			fieldBean.setOptionNamespaceID(request.getParameter("optionNamespaceID"));
			fieldBean.setOptionHandler(request.getParameter("optionHandler"));
			fieldBean.setFormat(request.getParameter("format"));
			
			//判断字段是否为主键
			if (fieldBean.getTableBean() != null && fieldBean.getTableBean().getPkFieldID() != null) {
				DFL2FieldBean pkFieldBean = dfl2DataService.getFieldBeanByID(fieldBean.getTableBean().getPkFieldID());
				fieldBean.getTableBean().setPKFieldBean(pkFieldBean);
				
				fieldBean.setTableBean(fieldBean.getTableBean());
			}
			
			Map<String, String> errList = this.validateInput(fieldBean);
			
			// The rejected bean goes back to the form with its localized names and data type
			// description and the same select lists load publishes, and INPUT is returned.
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				//显示国际化的表名称
				if (fieldBean.getTableBean() != null) {
					fieldBean.getTableBean().setTableName(fieldBean.getTableBean().getTableName(request.getLocale()));
				}
				fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
				request.setAttribute("fieldBean", fieldBean);
				
				if (!Tools.isBlank(fieldBean.getDataType())) {
					ParamBean param = SmartCRMAppContext.getAppContext().getParam("05", fieldBean.getDataType());
					if (param != null) {
						fieldBean.setDataTypeDesc(param.getNodeName());
					} else {
						fieldBean.setDataTypeDesc(fieldBean.getDataType());
					}
				} else {
					fieldBean.setDataTypeDesc(fieldBean.getDataType());
				}
				
				
				List<ParamBean> dataTypeList = SmartCRMAppContext.getAppContext().getParams("05");
				List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");
				List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
				List<DFL2OptionNamespaceBean> optionNameSpaceList = dfl2DataService.getOptionNamespaceList();
				//排序
				Collections.sort(optionNameSpaceList);
				if (optionNameSpaceList != null && optionNameSpaceList.size() > 0) {
					for (int iIdx=0; iIdx<optionNameSpaceList.size(); iIdx++) {
						DFL2OptionNamespaceBean namespaceBean = optionNameSpaceList.get(iIdx);
						namespaceBean.setNamespaceName(namespaceBean.getNamespaceName(request.getLocale()));
					}
				}
				request.setAttribute("dataTypeList", dataTypeList);
				request.setAttribute("showTypeList", showTypeList);
				request.setAttribute("validateTypeList", validateTypeList);
				request.setAttribute("optionNameSpaceList", optionNameSpaceList);
				List<DFL2TableBean> refTableList = dfl2DataService.getTableList(null, null, null, null, null);
				//排序
				Collections.sort(refTableList);
				if (refTableList != null && refTableList.size()>0) {
					for (int iIdx=0; iIdx<refTableList.size(); iIdx++) {
						DFL2TableBean tableBean = refTableList.get(iIdx);
						tableBean.setTableName(tableBean.getTableName(request.getLocale()));
					}
				}
				request.setAttribute("refTableList", refTableList);
				
				return INPUT;
			}
			//添加表字段
			if ("add".equals(operFlag)) {
				String fieldID = sequenceService.getNewSeq("DFL2_TABLE_FIELD", 1);
				fieldBean.setId(Long.valueOf(fieldID));
			}
			dfl2DataService.saveOrUpdateFieldBean(fieldBean);
			fieldBean.setFieldName(fieldBean.getFieldName(), request.getLocale());
			
			
			//如果禁用字段，删除所有表单项
			if ("0".equals(fieldBean.getIsEnabled())) {
				List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(), null);
				dfl2FormService.deleteFormItems(formItemList);
			}
			
			/*
			 * 如果修改了“是否必须”属性为“必须”值的场合，将表单项的必填字段设置为必填
			 */
			List<DFL2FormItemBean> formItemList = null;
			// Items are made mandatory only when an existing field changes to "1"; a new field has
			// no old flag, and a change to "0" leaves items as they are. Only items on forms of
			// type "add" or "modify" are touched.
			if (!Tools.isBlank(oldIsMandatory) 
					&& !fieldBean.getIsMandatory().equals(oldIsMandatory)
						&& "1".equals(fieldBean.getIsMandatory())) {
				//获取相关联的所有表单项
				formItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(), null);
				if (formItemList != null && formItemList.size() > 0) {
					for (int iItemIdx=0; iItemIdx<formItemList.size(); iItemIdx++) {
						DFL2FormItemBean itemBean = formItemList.get(iItemIdx);
						if ("add".equals(itemBean.getFormBean().getFormType())
							|| "modify".equals(itemBean.getFormBean().getFormType())) {
							itemBean.setIsMandatory("1");
							dfl2FormService.saveOrUpdateFormItemBean(itemBean);
						}
					}
				}
			}
			
			/*
			 * 如果修改了“显示模式”属性的场合，将表单项的显示模式同步进行修改
			 */
			if (!Tools.isBlank(oldShowType) 
					&& !fieldBean.getShowType().equals(oldShowType)) {
				if (formItemList == null || formItemList.size() == 0) {
					formItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(), null);
				}
				if (formItemList != null && formItemList.size() > 0) {
					for (int iItemIdx=0; iItemIdx<formItemList.size(); iItemIdx++) {
						DFL2FormItemBean itemBean = formItemList.get(iItemIdx);
						if (oldShowType.equals(itemBean.getShowType())) {
							itemBean.setShowType(fieldBean.getShowType());
							dfl2FormService.saveOrUpdateFormItemBean(itemBean);
						}
					}				
					
				}
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}		
		
	}

	/**
	 * Removes one field: its form items first, then the field, then the table's key reference if
	 * the field was the key. tableID must be non-blank but is not otherwise used. An unknown
	 * fieldID returns SUCCESS with nothing done, so repeating the call is harmless.
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableID = request.getParameter("tableID");
		String fieldID = request.getParameter("fieldID");
		try {

			if (Tools.isBlank(tableID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"tableID"}));
				return ERROR;
			}
			
			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"fieldID"}));
				return ERROR;
			}
			
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			if (fieldBean == null) {
				return SUCCESS;
			}
						
			//删除表单相关信息
			List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(), null);
			if (formItemList != null && formItemList.size() > 0) {
				for (int iIdx=0; iIdx<formItemList.size(); iIdx++) {
					dfl2FormService.deleteFormItemBean(formItemList.get(iIdx));
				}
			}
			
			//删除表字段
			dfl2DataService.deleteFiledBean(fieldBean);
			
			//检验主键字段信息
			DFL2TableBean tableBean = fieldBean.getTableBean();
			// The key id is compared as text with the raw fieldID parameter; a match clears the
			// table's key and saves the table.
			if (tableBean.getPkFieldID() != null) {
				if (fieldID.equals(String.valueOf(tableBean.getPkFieldID()))) {
					tableBean.setPkFieldID(null);
					dfl2DataService.saveOrUpdateTableBean(tableBean);
				}
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * Sets the enabled flag and saves; form items and mappings removed by an earlier disable are
	 * not recreated. An unknown fieldID returns SUCCESS with nothing changed.
	 */
	public String fieldEnable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String fieldID = request.getParameter("fieldID");
		try {

			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull", new String[] {"fieldID"}));
				return ERROR;
			}
						
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			
			if (fieldBean != null) {
				fieldBean.setIsEnabled("1");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * Disables the field, then removes everything that refers to it: form items, form sort items,
	 * import columns and export columns, in that order. An unknown fieldID returns SUCCESS with
	 * nothing changed.
	 */
	public String fieldDisable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String fieldID = request.getParameter("fieldID");
		try {

			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validate.paramNotNull", new String[] {"fieldID"}));
				return ERROR;
			}
						
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			
			if (fieldBean != null) {
				fieldBean.setIsEnabled("0");
				dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				//删除表单项
				List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(), null);
				dfl2FormService.deleteFormItems(formItemList);
				//删除表单排序项
				List<DFL2FormSortItemBean> sortItemList = dfl2FormService.getFormSortItemListByFieldID(fieldBean.getId(), null);
				if (sortItemList != null && sortItemList.size() > 0) {
					for (int iIdx=0; iIdx<sortItemList.size(); iIdx++) {
						dfl2FormService.deleteFormSortItemBean(sortItemList.get(iIdx));
					}
				}
				//删除导入字段信息
				List<Data2ImportColumnBean> importColumnList = data2ImportService.getImportColumnListByFieldID(fieldBean.getId());
				if (importColumnList != null && importColumnList.size() > 0) {
					for (int iIdx=0; iIdx<importColumnList.size(); iIdx++) {
						data2ImportService.deleteImportColumnBean(importColumnList.get(iIdx));
					}
				}
				//删除导出字段信息
				List<Data2ExportColumnBean> exportColumnList = data2ExportService.getExportColumnListByFieldID(fieldBean.getId());
				if (exportColumnList != null && exportColumnList.size() > 0) {
					for (int iIdx=0; iIdx<exportColumnList.size(); iIdx++) {
						data2ExportService.deleteExportColumnBean(exportColumnList.get(iIdx));
					}
				}
				
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * Passes every submitted "fieldOrder" value, in request order, to the data service; how the
	 * values map to sequence numbers is left to that service. No values means no change, and
	 * SUCCESS is still returned.
	 */
	public String order() throws Exception {

		HttpServletRequest request = ServletActionContext.getRequest();
		String[] fieldOrder = request.getParameterValues("fieldOrder");
		try {
			
			if (fieldOrder != null && fieldOrder.length > 0) {
				//排序表字段
				dfl2DataService.orderFields(fieldOrder);
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	
}
