/*
 * Holds one form's configuration as loaded from storage, together with lookup indexes that are
 * rebuilt whenever the item list or the action list is assigned. setFormItemList walks every
 * item's fields and files each field into the all-fields list and its maps by code and id. It then
 * files the field under either non-virtual or virtual, and each virtual field also under one of
 * direct, indirect or pure. setFormActionList indexes actions by id and splits the enabled ones
 * into blank and default position lists. The locale-aware name getter and setter read and write a
 * per-language column of this form's DFL2_FORM row, falling back to formName. Forms sort by their
 * group's seqNum first and then by their own.
 */
package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Because the type parameter is Object, compareTo casts its argument, so comparing with anything
 * other than a DFL2FormBean throws ClassCastException.
 */
public class DFL2FormBean implements Serializable,Comparable<Object> {
    private static final long serialVersionUID = 101293007461725309L;
    /**
     * Used only by the localized name methods, which log and swallow any exception instead of
     * passing it to the caller.
     */
    private static Logger logger=Logger.getLogger(DFL2FormBean.class);
    // Fields
    private Long id = null;
    private java.util.Date createTime = null;
    private String createBy = null;
    private java.util.Date updateTime = null;
    private String updateBy = null;
    private String isEnabled = null;
    private Integer seqNum = null;
    private String remark = null;
    /**
     * compareTo reads this group's seqNum, so the group and its seqNum must be set on every form
     * before a collection of forms is sorted.
     */
    private DFL2FormGroupBean formGroupBean =null;
    private DFL2TableBean tableBean = null;// 所属主数据标识
    private String formName = null;// 表单名称
    private String formType = null;// 表单类型
    private String resolveType = null;// 关联类型
    private Integer rowCols = null;
    private Integer pageSize = null;
    private String surveyQueOrderJson = null;
    private String surveyJumpConfigsJson = null;
    private String formTypeDesc = null;
    private String resolveTypeDesc = null;
    private List<DFL2FormItemClassBean> itemClassList = null;
    private List<DFL2FormItemBean> formItemList = null;
    /**
     * Derived by setFormItemList and has no setter. It maps a field code to the item that contains
     * that field, and it stays null until the item list has been set once.
     */
    private Map<String,DFL2FormItemBean> formItemMapByCode = null;
    private List<DFL2FormSortItemBean> sortItemList = null;
    private List<DFL2FormActionBean> formActionList = null;
    /**
     * Derived by setFormActionList from the action ids, and null until that setter has run once.
     */
    private Map<Long, DFL2FormActionBean> formActionMapById = null;
    /**
     * setFormActionList clears and refills whatever list object is held here, including a list
     * passed in through setBlankFormActionList.
     */
    private List<DFL2FormActionBean> blankFormActionList = null;
    private List<DFL2FormActionBean> defaultFormActionList = null;
    /**
     * Every field of every item, in item order. A field that appears in two items is listed twice,
     * while each map keeps only one entry per key.
     */
    private List<DFL2FieldBean> userdFieldList = null;
    private Map<String,DFL2FieldBean> userdFieldMapByCode = null;
    private Map<Long,DFL2FieldBean> userdFieldMapByID = null;
    /**
     * The remaining lists and maps partition the used fields: each field is either non-virtual or
     * virtual, and each virtual field is also direct, indirect or pure.
     */
    private List<DFL2FieldBean> userdUnVirtualFieldList = null;
    private Map<String,DFL2FieldBean> userdUnVirtualFieldMapByCode = null;
    private List<DFL2FieldBean> userdVirtualFieldList = null;
    private Map<String,DFL2FieldBean> userdVirtualFieldMapByCode = null;
    private List<DFL2FieldBean> userdInDirectVirtuaFieldList = null;
    private Map<String,DFL2FieldBean> userdInDirectVirtuaFieldMapByCode = null;
    private List<DFL2FieldBean> userdDirectVirtuaFieldList= null;
    private Map<String,DFL2FieldBean> userdDirectVirtuaFieldMapByCode = null;
    private List<DFL2FieldBean> userdPureVirtualFieldList = null;
    private Map<String,DFL2FieldBean> userdPureVirtualFieldMayByCode = null;

    // Constructors
    /** default constructor */
    public DFL2FormBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public DFL2FormGroupBean getFormGroupBean() {
        return formGroupBean;
    }

