/*
 * Serves survey design requests in Struts. Each public String method handles one request on survey
 * forms, their questions (form items backed by table fields) or their answer options: it reads
 * request parameters, calls the injected services, sets request attributes and returns a result
 * name. The validate methods trim the bean they are given in place and return messages keyed by
 * field, and the save actions return "input" with those messages as errorList. Every action turns
 * any exception into PAGE_ERROR_MESSAGE and "error". The five service fields are the only shared
 * state and must be set first.
 */
package com.garvatia.acrm.survey2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.survey2.Survey2Constants;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Extends ActionSupport for getText, which resolves the message keys used below from the action's
 * resource bundles and fills their placeholders from the String array argument.
 */
public class SurveyFormAction extends ActionSupport {

  private static final long serialVersionUID = -4904322374760728693L;

  /**
   * Each service reference starts null and is dereferenced by the actions without a null check, so
   * its setter must have been called before any method that uses it runs.
   */
  private ISurvey2Service survey2Service = null;
  private IDFL2DataService dfl2DataService = null;
  private IDFL2FormService dfl2FormService = null;
  private ISequenceService sequenceService = null;
  private IAccreditService accreditService = null;

  public ISurvey2Service getSurvey2Service() {
    return survey2Service;
  }

  public void setSurvey2Service(ISurvey2Service survey2Service) {
    this.survey2Service = survey2Service;
  }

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

  public ISequenceService getSequenceService() {
    return sequenceService;
  }

  public void setSequenceService(ISequenceService sequenceService) {
    this.sequenceService = sequenceService;
  }

  public IAccreditService getAccreditService() {
    return accreditService;
  }

  public void setAccreditService(IAccreditService accreditService) {
    this.accreditService = accreditService;
  }

  /**
   * <p>校验{@link DFL2FormBean}对象数据.</p>
   * 
   * @param formBean 要校验的对象
   * @return 错误信息列表
   */
  public Map<String, String> validateFormBean(DFL2FormBean formBean) throws Exception {

    // Returns one entry per failing field, keyed by field name; an empty map means the bean
    // passed, and formSave treats any entry as failure and writes nothing.
    Map<String, String> errMessage = new HashMap<String, String>();

    // The value is trimmed before the length test and written back into the bean, so a
    // 52-character name with one leading and one trailing space passes as 50. The caller's bean
    // keeps the trimmed value even when other fields fail.
    if (Tools.isBlank(formBean.getFormName())) {
      errMessage.put("formName", getText("dfl2.common.validateError.notNull", new String[] { "问卷名称" }));
    } else {
      formBean.setFormName(formBean.getFormName().trim());
      if (formBean.getFormName().length() > 50) {
        errMessage.put(
            "formName",
            getText("dfl2.common.validateError.maxLength", new String[] { "问卷名称",
                "50" }));
      }
    }

    // The display mode follows the same rule: required, trimmed, then at most 20 characters.
    // formLoad presets "surveyWhole" for new forms, and itemLoad and itemSave test it for
    // "surveyOneByOne".
    if (Tools.isBlank(formBean.getResolveType())) {
      errMessage.put("resolveType",
          getText("dfl2.common.validateError.notNull", new String[] { "问卷显示方式" }));
    } else {
      formBean.setResolveType(formBean.getResolveType().trim());
      if (formBean.getResolveType().length() > 20) {
        errMessage.put(
            "resolveType",
            getText("dfl2.common.validateError.maxLength", new String[] { "问卷显示方式",
                "20" }));
      }
    }

    // The remark is optional, so a blank value is left as it came and adds no entry. Only a
    // non-blank remark is trimmed and capped at 200 characters, and its label comes from the
    // dfl2.common.remark key rather than a literal.
    if (!Tools.isBlank(formBean.getRemark())) {
      formBean.setRemark(formBean.getRemark().trim());
      if (formBean.getRemark().length() > 200) {
        errMessage.put("remark",
            getText("dfl2.common.validateError.maxLength", new String[] { getText("dfl2.common.remark"), "200" }));
      }
    }

    return errMessage;
  }

