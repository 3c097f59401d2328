/*
 * Struts 2 action that opens process-instance data in the generic form-instance screens, choosing
 * which form to use before delegating to the inherited loadRecord and viewRecord. Both handlers
 * first set namespace to bpm2 and take formID from the request when given. For editing, the
 * fallbacks are the definition's data form, then the first modify form for tableCode after
 * sorting. Viewing falls back only to the first detail form. Failures are logged and reported
 * through PAGE_ERROR_MESSAGE with the error result.
 */
package com.garvatia.acrm.bpm2.web;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.view.form.web.FormInstanceAction;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class BPMFormRecordAction extends FormInstanceAction {
	private static final long serialVersionUID = -3760455156588171539L;

	private static Logger logger = Logger.getLogger(BPMFormRecordAction.class);

	private IBPM2DataService bpm2DataService = null;

	private IDFL2FormService dfl2FormService = null;

	public IBPM2DataService getBpm2DataService() {
		return bpm2DataService;
	}

	public void setBpm2DataService(IBPM2DataService bpm2DataService) {
		this.bpm2DataService = bpm2DataService;
	}

	@Override
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * The service is stored both in the parent and in this subclass's own field; the overridden
	 * getter and both handlers use the subclass field.
	 */
	@Override
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		super.setDfl2FormService(dfl2FormService);
		this.dfl2FormService = dfl2FormService;
	}

	@Override
	public String loadRecord() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取请求参数
		request.setAttribute("namespace", "bpm2");

		String instID = request.getParameter("instID");
		String tableCode = request.getParameter("tableCode");
		String formID = request.getParameter("formID");

		try {
			// 读取流程数据
			BPM2InstancePO instObj = bpm2DataService.getProcessInst(instID);
			// The definition comes from the application cache, keyed by the instance's defKey; a
			// definition missing from the cache leads to the error below. A null instance throws
			// here and ends in the catch.
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(instObj.getDefKey());
			if (definition != null) {
				// An explicit formID wins, then the definition's dataFormID, then the first modify
				// form for tableCode. If all are missing, formID stays blank and is still passed
				// on.
				if (Tools.isBlank(formID) && definition.getDataFormID() != null) {
					formID = String.valueOf(definition.getDataFormID());
				}

				if (Tools.isBlank(formID) && !Tools.isBlank(tableCode)) {
					// 根据表代码获取表单
					List<DFL2FormBean> formList = dfl2FormService.getFormListByTableCode(tableCode, "modify");
					if (formList != null && formList.size() > 0) {
						// Sorting uses DFL2FormBean's natural ordering and reorders in place the
						// list the service returned.
						Collections.sort(formList);
						formID = String.valueOf(formList.get(0).getId());
					}
				}

				// formID, instID and defKey are set as request attributes before the inherited
				// loadRecord runs.
				request.setAttribute("formID", formID);
				request.setAttribute("instID", instObj.getInstID());
				request.setAttribute("defKey", instObj.getDefKey());

				return super.loadRecord();
			} else {
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + instObj.getDefKey() + ",请确认流程已启用!");
				return "error";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	@Override
	public String viewRecord() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取请求参数
		request.setAttribute("namespace", "bpm2");

		String tableCode = request.getParameter("tableCode");
		String formID = request.getParameter("formID");

		try {
			// Unlike loadRecord, no instance or definition is read here; only the detail forms of
			// tableCode can fill a missing formID.
			if (Tools.isBlank(formID) && !Tools.isBlank(tableCode)) {
				// 根据表代码获取表单
				List<DFL2FormBean> formList = dfl2FormService.getFormListByTableCode(tableCode, "detail");
				if (formList != null && formList.size() > 0) {
					Collections.sort(formList);
					formID = String.valueOf(formList.get(0).getId());
				}
			}

			request.setAttribute("formID", formID);

			return super.viewRecord();
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

}
