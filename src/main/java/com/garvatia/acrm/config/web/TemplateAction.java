/*
 * Struts 2 action for template pages: search, paged listing, loading the edit form, validating and
 * saving, fetching raw content, and deleting. Inputs come straight from request parameters and
 * results go back as request attributes; the config service is the only injected state. The
 * template type picks the form view, "email" or "sms", and any other type ends in the error view.
 * Service failures are printed, their message is stored as PAGE_ERROR_MESSAGE, and "error" is
 * returned.
 */
package com.garvatia.acrm.config.web;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.model.TemplateBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class TemplateAction extends ActionSupport {
	private static final long serialVersionUID = -1861565798795177980L;
	protected IConfigService configService = null;

	public IConfigService getConfigService() {
		return configService;
	}
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	public String templateList() {
    	HttpServletRequest request = ServletActionContext.getRequest(); 	
    	String operFlag = request.getParameter("operFlag");
    	String templateType = request.getParameter("templateType");
    	String templateCode = request.getParameter("templateCode");
		// The pager is built from the request before the query and put back as an attribute, so
		// the view reads the same paging state the DAO worked with.
		Pager pager = new Pager(request);
		try
		{
			// The init flag only loads the template types for the search form and runs no query.
			if("init".equals(operFlag))
			{
				List<ParamBean> templateTypeList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_TEMPLATE_TYPE);
				request.setAttribute("templateTypeList", templateTypeList);
				return "search";
			}
			// For add and modify the code filter is dropped, so the list is filtered by type
			// alone.
			if("add".equals(operFlag) || "modify".equals(operFlag))
			{
				templateCode = null;
			}
			List<TemplateBean> templateList = configService.getTemplateList(templateType, templateCode, pager);
			request.setAttribute("templateList", templateList);
			request.setAttribute("pager", pager);
			return "list";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    public String templateLoad() {
    	HttpServletRequest request = ServletActionContext.getRequest();
		String templateID = request.getParameter("templateID");
		String templateType = request.getParameter("templateType");
		TemplateBean templateBean = null;
		try
		{
			// A blank ID opens a new template of the requested type. Otherwise the stored template
			// is loaded, and its own type picks the view.
			if(Tools.isBlank(templateID))
			{
				templateBean = new TemplateBean();
				templateBean.setTemplateType(templateType);
			}
			else
			{
				templateBean = configService.getTemplateByID(templateID);
			}
			request.setAttribute("templateBean", templateBean);
			if("email".equals(templateBean.getTemplateType()))
			{
				return "email";
			}
			else if("sms".equals(templateBean.getTemplateType()))
			{
				return "sms";
			}
			else
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", "不能识别的模板类型");
				return "error";
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    public String templateSave() {
    	HttpServletRequest request = ServletActionContext.getRequest();
		String templateID = request.getParameter("templateID");
		String templateType = request.getParameter("templateType");
		String templateCode = request.getParameter("templateCode");
		String templateName = request.getParameter("templateName");
		String templateContent = request.getParameter("templateContent");
		try
		{
			// Messages are keyed by form field. The limits are 32, 128 and 4000 characters by
			// String length, so a 33-character code fails.
			Map<String,String> errorMessage = new HashMap<String,String>();
			if(Tools.isBlank(templateCode))
			{
				errorMessage.put("templateCode", "模板代码不允许为空");
			}
			else
			{
				if(templateCode.length()>32)
				{
					errorMessage.put("templateCode", "模板代码长度不允许超过32");
				}
			}
			
			if(Tools.isBlank(templateName))
			{
				errorMessage.put("templateName", "模板名称不允许为空");
			}
			else
			{
				if(templateName.length()>128)
				{
					errorMessage.put("templateName", "模板名称长度不允许超过128");
				}
			}
			
			if(Tools.isBlank(templateContent))
			{
				errorMessage.put("templateContent", "模板内容不允许为空");
			}
			else
			{
				if(templateContent.length()>4000)
				{
					errorMessage.put("templateContent", "模板内容长度不允许超过4000");
				}
			}
			TemplateBean templateBean = null;
			// The bean is loaded or created before the error check, so a rejected form is shown
			// again with the submitted values. An existing bean keeps its other fields.
			if(!Tools.isBlank(templateID))
			{
				templateBean = configService.getTemplateByID(templateID);
			}
			else
			{
				templateBean = new TemplateBean();
			}
			templateBean.setTemplateCode(templateCode);
			templateBean.setTemplateType(templateType);
			templateBean.setTemplateName(templateName);
			templateBean.setTemplateContent(templateContent);
			// With any error nothing is saved; the view is picked from the submitted type, the
			// same way templateLoad picks it.
			if(errorMessage.size()>0)
			{
				request.setAttribute("templateBean", templateBean);
				request.setAttribute("errorMessage", errorMessage);
				if("email".equals(templateBean.getTemplateType()))
				{
					return "email";
				}
				else if("sms".equals(templateBean.getTemplateType()))
				{
					return "sms";
				}
				else
				{
					request.setAttribute("PAGE_ERROR_MESSAGE", "不能识别的模板类型");
					return "error";
				}
			}
			// A new bean has a blank ID, so saveTemplate assigns one from the sequence before
			// storing.
			configService.saveTemplate(templateBean);
			return "success";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
    public String loadTemplateContent() {
    	HttpServletRequest request = ServletActionContext.getRequest();
		String templateID = request.getParameter("templateID");
		try
		{
			TemplateBean templateBean = configService.getTemplateByID(templateID);
			// The raw template content is returned in the output attribute. On failure, output is
			// set to empty text and no page error message is set.
			request.setAttribute("output", templateBean.getTemplateContent());
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("output", "");
			ex.printStackTrace();
			return "error";
		}
    }
    public String templateDelete() {
    	HttpServletRequest request = ServletActionContext.getRequest();
		String templateID = request.getParameter("templateID");
		try
		{
			// Deletion is by ID; the service loads the template before removing it.
			configService.deleteTemplateByID(templateID);
			return "success";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
    }
}