  /**
   * <p>问卷列表.</p>
   * 
   * @return "success"或"error"
   */
  public String formList() throws Exception {
    // The session must hold the login token under SESSION_AUTHOR_TOKEN. Without it, the getUserID
    // call below throws inside the try and the action ends in "error".
    HttpServletRequest request = ServletActionContext.getRequest();
    AuthorToken authorToken =
        (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

    try {

      // 获取有“问卷管理”保存权限的问卷列表
      List<DFL2FormBean> surveyFormList = new ArrayList<DFL2FormBean>();
      // Asks the survey service for the user's forms, passing "add" and a null third argument.
      // Each hit is then reloaded by id through dfl2FormService, and the reloaded bean is what the
      // page receives.
      List<DFL2FormBean> userAllSurveyFormList =
          this.survey2Service.getUserAllSurveyFormList(authorToken.getUserID(), "add", null);
      if ((userAllSurveyFormList != null) && (userAllSurveyFormList.size() > 0)) {

        for (int iIdx = 0; iIdx < userAllSurveyFormList.size(); iIdx++) {
          DFL2FormBean surveyForm = userAllSurveyFormList.get(iIdx);
          surveyForm = this.dfl2FormService.getFormBeanByID(surveyForm.getId());
          // Replaces the stored name with its text for the request locale. If a reload returns
          // null, this call throws and the whole list fails.
          surveyForm.setFormName(surveyForm.getFormName(request.getLocale()));
          surveyFormList.add(surveyForm);
        }
      }
      // Set on every success path, as an empty list when the user has no forms, so the view never
      // meets a missing attribute.
      request.setAttribute("surveyFormList", surveyFormList);

      return "success";
    } catch (Exception ex) {
      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷加载.</p>
   * 
   * @return "success"或"error"
   */
  public String formLoad() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");
    String operFlag = request.getParameter("operFlag");

    try {

      DFL2FormBean surveyForm = null;
      // Add mode reads nothing from storage: it builds a blank bean whose display mode is
      // "surveyWhole", so the edit page opens with that choice. Any other operFlag, including
      // none, counts as edit and needs formID.
      if ("add".equals(operFlag)) {
        surveyForm = new DFL2FormBean();
        surveyForm.setResolveType("surveyWhole");// 问卷整体呈现
      } else {

        if (Tools.isBlank(formID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
          return "error";
        }

        // A non-numeric formID makes Long.valueOf throw NumberFormatException, which the catch
        // reports as "error" like any service failure.
        surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
        surveyForm.setFormName(surveyForm.getFormName(request.getLocale()));

      }

      request.setAttribute("surveyForm", surveyForm);

      return "success";
    } catch (Exception ex) {
      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷保存.</p>
   * 
   * @return "success"或"input"或"error"
   */
  public String formSave() throws Exception {

    // Builds or loads the form, copies the posted name, display mode and remark onto it, validates
    // it, and only then writes. In add mode it first creates the table definition and form group
    // the form depends on. Both modes end by making sure the backing table has its key field and
    // its TASK_ID field.
    HttpServletRequest request = ServletActionContext.getRequest();
    AuthorToken authorToken =
        (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

    String formID = request.getParameter("formID");
    String operFlag = request.getParameter("operFlag");

    try {

      DFL2FormBean surveyForm = null;

      // A new form starts disabled ("0"), with sequence 1, form type "add", one column per row and
      // no page size.
      if ("add".equals(operFlag)) {
        surveyForm = new DFL2FormBean();
        surveyForm.setCreateTime(new java.util.Date());
        surveyForm.setCreateBy(authorToken.getUserID());
        surveyForm.setUpdateTime(new java.util.Date());
        surveyForm.setUpdateBy(authorToken.getUserID());
        surveyForm.setIsEnabled("0");
        surveyForm.setSeqNum(Integer.valueOf(1));
        surveyForm.setFormType("add"); // 新增
        surveyForm.setRowCols(Integer.valueOf(1)); // 一列
        surveyForm.setPageSize(null);
      } else {
        if (Tools.isBlank(formID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
          return "error";
        }
        // Edit mode keeps every stored attribute and refreshes only the update audit fields. The
        // posted values below then overwrite the name, display mode and remark.
        surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
        surveyForm.setUpdateTime(new java.util.Date());
        surveyForm.setUpdateBy(authorToken.getUserID());
      }
      surveyForm.setFormName(request.getParameter("formName"));
      surveyForm.setResolveType(request.getParameter("resolveType"));
      surveyForm.setRemark(request.getParameter("remark"));

      // 验证表单数据
      Map<String, String> errMessage = validateFormBean(surveyForm);
      // On failure nothing has been written yet. The bean, already trimmed by validateFormBean,
      // goes back to the page with the messages, so the user sees what was typed.
      if ((errMessage != null) && (errMessage.size() > 0)) {

        request.setAttribute("errorList", errMessage);
        request.setAttribute("surveyForm", surveyForm);

        return "input";
      }

      // Add-only chain. The form cannot be saved until its table definition and form group exist,
      // because the form references both and the group references the table.
      if ("add".equals(operFlag)) {
        // Example of the derived code: if the sequence id has "00000042" after its eighth
        // character, Integer.valueOf drops the leading zeros and the code becomes
        // SURVEY2_DATA_TABLE_PREFIX followed by 42. An id of eight characters or fewer, or one
        // with a non-numeric tail, throws and ends in "error".
        String id = this.sequenceService.getNewSeq("DFL2_TABLE", Integer.valueOf(1).intValue());
        String tableCode =
            new StringBuilder(Survey2Constants.SURVEY2_DATA_TABLE_PREFIX).append(Integer.valueOf(id.substring(8)))
                .toString();
        // The new table's sequence number is the current maximum SEQ_NUM over all DFL2_TABLE rows
        // plus one, so a maximum of 17 gives 18. A null or non-numeric maximum makes
        // Integer.valueOf throw.
        String maxSeqNum =
            this.sequenceService.getColumnMaxValue("DFL2_TABLE", "SEQ_NUM", null);
        DFL2TableBean tableBean = new DFL2TableBean();
        tableBean.setId(Long.valueOf(id));
        tableBean.setCreateTime(new java.util.Date());
        tableBean.setCreateBy(authorToken.getUserID());
        tableBean.setUpdateTime(new java.util.Date());
        tableBean.setUpdateBy(authorToken.getUserID());
        // The table definition is saved disabled and as an entity table, with display name equal
        // to the form name. It uses its own sequence "SEQ_" plus the table code, seqType "0" and
        // pkFormat 1.
        tableBean.setIsEnabled("0");
        tableBean.setSeqNum(Integer.valueOf(maxSeqNum).intValue() + 1);
        tableBean.setTableCode(tableCode);
        tableBean.setTableName(surveyForm.getFormName());
        tableBean.setSeqName("SEQ_" + tableCode);
        tableBean.setSeqType("0");
        tableBean.setPkFormat(1);
        tableBean.setTableType("entity");
        this.dfl2DataService.saveOrUpdateTableBean(tableBean);
        // The two-argument setter runs after the save, on the in-memory bean, with the request
        // locale. That bean is then handed to the form group and to the form.
        tableBean.setTableName(tableBean.getTableName(), request.getLocale());

        // The form group follows the same pattern: its id comes from the DFL2_FORM_GROUP sequence
        // and its sequence number is one above that column's maximum.
        id = this.sequenceService.getNewSeq("DFL2_FORM_GROUP", Integer.valueOf(1).intValue());
        maxSeqNum = this.sequenceService.getColumnMaxValue("DFL2_FORM_GROUP", "SEQ_NUM", null);

        DFL2FormGroupBean formGroupBean = new DFL2FormGroupBean();
        formGroupBean.setId(Long.valueOf(id));
        formGroupBean.setCreateTime(new java.util.Date());
        formGroupBean.setCreateBy(authorToken.getUserID());
        formGroupBean.setUpdateTime(new java.util.Date());
        formGroupBean.setUpdateBy(authorToken.getUserID());
        formGroupBean.setIsEnabled("0");
        formGroupBean.setSeqNum(Integer.valueOf(maxSeqNum).intValue() + 1);
        formGroupBean.setTableBean(tableBean);
        formGroupBean.setGroupName(surveyForm.getFormName());
        formGroupBean.setGroupType("custom");
        this.dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);
        formGroupBean.setGroupName(formGroupBean.getGroupName(), request.getLocale());

        // Grants the creating user access to the new group, identified by the group id as a string
        // and the kind "formGroup", before the form itself exists. If a later step throws, the
        // table and group stay saved, because nothing in this method removes them.
        this.accreditService.saveUserGrant(authorToken.getUserID(), formGroupBean.getId()
            .toString(), "formGroup");

        id = this.sequenceService.getNewSeq("DFL2_FORM", Integer.valueOf(1).intValue());

        // The form takes its own id from the DFL2_FORM sequence and is tied to the group and table
        // just created.
        surveyForm.setId(Long.valueOf(id));
        surveyForm.setFormGroupBean(formGroupBean);
        surveyForm.setTableBean(tableBean);

      }

      // One save serves both modes; in edit mode it is the only write of the posted values.
      this.dfl2FormService.saveOrUpdateFormBean(surveyForm);

      // The key field is looked up by code first, so saving the same form again never adds a
      // second one. Only a table that lacks it, such as a new form's, gets one created here:
      // sequence 1, text, length 16, mandatory and enabled.
      DFL2FieldBean pkField =
          this.dfl2DataService
              .getFieldBeanByCode(surveyForm.getTableBean().getId(), Survey2Constants.SURVEY2_DATA_PK_COLUMN);
      if (pkField == null) {
        pkField = new DFL2FieldBean();
        pkField.setCreateTime(new java.util.Date());
        pkField.setCreateBy(authorToken.getUserID());
        pkField.setUpdateTime(new java.util.Date());
        pkField.setUpdateBy(authorToken.getUserID());
        pkField.setIsEnabled("1");
        pkField.setSeqNum(Integer.valueOf(1).intValue());
        pkField.setTableBean(surveyForm.getTableBean());
        pkField.setFieldCode(Survey2Constants.SURVEY2_DATA_PK_COLUMN);
        pkField.setFieldName("ID");
        pkField.setDataType("text");
        pkField.setFieldLength(Integer.valueOf(16));
        pkField.setDecimalLength(Integer.valueOf(0));
        pkField.setIsMandatory("1");
        pkField.setShowType("text");
        pkField.setValidateType("0");
        pkField.setIsVirtual("0");
        this.dfl2DataService.saveOrUpdateFieldBean(pkField);
        pkField.setFieldName(pkField.getFieldName(), request.getLocale());
      }
      // The table is saved again only when its key-field pointer is unset or differs from the
      // field found or created above, so an unchanged form adds no table write.
      if ((surveyForm.getTableBean().getPkFieldID() == null)
          || (surveyForm.getTableBean().getPkFieldID().intValue() != pkField.getId().intValue())) {
        surveyForm.getTableBean().setPkFieldID(pkField.getId());
        this.dfl2DataService.saveOrUpdateTableBean(surveyForm.getTableBean());
      }
      // 给每个表增加一个任务ID的字段
      DFL2FieldBean taskField =
          this.dfl2DataService.getFieldBeanByCode(surveyForm.getTableBean().getId(),
              "TASK_ID");
      if (taskField == null) {
        taskField = new DFL2FieldBean();
        taskField.setCreateTime(new java.util.Date());
        taskField.setCreateBy(authorToken.getUserID());
        taskField.setUpdateTime(new java.util.Date());
        taskField.setUpdateBy(authorToken.getUserID());
        taskField.setIsEnabled("1");
        taskField.setSeqNum(Integer.valueOf(2).intValue());
        taskField.setTableBean(surveyForm.getTableBean());
        taskField.setFieldCode("TASK_ID");

        taskField.setFieldName("任务ID");
        taskField.setDataType("text");
        taskField.setFieldLength(Integer.valueOf(16));
        taskField.setDecimalLength(Integer.valueOf(0));
        taskField.setIsMandatory("1");
        taskField.setShowType("text");
        taskField.setValidateType("0");
        taskField.setRefTableCode("CAMPAIGN2_TASK");
        taskField.setRefRelaFieldCode("TASK_ID");
        taskField.setRefDispFieldCode("TASK_ID");
        taskField.setRelationType("direct");

        taskField.setIsVirtual("0");
        this.dfl2DataService.saveOrUpdateFieldBean(taskField);
        taskField.setFieldName(taskField.getFieldName(), request.getLocale());
      }
      return "success";
    } catch (Exception ex) {
      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷启用.</p>
   * 
   * @return "success"或"error"
   */
  public String formEnable() throws Exception {

    // Enables a form: every question's field is enabled and saved, option questions are checked
    // and their option extensions reconciled, and the items are then attached to the form and
    // passed to createSurveyTable. A form with no items is refused.
    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");

    try {

      if (Tools.isBlank(formID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }

      DFL2FormBean surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));

      List<DFL2FormItemBean> itemList =
          this.dfl2FormService.getFormItemList(surveyForm.getId());
      // Items are handled in sorted order, so when several questions lack options the message
      // names the first of them.
      Collections.sort(itemList);
      if ((itemList != null) && (itemList.size() != 0)) {
        for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
          DFL2FormItemBean itemBean = itemList.get(iItemIdx);
          // Each field is enabled and saved inside the loop, before its option check. If a later
          // item fails that check, the fields enabled for earlier items stay enabled.
          itemBean.getFieldBean().setIsEnabled("1");
          this.dfl2DataService.saveOrUpdateFieldBean(itemBean.getFieldBean());

          // Only questions with an option namespace enter option handling; itemSave clears the
          // namespace for non-choice show types.
          if (itemBean.getFieldBean().getOptionNamespaceID() != null) {

            Survey2QuestionExtBean questionExt =
                this.survey2Service.getQuestionExtBeanByFieldID(itemBean.getFieldBean().getId());
            // Chooses where the options live. Namespace "0" means the options belong to this
            // field, so the query uses the field's own id with owner type "1". Any other
            // namespace, say X, holds shared options and is queried with field id 0, namespace X
            // and owner type "0". The search starts at parent "0".
            Long fieldID = Long.valueOf("0");
            String ownerType = "0";
            if ("0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
              fieldID = itemBean.getFieldBean().getId();
              ownerType = "1";
            }
            List<DFL2OptionBean> optionList =
                this.dfl2DataService.getAllChildOptionListByParentID("0", fieldID, itemBean
                    .getFieldBean().getOptionNamespaceID(), ownerType);

            // Only single-choice and multiple-choice questions must have options, and not when
            // their validate type is countryCode, provinceCN, cityCN or countyCN.
            if (((Survey2Constants.QUESTION_TYPE_SINGLE_OPTION.intValue() == questionExt
                .getQuestionType().intValue()) || (Survey2Constants.QUESTION_TYPE_MULTI_OPTION
                .intValue() == questionExt.getQuestionType().intValue()))
                && (!"countryCode".equals(itemBean.getFieldBean().getValidateType()))
                && (!"provinceCN".equals(itemBean.getFieldBean().getValidateType()))
                && (!"cityCN".equals(itemBean.getFieldBean().getValidateType()))
                && (!"countyCN".equals(itemBean.getFieldBean().getValidateType()))) {

              // An option question without options stops the whole enable with a message that
              // names the question in the request locale, and createSurveyTable is never called.
              if ((optionList == null) || (optionList.size() == 0)) {
                request.setAttribute("PAGE_ERROR_MESSAGE",
                    "题目:" + itemBean.getItemName(request.getLocale()) + ",没有选项,请添加选项后启动问卷.");
                return "error";
              }

              // Gives every option an extension row if it lacks one, with the same defaults
              // optionList and optionLoad use: type "1", not random, not exclusive.
              for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {

                Survey2OptionExtBean optionExt =
                    this.survey2Service.getOptionExtBean(itemBean.getFieldBean().getId(),
                        optionList.get(iOptIdx).getId());
                if (optionExt == null) {
                  optionExt = new Survey2OptionExtBean();
                  optionExt.setFieldID(itemBean.getFieldBean().getId());
                  optionExt.setOptionID(optionList.get(iOptIdx).getId());
                  optionExt.setOptionType("1");
                  optionExt.setIsRandom("0");
                  optionExt.setIsExclusive("0");
                  this.survey2Service.saveOrUpdateOptionExtBean(optionExt);
                }

              }
              // Reverse pass: any extension whose option can no longer be found under this field
              // id and namespace is deleted. Only extensions of existing options remain when the
              // table is created.
              List<Survey2OptionExtBean> optionExtList =
                  this.survey2Service.getOptionExtListByFieldID(itemBean.getFieldBean().getId());
              if ((optionExtList != null) && (optionExtList.size() > 0)) {
                for (int iOptExtIdx = 0; iOptExtIdx < optionExtList.size(); iOptExtIdx++) {
                  DFL2OptionBean currOption =
                      this.dfl2DataService.getOptionBean(fieldID, optionExtList.get(iOptExtIdx)
                          .getOptionID(), itemBean.getFieldBean().getOptionNamespaceID());
                  if (currOption == null) {
                    this.survey2Service.deleteOptionExtBean(optionExtList.get(iOptExtIdx));
                  }
                }
              }
            }
          }
        }
        // The sorted items are attached to the form bean, so createSurveyTable receives the
        // questions with their fields just enabled.
        surveyForm.setFormItemList(itemList);
        this.survey2Service.createSurveyTable(surveyForm);
        return "success";
      } else {
        request.setAttribute("PAGE_ERROR_MESSAGE", "问卷没有题目,无法启用!");
        return "error";
      }

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷停用.</p>
   * 
   * @return "success"或"error"
   */
  public String formDisable() throws Exception {

    // Disabling marks both the form and its table definition "0"; question fields and options are
    // not touched.
    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");

    try {

      if (Tools.isBlank(formID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }

      DFL2FormBean surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
      surveyForm.setIsEnabled("0");
      this.dfl2FormService.saveOrUpdateFormBean(surveyForm);

      DFL2TableBean tableBean = surveyForm.getTableBean();
      tableBean.setIsEnabled("0");
      this.dfl2DataService.saveOrUpdateTableBean(tableBean);

      return "success";

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷删除.</p>
   * 
   * @return "success"或"error"
   */
  public String formDelete() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");

    try {

      if (Tools.isBlank(formID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }

      // Removal is left entirely to deleteFormBean; this action only checks that formID is present
      // and numeric.
      this.dfl2FormService.deleteFormBean(Long.valueOf(formID));

      return "success";

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷复制加载.</p>
   * 
   * @return "success"或"error"
   */
  public String formCopy() throws Exception {

    // Prepares the copy page: loads the source form, localizes its name and exposes it as
    // formBean. Nothing is written.
    HttpServletRequest request = ServletActionContext.getRequest();
    String formID = request.getParameter("formID");

    try {

      if (Tools.isBlank(formID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }

      DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
      formBean.setFormName(formBean.getFormName(request.getLocale()));

      request.setAttribute("formBean", formBean);

      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>问卷复制.</p>
   * 
   * @return "success"或"error"
   */
  public String formCopySave() throws Exception {

    // Copies a survey under a new name. It creates a new table definition, form group, grant and
    // form, then clones every field of the old table along with its question extension and
    // options, then clones every form item. Jump rules and option display rules are copied only
    // when copy_opt includes "itemJump" or "optionShow".
    HttpServletRequest request = ServletActionContext.getRequest();
    AuthorToken authorToken =
        (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

    String oldFormID = request.getParameter("formID");
    String formName = request.getParameter("formName");
    // copy_opt may repeat; only the values "itemJump" and "optionShow" are looked for below.
    String[] copyProjectArr = request.getParameterValues("copy_opt");

    try {
      if (Tools.isBlank(oldFormID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }
      if (Tools.isBlank(formName)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formName" }));
        return "error";
      }
      DFL2FormBean oldFormBean = this.dfl2FormService.getFormBeanByID(Long.valueOf(oldFormID));
      // Covers a formID that parses but matches no form; it is reported with the
      // survey2.form.validateError.formNoExist message carrying the id.
      if (oldFormBean == null) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("survey2.form.validateError.formNoExist", new String[] { oldFormID }));
        return "error";
      }

      // 未勾选任何复制项时按空列表处理
      List<String> copyProjectList =
          (copyProjectArr != null) ? Arrays.asList(copyProjectArr) : Collections.<String>emptyList();

      // The table, group and grant are built as in formSave's add branch, but named from the
      // posted formName. That name is checked here only for blankness.
      String id = this.sequenceService.getNewSeq("DFL2_TABLE", Integer.valueOf(1).intValue());
      String tableCode =
          new StringBuilder(Survey2Constants.SURVEY2_DATA_TABLE_PREFIX).append(Integer.valueOf(id.substring(8)))
              .toString();
      String maxSeqNum =
          this.sequenceService.getColumnMaxValue("DFL2_TABLE", "SEQ_NUM", null);

      DFL2TableBean tableBean = new DFL2TableBean();
      tableBean.setId(Long.valueOf(id));
      tableBean.setCreateTime(new java.util.Date());
      tableBean.setCreateBy(authorToken.getUserID());
      tableBean.setUpdateTime(new java.util.Date());
      tableBean.setUpdateBy(authorToken.getUserID());
      tableBean.setIsEnabled("0");
      tableBean.setSeqNum(Integer.valueOf(maxSeqNum).intValue() + 1);
      tableBean.setTableCode(tableCode);
      tableBean.setTableName(formName);
      tableBean.setSeqName("SEQ_" + tableCode);
      tableBean.setSeqType("0");
      tableBean.setPkFormat(1);
      tableBean.setTableType("entity");
      this.dfl2DataService.saveOrUpdateTableBean(tableBean);
      tableBean.setTableName(tableBean.getTableName(), request.getLocale());

      id = this.sequenceService.getNewSeq("DFL2_FORM_GROUP", Integer.valueOf(1).intValue());
      maxSeqNum = this.sequenceService.getColumnMaxValue("DFL2_FORM_GROUP", "SEQ_NUM", null);

      DFL2FormGroupBean formGroupBean = new DFL2FormGroupBean();
      formGroupBean.setId(Long.valueOf(id));
      formGroupBean.setCreateTime(new java.util.Date());
      formGroupBean.setCreateBy(authorToken.getUserID());
      formGroupBean.setUpdateTime(new java.util.Date());
      formGroupBean.setUpdateBy(authorToken.getUserID());
      formGroupBean.setIsEnabled("0");
      formGroupBean.setSeqNum(Integer.valueOf(maxSeqNum).intValue() + 1);
      formGroupBean.setTableBean(tableBean);
      formGroupBean.setGroupName(formName);
      formGroupBean.setGroupType("custom");
      this.dfl2FormService.saveOrUpdateFormGroupBean(formGroupBean);
      formGroupBean.setGroupName(formGroupBean.getGroupName(), request.getLocale());

      this.accreditService.saveUserGrant(authorToken.getUserID(), formGroupBean.getId()
          .toString(), "formGroup");

      // The new form takes form type, display mode, columns and page size from the source. It
      // starts disabled with sequence 1, whatever the source's state.
      DFL2FormBean newFormBean = new DFL2FormBean();
      id = this.sequenceService.getNewSeq("DFL2_FORM", Integer.valueOf(1).intValue());
      newFormBean.setId(Long.valueOf(id));
      newFormBean.setCreateTime(new java.util.Date());
      newFormBean.setCreateBy(authorToken.getUserID());
      newFormBean.setUpdateTime(new java.util.Date());
      newFormBean.setUpdateBy(authorToken.getUserID());
      newFormBean.setIsEnabled("0");
      newFormBean.setSeqNum(Integer.valueOf(1));
      newFormBean.setFormGroupBean(formGroupBean);
      newFormBean.setTableBean(tableBean);
      newFormBean.setFormName(formName);
      newFormBean.setFormType(oldFormBean.getFormType());
      newFormBean.setResolveType(oldFormBean.getResolveType());
      newFormBean.setRowCols(oldFormBean.getRowCols());
      newFormBean.setPageSize(oldFormBean.getPageSize());
      this.dfl2FormService.saveOrUpdateFormBean(newFormBean);
      newFormBean.setFormName(newFormBean.getFormName(), request.getLocale());

      // newFieldMap maps each old field id to its clone and is the only link the item, jump and
      // display-rule copies use to redirect references. oldFieldOptionListMap keeps the options
      // found for each old field id, so the display-rule copy needs no second query.
      Map<Long, DFL2FieldBean> newFieldMap = new HashMap<Long, DFL2FieldBean>();
      Map<Long, List<DFL2OptionBean>> oldFieldOptionListMap =
          new HashMap<Long, List<DFL2OptionBean>>();
      // Fields read with the "1" filter are copied in sorted order. Each clone gets a fresh
      // DFL2_TABLE_FIELD id, new audit values and the new table; its other attributes come from
      // cloneMe.
      List<DFL2FieldBean> fieldList =
          this.dfl2DataService.getFieldList(oldFormBean.getTableBean().getId(), "1", null);
      Collections.sort(fieldList);
      if ((fieldList != null) && (fieldList.size() > 0)) {
        for (int iIdx = 0; iIdx < fieldList.size(); iIdx++) {
          DFL2FieldBean newFieldBean = fieldList.get(iIdx).cloneMe();
          id = this.sequenceService.getNewSeq("DFL2_TABLE_FIELD", Integer.valueOf(1).intValue());
          newFieldBean.setId(Long.valueOf(id));
          newFieldBean.setCreateTime(new java.util.Date());
          newFieldBean.setCreateBy(authorToken.getUserID());
          newFieldBean.setUpdateTime(new java.util.Date());
          newFieldBean.setUpdateBy(authorToken.getUserID());
          newFieldBean.setTableBean(tableBean);
          this.dfl2DataService.saveOrUpdateFieldBean(newFieldBean);
          newFieldBean.setFieldName(newFieldBean.getFieldName(), request.getLocale());
          newFieldMap.put(fieldList.get(iIdx).getId(), newFieldBean);

          // The clone of the key column becomes the new table's key field, and the table is saved
          // again at that point.
          if (Survey2Constants.SURVEY2_DATA_PK_COLUMN.equals(newFieldBean.getFieldCode())) {
            tableBean.setPkFieldID(newFieldBean.getId());
            this.dfl2DataService.saveOrUpdateTableBean(tableBean);
          }

          // The extension is fetched by the old field id, its field id is switched to the clone's,
          // and it is saved through saveOrUpdateQuestionExtBean.
          Survey2QuestionExtBean questionExt =
              this.survey2Service.getQuestionExtBeanByFieldID(fieldList.get(iIdx).getId());
          if (questionExt != null) {
            questionExt.setFieldID(newFieldBean.getId());
            this.survey2Service.saveOrUpdateQuestionExtBean(questionExt);
          }

          // 处理题目的选项数据
          List<DFL2OptionBean> optionList = null;
          // This is the same choice as in formEnable. Field-owned options (namespace "0") are read
          // by the old field id with owner "1", and a shared namespace is read with field id 0 and
          // owner "0". A field with no namespace leaves the list null.
          if ("0".equals(fieldList.get(iIdx).getOptionNamespaceID())) {
            optionList =
                this.dfl2DataService.getAllChildOptionListByParentID("0", fieldList.get(iIdx)
                    .getId(), "0", "1");
          } else if (!Tools.isBlank(fieldList.get(iIdx).getOptionNamespaceID())) {
            optionList =
                this.dfl2DataService.getAllChildOptionListByParentID("0", Long.valueOf("0"),
                    fieldList.get(iIdx).getOptionNamespaceID(), "0");
          }
          oldFieldOptionListMap.put(fieldList.get(iIdx).getId(), optionList);
          if ((optionList != null) && (optionList.size() > 0)) {
            for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
              DFL2OptionBean optionBean = optionList.get(iOptIdx);
              // Only field-owned options are rewritten: their field id moves to the clone and they
              // are saved with new audit values under the same option id. Options from a shared
              // namespace are left unchanged.
              if ("0".equals(optionBean.getNamespaceID())) {
                optionBean.setCreateTime(new java.util.Date());
                optionBean.setCreateBy(authorToken.getUserID());
                optionBean.setUpdateTime(new java.util.Date());
                optionBean.setUpdateBy(authorToken.getUserID());
                optionBean.setFieldID(newFieldBean.getId());
                this.dfl2DataService.saveOrUpdateOptionBean(optionBean);
                optionBean.setOptionName(optionBean.getOptionName(), request.getLocale());
              }

              // Option extensions are keyed by field and option, so each one found under the old
              // field id is pointed at the clone.
              Survey2OptionExtBean optionExt =
                  this.survey2Service.getOptionExtBean(fieldList.get(iIdx).getId(), optionBean
                      .getId());
              if (optionExt != null) {
                optionExt.setFieldID(newFieldBean.getId());
                this.survey2Service.saveOrUpdateOptionExtBean(optionExt);
              }
            }
          }
        }
      }

      // Items are taken in the order returned, without sorting. Each clone gets a new id, the new
      // form and no class bean; its other attributes come from cloneMe.
      List<DFL2FormItemBean> formItemList = this.dfl2FormService.getFormItemList(oldFormBean.getId());
      if ((formItemList != null) && (formItemList.size() > 0)) {
        for (int iIdx = 0; iIdx < formItemList.size(); iIdx++) {
          DFL2FormItemBean newFormItemBean = formItemList.get(iIdx).cloneMe();
          id =
              this.sequenceService.getNewSeq("DFL2_FORM_ITEM", Integer.valueOf(1).intValue());
          newFormItemBean.setId(Long.valueOf(id));
          newFormItemBean.setCreateTime(new java.util.Date());
          newFormItemBean.setCreateBy(authorToken.getUserID());
          newFormItemBean.setUpdateTime(new java.util.Date());
          newFormItemBean.setUpdateBy(authorToken.getUserID());
          newFormItemBean.setFormBean(newFormBean);
          newFormItemBean.setClassBean(null); // 暂不支持
          this.dfl2FormService.saveOrUpdateFormItemBean(newFormItemBean);
          newFormItemBean.setItemName(newFormItemBean.getItemName(), request.getLocale());

          // The link list is read for the new item's id. When it is empty, one link is created
          // that joins the item to the clone of the source item's field.
          List<DFL2FormItemFieldBean> itemFieldList =
              this.dfl2FormService.getFormItemFieldList(newFormItemBean.getId());
          if ((itemFieldList == null) || (itemFieldList.size() == 0)) {
            DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();
            String itemFieldID =
                this.sequenceService.getNewSeq("DFL2_FORM_ITEM_FIELD", 1);
            itemFieldBean.setId(Long.valueOf(itemFieldID));
            itemFieldBean.setCreateTime(new java.util.Date());
            itemFieldBean.setCreateBy(authorToken.getUserID());
            itemFieldBean.setUpdateTime(new java.util.Date());
            itemFieldBean.setUpdateBy(authorToken.getUserID());
            itemFieldBean.setSeqNum(Integer.valueOf(1));
            itemFieldBean.setFormItemBean(newFormItemBean);
            itemFieldBean.setFieldBean(newFieldMap
                .get(formItemList.get(iIdx).getFieldBean().getId()));
            this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
          }

          // For each rule on the source item's field, the rule is saved under a new
          // SURVEY2_JUMP_CONFIG id, with its own field and target field translated through
          // newFieldMap.
          if (copyProjectList.contains("itemJump")) {

            List<Survey2JumpConfigBean> jumpConfigList =
                this.survey2Service.getJumpConfigList(formItemList
                    .get(iIdx).getFieldBean().getId());
            if ((jumpConfigList != null) && (jumpConfigList.size() > 0)) {
              for (int iJumpIdx = 0; iJumpIdx < jumpConfigList.size(); iJumpIdx++) {

                Survey2JumpConfigBean jumpConfig = jumpConfigList.get(iJumpIdx);

                // Conditions are read by the rule's old id before the rule object gets its new id;
                // after setId, a query by id would no longer reach them.
                List<Survey2JumpConditionsBean> jumpConditionList =
                    this.survey2Service.getJumpConditionListByRuleID(jumpConfig.getId());

                id = this.sequenceService.getNewSeq("SURVEY2_JUMP_CONFIG", Integer.valueOf(1)
                    .intValue());
                jumpConfig.setId(Long.valueOf(id));
                jumpConfig.setCreateTime(new java.util.Date());
                jumpConfig.setCreateBy(authorToken.getUserID());
                jumpConfig.setUpdateTime(new java.util.Date());
                jumpConfig.setUpdateBy(authorToken.getUserID());
                jumpConfig.setFieldID(newFieldMap.get(jumpConfig.getFieldID()).getId());
                // The target is translated only when it names a question; a null target,
                // SURVEY_FINISH_CODE or SURVEY_STOP_CODE is kept as is. Any other target must be a
                // copied field, otherwise the map returns null, the dereference throws, and the
                // action ends in "error" with the rows already written kept.
                if ((jumpConfig.getNextFieldID() != null)
                    && (!Survey2Constants.SURVEY_FINISH_CODE.equals(jumpConfig.getNextFieldID().toString()))
                    && (!Survey2Constants.SURVEY_STOP_CODE.equals(jumpConfig.getNextFieldID().toString()))) {
                  jumpConfig.setNextFieldID(newFieldMap.get(jumpConfig.getNextFieldID())
                      .getId());
                }
                this.survey2Service.saveOrUpdateJumpConfigBean(jumpConfig);

                if ((jumpConditionList != null) && (jumpConditionList.size() > 0)) {
                  for (int iCondIdx = 0; iCondIdx < jumpConditionList.size(); iCondIdx++) {

                    // Each condition gets a new id, is attached to the rule object that now
                    // carries the new id, and has its field translated under the same newFieldMap
                    // rule.
                    Survey2JumpConditionsBean jumpCondition =
                        jumpConditionList.get(iCondIdx);

                    id =
                        this.sequenceService.getNewSeq("SURVEY2_JUMP_CONDITIONS",
                            Integer.valueOf(1).intValue());
                    jumpCondition.setId(Long.valueOf(id));
                    jumpCondition.setCreateTime(new java.util.Date());
                    jumpCondition.setCreateBy(authorToken.getUserID());
                    jumpCondition.setUpdateTime(new java.util.Date());
                    jumpCondition.setUpdateBy(authorToken.getUserID());
                    jumpCondition.setConfigBean(jumpConfig);
                    jumpCondition.setFieldID(newFieldMap
                        .get(jumpCondition.getFieldID()).getId());
                    this.survey2Service.saveOrUpdateJumpConditionBean(jumpCondition);
                  }
                }
              }

            }

          }

          if (copyProjectList.contains("optionShow")) {

            // Display rules reuse the option lists remembered during the field copy, keyed by the
            // source item's field id. No new option query is needed after the field-owned options
            // were saved again under the clone.
            List<DFL2OptionBean> optionList =
                oldFieldOptionListMap.get(formItemList
                    .get(iIdx).getFieldBean().getId());
            if ((optionList != null) && (optionList.size() > 0)) {
              for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {

                DFL2OptionBean optionBean = optionList.get(iOptIdx);
                // A display rule is looked up per old field and option. Its conditions are read
                // before the rule id changes, as with jump rules. Rule and conditions are then
                // saved under new SURVEY2_OPTION_SHOW_CONFIG and SURVEY2_OPTION_SHOW_CONDITIONS
                // ids, with their fields translated.
                Survey2OptionShowConfigBean optionShowConfig =
                    this.survey2Service.getOptionShowConfigBean(formItemList
                        .get(iIdx).getFieldBean().getId(), optionBean.getId());
                if (optionShowConfig != null) {

                  List<Survey2OptionShowConditionsBean> optionShowConditionList =
                      this.survey2Service
                          .getOptionShowConditionListByRuleID(optionShowConfig.getId());

                  id = this.sequenceService.getNewSeq("SURVEY2_OPTION_SHOW_CONFIG", Integer
                      .valueOf(1).intValue());
                  optionShowConfig.setId(Long.valueOf(id));
                  optionShowConfig.setCreateTime(new java.util.Date());
                  optionShowConfig.setCreateBy(authorToken.getUserID());
                  optionShowConfig.setUpdateTime(new java.util.Date());
                  optionShowConfig.setUpdateBy(authorToken.getUserID());
                  optionShowConfig.setFieldID(newFieldMap.get(
                      optionShowConfig.getFieldID()).getId());
                  this.survey2Service.saveOrUpdateOptionShowConfigBean(optionShowConfig);

                  if ((optionShowConditionList != null) && (optionShowConditionList.size() > 0)) {
                    for (int iCondIdx = 0; iCondIdx < optionShowConditionList.size(); iCondIdx++) {

                      Survey2OptionShowConditionsBean showCondition =
                          optionShowConditionList.get(iCondIdx);

                      id =
                          this.sequenceService.getNewSeq("SURVEY2_OPTION_SHOW_CONDITIONS",
                              Integer.valueOf(1).intValue());
                      showCondition.setId(Long.valueOf(id));
                      showCondition.setCreateTime(new java.util.Date());
                      showCondition.setCreateBy(authorToken.getUserID());
                      showCondition.setUpdateTime(new java.util.Date());
                      showCondition.setUpdateBy(authorToken.getUserID());
                      showCondition.setConfigBean(optionShowConfig);
                      showCondition.setFieldID(newFieldMap.get(
                          showCondition.getFieldID()).getId());
                      this.survey2Service.saveOrUpdateOptionShowConditionBean(showCondition);
                    }
                  }
                }
              }
            }
          }

        }

      }

      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>验证题目对象的数据.</p>
   * 
   * @param itemBean 要校验的对象
   * @return 错误信息列表
   */
  public Map<String, String> validateItemBean(DFL2FormItemBean itemBean) throws Exception {

    // Checks a question together with its field and question extension, so the bean must carry a
    // field bean with an extension, as itemSave always arranges. Besides reporting errors, it
    // normalizes some values by question type, so the saved item can differ from what was posted.
    Map<String, String> errMessage = new HashMap<String, String>();

    // The name is trimmed and limited to 300 characters. itemSave later copies this same name onto
    // the field as its field name.
    if (Tools.isBlank(itemBean.getItemName())) {
      errMessage.put("itemName", getText("dfl2.common.validateError.notNull", new String[] { "题目名称" }));
    } else {
      itemBean.setItemName(itemBean.getItemName().trim());
      if (itemBean.getItemName().length() > 300) {
        errMessage.put(
            "itemName",
            getText("dfl2.common.validateError.maxLength", new String[] { "题目名称",
                "300" }));
      }
    }

    // A missing question type is reported here; itemSave sets it to null whenever the posted value
    // is blank.
    if (itemBean.getFieldBean().getQuestionExt().getQuestionType() == null) {
      errMessage.put("questionType",
          getText("dfl2.common.validateError.notNull", new String[] { "题目类型" }));
    }

    if (Tools.isBlank(itemBean.getFieldBean().getShowType())) {
      errMessage.put("showType",
          getText("dfl2.common.validateError.notNull", new String[] { "显示方式" }));
    } else {
      itemBean.getFieldBean().setShowType(itemBean.getFieldBean().getShowType().trim());
      if (itemBean.getFieldBean().getShowType().length() > 10) {
        errMessage.put(
            "showType",
            getText("dfl2.common.validateError.maxLength", new String[] { "显示方式",
                "10" }));
      }
    }

    if (Tools.isBlank(itemBean.getIsMandatory())) {
      errMessage.put("isMandatory",
          getText("dfl2.common.validateError.notNull", new String[] { "是否必答" }));
    } else {
      itemBean.setIsMandatory(itemBean.getIsMandatory().trim());
      if (itemBean.getIsMandatory().length() > 1) {
        errMessage.put(
            "isMandatory",
            getText("dfl2.common.validateError.maxLength", new String[] { "是否必答",
                "1" }));
      } else {
        // Normalization runs only after the length check passes: an end-language question posted
        // with "1" is saved with "0", and no message is added.
        if (Survey2Constants.QUESTION_TYPE_END_LANGUAGE.equals(itemBean.getFieldBean()
            .getQuestionExt().getQuestionType())) {
          itemBean.setIsMandatory("0");
        }
      }
    }

    if (!Tools.isBlank(itemBean.getBkColor())) {
      itemBean.setBkColor(itemBean.getBkColor().trim());
      if (itemBean.getBkColor().length() > 10) {
        errMessage.put("bkColor", getText("dfl2.common.validateError.maxLength", new String[] { "背景色",
            "10" }));
      }
    }

    // The row option count must be present. In edit mode itemSave keeps the stored value when the
    // parameter is blank; in add mode a blank parameter leaves it null.
    if (itemBean.getFieldBean().getQuestionExt().getRowOptionNum() == null) {
      errMessage.put("rowOptionNum", getText("dfl2.common.validateError.notNull",
          new String[] { "题目选项每行最大列" }));
    }

    if (Tools.isBlank(itemBean.getFieldBean().getQuestionExt().getIsRemarkRequire())) {
      errMessage.put("isRemarkRequire",
          getText("dfl2.common.validateError.notNull", new String[] { "是否显示备注" }));
    } else {
      itemBean.getFieldBean().getQuestionExt()
          .setIsRemarkRequire(itemBean.getFieldBean().getQuestionExt().getIsRemarkRequire().trim());
      if (itemBean.getFieldBean().getQuestionExt().getIsRemarkRequire().length() > 1) {
        errMessage.put(
            "isRemarkRequire",
            getText("dfl2.common.validateError.maxLength", new String[] { "是否显示备注",
                "1" }));
      } else {
        // Fill-blank and end-language questions never keep a remark flag: a valid value is
        // replaced by "0".
        if (Survey2Constants.QUESTION_TYPE_FILL_BLANK.equals(itemBean.getFieldBean()
            .getQuestionExt().getQuestionType())
            || Survey2Constants.QUESTION_TYPE_END_LANGUAGE.equals(itemBean.getFieldBean()
                .getQuestionExt().getQuestionType())) {
          itemBean.getFieldBean().getQuestionExt().setIsRemarkRequire("0");
        }
      }
    }

    // Answer validation applies only to fill-blank questions, and for every other type a valid
    // non-blank value is replaced by "0". itemSave already turns a blank parameter into "0", so
    // here only the length check and this reset run.
    if (!Tools.isBlank(itemBean.getFieldBean().getValidateType())) {
      itemBean.getFieldBean().setValidateType(itemBean.getFieldBean().getValidateType().trim());
      if (itemBean.getFieldBean().getValidateType().length() > 20) {
        errMessage.put(
            "validateType",
            getText("dfl2.common.validateError.maxLength", new String[] { "答案校验方式",
                "20" }));
      } else {
        if (!Survey2Constants.QUESTION_TYPE_FILL_BLANK.equals(itemBean.getFieldBean()
            .getQuestionExt().getQuestionType())) {
          itemBean.getFieldBean().setValidateType("0");
        }
      }
    }

    // Default value (100 characters), related questions (200) and help text (200) are optional.
    // Blank values pass unchanged; others are trimmed, then length-checked.
    if (!Tools.isBlank(itemBean.getFieldBean().getDefaultValue())) {
      itemBean.getFieldBean().setDefaultValue(itemBean.getFieldBean().getDefaultValue().trim());
      if (itemBean.getFieldBean().getDefaultValue().length() > 100) {
        errMessage.put("defaultValue", getText("dfl2.common.validateError.maxLength", new String[] {
            "默认值", "100" }));
      }
    }

    if (!Tools.isBlank(itemBean.getFieldBean().getQuestionExt().getRelaQuestions())) {
      itemBean.getFieldBean().getQuestionExt()
          .setRelaQuestions(itemBean.getFieldBean().getQuestionExt().getRelaQuestions().trim());
      if (itemBean.getFieldBean().getQuestionExt().getRelaQuestions().length() > 200) {
        errMessage.put(
            "relaQuestions",
            getText("dfl2.common.validateError.maxLength", new String[] { "关联显示题目",
                "200" }));
      }
    }

    if (!Tools.isBlank(itemBean.getRemark())) {
      itemBean.setRemark(itemBean.getRemark().trim());
      if (itemBean.getRemark().length() > 200) {
        errMessage.put("remark", getText("dfl2.common.validateError.maxLength", new String[] { "帮助信息",
            "200" }));
      }
    }
    return errMessage;
  }

  /**
   * <p>题目列表.</p>
   * 
   * @return "success"或"error"或"order"
   */
  public String itemList() throws Exception {

    // Lists a form's questions for the designer page or, when operFlag is "order", for the
    // reordering view. Both receive the same attributes.
    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");
    String operFlag = request.getParameter("operFlag");

    try {

      if (Tools.isBlank(formID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
        return "error";
      }

      DFL2FormBean surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));
      surveyForm.setFormName(surveyForm.getFormName(request.getLocale()));
      request.setAttribute("surveyForm", surveyForm);

      List<DFL2FormItemBean> surveyItemList =
          this.dfl2FormService.getFormItemList(surveyForm.getId());
      Collections.sort(surveyItemList);
      if ((surveyItemList != null) && (surveyItemList.size() > 0)) {
        for (int iIdx = 0; iIdx < surveyItemList.size(); iIdx++) {
          DFL2FormItemBean item = surveyItemList.get(iIdx);
          item.setItemName(item.getItemName(request.getLocale()));
          // The show type's label comes from parameter group "06"; a code with no parameter entry
          // is shown as the raw code.
          ParamBean param =
              SmartCRMAppContext.getAppContext().getParam("06",
                  item.getFieldBean().getShowType());
          if (param != null) {
            item.getFieldBean().setShowTypeDesc(param.getNodeName());
          } else {
            item.getFieldBean().setShowTypeDesc(item.getFieldBean().getShowType());
          }
          // The question type label is read from the key "survey2.question.type." plus the type,
          // so type 2 gives "survey2.question.type.2". A missing extension makes this throw, and
          // the list ends in "error".
          Survey2QuestionExtBean questionExt =
              this.survey2Service.getQuestionExtBeanByFieldID(item.getFieldBean().getId());
          questionExt.setQuestionTypeDesc(getText("survey2.question.type." + questionExt.getQuestionType()));
          item.getFieldBean().setQuestionExt(questionExt);
        }
      }

      request.setAttribute("surveyItemList", surveyItemList);

      if ("order".equals(operFlag)) {
        return "order";
      } else {
        return "success";
      }

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>题目加载.</p>
   * 
   * @return "success"或"error"或"detail"
   */
  public String itemLoad() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String formID = request.getParameter("formID");
    String itemID = request.getParameter("itemID");
    String operFlag = request.getParameter("operFlag");

    try {

      DFL2FormItemBean itemBean = null;
      // A new item is built in memory only, with mandatory "1", remark flag "0" and one option per
      // row. It is linked to the form, so the page can show the form's name.
      if ("add".equals(operFlag)) {

        if (Tools.isBlank(formID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
          return "error";
        }

        DFL2FormBean surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));

        Survey2QuestionExtBean questionExtBean = new Survey2QuestionExtBean();
        questionExtBean.setIsRemarkRequire("0");
        questionExtBean.setRowOptionNum(1);

        DFL2FieldBean fieldBean = new DFL2FieldBean();
        fieldBean.setQuestionExt(questionExtBean);

        itemBean = new DFL2FormItemBean();
        itemBean.setFormBean(surveyForm);
        itemBean.setIsMandatory("1");
        itemBean.setFieldBean(fieldBean);

      } else {

        if (Tools.isBlank(itemID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
          return "error";
        }

        // Edit mode loads the item and attaches its extension, which is stored separately and
        // keyed by field id.
        itemBean =
            this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
        itemBean.setItemName(itemBean.getItemName(request.getLocale()));

        Survey2QuestionExtBean questionExtBean =
            this.survey2Service.getQuestionExtBeanByFieldID(itemBean.getFieldBean().getId());
        itemBean.getFieldBean().setQuestionExt(questionExtBean);

      }
      itemBean.getFormBean().setFormName(itemBean.getFormBean().getFormName(request.getLocale()));

      request.setAttribute("itemBean", itemBean);
      // Show types come from parameter group "06" and validate types from group "07"; itemSave
      // sets the same attributes again when validation fails.
      List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");
      List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
      request.setAttribute("showTypeList", showTypeList);
      request.setAttribute("validateTypeList", validateTypeList);

      // Only one-by-one forms receive the list of the form's items, as relaItemList.
      if ("surveyOneByOne".equals(itemBean.getFormBean().getResolveType())) {
        List<DFL2FormItemBean> relaItemList =
            this.dfl2FormService.getFormItemList(itemBean.getFormBean().getId());
        Collections.sort(relaItemList);
        request.setAttribute("relaItemList", relaItemList);
      }

      if ("detail".equals(operFlag)) {
        return "detail";
      } else {
        return "success";
      }

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>题目保存.</p>
   * 
   * @return "success"或"input"或"error"
   */
  public String itemSave() throws Exception {

    // Saves a question. In add mode it also derives the field's code, length and sequence numbers
    // and sets the item's layout. In both modes it writes the field, the question extension and
    // the item, plus the item-field link for a new item; in add mode it deletes earlier rows when
    // a later write fails.
    HttpServletRequest request = ServletActionContext.getRequest();
    AuthorToken authorToken =
        (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

    String formID = request.getParameter("formID");
    String itemID = request.getParameter("itemID");
    String operFlag = request.getParameter("operFlag");

    try {

      DFL2FormItemBean itemBean = null;
      if ("add".equals(operFlag)) {
        if (Tools.isBlank(formID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "formID" }));
          return "error";
        }

        DFL2FormBean surveyForm = this.dfl2FormService.getFormBeanByID(Long.valueOf(formID));

        Survey2QuestionExtBean questionExtBean = new Survey2QuestionExtBean();

        DFL2FieldBean fieldBean = new DFL2FieldBean();
        fieldBean.setQuestionExt(questionExtBean);

        itemBean = new DFL2FormItemBean();
        itemBean.setFormBean(surveyForm);
        itemBean.setFieldBean(fieldBean);

      } else {

        if (Tools.isBlank(itemID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
          return "error";
        }

        itemBean =
            this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
        itemBean.setUpdateTime(new java.util.Date());
        itemBean.setUpdateBy(authorToken.getUserID());
        itemBean.setItemName(itemBean.getItemName(request.getLocale()));
        itemBean.getFieldBean().setUpdateTime(new java.util.Date());
        itemBean.getFieldBean().setUpdateBy(authorToken.getUserID());

        Survey2QuestionExtBean questionExtBean =
            this.survey2Service.getQuestionExtBeanByFieldID(itemBean.getFieldBean().getId());
        itemBean.getFieldBean().setQuestionExt(questionExtBean);
      }

      itemBean.setItemName(request.getParameter("itemName"));
      String questionType = request.getParameter("questionType");
      // A blank question type is stored as null so validateItemBean reports it. A non-numeric
      // value throws in Integer.valueOf and ends in "error" rather than "input".
      if (!Tools.isBlank(questionType)) {
        itemBean.getFieldBean().getQuestionExt().setQuestionType(Integer.valueOf(questionType));
      } else {
        itemBean.getFieldBean().getQuestionExt().setQuestionType((Integer) null);
      }
      itemBean.getFieldBean().setShowType(request.getParameter("showType"));
      itemBean.setShowType(itemBean.getFieldBean().getShowType());
      // The field's mandatory flag is reset to "0". Only the add branch later copies the item's
      // flag onto the field, so an edited question's field ends with "0" while the item holds the
      // posted value.
      itemBean.getFieldBean().setIsMandatory("0");
      itemBean.setIsMandatory(request.getParameter("isMandatory"));
      itemBean.setBkColor(request.getParameter("bkColor"));
      String rowOptionNum = request.getParameter("rowOptionNum");
      if (!Tools.isBlank(rowOptionNum)) {
        itemBean.getFieldBean().getQuestionExt().setRowOptionNum(Integer.valueOf(rowOptionNum));
      }
      itemBean.getFieldBean().getQuestionExt()
          .setIsRemarkRequire(request.getParameter("isRemarkRequire"));

      // A blank validate type becomes "0" before validation, the same value validateItemBean
      // forces for non-fill-blank questions.
      String validateType = request.getParameter("validateType");
      if (!Tools.isBlank(validateType)) {
        itemBean.getFieldBean().setValidateType(validateType);
      } else {
        itemBean.getFieldBean().setValidateType("0");
      }
      itemBean.getFieldBean().setDefaultValue(request.getParameter("defaultValue"));
      itemBean.getFieldBean().getQuestionExt()
          .setRelaQuestions(request.getParameter("relaQuestions"));
      itemBean.setRemark(request.getParameter("remark"));

      // Choice show types (radio, checkbox, select, tree) need an option namespace: one without
      // gets "0", meaning options owned by the field, and an existing shared namespace is kept.
      // Every other show type clears the namespace, so formEnable then skips option handling for
      // the question.
      if (("radio".equals(itemBean.getFieldBean().getShowType()))
          || ("checkbox".equals(itemBean.getFieldBean().getShowType()))
          || ("select".equals(itemBean.getFieldBean().getShowType()))
          || ("tree".equals(itemBean.getFieldBean().getShowType()))) {
        if (Tools.isBlank(itemBean.getFieldBean().getOptionNamespaceID())) {
          itemBean.getFieldBean().setOptionNamespaceID("0");
        }
      } else {
        itemBean.getFieldBean().setOptionNamespaceID(null);
      }

      // 验证表单数据
      Map<String, String> errMessage = validateItemBean(itemBean);
      // The error page needs the same lists itemLoad provides, so they are rebuilt before
      // returning "input"; nothing has been written yet.
      if ((errMessage != null) && (errMessage.size() > 0)) {

        request.setAttribute("errorList", errMessage);
        itemBean.getFormBean().setFormName(itemBean.getFormBean().getFormName(request.getLocale()));
        request.setAttribute("itemBean", itemBean);
        List<ParamBean> showTypeList = SmartCRMAppContext.getAppContext().getParams("06");
        List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
        request.setAttribute("showTypeList", showTypeList);
        request.setAttribute("validateTypeList", validateTypeList);

        if ("surveyOneByOne".equals(itemBean.getFormBean().getResolveType())) {
          List<DFL2FormItemBean> relaItemList =
              this.dfl2FormService.getFormItemList(itemBean.getFormBean().getId());
          Collections.sort(relaItemList);
          request.setAttribute("relaItemList", relaItemList);
        }
        return "input";
      }

      if ("add".equals(operFlag)) {
        // The field code is derived like the table code: a field id with "00000107" after its
        // eighth character gives SURVEY2_DATA_COLUMN_PREFIX followed by 107.
        String fieldID = this.sequenceService.getNewSeq("DFL2_TABLE_FIELD", 1);
        String fieldCode = Survey2Constants.SURVEY2_DATA_COLUMN_PREFIX + Integer.valueOf(fieldID.substring(8));

        // The field sequence is counted within this form's table through the TABLE_ID filter: a
        // highest SEQ_NUM of 4 gives 5, and a blank result gives 1. After formSave's key and task
        // fields, a new form's first question gets 3.
        String seqNum =
            this.sequenceService.getColumnMaxValue("DFL2_TABLE_FIELD", "SEQ_NUM", "TABLE_ID="
                + itemBean.getFormBean().getTableBean().getId());
        itemBean.getFieldBean().setId(Long.valueOf(fieldID));
        itemBean.getFieldBean().setCreateTime(new java.util.Date());
        itemBean.getFieldBean().setCreateBy(authorToken.getUserID());
        itemBean.getFieldBean().setUpdateTime(new java.util.Date());
        itemBean.getFieldBean().setUpdateBy(authorToken.getUserID());
        itemBean.getFieldBean().setIsEnabled("1");
        if(!Tools.isBlank(seqNum)){
        itemBean.getFieldBean().setSeqNum(Integer.valueOf(seqNum).intValue() + 1);
        }else{ 
        itemBean.getFieldBean().setSeqNum(Integer.valueOf(1));
        }
        itemBean.getFieldBean().setTableBean(itemBean.getFormBean().getTableBean());
        itemBean.getFieldBean().setFieldCode(fieldCode);
        itemBean.getFieldBean().setFieldName(itemBean.getItemName());
        itemBean.getFieldBean().setDataType("text");
        // The field length depends on the type: fill-blank answers use
        // QUESTION_LENGTH_Answer_DefaultLen, and every other type uses
        // QUESTION_LENGTH_Option_DefaultLen.
        Integer nMaxLen = Survey2Constants.QUESTION_LENGTH_Option_DefaultLen;
        if (Survey2Constants.QUESTION_TYPE_FILL_BLANK.equals(itemBean.getFieldBean()
            .getQuestionExt().getQuestionType())) {
          nMaxLen = Survey2Constants.QUESTION_LENGTH_Answer_DefaultLen;
        }
        itemBean.getFieldBean().setFieldLength(nMaxLen);
        itemBean.getFieldBean().setDecimalLength(Integer.valueOf(0));
        itemBean.getFieldBean().setIsMandatory(itemBean.getIsMandatory());
        itemBean.getFieldBean().setIsVirtual("0");

        // The extension is keyed by field id, so this id must be set before the extension is
        // saved; getQuestionExtBeanByFieldID finds it through that key later.
        itemBean.getFieldBean().getQuestionExt().setFieldID(itemBean.getFieldBean().getId());

        // The item sequence has no filter: it is one above the highest SEQ_NUM over all form
        // items, or 1 when that is blank.
        seqNum = this.sequenceService.getColumnMaxValue("DFL2_FORM_ITEM", "SEQ_NUM", null);
        itemBean.setCreateTime(new java.util.Date());
        itemBean.setCreateBy(authorToken.getUserID());
        itemBean.setUpdateTime(new java.util.Date());
        itemBean.setUpdateBy(authorToken.getUserID());
        if(!Tools.isBlank(seqNum)){
        itemBean.setSeqNum(Integer.valueOf(seqNum).intValue() + 1);
        }else{ 
        itemBean.setSeqNum(Integer.valueOf(1));
        }
        itemBean.setAccessType("write"); // 读写
        // Text-like inputs (text, textarea, date, datetime) get width 400 and choice inputs 200.
        // Every new item spans one column and one row, is writable and is of type "single".
        if (("text".equals(itemBean.getFieldBean().getShowType()))
            || ("textarea".equals(itemBean.getFieldBean().getShowType()))
            || ("date".equals(itemBean.getFieldBean().getShowType()))
            || ("datetime".equals(itemBean.getFieldBean().getShowType()))) {
          itemBean.setWidth(Integer.valueOf(400));
        } else {
          itemBean.setWidth(Integer.valueOf(200));
        }
        itemBean.setColSpan(Integer.valueOf(1));
        itemBean.setRowSpan(Integer.valueOf(1));
        itemBean.setItemType("single");
        itemBean.setShowType(itemBean.getFieldBean().getShowType());
      }
      // In both modes the field name follows the item name, so renaming a question renames its
      // field too.
      itemBean.getFieldBean().setFieldName(itemBean.getItemName());
      this.dfl2DataService.saveOrUpdateFieldBean(itemBean.getFieldBean());
      itemBean.getFieldBean().setFieldName(itemBean.getFieldBean().getFieldName(),
          request.getLocale());
      // Writes go in dependency order, field first, because the extension and the item refer to
      // it. Each later write has its own catch, so in add mode rows already written can be deleted
      // before returning "error". In edit mode a failure leaves earlier writes in place.
      try {
        this.survey2Service.saveOrUpdateQuestionExtBean(itemBean.getFieldBean().getQuestionExt());
      } catch (Exception ex) {
        if ("add".equals(operFlag)) {
          this.dfl2DataService.deleteFiledBean(itemBean.getFieldBean());
        }
        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
        return "error";
      }
      try {
        // If the item save fails, add mode deletes the field through deleteFiledBean; the
        // extension saved just before is not deleted here.
        this.dfl2FormService.saveOrUpdateFormItemBean(itemBean);
        itemBean.setItemName(itemBean.getItemName(), request.getLocale());
      } catch (Exception ex) {
        if ("add".equals(operFlag)) {
          this.dfl2DataService.deleteFiledBean(itemBean.getFieldBean());
        }
        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
        return "error";
      }
      // Only new items need the item-field link. If it cannot be saved, both the item and the
      // field are deleted.
      if ("add".equals(operFlag)) {
        try {
          DFL2FormItemFieldBean itemFieldBean = new DFL2FormItemFieldBean();
          itemFieldBean.setCreateTime(new java.util.Date());
          itemFieldBean.setCreateBy(authorToken.getUserID());
          itemFieldBean.setUpdateTime(new java.util.Date());
          itemFieldBean.setUpdateBy(authorToken.getUserID());
          itemFieldBean.setSeqNum(Integer.valueOf(1));
          itemFieldBean.setFormItemBean(itemBean);
          itemFieldBean.setFieldBean(itemBean.getFieldBean());

          this.dfl2FormService.saveOrUpdateFormItemFieldBean(itemFieldBean);
        } catch (Exception ex) {

          this.dfl2FormService.deleteFormItemBean(itemBean);
          this.dfl2DataService.deleteFiledBean(itemBean.getFieldBean());
          request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
          return "error";
        }
      }
      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>题目删除.</p>
   * 
   * @return "success"或"error"
   */
  public String itemDelete() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      // A missing item is not an error: the action still returns "success" and does nothing. When
      // the item exists, it is deleted before its field.
      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
      if (itemBean != null) {
        this.dfl2FormService.deleteFormItemBean(itemBean);
      }

      if ((itemBean != null) && (itemBean.getFieldBean() != null)) {
        this.dfl2DataService.deleteFiledBean(itemBean.getFieldBean());
      }
      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * Passes the posted itemOrder values unchanged to orderFormItems, which defines their format.
   * With no values there is nothing to reorder, and the action returns "success".
   */
  public String itemsOrderSave() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String[] itemOrder = request.getParameterValues("itemOrder");

    try {

      if ((itemOrder != null) && (itemOrder.length > 0)) {
        this.dfl2FormService.orderFormItems(itemOrder);
      }
      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>校验选项对象的数据.</p>
   * 
   * @param optionBean 要校验的对象
   * @return 错误信息列表
   */
  public Map<String, String> validateOptionBean(DFL2OptionBean optionBean, String oldOptionID,
      Integer questionType) throws Exception {

    // Checks an option and its extension before optionSave writes them. The bean must carry an
    // extension, and questionType must be non-null because it is unboxed below. operFlag is read
    // from the current request, so this only works during a request.
    Map<String, String> errMessage = new HashMap<String, String>();
    HttpServletRequest request = ServletActionContext.getRequest();
    String operFlag = request.getParameter("operFlag");

    if (Tools.isBlank(optionBean.getId())) {
      errMessage.put("optionID", getText("dfl2.common.validateError.notNull", new String[] { "选项代码" }));
    } else {
      optionBean.setId(optionBean.getId().trim());

      if (optionBean.getId().length() > 32) {
        errMessage.put(
            "optionID",
            getText("dfl2.common.validateError.maxLength", new String[] { "选项代码",
                "32" }));
      } else {

        // The id may hold only word characters, so "opt_1" passes while "opt-1" and "a:b" fail.
        // This keeps ids free of the ':' that optionsOrderSave splits on.
        Pattern pattern = Pattern.compile("^\\w+$");
        Matcher matcher = pattern.matcher(optionBean.getId());
        if (!matcher.matches()) {
          errMessage.put("optionID", getText("dfl2.option.validateError.optionID.expr"));
        }
      }
    }

    // A parent id is required even at the top level, where it is "0"; optionSave turns a blank
    // parentID parameter into that default.
    if (Tools.isBlank(optionBean.getParentID())) {
      errMessage.put("parentID",
          getText("dfl2.common.validateError.notNull", new String[] { getText("dfl2.option.parentName") }));
    } else {
      optionBean.setParentID(optionBean.getParentID().trim());
      if (optionBean.getParentID().length() > 62) {
        errMessage.put(
            "parentID",
            getText("dfl2.common.validateError.maxLength", new String[] {
                getText("dfl2.option.parentName"), "62" }));
      }
    }

    if (optionBean.getFieldID() == null) {
      errMessage.put("fieldID", getText("dfl2.common.validateError.notNull", new String[] { getText("dfl2.field") }));
    }

    // The duplicate check runs only when id, parent and field have passed, so a malformed id never
    // reaches the lookup. In add mode any existing id is refused. In edit mode the id is refused
    // only when the option found differs from oldOptionID, so an option may keep its own id.
    if (errMessage.size() == 0) {
      DFL2OptionBean newOption =
          this.dfl2DataService.getOptionBean(optionBean.getFieldID(), optionBean.getId(),
              optionBean.getNamespaceID());

      if (newOption != null) {
        if ("add".equals(operFlag)) {
          errMessage.put("optionID", getText("dfl2.option.validateError.optionID.exist"));
        } else {
          if (!newOption.getId().equals(oldOptionID)) {
            errMessage.put("optionID", getText("dfl2.option.validateError.optionID.exist"));
          }
        }
      }
    }

    if (Tools.isBlank(optionBean.getOptionName())) {
      errMessage.put("optionName", getText("dfl2.common.validateError.notNull", new String[] { "选项名称" }));
    } else {
      optionBean.setOptionName(optionBean.getOptionName().trim());
      if (optionBean.getOptionName().length() > 64) {
        errMessage.put("optionName", getText("dfl2.common.validateError.maxLength", new String[] { "选项名称",
            "64" }));
      }
    }

    if (Tools.isBlank(optionBean.getOptionExt().getOptionType())) {
      errMessage.put("optionType", getText("dfl2.common.validateError.notNull", new String[] { "选项类型" }));
    } else {
      optionBean.getOptionExt().setOptionType(optionBean.getOptionExt().getOptionType().trim());
      if (optionBean.getOptionExt().getOptionType().length() > 1) {
        errMessage.put("optionType", getText("dfl2.common.validateError.maxLength", new String[] { "选项类型",
            "1" }));
      }
    }

    // The validate type is kept only for option types other than "1"; an option of type "1" loses
    // any posted value.
    if (!Tools.isBlank(optionBean.getOptionExt().getValidateType())) {
      optionBean.getOptionExt().setValidateType(optionBean.getOptionExt().getValidateType().trim());
      if ("1".equals(optionBean.getOptionExt().getOptionType())) {
        optionBean.getOptionExt().setValidateType(null);
      }
    }

    if (Tools.isBlank(optionBean.getOptionExt().getIsRandom())) {
      errMessage.put("isRandom", getText("dfl2.common.validateError.notNull", new String[] { "顺序是否随机" }));
    } else {
      optionBean.getOptionExt().setIsRandom(optionBean.getOptionExt().getIsRandom().trim());
      if (optionBean.getOptionExt().getIsRandom().length() > 1) {
        errMessage.put("isRandom", getText("dfl2.common.validateError.maxLength", new String[] { "顺序是否随机",
            "1" }));
      }
    }

    // Exclusivity applies only to multiple-choice questions. For any other type the flag is forced
    // to "0" before its own checks, so those checks always pass.
    if (Survey2Constants.QUESTION_TYPE_MULTI_OPTION.intValue() != questionType.intValue()) {
      optionBean.getOptionExt().setIsExclusive("0");
    }

    if (Tools.isBlank(optionBean.getOptionExt().getIsExclusive())) {
      errMessage.put("isExclusive", getText("dfl2.common.validateError.notNull", new String[] { "是否排他" }));
    } else {
      optionBean.getOptionExt().setIsExclusive(optionBean.getOptionExt().getIsExclusive().trim());
      if (optionBean.getOptionExt().getIsExclusive().length() > 1) {
        errMessage.put("isExclusive", getText("dfl2.common.validateError.maxLength", new String[] { "是否排他",
            "1" }));
      }
    }

    // An exclusive option must list the options it excludes, up to 200 characters; a non-exclusive
    // option has that list cleared.
    if ("1".equals(optionBean.getOptionExt().getIsExclusive())) {
      if (Tools.isBlank(optionBean.getOptionExt().getExclusiveOptions())) {
        errMessage.put("exclusiveOptions", getText("dfl2.common.validateError.notNull", new String[] {
            "排除选项" }));
      } else {
        optionBean.getOptionExt().setExclusiveOptions(optionBean.getOptionExt().getExclusiveOptions().trim());
        if (optionBean.getOptionExt().getExclusiveOptions().length() > 200) {
          errMessage.put("exclusiveOptions", getText("dfl2.common.validateError.maxLength",
              new String[] { "排除选项", "200" }));
        }
      }
    } else {
      optionBean.getOptionExt().setExclusiveOptions(null);
    }
    // A missing seqNum is reported; in add mode optionSave leaves it null when the parameter is
    // blank.
    if (optionBean.getSeqNum() == null) {
      errMessage.put("seqNum", getText("dfl2.common.validateError.notNull", new String[] { getText("dfl2.common.seqNum") }));
    } else {
      if (!Tools.validateLong(String.valueOf(optionBean.getSeqNum()))) {
        errMessage.put("seqNum", getText("dfl2.common.validateError.mustNumber", new String[] { getText("dfl2.common.seqNum") }));
      }
    }

    return errMessage;
  }

  /**
   * <p>选项列表.</p>
   * 
   * @return "success"或"error"或"order"
   */
  public String optionList() throws Exception {

    // Lists the options one level below parentID, with "0" as the top level, and creates default
    // extensions for options that have none. For tree questions it also loads the option whose id
    // is parentID and that option's own parent.
    HttpServletRequest request = ServletActionContext.getRequest();

    String operFlag = request.getParameter("operFlag");
    String itemID = request.getParameter("itemID");
    String parentID = request.getParameter("parentID");

    if (Tools.isBlank(parentID)) {
      parentID = "0";
    }

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
      itemBean.setItemName(itemBean.getItemName(request.getLocale()));
      request.setAttribute("itemBean", itemBean);

      List<DFL2OptionBean> childOptionBeanList = null;
      // optionFieldID is the field id used to find options: the question's own field id for
      // field-owned options and 0 for a shared namespace. It stays the field id when the question
      // has no namespace; then no list is read and null is exposed.
      Long optionFieldID = itemBean.getFieldBean().getId();
      if ("0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        childOptionBeanList =
            this.dfl2DataService.getOptionList(parentID, itemBean.getFieldBean().getId(), "0",
                "1", null, null);
      } else if (!Tools.isBlank(itemBean.getFieldBean().getOptionNamespaceID())) {
        childOptionBeanList =
            this.dfl2DataService.getOptionList(parentID, Long.valueOf("0"), itemBean
                .getFieldBean().getOptionNamespaceID(), "0", null, null);
        optionFieldID = Long.valueOf("0");
      }
      if ((childOptionBeanList != null) && (childOptionBeanList.size() > 0)) {
        Collections.sort(childOptionBeanList);
        for (int iOptIdx = 0; iOptIdx < childOptionBeanList.size(); iOptIdx++) {
          DFL2OptionBean optionBean = childOptionBeanList.get(iOptIdx);
          optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
          optionBean.setFieldBean(itemBean.getFieldBean());

          // Listing also writes: an option without an extension gets a default one saved here. The
          // type label comes from "survey2.option.type." plus the type, so the default gives
          // "survey2.option.type.1".
          Survey2OptionExtBean optionExt =
              this.survey2Service.getOptionExtBean(itemBean.getFieldBean().getId(), optionBean
                  .getId());
          if (optionExt == null) {
            optionExt = new Survey2OptionExtBean();
            optionExt.setFieldID(itemBean.getFieldBean().getId());
            optionExt.setOptionID(optionBean.getId());
            optionExt.setOptionType("1");
            optionExt.setIsRandom("0");
            optionExt.setIsExclusive("0");
            this.survey2Service.saveOrUpdateOptionExtBean(optionExt);
          }
          optionExt.setOptionTypeDesc(getText("survey2.option.type." + optionExt.getOptionType()));
          optionBean.setOptionExt(optionExt);
        }
      }

      request.setAttribute("childOptionBeanList", childOptionBeanList);

      // For trees, the option whose id is parentID and that option's parent are looked up with the
      // same lookup id. When no option has the id parentID, both stay null.
      if ("tree".equals(itemBean.getFieldBean().getShowType())) {
        DFL2OptionBean optionBean =
            this.dfl2DataService.getOptionBean(optionFieldID, parentID, itemBean.getFieldBean()
                .getOptionNamespaceID());
        DFL2OptionBean parentOptionBean = null;
        if (optionBean != null) {
          optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
          parentOptionBean =
              this.dfl2DataService.getOptionBean(optionFieldID, optionBean.getParentID(),
                  itemBean.getFieldBean().getOptionNamespaceID());
        }
        if (parentOptionBean != null) {
          parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
        }
        request.setAttribute("optionBean", optionBean);
        request.setAttribute("parentOptionBean", parentOptionBean);
      }

      if ("order".equals(operFlag)) {
        return "order";
      } else {
        return "success";
      }

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }

  }

  /**
   * <p>选项加载.</p>
   * 
   * @return "success"或"error"或"detail"
   */
  public String optionLoad() throws Exception {

    // Prepares the option form. It supplies either a new option with a generated id and the next
    // sequence number, or an existing option with its extension. It also supplies the parent
    // option, the validate types, and the options at the same level for choosing excluded options.
    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");
    String parentID = request.getParameter("parentID");
    String optionID = request.getParameter("optionID");
    String operFlag = request.getParameter("operFlag");

    if (Tools.isBlank(parentID)) {
      parentID = "0";
    }

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
      itemBean.setItemName(itemBean.getItemName(request.getLocale()));
      Survey2QuestionExtBean questionExtBean =
          this.survey2Service.getQuestionExtBeanByFieldID(itemBean.getFieldBean().getId());
      itemBean.getFieldBean().setQuestionExt(questionExtBean);
      request.setAttribute("itemBean", itemBean);

      Long optionFieldID = itemBean.getFieldBean().getId();
      // Any namespace other than "0", including none, means options are looked up under field id
      // 0.
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      DFL2OptionBean optionBean = null;
      Survey2OptionExtBean optionExt = null;
      if ("add".equals(operFlag)) {

        // getNewOptionID proposes the id shown for a new option. The user may change it, and
        // validateOptionBean checks that it is unique on save.
        optionID =
            this.dfl2DataService.getNewOptionID(itemBean.getFieldBean().getId(), parentID,
                itemBean.getFieldBean().getOptionNamespaceID());

        // A new option goes after the last one at its level: the maximum SEQ_NUM for this parent,
        // field and namespace plus one, so options numbered 1 to 3 give 4. A blank maximum keeps
        // 1. With a parentID of A'B, the condition reads PARENT_ID='A''B'.
        Integer seqNum = Integer.valueOf(1);
        // 单引号转义后拼入查询条件
        String limitsExpr =
            "PARENT_ID='" + parentID.replace("'", "''") + "' AND FIELD_ID=" + optionFieldID + " AND NAMESPACE_ID='"
                + itemBean.getFieldBean().getOptionNamespaceID() + "'";
        
        String maxSeqNum =
            this.sequenceService.getColumnMaxValue("DFL2_TABLE_FIELD_OPTION", "SEQ_NUM",
                limitsExpr);
        if (!Tools.isBlank(maxSeqNum)) {
          seqNum = Integer.valueOf(maxSeqNum).intValue() + 1;
        }

        optionBean = new DFL2OptionBean();
        optionBean.setId(optionID);
        optionBean.setFieldID(itemBean.getFieldBean().getId());
        optionBean.setSeqNum(seqNum);
        optionBean.setParentID(parentID);

        optionExt = new Survey2OptionExtBean();
        optionExt.setFieldID(itemBean.getFieldBean().getId());
        optionExt.setOptionID(optionID);
        optionExt.setOptionType("1");
        optionExt.setIsRandom("0");
        optionExt.setIsExclusive("0");

      } else {

        if (Tools.isBlank(optionID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "optionID" }));
          return "error";
        }

        // Edit mode loads the option by optionID and, as in optionList, saves a default extension
        // for it if it has none. An unknown optionID leaves optionBean null, the next step throws,
        // and the action ends in "error".
        optionBean =
            this.dfl2DataService.getOptionBean(optionFieldID, optionID, itemBean.getFieldBean()
                .getOptionNamespaceID());
        if (optionBean != null) {
          optionBean.setOptionName(optionBean.getOptionName(request.getLocale()));
          optionExt =
              this.survey2Service.getOptionExtBean(itemBean.getFieldBean().getId(), optionBean
                  .getId());
          if (optionExt == null) {
            optionExt = new Survey2OptionExtBean();
            optionExt.setFieldID(itemBean.getFieldBean().getId());
            optionExt.setOptionID(optionBean.getId());
            optionExt.setOptionType("1");
            optionExt.setIsRandom("0");
            optionExt.setIsExclusive("0");
            this.survey2Service.saveOrUpdateOptionExtBean(optionExt);
          }
        }
      }

      optionBean.setOptionExt(optionExt);
      request.setAttribute("optionBean", optionBean);
      // oldOptionID records the id as loaded, so optionSave can tell a change of id from an edit
      // in place.
      request.setAttribute("oldOptionID", optionBean.getId());

      DFL2OptionBean parentOptionBean =
          this.dfl2DataService.getOptionBean(optionFieldID, parentID, itemBean.getFieldBean()
              .getOptionNamespaceID());
      if (parentOptionBean != null) {
        parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
      }
      request.setAttribute("parentOptionBean", parentOptionBean);

      List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
      request.setAttribute("validateTypeList", validateTypeList);

      // The candidates for excluded options are the options under the same parent: owner type "0"
      // when they live in a shared namespace (field id 0), and "1" when they belong to the field.
      List<DFL2OptionBean> exclusiveOptionList = null;
      if ("0".equals(String.valueOf(optionFieldID))) {
        exclusiveOptionList =
            this.dfl2DataService.getOptionList(parentID, optionFieldID, itemBean.getFieldBean()
                .getOptionNamespaceID(), "0", null, null);
      } else {
        exclusiveOptionList =
            this.dfl2DataService.getOptionList(parentID, optionFieldID, itemBean.getFieldBean()
                .getOptionNamespaceID(), "1", null, null);
      }

      if ((exclusiveOptionList != null) && (exclusiveOptionList.size() > 0)) {

        Collections.sort(exclusiveOptionList);

        for (int iIdx = 0; iIdx < exclusiveOptionList.size(); iIdx++) {
          DFL2OptionBean exclusiveOption = exclusiveOptionList.get(iIdx);
          exclusiveOption.setOptionName(exclusiveOption.getOptionName(request.getLocale()));
        }
      }
      request.setAttribute("exclusiveOptionList", exclusiveOptionList);

      if ("detail".equals(operFlag)) {
        return "detail";
      } else {
        return "success";
      }
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>选项保存.</p>
   * 
   * @return "success"或"input"或"error"
   */
  public String optionSave() throws Exception {

    // Saves an option and its extension. When the posted optionID differs from oldOptionID, the
    // option is saved under the new id and the old one is deleted; this is how an option id gets
    // renamed.
    HttpServletRequest request = ServletActionContext.getRequest();
    AuthorToken authorToken =
        (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

    String itemID = request.getParameter("itemID");
    String parentID = request.getParameter("parentID");
    String oldOptionID = request.getParameter("oldOptionID");
    String operFlag = request.getParameter("operFlag");

    if (Tools.isBlank(parentID)) {
      parentID = "0";
    }

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
      itemBean.setItemName(itemBean.getItemName(request.getLocale()));
      Survey2QuestionExtBean questionExtBean =
          this.survey2Service.getQuestionExtBeanByFieldID(itemBean.getFieldBean().getId());
      itemBean.getFieldBean().setQuestionExt(questionExtBean);
      request.setAttribute("itemBean", itemBean);

      Long optionFieldID = itemBean.getFieldBean().getId();
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      DFL2OptionBean optionBean = null;
      Survey2OptionExtBean optionExt = null;
      if ("add".equals(operFlag)) {

        // A new option belongs to the question's field and namespace, is enabled and has owner
        // type "1". Its extension starts with only the field id; the rest comes from the posted
        // values.
        optionBean = new DFL2OptionBean();
        optionBean.setCreateTime(new java.util.Date());
        optionBean.setCreateBy(authorToken.getUserID());
        optionBean.setUpdateTime(new java.util.Date());
        optionBean.setUpdateBy(authorToken.getUserID());
        optionBean.setFieldID(itemBean.getFieldBean().getId());
        optionBean.setNamespaceID(itemBean.getFieldBean().getOptionNamespaceID());
        optionBean.setParentID(parentID);
        optionBean.setIsEnabled("1");
        optionBean.setOwnerType("1");

        optionExt = new Survey2OptionExtBean();
        optionExt.setFieldID(itemBean.getFieldBean().getId());

      } else {
        if (Tools.isBlank(oldOptionID)) {
          request.setAttribute("PAGE_ERROR_MESSAGE",
              getText("dfl2.common.validateError.paramNotNull", new String[] { "oldOptionID" }));

          return "error";
        }

        // Edit mode loads the option and its extension by oldOptionID rather than the posted id,
        // because the posted id may be a new one.
        optionBean =
            this.dfl2DataService.getOptionBean(optionFieldID, oldOptionID, itemBean
                .getFieldBean().getOptionNamespaceID());
        optionBean.setUpdateTime(new java.util.Date());
        optionBean.setUpdateBy(authorToken.getUserID());

        optionExt =
            this.survey2Service.getOptionExtBean(itemBean.getFieldBean().getId(), oldOptionID);
      }

      optionBean.setOptionExt(optionExt);

      // The posted id replaces the loaded one. seqNum is replaced only when posted, so an edit
      // without it keeps the stored number.
      optionBean.setId(request.getParameter("optionID"));
      optionBean.setOptionName(request.getParameter("optionName"));
      String seqNum = request.getParameter("seqNum");
      if (!Tools.isBlank(seqNum)) {
        optionBean.setSeqNum(Integer.valueOf(seqNum));
      }

      optionBean.getOptionExt().setOptionType(request.getParameter("optionType"));
      optionBean.getOptionExt().setValidateType(request.getParameter("validateType"));
      optionBean.getOptionExt().setIsRandom(request.getParameter("isRandom"));
      optionBean.getOptionExt().setIsExclusive(request.getParameter("isExclusive"));
      optionBean.getOptionExt().setExclusiveOptions(request.getParameter("exclusiveOptions"));

      // 验证表单数据
      Map<String, String> errMessage =
          validateOptionBean(optionBean, oldOptionID, itemBean.getFieldBean().getQuestionExt()
              .getQuestionType());
      // The error page receives the parent option, validate types and same-level options that
      // optionLoad supplies. It also gets the posted bean and the original oldOptionID, so a
      // retried save still knows the old id.
      if ((errMessage != null) && (errMessage.size() > 0)) {

        request.setAttribute("errorList", errMessage);
        request.setAttribute("optionBean", optionBean);
        request.setAttribute("oldOptionID", oldOptionID);

        DFL2OptionBean parentOptionBean =
            this.dfl2DataService.getOptionBean(optionFieldID, parentID, itemBean.getFieldBean()
                .getOptionNamespaceID());
        if (parentOptionBean != null) {
          parentOptionBean.setOptionName(parentOptionBean.getOptionName(request.getLocale()));
        }
        request.setAttribute("parentOptionBean", parentOptionBean);

        List<ParamBean> validateTypeList = SmartCRMAppContext.getAppContext().getParams("07");
        request.setAttribute("validateTypeList", validateTypeList);

        List<DFL2OptionBean> exclusiveOptionList = null;
        if ("0".equals(String.valueOf(optionFieldID))) {
          exclusiveOptionList =
              this.dfl2DataService.getOptionList(parentID, optionFieldID, itemBean.getFieldBean()
                  .getOptionNamespaceID(), "0", null, null);
        } else {
          exclusiveOptionList =
              this.dfl2DataService.getOptionList(parentID, optionFieldID, itemBean.getFieldBean()
                  .getOptionNamespaceID(), "1", null, null);
        }

        if ((exclusiveOptionList != null) && (exclusiveOptionList.size() > 0)) {

          Collections.sort(exclusiveOptionList);

          for (int iIdx = 0; iIdx < exclusiveOptionList.size(); iIdx++) {
            DFL2OptionBean exclusiveOption = exclusiveOptionList.get(iIdx);
            exclusiveOption.setOptionName(exclusiveOption.getOptionName(request.getLocale()));
          }
        }
        request.setAttribute("exclusiveOptionList", exclusiveOptionList);

        return "input";
      }

      // The option is saved before the extension, and the extension's option id is taken from the
      // option just saved, so after a rename it points at the new id.
      this.dfl2DataService.saveOrUpdateOptionBean(optionBean);
      optionBean.setOptionName(optionBean.getOptionName(), request.getLocale());
      optionBean.getOptionExt().setOptionID(optionBean.getId());
      this.survey2Service.saveOrUpdateOptionExtBean(optionBean.getOptionExt());
      // Rename example: with oldOptionID "A1" and optionID "A2", "A2" is saved and its extension
      // names "A2". Then "A1" is removed, through deleteChildOptions for tree questions and
      // deleteOptionBean otherwise, and the field's extensions under "A1" are removed through
      // deleteChildOptionExts.
      if (!Tools.isBlank(oldOptionID) && !oldOptionID.equals(optionBean.getId())) {

        if ("tree".equals(itemBean.getFieldBean().getShowType())) {
          this.dfl2DataService.deleteChildOptions(optionFieldID, oldOptionID, itemBean
              .getFieldBean().getOptionNamespaceID());
        } else {
          this.dfl2DataService.deleteOptionBean(optionFieldID, oldOptionID, itemBean
              .getFieldBean().getOptionNamespaceID());
        }

        this.survey2Service.deleteChildOptionExts(itemBean.getFieldBean().getId(), oldOptionID);
      }
      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>选项删除.</p>
   * 
   * @return "success"或"error"
   */
  public String optionDelete() throws Exception {

    // Deletes one option. Tree questions go through deleteChildOptions and others through
    // deleteOptionBean, both with the lookup field id. Extensions are then removed with the
    // question's own field id, which differs from the lookup id for shared namespaces.
    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");
    String optionID = request.getParameter("optionID");

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

      Long optionFieldID = itemBean.getFieldBean().getId();
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      if (Tools.isBlank(optionID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("common.validate.error.paramNotNull", new String[] { "optionID" }));
        return "error";
      }

      if ("tree".equals(itemBean.getFieldBean().getShowType())) {
        this.dfl2DataService.deleteChildOptions(optionFieldID, optionID, itemBean.getFieldBean()
            .getOptionNamespaceID());
      } else {
        this.dfl2DataService.deleteOptionBean(optionFieldID, optionID, itemBean.getFieldBean()
            .getOptionNamespaceID());
      }

      this.survey2Service.deleteChildOptionExts(itemBean.getFieldBean().getId(), optionID);

      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>选项启用.</p>
   * 
   * @return "success"或"error"
   */
  public String optionEnable() throws Exception {

    // Sets the option's enabled flag to "1" and saves it. An unknown optionID leaves the bean
    // null, and the action ends in "error".
    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");
    String optionID = request.getParameter("optionID");

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

      Long optionFieldID = itemBean.getFieldBean().getId();
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      if (Tools.isBlank(optionID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("common.validate.error.paramNotNull", new String[] { "optionID" }));
        return "error";
      }

      DFL2OptionBean optionBean =
          this.dfl2DataService.getOptionBean(optionFieldID, optionID, itemBean.getFieldBean()
              .getOptionNamespaceID());
      optionBean.setIsEnabled("1");

      this.dfl2DataService.saveOrUpdateOptionBean(optionBean);

      return "success";
    } catch (Exception ex) {
      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * Same steps as optionEnable with "0"; the option is kept and only flagged.
   */
  public String optionDisable() throws Exception {

    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");
    String optionID = request.getParameter("optionID");

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

      Long optionFieldID = itemBean.getFieldBean().getId();
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      if (Tools.isBlank(optionID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("common.validate.error.paramNotNull", new String[] { "optionID" }));
        return "error";
      }

      DFL2OptionBean optionBean =
          this.dfl2DataService.getOptionBean(optionFieldID, optionID, itemBean.getFieldBean()
              .getOptionNamespaceID());
      optionBean.setIsEnabled("0");

      this.dfl2DataService.saveOrUpdateOptionBean(optionBean);

      return "success";

    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }

  /**
   * <p>所有选项排序保存.</p>
   * 
   * @return "success"或"error"
   */
  public String optionsOrderSave() throws Exception {

    // Each optionOrder value has the form "optionID:seqNum", so "opt_3:5" sets option opt_3 to
    // sequence 5. Entries are saved one at a time, so a value without ':' or with a non-numeric
    // number throws after the earlier entries are saved, and the action returns "error".
    HttpServletRequest request = ServletActionContext.getRequest();

    String itemID = request.getParameter("itemID");
    String[] optionOrder = request.getParameterValues("optionOrder");

    try {

      if (Tools.isBlank(itemID)) {
        request.setAttribute("PAGE_ERROR_MESSAGE",
            getText("dfl2.common.validateError.paramNotNull", new String[] { "itemID" }));
        return "error";
      }

      DFL2FormItemBean itemBean =
          this.dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));

      // The lookup field id follows the same namespace rule as the other option actions.
      Long optionFieldID = itemBean.getFieldBean().getId();
      if (!"0".equals(itemBean.getFieldBean().getOptionNamespaceID())) {
        optionFieldID = Long.valueOf("0");
      }

      if ((optionOrder != null) && (optionOrder.length > 0)) {
        for (int iIdx = 0; iIdx < optionOrder.length; iIdx++) {
          String strOptionOrder = optionOrder[iIdx];
          String[] arrID = strOptionOrder.split(":");
          DFL2OptionBean optionBean =
              this.dfl2DataService.getOptionBean(optionFieldID, arrID[0], itemBean
                  .getFieldBean().getOptionNamespaceID());
          optionBean.setSeqNum(Integer.valueOf(arrID[1]));
          this.dfl2DataService.saveOrUpdateOptionBean(optionBean);
        }
      }

      return "success";
    } catch (Exception ex) {

      request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
      return "error";
    }
  }
}
