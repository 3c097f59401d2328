/*
 * Holds the working state of one workflow process instance and moves it from node to node. The
 * state includes the servlet request, the session's author token, the current and parent
 * instances, the current node and the last task. runInstance loops over the nodes, calling each
 * node's enter and leave with this context. It stops when a node must wait for outside input
 * (state, task, sub-process, join), when an end node is reached, or on error. getVarValue resolves
 * #...# references by dispatching to executor, session, request and task lookups or to the
 * instance's defined and runtime variables. procUserMethod and getDefaultValue build on it to
 * substitute values into method strings and formulas. Errors collect in a lazily created list.
 */
package com.garvatia.acrm.bpm2;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.bpm2.service.node.CustomNode;
import com.garvatia.acrm.bpm2.service.node.DecisionNode;
import com.garvatia.acrm.bpm2.service.node.DefineNode;
import com.garvatia.acrm.bpm2.service.node.EndNode;
import com.garvatia.acrm.bpm2.service.node.JoinNode;
import com.garvatia.acrm.bpm2.service.node.MailNode;
import com.garvatia.acrm.bpm2.service.node.MathNode;
import com.garvatia.acrm.bpm2.service.node.StartNode;
import com.garvatia.acrm.bpm2.service.node.StateNode;
import com.garvatia.acrm.bpm2.service.node.SubProcessNode;
import com.garvatia.acrm.bpm2.service.node.TaskNode;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 提供流程执行过程中的参数获取服务
 * 
 */

@SuppressWarnings( { "unchecked", "rawtypes" })
public class BPM2EngineContext implements Serializable {
    private static final long serialVersionUID = -7997810436326828840L;
    private static Logger logger = Logger.getLogger(BPM2EngineContext.class);

    // May be null when the run has no web request; session and request lookups then return null
    // instead of failing.
    private HttpServletRequest request = null;
    // Taken from the session only when a request exists; when it stays null, sysCurrentUser
    // resolves to "system".
    private AuthorToken authorToken = null;
    private IBPM2DataService bpm2DataService = null;
    private IDFL2FormService dfl2FormService = null;
    private IJDBCService jdbcService = null;

    // 当前流程实例对象
    private BPM2InstancePO curInstObj = null;
    // 上级流程实例对象
    private BPM2InstancePO superInstObj = null;

    // Reassigned by runInstance on every step, so after a run it is the node the instance stopped
    // at. It is null if the last leave returned no node.
    private BaseNode curNode = null;
    // Supplied by the caller through setLastTaskObj. It feeds the sysTask* variables and the
    // "backed" marking in runInstance.
    private BPM2TaskPO lastTaskObj = null;
    // Stays null until the first addErrorMsg, so getErrorList returns null when nothing failed.
    private List<String> errorList = null;

    // Services are looked up by bean name in the Spring context on each construction.
    public BPM2EngineContext(HttpServletRequest request,
            BPM2InstancePO curInstObj) {
        this.bpm2DataService = (IBPM2DataService) SpringContextUtil
                .getBean("bpm2DataService");
        this.dfl2FormService = (IDFL2FormService) SpringContextUtil
                .getBean("dfl2FormService");
        this.jdbcService = (IJDBCService) SpringContextUtil
                .getBean("jdbcService");

        // Without a request there is no session to read the token from, so authorToken stays null.
        if (request != null) {
            this.authorToken = (AuthorToken) request.getSession().getAttribute(
                    "SESSION_AUTHOR_TOKEN");
        }

        this.request = request;
        this.curInstObj = curInstObj;
        try {
            // The parent instance is loaded only when this instance records a parent ID. Any
            // exception here, including one from a null curInstObj, is only logged and leaves
            // superInstObj null, so construction itself does not fail.
            if (curInstObj.getSuperInstID() != null) {
                this.superInstObj = this.bpm2DataService
                        .getProcessInst(curInstObj.getSuperInstID());
            }
        } catch (Exception ex) {
            logger.error("", ex);
        }
    }

    public IBPM2DataService getBpm2DataService() {
        return bpm2DataService;
    }

