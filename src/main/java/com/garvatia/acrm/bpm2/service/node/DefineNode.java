/*
 * Sets process variables when the instance enters this node and saves them to the instance's data
 * form table. enter first evaluates each variable's default-value expression and stores non-null
 * results in the current instance. It then reads every listed variable back from the instance and
 * writes the non-empty ones into a single UPDATE of the row whose INST_ID matches the instance.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.jdbc.IJDBCService;

import java.util.List;

import org.dom4j.Element;

public class DefineNode extends BaseNode {

    private static final long serialVersionUID = 8775984044571467879L;

    public DefineNode(BPM2DefinitionPO defintion, String type, String name) {
        super(defintion, type, name);
    }

    @Override
    public void load(Element element) {

    }

    /**
     * Reports no problems and returns null rather than an empty list.
     */
    @Override
    public List<String> validate() {
        return null;
    }

    @Override
    public void enter(BPM2EngineContext engineContext) throws Exception {
        super.enter(engineContext);
        if (variableList == null || variableList.size() <= 0) {
            return;
        }

        for (int iVarIdx = 0; iVarIdx < variableList.size(); iVarIdx++) {
            BPM2ItemDefineBean varObj = variableList.get(iVarIdx);
            // Variables without a default expression keep whatever value the instance already
            // holds; a default that resolves to null is skipped too.
            if (varObj.getDefaultValue() == null || varObj.getDefaultValue().length() <= 0) {
                continue;
            }
            Object objInitValue = engineContext.getVarValue(varObj.getDefaultValue());
            if (objInitValue != null) {
                String purVarName = varObj.getCode().replaceAll("[#{}]", "");
                engineContext.getCurInstObj().setVarValue(purVarName,
                        objInitValue);
            }
        }

        IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
        String strColumns = "";
        // Values are read back from the instance, so both defaults just set and values already
        // present are saved; empty values and the text "null" are left out.
        for (int iVarIdx = 0; iVarIdx < variableList.size(); iVarIdx++) {
            BPM2ItemDefineBean varObj = variableList.get(iVarIdx);
            String purVarName = varObj.getCode().replaceAll("[#{}]", "");
            BPM2ItemDefineBean saveVarItem = engineContext.getCurInstObj().getVar(purVarName);
            if (saveVarItem == null || saveVarItem.getValue() == null || saveVarItem.getValue().length() <= 0
                    || "null".equals(saveVarItem.getValue())) {
                continue;
            }
            // quotes in the value are doubled so it stays inside the SQL string literal
            strColumns = strColumns + "," + purVarName + "=N'" + saveVarItem.getValue().replace("'", "''") + "'";
        }
        // Example: amount=12 and note=a'b give ",amount=N'12',note=N'a''b'", which is trimmed to
        // "amount=N'12',note=N'a''b'"; when nothing was collected, no UPDATE runs.
        if (strColumns.length() > 1) {
            strColumns = strColumns.substring(1);
            String strSql = "UPDATE " + super.getDefinition().getDataFormCode() + " SET " + strColumns + " WHERE INST_ID='"
                    + engineContext.getCurInstObj().getInstID() + "'";
            jdbcService.executeSQL(strSql);
        }
    }

    @Override
    public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition) throws Exception {
        BaseNode nextNode = this.definition.getNode(leaveTransition.getTo());
        super.leave(engineContext, leaveTransition);
        return nextNode;
    }

    @Override
    public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName) throws Exception {
        super.leaveByGivenName(engineContext, leaveTransitionName);
    }

}
