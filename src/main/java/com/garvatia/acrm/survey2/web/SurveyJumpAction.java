/*
 * Serves the web screens that configure jump rules for survey questions: it lists, loads and
 * deletes jump configurations, loads, saves and deletes their conditions, and supplies a field's
 * options as a list or a tree. Each action reads request parameters and calls the injected survey,
 * form, data and sequence services. It puts its results into request attributes for the view and
 * returns "success", or "error" with PAGE_ERROR_MESSAGE set. A jump configuration belongs to one
 * question field and names a next field or a finish or stop code. Its rule expression is built by
 * appending condition strings, and each condition is also stored as its own row, so
 * jumpConditionSave and jumpConditionDelete must keep the two in step. jumpConditionSave hands the
 * configuration id on through the "configID" request attribute, which jumpConditionLoad reads when
 * no parameter is given.
 */
package com.garvatia.acrm.survey2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.survey2.Survey2Constants;
import com.garvatia.acrm.survey2.Survey2Util;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConditionsBean;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SurveyJumpAction extends ActionSupport
{
	private static final long serialVersionUID = -3645083575905978466L;
	
	/**
	 * The four service fields start as null and are only filled through their setters; every
	 * action method calls them without a null check, so they must be injected before any request
	 * is handled.
	 */
	private ISurvey2Service survey2Service = null;
	private IDFL2DataService dfl2DataService = null;
	private IDFL2FormService dfl2FormService = null;
	private ISequenceService sequenceService = null;
	
	public ISurvey2Service getSurvey2Service()
	{
		return survey2Service;
	}
	
	public void setSurvey2Service(ISurvey2Service survey2Service)
	{
		this.survey2Service = survey2Service;
	}
	
	public IDFL2DataService getDfl2DataService()
	{
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService)
	{
		this.dfl2DataService = dfl2DataService;
	}

	public IDFL2FormService getDfl2FormService()
	{
		return dfl2FormService;
	}
	
	public void setDfl2FormService(IDFL2FormService dfl2FormService)
	{
		this.dfl2FormService = dfl2FormService;
	}
	
	public ISequenceService getSequenceService()
	{
		return sequenceService;
	}
	
	public void setSequenceService(ISequenceService sequenceService)
	{
		this.sequenceService = sequenceService;
	}
	
	/**
	 * 问题跳转设置列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConfigList() throws Exception
	{
		// ServletActionContext returns the request bound to the current thread, so each call of an
		// action method works on its own request.
		HttpServletRequest request = ServletActionContext.getRequest();
		String itemID = request.getParameter("itemID");
		
		try
		{
			// A blank itemID stops the action before any service call, with the localized
			// "parameter must not be null" text naming the parameter.
			if ( Tools.isBlank(itemID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"itemID"}));
				return "error";
			}
			
			//获取当前项目信息
			DFL2FormItemBean itemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			// Replaces the stored item name with its text for the request locale, so the view
			// shows one resolved name.
			itemBean.setItemName(itemBean.getItemName(request.getLocale()));
			request.setAttribute("itemBean", itemBean);
			
			//获取跳转配置列表
			List<Survey2JumpConfigBean> jumpConfigList = survey2Service.getJumpConfigList(
					itemBean.getFieldBean().getId());
			// For each configuration this fills in the next-field description and builds a
			// readable text for every condition, so the list view needs no further lookups.
			if ( jumpConfigList != null && jumpConfigList.size() > 0 )
			{
				for ( int iJumpIdx = 0; iJumpIdx < jumpConfigList.size(); iJumpIdx++ )
				{
					Survey2JumpConfigBean jumpConfig = jumpConfigList.get(iJumpIdx);
					if ( jumpConfig.getNextFieldID() != null )
					{
						// The next field id is a Long while the finish and stop codes are strings,
						// so the comparison goes through toString; any other id is looked up as a
						// real field.
						if ( Survey2Constants.SURVEY_FINISH_CODE.equals(jumpConfig.getNextFieldID().toString()) )
						{
							jumpConfig.setNextFieldDesc(getText("survey2.finish.desc"));
						}
						else if ( Survey2Constants.SURVEY_STOP_CODE.equals(jumpConfig.getNextFieldID().toString()) )
						{
							jumpConfig.setNextFieldDesc(getText("survey2.stop.desc"));
						}
						else
						{
							DFL2FieldBean nextFieldBean = dfl2DataService.getFieldBeanByID(
									jumpConfig.getNextFieldID());
							jumpConfig.setNextFieldDesc(nextFieldBean.getFieldName(request.getLocale()));
						}
					}
					
					// Conditions are fetched with one service call per configuration, using the
					// configuration id as the rule id.
					List<Survey2JumpConditionsBean> jumpConditionList = survey2Service.
							getJumpConditionListByRuleID(jumpConfig.getId());
					if ( jumpConditionList != null && jumpConditionList.size() > 0 )
					{
						for ( int iCondIdx = 0; iCondIdx < jumpConditionList.size(); iCondIdx++ )
						{
							Survey2JumpConditionsBean jumpCondition = jumpConditionList.get(iCondIdx);
							// Builds text such as " and (【Age】 equals 【A,B】)": the combination
							// type and its surrounding spaces are added only when it is not blank,
							// so a leading condition starts directly with "(".
							String conditionExprDesc = "";
							if ( !Tools.isBlank(jumpCondition.getCombiType()) )
							{
								conditionExprDesc += " "+jumpCondition.getCombiType()+" ";
							}
							conditionExprDesc += "(";
							
							DFL2FieldBean currFieldBean = dfl2DataService.getFieldBeanByID(jumpCondition.getFieldID());
							// fieldID stays 0 unless the field's option namespace is "0", in which
							// case the field owns its options and they are looked up by its own
							// id.
							Long fieldID = Long.valueOf("0");
							if ( currFieldBean != null )
							{
								if ( "0".equals(currFieldBean.getOptionNamespaceID()) )
								{
									fieldID = currFieldBean.getId();
								}
								conditionExprDesc += "【"+Tools.formatStringOutput(currFieldBean.getFieldName(request.getLocale()),20)+"】";
							}
							
							// Operator names come from the application parameters under the id
							// "03_" plus the operator code; if no parameter is found the operator
							// is left out of the text.
							ParamBean operatorParam = SmartCRMAppContext.getAppContext().getParamByParamID("03_"+jumpCondition.getOperator());
							if ( operatorParam != null )
							{
								conditionExprDesc += " "+operatorParam.getNodeName()+" ";
							}
							
							// Option ids are stored comma-separated; split drops trailing empty
							// pieces, and empty pieces from input such as "1,,2" are skipped
							// below.
							String[] arrOptionID = jumpCondition.getOptionID().split(",");
							if ( arrOptionID != null && arrOptionID.length > 0 )
							{
								String optionIDsDesc = "";
								for (int iOptionIdx=0; iOptionIdx<arrOptionID.length;iOptionIdx++)
								{
									String optionID = arrOptionID[iOptionIdx];
									if ( ",".equals(optionID) || optionID.length() == 0 )
									{continue;}
									
									// A comma goes before every option text except the first one
									// kept, so "1,,2" gives "A,B" and not "A,,B".
									if ( optionIDsDesc.length()>0 )
									{optionIDsDesc += ",";}
									// If the condition's field is not found, no option lookup is
									// made and the raw option id is shown instead of a name.
									DFL2OptionBean optionBean = currFieldBean == null ? null : dfl2DataService.getOptionBean(
											fieldID, optionID, currFieldBean.getOptionNamespaceID());
									if ( optionBean != null )
									{
										optionIDsDesc += optionBean.getOptionName(request.getLocale());}
									else
									{optionIDsDesc+= optionID;}
								}
								
								conditionExprDesc += "【"+optionIDsDesc+"】";
							}
							
							conditionExprDesc+=")";
							jumpCondition.setExprDesc(conditionExprDesc);
						}
					}
					
					// The condition list is attached even when it is null or empty, so the view
					// can read it on every configuration.
					jumpConfig.setJumpConditionList(jumpConditionList);
				}
			}
			request.setAttribute("jumpConfigList", jumpConfigList);
			
			return "success";
		}
		catch (Exception ex)
		{
			// Any Exception, including NumberFormatException from a non-numeric id, becomes the
			// error result with its message instead of propagating.
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载某个jumpConfig设置情况
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConfigLoad() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		String itemID = request.getParameter("itemID");
		String configID = request.getParameter("configID");
		// operFlag "add" prepares a new configuration; any other value, including none, edits an
		// existing one and then requires configID.
		String operFlag = request.getParameter("operFlag");
		
		try
		{
			if ( Tools.isBlank(itemID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"itemID"}));
				return "error";
			}
			
			//获取当前项目信息
			DFL2FormItemBean itemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			itemBean.setItemName(itemBean.getItemName(request.getLocale()));
			request.setAttribute("itemBean", itemBean);
			
			//获取当前跳转信息
			Survey2JumpConfigBean jumpConfigBean = null;
			// The new configuration is only given the current item's field id and is not saved
			// here; saving happens in jumpConditionSave.
			if ( "add".equals(operFlag) )
			{
				jumpConfigBean = new Survey2JumpConfigBean();
				jumpConfigBean.setFieldID(itemBean.getFieldBean().getId());
			}
			else
			{
				if ( Tools.isBlank(configID) )
				{
					request.setAttribute("PAGE_ERROR_MESSAGE",
							getText("dfl2.common.validateError.paramNotNull",new String[]{"configID"}));
					return "error";
				}
				jumpConfigBean = survey2Service.getJumpConfigBeanByID(Long.valueOf(configID));
			}
			request.setAttribute("jumpConfigBean", jumpConfigBean);
			
			//获取下一项目列表
			List<DFL2FormItemBean> nextItemList = new ArrayList<DFL2FormItemBean>();
			// Items of the same form are sorted by their natural order, and only those with a
			// seqNum strictly greater than the current item are kept, so a jump can only target a
			// later question.
			List<DFL2FormItemBean> itemList = dfl2FormService.getFormItemList(
					itemBean.getFormBean().getId());
			Collections.sort(itemList);
			if ( itemList != null && itemList.size() > 0 )
			{
				for ( int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++ )
				{
					DFL2FormItemBean newItemBean = itemList.get(iItemIdx);
					if ( itemBean.getSeqNum() < newItemBean.getSeqNum() )
					{
						newItemBean.setItemName(newItemBean.getItemName(request.getLocale()));
						nextItemList.add(newItemBean);
					}
				}
			}
			// Finish and stop entries are appended after the last later item: if that item has
			// seqNum 7 they get 8 and 9, and with no later items they get 1 and 2.
			Integer seqNum = 1;
			if ( nextItemList.size() > 0 )
			{
				seqNum = nextItemList.get(nextItemList.size()-1).getSeqNum()+1;
			}
			DFL2FormItemBean finishItem = new DFL2FormItemBean();
			DFL2FieldBean finishField = new DFL2FieldBean();
			// The pseudo field id carries the finish code parsed as a Long, which jumpConfigList
			// recognises again by comparing its string form.
			finishField.setId(Long.valueOf(Survey2Constants.SURVEY_FINISH_CODE));
			finishItem.setFieldBean(finishField);
			finishItem.setItemName(getText("survey2.finish.desc"));
			finishItem.setSeqNum(seqNum);
			nextItemList.add(finishItem);
			
			DFL2FormItemBean stopItem = new DFL2FormItemBean();
			DFL2FieldBean stopField = new DFL2FieldBean();
			stopField.setId(Long.valueOf(Survey2Constants.SURVEY_STOP_CODE));
			stopItem.setFieldBean(stopField);
			stopItem.setItemName(getText("survey2.stop.desc"));
			stopItem.setSeqNum(seqNum+1);
			nextItemList.add(stopItem);
			
			request.setAttribute("nextItemList", nextItemList);
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除问题跳转设置
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConfigDelete() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		String configID = request.getParameter("configID");
		
		try
		{
			if ( Tools.isBlank(configID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"configID"}));
				return "error";
			}
			
			// Deletion is handed to the service by the parsed id; a non-numeric configID ends in
			// the error branch.
			survey2Service.deleteJumpConfigBean(Long.valueOf(configID));
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载条件表达式
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConditionLoad() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		String itemID = request.getParameter("itemID");
		String configID = request.getParameter("configID");
		
		// The attribute is cast to String because jumpConditionSave stores the configuration id as
		// a string.
		if ( Tools.isBlank(configID) )
		{
			//configID可能由保存条件的action放入request属性中
			configID = (String)request.getAttribute("configID");
		}
		
		try
		{
			if ( Tools.isBlank(itemID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"itemID"}));
				return "error";
			}
			
			//获取当前项目信息
			DFL2FormItemBean itemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			request.setAttribute("itemBean", itemBean);
			
			//获取当前配置信息
			Survey2JumpConfigBean jumpConfigBean = null;
			// Without a configuration id, jumpConfigBean is null and no jumpConditionList
			// attribute is set at all.
			if ( !Tools.isBlank(configID) )
			{
				jumpConfigBean = survey2Service.getJumpConfigBeanByID(Long.valueOf(configID));
			}
			request.setAttribute("jumpConfigBean", jumpConfigBean);
			
			//获取当前条件列表
			if ( !Tools.isBlank(configID) )
			{
				List<Survey2JumpConditionsBean> jumpConditionList = survey2Service.
						getJumpConditionListByRuleID(Long.valueOf(configID));
				if ( jumpConditionList != null && jumpConditionList.size() > 0 )
				{
					for ( int iCondIdx = 0; iCondIdx < jumpConditionList.size(); iCondIdx++ )
					{
						Survey2JumpConditionsBean jumpCondition = jumpConditionList.get(iCondIdx);
						DFL2FieldBean currFieldBean = dfl2DataService.getFieldBeanByID(jumpCondition.getFieldID());
						if ( currFieldBean != null )
						{currFieldBean.setFieldName(currFieldBean.getFieldName(request.getLocale()));}
						jumpCondition.setFieldBean(currFieldBean);
						
						// When no operator parameter exists, the raw operator code is shown as its
						// description.
						ParamBean operatorParam = SmartCRMAppContext.getAppContext().getParamByParamID("03_"+jumpCondition.getOperator());
						if ( operatorParam != null )
						{
							jumpCondition.setOperatorDesc(operatorParam.getNodeName());
						}
						else
						{
							jumpCondition.setOperatorDesc(jumpCondition.getOperator());
						}
						
						// Same ownership rule as in jumpConfigList: the field's own id is used
						// only for namespace "0", otherwise 0 with the namespace.
						Long fieldID = Long.valueOf("0");
						if ( currFieldBean != null &&"0".equals(currFieldBean.getOptionNamespaceID()) )
						{
							fieldID = currFieldBean.getId();
						}
						
						// Each option becomes "name(id)", and an unknown one becomes "id(id)":
						// options "3,5" where 3 is named Yes and 5 is not found give
						// "Yes(3),5(5)".
						String[] arrOptionID = jumpCondition.getOptionID().split(",");
						if ( arrOptionID != null && arrOptionID.length > 0 )
						{
							String optionIDsDesc = "";
							for (int iOptionIdx=0; iOptionIdx<arrOptionID.length;iOptionIdx++)
							{
								String optionID = arrOptionID[iOptionIdx];
								if ( ",".equals(optionID) || optionID.length() == 0 )
								{continue;}
								
								if ( optionIDsDesc.length()>0 )
								{optionIDsDesc += ",";}
								DFL2OptionBean optionBean = currFieldBean == null ? null : dfl2DataService.getOptionBean(
										fieldID, optionID, currFieldBean.getOptionNamespaceID());
								if ( optionBean != null )
								{
									optionIDsDesc += optionBean.getOptionName(request.getLocale())
											+"("+optionBean.getId()+")";}
								else
								{optionIDsDesc+= optionID + "("+optionID+")";}
							}
							
							// If every piece was empty, the stored optionID string is shown
							// unchanged.
							if ( !Tools.isBlank(optionIDsDesc) )
							{jumpCondition.setOptionIDsDesc(optionIDsDesc);}
							else
							{jumpCondition.setOptionIDsDesc(jumpCondition.getOptionID());}
						}
					}
				}
				request.setAttribute("jumpConditionList", jumpConditionList);
			}
			
			//获取当前项目之前的项目列表
			List<DFL2FormItemBean> beforeItemList = new ArrayList<DFL2FormItemBean>();
			List<DFL2FormItemBean> itemList = dfl2FormService.getFormItemList(
					itemBean.getFormBean().getId());
			Collections.sort(itemList);
			if ( itemList != null && itemList.size() > 0 )
			{
				for ( int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++ )
				{
					DFL2FormItemBean newItemBean = itemList.get(iItemIdx);
					// Candidate fields are items up to and including the current one (seqNum less
					// or equal) whose question type is single or multiple option, so conditions
					// can only test choice questions at or before this one.
					if ( itemBean.getSeqNum() >= newItemBean.getSeqNum() )
					{
						//只选择选择类型的问题字段
						Survey2QuestionExtBean questionExt = survey2Service.getQuestionExtBeanByFieldID(
								newItemBean.getFieldBean().getId());
						if ( questionExt != null &&
								( Survey2Constants.QUESTION_TYPE_SINGLE_OPTION.equals(questionExt.getQuestionType())
								 || Survey2Constants.QUESTION_TYPE_MULTI_OPTION.equals(questionExt.getQuestionType()) ) )
						{
							newItemBean.setItemName(newItemBean.getItemName(request.getLocale()));
							beforeItemList.add(newItemBean);
						}
					}
				}
			}
			request.setAttribute("beforeItemList", beforeItemList);
			
			//加载操作符列表
			List<ParamBean> operatorList = SmartCRMAppContext.getAppContext().getParams("03");
			request.setAttribute("operatorList", operatorList);
			
			//返回新实例信息
			Survey2JumpConditionsBean jumpConditionBean = new Survey2JumpConditionsBean();
			// A blank condition for the entry form is linked to the configuration, which may be
			// null, and defaults to the last candidate field, which is the current item itself
			// when it is a choice question.
			jumpConditionBean.setConfigBean(jumpConfigBean);
			if ( beforeItemList != null && beforeItemList.size() > 0 )
			{
				jumpConditionBean.setFieldID(beforeItemList.get(beforeItemList.size()-1).getFieldBean().getId());
			}
			request.setAttribute("jumpConditionBean", jumpConditionBean);
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存条件
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConditionSave() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token supplies the user id for the create and update stamps; the action
		// expects a logged-in session holding it.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String itemID = request.getParameter("itemID");
		String configID = request.getParameter("configID");
		String nextFieldID = request.getParameter("nextFieldID");
		String fieldID = request.getParameter("fieldID");
		String operator = request.getParameter("operator");
		String optionID = request.getParameter("optionID");
		String combiType = request.getParameter("combiType");
		
		try
		{
			if ( Tools.isBlank(itemID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"itemID"}));
				return "error";
			}
			
			//获取当前项目信息
			DFL2FormItemBean itemBean = dfl2FormService.getFormItemBeanByID(Long.valueOf(itemID));
			request.setAttribute("itemBean", itemBean);
			
			//获取当前跳转信息
			Survey2JumpConfigBean jumpConfigBean = null;
			// An existing configuration only gets new update stamps; otherwise a new id is taken
			// from the "SURVEY2_JUMP_CONFIG" sequence and the configuration is created for the
			// current item's field.
			if ( !Tools.isBlank(configID) )
			{
				jumpConfigBean = survey2Service.getJumpConfigBeanByID(Long.valueOf(configID));
				jumpConfigBean.setUpdateTime(new Date());
				jumpConfigBean.setUpdateBy(authorToken.getUserID());
			}
			else
			{
				configID = sequenceService.getNewSeq("SURVEY2_JUMP_CONFIG", 1);
				jumpConfigBean = new Survey2JumpConfigBean();
				jumpConfigBean.setId(Long.valueOf(configID));
				jumpConfigBean.setCreateTime(new Date());
				jumpConfigBean.setCreateBy(authorToken.getUserID());
				jumpConfigBean.setUpdateTime(new Date());
				jumpConfigBean.setUpdateBy(authorToken.getUserID());
				jumpConfigBean.setFieldID(itemBean.getFieldBean().getId());
			}
			// The next field is overwritten on every save, so the target sent with the most recent
			// condition applies to the whole configuration.
			jumpConfigBean.setNextFieldID(Long.valueOf(nextFieldID));
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
			
			// The condition text has the form "(#{CODE} op options)": field code Q1, operator "="
			// and options "2,3" give "(#{Q1} = 2,3)".
			String conditionStr = "(#{"+fieldBean.getFieldCode()+"} "+operator+" "+optionID+")";
			String ruleExpr = conditionStr;
			// With a combination type, the condition is appended to the existing rule, e.g. old +
			// " and " + condition; without one, the rule is replaced by this condition alone.
			if ( !Tools.isBlank(combiType) )
			{
				ruleExpr = jumpConfigBean.getRuleExpr()+" "+combiType+" "+conditionStr;
			}
			jumpConfigBean.setRuleExpr(ruleExpr);
			survey2Service.saveOrUpdateJumpConfigBean(jumpConfigBean);
			// The id is handed on as a request attribute so a following jumpConditionLoad reloads
			// this configuration.
			request.setAttribute("configID", jumpConfigBean.getId().toString());
			
			//保存条件
			Survey2JumpConditionsBean jumpConditionBean = new Survey2JumpConditionsBean();
			// The condition row gets its own sequence id and is saved after the configuration,
			// which it references through setConfigBean.
			String conditionID = sequenceService.getNewSeq("SURVEY2_JUMP_CONDITIONS", 1);
			jumpConditionBean.setId(Long.valueOf(conditionID));
			jumpConditionBean.setCreateTime(new Date());
			jumpConditionBean.setCreateBy(authorToken.getUserID());
			jumpConditionBean.setUpdateTime(new Date());
			jumpConditionBean.setUpdateBy(authorToken.getUserID());
			jumpConditionBean.setConfigBean(jumpConfigBean);
			jumpConditionBean.setFieldID(Long.valueOf(fieldID));
			jumpConditionBean.setOperator(operator);
			jumpConditionBean.setOptionID(optionID);
			jumpConditionBean.setCombiType(combiType);
			survey2Service.saveOrUpdateJumpConditionBean(jumpConditionBean);
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 删除条件表达式
	 * 
	 * @return
	 * @throws Exception
	 */
	public String jumpConditionDelete() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		String conditionID = request.getParameter("conditionID");
		
		try
		{
			if ( Tools.isBlank(conditionID) )
			{
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",new String[]{"conditionID"}));
				return "error";
			}
			
			//修改跳转规则
			Survey2JumpConditionsBean jumpConditionBean = survey2Service.getJumpConditionBeanByID(Long.valueOf(conditionID));
			
			// The condition's text is rebuilt with Survey2Util.getConditionExpr from its field
			// code, operator, options and combination type, and that text is what gets searched
			// for in the rule.
			DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(jumpConditionBean.getFieldID());
			String conditionStr = Survey2Util.getConditionExpr(fieldBean.getFieldCode(), jumpConditionBean.getOperator(),
					jumpConditionBean.getOptionID(), jumpConditionBean.getCombiType());
			Survey2JumpConfigBean jumpConfigBean = jumpConditionBean.getConfigBean();
			// Only the first occurrence is cut out: leftStr holds the rule before it and rightStr
			// the rule after it.
			if ( jumpConfigBean.getRuleExpr().contains(conditionStr) )
			{
				int location = jumpConfigBean.getRuleExpr().indexOf(conditionStr);
				String leftStr = jumpConfigBean.getRuleExpr().substring(0,location);
				String rightStr = jumpConfigBean.getRuleExpr().substring(location+conditionStr.length(),
						jumpConfigBean.getRuleExpr().length());
				// When the removed condition led the rule with no combination type, the remaining
				// condition whose rebuilt text starts rightStr loses its connector: the
				// combination type's length plus 2 characters are cut, 5 for "and", and its
				// combination type is cleared and saved.
				if ( leftStr.length() == 0 && Tools.isBlank(jumpConditionBean.getCombiType()) )
				{
					List<Survey2JumpConditionsBean> restList = survey2Service.
							getJumpConditionListByRuleID(jumpConfigBean.getId());
					if ( restList != null )
					{
						for ( Survey2JumpConditionsBean restCond : restList )
						{
							// The condition being deleted is still in this list, but it is skipped
							// here because its combination type is blank.
							if ( Tools.isBlank(restCond.getCombiType()) )
							{continue;}
							DFL2FieldBean restField = dfl2DataService.getFieldBeanByID(restCond.getFieldID());
							if ( restField != null && rightStr.startsWith(Survey2Util.getConditionExpr(restField.getFieldCode(),
									restCond.getOperator(), restCond.getOptionID(), restCond.getCombiType())) )
							{
								rightStr = rightStr.substring(restCond.getCombiType().length()+2);
								restCond.setCombiType(null);
								survey2Service.saveOrUpdateJumpConditionBean(restCond);
								break;
							}
						}
					}
				}
				// The shortened rule is saved even when it is now empty; that case is handled
				// after the row is deleted.
				String ruleExpr = leftStr+rightStr;
				jumpConfigBean.setRuleExpr(ruleExpr);
				survey2Service.saveOrUpdateJumpConfigBean(jumpConfigBean);
			}
			
			// The condition row is deleted whether or not its text was found in the rule.
			survey2Service.deleteJumpConditionBean(Long.valueOf(conditionID));
			
			// An empty rule means no condition text remains, so the whole configuration is removed
			// as well.
			if ( Tools.isBlank(jumpConfigBean.getRuleExpr()) )
			{
				survey2Service.deleteJumpConfigBean(jumpConfigBean);
			}
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 加载选项内容
	 * 
	 * @return
	 * @throws Exception
	 */
	public String loadOptionContent() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		String fieldID = request.getParameter("fieldID");
		
		try
		{
			DFL2FieldBean fieldBean = null;
			Survey2QuestionExtBean questionExt = null;
			// A blank fieldID gives empty beans, so the view still receives fieldBean, but with a
			// null id and no option attributes.
			if ( Tools.isBlank(fieldID) )
			{
				fieldBean = new DFL2FieldBean();
				questionExt = new Survey2QuestionExtBean();
			}
			else
			{
				fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(fieldID));
				questionExt = survey2Service.getQuestionExtBeanByFieldID(fieldBean.getId());
			}
			fieldBean.setQuestionExt(questionExt);
			request.setAttribute("fieldBean", fieldBean);
			
			if ( fieldBean.getId() != null )
			{
				// Options owned by the field are read with its id and owner type "1"; otherwise
				// field id 0, owner type "0" and the field's namespace are used.
				fieldID = "0";
				String ownerType = "0";
				if ( fieldBean != null && "0".equals(fieldBean.getOptionNamespaceID()) )
				{
					fieldID = fieldBean.getId().toString();
					ownerType = "1";
				}
				// Fields shown as "tree" get their options as XML for a tree widget; every other
				// show type gets a flat option list.
				if ( "tree".equals(fieldBean.getShowType()) )
				{
					//得到字段选项树形结构
					List<DFL2OptionBean> optionList = dfl2DataService.getAllChildOptionListByParentID(
							"0",Long.valueOf(fieldID),fieldBean.getOptionNamespaceID(), ownerType);
					Collections.sort(optionList);
					
					// The XML has a root with id -1 and a fixed top item with id "0" that stands
					// for the option root; each item carries leaf icons until it gains a child.
					Document document = DocumentHelper.createDocument();
					Element rootElement = document.addElement("tree");
					rootElement.addAttribute("id", String.valueOf(-1));
					rootElement.addAttribute("ID", String.valueOf(-1));
					
					Element childNode = rootElement.addElement("item");
					childNode.addAttribute("id", "0");
					childNode.addAttribute("ID", "0");
					childNode.addAttribute("text", "选项");
					childNode.addAttribute("im0", "leaf.gif");
					childNode.addAttribute("im1", "leaf.gif");
					childNode.addAttribute("im2", "leaf.gif");
					
					if ( optionList != null && optionList.size() > 0 )
					{
						for ( int iIdx = 0; iIdx < optionList.size(); iIdx++ )
						{
							DFL2OptionBean option = optionList.get(iIdx);
							// The option with id "0" is skipped because the fixed top item already
							// represents it.
							if ( "0".equals(option.getId()) )
							{continue;}
							
							// An option is attached only if its parent element is already in the
							// document, so the sorted order must list parents before children; an
							// option whose parent is missing is left out.
							Element parentElement = document.elementByID(option.getParentID());
							if ( parentElement != null )
							{
								childNode = parentElement.addElement("item");
								childNode.addAttribute("id", option.getId());
								childNode.addAttribute("ID", option.getId());
								childNode.addAttribute("text", option.getOptionName(request.getLocale()));
								childNode.addAttribute("im0", "leaf.gif");
								childNode.addAttribute("im1", "leaf.gif");
								childNode.addAttribute("im2", "leaf.gif");
								
								// A parent switches to folder icons as soon as it receives a
								// child.
								parentElement.setAttributeValue("im0", "folderClosed.gif");
								parentElement.setAttributeValue("im1", "folderOpen.gif");
								parentElement.setAttributeValue("im2", "folderClosed.gif");
								
								// This holds only when the item just added is the top item's sole
								// child, so only the first top-level option is marked with call
								// and select.
								if ( parentElement.attributeValue("ID").equals(String.valueOf("0")) &&
										parentElement.elements().size() <= 1 )
								{
									childNode.addAttribute("call", "1");
									childNode.addAttribute("select", "1");
								}
							}
						}
					}
					String optionTreeXML = document.asXML();
					// Line breaks are removed from the serialized XML, so the attribute holds a
					// single line.
					optionTreeXML = optionTreeXML.replace("\n", "");
					optionTreeXML = optionTreeXML.replace("\r", "");
					request.setAttribute("optionTreeXML", optionTreeXML);
				}
				else
				{
					//得到字段选项列表
					List<DFL2OptionBean> optionList = dfl2DataService.getOptionList("0",Long.valueOf(fieldID),
							fieldBean.getOptionNamespaceID(), ownerType, "1", null);
					// The flat list is sorted and each option's name is replaced in place with its
					// text for the request locale.
					Collections.sort(optionList);
					//处理当前语言的选项名称
					if ( optionList != null && optionList.size() > 0 )
					{
						for ( int iIdx = 0; iIdx < optionList.size(); iIdx++ )
						{
							DFL2OptionBean option = optionList.get(iIdx);
							option.setOptionName(option.getOptionName(request.getLocale()));
						}
					}
					request.setAttribute("optionList", optionList);
				}
				
			}
			
			return "success";
		}
		catch (Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
}