    public IDFL2FormService getDfl2FormService() {
        return dfl2FormService;
    }

    public IJDBCService getJdbcService() {
        return this.jdbcService;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    // Creates the list on first use, so repeated calls append to one shared list in call order.
    public void addErrorMsg(String errorMsg) {
        if (this.errorList == null) {
            this.errorList = new ArrayList<String>();
        }

        this.errorList.add(errorMsg);
    }

    // Returns the list itself rather than a copy, or null when no message was added.
    public List<String> getErrorList() {
        return errorList;
    }

    public BaseNode getCurNode() {
        return curNode;
    }

    public void setCurNode(BaseNode curNode) {
        this.curNode = curNode;
    }

    /**
     * 得到上一个任务对象
     * 
     * @return
     */
    public BPM2TaskPO getLastTaskObj() {
        return lastTaskObj;
    }

    public void setLastTaskObj(BPM2TaskPO lastTaskObj) {
        this.lastTaskObj = lastTaskObj;
    }

    /**
     * 得到当前用户操作的认证对象
     * 
     * @return
     */
    public AuthorToken getAuthorToken() {
        return authorToken;
    }

    /**
     * 得到当前流程实例对象
     * 
     * @return
     */
    public BPM2InstancePO getCurInstObj() {
        return curInstObj;
    }

    /**
     * 得到上级流程实例对象
     * 
     * @return
     */
    public BPM2InstancePO getSuperInstObj() {
        return superInstObj;
    }

    public void setSuperInstObj(BPM2InstancePO superInstObj) {
        this.superInstObj = superInstObj;
    }

    /**
     * 处理前置和后置方法
     * 
     * @param userMethod
     *            用户配置的方法，例如:aaa(#bbb#,#ccc.dd.ee#); xxx(ABC)
     * @return 参数变量替换为变量值之后的方法字符串
     */
    public String procUserMethod(String userMethod) throws Exception {
        // A null, empty or literal "null" method string yields null rather than an empty string.
        String resultString = null;
        if (userMethod == null || userMethod.length() <= 0
                || "null".equals(userMethod)) {
            return resultString;
        }

        resultString = userMethod;

        // Several methods may be chained with ';'; each segment is scanned for its own parameter
        // list.
        String[] methodArray = resultString.split(";");
        for (int methodIdx = 0; methodIdx < methodArray.length; methodIdx++) {
            String method = methodArray[methodIdx];
            // method like: aaa(#bbb#,#ccc.dd.ee#)
            int startPos = method.indexOf('(');
            int endPos = method.indexOf(')');
            // Segments without both '(' and ')' are left untouched in the result.
            if (startPos < 0 || endPos < 0) {
                continue;
            }
            // Only the text between the first '(' and the first ')' is used. Parameters are not
            // trimmed, so a space after a comma stays part of the name.
            String methodParams = method.substring(startPos + 1, endPos);
            String[] paramArray = methodParams.split(",");
            for (int paramIdx = 0; paramIdx < paramArray.length; paramIdx++) {
                String param = paramArray[paramIdx];
                // Single quotes are stripped before lookup, so a quoted constant such as 'x'
                // resolves to x and is put back unchanged, while '#a#' resolves like #a#.
                String pureParam = param.replace("\'", "");
                Object paramValue = getVarValue(pureParam);
                // A parameter that resolves to null is replaced by an empty string, e.g.
                // aaa(#bbb#) with bbb unset becomes aaa().
                String strParamValue = "";
                if (paramValue != null) {
                    strParamValue = BPM2Util.getVarStringValue(paramValue);
                }

                // Replacement runs over the whole accumulated string, not just this segment. A
                // parameter text repeated in another segment is therefore replaced there too.
                // Example: aaa(#bbb#,'x') with bbb=5 becomes aaa(5,'x').
                resultString = resultString.replace(pureParam, strParamValue);
            }
        }

        return resultString;
    }

    /**
     * 分析 foo + abc*(bar*3-i)的问题
     * 
     * @param defaultValueExpr
     * @return
     */
    public String getDefaultValue(String defaultValueExpr) throws Exception {
        if (defaultValueExpr == null) {
            return "";
        }
        // 首先匹配所有的数字，字符串，以及常用的操作符
        // 然后根据匹配的结果，分析数据是变量还是常量，替换公式
        String[] arrDefaultValueCols = defaultValueExpr.split("[\\+\\-\\*\\/\\(\\)\\s]");
        String value = null;
        if (arrDefaultValueCols == null || arrDefaultValueCols.length <= 0) {
            value = null;
        } else {
            for (int i = 0; i < arrDefaultValueCols.length; i++) {
                String defaultCol = arrDefaultValueCols[i];
                // Empty and constant tokens come back from getVarValue as themselves, so replacing
                // them leaves the expression as it was.
                Object valueObj = getVarValue(defaultCol);
                String strValue = "";
                if (valueObj == null) {
                    // An unresolved variable becomes "0" so the formula can still be computed.
                    strValue = "0";
                } else if (valueObj instanceof Date) {
                    strValue = DateTimeUtil.convertDateToStr((Date) valueObj);
                } else {
                    strValue = valueObj.toString();
                }

                // Textual replacement of every occurrence. With a=3 and b=4, "#a#*(#b#-1)" becomes
                // "3*(4-1)".
                defaultValueExpr = defaultValueExpr.replace(defaultCol,
                        strValue);
            }

            // 如果替换之后的公式是合法的计算式，则使用JavaScript脚本引擎进行计算
            if (arrDefaultValueCols.length > 1
                    && Tools.validateCalculateString(defaultValueExpr)) {
                // A new engine is created for every call. If no JavaScript engine is available,
                // the null engine makes eval throw, which is caught below and leaves the result
                // null.
                ScriptEngineManager factory = new ScriptEngineManager();
                ScriptEngine engine = factory.getEngineByName("JavaScript");
                try {
                    // "3*(4-1)" evaluates to 9 here.
                    Object result = engine.eval(defaultValueExpr);
                    value = result.toString();
                    // Floating results are floored to an int, e.g. 2.5 gives "2" and -2.5 gives
                    // "-3". Other result types are returned through toString.
                    if (result instanceof java.lang.Double) {
                        int intValue = (int) Math.floor((Double) result);
                        return String.valueOf(intValue);
                    } else if (result instanceof java.lang.Float) {
                        int intValue = (int) Math.floor((Float) result);
                        return String.valueOf(intValue);
                    }
                } catch (Exception ex) {
                    // A failed evaluation is only logged, and value stays null, so the method
                    // returns null.
                    logger.error("", ex);
                }
            } else {
                value = defaultValueExpr;
            }
        }

        return value;
    }

    /**
     * 得到执行者成员变量值
     * 
     * @param arrVarSection
     * @return
     */
    public Object getExecutorMemberVar(String[] arrVarSection) throws Exception {
        // Walks a path such as executor.curInstObj.instID: section 1 selects a getter on this
        // context, and each later section calls a getter on the object reached so far. The walk
        // stops early at the first null value and returns it.
        try {
            Object memberObj = null;
            for (int i = 1; i < arrVarSection.length; i++) {
                String memberObjName = arrVarSection[i];
                // The first letter is upper-cased to form the getter name, so "curInstObj" maps to
                // getCurInstObj.
                String memberObjNamePreFix = memberObjName.substring(0, 1);
                String memberObjNameFormat = memberObjNamePreFix.toUpperCase()
                        + memberObjName.substring(1);
                String methodName = String.format("get%s", memberObjNameFormat);
                if (i == 1) {
                    // The first section is resolved against this context's own getters, e.g.
                    // getAuthorToken, getCurInstObj or getLastTaskObj.
                    Method memberMethod = Tools.getMethod(this.getClass(),
                            methodName);
                    memberObj = memberMethod.invoke(this, null);
                } else {
                    // A section written as name[a,b] calls getName with the bracket contents as
                    // string arguments. The check needs '[' after at least one character.
                    int startPos = memberObjNameFormat.indexOf('[');
                    int endPos = memberObjNameFormat.indexOf(']');
                    if (startPos > 0 && endPos > 0) {
                        String pureName = memberObjNameFormat.substring(0,
                                startPos);
                        String strAllParams = memberObjNameFormat.substring(
                                startPos + 1, endPos);
                        String[] arrParams = strAllParams.split(",");

                        methodName = String.format("get%s", pureName);
                        Class[] argsClass = new Class[arrParams.length];
                        // Argument types are taken from the argument values, so each is
                        // String.class. The target method must declare exactly that many String
                        // parameters, or getMethod throws NoSuchMethodException.
                        for (int argIdx = 0; argIdx < arrParams.length; argIdx++) {
                            argsClass[argIdx] = arrParams[argIdx].getClass();
                        }

                        Method method = memberObj.getClass().getMethod(
                                methodName, argsClass);

                        memberObj = method.invoke(memberObj, arrParams);
                    } else {
                        Method memberMethod = Tools.getMethod(
                                memberObj.getClass(), methodName);
                        // When no getter matches, a form record bean is read as an item by the
                        // original, not capitalised, section name. Any other object is returned as
                        // reached so far.
                        if (memberMethod == null) {
                            if (memberObj instanceof BPM2FormRecordBean) {
                                BPM2FormRecordBean recordBean = (BPM2FormRecordBean) memberObj;
                                memberObj = recordBean.getItemValue(memberObjName);
                            }

                            // The walk ends here in both cases, so sections after an item lookup
                            // are ignored.
                            break;
                        }

                        memberObj = memberMethod.invoke(memberObj, null);
                    }
                }

                if (memberObj == null) {
                    break;
                }
            }
            return memberObj;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 得到session属性对象字段值
     * 
     * @param arrVarSection
     * @return
     * @throws Exception
     */
    public Object getSessionAttrField(String[] arrVarSection) throws Exception {
        // Expects session.attrName.fieldName. Both sections are read before the try, so a shorter
        // name throws ArrayIndexOutOfBoundsException without being logged or wrapped. Sections
        // beyond the third are ignored.
        String objName = arrVarSection[1];
        String fieldName = arrVarSection[2];
        try {
            // 静态任务，如自动审批任务，没有session request对象
            if (this.request == null) {
                return null;
            }

            // If the attribute is absent, the getClass call below throws; the exception is logged
            // and rethrown wrapped.
            Object sessionAttr = this.request.getSession().getAttribute(objName);
            // "staffName" becomes getStaffName, so only one level of the session object is
            // reachable.
            String firstChar = fieldName.substring(0, 1);
            String fieldNameProced = firstChar.toUpperCase()
                    + fieldName.substring(1);
            String getPropertyMothodName = String.format("get%s",
                    fieldNameProced);
            Method propertyMethod = Tools.getMethod(sessionAttr.getClass(),
                    getPropertyMothodName);

            return propertyMethod.invoke(sessionAttr, null);
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }

    /**
     * 得到request对象属性字段值：
     * 首先从request参数值寻找 其次从request attribute中查找
     * 
     * @param arrVarSection
     * @return
     * @throws Exception
     */
    public Object getRequestAttrField(String[] arrVarSection) throws Exception {
        // Only the second section is used, so request.a.b reads "a".
        String fieldName = arrVarSection[1];
        try {
            // 静态任务，如自动审批任务，没有session request对象
            if (this.request == null) {
                return null;
            }

            // The parameter wins over the attribute, and its value is trimmed, e.g. " 12 " becomes
            // "12".
            String strVarValue = this.request.getParameter(fieldName);
            Object objVarValue = null;

            if (strVarValue == null) {
                objVarValue = this.request.getAttribute(fieldName);
            } else {
                strVarValue = strVarValue.trim();
                // A blank or literal "null" parameter counts as absent, and the attribute of the
                // same name is used instead.
                if (strVarValue.length() == 0 || "null".equals(strVarValue)) {
                    objVarValue = this.request.getAttribute(fieldName);
                } else {
                    objVarValue = strVarValue;
                }
            }

            return objVarValue;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }

    /**
     * 得到当前的任务对象值：当一个流程实例中有多个任务的节点名称相同，则取最后一个，即最新的值
     * 
     * @param arrVarSection
     * @return
     * @throws Exception
     */
    public Object getTaskMemberVar(String[] arrVarSection) throws Exception {
        // Expects task.nodeName.fieldName; shorter names give null without querying.
        if (arrVarSection.length <= 2) {
            return null;
        }

        try {
            Object memberObj = null;
            String taskNodeName = arrVarSection[1];
            // The field name is upper-cased and used both as the column in the query and as the
            // key read from each row map.
            String fieldName = arrVarSection[2].toUpperCase();
            // Tasks are looked up by node name within the current instance only.
            List<BPM2TaskPO> taskList = this.bpm2DataService
                    .getProcessTaskByNodeName(this.curInstObj.getInstID(),
                            taskNodeName);

            if (taskList == null || taskList.size() == 0) {
                return null;
            }

            // The last element of the returned list is taken as the newest task for that node.
            BPM2TaskPO taskPO = taskList.get(taskList.size() - 1);
            // A task with no form has no table to read from, so null is returned.
            if (taskPO.getFormID() == null) {
                return null;
            }

            // 先找到formID对应的formBean
            DFL2FormBean formBean = this.dfl2FormService.getFormBeanByID(taskPO
                    .getFormID());
            if (formBean == null) {
                return null;
            }

            // 如果找不到直接返回空
            // 先取与taskID相关的数据，如果没有，再取instID下的数据
            String strSql = "SELECT " + fieldName + " FROM "
                    + formBean.getTableBean().getTableCode()
                    + " where INST_ID='" + this.curInstObj.getInstID()
                    + "' AND TASK_ID='" + taskPO.getTaskID() + "'";

            List<Map<String, Object>> retList = this.jdbcService
                    .selectForList(strSql);
            if (retList != null && retList.size() > 0) {
                // Only the first row is read if several match.
                memberObj = retList.get(0).get(fieldName);
            } else {
                // When no row is tied to this task, any row saved under the instance is used
                // instead.
                strSql = "SELECT " + fieldName + " FROM "
                        + formBean.getTableBean().getTableCode()
                        + " WHERE INST_ID='" + this.curInstObj.getInstID()
                        + "'";
                retList = this.jdbcService.selectForList(strSql);
                if (retList != null && retList.size() > 0) {
                    memberObj = retList.get(0).get(fieldName);
                }
            }

            return memberObj;
        } catch (Exception ex) {
            logger.error("", ex);
            throw new Exception(ex);
        }
    }

    /**
     * 从当前流程实例中得到变量的值
     * 
     * @param varName
     *            变量名称
     * @return 返回变量值
     */
    public Object getVarValue(String varName) throws Exception {
        // Resolution order is: constants, dotted system paths, sys* names, task sys* names,
        // defined instance variables, *Desc names, and finally runtime variables.
        Object varValue = null;

        // 如果是常量，则直接返回就可
        if (varName.indexOf("#") == -1) {
            // Text without '#' is a constant and is returned as the same string, e.g. "100" stays
            // the String "100".
            return varName;
        }

        // 处理系统对象和成员方法
        // 如果变量名中包含.，则说明是系统对象成员变量：
        // {#executor.user.name#}，{#session.authorToken.staffName#}，{#request.variableName#}，{#task.nodeName.memberVarName#}
        // 系统变量：{#sysCurrentUser#}，{#sysCurrentTime#}，{#sysCurrentDate#}，{#sysTaskDueTime#}，{#sysTaskExpTime#}，{#sysTaskMemo#}，{#sysTaskBusiState#}
        String purVarName = varName.replaceAll("[#\\{\\}]", "");
        // A dotted name always goes through the section handlers, and an unknown first section
        // yields null. Dotted names never reach instance variables.
        if (purVarName.indexOf(".") != -1) {
            String[] arrVarSection = purVarName.split("\\.");
            String topSectionName = arrVarSection[0];
            if (topSectionName.equals("executor")) {
                return this.getExecutorMemberVar(arrVarSection);
            } else if (topSectionName.equals("session")) {
                return this.getSessionAttrField(arrVarSection);
            } else if (topSectionName.equals("request")) {
                return this.getRequestAttrField(arrVarSection);
            } else if (topSectionName.equals("task")) {
                return this.getTaskMemberVar(arrVarSection);
            } else {
                return null;
            }
        }

        if ("sysCurrentUser".equals(purVarName)) {
            if (this.authorToken != null) {
                // Without a login token, as in automatic tasks, the user ID is the literal
                // "system".
                return this.authorToken.getUserID();
            } else {
                return "system";
            }
        } else if ("sysCurrentTime".equals(purVarName)) {
            // sysCurrentTime is returned as a Date, while sysCurrentDate is a yyyy-MM-dd string.
            return new Date();
        } else if ("sysCurrentDate".equals(purVarName)) {
            return DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
        }

        // Task system variables need lastTaskObj. Without it these names fall through to the
        // instance variable lookups below.
        if (this.lastTaskObj != null) {
            if ("sysTaskDueTime".equals(purVarName)) {
                if (this.lastTaskObj.getDueTime() != null) {
                    return DateTimeUtil.convertDateToStr(this.lastTaskObj
                            .getDueTime(), "yyyy-MM-dd");
                } else {
                    return null;
                }
            } else if ("sysTaskExpTime".equals(purVarName)) {
                if (this.lastTaskObj.getExpTime() != null) {
                    return DateTimeUtil.convertDateToStr(this.lastTaskObj
                            .getExpTime(), "yyyy-MM-dd");
                } else {
                    return null;
                }
            } else if ("sysTaskMemo".equals(purVarName)) {
                return Tools.formatStringOutput(this.lastTaskObj.getTaskMemo());
            } else if ("sysTaskBusiState".equals(purVarName)) {
                return Tools.formatStringOutput(this.lastTaskObj
                        .getBusiState());
            }
        }

        // A variable defined on the instance is converted by its validate type before being
        // returned.
        BPM2ItemDefineBean varObj = this.curInstObj.getVar(purVarName);
        if (varObj != null) {
            if ("number".equals(varObj.getValidateType())) {
                // Empty or "null" numbers become 0L. A non-integer text such as "12.5" makes
                // Long.valueOf throw NumberFormatException to the caller.
                if (varObj.getValue() == null || varObj.getValue().length() <= 0
                        || "null".equals(varObj.getValue())) {
                    varValue = Long.valueOf(0);
                } else {
                    varValue = Long.valueOf(varObj.getValue());
                }
            } else if ("money".equals(varObj.getValidateType())) {
                if (varObj.getValue() == null || varObj.getValue().length() <= 0
                        || "null".equals(varObj.getValue())) {
                    // Empty money values become 0.0 as a Double.
                    varValue = Double.valueOf("0.00");
                } else {
                    varValue = Double.valueOf(varObj.getValue());
                }
            } else if ("date".equals(varObj.getValidateType())
                    || "datetime".equals(varObj.getValidateType())) {
                if (varObj.getValue() == null || varObj.getValue().length() <= 0
                        || "null".equals(varObj.getValue())) {
                    // An empty date or datetime variable resolves to the current moment rather
                    // than null.
                    varValue = new Date();
                } else {
                    varValue = DateTimeUtil.convertStrToDate(varObj.getValue());
                }
            } else {
                // Other validate types return the stored string unchanged.
                varValue = varObj.getValue();
            }
        } else if (purVarName.endsWith("Desc")) {
            //绑定的变量都有xxxDesc对应，需要去除掉Desc
            purVarName = purVarName.substring(0, purVarName.length() - 4);

            varObj = this.curInstObj.getVar(purVarName);
            if (varObj != null) {
                // For choice-style show types, the description stored for the chosen value is
                // returned. For example, deptDesc on a select returns the option text for dept.
                if ("tree".equals(varObj.getShowType())
                        || "checkbox".equals(varObj.getShowType())
                        || "select".equals(varObj.getShowType())
                        || "radio".equals(varObj.getShowType())) {
                    // 流程未实例化和实例化后form变量都需要显示其*_Desc变量，tree，checkbox，select，radio的值应该通过比较value获取。
                    varValue = varObj.getValueDesc();
                } else {
                    // 其余类型都会显示value
                    varValue = varObj.getValue();
                }
            } else {
                // The fallback reads the runtime variable under the stripped name, e.g. "dept" for
                // "deptDesc".
                varValue = this.curInstObj.getRuntimeVar(purVarName);
            }
        } else {
            // Names that are neither defined variables nor *Desc are read from the instance's
            // runtime variables, which may be null.
            varValue = this.curInstObj.getRuntimeVar(purVarName);
        }

        return varValue;
    }

    /**
     * 根据输入的Transition进行流程的驱动
     * 
     * @param startNode
     *            第一次运行的时候指定启动节点，之后继续该节点
     * @param transitionName
     * @return 返回值"end"、"state"、"task"、"error"、"sub-process"、"join"或"default"，表示流程停留的节点类型或出错
     */
    public String runInstance(BaseNode startNode, String transitionName,
            String nodeEvent) throws Exception {
        // nodeEvent "start" means the node is being entered fresh; any other value resumes the
        // node with transitionName. Example: resuming a task with "approve" leaves along that
        // transition to a decision. The decision picks its own transition, and the next task node
        // is entered and the call returns "task".
        TransitionVO lastTransitionObj = null;
        this.curNode = startNode;
        do {
            // The start node always follows its first transition, so it must define at least one.
            if (this.curNode.getType().equals("start")) { // 头节点
                StartNode node = (StartNode) this.curNode;
                lastTransitionObj = node.getTransitionList()
                        .get(0);
                this.curNode = node.leave(this, lastTransitionObj);
                // Every move to a new node resets nodeEvent to "start". Without it, the next task
                // or state would be left at once using the old transitionName instead of waiting.
                nodeEvent = "start";
            } else if (this.curNode.getType().equals("end")) { // 尾节点
                EndNode node = (EndNode) this.curNode;
                node.enter(this);
                return "end";
            } else if (this.curNode.getType().equals("state")) { // 状态节点
                StateNode node = (StateNode) this.curNode;
                // 在运行状态节点的时候，一开始是不需要transition的
                if ("start".equals(nodeEvent)) {
                    node.enter(this);
                    return "state";
                } else {
                    lastTransitionObj = node.getTransition(transitionName);
                    this.curNode = node.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            } else if (this.curNode.getType().equals("task")) { // 任务节点
                TaskNode node = (TaskNode) this.curNode;
                // 初次进入节点的时候只执行enter方法
                if ("start".equals(nodeEvent)) {
                    node.enter(this);
                    // 如果是退回的任务，则在这里判断并且设定任务为退回状态
                    if (lastTransitionObj != null
                            && "back".equals(lastTransitionObj.getType())
                            && lastTaskObj != null) {
                        lastTaskObj.setTaskState("backed");
                        this.bpm2DataService.modifyProcessTask(lastTaskObj);
                    }
                    return "task";
                } else { // 表示需要流转到下一个节点了，只有在任务完成才能流转下一个节点
                    lastTransitionObj = node.getTransition(transitionName);
                    // transition为null表示任务没有流转完成，退出节点等待新的用户任务输入为止
                    if (lastTransitionObj == null) {
                        return "task";
                    }

                    this.curNode = node.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            } else if (this.curNode.getType().equals("decision")) { // 决策节点
                DecisionNode deciNode = (DecisionNode) this.curNode;
                deciNode.enter(this);
                // The decision's result overwrites transitionName. Later nodes in the same run,
                // such as a join, see this name.
                transitionName = deciNode.decision(this);
                lastTransitionObj = deciNode.getTransition(transitionName);

                // 已经在decision方法中处理了，所以在这里判断是否出现错误
                if ("error".equals(transitionName)) {
                    return "error";
                } else if (transitionName == null) {
                    String errMsg = String
                            .format("DecisionNode can't find next node,task remain at current");
                    addErrorMsg(errMsg);
                    return "error";
                } else {
                    this.curNode = deciNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            } else if (this.curNode.getType().equals("math")) { // 计算节点
                MathNode mathNode = (MathNode) this.curNode;
                mathNode.enter(this);
                // Math and define nodes never wait: after enter, they always follow their first
                // transition, looked up again by its name.
                String retValue = mathNode.computer(this);
                if ("error".equals(retValue)) {
                    return "error";
                }

                transitionName = mathNode.getTransitionList()
                        .get(0).getName();
                lastTransitionObj = mathNode.getTransition(transitionName);
                this.curNode = mathNode.leave(this, lastTransitionObj);
                nodeEvent = "start";
            } else if (this.curNode.getType().equals("define")) { // 变量赋值节点
                DefineNode defNode = (DefineNode) this.curNode;
                defNode.enter(this);
                transitionName = defNode.getTransitionList()
                        .get(0).getName();
                lastTransitionObj = defNode.getTransition(transitionName);
                this.curNode = defNode.leave(this, lastTransitionObj);
                nodeEvent = "start";
            } else if (this.curNode.getType().equals("sub-process")) { // 子流程节点
                // A sub-process node waits on entry. A later resume call leaves it by the given
                // transition name.
                SubProcessNode subNode = (SubProcessNode) this.curNode;
                if ("start".equals(nodeEvent)) {
                    subNode.enter(this);
                    return "sub-process";
                } else {
                    lastTransitionObj = subNode.getTransition(transitionName);
                    this.curNode = subNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            } else if (this.curNode.getType().equals("join")) { // 合并节点
                JoinNode joinNode = (JoinNode) this.curNode;
                joinNode.enter(this);

                // 如果有正在执行的子流程，则直接返回
                String searchInstStates = "active";
                List<BPM2InstancePO> subInstList = this.bpm2DataService
                        .getSubProcessInsts(this.curInstObj.getInstID(),
                                searchInstStates);
                if (subInstList != null && subInstList.size() > 0) {
                    return "join";
                }

                // 如果有正在流转的未处理的任务，则直接返回
                String searchTaskStates = "waiting,processing,appoint,backed";
                List<BPM2TaskPO> activeTasks = this.bpm2DataService
                        .getProcessTasksByInstID(this.curInstObj.getInstID(),
                                searchTaskStates);
                if (activeTasks != null && activeTasks.size() > 0) {
                    return "join";
                }

                // The carried transition name is tried first, then the transition named "default".
                lastTransitionObj = joinNode.getTransition(transitionName);
                if (lastTransitionObj == null) {
                    lastTransitionObj = joinNode.getTransition("default");
                }
                this.curNode = joinNode.leave(this, lastTransitionObj);
                nodeEvent = "start";
            } else if (this.curNode.getType().equals("mail")) { // 邮件节点
                MailNode mailNode = (MailNode) this.curNode;

                // Mail and custom nodes pass straight through on entry via their first transition.
                // When resumed, they always leave by the "confirm" transition.
                if ("start".equals(nodeEvent)) {
                    mailNode.enter(this);

                    lastTransitionObj = mailNode
                            .getTransitionList().get(0);
                    this.curNode = mailNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                } else {
                    lastTransitionObj = mailNode.getTransition("confirm");
                    this.curNode = mailNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            } else if (this.curNode.getType().equals("custom")) { // 自定义节点
                CustomNode customNode = (CustomNode) curNode;

                if ("start".equals(nodeEvent)) {
                    customNode.enter(this);

                    lastTransitionObj = customNode
                            .getTransitionList().get(0);
                    this.curNode = customNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                } else {
                    lastTransitionObj = customNode.getTransition("confirm");
                    this.curNode = customNode.leave(this, lastTransitionObj);
                    nodeEvent = "start";
                }
            }
        } while (curNode != null);

        // Reached only when a leave returns no next node, which ends the loop without a waiting
        // node.
        return "default";
    }
}
