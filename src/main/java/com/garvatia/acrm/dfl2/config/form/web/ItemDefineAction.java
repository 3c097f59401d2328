/*
 * Handles the Struts 2 requests that configure the items of a dynamic form: listing items, loading
 * and saving one item, copying table fields into a form as new items, deleting and reordering
 * items, and assigning items to item classes. Each public action reads its inputs from the current
 * HttpServletRequest and works through the injected form, data and sequence services. It then
 * publishes results as request attributes and returns a logical view name; any exception is logged
 * and its message placed in PAGE_ERROR_MESSAGE. itemSave runs validateInput first, then saves the
 * item, its field links through saveItemFields and its chosen options through saveItemOptions.
 * Besides the static logger, only the three service fields hold state.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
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
 * 表单项处理
 */
public class ItemDefineAction extends ActionSupport {
	/** 序列化号 */
	private static final long serialVersionUID = 3443808822913936272L;

	/** 日志管理器 */
	private static Logger logger = Logger.getLogger(ItemDefineAction.class);

	/** 表单业务管理对象 */
	private IDFL2FormService dfl2FormService = null;

	/** 数据管理对象 */
	private IDFL2DataService dfl2DataService = null;

	/** 序列号生成对象 */
	private ISequenceService sequenceService = null;

	/**
	 * 获取表单业务管理对象
	 * 
	 * @return 表单业务管理对象
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * 设置表单业务管理对象
	 * 
	 * @param dfl2FormService
	 *            表单业务管理对象
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		// Set from outside before a request is handled; the actions call this service without
		// checking it for null, so a missing service ends every affected action on the error page.
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * 获取数据管理对象
	 * 
	 * @return 数据管理对象
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * 设置数据管理对象
	 * 
	 * @param dfl2DataService
	 *            数据管理对象
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		// Used for the table-side data: the fields of a data table, single field lookups and the
		// option lists offered for choice-style items.
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * 获取序列号生成对象
	 * 
	 * @return 序列号生成对象
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * 设置序列号生成对象
	 * 
	 * @param sequenceService
	 *            序列号生成对象
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		// Supplies new record IDs for the DFL2_FORM_ITEM and DFL2_FORM_ITEM_FIELD tables, and in
		// itemLoad the highest SEQ_NUM among a form's items.
		this.sequenceService = sequenceService;
	}

	/**
	 * 表单项定义校验
	 * 
	 * @param itemBean
	 *            表单项
	 * @return 错误信息（字段名 - 错误内容）
	 */
	private Map<String, String> validateInput(DFL2FormItemBean itemBean) {
		// Collects at most one message per failing input, keyed by the request parameter name so
		// the page can show it beside that input; an empty map means the item passed. The method
		// also normalises the bean in place: text values are trimmed before their length is
		// measured, and values that do not apply to the form type are cleared. The caller
		// therefore saves the adjusted bean, not the raw request values.
		Map<String, String> errMessage = new HashMap<String, String>();

		// 项目类型
		if (Tools.isBlank(itemBean.getItemType())) {
			// Blank means null, empty or only spaces as judged by Tools.isBlank; the message is
			// built from a resource key with the localised field label as its argument.
			errMessage.put("itemType", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.formItem.itemType") }));
		} else {
			// Trimming happens before the length test, so surrounding spaces do not count: "  abc
			// " is stored as "abc" and measured as 3 characters.
			itemBean.setItemType(itemBean.getItemType().trim());

			// The limit is 10 characters; an 11-character type gives a maxLength message with the
			// label and "10" as its two arguments.
			if (itemBean.getItemType().length() > 10) {
				errMessage.put("itemType", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.itemType"), "10" }));
			}
		}

		// 项目名称
		if (Tools.isBlank(itemBean.getItemName())) {
			errMessage.put("itemName", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.formItem.itemName") }));
		} else {
			itemBean.setItemName(itemBean.getItemName().trim());

			// Names up to 300 characters pass and a 301-character name fails; the check runs on
			// the trimmed value.
			if (itemBean.getItemName().length() > 300) {
				errMessage.put("itemName", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.itemName"), "300" }));
			}
		}

		// 项目访问类型
		if (Tools.isBlank(itemBean.getAccessType())) {
			errMessage.put("accessType", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.formItem.accessType") }));
		} else {
			itemBean.setAccessType(itemBean.getAccessType().trim());

			// The access type may hold up to 16 characters, more than the item and show types
			// allow.
			if (itemBean.getAccessType().length() > 16) {
				errMessage.put("accessType", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.accessType"), "16" }));
			}
		}

		// 显示类型
		if (Tools.isBlank(itemBean.getShowType())) {
			errMessage.put("showType", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.formItem.showType") }));
		} else {
			itemBean.setShowType(itemBean.getShowType().trim());

			if (itemBean.getShowType().length() > 10) {
				errMessage.put("showType", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.showType"), "10" }));
			}
		}

		// 显示宽度
		if (itemBean.getWidth() == null) {
			// Width is only checked for presence, not range; itemSave leaves the width as it was
			// when the width parameter is blank, so a loaded item keeps its stored width and
			// passes.
			errMessage.put("width", getText("dfl2.common.validateError.notNull",
					new String[] { getText("dfl2.formItem.width") }));
		}

		// 背景颜色
		if (!Tools.isBlank(itemBean.getBkColor())) {
			// Colours are optional: a blank value is left untouched, and only a non-blank one is
			// trimmed and limited to 10 characters.
			itemBean.setBkColor(itemBean.getBkColor().trim());

			if (itemBean.getBkColor().length() > 10) {
				errMessage.put("bkColor", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.bkColor"), "10" }));
			}
		}

		// 文字颜色
		if (!Tools.isBlank(itemBean.getFontColor())) {
			itemBean.setFontColor(itemBean.getFontColor().trim());

			if (itemBean.getFontColor().length() > 10) {
				errMessage.put("fontColor", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.fontColor"), "10" }));
			}
		}

		// List forms do not use grid spans, so both spans are cleared whatever was submitted,
		// while every other form type needs both present. This reads the form bean of the item, so
		// the caller must attach a form before validating.
		if ("list".equals(itemBean.getFormBean().getFormType())) {
			itemBean.setColSpan(null);
			itemBean.setRowSpan(null);
		} else {
			// 横向 占格数
			if (itemBean.getColSpan() == null) {
				errMessage.put("colSpan", getText("dfl2.common.validateError.notNull",
						new String[] { getText("dfl2.formItem.colSpan") }));
			}

			// 纵向 占格数
			if (itemBean.getRowSpan() == null) {
				errMessage.put("rowSpan", getText("dfl2.common.validateError.notNull",
						new String[] { getText("dfl2.formItem.rowSpan") }));
			}
		}

		// Only search, add and modify forms carry a mandatory flag, required and at most one
		// character long (the copy actions write "0" or "1"); list, detail and any other form type
		// get the flag cleared.
		if ("search".equals(itemBean.getFormBean().getFormType())
				|| "add".equals(itemBean.getFormBean().getFormType())
				|| "modify".equals(itemBean.getFormBean().getFormType())) {
			// 是否必填
			if (Tools.isBlank(itemBean.getIsMandatory())) {
				errMessage.put("isMandatory", getText("dfl2.common.validateError.notNull",
						new String[] { getText("dfl2.formItem.isMandatory") }));
			} else {
				itemBean.setIsMandatory(itemBean.getIsMandatory().trim());

				if (itemBean.getIsMandatory().length() > 1) {
					errMessage.put("isMandatory",
							getText("dfl2.common.validateError.maxLength", new String[] { getText("dfl2.formItem.isMandatory"), "1" }));
				}
			}
		} else {
			// 是否必填
			itemBean.setIsMandatory(null);
		}

		// Comparison operators matter only for search forms, where they are required and capped at
		// 100 characters; any other form type has them cleared before saving.
		if ("search".equals(itemBean.getFormBean().getFormType())) {
			// 比较运算符
			if (Tools.isBlank(itemBean.getFilterOperators())) {
				errMessage.put("filterOperators", getText("dfl2.common.validateError.notNull",
						new String[] { getText("dfl2.formItem.filterOperators") }));
			} else {
				itemBean.setFilterOperators(itemBean.getFilterOperators().trim());

				if (itemBean.getFilterOperators().length() > 100) {
					errMessage.put("filterOperators", getText("dfl2.common.validateError.maxLength",
							new String[] { getText("dfl2.formItem.filterOperators"), "100" }));
				}
			}
		} else {
			// 比较运算符
			itemBean.setFilterOperators(null);
		}

		// 默认值
		if (!Tools.isBlank(itemBean.getFilterDefaultValue())) {
			// The default value is optional and checked for all form types, so it is kept even
			// outside search forms.
			itemBean.setFilterDefaultValue(itemBean.getFilterDefaultValue().trim());

			if (itemBean.getFilterDefaultValue().length() > 100) {
				errMessage.put("filterDefaultValue", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.filterDefaultValue"), "100" }));
			}
		}

		// 项目扩展效验插件
		if (!Tools.isBlank(itemBean.getValidateMethod())) {
			// Up to 500 characters are allowed; the message uses the label of the extension
			// method's function name rather than an item label.
			itemBean.setValidateMethod(itemBean.getValidateMethod().trim());

			if (itemBean.getValidateMethod().length() > 500) {
				errMessage.put("validateMethod", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.extMethod.funcName"), "500" }));
			}
		}

		// 项目扩展效验插件名称
		if (!Tools.isBlank(itemBean.getValidateMethodName())) {
			itemBean.setValidateMethodName(itemBean.getValidateMethodName().trim());

			// The display name of the extension method is capped at 50 characters after trimming.
			if (itemBean.getValidateMethodName().length() > 50) {
				errMessage.put("validateMethodName", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.extMethod.dispName"), "50" }));
			}
		}

		// 项目扩展效验插件显示位置
		if (!Tools.isBlank(itemBean.getValidateMethodPos())) {
			itemBean.setValidateMethodPos(itemBean.getValidateMethodPos().trim());

			if (itemBean.getValidateMethodPos().length() > 10) {
				errMessage.put("validateMethodPos", getText("dfl2.common.validateError.maxLength",
						new String[] { getText("dfl2.formItem.extMethod.dispPos"), "10" }));
			}
		} else {
			// When a validation method or its display name is given but no position, the position
			// defaults to "right"; with all three blank it stays blank.
			if (!Tools.isBlank(itemBean.getValidateMethod()) || !Tools.isBlank(itemBean.getValidateMethodName())) {
				itemBean.setValidateMethodPos("right");
			}
		}

		// 顺序号
		if (itemBean.getSeqNum() == null) {
			// The sequence number is required; itemSave only replaces it when the seqNum parameter
			// is non-blank, so a loaded item keeps its stored number.
			errMessage.put("seqNum",
					getText("dfl2.common.validateError.notNull", new String[] { getText("dfl2.common.seqNum") }));
		}

		// 备注
		if (!Tools.isBlank(itemBean.getRemark())) {
			itemBean.setRemark(itemBean.getRemark().trim());

			// Remarks are optional and limited to 200 characters after trimming.
			if (itemBean.getRemark().length() > 200) {
				errMessage.put("remark",
						getText("dfl2.common.validateError.maxLength", new String[] { getText("dfl2.common.remark"), "200" }));
			}
		}

		// The map may hold several messages; itemSave treats any non-empty map as a failed save.
		return errMessage;
	}

	/**
	 * 表单项配置画面初始化 <br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemConfig() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// The form to configure comes from formID; a non-numeric value makes Long.valueOf throw,
		// which the catch block turns into the error page.
		String formID = request.getParameter("formID");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			} else {
				DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				// Replaces the stored name on the loaded bean with its text for the request locale
				// so the page can print it directly; the bean is not saved here.
				formBean.setFormName(formBean.getFormName(request.getLocale()));

				request.setAttribute("formBean", formBean);

				// 获得表中所有字段
				List<DFL2FieldBean> fieldList = this.dfl2DataService.getFieldList(formBean.getTableBean().getId(),
						"1", null);

				// The fields of the form's table are sorted by their natural order and localised
				// in place; a null or empty list is published unchanged.
				if (fieldList != null && fieldList.size() > 0) {
					// 按顺序排序
					Collections.sort(fieldList);

					for (int iIdx = 0; iIdx < fieldList.size(); iIdx++) {
						DFL2FieldBean fieldBean = fieldList.get(iIdx);

						fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
					}
				}

				request.setAttribute("fieldList", fieldList);

				return Action.SUCCESS;
			}
		} catch (Exception ex) {
			// Any exception is logged with its stack trace and its message shown on the error
			// view; no partial attributes are removed.
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项配置列表初始化 <br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID <br>
	 * itemClassID 表单项分类ID（可选）
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String formID = request.getParameter("formID");
		String itemClassID = request.getParameter("itemClassID");
		// operFlag only selects the view at the end; it does not change which items are loaded.
		String operFlag = request.getParameter("operFlag");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			} else {
				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
				// The form type description comes from the resource key "dfl2.form.formType." plus
				// the type, so a "search" form reads "dfl2.form.formType.search".
				formBean.setFormTypeDesc(getText("dfl2.form.formType."+formBean.getFormType()));
				
				request.setAttribute("formBean", formBean);

				// 表单项列表
				List<DFL2FormItemBean> itemList = null;

				// 如果分类ID不为空，则显示分类内所有表单项
				if (!Tools.isBlank(itemClassID)) {
					// 获得分类所有子项
					itemList = this.dfl2FormService.getAllChildItemListByClassID(formBean.getId(), itemClassID);

					// With a class ID the list holds the child items of that class, and the ID is
					// echoed back so the page stays within the class; without one it holds all
					// items of the form.
					request.setAttribute("itemClassID", itemClassID);
				}
				// 遍历表单项
				else {
					// 获得所有表单项
					itemList = dfl2FormService.getFormItemList(formBean.getId());
				}

				// Items are localised in place after sorting; a null or empty list is passed to
				// the page as it is.
				if (itemList != null && itemList.size() > 0) {
					// 按顺序号排序
					Collections.sort(itemList);

					for (int iIdx = 0; iIdx < itemList.size(); iIdx++) {
						DFL2FormItemBean formItemBean = itemList.get(iIdx);

						formItemBean.setItemName(formItemBean.getItemName(request.getLocale()));
					}
				}

				request.setAttribute("itemList", itemList);

				// "order" switches to the reordering view; any other value, including none, shows
				// the normal list.
				if ("order".equals(operFlag)) {
					return "order";
				} else {
					return Action.SUCCESS;
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项复制 <br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID <br>
	 * fieldID 字段ID <br>
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token supplies the user recorded as creator and updater; it is first
		// dereferenced only when a new item is built, so a missing token then ends on the error
		// page.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String formID = request.getParameter("formID");
		String fieldID = request.getParameter("fieldID");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			}
			// Both IDs are required; each missing one produces its own paramNotNull message naming
			// the parameter.
			if (Tools.isBlank(fieldID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "fieldID" }));
				return Action.ERROR;
			}

			// 获得表单
			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));

			// 获得字段
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));

			// 判断该字段是否已复制
			List<DFL2FormItemBean> fieldItemList = dfl2FormService.getFormItemListByFieldID(fieldBean.getId(),
					formBean.getId());

			// 已复制
			if (fieldItemList != null && fieldItemList.size() > 0) {

			}
			// 未复制
			else {
				// Only reached when no item of this form is linked to the field yet; for an
				// already linked field nothing is written and the action still returns SUCCESS.
				int seqNum = 1;

				// 获得表单所有条目，以获取顺序号
				List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemList(formBean.getId());
				if (formItemList != null && formItemList.size() > 0) {
					// 按顺序号排序
					Collections.sort(formItemList);

					// The new item is numbered one past the last item after sorting: with items
					// numbered 1, 2 and 5 it gets 6, and a form with no items starts at 1.
					seqNum = formItemList.get(formItemList.size() - 1).getSeqNum() + 1;
				}

				// 创建表单项
				DFL2FormItemBean itemBean = new DFL2FormItemBean();

				// 生成表ID
				String itemID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM", 1);

				// The item ID comes from the sequence service for table DFL2_FORM_ITEM and must
				// parse as a long, or the catch block takes over.
				itemBean = new DFL2FormItemBean();
				itemBean.setId(Long.valueOf(itemID));
				itemBean.setCreateTime(new Date());
				// The same user is written as creator and updater, and both timestamps are the
				// current time.
				itemBean.setCreateBy(authorToken.getUserID());
				itemBean.setUpdateTime(new Date());
				itemBean.setUpdateBy(authorToken.getUserID());
				itemBean.setSeqNum(seqNum);
				itemBean.setRemark(fieldBean.getRemark());
				itemBean.setFormBean(formBean);
				// Copied items start outside any class, named after the field in the request
				// locale, with the field's remark and show type and the "single" item type.
				itemBean.setClassBean(null);
				itemBean.setItemName(fieldBean.getFieldName(request.getLocale()));
				itemBean.setItemType("single");
				itemBean.setShowType(fieldBean.getShowType());

				// 搜索表单
				if ("search".equals(formBean.getFormType())) {
					// Search items are writable filters, not mandatory, 200 wide in a one-by-one
					// cell; datetime fields get "between" so a range can be entered, all other
					// data types "equal".
					itemBean.setAccessType("write");
					itemBean.setWidth(200);
					itemBean.setBkColor(null);
					itemBean.setFontColor(null);
					itemBean.setColSpan(1);
					itemBean.setRowSpan(1);
					itemBean.setIsMandatory("0");
					if ("datetime".equals(fieldBean.getDataType())) {
						itemBean.setFilterOperators("between");
					} else {
						itemBean.setFilterOperators("equal");
					}
				}
				// 列表表单
				else if ("list".equals(formBean.getFormType())) {
					// List items are read-only and get no spans, matching validateInput, which
					// clears spans for list forms.
					itemBean.setAccessType("read");
					itemBean.setWidth(200);
					itemBean.setBkColor(null);
					itemBean.setFontColor(null);
					itemBean.setIsMandatory(null);
					itemBean.setValidateMethod(null);
					itemBean.setValidateMethodName(null);
				}
				// 新增表单
				else if ("add".equals(formBean.getFormType())) {
					itemBean.setAccessType("write");
					itemBean.setWidth(200);
					itemBean.setBkColor(null);
					itemBean.setFontColor(null);
					itemBean.setColSpan(1);
					itemBean.setRowSpan(1);
					// Add and modify items inherit the field's mandatory flag: "1" stays "1", and
					// anything else, including null, becomes "0".
					if ("1".equals(fieldBean.getIsMandatory())) {
						itemBean.setIsMandatory("1");
					} else {
						itemBean.setIsMandatory("0");
					}
					itemBean.setValidateMethod(null);
					itemBean.setValidateMethodName(null);
				}
				// 修改表单
				else if ("modify".equals(formBean.getFormType())) {
					itemBean.setAccessType("write");
					itemBean.setWidth(200);
					itemBean.setBkColor(null);
					itemBean.setFontColor(null);
					itemBean.setColSpan(1);
					itemBean.setRowSpan(1);
					if ("1".equals(fieldBean.getIsMandatory())) {
						itemBean.setIsMandatory("1");
					} else {
						itemBean.setIsMandatory("0");
					}
					itemBean.setValidateMethod(null);
					itemBean.setValidateMethodName(null);
				}
				// 详细表单
				else if ("detail".equals(formBean.getFormType())) {
					// Detail items are read-only with no mandatory flag. A form type outside the
					// five handled here leaves access type, width and spans unset on the saved
					// item.
					itemBean.setAccessType("read");
					itemBean.setWidth(200);
					itemBean.setBkColor(null);
					itemBean.setFontColor(null);
					itemBean.setColSpan(1);
					itemBean.setRowSpan(1);
					itemBean.setIsMandatory(null);
					itemBean.setValidateMethod(null);
					itemBean.setValidateMethodName(null);
				}

				// 保存表单项
				this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);

				// The name is set again together with the locale only after the save, the same
				// order itemSave uses, so the locale-specific name is handled for a bean that has
				// been persisted.
				itemBean.setItemName(itemBean.getItemName(), request.getLocale());

				// 构建表单表、字段映射信息
				DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();

				// 生成表ID
				String itemFieldID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
				// Links the new item to its source field as its first and only field, with its own
				// ID from the DFL2_FORM_ITEM_FIELD sequence.
				itemFieldBean.setId(Long.valueOf(itemFieldID));
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(authorToken.getUserID());
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(authorToken.getUserID());
				itemFieldBean.setSeqNum(1);
				itemFieldBean.setFormItemBean(itemBean);
				itemFieldBean.setFieldBean(fieldBean);

				// 保存表单表、字段映射
				this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项复制 <br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID <br>
	 * fieldIDs 字段ID（字符串）
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemsCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String formID = request.getParameter("formID");
		String fieldIDs = request.getParameter("fieldIDs");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(fieldIDs)) {
				// An empty selection is not an error: nothing is copied and SUCCESS is returned
				// before formID is even checked.
				return Action.SUCCESS;
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			}

			// 获得表单
			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));

			// 判断该字段是否已复制
			List<DFL2FormItemFieldBean> itemFieldList = dfl2FormService.getFormItemFieldListByFormID(formBean.getId());

			// Maps each field already linked to an item of this form to that item, so fields that
			// already have an item are skipped below instead of copied twice.
			Map<Long, DFL2FormItemBean> itemMapByFieldID = new HashMap<Long, DFL2FormItemBean>();
			int seqNum = 1;
			if (itemFieldList != null && itemFieldList.size() > 0) {
				// 列表排序
				Collections.sort(itemFieldList);

				// New items are numbered from one past the item of the last link after sorting the
				// links; with no links numbering starts at 1. Three new fields after a last number
				// of 3 get 4, 5 and 6.
				seqNum = itemFieldList.get(itemFieldList.size() - 1).getFormItemBean().getSeqNum() + 1;

				for (int iIdx = 0; iIdx < itemFieldList.size(); iIdx++) {
					DFL2FormItemFieldBean itemFieldBean = itemFieldList.get(iIdx);

					itemMapByFieldID.put(itemFieldBean.getFieldBean().getId(), itemFieldBean.getFormItemBean());
				}
			}

			// fieldIDs is a comma-separated list such as "12,15,,20"; empty pieces left by doubled
			// commas are skipped.
			String[] arrFieldID = fieldIDs.split(",");
			if (arrFieldID != null && arrFieldID.length > 0) {
				// 遍历传入字段ID
				for (int iStrIdx = 0; iStrIdx < arrFieldID.length; iStrIdx++) {
					if (",".equals(arrFieldID[iStrIdx]) || arrFieldID[iStrIdx].length() == 0) {
						continue;
					}

					// A non-numeric piece makes Long.valueOf throw, which stops the remaining IDs
					// and ends on the error page.
					DFL2FormItemBean itemBean = itemMapByFieldID.get(Long.valueOf(arrFieldID[iStrIdx]));

					// 不存在
					if (itemBean == null) {
						// 获得字段
						DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iStrIdx]));

						// 生成表ID
						String itemID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM", 1);

						// 创建表单项
						itemBean = new DFL2FormItemBean();

						// Built with the same per-form-type defaults as itemCopy, except that its
						// sequence number comes from the running counter.
						itemBean.setId(Long.valueOf(itemID));
						itemBean.setCreateTime(new Date());
						itemBean.setCreateBy(authorToken.getUserID());
						itemBean.setUpdateTime(new Date());
						itemBean.setUpdateBy(authorToken.getUserID());
						itemBean.setSeqNum(seqNum);
						itemBean.setRemark(fieldBean.getRemark());
						itemBean.setFormBean(formBean);
						itemBean.setClassBean(null);
						itemBean.setItemName(fieldBean.getFieldName(request.getLocale()));
						itemBean.setItemType("single");
						itemBean.setShowType(fieldBean.getShowType());

						// 搜索表单
						if ("search".equals(formBean.getFormType())) {
							itemBean.setAccessType("write");
							itemBean.setWidth(200);
							itemBean.setBkColor(null);
							itemBean.setFontColor(null);
							itemBean.setColSpan(1);
							itemBean.setRowSpan(1);
							itemBean.setIsMandatory("0");
							if ("datetime".equals(fieldBean.getDataType())) {
								itemBean.setFilterOperators("between");
							} else {
								itemBean.setFilterOperators("equal");
							}
						}
						// 列表表单
						else if ("list".equals(formBean.getFormType())) {
							itemBean.setAccessType("read");
							itemBean.setWidth(200);
							itemBean.setBkColor(null);
							itemBean.setFontColor(null);
							itemBean.setIsMandatory(null);
							itemBean.setValidateMethod(null);
							itemBean.setValidateMethodName(null);
						}
						// 新增表单
						else if ("add".equals(formBean.getFormType())) {
							itemBean.setAccessType("write");
							itemBean.setWidth(200);
							itemBean.setBkColor(null);
							itemBean.setFontColor(null);
							itemBean.setColSpan(1);
							itemBean.setRowSpan(1);
							if ("1".equals(fieldBean.getIsMandatory())) {
								itemBean.setIsMandatory("1");
							} else {
								itemBean.setIsMandatory("0");
							}
							itemBean.setValidateMethod(null);
							itemBean.setValidateMethodName(null);
						}
						// 修改表单
						else if ("modify".equals(formBean.getFormType())) {
							itemBean.setAccessType("write");
							itemBean.setWidth(200);
							itemBean.setBkColor(null);
							itemBean.setFontColor(null);
							itemBean.setColSpan(1);
							itemBean.setRowSpan(1);
							if ("1".equals(fieldBean.getIsMandatory())) {
								itemBean.setIsMandatory("1");
							} else {
								itemBean.setIsMandatory("0");
							}
							itemBean.setValidateMethod(null);
							itemBean.setValidateMethodName(null);
						}
						// 详细表单
						else if ("detail".equals(formBean.getFormType())) {
							itemBean.setAccessType("read");
							itemBean.setWidth(200);
							itemBean.setBkColor(null);
							itemBean.setFontColor(null);
							itemBean.setColSpan(1);
							itemBean.setRowSpan(1);
							itemBean.setIsMandatory(null);
							itemBean.setValidateMethod(null);
							itemBean.setValidateMethodName(null);
						}

						// 保存表单项
						this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);

						// The counter is raised only for items actually created, so fields that
						// already have an item leave no gaps in the numbering.
						itemBean.setItemName(itemBean.getItemName(), request.getLocale());
						
						// 序列号自增
						seqNum++;
						
						// 构建表单表、字段映射信息
						DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();

						// 生成表ID
						String itemFieldID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
						// Each new item is linked to its source field as its first field, with an
						// ID from the DFL2_FORM_ITEM_FIELD sequence.
						itemFieldBean.setId(Long.valueOf(itemFieldID));
						itemFieldBean.setCreateTime(new Date());
						itemFieldBean.setCreateBy(authorToken.getUserID());
						itemFieldBean.setUpdateTime(new Date());
						itemFieldBean.setUpdateBy(authorToken.getUserID());
						itemFieldBean.setSeqNum(1);
						itemFieldBean.setFormItemBean(itemBean);
						itemFieldBean.setFieldBean(fieldBean);

						// 保存表单表、字段映射
						this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
					}
					// 存在
					else {
						// 删除存在拷贝列表内项目
						itemMapByFieldID.remove(Long.valueOf(arrFieldID[iStrIdx]));
					}
				}
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项加载 <br>
	 * 
	 * 方法入参: <br>
	 * operFlag 操作标志（add、modify、view） <br>
	 * formID 表单ID（新增时使用） <br>
	 * itemClassID 表单项分类ID <br>
	 * itemID 表单项ID（查看、修改时使用） <br>
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称 <br>
	 * VIEW 查看画面跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 表单项ID
		String itemID = request.getParameter("itemID");
		// operFlag "add" builds a fresh unsaved item; any other value loads an existing one by
		// itemID, and "view" also picks the read-only view at the end.
		String operFlag = request.getParameter("operFlag");
		String itemClassID = request.getParameter("itemClassID");

		try {
			DFL2FormItemBean itemBean = null;

			// 新增
			if ("add".equals(operFlag)) {
				// 表单ID
				String formID = request.getParameter("formID");

				// -----------------------------------------------------------------
				// 参数验证
				// -----------------------------------------------------------------
				if (Tools.isBlank(formID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
							new String[] { "formID" }));
					return Action.ERROR;
				}

				// 表单
				DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));

				// 获得最大顺序号
				String maxSeqNum = sequenceService.getColumnMaxValue("DFL2_FORM_ITEM", "SEQ_NUM", "FORM_ID="
						+ formBean.getId());

				// The highest SEQ_NUM among this form's items is proposed as is; a form without
				// items, where the lookup is blank, starts at 1. A form whose highest number is 7
				// therefore proposes 7.
				if (Tools.isBlank(maxSeqNum)) {
					maxSeqNum = "1";
				}

				// These are proposed values for the input page only: nothing is saved here, and
				// the bean has no ID, which also skips the field-link lookup further down.
				itemBean = new DFL2FormItemBean();
				itemBean.setSeqNum(Integer.valueOf(maxSeqNum));
				itemBean.setFormBean(formBean);
				if (!Tools.isBlank(itemClassID)) {
					// The class is optional; with itemClassID the new item is preset to that
					// class.
					DFL2FormItemClassBean itemClassBean = dfl2FormService.getFormItemClassBeanByID(itemClassID);
					itemBean.setClassBean(itemClassBean);
				}
				// The item type is taken from the request unchecked; validateInput checks it when
				// the item is saved.
				itemBean.setItemType(request.getParameter("itemType"));
				// 搜索表单
				if ("search".equals(formBean.getFormType())) {
					// Access type follows the form type: writable for search, add and modify
					// forms, read-only for list and detail; search forms also start with the
					// "equal" operator.
					itemBean.setAccessType("write");
					itemBean.setFilterOperators("equal");
				}
				// 列表、详细表单
				else if ("list".equals(formBean.getFormType())
						|| "detail".equals(formBean.getFormType())) {
					itemBean.setAccessType("read");

				}
				// 新增、修改表单
				else if ("add".equals(formBean.getFormType())
						|| "modify".equals(formBean.getFormType())) {
					itemBean.setAccessType("write");
				}
				// Each new item starts as a "text" input 200 wide in a one-by-one cell and not
				// mandatory; validateInput later clears spans or the flag where the form type does
				// not use them.
				itemBean.setShowType("text");
				itemBean.setWidth(200);
				itemBean.setColSpan(1);
				itemBean.setRowSpan(1);
				itemBean.setIsMandatory("0");
			}
			// 查看、修改
			else {
				// -----------------------------------------------------------------
				// 参数验证
				// -----------------------------------------------------------------
				if (Tools.isBlank(itemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
							new String[] { "itemID" }));
					return Action.ERROR;
				}

				// 根据ID获得表单项信息
				itemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
				// The loaded item's name is replaced by its text for the request locale for
				// display only.
				itemBean.setItemName(itemBean.getItemName(request.getLocale()));
			}

			// Needed in both branches, since the page shows the form name in the request locale.
			itemBean.getFormBean().setFormName(itemBean.getFormBean().getFormName(request.getLocale()));

			request.setAttribute("itemBean", itemBean);

			// Item classes are offered for every form type except list, which has no classes on
			// its page; the service is asked with "0" as in itemSave and classItemConfig.
			if (!"list".equals(itemBean.getFormBean().getFormType())) {
				// 获得表单项分类
				List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(itemBean
						.getFormBean().getId(), "0");

				if (itemClassList != null && itemClassList.size() > 0) {
					// 列表排序
					Collections.sort(itemClassList);

					for (int iIdx = 0; iIdx < itemClassList.size(); iIdx++) {
						DFL2FormItemClassBean itemClassBean = itemClassList.get(iIdx);

						itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
					}
				}

				request.setAttribute("itemClassList", itemClassList);
			}

			// 获得展示类型列表
			List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");

			// Show types come from application parameter group "06"; search forms also get the
			// comparison operators from group "03".
			request.setAttribute("showTypeList", showTypeList);

			// 搜索表单
			if ("search".equals(itemBean.getFormBean().getFormType())) {
				// 获得运算符列表
				List<ParamBean> operatorList = SmartCRMAppContext.getAppContext().getParams("03");

				request.setAttribute("operatorList", operatorList);
			}

			// Only a saved item can have field links; sorting fixes the order the page lists them
			// in.
			if (itemBean.getId() != null) {
				// 获得表单项对应字段（联动字段）
				List<DFL2FormItemFieldBean> itemFieldList = dfl2FormService.getFormItemFieldList(itemBean.getId());

				// 字段排序
				Collections.sort(itemFieldList);

				itemBean.setItemFieldList(itemFieldList);
			}

			// 单选框、复选框、下拉列表、树形 获得选项列表
			if ("select".equals(itemBean.getShowType())
					|| "radio".equals(itemBean.getShowType())
					|| "checkbox".equals(itemBean.getShowType())
					|| "tree".equals(itemBean.getShowType())) {

				// For choice-style items the page needs the selectable options. A field in the
				// default namespace supplies its own first-level options; a field naming another
				// namespace supplies that namespace's public options; without a field or namespace
				// the list stays null.
				List<DFL2OptionBean> optionList = null;

				// 无选项命名空间
				if (itemBean.getFieldBean() != null && DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(itemBean.getFieldBean().getOptionNamespaceID())) {
					// 获得字段下的选项列表（仅获得一级选项）
					optionList = dfl2DataService.getOptionList(null, itemBean.getFieldBean().getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field, null,
							null);
				}
				// 存在选项命名空间
				else if (itemBean.getFieldBean() != null && !Tools.isBlank(itemBean.getFieldBean().getOptionNamespaceID())) {
					// 根据命名空间ID获取选项命名空间下级选项
					optionList = dfl2DataService.getOptionList(null, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), itemBean.getFieldBean()
							.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, null);
				}

				// 循环选项列表
				if (optionList != null && optionList.size() > 0) {
					// 列表排序
					Collections.sort(optionList);
					// 遍历选项
					for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
						optionList.get(iOptIdx).setOptionName(optionList.get(iOptIdx).getOptionName(request.getLocale()));
						// Each option is checked against this item's own option records; a match
						// is marked with isItemOption "1" and carries the item's localised option
						// name, so the page can show it as chosen.
						DFL2FormItemOptionBean itemOptionBean = dfl2FormService.getFormItemOptionBean(itemBean.getId(),
								optionList.get(iOptIdx).getId());

						if (itemOptionBean != null) {
							optionList.get(iOptIdx).setIsItemOption("1");
							optionList.get(iOptIdx).setItemOptionName(itemOptionBean.getOptionName(request.getLocale()));
						}
					}
				}

				request.setAttribute("optionList", optionList);
			}

			// Both add and modify use the SUCCESS input view; only "view" uses the read-only page.
			if ("view".equals(operFlag)) {
				return "view";
			} else {
				return Action.SUCCESS;
			}
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项保存 <br>
	 * 
	 * 方法入参: <br>
	 * operFlag 操作标志（add、modify、view） <br>
	 * itemID 表单项ID（修改时使用）
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String itemID = request.getParameter("itemID");
		// "add" starts from a new bean with its creator set; any other flag loads the item named
		// by itemID and overwrites its values from the request.
		String operFlag = request.getParameter("operFlag");

		try {
			DFL2FormItemBean itemBean = null;

			if ("add".equals(operFlag)) {
				itemBean = new DFL2FormItemBean();
				itemBean.setCreateBy(authorToken.getUserID());
				itemBean.setCreateTime(new Date());
			} else {
				// -----------------------------------------------------------------
				// 参数验证
				// -----------------------------------------------------------------
				if (Tools.isBlank(itemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
							new String[] { "itemID" }));
					return Action.ERROR;
				}

				itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			}

			// The updater and update time are set before validation, so they are on the bean
			// whether it is saved or re-shown.
			itemBean.setUpdateBy(authorToken.getUserID());
			itemBean.setUpdateTime(new Date());

			// A new item gets its form from formID; an item loaded with a form keeps it and formID
			// is ignored.
			if (itemBean.getFormBean() == null) {
				// 表单ID
				String formID = request.getParameter("formID");
				if (!Tools.isBlank(formID)) {
					// 表单
					DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
					itemBean.setFormBean(formBean);
				}
			}

			// 设置表单分类
			String classID = request.getParameter("classID");
			// A blank classID removes the item from any class, so the page must resubmit the
			// current class to keep it.
			if (!Tools.isBlank(classID)) {
				DFL2FormItemClassBean classBean = this.dfl2FormService.getFormItemClassBeanByID(classID);
				itemBean.setClassBean(classBean);
			} else {
				itemBean.setClassBean(null);
			}

			// 项目类型
			itemBean.setItemType(request.getParameter("itemType"));

			// 项目名称
			itemBean.setItemName(request.getParameter("itemName"));
			// 项目访问类型
			itemBean.setAccessType(request.getParameter("accessType"));
			// 显示类型
			itemBean.setShowType(request.getParameter("showType"));
			// 显示宽度
			String width = request.getParameter("width");

			// Numeric inputs are applied only when present: a blank width, span or sequence number
			// keeps the bean's current value, and a non-numeric one throws NumberFormatException
			// and leads to the error page.
			if (!Tools.isBlank(width)) {
				itemBean.setWidth(Integer.valueOf(width));
			}

			// 背景颜色
			itemBean.setBkColor(request.getParameter("bkColor"));
			// 文字颜色
			itemBean.setFontColor(request.getParameter("fontColor"));

			// 横向占格数
			String colSpan = request.getParameter("colSpan");

			if (!Tools.isBlank(colSpan)) {
				itemBean.setColSpan(Integer.valueOf(colSpan));
			}

			// 纵向占格数
			String rowSpan = request.getParameter("rowSpan");

			if (!Tools.isBlank(rowSpan)) {
				itemBean.setRowSpan(Integer.valueOf(rowSpan));
			}

			// 是否必填
			itemBean.setIsMandatory(request.getParameter("isMandatory"));
			// 比较运算符
			itemBean.setFilterOperators(request.getParameter("filterOperators"));
			// 默认值
			itemBean.setFilterDefaultValue(request.getParameter("filterDefaultValue"));

			// 项目扩展效验插件
			itemBean.setValidateMethod(request.getParameter("validateMethod"));

			// 项目扩展效验插件名称
			itemBean.setValidateMethodName(request.getParameter("validateMethodName"));
			// 项目扩展效验插件显示位置
			itemBean.setValidateMethodPos(request.getParameter("validateMethodPos"));
			// 顺序号
			String seqNum = request.getParameter("seqNum");

			if (!Tools.isBlank(seqNum)) {
				itemBean.setSeqNum(Integer.valueOf(seqNum));
			}

			// 备注
			itemBean.setRemark(request.getParameter("remark"));
			// 字段列表
			itemBean.setItemFieldIDs(request.getParameter("itemFieldIDs"));

			// 表单名称
			itemBean.getFormBean().setFormName(itemBean.getFormBean().getFormName(request.getLocale()));

			// The lists the input page needs are prepared before validation, so they are already
			// present when a failed save re-shows the page.
			if (!"list".equals(itemBean.getFormBean().getFormType())) {
				// 获得表单项分类
				List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(itemBean
						.getFormBean().getId(), "0");

				if (itemClassList != null && itemClassList.size() > 0) {
					// 列表排序
					Collections.sort(itemClassList);

					for (int iIdx = 0; iIdx < itemClassList.size(); iIdx++) {
						DFL2FormItemClassBean itemClassBean = itemClassList.get(iIdx);

						itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
					}
				}

				request.setAttribute("itemClassList", itemClassList);
			}

			// 获得展示类型列表
			List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");

			request.setAttribute("showTypeList", showTypeList);

			// 搜索表单
			if ("search".equals(itemBean.getFormBean().getFormType())) {
				// 获得运算符列表
				List<ParamBean> operatorList = SmartCRMAppContext.getAppContext().getParams("03");

				request.setAttribute("operatorList", operatorList);
			}

			// 数据校验
			Map<String, String> errList = validateInput(itemBean);

			// On failure nothing is saved: the method rebuilds from the request what the input
			// page needs and returns INPUT, with the messages under "errorList".
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);

				// 获得表单项对应字段（联动字段）
				List<DFL2FormItemFieldBean> itemFieldList = null;

				if (!Tools.isBlank(itemBean.getItemFieldIDs())) {
					itemFieldList = new ArrayList<DFL2FormItemFieldBean>();

					// Field links are rebuilt as unsaved beans from itemFieldIDs, numbered by
					// position in the split array with blanks counted, so "3,,8" gives 0 and 2.
					// IDs for which the data service returns null are dropped.
					String[] arrFieldID = itemBean.getItemFieldIDs().split(",");

					for (int iIdx = 0; iIdx < arrFieldID.length; iIdx++) {
						if (arrFieldID[iIdx].length() == 0 || arrFieldID[iIdx].equals(",")) {
							continue;
						}

						DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(arrFieldID[iIdx]));

						if (fieldBean != null) {
							DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();
							itemFieldBean.setFormItemBean(itemBean);
							itemFieldBean.setFieldBean(fieldBean);
							itemFieldBean.setSeqNum(iIdx);

							itemFieldList.add(itemFieldBean);
						}
					}
				}

				itemBean.setItemFieldList(itemFieldList);

				// 单选框、复选框、下拉列表、树形 获得选项列表
				List<DFL2OptionBean> optionList = null;

				// Options are looked up by the same namespace rule as in itemLoad, but only when
				// the item has a field.
				if (itemBean.getFieldBean() != null
						&& ("select".equals(itemBean.getShowType())
								|| "radio".equals(itemBean.getShowType())
								|| "checkbox".equals(itemBean.getShowType()) || "tree"
									.equals(itemBean.getShowType()))) {
					// 无选项命名空间
					if (DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(itemBean.getFieldBean().getOptionNamespaceID())) {
						// 获得字段下的选项列表（仅获得一级选项）
						optionList = dfl2DataService.getOptionList(null, itemBean.getFieldBean().getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field,
								null, null);
					}
					// 存在选项命名空间
					else if (itemBean.getFieldBean() != null
							&& !Tools.isBlank(itemBean.getFieldBean().getOptionNamespaceID())) {
						optionList = dfl2DataService.getOptionList(null, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), itemBean.getFieldBean()
								.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, null);
					}
				}

				// Submitted option IDs are keyed by themselves so the loop below can test
				// membership; a ticked option is re-shown with the name typed in its
				// newOptionName_ parameter.
				Map<String, String> itemOptionMap = new HashMap<String, String>();
				String[] itemOptionID = request.getParameterValues("itemOptionID");
				if (itemOptionID != null && itemOptionID.length > 0) {
					for (int iIdx = 0; iIdx < itemOptionID.length; iIdx++) {
						itemOptionMap.put(itemOptionID[iIdx], itemOptionID[iIdx]);
					}
				}

				if (optionList != null && optionList.size() > 0) {
					// 列表排序
					Collections.sort(optionList);

					for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
						optionList.get(iOptIdx).setOptionName(optionList.get(iOptIdx).getOptionName(request.getLocale()));

						if (itemOptionMap.get(optionList.get(iOptIdx).getId()) != null) {
							String newOptionName = request.getParameter("newOptionName_"
									+ optionList.get(iOptIdx).getId());
							optionList.get(iOptIdx).setIsItemOption("1");
							optionList.get(iOptIdx).setItemOptionName(newOptionName);
						}
					}
				}

				request.setAttribute("optionList", optionList);

				// The name, already trimmed by validateInput, is localised before the bean is
				// re-shown.
				itemBean.setItemName(itemBean.getItemName(request.getLocale()));
				request.setAttribute("itemBean", itemBean);

				return Action.INPUT;
			}

			// 保存表单项信息
			this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);

			// 重设国际化资源Key
			itemBean.setItemName(itemBean.getItemName(), request.getLocale());

			// 获得表单项属性
			String itemFieldIDs = request.getParameter("itemFieldIDs");
			// Field links and options are saved only after the item itself, since both helpers
			// attach records to itemBean and read its ID.
			List<DFL2FormItemFieldBean> itemFieldList = this.saveItemFields(itemBean, authorToken.getUserID(),
					itemFieldIDs);
			itemBean.setItemFieldList(itemFieldList);

			request.setAttribute("itemBean", itemBean);

			// 处理所有选项
			List<DFL2OptionBean> optionList = this.saveItemOptions(itemBean, authorToken.getUserID(), request);
			// The option list returned reflects the selection just saved, or null for non-choice
			// show types.
			request.setAttribute("optionList", optionList);

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 保存表单项扩展字段
	 * 
	 * @param itemBean
	 *            表单项
	 * @param userID
	 *            用户ID
	 * @param fieldIDs
	 *            字段表
	 * @return 字段列表
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	private List<DFL2FormItemFieldBean> saveItemFields(DFL2FormItemBean itemBean, String userID, String fieldIDs)
			throws Exception {
		// 获得表单项对应字段（联动字段）
		if (Tools.isBlank(fieldIDs)) {
			// A blank list returns null and leaves existing links untouched, so this path deletes
			// no links when no field is submitted.
			return null;
		}

		// Existing links keyed by field ID; whatever is still in the map after the loop was not
		// resubmitted and is deleted.
		Map<Long, DFL2FormItemFieldBean> itemFieldMap = new HashMap<Long, DFL2FormItemFieldBean>();

		List<DFL2FormItemFieldBean> itemFieldList = this.dfl2FormService.getFormItemFieldList(itemBean.getId());
		if (itemFieldList != null && itemFieldList.size() > 0) {
			for (int iIdx = 0; iIdx < itemFieldList.size(); iIdx++) {
				itemFieldMap.put(itemFieldList.get(iIdx).getFieldBean().getId(), itemFieldList.get(iIdx));
			}
		}

		List<DFL2FormItemFieldBean> newItemFieldList = new ArrayList<DFL2FormItemFieldBean>();

		String[] arrFieldID = fieldIDs.split(",");

		// Positions are numbered from 1 in submission order, skipping blanks: with links to fields
		// 5 and 7 and input "7,9", field 7 keeps its link as number 1, field 9 gets a new link as
		// number 2, and the link to 5 is deleted.
		int itemFieldSeqNum = 1;
		// 循环字段ID
		for (int iIdx = 0; iIdx < arrFieldID.length; iIdx++) {
			String fieldID = arrFieldID[iIdx];

			if (fieldID.length() == 0 || ",".equals(fieldID)) {
				continue;
			}

			// 字段表单联动添加
			DFL2FormItemFieldBean itemFieldBean = itemFieldMap.get(Long.valueOf(fieldID));

			if (itemFieldBean == null) {
				// 字段表单联动添加
				itemFieldBean = new DFL2FormItemFieldBean();
				// A field seen for the first time gets a new link record with its own sequence ID
				// and the user as creator and updater.
				DFL2FieldBean fieldBean = this.dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				// 生成表ID
				String itemFieldID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
				itemFieldBean.setId(Long.valueOf(itemFieldID));
				itemFieldBean.setCreateTime(new Date());
				itemFieldBean.setCreateBy(userID);
				itemFieldBean.setUpdateTime(new Date());
				itemFieldBean.setUpdateBy(userID);

				itemFieldBean.setFormItemBean(itemBean);
				itemFieldBean.setFieldBean(fieldBean);
			} else {
				// Removing the entry keeps this link from deletion; if the same ID appears twice,
				// the second occurrence finds no entry and creates another link.
				itemFieldMap.remove(Long.valueOf(fieldID));
			}

			// Kept links are saved too, so their numbers follow the new order.
			itemFieldBean.setSeqNum(itemFieldSeqNum);

			this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);

			itemFieldSeqNum++;

			newItemFieldList.add(itemFieldBean);
		}

		// 获得需要删除的字段联动关系
		List<DFL2FormItemFieldBean> deleteItemFieldList = new ArrayList<DFL2FormItemFieldBean>(itemFieldMap.values());

		// Each link whose field was not resubmitted is deleted one by one through the form
		// service.
		if (deleteItemFieldList != null && deleteItemFieldList.size() > 0) {
			for (int iIdx = 0; iIdx < deleteItemFieldList.size(); iIdx++) {
				this.dfl2FormService.deleteFormItemFieldBean(deleteItemFieldList.get(iIdx));
			}
		}

		// The list holds the kept and new links in submission order.
		return newItemFieldList;
	}

	/**
	 * 保存表单项选项
	 * 
	 * @param itemBean
	 *            表单项
	 * @param userID
	 *            用户ID
	 * @param request
	 *            http请求
	 * @return 选项列表
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	private List<DFL2OptionBean> saveItemOptions(DFL2FormItemBean itemBean, String userID, HttpServletRequest request)
			throws Exception {
		// Existing option records of the item keyed by option ID; entries left after the
		// submission is processed are deleted, so for a show type outside radio, checkbox, select
		// and tree every existing option of the item is removed.
		Map<String, DFL2FormItemOptionBean> itemOptionMap = new HashMap<String, DFL2FormItemOptionBean>();

		List<DFL2FormItemOptionBean> itemOptionList = this.dfl2FormService.getFormItemOptionList(itemBean.getId(), null);
		if (itemOptionList != null && itemOptionList.size() > 0) {
			for (int iItemOptIdx = 0; iItemOptIdx < itemOptionList.size(); iItemOptIdx++) {
				itemOptionMap.put(itemOptionList.get(iItemOptIdx).getId(), itemOptionList.get(iItemOptIdx));
			}
		}

		Map<String, DFL2FormItemOptionBean> newItemOptionMap = new HashMap<String, DFL2FormItemOptionBean>();

		// 表单项显示类型为编码表、树形
		if ("radio".equals(itemBean.getShowType())
				|| "checkbox".equals(itemBean.getShowType())
				|| "select".equals(itemBean.getShowType())
				|| "tree".equals(itemBean.getShowType())) {
			// Each submitted itemOptionID is one ticked option, in display order.
			String[] arrItemOptionID = request.getParameterValues("itemOptionID");

			if (arrItemOptionID != null && arrItemOptionID.length > 0) {
				for (int iOptIdx = 0; iOptIdx < arrItemOptionID.length; iOptIdx++) {
					DFL2FormItemOptionBean itemOptionBean = itemOptionMap.get(arrItemOptionID[iOptIdx]);
					// A name typed in newOptionName_ followed by the ID wins; a blank one falls
					// back to oldOptionName_ with the same ID.
					String optionName = request.getParameter("newOptionName_" + arrItemOptionID[iOptIdx]);

					if (Tools.isBlank(optionName)) {
						optionName = request.getParameter("oldOptionName_" + arrItemOptionID[iOptIdx]);
					}

					// 未获得，添加
					if (itemOptionBean == null) {
						itemOptionBean = new DFL2FormItemOptionBean();
						// A new record reuses the option's own ID and takes its parent from
						// parentID_ with the same ID; existing records keep their parent.
						itemOptionBean.setId(arrItemOptionID[iOptIdx]);
						itemOptionBean.setFormItemID(itemBean.getId());
						itemOptionBean.setCreateTime(new Date());
						itemOptionBean.setCreateBy(userID);
						itemOptionBean.setUpdateTime(new Date());
						itemOptionBean.setUpdateBy(userID);
						itemOptionBean.setParentID(request.getParameter("parentID_" + arrItemOptionID[iOptIdx]));
					}
					// 已获得
					else {
						itemOptionMap.remove(arrItemOptionID[iOptIdx]);
					}

					// Sequence numbers follow submission order from 1, so the third ticked option
					// gets 3.
					itemOptionBean.setSeqNum(Integer.valueOf(iOptIdx + 1));
					itemOptionBean.setOptionName(optionName);

					// 保存表单项扩展选项
					this.dfl2FormService.saveOrUpdateFormItemOptionBean(itemOptionBean);

					// The name is set again with the locale after the save, as for item names.
					itemOptionBean.setOptionName(optionName, request.getLocale());

					// Collects the records ticked in this request so the full option list below
					// can mark them.
					newItemOptionMap.put(itemOptionBean.getId(), itemOptionBean);
				}
			}
		}

		// 获得需要删除的选项列表
		List<DFL2FormItemOptionBean> deleteItemOptionList = new ArrayList<DFL2FormItemOptionBean>(itemOptionMap
				.values());
		// 删除不需要的扩展选项
		if (deleteItemOptionList != null && deleteItemOptionList.size() > 0) {
			// Removes every option record the request no longer ticks.
			for (int iDelItx = 0; iDelItx < deleteItemOptionList.size(); iDelItx++) {
				this.dfl2FormService.deleteFormItemOptionBean(deleteItemOptionList.get(iDelItx));
			}
		}

		// 获得完整选项
		if ("radio".equals(itemBean.getShowType())
				|| "checkbox".equals(itemBean.getShowType())
				|| "select".equals(itemBean.getShowType())
				|| "tree".equals(itemBean.getShowType())) {
			// 单选框、复选框、下拉列表、树形 获得选项列表
			List<DFL2OptionBean> optionList = null;

			// The full option list is read by the same namespace rule as in itemLoad.
			if (itemBean.getFieldBean() != null
					&& ("select".equals(itemBean.getShowType())
							|| "radio".equals(itemBean.getShowType())
							|| "checkbox".equals(itemBean.getShowType()) || "tree"
								.equals(itemBean.getShowType()))) {
				// 无选项命名空间
				if (DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(itemBean.getFieldBean().getOptionNamespaceID())) {
					// 获得字段下的选项列表（仅获得一级选项）
					optionList = dfl2DataService.getOptionList(null, itemBean.getFieldBean().getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field, null,
							null);
				}
				// 存在选项命名空间
				else if (itemBean.getFieldBean() != null
						&& !Tools.isBlank(itemBean.getFieldBean().getOptionNamespaceID())) {
					// 根据命名空间ID获取选项命名空间下级选项
					optionList = dfl2DataService.getOptionList(null, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), itemBean.getFieldBean()
							.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, null, null);
				}
			}

			// 循环选项列表
			if (optionList != null && optionList.size() > 0) {
				// 列表排序
				Collections.sort(optionList);

				// 遍历选项
				for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
					optionList.get(iOptIdx).setOptionName(optionList.get(iOptIdx).getOptionName(request.getLocale()));

					// Options ticked in this request are marked and carry the name just saved, so
					// the result page shows the new selection.
					DFL2FormItemOptionBean itemOptionBean = newItemOptionMap.get(optionList.get(iOptIdx).getId());

					if (itemOptionBean != null) {
						optionList.get(iOptIdx).setIsItemOption("1");
						optionList.get(iOptIdx).setItemOptionName(itemOptionBean.getOptionName());
					}
				}
			}
			return optionList;
		}

		// Non-choice show types have no option list.
		return null;
	}

	/**
	 * 表单项删除 <br>
	 * 
	 * 方法入参: <br>
	 * itemID 表单项ID <br>
	 * itemClassID 表单项分类ID（可选）
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String itemID = request.getParameter("itemID");
		String itemClassID = request.getParameter("itemClassID");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(itemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "itemID" }));
				return Action.ERROR;
			}

			// 获得表单项实例
			DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

			// An unknown item ID, for which the service returns null, is ignored and still ends in
			// SUCCESS.
			if (itemBean != null) {
				// 如果传入分类ID，说明是删除分类内项目
				if (!Tools.isBlank(itemClassID)) {
					// With a class ID the item only leaves its class and stays in the form;
					// without one the item is deleted. The class ID's value is not compared with
					// the item's class.
					itemBean.setClassBean(null);

					// 保存表单项信息
					this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);
				}
				// 删除表单项
				else {
					this.dfl2FormService.deleteFormItemBean(itemBean);
				}
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项批量删除 <br>
	 * 
	 * 方法入参: <br>
	 * itemIDs 表单项ID（字符串） <br>
	 * itemClassID 表单项分类ID（可选）
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemsDelete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String itemIDs = request.getParameter("itemIDs");
		String itemClassID = request.getParameter("itemClassID");

		try {
			// An empty selection is not an error and returns SUCCESS without any change.
			if (Tools.isBlank(itemIDs)) {
				return Action.SUCCESS;
			}

			String[] arrItemID = itemIDs.split(",");

			// 遍历所有表单项ID
			for (int iItemIdx = 0; iItemIdx < arrItemID.length; iItemIdx++) {
				String itemID = arrItemID[iItemIdx];

				// Empty pieces from doubled commas are skipped; each other piece must parse as a
				// long.
				if (itemID.length() == 0 || ",".equals(itemID)) {
					continue;
				}

				// 获得表单项实例
				DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

				// 属于分类删除
				if (!Tools.isBlank(itemClassID)) {
					// Same rule as itemDelete: with itemClassID each listed item just leaves its
					// class, otherwise it is deleted.
					itemBean.setClassBean(null);

					// 保存表单项信息
					this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);
				}
				// 表单项删除
				else {
					this.dfl2FormService.deleteFormItemBean(itemBean);
				}
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项排序顺序保存 <br>
	 * 
	 * 方法入参: <br>
	 * itemOrder 排序后的表单项ID
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemsOrder() throws Exception {
		// Reads the request from the ActionContext map rather than through
		// ServletActionContext.getRequest(); both return the current request.
		HttpServletRequest request = (HttpServletRequest) (ActionContext.getContext().get(
				ServletActionContext.HTTP_REQUEST));

		// 获得表单项ID表
		String[] itemOrder = request.getParameterValues("itemOrder");

		try {
			if (itemOrder != null && itemOrder.length > 0) {
				// The IDs arrive in their new display order and the service applies it; with no
				// itemOrder values nothing changes and SUCCESS is returned.
				dfl2FormService.orderFormItems(itemOrder);
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项选择数据表字段信息 <br>
	 * 
	 * 方法入参: <br>
	 * tableID 数据表ID
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String itemFieldsSelect() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String tableID = request.getParameter("tableID");
		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(tableID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "tableID" }));
				return Action.ERROR;
			}

			// 获得表中所有字段
			List<DFL2FieldBean> fieldList = this.dfl2DataService.getFieldList(Long.valueOf(tableID),
					"1", null);

			// Fields of the chosen table are sorted and localised for the selection page; a null
			// or empty list is passed on unchanged.
			if (fieldList != null && fieldList.size() > 0) {
				// 按顺序排序
				Collections.sort(fieldList);
				for (int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx++) {
					DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);

					fieldBean.setFieldName(fieldBean.getFieldName(request.getLocale()));
				}
			}

			request.setAttribute("fieldList", fieldList);

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 分类表单项配置初始化<br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String classItemConfig() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String formID = request.getParameter("formID");
		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			}

			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));

			formBean.setFormName(formBean.getFormName(request.getLocale()));

			request.setAttribute("formBean", formBean);

			// 获得表单项一级分类
			List<DFL2FormItemClassBean> itemClassList = dfl2FormService.getFormItemClassList(formBean.getId(), "0");

			// Without any class there is nothing to assign items to, so the error view with the
			// noFormItemClass message is returned instead of the page.
			if (itemClassList != null && itemClassList.size() != 0) {
				Collections.sort(itemClassList);

				for (int iIdx = 0; iIdx < itemClassList.size(); iIdx++) {
					DFL2FormItemClassBean itemClassBean = itemClassList.get(iIdx);
					itemClassBean.setClassName(itemClassBean.getClassName(request.getLocale()));
				}

				request.setAttribute("itemClassList", itemClassList);
			}
			// 没有分类，跳转错误画面
			else {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.formItemClass.validateError.noFormItemClass"));
				return Action.ERROR;
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return Action.ERROR;
		}
	}

	/**
	 * 分类表单可选项目列表初始化<br>
	 * 
	 * 方法入参: <br>
	 * formID 表单ID
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String classItemList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String formID = request.getParameter("formID");
		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "formID" }));
				return Action.ERROR;
			}

			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(formID));
			formBean.setFormName(formBean.getFormName(request.getLocale()));
			request.setAttribute("formBean", formBean);

			// 获得表单非分类项
			List<DFL2FormItemBean> sourceItemList = dfl2FormService.getNoClassFormItemList(formBean.getId());
			// Only items outside any class are offered for assignment, sorted and localised.
			if (sourceItemList != null && sourceItemList.size() > 0) {
				Collections.sort(sourceItemList);

				for (int iIdx = 0; iIdx < sourceItemList.size(); iIdx++) {
					DFL2FormItemBean itemBean = sourceItemList.get(iIdx);

					itemBean.setItemName(itemBean.getItemName(request.getLocale()));
				}
			}

			request.setAttribute("sourceItemList", sourceItemList);

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return Action.ERROR;
		}
	}

	/**
	 * 分类表单项排序顺序保存 <br>
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String classItemsListOrder() throws Exception {
		// 转换为表单项排序
		return itemsOrder();
	}

	/**
	 * 表单分类项复制 <br>
	 * 
	 * 方法入参: <br>
	 * itemID 表单项ID <br>
	 * itemClassID 表单项分类 <br>
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String classItemCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String itemID = request.getParameter("itemID");
		String itemClassID = request.getParameter("itemClassID");

		try {
			// -----------------------------------------------------------------
			// 参数验证
			// -----------------------------------------------------------------
			if (Tools.isBlank(itemID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "itemID" }));
				return Action.ERROR;
			}
			if (Tools.isBlank(itemClassID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "itemClassID" }));
				return Action.ERROR;
			}

			// 获得表单项实例
			DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

			// 属于分类
			DFL2FormItemClassBean classBean = this.dfl2FormService.getFormItemClassBeanByID(itemClassID);

			// No new item is created: the existing item is assigned to the class, replacing any
			// class it had, and the updater is recorded.
			itemBean.setClassBean(classBean);
			itemBean.setUpdateTime(new Date());
			itemBean.setUpdateBy(authorToken.getUserID());

			// 保存表单项信息
			this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}

	/**
	 * 表单项多选复制至分类 <br>
	 * 
	 * 方法入参: <br>
	 * itemIDs 表单项ID（字符串） <br>
	 * itemClassID 表单项分类 <br>
	 * 
	 * 成功返回: <br>
	 * SUCCESS String 成功后跳转的逻辑视图名称
	 * 
	 * 失败返回: <br>
	 * ERROR String 失败后跳转的逻辑视图名称 <br>
	 * PAGE_ERROR_MESSAGE String 错误信息
	 * 
	 * @return 处理函数处理结果
	 * @throws Exception
	 *             在处理的过程中任何异常信息
	 */
	public String classItemsCopy() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String itemIDs = request.getParameter("itemIDs");
		String itemClassID = request.getParameter("itemClassID");

		try {
			if (Tools.isBlank(itemIDs)) {
				return Action.SUCCESS;
			}
			if (Tools.isBlank(itemClassID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText("dfl2.common.validateError.paramNotNull",
						new String[] { "itemClassID" }));
				return Action.ERROR;
			}

			// 属于分类
			DFL2FormItemClassBean classBean = this.dfl2FormService.getFormItemClassBeanByID(itemClassID);

			// Each listed item is assigned to the class looked up once before the loop; empty
			// pieces are skipped as in itemsDelete.
			String[] arrItemID = itemIDs.split(",");

			// 遍历所有表单项ID
			for (int iIdx = 0; iIdx < arrItemID.length; iIdx++) {
				String itemID = arrItemID[iIdx];

				if (itemID.length() == 0 || ",".equals(itemID)) {
					continue;
				}

				// 获得表单项实例
				DFL2FormItemBean itemBean = this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

				itemBean.setClassBean(classBean);

				// 保存表单项信息
				this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);
			}

			return Action.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			// 转入错误页面
			return Action.ERROR;
		}
	}
}
