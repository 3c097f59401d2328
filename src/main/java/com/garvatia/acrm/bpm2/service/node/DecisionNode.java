/*
 * Chooses the outgoing transition of a branching step in a process instance, in one of two modes.
 * When expr holds a variable reference, decision reads that variable from the engine context and
 * uses its text as a transition name. Otherwise it tests each transition's condition expressions
 * in list order and takes the first transition whose conditions all hold. Either way it falls back
 * to the transition named "default", which validate requires. isConditionMatched evaluates one
 * comparison, compound conditions are finished by a JavaScript engine, and listeners on a chosen
 * condition-mode transition can stop the move with "error".
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class DecisionNode extends BaseNode {

    private static final long serialVersionUID = 1858312572241889747L;

    /**
     * Variable reference that selects the routing mode; null, empty text or the literal text
     * "null" all mean condition mode, both here and in validate.
     */
    private String expr = null;

    public DecisionNode(BPM2DefinitionPO defintion, String type, String name) {
        super(defintion, type, name);
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    /**
     * Reads only the expr attribute of the node's XML element; when the attribute is absent the
     * field keeps its current value, which is null for a new node.
     */
    @Override
    public void load(Element element) {
        Attribute atti = element.attribute("expr");
        if (atti != null) {
            this.expr = atti.getValue();
        }
    }

    /**
     * Returns one message per problem, or an empty list when the node is valid. A missing default
     * transition is always reported. In expr mode only transition targets are checked, while in
     * condition mode each condition expression must also be non-empty and contain a supported
     * operator.
     */
    @Override
    public List<String> validate() {
        List<String> errList = new ArrayList<String>();

        if (getTransition("default") == null) {
            String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:必须要设置default转移！",
                    this.defKey, this.type, this.name);
            errList.add(errMsg);
        }

        if (this.expr != null && this.expr.length() > 0 && !"null".equals(this.expr)) {
            for (int i = 0; i < this.getTransitionList().size(); i++) {
                TransitionVO transition = this.getTransitionList().get(i);
                if (transition.getTo() == null || transition.getTo().length() == 0 || "null".equals(transition.getTo())) {
                    String errMsg = String.format("process:%s nodeType:%s nodeName:%s,transition:%s to node is required！",
                            this.defKey, this.type, this.name, transition.getName());
                    errList.add(errMsg);
                }
            }
        } else {
            for (int i = 0; i < this.getTransitionList().size(); i++) {
                TransitionVO transition = this.getTransitionList().get(i);
                if (transition.getTo() == null || transition.getTo().length() == 0 || "null".equals(transition.getTo())) {
                    String errMsg = String.format("process:%s nodeType:%s nodeName:%s,transition:%s to node is required！",
                            this.defKey, this.type, this.name, transition.getName());
                    errList.add(errMsg);
                }

                for (int iExprIdx = 0; iExprIdx < transition.getConditionExprList().size(); iExprIdx++) {
                    String conditionExpr = transition.getConditionExprList().get(iExprIdx);
                    if (conditionExpr == null || conditionExpr.length() == 0 || "null".equals(conditionExpr)) {
                        String errMsg = String.format("process:%s nodeType:%s nodeName:%s,transition:%s conditionExpr is required！",
                                this.defKey, this.type, this.name, transition.getName());
                        errList.add(errMsg);
                    } else {
                        // Symbolic operators are looked for first, and each later check runs only
                        // while nothing has been found, so the first symbol present wins; "a >= 1"
                        // is accepted at the ">" step.
                        String splitSymbol = "==";
                        int nSplitPos = conditionExpr.indexOf(splitSymbol);
                        if (nSplitPos == -1) {
                            splitSymbol = "!=";
                            nSplitPos = conditionExpr.indexOf(splitSymbol);
                        }
                        if (nSplitPos == -1) {
                            splitSymbol = ">";
                            nSplitPos = conditionExpr.indexOf(splitSymbol);
                        }
                        if (nSplitPos == -1) {
                            splitSymbol = ">=";
                            nSplitPos = conditionExpr.indexOf(splitSymbol);
                        }
                        if (nSplitPos == -1) {
                            splitSymbol = "<";
                            nSplitPos = conditionExpr.indexOf(splitSymbol);
                        }
                        if (nSplitPos == -1) {
                            splitSymbol = "<=";
                            nSplitPos = conditionExpr.indexOf(splitSymbol);
                        }
                        if (nSplitPos == -1) {
                            // Word operators are only detected here, not located: 0 stands for
                            // found and -1 for not found, since validate needs no split position.
                            nSplitPos = Pattern.compile("equal|notEqual|greaterThan|greaterEqual|lessThan|lessEqual|\\binclude\\b|\\bin\\b").matcher(conditionExpr).find() ? 0 : -1;
                        }
                        if (nSplitPos == -1) {
                            String errMsg = String.format("process:%s nodeType:%s nodeName:%s,transition:%s conditionExpr symbol not supported！",
                                    this.defKey, this.type, this.name, transition.getName());
                            errList.add(errMsg);
                        }
                    }
                }
            }
        }
        return errList;
    }

    @Override
    public void enter(BPM2EngineContext engineContext) throws Exception {
        super.enter(engineContext);
    }

    /**
     * Returns the name of the transition to leave by. It returns "error" after adding messages to
     * the context when a listener objects or, in expr mode, when the variable has an unsupported
     * type.
     */
    public String decision(BPM2EngineContext engineContext) throws Exception {

        if (this.expr == null || this.expr.length() == 0 || "null".equals(this.expr)) {
            TransitionVO toTransition = null;
            for (int iTranIdx = 0; iTranIdx < this.getTransitionList().size(); iTranIdx++) {
                TransitionVO transition = this.getTransitionList().get(iTranIdx);

                List<String> conditionExprList = transition.getConditionExprList();

                // A transition matches only when every one of its condition expressions holds, so
                // a transition with an empty condition list matches at once and ends the search.
                boolean bMathedFlag = true;
                for (int iExprIdx = 0; iExprIdx < conditionExprList.size(); iExprIdx++) {
                    String conditionExpr = conditionExprList.get(iExprIdx);
                    Boolean bConditionMatched = false;

                    // Splits on the words and/or with their following whitespace and on
                    // parentheses, leaving single comparisons; each is evaluated and written back
                    // as true or false into the original text, which keeps its parentheses and
                    // connectives. Example: "(#{a} == 1 or #{b} == 2) and #{c} == 3" with a=1,
                    // b=5, c=3 becomes "(true or false) and true", then "(true || false) && true",
                    // which evaluates to true.
                    String regExpr = "\\band\\b\\s+|\\bor\\b\\s+|\\(\\s*|\\)\\s*";
                    if (conditionExpr.contains("and") || conditionExpr.contains("or")) {
                        String conditionExprProcessed = conditionExpr;
                        String[] arrConditionExprUnit = conditionExpr.split(regExpr);
                        for (int conditionIdx = 0; conditionIdx < arrConditionExprUnit.length; conditionIdx++) {
                            String strSingleExpr = arrConditionExprUnit[conditionIdx].trim();
                            if (strSingleExpr.length() != 0) {
                                boolean bRetFlag = isConditionMatched(engineContext, strSingleExpr);
                                if (bRetFlag) {
                                    // Pattern.quote keeps characters such as braces and $ literal,
                                    // and replaceFirst rewrites one occurrence per unit, so two
                                    // identical comparisons are replaced one after the other in
                                    // order.
                                    conditionExprProcessed = conditionExprProcessed.replaceFirst(Pattern.quote(strSingleExpr), "true");
                                } else {
                                    conditionExprProcessed = conditionExprProcessed.replaceFirst(Pattern.quote(strSingleExpr), "false");
                                }
                            }
                        }
                        conditionExprProcessed = conditionExprProcessed.replaceAll("and", "&&");
                        conditionExprProcessed = conditionExprProcessed.replaceAll("or", "||");
                        // The rewritten text is evaluated through the JDK scripting API and the
                        // result is cast to Boolean; a new engine manager is created for every
                        // compound expression.
                        ScriptEngineManager factory = new ScriptEngineManager();
                        ScriptEngine engine = factory.getEngineByName("JavaScript");
                        bConditionMatched = (Boolean) engine.eval(conditionExprProcessed);

                    } else {
                        bConditionMatched = isConditionMatched(engineContext, conditionExpr);
                    }

                    bMathedFlag &= bConditionMatched;
                }

                if (bMathedFlag) {
                    toTransition = transition;
                    break;
                }
            }

            // When no transition matched, the default transition is taken; validate reports any
            // node that lacks one.
            if (toTransition == null) {
                toTransition = this.getTransition("default");
            }
            List<BPMEventListener> listenerList = toTransition.getEventListenerList();
            //启动下游节点所挂载的监听器
            if (listenerList != null && listenerList.size() > 0) {
                for (int iListenerIdx = 0; iListenerIdx < listenerList.size(); iListenerIdx++) {
                    BPMEventListener listener = listenerList.get(iListenerIdx);
                    // Each listener class is created by name through its no-argument constructor
                    // and notified with a fresh context holding the same request and instance. The
                    // first non-empty error list is copied into the caller's context, and the
                    // remaining listeners are not run.
                    BPMEventListener customActivity = (BPMEventListener) Class.forName(listener.getClassName())
                            .newInstance();

                    List<String> errorMessage = customActivity.notify(
                            new BPM2EngineContext(engineContext.getRequest(), engineContext.getCurInstObj()));
                    if (errorMessage != null && errorMessage.size() > 0) {
                        for (String msg : errorMessage) {
                            engineContext.addErrorMsg(msg);
                        }
                        return "error";
                    }
                }
            }
            return toTransition.getName();
        } else {
            // Expr mode turns the variable's value into text and uses it directly as a transition
            // name. Example: an Integer 2 selects the transition named "2" if one exists, else
            // "default"; a null value gives empty text and also leads to default.
            Object varValueObject = engineContext.getVarValue(this.expr);
            String strValue = "";
            if (varValueObject != null) {
                if (Date.class.isInstance(varValueObject)) {
                    strValue = DateTimeUtil.convertDateToStr((Date) varValueObject);
                } else if (Integer.class.isInstance(varValueObject)) {
                    strValue = varValueObject.toString();
                } else if (Long.class.isInstance(varValueObject)) {
                    strValue = varValueObject.toString();
                } else if (Double.class.isInstance(varValueObject)) {
                    strValue = varValueObject.toString();
                } else if (String.class.isInstance(varValueObject)) {
                    strValue = (String) varValueObject;
                } else {
                    // Any other value type, such as Boolean, stops the decision with a message
                    // naming the type.
                    engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupport vartype:%s!",
                            this.type, this.name, this.expr, varValueObject.getClass().getName()));
                    return "error";
                }
            }

            TransitionVO toTransition = null;
            if (strValue != null && strValue.length() > 0 && !"null".equals(strValue)) {
                toTransition = this.getTransition(strValue);
            }
            if (toTransition == null) {
                toTransition = this.getTransition("default");
            }

            return toTransition.getName();
        }

    }

    /**
     * Evaluates one comparison of the form left operator right. Operators are searched in a fixed
     * order, each symbol before its word form, and the first one found splits the text; include
     * and in must stand as whole words. Either side may be a #{...} reference resolved through the
     * context or a literal stripped of #, quotes and braces. Both sides become strings, and the
     * operator decides whether they are compared as text, numbers or dates.
     */
    private boolean isConditionMatched(BPM2EngineContext engineContext, String conditionExpr) throws Exception {
        conditionExpr = conditionExpr.trim();
        String splitSymbol = "==";
        int nSplitPos = conditionExpr.indexOf(splitSymbol);
        if (nSplitPos == -1) {
            // This lowercase "equal" does not occur in the camel-case names, which use "Equal", so
            // "a notEqual b" or "a lessEqual b" is not caught by this step.
            splitSymbol = "equal";
            nSplitPos = conditionExpr.indexOf("equal");
        }
        if (nSplitPos == -1) {
            splitSymbol = "!=";
            nSplitPos = conditionExpr.indexOf(splitSymbol);
        }
        if (nSplitPos == -1) {
            splitSymbol = "notEqual";
            nSplitPos = conditionExpr.indexOf("notEqual");
        }
        // two-character operators must be tried before their one-character prefixes
        if (nSplitPos == -1) {
            splitSymbol = ">=";
            nSplitPos = conditionExpr.indexOf(splitSymbol);
        }
        if (nSplitPos == -1) {
            splitSymbol = ">";
            nSplitPos = conditionExpr.indexOf(splitSymbol);
        }
        if (nSplitPos == -1) {
            splitSymbol = "greaterThan";
            nSplitPos = conditionExpr.indexOf("greaterThan");
        }
        if (nSplitPos == -1) {
            splitSymbol = "greaterEqual";
            nSplitPos = conditionExpr.indexOf("greaterEqual");
        }
        if (nSplitPos == -1) {
            splitSymbol = "<=";
            nSplitPos = conditionExpr.indexOf(splitSymbol);
        }
        if (nSplitPos == -1) {
            splitSymbol = "<";
            nSplitPos = conditionExpr.indexOf(splitSymbol);
        }

        if (nSplitPos == -1) {
            splitSymbol = "lessThan";
            nSplitPos = conditionExpr.indexOf("lessThan");
        }
        if (nSplitPos == -1) {
            splitSymbol = "lessEqual";
            nSplitPos = conditionExpr.indexOf("lessEqual");
        }
        if (nSplitPos == -1) {
            splitSymbol = "include";
            // The word-boundary search keeps "in" from matching inside a longer word such as
            // income or #{income}.
            nSplitPos = indexOfWord(conditionExpr, "include");
        }
        if (nSplitPos == -1) {
            splitSymbol = "in";
            nSplitPos = indexOfWord(conditionExpr, "in");
        }

        // Example: "#{amount} >= 100" splits at ">=" into "#{amount}" and "100".
        String leftOrgValue = conditionExpr.substring(0, nSplitPos).trim();
        String rightOrgValue = conditionExpr.substring(nSplitPos + splitSymbol.length()).trim();

        Object objRightValue = null;
        Object objLeftValue = null;
        BPM2ItemDefineBean leftVarDefine = null;
        // Only a left-side variable has its definition looked up, by the name without #, quotes
        // and braces; its validate type then decides date handling for both sides.
        int nPos = leftOrgValue.indexOf("#{");
        if (nPos >= 0) {
            objLeftValue = engineContext.getVarValue(leftOrgValue);
            leftVarDefine = engineContext.getCurInstObj().getVar(leftOrgValue.replaceAll("[#\"\\{\\}]", ""));
        } else {
            // Literals also lose single quotes, so 'north,south' compares as north,south.
            objLeftValue = leftOrgValue.replaceAll("[#\"\\{\\}']", "");
        }
        nPos = rightOrgValue.indexOf("#{");
        if (nPos >= 0) {
            objRightValue = engineContext.getVarValue(rightOrgValue);
        } else {
            objRightValue = rightOrgValue.replaceAll("[#\"\\{\\}']", "");
        }

        String strLeftValue = null;
        String strRightValue = null;

        // For date variables both sides are normalized to yyyy-MM-dd: Date objects are formatted,
        // other values are used as they print, and a missing value on either side becomes today's
        // date.
        if (leftVarDefine != null && "date".equals(leftVarDefine.getValidateType())) {
            if (objLeftValue != null) {
                if (Date.class.isInstance(objLeftValue)) {
                    strLeftValue = DateTimeUtil.convertDateToStr((Date) objLeftValue, "yyyy-MM-dd");
                } else {
                    strLeftValue = objLeftValue.toString();
                }
            } else {
                strLeftValue = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
            }
            if (objRightValue != null) {
                if (Date.class.isInstance(objRightValue)) {
                    strRightValue = DateTimeUtil.convertDateToStr((Date) objRightValue, "yyyy-MM-dd");
                } else {
                    strRightValue = objRightValue.toString();
                }
            } else {
                strRightValue = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
            }
        } else if (leftVarDefine != null && "datetime".equals(leftVarDefine.getValidateType())) {
            // Same normalization with the time of day, yyyy-MM-dd HH:mm:ss, so a missing side
            // becomes the current moment.
            if (objLeftValue != null) {
                if (Date.class.isInstance(objLeftValue)) {
                    strLeftValue = DateTimeUtil.convertDateToStr((Date) objLeftValue, "yyyy-MM-dd HH:mm:ss");
                } else {
                    strLeftValue = objLeftValue.toString();
                }
            } else {
                strLeftValue = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            }
            if (objRightValue != null) {
                if (Date.class.isInstance(objRightValue)) {
                    strRightValue = DateTimeUtil.convertDateToStr((Date) objRightValue, "yyyy-MM-dd HH:mm:ss");
                } else {
                    strRightValue = objRightValue.toString();
                }
            } else {
                strRightValue = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            }
        } else {
            // Without a date definition, a missing value compares as empty text.
            if (objLeftValue != null) {
                strLeftValue = objLeftValue.toString();
            } else {
                strLeftValue = "";
            }
            if (objRightValue != null) {
                strRightValue = objRightValue.toString();
            } else {
                strRightValue = "";
            }

        }

        // Equality and inequality are exact, case-sensitive comparisons of the normalized texts.
        if (splitSymbol.equals("==") || splitSymbol.equals("equal")) {
            return strLeftValue.equals(strRightValue);
        } else if (splitSymbol.equals("!=") || splitSymbol.equals("notEqual")) {
            return !strLeftValue.equals(strRightValue);
        } else if (splitSymbol.equals(">") || splitSymbol.equals("greaterThan")) {
            // Ordering operators compare as numbers when the left text passes
            // Tools.validateNumber, otherwise as dates when it passes Tools.validateDate; a right
            // side that fails to parse gives false. Example: left "150" and right "100" compare as
            // 150.0 > 100.0, which is true.
            if (Tools.validateNumber(strLeftValue)) {
                Double dbLeftValue = Double.parseDouble(strLeftValue);
                Double dbRightValue = 0.0;
                try {
                    dbRightValue = Double.parseDouble(strRightValue);
                    if (dbLeftValue > dbRightValue) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else if (Tools.validateDate(strLeftValue)) {
                Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
                Date dateRightValue = null;
                try {
                    dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
                    if (dateLeftValue.getTime() > dateRightValue.getTime()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
            // Left text that is neither a number nor a date never satisfies an ordering operator;
            // the three ordering branches below reach the same result through the final return.
            return false;
        } else if (splitSymbol.equals(">=") || splitSymbol.equals("greaterEqual")) {
            if (Tools.validateNumber(strLeftValue)) {
                Double dbLeftValue = Double.parseDouble(strLeftValue);
                Double dbRightValue = 0.0;
                try {
                    dbRightValue = Double.parseDouble(strRightValue);
                    if (dbLeftValue >= dbRightValue) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else if (Tools.validateDate(strLeftValue)) {
                Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
                Date dateRightValue = null;
                try {
                    dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
                    if (dateLeftValue.getTime() >= dateRightValue.getTime()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
        } else if (splitSymbol.equals("<") || splitSymbol.equals("lessThan")) {
            if (Tools.validateNumber(strLeftValue)) {
                Double dbLeftValue = Double.parseDouble(strLeftValue);
                Double dbRightValue = 0.0;
                try {
                    dbRightValue = Double.parseDouble(strRightValue);
                    if (dbLeftValue < dbRightValue) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else if (Tools.validateDate(strLeftValue)) {
                Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
                Date dateRightValue = null;
                try {
                    dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
                    if (dateLeftValue.getTime() < dateRightValue.getTime()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
        } else if (splitSymbol.equals("<=") || splitSymbol.equals("lessEqual")) {
            if (Tools.validateNumber(strLeftValue)) {
                Double dbLeftValue = Double.parseDouble(strLeftValue);
                Double dbRightValue = 0.0;
                try {
                    dbRightValue = Double.parseDouble(strRightValue);
                    if (dbLeftValue <= dbRightValue) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else if (Tools.validateDate(strLeftValue)) {
                Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
                Date dateRightValue = null;
                try {
                    dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
                    if (dateLeftValue.getTime() <= dateRightValue.getTime()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
        } else if (splitSymbol.equals("include")) {
            // include holds when the left text contains the right; in reverses this, so "#{region}
            // in 'north,south'" holds when region is south.
            return strLeftValue.contains(strRightValue);
        } else if (splitSymbol.equals("in")) {
            return strRightValue.contains(strLeftValue);
        }
        return false;
    }

    /**
     * Returns the start of word as a whole word, or -1; word goes into the pattern as is, and the
     * callers here pass only plain letters.
     */
    private static int indexOfWord(String text, String word) {
        Matcher matcher = Pattern.compile("\\b" + word + "\\b").matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    @Override
    public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition) throws Exception {
        // Resolves the next node from the transition's target name before BaseNode.leave runs, and
        // returns it to the caller.
        BaseNode nextNode = this.definition.getNode(leaveTransition.getTo());
        super.leave(engineContext, leaveTransition);
        return nextNode;
    }

    @Override
    public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName) throws Exception {
        super.leaveByGivenName(engineContext, leaveTransitionName);
    }

    /**
     * Returns the result of clone(), or null after printing the stack trace when cloning is not
     * supported.
     */
    public Object cloneMe() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
