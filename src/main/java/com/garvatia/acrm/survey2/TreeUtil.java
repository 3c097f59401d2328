/*
 * Builds one-line XML strings for a client tree widget with dom4j. The output is a <tree> root
 * with id -1, holding one <item> with id 0 labelled rootName. Under that item, recursive helpers
 * add one <item> per option or node, each with id, ID, text and im0–im2 icon attributes. Every
 * element that receives a child switches to folder icons, while leaves keep leaf.gif.
 * getOptionTreeXML sorts the options and can mark some as checked; getCommonTreeXML keeps the
 * given order.
 */
package com.garvatia.acrm.survey2;

import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;

import java.util.Collections;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class TreeUtil 
{
	public static final String getOptionTreeXML(String rootName,
			List<DFL2OptionBean> optionList) {
		// Passes no selection, so no item gets a checked attribute.
		return getOptionTreeXML(rootName, optionList, null);
	}

	public static final String getOptionTreeXML(String rootName,
			List<DFL2OptionBean> optionList,String optionVal) {
		// A blank rootName is replaced by the default label; getCommonTreeXML does no such
		// substitution.
		if (Tools.isBlank(rootName))
			rootName = "选项";
		// xml 文档
		Document document = DocumentHelper.createDocument();
		// 取得rootNodeElement
		Element rootElement = document.addElement("tree");
		rootElement.addAttribute("id", "-1");
		rootElement.addAttribute("ID", "-1");
		Element treeNode  = rootElement.addElement("item");
		treeNode.addAttribute("id", "0");
		treeNode.addAttribute("ID", "0");
		treeNode.addAttribute("text", rootName);
		treeNode.addAttribute("im0", "leaf.gif");
		treeNode.addAttribute("im1", "leaf.gif");
		treeNode.addAttribute("im2", "leaf.gif");

		addOptionTreeElement(treeNode, optionList,optionVal);
		String treeXML = document.asXML();

		// Newlines and carriage returns are removed so the whole document is a single line.
		treeXML = treeXML.replace("\n", "");
		treeXML = treeXML.replace("\r", "");

		return treeXML;
	}

	/**
	 * 递归构造element
	 */
	private static final void addOptionTreeElement(Element parentElement,
			List<DFL2OptionBean> optionList,String optionVal) {
		// Sorts each list in place using DFL2OptionBean's natural order, which reorders the
		// caller's lists at every level.
		if (optionList == null || optionList.size() <= 0) {
			return;
		}
		Collections.sort(optionList);
		for( int iIdx = 0 ; iIdx < optionList.size(); iIdx ++ ){
			DFL2OptionBean optionBean = optionList.get(iIdx);
			Element childNode = parentElement.addElement("item");
			childNode.addAttribute("id", optionBean.getId());
			childNode.addAttribute("ID", optionBean.getId());
			childNode.addAttribute("text", optionBean.getOptionName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			// The folder icons are set only inside the loop, so the parent becomes a folder only
			// when it has at least one child; with an empty list the id 0 item keeps leaf icons.
			parentElement.setAttributeValue("im0", "folderClosed.gif");
			parentElement.setAttributeValue("im1", "folderOpen.gif");
			parentElement.setAttributeValue("im2", "folderClosed.gif");
			// optionVal must wrap each ID in commas. With ",5,9," option 9 is checked, and option
			// 19 does not match because ",19," is not in the string.
			if (!Tools.isBlank(optionVal) &&
					optionVal.contains(","+optionBean.getId()+",")) {
				childNode.addAttribute("checked", "1");
				// 去掉父节点上的check
				Attribute checkedAttribute = parentElement.attribute("checked");
				if (checkedAttribute != null) {
					parentElement.remove(checkedAttribute);
				}
			}
			addOptionTreeElement(childNode, optionBean.getChildrens(),optionVal);
		}
	}
	
	
	public static final String getCommonTreeXML(String rootName,
			List<TreeNode> treeNodeList) {
		// xml 文档
		Document document = DocumentHelper.createDocument();
		// 取得rootNodeElement
		Element rootElement = document.addElement("tree");
		rootElement.addAttribute("id", "-1");
		rootElement.addAttribute("ID", "-1");
		Element firstNode  = rootElement.addElement("item");
		firstNode.addAttribute("id", "0");
		firstNode.addAttribute("ID", "0");
		firstNode.addAttribute("text", rootName);
		firstNode.addAttribute("im0", "leaf.gif");
		firstNode.addAttribute("im1", "leaf.gif");
		firstNode.addAttribute("im2", "leaf.gif");

		addCommonTreeElement(firstNode, treeNodeList);
		String treeXML = document.asXML();

		treeXML = treeXML.replace("\n", "");
		treeXML = treeXML.replace("\r", "");

		return treeXML;
	}

	/**
	 * 递归构造element
	 */
	private static final void addCommonTreeElement(Element parentElement,
			List<TreeNode> nodeList) {
		// Nodes keep the given order; recursion follows getChildrens until a list is null or
		// empty.
		if (nodeList == null || nodeList.size() <= 0) {
			return;
		}
		for( int iIdx = 0 ; iIdx < nodeList.size(); iIdx ++ ){
			TreeNode node = nodeList.get(iIdx);
			Element childNode = parentElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			parentElement.setAttributeValue("im0", "folderClosed.gif");
			parentElement.setAttributeValue("im1", "folderOpen.gif");
			parentElement.setAttributeValue("im2", "folderClosed.gif");
			addCommonTreeElement(childNode, node.getChildrens());
		}
	}
	
	
}
