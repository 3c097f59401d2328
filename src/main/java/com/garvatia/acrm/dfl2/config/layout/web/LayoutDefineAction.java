/*
 * A Struts action that lists, creates, edits, deletes, enables, disables and reorders page
 * layouts. Each public method reads request parameters through ServletActionContext and answers
 * with a result name. The layout, form and sequence services are set through setters and called
 * directly by the action methods. save() copies form parameters onto a new or loaded layout bean,
 * and validateInput trims its fields in place and collects messages keyed by field. save() then
 * stores the layout and removes layout items whose content no longer fits the page types. Every
 * action method catches any exception, logs it, puts its message in the PAGE_ERROR_MESSAGE request
 * attribute and returns ERROR.
 */
package com.garvatia.acrm.dfl2.config.layout.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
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
 * <b>function:</b> 布局设置<br/>
 * <br/>
 *
 */
public class LayoutDefineAction extends ActionSupport {
    /** SerialVersionUID */
    private static final long serialVersionUID = -126035539343377028L;

    /** log4j工具 */
    private static Logger logger = Logger.getLogger(LayoutDefineAction.class);

    /** 布局Service */
    private IDFL2LayoutService dfl2LayoutService = null;
    /** 表单Service */
    private IDFL2FormService dfl2FormService = null;

    /** 序列Service */
    private ISequenceService sequenceService = null;

    /**
     * dfl2LayoutService
     *
     * @return dfl2LayoutService
     */
    public IDFL2LayoutService getDfl2LayoutService() {
        return dfl2LayoutService;
    }

