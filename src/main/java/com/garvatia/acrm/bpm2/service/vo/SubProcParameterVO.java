package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;

/**
 * One parameter of a sub-process node. A "parameter-in" element gives the sub-process variable
 * (subvar) and the expression that fills it; a "parameter-out" element gives the variable of the
 * calling process (var) and the expression read from the sub-process.
 */
public class SubProcParameterVO implements Serializable {
	private static final long serialVersionUID = 8372105469214420356L;

	private String subvar = null;

	private String var = null;

	private String expr = null;

	public String getSubvar() {
		return subvar;
	}

	public void setSubvar(String subvar) {
		this.subvar = subvar;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

}
