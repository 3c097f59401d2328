/*
 * Renders option or tree-node hierarchies as single-line XML strings. A "tree" element with id -1
 * holds one root "item" with id 0, and under it each node becomes a nested "item" with its id,
 * text and image names. Two recursive builders walk the node lists depth first. A parent's images
 * switch to folder images as soon as it gets a child, and a matching node is flagged checked while
 * its parent's checked flag is removed.
 */
package com.garvatia.acrm.commons.tree;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Tree 辅助类，提供Tree元素的生成口
 */
public final class TreeUtil {
	
	/**
	 *@param rootName 顶点的名称
	 *@param treeNodeList 树的节点集合
	 *@return 树的XML代码
	 * node.getChildrens()为子为链表
	 */
	@SuppressWarnings("unchecked")
	public static final String getOptionTreeXML(String rootName,List<DFL2OptionBean> treeNodeList) {
		// A null selection means no node gets a checked flag.
		return getOptionTreeXML(rootName, treeNodeList, null);
	}
	
	@SuppressWarnings("unchecked")
	public static final String getOptionTreeXML(String rootName,List<DFL2OptionBean> treeNodeList,String optionVal) {
		// A null or blank root name falls back to a default label.
		if(rootName==null || rootName.trim().length()==0) rootName="选项";
		Document document=DocumentHelper.createDocument();
		Element rootElement=document.addElement("tree");
		rootElement.addAttribute("id","-1");
		rootElement.addAttribute("ID","-1");
		Element firstNode = rootElement.addElement("item");
		firstNode.addAttribute("id", "0");
		firstNode.addAttribute("ID", "0");
		firstNode.addAttribute("text", rootName);
		firstNode.addAttribute("im0","leaf.gif");
		firstNode.addAttribute("im1","leaf.gif");
		firstNode.addAttribute("im2","leaf.gif");
		// firstNode keeps its leaf images unless treeNodeList holds at least one option, in which
		// case the builder switches them to folder images.
		addOptionTreeElement(firstNode,treeNodeList,optionVal);
		String treeXML=document.asXML();
		// Removing newlines and carriage returns leaves the whole XML on one line.
		treeXML=treeXML.replace("\n", "");
		treeXML=treeXML.replace("\r", "");
		return treeXML;
	}
	
	@SuppressWarnings("unchecked")
	private static final void addOptionTreeElement(Element parentElement,List<DFL2OptionBean> optionList,String optionVal) {
		// Sorts the caller's list in place by DFL2OptionBean's natural order, so the caller also
		// sees its list reordered.
		Collections.sort(optionList);
		for (int i = 0; i < optionList.size(); i++) {
			DFL2OptionBean option = optionList.get(i);
			Element childNode = parentElement.addElement("item");
			childNode.addAttribute("id", option.getId());
			childNode.addAttribute("ID", option.getId());
			childNode.addAttribute("text", option.getOptionName());
			childNode .addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			// These are set on each pass of the loop, so any element that receives at least one
			// child carries folder images.
			parentElement.setAttributeValue("im0","folderClosed.gif");
			parentElement.setAttributeValue("im1","folderOpen.gif");
			parentElement.setAttributeValue("im2","folderClosed.gif");
			
			// optionVal is read as a comma-wrapped list. With ",3,7," the id 7 matches ",7," and
			// is checked, while the id 1 does not match. An ID at either end is only found if the
			// string has a comma on both sides of it. The literal text "null" counts as no
			// selection.
			if(optionVal!=null && optionVal.length()>0 && !"null".equals(optionVal) && optionVal.contains(","+option.getId()+",")){
				childNode.addAttribute("checked","1");
				
				// A parent that was itself checked loses that flag once one of its children is
				// checked, so only matching nodes without a matching child keep the flag.
				Attribute checkedAttribute=parentElement.attribute("checked");
				if(checkedAttribute!=null) parentElement.remove(checkedAttribute);
				
			}
			// Each nested child list adds one level of recursion, so the recursion depth equals
			// the tree depth.
			if (option.getChildrens() != null && option.getChildrens().size() > 0) {
				addOptionTreeElement(childNode, option.getChildrens(),optionVal);
			}
		}
	}

	
	/**
	 *@param rootName 顶点的名称
	 *@param treeNodeList 树的节点集合
	 *@param checkedNodeMap 被选中的节点集合
	 *@return 树的XML代码
	 * node.getChildrens()为子为链表
	 */
	@SuppressWarnings("unchecked")
	public static final String getCommonTreeXML(String rootName,List<TreeNode> treeNodeList,Map<String,String> checkedNodeMap) {
		// Unlike the option variant, rootName is used as given, with no default, and the list
		// order is kept as received.
		Document document=DocumentHelper.createDocument();
		Element rootElement=document.addElement("tree");
		rootElement.addAttribute("id","-1");
		rootElement.addAttribute("ID","-1");
		Element firstNode = rootElement.addElement("item");
		firstNode.addAttribute("id", "0");
		firstNode.addAttribute("ID", "0");
		firstNode.addAttribute("text", rootName);
		firstNode.addAttribute("im0","leaf.gif");
		firstNode.addAttribute("im1","leaf.gif");
		firstNode.addAttribute("im2","leaf.gif");
		addCommonTreeElement(firstNode,treeNodeList,checkedNodeMap);
		String treeXML=document.asXML();
		treeXML=treeXML.replace("\n", "");
		treeXML=treeXML.replace("\r", "");
		return treeXML;
	}
	
	@SuppressWarnings("unchecked")
	private static final void addCommonTreeElement(Element parentElement,List<TreeNode> nodeList,Map<String,String> checkedNodeMap) {
		for (int i = 0; i < nodeList.size(); i++) {
			TreeNode node = nodeList.get(i);
			Element childNode = parentElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			parentElement.setAttributeValue("im0","folderClosed.gif");
			parentElement.setAttributeValue("im1","folderOpen.gif");
			parentElement.setAttributeValue("im2","folderClosed.gif");
			
			// A node counts as checked when the map holds a non-null value under its node ID; the
			// value itself is not read.
			if(checkedNodeMap!=null && checkedNodeMap.get(node.getNodeID())!=null){	
				childNode.addAttribute("checked","1");
				Attribute checkedAttribute=parentElement.attribute("checked");
				if(checkedAttribute!=null) parentElement.remove(checkedAttribute);
			}
			
			//只有一个节点的时候自动展开并选中
			if(parentElement.attributeValue("ID").equals(TreeConstants.TREE_ROOT_NODE_ID) && (nodeList.size()<=1)){
				childNode.addAttribute("call","1");
				childNode.addAttribute("select","1");
			}
					
			if (node.getChildrens() != null && node.getChildrens().size() > 0) {
				addCommonTreeElement(childNode, node.getChildrens(),checkedNodeMap);
			}
		}
	}
	
}
