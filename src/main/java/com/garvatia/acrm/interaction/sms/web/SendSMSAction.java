/*
 * Handles the web actions for outgoing SMS interactions: searching, listing and exporting queued
 * messages, showing one, loading the entry form, saving, cancelling and resending. Each action
 * reads its inputs from the current servlet request through ServletActionContext and works through
 * the injected ISMSService and IConfigService and the inherited interactionService. It puts its
 * results on the request as attributes and returns a result name such as "list", "input",
 * "success" or "error" for the framework to map to a view. The acting user comes from the
 * AuthorToken stored in the session under SESSION_AUTHOR_TOKEN. An exception thrown inside an
 * action's try block becomes a PAGE_ERROR_MESSAGE attribute and the "error" result.
 */
package com.garvatia.acrm.interaction.sms.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.model.TemplateBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dexport.Data2ExportUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.web.InteractionAction;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;
import com.garvatia.acrm.interaction.sms.service.vo.SMSSender;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * smsService and configService start as null and are filled only through their setters, so both
 * must be injected before any action that uses them runs.
 */
public class SendSMSAction extends InteractionAction {

    private static final long serialVersionUID = 2872243347397792567L;

    private ISMSService smsService = null;
    
    /**
     * Protected rather than private, so subclasses can reach the config service directly as well
     * as through the getter.
     */
    protected IConfigService configService = null;
    
    public ISMSService getSmsService()
    {
        return smsService;
    }

    public void setSmsService(ISMSService smsService)
    {
        this.smsService = smsService;
    }
    
    public IConfigService getConfigService()
    {
        return this.configService;
    }

    public void setConfigService(IConfigService configService)
    {
        this.configService = configService;
    }