    public void setFormGroupBean(DFL2FormGroupBean formGroupBean) {
        this.formGroupBean = formGroupBean;
    }

    public DFL2TableBean getTableBean() {
        return tableBean;
    }

    public void setTableBean(DFL2TableBean tableBean) {
        this.tableBean = tableBean;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * Maps the locale's country to a language code and reads column FORM_NAME_<lang> of this
     * form's row. It returns that value when it is non-blank. A blank language, no row, a null or
     * blank value, or any exception all fall back to the plain formName field. With a null id the
     * clause reads ID=null, which matches no row, so formName is returned.
     */
    public String getFormName(Locale locale){
        String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)){
            String i18nNameCode="FORM_NAME_"+lang;
            try{
                // The service is looked up from the Spring context on each call rather than kept
                // in a field of this bean.
                IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                String strSql="SELECT "+i18nNameCode+" FROM DFL2_FORM WHERE ID="+id;
                List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
                if(retList!=null&&retList.size()>0){
                    // Only the first row is read; the query filters on a single ID.
                    Map<String,Object> recordMap=retList.get(0);
                    // The value is read under the same column name that was put into the SELECT.
                    Object objValue=recordMap.get(i18nNameCode);
                    if(objValue!=null){
                        String strObjValue=objValue.toString();
                        if(!Tools.isBlank(strObjValue)){
                            return strObjValue;
                        }
                    }
                }
            }catch(Exception ex){
                // Exceptions are logged with an empty message and swallowed, so the caller
                // receives formName instead.
                logger.error("",ex);
            }
        }
        return this.formName;
    }

    /**
     * Writes only the per-language database column and leaves the formName field unchanged. When
     * the language or the given name is blank nothing is written, so this method cannot clear a
     * stored translation.
     */
    public void setFormName(String formName,Locale locale){
        String lang=SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        if(!Tools.isBlank(lang)){
            String i18nNameCode="FORM_NAME_"+lang;
            try{
                if(!Tools.isBlank(formName)){
                    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                    // escape single quotes for the SQL string literal
                    String strSql="UPDATE DFL2_FORM SET "+i18nNameCode+"='"+formName.replace("'","''")+"' WHERE ID="+id;
                    // The update is executed at once. A failure is only logged, so the caller gets
                    // no indication that the write did not happen.
                    jdbcService.executeSQL(strSql);
                }
            }catch(Exception ex){
                logger.error("",ex);
            }
        }
    }
    
    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getResolveType() {
        return resolveType;
    }

    public void setResolveType(String resolveType) {
        this.resolveType = resolveType;
    }

    public Integer getRowCols() {
        return rowCols;
    }

    public void setRowCols(Integer rowCols) {
        this.rowCols = rowCols;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getSurveyQueOrderJson() {
        return surveyQueOrderJson;
    }

    public void setSurveyQueOrderJson(String surveyQueOrderJson) {
        this.surveyQueOrderJson = surveyQueOrderJson;
    }

    public String getSurveyJumpConfigsJson() {
        return surveyJumpConfigsJson;
    }

    public void setSurveyJumpConfigsJson(String surveyJumpConfigsJson) {
        this.surveyJumpConfigsJson = surveyJumpConfigsJson;
    }

    public String getFormTypeDesc() {
        return formTypeDesc;
    }

    public void setFormTypeDesc(String formTypeDesc) {
        this.formTypeDesc = formTypeDesc;
    }

    public String getResolveTypeDesc() {
        return resolveTypeDesc;
    }

    public void setResolveTypeDesc(String resolveTypeDesc) {
        this.resolveTypeDesc = resolveTypeDesc;
    }

    public List<DFL2FormItemClassBean> getItemClassList() {
        return itemClassList;
    }

    public void setItemClassList(List<DFL2FormItemClassBean> itemClassList) {
        this.itemClassList = itemClassList;
    }

    public List<DFL2FormItemBean> getFormItemList() {
        return formItemList;
    }

    /**
     * Replaces the item list and rebuilds every derived field collection from it. Each collection
     * is created on the first call and cleared and reused on later calls, so references returned
     * earlier by the getters see the new contents. Lists previously passed to the field-list
     * setters are also cleared and refilled here. A null or empty list leaves every collection
     * empty but non-null.
     */
    public void setFormItemList(List<DFL2FormItemBean> formItemList) {
        this.formItemList = formItemList;

        if(this.formItemMapByCode==null){
            this.formItemMapByCode=new HashMap<String,DFL2FormItemBean>();
        }

        if(this.userdFieldList==null){
            this.userdFieldList=new ArrayList<DFL2FieldBean>();
        }

        if(this.userdFieldMapByCode==null){
            this.userdFieldMapByCode=new HashMap<String,DFL2FieldBean>();
        }

        if(this.userdFieldMapByID==null){
            this.userdFieldMapByID=new HashMap<Long,DFL2FieldBean>();
        }

        // Clearing before refilling stops entries from a previous item list from surviving into
        // the new indexes.
        this.formItemMapByCode.clear();
        this.userdFieldList.clear();
        this.userdFieldMapByCode.clear();
        this.userdFieldMapByID.clear();

        if(this.userdUnVirtualFieldList==null){
            this.userdUnVirtualFieldList=new ArrayList<DFL2FieldBean>();
        }
        
        if(this.userdUnVirtualFieldMapByCode==null){
        	this.userdUnVirtualFieldMapByCode=new HashMap<String,DFL2FieldBean>();
        }
        
        this.userdUnVirtualFieldList.clear();
    	this.userdUnVirtualFieldMapByCode.clear();
        
        if(this.userdVirtualFieldList==null){
            this.userdVirtualFieldList=new ArrayList<DFL2FieldBean>();
        }

        if(this.userdVirtualFieldMapByCode==null){
        	this.userdVirtualFieldMapByCode=new HashMap<String,DFL2FieldBean>();
        }
        
        this.userdVirtualFieldList.clear();
    	this.userdVirtualFieldMapByCode.clear();

    	if(this.userdDirectVirtuaFieldList==null){
    		this.userdDirectVirtuaFieldList=new ArrayList<DFL2FieldBean>();
    	}
    	
    	if(this.userdDirectVirtuaFieldMapByCode==null){
    		this.userdDirectVirtuaFieldMapByCode=new HashMap<String,DFL2FieldBean>();
    	}
    	
    	this.userdDirectVirtuaFieldList.clear();
    	this.userdDirectVirtuaFieldMapByCode.clear();
    	
    	if(this.userdInDirectVirtuaFieldList==null){
    		this.userdInDirectVirtuaFieldList=new ArrayList<DFL2FieldBean>();
    	}
    	
    	if(this.userdInDirectVirtuaFieldMapByCode==null){
    		this.userdInDirectVirtuaFieldMapByCode=new HashMap<String,DFL2FieldBean>();
    	}
    	
    	this.userdInDirectVirtuaFieldList.clear();
    	this.userdInDirectVirtuaFieldMapByCode.clear();
    	
    	if(this.userdPureVirtualFieldList==null){
    		this.userdPureVirtualFieldList=new ArrayList<DFL2FieldBean>();
    	}
    	
    	if(this.userdPureVirtualFieldMayByCode==null){
    		this.userdPureVirtualFieldMayByCode=new HashMap<String,DFL2FieldBean>();
    	}
    	
    	this.userdPureVirtualFieldList.clear();
    	this.userdPureVirtualFieldMayByCode.clear();

        if(formItemList!=null&&formItemList.size()>0){
            for(int iIdx=0;iIdx<formItemList.size();iIdx++){
                DFL2FormItemBean itemBean =formItemList.get(iIdx);
                List<DFL2FormItemFieldBean> itemFieldList=itemBean.getItemFieldList();
                if(itemFieldList!=null&&itemFieldList.size()>0){
                    for(int iFieldIdx=0;iFieldIdx<itemFieldList.size();iFieldIdx++){
                        // Every item field must carry a non-null field bean. Its fieldCode and id
                        // become the map keys.
                        DFL2FieldBean fieldBean=itemFieldList.get(iFieldIdx).getFieldBean();
                        // For duplicate codes the last item wins. If two items both hold field
                        // code X, this map returns the later item for X, while userdFieldList
                        // contains the field twice.
                        this.formItemMapByCode.put(fieldBean.getFieldCode(),itemBean);
                        this.userdFieldList.add(fieldBean);
                        this.userdFieldMapByCode.put(fieldBean.getFieldCode(),fieldBean);
                        this.userdFieldMapByID.put(fieldBean.getId(),fieldBean);
                        // Only isVirtual equal to "1" counts as virtual. Any other value,
                        // including null, sends the field to the non-virtual list and map.
                        if("1".equals(fieldBean.getIsVirtual())){
                        	this.userdVirtualFieldList.add(fieldBean);
                        	this.userdVirtualFieldMapByCode.put(fieldBean.getFieldCode(),fieldBean);
                        	
                        	// The comparison is exact and case-sensitive. A field with isVirtual
                        	// "1" and relationType "indirect" ends up in the all-fields, virtual
                        	// and indirect collections.
                        	if("direct".equals(fieldBean.getRelationType())){
                        		this.userdDirectVirtuaFieldList.add(fieldBean);
                        		this.userdDirectVirtuaFieldMapByCode.put(fieldBean.getFieldCode(),fieldBean);
                        	}
                        	else if("indirect".equals(fieldBean.getRelationType())){
                        		this.userdInDirectVirtuaFieldList.add(fieldBean);
                        		this.userdInDirectVirtuaFieldMapByCode.put(fieldBean.getFieldCode(),fieldBean);
                        	}
                        	else{
                        		// Any virtual field whose relation type is neither direct nor
                        		// indirect, including null, is treated as pure virtual.
                        		this.userdPureVirtualFieldList.add(fieldBean);
                        		this.userdPureVirtualFieldMayByCode.put(fieldBean.getFieldCode(),fieldBean);
                        	}
                        }
                        else{
                        	this.userdUnVirtualFieldList.add(fieldBean);
                        	this.userdUnVirtualFieldMapByCode.put(fieldBean.getFieldCode(),fieldBean);
                        }
                    }
                }
            }
        }
    }

    public Map<String, DFL2FormItemBean> getFormItemMapByCode() {
        return formItemMapByCode;
    }

    public List<DFL2FormSortItemBean> getSortItemList() {
        return sortItemList;
    }

    public void setSortItemList(List<DFL2FormSortItemBean> sortItemList) {
        this.sortItemList = sortItemList;
    }

    public List<DFL2FormActionBean> getFormActionList() {
        return formActionList;
    }

    /**
     * Rebuilds the id map and the two position lists from the new action list. Only actions with
     * isEnabled "1" and a showPosition of blank or default reach a position list. A disabled
     * default action, or an action with any other position, is still reachable by id. A null or
     * empty list leaves the map and both lists empty but non-null.
     */
    public void setFormActionList(List<DFL2FormActionBean> formActionList) {
        this.formActionList = formActionList;

        if(this.formActionMapById==null){
            this.formActionMapById=new HashMap<Long,DFL2FormActionBean>();
        }
        this.formActionMapById.clear();

        if(this.blankFormActionList==null){
            this.blankFormActionList=new ArrayList<DFL2FormActionBean>();
        }
        if(this.defaultFormActionList==null){
            this.defaultFormActionList=new ArrayList<DFL2FormActionBean>();
        }
        this.blankFormActionList.clear();
        this.defaultFormActionList.clear();


        if(this.formActionList!=null&&this.formActionList.size()>0){
            for(int iActIdx=0;iActIdx<this.formActionList.size();iActIdx++){
                DFL2FormActionBean formAction=this.formActionList.get(iActIdx);
                // When two actions share an id, the later one replaces the earlier one in the map.
                this.formActionMapById.put(formAction.getId(),formAction);
                if("blank".equals(formAction.getShowPosition())&&"1".equals(formAction.getIsEnabled())){
                    this.blankFormActionList.add(formAction);
                }
                else if("default".equals(formAction.getShowPosition())&&"1".equals(formAction.getIsEnabled())){
                    this.defaultFormActionList.add(formAction);
                }
            }
        }
    }

    public Map<Long, DFL2FormActionBean> getFormActionMapById() {
        return formActionMapById;
    }

    /**
     * Returns null when the action list has never been set or the id is not present.
     */
    public DFL2FormActionBean getFormActionById(Long actionID){
        if(this.formActionMapById!=null) {
            return formActionMapById.get(actionID);
        }
        return null;
    };

    public List<DFL2FormActionBean> getBlankFormActionList() {
        return blankFormActionList;
    }

    public void setBlankFormActionList(List<DFL2FormActionBean> blankFormActionList) {
        this.blankFormActionList = blankFormActionList;
    }

    public List<DFL2FormActionBean> getDefaultFormActionList() {
        return defaultFormActionList;
    }

    public void setDefaultFormActionList(List<DFL2FormActionBean> defaultFormActionList) {
        this.defaultFormActionList = defaultFormActionList;
    }

    public List<DFL2FieldBean> getUserdFieldList() {
        return userdFieldList;
    }

    /**
     * Replacing this list does not touch the code or id maps. The next setFormItemList call clears
     * and refills whichever list is held here.
     */
    public void setUserdFieldList(List<DFL2FieldBean> userdFieldList) {
        this.userdFieldList = userdFieldList;
    }

    public Map<String, DFL2FieldBean> getUserdFieldMapByCode() {
        return userdFieldMapByCode;
    }
    
    public Map<Long,DFL2FieldBean> getUserdFieldMapByID(){
    	return userdFieldMapByID;
    }

    public List<DFL2FieldBean> getUserdUnVirtualFieldList() {
		return userdUnVirtualFieldList;
	}

	public void setUserdUnVirtualFieldList(
			List<DFL2FieldBean> userdUnVirtualFieldList) {
		this.userdUnVirtualFieldList = userdUnVirtualFieldList;
	}

	public Map<String, DFL2FieldBean> getUserdUnVirtualFieldMapByCode() {
		return userdUnVirtualFieldMapByCode;
	}

	public List<DFL2FieldBean> getUserdVirtualFieldList() {
		return userdVirtualFieldList;
	}

	public void setUserdVirtualFieldList(List<DFL2FieldBean> userdVirtualFieldList) {
		this.userdVirtualFieldList = userdVirtualFieldList;
	}

	public Map<String, DFL2FieldBean> getUserdVirtualFieldMapByCode() {
		return userdVirtualFieldMapByCode;
	}

	public List<DFL2FieldBean> getUserdInDirectVirtuaFieldList() {
		return userdInDirectVirtuaFieldList;
	}

	public void setUserdInDirectVirtuaFieldList(
			List<DFL2FieldBean> userdInDirectVirtuaFieldList) {
		this.userdInDirectVirtuaFieldList = userdInDirectVirtuaFieldList;
	}

	public Map<String, DFL2FieldBean> getUserdInDirectVirtuaFieldMapByCode() {
		return userdInDirectVirtuaFieldMapByCode;
	}

	public List<DFL2FieldBean> getUserdDirectVirtuaFieldList() {
		return userdDirectVirtuaFieldList;
	}

	public void setUserdDirectVirtuaFieldList(
			List<DFL2FieldBean> userdDirectVirtuaFieldList) {
		this.userdDirectVirtuaFieldList = userdDirectVirtuaFieldList;
	}

	public Map<String, DFL2FieldBean> getUserdDirectVirtuaFieldMapByCode() {
		return userdDirectVirtuaFieldMapByCode;
	}

	public List<DFL2FieldBean> getUserdPureVirtualFieldList() {
		return userdPureVirtualFieldList;
	}

	public void setUserdPureVirtualFieldList(
			List<DFL2FieldBean> userdPureVirtualFieldList) {
		this.userdPureVirtualFieldList = userdPureVirtualFieldList;
	}

	public Map<String, DFL2FieldBean> getUserdPureVirtualFieldMayByCode() {
		return userdPureVirtualFieldMayByCode;
	}

	/**
	 * Orders forms by their group's seqNum and then by their own seqNum. For example, a form in
	 * group 1 with seqNum 5 sorts before a form in group 2 with seqNum 1. A null group, group
	 * seqNum or, when the group numbers are equal, a null form seqNum raises NullPointerException.
	 */
	@Override
	public int compareTo(Object next) {
		Integer iThisFormGroupSeqNum=this.getFormGroupBean().getSeqNum();
		Integer iNextFormGroupSeqNum=((DFL2FormBean)next).getFormGroupBean().getSeqNum();
		// The values are compared with intValue because == on two Integer objects compares
		// references, which can be false for equal values outside the small cached range.
		if(iThisFormGroupSeqNum.intValue()==iNextFormGroupSeqNum.intValue()){
			Integer iThisSeqNum=this.seqNum;
			Integer iNextSeqNum=((DFL2FormBean)next).getSeqNum();
            return iThisSeqNum.compareTo(iNextSeqNum);
        }
        else{
        	return iThisFormGroupSeqNum.compareTo(iNextFormGroupSeqNum);
        }
	}
}