    /**
     * @param dfl2LayoutService dfl2LayoutService
     */
    public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
        // The three service setters must be called before any action method runs. The methods call
        // the services without a null check, so an unset service ends as an exception that the
        // catch block turns into ERROR.
        this.dfl2LayoutService = dfl2LayoutService;
    }

    /**
     * dfl2FormService
     *
     * @return dfl2FormService
     */
    public IDFL2FormService getDfl2FormService() {
        return dfl2FormService;
    }

    /**
     * @param dfl2FormService dfl2FormService
     */
    public void setDfl2FormService(IDFL2FormService dfl2FormService) {
        this.dfl2FormService = dfl2FormService;
    }

    /**
     * sequenceService
     *
     * @return sequenceService
     */
    public ISequenceService getSequenceService() {
        return sequenceService;
    }

    /**
     * @param sequenceService sequenceService
     */
    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    /**
     * <b>function:</b> 对输入数据进行校验<br> <b>param:</b> <br>
     *
     * @param layoutBean 布局bean
     * @return <b>return:</b> 校验后的错误信息<br>
     */
    private Map<String, String> validateInput(DFL2LayoutBean layoutBean) {
        // Holds one message per field key, so a later put for the same key replaces an earlier
        // one. An empty map means the bean passed. The checks also write trimmed values back into
        // the bean, so save() stores the trimmed forms.
        Map<String, String> errMessage = new HashMap<String, String>();

        // layoutName
        if (Tools.isBlank(layoutBean.getLayoutName())) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("layoutName", getText("dfl2.common.validateError.notNull",
                    new String[]{getText("dfl2.layout.layoutName")}));
        } else {
            // Trimming comes before the length check, so "  abc  " is stored as "abc" and only the
            // trimmed length counts toward the limit of 100.
            layoutBean.setLayoutName(layoutBean.getLayoutName().trim());
            // 最大长度100
            if (layoutBean.getLayoutName().length() > 100) {
                // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                errMessage.put("layoutName", getText("dfl2.common.validateError.maxLength",
                        new String[]{getText("dfl2.layout.layoutName"), "100"}));
            }
        }

        // layoutType
        if (Tools.isBlank(layoutBean.getLayoutType())) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("layoutType", getText("dfl2.common.validateError.notNull",
                    new String[]{getText("dfl2.layout.layoutType")}));
        } else {
            // The layout type must be one character after trimming. The page-type checks below
            // compare this trimmed value.
            layoutBean.setLayoutType(layoutBean.getLayoutType().trim());
            // 最大长度1
            if (layoutBean.getLayoutType().length() > 1) {
                // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                errMessage.put("layoutType", getText("dfl2.common.validateError.maxLength",
                        new String[]{getText("dfl2.layout.layoutType"), "1"}));
            }
        }

        // page0Type
        if (Tools.isBlank(layoutBean.getPage0Type())) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("page0Type", getText("dfl2.common.validateError.notNull",
                    new String[]{getText("dfl2.layout.page0Type")}));
        } else {
            // The page-1 rules run only when page0Type is within 32 characters and a layout type
            // was given. Otherwise page1Type is neither checked nor cleared.
            layoutBean.setPage0Type(layoutBean.getPage0Type().trim());
            // 最大长度32
            if (layoutBean.getPage0Type().length() > 32) {
                // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                errMessage.put("page0Type", getText("dfl2.common.validateError.maxLength",
                        new String[]{getText("dfl2.layout.page0Type"), "32"}));
            } else if (!Tools.isBlank(layoutBean.getLayoutType())) {
                // 如果布局类型为单页，则第一个页面不能是子布局
                if (DFL2Constants.LAYOUT_TYPE_OnePage.equals(layoutBean.getLayoutType())) {
                    // For the one-page type, a first page of type "layout" is rejected. page1Type
                    // is cleared whether or not that error occurs, so a second-page type sent by
                    // the form is not kept for one-page layouts.
                    if ("layout".equals(layoutBean.getPage0Type())) {
                        // 布局设置中，单页布局的第一个页面不允许页面类型为--子布局。
                        errMessage.put("page0Type", getText("dfl2.layout.validateError.page0Type.notChildLayout"));
                    }
                    // 单页的时候不能有第二个页面
                    layoutBean.setPage1Type(null);
                } else {
                    // page1Type
                    if (Tools.isBlank(layoutBean.getPage1Type())) {
                        // dfl2.common.validateError.notNull=请输入{0}.
                        errMessage.put("page1Type", getText("dfl2.common.validateError.notNull",
                                new String[]{getText("dfl2.layout.page1Type")}));
                    } else {
                        // Every other layout type needs a second page type, trimmed and limited to
                        // 32 characters like the first.
                        layoutBean.setPage1Type(layoutBean.getPage1Type().trim());
                        // 最大长度32
                        if (layoutBean.getPage1Type().length() > 32) {
                            // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                            errMessage.put("page1Type", getText("dfl2.common.validateError.maxLength",
                                    new String[]{getText("dfl2.layout.page1Type"), "32"}));
                        }
                    }
                }
            }
        }

        // page0Width
        if (Tools.isBlank(layoutBean.getPage0Width())) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("page0Width", getText("dfl2.common.validateError.notNull",
                    new String[]{getText("dfl2.layout.page0Width")}));
        } else {
            // A width is either a percentage or a plain number. A "%" anywhere in the trimmed text
            // selects the percentage branch.
            layoutBean.setPage0Width(layoutBean.getPage0Width().trim());
            // The last character is cut off as the "%" sign, and the rest must be a number from 1
            // to 100. "50%" gives "50" and passes. "0%" and "150%" fail the range test. "5%0"
            // leaves "5%" for the numeric check.
            if (layoutBean.getPage0Width().indexOf("%") > -1) {
                // 截取"%"之前的宽度
                String width = layoutBean.getPage0Width().substring(0,
                        layoutBean.getPage0Width().length() - "%".length());
                // A remainder that fails Tools.validateLong and a value outside 1..100 both get
                // the percentError message, so its text does not say which rule failed.
                if (!Tools.validateLong(width)) {
                    // 如果LongString转换不成功
                    // 布局设置中，格式类型不正确。
                    errMessage.put("page0Width", getText("dfl2.layout.validateError.page0Width.percentError"));
                } else if (Integer.valueOf(width).intValue() < 1 || Integer.valueOf(width).intValue() > 100) {
                    // 宽度不在[1,100]内和"%"号返回错误。
                    errMessage.put("page0Width", getText("dfl2.layout.validateError.page0Width.percentError"));
                }
            } else {
                // Without "%", the width must pass Tools.validateLong and be at most 32
                // characters. No range applies here, so "800" is accepted as it is.
                if (!Tools.validateLong(layoutBean.getPage0Width())) {
                    // 布局设置中，如果是数字只能是整型。
                    errMessage.put("page0Width", getText("dfl2.layout.validateError.page0Width.intError"));
                } else if (layoutBean.getPage0Width().length() > 32) {
                    // 最大长度32
                    // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                    errMessage.put("page0Width", getText("dfl2.common.validateError.maxLength",
                            new String[]{getText("dfl2.layout.page0Width"), "32"}));
                }
            }
        }

        // isEnabled
        if (Tools.isBlank(layoutBean.getIsEnabled())) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("isEnabled", getText("dfl2.common.validateError.notNull",
                    new String[]{getText("dfl2.common.isEnabled")}));
        } else {
            // isEnabled must be a single character after trimming. load() defaults it to "0", and
            // enable() and disable() write "1" and "0".
            layoutBean.setIsEnabled(layoutBean.getIsEnabled().trim());
            // 最大长度1
            if (layoutBean.getIsEnabled().length() > 1) {
                // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                errMessage.put("isEnabled", getText("dfl2.common.validateError.maxLength",
                        new String[]{getText("dfl2.common.isEnabled"), "1"}));
            }
        }

        // seqNum
        if (layoutBean.getSeqNum() == null) {
            // dfl2.common.validateError.notNull=请输入{0}.
            errMessage.put("seqNum",
                    getText("dfl2.common.validateError.notNull", new String[]{getText("dfl2.common.seqNum")}));
        }

        // remark
        if (!Tools.isBlank(layoutBean.getRemark())) {
            // The remark is optional: a blank value skips both the trimming and the 200-character
            // limit.
            layoutBean.setRemark(layoutBean.getRemark().trim());
            // 最大长度200
            if (layoutBean.getRemark().length() > 200) {
                // dfl2.common.validateError.maxLength=请输入{0}，最大输入{1}长度字符.
                errMessage.put("remark", getText("dfl2.common.validateError.maxLength",
                        new String[]{getText("dfl2.common.remark"), "200"}));
            }
        }
        // The returned map is never null. save() treats any entry as a reason to return INPUT.
        return errMessage;
    }

    /**
     * list.
     *
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String list() throws Exception {
        // The same sorted and localized list serves both the normal listing page and the ordering
        // page.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 当前操作标志，默认为""，排序时为"order"
        String operFlag = request.getParameter("operFlag");

        // getLayoutList is called with null and the result is sorted by the bean's own ordering
        // before display.
        try {
            // 获取布局列表
            List<DFL2LayoutBean> layoutList = dfl2LayoutService.getLayoutList(null);

            // 列表排序
            Collections.sort(layoutList);

            // 由于layoutName是多语言字段，这里需要对layoutName进行处理
            if (layoutList != null && layoutList.size() > 0) {
                for (int iIdx = 0; iIdx < layoutList.size(); iIdx++) {
                    DFL2LayoutBean layoutBean = layoutList.get(iIdx);
                    // Each bean's name is replaced with its text for the request locale, so the
                    // page shows one name per layout in the user's language.
                    layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
                }
            }

            // The page reads the list from the "layoutList" request attribute under both results.
            request.setAttribute("layoutList", layoutList);

            // An operFlag of "order" selects the "order" result. Any other value, including a
            // missing parameter, gives SUCCESS.
            if (!"order".equals(operFlag)) {
                return SUCCESS;
            }
            return "order";

        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * load.
     *
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String load() throws Exception {
        // Prepares the bean for the edit form: a new bean with defaults when operFlag is "add",
        // otherwise the stored layout named by layoutID.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 当前操作标志，add：新增;edit:编辑
        String operFlag = request.getParameter("operFlag");
        // 布局ID
        String layoutID = request.getParameter("layoutID");

        try {
            DFL2LayoutBean layoutBean = null;

            if ("add".equals(operFlag)) {
                // 序号
                int seqNum = 1;
                // 获取布局列表
                List<DFL2LayoutBean> layoutList = dfl2LayoutService.getLayoutList(null);
                // The next sequence number is one more than that of the last layout after sorting,
                // and it stays 1 when there are no layouts. For stored numbers 1, 2 and 5, with 5
                // sorted last, the new layout gets 6.
                if (layoutList != null && layoutList.size() > 0) {
                    // 排序
                    Collections.sort(layoutList);
                    // 取最大序号
                    seqNum = layoutList.get(layoutList.size() - 1).getSeqNum().intValue() + 1;
                }

                // A new layout starts disabled, one-page and 100% wide, with the computed sequence
                // number. The user still has to fill in a name and a first page type before
                // validateInput accepts it.
                layoutBean = new DFL2LayoutBean();

                // 默认布局停用。
                layoutBean.setIsEnabled("0");
                // 默认为单页布局模式
                layoutBean.setLayoutType(DFL2Constants.LAYOUT_TYPE_OnePage);
                // 默认宽度为100%
                layoutBean.setPage0Width("100%");
                // 设置序号
                layoutBean.setSeqNum(seqNum);

            } else {
                // layoutID为空
                if (Tools.isBlank(layoutID)) {
                    // dfl2.common.validateError.paramNotNull=缺少{0}参数.
                    request.setAttribute("PAGE_ERROR_MESSAGE",
                            getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
                    // Any operFlag other than "add", including none, is treated as an edit and
                    // needs layoutID. A non-numeric ID makes Long.valueOf throw, and the catch
                    // turns that into ERROR.
                    return ERROR;
                }

                // 查询现有布局
                layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));

                // 由于layoutName是多语言字段，这里需要对layoutName进行处理
                layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
            }
            // The bean goes to the page as "layoutBean", the same attribute that save() sets when
            // it returns INPUT.
            request.setAttribute("layoutBean", layoutBean);

            return SUCCESS;
        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * save.
     *
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String save() throws Exception {
        // Both branches below call getUserID on the session's author token, so a session without
        // the token ends in the catch block with ERROR.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 获取AuthorToken对象参数
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

        // 当前操作标志，add：新增;edit:编辑
        String operFlag = request.getParameter("operFlag");
        // 布局ID
        String layoutID = request.getParameter("layoutID");

        try {
            DFL2LayoutBean layoutBean = null;

            // Only "add" creates a new bean, stamped with creation and update data. Its ID is
            // assigned later, after validation passes.
            if ("add".equals(operFlag)) {
                layoutBean = new DFL2LayoutBean();

                layoutBean.setCreateTime(new Date());
                layoutBean.setCreateBy(authorToken.getUserID());
                layoutBean.setUpdateTime(new Date());
                layoutBean.setUpdateBy(authorToken.getUserID());

            } else {
                // layoutID为空
                if (Tools.isBlank(layoutID)) {
                    // dfl2.common.validateError.paramNotNull=缺少{0}参数.
                    request.setAttribute("PAGE_ERROR_MESSAGE",
                            getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
                    return ERROR;
                }

                // 查询现有布局
                layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));

                // For an edit, only the update stamps change. The creation fields stay as loaded.
                layoutBean.setUpdateTime(new Date());
                layoutBean.setUpdateBy(authorToken.getUserID());
            }

            // Request values overwrite the bean fields before validation, so validateInput sees
            // and trims exactly what was submitted.
            layoutBean.setIsEnabled(request.getParameter("isEnabled"));

            String seqNum = request.getParameter("seqNum");
            // A blank seqNum keeps whatever value the bean already had, and validateInput reports
            // an error when that value is null.
            if (!Tools.isBlank(seqNum)) {
                layoutBean.setSeqNum(Integer.valueOf(seqNum));
            }
            layoutBean.setRemark(request.getParameter("remark"));

            layoutBean.setLayoutName(request.getParameter("layoutName"));
            layoutBean.setLayoutType(request.getParameter("layoutType"));
            layoutBean.setPage0Type(request.getParameter("page0Type"));
            layoutBean.setPage1Type(request.getParameter("page1Type"));
            layoutBean.setPage0Width(request.getParameter("page0Width"));

            // 标志是否最大化显示页面布局
            if (!Tools.isBlank(request.getParameter("page0Maximize"))) {
                // page0Maximize is copied only when present and non-blank, so an edit without this
                // parameter keeps the stored value.
                layoutBean.setPage0Maximize(request.getParameter("page0Maximize"));
            }

            // Validation runs before a sequence value is drawn, so rejected input uses up no
            // layout ID.
            Map<String, String> errList = validateInput(layoutBean);
            // 如果有错误信息则返回信息提示
            if (errList != null && errList.size() > 0) {
                // On errors, the error map and the bean with its name localized go back to the
                // page, and INPUT shows the form again.
                request.setAttribute("errorList", errList);
                // 由于layoutName是多语言字段，这里需要对layoutName进行处理
                layoutBean.setLayoutName(layoutBean.getLayoutName(request.getLocale()));
                request.setAttribute("layoutBean", layoutBean);
                return INPUT;
            }

            if ("add".equals(operFlag)) {
                // 获取ID序列值
                layoutID = sequenceService.getNewSeq("DFL2_LAYOUT", 1);
                // A blank sequence value stops the save with a message that names the DFL2_LAYOUT
                // sequence.
                if (Tools.isBlank(layoutID)) {
                    request.setAttribute("PAGE_ERROR_MESSAGE",
                            "DFL2_LAYOUT" + getText("dfl2.common.validateError.noSeq"));
                    return ERROR;
                }
                // The new ID is set on the bean before saving, and the item lookup below uses the
                // same ID.
                layoutBean.setId(Long.valueOf(layoutID));
            }

            // 更新Layout信息
            dfl2LayoutService.saveOrUpdateLayoutBean(layoutBean);

            // layoutName是多语言字段，按当前语言设置layoutName
            layoutBean.setLayoutName(layoutBean.getLayoutName(), request.getLocale());

            // 根据layoutId获取布局中的各个项目。
            List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId());
            // After saving, the existing items of this layout are checked against the new page
            // types. Each item that no longer fits is deleted, followed by the form-action
            // show-area configuration keyed by its ID. Items with a page index other than 0 or 1
            // are left alone.
            if (layoutItemList != null && layoutItemList.size() > 0) {
                for (int iItemIdx = 0; iItemIdx < layoutItemList.size(); iItemIdx++) {
                    DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iItemIdx);
                    // A page-0 item is kept when its content type equals page0Type, or when
                    // page0Type is "formAndCustomize" and the item is "form" or "customize". For
                    // example, changing page0Type from "form" to "formAndCustomize" keeps the form
                    // items, while changing it to "layout" deletes them.
                    if (layoutItemBean.getPageIndex().intValue() == 0) {
                        // The empty branches mean the item is kept; only the final else deletes.
                        if ("formAndCustomize".equals(layoutBean.getPage0Type())
                                && ("form".equals(layoutItemBean.getContentType())
                                || "customize".equals(layoutItemBean.getContentType()))) {

                        } else if (layoutItemBean.getContentType().equals(layoutBean.getPage0Type())) {

                        } else {
                            // 如果page0Type改变，将相应的layoutItem删除。
                            dfl2LayoutService.deleteLayoutItemBean(layoutItemBean);

                            // 删除针对该Item的页面事件配置信息
                            dfl2LayoutService.deleteFormActionShowAreaByLayoutItemID(layoutItemBean.getId());
                        }
                    } else if (layoutItemBean.getPageIndex().intValue() == 1) {
                        // In a one-page layout, every page-1 item is deleted together with its
                        // show-area configuration, in line with validateInput clearing page1Type.
                        if (DFL2Constants.LAYOUT_TYPE_OnePage.equals(layoutBean.getLayoutType())) {
                            // page1
                            // 如果单双页类型变更或page0Type或layoutType改变。将相应的layoutItem删除。
                            // page1配置信息也同时删除。
                            dfl2LayoutService.deleteLayoutItemBean(layoutItemBean);

                            // 删除针对该Item的页面事件配置信息
                            dfl2LayoutService.deleteFormActionShowAreaByLayoutItemID(layoutItemBean.getId());
                        } else {
                            // In other layout types, page-1 items follow the same keep rule as
                            // page 0, compared against page1Type.
                            if ("formAndCustomize".equals(layoutBean.getPage1Type())
                                    && ("form".equals(layoutItemBean.getContentType())
                                    || "customize".equals(layoutItemBean.getContentType()))) {

                            } else if (layoutItemBean.getContentType().equals(layoutBean.getPage1Type())) {

                            } else {
                                // page1
                                // 如果page1Type改变，将相应的layoutItem删除。
                                dfl2LayoutService.deleteLayoutItemBean(layoutItemBean);

                                // 删除针对该Item的页面事件配置信息
                                dfl2LayoutService.deleteFormActionShowAreaByLayoutItemID(layoutItemBean.getId());
                            }
                        }
                    }
                }
                // Both exits return SUCCESS, whether or not any items existed.
                return SUCCESS;
            }

            return SUCCESS;
        } catch (Exception ex) {
            // A failure in the item pruning also lands here and returns ERROR, even though
            // saveOrUpdateLayoutBean has already been called.
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * delete.
     *
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String delete() throws Exception {
        // A blank ID is rejected before any service call. A non-numeric ID throws in Long.valueOf
        // and becomes ERROR.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 获取布局ID
        String layoutID = request.getParameter("layoutID");

        try {
            // layoutID为空，则返回错误
            if (Tools.isBlank(layoutID)) {
                // dfl2.common.validateError.paramNotNull=缺少{0}参数.
                request.setAttribute("PAGE_ERROR_MESSAGE",
                        getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
                return ERROR;
            } else {
                // 根据ID删除该布局
                dfl2LayoutService.deleteLayoutBean(Long.valueOf(layoutID));

                return SUCCESS;
            }
        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * <b>function: </b> 启用布局 <br>
     *
     * @return SUCCESS 成功<br>
     *         ERROR 错误<br>
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String enable() throws Exception {
        // Enabling a layout also enables the forms placed in it. Each item of content type "form"
        // with a content ID has its form loaded, set to "1" and saved, and then the layout itself
        // is set to "1".
        HttpServletRequest request = ServletActionContext.getRequest();

        // 布局ID
        String layoutID = request.getParameter("layoutID");

        try {
            // 如果参数为空，则返回错误
            if (Tools.isBlank(layoutID)) {
                // dfl2.common.validateError.paramNotNull=缺少{0}参数.
                request.setAttribute("PAGE_ERROR_MESSAGE",
                        getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
                return ERROR;
            } else {
                // 根据ID获取布局
                DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
                // An unknown ID gives a null bean, and the method still returns SUCCESS without
                // changing anything.
                if (layoutBean != null) {
                    List<DFL2LayoutItemBean> layoutItemList = dfl2LayoutService.getLayoutItemList(layoutBean.getId(),
                            null, null, null);

                    if (layoutItemList != null && layoutItemList.size() > 0) {
                        for (int iIdx = 0; iIdx < layoutItemList.size(); iIdx++) {
                            DFL2LayoutItemBean layoutItemBean = layoutItemList.get(iIdx);

                            // 如果是表单类型，则获取表单ID
                            if ("form".equals(layoutItemBean.getContentType())
                                    && layoutItemBean.getContentID() != null) {
                                // An item whose form ID returns no form bean is skipped without a
                                // message.
                                DFL2FormBean formBean = dfl2FormService.getFormBeanByID(layoutItemBean.getContentID());
                                if (formBean != null) {
                                    // 启用表单。
                                    formBean.setIsEnabled("1");
                                    dfl2FormService.saveOrUpdateFormBean(formBean);
                                }
                            }
                        }
                    }

                    // 启用布局
                    layoutBean.setIsEnabled("1");
                    // The layout is saved only after the loop over its forms, so an exception
                    // while saving a form returns ERROR before the layout's flag is written.
                    dfl2LayoutService.saveOrUpdateLayoutBean(layoutBean);
                }

                return SUCCESS;
            }
        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * <b>function: </b> 停用布局 <br>
     *
     * @return SUCCESS 成功<br>
     *         ERROR 错误<br>
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String disable() throws Exception {
        // Disabling changes only the layout's isEnabled flag. The forms that enable() switched on
        // are not touched.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 布局ID
        String layoutID = request.getParameter("layoutID");

        try {
            // 如果参数为空，则返回错误
            if (Tools.isBlank(layoutID)) {
                // dfl2.common.validateError.paramNotNull=缺少{0}参数.
                request.setAttribute("PAGE_ERROR_MESSAGE",
                        getText("dfl2.common.validateError.paramNotNull", new String[]{"layoutID"}));
                return ERROR;
            } else {
                // 根据ID获取布局
                DFL2LayoutBean layoutBean = dfl2LayoutService.getLayoutBeanById(Long.valueOf(layoutID));
                // As in enable(), an ID with no stored layout returns SUCCESS with no change.
                if (layoutBean != null) {
                    // 停用布局
                    layoutBean.setIsEnabled("0");
                    dfl2LayoutService.saveOrUpdateLayoutBean(layoutBean);
                }

                return SUCCESS;
            }
        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

    /**
     * <b>function:</b> 对布局进行排序<br>
     * <br>
     *
     * @return "success"：成功，"error"：失败<br>
     * @see com.opensymphony.xwork2.ActionSupport#execute()
     */
    public String order() throws Exception {
        // layoutOrder is a repeated parameter holding layout IDs in their new display order.
        HttpServletRequest request = ServletActionContext.getRequest();

        // 获取布局ID集合，集合中的顺序为新的排列顺序
        String[] layoutOrder = request.getParameterValues("layoutOrder");

        // A missing or empty parameter does nothing and still returns SUCCESS. Otherwise the whole
        // array goes to orderLayouts in a single call.
        try {
            // layoutOrder不为空且length>0
            if (layoutOrder != null && layoutOrder.length > 0) {
                // 对布局进行排序
                dfl2LayoutService.orderLayouts(layoutOrder);
            }

            return SUCCESS;
        } catch (Exception ex) {
            logger.error("", ex);
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

}
