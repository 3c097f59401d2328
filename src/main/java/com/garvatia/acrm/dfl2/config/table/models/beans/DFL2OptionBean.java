/*
 * Models one option of a field, keyed by a composite DFL2OptionBeanPK whose id, field ID and
 * namespace ID select its row in DFL2_TABLE_FIELD_OPTION. Besides plain properties, it reads and
 * writes a per-language option name directly in that table through the jdbcService bean from the
 * Spring context, and reads fall back to the in-memory optionName. Options form a tree: addChild
 * fills a child list and an id lookup map together, while parentOptionBean and fieldBean are plain
 * references set from outside. compareTo sorts by field, namespace, parent and sequence, so
 * siblings end up next to each other in order.
 */
package com.garvatia.acrm.dfl2.config.table.models.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class DFL2OptionBean implements Serializable,Comparable<Object> {
    private static final long serialVersionUID = 1662557684999893292L;
    private static Logger logger = Logger.getLogger(DFL2OptionBean.class);

    /**
     * Identity of the option; the id, field ID and namespace ID accessors below read and write
     * through it, so it must be non-null before they are called.
     */
    private DFL2OptionBeanPK pk = null;
    // 主属性与对应数据库字段映射
    private Date    createTime      = null;
    private String  createBy        = null;
    private Date    updateTime      = null;
    private String  updateBy        = null;

    private String  isEnabled       = null;// 是否有效
    private Integer seqNum          = null;// 序号
    private String  parentID        = null;// 父级ID

    private String  optionName      = null;// 选项名称
    private String  ownerType       = null;// 所有人类型
    private String  namespaceDesc   = null;// 名称空间展示名
    private String  isTreeShow      = null;// 是否树形结构展示

    private Survey2OptionExtBean            optionExt           = null;// 选项扩展信息
    private String                          optionShowRuleExpr  = null;// 选项显示规则表达式
    private String                          isItemOption        = null;// 是否是条目选项
    private String                          itemOptionName      = null;// 条目选项名
    // 主属性与对应数据库字段映射（结束）
    // 树形结构对应父子选项模型属性 (开始)
    private DFL2FieldBean         fieldBean           = null;// 这是一个指针指向字段模型对象
    /**
     * Set only through setParentOptionBean; addChild does not fill it in on the child.
     */
    private DFL2OptionBean        parentOptionBean    = null;
    /**
     * Stays null until the first addChild or setChildrens call, so callers of getChildrens must
     * handle null.
     */
    private List<DFL2OptionBean>  childrens           = null;// 子选项列表
    /**
     * Lookup of children by option id, filled only by addChild; setChildrens leaves it untouched,
     * so after that call the list and the map may hold different children.
     */
    private Map<String,DFL2OptionBean> childrenMapByID = null;
    // 树形结构对应父子选项模型属性 (结束)

    public DFL2OptionBean(){
        // The no-arg constructor creates its own key and fills in a default field ID, namespace
        // ID, parent "0" and sequence 0, which compareTo needs to be non-null.
        pk = new DFL2OptionBeanPK();

        setFieldID(Long.valueOf(DFL2Constants.DFL_OPTION_fieldID));
        setNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
        setParentID("0");

        setSeqNum(0);
    }

    /**
     * Keeps the given key object itself, so setId and the other identity setters change that same
     * key; parentID and seqNum stay null here, as they also do in the three-part constructor.
     */
    public DFL2OptionBean(DFL2OptionBeanPK pk){
        this.pk = pk;
    }

    public DFL2OptionBean(String id,Long fieldID,String namespaceID){
        this.pk = new DFL2OptionBeanPK(id,fieldID,namespaceID);
    }

    public DFL2OptionBeanPK getPk() {
        return pk;
    }

    public void setPk(DFL2OptionBeanPK pk) {
        this.pk = pk;
    }

    public String getId() {
        return pk.getId();
    }

    public void setId(String id) {
        pk.setId(id);
    }

    public Long getFieldID() {
        return pk.getFieldID();
    }

    public void setFieldID(Long fieldID) {
        pk.setFieldID(fieldID);
    }

    public String getNamespaceID() {
        return pk.getNamespaceID();
    }

    public void setNamespaceID(String namespaceID) {
        pk.setNamespaceID(namespaceID);
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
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

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    /**
     * Resolves the language from the locale's country through the application context, defaulting
     * to "CN" when locale is null, and reads column OPTION_NAME_<lang> of this option's row; a
     * lang of "EN" reads OPTION_NAME_EN. Only the first returned row is used, and a blank
     * language, no row, a failing query or a null or blank value leads to the optionName field
     * being returned.
     */
    public String getOptionName(Locale locale) {
        String lang = "CN";
        if(locale != null){
            lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        }
        if (!Tools.isBlank(lang)) {
            // The language code forms part of the column name, so the table needs an OPTION_NAME_
            // column for each code the context can return; a missing column makes the query throw,
            // and the catch below turns that into the fallback.
            String i18nNameCode = new StringBuilder("OPTION_NAME_").append(lang).toString();
            try {
                IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                String strSql = new StringBuilder("SELECT ")
                        .append(i18nNameCode)
                        .append(" FROM DFL2_TABLE_FIELD_OPTION WHERE ID='")
                        .append(escapeSqlLiteral(this.pk.getId())).append("' AND FIELD_ID=")
                        .append(this.pk.getFieldID())
                        .append(" AND NAMESPACE_ID='")
                        .append(escapeSqlLiteral(this.pk.getNamespaceID())).append("'")
                        .toString();
                List<Map<String,Object>> retList = jdbcService.selectForList(strSql);
                if(retList != null && retList.size() >0){
                    Map<String,Object> recordMap = retList.get(0);
                    Object objValue = recordMap.get(i18nNameCode);
                    if(objValue != null){
                        String strObjValue = objValue.toString();
                        // A missing, null or blank localized value leaves the cached optionName
                        // unchanged. The getter then returns the plain name, and the cached field
                        // is never overwritten.
                        if(!Tools.isBlank(strObjValue)){
                            return strObjValue;
                        }
                    }
                }
            } catch (Exception ex) {
                // Database failures are logged and swallowed, and the method then falls through to
                // return the optionName field.
                logger.error("", ex);
            }
        }

        return optionName;
    }

    /**
     * Writes the name into column OPTION_NAME_<lang> of this option's row, choosing the language
     * as getOptionName does; it never changes the optionName field, and a blank name or blank
     * language writes nothing. Quotes in the name are doubled, so O'Neil is sent as the literal
     * 'O''Neil'.
     */
    public void setOptionName(String optionName, Locale locale) {
        String lang = "CN";
        if(locale != null){
            lang = SmartCRMAppContext.getAppContext().getLangByCountryCode(locale.getCountry());
        }
        if (!Tools.isBlank(lang)) {
            String i18nNameCode = new StringBuilder("OPTION_NAME_").append(lang).toString();
            try {
                if(!Tools.isBlank(optionName)){
                    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
                    // 单引号转义，防止SQL注入
                    String strSql = new StringBuilder("UPDATE DFL2_TABLE_FIELD_OPTION SET ")
                            .append(i18nNameCode)
                            .append("='").append(optionName.replace("'", "''"))
                            .append("' WHERE ID='")
                            .append(escapeSqlLiteral(this.pk.getId())).append("' AND FIELD_ID=")
                            .append(this.pk.getFieldID())
                            .append(" AND NAMESPACE_ID='")
                            .append(escapeSqlLiteral(this.pk.getNamespaceID())).append("'")
                            .toString();
                    // A failing update is only logged, so the caller gets no signal that nothing
                    // was written.
                    jdbcService.executeSQL(strSql);
                }
            } catch (Exception ex) {
                logger.error("", ex);
            }
        }
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, so a'b becomes a''b. A null input
     * gives null, which StringBuilder appends as the text null, so a null id or namespace ID makes
     * the WHERE clause compare against 'null'.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getNamespaceDesc() {
        return namespaceDesc;
    }

    public void setNamespaceDesc(String namespaceDesc) {
        this.namespaceDesc = namespaceDesc;
    }

    public String getIsTreeShow() {
        return isTreeShow;
    }

    public void setIsTreeShow(String isTreeShow) {
        this.isTreeShow = isTreeShow;
    }

    public Survey2OptionExtBean getOptionExt() {
        return optionExt;
    }

    public void setOptionExt(Survey2OptionExtBean optionExt) {
        this.optionExt = optionExt;
    }

    public String getOptionShowRuleExpr() {
        return optionShowRuleExpr;
    }

    public void setOptionShowRuleExpr(String optionShowRuleExpr) {
        this.optionShowRuleExpr = optionShowRuleExpr;
    }

    public String getIsItemOption() {
        return isItemOption;
    }

    public void setIsItemOption(String isItemOption) {
        this.isItemOption = isItemOption;
    }

    public String getItemOptionName() {
        return itemOptionName;
    }

    public void setItemOptionName(String itemOptionName) {
        this.itemOptionName = itemOptionName;
    }

    public DFL2FieldBean getFieldBean() {
        return fieldBean;
    }

    public void setFieldBean(DFL2FieldBean fieldBean) {
        this.fieldBean = fieldBean;
    }

    public DFL2OptionBean getParentOptionBean() {
        return parentOptionBean;
    }

    public void setParentOptionBean(DFL2OptionBean parentOptionBean) {
        this.parentOptionBean = parentOptionBean;
    }

    public List<DFL2OptionBean> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<DFL2OptionBean> childrens) {
        this.childrens = childrens;
    }

    public Map<String,DFL2OptionBean> getChildrenMapByID() {
        return childrenMapByID;
    }

    /**
     * Appends the child to the list and indexes it by its id in the map, creating both on first
     * use. A second child with the same id is still appended to the list but replaces the first
     * one in the map.
     */
    public void addChild(DFL2OptionBean child){
        if(this.childrens == null){
            this.childrens = new ArrayList<DFL2OptionBean>();
        }
        if(this.childrenMapByID == null){
            this.childrenMapByID = new HashMap<String, DFL2OptionBean>();
        }
        this.childrens.add(child);
        this.childrenMapByID.put(child.getId(),child);
    }

    /**
     * Orders by field ID, then namespace ID, then parent ID, then sequence number, and checks a
     * later key only when the earlier ones are equal. Namespace and parent IDs compare as strings,
     * so parent "10" sorts before "9". For two options of one field and namespace with parent "0"
     * and seqNum 2 and 5, the result is negative. The argument must be a DFL2OptionBean, and the
     * compared fields must be non-null on both beans.
     */
    @Override
    public int compareTo(Object next){
        Long thisFieldID = getFieldID();
        Long nextFieldID = ((DFL2OptionBean)next).getFieldID();
        if(thisFieldID.intValue() == nextFieldID.intValue()){
            String thisNamespaceID = getNamespaceID();
            String nextNamespaceID = ((DFL2OptionBean)next).getNamespaceID();
            if(thisNamespaceID.equals(nextNamespaceID)){
                String thisParentID = getParentID();
                String nextParentID = ((DFL2OptionBean)next).getParentID();
                if(thisParentID.equals(nextParentID)){
                    Integer thisSeqNum = getSeqNum();
                    Integer nextSeqNum = ((DFL2OptionBean)next).getSeqNum();
                    return thisSeqNum.compareTo(nextSeqNum);
                }else{
                    return thisParentID.compareTo(nextParentID);
                }
            }else{
                return thisNamespaceID.compareTo(nextNamespaceID);
            }
        }else{
            return thisFieldID.compareTo(nextFieldID);
        }
    }
}
