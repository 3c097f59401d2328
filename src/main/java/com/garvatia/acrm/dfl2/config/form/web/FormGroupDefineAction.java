/*
 * Struts2 action for managing form groups: listing them, loading one for editing, saving,
 * deleting, enabling, disabling and reordering. Each public action method reads request
 * parameters, calls the injected services, puts its results into request attributes and returns a
 * result name. Any exception is logged and its message stored under PAGE_ERROR_MESSAGE, and the
 * method returns ERROR. When save() creates a new group, it calls addFormDefine five times to
 * build the default forms, then FormDefineAction.addFormAction for each form, then
 * addLayoutDefine. It finishes by granting the creating user access to the group.
 */
package com.garvatia.acrm.dfl2.config.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class FormGroupDefineAction extends ActionSupport
{
    private static final long serialVersionUID = 7041707788275758048L;

    private static Logger logger = Logger.getLogger(FormGroupDefineAction.class);

    /**
     * Service collaborators are supplied through the setters below and stay null until set. Every
     * action method dereferences at least one of them without a null check.
     */
    private IDFL2FormService dfl2FormService = null;
    private IDFL2DataService dfl2DataService = null;
    private IDFL2LayoutService dfl2LayoutService = null;
    private ISequenceService sequenceService = null;
    private IAccreditService accreditService = null;

    public IDFL2FormService getDfl2FormService()
    {
        return dfl2FormService;
    }

    public void setDfl2FormService(IDFL2FormService dfl2FormService)
    {
        this.dfl2FormService = dfl2FormService;
    }

    public IDFL2DataService getDfl2DataService()
    {
        return dfl2DataService;
    }

    public void setDfl2DataService(IDFL2DataService dfl2DataService)
    {
        this.dfl2DataService = dfl2DataService;
    }

    public IDFL2LayoutService getDfl2LayoutService()
    {
        return dfl2LayoutService;
    }

    public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService)
    {
        this.dfl2LayoutService = dfl2LayoutService;
    }

    public ISequenceService getSequenceService()
    {
        return sequenceService;
    }

    public void setSequenceService(ISequenceService sequenceService)
    {
        this.sequenceService = sequenceService;
    }

    public IAccreditService getAccreditService()
    {
        return accreditService;
    }

    public void setAccreditService(IAccreditService accreditService)
    {
        this.accreditService = accreditService;
    }

    /**
     * Returns a map from input field name to a localized error message; an empty map means the
     * bean passed. It trims isEnabled, groupName and remark on the bean itself, so the values that
     * save() later persists are already trimmed.
     */
    private Map<String, String> validateInput(DFL2FormGroupBean formGroupBean) throws Exception
    {
        Map<String, String> errMessage = new HashMap<String, String>();

        // save() only sets the table from the tableID parameter when the bean has none. On add, a
        // blank tableID therefore leaves this null and reports an error under "tableID".
        if (formGroupBean.getTableBean() == null)
        {
            errMessage.put("tableID", this.getText("dfl2.formGroup.validateError.selectTable"));
        }

        if (Tools.isBlank(formGroupBean.getIsEnabled()))
        {
            errMessage.put("isEnabled", this.getText("dfl2.common.validateError.notNull", new String[] { this.getText("dfl2.common.isEnabled") }));
        }
        else
        {
            // The trim happens before the length check. An input of " 1 " becomes "1" and passes
            // the one-character limit, while "10" fails it.
            formGroupBean.setIsEnabled(formGroupBean.getIsEnabled().trim());

            if (formGroupBean.getIsEnabled().length() > 1)
            {
                errMessage.put("isEnabled", this.getText("dfl2.common.validateError.maxLength", new String[] { this.getText("dfl2.common.isEnabled"), "1" }));
            }
        }

        if (Tools.isBlank(formGroupBean.getGroupName()))
        {
            errMessage.put("groupName", this.getText("dfl2.common.validateError.notNull", new String[] { this.getText("dfl2.formGroup.groupName") }));
        }
        else
        {
            formGroupBean.setGroupName(formGroupBean.getGroupName().trim());

            // The limit applies to the trimmed name, so a 52-character input with one leading and
            // one trailing space passes at exactly 50.
            if (formGroupBean.getGroupName().length() > 50)
            {
                errMessage.put("groupName", this.getText("dfl2.common.validateError.maxLength", new String[] { this.getText("dfl2.formGroup.groupName"), "50" }));
            }
        }

        if (Tools.isBlank(formGroupBean.getGroupType()))
        {
            errMessage.put("groupType", this.getText("dfl2.common.validateError.notNull", new String[] { this.getText("dfl2.formGroup.groupType") }));
        }

        // On add, seqNum is null unless the request supplied one. On modify, the loaded bean keeps
        // its stored value when the parameter is blank.
        if (formGroupBean.getSeqNum() == null)
        {
            errMessage.put("seqNum", this.getText("dfl2.common.validateError.notNull", new String[] { this.getText("dfl2.common.seqNum") }));
        }

        // Remark is optional, so a blank remark is neither trimmed nor reported.
        if (!Tools.isBlank(formGroupBean.getRemark()))
        {
            formGroupBean.setRemark(formGroupBean.getRemark().trim());

            if (formGroupBean.getRemark().length() > 200)
            {
                errMessage.put("remark", "备注的最大长度为200");
                // Both puts use the key "remark", so this localized message replaces the one put
                // just above, and only it is returned.
                errMessage.put("remark", this.getText("dfl2.common.validateError.maxLength", new String[] { this.getText("dfl2.common.remark"), "200" }));
            }
        }

        return errMessage;
    }

    /**
     * Serves three modes selected by operFlag. "init" returns "search" with only the pager set.
     * "order" loads the user's groups without a pager and returns "order". Any other value loads
     * one page and returns "success".
     */
    public String list() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        // The token is read outside the try block. If the session has no token, the getUserID call
        // below throws inside the try, and the request ends with ERROR and the exception message.
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

        String tableCode = request.getParameter("tableCode");
        String groupType = request.getParameter("groupType");
        String operFlag = request.getParameter("operFlag");

        // 当前搜索页码
        Pager pager = new Pager(request);

        try
        {
            // 初始化查询界面
            if ("init".equals(operFlag))
            {
                request.setAttribute("pager", pager);
                return "search";
            }

            List<DFL2FormGroupBean> formGroupList = new ArrayList<DFL2FormGroupBean>();
            List<DFL2FormGroupBean> userAllFormGroupList = null;

            // The reorder view receives the list fetched with a null pager argument, while the
            // standard query passes the request's pager so the service can page the result.
            if ("order".equals(operFlag))
            {
                // 顺序调整功能
                userAllFormGroupList = this.dfl2FormService.getUserAllFormGroup(authorToken.getUserID(), tableCode, groupType, null);
            }
            else
            {
                // 标准查询功能
                userAllFormGroupList = this.dfl2FormService.getUserAllFormGroup(authorToken.getUserID(), tableCode, groupType, pager);
            }

            if ((userAllFormGroupList != null) && (userAllFormGroupList.size() > 0))
            {
                for (int iIdx = 0; iIdx < userAllFormGroupList.size(); iIdx++)
                {
                    // Each summary bean from the user query is replaced by a fresh fetch by ID. A
                    // page of 10 groups therefore costs one list call plus 10 single-group calls.
                    DFL2FormGroupBean formGroupBean = userAllFormGroupList.get(iIdx);
                    // 按ID重新读取完整的表单组信息
                    formGroupBean = this.dfl2FormService.getFormGroupBeanByID(formGroupBean.getId());
                    // Overwrites the bean's group name with the value returned for the request
                    // locale, so the view shows the locale-specific name.
                    formGroupBean.setGroupName(formGroupBean.getGroupName(request.getLocale()));
                    formGroupList.add(formGroupBean);
                }
            }

            request.setAttribute("formGroupList", formGroupList);
            request.setAttribute("pager", pager);

            // The same formGroupList and pager attributes feed both the list view and the ordering
            // view; only the result name differs.
            if (!"order".equals(operFlag))
            {
                return "success";
            }
            else
            {
                return "order";
            }
        }
        catch (Exception ex)
        {
            // Every action method uses this catch pattern: log, expose the message to the page,
            // and return ERROR rather than rethrow.
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Prepares the edit page. For "add" it builds an unsaved bean with defaults and also supplies
     * the table choices. For any other operFlag it loads the stored group named by formGroupID.
     */
    public String load() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        String formGroupID = request.getParameter("formGroupID");
        String operFlag = request.getParameter("operFlag");

        try
        {
            DFL2FormGroupBean formGroupBean = null;

            if ("add".equals(operFlag))
            {
                Integer seqNum = 1;
                // All groups are fetched with every filter null so the default sequence number
                // follows the last group overall, not just the user's groups.
                List<DFL2FormGroupBean> formGroupList = this.dfl2FormService.getFormGroupList(null, null, null, null);

                if ((formGroupList != null) && (formGroupList.size() > 0))
                {
                    Collections.sort(formGroupList);
                    // Takes the last element after the natural-order sort and adds one. If that
                    // element has seqNum 7, the new group defaults to 8; with no groups at all it
                    // stays 1.
                    seqNum = formGroupList.get(formGroupList.size() - 1).getSeqNum() + 1;
                }

                formGroupBean = new DFL2FormGroupBean();
                formGroupBean.setSeqNum(seqNum);
                // New groups start disabled ("0") and typed "custom"; enable() must be called
                // later to turn them on.
                formGroupBean.setIsEnabled("0");
                formGroupBean.setGroupType("custom"); // 默认自定义表单组
            }
            else
            {
                // A blank ID returns ERROR with a not-null message. A non-numeric ID makes
                // Long.valueOf throw inside the try, which also ends in ERROR.
                if (Tools.isBlank(formGroupID))
                {
                    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.notNull", new String[] { "formGroupID" }));
                    return ERROR;
                }

                formGroupBean = this.dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
                formGroupBean.setGroupName(formGroupBean.getGroupName(request.getLocale()));
            }

            // 表单组信息传到前台
            request.setAttribute("formGroupBean", formGroupBean);

            // 这些信息仅在新增的时候进行处理
            if ("add".equals(operFlag))
            {
                // 列出启用的实体表信息，返回前台准备相关的关联信息
                List<DFL2TableBean> tableList = this.dfl2DataService.getTableList(null, "entity", "1", null, null);
                Collections.sort(tableList);

                // Table choices are only prepared for add, because save() ignores tableID once a
                // group already has a table.
                if ((tableList != null) && (tableList.size() > 0))
                {
                    for (int iIdx = 0; iIdx < tableList.size(); iIdx++)
                    {
                        DFL2TableBean tableBean = tableList.get(iIdx);
                        // Table names are replaced in place with the locale-specific value before
                        // the list is handed to the page.
                        tableBean.setTableName(tableBean.getTableName(request.getLocale()));
                    }
                }

                request.setAttribute("tableList", tableList);
            }

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Builds or loads the bean, copies request parameters onto it, validates, and re-renders with
     * INPUT on errors. On a valid add, it allocates an ID, saves, and then generates the group's
     * default forms, form actions, layout and user grant in that order. On a valid modify, it only
     * saves the group.
     */
    public String save() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

        String formGroupID = request.getParameter("formGroupID");
        String operFlag = request.getParameter("operFlag");

        try
        {
            DFL2FormGroupBean formGroupBean = null;

            if ("add".equals(operFlag))
            {
                formGroupBean = new DFL2FormGroupBean();
                // Only a new group gets creation audit fields; modify below touches only the
                // update time and user.
                formGroupBean.setCreateTime(new Date());
                formGroupBean.setCreateBy(authorToken.getUserID());
                formGroupBean.setUpdateTime(new Date());
                formGroupBean.setUpdateBy(authorToken.getUserID());
            }
            else
            {
                if (Tools.isBlank(formGroupID))
                {
                    request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.notNull", new String[] { "formGroupID" }));
                    return ERROR;
                }

                // Modify starts from the stored bean, so fields the request does not carry, such
                // as creation info and the table, are kept.
                formGroupBean = this.dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
                formGroupBean.setUpdateTime(new Date());
                formGroupBean.setUpdateBy(authorToken.getUserID());
            }

            // These parameters overwrite the bean unconditionally. A missing parameter sets null,
            // which validateInput then reports as missing.
            formGroupBean.setIsEnabled(request.getParameter("isEnabled"));
            formGroupBean.setGroupName(request.getParameter("groupName"));
            formGroupBean.setGroupType(request.getParameter("groupType"));

            String tableID = request.getParameter("tableID");

            // The table is attached only when the bean has none. On modify a stored table is
            // therefore never replaced, even if a different tableID is posted.
            if (!Tools.isBlank(tableID) && (formGroupBean.getTableBean() == null))
            {
                DFL2TableBean tableBean = this.dfl2DataService.getTableBeanByID(Long.valueOf(tableID));
                formGroupBean.setTableBean(tableBean);
            }

            String seqNum = request.getParameter("seqNum");
            // A blank seqNum leaves the bean's current value in place: the stored one on modify,
            // or null on add.
            if (!Tools.isBlank(seqNum))
            {
                formGroupBean.setSeqNum(Integer.valueOf(seqNum));
            }

            formGroupBean.setRemark(request.getParameter("remark"));

            // Validation runs after every field is set, because it both checks and trims the
            // values on the same bean.
            Map<String, String> errList = validateInput(formGroupBean);

            if ((errList != null) && (errList.size() > 0))
            {
                // Unlike other error paths, this attribute holds the whole error map keyed by
                // field name, not a single string.
                request.setAttribute("PAGE_ERROR_MESSAGE", errList);

                // The bean is sent back with the locale-specific name so the re-rendered form
                // shows what the user sees elsewhere.
                formGroupBean.setGroupName(formGroupBean.getGroupName(request.getLocale()));

                // 表单组信息传到前台
                request.setAttribute("formGroupBean", formGroupBean);

                // 这些信息仅在新增的时候进行处理
                if ("add".equals(operFlag))
                {
                    // 列出启用的实体表信息，返回前台准备相关的关联信息
                    List<DFL2TableBean> tableList = this.dfl2DataService.getTableList(null, "entity", "1", null, null);
                    // This repeats load()'s add branch so the re-rendered add page still has its
                    // table choices.
                    Collections.sort(tableList);

                    if ((tableList != null) && (tableList.size() > 0))
                    {
                        for (int iIdx = 0; iIdx < tableList.size(); iIdx++)
                        {
                            DFL2TableBean tableBean = tableList.get(iIdx);
                            tableBean.setTableName(tableBean.getTableName(request.getLocale()));
                        }
                    }

                    request.setAttribute("tableList", tableList);
                }

                // Nothing has been saved or allocated at this point, so a rejected submission
                // leaves no records and consumes no sequence value.
                return INPUT;
            }

            if ("add".equals(operFlag))
            {
                // The group ID comes from the DFL2_FORM_GROUP sequence and is assigned only after
                // validation has passed.
                formGroupID = this.sequenceService.getNewSeq("DFL2_FORM_GROUP", 1);
                formGroupBean.setId(Long.valueOf(formGroupID));
            }

            this.dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);

            // 设置当前语言下的名称
            formGroupBean.setGroupName(formGroupBean.getGroupName(), request.getLocale());

            // 对于新增操作，需要增加默认表单列表相关信息
            if ("add".equals(operFlag))
            {
                // 自动增加默认的search/list/add/modify/detail表单列表信息
                DFL2FormBean searchForm = addFormDefine(formGroupBean, "search", 1, authorToken, request.getLocale());
                DFL2FormBean listForm = addFormDefine(formGroupBean, "list", 2, authorToken, request.getLocale());
                DFL2FormBean addForm = addFormDefine(formGroupBean, "add", 3, authorToken, request.getLocale());
                DFL2FormBean modifyForm = addFormDefine(formGroupBean, "modify", 4, authorToken, request.getLocale());
                DFL2FormBean detailForm = addFormDefine(formGroupBean, "detail", 5, authorToken, request.getLocale());

                // 增加相关的事件内容
                FormDefineAction.addFormAction(searchForm, authorToken, request.getLocale());
                FormDefineAction.addFormAction(listForm, authorToken, request.getLocale());
                FormDefineAction.addFormAction(addForm, authorToken, request.getLocale());
                FormDefineAction.addFormAction(modifyForm, authorToken, request.getLocale());
                FormDefineAction.addFormAction(detailForm, authorToken, request.getLocale());

                // 增加搜索和列表页面的布局，并且完成相关事件在页面展现的设置
                addLayoutDefine(formGroupBean, searchForm, listForm, authorToken, request.getLocale());

                // The grant is stored under the type "formGroup" with the new group's ID as a
                // string, for the creating user's ID, which is the same ID list() uses to query
                // groups.
                this.accreditService.saveUserGrant(authorToken.getUserID(), formGroupBean.getId().toString(), "formGroup");
            }

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Deletes a group only when no form is linked to its table and ID. Because save() creates five
     * forms for every new group, a freshly added group cannot be deleted until those forms are
     * removed.
     */
    public String delete() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        String formGroupID = request.getParameter("formGroupID");

        try
        {
            if (Tools.isBlank(formGroupID))
            {
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.notNull", new String[] { "formGroupID" }));
                return ERROR;
            }

            DFL2FormGroupBean formGroupBean = this.dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));

            // 如果某个表组下还存在某个表单的时候，不可删除
            List<DFL2FormBean> formList = this.dfl2FormService.getFormList(formGroupBean.getTableBean().getId(), formGroupBean.getId(), null, null, null);

            // Any non-empty form list blocks deletion; the group is left unchanged and the page
            // shows the no-delete message.
            if ((formList != null) && (formList.size() > 0))
            {
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.formGroup.validateError.noDeleteInfo"));
                return ERROR;
            }

            this.dfl2FormService.deleteFormGroupBean(formGroupBean);

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Enables the group together with every form linked to its table and ID. Each form is saved
     * individually before the group itself is saved.
     */
    public String enable() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        String formGroupID = request.getParameter("formGroupID");

        try
        {
            if (Tools.isBlank(formGroupID))
            {
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.notNull", new String[] { "formGroupID" }));
                return ERROR;
            }

            DFL2FormGroupBean formGroupBean = this.dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));

            List<DFL2FormBean> formList = this.dfl2FormService.getFormList(formGroupBean.getTableBean().getId(), formGroupBean.getId(), null, null, null);

            if ((formList != null) && (formList.size() > 0))
            {
                // 包含的表单需要全部启用
                for (int iIdx = 0; iIdx < formList.size(); iIdx++)
                {
                    DFL2FormBean currFormBean = formList.get(iIdx);
                    // Forms are forced to "1" regardless of their previous flag, so any form that
                    // was disabled on its own is re-enabled too.
                    currFormBean.setIsEnabled("1");

                    this.dfl2FormService.saveOrUpdateFormBean(currFormBean);
                }
            }

            formGroupBean.setIsEnabled("1");

            this.dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Disables only the group record; its forms keep their own flags. A later enable() then turns
     * all of them on, including ones that were off before.
     */
    public String disable() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        String formGroupID = request.getParameter("formGroupID");

        try
        {
            if (Tools.isBlank(formGroupID))
            {
                request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.notNull", new String[] { "formGroupID" }));
                return ERROR;
            }

            DFL2FormGroupBean formGroupBean = this.dfl2FormService.getFormGroupBeanByID(Long.valueOf(formGroupID));
            formGroupBean.setIsEnabled("0");

            this.dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Passes the submitted formGroupOrder values to the service as they arrive. If the parameter
     * is absent or empty, nothing is changed and the method still returns "success".
     */
    public String order() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        String[] formGroupOrder = request.getParameterValues("formGroupOrder");

        try
        {
            if ((formGroupOrder != null) && (formGroupOrder.length > 0))
            {
                this.dfl2FormService.orderFormGroups(formGroupOrder);
            }

            return "success";
        }
        catch (Exception ex)
        {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * Creates and saves one form of the given type for the group's table. It then adds one item,
     * plus one item-to-field link, for each eligible enabled field of that table, and returns the
     * saved form. It returns null, creating nothing, when the group, type or sequence number is
     * missing.
     */
    private DFL2FormBean addFormDefine(DFL2FormGroupBean formGroupBean, String formType, Integer formSeqNum, AuthorToken authorToken, Locale locale) throws Exception
    {
        if ((formGroupBean == null) || Tools.isBlank(formType) || (formSeqNum == null))
        {
            return null;
        }

        // Each form, item and item-field link draws its ID from its own sequence: DFL2_FORM,
        // DFL2_FORM_ITEM and DFL2_FORM_ITEM_FIELD.
        String formID = this.sequenceService.getNewSeq("DFL2_FORM", 1);
        DFL2FormBean formBean = new DFL2FormBean();
        formBean.setId(Long.valueOf(formID));
        formBean.setCreateTime(new Date());
        formBean.setCreateBy(authorToken.getUserID());
        formBean.setUpdateTime(new Date());
        formBean.setUpdateBy(authorToken.getUserID());
        // Generated forms start disabled, like the group; enable() on the group switches them on.
        formBean.setIsEnabled("0");
        formBean.setSeqNum(formSeqNum);
        formBean.setRemark(null);
        formBean.setFormGroupBean(formGroupBean);
        formBean.setTableBean(formGroupBean.getTableBean());
        // The name joins the table's locale-specific name with the localized label for the form
        // type. A table named "Customer" and type "list" gives "Customer-" followed by the text
        // for dfl2.form.formType.list.
        formBean.setFormName(formGroupBean.getTableBean().getTableName(locale) + "-" + this.getText("dfl2.form.formType." + formType));
        formBean.setFormType(formType);
        formBean.setResolveType("form");

        // Search forms lay out 3 items per row, while add, modify and detail forms use 1. List
        // forms have no column count and show 10 rows per page.
        if ("search".equals(formType))
        {
            formBean.setRowCols(3);
            formBean.setPageSize(null);
        }
        else if ("add".equals(formType) || "modify".equals(formType) || "detail".equals(formType))
        {
            formBean.setRowCols(1);
            formBean.setPageSize(null);
        }
        else if ("list".equals(formType))
        {
            formBean.setRowCols(null);
            formBean.setPageSize(10);
        }

        // The form is saved before its items, because each item below references it.
        this.dfl2FormService.saveOrUpdateFormBean(formBean);

        // 设置当前语言下的名称
        formBean.setFormName(formBean.getFormName(), locale);

        List<DFL2FieldBean> fieldList = this.dfl2DataService.getFieldList(formGroupBean.getTableBean().getId(), "1", null);
        Collections.sort(fieldList);

        // Counts only search items actually created. It starts at 1 and the cap check is "> 3", so
        // at most three search items are made. For fields ID, NAME, PHONE, NOTE (textarea), EMAIL,
        // CITY: ID is skipped, NAME, PHONE and EMAIL are created, NOTE is skipped, and CITY is
        // skipped because the counter has reached 4.
        int searchItemIdx = 1; // 用于搜索时候显示多个字段的时候控制显示前几个的排序

        if ((fieldList != null) && (fieldList.size() > 0))
        {
            for (int iFiedIdx = 0; iFiedIdx < fieldList.size(); iFiedIdx++)
            {
                DFL2FieldBean fieldBean = fieldList.get(iFiedIdx);

                // Virtual fields are skipped for every form type, before any type-specific rule.
                if ("1".equals(fieldBean.getIsVirtual()))
                {
                    // 虚拟字段不可作为自动增加的显示
                    continue;
                }

                if ("search".equals(formType) && (searchItemIdx > 3))
                {
                    // formType是搜索并且数目已经超过了3个字段的时候无需处理
                    continue;
                }

                // The ID and create/update audit columns are never used as search conditions.
                if ("search".equals(formType) && (("ID".equals(fieldBean.getFieldCode())) || ("CREATE_TIME".equals(fieldBean.getFieldCode())) || ("CREATE_BY".equals(fieldBean.getFieldCode())) || ("UPDATE_TIME".equals(fieldBean.getFieldCode())) || ("UPDATE_BY".equals(fieldBean.getFieldCode()))))
                {
                    // search里无需搜索公共字段
                    continue;
                }

                if ("search".equals(formType) && ("textarea".equals(fieldBean.getShowType()) || "kindeditor".equals(fieldBean.getShowType()) || "file".equals(fieldBean.getShowType()) || "url".equals(fieldBean.getShowType())))
                {
                    // search里文本域、编辑器、文件或链接字段不作为搜索条件
                    continue;
                }

                // The add form leaves out the primary-key field when the table's sequence type
                // equals DFL2Constants.TABLE_seqType_aCRM. The field is identified by comparing
                // its ID with the table's primary-key field ID.
                if ("add".equals(formType) && DFL2Constants.TABLE_seqType_aCRM.equals(fieldBean.getTableBean().getSeqType()) && (fieldBean.getId().intValue() == fieldBean.getTableBean().getPkFieldID().intValue()))
                {
                    // 添加的时候，序号类型为0的主键字段不加入
                    continue;
                }

                DFL2FormItemBean itemBean = new DFL2FormItemBean();
                String itemID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM", 1);
                itemBean = new DFL2FormItemBean();
                itemBean.setId(Long.valueOf(itemID));
                itemBean.setCreateTime(new Date());
                itemBean.setCreateBy(authorToken.getUserID());
                itemBean.setUpdateTime(new Date());
                itemBean.setUpdateBy(authorToken.getUserID());
                // The item order comes from the field's position in the sorted list, not from the
                // count of created items. Skipped fields therefore leave gaps; for example, items
                // may be numbered 2, 3 and 5.
                itemBean.setSeqNum(iFiedIdx + 1);
                itemBean.setRemark(fieldBean.getRemark());
                itemBean.setFormBean(formBean);
                itemBean.setClassBean(null);
                itemBean.setItemName(fieldBean.getFieldName(locale));
                itemBean.setItemType("single");
                itemBean.setShowType(fieldBean.getShowType());

                // Search, add and modify items are writable and list and detail items read-only.
                // All types get width 200, and every type except list also gets a 1x1 span.
                if ("search".equals(formBean.getFormType()))
                {
                    itemBean.setAccessType("write");
                    itemBean.setWidth(200);
                    itemBean.setColSpan(1);
                    itemBean.setRowSpan(1);
                    itemBean.setIsMandatory("0");

                    // Datetime fields are searched with a "between" operator; every other data
                    // type uses "equal".
                    if ("datetime".equals(fieldBean.getDataType()))
                    {
                        itemBean.setFilterOperators("between");
                    }
                    else
                    {
                        itemBean.setFilterOperators("equal");
                    }
                }
                else if ("list".equals(formBean.getFormType()))
                {
                    itemBean.setAccessType("read");
                    itemBean.setWidth(200);
                }
                else if ("add".equals(formBean.getFormType()))
                {
                    // add
                    itemBean.setAccessType("write");
                    itemBean.setWidth(200);
                    itemBean.setColSpan(1);
                    itemBean.setRowSpan(1);

                    // Add and modify items copy the field's mandatory flag as "1" or "0"; search
                    // items are never mandatory.
                    if ("1".equals(fieldBean.getIsMandatory()))
                    {
                        itemBean.setIsMandatory("1");
                    }
                    else
                    {
                        itemBean.setIsMandatory("0");
                    }
                }
                else if ("modify".equals(formBean.getFormType()))
                {
                    // On the modify form, the primary-key field is shown read-only so the record's
                    // key cannot be edited.
                    if (fieldBean.getId().intValue() == fieldBean.getTableBean().getPkFieldID().intValue())
                    {
                        itemBean.setAccessType("read");
                    }
                    else
                    {
                        itemBean.setAccessType("write");
                    }

                    itemBean.setWidth(200);
                    itemBean.setColSpan(1);
                    itemBean.setRowSpan(1);

                    if ("1".equals(fieldBean.getIsMandatory()))
                    {
                        itemBean.setIsMandatory("1");
                    }
                    else
                    {
                        itemBean.setIsMandatory("0");
                    }
                }
                else if ("detail".equals(formBean.getFormType()))
                {
                    // detail
                    itemBean.setAccessType("read");
                    itemBean.setWidth(200);
                    itemBean.setColSpan(1);
                    itemBean.setRowSpan(1);
                }

                // The item is saved before its field link, because the link below references it.
                this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);

                // 设置当前语言下的名称
                itemBean.setItemName(itemBean.getItemName(), locale);

                // Each generated item is bound to exactly one source field, with link sequence
                // number 1.
                DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();

                String itemFieldID = this.sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
                itemFieldBean.setId(Long.valueOf(itemFieldID));
                itemFieldBean.setCreateTime(new Date());
                itemFieldBean.setCreateBy(authorToken.getUserID());
                itemFieldBean.setUpdateTime(new Date());
                itemFieldBean.setUpdateBy(authorToken.getUserID());
                itemFieldBean.setSeqNum(1);
                itemFieldBean.setFormItemBean(itemBean);
                itemFieldBean.setFieldBean(fieldBean);

                this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);

                // Only search forms advance the counter, after a full item and link have been
                // saved, so skipped fields never count toward the three-item cap.
                if ("search".equals(formBean.getFormType()))
                {
                    searchItemIdx++;
                }
            }
        }

        return formBean;
    }

    /**
     * 增加搜索和列表界面的布局，并让其显示在相关的页签中
     * 
     * @param formGroupBean
     * @param searchForm
     * @param listForm
     * @param authorToken
     * @param locale
     * @throws Exception
     */
    private void addLayoutDefine(DFL2FormGroupBean formGroupBean, DFL2FormBean searchForm, DFL2FormBean listForm, AuthorToken authorToken, Locale locale) throws Exception
    {
        // Silently does nothing when any argument is null, for example when addFormDefine returned
        // null for the search or list form.
        if ((formGroupBean == null) || (searchForm == null) || (listForm == null))
        {
            return;
        }

        String id = this.sequenceService.getNewSeq("DFL2_LAYOUT", 1);

        // 序号取所有布局的最大值
        Integer seqNum = 1;
        // The layout's sequence number is the current maximum SEQ_NUM plus one. A maximum of "12"
        // gives 13, and a blank result (no layouts yet) leaves 1.
        String seqNumStr = this.sequenceService.getColumnMaxValue("DFL2_LAYOUT", "SEQ_NUM", null);

        if (!Tools.isBlank(seqNumStr))
        {
            seqNum = Integer.valueOf(seqNumStr) + 1;
        }

        DFL2LayoutBean layoutBean = new DFL2LayoutBean();
        layoutBean.setId(Long.valueOf(id));
        layoutBean.setCreateTime(new Date());
        layoutBean.setCreateBy(authorToken.getUserID());
        layoutBean.setUpdateTime(new Date());
        layoutBean.setUpdateBy(authorToken.getUserID());
        // The layout is created disabled, with layout type "1", two pages both holding forms, and
        // page 0 at width "130".
        layoutBean.setIsEnabled("0");
        layoutBean.setSeqNum(seqNum);
        layoutBean.setRemark(null);
        // The name is built from the group name that save() set just before calling this method.
        layoutBean.setLayoutName(formGroupBean.getGroupName() + "-" + this.getText("dfl2.layout"));
        layoutBean.setLayoutType("1");
        layoutBean.setPage0Type("form");
        layoutBean.setPage1Type("form");
        layoutBean.setPage0Width("130");

        this.dfl2LayoutService.saveOrUpdateLayoutBean(layoutBean);

        // 设置当前语言下的名称
        layoutBean.setLayoutName(layoutBean.getLayoutName(), locale);

        id = this.sequenceService.getNewSeq("DFL2_LAYOUT_ITEM", 1);
        DFL2LayoutItemBean searchLayoutItemBean = new DFL2LayoutItemBean();
        searchLayoutItemBean.setId(Long.valueOf(id));
        searchLayoutItemBean.setCreateTime(new Date());
        searchLayoutItemBean.setCreateBy(authorToken.getUserID());
        searchLayoutItemBean.setUpdateTime(new Date());
        searchLayoutItemBean.setUpdateBy(authorToken.getUserID());
        searchLayoutItemBean.setSeqNum(1);
        searchLayoutItemBean.setLayoutBean(layoutBean);
        searchLayoutItemBean.setItemName(searchForm.getFormName());
        // The search form goes on page index 0 and the list form on page index 1. Both load
        // automatically, reference their form by ID, and have no URL or load action.
        searchLayoutItemBean.setPageIndex(0);
        searchLayoutItemBean.setContentType("form");
        searchLayoutItemBean.setContentID(searchForm.getId());
        searchLayoutItemBean.setContentURL(null);
        searchLayoutItemBean.setUrlParams(null);
        searchLayoutItemBean.setLoadActionID(null);
        searchLayoutItemBean.setIsAutoLoad("1");

        this.dfl2LayoutService.saveOrUpdateLayoutItemBean(searchLayoutItemBean);

        // 设置当前语言下的名称
        searchLayoutItemBean.setItemName(searchLayoutItemBean.getItemName(), locale);

        id = this.sequenceService.getNewSeq("DFL2_LAYOUT_ITEM", 1);
        DFL2LayoutItemBean listLayoutItemBean = new DFL2LayoutItemBean();
        listLayoutItemBean.setId(Long.valueOf(id));
        listLayoutItemBean.setCreateTime(new Date());
        listLayoutItemBean.setCreateBy(authorToken.getUserID());
        listLayoutItemBean.setUpdateTime(new Date());
        listLayoutItemBean.setUpdateBy(authorToken.getUserID());
        listLayoutItemBean.setSeqNum(2);
        listLayoutItemBean.setLayoutBean(layoutBean);
        listLayoutItemBean.setItemName(listForm.getFormName());
        listLayoutItemBean.setPageIndex(1);
        listLayoutItemBean.setContentType("form");
        listLayoutItemBean.setContentID(listForm.getId());
        listLayoutItemBean.setContentURL(null);
        listLayoutItemBean.setUrlParams(null);
        listLayoutItemBean.setLoadActionID(null);
        listLayoutItemBean.setIsAutoLoad("1");

        this.dfl2LayoutService.saveOrUpdateLayoutItemBean(listLayoutItemBean);

        // 设置当前语言下的名称
        listLayoutItemBean.setItemName(listLayoutItemBean.getItemName(), locale);

        // 搜索表单的查询事件显示在列表页签区域
        DFL2FormActionBean searchAction = this.dfl2FormService.getFormActionBean(searchForm.getId(), "search");

        if (searchAction != null)
        {
            String showAreaID = this.sequenceService.getNewSeq("DFL2_FORM_ACTION_SHOW_AREA", 1);
            // The area name is "page1_page" followed by the list layout item's ID; for item 345
            // that is "page1_page345".
            String areaName = "page1_page" + listLayoutItemBean.getId().toString();
            DFL2FormActionShowAreaBean showAreaBean = new DFL2FormActionShowAreaBean();
            showAreaBean.setId(Long.valueOf(showAreaID));
            showAreaBean.setCreateTime(new Date());
            showAreaBean.setCreateBy(authorToken.getUserID());
            showAreaBean.setUpdateTime(new Date());
            showAreaBean.setUpdateBy(authorToken.getUserID());
            showAreaBean.setLayoutBean(layoutBean);
            showAreaBean.setFormActionBean(searchAction);
            showAreaBean.setAreaName(areaName);

            this.dfl2LayoutService.saveOrUpdateFormActionShowAreaBean(showAreaBean);
        }

        // 搜索表单的新增事件显示在列表页签区域
        DFL2FormActionBean addAction = this.dfl2FormService.getFormActionBean(searchForm.getId(), "add");

        if (addAction != null)
        {
            String showAreaID = this.sequenceService.getNewSeq("DFL2_FORM_ACTION_SHOW_AREA", 1);
            String areaName = "page1_page" + listLayoutItemBean.getId().toString();

            DFL2FormActionShowAreaBean showAreaBean = new DFL2FormActionShowAreaBean();
            showAreaBean.setId(Long.valueOf(showAreaID));
            showAreaBean.setCreateTime(new Date());
            showAreaBean.setCreateBy(authorToken.getUserID());
            showAreaBean.setUpdateTime(new Date());
            showAreaBean.setUpdateBy(authorToken.getUserID());
            showAreaBean.setLayoutBean(layoutBean);
            showAreaBean.setFormActionBean(addAction);
            showAreaBean.setAreaName(areaName);

            this.dfl2LayoutService.saveOrUpdateFormActionShowAreaBean(showAreaBean);
        }
    }
}