    /**
     * Runs in one of three modes chosen by operFlag. "init" loads the lookup lists, fills default
     * creation dates and returns "search" without querying records. "export" queries the records,
     * converts them to export rows and may move each one to a new state. Any other value queries
     * the records and returns "list".
     */
    @Override
    public String list()
    {
       
        HttpServletRequest request = ServletActionContext.getRequest();
        try
        {
            //交互状态
            List<ParamBean> stateList = SmartCRMAppContext.getAppContext().getParams("0K");
            request.setAttribute("stateList", stateList);
            
            // Only BPM definitions fetched with the "active" argument are offered to the filter
            // form as defList.
            List<BPM2DefinitionPO> defList = super.getBpm2DefinitionService().getDefinitionList(null, null, "active");
            request.setAttribute("defList", defList);
            
            //请求参数
            String operFlag = request.getParameter("operFlag");    
            String createTimeFrom = request.getParameter("createTimeFrom");
            String createTimeTo = request.getParameter("createTimeTo");
            String createBy = request.getParameter("createBy");
            String sendTimeFrom = request.getParameter("sendTimeFrom");
            String sendTimeTo = request.getParameter("sendTimeTo");
            String accountID = request.getParameter("accountID");
            String state = request.getParameter("state");
            String mobile = request.getParameter("mobile");
            String custID = request.getParameter("custID");
            String orderColumn = request.getParameter("orderColumn");
            String orderType = request.getParameter("orderType");
            String defKey = request.getParameter("defKey");
            String templateID = request.getParameter("templateID");
            
            
            //短信账号列表
            List<SMSAccountBean> smsAccountList = smsService.getSMSAccountList();
            request.setAttribute("smsAccountList", smsAccountList);
            
            //短信模板列表
            Pager pagerTemplate = new Pager();
            pagerTemplate.setCurrentPage(1);
            pagerTemplate.setPageSize(1000);
            List<TemplateBean> smsTemplateList = configService.getTemplateList("sms", null, pagerTemplate);
            request.setAttribute("smsTemplateList", smsTemplateList);
            
            if("init".equals(operFlag))
            {
                //如果进入页面时没有设置请求的起始时间，则默认为最近一月
                if(createTimeFrom == null || createTimeFrom.length() == 0 || "null".equals(createTimeFrom))
                {
                    // Calendar.add with MONTH -1 keeps the day of the month and clamps it when the
                    // earlier month is shorter, so the 31st of a month that follows a 30-day month
                    // becomes the 30th.
                    TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
                    Calendar curCalTime = Calendar.getInstance(timeZone);
                    curCalTime.setTime(new Date());
                    curCalTime.add(Calendar.MONTH, -1); 
                    createTimeFrom = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
                    request.setAttribute("createTimeFrom", createTimeFrom);
                } 
                // A missing end date defaults to today, so the default range runs from one month
                // ago up to today.
                if(createTimeTo == null || createTimeTo.length() == 0 || "null".equals(createTimeTo))
                {
                    createTimeTo = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
                    request.setAttribute("createTimeTo", createTimeTo);
                }
                // Returns before building a Pager or querying records, so this mode only prepares
                // the search form.
                return "search";
            }
            
            Pager pager = new Pager(request);
            //截止日期包含当天
            if (!Tools.isBlank(createTimeTo) && createTimeTo.length() <= 10)
            {
                createTimeTo += " 23:59:59";
            }
            // The same end-of-day rule is applied to the send-time upper bound; neither of the
            // "from" bounds is changed.
            if (!Tools.isBlank(sendTimeTo) && sendTimeTo.length() <= 10)
            {
                sendTimeTo += " 23:59:59";
            }

            // Every filter read from the request is passed through as it stands; only the two end
            // bounds carry the suffix added above.
            List<SendSMSBean> recordList = smsService.getSendSMSList(defKey, custID, createTimeFrom, createTimeTo, createBy, sendTimeFrom,
                    sendTimeTo, state, accountID, mobile, templateID, orderColumn, orderType, pager);            

            if (recordList != null && recordList.size() > 0)
            {
                // fillItemDesc runs on each row's interaction bean before the code branches, so
                // both the export path and the list path work with the filled beans.
                for (int i = 0; i < recordList.size(); i++)
                {
                    recordList.get(i).getInteractionBean().fillItemDesc();
                }
            }
            
            if ("export".equals(operFlag))
            {
                // exportColumn may hold several values, one per column the user chose; they are
                // passed to the converter together with the SendSMSBean class.
                String[] exportColumn = request.getParameterValues("exportColumn");
                String afterState = request.getParameter("afterState");
                List<List<Data2ExportColumnBean>> exportDataList = Data2ExportUtil.convertToExportList(recordList, exportColumn, SendSMSBean.class, null);
                request.setAttribute("fileName", "等待发送短信任务");
                request.setAttribute("exportDataList", exportDataList);
                // When afterState is present (not blank and not the text "null"), every record in
                // this query result is moved to that state and stamped with the current user and
                // time.
                if (afterState != null && afterState.length() > 0 && !"null".equals(afterState))
                {
                    AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
                    for (int iRecIdx = 0; iRecIdx < recordList.size(); iRecIdx++)
                    {
                        SendSMSBean record = recordList.get(iRecIdx);
                        // The state is read before it is overwritten so that the log entry can
                        // record both ends of the transition.
                        String beforeState = record.getInteractionBean().getState();
                        record.getInteractionBean().setState(afterState);
                        record.getInteractionBean().setProcessBy(authorToken.getUserID());
                        record.getInteractionBean().setProcessTime(new Date());
                        // Each interaction is saved first and then logged, one record at a time,
                        // in the order the query returned them.
                        interactionService.modifyInteractionBean(record.getInteractionBean());
                        InteractionLogBean logBean = new InteractionLogBean();
                        logBean.setInteractionID(record.getInteractionBean().getInteractionID());
                        // The log's action time reuses the processTime set just above, so the
                        // interaction and its log entry carry the same timestamp.
                        logBean.setActionTime(record.getInteractionBean().getProcessTime());
                        logBean.setActionBy(authorToken.getUserID());
                        logBean.setActionType("export");
                        logBean.setBeforeState(beforeState);
                        logBean.setAfterState(afterState);
                        interactionService.addInteractionLog(logBean);
                    }
                }
                // The export path returns without setting recordList, so only the export
                // attributes reach the view.
                return "export";
            }
            
            request.setAttribute("recordList", recordList);

            return "list";
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
    }
    
    /**
     * Loads one SMS record by its interactionID, fills its interaction descriptions and hands it
     * to the detail view as smsBean.
     */
    public String detail()
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        //请求参数
        String interactionID = request.getParameter("interactionID");
        try
        {
            SendSMSBean smsBean = smsService.getSendSMSBean(interactionID);
            smsBean.getInteractionBean().fillItemDesc();
            request.setAttribute("smsBean", smsBean);
            return "success";
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
    }
    
    @Override
    public String load()
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        //请求参数
        String interactionID = request.getParameter("interactionID");
        String loadActionType = request.getParameter("loadActionType");
        String lockFlag = request.getParameter("lockFlag");
        try
        {
            //如果是修改或者审核，则需要锁定短信
            if("true".equals(lockFlag))
            {
                // A lockFlag of "true" combined with any loadActionType other than "edit" or
                // "audit" takes no lock.
                if ("edit".equals(loadActionType))
                {
                    if(!interactionService.lockAInteractionForEdit(interactionID, authorToken.getUserID()))
                    {
                        request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.message.operation.forbidden"));
                        return "error";    
                    }
                }
                else if ("audit".equals(loadActionType))
                {
                    if(!interactionService.lockAInteractionForAudit(interactionID, authorToken.getUserID()))
                    {
                        request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.message.operation.forbidden"));
                        return "error";    
                    }
                }
            }
            
            //短信账号列表
            List<SMSAccountBean> smsAccountList = smsService.getSMSAccountList();
            request.setAttribute("smsAccountList", smsAccountList);
            
            //短信模板列表
            Pager pagerTemplate = new Pager();
            pagerTemplate.setCurrentPage(1);
            pagerTemplate.setPageSize(1000);
            List<TemplateBean> smsTemplateList = configService.getTemplateList("sms", null, pagerTemplate);
            request.setAttribute("smsTemplateList", smsTemplateList);
            
            //待加载的短信记录
            SendSMSBean smsBean = null;

            //修改或审核加载
            if ("edit".equals(loadActionType) || "audit".equals(loadActionType))
            {
                smsBean = smsService.getSendSMSBean(interactionID);
            } 
            //新建加载
            else if ("create".equals(loadActionType)|| "reply".equals(loadActionType))
            {
                // A new bean gets the current time as its schedule time, so the form opens with an
                // immediate send proposed.
                smsBean = new SendSMSBean();

                smsBean.setScheduleTime(new Date());
                smsBean.getInteractionBean().setProjectCode(RequestUtil.getParamValueFromRequest(request, "projectCode"));
                //默认不需要审核
                smsBean.getInteractionBean().setNeedAudit("0");
                //默认重发次数为3次
                smsBean.setRetryTimes(InteractionConstants.SEND_RETRY_TIMES);
                
            }
            
            // For a loadActionType that matches none of the branches, such as "reSend", smsBean
            // stays null and the view receives null.
            request.setAttribute("smsBean", smsBean);

            return "success";
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
    }

    @Override
    public String save()
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

        //项目
        String projectCode = request.getParameter("project");
        //短信ID，为空则表示新建，不为空表示修改
        String interactionID = request.getParameter("interactionID");
        //客户号
        String custID = request.getParameter("custID");
        //短信备注
        String remark = request.getParameter("remark");
        //定时发送时间
        String scheduleTime = request.getParameter("scheduleTime");
        //重发次数
        String retryTimes = request.getParameter("retryTimes");
       //短信账号ID
        String accountID = request.getParameter("accountID");
        //手机号码
        String mobile = request.getParameter("mobile");
        //短信内容
        String smsContent = request.getParameter("smsContent");
        //短信模板ID
        String templateID = request.getParameter("templateID");
        //用于控制初始化过来的操作类型是新建还是修改
        String loadActionType = request.getParameter("loadActionType");
        //用于控制点击保存时的操作类型是发送短信还是送审
        String saveActionType = request.getParameter("saveActionType");   
        //短信是否审核
        String needAudit = request.getParameter("needAudit");
        //流程实例ID
        String instID = Tools.formatStringOutput(request.getParameter("instID"));
        //错误消息集合，用于校验移动电话等有格式规定的字段内容
        Map<String, String> errorMessage = new HashMap<String, String>();

  
        //确认该条短信是否需要审核
        if (Tools.isBlank(needAudit))
        {
            // A missing needAudit value is stored as "0".
            needAudit = "0";
        }
        
        //校验客户号字段*****************************************************************
        if (Tools.isBlank(custID))
        {
            errorMessage.put("custID", getText("cust.validate.custID.required"));
        }
        else
        {
            // The ID is trimmed before it is matched, so " 123 " is accepted and stored as "123".
            // "12a" fails, and so does any ID longer than 32 digits.
            custID = custID.trim();
            String custIDPattern ="^[0-9]{1,32}$";

            Pattern pattern = Pattern.compile(custIDPattern);
            Matcher matcher = pattern.matcher(custID);
            if(!matcher.matches())
            {
                errorMessage.put("custID", getText("cust.validate.custID.pattern"));
            }
        }
        
        //校验定时发送时间字段**************************************************************
        Date dateScheduleTime = null;
        // A blank schedule time means send now. An invalid one records an error and leaves
        // dateScheduleTime null.
        if(Tools.isBlank(scheduleTime))
        {
            dateScheduleTime = new Date();
        }
        else
        {
            scheduleTime = scheduleTime.trim();
            if (!Tools.validateDate(scheduleTime))
            {
                errorMessage.put("scheduleTime", "指定发送时间不是一个合法的时间格式,正确格式应为:yyyy-MM-dd hh:mm:ss");
            }
            else
            {
                // The string is converted only after validateDate has accepted it.
                dateScheduleTime = DateTimeUtil.convertStrToDate(scheduleTime);                
            }
        }    
        
        //校验重发次数字段******************************************************************
        if (Tools.isBlank(retryTimes))
        {
            // A blank value takes the default count as a string, so the later Integer.parseInt
            // still has something to parse.
            retryTimes = String.valueOf(InteractionConstants.SEND_RETRY_TIMES);
        }
        else 
        {
            if (!Tools.validateLong(retryTimes))
            {
                errorMessage.put("retryTimes", "重发次数不是一个合法的数字,请指定大于0小于等于5的数字");
            }
            else
            {
                long longValue = Long.parseLong(retryTimes);
                // Values from 0 to 5 inclusive pass; for example "0" and "5" are accepted, while
                // "-1" and "6" are rejected. Because an accepted value is at most 5, the
                // Integer.parseInt at the record step cannot overflow.
                if (longValue < 0 || longValue > 5)
                {
                    errorMessage.put("retryTimes", "重发次数不是一个合法的数字,请指定大于0小于等于5的数字");
                }
            }
        }

        //校验短信账号字段******************************************************************
        if (Tools.isBlank(accountID))
        {
            // The account ID is checked only for being blank. A non-numeric value passes this
            // check, and the Integer.parseInt when the record is built then throws, which the
            // catch turns into the "error" result.
            errorMessage.put("accountID", "短信帐号不允许为空");
        }

        //校验手机号码字段******************************************************************
        if (Tools.isBlank(mobile))
        {
            errorMessage.put("mobile", "手机号码不允许为空");
        }
        else
        {
            // The trimmed number is the one validated and later stored on the record.
            mobile = mobile.trim();
            if (!Tools.validateMobile(mobile))
            {
                errorMessage.put("mobile", "手机号码格式不正确");
            }
        }
        
        //校验短信正文字段******************************************************************
        if (Tools.isBlank(smsContent))
        {
            // The content is checked only for being blank and is stored exactly as it was
            // submitted, untrimmed.
            errorMessage.put("smsContent", "邮件正文不允许为空");
        }

        // 保存短信交互和短信记录表的设置******************************************************
        try
        {
            SendSMSBean record = null;
            // oldRecord is set only in the edit and audit branches, as a clone made before any
            // change, and is handed to modifySendSMSBean together with the changed record.
            SendSMSBean oldRecord = null;

            //新建操作
            if ("create".equals(loadActionType))
            {
                //构造基本交互基本信息
                record = new SendSMSBean();
                record.getInteractionBean().setCreateTime(new Date());
                record.getInteractionBean().setCreateBy(authorToken.getUserID());
                record.getInteractionBean().setInteractionType("sms");
                record.getInteractionBean().setInteractionDir("O");
                record.getInteractionBean().setCustID(custID);
                record.getInteractionBean().setAssignType("group");
                // The expression starts and ends with a comma: a user in groups whose node IDs are
                // A and B gets ",A,B,", and a user with no groups gets ",".
                String groupIDs = ",";
                for(int iGroupIdx = 0 ; iGroupIdx < authorToken.getUserGroups().size() ; iGroupIdx++)
                {
                    groupIDs += authorToken.getUserGroups().get(iGroupIdx).getNodeID() + ",";
                }
                record.getInteractionBean().setAssignExpr(groupIDs);               
                // Any saveActionType other than "send" or "audit" leaves the state of the new
                // interaction unset.
                if ("send".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitSend");
                }
                else if ("audit".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitAudit");
                }
            } 
            //编辑操作
            else if ("edit".equals(loadActionType))
            {
                record = smsService.getSendSMSBean(interactionID);
                // The clone is taken before the process time, user and state change, so oldRecord
                // keeps the stored values.
                oldRecord = record.cloneMe();

                //设置交互最后一次处理信息
                record.getInteractionBean().setProcessTime(new Date());
                record.getInteractionBean().setProcessBy(authorToken.getUserID());
                if ("send".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitSend");
                }
                else if ("audit".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitAudit");
                }
            }
            //回复操作
            else if ("reply".equals(loadActionType))
            {
                //构造基本交互基本信息
                record = new SendSMSBean();
                record.getInteractionBean().setCreateTime(new Date());
                record.getInteractionBean().setCreateBy(authorToken.getUserID());
                record.getInteractionBean().setInteractionType("sms");
                record.getInteractionBean().setInteractionDir("O");
                record.getInteractionBean().setCustID(custID);
                record.getInteractionBean().setAssignType("group");
                String groupIDs = ",";
                for(int iGroupIdx = 0 ; iGroupIdx < authorToken.getUserGroups().size() ; iGroupIdx++)
                {
                    groupIDs += authorToken.getUserGroups().get(iGroupIdx).getNodeID() + ",";
                }
                record.getInteractionBean().setAssignExpr(groupIDs);                
                if ("send".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitSend");
                }
                else if ("audit".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitAudit");
                }
            }
            //重新发送
            else if ("reSend".equals(loadActionType))
            {
                //构造基本交互基本信息
                record = new SendSMSBean();
                record.getInteractionBean().setCreateTime(new Date());
                record.getInteractionBean().setCreateBy(authorToken.getUserID());
                record.getInteractionBean().setInteractionType("sms");
                record.getInteractionBean().setInteractionDir("O");
                record.getInteractionBean().setCustID(custID);
                record.getInteractionBean().setAssignType("group");
                String groupIDs = ",";
                for(int iGroupIdx = 0 ; iGroupIdx < authorToken.getUserGroups().size() ; iGroupIdx++)
                {
                    groupIDs += authorToken.getUserGroups().get(iGroupIdx).getNodeID() + ",";
                }
                record.getInteractionBean().setAssignExpr(groupIDs);                
                if ("send".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitSend");
                }
                else if ("audit".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitAudit");
                }
            }
            //审核操作
            else if ("audit".equals(loadActionType))
            {
                record = smsService.getSendSMSBean(interactionID);
                oldRecord = record.cloneMe();

                //设置交互最后一次审核信息
                record.getInteractionBean().setProcessTime(new Date());
                record.getInteractionBean().setProcessBy(authorToken.getUserID());
                // Approval sends the message on to "waitSend" and refusal moves it to "backed".
                // Any other saveActionType keeps the state that was loaded.
                if ("approve".equals(saveActionType))
                {
                    record.getInteractionBean().setState("waitSend");
                }
                else if ("refuse".equals(saveActionType))
                {
                    record.getInteractionBean().setState("backed");
                }
            }
            
            //构造交互记录
            record.getInteractionBean().setProjectCode(projectCode);
            record.getInteractionBean().setNeedAudit(needAudit);
            record.getInteractionBean().setRemark(remark);
            record.getInteractionBean().setInstID(instID);

            
            //构造短信记录
            if (dateScheduleTime != null)
            {
                record.setScheduleTime(dateScheduleTime);
            }
            else
            {
                record.setScheduleTime(new Date());
            }
            //设置重发次数，如果没有指定则设置为默认的3次
            if (!errorMessage.containsKey("retryTimes"))
            {
                record.setRetryTimes(Integer.parseInt(retryTimes));
            }
            
            //构造其它短信相关字段
            if (!Tools.isBlank(accountID))
            {
                record.setAccountID(Integer.parseInt(accountID));
            }
            record.setTemplateID(templateID);
            record.setMobile(mobile);
            record.setSmsContent(smsContent);
            
            // The record is fully built but not saved. The account and template lists are reloaded
            // because the input view needs them to display the form again.
            if (errorMessage.size() > 0)
            {
                request.setAttribute("errorMessage", errorMessage);
                //插入前校验失败后，传递相关属性，以便返回重新编辑信息
                
                //短信账号列表
                List<SMSAccountBean> smsAccountList = smsService.getSMSAccountList();
                request.setAttribute("smsAccountList", smsAccountList);
                
                //短信模板列表
                Pager pagerTemplate = new Pager();
                pagerTemplate.setCurrentPage(1);
                pagerTemplate.setPageSize(1000);
                List<TemplateBean> smsTemplateList = configService.getTemplateList("sms", null, pagerTemplate);
                request.setAttribute("smsTemplateList", smsTemplateList);
                
                //回显短信对象
                request.setAttribute("smsBean", record);

                //返回到短信信息录入页面
                return "input";
            }
            
            //交互ID为空表示创建短信
            if (Tools.isBlank(interactionID))
            {
               smsService.addSendSMSBean(record, loadActionType);
            }
            //交互ID不空表示短信修改
            else
            {
                smsService.modifySendSMSBean(record, oldRecord, loadActionType);
            }
            
            // 新建时跳转到成功时的提示页面
            if ("create".equals(loadActionType))
            {
                request.setAttribute("PAGE_PROMPT_MESSAGE", "短信已被提交到发送列表");
                return "createSuccess";
            }

            return "success";
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
    }
    
    /**
     * Sends one message through the sender class named on the account and copies the outcome onto
     * the passed bean. The sender's state, code, description and SMS ID are taken over, the
     * processing user is set to "system", and the send count goes up by one. It changes only that
     * bean in memory and saves nothing, so the caller has to persist it. It returns false when its
     * sender checks fail.
     */
    private boolean sendSMSImmediately(String accountID, SendSMSBean sendSMSBeanExist) throws Exception
    {
        SMSAccountBean smsAccount = smsService.getSMSAccountByID(Integer.parseInt(accountID));
        Class sendClass = Class.forName(smsAccount.getSendClass());
        //判断指定的发送类是否存在
        if (sendClass == null)
        {
            return false;
        }
        // newInstance needs a public no-argument constructor, and the cast throws
        // ClassCastException if the named class is not an SMSSender; either failure propagates to
        // the caller as an exception.
        SMSSender sender = (SMSSender) sendClass.newInstance();
        //判断指定的发送类是否正确
        if (sender == null)
        {
            return false;
        }
        //调用短信发送
        SendSMSBean sendSMSBean = sender.sendSingleMt(smsAccount, sendSMSBeanExist.getMobile(), sendSMSBeanExist.getSmsContent());
        sendSMSBeanExist.getInteractionBean().setProcessTime(new Date());
        sendSMSBeanExist.getInteractionBean().setProcessBy("system");
        sendSMSBeanExist.getInteractionBean().setState(sendSMSBean.getInteractionBean().getState());
        sendSMSBeanExist.setSendCode(sendSMSBean.getSendCode());
        sendSMSBeanExist.setSendDesc(sendSMSBean.getSendDesc());
        sendSMSBeanExist.setSendTime(new Date());
        // The counter goes up on every call, whatever the outcome, so a bean with 2 earlier sends
        // ends with 3.
        sendSMSBeanExist.setSendTimes(sendSMSBeanExist.getSendTimes() +1 );
        sendSMSBeanExist.setSmsID(sendSMSBean.getSmsID());
        // submitTime is stamped only when the sender's result has the state "submitted"; for other
        // states it keeps its previous value.
        if("submitted".equals(sendSMSBeanExist.getInteractionBean().getState()))
        {
            sendSMSBeanExist.setSubmitTime(new Date());
        }
        return true;
    }

    @Override
    public String cancel()
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        //请求参数
        String interactionID = request.getParameter("interactionID");

        try
        {
            if(interactionService.cancelSend(interactionID, authorToken.getUserID()))
            {
                return "success";
            }
            
            request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.message.operation.forbidden"));
            return "error";            
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
    }
    
    public String reSend()
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        //请求参数
        String interactionID = request.getParameter("interactionID");
        
        try
        {
            SendSMSBean recordExist = smsService.getSendSMSBean(interactionID);
            
            //以原先快照为基础，构造新交互和短信记录
            SendSMSBean newRecord = new SendSMSBean();
            newRecord.getInteractionBean().setInstID(recordExist.getInteractionBean().getInstID());
            newRecord.getInteractionBean().setCustID(recordExist.getInteractionBean().getCustID());
            newRecord.getInteractionBean().setPriority(recordExist.getInteractionBean().getPriority());
            newRecord.getInteractionBean().setInteractionType("sms");
            newRecord.getInteractionBean().setInteractionDir("O");
            newRecord.getInteractionBean().setCreateTime(new Date());
            newRecord.getInteractionBean().setCreateBy(authorToken.getUserID());
            newRecord.getInteractionBean().setAssignType("group");
            String groupIDs = ",";
            for(int iGroupIdx = 0 ; iGroupIdx < authorToken.getUserGroups().size() ; iGroupIdx++)
            {
                groupIDs += authorToken.getUserGroups().get(iGroupIdx).getNodeID() + ",";
            }
            newRecord.getInteractionBean().setAssignExpr(groupIDs);
            newRecord.getInteractionBean().setState("waitSend");
            newRecord.setScheduleTime(new Date());
            //默认重发次数为3次
            newRecord.setRetryTimes(InteractionConstants.SEND_RETRY_TIMES);
            
            //设置短信显示字段
            newRecord.setMobile(recordExist.getMobile());
            newRecord.setAccountID(recordExist.getAccountID());
            newRecord.setSmsContent(recordExist.getSmsContent());
            newRecord.setTemplateID(recordExist.getTemplateID());
            newRecord.getInteractionBean().setNeedAudit("0");

            // "reSend" is the same loadActionType value that save passes in its own reSend branch,
            // so the service gets the same hint from both paths.
            smsService.addSendSMSBean(newRecord, "reSend");

            return "success";
        }
        catch (Exception ex)
        {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }
        
    }

}
