/*
 * Describes a node that refers to another process definition by key, with input parameters (subvar
 * plus expr) and output parameters (var plus expr) read from child elements. validate checks that
 * the key is present, rejects a key equal to the current process's key, and otherwise looks the
 * definition up through the bpm2DefinitionService bean. It then checks each parameter's fields.
 * Entry and leaving go to the base class, and leave resolves the next node after the base leave
 * has run.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.bpm2.service.vo.SubProcParameterVO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class SubProcessNode extends BaseNode{
	private static final long serialVersionUID = 1269261353489161622L;
	private String subProcessKey = null;
	private String startNode = null;
	/**
	 * Stays null when the element has no parameter-in children, so getInParameters can return null
	 * rather than an empty list.
	 */
	private List<SubProcParameterVO> inParameters = null;
	/**
	 * Likewise stays null when there are no parameter-out children.
	 */
	private List<SubProcParameterVO> outParameters = null;
	/**
	 * Not assigned by load; only the setter sets it.
	 */
	private String subProcDefID = null;//子流程定义的ID
	public String getSubProcDefID() {
		return subProcDefID;
	}
	public void setSubProcDefID(String subProcDefID) {
		this.subProcDefID = subProcDefID;
	}
	public String getStartNode() {
		return startNode;
	}
	public void setStartNode(String startNode) {
		this.startNode = startNode;
	}
	public List<SubProcParameterVO> getInParameters() {
		return inParameters;
	}
	public void setInParameters(List<SubProcParameterVO> inParameters) {
		this.inParameters = inParameters;
	}
	public List<SubProcParameterVO> getOutParameters() {
		return outParameters;
	}
	public void setOutParameters(List<SubProcParameterVO> outParameters) {
		this.outParameters = outParameters;
	}
	
	public SubProcessNode(BPM2DefinitionPO defintion,String type,String name)
	{
		super(defintion,type,name);
	}
	
	public void load(Element element)
	{
		Attribute attrSubProcessKey = element.attribute("sub-process-key");
		if(attrSubProcessKey != null)
			subProcessKey = attrSubProcessKey.getValue();
		Attribute attrStartNode = element.attribute("startNode");
		if(attrStartNode != null)
			this.startNode = attrStartNode.getValue();
		
		// Each parameter-in child becomes one entry, in document order.
		Iterator<?> iterParameterIn = element.elementIterator("parameter-in");
		// The list is created only when at least one child exists, so the loop below never adds to
		// a null list.
		if(iterParameterIn.hasNext())
		{
			inParameters = new ArrayList<SubProcParameterVO>();
		}
		while(iterParameterIn.hasNext())
		{
			Element  varEle = (Element)iterParameterIn.next();
			Attribute attrSubVar = varEle.attribute("subvar");
			Attribute attrExpr = varEle.attribute("expr");
			// Added even when subvar or expr is missing, so validate can report what each entry
			// lacks.
			SubProcParameterVO inParam = new SubProcParameterVO();
			inParameters.add(inParam);
			if(attrSubVar != null)
				inParam.setSubvar(attrSubVar.getValue());
			if(attrExpr != null)
				inParam.setExpr(attrExpr.getValue());
		}
		
		// Output entries use var in place of subvar; missing attributes still produce an entry for
		// validate to report.
		Iterator<?> iterParameterOut = element.elementIterator("parameter-out");
		if(iterParameterOut.hasNext())
		{
			outParameters = new ArrayList<SubProcParameterVO>();
		}
		while(iterParameterOut.hasNext())
		{
			Element  varEle = (Element)iterParameterOut.next();
			Attribute attrVar = varEle.attribute("var");
			Attribute attrExpr = varEle.attribute("expr");
			SubProcParameterVO outParam = new SubProcParameterVO();
			outParameters.add(outParam);
			if(attrVar != null)
				outParam.setVar(attrVar.getValue());
			if(attrExpr != null)
				outParam.setExpr(attrExpr.getValue());
		}
	}
	
	public BaseNode leave(BPM2EngineContext engineContext,TransitionVO leaveTransition) throws Exception
	{
		super.leave(engineContext,leaveTransition);
	    BaseNode nextNode = this.definition.getNode(leaveTransition.getTo());
	    return nextNode;
	}
	
	public void leaveByGivenName(BPM2EngineContext engineContext,String leaveTransitionName) throws Exception
	{
		super.leaveByGivenName(engineContext,leaveTransitionName);
	}
	
	public String getSubProcessKey() {
		return subProcessKey;
	}

	public void setSubProcessKey(String subProcessKey) {
		this.subProcessKey = subProcessKey;
	}
	
	public void enter(BPM2EngineContext engineContext) throws Exception
	{
		super.enter(engineContext);
	}
	
	public List<String> validate()
	{
	   List<String> errList = new ArrayList<String>();
	   try
	   {
		   // A missing key is reported here, but validation still continues with the checks below.
		   if(subProcessKey == null || subProcessKey.length() == 0)
		   {
				String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:sub-process-key required",defKey,type,name);
				errList.add(errMsg);
		   }
		   
		   // equals is false for a null key, and also for an empty one unless defKey is itself
		   // empty, so such a key also reaches the lookup in the else branch.
		   if(defKey.equals(subProcessKey))
		   {
			   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:sub-process-key:%s equal current process",
					                          defKey,type,name,subProcessKey);
				errList.add(errMsg);
		   }
		   else
		   {
		       // The lookup runs at validation time, so the referenced definition has to be
		       // retrievable by its key whenever this node is validated.
		       IBPM2DefinitionService bpm2DefinitionService = (IBPM2DefinitionService)SpringContextUtil.getBean("bpm2DefinitionService");
		       BPM2DefinitionPO subProcess = bpm2DefinitionService.getDefinitionByKey(this.subProcessKey);
		       
		       if(subProcess == null)
		       {
		    	   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:sub process:%s not exist!",defKey,type,name,this.subProcessKey);
				   errList.add(errMsg);
		       }
		   }
		   
		   // subvar and expr are checked separately for each entry, so one entry lacking both adds
		   // two messages.
		   if(inParameters != null && inParameters.size() > 0)
		   {
			   for(int i = 0; i < inParameters.size(); i++)
			   {
				   SubProcParameterVO param = inParameters.get(i);
				   if(param.getSubvar() == null || param.getSubvar().length() == 0)
				   {
					   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:parameter-in subvar required!",defKey,type,name);
					   errList.add(errMsg);
				   }
				   
				   if(param.getExpr() == null || param.getExpr().length() == 0)
				   {
					   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:parameter-in expr required!",defKey,type,name);
					   errList.add(errMsg);
				   }
			   }
		   }
		   
		   // Applies the same per-entry checks to the outputs, with var in place of subvar.
		   if(outParameters != null && outParameters.size() > 0)
		   {
			   for(int i = 0; i < outParameters.size(); i++)
			   {
				   SubProcParameterVO param = this.outParameters.get(i);
				   if(param.getVar() == null || param.getVar().length() == 0)
				   {
					   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:parameter-our var required!",defKey,type,name);
					   errList.add(errMsg);
				   }
				   
				   if(param.getExpr() == null || param.getExpr().length() == 0)
				   {
					   String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:parameter-our subvar or expr required!",defKey,type,name);
					   errList.add(errMsg);
				   }
			   }
		   }
	   }
	   catch(Exception ex)
	   {
		   // Any exception, such as one from the service lookup, ends validation early. Messages
		   // gathered before it are kept, its message is appended, and the later checks do not
		   // run.
		   errList.add(ex.getMessage());
	   }
	   
	   return errList;
	}
}
